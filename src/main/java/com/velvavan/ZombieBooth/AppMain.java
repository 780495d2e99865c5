package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.velvavan.iap3.util.IabHelper;
import java.io.File;
import java.io.IOException;

// The one Activity: it loads the saved state and switches between the screens.
public class AppMain extends Activity {
	StartAct startAct = null;
	InfoAct infoAct = null;
	DispAct dispAct = null;
	ItemsViewAct itemsViewAct = null;
	// The face the display screen shows.
	private int dispFaceIndex = 0;

	private static final int REQUEST_SHARE_PHOTO = 1;

	// Set while another app or the store is in front.
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PartsSet.appMainInst = this;

		Const.sdcardAppDataDir = Environment.getExternalStorageDirectory().getPath() + "/ZombieBooth";
		Const.sdcardAppWorkDir = Const.sdcardAppDataDir + "/work";
		Const.sdcardAppSnapshotDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/ZombieBooth";
		new File(Const.sdcardAppWorkDir).mkdirs();
		new File(Const.sdcardAppSnapshotDir).mkdirs();

		PartsSet.checkLocale();
		PartsSet.checkTimeStamp(this);
		PartsSet.checkVirusTimeStamp(this);
		PartsSet.checkBilledItemsState(this);
		PartsSet.checkInstallations(this);
		PartsSet.checkItemVersion(this);
		if (!PartsSet.ItemVersionMet) PartsSet.updateItemVersion(this);
		PartsSet.checkItemsStatusList("zbitem_dll", this);
		PartsSet.reloadFaceListTable(this);
		PartsSet.checkSharePhotoSettings(this);
		PartsSet.checkShareMovieSettings(this);
		PartsSet.checkGPIAPinitialized(this);
		PartsSet.checkGPIAPpayed(this);
		PartsSet.checkVolatilePurchaseHistory(this);
		PartsSet.checkCoinConsumptionConfirmed(this);
		PartsSet.initTranslateAnimation();
		PartsSet.mHelper = new IabHelper(this);

		// The ad base that the screens move into their layouts until the app is paid.
		if (!PartsSet.GPIAP_PAYED) {
			float baserat = getWindowManager().getDefaultDisplay().getWidth() / 320f;
			RelativeLayout base = new RelativeLayout(this);
			base.addView(new AdView(this), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(50 * baserat));
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			base.setLayoutParams(lp);
			PartsSet.admobAdviewBase = base;
		}

		startAct = new StartAct(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			// Back from another app or the store: a partner may have been installed meanwhile.
			paused = false;
			PartsSet.checkInstallations(this);
			if (PartsSet.currIntent == 2 && startAct.viewInitialized) startAct.processInstallationBonus(1);
			if (PartsSet.currIntent == 19) infoAct.processInstallationBonus(1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && PartsSet.currIntent == 19) {
			dismissInfo();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && PartsSet.currIntent == 13) {
			itemsViewAct.dismiss(0);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && PartsSet.currIntent == 3) {
			pressHomeButton();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2:
			return progressDialog("Loading the face...");
		case 12:
			return progressDialog("Capturing...");
		case 304:
			ProgressDialog pd = (ProgressDialog)progressDialog("Making the movie...");
			pd.setCancelable(true);
			pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dispAct.cancelVideoSynth();
				}
			});
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dispAct.cancelVideoSynth();
				}
			});
			return pd;
		case 307:
			return progressDialog("Loading items...");
		case 438:
			return messageDialog("Coins", "Items cost coins. You get coins every hour from the present, and the coin area gets more.");
		case 433:
			return new AlertDialog.Builder(this).setMessage("Discard the changes?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							itemsViewAct.dismiss(0);
						}
					}).setNegativeButton("No", null).create();
		case 407:
			return new AlertDialog.Builder(this).setMessage("")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PartsSet.markCoinConsumptionConfirmed(AppMain.this);
							itemsViewAct.confirmItemsViewNext();
						}
					}).setNegativeButton("No", null).create();
		case 434:
			return messageDialog("Edit", "The sample face cannot be edited.");
		case 111:
			return messageDialog("Delete", "The sample face cannot be deleted.");
		case 414:
			return new AlertDialog.Builder(this).setMessage("Delete this face?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PartsSet.deleteModelAtIndex(dispFaceIndex, AppMain.this);
							pressHomeButton();
						}
					}).setNegativeButton("No", null).create();
		case 437:
			return messageDialog("Virus", "Each new zombie face uses one virus. You get one more virus every day; the \"+\" gets more.");
		case 417:
			return messageDialog("Virus", "Your virus is already unlimited.");
		case 429:
			return getAppDialog(id, "AlienAvatar");
		case 430:
			return getAppDialog(id, "HauntedBooth");
		case 432:
			return getAppDialog(id, "VampireBooth");
		case 604:
			return getAppDialog(id, "HourFace");
		case 606:
			return getAppDialog(id, "MustacheBooth");
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 407) ((AlertDialog)dialog).setMessage("Use " + itemsViewAct.currentPriceAll + " coins?");
	}

	private Dialog messageDialog(String title, String msg) {
		return new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("OK", null).create();
	}

	private Dialog progressDialog(String msg) {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(msg);
		pd.setCancelable(false);
		return pd;
	}

	// Leaves the display screen as its home button does: that button's handler releases the GL
	// view and refuses while a face loads.
	private void pressHomeButton() {
		long t = SystemClock.uptimeMillis();
		PartsSet.dispBackBtn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		PartsSet.dispBackBtn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	// Asks whether to get a missing partner app for its bonus; Yes opens its store page.
	private Dialog getAppDialog(final int id, String appname) {
		return new AlertDialog.Builder(this).setMessage(appname + " is not installed. Get it and receive a bonus?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (id == 429) gotoAAWebsite();
						else if (id == 430) gotoHBFreeWebsite();
						else if (id == 432) gotoVBWebsite();
						else if (id == 604) gotoHFWebsite();
						else gotoMBWebsite();
					}
				}).setNegativeButton("No", null).create();
	}

	// The virus store: a list of the packs; a choice starts its purchase.
	public void swtStartToVirus() {
		final String[] names = new String[PartsSet.itemNameRsc_Virus.length];
		for (int i = 0; i < names.length; i++) names[i] = getString(PartsSet.itemNameRsc_Virus[i]);
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PartsSet.mItemSku = PartsSet.itemId_Virus[which];
				PartsSet.mItemName = names[which];
				PartsSet.googlePlayBuyVirus(AppMain.this);
			}
		}).show();
	}

	// The coin store: a list of the packs; a choice starts its purchase.
	public void swtItemToCoin() {
		String[] names = new String[PartsSet.itemNameRsc_Coins.length];
		for (int i = 0; i < names.length; i++) names[i] = getString(PartsSet.itemNameRsc_Coins[i]);
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PartsSet.googlePlayBuyCoins(which, AppMain.this);
			}
		}).show();
	}

	// A purchase or a recovered one changed the balances: refresh the screen that shows them.
	public void volatileFixResult(int coinsAdded, int virusAdded) {
		if (PartsSet.currIntent == 2 && startAct.viewInitialized) {
			startAct.updateVirusLabel();
			startAct.updateBottomPosition();
		}
		if (PartsSet.currIntent == 13) itemsViewAct.updateCoinsLabel();
	}

	private void gotoStore(String pkgname) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgname)));
	}
	public void gotoAAWebsite() {
		gotoStore("com.velvavan.PhotoAvatarAU");
	}
	public void gotoHBWebsite() {
		gotoStore("com.velvavan.HauntedFace");
	}
	public void gotoHBFreeWebsite() {
		gotoStore("com.velvavan.HauntedFaceFree");
	}
	public void gotoVBWebsite() {
		gotoStore("com.velvavan.VampireBooth");
	}
	public void gotoHFWebsite() {
		gotoStore("com.velvavan.HourFace");
	}
	public void gotoMBWebsite() {
		gotoStore("com.velvavan.MustacheBooth");
	}

	public void displayInfo() {
		if (infoAct == null) infoAct = new InfoAct(this);
		else infoAct.reload();
	}
	public void dismissInfo() {
		startAct.reload();
	}
	// The saved faces as a list; the chosen one opens on the display screen.
	public void displayGallery() {
		String[] names = new String[PartsSet.FaceListNum];
		for (int i = 0; i < names.length; i++) names[i] = PartsSet.FaceTable.get("zdata_" + i);
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				swtStartToDisp(which);
			}
		}).show();
	}
	public void swtStartToSelect() {
	}
	public void swtStartToDisp(int index) {
		dispFaceIndex = index;
		dispAct = new DispAct(this, index);
	}
	public void swtDispToStart() {
		dispAct = null;
		startAct.reload();
	}

	// The renderer calls these on the GL thread; the display screen gets them on the UI thread.
	public void reloadFaceFinished() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dispAct != null) dispAct.reloadFaceFinished();
			}
		});
	}
	public void reloadFacePartsFinished() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dispAct != null) dispAct.reloadFacePartsFinished();
			}
		});
	}
	public void reloadSpFinished() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dispAct != null) dispAct.reloadSpFinished();
			}
		});
	}
	public void captureImageCreated(final Bitmap bmp) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dispAct != null) dispAct.captureImageCreated(bmp);
			}
		});
	}

	public void gotoEdit2Process() {
	}
	public void displayItemsView(int index) {
		if (itemsViewAct == null) itemsViewAct = new ItemsViewAct(this, dispAct, index);
		else itemsViewAct.reload(index, dispAct);
	}
	public void swtItemToDisp() {
		PartsSet.currIntent = 3;
		dispAct.reloadLight();
	}
	// The share screens are not in the program: the photo is saved and shown, the movie saved.
	public void displaySharePhoto(String tmpJpg, String savePath) {
		saveFile(tmpJpg, savePath);
		Intent intent = new Intent(this, FBActivity.class);
		intent.putExtra("imgname", savePath);
		startActivityForResult(intent, REQUEST_SHARE_PHOTO);
	}
	public void displayShareMovie(String tmpName, String saveName) {
		saveFile(tmpName, saveName);
		swtStartToDisp(dispFaceIndex);
	}

	private void saveFile(String src, String dst) {
		try {
			new File(Const.sdcardAppSnapshotDir).mkdirs();
			Tools.copyFile(new File(src), new File(dst));
		} catch (IOException e) {
			Log.e("APP MAIN", "not saved: " + dst + " " + e);
		}
	}

	// The photo has been shown: back to the display screen on the same face.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SHARE_PHOTO) swtStartToDisp(dispFaceIndex);
	}
}
