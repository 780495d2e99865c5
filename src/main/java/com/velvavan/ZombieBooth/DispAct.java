/*
 * Shows one saved face full screen and handles its controls. It inflates the disp layout and sizes
 * its bars and buttons from a 320-unit design width. It puts a GL surface view into the disp_gl
 * area, which renders the face from the face's data file copied to MPFace.data. Touch handlers
 * drive photo capture, video recording and synthesis, random shuffling of free items, and a
 * sliding strip of special items whose on/off flags live in PartsSet statics. An accelerometer
 * listener feeds the renderer and triggers a shuffle on sustained shaking. Construction runs
 * onCreate and then onResume, and onPause drops the sensor listener and the GL view.
 */
package com.velvavan.ZombieBooth;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Works through the AppMain it is given rather than being an activity itself, and keeps shared
 * views in PartsSet static fields so other screens and callbacks can reach them.
 */
public class DispAct {

    /**
     * Host activity used for view lookups, dialogs, resources and screen switches.
     */
    private AppMain appMain = null;
    /**
     * Display size in pixels, read once in onCreate. Layouts here scale design units by
     * screenWidth / 320, so at 720 px wide one unit is 2.25 px.
     */
    public float screenWidth, screenHeight;
    private SensorManager sensorManager = null;    // センサマネージャ
    /**
     * Final and true, so onPause always releases the GL view and onResume always rebuilds it and
     * reloads the face.
     */
    private final boolean releaseGlOnPause = true;

    private static final int CameraModeCamera = 0;
    private static final int CameraModeVideo = 1;

    /**
     * Height in design units kept free under the bottom bar for the ad view when
     * PartsSet.GPIAP_PAYED is false. At 360 px wide it becomes (int)(50 * 1.125) = 56 px of bottom
     * margin.
     */
    private float admobViewHeight = 50.0f;

    private int cameraSwitchLeft0, cameraSwitchLeft1, cameraSwitchBottom, cameraSwitchHeight, cameraSwitchWidth;
    /**
     * Set by reloadFacePartsFromItemsView and cleared by reloadFace and reloadLight. While it is
     * true, reloadFacePartsFinished neither re-enables the shuffle button nor requests a
     * thumbnail.
     */
    private boolean reloadInItemsView = false;

    private int cameraSwitchBaseSize;

    /**
     * Last params built by alignGlAreaToFull. makeFaceForItemsFinished edits its leftMargin, so
     * that method needs this to be built first.
     */
    private RelativeLayout.LayoutParams glAreaLayout = null;

    /**
     * Newest raw accelerometer reading per axis, copied into the renderer's accl fields on each
     * sensor event.
     */
    private float pAxelX = 0.0f;
    private float pAxelY = 0.0f;
    private float pAxelZ = 0.0f;

    /**
     * Current reading scaled by 0.1, compared with the previous scaled reading to detect a shake.
     */
    private float spAxelX = 0.0f;
    private float spAxelY = 0.0f;
    private float spAxelZ = 0.0f;

    /**
     * Scaled reading from the previous event. It starts at zero, so the first event is compared
     * against 0 on every axis.
     */
    private float sppAxelX = 0.0f;
    private float sppAxelY = 0.0f;
    private float sppAxelZ = 0.0f;

    private AcclListener listenerAccl = null;

    /**
     * Created in reloadGLView and set to null in releaseGLView. Handlers check it because the view
     * is gone between onPause and the next onResume.
     */
    private DemoGLSurfaceView mGLView = null;

    /**
     * Blocks a second reloadFace while a load runs, and makes the back button ignore taps. Only
     * reloadFaceFinished clears it.
     */
    private boolean isReloading = false;
    /**
     * Item indices of the face on screen, filled from slots 0 to 4 of checkFaceItems. goShuffle
     * uses -1 when no mouth, eyes, scar or special item is picked.
     */
    private int currentSkinIndex;
    private int currentMouthIndex = -1;
    private int currentEyesIndex = 0;
    private int currentScarIndex = -1;
    private int currentSpIndex = -1;

    /**
     * Params of the special items scroll strip, kept so showSSPView and dismissSSPViewNext can
     * slide it by changing only bottomMargin. alignParts starts it 78 units below the parent's
     * bottom edge.
     */
    private RelativeLayout.LayoutParams itemsBaseLP = null;

    /**
     * True while the special items strip is open. The SSP button toggles on it, and showItemsView
     * closes the strip when it is set.
     */
    public boolean sspDisplaying = false;

    /**
     * Set to the camera or video constant on each release of those buttons.
     */
    private int cameraMode = CameraModeCamera;

    /**
     * Looked up in PartsSet.FaceTable under "zdata_" plus the face index. It names the .data,
     * _thumb.png and _bg.data files and the key under which item choices are saved.
     */
    private String faceName;

    private ProgressDialog progDialog = null;

    /**
     * True while the top and bottom bars are on screen. showBars and hideBars set it before their
     * animations start.
     */
    public boolean displayingBars = true;

    private int alertIdTmp = 0;
    private int dialogTag;

    private RelativeLayout reqViewBase = null;
    private ImageView reqViewPopup = null;
    private Button reqYesBtn = null, reqNoBtn = null;

    /**
     * Design-unit heights. itemGridHeight places the install popup in riseRequireInstallationView.
     */
    float itemGridHeight = 229.0f, itemGridStickHeight = 20.0f;
    float topBarHeight = 50.0f, btmBarHeight = 58.0f;

    private TextView reqTxt = null;

    /**
     * Price code of the item whose install popup is open. The YES handler reads it to choose which
     * website to open.
     */
    public int currentPrice = 0;

    /**
     * Set while sspItemPressed runs. Strip item touches are ignored while it is true.
     */
    private boolean sspLoading = false;

    /**
     * Bound to the looper of the thread that builds this object. Runnables posted from renderer or
     * sensor callbacks run there, so their view changes happen on that thread.
     */
    Handler mHandler = new Handler();
	
    private ProgressBar videoProgbar = null;
    private ProgressBar videoSynthProgbar = null;
	
    /**
     * Filled from the renderer when video synthesis finishes, then handed to the share movie
     * screen.
     */
    private String savedVideoName = null, savedVideoTmpName = null;

    /**
     * Index of the face shown. Index 0 gets different dialogs from the edit and trash buttons than
     * any other index.
     */
    private int faceIndex;

    /**
     * appMain and faceIndex must be stored before onCreate, which reads faceIndex to find faceName
     * and then runs onResume to lay out and load the face at once.
     */
    public DispAct(AppMain ap, int index) {
        appMain = ap;
        faceIndex = index;

        onCreate();
    }

    /**
     * Runs before leaving for the start, share photo and share movie screens. The GL view is
     * dropped here, so coming back needs onResume to rebuild it.
     */
    private void onPause() {
        if (sensorManager != null) {
            // Unregistering stops onSensorChanged from writing into the renderer after the view is
            // released below.
            sensorManager.unregisterListener(listenerAccl);
        }

        if (releaseGlOnPause) {
            releaseGLView();
        }
    }

    private void onResume() {
        PartsSet.releaseStartActBmps();
        PartsSet.releaseGalleryListView();
        PartsSet.releaseItemsViewImages();

        if (PartsSet.splashBG != null) {
            PartsSet.splashBG.setImageBitmap(null);
        }

        // alignParts must run first. It is where dispShuffleBtn, dispSSPBtn, dispCameraBtn,
        // dispVideoBtn and dispTrushBtn are looked up, and initButtons attaches listeners to them
        // without looking them up again.
        alignParts();

        initButtons();

        if (releaseGlOnPause) {
            // Builds a fresh GL view in disp_gl, then starts the face load that shows dialog 2.
            reloadGLandFace();
        }


        float basescale = 320.0f;
        float baserat = screenWidth / basescale;

        // The shared ad view goes into dispbase only when PartsSet.GPIAP_PAYED is false. This
        // matches the extra bottom margin alignParts gives the bottom bar in that case.
        if (!PartsSet.GPIAP_PAYED) {
            /// IAP 対応 ADMOB ADVIEW
            Tools.replaceViewParent(appMain, PartsSet.admobAdviewBase, R.id.dispbase);
        }
    }

    /**
     * The order matters: reloadFace calls methods on mGLView, which reloadGLView creates.
     */
    private void reloadGLandFace() {
        reloadGLView();
        reloadFace();
    }

    private void onCreate() {
        PartsSet.currIntent = 3;

        // Must be set before onResume, which builds every face file path from faceName.
        faceName = PartsSet.FaceTable.get("zdata_" + faceIndex);

        appMain.setContentView(R.layout.disp);

        DisplayMetrics dm = new DisplayMetrics();
        appMain.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Display display = appMain.getWindowManager().getDefaultDisplay();
        // Read once here. Later layout code uses the stored values and does not query the display
        // again.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // The listener is registered before onResume creates mGLView. Until the view exists, each
        // event skips the renderer because of the null check in onSensorChanged.
        initAccSensor();

        onResume();
    }

    /**
     * Reapplies the saved item choices to the existing GL view. Unlike reloadFace, it neither
     * copies the .data file nor shows a dialog. With mGLView null it only resizes the GL area.
     */
    public void reloadLight() {
        // GLView to full screen, then reload the saved face items
        alignGlAreaToFull();

        if (mGLView != null) {
            mGLView.mRenderer.unsetMakeFaceForItemFlag();

            reloadInItemsView = false;

            // checkFaceItems fills this array. Slots 0 to 5 hold skin, mouth, eyes, scar, special
            // and the saved inner-eye index, the same order updateFaceItems receives in
            // sspItemPressed and goShuffle.
            int[] items = new int[16];
            PartsSet.checkFaceItems(faceName, items, appMain);

            currentSkinIndex = items[0];
            currentMouthIndex = items[1];
            currentEyesIndex = items[2];
            currentScarIndex = items[3];
            currentSpIndex = items[4];
            PartsSet.eyeInSavedIndex = items[5];

            // Runs after currentSpIndex is read, because checkFaceSSPItems takes that index.
            PartsSet.checkFaceSSPItems(faceName, currentSpIndex, appMain);

            mGLView.setFacePartsIndex(Const.workDir, currentSkinIndex, currentMouthIndex, currentEyesIndex, currentScarIndex, currentSpIndex, PartsSet.eyeInSavedIndex);
            // reloadInItemsView was cleared above, so the finish callback for this reload
            // re-enables shuffle and asks for a thumbnail.
            mGLView.setReloadFaceParts();
        }
    }

    /**
     * Gives the GL area the full screen size, pinned to the parent's top-left, and keeps the
     * params in glAreaLayout for later edits.
     */
    private void alignGlAreaToFull() {

        glAreaLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        glAreaLayout.width = (int)screenWidth;
        glAreaLayout.height = (int)screenHeight;

        glAreaLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        glAreaLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        PartsSet.glArea.setLayoutParams(glAreaLayout);
        glAreaLayout.leftMargin = - (int)(screenWidth * 0.0f);
    }

    /**
     * Only the first call registers anything, because sensorManager stays set afterwards. It takes
     * the first accelerometer in the list at game rate.
     */
    private void initAccSensor() {
        if ( sensorManager == null ) {
            sensorManager = (SensorManager)appMain.getSystemService(Context.SENSOR_SERVICE);                    // センサマネージャを取得する

            listenerAccl = new AcclListener();

            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);            // accelerometer

            sensorManager.registerListener(listenerAccl, sensors.get(0), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Always returns true. It decodes the face parts, sets the work directory, and then configures
     * a GL view and attaches it to disp_gl.
     */
    private boolean reloadGLView() {
        boolean rtn = true;

        Tools.decodeFaceParts();
        Tools.deleteFacePartsAtExit();

        // The app's private files directory. It must be set before setWorkDir below and before
        // reloadFace passes it to setFacePartsIndex.
        Const.workDir = "/data/data/" + appMain.getPackageName() + "/files/";

        PartsSet.glArea = (RelativeLayout)appMain.findViewById(R.id.disp_gl);

        // releaseGLView nulls the view, so after any onPause this creates a new one.
        if (mGLView == null) {
            mGLView = new DemoGLSurfaceView(appMain);
        }

        mGLView.setParentActivity(appMain);
        mGLView.setWorkDir(Const.sdcardAppDataDir + "/", Const.workDir);
        mGLView.setPathMode(1);
        mGLView.init(1);
        mGLView.setDraw(false);


        // glArea is looked up again just above because releaseGLView sets PartsSet.glArea to null.
        PartsSet.glArea.addView(mGLView);

        alignGlAreaToFull();

        return rtn;
    }

    /**
     * Empties disp_gl and drops the references to the view and to PartsSet.glArea. After this,
     * code that needs glArea must look it up again, as reloadGLView and alignParts do.
     */
    private void releaseGLView() {
        if (mGLView != null) {
            int cnum = PartsSet.glArea.getChildCount();
            if (cnum > 0) {
                PartsSet.glArea.removeAllViews();
            }
            PartsSet.glArea = null;

            // removeHairAndHige is called on the view while the reference still exists, before it
            // is set to null.
            mGLView.removeHairAndHige();
            mGLView = null;
            
            // Requests a collection right after the view and its children are dropped.
            System.gc();
        }
    }

    /**
     * Starts a renderer load of the face. It shows dialog 2, copies <faceName>.data over
     * MPFace.data, and points the view at the face's thumbnail and background files. It then reads
     * the saved item indices and sets the reload flag. isReloading stays true until
     * reloadFaceFinished.
     */
    private void reloadFace() {
        if (!isReloading) {

            isReloading = true;
            appMain.showDialog(2);

            String dataPath = Const.sdcardAppDataDir + "/" + faceName + ".data";
            String usedDataPath = Const.sdcardAppDataDir + "/" + "MPFace.data";

            Log.e("DISP ACT", "copying " + dataPath + " to " + usedDataPath);

            try {
                // 前のMPFace.dataを削除
                File dstfile = new File(usedDataPath);
                if (dstfile.exists()) {
                    dstfile.delete();
                    Log.e("DISP ACT", "MPFace.data deleted");
                }

                // copy it to MPFace.data
                Tools.copyFile(new File(dataPath), new File(usedDataPath));
            } catch(Exception e1) {
                // A failed delete or copy is only logged, and the load continues with whatever
                // MPFace.data holds.
                e1.printStackTrace();
            }

            String thumbPath = Const.sdcardAppDataDir + "/" + faceName + "_thumb.png";

            // The thumbnail for this face goes to <faceName>_thumb.png under the app data
            // directory.
            mGLView.setNeedsThumb();
            mGLView.setThumbPath(thumbPath);

            mGLView.setBgPath(Const.sdcardAppDataDir + "/" + faceName + "_bg.data");

            // Same slot order as in reloadLight.
            int[] items = new int[16];
            PartsSet.checkFaceItems(faceName, items, appMain);

            currentSkinIndex = items[0];
            currentMouthIndex = items[1];
            currentEyesIndex = items[2];
            currentScarIndex = items[3];
            currentSpIndex = items[4];
            PartsSet.eyeInSavedIndex = items[5];

            PartsSet.checkFaceSSPItems(faceName, currentSpIndex, appMain);

            // Cleared so the finish callback for this load re-enables shuffle and asks for a
            // thumbnail.
            reloadInItemsView = false;

            mGLView.setFacePartsIndex(Const.workDir, currentSkinIndex, currentMouthIndex, currentEyesIndex, currentScarIndex, currentSpIndex, PartsSet.eyeInSavedIndex);

            // Marks the renderer as loading. The shake handler will not fire a shuffle while
            // DataLoading is true.
            setReloadFlag(true);
        }
    }

    /**
     * Sets DataLoading to true whatever the argument is, so a call with false still marks data as
     * loading. Does nothing while mGLView is null.
     */
    public void setReloadFlag(boolean reload) {
        if (mGLView != null) {

            mGLView.mRenderer.DataLoading = true;
            mGLView.mRenderer.reloadFlag = reload;
        }
    }

    /**
     * Re-enables shuffle, which goShuffle disabled, and requests a new thumbnail, unless the
     * reload came from the items view. The button change is posted through mHandler so it runs on
     * the handler's thread.
     */
    public void reloadFacePartsFinished() {
        if (!reloadInItemsView) {
            mHandler.post(new Runnable() {
                public void run() {
                    PartsSet.dispShuffleBtn.setEnabled( true );
                }
            });

            mGLView.setNeedsThumb();
        }
    }

    /**
     * Same as the non-items-view branch of reloadFacePartsFinished, but it does not check
     * reloadInItemsView.
     */
    public void reloadSpFinished() {
        mHandler.post(new Runnable() {
            public void run() {
                PartsSet.dispShuffleBtn.setEnabled( true );
            }
        });

        mGLView.setNeedsThumb();
    }

    /**
     * Ends the load begun in reloadFace. Clearing isReloading lets the back button and another
     * reloadFace work again, then dialog 2 closes and the make-face-for-item flag is cleared.
     */
    public void reloadFaceFinished() {
        isReloading = false;
        appMain.removeDialog(2);

        if (mGLView != null && mGLView.mRenderer != null)  {
            mGLView.mRenderer.unsetMakeFaceForItemFlag();
        }
    }

    /**
     * Needs mGLView and glAreaLayout to be set. It resets the GL area's left margin to 0 and
     * requests a thumbnail at the face's thumb path.
     */
    public void makeFaceForItemsFinished() {
        mGLView.mRenderer.unsetMakeFaceForItemFlag();

        glAreaLayout.leftMargin = 0;

        String thumbpath = Const.sdcardAppDataDir + "/" + faceName + "_thumb.png";

        mGLView.setNeedsThumb();
        mGLView.setThumbPath(thumbpath);

    }

    /**
     * Pads the camera button 12 and the video button 8 design units per side: at 640 px wide
     * (baserat 2) that is 24 and 16 px. It is called again after background swaps, since setting a
     * background can replace a view's padding with the drawable's.
     */
    private void paddingCameraVideoButton() {
        float basescale = 320.0f;
        float baserat = screenWidth / basescale;

        float left, right, top, bottom;

        left = right = top = bottom = 12.0f;
        PartsSet.dispCameraBtn.setPadding((int) (left * baserat), (int) (top * baserat), (int) (right * baserat), (int) (bottom * baserat));

        left = right = top = bottom = 8.0f;
        PartsSet.dispVideoBtn.setPadding((int) (left * baserat), (int) (top * baserat), (int) (right * baserat), (int) (bottom * baserat));
    }

    /**
     * Looks up this screen's views into PartsSet statics and gives each one pixel params, scaling
     * design sizes by baserat = screenWidth / 320. At 480 px wide baserat is 1.5, so the 50-unit
     * top bar is 75 px high.
     */
    private void alignParts() {

        float basescale = 320.0f;
        float baserat = screenWidth / basescale;

        ((RelativeLayout) appMain.findViewById(R.id.dispbase)).setBackgroundColor(0xff000000);

        Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonTopbarBmp, R.drawable.header_bg, appMain, topBarHeight * baserat, R.id.disp_topbar_base);
        Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonBtmbarBmp, R.drawable.bar_bottom, appMain, btmBarHeight * baserat, R.id.disp_bottombar_base);


        PartsSet.dispBackBtn = (ImageButton) appMain.findViewById(R.id.disp_backbutton);

        PartsSet.dispBackBtn.setImageResource(R.drawable.icon_home);
        PartsSet.dispTrushBtn = (ImageButton)appMain.findViewById(R.id.disp_trushbutton);
        PartsSet.dispTrushBtn.setImageResource(R.drawable.icon_trush);

        PartsSet.dispBackBtn.setBackgroundResource(R.drawable.bt_normal);
        PartsSet.dispTrushBtn.setBackgroundResource(R.drawable.bt_normal);

        PartsSet.dispEditBtn = (Button) appMain.findViewById(R.id.disp_editbutton);
        PartsSet.dispEditBtn.setBackgroundResource(R.drawable.bt_normal);

        PartsSet.dispEditBtn.setPadding(0, 0, 0, 0);

        // ITEMS BUTTON GROUP
        PartsSet.dispItemsScroll = (HorizontalScrollView) appMain.findViewById(R.id.disp_items_scroll);
        // The strip is 78 units high, and a bottom margin of minus that height parks it just below
        // the parent's bottom edge until showSSPView raises it. At 480 px wide it is 117 px high
        // with a -117 px margin.
        itemsBaseLP = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        itemsBaseLP.width = (int)screenWidth;
        itemsBaseLP.height = (int)(78.0f * baserat);

        itemsBaseLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        itemsBaseLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        itemsBaseLP.bottomMargin = - (int)(78.0f * baserat);
        PartsSet.dispItemsScroll.setLayoutParams(itemsBaseLP);


        PartsSet.dispItemsBtnBack = (ImageView)appMain.findViewById(R.id.disp_items_button_back);
        PartsSet.dispItemsBtnBack.setImageResource(R.drawable.itembt_bg);

        PartsSet.dispItemsBtn = (ImageButton)appMain.findViewById(R.id.disp_items_button);
        PartsSet.dispItemsBtn.setPadding(0, 0, 0, 0);
        PartsSet.dispItemsBtn.setImageResource(R.drawable.bt_customize);

        PartsSet.dispShuffleBtn = (ImageButton)appMain.findViewById(R.id.disp_shuffle_button);
        PartsSet.dispShuffleBtn.setImageResource(R.drawable.bt_shuffle);


        Log.e("DISP ACT", "ALIGN PARTS 0");


        // CAMERA AND VIDEO BUTTON
        PartsSet.dispCameraBtn = (ImageButton) appMain.findViewById(R.id.disp_camera_button);
        PartsSet.dispCameraBtn.setBackgroundResource(R.drawable.bt_round);

        PartsSet.dispVideoBtn = (ImageButton) appMain.findViewById(R.id.disp_video_button);
        PartsSet.dispVideoBtn.setBackgroundResource(R.drawable.bt_round_s);

        PartsSet.dispCameraVideoBase = (RelativeLayout) appMain.findViewById(R.id.disp_camera_video_base);
        PartsSet.dispCameraVideoBase.setBackgroundResource(R.drawable.itembt_bg);

        RelativeLayout.LayoutParams mlp0 = PartsSet.getRLLParams(98.0f, 52.0f, basescale, screenWidth);
        mlp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mlp0.addRule(RelativeLayout.CENTER_VERTICAL);
        PartsSet.dispCameraVideoBase.setLayoutParams(mlp0);

        RelativeLayout.LayoutParams mlp1 = PartsSet.getRLLParams(47.0f, 47.0f, basescale, screenWidth);
        mlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mlp1.addRule(RelativeLayout.CENTER_VERTICAL);
        // Inside the 98x52-unit base, the camera button sits at the left edge and the video button
        // at the right, each 3 units in. Both are sized by getRLLParams from 47x47 and 35x36
        // units.
        mlp1.leftMargin = (int) (3.0f * baserat);
        PartsSet.dispCameraBtn.setLayoutParams(mlp1);

        RelativeLayout.LayoutParams mlp2 = PartsSet.getRLLParams(35.0f, 36.0f, basescale, screenWidth);
        mlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mlp2.addRule(RelativeLayout.CENTER_VERTICAL);
        mlp2.rightMargin = (int) (3.0f * baserat);
        PartsSet.dispVideoBtn.setLayoutParams(mlp2);

        PartsSet.dispCameraBtn.setImageResource(R.drawable.icon_camera);
        PartsSet.dispVideoBtn.setImageResource(R.drawable.icon_record);

        paddingCameraVideoButton();

        PartsSet.dispUpBtn = (ImageButton) appMain.findViewById(R.id.disp_upbutton);
        PartsSet.dispUpBtn.setImageResource(R.drawable.bt_up);

        Log.e("DISP ACT", "ALIGN PARTS 1");


        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        lp0.width = (int)screenWidth;
        // The top bar is 50/320 of the screen width, computed in double: at 720 px that is
        // (int)112.5 = 112 px.
        lp0.height = (int)((double)screenWidth * 50.0f / 320.0f);

        lp0.leftMargin = 0;
        lp0.topMargin = 0;
        PartsSet.dispTopbar = (RelativeLayout) appMain.findViewById(R.id.disp_topbar_base);
        PartsSet.dispTopbar.setLayoutParams(lp0);


        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        lp1.width = (int)screenWidth;
        // The bottom bar is 58/320 of the width: at 720 px, (int)130.5 = 130 px.
        lp1.height = (int)((double)screenWidth * 58.0f / 320.0f);

        lp1.leftMargin = 0;
        int btmbarbtmm = 0;
        // When not paid, the bottom bar is lifted above the ad view: at 720 px, (int)(50 * 2.25) =
        // 112 px of bottom margin.
        if (!PartsSet.GPIAP_PAYED) {
            btmbarbtmm = (int)(admobViewHeight * baserat);
        }
        lp1.bottomMargin = btmbarbtmm;
        PartsSet.dispBtmbar = (RelativeLayout) appMain.findViewById(R.id.disp_bottombar_base);
        PartsSet.dispBtmbar.setLayoutParams(lp1);


        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // The back button is 52x36 units with an 8-unit left margin. At 720 px wide that is 117x81
        // px with an 18 px margin.
        lp2.width = (int) ((double)screenWidth * 52.0f / basescale);
        lp2.height = (int) ((double)screenWidth * 36.0f / basescale);

        lp2.leftMargin = (int) ((double)8.0f / (double)basescale * (double)screenWidth);
        PartsSet.dispBackBtn.setLayoutParams(lp2);

        // MATRIX scaling makes the button draw its icon through the matrix built below instead of
        // fitting it to the bounds.
        PartsSet.dispBackBtn.setScaleType(ScaleType.MATRIX);

        Matrix m10 = new Matrix();
        float[] mval10 = new float[9];

        Log.e("DISP ACT", "ALIGN PARTS 2");
        // The icon is decoded here only to read its pixel size. The matrix scales it to 67% of the
        // button height, centres it horizontally and lifts it by 5% of the height. For a 117x81 px
        // button and a 60x60 bitmap, rat10 is 0.9045, the x offset is 31.4 and the y offset is
        // 13.4 - 4.05 = 9.3.
        Bitmap bmp = BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_home);
        int bw = bmp.getWidth();
        int bh = bmp.getHeight();
        float rat10 = ( (float)lp2.height * 0.67f / (float)bh);
        mval10[0] = rat10;
        mval10[1] = 0;
        mval10[2] = 0.5f * ((float)lp2.width - ((float)bw * rat10));
        mval10[3] = 0;
        mval10[4] = rat10;
        mval10[5] = 0.5f * ((float)lp2.height - ((float)bh * rat10)) - ((float)lp2.height * 0.05f);
        mval10[6] = 0;
        mval10[7] = 0;
        mval10[8] = 1.0f;
        m10.setValues(mval10);
        PartsSet.dispBackBtn.setImageMatrix(m10);


        RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

        lp11.addRule(RelativeLayout.CENTER_VERTICAL);
        lp11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The trash button copies the back button's size, mirrored to the right edge 8 units in.
        // It starts invisible but still gets a touch handler in initButtons.
        lp11.width = lp2.width;
        lp11.height = lp2.height;
        lp11.rightMargin = (int) ((double)8.0f / (double)basescale * (double)screenWidth);
        PartsSet.dispTrushBtn.setLayoutParams(lp11);
        PartsSet.dispTrushBtn.setScaleType(ScaleType.MATRIX);
        PartsSet.dispTrushBtn.setVisibility(View.INVISIBLE);


        Log.e("DISP ACT", "ALIGN PARTS 3");


        RelativeLayout.LayoutParams lp110 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        lp110.addRule(RelativeLayout.CENTER_VERTICAL);
        lp110.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The edit button is 50x30 units, 4 units from the right edge. At 480 px wide that is
        // 75x45 px with a 6 px margin.
        lp110.width = (int)(50.0f * baserat);
        lp110.height = (int)(30.0f * baserat);
        lp110.rightMargin = (int)(4.0f * baserat);
        PartsSet.dispEditBtn.setLayoutParams(lp110);
        PartsSet.dispEditBtn.setGravity(Gravity.CENTER);

        // Greys the label while pressed. On release it shows dialog 434 for face index 0 and goes
        // to the edit process for any other face. Returning false leaves the event to the button's
        // own handling.
        PartsSet.dispEditBtn.setOnTouchListener(new OnTouchListener () {
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    PartsSet.dispEditBtn.setTextColor(0x80808080);
                } else if (MotionEvent.ACTION_CANCEL == action) {
                    PartsSet.dispEditBtn.setTextColor(0xffffffff);
                } else if (MotionEvent.ACTION_UP == action) {
                    PartsSet.dispEditBtn.setTextColor(0xffffffff);

                    if (faceIndex == 0) {
                        appMain.showDialog(434);
                    } else {
                        appMain.gotoEdit2Process();
                    }
                }

                return false;
            }
        });


        Log.e("DISP ACT", "ALIGN PARTS 4");


        // Same centring as the back icon, but lifted by 4% of the button height instead of 5%.
        bmp = BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_trush);
        bw = bmp.getWidth();
        bh = bmp.getHeight();
        float rat11 = ((float)lp11.height * 0.67f / (float)bh);
        Log.e("DISP ACT", "rat11 = " + rat11);
        float[] mval11 = new float[9];
        Matrix m11 = new Matrix();

        mval11[0] = rat11;
        mval11[1] = 0;
        mval11[2] = 0.5f * ((float)lp11.width - ((float)bw * rat11));
        mval11[3] = 0;
        mval11[4] = rat11;
        mval11[5] = 0.5f * ((float)lp11.height - ((float)bh * rat11)) - ((float)lp11.height * 0.04f);
        mval11[6] = 0;
        mval11[7] = 0;
        mval11[8] = 1.0f;
        m11.setValues(mval11);
        PartsSet.dispTrushBtn.setImageMatrix(m11);





        alignCameraVideoImage(CameraModeCamera);

        // The items button's backing image is 97.5x51.5 units, 3 units from the left.
        RelativeLayout.LayoutParams lp13 = PartsSet.getRLLParams(97.5f, 51.5f, basescale, screenWidth);

        lp13.addRule(RelativeLayout.CENTER_VERTICAL);
        lp13.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        lp13.leftMargin = (int)(3.0f / basescale * screenWidth);

        PartsSet.dispItemsBtnBack.setLayoutParams(lp13);

        // The shuffle button is 39.5 units square, 60 units from the left and 9.5 units above the
        // bottom.
        float shufflebtnsize = 39.5f;

        RelativeLayout.LayoutParams lp14 = PartsSet.getRLLParams(shufflebtnsize, shufflebtnsize, basescale, screenWidth);

        lp14.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp14.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        lp14.leftMargin = (int)(60.0f / basescale * screenWidth);
        lp14.bottomMargin = (int)(9.5f / basescale * screenWidth);

        PartsSet.dispShuffleBtn.setLayoutParams(lp14);


        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

        lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        lp4.width = (int)((double)screenWidth * 50.0f / basescale);
        // The items button is square, 50/320 of the screen width on each side, with 3.5-unit left
        // and 4.5-unit bottom margins.
        lp4.height = lp4.width;

        lp4.leftMargin = (int)(3.5f / basescale * screenWidth);
        lp4.bottomMargin = (int)(4.5f / basescale * screenWidth);
        PartsSet.dispItemsBtn.setLayoutParams(lp4);

        PartsSet.dispItemsBtn.setScaleType(ScaleType.FIT_CENTER);

        Matrix m1 = new Matrix();
        float[] mval1 = new float[9];

        bmp = BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_skull);
        bw = bmp.getWidth();
        bh = bmp.getHeight();
        float rat1 = (float)lp4.height * 0.55f / (float)bh;
        mval1[0] = rat1;
        mval1[1] = 0;
        mval1[2] = 0.5f * lp4.width - (float)bw * rat1 * 0.5f;
        mval1[3] = 0;
        mval1[4] = rat1;
        mval1[5] = 0.5f * lp4.height - (float)bh * rat1 * 0.5f;
        mval1[6] = 0;
        mval1[7] = 0;
        mval1[8] = 1.0f;
        m1.setValues(mval1);

        Log.e("DISP ACT", "ALIGN PARTS 5");



        // The special items button is 47 units square, right-aligned 3 units in. Its params object
        // is edited after being set on the button.
        PartsSet.dispSSPBtn = (ImageButton)appMain.findViewById(R.id.disp_ssp_button);
        RelativeLayout.LayoutParams lp41 = PartsSet.getRLLParams(47.0f, 47.0f, basescale, screenWidth);

        PartsSet.dispSSPBtn.setLayoutParams(lp41);

        lp41.addRule(RelativeLayout.CENTER_VERTICAL);
        lp41.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        lp41.rightMargin = (int)(3.0f * baserat);

        PartsSet.dispSSPBtn.setBackgroundResource(R.drawable.bt_round);
        PartsSet.dispSSPBtn.setImageResource(R.drawable.icon_pluss);

        setSSPBtnPadding();


        float cbheight = 39.5f;
        float cbaspecti = 1.6582278f;

        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

        lp8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp8.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Height is 39.5 units and width that height times 1.6582278. At 480 px wide, (int)59.25 =
        // 59 px high and (int)97.8 = 97 px wide, which is stored in cameraSwitchBaseSize.
        lp8.height = (int)(cbheight * baserat);
        int baseSize = (int)((float)lp8.height * cbaspecti);
        lp8.width = baseSize;
        cameraSwitchBaseSize = baseSize;

        lp8.rightMargin = (int)(12.3f * baserat);
        lp8.topMargin = (int)(9.5f * baserat);

        RelativeLayout.LayoutParams lpPrevBtn = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );


        RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

        lp7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp7.addRule(RelativeLayout.CENTER_VERTICAL);

        lp7.width = (int)((double)screenWidth * 40.0f / basescale);
        lp7.height = lp7.width;

        PartsSet.dispUpBtn.setLayoutParams(lp7);

        PartsSet.dispUpBtn.setScaleType(ScaleType.MATRIX);

        Matrix m12 = new Matrix();
        float[] mval12 = new float[9];

        bmp = BitmapFactory.decodeResource(appMain.getResources(), R.drawable.bt_up);
        bw = bmp.getWidth();
        bh = bmp.getHeight();
        // The up arrow is scaled to 40% of the button height and centred. For a 90 px button (720
        // px wide) and a 60x60 bitmap, rat12 is 0.6 and both offsets are 45 - 18 = 27.
        float rat12 = (float)lp7.height * 0.4f / (float)bh;
        mval12[0] = rat12;
        mval12[1] = 0;
        mval12[2] = 0.5f * lp7.width - (float)bw * 0.5f * rat12;
        mval12[3] = 0;
        mval12[4] = rat12;
        mval12[5] = 0.5f * lp7.height - (float)bh * 0.5f * rat12;
        mval12[6] = 0;
        mval12[7] = 0;
        mval12[8] = 1.0f;
        m12.setValues(mval12);
        PartsSet.dispUpBtn.setImageMatrix(m12);


        // The GL area is looked up here too and made full screen with a black background, so it
        // exists before initButtons and reloadGLView run.
        PartsSet.glArea = (RelativeLayout)appMain.findViewById(R.id.disp_gl);
        RelativeLayout.LayoutParams lpgl = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        lpgl.addRule(RelativeLayout.CENTER_HORIZONTAL);

        lpgl.width = (int)screenWidth;
        lpgl.height = (int)screenHeight;

        lpgl.topMargin = 0;
        PartsSet.glArea.setLayoutParams(lpgl);

        PartsSet.glArea.setBackgroundColor(0xff000000);

    }

    /**
     * 12 units on every side. The SSP touch handler calls it after every background swap.
     */
    private void setSSPBtnPadding() {

        float baserat = screenWidth / 320.0f;
        float plr= 12.0f;
        float pt = 12.0f;
        float pb = 12.0f;
        PartsSet.dispSSPBtn.setPadding((int)(plr * baserat), (int)(pt * baserat),
                (int)(plr * baserat), (int)(pb * baserat));
    }

    /**
     * Attaches touch handlers that swap the pressed image or alpha on DOWN, restore it on CANCEL
     * and act on UP. Each touch handler returns false, so the view's own touch handling still
     * runs.
     */
    private void initButtons() {

        PartsSet.dispTrushBtn.setOnTouchListener(new OnTouchListener () {
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    // Alpha 64 out of 255 dims the icon while it is pressed.
                    PartsSet.dispTrushBtn.setAlpha(64);
                } else if (MotionEvent.ACTION_CANCEL == action) {
                    PartsSet.dispTrushBtn.setAlpha(255);
                } else if (MotionEvent.ACTION_UP == action) {
                    PartsSet.dispTrushBtn.setAlpha(255);

                    // Face index 0 gets dialog 111, and any other face gets dialog 414.
                    if (faceIndex == 0) {
                        appMain.showDialog(111);
                    } else {
                        appMain.showDialog(414);
                    }
                }

                return false;
            }
        });

        PartsSet.dispUpBtn = (ImageButton) appMain.findViewById(R.id.disp_upbutton);
        // This button only hides the bars. Showing them again goes through touchToShowBars.
        PartsSet.dispUpBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (displayingBars) {
                    hideBars();
                }
            }
        });

        PartsSet.dispBackBtn = (ImageButton) appMain.findViewById(R.id.disp_backbutton);
        PartsSet.dispBackBtn.setOnTouchListener(new ImageButton.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                final int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    PartsSet.dispBackBtn.setAlpha(64);
                } else if (MotionEvent.ACTION_CANCEL == action) {
                    PartsSet.dispBackBtn.setAlpha(255);
                } else if (MotionEvent.ACTION_UP == action) {
                    PartsSet.dispBackBtn.setAlpha(255);

                    // Ignored while a face load runs. Otherwise the GL view and sensor listener
                    // are released before switching to the start screen.
                    if (!isReloading) {
                        // back to main
                        onPause();

                        appMain.swtDispToStart();
                    }
                }

                return false;
            }
        });


        PartsSet.dispItemsBtn = (ImageButton) appMain.findViewById(R.id.disp_items_button);
        PartsSet.dispItemsBtn.setOnTouchListener(new OnTouchListener() {  // ITEMS BUTTON
            public boolean onTouch(View v, MotionEvent event) {

                final int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    PartsSet.dispItemsBtn.setImageResource(R.drawable.bt_customize_on);
                    PartsSet.dispItemsBtn.setPadding(0, 0, 0, 0);
                } else if (action == MotionEvent.ACTION_UP) {
                    PartsSet.dispItemsBtn.setImageResource(R.drawable.bt_customize);
                    PartsSet.dispItemsBtn.setPadding(0, 0, 0, 0);
                    // Opens the items view on release, after the pressed image is restored.
                    showItemsView();
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    PartsSet.dispItemsBtn.setImageResource(R.drawable.bt_customize);
                    PartsSet.dispItemsBtn.setPadding(0, 0, 0, 0);
                }

                return false;
            }
        });

        PartsSet.dispShuffleBtn.setOnTouchListener(new OnTouchListener() {  // SHUFFLE BUTTON
            public boolean onTouch(View v, MotionEvent event) {

                final int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    PartsSet.dispShuffleBtn.setImageResource(R.drawable.bt_shuffle_on);
                } else if (action == MotionEvent.ACTION_UP) {
                    PartsSet.dispShuffleBtn.setImageResource(R.drawable.bt_shuffle);
                    // goShuffle disables this button at once, and reloadFacePartsFinished enables
                    // it again after the new parts load.
                    goShuffle();
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    PartsSet.dispShuffleBtn.setImageResource(R.drawable.bt_shuffle);
                }

                return false;
            }
        });

        // On release it opens the strip (red background) when closed, or starts closing it when
        // open. CANCEL restores red or normal to match sspDisplaying, and padding is reapplied
        // after every event because background swaps change it.
        PartsSet.dispSSPBtn.setOnTouchListener(new OnTouchListener() {  // SPECIAL ITEMS BUTTON
            public boolean onTouch(View v, MotionEvent event) {

                final int action = event.getAction();
                ImageButton ib = (ImageButton) v;

                if (action == MotionEvent.ACTION_DOWN) {
                    ib.setBackgroundResource(R.drawable.bt_round_on);
                } else if (action == MotionEvent.ACTION_UP) {
                    if (!sspDisplaying) {
                        ib.setBackgroundResource(R.drawable.bt_round_red);
                        showSSPView();
                    }
                    else {
                        dismissSSPView(0);
                    }
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    if (sspDisplaying) {
                        ib.setBackgroundResource(R.drawable.bt_round_red);
                    } else {
                        ib.setBackgroundResource(R.drawable.bt_round);
                    }
                }

                setSSPBtnPadding();

                return false;
            }
        });

        PartsSet.dispCameraBtn.setOnTouchListener(new OnTouchListener() {  // CAMERA BUTTON
            public boolean onTouch(View v, MotionEvent event) {

                final int action = event.getAction();
                ImageButton ib = (ImageButton) v;

                if (action == MotionEvent.ACTION_DOWN) {
                    ib.setBackgroundResource(R.drawable.bt_round_on);
                } else if  (MotionEvent.ACTION_CANCEL == action) {
                    ib.setBackgroundResource(R.drawable.bt_round);
                } else if  (MotionEvent.ACTION_UP == action) {

                    // Each release of this button switches cameraMode back to camera.
                    cameraMode = CameraModeCamera;
                    ib.setBackgroundResource(R.drawable.bt_round);
                    paddingCameraVideoButton();

                    // Do Capture
                    if (mGLView != null) {
                        // 画像撮影 モーダルをオンにするのだ
                        mHandler.post(new Runnable() {
                            public void run() {
                                appMain.showDialog(12);
                            }
                        });

                        // The capture starts right away while dialog 12 is only posted, so the
                        // dialog appears after this handler returns. captureImageCreated closes
                        // it.
                        mGLView.mRenderer.makeCaptureImage();
                    }
                }

                return false;
            }
        });

        PartsSet.dispVideoBtn.setOnTouchListener(new OnTouchListener() {  // VIDEO BUTTON
            public boolean onTouch(View v, MotionEvent event) {

                final int action = event.getAction();
                ImageButton ib = (ImageButton) v;

                if (action == MotionEvent.ACTION_DOWN) {
                    ib.setBackgroundResource(R.drawable.bt_round_s_on);
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    ib.setBackgroundResource(R.drawable.bt_round_s);
                } else if (action == MotionEvent.ACTION_UP) {

                    // Renderer videoState 0 starts recording, adds the progress bar and registers
                    // the progress listener. State 2 posts the stop process, and any other state
                    // changes only the background.
                    cameraMode = CameraModeVideo;
                    int rid = R.drawable.bt_round_s;
                    paddingCameraVideoButton();

                    // Do Video
                    if (mGLView != null) {
                        // video state 0: idle, 2: recording
                        if (mGLView.mRenderer.videoState == 0) {
                            // 録画開始
                            mGLView.mRenderer.startVideoRecording();

                            // 録画中モーダルをオン
                            addVideoProgressbar();
                            // Must come after addVideoProgressbar, because the listener's
                            // onProgress writes to videoProgbar.
                            setupVideoRecordingProgressListener();

                            // rid turns red only when recording starts. Every other path restores
                            // the normal small round background.
                            rid = R.drawable.bt_round_s_red;
                            ib.setImageResource(R.drawable.icon_record_on);
                        } else if (mGLView.mRenderer.videoState == 2) {
                            // 録画停止
                            mHandler.post(new Runnable() {
                                public void run() {
                                    videoRecordingStopProcess();
                                }
                            });
                        }
                    }

                    ib.setBackgroundResource(rid);
                }

                return false;
            }
        });
    }

    /**
     * Writes the captured frame to tmp.jpg in the work dir and opens the share screen with a
     * snapshot name. A write error closes the dialog and returns early: no share screen opens.
     */
    public void captureImageCreated(Bitmap bmp) {

        // The bitmap is kept in PartsSet.capturedBitmap as well as written to disk.
        PartsSet.capturedBitmap = bmp;
        Log.e("CAPTURE IMAGE", "Created. next, compress");

        Date d = new Date();
        // java.util.Date's getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
        // The name has the form yyyyMMdd-HHmmss.jpg with zero-padded fields.
        PartsSet.capturedBitmapName = String.format("%4d%02d%02d-%02d%02d%02d", (1900 + d.getYear()), d.getMonth() + 1, d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds()) + ".jpg";

        String tmppath = Const.workDir + "tmp.jpg";

        // try-with-resources closes the stream even when compress or flush throws. The image is
        // JPEG at quality 90.
        try (FileOutputStream fos = new FileOutputStream(tmppath)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            appMain.removeDialog(12);
            return;

        }

        // The capture dialog closes on success too, before the share screen is posted.
        appMain.removeDialog(12);

        mHandler.post(new Runnable() {
            public void run() {

                // Releases the GL view and sensor listener before the share photo screen takes
                // over.
                onPause();

                appMain.displaySharePhoto(Const.workDir + "tmp.jpg", Const.sdcardAppSnapshotDir + "/" + PartsSet.capturedBitmapName);
            }
        });
    }

    private void alignCameraVideoImage(int cameramode) {

    }

    private void changeCameraVideoMode() {

    }

    /**
     * Does nothing while the bars are already shown.
     */
    public void touchToShowBars() {
        if (!displayingBars) {
            showBars();
        }
    }

    /**
     * Puts both bars back in their resting layout and animates them in over 300 ms. The bar
     * buttons are re-enabled only when the top bar's animation ends.
     */
    public void showBars() {
        displayingBars = true;

        // Y moves from -1 to 0 of the bar's own height, so the top bar slides down from just above
        // its resting spot.
        TranslateAnimation ta0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        ta0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                PartsSet.dispUpBtn.setEnabled(true);
                PartsSet.dispBackBtn.setEnabled(true);
                PartsSet.dispItemsBtn.setEnabled( true );
                PartsSet.dispCameraBtn.setEnabled( true );
                PartsSet.dispVideoBtn.setEnabled( true );
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // Resetting the top margin to 0 undoes the negative margin hideBars set, so the animation
        // ends at the resting position.
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        lp0.width = (int)screenWidth;
        lp0.height = (int)((double)screenWidth * 50.0f / 320.0f);

        lp0.leftMargin = 0;
        lp0.topMargin = 0;
        PartsSet.dispTopbar.setLayoutParams(lp0);

        ta0.setDuration(300);
        // No fill is needed here because the layout params already hold the final position.
        ta0.setFillAfter(false);
        PartsSet.dispTopbar.startAnimation(ta0);


        // Y moves from +1 to 0 of its own height, so the bottom bar rises from just below its
        // resting spot.
        TranslateAnimation ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        ta1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        float basescale = 320.0f;
        float baserat = screenWidth / basescale;

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        lp1.width = (int)screenWidth;
        lp1.height = (int)((double)screenWidth * 58.0f / 320.0f);

        lp1.leftMargin = 0;
        int btmbarbtmm = 0;
        // Same ad margin rule as in alignParts.
        if (!PartsSet.GPIAP_PAYED) {
            btmbarbtmm = (int)(admobViewHeight * baserat);
        }
        lp1.bottomMargin = btmbarbtmm;
        PartsSet.dispBtmbar = (RelativeLayout) appMain.findViewById(R.id.disp_bottombar_base);
        PartsSet.dispBtmbar.setLayoutParams(lp1);


        ta1.setDuration(300);
        ta1.setFillAfter(false);
        PartsSet.dispBtmbar.startAnimation(ta1);

        // Raises the bars above the GL area, and then the ad view above them when not paid.
        bringBarsToFront();
    }

    private void bringBarsToFront() {
        RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);
        thiv.bringChildToFront(PartsSet.dispTopbar);
        thiv.bringChildToFront(PartsSet.dispBtmbar);

        if (!PartsSet.GPIAP_PAYED) {
            if (PartsSet.admobAdviewBase != null) {
                thiv.bringChildToFront(PartsSet.admobAdviewBase);
            }
        }
    }

    private void bringGLtoFront() {
        RelativeLayout thiv = (RelativeLayout) appMain.findViewById(R.id.dispbase);
        thiv.bringChildToFront(PartsSet.glArea);
    }

    /**
     * Slides both bars out over 300 ms. Only when each animation ends does the bar get a negative
     * margin equal to its height; without fill-after it would otherwise snap back. The top bar's
     * end also disables the bar buttons.
     */
    private void hideBars() {
        displayingBars = false;

        TranslateAnimation ta0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

        ta0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                PartsSet.dispUpBtn.setEnabled(false);
                PartsSet.dispBackBtn.setEnabled(false);
                PartsSet.dispItemsBtn.setEnabled( false );
                PartsSet.dispCameraBtn.setEnabled( false );
                PartsSet.dispVideoBtn.setEnabled( false );

                RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                lp0.width = (int)screenWidth;
                lp0.height = (int)((double)screenWidth * 50.0f / 320.0f);

                lp0.leftMargin = 0;
                // At 720 px wide the top bar moves to -112 px, exactly its height.
                lp0.topMargin = - (int)((double)screenWidth * 50.0f / 320.0f);
                PartsSet.dispTopbar.setLayoutParams(lp0);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        ta0.setDuration(300);
        ta0.setFillAfter(false);
        PartsSet.dispTopbar.startAnimation(ta0);


        TranslateAnimation ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        ta1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                lp1.width = (int)screenWidth;
                lp1.height = (int)((double)screenWidth * 58.0f / 320.0f);

                lp1.leftMargin = 0;
                // The bottom bar moves down by its own height: at 720 px wide, -130 px, with no ad
                // margin.
                lp1.bottomMargin = - (int)((double)screenWidth * 58.0f / 320.0f);
                PartsSet.dispBtmbar = (RelativeLayout) appMain.findViewById(R.id.disp_bottombar_base);
                PartsSet.dispBtmbar.setLayoutParams(lp1);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        ta1.setDuration(300);
        ta1.setFillAfter(false);
        PartsSet.dispBtmbar.startAnimation(ta1);


    }

    /**
     * Passes raw readings to the renderer and runs a two-threshold shake detector. Entering the
     * excited state needs a change above 0.65 on two axes, and leaving it needs no two axes to
     * change by more than 0.2.
     */
    private class AcclListener implements SensorEventListener {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }    // 精度変更時
        public void onSensorChanged(SensorEvent event) {			// センサの値が変化した時

            // With moment 0 no old value is kept, so each pAxel equals the newest reading.
            final float moment = 0.0f;

            pAxelX = pAxelX * moment + event.values[0] * (1.0f-moment);
            pAxelY = pAxelY * moment + event.values[1] * (1.0f-moment);
            pAxelZ = pAxelZ * moment + event.values[2] * (1.0f-moment);

            // Scaled by 0.1, so a jump of 7 m/s² on two axes between events gives deltas of 0.7,
            // above the 0.65 entry threshold.
            spAxelX = event.values[0] * 0.1f;
            spAxelY = event.values[1] * 0.1f;
            spAxelZ = event.values[2] * 0.1f;

            if (mGLView != null && mGLView.mRenderer != null) {
                mGLView.mRenderer.acclX = pAxelX;
                mGLView.mRenderer.acclY = pAxelY;
                mGLView.mRenderer.acclZ = pAxelZ;


                // Both state changes reset shakeCount to 0, so counting starts again from the
                // event that entered the excited state.
                if (!mGLView.mRenderer.histeresisExcited) {
                    boolean rtn = senseShaking(sppAxelX, sppAxelY, sppAxelZ, spAxelX, spAxelY, spAxelZ, 0.65f);
                    if (rtn) {
                        mGLView.mRenderer.histeresisExcited = true;
                        mGLView.mRenderer.shakeCount = 0;
                    }
                } else {
                    boolean rtn = senseShaking(sppAxelX, sppAxelY, sppAxelZ, spAxelX, spAxelY, spAxelZ, 0.2f);
                    if (!rtn) {
                        mGLView.mRenderer.histeresisExcited = false;
                        mGLView.mRenderer.shakeCount = 0;
                    }
                }

                if (mGLView == null) {

                    mGLView.mRenderer.histeresisExcited = false;
                    mGLView.mRenderer.shakeCount = -1;

                } else {
                    // 本当にSHUFFLEが使えるか？？
                    if (!PartsSet.dispShuffleBtn.isEnabled()) {
                        mGLView.mRenderer.histeresisExcited = false;
                        mGLView.mRenderer.shakeCount = -1;
                    } else {
                        // The entering event takes the count from 0 to 1, so the fourth excited
                        // event in a row reaches 4 and shuffles. The count then sticks at -1.
                        // While DataLoading is true the count keeps rising, and the first excited
                        // event after loading ends fires at once.
                        if (mGLView.mRenderer.histeresisExcited &&
                                mGLView.mRenderer.shakeCount >= 0) {
                            mGLView.mRenderer.shakeCount++;

                            if (mGLView.mRenderer.shakeCount > 3 &&
                                    !mGLView.mRenderer.DataLoading) {

                                mGLView.mRenderer.shakeCount = -1;
                                shaked();
                            }
                        }
                    }
                }
            }

            // Saved last, so the next event compares against this one.
            sppAxelX = spAxelX;
            sppAxelY = spAxelY;
            sppAxelZ = spAxelZ;
        }

        /**
         * True when at least two of the three axis changes exceed the threshold. A change of 0.9
         * on X with 0.1 on Y and Z is not a shake.
         */
        private boolean senseShaking(float lax, float lay, float laz, float ax, float ay, float az, float threshold) {

            boolean shaking = false;

            float deltaX = Math.abs(lax - ax);
            float deltaY = Math.abs(lay - ay);
            float deltaZ = Math.abs(laz - az);

            if (deltaX > threshold && deltaY > threshold) {
                shaking = true;
            } else if (deltaX > threshold && deltaZ > threshold) {
                shaking = true;
            } else if (deltaY > threshold && deltaZ > threshold) {
                shaking = true;
            }

            return shaking;
        }

    }

    /**
     * Disables the SSP, camera, video and shuffle buttons and stores the face's saved special
     * index in PartsSet.spIndexSaved for sspItemPressed. It then raises the strip and fills it.
     * Only SSP returns at the animation's end; the others come back in dismissSSPViewNext.
     */
    private void showSSPView() {
        sspDisplaying = true;

        PartsSet.dispSSPBtn.setEnabled(false);
        PartsSet.dispCameraBtn.setEnabled(false);
        PartsSet.dispVideoBtn.setEnabled(false);
        PartsSet.dispShuffleBtn.setEnabled(false);

        int[] params = new int[16];
        PartsSet.checkFaceItems(faceName, params, appMain);
        PartsSet.spIndexSaved = params[4];

        float basescale = 320.0f;
        float baserat = screenWidth / basescale;

        // 57 units up, or 107 when not paid, which is 50 more for the ad view.
        float btm = 57.0f;
        if (!PartsSet.GPIAP_PAYED) {
            btm = 107.0f;
        }

        itemsBaseLP.bottomMargin = (int) (btm * baserat);

        // The margin is already set, so Y animates from 2 strip heights below down to 0 and the
        // strip ends at its raised spot.
        TranslateAnimation tran0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f , Animation.RELATIVE_TO_SELF, 0.0f);
        tran0.setDuration(300);
        tran0.setFillAfter(false);

        tran0.setAnimationListener(new AnimationListener(){

            @Override
            public void onAnimationEnd(Animation animation) {
                PartsSet.dispSSPBtn.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });

        PartsSet.dispItemsScroll.startAnimation(tran0);

        // Fills the strip right after the slide starts.
        reloadSSPView();
    }

    /**
     * SSP stays disabled through the 300 ms slide-out. dismissSSPViewNext then lowers the strip,
     * empties it and re-enables the buttons.
     */
    private void dismissSSPView(int mode) {
        PartsSet.dispSSPBtn.setBackgroundResource(R.drawable.bt_round);

        PartsSet.dispSSPBtn.setEnabled(false);

        TranslateAnimation tran0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f);
        tran0.setDuration(300);
        tran0.setFillAfter(false);

        tran0.setAnimationListener(new AnimationListener(){

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissSSPViewNext();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });

        PartsSet.dispItemsScroll.startAnimation(tran0);
    }

    private void dismissSSPViewNext() {
        float basescale = 320.0f;
        float baserat = screenWidth / basescale;

        // back below the bottom edge, where alignParts put it
        float btm = -78.0f;
        itemsBaseLP.bottomMargin = (int) (btm * baserat);

        // remove all subviews
        for (int i = 0; i < PartsSet.allSSPItemNum; i++) {
            // The red overlays belong to the cells removed next. reloadSSPView creates new ones
            // the next time the strip opens.
            PartsSet.sspItemReds[i] = null;
        }

        PartsSet.dispItemsScrollContent.removeAllViews();

        sspDisplaying = false;
        PartsSet.dispSSPBtn.setEnabled(true);
        PartsSet.dispCameraBtn.setEnabled(true);
        PartsSet.dispVideoBtn.setEnabled(true);
        PartsSet.dispShuffleBtn.setEnabled(true);
    }

    /**
     * Builds one 72-unit cell per special item, each with a 61-unit button, a red overlay shown
     * when the item is on, and a badge for some items not owned. Cell i starts (i * 76 + 4) units
     * from the left: at baserat 1.5 the third cell (i = 2) starts at 234 px.
     */
    private void reloadSSPView() {

        float basescale = 320.0f;
        float baserat = screenWidth / basescale;

        float iconsize = 61.0f;
        float iconbasesize = 72.0f;
        float spc = 4.0f;


        PartsSet.dispItemsScroll = (HorizontalScrollView)appMain.findViewById(R.id.disp_items_scroll);
        PartsSet.dispItemsScrollContent = (RelativeLayout)appMain.findViewById(R.id.disp_items_scroll_content);

        // Called before the loop reads sspItemDictionaryArray and allSSPItemNum.
        PartsSet.getOwnAndNotOwnItemsArray();

        for (int i = 0 ; i < PartsSet.allSSPItemNum; i++) {

            HashMap<String, Object> dict = PartsSet.sspItemDictionaryArray.get(i);
            // Each entry is a map. how.to.get holds the price code and own is compared with 1 and
            // 0 below.
            int price = (Integer) dict.get("key.item.dic.how.to.get");
            int own = (Integer) dict.get("key.item.dic.own");

            RelativeLayout rl = new RelativeLayout(appMain);
            rl.setBackgroundColor(0x00000000);
            RelativeLayout.LayoutParams rllp = PartsSet.getRLLParams(iconbasesize, iconbasesize, basescale, screenWidth);

            rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL);

            rllp.leftMargin = (int) (((float)i * (spc + iconbasesize) + spc) * baserat);

            rl.setLayoutParams(rllp);

            ImageButton btn = new ImageButton(appMain);

            btn.setBackgroundResource(R.drawable.item_bg);

            String thumbname = "item_" + dict.get("key.item.dic.iap.id");
            btn.setImageResource(Tools.getResouceIdFromString(thumbname, "drawable", appMain));
            btn.setPadding(0, 0, 0, 0);

            RelativeLayout.LayoutParams btnlp = PartsSet.getRLLParams(iconsize, iconsize, basescale, screenWidth);

            btnlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btnlp.addRule(RelativeLayout.CENTER_VERTICAL);
            btn.setLayoutParams(btnlp);

            // タグの追加
            btn.setTag(i);
            btn.setClickable(true);

            btn.setScaleType(ScaleType.FIT_XY);

            btn.setOnTouchListener(new OnTouchListener () {

                public boolean onTouch(View v, MotionEvent event) {

                    // Touches are ignored while sspLoading is set. DOWN shows the overlay, CANCEL
                    // restores it from sspItemsOnOff, and UP hides it and lets sspItemPressed set
                    // the final state.
                    if (!sspLoading) {

                        int itemindex = (Integer)v.getTag();

                        ImageView red = PartsSet.sspItemReds[itemindex];

                        int act = event.getAction();

                        if (act == MotionEvent.ACTION_DOWN) {
                            red.setVisibility(View.VISIBLE);
                        } else if (act == MotionEvent.ACTION_CANCEL) {
                            if (PartsSet.sspItemsOnOff[itemindex] == 1) {
                                red.setVisibility(View.VISIBLE);
                            } else {
                                red.setVisibility(View.INVISIBLE);
                            }
                        } else if (act == MotionEvent.ACTION_UP) {

                            red.setVisibility(View.INVISIBLE);

                            sspItemPressed(itemindex);
                        }
                    }

                    return false;
                }


            });

            rl.addView(btn);

            ImageView red = new ImageView(appMain);
            red.setBackgroundResource(0);
            red.setImageResource(R.drawable.item_red);
            RelativeLayout.LayoutParams rlp = PartsSet.getRLLParams(iconsize, iconsize, basescale, screenWidth);

            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            red.setLayoutParams(rlp);
            red.setClickable(false);
            red.setScaleType(ScaleType.FIT_XY);

            PartsSet.sspItemReds[i] = red;

            rl.addView(red);

            // Hidden by default, and shown below only for owned items whose on/off flag is 1.
            red.setVisibility(View.INVISIBLE);

            int rscid = 0;

            if (own == 1) {
                if (PartsSet.sspItemsOnOff[i] == 1) {
                    red.setVisibility(View.VISIBLE);
                }

            } else {
                // Not-owned items with a code of 9999900 or more get a 22-unit badge in the cell's
                // top-right corner for the five codes listed. Other codes in that range get none,
                // and so does 9999994 when AppInstalledHourFace is set.
                if (price >= 9999900) {
                    boolean addicon = true;
                    if (price == 9999998) {
                        rscid = R.drawable.icon_aa;
                    } else if (price == 9999999) {
                        rscid = R.drawable.icon_hb;
                    } else if (price == 9999997) {
                        rscid = R.drawable.icon_vb;
                    } else if (price == 9999994) {
                        rscid = R.drawable.icon_hf;
                        // no icon when the HF app is already installed
                        if (PartsSet.AppInstalledHourFace) {
                            addicon = false;
                        }
                    } else if (price == 9999996) {
                        rscid = R.drawable.icon_mb;
                    } else {
                        addicon = false;
                    }

                    if (addicon) {
                        ImageView iv2 = new ImageView(appMain);
                        iv2.setBackgroundResource(0);
                        iv2.setImageResource(rscid);
                        RelativeLayout.LayoutParams ivlp2 = PartsSet.getRLLParams(22.0f, 22.0f, basescale, screenWidth);

                        ivlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        ivlp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        iv2.setLayoutParams(ivlp2);

                        rl.addView(iv2);
                    }

                }

            }


            PartsSet.dispItemsScrollContent.addView(rl);

        }

    }

    /**
     * Only price codes of 9999900 or more open the install popup. Lower codes do nothing here.
     */
    private void promoteDownload(int index) {

        HashMap<String, Object> dict = PartsSet.sspItemDictionaryArray.get(index);
        int price = (Integer) dict.get("key.item.dic.how.to.get");

        Log.e("promoteDownload", "price = " + price);

        if (price >= 9999900) {

            // Rise require installation view
            riseRequireInstallationView(price);

        }

    }

    private void setViewPadding(View v) {
        v.setPadding(0, 0, 0, 0);
    }

    /**
     * Builds a dimming overlay with the popup image, YES and NO buttons and a message chosen by
     * price code, and adds it to dispbase. Does nothing while a popup is already open, since
     * reqViewBase stays set until dismissRequireInstallationView clears it.
     */
    private void riseRequireInstallationView(int price) {

        if (reqViewBase == null) {

            currentPrice = price;

            float basescale = 320.0f;
            float baserat = screenWidth / basescale;

            reqViewBase = new RelativeLayout(appMain);
            reqViewBase.setLayoutParams(new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ));
            reqViewBase.setBackgroundColor(0x80000000);

            reqViewBase.setEnabled(true);

            // Returns true, so the overlay consumes every touch and views beneath get none. A
            // release anywhere on it closes it.
            reqViewBase.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        dismissRequireInstallationView();
                    }
                    return true;
                }
            });

            reqViewPopup = new ImageView(appMain);
            RelativeLayout.LayoutParams rlpop = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

            rlpop.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlpop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            rlpop.width = (int)screenWidth;
            rlpop.height = (int)(screenWidth * 170.0f / 320.0f);

            // The bottom margin is (229 + 57.5 - 72) units minus the popup height: at 320 px wide,
            // 214 - 170 = 44 px.
            rlpop.bottomMargin = (int)( (itemGridHeight + 57.5f - 72.0f) * baserat ) - rlpop.height;

            reqViewPopup.setLayoutParams(rlpop);
            reqViewPopup.setImageResource(R.drawable.popup);

            reqViewBase.addView(reqViewPopup);

            // YES
            RelativeLayout.LayoutParams rlbt0 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

            rlbt0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlbt0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            rlbt0.width = (int)(97.5 * baserat);
            rlbt0.height = (int)(46.5 * baserat);
            rlbt0.leftMargin = (int)(48.0f * baserat);
            // Both buttons sit 24 units above the popup's bottom margin, 48 units in from either
            // side.
            rlbt0.bottomMargin = rlpop.bottomMargin + (int)(24.0f * baserat);

            reqYesBtn = new Button(appMain);
            reqYesBtn.setLayoutParams(rlbt0);

            reqYesBtn.setBackgroundResource(R.drawable.bt_red);
            setViewPadding(reqYesBtn);
            reqYesBtn.setText("YES");

            reqViewBase.addView(reqYesBtn);



            // NO
            RelativeLayout.LayoutParams rlbt1 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

            rlbt1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlbt1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            rlbt1.width = (int)(97.5 * baserat);
            rlbt1.height = (int)(46.5 * baserat);
            rlbt1.rightMargin = (int)(48.0f * baserat);
            rlbt1.bottomMargin = rlpop.bottomMargin + (int)(24.0f * baserat);

            reqNoBtn = new Button(appMain);
            reqNoBtn.setLayoutParams(rlbt1);

            reqNoBtn.setBackgroundResource(R.drawable.bt);
            setViewPadding(reqNoBtn);
            reqNoBtn.setText("NO");

            reqViewBase.addView(reqNoBtn);


            reqYesBtn.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        reqYesBtn.setBackgroundResource(R.drawable.bt_red_on);
                        setViewPadding(reqYesBtn);
                    } else if (MotionEvent.ACTION_CANCEL == action) {
                        reqYesBtn.setBackgroundResource(R.drawable.bt_red);
                        setViewPadding(reqYesBtn);
                    } else if (MotionEvent.ACTION_UP == action) {
                        reqYesBtn.setBackgroundResource(R.drawable.bt_red);
                        setViewPadding(reqYesBtn);
                        dismissRequireInstallationView();
                        // Codes 9999998, 9999999, 9999997 and 9999996 each open their own site.
                        // 9999994 and any other code open the HF site. The popup is removed before
                        // leaving.
                        if (currentPrice == 9999998) {
                            appMain.gotoAAWebsite();
                        } else if (currentPrice == 9999999) {
                            appMain.gotoHBWebsite();
                        } else if (currentPrice == 9999997) {
                            appMain.gotoVBWebsite();
                        } else if (currentPrice == 9999996) {
                            appMain.gotoMBWebsite();
                        } else if (currentPrice == 9999994) {
                            appMain.gotoHFWebsite();
                        } else {
                            appMain.gotoHFWebsite();
                        }
                    }

                    return true;
                }
            });

            reqNoBtn.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();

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
            RelativeLayout.LayoutParams rltxt = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

            rltxt.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rltxt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            rltxt.width = (int)(0.8f * screenWidth);
            rltxt.height = (int)(0.35f * (float)rlpop.height);

            // The text box sits 11 units above the top of the YES button. It is 80% of the screen
            // width and 35% of the popup height.
            rltxt.bottomMargin = rlbt0.bottomMargin + rlbt0.height + (int)(11.0f * baserat);

            reqTxt.setLayoutParams(rltxt);

            reqViewBase.addView(reqTxt);

            reqTxt.setBackgroundColor(0);
            reqTxt.setTextColor(0xffffffff);
            reqTxt.setGravity(Gravity.CENTER_VERTICAL);

            // Same code-to-site mapping as the YES handler, with unknown codes falling back to the
            // HF message.
            int stringid;
            if (price == 9999998) {
                stringid = R.string.require_aa_msg;
            } else if (price == 9999999) {
                stringid = R.string.require_hb_msg;
            } else if (price == 9999997) {
                stringid = R.string.require_vb_msg;
            } else if (price == 9999996) {
                stringid = R.string.require_mb_msg;
            } else if (price == 9999994) {
                stringid = R.string.require_hf_msg;
            } else {
                stringid = R.string.require_hf_msg;
            }

            reqTxt.setText(appMain.getResources().getString(stringid));

            RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);
            thiv.addView(reqViewBase);

        }
    }

    /**
     * Removes the overlay and clears every popup reference, so the next
     * riseRequireInstallationView can build a new one. A second call does nothing because
     * reqViewBase is already null.
     */
    private void dismissRequireInstallationView() {

        if (reqViewBase != null) {

            RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);
            thiv.removeView(reqViewBase);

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
     * Not-owned items go to promoteDownload. For owned items, the press toggles the item, sends
     * the resulting special index to the renderer, and saves the choice through updateFaceSSPItems
     * and updateFaceItems.
     */
    private void sspItemPressed(int index) {

        HashMap<String, Object> dict = PartsSet.sspItemDictionaryArray.get(index);
        int own = (Integer) dict.get("key.item.dic.own");

        Log.e("SSP ITEM PRESSED", "own = " + own);

        if (own == 0) {
            promoteDownload(index);
        } else {

            sspLoading = true;

            ImageView red = PartsSet.sspItemReds[index];

            int nextspindex;
            int currenton = PartsSet.sspItemsOnOff[index];
            if (currenton == 0) {

                // Strip items follow the regular specials in index space: if ItemNumSp0 were 10,
                // item 2 would send 12.
                nextspindex = Const.ItemNumSp0 + index;

                red.setVisibility(View.VISIBLE);
                PartsSet.sspItemsOnOff[index] = 1;

                // While a strip item is on, currentSpIndex stays -1. The on state is kept in
                // sspItemsOnOff and saved through updateFaceSSPItems.
                currentSpIndex = -1;

                // check if this is only on!!!
                for (int i = 0; i < PartsSet.allSSPItemNum; i++) {
                    if (i != index && PartsSet.sspItemsOnOff[i] == 1) {
                        PartsSet.sspItemsOnOff[i] = 0;
                        PartsSet.sspItemReds[i].setVisibility(View.INVISIBLE);
                    }
                }

            } else {
                // Turning an item off falls back to the face's saved special only when that index
                // is a regular one, below ItemNumSp0. Otherwise -1 is sent.
                if (PartsSet.spIndexSaved < Const.ItemNumSp0) {
                    nextspindex = PartsSet.spIndexSaved;
                } else {
                    nextspindex = -1;
                }

                red.setVisibility(View.INVISIBLE);
                PartsSet.sspItemsOnOff[index] = 0;

                currentSpIndex = nextspindex;
            }

            if (mGLView != null) {
                mGLView.mRenderer.setReloadSp(nextspindex);
            }

            PartsSet.updateFaceSSPItems(faceName, appMain);

            // Same slot order checkFaceItems fills, plus ItemNumSp0 and ItemNumEyesIn in slots 6
            // and 7.
            int[] params = new int[16];
            int idx = 0;
            params[idx++] = currentSkinIndex;
            params[idx++] = currentMouthIndex;
            params[idx++] = currentEyesIndex;
            params[idx++] = currentScarIndex;
            params[idx++] = currentSpIndex;
            params[idx++] = PartsSet.eyeInSavedIndex;
            params[idx++] = Const.ItemNumSp0;
            params[idx++] = Const.ItemNumEyesIn;
            PartsSet.updateFaceItems(faceName, params, appMain);

            PartsSet.updateFaceSSPItems(faceName, appMain);

            sspLoading = false;
        }

    }

    /**
     * Sets the renderer's make-face-for-item flag and saves the current special index. It then
     * switches to the items view for this face and closes the strip if it is open.
     */
    private void showItemsView() {

        // SET MAKE FACE FOR ITEM FLAG
        if (mGLView != null) {
            mGLView.mRenderer.setMakeFaceForItemFlag();
        }

        PartsSet.saveCurrentSSPIndex();

        appMain.displayItemsView(faceIndex);
        if (sspDisplaying) {
            dismissSSPView(0);
        }
    }

    private void showDialogH() {
        mHandler.post(new Runnable() {
            public void run() {
                appMain.showDialog(dialogTag);
            }
        });
    }

    /**
     * A horizontal bar with 512 steps, matching the 512-frame recording limit. It sits 60 units
     * above the bottom, or 110 with the ad view.
     */
    private void addVideoProgressbar() {

        float basescale = 320.0f;
        float baserat = screenWidth / basescale;

        videoProgbar = new ProgressBar(appMain, null,
                android.R.attr.progressBarStyleHorizontal);

        videoProgbar.setMax(512);
        videoProgbar.setProgress(0);

        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (PartsSet.GPIAP_PAYED) {
            lp0.bottomMargin = (int)(60.0f * baserat);
        } else {
            lp0.bottomMargin = (int)(110.0f * baserat);
        }
        videoProgbar.setLayoutParams(lp0);

        RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);
        thiv.addView(videoProgbar);
    }

    private void removeVideoProgressbar() {
        RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);
        thiv.removeView(videoProgbar);
    }

    /**
     * 100 steps. The synth listener sets its progress from non-negative reports.
     */
    private void addVideoSynthProgressbar() {

        float basescale = 320.0f;
        float baserat = screenWidth / basescale;

        RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);

        videoSynthProgbar = new ProgressBar(appMain, null,
                android.R.attr.progressBarStyleHorizontal);

        videoSynthProgbar.setMax(100);
        videoSynthProgbar.setProgress(0);

        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (PartsSet.GPIAP_PAYED) {
            lp0.bottomMargin = (int)(60.0f * baserat);
        } else {
            lp0.bottomMargin = (int)(110.0f * baserat);
        }
        videoSynthProgbar.setLayoutParams(lp0);

        thiv.addView(videoSynthProgbar);
    }

    private void removeVideoSynthProgressbar() {
        RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);
        thiv.removeView(videoSynthProgbar);
    }

    /**
     * A new listener is registered for each recording, and it removes itself when the limit is
     * reached.
     */
    private void setupVideoRecordingProgressListener() {
        // Create class encapsulating the interface
        OnVideoRecordingProgressListener alistener = new VideoRecordingProgressListener();

        mGLView.mRenderer.setVideoRecordingProgressListener( alistener );
    }

    private void setupVideoSynthProgressListener() {
        // Create class encapsulating the interface
        OnVideoSynthProgressListener alistener = new VideoSynthProgressListener();

        mGLView.mRenderer.setVideoSynthProgressListener( alistener );
    }

    private void cancelVideoSynthProgressListener() {
        mGLView.mRenderer.setVideoSynthProgressListener( null );
    }

    /**
     * Frames 0 to 511 fill the 512-step bar. Reaching frame 512, or a duration of 15 s or more,
     * posts the stop through mHandler because videoRecordingStopProcess changes views.
     */
    class VideoRecordingProgressListener implements OnVideoRecordingProgressListener {
        public void onProgress( final int frm, final float duration ) {
            Log.e("DISP ACT", "recording on progress : " + frm + " " + duration);
            // stop at 512 frames or 15 seconds
            if (frm < 512 && !(duration >= 15.0f)) {
                videoProgbar.setProgress(frm);
            } else {
                // Only the first report past the limit stops the recording.
                mGLView.mRenderer.setVideoRecordingProgressListener( null );
                mHandler.post(new Runnable() {
                    public void run() {
                        Log.e("VIDEO RECORDING STOP PROCESS", "video recording stop process 1");
                        videoRecordingStopProcess();
                    }
                });
            }
        }
    }

    /**
     * A negative frame value ends synthesis and posts videoSynthFinishedProcess. Any other value
     * is progress out of 100.
     */
    class VideoSynthProgressListener implements OnVideoSynthProgressListener {
        public void onProgress( final int frm ) {
            if (frm < 0) {

                mHandler.post(new Runnable() {
                    public void run() {
                        videoSynthFinishedProcess();
                    }
                });

            } else {
                videoSynthProgbar.setProgress(frm);
            }
        }
    }

    /**
     * Stops drawing, swaps the recording bar for the synthesis bar, registers the synth listener
     * and shows dialog 304 before stopping the recorder. The listener is in place before the stop
     * begins, so early synthesis reports find videoSynthProgbar.
     */
    private void videoRecordingStopProcess() {

        mGLView.setDraw(false);
        Log.e("DIAP ACT", "VideoRecordingStopProcess disabling draw");

        removeVideoProgressbar();
        addVideoSynthProgressbar();

        setupVideoSynthProgressListener();
        appMain.showDialog(304);

        // stopVideoRecording runs on its own thread, so the handler's thread is not blocked while
        // the recorder stops.
        new Thread(new Runnable() {
            public void run() {
                // 録画停止
                mGLView.mRenderer.stopVideoRecording();
            }
        }).start();

        // Resets the video button to its idle look, then restores its design padding.
        PartsSet.dispVideoBtn.setBackgroundResource(R.drawable.bt_round_s);
        PartsSet.dispVideoBtn.setImageResource(R.drawable.icon_record);
        PartsSet.dispVideoBtn.setPadding(0, 0, 0, 0);
        paddingCameraVideoButton();
    }

    /**
     * Closes dialog 304, the synth bar and dialog 302, then reads the saved file names from the
     * renderer and opens the share movie screen.
     */
    private void videoSynthFinishedProcess() {

        appMain.removeDialog(304);

        removeVideoSynthProgressbar();

        removeProgressDialogM(302);

        savedVideoName = mGLView.mRenderer.getSavedVideoName();
        savedVideoTmpName = mGLView.mRenderer.getSavedVideoTmpName();

        buildShareMovieView();
    }

    /**
     * Same cleanup as a finished synthesis, but the synth listener is unset before the renderer's
     * cancel is called.
     */
    public void cancelVideoSynth() {

        appMain.removeDialog(304);

        removeVideoSynthProgressbar();

        removeProgressDialogM(302);

        cancelVideoSynthProgressListener();

        mGLView.mRenderer.cancelVideoSynth();
    }

    private void removeDialogM(int id) {
        appMain.removeDialog(id);
    }

    private void removeProgressDialogM(int id) {
        appMain.removeDialog(id);
    }

    /**
     * Releases the GL view and sensor listener, then hands the temporary and final video names to
     * the share movie screen.
     */
    private void buildShareMovieView() {

        onPause();

        appMain.displayShareMovie(savedVideoTmpName, savedVideoName);
    }

    /**
     * Called from the sensor callback. It checks the shuffle button again and posts goShuffle,
     * since goShuffle changes views.
     */
    private void shaked() {
        if (PartsSet.dispShuffleBtn.isEnabled()) {
            mHandler.post(new Runnable() {
                public void run() {
                    goShuffle();
                }
            });
        }
    }

    /**
     * Picks a random free item per category, saves them as the face's items, clears the strip item
     * flags and reloads the parts. The shuffle button stays disabled until reloadFacePartsFinished
     * enables it.
     */
    private void goShuffle() {

        PartsSet.dispShuffleBtn.setEnabled( false );

        // item categories: 0 skin, 1 mouth, 3 eyes out, 4 eyes in, 5 scar, 7 special 0, 8 special 1
        ArrayList<Integer> freeSkins = PartsSet.freeItemList(0);
        ArrayList<Integer> freeMouths = PartsSet.freeItemList(1);
        ArrayList<Integer> freeEyesOut = PartsSet.freeItemList(3);
        ArrayList<Integer> freeEyesIn = PartsSet.freeItemList(4);
        ArrayList<Integer> freeScars = PartsSet.freeItemList(5);
        ArrayList<Integer> freeSpecials0 = PartsSet.freeItemList(7);
        ArrayList<Integer> freeSpecials1 = PartsSet.freeItemList(8);

        int freeSkinsNum = freeSkins.size();
        int freeMouthsNum = freeMouths.size();
        int freeEyesOutNum = freeEyesOut.size();
        int freeEyesInNum = freeEyesIn.size();
        // Eyes are drawn from one combined range: inner eyes first, then outer eyes.
        int freeEyesNum = freeEyesOutNum + freeEyesInNum;
        int freeScarsNum = freeScars.size();
        int freeSpecialsNum0 = freeSpecials0.size();
        int freeSpecialsNum1 = freeSpecials1.size();
        int freeSpecialsNum = freeSpecialsNum0 + freeSpecialsNum1;

        // Skin always gets an item. Mouth and scar draw from n + 1 values shifted down by one, so
        // -1 (none) is as likely as each item: with 3 free mouths the values are -1, 0, 1 and 2.
        int skinindex = (int)( Math.random() * (float)freeSkinsNum );
        int eyesindex = (int)( Math.random() * (float)freeEyesNum );
        int mouthindex = (int)( Math.random() * (float)(freeMouthsNum+1) ) -1;
        int scarindex = (int)( Math.random() * (float)(freeScarsNum+1) ) -1;
        int special_rare = 10;
        // Specials draw from freeSpecialsNum + 10 values shifted down by 10. With 5 free specials,
        // 10 of the 15 outcomes are -10 to -1, and the clamp below turns them into -1, so most
        // draws give no special.
        int specialindex = -special_rare + (int)( Math.random() * (float)(freeSpecialsNum+special_rare) );

        // Clamps each index to a floor of -1 (0 for skin) and a ceiling of its list size minus
        // one.
        if (skinindex < 0) { skinindex = 0; } else if (skinindex >= freeSkinsNum) {skinindex = freeSkinsNum-1;}
        if (eyesindex < -1) { eyesindex = -1; } else if (eyesindex >= freeEyesNum) {eyesindex = freeEyesNum-1;}
        if (mouthindex < -1) { mouthindex = -1; } else if (mouthindex >= freeMouthsNum) {mouthindex = freeMouthsNum-1;}
        if (scarindex < -1) { scarindex = -1; } else if (scarindex >= freeScarsNum) {scarindex = freeScarsNum-1;}
        if (specialindex < -1) { specialindex = -1; } else if (specialindex >= freeSpecialsNum) {specialindex = freeSpecialsNum-1;}



        int skinind = freeSkins.get(skinindex).intValue();
        int mouthind = -1;
        if (mouthindex >= 0) {
            mouthind = freeMouths.get(mouthindex).intValue();
        }

        int eyeind = -1;
        if (eyesindex >= 0) {
            // A combined index below freeEyesInNum picks an inner eye. Otherwise it picks an outer
            // eye whose item number is raised by ItemNumEyesIn: with 4 inner eyes, index 6 is
            // outer entry 2 plus ItemNumEyesIn.
            if (eyesindex >= freeEyesInNum) {
                eyeind = freeEyesOut.get(eyesindex - freeEyesInNum).intValue();
                eyeind += Const.ItemNumEyesIn;
            } else {
                eyeind = freeEyesIn.get(eyesindex).intValue();
            }
        }

        int scarind = -1;
        if (scarindex >= 0) {
            scarind = freeScars.get(scarindex).intValue();
        }

        int spind = -1;
        if (specialindex >= 0) {
            // Same split for specials: the second list's items are offset by ItemNumSp0.
            if (specialindex >= freeSpecialsNum0) {
                spind = freeSpecials1.get(specialindex - freeSpecialsNum0).intValue();
                spind += Const.ItemNumSp0;
            } else {
                spind = freeSpecials0.get(specialindex).intValue();
            }
        }

        // Only an inner-eye pick updates the saved inner-eye index. An outer eye keeps the
        // previous value.
        if (eyeind >= 0 && eyeind < Const.ItemNumEyesIn) {
            PartsSet.eyeInSavedIndex = eyeind;
        }

        int[] items = new int[16];
        int idx = 0;
        items[idx++] = skinind;
        items[idx++] = mouthind;
        items[idx++] = eyeind;
        items[idx++] = scarind;
        items[idx++] = spind;
        items[idx++] = PartsSet.eyeInSavedIndex;
        items[idx++] = Const.ItemNumSp0;
        items[idx++] = Const.ItemNumEyesIn;


        currentSkinIndex =skinind;
        currentMouthIndex = mouthind;
        currentEyesIndex = eyeind;
        currentScarIndex = scarind;
        currentSpIndex = spind;

        // Prepare items

        PartsSet.updateFaceItems(faceName, items, appMain);

        // Runs before the reload and before updateFaceSSPItems saves, so the shuffled face is
        // stored with cleared strip items.
        PartsSet.clearSSPItems();

        mGLView.setFacePartsIndex(Const.workDir, currentSkinIndex, currentMouthIndex, currentEyesIndex, currentScarIndex, currentSpIndex, PartsSet.eyeInSavedIndex);
        mGLView.setReloadFaceParts();

        PartsSet.updateFaceSSPItems(faceName, appMain);

    }

    /**
     * Applies indices chosen in the items view. Setting reloadInItemsView makes the finish
     * callback skip re-enabling shuffle and the thumbnail request. With mGLView null it only logs.
     */
    public void reloadFacePartsFromItemsView(int skind, int mouind, int eyesind, int scarind, int spind, int eyesaveind) {
        reloadInItemsView = true;

        if (mGLView != null) {
            Log.e("DISP ACT", "calling mGLView.setFacePartsIndex");

            mGLView.setFacePartsIndex(Const.workDir, skind, mouind, eyesind, scarind, spind, eyesaveind);
            mGLView.setReloadFaceParts();
        } else {
            Log.e("DISP ACT", "mGLView is NULL");
        }
    }

    /**
     * Puts the bottom bar back on the parent's bottom edge with no ad margin, keeping the height
     * alignParts uses.
     */
    public void dismissAdmob() {
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        lp1.width = (int)screenWidth;
        lp1.height = (int)((double)screenWidth * 58.0f / 320.0f);

        lp1.leftMargin = 0;
        lp1.bottomMargin = 0;
        PartsSet.dispBtmbar = (RelativeLayout) appMain.findViewById(R.id.disp_bottombar_base);
        PartsSet.dispBtmbar.setLayoutParams(lp1);
    }

    /**
     * Does nothing while the GL view or its renderer is absent.
     */
    public void stopVoices() {
        if (mGLView != null) {
            if (mGLView.mRenderer != null) {
                mGLView.mRenderer.stopAllVoices();
            }
        }
    }
}
