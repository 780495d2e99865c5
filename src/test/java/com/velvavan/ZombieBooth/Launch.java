/*
 * Builds AppMain through the whole Robolectric lifecycle and drains the main looper so posted work
 * has run. It then walks the decor view tree depth-first, printing one line per visible view with
 * its class, resource entry name and any text. Last, it draws the window into a same-sized ARGB
 * bitmap and writes it as a PNG under target.
 */
package com.velvavan.ZombieBooth;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start example: starts AppMain as the device would, prints the screen's views and saves a picture of it.
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		AppMain app = Robolectric.buildActivity(AppMain.class).setup().get();
		// Work posted during setup runs only when the paused main looper is drained, so without
		// this the tree and its sizes could still be incomplete.
		shadowOf(Looper.getMainLooper()).idle();
		View root = app.getWindow().getDecorView();
		print(root);
		// The window must already be laid out: Bitmap.createBitmap throws when the width or height
		// is 0.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start.png");
	}

	private static void print(View v) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) return;
		// Only a positive id is looked up, because NO_ID (-1) has no resource entry name.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView)v).getText() + "\"" : "";
		System.out.println(v.getClass().getSimpleName() + " " + id + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) print(((ViewGroup)v).getChildAt(i));
		}
	}
}
