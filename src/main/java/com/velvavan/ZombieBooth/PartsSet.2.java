package com.velvavan.ZombieBooth;

import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

// Static view, bitmap, item and purchase state, and the helpers that clear or
// release those views and bitmaps.
public class PartsSet{
	
    /**
     * Every field here is static, so it outlives any one Activity. A stored view keeps its Context
     * reachable until the field is overwritten or nulled. Fields stay null until their screen
     * assigns them, which is why each release method null-checks before touching a view.
     */
    public static ImageButton startStartButton = null;
    public static ImageButton startAddButton = null;
    /**
     * This sizes the arrays below once, at class initialization. The loops in releaseStartActBmps
     * run up to appsNum, so appsNum must never exceed the length those arrays were created with.
     */
    public static int appsNum = 5;
    public static ImageView startIcons[] = new ImageView[appsNum];
    public static ImageView startIconTitle;
    public static ImageView startIconOvlys[] = new ImageView[appsNum];
    public static ImageButton startPresentTimeApp[] = new ImageButton[appsNum];
    public static ImageButton startPresentInstallApp[] = new ImageButton[appsNum];
    public static ImageView startVirusBase = null;
    public static ImageButton startInfoBtn = null;
    public static ImageButton startPresentMaini = null;
    
    public static ImageView cameraTopBar = null;
    public static ImageView cameraBtmBar = null;
    public static ImageButton cameraShutterButton = null;
    public static ImageView cameraShutterButtonRed  = null;
    
    public static ImageView confirmImage = null;
    public static ImageView confirmBottomBarBg = null;
    public static ImageView confirmTopBarBg = null;
    public static Button confirmRot90 = null;
    public static ImageView confirmRot90Overlay = null;
    
    public static ImageView editImage = null;
    public static ImageView editImageLEye = null;
    public static ImageView editImageREye = null;
    public static ImageView editImageMouth = null;
    public static Button editOk = null;
    public static Button editCancel = null;
    public static LensView editLensImage = null;
    public static ImageView editLensCol = null;
    public static ImageView editLensPointer = null;
    public static Button editRot90 = null;
    public static ImageView editRot90Overlay = null;
    
    public static ImageView edit2ImageLEye = null;
    public static ImageView edit2ImageREye = null;
    public static ImageView edit2ImageMouth = null;
    public static Button edit2Ok = null;
    public static Button edit2Cancel = null;
    public static ImageView edit2LensCol = null;
    public static ImageView edit2LensPointer = null;
    public static ImageButton edit2TrushBtn = null;
    
    public static ImageButton dispBackBtn = null;
    public static ImageButton dispCameraBtn = null;
    public static ImageButton dispVideoBtn = null;
    public static RelativeLayout dispCameraVideoBase = null;
    public static ImageButton dispItemsBtn = null;
    public static ImageButton dispUpBtn = null;
    public static ImageButton dispSSPBtn = null;
    public static ImageView dispItemsBtnRed = null;
    public static ImageButton dispTrushBtn = null;
    public static ImageView dispItemsBtnBack = null;
    public static ImageButton dispShuffleBtn = null;
    public static Button dispEditBtn = null;
    
    public static Bitmap commonBackgroundBmp = null;
    public static Bitmap commonTopbarBmp = null;
    public static Bitmap commonBtmbarBmp = null;
    public static Bitmap commonBtmbarLBmp = null;
    public static Bitmap commonAppsbarBmp = null;
    public static Bitmap commonInfoAppsbarBmp = null;
    
    public static int galleryScrollPosition = 0;
    
    public static ImageView titleView = null;
    public static ImageView titleTopBar = null;
    public static ImageView titleBtmBar = null;
    
    public static ImageView listBack = null;
    public static ImageView listTop = null;
    public static ImageButton cancelBtnFaceGrid = null;
    
    public static ImageView imageInputSelectBg = null;
    public static ImageButton imageInputSelectCamera = null;
    public static ImageButton imageInputSelectLibrary = null;
    public static ImageButton imageInputSelectFacebook = null;
    public static ImageView imageInputSelectTopbarBg = null;
    public static ImageView imageInputSelectBtmbarBg = null;
    public static Button imageInputSelectBackButton = null;
    public static ImageView imageInputSelectHowto = null;
    public static TextView imageInputSelectInstruction = null;
    public static TextView imageInputSelectBtmInstruction = null;
    public static TextView imageInputSelectTitle = null;
    
    public static ImageView albumFacebookTopbarBg = null;
    public static Button albumFacebookBack = null;
    
    public static boolean itemsStatusListInitialized = false;
    private static String waitingListPlistName = "VelvaVan.ZombieBooth.waitingListForPurchaseResult.plist";
    public static String itemsDirectory = null;
     
    /**
     * Hashtable rejects null keys and null values with NullPointerException. Each single call is
     * synchronized, but a read followed by a write is not atomic.
     */
    public static Hashtable<String,Integer> ItemsStatusList = new Hashtable<String,Integer>();
    
    public static int allSSPItemNum = 0;
    public static String SSPItemNames[] = null;
    public static List< HashMap <String, Object > > sspItemDictionaryArray  = new ArrayList< HashMap <String, Object > >();
    public static int sspOwnedItemIndexNum = 0;
    public static int sspNotOwnedItemIndexNum = 0;
    public static int sspOwnedItemIndexArray[] = null;
    public static int sspNotOwnedItemIndexArray[] = null;
    public static int sspItemsOnOff[] = null;
    public static ImageView sspItemReds[] = null;

    /**
     * -1 lies outside every array index, so it cannot be mistaken for a saved position.
     */
    public static int spIndexSaved = -1;
    public static int sspIndexSaved = -1;
    
    /**
     * There are eight outer slots. Each inner array stays null until it is assigned, so callers
     * must check the row before indexing into it.
     */
    public static Bitmap itemThumbBitmaps[][] = new Bitmap[8][];
    
    
    /**
     * Each count must equal the length of its index array below, for example numSpNew 2 with
     * {12,13}. A zero count goes with a null array, so the array must not be read when the count
     * is 0.
     */
    private static int numSpNew = 2;
    private static int numSspNew = 1;
    private static int numEyeInNew = 0;
    private static int numEyeOutNew = 0;
    private static int numMouthNew = 1;
    private static int numScarNew = 0;
    private static int numSkinNew = 0;
    
    private static int indexSpNew[] = {12,13};
    private static int indexSspNew[] = {4};
    private static int indexEyeInNew[] = null;
    private static int indexEyeOutNew[] = null;
    private static int indexMouthNew[] = {12};
    private static int indexScarNew[] = null;
    private static int indexSkinNew[] = null;
    
    public static boolean dateUpdated = false;
    public static boolean justAfterInstallation = true;
    public static int AddCoins  = 0;
    
    /**
     * The id arrays and the itemNameRsc arrays are parallel: the same index gives the product id
     * and its string resource. Each pair must keep equal length and order.
     */
    public static String itemId_Virus[] = {"virus_10pm", "virus_30pm", "virus_inf"};
    public static String itemId_Coins[] = {"coins_2400pm", "coins_5500pm", "coins_12000pm", "coins_32000pm"};
    public static int itemNameRsc_Virus[] = {R.string.virus_num_10, R.string.virus_num_30, R.string.virus_infinite};
    public static int itemNameRsc_Coins[] = {R.string.coin_num_2400, R.string.coin_num_5500, R.string.coin_num_12000, R.string.coin_num_32000};
    
    public static Hashtable<String,Integer> VolatilePurchaseHistoryTable = null;
    /**
     * These are fixed at 8 slots, more than the three virus ids or four coin ids, so indexes taken
     * from the id arrays always fit.
     */
    public static String itemPrice_Virus[] = new String[8];
    public static String itemTitle_Virus[] = new String[8];
    public static String itemPrice_Coin[] = new String[8];
    public static String itemTitle_Coin[] = new String[8];
    
    
    /**
     * This array runs parallel to VolatileItemQuantities: the same index gives an item and its
     * amount. For example, index 0 is "coins_2400pm" with 2400 and index 4 is "virus_10pm" with
     * 10. Both arrays must keep the same length and order. "virus_inf" does not appear in this
     * list.
     */
    public static final String VolatileItemIDs[] = {"coins_2400pm","coins_5500pm","coins_12000pm","coins_32000pm","virus_10pm","virus_30pm"};
    public static final int VolatileItemQuantities[] = {2400,5500,12000,32000,10,30};
    /**
     * There is one slot per entry in VolatileItemIDs (six), so an index into either array is valid
     * here.
     */
    public static int [] VolatileItemShotages = new int [VolatileItemIDs.length];
    public static Hashtable<String,Integer> VolatilePurchaseDatabaseTable = null;
    public static boolean GPIAP_PAYED = false;
    public static int AppNewInstallationCount = 0;
    public static boolean NewInstalledHBi = false;
    public static boolean NewInstalledAAi = false;
    public static boolean NewInstalledVBi = false;
    public static boolean NewInstalledZBi = false;
    public static boolean NewInstalledHFi = false;
    public static boolean NewInstalledMBi = false;
    public static boolean NewInstalledPSi = false;
    public static boolean NewInstalledMFi = false;
    public static boolean NewInstalledMPi = false;
    
    public static boolean coinConsumptionConfirmed = false;
    
    public static boolean timeBonusStateMain[] = new boolean[2];
    /**
     * This holds eight entries of two flags each, independent of appsNum (5).
     */
    public static boolean timeBonusStateApp[][] = {{false,false},{false,false},{false,false},{false,false},{false,false},{false,false},{false,false},{false,false}};
    public static boolean installBonusStateApp[] = {false,false,false,false,false,false,false,false};
    
    public static boolean LocaleIsJapan = false;
    

    public static void resetGalleryScrollPosition() {
        PartsSet.galleryScrollPosition = 0;
    }
    /**
     * The position is stored as given, with no range check. resetGalleryScrollPosition returns it
     * to 0.
     */
    public static void setGalleryScrollPosition( int position ) {
        PartsSet.galleryScrollPosition = position;
    }
    
    public static void releaseGalleryListView() {
    }
    
    /**
     * setImageResource(0) and setBackgroundResource(0) clear the drawable rather than loading a
     * resource. This is the pattern every release method uses.
     */
    public static void releaseAlbumFacebook() {
        if( albumFacebookTopbarBg != null) {
            albumFacebookTopbarBg.setImageResource( 0 );
        }
        if( albumFacebookBack != null) {
            albumFacebookBack.setBackgroundResource( 0 );
        }
    }
    public static void deleteAlbumFacebook() {

    }

    public static void releaseTitle() {
        if( titleView != null) {
            titleView.setImageBitmap( null );
        }
        if( titleBtmBar != null) {
            titleBtmBar.setImageBitmap( null );
        }
        if( titleTopBar != null) {
            titleTopBar.setImageBitmap( null );
        }
    }
    
    /**
     * Cache keys match only as exact strings, character for character, so each must equal the key
     * the image was stored under. "imagacache.key.top.bar" is also evicted by releaseOpenBitmap.
     */
    public static void releaseTitleBitmap() {
        // The release methods only detach images from views. These delete methods remove the
        // entries from ImageCache itself.
        ImageCache.deleteImage( "imagacache.key.shutter" );
        ImageCache.deleteImage( "imagacache.key.bottom.bar" );
        ImageCache.deleteImage( "imagacache.key.top.bar" );
        ImageCache.deleteImage( "imagacache.key.bt.new" );
        ImageCache.deleteImage( "imagacache.key.bt.open" );
    }
    
    public static void releaseOpen() {
        if( listBack != null) {
            listBack.setImageBitmap( null );
        }
        if( listTop != null) {
            listTop.setImageBitmap( null );
        }
        if( cancelBtnFaceGrid != null) {
            cancelBtnFaceGrid.setImageBitmap( null );
        }
    }
    public static void releaseOpenBitmap() {
        ImageCache.deleteImage( "imagacache.key.bg.list" );
        ImageCache.deleteImage( "imagacache.key.top.bar" );
        // This key is shared with deleteConfirmBitmap. Evicting it here removes it for the confirm
        // screen too.
        ImageCache.deleteImage( "imagecache.key.bt.revert" );
    }

    public static void deleteConfirmBitmap() {
        // The header and footer keys are also deleted by deleteEditBitmaps and deleteEdit2Bitmaps.
        // Deleting them from any one of the three screens evicts them for all three.
        ImageCache.deleteImage( "imagecache.key.header" );
        ImageCache.deleteImage( "imagecache.key.footer" );
        ImageCache.deleteImage( "imagecache.key.bt.ok" );
        ImageCache.deleteImage( "imagecache.key.bt.revert" );
        ImageCache.deleteImage( "imagecache.key.confirm.photo.image" );
    }
    public static void releaseConfirmBitmap() {
        if( confirmTopBarBg != null) {
            confirmTopBarBg.setImageBitmap( null );
        }
        if( confirmBottomBarBg != null) {
            confirmBottomBarBg.setImageBitmap( null );
        }
        if( confirmImage != null) {
            confirmImage.setImageBitmap( null );
        }
        // Besides its own views, this method also clears the edit screen's photo, lens and
        // eye/mouth views.
        if( editImage != null) {
            editImage.setImageBitmap( null );
        }
        if( editLensImage != null) {
            editLensImage.setImageBitmap( null );
        }
        if( editImageLEye != null) {
            editImageLEye.setImageBitmap( null );
        }
        if( editImageREye != null) {
            editImageREye.setImageBitmap( null );
        }
        if( editImageMouth != null) {
            editImageMouth.setImageBitmap( null );
        }
        if( confirmRot90 != null) {
            confirmRot90.setBackgroundResource( 0 );
        }
        if( confirmRot90Overlay != null) {
            confirmRot90Overlay.setImageResource( 0 );
        }
        if( confirmRot90 != null) {
            confirmRot90.setBackgroundResource( 0 );
        }
        if( confirmRot90Overlay != null) {
            confirmRot90Overlay.setImageResource( 0 );
        }
    }
    
    

    public static void releaseEditBitmaps() {
        if( editOk != null) {
            editOk.setBackgroundResource( 0 );
        }
        if( editCancel != null) {
            editCancel.setBackgroundResource( 0 );
        }
        if( editRot90 != null) {
            editRot90.setBackgroundResource( 0 );
        }
        if( editRot90Overlay != null) {
            editRot90Overlay.setImageResource( 0 );
        }
        // releaseConfirmBitmap clears these same eye and mouth views through setImageBitmap(null).
        // Either call leaves the view without a drawable.
        if( editImageLEye != null) {
            editImageLEye.setImageResource( 0 );
        }
        if( editImageREye != null) {
            editImageREye.setImageResource( 0 );
        }
        if( editImageMouth != null) {
            editImageMouth.setImageResource( 0 );
        }
        if( editLensCol != null) {
            editLensCol.setImageResource( 0 );
        }
        if( editLensPointer != null) {
            editLensPointer.setImageResource( 0 );
        }
    }
    public static void deleteEditBitmaps() {
        ImageCache.deleteImage( "imagecache.key.header" );
        ImageCache.deleteImage( "imagecache.key.footer" );
        ImageCache.deleteImage( "imagecache.key.round.rect.button.base.red" );
    }
    
    public static void releaseEdit2Bitmaps() {
        if( edit2Ok != null) {
            edit2Ok.setBackgroundResource( 0 );
        }
        if( edit2Cancel != null) {
            edit2Cancel.setBackgroundResource( 0 );
        }
        if( edit2TrushBtn != null) {
            // ImageButton carries both a background and a foreground image, so each must be
            // cleared separately.
            edit2TrushBtn.setBackgroundResource( 0 );
            edit2TrushBtn.setImageResource( 0 );
        }
        if( edit2ImageLEye != null) {
            edit2ImageLEye.setImageResource( 0 );
        }
        if( edit2ImageREye != null) {
            edit2ImageREye.setImageResource( 0 );
        }
        if( edit2ImageMouth != null) {
            edit2ImageMouth.setImageResource( 0 );
        }
        if( edit2LensCol != null) {
            edit2LensCol.setImageResource( 0 );
        }
        if( edit2LensPointer != null) {
            edit2LensPointer.setImageResource( 0 );
        }
    }
    public static void deleteEdit2Bitmaps() {
        ImageCache.deleteImage( "imagecache.key.header" );
        ImageCache.deleteImage( "imagecache.key.footer" );
        ImageCache.deleteImage( "imagecache.key.round.rect.button.base.red" );
        
    }
    
    public static void releaseImageInput() {
        if( imageInputSelectBg != null) {
            imageInputSelectBg.setImageResource( 0 );
        }
        if( imageInputSelectTopbarBg != null) {
            imageInputSelectTopbarBg.setImageResource( 0 );
        }
        if( imageInputSelectBtmbarBg != null) {
            imageInputSelectBtmbarBg.setImageResource( 0 );
        }
        if( imageInputSelectCamera != null) {
            imageInputSelectCamera.setImageResource( 0 );
            imageInputSelectCamera.setBackgroundResource( 0 );
        }
        if( imageInputSelectLibrary != null) {
            imageInputSelectLibrary.setImageResource( 0 );
            imageInputSelectLibrary.setBackgroundResource( 0 );
        }
        if( imageInputSelectFacebook != null) {
            imageInputSelectFacebook.setImageResource( 0 );
            imageInputSelectFacebook.setBackgroundResource( 0 );
        }
        if( imageInputSelectBackButton != null) {
            imageInputSelectBackButton.setBackgroundResource( 0 );
        }
        if( imageInputSelectHowto != null) {
            imageInputSelectHowto.setImageResource( 0 );
        }
        if( imageInputSelectTitle != null) {
            // Text views hold no bitmap, so their strings are emptied instead.
            imageInputSelectTitle.setText( "" );
        }
        if( imageInputSelectInstruction != null) {
            imageInputSelectInstruction.setText( "" );
        }
        if( imageInputSelectBtmInstruction != null) {
            imageInputSelectBtmInstruction.setText( "" );
        }
        
    }

// ********************************************** Disp *******************************
    
// Disp******************************* Bitmap **********************************
    public static void releaseDispBitmap() {
        if( dispBackBtn != null) {
            dispBackBtn.setImageResource( 0 );
            dispBackBtn.setBackgroundResource( 0 );
        }
        if( dispTrushBtn != null) {
            dispTrushBtn.setImageResource( 0 );
            dispTrushBtn.setBackgroundResource( 0 );
        }
        if( dispEditBtn != null) {
            dispEditBtn.setBackgroundResource( 0 );
        }
        if( dispItemsBtnBack != null) {
            dispItemsBtnBack.setImageResource( 0 );
        }
        if( dispItemsBtn != null) {
            dispItemsBtn.setImageResource( 0 );
            dispItemsBtn.setBackgroundResource( 0 );
        }
        if( dispItemsBtnRed != null) {
            dispItemsBtnRed.setImageResource( 0 );
        }
        if( dispShuffleBtn != null) {
            dispShuffleBtn.setImageResource( 0 );
        }
        if( dispCameraBtn != null) {
            dispCameraBtn.setImageResource( 0 );
            dispCameraBtn.setBackgroundResource( 0 );
        }
        if( dispVideoBtn != null) {
            dispVideoBtn.setImageResource( 0 );
            dispVideoBtn.setBackgroundResource( 0 );
        }
        if( dispCameraVideoBase != null) {
            dispCameraVideoBase.setBackgroundResource( 0 );
        }
        if( dispSSPBtn != null) {
            dispSSPBtn.setBackgroundResource( 0 );
            dispSSPBtn.setImageResource( 0 );
        }
        if( dispUpBtn != null) {
            dispUpBtn.setImageResource( 0 );
        }
    }
    public static void deleteDispBitmap() {
    }
    
    public static void releaseCameraBitmap()
    {
        // camera top bar
        if( cameraTopBar != null) {
            cameraTopBar.setImageResource( 0 );
        }
        // camera bottom bar
        if( cameraBtmBar != null) {
            cameraBtmBar.setImageResource( 0 );
        }
        
        // shutter
        if( cameraShutterButton != null) {
            cameraShutterButton.setImageResource( 0 );
            cameraShutterButton.setBackgroundResource( 0 );
        }
        // This guard has no braces, so only the single statement after it is conditional.
        if( cameraShutterButtonRed != null)
            cameraShutterButtonRed.setImageResource( 0 );
        
    }
    public static void deleteCameraBitmap()
    {
    }

    // ********************************************** StartAct *******************************
    public static void releaseStartActBmps()
    {
        // start button
        if( startStartButton != null) {
            startStartButton.setImageResource( 0 );
        }
        if( startAddButton != null) {
            startAddButton.setImageResource( 0 );
        }

        // All three loops are bounded by appsNum and check each element, because array slots stay
        // null until filled.
        for( int i = 0; i < appsNum; i++ ) {
            if( startIcons[i] != null ) startIcons[i].setImageResource( 0 );
        }
        if( startIconTitle != null) startIconTitle.setImageResource( 0 );
        if( startVirusBase != null) startVirusBase.setImageResource( 0 );
        for( int i = 0; i < appsNum; i++ ) {
            if( startIconOvlys[i] != null ) startIconOvlys[i].setImageResource( 0 );
        }
        
        if( startInfoBtn != null) startInfoBtn.setImageResource( 0 );
        if( startPresentMaini != null) startPresentMaini.setImageResource( 0 );
        for( int i = 0; i < appsNum; i++ ) {
            if( startPresentTimeApp[i] != null ) startPresentTimeApp[i].setImageResource( 0 );
            if( startPresentInstallApp[i] != null ) startPresentInstallApp[i].setImageResource( 0 );
        }
        
    }
    
    public static void deleteStartActBmps()
    {
    }
    
    public static void releaseOnTerminate() {
        
        // This only drops the static references; nothing here calls recycle(). The null checks do
        // not change the result, since each field ends up null either way.
        if( PartsSet.commonBackgroundBmp != null) commonBackgroundBmp = null;
        if( PartsSet.commonTopbarBmp != null) commonTopbarBmp = null;
        if( PartsSet.commonBtmbarBmp != null) commonBtmbarBmp = null;
        if( PartsSet.commonBtmbarLBmp != null) commonBtmbarLBmp = null;
        if( PartsSet.commonAppsbarBmp != null) commonAppsbarBmp = null;
        if( PartsSet.commonInfoAppsbarBmp != null) commonInfoAppsbarBmp = null;
        
    }
    
}
