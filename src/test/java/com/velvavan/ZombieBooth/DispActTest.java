/*
 * Tests the display screen that AppMain shows once a face is opened: the bars, shuffling by button
 * and by shake, the special-item strip, editing, and the per-face saving of the chosen items in
 * shared preferences and reading them back. Most tests go through openFace, tap buttons kept in
 * PartsSet's static fields, and then run frames so that requests set on the renderer, such as
 * reloadFacePartsRequest, are carried out. The face list tests call PartsSet's static table
 * methods directly.
 */
package com.velvavan.ZombieBooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import java.io.File;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DispActTest extends AppTest {
	private static Bitmap galleryIcon(AppMain app) {
		// The drawable's bitmap is null while no thumbnail has been made.
		return ((BitmapDrawable)((ImageView)app.findViewById(R.id.start_gallery_icon)).getDrawable()).getBitmap();
	}

	@Test
	public void galleryOpensFaceAndThumbnailReachesStartScreen() {
		prepareDevice();
		AppMain app = startApp();
		assertNull(galleryIcon(app));
		tap(PartsSet.startGalleryIcon);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// Only one entry at first, the sample face def_face.
		assertEquals(1, list.getListView().getAdapter().getCount());
		shadowOf(list).clickOnItem(0);
		idle();
		assertEquals(3, PartsSet.currIntent);
		// Dialog 2 shows while the face loads, and frames dismiss it.
		assertTrue(shadowOf(app).getDialogById(2).isShowing());

		frames(20);
		assertFalse(shadowOf(app).getDialogById(2) != null && shadowOf(app).getDialogById(2).isShowing());
		assertTrue(new File(Const.sdcardAppDataDir + "/def_face_thumb.png").exists());

		tap(PartsSet.dispBackBtn);
		assertEquals(2, PartsSet.currIntent);
		assertNotNull(galleryIcon(app));
	}

	private static SharedPreferences faceItems() {
		// The items of the sample face def_face are saved in this preferences file.
		return prefs("def_face_itemset.plist");
	}

	@Test
	public void upArrowHidesBarsAndTapOnFaceShowsThem() {
		AppMain app = openFace(0);
		tap(PartsSet.dispUpBtn);
		assertFalse(app.dispAct.displayingBars);
		tap(PartsSet.glArea.getChildAt(0));
		assertTrue(app.dispAct.displayingBars);

		// The Back key leaves the display screen for the start screen's value 2 and clears
		// dispAct.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, PartsSet.currIntent);
		assertNull(app.dispAct);
	}

	@Test
	public void shuffleButtonPicksFreePartsSavesAndReloads() {
		openFace(0);
		DemoRenderer r = renderer();
		tap(PartsSet.dispShuffleBtn);
		// The button stays disabled until the renderer has reloaded the parts, which two frames
		// bring about.
		assertFalse(PartsSet.dispShuffleBtn.isEnabled());
		assertTrue(r.reloadFacePartsRequest);
		frames(2);
		assertTrue(PartsSet.dispShuffleBtn.isEnabled());
		// The default of -9 makes a missing key fail.
		assertEquals(faceItems().getInt("key.item.plist.skin", -9), r.SkinIndex);
		assertEquals(faceItems().getInt("key.item.plist.eyes", -9), r.EyesIndex);
	}

	@Test
	public void shufflePicksOnlyFreeParts() {
		openFace(0);
		// skin 1 is bought, skin 2 and mouth 1 cost coins
		PartsSet.ItemsStatusList.put("key.items.list.sk1", 0);
		java.util.Set<Integer> skins = new java.util.HashSet<Integer>();
		for (int i = 0; i < 40; i++) {
			tap(PartsSet.dispShuffleBtn);
			frames(2);
			skins.add(faceItems().getInt("key.item.plist.skin", -9));
			// The mouth is either none (-1) or the free item 0.
			assertTrue(faceItems().getInt("key.item.plist.mouth", -9) <= 0);
			int eyes = faceItems().getInt("key.item.plist.eyes", -9);
			// The allowed eyes are none, in-eye 0, or ItemNumEyesIn, the first out-eye.
			assertTrue(eyes == -1 || eyes == 0 || eyes == Const.ItemNumEyesIn);
			assertTrue(faceItems().getInt("key.item.plist.special", -9) <= 0);
		}
		// Forty shuffles meet both free skins, 0 and the bought 1, and never skin 2.
		assertEquals(new java.util.HashSet<Integer>(java.util.Arrays.asList(0, 1)), skins);
	}

	@Test
	public void shakeShuffles() {
		openFace(0);
		SensorManager sm = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accl = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Six readings alternating between +10 and -10 on x and y count as a shake.
		for (int i = 0; i < 6; i++) {
			float v = (i % 2 == 0) ? 10 : -10;
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accl, new float[] {v, v, 0}).build());
		}
		idle();
		assertFalse(PartsSet.dispShuffleBtn.isEnabled());
		assertTrue(renderer().reloadFacePartsRequest);
	}

	@Test
	public void sspStripTogglesOwnedItemAndAsksForPartnerItem() {
		AppMain app = openFace(0);
		tap(PartsSet.dispSSPBtn);
		assertTrue(app.dispAct.sspDisplaying);
		// The strip holds two entries.
		assertEquals(2, PartsSet.dispItemsScrollContent.getChildCount());

		// Each entry is a RelativeLayout whose first child takes the tap.
		View owned = ((RelativeLayout)PartsSet.dispItemsScrollContent.getChildAt(0)).getChildAt(0);
		tap(owned);
		assertEquals(1, PartsSet.sspItemsOnOff[0]);
		assertTrue(renderer().reloadSpRequest);
		assertEquals(Const.ItemNumSp0, renderer().reloadSpIndex);
		// The on or off state is saved under the item's key in def_face.ssp_itemset.plist.
		assertEquals(1, prefs("def_face.ssp_itemset.plist").getInt("ssp00000", 0));
		tap(owned);
		assertEquals(0, PartsSet.sspItemsOnOff[0]);
		assertEquals(0, prefs("def_face.ssp_itemset.plist").getInt("ssp00000", 1));

		// ssp00001 needs HourFace, which is missing
		RelativeLayout dispbase = (RelativeLayout)app.findViewById(R.id.dispbase);
		int children = dispbase.getChildCount();
		tap(((RelativeLayout)PartsSet.dispItemsScrollContent.getChildAt(1)).getChildAt(0));
		// The install prompt is added as the last child of dispbase, and its child 1 is the YES
		// button.
		assertEquals(children + 1, dispbase.getChildCount());
		RelativeLayout prompt = (RelativeLayout)dispbase.getChildAt(children);
		tap(prompt.getChildAt(1));
		assertEquals("market://details?id=com.velvavan.HourFace", shadowOf(app).getNextStartedActivity().getData().toString());
		// YES opens the store page and removes the prompt.
		assertEquals(children, dispbase.getChildCount());
		// installed while the store was in front, it is owned on return
		leaveAndReturn(() -> installPackage("com.velvavan.HourFace"));
		tap(((RelativeLayout)PartsSet.dispItemsScrollContent.getChildAt(1)).getChildAt(0));
		assertEquals(children, dispbase.getChildCount());
		assertEquals(1, prefs("def_face.ssp_itemset.plist").getInt("ssp00001", 0));

		tap(PartsSet.dispSSPBtn);
		settle();
		assertFalse(app.dispAct.sspDisplaying);
		// the closed strip leaves the bar's buttons to the finger
		tapOnScreen(app, PartsSet.dispShuffleBtn);
		assertTrue(renderer().reloadFacePartsRequest);
		frames(2);
		tapOnScreen(app, PartsSet.dispSSPBtn);
		assertTrue(app.dispAct.sspDisplaying);
	}

	@Test
	public void editOnSampleFaceShowsDialog434() {
		AppMain app = openFace(0);
		tap(PartsSet.dispEditBtn);
		assertTrue(shadowOf(app).getDialogById(434).isShowing());
	}

	@Test
	public void savedItemsComeBackAfterReopenAndRestart() {
		AppMain app = openFace(0);
		tap(PartsSet.dispShuffleBtn);
		frames(2);
		int skin = renderer().SkinIndex, mouth = renderer().MouthIndex, scar = renderer().ScarIndex;
		// Values taken after one shuffle; they must come back from preferences, first through the
		// gallery and then in a freshly started app.
		tap(PartsSet.dispBackBtn);

		tap(PartsSet.startGalleryIcon);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		frames(3);
		assertEquals(skin, renderer().SkinIndex);
		assertEquals(mouth, renderer().MouthIndex);
		assertEquals(scar, renderer().ScarIndex);

		openFace(0);
		assertEquals(skin, renderer().SkinIndex);
		assertEquals(mouth, renderer().MouthIndex);
		assertEquals(scar, renderer().ScarIndex);
	}

	@Test
	public void faceItemIndicesShiftWithItemCounts() {
		AppMain app = startApp();
		// saved against 12 specials and 6 in-eyes: eyes 7 was the second out-eye
		faceItems().edit().putInt("key.item.plist.skin", 1).putInt("key.item.plist.special", 2)
				.putInt("key.item.plist.eyes", 7).commit();
		// Entries written here: 0 is the skin, 2 the eyes and 4 the special.
		int[] items = new int[16];
		PartsSet.checkFaceItems("def_face", items, app);
		assertEquals(1, items[0]);
		// Worked through: eyes 7 saved against 6 in-eyes is out-eye 1, so it becomes ItemNumEyesIn
		// + 1.
		assertEquals(Const.ItemNumEyesIn + 1, items[2]);
		// a special below the old count keeps its index
		assertEquals(2, items[4]);
		// The current counts are written back so the next check measures against them.
		assertEquals(Const.ItemNumSp0, faceItems().getInt("key.item.plist.sp.num", 0));
		assertEquals(Const.ItemNumEyesIn, faceItems().getInt("key.item.plist.eyein.num", 0));

		// one past the old count moves with the count, here past all items: none
		faceItems().edit().putInt("key.item.plist.special", 13).putInt("key.item.plist.sp.num", 12).commit();
		PartsSet.checkFaceItems("def_face", items, app);
		// Special 13 saved against 12 moves by the difference in counts and lands past the last
		// special, so it becomes -1.
		assertEquals(-1, items[4]);
	}

	@Test
	public void deletingAFaceShiftsTheListAndRemovesItsFiles() throws Exception {
		AppMain app = startApp();
		for (String name : new String[] {"a", "b", "c"}) {
			// Each name is appended after def_face, so a, b and c take places 1, 2 and 3.
			PartsSet.addFaceToListTable(app, name);
			new File(Const.sdcardAppDataDir + "/" + name + "_thumb.png").createNewFile();
		}
		// Deleting index 0, the sample face, leaves the list as it is; deleting index 2 removes b,
		// shifts c down to 2 and deletes b's thumbnail.
		PartsSet.deleteModelAtIndex(0, app);
		PartsSet.deleteModelAtIndex(2, app);
		assertEquals(3, PartsSet.FaceListNum);
		assertEquals("def_face", PartsSet.FaceTable.get("zdata_0"));
		assertEquals("a", PartsSet.FaceTable.get("zdata_1"));
		assertEquals("c", PartsSet.FaceTable.get("zdata_2"));
		assertFalse(new File(Const.sdcardAppDataDir + "/b_thumb.png").exists());
		assertTrue(new File(Const.sdcardAppDataDir + "/c_thumb.png").exists());

		PartsSet.FaceListNum = 0;
		// Reloading after zeroing the count gives the same list, so the deletion was also saved.
		PartsSet.reloadFaceListTable(app);
		assertEquals(3, PartsSet.FaceListNum);
		assertEquals("c", PartsSet.FaceTable.get("zdata_2"));
	}
}
