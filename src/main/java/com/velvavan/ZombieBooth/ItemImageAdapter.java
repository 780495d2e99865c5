/*
 * Feeds a Gallery an effectively endless row: it reports Integer.MAX_VALUE items and folds each
 * position back onto cellNum cells. itemIndexAt turns a cell into an item index, and getView
 * builds a fresh view each time, either a "none" label or the item's thumbnail.
 */
package com.velvavan.ZombieBooth;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One endless row of item thumbnails in the items screen. A position maps onto the row's cells
 * cyclically; each view carries its item index (-1 for "none") as an Integer tag.
 */
public class ItemImageAdapter extends BaseAdapter {
	private Context ctxt;
	private ItemsViewAct act;
	// thumbnail row: 0 skin, 1 mouth, 2 eyes, 5 scar, 6 special
	private int kind;
	private boolean hasNone;

	// reversed: the row starts with a block shown in reverse order (in-eyes, SSP items); num is
	// not used here.
	public ItemImageAdapter(Context c, ItemsViewAct a, int kind, boolean hasNone, boolean reversed, int num) {
		ctxt = c;
		act = a;
		this.kind = kind;
		this.hasNone = hasNone;
	}

	/**
	 * Cells per cycle are the items plus one "none" cell. Eyes never have a "none" cell, and skin
	 * has one only when hasNone is set.
	 */
	private int cellNum() {
		if (kind == 0) return Const.ItemNumSkin + (hasNone ? 1 : 0);
		if (kind == 1) return Const.ItemNumMouth + 1;
		if (kind == 2) return Const.ItemNumEyes;
		if (kind == 5) return Const.ItemNumScar + 1;
		return Const.ItemNumSp + 1;
	}

	// The item index shown at a position, the inverse of ItemsViewAct's get…ItemGridSelectIndex.
	int itemIndexAt(int position) {
		// For eyes with ItemNumEyesIn 4, cells 1, 2 and 3 show items 3, 2 and 1, while cell 0 and
		// cells from 4 on show their own number.
		int g = position % cellNum();
		if (kind == 2) {
			if (g == 0 || g >= Const.ItemNumEyesIn) return g;
			return Const.ItemNumEyesIn - g;
		}
		if (kind == 6) {
			// For special items with ItemNumSp0 3 and ItemNumSp1 2, cells 1 and 2 show items 4 and
			// 3, and cells 3 to 5 show items 0 to 2.
			if (g == 0) return -1;
			if (g <= Const.ItemNumSp1) return Const.ItemNumSp0 + Const.ItemNumSp1 - g;
			return g - Const.ItemNumSp1 - 1;
		}
		// Otherwise cell 0 is "none" (-1) and cell g shows item g - 1. Skin without a "none" cell
		// shows item g.
		return hasNone || kind != 0 ? g - 1 : g;
	}

	@Override
	public int getCount() {
		// The count is reported as endless so the Gallery can keep scrolling, and positions fold
		// back through the modulo.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int item = itemIndexAt(position);
		View v;
		// convertView is not reused; a new view is made for every position.
		if (item < 0) {
			TextView tv = new TextView(ctxt);
			tv.setText("none");
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(0xff808080);
			tv.setTextColor(0xffffffff);
			v = tv;
		} else {
			ImageView iv = new ImageView(ctxt);
			iv.setImageBitmap(PartsSet.getItemThumbImage(kind, item));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			v = iv;
		}
		// The size is 50 pixels at a 320-pixel screen width, scaled: on a 720-pixel-wide screen it
		// is (int)112.5 = 112.
		int size = (int)(50.0f * act.screenWidth / 320.0f);
		v.setLayoutParams(new Gallery.LayoutParams(size, size));
		v.setTag(Integer.valueOf(item));
		return v;
	}
}
