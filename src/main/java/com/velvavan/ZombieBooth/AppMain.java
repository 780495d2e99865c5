/*
 * Runs the whole app as one Activity. It creates the start, info, display and items screens and
 * swaps between them, and they all share state through PartsSet. onCreate must set the storage
 * folders in Const before the PartsSet checks and the first screen, because those read saved
 * settings and files from them. Other activities are started with the REQUEST_ codes, and
 * onActivityResult routes each result: a picked or saved picture goes through ConfirmAct, becomes
 * a face's background, and opens on the display screen. Renderer callbacks arrive on the GL thread
 * and are posted to the UI thread before they reach the display screen.
 */
package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.velvavan.iap3.util.IabHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

// The one Activity: it loads the saved state and switches between the screens.
public class AppMain extends Activity {
	/**
	 * The screen objects. infoAct and itemsViewAct are created on first use and reloaded after
	 * that, while dispAct is replaced for each face and cleared when the display screen is left.
	 */
	StartAct startAct = null;
	InfoAct infoAct = null;
	DispAct dispAct = null;
	ItemsViewAct itemsViewAct = null;
	// The face the display screen shows.
	private int dispFaceIndex = 0;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult, so
	 * each must be distinct.
	 */
	private static final int REQUEST_SHARE_PHOTO = 1;
	private static final int REQUEST_PICK_PHOTO = 2;
	private static final int REQUEST_CONFIRM_NEW = 3;
	private static final int REQUEST_CONFIRM_EDIT = 4;

	// Set while another app or the store is in front.
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PartsSet.appMainInst = this;

		// Data and work folders live under external storage, and the snapshot folder sits in the
		// shared Pictures directory. mkdirs creates any missing parents and does nothing when the
		// folders already exist.
		Const.sdcardAppDataDir = Environment.getExternalStorageDirectory().getPath() + "/ZombieBooth";
		Const.sdcardAppWorkDir = Const.sdcardAppDataDir + "/work";
		Const.sdcardAppSnapshotDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/ZombieBooth";
		new File(Const.sdcardAppWorkDir).mkdirs();
		new File(Const.sdcardAppSnapshotDir).mkdirs();

		// The checks load saved state into PartsSet. updateItemVersion runs only when
		// checkItemVersion found the stored version not met, and it runs before the items status
		// list and face table are read.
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
			// Scales from a 320-pixel-wide layout: on a 720-pixel-wide screen baserat is 2.25, so
			// the ad base is (int)112.5 = 112 pixels high.
			float baserat = getWindowManager().getDefaultDisplay().getWidth() / 320f;
			RelativeLayout base = new RelativeLayout(this);
			// The ad fills the base, and the base is pinned to the bottom of whichever
			// RelativeLayout it is later added to.
			base.addView(new AdView(this), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(50 * baserat));
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			base.setLayoutParams(lp);
			PartsSet.admobAdviewBase = base;
		}

		// The start screen is the first one shown.
		startAct = new StartAct(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks that the activity left the foreground, so onResume can tell a return from the
		// first start.
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			// Back from another app or the store: a partner may have been installed meanwhile.
			paused = false;
			PartsSet.checkInstallations(this);
			// currIntent uses the same screen values as onKeyDown. The start screen must have
			// built its views before a bonus is processed on it.
			if (PartsSet.currIntent == 2 && startAct.viewInitialized) startAct.processInstallationBonus(1);
			if (PartsSet.currIntent == 19) infoAct.processInstallationBonus(1);
		}
		// Runs on every resume, including the first one after onCreate.
		PartsSet.checkSSPItems(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled per screen. On the info screen it returns to the start screen; on the
		// items and display screens it taps that screen's back button so the usual handler runs;
		// anywhere else the platform default finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && PartsSet.currIntent == 19) {
			dismissInfo();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && PartsSet.currIntent == 13) {
			pressButton(PartsSet.itemsViewBackBtn);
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
		// The platform's managed dialogs call this once per id and keep the result, so anything
		// that changes between showings is set in onPrepareDialog instead.
		switch (id) {
		case 2:
			return progressDialog("Loading the face...");
		case 12:
			return progressDialog("Capturing...");
		case 304:
			// Only the movie dialog can be cancelled. Both its button and the back key stop the
			// synthesis.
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
			return yesNoDialog("Discard the changes?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					itemsViewAct.dismiss(0);
				}
			});
		case 407:
			// The message is filled in by onPrepareDialog. Confirming records that coin use was
			// confirmed before the items screen goes on.
			return yesNoDialog("", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PartsSet.markCoinConsumptionConfirmed(AppMain.this);
					itemsViewAct.confirmItemsViewNext();
				}
			});
		case 434:
			return messageDialog("Edit", "The sample face cannot be edited.");
		case 111:
			return messageDialog("Delete", "The sample face cannot be deleted.");
		case 414:
			return yesNoDialog("Delete this face?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes the face the display screen was opened with, then leaves that
					// screen.
					PartsSet.deleteModelAtIndex(dispFaceIndex, AppMain.this);
					pressHomeButton();
				}
			});
		case 437:
			return messageDialog("Virus", "This is your virus count. The present gives one more virus every day, and the \"+\" gets more.");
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
		// Ids not listed give no dialog.
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing, so the price follows the current selection, for example "Use
		// 30 coins?".
		if (id == 407) ((AlertDialog)dialog).setMessage("Use " + itemsViewAct.currentPriceAll + " coins?");
	}

	private Dialog messageDialog(String title, String msg) {
		return new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("OK", null).create();
	}

	private Dialog progressDialog(String msg) {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(msg);
		// Back cannot close it; it stays up until it is dismissed.
		pd.setCancelable(false);
		return pd;
	}

	// Leaves the display screen as its home button does: that button's handler releases the GL
	// view and refuses while a face loads.
	private void pressHomeButton() {
		pressButton(PartsSet.dispBackBtn);
	}

	// A tap on a screen's button, so that its own handler does the job.
	private void pressButton(View button) {
		// A down event then an up event, both at the view's top-left corner and with the same
		// timestamp, reach the button's own touch handling as one tap.
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	// Asks whether to get a missing partner app for its bonus; Yes opens its store page.
	private Dialog getAppDialog(final int id, String appname) {
		return yesNoDialog(appname + " is not installed. Get it and receive a bonus?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog id picks the store page; any other id, here 606, falls through to the
				// last one.
				if (id == 429) gotoAAWebsite();
				else if (id == 430) gotoHBFreeWebsite();
				else if (id == 432) gotoVBWebsite();
				else if (id == 604) gotoHFWebsite();
				else gotoMBWebsite();
			}
		});
	}

	// Yes does the given job, No only closes.
	private Dialog yesNoDialog(String msg, DialogInterface.OnClickListener yes) {
		return new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("Yes", yes).setNegativeButton("No", null).create();
	}

	// The virus store: a list of the packs; a choice starts its purchase.
	public void swtStartToVirus() {
		// Names and SKUs are parallel arrays, so the chosen row's position selects both, and they
		// are set on PartsSet before the purchase starts.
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
		// Only the row position is passed on; the pack is picked from it by the purchase code.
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
		// Only the screen now in front is refreshed.
		if (PartsSet.currIntent == 2 && startAct.viewInitialized) {
			startAct.updateVirusLabel();
			startAct.updateBottomPosition();
		}
		if (PartsSet.currIntent == 13) itemsViewAct.updateCoinsLabel();
	}

	private void gotoStore(String pkgname) {
		// Opens the package's page in the store app through a view intent.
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
		// The info screen is built once and reloaded on later visits.
		if (infoAct == null) infoAct = new InfoAct(this);
		else infoAct.reload();
	}
	public void dismissInfo() {
		startAct.reload();
	}
	// The saved faces as a list; the chosen one opens on the display screen.
	public void displayGallery() {
		String[] names = new String[PartsSet.FaceListNum];
		// Face names are stored under the keys zdata_0 up to zdata_(FaceListNum-1), so a row's
		// position is the face index.
		for (int i = 0; i < names.length; i++) names[i] = PartsSet.FaceTable.get("zdata_" + i);
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				swtStartToDisp(which);
			}
		}).show();
	}
	public void swtStartToDisp(int index) {
		// The index is remembered so dialogs, sharing and editing act on the same face. Each visit
		// builds a new display screen.
		dispFaceIndex = index;
		dispAct = new DispAct(this, index);
	}
	public void swtDispToStart() {
		// Once dispAct is null, late renderer callbacks below do nothing.
		dispAct = null;
		startAct.reload();
	}

	// The renderer calls these on the GL thread; the display screen gets them on the UI thread.
	public void reloadFaceFinished() {
		// runOnUiThread only posts the work, and the display screen may be gone by the time it
		// runs, hence the null check.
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

	public void displayItemsView(int index) {
		// Built once and later reloaded with the current display screen, since that screen is
		// replaced for each face.
		if (itemsViewAct == null) itemsViewAct = new ItemsViewAct(this, dispAct, index);
		else itemsViewAct.reload(index, dispAct);
	}
	public void swtItemToDisp() {
		// Marks the display screen as current again and gives it a light reload.
		PartsSet.currIntent = 3;
		dispAct.reloadLight();
	}
	// The share screens are not in the program: the photo is saved and shown, the movie saved.
	public void displaySharePhoto(String tmpJpg, String savePath) {
		// The file is copied to its save path before the viewer starts with that path. If the copy
		// fails, the failure is logged and the viewer still starts.
		saveFile(tmpJpg, savePath);
		Intent intent = new Intent(this, FBActivity.class);
		intent.putExtra("imgname", savePath);
		startActivityForResult(intent, REQUEST_SHARE_PHOTO);
	}
	public void displayShareMovie(String tmpName, String saveName) {
		saveFile(tmpName, saveName);
		// After the movie is saved, the display screen opens again on the same face.
		swtStartToDisp(dispFaceIndex);
	}

	private void saveFile(String src, String dst) {
		try {
			// The snapshot folder is created again in case it was removed after start.
			new File(Const.sdcardAppSnapshotDir).mkdirs();
			Tools.copyFile(new File(src), new File(dst));
		} catch (IOException e) {
			Log.e("APP MAIN", "not saved: " + dst + " " + e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SHARE_PHOTO) {
			// The photo has been shown: back to the display screen on the same face.
			swtStartToDisp(dispFaceIndex);
		} else if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
			try {
				// decodeStream returns null for data that is not a picture; that case is logged
				// and dropped. Otherwise the picture is re-encoded as JPEG at quality 90 into the
				// confirm file, so ConfirmAct always gets a JPEG.
				Bitmap picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				if (picked == null) {
					Log.e("APP MAIN", "picked file is no picture: " + data.getData());
					return;
				}
				FileOutputStream out = new FileOutputStream(confirmJpgPath());
				picked.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				startConfirm(REQUEST_CONFIRM_NEW);
			} catch (IOException e) {
				Log.e("APP MAIN", "picked image not read: " + e);
			}
		} else if (requestCode == REQUEST_CONFIRM_NEW) {
			if (resultCode == RESULT_OK) {
				// A new face is named yyyyMMdd-HHmmss from the current local time.
				String facename = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
				// The face is added to the list first so its index is known. Its background is
				// then saved under its name before the display screen opens it.
				int index = PartsSet.addFaceToListTable(this, facename);
				saveBackground(data, facename);
				swtStartToDisp(index);
			} else {
				// A cancelled confirmation returns to the start screen.
				startAct.reload();
			}
		} else if (requestCode == REQUEST_CONFIRM_EDIT) {
			// Whether or not the edit was confirmed, the display screen is current again. On
			// confirm the background is overwritten, the current display screen is left through
			// its home button, and a new one opens on the same face.
			PartsSet.currIntent = 3;
			if (resultCode == RESULT_OK) {
				saveBackground(data, PartsSet.FaceTable.get("zdata_" + dispFaceIndex));
				pressHomeButton();
				swtStartToDisp(dispFaceIndex);
			}
		}
	}

	// A new face from a picture: the system picker, then ConfirmAct places it.
	public void swtStartToSelect() {
		// The user can pick an image from any app that offers one, and the result returns as
		// REQUEST_PICK_PHOTO.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK_PHOTO);
	}

	// ConfirmAct on the face's saved picture.
	public void gotoEdit2Process() {
		try {
			// ConfirmAct edits a copy of the face's saved background in the confirm file. If the
			// copy fails, nothing starts.
			Tools.copyFile(new File(bgPath(PartsSet.FaceTable.get("zdata_" + dispFaceIndex))), new File(confirmJpgPath()));
			startConfirm(REQUEST_CONFIRM_EDIT);
		} catch (IOException e) {
			Log.e("APP MAIN", "face picture not read: " + e);
		}
	}

	private String confirmJpgPath() {
		return Const.sdcardAppWorkDir + "/confirm.jpg";
	}

	private String bgPath(String facename) {
		return Const.sdcardAppDataDir + "/" + facename + "_bg.data";
	}

	private void startConfirm(int requestCode) {
		Intent intent = new Intent(this, ConfirmAct.class);
		// ConfirmAct gets the confirm file and fixed values: 1 for key.camera.or.album and 0 for
		// both orientations.
		intent.putExtra("key.jpeg.name", confirmJpgPath());
		intent.putExtra("key.camera.or.album", 1);
		intent.putExtra("key.orientation", 0);
		intent.putExtra("key.exif.orientation", 0);
		startActivityForResult(intent, requestCode);
	}

	// The picture drawn as placed in ConfirmAct onto a screen-sized bitmap: the face's background.
	private void saveBackground(Intent data, String facename) {
		Bundle bdl = data.getExtras();
		// ConfirmAct returns its screen size, the scale at which it showed the picture, and the
		// user's added transform as matrix values.
		float rat = bdl.getFloat("key.confirm.screen.bmp.ratio");
		float w = bdl.getFloat("key.confirm.screen.w");
		float h = bdl.getFloat("key.confirm.screen.h");
		Bitmap photo = BitmapFactory.decodeFile(confirmJpgPath());
		Matrix org = new Matrix();
		// The translation centres the picture, scaled by rat, on the screen. For example, a
		// 1000x800 picture with rat 0.48 on a 480x800 screen is offset by 240 - 240 = 0 and 400 -
		// 192 = 208.
		PartsSet.setMatrix(org, rat, 0, 0, rat, 0.5f * w - 0.5f * rat * photo.getWidth(), 0.5f * h - 0.5f * rat * photo.getHeight());
		Matrix add = new Matrix();
		add.setValues(bdl.getFloatArray("key.matrix.elements"));
		Matrix curr = new Matrix();
		// The user's transform from ConfirmAct is combined with the starting placement.
		PartsSet.multMatrix(curr, add, org);
		// The background has the confirm screen's size truncated to whole pixels, and bitmap
		// filtering smooths the scaled picture.
		Bitmap bg = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);
		new Canvas(bg).drawBitmap(photo, curr, new Paint(Paint.FILTER_BITMAP_FLAG));
		try {
			FileOutputStream out = new FileOutputStream(bgPath(facename));
			// The file is JPEG at quality 90 despite its .data name. bgPath gives the same file
			// that gotoEdit2Process reads back.
			bg.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.e("APP MAIN", "face picture not saved: " + e);
		}
	}
}
