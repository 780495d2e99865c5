/*
 * Starts AppMain with prepared SharedPreferences and checks what the start screen grants and
 * shows: the virus count, hourly, daily and partner presents, partner links, the virus store, item
 * prices and the face list. Each test writes prefs, calls startApp, taps views held in PartsSet
 * statics, then reads both those statics and the .plist preference files. A second startApp is how
 * the tests show that a value was saved. Purchases go through IabHelper, which finishes as paid or
 * cancelled according to its static answerPaid.
 */
package com.velvavan.ZombieBooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velvavan.iap3.util.IabHelper;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartActTest extends AppTest {
	/**
	 * One hour in milliseconds, the unit of System.currentTimeMillis and of the saved stamp.
	 */
	private static final long HOUR = 3600 * 1000;

	@After
	public void unpaid() {
		// answerPaid is static, so without this reset a paid answer would leak into every later
		// test.
		IabHelper.answerPaid = false;
	}

	// A start after the first, with the saved time stamp and date given.
	private static void savedStart(long stampAgo, String date) {
		// The stamp is stored stampAgo ms before now, so 2 * HOUR makes the hourly present due and
		// 0 keeps it from being due. commit writes at once, before startApp reads the file.
		prefs("timestamp.plist").edit().putLong("key.prev.time.stamp", System.currentTimeMillis() - stampAgo).commit();
		prefs("date.plist").edit().putString("key.date", date).commit();
	}

	private static String today() {
		// Gives the same yyyyMMdd form kept under key.date; an older stored date such as 20000101
		// counts as a new day.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private static int rootChildren(AppMain app) {
		// The number of children of the start layout grows by one while a present panel is open.
		return ((RelativeLayout)app.findViewById(R.id.start)).getChildCount();
	}

	@Test
	public void firstStartShowsVirusCountAndInstructionOnce() {
		AppMain app = startApp();
		TextView label = (TextView)app.findViewById(R.id.start_blood_num_label);
		assertEquals("3", label.getText().toString());
		// the fitted count stays inside its label
		assertTrue(label.getLineHeight() <= label.getHeight());
		// Instruction dialog 437 appears only on the first start; the second AppMain finds none,
		// so the shown flag has been saved.
		assertNotNull(shadowOf(app).getDialogById(437));
		assertEquals(500, PartsSet.Coins);

		AppMain again = startApp();
		assertNull(shadowOf(again).getDialogById(437));
	}

	@Test
	public void hourlyPresentGivesCoinsAndPanel() {
		savedStart(2 * HOUR, today());
		AppMain app = startApp();
		assertEquals(View.VISIBLE, PartsSet.startPresentMaini.getVisibility());
		int children = rootChildren(app);

		// The hourly present adds 100 coins (500 to 600) and leaves Virus at 3. It opens one
		// panel, hides its button and saves both the balance and the used hourly flag.
		tap(PartsSet.startPresentMaini);
		assertEquals(600, PartsSet.Coins);
		assertEquals(3, PartsSet.Virus);
		assertEquals(children + 1, rootChildren(app));
		assertEquals(View.INVISIBLE, PartsSet.startPresentMaini.getVisibility());
		assertEquals(600, prefs("BilledItemsState.plist").getInt("key.billed.item.coins", 0));
		assertFalse(prefs("present.main.plist").getBoolean("key.bonus.hourly", true));
	}

	@Test
	public void secondPresentReplacesTheOpenPanel() {
		installPackage("com.velvavan.VampireBooth");
		installPackage("com.velvavan.HourFace");
		savedStart(2 * HOUR, today());
		AppMain app = startApp();
		int children = rootChildren(app);
		tap(PartsSet.startPresentMaini);
		// A partner's time present adds 100 more coins (600 to 700). It replaces the open panel
		// rather than stacking a second one.
		tap(PartsSet.startPresentTimeApp[2]);
		assertEquals(700, PartsSet.Coins);
		assertEquals(children + 1, rootChildren(app));
		tap(((RelativeLayout)app.findViewById(R.id.start)).getChildAt(children));
		assertEquals(children, rootChildren(app));

		// Two install presents in a row also leave exactly one panel open.
		tap(PartsSet.startPresentInstallApp[2]);
		tap(PartsSet.startPresentInstallApp[3]);
		assertEquals(children + 1, rootChildren(app));
	}

	@Test
	public void presentWithNothingDueOnlyHides() {
		savedStart(2 * HOUR, today());
		AppMain app = startApp();
		// The due flag is cleared after start, so the tap finds nothing to give: no coins, no
		// panel, and the button only hides.
		PartsSet.timeBonusStateMain[0] = false;
		int children = rootChildren(app);

		tap(PartsSet.startPresentMaini);
		assertEquals(500, PartsSet.Coins);
		assertEquals(children, rootChildren(app));
		assertEquals(View.INVISIBLE, PartsSet.startPresentMaini.getVisibility());
	}

	@Test
	public void hourThresholdIsStrict() {
		// A stamp a minute short of an hour leaves the present hidden and the flag false. One a
		// second past an hour sets the flag, so the due point lies between the two.
		savedStart(HOUR - 60 * 1000, today());
		startApp();
		assertEquals(View.INVISIBLE, PartsSet.startPresentMaini.getVisibility());
		assertFalse(PartsSet.timeBonusStateMain[0]);

		savedStart(HOUR + 1000, today());
		startApp();
		assertTrue(PartsSet.timeBonusStateMain[0]);
	}

	@Test
	public void newDayGivesVirusThroughPresent() {
		// The stamp of now means no hourly bonus, but the old date grants a daily one: Virus goes
		// from 3 to 4, coins stay at 500, and key.date becomes today.
		savedStart(0, "20000101");
		AppMain app = startApp();
		assertEquals(View.VISIBLE, PartsSet.startPresentMaini.getVisibility());
		tap(PartsSet.startPresentMaini);
		assertEquals(4, PartsSet.Virus);
		assertEquals(500, PartsSet.Coins);
		assertEquals(today(), prefs("date.plist").getString("key.date", ""));
		// closing the panel shows the new count
		RelativeLayout root = (RelativeLayout)app.findViewById(R.id.start);
		tap(root.getChildAt(root.getChildCount() - 1));
		assertEquals("4", ((TextView)app.findViewById(R.id.start_blood_num_label)).getText().toString());
	}

	@Test
	public void hourAndDayDueGiveOnePanelWithBoth() {
		// With both due, a single panel grants both: 100 coins (500 to 600) and 1 virus (3 to 4).
		savedStart(2 * HOUR, "20000101");
		AppMain app = startApp();
		int children = rootChildren(app);
		tap(PartsSet.startPresentMaini);
		assertEquals(600, PartsSet.Coins);
		assertEquals(4, PartsSet.Virus);
		assertEquals(children + 1, rootChildren(app));
		// a tap on the panel closes it
		tap(((RelativeLayout)app.findViewById(R.id.start)).getChildAt(children));
		assertEquals(children, rootChildren(app));
	}

	@Test
	public void installedPartnerGivesInstallBonusOnce() {
		installPackage("com.velvavan.VampireBooth");
		AppMain app = startApp();
		assertEquals(View.VISIBLE, PartsSet.startPresentInstallApp[2].getVisibility());

		tap(PartsSet.startPresentInstallApp[2]);
		// The install present for VampireBooth adds 1000 coins (500 to 1500) and 3 viruses (3 to
		// 6). After a restart the button stays hidden and coins stay at 1500, so it is granted
		// only once.
		assertEquals(1500, PartsSet.Coins);
		assertEquals(6, PartsSet.Virus);
		assertEquals(View.INVISIBLE, PartsSet.startPresentInstallApp[2].getVisibility());

		startApp();
		assertEquals(View.INVISIBLE, PartsSet.startPresentInstallApp[2].getVisibility());
		assertEquals(1500, PartsSet.Coins);
	}

	@Test
	public void partnerIconStartsAppOrStorePage() {
		installPackage("com.velvavan.VampireBooth");
		AppMain app = startApp();
		// slot 0 shows app 1 (HauntedFace), slot 2 app 2 (VampireBooth), slot 3 app 3 (HourFace)
		tap(PartsSet.startIcons[2]);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.velvavan.VampireBooth", started.getComponent().getPackageName());

		tap(PartsSet.startIcons[3]);
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.velvavan.HourFace", started.getData().toString());

		// an installed package whose activity is not found opens the store page
		installPackage("com.velvavan.HauntedFaceAUOne");
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velvavan.HauntedFaceFree")), store);
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// only the market intent registered above can start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(PartsSet.startIcons[0]);
		started = shadowOf(app).getNextStartedActivity();
		// The page opened is for HauntedFaceFree, not for the installed HauntedFaceAUOne package.
		assertEquals("market://details?id=com.velvavan.HauntedFaceFree", started.getData().toString());
	}

	@Test
	public void virusStoreRefusedThenPaid() {
		AppMain app = startApp();
		tap(PartsSet.startVirusBaseBase);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The store list has three entries: item 1 adds 30 viruses (3 to 33, saved as virus_30pm)
		// and item 2 makes the count unlimited.
		assertEquals(3, list.getListView().getAdapter().getCount());

		// With answerPaid false the purchase ends as cancelled, so Virus and GPIAP_PAYED stay
		// unchanged.
		shadowOf(list).clickOnItem(0);
		idle();
		assertEquals(3, PartsSet.Virus);
		assertFalse(PartsSet.GPIAP_PAYED);

		IabHelper.answerPaid = true;
		tap(PartsSet.startVirusBaseBase);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		// A paid purchase also updates the label, the billed count, the purchase history and the
		// paid flag, and it detaches the ad banner from its parent.
		assertEquals(33, PartsSet.Virus);
		assertEquals("33", ((TextView)app.findViewById(R.id.start_blood_num_label)).getText().toString());
		assertEquals(33, prefs("BilledItemsState.plist").getInt("key.billed.item.virus", 0));
		assertEquals(1, prefs("volatile.purchase.history.plist").getInt("virus_30pm", 0));
		assertTrue(prefs("GPIAPpayed.plist").getBoolean("key.gpiap.payed", false));
		assertNull(PartsSet.admobAdviewBase.getParent());
	}

	@Test
	public void unlimitedVirusShowsDialog417() {
		IabHelper.answerPaid = true;
		AppMain app = startApp();
		tap(PartsSet.startVirusBaseBase);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertTrue(PartsSet.VirusInfinite);
		assertEquals("Infinity", ((TextView)app.findViewById(R.id.start_blood_num_label)).getText().toString());

		tap(PartsSet.startVirusBaseBase);
		// Once the count is unlimited, tapping the store opens dialog 417 instead of the list.
		assertNotNull(shadowOf(app).getDialogById(417));
	}

	@Test
	public void savedStateSurvivesRestart() {
		savedStart(2 * HOUR, today());
		startApp();
		tap(PartsSet.startPresentMaini);
		// The statics are wiped so that the next start must restore 600, 3 and the used flag from
		// prefs.
		PartsSet.Coins = 0;
		PartsSet.Virus = 0;
		PartsSet.timeBonusStateMain[0] = true;

		AppMain app = startApp();
		assertEquals(600, PartsSet.Coins);
		assertEquals(3, PartsSet.Virus);
		assertFalse(PartsSet.timeBonusStateMain[0]);
		assertEquals(View.INVISIBLE, PartsSet.startPresentMaini.getVisibility());
	}

	@Test
	public void itemCountsAndPricesComeFromAssets() {
		startApp();
		// These counts come from the assets that are read during start.
		assertEquals(3, Const.ItemNumSkin);
		assertEquals(3, Const.ItemNumMouth);
		assertEquals(2, Const.ItemNumEyesIn);
		assertEquals(4, Const.ItemNumEyes);
		assertEquals(3, Const.ItemNumSp0);
		assertEquals(2, PartsSet.allSSPItemNum);
		assertEquals(Integer.valueOf(0), PartsSet.ItemsStatusList.get("key.items.list.sk0"));
		// sk0 is free at 0, sk1 costs 150 and sk2 costs 250.
		assertEquals(Integer.valueOf(150), PartsSet.ItemsStatusList.get("key.items.list.sk1"));
		assertEquals(Integer.valueOf(250), PartsSet.ItemsStatusList.get("key.items.list.sk2"));
		assertEquals(Integer.valueOf(50), PartsSet.ItemsStatusList.get("key.items.list.eyes.in1"));
		// partner codes only on mouth and special items
		assertEquals(Integer.valueOf(9999998), PartsSet.ItemsStatusList.get("key.items.list.mouth2"));
		assertEquals(Integer.valueOf(9999999), PartsSet.ItemsStatusList.get("key.items.list.sp02"));
	}

	@Test
	public void ownedItemStaysFreeWhilePricedOnesFollowAssets() {
		prefs("ItemsStatusList.plist").edit().putInt("key.items.list.sk0", 0).putInt("key.items.list.sk1", 0)
				.putInt("key.items.list.sk2", 5).commit();
		startApp();
		// An owned item saved as 0 stays 0. The saved price 5 is replaced by the asset price 250,
		// and mouth1's asset price of 200 is written back to prefs.
		assertEquals(Integer.valueOf(0), PartsSet.ItemsStatusList.get("key.items.list.sk1"));
		assertEquals(Integer.valueOf(250), PartsSet.ItemsStatusList.get("key.items.list.sk2"));
		assertEquals(200, prefs("ItemsStatusList.plist").getInt("key.items.list.mouth1", 0));
	}

	@Test
	public void faceListTableKeepsSampleFirst() {
		AppMain app = startApp();
		assertEquals(1, PartsSet.FaceListNum);
		assertEquals("def_face", PartsSet.FaceTable.get("zdata_0"));
		PartsSet.addFaceToListTable(app, "face_a");
		PartsSet.addFaceToListTable(app, "face_b");
		// FaceListNum is zeroed so the reload must count the stored table again: the sample at
		// zdata_0, then face_a, then face_b at zdata_2.
		PartsSet.FaceListNum = 0;
		PartsSet.reloadFaceListTable(app);
		assertEquals(3, PartsSet.FaceListNum);
		assertEquals("face_b", PartsSet.FaceTable.get("zdata_2"));
	}
}
