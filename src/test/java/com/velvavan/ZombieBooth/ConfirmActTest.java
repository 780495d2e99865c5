/*
 * Tests the photo path. The start button asks for a picture with an ACTION_GET_CONTENT intent; the
 * test answers with a file; AppMain then starts ConfirmAct for result, and ConfirmAct's answer is
 * handed back to AppMain, which adds a face and opens it. Robolectric does not start the activity
 * itself, so confirmStarted builds ConfirmAct from the recorded intent, and answer passes its
 * result code and intent back by hand. ConfirmAct rewrites the picture in place at the
 * key.jpeg.name path, so the tests decode that file to see how it was turned. Pan, pinch and the
 * quarter-turn button set the PartsSet placement fields, and OK returns them combined into a
 * matrix.
 */
package com.velvavan.ZombieBooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

public class ConfirmActTest extends AppTest {
	// A landscape picture, red on its left half and blue on its right.
	private static File landscape() throws Exception {
		// The picture is 60 by 40, wider than tall; the red half covering x 0 to 29 lets the turn
		// tests tell which way it was turned.
		Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.BLUE);
		// The clip limits the second drawColor to the left half, so only that half turns red.
		c.clipRect(0, 0, 30, 40);
		c.drawColor(Color.RED);
		File f = new File(Const.sdcardAppWorkDir, "picked.png");
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private static boolean reddish(int c) {
		// The thresholds are loose, so colours that shift a little when the picture is saved again
		// still count as red.
		return Color.red(c) > 200 && Color.blue(c) < 60;
	}

	private static MotionEvent touch(int action, float... xy) {
		// The varargs hold one x, y pair per finger; for example, 50, 200, 250, 200 gives two
		// pointers.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Builds an event with n pointers, down and event time 0, and x and y precision 1.
		return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	// Start screen -> the picker, answered with the given file.
	private static void answerPicker(AppMain app, File picked) {
		tap(PartsSet.startStartButton);
		// getNext removes the recorded intent from the queue, unlike the peek in confirmStarted.
		ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// receiveResult calls AppMain's onActivityResult with the picked file's URI as data.
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle();
	}

	// Start screen -> the picker, answered with the landscape picture -> ConfirmAct.
	private static ActivityController<ConfirmAct> pickPhoto(AppMain app) throws Exception {
		answerPicker(app, landscape());
		return confirmStarted(app);
	}

	private static ActivityController<ConfirmAct> confirmStarted(AppMain app) {
		// Peeks rather than takes, so that answer can later take the same recorded intent with
		// getNext.
		Intent intent = shadowOf(app).peekNextStartedActivityForResult().intent;
		assertEquals(ConfirmAct.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ConfirmAct.class, intent).setup();
	}

	// Returns what ConfirmAct answered to the screen that started it.
	private static void answer(AppMain app, ConfirmAct confirm) {
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		// The code and intent ConfirmAct set with setResult go to AppMain unchanged.
		shadowOf(app).receiveResult(started.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		idle();
	}

	private static void ok(ConfirmAct confirm) {
		// Only presses, so the OK button's posted work waits until answer or a later idle runs it.
		press(PartsSet.confirmOk);
	}

	private static Bitmap picture(ConfirmAct confirm) {
		// ConfirmAct rewrites the file in place, so the path in its intent holds the turned
		// picture.
		return BitmapFactory.decodeFile(confirm.getIntent().getStringExtra("key.jpeg.name"));
	}

	@Test
	public void pickedPhotoIsPlacedAndBecomesANewFace() throws Exception {
		prepareDevice();
		AppMain app = startApp();
		// a picked file that is no picture is passed over
		File text = new File(Const.sdcardAppWorkDir, "picked.txt");
		Files.write(text.toPath(), "no picture".getBytes());
		// The text file cannot be decoded, so no ConfirmAct is started and currIntent stays at 2,
		// the value the start screen holds.
		answerPicker(app, text);
		assertNull(shadowOf(app).peekNextStartedActivityForResult());
		assertEquals(2, PartsSet.currIntent);

		ConfirmAct confirm = pickPhoto(app).get();
		Bitmap upright = picture(confirm);
		// The 60 by 40 picture came back 40 by 60, a quarter turn, and the red half now lies on
		// top at (20, 5).
		assertEquals(40, upright.getWidth());
		assertEquals(60, upright.getHeight());
		assertTrue(reddish(upright.getPixel(20, 5)));

		confirm.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		confirm.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100));
		confirm.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120));
		confirm.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 120));
		// The first MOVE at the DOWN point sets the reference; the move to (130, 120) then shifts
		// the picture by 30 and 20.
		assertEquals(30f, PartsSet.imageOffX, 0.01f);
		assertEquals(20f, PartsSet.imageOffY, 0.01f);
		tap(PartsSet.confirmRot90);
		// One press sets minus a quarter turn, in radians.
		assertEquals(-1.5708f, PartsSet.rotationAngle, 0.001f);
		ok(confirm);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

		answer(app, confirm);
		// The list grows from the sample face alone to two, and the new face sits at zdata_1 under
		// a name of eight digits, a dash and six digits.
		assertEquals(2, PartsSet.FaceListNum);
		String face = PartsSet.FaceTable.get("zdata_1");
		assertTrue(face.matches("\\d{8}-\\d{6}"));
		assertEquals(3, PartsSet.currIntent);
		// The background is saved as a bitmap file named after the face; here it is 320 wide.
		Bitmap bg = BitmapFactory.decodeFile(Const.sdcardAppDataDir + "/" + face + "_bg.data");
		assertEquals(320, bg.getWidth());
		frames(20);
		// The thumbnail exists only after frames have been drawn.
		assertTrue(new File(Const.sdcardAppDataDir + "/" + face + "_thumb.png").exists());

		tap(PartsSet.dispBackBtn);
		tap(PartsSet.startGalleryIcon);
		// The gallery list now has two entries.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
	}

	@Test
	public void cancelLeavesTheFaceList() throws Exception {
		prepareDevice();
		AppMain app = startApp();
		ActivityController<ConfirmAct> confirm = pickPhoto(app);
		tap(PartsSet.confirmCancel);
		// Cancel finishes ConfirmAct, and once its answer arrives no face is added and the start
		// screen's value 2 stays.
		assertTrue(confirm.get().isFinishing());
		answer(app, confirm.get());
		assertEquals(1, PartsSet.FaceListNum);
		assertEquals(2, PartsSet.currIntent);
	}

	@Test
	public void editReplacesThePictureOfTheSameFace() throws Exception {
		prepareDevice();
		AppMain app = startApp();
		ConfirmAct confirm = pickPhoto(app).get();
		ok(confirm);
		answer(app, confirm);
		frames(3);
		String face = PartsSet.FaceTable.get("zdata_1");
		File bgFile = new File(Const.sdcardAppDataDir + "/" + face + "_bg.data");
		Bitmap before = BitmapFactory.decodeFile(bgFile.getPath());

		tap(PartsSet.dispEditBtn);
		// Edit starts ConfirmAct again on the stored picture, which is already upright and so
		// taller than wide.
		ConfirmAct edit = confirmStarted(app).get();
		assertTrue(picture(edit).getHeight() > picture(edit).getWidth());
		tap(PartsSet.confirmRot90);
		ok(edit);
		answer(app, edit);
		assertEquals(3, PartsSet.currIntent);
		// The edit replaces the picture in place: the face count stays at 2 and the renderer keeps
		// the same background path.
		assertEquals(2, PartsSet.FaceListNum);
		frames(3);
		assertEquals(bgFile.getPath(), renderer().bgPath);
		Bitmap after = BitmapFactory.decodeFile(bgFile.getPath());
		// Two sample points guard against one of them landing on an area the extra turn leaves
		// unchanged.
		assertTrue(before.getPixel(160, 120) != after.getPixel(160, 120) || before.getPixel(60, 240) != after.getPixel(60, 240));
	}

	@Test
	public void pauseAndResumeKeepThePicture() throws Exception {
		prepareDevice();
		AppMain app = startApp();
		ActivityController<ConfirmAct> confirm = pickPhoto(app);
		// A full stop and restart must not turn the picture a second time, so it is still 40 wide
		// with red on top.
		confirm.pause().stop().restart().start().resume();
		Bitmap bmp = picture(confirm.get());
		assertEquals(40, bmp.getWidth());
		assertTrue(reddish(bmp.getPixel(20, 5)));
	}

	// Starts ConfirmAct on the landscape picture as the camera or the album would.
	private static Bitmap turned(int cameraOrAlbum, int orientation, int exif) throws Exception {
		File f = landscape();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmAct.class);
		// These extras carry everything ConfirmAct reads: the file, camera or album, the shot
		// orientation and the EXIF orientation.
		intent.putExtra("key.jpeg.name", f.getPath());
		intent.putExtra("key.camera.or.album", cameraOrAlbum);
		intent.putExtra("key.orientation", orientation);
		intent.putExtra("key.exif.orientation", exif);
		Robolectric.buildActivity(ConfirmAct.class, intent).setup();
		return BitmapFactory.decodeFile(f.getPath());
	}

	@Test
	public void turnFollowsCameraOrientationAndExif() throws Exception {
		startApp();
		// camera, no EXIF: shot 0 turns a quarter (red to the top), shot 2 keeps, shot 3 turns half
		assertTrue(reddish(turned(0, 0, 0).getPixel(20, 5)));
		Bitmap kept = turned(0, 2, 0);
		assertEquals(60, kept.getWidth());
		assertTrue(reddish(kept.getPixel(5, 20)));
		Bitmap half = turned(0, 3, 0);
		// A half turn puts the red half on the right, at (55, 20).
		assertTrue(reddish(half.getPixel(55, 20)));
		// camera with EXIF: shot 0 keeps, shot 1 turns half, shot 2 the other quarter (red below)
		assertEquals(60, turned(0, 0, 6).getWidth());
		assertTrue(reddish(turned(0, 1, 6).getPixel(55, 20)));
		assertTrue(reddish(turned(0, 2, 6).getPixel(20, 55)));
	}

	@Test
	public void placementCombinesPanZoomAndQuarterTurns() throws Exception {
		prepareDevice();
		AppMain app = startApp();
		ConfirmAct confirm = pickPhoto(app).get();
		// a pinch that starts with no distance between the fingers does not zoom
		confirm.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 200));
		// ACTION_POINTER_DOWN with pointer index 1 shifted into the action puts the second finger
		// down at the same point.
		confirm.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 150, 200));
		confirm.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 200, 150, 200));
		confirm.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 200, 200));
		// The move to 100 apart only sets the distance that later moves are measured from, as the
		// next move shows.
		assertEquals(1f, PartsSet.imageZoom, 0.001f);
		// a pinch from 100 to 200 apart doubles the zoom about the screen centre
		confirm.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
		assertEquals(2f, PartsSet.imageZoom, 0.001f);
		assertEquals(0f, PartsSet.imageOffX, 0.001f);

		tap(PartsSet.confirmRot90);
		ok(confirm);
		// The matrix is nine floats in rows; m[0] to m[2] map to x and m[3] to m[5] map to y.
		float[] m = shadowOf(confirm).getResultIntent().getFloatArrayExtra("key.matrix.elements");
		float cx = 160, cy = 235;
		// the centre stays, a point right of it lands below it, twice as far
		assertEquals(cx, m[0] * cx + m[1] * cy + m[2], 0.01f);
		assertEquals(cy, m[3] * cx + m[4] * cy + m[5], 0.01f);
		// Worked through: with zoom 2 and a quarter turn, (170, 235) maps to (160, 255).
		assertEquals(cx, m[0] * (cx + 10) + m[1] * cy + m[2], 0.01f);
		assertEquals(cy + 20, m[3] * (cx + 10) + m[4] * cy + m[5], 0.01f);
	}
}
