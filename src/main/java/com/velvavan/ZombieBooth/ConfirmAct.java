/*
 * Shows a just-taken or album photo full screen so the user can pan, pinch-zoom and quarter-turn
 * it before accepting. onCreate reads the file name and orientation flags from the intent. Each
 * onResume then lays out the bars, reloads the JPEG, turns its pixels upright once and rewrites
 * the file, and wires the buttons. The fitted base placement lives in PartsSet.imageOrgMatrix and
 * the user's edits in PartsSet.imageAddMatrix, which updateImageViewPosition rebuilds from the
 * shared offset, zoom and angle fields. Pressing OK returns the edit matrix with the fit ratio and
 * the screen size.
 */
package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;

public class ConfirmAct extends Activity{

	String jpgFileName = null;
	
	/**
	 * Zero means the photo came from the camera and any other value an album image; it picks which
	 * orientation rule setPhotoImage uses.
	 */
	int isAlbumImage = 0;
	/**
	 * Device orientation code (0 to 3) at capture and the EXIF orientation flag, both read from
	 * the intent; setPhotoImage only tests the EXIF value against zero.
	 */
	int orientationAtShot = 0;
	int orientationExif = 0;
	
	float screenWidth;
	float screenHeight;
	int bmpWidth;
	int bmpHeight;
	
	/**
	 * Screen height divided by the upright bitmap height, set in setPhotoImage and sent back with
	 * the OK result.
	 */
	private float screenBmpRatio = 1.0f;
	
	// SCALING by TOUCH.
	private float refScreenSize = 500.0f;
	/**
	 * Together with refScreenSize above, holds the screen and bitmap heights that the fit in
	 * setPhotoImage is based on.
	 */
	private float refBmpSize = 500.0f;
	/**
	 * Parity of completed quarter turns (0 or 1), recomputed by updateImageViewPosition.
	 */
	private int currentMajor = 0;
	private boolean replaceWH = false;
	
	// TOUCH EVENT.
	private int pointerId0;
	/**
	 * Pointer ids of the first and second finger; ids stay fixed while fingers move, so each move
	 * looks up the current index with findPointerIndex.
	 */
	private int pointerId1;
	
	/**
	 * Finger count seen at the last move; a move applies a delta only when the count is unchanged,
	 * so adding or lifting a finger never makes the image jump. Starts at 0, so the very first
	 * move only records positions.
	 */
	private int  touchNumber = 0;
	private float[] touchP0 = new float[2];
	/**
	 * Last positions of the two fingers, the reference that each move's delta is measured from.
	 */
	private float[] touchP1 = new float[2];

	// Set once the file has been turned upright, so a resume does not turn it again.
	private boolean photoTurned = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		PartsSet.currIntent = 9;
		
		Intent intent = getIntent();
		Bundle bdl = intent.getExtras();
		// getExtras returns null when the launching intent carries no extras, so the caller must
		// always supply them or this line throws.
		jpgFileName = bdl.getString("key.jpeg.name");
		
		isAlbumImage = bdl.getInt("key.camera.or.album");
		orientationAtShot = bdl.getInt("key.orientation");
		orientationExif = bdl.getInt("key.exif.orientation");
		
		// SET Flag for FULL SCREEN.
		getWindow().addFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm);
		
		// Get Screen width/height;
		Display disp = getWindowManager().getDefaultDisplay();
		// Raw pixel size of the default display; all bar sizes and the image fit derive from these
		// two values.
		screenWidth = disp.getWidth();
		screenHeight = disp.getHeight();
		
		// Image offset and Zoom values.
		PartsSet.imageOffX = 0.0f;
		PartsSet.imageOffY = 0.0f;
		PartsSet.imageZoom = 1.0f;
		PartsSet.rotationAngle = 0.0f;
	}

	protected void onPause(){
		Log.e("CONFIRM ACT","on pause");
		super.onPause();
		
		// onResume reads the file again and builds a new bitmap, so nothing displayed needs to
		// survive the pause.
		PartsSet.deleteConfirmBitmap();
		PartsSet.releaseConfirmBitmap();
	}
	
	protected void onResume(){
		super.onResume();
		PartsSet.releaseCameraBitmap();
		PartsSet.releaseAlbumFacebook();

		// Order matters: alignParts looks up the rotate button, its overlay and the red OK overlay
		// that setButtonFunctions attaches listeners to or changes.
		alignParts();
		setPhotoImage();
		setButtonFunctions();
	}
	
	/**
	 * Loads the JPEG, turns its pixels upright (on the first call only) and overwrites the file
	 * with them at quality 90. It then shows the result fitted to the screen height.
	 */
	private void setPhotoImage(){
		float basescale = 320.0f;
		float scale = screenWidth/basescale;
		
		Bitmap imgbmp = PartsSet.getCachedBitmapWithFile(jpgFileName, "imagecache.key.confirm.photo.image", true);
		int bmpw = imgbmp.getWidth();
		int bmph = imgbmp.getHeight();
		Log.e("CONFIRM","bmp w h : " + bmpw + " " +  bmph);
		
		// Pick how the pixels are turned, from the EXIF flag and the device orientation at shot.
		int changedir = 0;
		
		// changedir codes: 0 copies as is, 2 is a half turn, -1 a clockwise quarter turn, 1 a
		// counter-clockwise quarter turn. For a camera photo the two tables map orientation 0 to 3
		// onto a code, and a nonzero EXIF flag shifts every case; e.g. orientation 1 gives 1
		// without EXIF but 2 with it.
		if (isAlbumImage == 0) {
			Log.e("EXIF ORIENTATION : " , ""+orientationExif);
			Log.e("DEVICE ORIENTATION : " , ""+orientationAtShot);

			if(orientationExif == 0){
				if(orientationAtShot == 0){
					changedir = -1;
				}else if(orientationAtShot == 1){
					changedir = 1;
				}else if(orientationAtShot == 2){
					changedir = 0;
				}else { // ==3
					changedir = 2;
				}

			}else {
				if(orientationAtShot == 0){
					changedir = 0;
				}else if(orientationAtShot == 1){
					changedir = 2;
				}else if(orientationAtShot == 2){
					changedir = 1;
				}else { // ==3
					changedir = -1;				
				}
			}
		} else {
			// ONLY 0 DEGREE ...
			PartsSet.rotationAngle = 0.0f;
			// Album image: only landscape pictures are turned, one quarter clockwise, so they come
			// out portrait; portrait ones stay as they are.
			if(bmpw > bmph){
				changedir = -1;
			}
		}

		// After the first successful rewrite the file already holds upright pixels, so later
		// resumes copy them unchanged.
		if (photoTurned) {
			changedir = 0;
		}

		int bmpw2;
		int bmph2;
		// A quarter turn swaps width and height; no turn and a half turn keep them.
		if(changedir == 0){
			bmpw2 = bmpw;
			bmph2 = bmph;
		}else if(changedir == 2){
			bmpw2 = bmpw;
			bmph2 = bmph;
		}else {
			bmpw2 = bmph;
			bmph2 = bmpw;
		}
		File jpgfile = new File(jpgFileName);
		if(jpgfile.exists()){
			// The file is removed before the new pixels are written to the same path.
			jpgfile.delete();
		}
		
		Bitmap imgbmp2 = Bitmap.createBitmap(bmpw2, bmph2 , Bitmap.Config.ARGB_8888);
		int srcX = 0, srcY = 0;
		
		// Each branch fills every destination pixel from its mapped source position; the loops are
		// bounded by the destination size.
		if(changedir == 0){
			for(int j = 0; j < bmph2; j++){
				srcY = j;
				for(int i = 0; i < bmpw2; i++){
					srcX = i;
					// AUTO-ORIENT NOT NECESSARY.
					imgbmp2.setPixel(i, j, imgbmp.getPixel(srcX,srcY));
				}
			}			
		}else if(changedir == 2){
			for(int j = 0; j < bmph2; j++){
				srcY = bmph2 - 1 - j;
				for(int i = 0; i < bmpw2; i++){
					srcX = bmpw2 - 1 - i;
					// ROTATE 180 DEGREES.
					imgbmp2.setPixel(i, j, imgbmp.getPixel(srcX,srcY));
				}
			}			
		}else if(changedir == -1){
			for(int j = 0; j < bmph2; j++){
				for(int i = 0; i < bmpw2; i++){
					// Destination row j comes from source column j read from the bottom up, a
					// clockwise quarter turn; e.g. destination (0,0) takes source (0, bmph-1), the
					// bottom-left corner.
					srcX = j;  srcY = bmph - 1 - i;
					// AUTO-ORIENT
					imgbmp2.setPixel(i, j, imgbmp.getPixel(srcX,srcY));
				}
			}			
		}else {
			for(int j = 0; j < bmph2; j++){
				for(int i = 0; i < bmpw2; i++){
					// Destination row j comes from source column bmpw-1-j read top down, a
					// counter-clockwise quarter turn; destination (0,0) takes source (bmpw-1, 0),
					// the top-right corner.
					srcX = bmpw - 1 - j;  srcY = i;
					// AUTO-ORIENT
					imgbmp2.setPixel(i, j, imgbmp.getPixel(srcX,srcY));
				}
			}			
		}
		
		// On any exception the method returns before the view is set up and photoTurned stays
		// false, so the next resume tries the turn again.
		try(FileOutputStream fos = new FileOutputStream(jpgFileName)){
		imgbmp2.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		photoTurned = true;
		// From here on the sizes describe the upright bitmap.
		bmpw = bmpw2;
		bmph = bmph2;

		System.gc();

		PartsSet.confirmImage = (ImageView)findViewById(R.id.confirm_img);
		PartsSet.confirmImage.setImageBitmap(imgbmp2);
		// MATRIX scale type makes the view draw the bitmap through the image matrix set below
		// instead of fitting it itself.
		PartsSet.confirmImage.setScaleType(ImageView.ScaleType.MATRIX);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.width = (int)(screenWidth);
		lp.height = (int)(screenHeight);
		PartsSet.confirmImage.setLayoutParams(lp);

		replaceWH = false;
		// Only the angle is reset here; offset and zoom keep their current values, since within
		// this class only onCreate clears them.
		PartsSet.rotationAngle = 0.0f;

		// SCALING BASE SCALE.
		float rat = screenHeight/bmph; 
		
		// The fit is by height: rat scales the bitmap height to the screen height and the width
		// follows, so a wide image can overflow the sides.
		refBmpSize = bmph; // SCALING BY HEIGHT.
		refScreenSize = screenHeight;
		screenBmpRatio = rat;
		
		// INITIAL OFFSET.
		float offx;
		float offy;
		// Centers the scaled image; e.g. a 1200x1600 bitmap on a 480x800 screen gives rat 0.5, a
		// 600x800 image, offx 240 - 300 = -60 and offy 0, so 60 pixels hang off each side.
		offx = 0.5f * screenWidth  - (0.5f * rat * bmpw);
		offy = 0.5f * screenHeight   - (0.5f * rat * bmph);
		
		
		// Scaled size, offset and screen center are shared through PartsSet; the center is the
		// pivot that updateImageViewPosition turns and zooms about.
		PartsSet.imageOrgW = bmpw * rat;
		PartsSet.imageOrgH = bmph * rat;
		PartsSet.imageOrgOffX = offx;
		PartsSet.imageOrgOffY = offy;
		PartsSet.imageOrgCenterX = 0.5f * screenWidth;
		PartsSet.imageOrgCenterY = 0.5f * screenHeight;
		
		// INIT MATRICES.
		float scaleX = rat;
		float skewY = 0.0f;
		float skewX = 0.0f;
		float scaleY = rat;
		float transX = offx;
		float transY = offy;
		
		// Base matrix: uniform scale rat plus the centering offset; it stays fixed while the user
		// edits.
		PartsSet.imageOrgMatrix = new Matrix();
		PartsSet.setMatrix(PartsSet.imageOrgMatrix, 
				scaleX, skewY, skewX, scaleY, transX, transY);
		
		// The edit matrix starts as identity, so the first combined matrix equals the base.
		PartsSet.imageAddMatrix = new Matrix();
		
		PartsSet.setMatrix(PartsSet.imageAddMatrix, 
				1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f);
		
		PartsSet.imageCurrMatrix = new Matrix();
		PartsSet.multMatrix(PartsSet.imageCurrMatrix,
				PartsSet.imageAddMatrix,
				PartsSet.imageOrgMatrix);
		PartsSet.confirmImage.setImageMatrix(PartsSet.imageCurrMatrix);
		// Applies any offset and zoom still held in PartsSet on top of the new base.
		updateImageViewPosition();
	}
	
	private void alignParts(){
		float basescale = 320.0f;
		
		// All bar and button sizes are given on a 320-unit-wide baseline and scaled by
		// screenWidth/320.
		float baserat = screenWidth / basescale;
		
		// TOP AND BOTTOM BAR.
		PartsSet.confirmTopBarBg = (ImageView)findViewById(R.id.confirm_topbar_bg);
		PartsSet.confirmBottomBarBg = (ImageView)findViewById(R.id.confirm_btmbar_bg);
		
		// BUTTONS.
		PartsSet.confirmOk = (Button)findViewById(R.id.confirm_ok);
		PartsSet.confirmOk.setBackgroundResource(R.drawable.bt);
		PartsSet.confirmCancel = (Button)findViewById(R.id.confirm_cancel);
		PartsSet.confirmCancel.setBackgroundResource(R.drawable.bt_back);

		PartsSet.confirmOkRed = (ImageView)findViewById(R.id.confirm_ok_red);
		PartsSet.confirmOkRed.setImageBitmap(PartsSet.getCachedBitmap(R.drawable.bt_red,
				"imagecache.key.round.rect.button.base.red",
				true,
				this));
		PartsSet.confirmOkRed.setClickable(false);
		// The red overlay is hidden with alpha 0 and not clickable; the OK touch listener shows it
		// only while the button is pressed.
		PartsSet.confirmOkRed.setAlpha(0);
		
		// TOP BAR.
		RelativeLayout.LayoutParams lpTopbar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpTopbar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		lpTopbar.width = (int)(screenWidth);
		// e.g. on a 480-pixel-wide screen the top bar is 480*44/320 = 66 pixels and the bottom bar
		// 480*56.5/320 = 84.75, truncated to 84.
		lpTopbar.height = (int)(screenWidth * 44.0 / 320.0);
		lpTopbar.leftMargin = 0;
		lpTopbar.topMargin = 0;
		
		PartsSet.confirmTopBar = (RelativeLayout)findViewById(R.id.confirm_topbar);
		PartsSet.confirmTopBar.setLayoutParams(lpTopbar);
		
		RelativeLayout.LayoutParams lpBottombar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpBottombar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		lpBottombar.width = (int)(screenWidth);
		lpBottombar.height = (int)(screenWidth * 56.5 / 320.0);
		lpBottombar.leftMargin = 0;
		lpBottombar.bottomMargin = 0;
		
		PartsSet.confirmBottomBar = (RelativeLayout)findViewById(R.id.confirm_btmbar);
		PartsSet.confirmBottomBar.setLayoutParams(lpBottombar);
		
		// OK BUTTON.
		float wdefsize = 90.0f;
		float hw_rat = 0.47692308f;
		RelativeLayout.LayoutParams lpOk= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOk.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpOk.addRule(RelativeLayout.CENTER_VERTICAL);
		lpOk.width = (int)(screenWidth * wdefsize / basescale);
		// Height keeps the button's aspect: a 480-pixel screen gives width 135 and height
		// 135*0.47692308 ≈ 64.4, truncated to 64.
		lpOk.height = (int)(lpOk.width * hw_rat);
		PartsSet.confirmOk = (Button)findViewById(R.id.confirm_ok);
		PartsSet.confirmOk.setLayoutParams(lpOk);
		// The red overlay shares the same params, so it sits exactly over the OK button.
		PartsSet.confirmOkRed.setLayoutParams(lpOk);
		
		// BACK BUTTON
		RelativeLayout.LayoutParams lpCancel = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpCancel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpCancel.addRule(RelativeLayout.CENTER_VERTICAL);
		lpCancel.width = (int)(screenWidth * 50.0 / basescale);
		lpCancel.height = (int)(screenWidth * 30.0f / basescale);
		lpCancel.leftMargin = (int)(screenWidth * 4.0 / basescale);
		PartsSet.confirmCancel = (Button)findViewById(R.id.confirm_cancel);
		PartsSet.confirmCancel.setLayoutParams(lpCancel);
		
		// ROTATE 90
		PartsSet.confirmRotBase = (RelativeLayout)findViewById(R.id.confirm_rot90_base);
		PartsSet.confirmRot90 = (Button)findViewById(R.id.confirm_rot90);
		PartsSet.confirmRot90.setBackgroundResource(R.drawable.bt_normal);
		PartsSet.confirmRot90Overlay = (ImageView)findViewById(R.id.confirm_rot90_ovly);
		PartsSet.confirmRot90Overlay.setImageResource(R.drawable.icon_rotate);
		
		RelativeLayout.LayoutParams lp90 = PartsSet.getRLLParams(38.0f, 38.0f, 320.0f, screenWidth);
		lp90.addRule(RelativeLayout.CENTER_VERTICAL);
		lp90.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp90.rightMargin = (int)(7.0f * baserat);
		PartsSet.confirmRotBase.setLayoutParams(lp90);
		
		RelativeLayout.LayoutParams lp90o = PartsSet.getRLLParams(24.0f, 24.0f, 320.0f, screenWidth);
		lp90o.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp90o.addRule(RelativeLayout.CENTER_VERTICAL);
		lp90.bottomMargin = (int)(12.0f * baserat);
		lp90.leftMargin = (int)(16.0f * baserat);
		PartsSet.confirmRot90Overlay.setLayoutParams(lp90o);

		
	}

	private void setButtonFunctions(){
		PartsSet.confirmCancel = (Button)findViewById(R.id.confirm_cancel);
		PartsSet.confirmCancel.setOnClickListener(
			new View.OnClickListener(){
				public void onClick(View v){
					// Finishing without setResult leaves the default RESULT_CANCELED for the
					// caller.
					finish();
				}
			}
		);

		PartsSet.confirmOk = (Button)findViewById(R.id.confirm_ok);
		PartsSet.confirmOk.setOnTouchListener(
			new View.OnTouchListener(){
				public boolean onTouch(View view, MotionEvent event){
		 			int action = event.getAction();
					if(action == MotionEvent.ACTION_DOWN){
			 			PartsSet.confirmOk.setBackgroundResource(R.drawable.bt_on);
			 			// Pressed look: swap the background and reveal the red overlay; UP and
			 			// CANCEL restore both.
			 			PartsSet.confirmOkRed.setAlpha(255);
					}else if (action == MotionEvent.ACTION_UP){
			 			PartsSet.confirmOk.setBackgroundResource(R.drawable.bt);
			 			PartsSet.confirmOkRed.setAlpha(0);
						
						float rtnarray[] = new float[9];
						// Only the user's edit matrix is returned, not the fitted base; the ratio
						// and screen size sent with it describe that base fit.
						PartsSet.imageAddMatrix.getValues(rtnarray);

						Intent intent = new Intent();
						
						Bundle bundle = new Bundle();
						bundle.putFloatArray("key.matrix.elements", rtnarray);
						bundle.putFloat("key.confirm.screen.bmp.ratio", screenBmpRatio);
						bundle.putFloat("key.confirm.screen.w",screenWidth);
						bundle.putFloat("key.confirm.screen.h",screenHeight);
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else if (action == MotionEvent.ACTION_CANCEL){
			 			PartsSet.confirmOk.setBackgroundResource(R.drawable.bt);
			 			PartsSet.confirmOkRed.setAlpha(0);
					}
					// Returning false leaves the event to the button's own touch handling.
					return false;
				}
			}
		);
		
		PartsSet.confirmRot90.setOnTouchListener(
			new View.OnTouchListener(){
				public boolean onTouch(View view, MotionEvent event){
					int action = event.getAction();
					if(action == MotionEvent.ACTION_DOWN){
						PartsSet.confirmRot90Overlay.setAlpha(64);
					}else if(MotionEvent.ACTION_CANCEL == action){
						PartsSet.confirmRot90Overlay.setAlpha(255);
					}else if(MotionEvent.ACTION_UP == action){
						PartsSet.confirmRot90Overlay.setAlpha(255);
						// The turn fires on release only; a cancelled touch just restores the
						// icon.
						rotate90();
					}
					return false;
				}
			}
		);
	}

	private void rotate90 (){
		// Subtracts a quarter turn (π/2 radians) from the shared angle and redraws about the
		// screen center.
		PartsSet.rotationAngle -= 1.5707964f;
		updateImageViewPosition();
	}
	
	private void updateImageViewPosition(){
		Matrix RotM;
		float sn;
		float cs;
		float scaleX;
		float scaleY;
		float skewX;
		float skewY;
		float transX;
		float transY;
		
		RotM = new Matrix();
		sn = (float)Math.sin(PartsSet.rotationAngle);
		cs = (float)Math.cos(PartsSet.rotationAngle);
		float imageOffX = PartsSet.imageOffX;
		float imageOffY = PartsSet.imageOffY;
		
		// Folding the zoom into sine and cosine gives a single rotate-and-scale matrix.
		sn *= PartsSet.imageZoom;
		cs *= PartsSet.imageZoom;
		
		scaleX = cs;
		skewY = sn;
		skewX = -sn;
		scaleY = cs;
		
		// Rotate and zoom around the original image center, then add the offset.
		float centerX = PartsSet.imageOrgCenterX;
		float centerY = PartsSet.imageOrgCenterY;
		// Translation keeps the center point in place before the offset is added; e.g. at angle 0,
		// zoom 2 and centerX 240, transX = -480 + 240 = -240, and x = 240 maps to 2*240 - 240 =
		// 240.
		transX  = -centerX * cs + -centerY * sn + centerX + PartsSet.imageOffX;
		transY = -centerX * -sn + -centerY * cs + centerY + PartsSet.imageOffY;
		
		PartsSet.setMatrix(PartsSet.imageAddMatrix,
				scaleX, skewY, skewX, scaleY, transX, transY);
		
		// The screen matrix is rebuilt from the edit and base matrices on every update, so neither
		// accumulates error.
		PartsSet.multMatrix(PartsSet.imageCurrMatrix,
				PartsSet.imageAddMatrix,
				PartsSet.imageOrgMatrix);
		
		PartsSet.confirmImage.setImageMatrix(PartsSet.imageCurrMatrix);

		// Parity of the number of quarter turns.
		float fmajor = PartsSet.rotationAngle / 1.5707964f;
		if(fmajor < 0.0f){
			fmajor = -fmajor;
		}
		
		// Rounding absorbs float error from repeated subtraction; e.g. an angle of -3π/2 gives
		// 3.0, so 3, and bit 0 leaves 1 (odd); -π gives 2, so 0.
		currentMajor = (int)(fmajor + 0.5f);
		currentMajor &= 0x01;
	}

    // We can be in one of 3 states:
    // INIT
    // D1 
    // D2
    //
    // and we get the following events relevant to multi touch:
    // D1,D2 ACTION_DOWN : get pointer ID.
    // D1 -> MOVE  => move D1 
    // D2 -> MOVE  => move D2
    //     * catch state change
    //     * move D1
    // D2 -> UP  => change to D1 and track
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int count = event.getPointerCount();
		int i = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> 
		MotionEvent.ACTION_POINTER_ID_SHIFT;
		int pid;
	    float touchCP0[] = new float[2];
	    float touchCP1[] = new float[2];
	    float mov[] = new float[2];
	    
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
        	// First finger down: record its id and position as the start reference.
        	pointerId0 = event.getPointerId(0);
        	touchP0[0] = event.getX(0);
        	touchP0[1] = event.getY(0);
        	break;
        }
        case MotionEvent.ACTION_POINTER_DOWN: {
        	// Second finger: its index comes from the action bits; the id is stored because
        	// indices can shift as fingers lift.
        	int pind = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        	pid = event.getPointerId(pind);
        	pointerId1 = pid;
        	touchP1[0] = event.getX(pind);
        	touchP1[1] = event.getY(pind);
            break;
        }
        case MotionEvent.ACTION_UP: {
        	break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
        	int pind = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        	pid = event.getPointerId(pind);
        	// If the first finger lifts, the second takes its place, so one-finger panning
        	// continues from its last position.
        	if(pid == pointerId0){
        		pointerId0 = pointerId1;
        		touchP0[0] = touchP1[0];
        		touchP0[1] = touchP1[1];
        	}
            break;
        }
        case MotionEvent.ACTION_MOVE:{
        	int pindex0 = event.findPointerIndex(pointerId0);
        	touchCP0[0] = event.getX(pindex0);
        	touchCP0[1] = event.getY(pindex0);
        	// The second position is read only with two or more fingers down, using the id stored
        	// at the last POINTER_DOWN.
        	if(count >= 2){
        		int pindex1 = event.findPointerIndex(pointerId1);
            	touchCP1[0] = event.getX(pindex1);
            	touchCP1[1] = event.getY(pindex1);
        	}
        	
        	float zo  = 1.0f;
        	float rot = 0.0f;
        	
        	// Deltas apply only when the finger count matches the previous move; the first move
        	// after a change only re-seeds the references.
        	if( count == touchNumber ){
        		if(count == 1){
        			// One finger: pan by the move delta computed in PartsSet.
        			PartsSet.moveValueAtMoveS(touchP0,touchCP0,mov);
        			PartsSet.imageOffX += mov[0];
        			PartsSet.imageOffY += mov[1];
        		}else if(count == 2){
        			// Two fingers: pan by this delta and multiply the zoom by the factor from
        			// zoomValueAtMove; rot stays 0, so pinching never turns the image.
        			PartsSet.moveValueAtMoveD(touchP0,touchP1,
        					touchCP0, touchCP1, mov);
        			
        			zo  = PartsSet.zoomValueAtMove(touchP0,touchP1,
        					touchCP0, touchCP1);
        			
        			PartsSet.imageOffX += mov[0];
        			PartsSet.imageOffY += mov[1];
        			
        			PartsSet.imageZoom *= zo;
        			PartsSet.rotationAngle += rot;
	       		}
        		updateImageViewPosition();
        	}
        	
        	// UPDATE
        	touchNumber = count;
        	
        	// The current positions become the reference for the next move.
        	touchP0[0] = touchCP0[0];
        	touchP0[1] = touchCP0[1];
        	if(count >= 2){
        		touchP1[0] = touchCP1[0];
        		touchP1[1] = touchCP1[1];
        	}
        	break;
        }// move
        }

        return super.onTouchEvent(event);
    }
}
