package com.google.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for the AdMob banner view: no ad service is reached, it shows nothing. */
public class AdView extends View {
	/**
	 * Shows nothing and loads no ad, unlike the SDK banner.
	 */
	public AdView(Context context) {
		super(context);
	}
}
