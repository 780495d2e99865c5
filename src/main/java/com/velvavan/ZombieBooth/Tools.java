/*
 * Static helpers the screens call directly: layout backgrounds that decode a bar picture once and
 * keep it in PartsSet, moving views between parents, reading face thumbnails, package checks,
 * stream copying and a timing envelope. The helpers keep no state of their own; cached bitmaps
 * live in PartsSet fields.
 */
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

// Helpers shared by the screens.
public class Tools {

	public static void showMemInfo() {
		Runtime rt = Runtime.getRuntime();
		// Used heap is total minus free memory, and all values are logged in kilobytes.
		Log.e("MEM INFO", "used " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of " + rt.maxMemory() / 1024 + " KB");
	}

	// The screen's plain background.
	public static void setBackgroundToRelativeLayoutVertLong(Activity act, float screenh, int layoutid) {
		act.findViewById(layoutid).setBackgroundColor(Color.BLACK);
	}

	// A bar's picture stretched over the bar; the decoded bitmap is kept in its PartsSet field.
	public static void setBackgroundToRelativeLayoutVertLong(Bitmap bmp, int rid, Activity act, float h, int layoutid) {
		// A bitmap passed in is reused. Otherwise the resource is decoded and stored in the
		// PartsSet field for its bar, chosen by resource id or, for other pictures, by whether the
		// layout is the start screen's bottom bar, so a later call can pass it back in.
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
			// Any bitmap decoded here is stored as the apps bar, whatever rid is.
			PartsSet.commonAppsbarBmp = bmp;
		}
		BitmapDrawable bd = new BitmapDrawable(act.getResources(), bmp);
		// The tile modes set how the picture repeats or clamps along each axis instead of being
		// stretched.
		bd.setTileModeXY(tx, ty);
		iv.setBackground(bd);
	}

	// Moves the view into the layout with the given id; a null view is left alone.
	public static void replaceViewParent(Activity act, View v, int parentid) {
		if (v == null) return;
		// The view is detached first, since addView throws when a view already has a parent.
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
		// An index out of range gives null without touching storage. A missing or unreadable file
		// also gives null, from decodeFile.
		if (index < 0 || index >= PartsSet.FaceListNum) return null;
		String facename = PartsSet.FaceTable.get("zdata_" + index);
		return BitmapFactory.decodeFile(Const.sdcardAppDataDir + "/" + facename + "_thumb.png");
	}

	public static boolean checkInstallation(String pkgname, Context ctxt) {
		try {
			// Finds any installed package; NameNotFoundException means the package is absent.
			ctxt.getPackageManager().getPackageInfo(pkgname, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// The face part files here are plain: there is nothing to decode.
	public static void decodeFaceParts() {
	}

	// Nothing was decoded, so nothing is left to delete at exit.
	public static void deleteFacePartsAtExit() {
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		// Nested finally blocks close the output and then the input, even when the copy throws.
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				copyFileWithStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void copyFileWithStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		// The loop stops when read returns -1 at the end of the stream. A non-empty buffer never
		// gets 0 back.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
	}

	// Reads until buf is full or the stream ends, since one read may return fewer bytes.
	public static int readFully(InputStream in, byte[] buf) throws IOException {
		int len = 0, n;
		// For a 100-byte buf and reads of 60 then 40 bytes, len ends at 100. A shorter stream
		// returns fewer bytes, and an empty one returns 0.
		while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) {
			len += n;
		}
		return len;
	}

	// An envelope over t in 0..1: rises until ts, stays 1 until te, falls to 0 at 1.
	public static float getWave0(float t, float ts, float te) {
		// With ts 0.2 and te 0.8, t 0.1 gives 0.5, t 0.5 gives 1 and t 0.9 gives 0.1 / 0.2 = 0.5.
		if (t <= 0.0f || t >= 1.0f) return 0.0f;
		if (t < ts) return t / ts;
		if (t < te) return 1.0f;
		return (1.0f - t) / (1.0f - te);
	}

	public static int getResouceIdFromString(String name, String type, Context ctxt) {
		// Looks up a resource id by name and type in this package, and gives 0 when nothing
		// matches.
		return ctxt.getResources().getIdentifier(name, type, ctxt.getPackageName());
	}

	// The item files here hold plain images: the bytes read are handed on as they are.
	public static byte[] decodeDllm(byte[] buf, int len) {
		// A negative length gives an empty copy, and a length above buf's size pads the copy with
		// zeros.
		return Arrays.copyOf(buf, Math.max(len, 0));
	}
}
