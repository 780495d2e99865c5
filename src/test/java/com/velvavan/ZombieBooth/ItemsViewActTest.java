/*
 * Tests the customize screen opened from the display screen: five Gallery rows of face parts, the
 * price of whatever is not owned, buying with coins, the coin store through IabHelper, and the
 * prompts for items that need a partner app. openItems waits in real time while dialog 307 shows,
 * so other threads can finish the thumbnails. choose moves a row's selection to an item by
 * scanning the adapter's tags. Leaving saves the items to the face's preferences and returns to
 * currIntent 3, the display screen.
 */
package com.velvavan.ZombieBooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velvavan.iap3.util.IabHelper;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ItemsViewActTest extends AppTest {
	// rows in the order the screen adds them
	private static final int SPECIAL = 0, EYES = 1, MOUTH = 2, SCAR = 3, SKIN = 4;

	@After
	public void unpaid() {
		// The flag is static, so resetting it after every test keeps later tests getting unpaid
		// answers.
		IabHelper.answerPaid = false;
	}

	// Display screen -> customize; returns once the thumbnails are loaded and the rows laid out.
	private static AppMain openItems() throws Exception {
		AppMain app = openFace(0);
		press(PartsSet.dispItemsBtn);
		assertTrue(showing(app, 307));
		// The wait is at most 500 rounds of 20 ms, about ten seconds.
		for (int i = 0; i < 500 && showing(app, 307); i++) {
			Thread.sleep(20);
			idle();
		}
		settle();
		frames(2);
		return app;
	}

	private static List<Gallery> rows() {
		List<Gallery> rows = new ArrayList<Gallery>();
		// Depth-first, so the list follows the order of the view tree, which the row constants
		// match.
		collect(PartsSet.itemsView, rows);
		return rows;
	}

	private static void collect(View v, List<Gallery> rows) {
		if (v instanceof Gallery) rows.add((Gallery)v);
		else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) collect(((ViewGroup)v).getChildAt(i), rows);
		}
	}

	private static int itemAt(Gallery row, int position) {
		// Each item view carries its item index as its tag.
		return (Integer)row.getAdapter().getView(position, null, row).getTag();
	}

	// Selects the item in a row as a flick onto it would.
	private static void choose(int row, int item) {
		Gallery g = rows().get(row);
		int p = g.getSelectedItemPosition();
		// Walks forward from the current selection until the tag matches, and fails after 20
		// positions.
		for (int n = 0; itemAt(g, p) != item; n++, p++) assertTrue("no item " + item, n < 20);
		g.setSelection(p);
		// Settling lets the selection listener and its animation run before the frame is drawn.
		settle();
		frames(1);
	}

	private static String price() {
		return PartsSet.itemsViewPriceText.getText().toString();
	}

	@Test
	public void customizeShowsRowsWithThumbnailsAndCoins() throws Exception {
		AppMain app = openItems();
		assertEquals(13, PartsSet.currIntent);
		assertTrue(showing(app, 438));
		List<Gallery> rows = rows();
		assertEquals(5, rows.size());
		for (Gallery g : rows) assertTrue(g.getChildCount() > 0);
		assertEquals(0, itemAt(rows.get(SKIN), rows.get(SKIN).getSelectedItemPosition()));
		assertTrue(PartsSet.getItemThumbImage(0, 1) != null);
		// Every test starts with 500 coins.
		assertEquals("500", PartsSet.itemsViewCoinsNumText.getText().toString());
		// "OK >" sits at the button's left, beside the price
		assertEquals(Gravity.LEFT, PartsSet.itemsViewConfirmBtn.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

		// without changes the Back key leaves at once
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(3, PartsSet.currIntent);
	}

	@Test
	public void choosingPreviewsAndPricesWhatIsNotOwned() throws Exception {
		openItems();
		assertEquals("Price: 0", price());
		choose(SKIN, 1);
		assertEquals(1, renderer().SkinIndex);
		// Skin 1 costs 150; mouth 1 adds 200, making 350; once skin 1 is owned only the 200
		// remains.
		assertEquals("Price: 150", price());
		choose(MOUTH, 1);
		assertEquals(1, renderer().MouthIndex);
		assertEquals("Price: 350", price());
		// an owned item costs nothing
		PartsSet.ItemsStatusList.put("key.items.list.sk1", 0);
		choose(SCAR, 0);
		assertEquals("Price: 200", price());
	}

	@Test
	public void okWithEnoughCoinsBuysAndKeepsItems() throws Exception {
		AppMain app = openItems();
		choose(SKIN, 1);
		tap(PartsSet.itemsViewConfirmBtn);
		// Dialog 407 asks before coins are spent.
		AlertDialog confirm = (AlertDialog)shadowOf(app).getDialogById(407);
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		frames(2);
		// 500 minus 150 leaves 350, saved in both the static field and preferences.
		assertEquals(350, PartsSet.Coins);
		assertEquals(350, prefs("BilledItemsState.plist").getInt("key.billed.item.coins", 0));
		assertEquals(Integer.valueOf(0), PartsSet.ItemsStatusList.get("key.items.list.sk1"));
		assertEquals(0, prefs("ItemsStatusList.plist").getInt("key.items.list.sk1", -1));
		assertTrue(PartsSet.coinConsumptionConfirmed);
		assertEquals(3, PartsSet.currIntent);
		assertNull(PartsSet.itemsView);
		assertEquals(1, prefs("def_face_itemset.plist").getInt("key.item.plist.skin", -1));
		assertEquals(1, renderer().SkinIndex);
	}

	@Test
	public void tooFewCoinsOpensCoinStore() throws Exception {
		AppMain app = openItems();
		PartsSet.Coins = 100;
		choose(SKIN, 1);
		tap(PartsSet.itemsViewConfirmBtn);
		AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
		// The coin store offers four choices.
		assertEquals(4, store.getListView().getAdapter().getCount());
		shadowOf(store).clickOnItem(0);
		idle();
		// While answerPaid is false the purchase adds nothing and the screen stays open.
		assertEquals(100, PartsSet.Coins);
		assertEquals(13, PartsSet.currIntent);

		IabHelper.answerPaid = true;
		tap(PartsSet.itemsViewCoinBase);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		// 100 plus 5500 makes 5600, and the purchase is counted under its product key.
		assertEquals(5600, PartsSet.Coins);
		assertEquals("5600", PartsSet.itemsViewCoinsNumText.getText().toString());
		assertEquals(1, prefs("volatile.purchase.history.plist").getInt("coins_5500pm", 0));
	}

	// Taps YES on the install prompt that the last choice raised; returns the store page opened.
	private static String yesOnPrompt(AppMain app, int children) {
		RelativeLayout view = PartsSet.itemsView;
		assertEquals(children + 1, view.getChildCount());
		// The prompt is the newest child of itemsView, and its child 1 is YES.
		tap(((RelativeLayout)view.getChildAt(children)).getChildAt(1));
		assertEquals(children, view.getChildCount());
		return shadowOf(app).getNextStartedActivity().getData().toString();
	}

	@Test
	public void partnerItemsAskForTheirAppAndAreFreeWithIt() throws Exception {
		AppMain app = openItems();
		int children = PartsSet.itemsView.getChildCount();
		choose(MOUTH, 2);
		// A partner item's price line names the app it needs.
		assertEquals("Price: 0\n+ AlienAvatar", price());
		assertEquals("market://details?id=com.velvavan.PhotoAvatarAU", yesOnPrompt(app, children));
		choose(MOUTH, 0);
		choose(SPECIAL, 2);
		assertEquals("Price: 0\n+ HauntedFace", price());
		assertEquals("market://details?id=com.velvavan.HauntedFaceFree", yesOnPrompt(app, children));
		// OK asks again while the app is missing
		tap(PartsSet.itemsViewConfirmBtn);
		yesOnPrompt(app, children);
		assertEquals(13, PartsSet.currIntent);

		leaveAndReturn(() -> installPackage("com.velvavan.HauntedFaceFree"));
		// Choosing the item again after the return finds the app installed, so no prompt is added.
		choose(SPECIAL, 0);
		choose(SPECIAL, 2);
		assertEquals(children, PartsSet.itemsView.getChildCount());
		assertEquals("Price: 0", price());
		tap(PartsSet.itemsViewConfirmBtn);
		frames(2);
		assertEquals(3, PartsSet.currIntent);
		// Partner items cost no coins, so the 500 stay.
		assertEquals(500, PartsSet.Coins);
		assertEquals(2, prefs("def_face_itemset.plist").getInt("key.item.plist.special", -1));
	}

	@Test
	public void randomThenBackRestoresTheFace() throws Exception {
		AppMain app = openItems();
		List<Gallery> rows = rows();
		int[] before = new int[5];
		for (int i = 0; i < 5; i++) before[i] = itemAt(rows.get(i), rows.get(i).getSelectedItemPosition());
		tap(PartsSet.itemsViewRandomButton);
		settle();
		for (int i = 0; i < 5; i++) {
			// Random changes every one of the five rows.
			assertTrue(before[i] != itemAt(rows.get(i), rows.get(i).getSelectedItemPosition()));
		}

		// the Back key asks first, as the BACK button does; No stays
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog discard = (AlertDialog)shadowOf(app).getDialogById(433);
		assertTrue(discard.isShowing());
		discard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(13, PartsSet.currIntent);
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(3, PartsSet.currIntent);
		frames(2);
		assertEquals(0, renderer().SkinIndex);
		// Backing out restores the face as it was: skin 0 and mouth -1, none.
		assertEquals(-1, renderer().MouthIndex);
		assertEquals(500, PartsSet.Coins);
	}

	@Test
	public void backButtonWithChangesAsksFirst() throws Exception {
		AppMain app = openItems();
		choose(SKIN, 1);
		// its install prompt is still up when the screen is left
		choose(MOUTH, 2);
		tap(PartsSet.itemsViewBackBtn);
		AlertDialog discard = (AlertDialog)shadowOf(app).getDialogById(433);
		assertTrue(discard.isShowing());
		assertEquals(13, PartsSet.currIntent);
		discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		frames(2);
		assertEquals(3, PartsSet.currIntent);
		assertEquals(0, renderer().SkinIndex);
		// The discard also saves the original skin 0, not the chosen 1.
		assertEquals(0, prefs("def_face_itemset.plist").getInt("key.item.plist.skin", -1));
	}

	@Test
	public void adapterMapsPositionsToItems() throws Exception {
		AppMain app = openItems();
		ItemsViewAct act = app.itemsViewAct;
		// skin with "none": none, 0, 1, 2, none, ...
		ItemImageAdapter skin = new ItemImageAdapter(app, act, 0, true, false, 0);
		assertEquals(-1, skin.itemIndexAt(0));
		assertEquals(2, skin.itemIndexAt(3));
		// With "none" the skin row repeats every four positions, so position 4 is none again.
		assertEquals(-1, skin.itemIndexAt(4));
		// The "none" entry is a TextView showing text.
		assertTrue(((TextView)skin.getView(4, null, null)).getText().length() > 0);
		ItemImageAdapter skinNoNone = new ItemImageAdapter(app, act, 0, false, false, 0);
		// Without "none" the row repeats every three positions, so position 3 wraps back to item
		// 0.
		assertEquals(0, skinNoNone.itemIndexAt(3));
		// eyes: in-eye 0, the other in-eyes reversed, then the out-eyes
		ItemImageAdapter eyes = new ItemImageAdapter(app, act, 2, false, true, 10);
		assertEquals(0, eyes.itemIndexAt(0));
		assertEquals(1, eyes.itemIndexAt(1));
		assertEquals(2, eyes.itemIndexAt(2));
		assertEquals(3, eyes.itemIndexAt(3));
		assertEquals(0, eyes.itemIndexAt(4));
		// special: none, then the specials
		ItemImageAdapter special = new ItemImageAdapter(app, act, 6, true, true, 10);
		assertEquals(-1, special.itemIndexAt(0));
		assertEquals(0, special.itemIndexAt(1));
		assertEquals(2, special.itemIndexAt(3));
		// The view's tag matches what itemIndexAt gives for the same position.
		assertEquals(Integer.valueOf(1), special.getView(2, null, null).getTag());
	}
}
