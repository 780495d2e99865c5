/*
 * Runs the item customisation screen for one saved face. It inflates the items layout into the
 * display base and loads the face's saved part indices. It builds five cyclic galleries for
 * special, eyes, mouth, scar and skin, and previews every pick live through DispAct. Two index
 * sets are kept: the current* fields hold the committed parts and the iview* fields hold the parts
 * being tried, and checkPrice charges only for parts that differ between them. Confirming checks
 * companion-app requirements and the coin balance, marks the picks as owned, commits iview into
 * current, deducts coins and tears the view down through dismiss. Bars are laid out on the calling
 * thread, thumbnails load on a worker thread, and grid building, billing results and timer ticks
 * all reach the views through mHandler.
 */
package com.velvavan.ZombieBooth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Not an Activity itself: it borrows AppMain for views, dialogs, resources and intents. Both the
 * constructor and reload run onCreate, which always chains into onResume, so one call fully shows
 * the screen.
 */
public class ItemsViewAct{

	/**
	 * Item addressed by doGetItem; kind codes are used consistently here: 0 skin, 1 mouth, 2 eyes,
	 * 5 scar, 6 special.
	 */
	private int currentItemIndex;
	private int currentItemKind;
	private RelativeLayout dispListBase = null;
	private ScrollView dispListScroll = null;
	private RelativeLayout dispListNoScroll = null;
	private LinearLayout dispListLL = null;
	private RelativeLayout dispListRL = null;
	/**
	 * While true, every *ItemSelected method ignores gallery picks unless a random run is active;
	 * destroyItemDetailView clears it.
	 */
	private boolean checkingPrice = false;
	/**
	 * Per-gallery click flags: onItemClick sets one, a drag (ACTION_MOVE) clears it, and applying
	 * the matching selection clears it again.
	 */
	private boolean skinClicked = false;
	private boolean mouthClicked = false;
	private boolean eyesClicked = false;
	private boolean scarClicked = false;
	private boolean specialClicked = false;
	/**
	 * Index derived from the clicked gallery position; the next onItemSelected applies its pick
	 * only when its own position index equals this one.
	 */
	private int skinClickedIndex = -1;
	private int mouthClickedIndex = -1;
	private int eyesClickedIndex = -1;
	private int scarClickedIndex = -1;
	private int specialClickedIndex = -1;
	private ImageView itemDetailThumb = null;
	private ImageButton itemDetailBackButton = null;
	private ImageButton itemDetailAddCoinsButton = null;
	private ImageButton itemDetailBuyButton = null;
	private TextView itemDetailCoinsNum = null;
	private TextView itemDetailPrice = null;
	private ImageView itemDetailTopbar = null;
	private ImageView itemDetailBtmbar = null;
	private RelativeLayout itemDetailTopbarBase = null;
	private RelativeLayout itemDetailBtmbarBase = null;
	/**
	 * Amount getItem compares with PartsSet.Coins and doGetItem deducts, clamped at zero.
	 */
	public int currentItemPrice = 0;
	/**
	 * Committed part indices, read from storage in onCreate and written back only on confirm; a
	 * negative value means no part in that slot.
	 */
	private int currentSkinIndex = 0;
	private int currentMouthIndex = -1;
	private int currentEyesIndex = 0;
	private int currentScarIndex = -1;
	private int currentSpIndex = -1;
	/**
	 * Working indices edited by the galleries and shown in the preview; checkPrice compares them
	 * with the committed set to find what costs coins.
	 */
	private int iviewSkinIndex = currentSkinIndex;
	private int iviewMouthIndex = currentMouthIndex;
	private int iviewEyesIndex = currentEyesIndex;
	private int iviewScarIndex = currentScarIndex;
	private int iviewSpIndex = currentSpIndex;
	/**
	 * Working copy of PartsSet.eyeInSavedIndex, the inner eye base drawn beneath an outer eye.
	 */
	private int iviewEyeInSavedIndex = PartsSet.eyeInSavedIndex;
	/**
	 * Coin pack chosen through addCoinWithIndex; itemBillingNext turns it into an amount of coins.
	 */
	public int coinItemId = 0;
	private boolean processingBilling = false;
	/**
	 * Item id passed to issueReceipt and invalidateItem by the billing calls below.
	 */
	private String currentItemIdToBuy = null;

	/**
	 * Lets the first back press with unsaved changes raise a dialog instead of leaving; reload
	 * resets it.
	 */
	private boolean firstTouchToBack = true;

	private AppMain appMain = null;
	private DispAct dispAct = null;
	/**
	 * Combined with "zdata_" to look up the face name in PartsSet.FaceTable.
	 */
	private int faceIndex = 0;
	private String faceName = null;
	/**
	 * Set by any gallery selection change; backPressedProcess uses it to decide whether to warn.
	 */
	private boolean isDirty = false;
	private float faceImageOffsetx = 0.0f;
	private float faceImageOffsety = 0.0f;
	private float leftPaddingOut = 180.0f;
	private float rightPaddingOut = 180.0f;
	private float topPaddingOut = 180.0f;
	private float bottomPaddingOut = 180.0f;
	float faceBaseBtmMar;
	float faceBaseLeftMar;
	private float itemFaceImageScale;
	private float itemFaceImageTopMargin;
	private float itemFaceImageScaleWidth;
	private float itemFaceImageScaleHeight;
	/**
	 * Screen size in pixels from the default display; every layout scales a 320-unit design width
	 * by screenWidth / 320.
	 */
	public float screenWidth;
	public float screenHeight;
	float faceBaseSize;
	/**
	 * The face area is a square this many times the face image height, capped at the 320-unit
	 * width in setFaceImage.
	 */
	float faceBaseExpand = 1.5f;

	private Bitmap faceImageForItems = null;
	private Bitmap bgImageForItems = null;
	private int itemsFaceImageSize = 128;

	private Bitmap innerEyesImageForItems = null;
	private Bitmap higeImageForItems = null;
	private Bitmap hairImageForItems = null;
	private Bitmap spHairImageForItems = null;

	private String skinDLLPath = null;
	private String eyesIDLLPath = null;
	private String eyesODLLPath = null;
	private String mouthDLLPath = null;
	private String scarDLLPath = null;
	private String specialDLLPath = null;

	private RelativeLayout addCoinView = null;
	private Button addCoinViewBackButton = null;

	ImageView[] btnredarray = new ImageView[4];

	/**
	 * Top margin for the gallery about to be built; buildItemsGrid sets it before each build call,
	 * so the builders depend on that order.
	 */
	private float itemYOffset;
	/**
	 * Layout heights in 320-wide design units: item grid, the part of the grid that overlaps the
	 * face area, top bar and bottom bar.
	 */
	float itemGridHeight = 229.0f;
	float itemGridStickHeight = 20.0f;
	float topBarHeight = 50.0f;
	float btmBarHeight = 58.0f;
	/**
	 * Shuffle button size in design units: 92.5 by 47.5.
	 */
	private float rnd_btn_width = 46.25f * 2.0f;
	private float rnd_btn_height = 47.5f;

	private boolean goneToAnotherIntent = false;

	/**
	 * Bound to the looper of the thread that constructs this object; worker-thread, timer and
	 * billing callbacks post view work through it.
	 */
	Handler mHandler = new Handler();

	/**
	 * Starts the working set from the committed set, so the galleries open on the saved parts;
	 * onCreate calls it after reading storage.
	 */
	private void copyIndicesToItemView() {
		iviewSkinIndex = currentSkinIndex;
		iviewMouthIndex = currentMouthIndex;
		iviewEyesIndex = currentEyesIndex;
		iviewScarIndex = currentScarIndex;
		iviewSpIndex = currentSpIndex;
		iviewEyeInSavedIndex = PartsSet.eyeInSavedIndex;
	}
	/**
	 * Commits the working set and persists it through updateFaceItems; it is reached only through
	 * okItemChange when the user confirms.
	 */
	private void updateIndicesOfItemView() {
		currentSkinIndex = iviewSkinIndex;
		currentMouthIndex = iviewMouthIndex;
		currentEyesIndex = iviewEyesIndex;
		currentScarIndex = iviewScarIndex;
		currentSpIndex = iviewSpIndex;
		PartsSet.eyeInSavedIndex = iviewEyeInSavedIndex;
		updateFaceItems();
	}

	/**
	 * Slots 0 to 5 carry the part indices in the same order checkFaceItems reads them in onCreate,
	 * and slots 6 and 7 carry two item counts; the remaining slots stay zero.
	 */
	private void updateFaceItems() {
		int[] items = new int[16];
		items[0] = currentSkinIndex;
		items[1] = currentMouthIndex;
		items[2] = currentEyesIndex;
		items[3] = currentScarIndex;
		items[4] = currentSpIndex;
		items[5] = PartsSet.eyeInSavedIndex;
		items[6] = Const.ItemNumSp0;
		items[7] = Const.ItemNumEyesIn;
		PartsSet.updateFaceItems(faceName, items, appMain);
	}

	/**
	 * Tears the screen down. The arrow timer stops first so no more ticks are scheduled while the
	 * grid views are removed.
	 */
	private void onPause() {
		stopArrowTimer();

		// the install prompt lies in the items view, so it goes first
		dismissRequireInstallationView();

		((RelativeLayout) appMain.findViewById(R.id.dispbase)).removeView(PartsSet.itemsView);

		releaseFaceImages();
		PartsSet.releaseItemsViewImages();
		PartsSet.deleteItemsViewImages();
		// destroyItemsGrid still removes dispListBase from PartsSet.itemsView, so itemsView is
		// cleared only after it.
		destroyItemsGrid();

		PartsSet.deleteItemsViewImages();

		PartsSet.itemsView = null;
	}


	/**
	 * Lays out the static bars at once, then loads thumbnails in the background; the grid, preview
	 * and price appear when initItemsBitmaps posts back.
	 */
	private void onResume() {


		initView();

		// Dialog 307 stays up until the runnable posted by initItemsBitmaps removes it after the
		// grid is built.
		appMain.showDialog(307);

		// Thumbnail loading runs on a plain thread, so no view is touched there; initItemsBitmaps
		// hands view work back through mHandler.
		new Thread(new Runnable() {
			public void run() {
				initItemsBitmaps();
			}
		}).start();

		goneToAnotherIntent = false;
	}

	/**
	 * Keeps the host and the display activity, then shows the screen at once through onCreate.
	 */
	public ItemsViewAct(AppMain app, DispAct act, int index) {
		appMain = app;
		dispAct = act;
		faceIndex = index;
		onCreate();
	}

	/**
	 * Reuses this instance for another face: the back warning is re-armed and onCreate inflates
	 * and adds a fresh items view, so the previous one should already be gone through dismiss.
	 */
	public void reload(int index, DispAct act) {
		faceIndex = index;
		dispAct = act;
		firstTouchToBack = true;
		onCreate();
	}

	/**
	 * PartsSet.currIntent is set to 13 and PartsSet.itemsView is replaced, so other code reading
	 * those shared fields sees this screen as active.
	 */
	public void onCreate() {
		PartsSet.currIntent = 13;
		// For faceIndex 3 the lookup key is "zdata_3"; the resulting name keys both checkFaceItems
		// and updateFaceItems.
		faceName = PartsSet.FaceTable.get("zdata_" + faceIndex);

		PartsSet.itemsView = (RelativeLayout) appMain.getLayoutInflater()
				.inflate(R.layout.itemsview, null);
		PartsSet.itemsView.setBackgroundColor(0);
		((RelativeLayout) appMain.findViewById(R.id.dispbase))
				.addView(PartsSet.itemsView);
		RelativeLayout.LayoutParams itemsviewL = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		PartsSet.itemsView.setLayoutParams(itemsviewL);
		// Pixel size of the default display, taken before initView and setFaceImage, which both
		// derive baserat from screenWidth.
		Display d = appMain.getWindowManager().getDefaultDisplay();
		screenWidth = (float) d.getWidth();
		screenHeight = (float) d.getHeight();

		// checkFaceItems fills the array with the saved indices; only slots 0 to 5 are read back
		// here.
		int[] items = new int[16];
		PartsSet.checkFaceItems(faceName, items, appMain);
		currentSkinIndex = items[0];
		currentMouthIndex = items[1];
		currentEyesIndex = items[2];
		currentScarIndex = items[3];
		currentSpIndex = items[4];
		PartsSet.eyeInSavedIndex = items[5];

		copyIndicesToItemView();

		// A freshly loaded face counts as unchanged, so back leaves without a warning until a
		// gallery selection changes.
		isDirty = false;
		onResume();
	}

	/**
	 * Sizes PartsSet.glArea, the face preview, from whatever height is left after the bars and the
	 * grid. Example: a 720x1280 screen gives baserat 2.25 and 1280/2.25 = 568.9 units; 568.9 - 50
	 * - 58 - 229 + 20 = 251.9 units of face height.
	 */
	private void setFaceImage() {
		float basescale = 320.0f;
		float baserat = screenWidth / basescale;

		float f = basescale
				- rnd_btn_width * 2.0f;
		itemFaceImageScaleHeight = ((screenHeight / baserat)
				- topBarHeight - btmBarHeight - itemGridHeight + itemGridStickHeight);
		itemFaceImageScaleWidth = (itemFaceImageScaleHeight * 320.0f / 480.0f);

		itemFaceImageTopMargin = topBarHeight + 2.0f;

		// The image scale equals the face height, so faceBaseBtmMar measures half the gap between
		// the expanded square and the face itself.
		itemFaceImageScale = itemFaceImageScaleHeight;

		// Continuing the 720x1280 example: 251.9 * 1.5 = 377.8 exceeds 320, so the square is
		// capped at 320 units and the margin is (320 - 251.9) / 2 = 34.1 units.
		faceBaseSize = itemFaceImageScaleHeight * faceBaseExpand;
		if (faceBaseSize > basescale)
			faceBaseSize = basescale;
		faceBaseBtmMar = (faceBaseSize - itemFaceImageScale) * 0.5f;
		faceBaseLeftMar = faceBaseBtmMar;

		android.widget.RelativeLayout.LayoutParams llp0 = new android.widget.RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		llp0.width = (int) (faceBaseSize * baserat);
		llp0.height = (int) (faceBaseSize * baserat);
		llp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The square is pulled up by the expansion margin so the face sits just under the top bar:
		// (int)((52 - 34.1) * 2.25) = 40 px in the example, with a 720 px square.
		llp0.topMargin = (int) (itemFaceImageTopMargin * baserat - faceBaseBtmMar
				* baserat);

		PartsSet.glArea.setLayoutParams(llp0);

		// The preview is rebuilt after resizing, so the parts are drawn at the new size.
		makeFacePartsImagesForItems();
	}
	
	private void releaseFaceImages() {
	}

	private void makeFaceImageForItems() {
	}

	/**
	 * Pushes the working indices to DispAct for the live preview. A special index below ItemNumSp
	 * clears the SSP items first, so a regular special does not appear alongside them.
	 */
	private void makeFacePartsImagesForItems() {
		if (iviewSpIndex >= 0 && iviewSpIndex < Const.ItemNumSp) {
			PartsSet.clearSSPItems();
		}
		dispAct.reloadFacePartsFromItemsView(iviewSkinIndex, iviewMouthIndex,
				iviewEyesIndex, iviewScarIndex, iviewSpIndex, iviewEyeInSavedIndex);
	}

	/**
	 * Reads four bytes per pixel in R, G, B, A order and writes them as ARGB ints, so data must
	 * hold at least width * height * 4 bytes. For example the bytes 0x10, 0x20, 0x30, 0xFF become
	 * 0xFF102030.
	 */
	private void copyDataToBitmap(byte[] data, Bitmap bmp, int width,
			int height) {
		int offset = 0;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int a, r, g, b, c;
				r = data[offset] & 0xff;
				offset++;
				g = data[offset] & 0xff;
				offset++;
				b = data[offset] & 0xff;
				offset++;
				a = data[offset] & 0xff;
				offset++;
				c = (a << 24) + (r << 16) + (g << 8) + b;
				// Rows are stored bottom-up: source row 0 lands on bitmap row height - 1, flipping
				// the image vertically.
				bmp.setPixel(i, height - 1 - j, c);
			}
		}
	}

	/**
	 * Builds asset folder paths from part indices, padding each number to five digits below 100:
	 * skin 7 gives "zbitem_dll/skin00007/", 42 gives "skin00042" and 123 gives "skin00123". A
	 * negative index leaves that path null.
	 */
	private void setDllPath(int skinindex, int mouthindex, int eyesindex,
			int scarindex, int spindex, int eyeinsavedindex) {
		Log.e("SET DLL PATH", new StringBuilder().append(skinindex).append(" ")
				.append(mouthindex).append(" ").append(eyesindex).append(" ")
				.append(scarindex).append(" ").append(spindex).toString());
		String eyesdirnamein;
		String eyesdirnameout;
		if (eyesindex < 0) {
			eyesdirnamein = null;
			eyesdirnameout = null;
		} else {
			// Indices from ItemNumEyesIn upward are outer eyes: the outer folder takes the local
			// index and the inner base comes from eyeinsavedindex. Lower indices name an inner
			// base only.
			if (eyesindex >= Const.ItemNumEyesIn) {
				int eyefindex = eyesindex - Const.ItemNumEyesIn;
				if (eyefindex < 10) {
					eyesdirnameout = "eye0000" + eyefindex;
				} else if (eyefindex < 100) {
					eyesdirnameout = "eye000" + eyefindex;
				} else {
					eyesdirnameout = "eye00" + eyefindex;
				}
				if (eyeinsavedindex < 10) {
					eyesdirnamein = "eyebase0000" + eyeinsavedindex;
				} else if (eyeinsavedindex < 100) {
					eyesdirnamein = "eyebase000" + eyeinsavedindex;
				} else {
					eyesdirnamein = "eyebase00" + eyeinsavedindex;
				}
			} else {
				eyesdirnameout = null;
				if (eyesindex < 10) {
					eyesdirnamein = "eyebase0000" + eyesindex;
				} else if (eyesindex < 100) {
					eyesdirnamein = "eyebase000" + eyesindex;
				} else {
					eyesdirnamein = "eyebase00" + eyesindex;
				}
			}
		}
		
		String skindirname;
		String mouthdirname;
		String scardirname;
		String spdirname;

		if (skinindex < 0) {
			skindirname = null;
		} else {
			if (skinindex < 10) {
				skindirname = "skin0000" + skinindex;
			} else if (skinindex < 100) {
				skindirname = "skin000" + skinindex;
			} else {
				skindirname = "skin00" + skinindex;
			}
		}

		if (mouthindex < 0) {
			mouthdirname = null;
		} else {
			if (mouthindex < 10) {
				mouthdirname = "mouth0000" + mouthindex;
			} else if (mouthindex < 100) {
				mouthdirname = "mouth000" + mouthindex;
			} else {
				mouthdirname = "mouth00" + mouthindex;
			}
		}

		if (scarindex < 0) {
			scardirname = null;
		} else {
			if (scarindex < 10) {
				scardirname = "scar0000" + scarindex;
			} else if (scarindex < 100) {
				scardirname = "scar000" + scarindex;
			} else {
				scardirname = "scar00" + scarindex;
			}
		}

		String dp;
		int localindex;
		// Special indices from ItemNumSp0 up use the "ssp" prefix with a local index; for example
		// ItemNumSp0 + 2 gives "ssp00002". An index of -1 stays below ItemNumSp0, keeps -1 and
		// yields a null path.
		if (spindex < Const.ItemNumSp0) {
			dp = "sp";
			localindex = spindex;
		} else {
			dp = "ssp";
			localindex = spindex - Const.ItemNumSp0;
		}
		if (localindex < 0) {
			spdirname = null;
		} else {
			if (localindex < 10) {
				spdirname = dp + "0000" + localindex;
			} else if (localindex < 100) {
				spdirname = dp + "000" + localindex;
			} else {
				spdirname = dp + "00" + localindex;
			}
		}

		// Each folder name is wrapped as "zbitem_dll/<name>/"; null names stay null so callers can
		// skip that part.
		if (skindirname == null)
			skinDLLPath = null;
		else
			skinDLLPath = "zbitem_dll/" + skindirname + "/";
		if (mouthdirname == null)
			mouthDLLPath = null;
		else
			mouthDLLPath = "zbitem_dll/" + mouthdirname + "/";
		if (eyesdirnameout == null)
			eyesODLLPath = null;
		else
			eyesODLLPath = "zbitem_dll/" + eyesdirnameout + "/";
		if (eyesdirnamein == null)
			eyesIDLLPath = null;
		else
			eyesIDLLPath = "zbitem_dll/" + eyesdirnamein + "/";
		if (scardirname == null)
			scarDLLPath = null;
		else
			scarDLLPath = "zbitem_dll/" + scardirname + "/";
		if (spdirname == null)
			specialDLLPath = null;
		else
			specialDLLPath = "zbitem_dll/" + spdirname + "/";
	}

	/**
	 * Gap between gallery items in design units, scaled by screenWidth / 320.
	 */
	private float itemwspc = 2.0f;


	/**
	 * Lays out the top bar, back button, coin counter, bottom bar with the confirm button and
	 * price, and the shuffle button. It only looks up views from the inflated layout, so it must
	 * run after onCreate has added PartsSet.itemsView.
	 */
	private void initView() {
		float basescale = 320.0f;
		float baserat = screenWidth / basescale;

		RelativeLayout.LayoutParams lpi0 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lpi0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpi0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpi0.width = (int) screenWidth;
		// The bar height is 50 design units; on a 720 px screen (int)(2.25 * 50) = 112 px.
		lpi0.height = (int) (baserat * topBarHeight);
		lpi0.leftMargin = 0;
		lpi0.topMargin = 0;
		PartsSet.itemsViewTopbar = (RelativeLayout) appMain
				.findViewById(R.id.itemsview_topbar);
		PartsSet.itemsViewTopbar.setLayoutParams(lpi0);
		Tools.setBackgroundToRelativeLayoutVertLong(
				PartsSet.commonTopbarBmp, R.drawable.header_bg,
				appMain, 50.0f * baserat,
				R.id.itemsview_topbar);
		
		RelativeLayout.LayoutParams lpi2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpi2.addRule(RelativeLayout.CENTER_VERTICAL);
		lpi2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpi2.width = (int) (50.0 * baserat);
		lpi2.height = (int) (30.0 * baserat);
		lpi2.leftMargin = (int) (4 * baserat);
		PartsSet.itemsViewBackBtn = (Button) appMain
				.findViewById(R.id.itemsview_back_btn);
		PartsSet.itemsViewBackBtn.setLayoutParams(lpi2);
		PartsSet.itemsViewBackBtn.setBackgroundResource(R.drawable.bt_back);
		// Dims the label on press and restores it on release or cancel; release runs
		// backPressedProcess even if the finger moved off the button.
		PartsSet.itemsViewBackBtn
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							PartsSet.itemsViewBackBtn
									.setTextColor(0x80ffffff);
						} else if (MotionEvent.ACTION_CANCEL == action) {
							PartsSet.itemsViewBackBtn
									.setTextColor(0xffffffff);
						} else if (MotionEvent.ACTION_UP == action) {
							PartsSet.itemsViewBackBtn
									.setTextColor(0xffffffff);
							backPressedProcess();
						}
						// Returning false leaves the event to the default handling as well.
						return false;
					}
				});
		
		
		PartsSet.itemsViewCoinBase = (RelativeLayout) appMain
				.findViewById(R.id.itemsview_coin_base);
		RelativeLayout.LayoutParams lpi3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpi3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpi3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpi3.width = (int) (23 * baserat);
		lpi3.height = (int) (23 * baserat);
		lpi3.topMargin = (int) (3.0f * baserat);
		lpi3.rightMargin = (int) (1.5f * baserat);
		PartsSet.itemsViewCoinBtn = (ImageButton) appMain
				.findViewById(R.id.itemsview_coin_btn);
		PartsSet.itemsViewCoinBtn.setLayoutParams(lpi3);
		PartsSet.itemsViewCoinBtn.setImageResource(R.drawable.bt_plus);
		// The plus icon itself takes no input; the surrounding coin base handles the touch and
		// swaps the icon image to show the pressed state.
		PartsSet.itemsViewCoinBtn
				.setClickable(false);
		PartsSet.itemsViewCoinBtn
				.setEnabled(false);

		PartsSet.itemsViewCoinBase.setClickable(true);
		PartsSet.itemsViewCoinBase
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							PartsSet.itemsViewCoinBtn
									.setImageResource(R.drawable.bt_plus_on);
						} else if (MotionEvent.ACTION_UP == action) {
							PartsSet.itemsViewCoinBtn
									.setImageResource(R.drawable.bt_plus);
							// Releasing on the coin area always leaves for the coin screen through
							// addCoins.
							addCoins();
						} else if (MotionEvent.ACTION_CANCEL == action) {
							PartsSet.itemsViewCoinBtn
									.setImageResource(R.drawable.bt_plus);
						}
						return false;
					}
				});
		PartsSet.itemsViewCoinBtn.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lpi6 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpi6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpi6.addRule(RelativeLayout.CENTER_VERTICAL);
		PartsSet.itemsViewCoinsNumText = (TextView) appMain
				.findViewById(R.id.itemsview_coins_num_text);
		PartsSet.itemsViewCoinsNumText.setLayoutParams(lpi6);

		PartsSet.itemsViewCoinsNumText
				.setGravity(android.view.Gravity.CENTER);
		PartsSet.itemsViewCoinBg = (ImageView) appMain
				.findViewById(R.id.itemsview_coin_bg);
		PartsSet.itemsViewCoinBg.setImageResource(R.drawable.coin_bg);

		// PartsSet.getRLLParams gets the 93.5 by 24 design size together with the base width and
		// screenWidth.
		RelativeLayout.LayoutParams lpcb = PartsSet.getRLLParams(
				93.5f, 24.0f, basescale, screenWidth);
		lpcb.addRule(RelativeLayout.CENTER_VERTICAL);
		lpcb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpcb.rightMargin = (int) (3 * baserat);
		PartsSet.itemsViewCoinBase
				.setLayoutParams(lpcb);

		PartsSet.itemsViewCoinIcon = (ImageView) appMain
				.findViewById(R.id.itemsview_coin_icon);
		PartsSet.itemsViewCoinIcon.setImageResource(R.drawable.icon_coin);
		RelativeLayout.LayoutParams rlic = PartsSet.getRLLParams(
				22.0f, 22.0f, basescale, screenWidth);
		rlic.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlic.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlic.topMargin = (int) (3.0f * baserat);
		rlic.leftMargin = (int) (2.0f * baserat);
		PartsSet.itemsViewCoinIcon
				.setLayoutParams(rlic);

		RelativeLayout.LayoutParams lpi1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lpi1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpi1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpi1.width = (int) (screenWidth);
		// The height is 56.5 design units of screen width; a 720 px screen gives (int)(720 * 56.5
		// / 320) = 127 px.
		lpi1.height = (int) (screenWidth * 56.5 / 320.0);
		lpi1.leftMargin = 0;
		lpi1.bottomMargin = 0;
		PartsSet.itemsViewBtmbar = (RelativeLayout) appMain
				.findViewById(R.id.itemsview_btmbar);
		PartsSet.itemsViewBtmbar.setLayoutParams(lpi1);
		Tools.setBackgroundToRelativeLayoutVertLong(
				PartsSet.commonBtmbarBmp, R.drawable.bar_bottom,
				appMain, 58.0f * baserat,
				R.id.itemsview_btmbar);

		RelativeLayout.LayoutParams lpi4 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpi4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpi4.addRule(RelativeLayout.CENTER_VERTICAL);
		lpi4.width = (int) (192.0f * baserat);
		lpi4.height = (int) (47.0f * baserat);
		PartsSet.itemsViewConfirmBtn = (Button) appMain
				.findViewById(R.id.itemsview_confirm_btn);
		PartsSet.itemsViewConfirmBtn.setLayoutParams(lpi4);
		PartsSet.itemsViewConfirmBtn.setBackgroundResource(R.drawable.bt_red);
		// The 12-unit left padding is set again after every background change in the listener,
		// since setBackgroundResource can replace the padding with the drawable's own.
		PartsSet.itemsViewConfirmBtn.setPadding(
				(int) (12.0f * baserat), 0, 0, 0);
		PartsSet.itemsViewConfirmBtn.setText("OK >");
		PartsSet.itemsViewConfirmBtn.setTextAppearance(
				appMain,
				android.R.attr.textAppearanceInverse);
		PartsSet.itemsViewConfirmBtn
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						float baserat = screenWidth / 320.0f;
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							PartsSet.itemsViewConfirmBtn
									.setBackgroundResource(R.drawable.bt_red_on);
							PartsSet.itemsViewConfirmBtn.setPadding(
									(int) (12.0f * baserat), 0, 0, 0);
						} else if (MotionEvent.ACTION_UP == action) {
							PartsSet.itemsViewConfirmBtn
									.setBackgroundResource(R.drawable.bt_red);
							PartsSet.itemsViewConfirmBtn.setPadding(
									(int) (12.0f * baserat), 0, 0, 0);
							// Release runs the confirm flow: companion-app check, then price
							// against coins.
							confirmItemsView();
						} else if (MotionEvent.ACTION_CANCEL == action) {
							PartsSet.itemsViewConfirmBtn
									.setBackgroundResource(R.drawable.bt_red);
							PartsSet.itemsViewConfirmBtn.setPadding(
									(int) (12.0f * baserat), 0, 0, 0);
						}
						return false;
					}
				});
		RelativeLayout.LayoutParams lpi5 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpi5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpi5.addRule(RelativeLayout.CENTER_VERTICAL);
		lpi5.width = (int) (100.0f * baserat);
		lpi5.rightMargin = (int) (103.0f * baserat);
		PartsSet.itemsViewPriceText = (TextView) appMain
				.findViewById(R.id.itemsview_price_text);
		PartsSet.itemsViewPriceText.setLayoutParams(lpi5);
		PartsSet.itemsViewPriceText
				.setClickable(false);
		PartsSet.itemsViewPriceText
				.setGravity(android.view.Gravity.CENTER);

		PartsSet.itemsViewRandomButton = (ImageButton) appMain
				.findViewById(R.id.itemsview_random_btn);
		PartsSet.itemsViewRandomButton
				.setBackgroundResource(R.drawable.bt);
		PartsSet.itemsViewRandomButton.setPadding(0, 0, 0,
						0);

		RelativeLayout.LayoutParams lpi10 = PartsSet
				.getRLLParams(rnd_btn_width,
						rnd_btn_height, basescale, screenWidth);
		lpi10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpi10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Raised above the bottom bar and the grid, minus the part that overlaps the face area:
		// (58 + 229 - 20) = 267 design units.
		lpi10.bottomMargin = (int) ((btmBarHeight + itemGridHeight - itemGridStickHeight) * baserat);
		lpi10.rightMargin = (int) (0.0f * baserat);
		PartsSet.itemsViewRandomButton
				.setLayoutParams(lpi10);

		PartsSet.itemsViewRandomButton
				.setImageResource(R.drawable.icon_shuffle);
		PartsSet.itemsViewRandomButton
				.setScaleType(ImageView.ScaleType.MATRIX);
		// The icon is decoded only to read its pixel height for the image matrix below.
		Bitmap bmp = BitmapFactory.decodeResource(
				appMain.getResources(),
				R.drawable.icon_shuffle);
		bmp.getWidth();
		int ih = bmp.getHeight();
		// The icon is scaled to half the button height; a 100 px tall button shows it 50 px tall
		// whatever its source size.
		float rat0 = 0.5f
				* ((float) lpi10.height / (float) ih);
		float[] mval0 = new float[9];
		Matrix m0 = new Matrix();
		mval0[0] = rat0;
		mval0[1] = 0.0f;
		// The icon starts 14 percent of the button width from the left edge.
		mval0[2] = lpi10.width * 0.14f;
		mval0[3] = 0.0f;
		mval0[4] = rat0;
		// Since ih * rat0 is half the button height, this shift is a quarter of it, centring the
		// icon vertically: 25 px for a 100 px button.
		mval0[5] = 0.5f * ((float) lpi10.height - (float) ih * rat0);
		mval0[6] = 0.0f;
		mval0[7] = 0.0f;
		mval0[8] = 1.0f;
		m0.setValues(mval0);
		PartsSet.itemsViewRandomButton.setImageMatrix(m0);
		RelativeLayout.LayoutParams lpi100 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpi100.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpi100.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The shuffle label sits 15.5 design units above the shuffle button's bottom edge and 12
		// units from the right.
		lpi100.bottomMargin = (lpi10.bottomMargin + (int) (15.5f * baserat));
		lpi100.rightMargin = (int) (12.0f * baserat);
		PartsSet.itemsViewRandomTxt = (TextView) appMain
				.findViewById(R.id.itemsview_random_txt);
		PartsSet.itemsViewRandomTxt
				.setLayoutParams(lpi100);
		PartsSet.itemsViewRandomButton
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							PartsSet.itemsViewRandomButton
									.setBackgroundResource(R.drawable.bt_red_on);
							PartsSet.itemsViewRandomButton.setPadding(
											0, 0, 0, 0);
						} else if (MotionEvent.ACTION_UP == action) {
							PartsSet.itemsViewRandomButton
									.setBackgroundResource(R.drawable.bt);
							PartsSet.itemsViewRandomButton.setPadding(
											0, 0, 0, 0);
							// A release starts a random pick for all five galleries.
							goRandom();
						} else if (MotionEvent.ACTION_CANCEL == action) {
							PartsSet.itemsViewRandomButton
									.setBackgroundResource(R.drawable.bt);
							PartsSet.itemsViewRandomButton.setPadding(
											0, 0, 0, 0);
						}
						return false;
					}
				});

		PartsSet.itemsViewBtmCoinIcon = (ImageView) appMain
				.findViewById(R.id.itemsview_btm_coin_icon);
		PartsSet.itemsViewBtmCoinIcon.setImageResource(R.drawable.icon_coin);
		RelativeLayout.LayoutParams lpbci = PartsSet
				.getRLLParams(22.0f, 22.0f, 320.0f,
						screenWidth);
		lpbci.addRule(RelativeLayout.CENTER_VERTICAL);
		lpbci.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpbci.rightMargin = (int) (80.0f * baserat);
		PartsSet.itemsViewBtmCoinIcon
				.setLayoutParams(lpbci);
	}

	/**
	 * The first back press with changes shows dialog 433 and disarms itself, so a second press
	 * leaves through dismiss(0); with no changes the first press leaves at once.
	 */
	private void backPressedProcess() {
		if (firstTouchToBack && isDirty) {
			firstTouchToBack = false;
			appMain.showDialog(433);
		} else {
			dismiss(0);
		}
	}
	
	/**
	 * Mode 0 calls PartsSet.resumeSSPIndex before the SSP state is persisted; confirm passes 1 to
	 * skip that call. Teardown then runs and AppMain switches back to the display screen.
	 */
	public void dismiss(int mode) {
		if (mode == 0) {
			PartsSet.resumeSSPIndex();
		}
		PartsSet.updateFaceSSPItems(faceName, appMain);
		onPause();
		appMain.swtItemToDisp();
	}

	/**
	 * Each companion app a pick requires must be installed first. Then a total of zero proceeds at
	 * once, and an affordable total proceeds only after the coin use has been confirmed once
	 * (dialog 407 otherwise). A total above the balance goes to the coin screen.
	 */
	private void confirmItemsView() {
		if (checkOtherAppsExtraItemAndInstallation()) {
			if (currentPriceAll == 0) {
				confirmItemsViewNext();
			} else if (currentPriceAll <= PartsSet.Coins) {
				if (PartsSet.coinConsumptionConfirmed) {
					confirmItemsViewNext();
				} else {
					appMain.showDialog(407);
				}
			} else {
				addCoins();
			}
		}
	}

	// Prices of 9999990 and above mark items that need another app to be installed.
	private boolean checkOtherAppsExtraItemAndInstallation() {
		// One slot per part in the order skin, mouth, scar, eyes, special; a slot is flagged only
		// when that part's stored price is a requirement marker.
		boolean[] appsitem = new boolean[5];
		int[] appsprice = new int[5];

		for (int i = 0; i < 5; i++) {
			appsitem[i] = false;
		}
		Log.e("check other", "appsitem, appsprice init");

		int iind = 0;
		Log.e("check other", "iind = " + iind);
		if (iviewSkinIndex >= 0) {
			String key = "key.items.list.sk" + iviewSkinIndex;
			// The price comes from PartsSet.ItemsStatusList, which must hold every key formed
			// here; a missing key makes get return null and intValue throw.
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			if (price >= 9999990) {
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		}
		iind++;
		Log.e("check other", "iind = " + iind);
		if (iviewMouthIndex >= 0) {
			String key = "key.items.list.mouth" + iviewMouthIndex;
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			if (price >= 9999990) {
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		}
		iind++;
		Log.e("check other", "iind = " + iind);
		if (iviewScarIndex >= 0) {
			String key = "key.items.list.scar" + iviewScarIndex;
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			if (price >= 9999990) {
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		}
		iind++;
		Log.e("check other", "iind = " + iind);
		// Eye indices from ItemNumEyesIn upward are outer eyes, priced under "eyes.out" with a
		// local index; lower non-negative ones are priced under "eyes.in".
		if (iviewEyesIndex >= Const.ItemNumEyesIn) {
			Log.e("check other", "eye out");
			String key = "key.items.list.eyes.out"
					+ (iviewEyesIndex - Const.ItemNumEyesIn);
			Log.e("check other", "eye out : key : " + key);
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			Log.e("check other", "eye out : key price : " + key + " , " + price);
			if (price >= 9999990) {
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		} else if (iviewEyesIndex >= 0) {
			Log.e("check other", "eye in");
			String key = "key.items.list.eyes.in" + iviewEyesIndex;
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			Log.e("check other", "eye int : key price : " + key + " , " + price);
			if (price >= 9999990) {
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		}
		iind++;
		Log.e("check other", "iind = " + iind);
		// Special indices from ItemNumSp0 upward are priced under "sp1" with a local index, lower
		// non-negative ones under "sp0".
		if (iviewSpIndex >= Const.ItemNumSp0) {
			String key = "key.items.list.sp1"
					+ (iviewSpIndex - Const.ItemNumSp0);
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			if (price >= 9999990) {
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		} else if (iviewSpIndex >= 0) {
			String key = "key.items.list.sp0" + iviewSpIndex;
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			if (price >= 9999990) {
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		}
		iind++;
		Log.e("check other", "iind = " + iind);

		for(int i=0; i<5; i++) {
			if(appsitem[i] == true) {
				int price = appsprice[i];
				boolean installed;
				// Marker 9999999 passes if any of three package names is installed; 9999998 and
				// every other marker each need one specific package.
				if(price == 9999999) {
					installed = PartsSet.checkInstallationOfPackage("com.velvavan.HauntedFace", appMain);
					if(!installed) {
						installed = PartsSet.checkInstallationOfPackage("com.velvavan.HauntedFaceFree", appMain);
						if(!installed) {
							installed = PartsSet.checkInstallationOfPackage("com.velvavan.HauntedFaceAUOne", appMain);
						}
					}
					if(!installed) {
						riseRequireInstallationView(price);
						// Stops at the first missing app, raising the install prompt for that
						// marker, so later slots are not checked.
						return false;
					}
				}
				else if(price == 9999998) {
					installed = PartsSet.checkInstallationOfPackage("com.velvavan.PhotoAvatarAU", appMain);
					if(!installed) {
						riseRequireInstallationView(price);
						return false;
					}
				}
				else {
					installed = PartsSet.checkInstallationOfPackage("com.velvavan.VampireBooth", appMain);
					if(!installed) {
						riseRequireInstallationView(price);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Marks each picked part as owned by setting its stored price to 0, then persists it and
	 * refreshes its thumbnail. Parts already at 0 or below are skipped. It finishes by committing
	 * the picks, charging coins and closing.
	 */
	public void confirmItemsViewNext() {

		if (iviewSkinIndex >= 0) {
			String key = "key.items.list.sk" + iviewSkinIndex;
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key, price);
				// The persistence kind codes are 0 skin, 1 mouth, 3 outer eyes, 4 inner eyes, 5
				// scar, 7 regular special and 8 SSP special. Thumbnails use the gallery kinds 0,
				// 1, 2, 5 and 6.
				PartsSet.updateItemsStatusListWithItemIndex(0, iviewSkinIndex, appMain);
				PartsSet.updateItemThumbImage(0, iviewSkinIndex, appMain);
			}
		}

		if (iviewMouthIndex >= 0) {
			String key = "key.items.list.mouth" + iviewMouthIndex;
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key, price);
				PartsSet.updateItemsStatusListWithItemIndex(1, iviewMouthIndex, appMain);
				PartsSet.updateItemThumbImage(1, iviewMouthIndex, appMain);
			}
		}

		if (iviewEyesIndex >= Const.ItemNumEyesIn) {
			String key = "key.items.list.eyes.out"
					+ (iviewEyesIndex - Const.ItemNumEyesIn);
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key, price);
				// Outer eyes persist under kind 3 with the local index, but the thumbnail refresh
				// takes gallery kind 2 with the full index.
				PartsSet.updateItemsStatusListWithItemIndex(3,
						(iviewEyesIndex - Const.ItemNumEyesIn), appMain);
				PartsSet.updateItemThumbImage(2, iviewEyesIndex, appMain);
			}
		} else if(iviewEyesIndex >= 0){
			String key = "key.items.list.eyes.in" + iviewEyesIndex;
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key, price);
				PartsSet.updateItemsStatusListWithItemIndex(4, iviewEyesIndex, appMain);
				PartsSet.updateItemThumbImage(2, iviewEyesIndex, appMain);
			}
		}

		if (iviewScarIndex >= 0) {
			String key = "key.items.list.scar" + iviewScarIndex;
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key, price);
				PartsSet.updateItemsStatusListWithItemIndex(5, iviewScarIndex, appMain);
				PartsSet.updateItemThumbImage(5, iviewScarIndex, appMain);
			}
		}

		if (iviewSpIndex >= Const.ItemNumSp0) {
			String key = "key.items.list.sp1"
					+ (iviewSpIndex - Const.ItemNumSp0);
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key, price);
				PartsSet.updateItemsStatusListWithItemIndex(8,
						(iviewSpIndex - Const.ItemNumSp0), appMain);
				PartsSet.updateItemThumbImage(6, iviewSpIndex, appMain);
			}
			// Any special pick clears the SSP items and persists the SSP state for this face,
			// owned or not.
			PartsSet.clearSSPItems();
			PartsSet.updateFaceSSPItems(faceName, appMain);
		} else if (iviewSpIndex >= 0) {
			String key = "key.items.list.sp0" + iviewSpIndex;
			int price = PartsSet.ItemsStatusList.get(key).intValue();
			if (price > 0) {
				price = 0;
				PartsSet.ItemsStatusList.put(key, price);
				PartsSet.updateItemsStatusListWithItemIndex(7, iviewSpIndex, appMain);
				PartsSet.updateItemThumbImage(6, iviewSpIndex, appMain);
			}
			PartsSet.clearSSPItems();
			PartsSet.updateFaceSSPItems(faceName, appMain);
		}

		// Commit first so storage holds the new parts, then charge currentPriceAll, the total
		// computed by the last checkPrice, then dismiss(1), which skips resumeSSPIndex.
		okItemChange();
		consumeCoins();
		dismiss(1);
	}

	private void okItemChange() {
		updateIndicesOfItemView();
	}

	/**
	 * Subtracts the confirmed total and clamps at zero; for example 100 coins and a 150 total
	 * leave 0. The new balance is then persisted.
	 */
	private void consumeCoins() {
		PartsSet.Coins -= currentPriceAll;
		if (PartsSet.Coins < 0)
			PartsSet.Coins = 0;
		PartsSet.updateBilledItemsState(appMain);
	}

	/**
	 * Single-item purchase path: enough coins raises dialog 403, otherwise the coin screen opens.
	 */
	private void getItem() {
		if (currentItemPrice <= PartsSet.Coins) {
			appMain.showDialog(403);
		} else {
			addCoins();
		}
	}

	/**
	 * Hands control to AppMain's coin screen; this view stays in place.
	 */
	public void addCoins() {
		appMain.swtItemToCoin();
	}

	/**
	 * Remembers which coin pack was chosen for itemBillingNext, then asks for confirmation through
	 * dialog 405.
	 */
	private void addCoinWithIndex(int index) {
		coinItemId = index;
		addCoinsConfirm();
	}

	/**
	 * Expects addCoinView to be present; it is emptied, detached from the items view and dropped.
	 */
	private void dismissAddCoinView() {
		addCoinView.removeAllViews();
		RelativeLayout thiv = (RelativeLayout) appMain
				.findViewById(R.id.itemsview);
		thiv.removeView(addCoinView);
		addCoinView = null;
	}

	private void addCoinsConfirm() {
		appMain.showDialog(405);
	}


	/**
	 * Marks the item named by currentItemKind and currentItemIndex as owned and charges
	 * currentItemPrice. Any kind other than 0, 1, 2, 5 or 6 returns without changing anything.
	 */
	public void doGetItem() {
		int index;
		String key;
		if (currentItemKind == 0) {
			key = "key.items.list.sk";
			index = currentItemIndex;
		} else {
			if (1 == currentItemKind) {
				key = "key.items.list.mouth";
				index = currentItemIndex;
			} else {
				if (2 == currentItemKind) {
					if (currentItemIndex >= Const.ItemNumEyesIn) {
						key = "key.items.list.eyes.out";
						index = currentItemIndex - Const.ItemNumEyesIn;
					} else {
						key = "key.items.list.eyes.in";
						index = currentItemIndex;
					}
				} else {
					if (5 == currentItemKind) {
						key = "key.items.list.scar";
						index = currentItemIndex;
					} else {
						if (6 == currentItemKind) {
							if (currentItemIndex >= Const.ItemNumSp0) {
								key = "key.items.list.sp1";
								index = currentItemIndex - Const.ItemNumSp0;
							} else {
								key = "key.items.list.sp0";
								index = currentItemIndex;
							}
						} else {
							return;
						}
					}
				}
			}
		}
		// The index is appended to the prefix; for example the third outer eye gives
		// "key.items.list.eyes.out2".
		key += index;
		int price;
		price = 0;
		PartsSet.ItemsStatusList.put(key, price);
		// Here the gallery kind and the full index are passed to
		// updateItemsStatusListWithItemIndex, unlike confirmItemsViewNext, which uses the
		// persistence kind codes.
		PartsSet.updateItemsStatusListWithItemIndex(currentItemKind, currentItemIndex, appMain);
		PartsSet.updateItemThumbImage(currentItemKind, currentItemIndex, appMain);
		// Clamped like consumeCoins, then persisted before checkingPrice is cleared.
		PartsSet.Coins -= currentItemPrice;
		if (PartsSet.Coins < 0)
			PartsSet.Coins = 0;
		PartsSet.updateBilledItemsState(appMain);
		destroyItemDetailView();

	}

	/**
	 * Re-opens gallery picks by clearing checkingPrice.
	 */
	private void destroyItemDetailView() {

		checkingPrice = false;
	}

	/**
	 * Billing results arrive here. A successful receipt is followed by an invalidation; a
	 * successful invalidation credits coins, or re-issues the receipt when it was a recovery.
	 * Failures pick a dialog id and show it through showDialogH.
	 */
	private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback() {
		@Override
		public void onIssueReceiptResult(int resultCode, String receipt,
				String signature, Map<String, Object> resultInfo) {
			// Code 0 is success: the purchased item is invalidated next with recovery off, so the
			// later success credits coins.
			if (resultCode == 0) {
				Log.e("ISSUE RECEIPT", "SUCCESS");
				issueInvalidateForProceed();
			} else {
				Log.e("ISSUE RECEIPT", "FAILED");
				// Each listed failure code selects a dialog id, and codes not listed fall back to
				// the same id as -8.
				if (-1 == resultCode) {
					dialogTag = 10008;
					showDialogH();
				} else if (-2 == resultCode) {
					dialogTag = 10007;
					showDialogH();
				} else if (-3 == resultCode) {
					dialogTag = 10006;
					showDialogH();
				} else if (-4 == resultCode) {
					dialogTag = 10005;
					showDialogH();
				} else if (-5 == resultCode) {
					dialogTag = 10004;
					showDialogH();
				} else if (-6 == resultCode) {
					dialogTag = 10003;
					showDialogH();
				} else if (-8 == resultCode) {
					dialogTag = 20000;
					showDialogH();
				} else if (-9 == resultCode) {
					dialogTag = 10012;
					showDialogH();
				} else if (-20 == resultCode) {
					dialogTag = 10013;
					showDialogH();
				} else if (-21 == resultCode) {
					// Code -21 shows no dialog: the item is invalidated in recovery mode, and that
					// success issues the receipt again.
					issueInvalidateForRecovery();
				} else if (-24 == resultCode) {
					dialogTag = 10015;
					showDialogH();
				} else if (-90 == resultCode) {
					dialogTag = 10016;
					showDialogH();
				} else if (-91 == resultCode) {
					dialogTag = 10017;
					showDialogH();
				} else if (-98 == resultCode) {
					dialogTag = 10018;
					showDialogH();
				} else if (-99 == resultCode) {
					dialogTag = 10001;
					showDialogH();
				} else {
					dialogTag = 20000;
					showDialogH();
				}
			}
		}

		@Override
		public void onUpdateReceiptResult(int resultCode, String receipt,
				String signature, Map<String, Object> resultInfo) {
		}

		@Override
		public void onConfirmReceiptResult(int resultCode, String receipt,
				String signature, Map<String, Object> resultInfo) {
		}

		@Override
		public void onInvalidateItemResult(int resultCode,
				Map<String, Object> resultInfo) {
			// With recovery on, success re-issues the receipt for the same item, so the flow goes
			// back to onIssueReceiptResult.
			if (resultCode == 0) {
				if (recoveryInvalidate) {
					Log.e("INVALIDATE RESULT", "success from recovery");
					PartsSet.mAlmlClient.issueReceipt(appMain.getPackageName(),
							mItemReceiptCallback, currentItemIdToBuy,
							"MPZBCO.....commodity-id", "MPZBCO.....summary");
				} else {
					Log.e("INAVLIDATE RESULT", "success and proceed");
					// Normal success credits the coin pack and only then clears processingBilling.
					itemBillingNext();
					processingBilling = false;
				}
				// Cleared after either branch, so the next invalidation defaults to the normal
				// path unless issueInvalidateForRecovery sets it again.
				recoveryInvalidate = false;
			} else {
				if (-1 == resultCode) {
					dialogTag = 10008;
					showDialogH();
				} else if (-2 == resultCode) {
					dialogTag = 10007;
					showDialogH();
				} else if (-3 == resultCode) {
					dialogTag = 10006;
					showDialogH();
				} else if (-4 == resultCode) {
					dialogTag = 10005;
					showDialogH();
				} else if (-5 == resultCode) {
					dialogTag = 10004;
					showDialogH();
				} else if (-6 == resultCode) {
					dialogTag = 10003;
					showDialogH();
				} else if (-8 == resultCode) {
					dialogTag = 20000;
					showDialogH();
				} else if (-9 == resultCode) {
					dialogTag = 10012;
					showDialogH();
				} else if (-24 == resultCode) {
					dialogTag = 10015;
					showDialogH();
				} else if (-27 == resultCode) {
					dialogTag = 20000;
					showDialogH();
				} else if (-98 == resultCode) {
					dialogTag = 10018;
					showDialogH();
				} else if (-99 == resultCode) {
					dialogTag = 10001;
					showDialogH();
				} else {
					dialogTag = 20000;
					showDialogH();
				}
			}
		}
	};

	/**
	 * Coin pack sizes by coinItemId: 0 gives 400, 1 gives 1200, 2 gives 3000, and 3 or any other
	 * value gives 10000. The new total is persisted at once.
	 */
	private void itemBillingNext() {
		int add;
		if (coinItemId == 0) {
			add = 400;
		} else if (coinItemId == 1) {
			add = 1200;
		} else if (coinItemId == 2) {
			add = 3000;
		} else if (coinItemId == 3) {
			add = 10000;
		} else {
			add = 10000;
		}
		PartsSet.Coins += add;
		PartsSet.updateBilledItemsState(appMain);
	}

	/**
	 * Dialog id written by the billing callbacks just before showDialogH.
	 */
	private int dialogTag;

	/**
	 * The callbacks may run on another thread, so the dialog is shown through mHandler; dialogTag
	 * is read when the runnable runs, not when it is posted.
	 */
	private void showDialogH() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				appMain.showDialog(dialogTag);
			}
		});
	}

	/**
	 * Tells onInvalidateItemResult whether the invalidation was a recovery step (re-issue the
	 * receipt) or a purchase step (credit coins).
	 */
	private boolean recoveryInvalidate = false;

	/**
	 * Sets the flag before the call so the callback sees recovery mode.
	 */
	private void issueInvalidateForRecovery() {
		recoveryInvalidate = true;
		PartsSet.mAlmlClient.invalidateItem(appMain.getPackageName(),
				mItemReceiptCallback, currentItemIdToBuy,
				"MPZBCO.....commodity-id", "MPZBCO.....summary");
	}

	/**
	 * Normal path: clears the flag so a successful result credits coins.
	 */
	private void issueInvalidateForProceed() {
		recoveryInvalidate = false;
		PartsSet.mAlmlClient.invalidateItem(appMain.getPackageName(),
				mItemReceiptCallback, currentItemIdToBuy,
				"MPZBCO.....commodity-id", "MPZBCO.....summary");
	}


	private void returnForTerminate() {
	}

	private void returnForRebindToALML() {
	}

	private void gotoIdPassOnTheWeb() {
	}

	/**
	 * Marks all five random steps as finished and refreshes the preview; it runs after every
	 * manual pick and once at the end of a random run.
	 */
	private void reloadFaceParts() {
		randomSkinFinished = true;
		randomMouthFinished = true;
		randomEyesFinished = true;
		randomScarFinished = true;
		randomSpecialFinished = true;
		makeFacePartsImagesForItems();
	}

	/**
	 * Builds the scrollable item area above the bottom bar: a base layout holds a ScrollView with
	 * the five galleries stacked inside, a frame image and a scroll-hint arrow.
	 */
	private void buildItemsGrid() {
		float basescale = 320.0f;
		float baserat = screenWidth / basescale;

		dispListBase = new RelativeLayout(appMain);
		android.widget.RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Raised 57.5 design units to clear the bottom bar; the base is itemGridHeight units tall.
		rlp.bottomMargin = (int) (screenWidth * 57.5 / 320.0);
		rlp.leftMargin = 0;
		rlp.width = (int) screenWidth;
		rlp.height = (int) (baserat * itemGridHeight);
		dispListBase.setLayoutParams(rlp);
		PartsSet.itemsView.addView(dispListBase);

		itemsViewFrame = new ImageView(appMain);
		itemsViewFrame
				.setImageResource(R.drawable.frame_customise);
		RelativeLayout.LayoutParams lpfr = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		itemsViewFrame.setLayoutParams(lpfr);
		itemsViewFrame.setClickable(false);

		itemsViewArrow = new ImageView(appMain);
		itemsViewArrow.setImageResource(R.drawable.scroll_down);
		RelativeLayout.LayoutParams lpar = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpar.width = (int) (36.0f * baserat);
		lpar.height = (int) (24.0f * baserat);
		lpar.bottomMargin = (int) (12.0f * baserat);
		itemsViewArrow.setLayoutParams(lpar);
		itemsViewArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		itemsViewArrow.setBackgroundColor(0x00000000);
		itemsViewArrow.setAlpha(itemsViewArrowAlpha);

		dispListScroll = new ScrollView(appMain);
		dispListScroll
				.setEnabled(false);
		android.widget.RelativeLayout.LayoutParams rlp2 = new android.widget.RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp2.width = (int) (basescale * baserat);
		// The visible scroll window is 76 percent of the grid height, 174 design units, with 14
		// units below it.
		rlp2.height = (int) (itemGridHeight * 0.76f * baserat);
		rlp2.bottomMargin = (int) (14.0f * baserat);
		dispListScroll.setLayoutParams(rlp2);

		dispListRL = new RelativeLayout(appMain);
		new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// The scroll view is added before the frame and the arrow, so those two draw over the
		// galleries.
		dispListBase.addView(dispListScroll);

		dispListScroll.addView(dispListRL);

		dispListBase.addView(itemsViewFrame);
		dispListBase.addView(itemsViewArrow);

		// Rows sit 52 design units apart, top to bottom special, eyes, mouth, scar, skin. A 720 px
		// screen gives 117 px per row, so skin starts at 468 px.
		float interval = 52.0f;

		Log.e("ITEMS VIEW", "buildSpecialItemGrid");
		itemYOffset = 0;
		buildSpecialItemGrid();
		Log.e("ITEMS VIEW", "buildEyesItemGrid");
		itemYOffset = (screenWidth * interval * 1.0f) / 320.0f;
		buildEyesItemGrid();
		Log.e("ITEMS VIEW", "buildMouthItemGrid");
		itemYOffset = (screenWidth * interval * 2.0f) / 320.0f;
		buildMouthItemGrid();
		Log.e("ITEMS VIEW", "buildScarItemGrid");
		itemYOffset = (screenWidth * interval * 3.0f) / 320.0f;
		buildScarItemGrid();
		Log.e("ITEMS VIEW", "buildSkinItemGrid");
		itemYOffset = (screenWidth * interval * 4.0f) / 320.0f;
		buildSkinItemGrid();
		Log.e("ITEMS VIEW", "buildSkinItemGrid end");

		// Distance the content can scroll: at 320 px wide, 208 + 50 - 174 = 84 px. The arrow timer
		// compares the scroll position with it.
		itemsGridScrollLength = (int) ((screenWidth * interval * 4.0f) / 320.0f)
				+ (int) (50.0f * baserat)
				- (int) (itemGridHeight * 0.76f * baserat);

		// Starts the timer only after all galleries and the arrow exist, because its ticks read
		// dispListScroll and itemsViewArrow.
		startArrowTimer();
	}

	/**
	 * Arrow opacity on the 0 to 255 scale used by ImageView.setAlpha(int).
	 */
	private int itemsViewArrowAlpha = 180;
	private ArrowTimerTask arTask = null;
	private Timer arTimer = null;

	/**
	 * A daemon Timer first ticks after 1000 ms and then every 700 ms; each tick only posts work to
	 * mHandler.
	 */
	private void startArrowTimer() {
		arTask = new ArrowTimerTask();
		arTimer = new Timer(true);
		arTimer.schedule(arTask, 1000, 700);
	}

	/**
	 * Does nothing to a timer that is already gone; both references are cleared so a later start
	 * makes fresh ones.
	 */
	private void stopArrowTimer() {
		if (arTimer != null)
			arTimer.cancel();
		arTimer = null;
		arTask = null;
	}

	/**
	 * Each tick posts a check to the handler thread. Once the list has scrolled past 95 percent of
	 * itemsGridScrollLength, the arrow is hidden and the timer stops. Otherwise the arrow is shown
	 * at full hint alpha.
	 */
	class ArrowTimerTask extends TimerTask {

		@Override
		public void run() {
			itemsViewArrowAlpha = 180;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The null checks cover ticks that arrive after destroyItemsGrid has cleared
					// the views.
					if (dispListScroll != null && itemsViewArrow != null) {
						int pos = dispListScroll.getScrollY();
						// With a scroll length of 84, (int)(0.95 * 84) = 79, so the arrow hides
						// once scrollY reaches 80.
						if (pos > (int) (0.95f * itemsGridScrollLength)) {
							itemsViewArrow.setAlpha(0);
							itemsViewArrow
									.setVisibility(View.INVISIBLE);
							stopArrowTimer();
						} else {
							itemsViewArrow.setAlpha(itemsViewArrowAlpha);
						}
					}
				}
			});
		}
	}

	private ImageView itemsViewFrame = null;
	private ImageView itemsViewArrow = null;
	private int itemsGridScrollLength = 0;

	public static native void nativeMakeFaceImageForItems(byte[] data, int size);

	/**
	 * Dereferences every grid view, so it assumes buildItemsGrid has run. It removes the
	 * galleries, clears the frame and arrow images, detaches the base, then frees each kind's
	 * thumbnails.
	 */
	private void destroyItemsGrid() {
		dispListRL.removeAllViews();
		dispListScroll.removeAllViews();
		dispListRL = null;
		dispListBase.removeAllViews();
		dispListScroll = null;
		itemsViewFrame.setImageResource(0);
		itemsViewArrow.setImageResource(0);
		itemsViewFrame = null;
		itemsViewArrow = null;
		PartsSet.itemsView.removeView(dispListBase);

		deleteSkinItemGrid();
		deleteMouthItemGrid();
		deleteEyesItemGrid();
		deleteScarItemGrid();
		deleteSpecialItemGrid();
	}

	/**
	 * One cyclic gallery per part; the random run and the *ItemSelected methods move them through
	 * setSelection.
	 */
	private Gallery dispSkinGallery = null;
	private Gallery dispMouthGallery = null;
	private Gallery dispEyesGallery = null;
	private Gallery dispScarGallery = null;
	private Gallery dispSpecialGallery = null;

	private void deleteSkinItemGrid() {
		PartsSet.deleteItemThumbImages(0, appMain);
	}

	private void deleteMouthItemGrid() {
		PartsSet.deleteItemThumbImages(1, appMain);
	}

	private void deleteEyesItemGrid() {
		PartsSet.deleteItemThumbImages(2, appMain);
	}

	private void deleteScarItemGrid() {
		PartsSet.deleteItemThumbImages(5, appMain);
	}

	private void deleteSpecialItemGrid() {
		PartsSet.deleteItemThumbImages(6, appMain);
	}


	/**
	 * True only when all five random steps have finished, in which case the random-run flag is
	 * also cleared.
	 */
	private boolean randomAllFinished() {
		boolean bl = randomSkinFinished && randomMouthFinished
				&& randomEyesFinished && randomScarFinished
				&& randomSpecialFinished;
		if (bl) {
			onRandomProcess = false;
		}
		return bl;
	}

	/**
	 * Opens a random run: the *ItemSelected methods then accept picks even while checkingPrice is
	 * set, and each passes the chain to the next gallery.
	 */
	private void startRandomProcess() {
		onRandomProcess = true;
		randomSkinFinished = false;
		randomMouthFinished = false;
		randomEyesFinished = false;
		randomScarFinished = false;
		randomSpecialFinished = false;
	}

	private boolean onRandomProcess = false;
	private boolean randomSkinFinished = false;
	private boolean randomMouthFinished = false;
	private boolean randomEyesFinished = false;
	private boolean randomScarFinished = false;
	private boolean randomSpecialFinished = false;
	/**
	 * Gallery positions chosen by goRandom; each *ItemSelected in random mode moves the next
	 * gallery to its stored position.
	 */
	private int skinRndIndex = -1;
	private int mouthRndIndex = -1;
	private int eyesRndIndex = 0;
	private int scarRndIndex = -1;
	private int spRndIndex = -1;

	/**
	 * Draws a new index for each part that differs from the current pick, stores the matching
	 * gallery positions, and moves only the skin gallery. The skin selection then chains mouth,
	 * eyes, scar and special through their onItemSelected handlers, and specialItemSelected ends
	 * the run.
	 */
	private void goRandom() {
		startRandomProcess();
		int skinind = iviewSkinIndex;
		int mouthind = iviewMouthIndex;
		int eyesind = iviewEyesIndex;
		int scarind = iviewScarIndex;
		int spind = iviewSpIndex;
		while (skinind == iviewSkinIndex) {
			// With ItemNumSkin 8, (int)(Math.random() * 9) runs from 0 to 8, so the result runs
			// from -1 to 7, where -1 is no skin. The loop draws again while it equals the current
			// pick.
			skinind = ((int) (Math.random() * (float) (Const.ItemNumSkin+1))) - 1;
			if(skinind == Const.ItemNumSkin) {
				skinind--;
			}
		}
		skinRndIndex = getSkinItemGridSelectIndex(skinind);
		while (mouthind == iviewMouthIndex) {
			mouthind = ((int) (Math.random() * (float) (Const.ItemNumMouth+1))) - 1;
			if(mouthind == Const.ItemNumMouth) {
				mouthind--;
			}
		}
		mouthRndIndex = getMouthItemGridSelectIndex(mouthind);
		while (eyesind == iviewEyesIndex) {
			// Eyes have no empty slot, so the range is 0 to ItemNumEyes - 1.
			eyesind = ((int) (Math.random() * (float) (Const.ItemNumEyes))) - 0;
			if(eyesind == Const.ItemNumEyes) {
				eyesind--;
			}
		}
		eyesRndIndex = getEyesItemGridSelectIndex(eyesind);
		while (scarind == iviewScarIndex) {
			scarind = ((int) (Math.random() * (float) (Const.ItemNumScar+1))) - 1;
			if(scarind == Const.ItemNumScar) {
				scarind--;
			}
		}
		scarRndIndex = getScarItemGridSelectIndex(scarind);
		while (spind == iviewSpIndex) {
			spind = ((int) (Math.random() * (float) (Const.ItemNumSp+1))) - 1;
			if(spind == Const.ItemNumSp) {
				spind--;
			}
		}
		spRndIndex = getSpecialItemGridSelectIndex(spind);
		Log.e("SKIN", iviewSkinIndex + " " + skinind);
		Log.e("MOUTH", iviewMouthIndex + " " + mouthind);
		Log.e("EYES", iviewEyesIndex + " " + eyesind);
		Log.e("SCAR", iviewScarIndex + " " + scarind);
		Log.e("SPECIAL", iviewSpIndex + " " + spind);
		// Only the first gallery is moved here; the rest follow through the selection callbacks.
		dispSkinGallery.setSelection(skinRndIndex);
	}
	
	// Maps an item index to a gallery position near the middle of the large cyclic position range.
	private int getSkinItemGridSelectIndex(int itemindex) {
		// With ItemNumSkin 9 and a none slot, the element count is 10 and hmind = 4194303 % 10 =
		// 3. Item 2 maps to slot 3 and position 4194303 + 0, and (4194303 + 10) % 10 - 1 in
		// onItemSelected gives back 2. Without a none slot there is no +1 shift.
		int hmind, diff, dstind, setindex;
		if (PartsSet.itemsViewSkinHasNone) {
			hmind = 4194303 % (Const.ItemNumSkin+1);
			dstind = itemindex + 1;
			diff = dstind - hmind;
			setindex = 4194303 + diff;
		} else {
			hmind = 4194303 % (Const.ItemNumSkin);
			dstind = itemindex;
			diff = dstind - hmind;
			setindex = 4194303 + diff;
		}
		return setindex;
	}
	
	private int getMouthItemGridSelectIndex(int itemindex) {
		// With ItemNumMouth 9, hmind is 3. Item -1 (none) maps to slot 0 and position 4194300,
		// which onItemSelected reads back as 0 - 1 = -1.
		int hmind = 4194303 % (Const.ItemNumMouth+1);
		int dstind = itemindex + 1;
		int diff = dstind - hmind;
		int setindex = 4194303 + diff;
		return setindex;
	}
	
	private int getEyesItemGridSelectIndex(int itemindex) {
		// Grid order differs from item order: slot 0 is item 0, inner eyes 1 to ItemNumEyesIn - 1
		// are reversed, and outer eyes keep their index. With ItemNumEyesIn 5, item 2 sits in slot
		// 3 and item 7 in slot 7.
		int hmind = 4194303 % (Const.ItemNumEyes);
		int gridindex = itemindex;
		if(gridindex == 0) {
			gridindex = 0;
		} else if(gridindex < Const.ItemNumEyesIn) {
			gridindex = Const.ItemNumEyesIn - gridindex;
		} else {
			gridindex = Const.ItemNumEyesIn + (gridindex - Const.ItemNumEyesIn);
		}
		int dstind = gridindex;
		int diff = dstind - hmind;
		int setindex = 4194303 + diff;
		return setindex;
	}
	
	private int getScarItemGridSelectIndex(int itemindex) {
		// Same layout as mouth: slot 0 is no scar, so each item moves one slot right.
		int hmind = 4194303 % (Const.ItemNumScar+1);
		int dstind = itemindex + 1;
		int diff = dstind - hmind;
		int setindex = 4194303 + diff;
		return setindex;
	}

	private int getSpecialItemGridSelectIndex(int itemindex) {
		// Slot 0 is none, SSP items fill slots 1 to ItemNumSp1 in reverse, and regular specials
		// follow. With ItemNumSp0 4 and ItemNumSp1 5, item 6 (SSP local 2) goes to slot 3, item 0
		// to slot 6 and -1 to slot 0.
		int hmind = 4194303 % (Const.ItemNumSp+1);
		int gridindex;
		if(itemindex >= Const.ItemNumSp0) {
			gridindex = Const.ItemNumSp1 - 1 - (itemindex - Const.ItemNumSp0) + 1;
		} else if(itemindex >= 0) {
			gridindex = Const.ItemNumSp1 + itemindex + 1;
		} else {
			gridindex = 0;
		}
		int dstind = gridindex;
		int diff = dstind - hmind;
		int setindex = 4194303 + diff;
		return setindex;
	}
	
	/**
	 * Runs on the worker thread started by onResume: it loads each kind's thumbnails, then posts
	 * the view work to the handler thread.
	 */
	private void initItemsBitmaps() {
		PartsSet.initItemThumbImages(0, appMain);
		PartsSet.initItemThumbImages(1, appMain);
		PartsSet.initItemThumbImages(2, appMain);
		PartsSet.initItemThumbImages(5, appMain);
		PartsSet.initItemThumbImages(6, appMain);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The grid comes first and the price last, since checkPrice fills views laid out
				// in initView. Dialog 307 is removed only after everything is in place.
				buildItemsGrid();
				setFaceImage();

				checkPrice();
				appMain.removeDialog(307);
				// The coin instruction dialog 438 shows once; the shared flag is cleared so later
				// openings skip it.
				if(PartsSet.startupInstructionCoin) {
					appMain.showDialog(438);
					PartsSet.startupInstructionCoin = false;
				}
			}
		});
	}

	/**
	 * Applies a skin pick unless picks are paused by checkingPrice. A manual pick refreshes the
	 * preview and the price at once; in a random run it passes the chain to the mouth gallery
	 * instead. The saved index resets to -2 so a later finger lift does not apply it again.
	 */
	private void skinItemSelected(int index) {
		if (!checkingPrice || onRandomProcess) {
			iviewSkinIndex = index;
			randomSkinFinished = true;
			if (!onRandomProcess) {
				reloadFaceParts();
				checkPrice();
				skinItemSavedIndex = -2;
			} else {
				skinItemSavedIndex = -2;
				dispMouthGallery.setSelection(mouthRndIndex);
			}
		}
	}

	/**
	 * Saved index applied on finger lift. The start value -1 applies nothing when there is no none
	 * slot (needs 0 or more), and -2 is used when -1 is a real choice.
	 */
	private boolean skinItemTouching = false;
	private int skinItemSavedIndex = -1;
	
	/**
	 * Builds the skin gallery with an optional none slot, depending on
	 * PartsSet.itemsViewSkinHasNone; the same flag drives the position-to-index shift in the
	 * listeners.
	 */
	private void buildSkinItemGrid() {
		if (PartsSet.itemsViewSkinHasNone) {
			skinItemSavedIndex = -2;
		}

		dispSkinGallery = new Gallery(appMain);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.topMargin = (int) itemYOffset;
		dispSkinGallery.setLayoutParams(rlp);
		dispSkinGallery.setAdapter(new ItemImageAdapter(appMain, this, 0,
				PartsSet.itemsViewSkinHasNone, false, 0));

		dispSkinGallery.setBackgroundColor(0xffe0e0e0);
		dispSkinGallery.setSpacing((int) (screenWidth * itemwspc / 320.0f));
		dispListRL.addView(dispSkinGallery);

		int setindex = getSkinItemGridSelectIndex(iviewSkinIndex);
		// Moves to the working skin without animation, near the middle of the cyclic range.
		dispSkinGallery.setSelection(setindex, false);

		// Selection callbacks wait until a fling settles, so a fast swipe does not apply every
		// item it passes.
		dispSkinGallery.setCallbackDuringFling(false);

		dispSkinGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						isDirty = true;
						int index;
						if (PartsSet.itemsViewSkinHasNone) {
							int elementnum = Const.ItemNumSkin+1;
							// With a none slot and 9 skins, position 4194303 gives (4194303 + 10)
							// % 10 - 1 = 2.
							index = ((position + elementnum) % elementnum) - 1;
						} else {
							int elementnum = Const.ItemNumSkin;
							index = (position + elementnum) % elementnum;
						}
						// The view tag holds the item index actually applied; the position-derived
						// index only matches a pending click, because grid order can differ from
						// item order.
						int tagnum = ((Integer)v.getTag()).intValue();
						// With a click pending, only the selection of the clicked item applies it;
						// a different intermediate selection is ignored.
						if (skinClicked) {
							if (skinClickedIndex == index) {
								skinClicked = false;
								skinItemSelected(tagnum);
							}
						} else {
							// During a drag the pick is only remembered and applied on ACTION_UP;
							// without a touch in progress it applies at once.
							skinItemSavedIndex = tagnum;
							if (!skinItemTouching) {
								skinItemSelected(tagnum);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		dispSkinGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						int index;
						if (PartsSet.itemsViewSkinHasNone) {
							int elementnum = Const.ItemNumSkin+1;
							index = ((position + elementnum) % elementnum) - 1;
						} else {
							int elementnum = Const.ItemNumSkin;
							index = (position + elementnum) % elementnum;
						}
						skinClicked = true;
						skinClickedIndex = index;
					}
				});
		
		// Tracks whether a finger is down so drag selections wait for the lift, and a move cancels
		// any pending click.
		dispSkinGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					skinClicked = false;
					skinItemTouching = true;
				} else if (action == MotionEvent.ACTION_DOWN) {
					skinItemTouching = true;
				} else if (action == MotionEvent.ACTION_CANCEL) {
					skinItemTouching = false;
				} else if (action == MotionEvent.ACTION_UP) {
					skinItemTouching = false;
					if (PartsSet.itemsViewSkinHasNone) {
						// With a none slot, -1 is a valid pick, so only the -2 sentinel is
						// skipped; otherwise only indices 0 and up apply.
						if (skinItemSavedIndex >= -1) {
							skinItemSelected(skinItemSavedIndex);
						}
					} else {
						if (skinItemSavedIndex >= 0) {
							skinItemSelected(skinItemSavedIndex);
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Same click, drag and lift handling as skin; -2 means nothing waiting.
	 */
	private boolean mouthItemTouching = false;
	private int mouthItemSavedIndex = -2;
	
	/**
	 * Before applying a mouth pick, a requirement-marker price is checked against the install
	 * flags in PartsSet. An installed app unlocks the item by storing price 0; a missing one
	 * raises the install prompt. The pick is applied either way.
	 */
	private void mouthItemSelected(int index) {
		if (!checkingPrice || onRandomProcess) {
			int price = getPrice(1, index);
			if (price == 9999998) {
				if (PartsSet.AppInstalledAlienAvatari == false) {
					riseRequireInstallationView(price);
				} else {
					price = 0;
					String key = "key.items.list.mouth" + index;
					PartsSet.ItemsStatusList.put(key, price);
					PartsSet.updateItemsStatusListWithItemIndex(1, index, appMain);
					PartsSet.updateItemThumbImage(1, index, appMain);
				}
			} else if (price == 9999999) {
				if (PartsSet.AppInstalledHauntedBoothi == false) {
					// Marker 9999999 is satisfied by any of three install flags, each unlocking
					// the same key.
					if(PartsSet.AppInstalledHauntedBoothAUi == false) {
						if(PartsSet.AppInstalledHauntedBoothFreei == false) {
							riseRequireInstallationView(price);
						} else {
							price = 0;
							String key = "key.items.list.mouth" + index;
							PartsSet.ItemsStatusList.put(key, price);
							PartsSet.updateItemsStatusListWithItemIndex(1, index, appMain);
							PartsSet.updateItemThumbImage(1, index, appMain);
						}
					} else {
						price = 0;
						String key = "key.items.list.mouth" + index;
						PartsSet.ItemsStatusList.put(key, price);
						PartsSet.updateItemsStatusListWithItemIndex(1, index, appMain);
						PartsSet.updateItemThumbImage(1, index, appMain);
					}
				} else {
					price = 0;
					String key = "key.items.list.mouth" + index;
					PartsSet.ItemsStatusList.put(key, price);
					PartsSet.updateItemsStatusListWithItemIndex(1, index, appMain);
					PartsSet.updateItemThumbImage(1, index, appMain);
				}
			} else if (price == 9999997) {
				if (PartsSet.AppInstalledVampireBoothi == false) {
					riseRequireInstallationView(price);
				} else {
					price = 0;
					String key = "key.items.list.mouth" + index;
					PartsSet.ItemsStatusList.put(key, price);
					PartsSet.updateItemsStatusListWithItemIndex(1, index, appMain);
					PartsSet.updateItemThumbImage(1, index, appMain);
				}
			}
			// The pick applies even when the prompt was raised; checkPrice then counts a marker
			// price as 0 and names the app in the price text.
			iviewMouthIndex = index;
			randomMouthFinished = true;
			if (!onRandomProcess) {
				reloadFaceParts();
				checkPrice();
				mouthItemSavedIndex = -2;
			} else {
				mouthItemSavedIndex = -2;
				// In a random run the chain continues to the eyes gallery.
				dispEyesGallery.setSelection(eyesRndIndex);
			}
		}
	}

	/**
	 * Builds the mouth gallery with a none slot, so positions shift by one as in
	 * getMouthItemGridSelectIndex.
	 */
	private void buildMouthItemGrid() {
		dispMouthGallery = new Gallery(appMain);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.topMargin = (int) itemYOffset;
		dispMouthGallery.setLayoutParams(rlp);

		dispMouthGallery.setBackgroundColor(0xffe0e0e0);
		dispMouthGallery.setSpacing((int) (screenWidth * itemwspc / 320.0f));
		dispMouthGallery.setAdapter(new ItemImageAdapter(appMain, this, 1, true,
				false, 0));
		dispListRL.addView(dispMouthGallery);

		int setindex = getMouthItemGridSelectIndex(iviewMouthIndex);
		dispMouthGallery.setSelection(setindex, false);

		dispMouthGallery.setCallbackDuringFling(false);

		dispMouthGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						isDirty = true;
						int elementnum = Const.ItemNumMouth+1;
						// Position 4194300 with 10 elements gives (4194310 % 10) - 1 = -1, no
						// mouth.
						int index = ((position + elementnum) % elementnum) - 1;
						int tagnum = ((Integer)v.getTag()).intValue();
						if (mouthClicked) {
							if (mouthClickedIndex == index) {
								mouthClicked = false;
								mouthItemSelected(tagnum);
							}
						} else {
							mouthItemSavedIndex = tagnum;
							if (!mouthItemTouching) {
								mouthItemSelected(tagnum);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		dispMouthGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						int elementnum = Const.ItemNumMouth+1;
						int index = ((position + elementnum) % elementnum) - 1;
						Log.e("ITEM CLICK", "clicked index = " + index);
						mouthClicked = true;
						mouthClickedIndex = index;
					}
				});
		
		dispMouthGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					mouthClicked = false;
					mouthItemTouching = true;
				} else if (action == MotionEvent.ACTION_DOWN) {
					mouthItemTouching = true;
				} else if (action == MotionEvent.ACTION_CANCEL) {
					mouthItemTouching = false;
				} else if (action == MotionEvent.ACTION_UP) {
					mouthItemTouching = false;
					// -1 (no mouth) is a valid pick, so only the -2 sentinel is skipped.
					if (mouthItemSavedIndex >= -1) {
						mouthItemSelected(mouthItemSavedIndex);
					}
				}
				return false;
			}
		});
	}

	private boolean eyesItemTouching = false;
	private int eyesItemSavedIndex = -2;
	
	/**
	 * Picking an inner eye also records it as the saved inner base. Picking an outer eye keeps the
	 * stored base, so the outer eye is drawn over the last inner base chosen.
	 */
	private void eyesItemSelected(int index) {
		if (!checkingPrice || onRandomProcess) {
			iviewEyesIndex = index;
			if (index < Const.ItemNumEyesIn) {
				iviewEyeInSavedIndex = index;
			} else {
				iviewEyeInSavedIndex = PartsSet.eyeInSavedIndex;
			}
			randomEyesFinished = true;
			if (!onRandomProcess) {
				reloadFaceParts();
				checkPrice();
				eyesItemSavedIndex = -2;
			} else {
				eyesItemSavedIndex = -2;
				dispScarGallery.setSelection(scarRndIndex);
			}
		}
	}

	/**
	 * The eyes gallery has no none slot; inner eyes appear reversed in it, which is why the
	 * listeners apply the view tag.
	 */
	private void buildEyesItemGrid() {
		dispEyesGallery = new Gallery(appMain);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.topMargin = (int) itemYOffset;
		dispEyesGallery.setLayoutParams(rlp);

		dispEyesGallery.setAdapter(new ItemImageAdapter(appMain, this, 2,
				false, true, 10));
		dispEyesGallery.setBackgroundColor(0xffe0e0e0);
		dispEyesGallery.setSpacing((int) (screenWidth * itemwspc / 320.0f));
		dispListRL.addView(dispEyesGallery);

		int setindex = getEyesItemGridSelectIndex(iviewEyesIndex);
		dispEyesGallery.setSelection(setindex, false);

		dispEyesGallery.setCallbackDuringFling(false);

		dispEyesGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						int elementnum = Const.ItemNumEyes;
						// No shift here, since no slot stands for "none".
						int index = (position + elementnum) % elementnum;
						isDirty = true;
						int tagnum = ((Integer)v.getTag()).intValue();
						if (eyesClicked) {
							if (eyesClickedIndex == index) {
								eyesClicked = false;
								eyesItemSelected(tagnum);
							}
						} else {
							eyesItemSavedIndex = tagnum;
							if (!eyesItemTouching) {
								eyesItemSelected(tagnum);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		dispEyesGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						int elementnum = Const.ItemNumEyes;
						int index = (position + elementnum) % elementnum;
						Log.e("ITEM CLICK", "clicked index = " + index);
						eyesClicked = true;
						eyesClickedIndex = index;
					}
				});
		
		dispEyesGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					eyesClicked = false;
					eyesItemTouching = true;
				} else if (action == MotionEvent.ACTION_DOWN) {
					eyesItemTouching = true;
				} else if (action == MotionEvent.ACTION_CANCEL) {
					eyesItemTouching = false;
				} else if (action == MotionEvent.ACTION_UP) {
					eyesItemTouching = false;
					// Eyes have no empty choice, so only indices 0 and up apply on lift.
					if (eyesItemSavedIndex >= 0) {
						eyesItemSelected(eyesItemSavedIndex);
					}
				}
				return false;
			}
		});
	}

	private boolean scarItemTouching = false;
	private int scarItemSavedIndex = -2;
	
	/**
	 * Applies a scar pick; in a random run it passes the chain on to the special gallery.
	 */
	private void scarItemSelected(int index) {
		if (!checkingPrice || onRandomProcess) {
			iviewScarIndex = index;
			randomScarFinished = true;
			if (!onRandomProcess) {
				reloadFaceParts();
				checkPrice();
				scarItemSavedIndex = -2;
			} else {
				scarItemSavedIndex = -2;
				dispSpecialGallery.setSelection(spRndIndex);
			}
		}
	}

	/**
	 * Builds the scar gallery with a none slot, matching getScarItemGridSelectIndex.
	 */
	private void buildScarItemGrid() {
		dispScarGallery = new Gallery(appMain);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.topMargin = (int) itemYOffset;
		dispScarGallery.setLayoutParams(rlp);

		dispScarGallery.setBackgroundColor(0xffe0e0e0);
		dispScarGallery.setSpacing((int) (screenWidth * itemwspc / 320.0f));
		dispScarGallery.setAdapter(new ItemImageAdapter(appMain, this, 5, true,
				false, 0));
		dispListRL.addView(dispScarGallery);

		int setindex = getScarItemGridSelectIndex(iviewScarIndex);
		dispScarGallery.setSelection(setindex, false);

		dispScarGallery.setCallbackDuringFling(false);

		dispScarGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						int elementnum = Const.ItemNumScar+1;
						int index = ((position + elementnum) % elementnum) - 1;
						isDirty = true;
						int tagnum = ((Integer)v.getTag()).intValue();
						if (scarClicked) {
							if (scarClickedIndex == index) {
								scarClicked = false;
								scarItemSelected(tagnum);
							}
						} else {
							scarItemSavedIndex = tagnum;
							if (!scarItemTouching) {
								scarItemSelected(tagnum);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		dispScarGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						int elementnum = Const.ItemNumScar+1;
						int index = ((position + elementnum) % elementnum) - 1;
						Log.e("ITEM CLICK", "clicked index = " + index);
						scarClicked = true;
						scarClickedIndex = index;
					}
				});
		
		dispScarGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					scarClicked = false;
					scarItemTouching = true;
				} else if (action == MotionEvent.ACTION_DOWN) {
					scarItemTouching = true;
				} else if (action == MotionEvent.ACTION_CANCEL) {
					scarItemTouching = false;
				} else if (action == MotionEvent.ACTION_UP) {
					scarItemTouching = false;
					// -1 (no scar) is valid; only the -2 sentinel is skipped.
					if (scarItemSavedIndex >= -1) {
						scarItemSelected(scarItemSavedIndex);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Jumps the special gallery to slot 0, the none entry, near the middle of the range; with 10
	 * elements hmind is 3 and the position is 4194300.
	 */
	private void setSpecialItemNone() {
		int hmind = 4194303 % (Const.ItemNumSp+1);
		int dstind = 0;
		int diff = dstind - hmind;
		int setindex = 4194303 + diff;
		dispSpecialGallery.setSelection(setindex);
	}

	private boolean specialItemTouching = false;
	private int specialItemSavedIndex = -2;
	
	/**
	 * Unlocks requirement-marker items whose app is installed and raises the prompt otherwise,
	 * like the mouth handler. Always refreshes the preview and price, since special is the last
	 * gallery in a random run, and ends that run.
	 */
	private void specialItemSelected(int index) {
		if (!checkingPrice || onRandomProcess) {
			int price = getPrice(6, index);
			int sspindex;
			if (price == 9999998) {
				if (PartsSet.AppInstalledAlienAvatari == false) {
					riseRequireInstallationView(price);
				} else {
					price = 0;
					sspindex = index - Const.ItemNumSp0;
					// a regular special is kept under sp0, an SSP item under sp1
					String key = (sspindex < 0) ? "key.items.list.sp0" + index : "key.items.list.sp1" + sspindex;
					// Regular specials persist under kind 7 with the full index, SSP specials
					// under kind 8 with the local index; the thumbnail always uses gallery kind 6.
					PartsSet.ItemsStatusList.put(key, price);
					PartsSet.updateItemsStatusListWithItemIndex((sspindex < 0) ? 7 : 8, (sspindex < 0) ? index : sspindex, appMain);
					PartsSet.updateItemThumbImage(6, index, appMain);
				}
			} else if (price == 9999999) {
				if (PartsSet.AppInstalledHauntedBoothi == false && PartsSet.AppInstalledHauntedBoothFreei == false && PartsSet.AppInstalledHauntedBoothAUi == false) {
					riseRequireInstallationView(price);
				} else {
					price = 0;
					sspindex = index - Const.ItemNumSp0;
					// a regular special is kept under sp0, an SSP item under sp1
					String key = (sspindex < 0) ? "key.items.list.sp0" + index : "key.items.list.sp1" + sspindex;
					PartsSet.ItemsStatusList.put(key, price);
					PartsSet.updateItemsStatusListWithItemIndex((sspindex < 0) ? 7 : 8, (sspindex < 0) ? index : sspindex, appMain);
					PartsSet.updateItemThumbImage(6, index, appMain);
				}
			} else if (price == 9999997) {
				if (PartsSet.AppInstalledVampireBoothi == false) {
					riseRequireInstallationView(price);
				} else {
					price = 0;
					sspindex = index - Const.ItemNumSp0;
					// a regular special is kept under sp0, an SSP item under sp1
					String key = (sspindex < 0) ? "key.items.list.sp0" + index : "key.items.list.sp1" + sspindex;
					PartsSet.ItemsStatusList.put(key, price);
					PartsSet.updateItemsStatusListWithItemIndex((sspindex < 0) ? 7 : 8, (sspindex < 0) ? index : sspindex, appMain);
					PartsSet.updateItemThumbImage(6, index, appMain);
				}
			}
			// The pick is applied whether or not the prompt was raised.
			iviewSpIndex = index;
			randomSpecialFinished = true;
			reloadFaceParts();
			checkPrice();
			// Special ends the random chain, so the run is closed here even when no chain was
			// active.
			onRandomProcess = false;
			
			specialItemSavedIndex = -2;
		}
	}
	
	/**
	 * Clears all padding after a background change, so the button labels keep their full area.
	 */
	private void setViewPadding(View v) {
		v.setPadding(0, 0, 0, 0);
	}

	/**
	 * Parts of the install prompt overlay; all are null while it is hidden.
	 */
	private RelativeLayout reqViewBase = null;
	private ImageView reqViewPopup = null;
	private Button reqYesBtn = null;
	private Button reqNoBtn = null;
	private TextView reqTxt = null;
	/**
	 * Requirement marker the prompt was raised for; the YES handler reads it to choose which store
	 * page to open.
	 */
	public int currentPrice = 0;

	/**
	 * Raises the prompt only when none is showing, so repeated calls keep the first marker. The
	 * list scrolls to the top, then a half-transparent black overlay with a popup, YES and NO
	 * buttons and a message is added over the items view.
	 */
	private void riseRequireInstallationView(int price) {
		if(reqViewBase == null) {
			if(dispListScroll != null) {
				dispListScroll.fullScroll(ScrollView.FOCUS_UP);
			}
			currentPrice = price;
			float basescale = 320.0f;
			float baserat = screenWidth / basescale;
			reqViewBase = new RelativeLayout(appMain);
			reqViewBase.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			reqViewBase.setBackgroundColor(0x80000000);
			reqViewBase.setEnabled(true);
			// Any tap on the backdrop closes the prompt, and returning true keeps touches from
			// reaching the views below.
			reqViewBase.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_UP == event.getAction()) {
						dismissRequireInstallationView();
					}
					return true;
				}
			});
			reqViewPopup = new ImageView(appMain);
			android.widget.RelativeLayout.LayoutParams rlpop = new android.widget.RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rlpop.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlpop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlpop.width = (int) screenWidth;
			rlpop.height = (int) (screenWidth * 170.0f / 320.0f);
			// The popup's bottom edge is placed relative to the grid; at 320 px wide (int)(229 +
			// 57.5 - 72) = 214, minus the 170 px height, gives 44 px.
			rlpop.bottomMargin = (int) ((itemGridHeight + 57.5f - 72.0f) * baserat) - rlpop.height;
			reqViewPopup.setLayoutParams(rlpop);
			reqViewPopup.setImageResource(R.drawable.popup);
			reqViewBase.addView(reqViewPopup);
			android.widget.RelativeLayout.LayoutParams rlbt0 = new android.widget.RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rlbt0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlbt0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlbt0.width = (int) (97.5 * baserat);
			rlbt0.height = (int) (46.5 * baserat);
			rlbt0.leftMargin = (int) (48.0f * baserat);
			// Both buttons sit 24 design units above the popup's bottom edge.
			rlbt0.bottomMargin = rlpop.bottomMargin + (int) (24.0f * baserat);
			reqYesBtn = new Button(appMain);
			reqYesBtn.setLayoutParams(rlbt0);
			reqYesBtn.setBackgroundResource(R.drawable.bt_red);
			setViewPadding(reqYesBtn);
			reqYesBtn.setText("YES");
			reqViewBase.addView(reqYesBtn);
			android.widget.RelativeLayout.LayoutParams rlbt1 = new android.widget.RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rlbt1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlbt1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlbt1.width = (int) (97.5 * baserat);
			rlbt1.height = (int) (46.5 * baserat);
			rlbt1.rightMargin = (int) (48.0f * baserat);
			rlbt1.bottomMargin = rlpop.bottomMargin + (int) (24.0f * baserat);
			reqNoBtn = new Button(appMain);
			reqNoBtn.setLayoutParams(rlbt1);
			reqNoBtn.setBackgroundResource(R.drawable.bt);
			setViewPadding(reqNoBtn);
			reqNoBtn.setText("NO");
			reqViewBase.addView(reqNoBtn);
			reqYesBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						reqYesBtn
								.setBackgroundResource(R.drawable.bt_red_on);
						setViewPadding(reqYesBtn);
					} else if (MotionEvent.ACTION_CANCEL == action) {
						reqYesBtn
								.setBackgroundResource(R.drawable.bt_red);
						setViewPadding(reqYesBtn);
					} else if (MotionEvent.ACTION_UP == action) {
						reqYesBtn
								.setBackgroundResource(R.drawable.bt_red);
						setViewPadding(reqYesBtn);
						dismissRequireInstallationView();
						// The prompt closes before the store page opens; marker 9999998 and
						// 9999999 each pick their own page, any other marker the third.
						if(currentPrice == 9999998) {
							gotoAppPageAA();
						} else if(currentPrice == 9999999) {
							gotoAppPageHB();
						} else {
							gotoAppPageVB();
						}
					}
					// Returning true consumes the whole gesture so the backdrop handler does not
					// also run.
					return true;
				}
			});
			reqNoBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						reqNoBtn.setBackgroundResource(R.drawable.bt_red_on);
						setViewPadding(reqNoBtn);
					} else if (MotionEvent.ACTION_CANCEL == action) {
						reqNoBtn.setBackgroundResource(R.drawable.bt);
						setViewPadding(reqNoBtn);
					} else if (MotionEvent.ACTION_UP == action) {
						reqNoBtn.setBackgroundResource(R.drawable.bt);
						setViewPadding(reqNoBtn);
						dismissRequireInstallationView();
					}
					return true;
				}
			});
			reqTxt = new TextView(appMain);
			android.widget.RelativeLayout.LayoutParams rltxt = new android.widget.RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rltxt.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rltxt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rltxt.width = (int) (0.8f * screenWidth);
			rltxt.height = (int) (0.35f * rlpop.height);
			// The message sits 11 design units above the buttons and is 35 percent of the popup
			// height.
			rltxt.bottomMargin = rlbt0.bottomMargin + rlbt0.height + (int) (11.0f * baserat);
			reqTxt.setLayoutParams(rltxt);
			reqViewBase.addView(reqTxt);
			reqTxt.setBackgroundColor(0);
			reqTxt.setTextColor(0xffffffff);
			reqTxt.setGravity(android.view.Gravity.CENTER_VERTICAL);
			int stringid;
			// The message text follows the same marker mapping as the YES button.
			if(price == 9999998) {
				stringid = R.string.require_aa_msg;
			} else if(price == 9999999) {
				stringid = R.string.require_hb_msg;
			} else {
				stringid = R.string.require_vb_msg;
			}
			reqTxt.setText(appMain.getResources().getString(stringid));
			RelativeLayout thiv = (RelativeLayout) appMain
					.findViewById(R.id.itemsview);
			thiv.addView(reqViewBase);
		}
	}

	/**
	 * Detaches the overlay from the items view and drops every part, so the next
	 * riseRequireInstallationView builds it again; it does nothing when no prompt is showing.
	 */
	private void dismissRequireInstallationView() {
		if (reqViewBase != null) {
			RelativeLayout layout = (RelativeLayout)appMain.findViewById(R.id.itemsview);
			((RelativeLayout) appMain.findViewById(R.id.itemsview)).removeView(reqViewBase);
			reqViewBase.removeAllViews();
			reqViewBase = null;
			if (reqViewPopup != null) {
				reqViewPopup.setImageResource(0);
				reqViewPopup = null;
			}
			if (reqYesBtn != null) {
				reqYesBtn.setBackgroundResource(0);
				reqYesBtn = null;
			}
			if (reqNoBtn != null) {
				reqNoBtn.setBackgroundResource(0);
				reqNoBtn = null;
			}
			if (reqTxt != null) {
				reqTxt.setText("");
				reqTxt = null;
			}
		}
	}

	/**
	 * Builds the special gallery with a none slot; SSP items and regular specials share it in the
	 * order set by getSpecialItemGridSelectIndex.
	 */
	private void buildSpecialItemGrid() {
		dispSpecialGallery = new Gallery(appMain);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.topMargin = (int) itemYOffset;
		dispSpecialGallery.setLayoutParams(rlp);

		dispSpecialGallery.setBackgroundColor(0xffe0e0e0);
		dispSpecialGallery.setSpacing((int) (screenWidth * itemwspc / 320.0f));
		dispSpecialGallery.setAdapter(new ItemImageAdapter(appMain, this, 6,
				true, true, 10));
		dispListRL.addView(dispSpecialGallery);

		int setindex = getSpecialItemGridSelectIndex(iviewSpIndex);
		dispSpecialGallery.setSelection(setindex, false);

		dispSpecialGallery.setCallbackDuringFling(false);

		dispSpecialGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						int elementnum = Const.ItemNumSp+1;
						// Position 4194300 gives (4194300 + elementnum) % elementnum - 1 = -1 when
						// elementnum is 10, the none slot.
						int index = ((position + elementnum) % elementnum) - 1;
						isDirty = true;
						int tagnum = ((Integer)v.getTag()).intValue();
						if (specialClicked) {
							if (specialClickedIndex == index) {
								specialClicked = false;
								specialItemSelected(tagnum);
							}
						} else {
							specialItemSavedIndex = tagnum;
							if (!specialItemTouching) {
								specialItemSelected(tagnum);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		dispSpecialGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						int elementnum = Const.ItemNumSp+1;
						int index = ((position + elementnum) % elementnum) - 1;
						Log.e("ITEM CLICK", "clicked index = " + index);
						specialClicked = true;
						specialClickedIndex = index;
					}
				});
		
		dispSpecialGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					specialClicked = false;
					specialItemTouching = true;
				} else if (action == MotionEvent.ACTION_DOWN) {
					specialItemTouching = true;
				} else if (action == MotionEvent.ACTION_CANCEL) {
					specialItemTouching = false;
				} else if (action == MotionEvent.ACTION_UP) {
					specialItemTouching = false;
					// -1 (no special) is valid; only the -2 sentinel is skipped.
					if (specialItemSavedIndex >= -1) {
						specialItemSelected(specialItemSavedIndex);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Total cost of the working parts against the committed ones; confirmItemsView and
	 * consumeCoins rely on the value from the last checkPrice.
	 */
	public int currentPriceAll = 0;

	/**
	 * Adds the price of every part whose working index differs from the committed one. Removing a
	 * part costs nothing. A requirement-marker price on mouth or special counts as 0 and adds a
	 * line naming the required app. The result goes to the price text and the coin count is
	 * refreshed.
	 */
	private void checkPrice() {
		boolean ssp_hit;
		boolean moussp_hit;
		int sspprice;
		int mousspprice;
		int diff_cost_on = 0;
		int diff_cost_off = 0;
		int allprice = 0;


		// Skin is priced whenever it changed; getPrice returns 0 for a negative index.
		if (iviewSkinIndex != currentSkinIndex) {
			allprice += diff_cost_on;
			int price = getPrice(0, iviewSkinIndex);
			allprice += price;
		}
		ssp_hit = false;
		sspprice = 0;
		moussp_hit = false;
		mousspprice = 0;
		if (iviewMouthIndex != currentMouthIndex) {
			if (iviewMouthIndex < 0) {
				allprice += diff_cost_off;
			} else {
				allprice += diff_cost_on;
				int price = getPrice(1, iviewMouthIndex);
				// Marker prices are taken out of the total and remembered for the extra text line.
				if (price >= 9999990) {
					moussp_hit = true;
					mousspprice = price;
					price = 0;
				}
				allprice += price;
			}
		}
		if (iviewEyesIndex != currentEyesIndex) {
			if (iviewEyesIndex < 0) {
				allprice += diff_cost_off;
			} else {
				allprice += diff_cost_on;
				int price = getPrice(2, iviewEyesIndex);
				allprice += price;
			}
		}
		if (iviewScarIndex != currentScarIndex) {
			if (iviewScarIndex < 0) {
				allprice += diff_cost_off;
			} else {
				allprice += diff_cost_on;
				int price = getPrice(5, iviewScarIndex);
				allprice += price;
			}
		}

		if (iviewSpIndex != currentSpIndex) {
			if (iviewSpIndex < 0) {
				allprice += diff_cost_off;
			} else {
				allprice += diff_cost_on;
				int price = getPrice(6, iviewSpIndex);
				if (price >= 9999990) {
					ssp_hit = true;
					sspprice = price;
					price = 0;
				}
				allprice += price;
			}
		}

		currentPriceAll = allprice;

		String btnstr = appMain.getResources().getString(
				R.string.price_colon) + currentPriceAll;
		// When both the special and the mouth carry markers, only the special's app is named.
		if (ssp_hit) {
			btnstr += "\n+ ";
			if (sspprice == 9999998) {
				btnstr += "AlienAvatar";
			} else if (sspprice == 9999999) {
				btnstr += "HauntedFace";
			} else {
				btnstr += "VampireBooth";
			}
		} else if (moussp_hit) {
			btnstr += "\n+ ";
			if (mousspprice == 9999998) {
				btnstr += "AlienAvatar";
			} else if (mousspprice == 9999999) {
				btnstr += "HauntedFace";
			} else {
				btnstr += "VampireBooth";
			}
		}
		PartsSet.itemsViewPriceText.setText(btnstr);
		// The coin counter is refreshed on every price check, so it follows purchases made
		// elsewhere.
		PartsSet.itemsViewCoinsNumText.setText("" + PartsSet.Coins);
	}

	/**
	 * Lets other screens refresh the balance shown here, for example after buying coins.
	 */
	public void updateCoinsLabel() {
		PartsSet.itemsViewCoinsNumText.setText("" + PartsSet.Coins);
	}

	/**
	 * Gets a part's price from ItemsStatusList through the same key scheme as the purchase code. A
	 * negative index, an unknown kind or a stored value of 0 or less returns 0, so owned items and
	 * empty slots cost nothing.
	 */
	private int getPrice(int itemkind, int itemindex) {
		if (itemindex < 0)
			return 0;
		String key;
		if (itemkind == 0) {
			key = "key.items.list.sk" + itemindex;
		} else {
			if (2 == itemkind) {
				if (itemindex < Const.ItemNumEyesIn) {
					key = "key.items.list.eyes.in" + itemindex;
				} else {
					key = "key.items.list.eyes.out"
							+ (itemindex - Const.ItemNumEyesIn);
				}
			} else {
				if (1 == itemkind) {
					key = "key.items.list.mouth" + itemindex;
				} else {
					if (5 == itemkind) {
						key = "key.items.list.scar" + itemindex;
					} else {
						if (6 == itemkind) {
							if (itemindex < Const.ItemNumSp0) {
								key = "key.items.list.sp0" + itemindex;
							} else {
								key = "key.items.list.sp1"
										+ (itemindex - Const.ItemNumSp0);
							}
						} else {
							return 0;
						}
					}
				}
			}
		}
		// Every key built above must exist in the map; a missing key makes get return null and
		// intValue throw.
		int price = PartsSet.ItemsStatusList.get(key).intValue();
		if (price <= 0)
			return 0;
		return price;
	}

	private void doReturnForDelete() {
	}
	
	/**
	 * Opens the store page for the marker 9999998 app through an ACTION_VIEW intent; the items
	 * view stays in place underneath.
	 */
	private void gotoAppPageAA() {
		String urlstr = "market://details?id=com.velvavan.PhotoAvatarAU";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
	/**
	 * Opens the store page for the marker 9999999 app, one of the three packages that satisfy it.
	 */
	private void gotoAppPageHB() {
		String urlstr = "market://details?id=com.velvavan.HauntedFaceFree";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
	/**
	 * Opens the store page for the app that any other marker requires.
	 */
	private void gotoAppPageVB() {
		String urlstr = "market://details?id=com.velvavan.VampireBooth";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
}
