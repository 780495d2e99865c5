/*
 * A plain ImageView subclass that adds no behaviour of its own.
 */
package com.velvavan.ZombieBooth;

import android.content.Context;
import android.widget.ImageView;

// The magnifier image of the edit screens.
public class LensView extends ImageView {
	public LensView(Context context) {
		super(context);
	}
}
