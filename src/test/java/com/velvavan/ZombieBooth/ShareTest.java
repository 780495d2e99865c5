/*
 * Drives the face screen's camera and video buttons, then checks the files written to
 * Const.sdcardAppSnapshotDir: a JPEG named by date and time, and a zbmov- AVI whose frame chunks
 * are counted. All video tests go through record, which starts recording, renders paced frames,
 * stops, and polls the renderer's videoState until it reaches 5. The camera test also follows the
 * hand-off to FBActivity and back, where AppMain must build a new DispAct and return
 * PartsSet.currIntent to 3.
 */
package com.velvavan.ZombieBooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareTest extends AppTest {
	private static File[] snapshots(final String suffix) {
		// File.listFiles gives null, not an empty array, when the folder is missing or unreadable.
		return new File(Const.sdcardAppSnapshotDir).listFiles((dir, name) -> name.endsWith(suffix));
	}

	// Records frames a tenth of a second apart, then a second tap stops; returns when the
	// renderer is ready to make the movie.
	private static DemoRenderer record(AppMain app, int n) throws Exception {
		DemoRenderer r = renderer();
		tap(PartsSet.dispVideoBtn);
		frames(1);
		assertEquals(2, r.videoState);
		RelativeLayout dispbase = (RelativeLayout)app.findViewById(R.id.dispbase);
		// The last child of dispbase must be a ProgressBar while recording.
		assertTrue(dispbase.getChildAt(dispbase.getChildCount() - 1) instanceof ProgressBar);
		for (int i = 0; i < n; i++) {
			// The frames are paced in real time, so with n = 10 they span about one second, well
			// below the 15 s that timeLimitStopsTheRecordingOnce waits.
			Thread.sleep(100);
			frames(1);
		}
		tap(PartsSet.dispVideoBtn);
		// Dialog 304 is the ProgressDialog that cancelStopsMakingTheMovie dismisses with its
		// negative button.
		assertTrue(showing(app, 304));
		// The test thread only sleeps here, so videoState reaches 5 from another thread; the loop
		// waits at most 200 × 50 ms, about 10 s.
		for (int i = 0; i < 200 && r.videoState != 5; i++) Thread.sleep(50);
		assertEquals(5, r.videoState);
		return r;
	}

	@Test
	public void cameraSavesPhotoShowsItAndReturnsToTheFace() throws Exception {
		AppMain app = openFace(0);
		DispAct before = app.dispAct;
		tap(PartsSet.dispCameraBtn);
		// Dialog 12 is shown as soon as the button is tapped, and a single rendered frame takes
		// the picture and removes the dialog.
		assertTrue(showing(app, 12));
		frames(1);
		assertFalse(showing(app, 12));

		Bitmap tmp = BitmapFactory.decodeFile(Const.workDir + "tmp.jpg");
		assertEquals(320, tmp.getWidth());
		File[] saved = snapshots(".jpg");
		assertEquals(1, saved.length);
		// The name is eight digits, a dash, six digits, then .jpg; exactly one such file may
		// exist.
		assertTrue(saved[0].getName().matches("\\d{8}-\\d{6}\\.jpg"));
		byte[] head = Files.readAllBytes(saved[0].toPath());
		// The bytes FF D8 open every JPEG stream, so the saved file holds real JPEG data.
		assertEquals((byte)0xFF, head[0]);
		assertEquals((byte)0xD8, head[1]);

		Intent shown = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(FBActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(saved[0].getPath(), shown.getStringExtra("imgname"));
		FBActivity fb = Robolectric.buildActivity(FBActivity.class, shown).setup().get();
		Bitmap picture = ((BitmapDrawable)((ImageView)fb.findViewById(5001)).getDrawable()).getBitmap();
		assertEquals(320, picture.getWidth());

		fb.finish();
		// Robolectric delivers no activity result on its own; receiveResult hands RESULT_CANCELED
		// to AppMain, as if the user had left FBActivity.
		shadowOf(app).receiveResult(shown, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(3, PartsSet.currIntent);
		assertTrue(app.dispAct != before);
		frames(3);
		assertEquals(0, renderer().SkinIndex);
	}

	@Test
	public void videoMakesMovieOfOneJpegPerFrame() throws Exception {
		AppMain app = openFace(0);
		DispAct before = app.dispAct;
		record(app, 10);
		// The new DispAct is created on a rendered frame after the movie is done, so frames are
		// pumped until it changes, at most 20 times.
		for (int i = 0; i < 20 && app.dispAct == before; i++) frames(1);
		assertFalse(showing(app, 304));
		assertTrue(app.dispAct != before);
		assertEquals(3, PartsSet.currIntent);

		File[] movies = snapshots(".avi");
		File movie = null;
		for (File f : movies) if (f.getName().startsWith("zbmov-")) movie = f;
		assertNotNull(movie);
		assertTrue(movie.getName().matches("zbmov-\\d{8}-\\d{6}\\.avi"));
		byte[] avi = Files.readAllBytes(movie.toPath());
		assertEquals("RIFF", new String(avi, 0, 4, "US-ASCII"));
		assertEquals("AVI ", new String(avi, 8, 4, "US-ASCII"));
		int frames = 0;
		// Each 00dc chunk is a video frame of stream 0. Bytes 4 to 7 hold the chunk size, so its
		// data starts at i + 8 and must open with FF D8; the bound i + 10 keeps i + 9 inside the
		// array.
		for (int i = 0; i + 10 < avi.length; i++) {
			if (avi[i] == '0' && avi[i + 1] == '0' && avi[i + 2] == 'd' && avi[i + 3] == 'c'
					&& avi[i + 8] == (byte)0xFF && avi[i + 9] == (byte)0xD8) frames++;
		}
		// Ten paced frames give exactly ten chunks; the frame drawn right after the start tap adds
		// none.
		assertEquals(10, frames);
	}

	@Test
	public void timeLimitStopsTheRecordingOnce() throws Exception {
		AppMain app = openFace(0);
		DemoRenderer r = renderer();
		tap(PartsSet.dispVideoBtn);
		frames(1);
		// Sleeps just past 15 s, so the next drawn frames find the recording time over.
		Thread.sleep(15100);
		// the GL thread reports twice before the posted stop runs
		r.onDrawFrame(null);
		r.onDrawFrame(null);
		idle();
		RelativeLayout dispbase = (RelativeLayout)app.findViewById(R.id.dispbase);
		int bars = 0;
		for (int i = 0; i < dispbase.getChildCount(); i++) if (dispbase.getChildAt(i) instanceof ProgressBar) bars++;
		// Both limit reports together may add only one ProgressBar, so the stop runs once.
		assertEquals(1, bars);
		for (int i = 0; i < 200 && r.videoState != 5; i++) Thread.sleep(50);
		assertEquals(5, r.videoState);
	}

	@Test
	public void cancelStopsMakingTheMovie() throws Exception {
		AppMain app = openFace(0);
		DispAct before = app.dispAct;
		DemoRenderer r = record(app, 3);
		((ProgressDialog)shadowOf(app).getDialogById(304)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After Cancel is pressed, draining the looper dismisses dialog 304 and sets videoState
		// back to 0. Later frames make no new DispAct and write no zbmov- file.
		idle();
		assertFalse(showing(app, 304));
		assertEquals(0, r.videoState);
		frames(5);
		assertTrue(app.dispAct == before);
		assertEquals(0, countDated());

		// the screen still records, and a stop before the first recorded frame gets to the movie
		record(app, 0);
	}

	private static int countDated() {
		int n = 0;
		for (File f : snapshots(".avi")) if (f.getName().startsWith("zbmov-")) n++;
		return n;
	}
}
