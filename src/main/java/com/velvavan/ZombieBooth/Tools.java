package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import java.util.Arrays;

// Helpers shared by the screens.
public class Tools {

	public static void showMemInfo() {
		Runtime rt = Runtime.getRuntime();
		Log.e("MEM INFO", "used " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of " + rt.maxMemory() / 1024 + " KB");
	}

	// The screen's plain background.
	public static void setBackgroundToRelativeLayoutVertLong(Activity act, float screenh, int layoutid) {
		act.findViewById(layoutid).setBackgroundColor(Color.BLACK);
	}

	// A bar's picture stretched over the bar; the decoded bitmap is kept in its PartsSet field.
	public static void setBackgroundToRelativeLayoutVertLong(Bitmap bmp, int rid, Activity act, float h, int layoutid) {
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(act.getResources(), rid);
			if (rid == R.drawable.header_bg) PartsSet.commonTopbarBmp = bmp;
			else if (rid == R.drawable.bar_info_apps) PartsSet.commonInfoAppsbarBmp = bmp;
			else if (layoutid == R.id.start_btmbar) PartsSet.commonBtmbarLBmp = bmp;
			else PartsSet.commonBtmbarBmp = bmp;
		}
		act.findViewById(layoutid).setBackground(new BitmapDrawable(act.getResources(), bmp));
	}

	public static void setBackgroundToRelativeLayoutVertLongWithTileMode(Bitmap bmp, int rid, Activity act, int h, ImageView iv, Shader.TileMode tx, Shader.TileMode ty) {
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(act.getResources(), rid);
			PartsSet.commonAppsbarBmp = bmp;
		}
		BitmapDrawable bd = new BitmapDrawable(act.getResources(), bmp);
		bd.setTileModeXY(tx, ty);
		iv.setBackground(bd);
	}

	// Moves the view into the layout with the given id; a null view is left alone.
	public static void replaceViewParent(Activity act, View v, int parentid) {
		if (v == null) return;
		releaseViewFromParent(v);
		((ViewGroup)act.findViewById(parentid)).addView(v);
	}

	public static void releaseViewFromParent(View v) {
		if (v != null && v.getParent() != null) {
			((ViewGroup)v.getParent()).removeView(v);
		}
	}

	// The saved thumbnail of the face at index, or null.
	public static Bitmap getThumbnailAtIndex(int index, Activity act) {
		if (index < 0 || index >= PartsSet.FaceListNum) return null;
		String facename = PartsSet.FaceTable.get("zdata_" + index);
		return BitmapFactory.decodeFile(Const.sdcardAppDataDir + "/" + facename + "_thumb.png");
	}

	public static boolean checkInstallation(String pkgname, Context ctxt) {
		try {
			ctxt.getPackageManager().getPackageInfo(pkgname, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// The item files here hold plain images: the bytes read are handed on as they are.
	public static byte[] decodeDllm(byte[] buf, int len) {
		return Arrays.copyOf(buf, Math.max(len, 0));
	}
}
