/*
 * Tests the info screen that the start screen's info button opens, where currIntent reads 19: the
 * credits, the partner app icons, both ways back, and the links out. A partner button starts the
 * installed app, opens its store page at once, or first asks in dialog 429. A partner installed
 * while the app was in the background earns an install bonus, which the start screen then shows
 * and pays out.
 */
package com.velvavan.ZombieBooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;

public class InfoActTest extends AppTest {
	private static AppMain openInfo() {
		AppMain app = startApp();
		tap(PartsSet.startInfoBtn);
		return app;
	}

	@Test
	public void infoShowsCreditsAndIconsAndBackReturns() {
		AppMain app = openInfo();
		assertEquals(19, PartsSet.currIntent);
		assertEquals("Credits", ((TextView)app.findViewById(R.id.infoview_credit_credit)).getText().toString());
		assertEquals("Alex Morgan", ((TextView)app.findViewById(R.id.infoview_credit_ken1)).getText().toString());
		for (int i = 0; i < PartsSet.appsNum; i++) {
			// Every partner slot's base view is placed in infoview_apps_base.
			assertTrue(PartsSet.infoBases[i].getParent() == app.findViewById(R.id.infoview_apps_base));
		}

		tap(app.findViewById(R.id.infoview_back));
		assertEquals(2, PartsSet.currIntent);
		assertNotNull(app.findViewById(R.id.start));
		assertEquals("3", ((TextView)app.findViewById(R.id.start_blood_num_label)).getText().toString());

		tap(PartsSet.startInfoBtn);
		// The Back key leaves the info screen just as the back button does.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, PartsSet.currIntent);
		assertNotNull(app.findViewById(R.id.start_start_btn));
	}

	@Test
	public void installedPartnerStarts() {
		installPackage("com.velvavan.MustacheBooth");
		AppMain app = openInfo();
		// Slot 4 is MustacheBooth, which is installed, so tapping it starts an activity in that
		// package.
		tap(PartsSet.infoBtns[4]);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.velvavan.MustacheBooth", started.getComponent().getPackageName());
	}

	@Test
	public void missingPartnerJustAfterInstallAsksThenOpensStore() {
		AppMain app = openInfo();
		// slot 1 shows AlienAvatar
		tap(PartsSet.infoBtns[1]);
		AlertDialog dialog = (AlertDialog)shadowOf(app).getDialogById(429);
		assertNotNull(dialog);
		// Nothing starts until YES is pressed in dialog 429.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.velvavan.PhotoAvatarAU", shadowOf(app).getNextStartedActivity().getData().toString());
	}

	@Test
	public void missingPartnerLaterOpensStoreAtOnce() {
		startApp();
		// The earlier startApp makes this a later launch, so dialog 430 never shows and the store
		// page opens at once.
		AppMain app = openInfo();
		tap(PartsSet.infoBtns[0]);
		assertEquals(null, shadowOf(app).getDialogById(430));
		assertEquals("market://details?id=com.velvavan.HauntedFaceFree", shadowOf(app).getNextStartedActivity().getData().toString());
	}

	@Test
	public void facebookAndTwitterOpenTheirPages() {
		AppMain app = openInfo();
		tap(PartsSet.infoFacebookBtn);
		assertEquals("https://www.facebook.com/ExampleBooth", shadowOf(app).getNextStartedActivity().getData().toString());
		tap(PartsSet.infoTwitterBtn);
		assertEquals("https://twitter.com/ExampleBooth", shadowOf(app).getNextStartedActivity().getData().toString());
	}

	@Test
	public void partnerInstalledWhileAwayGivesInstallBonus() {
		AppMain app = openInfo();
		leaveAndReturn(new Runnable() {
			public void run() {
				installPackage("com.velvavan.HourFace");
			}
		});
		assertEquals(19, PartsSet.currIntent);
		// Slot 3 belongs to HourFace; the bonus is flagged and also saved in its own preferences
		// file.
		assertTrue(PartsSet.installBonusStateApp[3]);
		assertTrue(prefs("install.present.app3.plist").getBoolean("key.bonus.install", false));

		tap(app.findViewById(R.id.infoview_back));
		assertEquals(View.VISIBLE, PartsSet.startPresentInstallApp[3].getVisibility());
		tap(PartsSet.startPresentInstallApp[3]);
		// Tapping the bonus adds 1000 to the 500 starting coins.
		assertEquals(1500, PartsSet.Coins);
	}
}
