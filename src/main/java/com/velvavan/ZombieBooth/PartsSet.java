/*
 * Holds the app's process-wide state as static fields (view references for each screen, shared
 * bitmaps, coin and virus balances, purchase and install flags) together with static helpers that
 * act on that state. Most release methods take images off the view fields but leave the views in
 * place, while the delete methods, and a few of the release methods, drop entries from ImageCache
 * by key. Most persisted state moves through check/update pairs: a check method loads one
 * SharedPreferences file into the fields, often writing defaults when the file lacks its marker
 * key, and the matching update method writes the fields back with commit. checkItemsStatusList
 * counts the item folders in assets, builds the price table and then calls initSSPItems, so the
 * item, SSP and thumbnail methods depend on it having run, and SSP ownership uses the AppInstalled
 * flags as they stand at that moment. The rest covers purchase crediting, install bonuses,
 * thumbnail compositing and touch-gesture math.
 */
package com.velvavan.ZombieBooth;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.facebook.Session;
import com.facebook.android.Facebook;
import com.google.ads.AdView;
import com.kddi.market.alml.lib.ALMLClient;
import com.velvavan.iap3.util.IabHelper;
import com.velvavan.iap3.util.IabResult;
import com.velvavan.iap3.util.Purchase;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Shared static state and view references used across the screens of the application.
 */
public class PartsSet {
	/**
	 * Sets the length of the per-app arrays below (infoBases, startIcons, startPresentTimeApp and
	 * the rest) once, when the class loads. releaseStartActBmps and releaseInfo loop up to the
	 * current value, so it must never grow past the length those arrays were given.
	 */
	public static int appsNum = 5;
    /**
     * Last index of a coin entry in VolatileItemIDs. Entries 0 to 3 are coin packs and entries 4
     * to 5 are virus packs, which matches the i <= 3 tests in purchaseComplete and
     * checkShortageOfVolativeItems.
     */
    public static final int VolatileCoinIndexLast = 3;

    public static Session fbSession = null;
    /**
     * Permission names for Facebook read and publish requests. Arrays.asList returns fixed-size
     * lists, so adding to them throws.
     */
    public static final List<String> READ_PERMISSIONS = Arrays.asList(new String[]{"user_photos"});
    public static final List<String> PUBLISH_PERMISSIONS = Arrays.asList(new String[]{"publish_stream"});
    /**
     * Billing helper used by googlePlayBuy. It must be assigned and set up before
     * googlePlayBuyCoins or googlePlayBuyVirus is called, or the purchase call fails on null.
     */
    public static IabHelper mHelper = null;
    public static AdView admobAdview = null;
    public static RelativeLayout admobAdviewBase = null;
    /**
     * Loaded by checkGPIAPinitialized and set to true, with a write, by markGPIAPinitialized.
     * Nothing shown here sets it back to false.
     */
    public static boolean GPIAP_INITIALIZED = false;
    public static ALMLClient mAlmlClient = null;
    public static Facebook facebook = null;
    public static boolean TapjoyRewardOn = true;

    public static String mItemName;
    /**
     * SKU for the next purchase flow. googlePlayBuyCoins fills it from itemId_Coins, while
     * googlePlayBuyVirus sends whatever the caller last stored here.
     */
    public static String mItemSku;
    public static Const.Managed mManagedType;
    public static PublicKey mPublicKey;

    /**
     * Install flags for related packages. checkInstallations and checkInstallationsNoCount set
     * them to true and nothing here clears them. initSSPItems, checkSSPItems and
     * initSSPItemThumbImages read them to unlock items whose price is one of the codes from
     * 9999990 up.
     */
    public static boolean AppInstalledHauntedBoothi = false;
    public static boolean AppInstalledHauntedBoothFreei = false;
    public static boolean AppInstalledHauntedBoothAUi = false;
    public static boolean AppInstalledAlienAvatari = false;
    public static boolean AppInstalledVampireBoothi = false;			//  Vampire Booth i
    public static boolean AppInstalledHourFace = false;
    public static boolean AppInstalledPhotoSpeak = false;
    public static boolean AppInstalledMustacheBooth = false;
    public static boolean AppInstalledMillionFace = false;
    public static boolean AppInstalledVelvaVan = false;

    /**
     * checkTimeStamp sets the three startup flags and previousTimeMillis: all flags true with the
     * current time on the first run, and all false with the stored stamp afterwards.
     */
    public static boolean startupAtFirst = true;
    public static boolean startupInstructionVirus = true;
    public static boolean startupInstructionCoin = true;
    public static long previousTimeMillis = 0L;
    /**
     * Loaded by checkVirusTimeStamp and written back by updateVirusTimeStamp; callers change it
     * between those two calls.
     */
    public static long previousVirusTimeMillis = 0L;
    /**
     * Starts at 9999999 and becomes 130108 once checkItemVersion runs; updateItemVersion stores
     * whatever value it holds at that point. ItemVersionMet is true only when the stored version
     * already equals 130108.
     */
    public static int ItemVersion = 9999999;
    public static boolean ItemVersionMet = false;
    /**
     * Face list keyed "zdata_0" to "zdata_<FaceListNum-1>" and mapped to data names.
     * reloadFaceListTable creates it and always puts "def_face" in slot 0, and addFaceToListTable
     * needs it to be non-null.
     */
    public static Hashtable<String, String> FaceTable = null;
    public static int FaceListNum = 0;
 
    public static float cameraScreenLeftMargin = 0.0f;
    public static float cameraScreenTopMargin = 0.0f;
    public static float cameraScreenWidth = 0.0f;
    public static float cameraScreenHeight = 0.0f;

    public static RelativeLayout cameraBase = null;
    public static RelativeLayout cameraBtmBarBase = null;
    public static RelativeLayout cameraTopBarBase = null;
    
    public static ImageView cameraTopBar = null;
    public static ImageView cameraBtmBar = null;
    
    public static ImageButton cameraShutterButton = null;
    public static ImageView cameraShutterButtonRed = null;
    public static Button cameraBackButton = null;

    public static ImageView confirmImage = null;
    public static RelativeLayout confirmBottomBar = null;
    public static ImageView confirmBottomBarBg = null;
    public static RelativeLayout confirmTopBar = null;
    public static ImageView confirmTopBarBg = null;
    public static Button confirmOk = null;
    public static ImageView confirmOkRed = null;
    public static Button confirmCancel = null;
    public static Button confirmRot90 = null;
    public static ImageView confirmRot90Overlay = null;
    public static RelativeLayout confirmRotBase = null;

    public static Bitmap editImageBitmap = null;
    public static RelativeLayout editImageBase = null;
    public static ImageView editImage = null;
    public static ImageView editImageLEye = null;
    public static ImageView editImageREye = null;
    public static ImageView editImageMouth = null;
    public static RelativeLayout editBottomBar = null;
    public static RelativeLayout editTopBar = null;
    public static Button editOk = null;
    public static Button editCancel = null;
    public static RelativeLayout editLensBase = null;
    public static LensView editLensImage = null;
    public static ImageView editLensCol = null;
    public static ImageView editLensPointer = null;
    public static TextView editTitle = null;
    public static Button editRot90 = null;
    public static ImageView editRot90Overlay = null;
    public static RelativeLayout editRotBase = null;
    
    public static RelativeLayout edit2ImageBase = null;
    public static ImageView edit2Image = null;
    public static ImageView edit2ImageLEye = null;
    public static ImageView edit2ImageREye = null;
    public static ImageView edit2ImageMouth = null;
    public static RelativeLayout edit2BottomBar = null;
    public static RelativeLayout edit2TopBar = null;
    public static Button edit2Ok = null;
    public static Button edit2Cancel = null;
    public static RelativeLayout edit2LensBase = null;
    public static LensView edit2LensImage = null;
    public static ImageView edit2LensCol = null;
    public static ImageView edit2LensPointer = null;
    public static TextView edit2Title = null;
    public static ImageButton edit2TrushBtn = null;
    
    public static RelativeLayout dispTopbar = null;
    public static ImageButton dispBackBtn = null;
    public static RelativeLayout dispBtmbar = null;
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
    public static RelativeLayout dispItemsBase = null;
    public static HorizontalScrollView dispItemsScroll = null;
    public static ImageView dispItemsBound = null;
    public static RelativeLayout dispItemsScrollContent = null;
    
    public static float imageOrgW = 0.0f;
    public static float imageOrgH = 0.0f;
    public static float imageOrgOffX = 0.0f;
    public static float imageOrgOffY = 0.0f;
    public static float imageOrgCenterX = 0.0f;
    public static float imageOrgCenterY = 0.0f;
    public static float imageOffX = 0.0f;
    public static float imageOffY = 0.0f;
    public static float imageZoom = 1.0f;
    public static float rotationAngle = 0f;
    
    public static RelativeLayout itemsView = null;
    public static RelativeLayout itemsViewTopbar = null;
    public static RelativeLayout itemsViewBtmbar = null;
    public static ImageView itemsViewTopbarBg = null;
    public static ImageView itemsViewBtmbarBg = null;
    public static Button itemsViewBackBtn = null;
    public static ImageButton itemsViewCoinBtn = null;
    public static Button itemsViewConfirmBtn = null;
    public static ImageView itemsViewConfirmRed = null;
    public static TextView itemsViewCoinsNumText = null;
    public static TextView itemsViewPriceText = null;
    public static ImageView itemsViewCoinBg = null;
    public static ImageView itemsViewCoinIcon = null;
    public static ImageView itemsViewBtmCoinIcon = null;
    public static RelativeLayout itemsViewFaceBase = null;
    public static ImageView itemsViewFaceBg = null;
    public static ImageView itemsViewFaceLEyeI = null;
    public static ImageView itemsViewFaceREyeI = null;
    public static ImageView itemsViewFaceFace = null;
    public static ImageView itemsViewFaceHige = null;
    public static ImageView itemsViewFaceHair = null;
    public static ImageView itemsViewFaceSpecial = null;
    public static ImageButton itemsViewRandomButton = null;
    public static ImageView itemsViewRandomRed = null;
    public static TextView itemsViewRandomTxt = null;
    public static RelativeLayout itemsViewCoinBase = null;
    public static boolean itemsViewSkinHasNone = true;

    public static Bitmap edit2Bitmap = null;

    /**
     * Shared bar and background bitmaps. releaseOnTerminate drops six of these references.
     */
    public static Bitmap commonBackgroundBmp = null;
    public static Bitmap commonTopbarBmp = null;
    public static Bitmap commonBtmbarBmp = null;
    public static Bitmap commonBtmbarLBmp = null;
    public static Bitmap commonBtmbarSBmp = null;
    public static Bitmap commonAppsbarBmp = null;
    public static Bitmap commonInfoAppsbarBmp = null;
	public static Matrix imageOrgMatrix;
	public static Matrix imageCurrMatrix;
	public static Matrix imageAddMatrix;
	public static ImageView[] ivArray = null;
	public static ImageView[] ibArray = null;
    public static int galleryScrollPosition = 0;
	/**
	 * Coin and virus balances together with the infinite-virus flag. checkBilledItemsState loads
	 * them (3 virus and 500 coins on a first run), and updateBilledItemsState always saves all
	 * three together.
	 */
	public static int Coins;
	public static int Virus;
    public static boolean VirusInfinite = false;
    
    /**
     * Shared animation instances built by initTranslateAnimation. They stay null until it runs,
     * and the same object is reused for every view it is applied to.
     */
    public static AlphaAnimation fadeIn = null;
	public static AlphaAnimation fadeOut = null;
	public static TranslateAnimation transShowTop = null;
	public static TranslateAnimation transHideTop = null;
	public static TranslateAnimation transShowBtm = null;
	public static TranslateAnimation transHideBtm = null;
	
	public static RelativeLayout sharePhotoTopBar = null;
	public static RelativeLayout sharePhotoBtmBar = null;
	public static ImageView sharePhotoImage = null;
	public static ImageView sharePhotoTopBarBg = null;
	public static ImageView sharePhotoBtmBarBg = null;
	public static Button sharePhotoBackButton = null;
	public static Button sharePhotoUploadButton = null;
	public static ImageButton sharePhotoSaveButton = null;
    public static ImageButton sharePhotoMailButton = null;
    public static TextView sharePhotoSaveText = null;
    public static TextView sharePhotoMailText = null;
    public static ImageView sharePhotoUploadRed = null;
	public static ImageView sharePhotoSaveRed = null;
	public static ImageView sharePhotoShareRed = null;
    public static ImageButton sharePhotoShareButton = null;
	public static TextView sharePhotoShareText = null;
	public static RelativeLayout sharePhotoSwitchesBase = null;
	public static EditText sharePhotoDescription = null;
	public static TextView sharePhotoLabelSave = null;
	public static TextView sharePhotoLabelTwitter = null;
	public static TextView sharePhotoLabelFacebook = null;
	public static ImageView sharePhotoMessageBack = null;
	public static ImageView sharePhotoBg = null;
	public static RelativeLayout sharePhotoMethodTwitter = null;
	public static RelativeLayout sharePhotoMethodFacebook = null;
	public static ImageView sharePhotoMethodTwitterBg = null;
	public static ImageView sharePhotoMethodFacebookBg = null;
	public static TextView sharePhotoTitle = null;
	public static ToggleButton sharePhotoToggleSave = null;
	public static ToggleButton sharePhotoToggleTwitter = null;
	public static ToggleButton sharePhotoToggleFacebook = null;
	public static Button sharePhotoSettingTwitter = null;
	public static Button sharePhotoSettingFacebook = null;

	public static RelativeLayout mailAddressesBase = null;
	public static LinearLayout mailAddressesListLL = null;
	public static ScrollView mailAddressesListBase = null;
	public static Button mailAddressesAddButton = null;
	
	public static RelativeLayout shareMovieTopBar = null;
	public static RelativeLayout shareMovieBtmBar = null;
	public static ImageView shareMovieTopBarBg = null;
	public static ImageView shareMovieBtmBarBg = null;
	public static Button shareMovieBackButton = null;
	public static Button shareMovieUploadButton = null;
	public static ImageButton shareMovieSaveButton = null;
	public static TextView shareMovieSaveText = null;
	public static ImageView shareMovieSaveRed = null;
	public static ImageView shareMovieShareRed = null;
    public static ImageButton shareMovieShareButton = null;
	public static TextView shareMovieShareText = null;
    public static ImageButton shareMovieMailButton = null;
    public static TextView shareMovieMailText = null;
    public static RelativeLayout shareMovieSwitchesBase = null;
	public static EditText shareMovieDescription = null;
	public static TextView shareMovieLabelSave = null;
	public static TextView shareMovieLabelYoutube = null;
	public static TextView shareMovieLabelFacebook = null;
	public static TextView shareMovieTitle = null;
	public static ImageView shareMovieFrameImage = null;
	public static VideoView shareMovieVideoView = null;
	public static RelativeLayout shareMovieVideoBase = null;
	public static ImageView shareMovieMessageBack = null;
	public static ImageView shareMovieBg = null;
	public static RelativeLayout shareMovieMethodFacebook = null;
	public static ImageView shareMovieMethodFacebookBg = null;
	public static ImageView shareMovieMethodEmailBg = null;
	public static ToggleButton shareMovieToggleSave = null;
	public static ToggleButton shareMovieToggleYoutube = null;
	public static ToggleButton shareMovieToggleFacebook = null;
	public static Button shareMovieSettingYoutube = null;
	public static Button shareMovieSettingFacebook = null;
	
	public static ImageView qView = null;
	public static RelativeLayout shareBackTopBar = null;
	public static RelativeLayout shareBackBtmBar = null;
	public static RelativeLayout glArea = null;
	public static ImageView shareBackTopBarBg = null;
	public static ImageView shareBackBtmBarBg = null;
	public static ImageView titleView = null;
	public static ImageView ifoView = null;
	public static ImageView gripBtmBar = null;
	public static ImageView gripBackBiew = null;
	public static ImageView titleTopBar = null;
	public static ImageView titleBtmBar = null;
	public static ImageView botViewPreview = null;
	public static ImageView listBack = null;
	public static ImageView listBottom = null;
	public static ImageView listTop = null;
	public static ListView modelListView = null;
	public static ImageView cameraFooter = null;
	public static ImageButton infoButton = null;
	public static ImageButton tellButton = null;
	public static ImageButton webButton = null;
	public static ImageButton closeButton = null;
	public static ImageButton cancelBtnFaceGrid = null;
    public static ImageButton shutterBtn = null;
    public static ImageButton cancelCameraBtn = null;

    public static ImageView imageInputSelectBg = null;
    public static ImageButton imageInputSelectCamera = null;
    public static ImageButton imageInputSelectLibrary = null;
    public static ImageButton imageInputSelectFacebook = null;
    public static RelativeLayout imageInputSelectTopbar = null;
    public static RelativeLayout imageInputSelectBtmbar = null;
    public static ImageView imageInputSelectTopbarBg = null;
    public static ImageView imageInputSelectBtmbarBg = null;
    public static Button imageInputSelectBackButton = null;
    public static ImageView imageInputSelectHowto = null;
	public static TextView imageInputSelectInstruction = null;
	public static TextView imageInputSelectBtmInstruction = null;
	public static TextView imageInputSelectTitle = null;

    public static RelativeLayout albumFacebookTopbar = null;
    public static ImageView albumFacebookTopbarBg = null;
    public static Button albumFacebookBack = null;
	public static ScrollView albumFacebookScroll = null;
	public static LinearLayout albumFacebookLL = null;
    
    public static RelativeLayout GPIAPview = null;			// ＧＰＩＡＰ機能の登場するパーツセットviewの設定
    
    public static ImageView GPIAPbg = null;
    public static RelativeLayout GPIAPtopbar = null;
    public static ImageView GPIAPtopbarBg = null;
    public static Button GPIAPbackBtn = null; 
    public static TextView GPIAPtitle = null;	
    public static RelativeLayout GPIAPcoinSumBase = null;
    public static ImageView GPIAPcoinSumBg = null;
    public static ImageView GPIAPcoinIcon = null;
    public static TextView GPIAPcoinSumText = null;

    
    public static RelativeLayout GPIAPGetFree = null;
    public static ImageView GPIAPGetFreeBg = null;
    public static TextView GPIAPGetFreeName = null;
    public static Button GPIAPGetFreeBtn = null;
    public static ImageView GPIAPGetFreeBtnRed = null;
    public static ImageView GPIAPGetFreeIcon = null;
    public static ImageView GPIAPGetFreeNoAd = null;

    /**
     * Four rows of purchase list parts. releaseGPIAP walks exactly four indices, so these arrays
     * must keep length 4.
     */
    public static RelativeLayout[] GPIAPlistItem = new RelativeLayout[4];
    public static ImageView[] GPIAPlistItemBg = new ImageView[4];
    public static TextView[] GPIAPlistItemName = new TextView[4];
    public static Button[] GPIAPlistItemBtn = new Button[4];
    public static ImageView[] GPIAPlistItemBtnRed = new ImageView[4];
    public static ImageView[] GPIAPlistItemIcon = new ImageView[4];
    public static ImageView[] GPIAPlistItemNoAd = new ImageView[4];
    public static boolean GPIAP_PurchaseEffective = false;
    public static Set<String> mOwnedItems = new HashSet<>();

    public static ImageView infoBg = null;
    public static RelativeLayout infoTopbar = null;
    public static ImageView infoTopbarBg = null;
    public static ImageView infoTopbarLogo = null;
    public static Button infoBackBtn = null;
    public static ImageButton infoFacebookBtn = null;
    public static ImageView infoFacebookRed = null;
    public static ImageButton infoTwitterBtn = null;
    public static ImageView infoTwitterRed = null;
    
    public static RelativeLayout infoCreditsBase = null;
    public static TextView infoAlsoBy = null;
    /**
     * Sized from appsNum when the class loads. infoDummies has a fixed 8 slots, and releaseInfo
     * walks all of them.
     */
    public static RelativeLayout[] infoBases = new RelativeLayout[appsNum];
    public static ImageView[] infoBgs = new ImageView[appsNum];
    public static ImageView[] infoBtns = new ImageView[appsNum];
    public static ImageView[] infoOverlays = new ImageView[appsNum];
    public static RelativeLayout[] infoDummies = new RelativeLayout[8];

    public static String savedCameraJpg = null;
    public static String selectedPhotoJpg = null;   
    
    public static ImageView startIconTitle = null;
    public static RelativeLayout startIconTitleBase = null;
    public static RelativeLayout startIconsBase = null;
    public static HorizontalScrollView startIconsScrollView = null;
    public static ImageView[] startIcons = new ImageView[appsNum];
    public static RelativeLayout[] startIconBases = new RelativeLayout[appsNum];
    public static ImageView[] startIconOvlys = new ImageView[appsNum];
    public static ImageView splashBG = null;
    
    public static ImageButton[] startPresentTimeApp = new ImageButton[appsNum];
    public static ImageButton[] startPresentInstallApp = new ImageButton[appsNum];
    public static ImageView startVirusBase = null;
    public static RelativeLayout startVirusBaseBase = null;
    public static TextView startRemainTimeTxt = null;
    
    public static int currIntent;
    public static int nextIntent;
    public static int prevIntent;
    
    /**
     * Sharing switches and address lists, mirrored in two preferences files by the check and
     * update methods below. On load, each On flag is forced false when its Valid flag is false.
     */
    public static boolean SharePhotoEmailOn = false;
    public static String SharePhotoEmailAddresses;
    public static boolean SharePhotoSaveOn = false;
    public static boolean SharePhotoTwitterOn = false;
    public static boolean SharePhotoTwitterValid = false;
    public static boolean SharePhotoFacebookOn = false;
    public static boolean SharePhotoFacebookValid = false;
    public static boolean ShareMovieEmailOn = false;
    public static String ShareMovieEmailAddresses;
    public static boolean ShareMovieSaveOn = false;
    public static boolean ShareMovieFacebookOn = false;
    public static boolean ShareMovieFacebookValid = false;
    public static boolean ShareMovieYoutubeOn = false;
    public static boolean ShareMovieYoutubeValid = false;
    
    public static ImageButton startInfoBtn = null;
    public static ImageButton startPresentMaini = null;
    public static TextView startBloodLabel = null;
    public static Bitmap capturedBitmap = null;    
    public static String capturedBitmapName = null;
    static public ImageView splashTopBar = null;
    static public ImageView splashBtmBar = null;
    static public RelativeLayout startTopbar = null;
    static public RelativeLayout startBtmbar = null;
    static public RelativeLayout startAppsbar = null;
    static public ImageView startLogoZombie = null;
    static public RelativeLayout startGalleryIconBase = null;
    static public ImageView startGalleryIcon = null;
    static public ImageView startLargeIcon = null;
    static public RelativeLayout infoAppsBase = null;
    static public RelativeLayout galleryTopbar = null;
    static public Button galleryBackBtn = null;
    static public TextView galleryTopbarTitle = null;
    static public Button galleryEditBtn = null;
    static public ScrollView galleryGalleryScroll = null;
    static public RelativeLayout galleryGalleryContent = null;
    static public ImageButton startAddButton = null;
    static public ImageButton startStartButton = null;
    
    public static AppMain appMainInst = null;
    public static String IMEIString = null;
    public static String IMEIHash = null;


    public static int InstallationState = 0;
    /**
     * True only when checkItemVersion finds no stored item version at all. An older stored version
     * leaves it false and only clears ItemVersionMet.
     */
    public static boolean newUserOrOldVersionUser = false;
    static public int eyeInSavedIndex = 0;
    /**
     * Kept true, so checkFaceItems and updateFaceItems always read and write the item counts in
     * itemindices[6] and itemindices[7] and apply the index shift.
     */
    private static boolean FixIndex = true;
    /**
     * Records whether reloadFaceListTable found a stored "znum" key.
     */
    public static boolean userAlreadyHasModelDataPreference = false;

    public static boolean itemsStatusListInitialized = false;
    /**
     * Preferences file holding one int per purchase id: 1 while a result is awaited, 0 once
     * cleared.
     */
    private static String waitingListPlistName = "VelvaVan.ZombieBooth.waitingListForPurchaseResult.plist";
    /**
     * Asset folder that holds the item subfolders. checkItemsStatusList sets it, and initSSPItems
     * later uses it to build the path of each SSP price file.
     */
    public static String itemsDirectory = null;
     
    /**
     * Price table keyed by a category prefix plus an item index, for example
     * "key.items.list.mouth3". A value of 0 or below means the item is owned or free, which is the
     * <= 0 test in freeItemList and initSSPItems. A positive value is the price read from the
     * item's price.txt.
     */
    public static Hashtable<String,Integer> ItemsStatusList = new Hashtable<String,Integer>();
    
    /**
     * Number of SSP items. checkItemsStatusList copies it from Const.ItemNumSp1 before zeroing
     * that constant, and initSSPItems sizes every array below with it.
     */
    public static int allSSPItemNum = 0;
    public static String SSPItemNames[] = null;
    /**
     * One map per SSP item, with index i belonging to the item named SSPItemNames[i]. Keys cover
     * how to get the item, its id, layer, draw kind, own state and index in kind. initSSPItems
     * appends to this list, so list positions match item indices only when it starts empty.
     */
    public static List< HashMap <String, Object > > sspItemDictionaryArray  = new ArrayList< HashMap <String, Object > >();
    public static int sspOwnedItemIndexNum = 0;
    public static int sspNotOwnedItemIndexNum = 0;
    public static int sspOwnedItemIndexArray[] = null;
    public static int sspNotOwnedItemIndexArray[] = null;
    /**
     * 1 marks the SSP item that is switched on and 0 marks one that is off; saveCurrentSSPIndex
     * keeps only the first 1 it finds.
     */
    public static int sspItemsOnOff[] = null;
    public static ImageView sspItemReds[] = null;

    public static int spIndexSaved = -1;
    /**
     * SSP index kept by saveCurrentSSPIndex and restored by resumeSSPIndex; -1 means none was on.
     */
    public static int sspIndexSaved = -1;
    
    /**
     * One row of thumbnails per item kind code: 0 skin, 1 mouth, 2 eyes in then out, 5 scar, 6 sp
     * then ssp. initItemThumbImages allocates a row and deleteItemThumbImages sets it back to
     * null.
     */
    public static Bitmap itemThumbBitmaps[][] = new Bitmap[8][];
    
    
    /**
     * Count of leading entries in the matching index list below that get the "new" mark. Each
     * count must not exceed its list's length, and a list may be null only when its count is 0.
     * For example, numSpNew 2 with indexSpNew {12,13} marks sp items 12 and 13.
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
    
    /**
     * dateUpdated is set by checkDate and justAfterInstallation by checkTimeStamp.
     */
    public static boolean dateUpdated = false;
    public static boolean justAfterInstallation = true;
    public static int AddCoins  = 0;
    
    /**
     * Purchase ids and their name resources are kept parallel by index, so itemId_Coins[2] pairs
     * with itemNameRsc_Coins[2].
     */
    public static String itemId_Virus[] = {"virus_10pm", "virus_30pm", "virus_inf"};
    public static String itemId_Coins[] = {"coins_2400pm", "coins_5500pm", "coins_12000pm", "coins_32000pm"};
    public static int itemNameRsc_Virus[] = {R.string.virus_num_10, R.string.virus_num_30, R.string.virus_infinite};
    public static int itemNameRsc_Coins[] = {R.string.coin_num_2400, R.string.coin_num_5500, R.string.coin_num_12000, R.string.coin_num_32000};
    
    /**
     * Per-id counts of purchases already credited on this device, loaded by
     * checkVolatilePurchaseHistory and raised by addVolatilePurchaseHistory.
     */
    public static Hashtable<String,Integer> VolatilePurchaseHistoryTable = null;
    public static String itemPrice_Virus[] = new String[8];
    public static String itemTitle_Virus[] = new String[8];
    public static String itemPrice_Coin[] = new String[8];
    public static String itemTitle_Coin[] = new String[8];
    
    
    /**
     * Consumable ids and the amount each purchase adds, parallel by index. Buying "coins_5500pm"
     * (index 1) adds 5500 coins, and "virus_30pm" (index 5) adds 30 virus. VolatileItemShotages
     * uses the same indices.
     */
    public static final String VolatileItemIDs[] = {"coins_2400pm","coins_5500pm","coins_12000pm","coins_32000pm","virus_10pm","virus_30pm"};
    public static final int VolatileItemQuantities[] = {2400,5500,12000,32000,10,30};
    public static int [] VolatileItemShotages = new int [VolatileItemIDs.length];
    /**
     * Counts from a purchase record source, keyed by id. checkShortageOfVolativeItems reads its
     * key set directly, so it must be non-null before that call. Keys that differ only in case are
     * summed under the same id.
     */
    public static Hashtable<String,Integer> VolatilePurchaseDatabaseTable = null;
    public static boolean GPIAP_PAYED = false;
    /**
     * checkInstallations sets these when it marks a package for the first time.
     * processInstallationBonus consumes them and turns each flag it handles back to false.
     */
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
    
    /**
     * Index 0 holds the hourly flag and index 1 the daily flag. Each app row has the same layout,
     * and the 8 rows are indexed like the per-app preferences files.
     */
    public static boolean timeBonusStateMain[] = new boolean[2];
    public static boolean timeBonusStateApp[][] = {{false,false},{false,false},{false,false},{false,false},{false,false},{false,false},{false,false},{false,false}};
    public static boolean installBonusStateApp[] = {false,false,false,false,false,false,false,false};
    
    /**
     * Set by checkLocale.
     */
    public static boolean LocaleIsJapan = false;

    /**
     * Gallery scroll offset kept across screen changes; the reset puts it back to the top.
     */
    public static void resetGalleryScrollPosition() {
        PartsSet.galleryScrollPosition = 0;
    }
    public static void setGalleryScrollPosition( int position ) {
        PartsSet.galleryScrollPosition = position;
    }
    
    public static void releaseGalleryListView() {
    }
    
    /**
     * Resource id 0 clears the drawable, so the view stops holding the image. Each field is
     * null-checked because the screen may never have been built.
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

    /**
     * Unlike the resource-based release methods, these views have their bitmaps removed by setting
     * a null bitmap.
     */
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
     * Cache keys must match, spelling included, the keys used when these images were stored.
     */
    public static void releaseTitleBitmap() {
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
        ImageCache.deleteImage( "imagecache.key.bt.revert" );
    }

    /**
     * Drops the confirm screen's cached images. The header, footer and revert keys are also
     * deleted by other delete methods, such as deleteEditBitmaps and releaseOpenBitmap.
     */
    public static void deleteConfirmBitmap() {
        ImageCache.deleteImage( "imagecache.key.header" );
        ImageCache.deleteImage( "imagecache.key.footer" );
        ImageCache.deleteImage( "imagecache.key.bt.ok" );
        ImageCache.deleteImage( "imagecache.key.bt.revert" );
        ImageCache.deleteImage( "imagecache.key.confirm.photo.image" );
    }
    /**
     * Clears the edit screen's image views as well as the confirm screen's, so calling it also
     * blanks editImage, the lens and the eye and mouth marks.
     */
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
    
    

    /**
     * Clears button backgrounds and marker images by resource id; releaseConfirmBitmap handles
     * editImage itself.
     */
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
    
    /**
     * Same pattern for the second edit screen. The trash button has both its background and its
     * image cleared.
     */
    public static void releaseEdit2Bitmaps() {
        if( edit2Ok != null) {
            edit2Ok.setBackgroundResource( 0 );
        }
        if( edit2Cancel != null) {
            edit2Cancel.setBackgroundResource( 0 );
        }
        if( edit2TrushBtn != null) {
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
    
    /**
     * Also empties the three text views so that no stale label stays on screen.
     */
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
        // Buttons that use both an image and a background lose both; the shuffle, up and
        // items-back views carry only an image.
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
            // The array loops run to appsNum and skip empty slots, so icons that were never
            // created cause no problem.
            startStartButton.setImageResource( 0 );
        }
        if( startAddButton != null) {
            startAddButton.setImageResource( 0 );
        }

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
    
    /**
     * Only drops these static references; commonBtmbarSBmp is not touched here.
     */
    public static void releaseOnTerminate() {
        
        if( PartsSet.commonBackgroundBmp != null) commonBackgroundBmp = null;
        if( PartsSet.commonTopbarBmp != null) commonTopbarBmp = null;
        if( PartsSet.commonBtmbarBmp != null) commonBtmbarBmp = null;
        if( PartsSet.commonBtmbarLBmp != null) commonBtmbarLBmp = null;
        if( PartsSet.commonAppsbarBmp != null) commonAppsbarBmp = null;
        if( PartsSet.commonInfoAppsbarBmp != null) commonInfoAppsbarBmp = null;
        
    }

  //// items view
  public static void releaseItemsViewImages() {
    // Each field is cleared with its own null check, so this can run whether or not the items view
    // was ever shown.
    if (itemsViewCoinBtn!=null) itemsViewCoinBtn.setImageResource(0);
    if (itemsViewBtmbarBg!=null) itemsViewBtmbarBg.setImageResource(0);
    if (itemsViewTopbarBg!=null) itemsViewTopbarBg.setImageResource(0);
    if (itemsViewConfirmBtn!=null) itemsViewConfirmBtn.setBackgroundResource(0);
    if (itemsViewConfirmRed!=null) itemsViewConfirmRed.setImageResource(0);
    if (itemsViewCoinBg!=null) itemsViewCoinBg.setImageResource(0);
    if (itemsViewCoinIcon!=null) itemsViewCoinIcon.setImageResource(0);
    if (itemsViewBtmCoinIcon!=null) itemsViewBtmCoinIcon.setImageResource(0);
    if (itemsViewRandomButton!=null) {
      itemsViewRandomButton.setBackgroundResource(0);
      itemsViewRandomButton.setImageResource(0);
    }
    if (itemsViewRandomRed!=null) itemsViewRandomRed.setImageResource(0);
    if (itemsViewBackBtn!=null) itemsViewBackBtn.setBackgroundResource(0);
  }
  
  public static void deleteItemsViewImages() {
    
  }
  
  //// share photo
  public static void releaseSharePhotoImages() {
    if (sharePhotoTopBarBg!=null) sharePhotoTopBarBg.setImageResource(0);
    if (sharePhotoBackButton!=null) sharePhotoBackButton.setBackgroundResource(0);
    if (sharePhotoUploadButton!=null) sharePhotoUploadButton.setBackgroundResource(0);
    if (sharePhotoBtmBarBg!=null) sharePhotoBtmBarBg.setImageResource(0);
    if (sharePhotoShareButton!=null) {
      sharePhotoShareButton.setBackgroundResource(0);
      sharePhotoShareButton.setImageResource(0);
    }
    // The save button's background is reset with color value 0 rather than a resource id, and then
    // its image is cleared.
    if (sharePhotoSaveButton!=null) sharePhotoSaveButton.setBackgroundColor(0);
    if (sharePhotoSaveButton!=null) sharePhotoSaveButton.setImageResource(0);
    if (sharePhotoUploadRed!=null) sharePhotoUploadRed.setImageResource(0);
    if (sharePhotoShareRed!=null) sharePhotoShareRed.setImageResource(0);
    if (sharePhotoSaveRed!=null) sharePhotoSaveRed.setImageResource(0);
    if (mailAddressesAddButton!=null) mailAddressesAddButton.setBackgroundResource(0);
    if (sharePhotoMessageBack!=null) sharePhotoMessageBack.setImageResource(0);
    if (sharePhotoBg!=null) sharePhotoBg.setImageResource(0);
    if (sharePhotoMethodTwitterBg!=null) sharePhotoMethodTwitterBg.setImageResource(0);
    if (sharePhotoMethodFacebookBg!=null) sharePhotoMethodFacebookBg.setImageResource(0);
    if (sharePhotoSettingTwitter!=null) sharePhotoSettingTwitter.setBackgroundResource(0);
    if (sharePhotoSettingFacebook!=null) sharePhotoSettingFacebook.setBackgroundResource(0);
    if (sharePhotoToggleTwitter!=null) sharePhotoToggleTwitter.setBackgroundResource(0);
    if (sharePhotoToggleFacebook!=null) sharePhotoToggleFacebook.setBackgroundResource(0);
    if (sharePhotoMailButton!=null) sharePhotoMailButton.setBackgroundResource(0);
    if (sharePhotoMailButton!=null) sharePhotoMailButton.setImageResource(0);
    
    // The shown photo is removed as a bitmap; deleteSharePhotoImages then removes the cached
    // captured image by key.
    if (sharePhotoImage!=null) sharePhotoImage.setImageBitmap(null);
  }
  
  public static void deleteSharePhotoImages() {
    ImageCache.deleteImage("imagecache.key.captured.image");
  }
  
  //// share movie
  public static void releaseShareMovieImages() {
    if (shareMovieTopBarBg!=null) shareMovieTopBarBg.setImageResource(0);
    if (shareMovieBackButton!=null) shareMovieBackButton.setBackgroundResource(0);
    if (shareMovieUploadButton!=null) shareMovieUploadButton.setBackgroundResource(0);
    if (shareMovieBtmBarBg!=null) shareMovieBtmBarBg.setImageResource(0);
    if (shareMovieShareButton!=null) {
      shareMovieShareButton.setBackgroundResource(0);
      shareMovieShareButton.setImageResource(0);
    }
    if (shareMovieSaveButton!=null) shareMovieSaveButton.setBackgroundResource(0);
    if (shareMovieSaveButton!=null) shareMovieSaveButton.setImageResource(0);
    if (shareMovieSaveRed!=null) shareMovieSaveRed.setImageResource(0);
    if (shareMovieShareRed!=null) shareMovieShareRed.setImageResource(0);
    if (mailAddressesAddButton!=null) mailAddressesAddButton.setBackgroundResource(0);
    if (shareMovieMessageBack!=null) shareMovieMessageBack.setImageResource(0);
    if (shareMovieBg!=null) shareMovieBg.setImageResource(0);
    if (shareMovieMethodFacebookBg!=null) shareMovieMethodFacebookBg.setImageResource(0);
    if (shareMovieMethodEmailBg!=null) shareMovieMethodEmailBg.setImageResource(0);
    if (shareMovieSettingFacebook!=null) shareMovieSettingFacebook.setBackgroundResource(0);
    if (shareMovieToggleFacebook!=null) shareMovieToggleFacebook.setBackgroundResource(0);
    if (shareMovieMailButton!=null) shareMovieMailButton.setBackgroundResource(0);
    if (shareMovieMailButton!=null) shareMovieMailButton.setImageResource(0);
    
    // The movie's frame image is removed as a bitmap; deleteShareMovieImages drops the cached
    // frame by key.
    if (shareMovieFrameImage!=null) shareMovieFrameImage.setImageBitmap(null);
  }
  
  public static void deleteShareMovieImages() {
    // Deletes only the entry stored under exactly this spelling of the key.
    ImageCache.deleteImage("imagaceche.key.movie.frame");
  }
  
  //// GPIAP
  public static void releaseGPIAP() {
    if (GPIAPbg!=null) GPIAPbg.setImageResource(0);
    if (GPIAPtopbarBg!=null) GPIAPtopbarBg.setImageResource(0);
    if (GPIAPbackBtn!=null) GPIAPbackBtn.setBackgroundResource(0);
    if (GPIAPcoinSumBg!=null) GPIAPcoinSumBg.setImageResource(0);
    if (GPIAPcoinIcon!=null) GPIAPcoinIcon.setImageResource(0);
    // Walks all four list rows. The no-ad text image is one cache entry, so the delete call
    // repeated inside the loop always targets the same key.
    for (int i=0; i<4; i++) {
      if (GPIAPlistItemBg[i]!=null) GPIAPlistItemBg[i].setImageResource(0);
      if (GPIAPlistItemBtn[i]!=null) GPIAPlistItemBtn[i].setBackgroundResource(0);
      if (GPIAPlistItemBtnRed[i]!=null) GPIAPlistItemBtnRed[i].setImageResource(0);
      if (GPIAPlistItemIcon[i]!=null) GPIAPlistItemIcon[i].setImageResource(0);
      if (GPIAPlistItemNoAd[i]!=null) {
        GPIAPlistItemNoAd[i].setBackgroundResource(0);
        GPIAPlistItemNoAd[i].setImageBitmap(null);
      }
      ImageCache.deleteImage("imagecache.key.no.ad.txt");
    }
    if (GPIAPGetFreeBg!=null) GPIAPGetFreeBg.setImageResource(0);
    if (GPIAPGetFreeBtn!=null) GPIAPGetFreeBtn.setBackgroundResource(0);
    if (GPIAPGetFreeBtnRed!=null) GPIAPGetFreeBtnRed.setImageResource(0);
    if (GPIAPGetFreeIcon!=null) GPIAPGetFreeIcon.setImageResource(0);
    if (GPIAPGetFreeNoAd!=null) {
      GPIAPGetFreeNoAd.setBackgroundResource(0);
      GPIAPGetFreeNoAd.setImageBitmap(null);
    }
  }
  
  //// info, apps
  public static void releaseInfo() {
    if (infoBg!=null) infoBg.setImageResource(0);
    if (infoTopbarBg!=null) infoTopbarBg.setImageResource(0);
    if (infoTopbarLogo!=null) infoTopbarLogo.setImageResource(0);
    if (infoBackBtn!=null) infoBackBtn.setBackgroundResource(0);
    if (infoFacebookBtn!=null) {
      infoFacebookBtn.setBackgroundResource(0);
      infoFacebookBtn.setImageResource(0);
    }
    if (infoFacebookRed!=null) infoFacebookRed.setImageResource(0);
    if (infoTwitterBtn != null) {
      infoTwitterBtn.setBackgroundResource(0);
      infoTwitterBtn.setImageResource(0);
    }
    if (infoTwitterRed!=null) infoTwitterRed.setImageResource(0);
    if (infoAlsoBy!=null) infoAlsoBy.setText("");
    if (infoAppsBase!=null) infoAppsBase.setBackgroundResource(0);
    // infoDummies has 8 slots and the app rows have appsNum slots; each is cleared only where a
    // view exists.
    for (int i=0; i<8; i++) {
      if (infoDummies[i]!=null) infoDummies[i].setBackgroundResource(0);
    }
    for (int i=0; i<appsNum; i++) {
      if (infoBgs[i]!=null) infoBgs[i].setImageResource(0);
      if (infoOverlays[i]!=null) infoOverlays[i].setImageResource(0);
      if (infoBtns[i]!=null) {
        infoBtns[i].setBackgroundResource(0);
        infoBtns[i].setImageResource(0);
      }
    }
  }
  
  /**
   * Decodes the resource only when imgname is not cached yet, so later calls with the same name
   * return the first bitmap whatever rscid or is565 they pass. is565 picks RGB_565, which has no
   * alpha channel and uses half the memory of ARGB_8888.
   */
  public static Bitmap getCachedBitmap(int rscid, String imgname, boolean is565, 
      Activity sender) {
    if (!ImageCache.hasImage(imgname)) {
      BitmapFactory.Options opt = new BitmapFactory.Options();
      if (is565) opt.inPreferredConfig = Bitmap.Config.RGB_565;
      else opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
      ImageCache.setImage(imgname, BitmapFactory.decodeResource(sender.getResources(), 
          rscid, opt));
    }
    return ImageCache.getImage(imgname);
  }
  
  /**
   * Decodes the file at full size when the name is not cached or forceReplace is set. With
   * forceReplace, the old entry is deleted first.
   */
  public static Bitmap getCachedBitmapWithFileScaleUnChanged(String fname, String imgname,
      boolean forceReplace) {
    boolean mustset = false;
    if (ImageCache.hasImage(imgname)) {
      if (forceReplace) {
        mustset = true;
        ImageCache.deleteImage(imgname);
      }
    } else mustset = true;
    if (mustset) {
      ImageCache.setImage(imgname, BitmapFactory.decodeFile(fname));
    }
    return ImageCache.getImage(imgname);
  }
  
  public static Bitmap getCachedBitmapWithFile(String fname, String imgname,
      boolean forceReplace) {
    boolean mustset = false;
    if (ImageCache.hasImage(imgname)) {
      if (forceReplace) {
        mustset = true;
        ImageCache.deleteImage(imgname);
      }
    } else mustset = true;
    // The bounds pass reads only the size. Example: a 3000x4000 photo gives scalew = int(7.89)+1 =
    // 8 and scaleh = int(9.52)+1 = 10, so it decodes at about 300x400. Because of the +1, an image
    // exactly 380 wide is already halved, while a 300x300 image keeps scale 1.
    if (mustset) {
      // read the bounds first to pick a sample size that fits 380x420
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(fname, options);
      int scalew = (int)((double)options.outWidth/(double)380)+1;
      int scaleh = (int)((double)options.outHeight/(double)420)+1;
      int scale = scalew>=scaleh ? scalew : scaleh;
      options.inJustDecodeBounds = false;
      options.inSampleSize = scale;
      
      Bitmap bmp0 = BitmapFactory.decodeFile(fname, options);
      // A file that cannot be decoded returns null and caches nothing; with forceReplace, the
      // previous entry is already gone by this point.
      if (bmp0==null) return null;
      ImageCache.setImage(imgname, bmp0);
    }
    return ImageCache.getImage(imgname);
  }
  
  /**
   * Same as getCachedBitmapWithFile but the target box is 640x800. For example, a 1280x960 image
   * gives scalew 3 and scaleh 2, so the scale is 3.
   */
  public static Bitmap getCachedBitmapWithFile2(String fname, String imgname,
      boolean forceReplace) {
    boolean mustset = false;
    if (ImageCache.hasImage(imgname)) {
      if (forceReplace) {
        mustset = true;
        ImageCache.deleteImage(imgname);
      }
    } else mustset = true;
    if (mustset) {
      // read the bounds first to pick a sample size that fits 640x800
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(fname, options);
      int scalew = (int)((double)options.outWidth/(double)640)+1;
      int scaleh = (int)((double)options.outHeight/(double)800)+1;
      int scale = scalew>=scaleh ? scalew : scaleh;
      options.inJustDecodeBounds = false;
      options.inSampleSize = scale;
      
      Bitmap bmp0 = BitmapFactory.decodeFile(fname, options);
      if (bmp0==null) return null;
      ImageCache.setImage(imgname, bmp0);
    }
    return ImageCache.getImage(imgname);
  }
  
  public static void deleteCachedBitmap(String imgname) {
    ImageCache.deleteImage(imgname);
  }
  
  /**
   * The save.on key marks that settings exist. When it is missing, every switch starts off, the
   * address list is empty, and the defaults are written at once so the next call takes the first
   * branch.
   */
  public static void checkSharePhotoSettings(Activity sender) {
    SharedPreferences prefs = 
        sender.getSharedPreferences("VelvaVan.ZombieBooth.photoSharing.plist",
        Context.MODE_PRIVATE);
    if (prefs.contains("key.share.photo.save.on")) {
      SharePhotoSaveOn = prefs.getBoolean("key.share.photo.save.on", false);
      SharePhotoEmailOn = prefs.getBoolean("key.share.photo.email.on", false);
      SharePhotoEmailAddresses = prefs.getString("key.share.photo.email.addresses", "");
      SharePhotoTwitterValid = prefs.getBoolean("key.share.photo.twitter.valid", false);
      SharePhotoTwitterOn = prefs.getBoolean("key.share.photo.twitter.on", false);
      // A switch cannot stay on for an account that is not marked valid.
      if (!SharePhotoTwitterValid) SharePhotoTwitterOn = false;
      SharePhotoFacebookValid = prefs.getBoolean("key.share.photo.facebook.valid", false);
      SharePhotoFacebookOn = prefs.getBoolean("key.share.photo.facebook.on", false);
      if (!SharePhotoFacebookValid) SharePhotoFacebookOn = false;
    } else {
      // no saved settings yet: start with everything off and store the defaults
      SharePhotoSaveOn = false;
      SharePhotoEmailOn = false;
      SharePhotoEmailAddresses = "";
      SharePhotoTwitterValid = false;
      SharePhotoTwitterOn = false;
      SharePhotoFacebookValid = false;
      SharePhotoFacebookOn = false;
      updateSharePhotoSettings(sender);
    }
  }

    // --------------------------------------- PUBLIC FUNCTIONS-----------------
    public static void updateSharePhotoSettings(Activity sender){
        // Writes every photo sharing field under the same keys checkSharePhotoSettings reads;
        // commit writes synchronously before returning.
        String mainTableName = "VelvaVan.ZombieBooth.photoSharing.plist";
        SharedPreferences.Editor eprefs = sender.getSharedPreferences(mainTableName, sender.MODE_PRIVATE).edit();
        eprefs.putBoolean("key.share.photo.save.on", SharePhotoSaveOn);
        eprefs.putBoolean("key.share.photo.email.on", SharePhotoEmailOn);
        eprefs.putString("key.share.photo.email.addresses", SharePhotoEmailAddresses);
        eprefs.putBoolean("key.share.photo.twitter.valid", SharePhotoTwitterValid);
        eprefs.putBoolean("key.share.photo.twitter.on", SharePhotoTwitterOn);
        eprefs.putBoolean("key.share.photo.facebook.valid", SharePhotoFacebookValid);
        eprefs.putBoolean("key.share.photo.facebook.on", SharePhotoFacebookOn);
        eprefs.commit();
    }
    /**
     * Movie counterpart of checkSharePhotoSettings, with YouTube in place of Twitter. The same
     * rule applies: an On flag is forced false when its Valid flag is false.
     */
    public static void checkShareMovieSettings(Activity sender){
        String mainTableName = "VelvaVan.ZombieBooth.videoSharing.plist";
        SharedPreferences prefs = sender.getSharedPreferences(mainTableName, sender.MODE_PRIVATE);
        if(prefs.contains("key.share.movie.save.on")){
            ShareMovieSaveOn = prefs.getBoolean("key.share.movie.save.on", false);
            ShareMovieEmailOn = prefs.getBoolean("key.share.movie.email.on", false);
            ShareMovieEmailAddresses = prefs.getString("key.share.movie.email.addresses", "");
            ShareMovieYoutubeValid = prefs.getBoolean("key.share.movie.youtube.valid", false);
            ShareMovieYoutubeOn = prefs.getBoolean("key.share.movie.youtube.on", false);
            if(!ShareMovieYoutubeValid)	{ ShareMovieYoutubeOn = false; }
            ShareMovieFacebookValid = prefs.getBoolean("key.share.movie.facebook.valid", false);
            ShareMovieFacebookOn = prefs.getBoolean("key.share.movie.facebook.on", false);
            if(!ShareMovieFacebookValid)	{ ShareMovieFacebookOn = false; }
        } else {
            ShareMovieSaveOn = false;
            ShareMovieEmailOn = false;
            ShareMovieEmailAddresses = "";
            ShareMovieYoutubeValid = false;
            ShareMovieYoutubeOn = false;
            ShareMovieFacebookValid = false;
            ShareMovieFacebookOn = false;
            updateShareMovieSettings(sender);
        }
    }
    public static void updateShareMovieSettings(Activity sender){
        String mainTableName = "VelvaVan.ZombieBooth.videoSharing.plist";
        SharedPreferences.Editor eprefs = sender.getSharedPreferences(mainTableName, sender.MODE_PRIVATE).edit();
        eprefs.putBoolean("key.share.movie.save.on", ShareMovieSaveOn);
        eprefs.putBoolean("key.share.movie.email.on", ShareMovieEmailOn);
        eprefs.putString("key.share.movie.email.addresses", ShareMovieEmailAddresses);
        eprefs.putBoolean("key.share.movie.youtube.valid", ShareMovieYoutubeValid);
        eprefs.putBoolean("key.share.movie.youtube.on", ShareMovieYoutubeOn);
        eprefs.putBoolean("key.share.movie.facebook.valid", ShareMovieFacebookValid);
        eprefs.putBoolean("key.share.movie.facebook.on", ShareMovieFacebookOn);
        eprefs.commit();
    }
    /**
     * Only compares and writes nothing. ItemVersion is set to 130108 at the end in every case, so
     * a later updateItemVersion stores the current version.
     */
    public static void checkItemVersion(Activity sender){
        String mainTableName = "VelvaVan.ZombieBooth.ItemVersion.plist";
        SharedPreferences prefs = sender.getSharedPreferences(mainTableName, sender.MODE_PRIVATE);
        
        if(prefs.contains("key.item.version")){
        	Log.e("CHECK ITEM VERSION", "key contains key.item.version");
            int obtainedVersion = prefs.getInt("key.item.version", 9999999);
            if(obtainedVersion == 130108)	{ ItemVersionMet = true; }
            else                                                        	{ ItemVersionMet = false; }
            
            newUserOrOldVersionUser = false;
        } else {
            ItemVersionMet = false;
            newUserOrOldVersionUser = true;
        }
        if(ItemVersionMet)	{ Log.e("CHECK ITEM VERSION", "MET"); }
        else                        	{ Log.e("CHECK ITEM VERSION", "NOT met. needs replace items"); }
        Log.e("CHECK ITEM VERSION", "old version = " + newUserOrOldVersionUser);
        
        ItemVersion = 130108;
    }
    public static void updateItemVersion(Activity sender){
        String mainTableName = "VelvaVan.ZombieBooth.ItemVersion.plist";
        SharedPreferences prefs = sender.getSharedPreferences(mainTableName, sender.MODE_PRIVATE);
        SharedPreferences.Editor eprefs = prefs.edit();
        
        eprefs.putInt("key.item.version", ItemVersion);
        
        eprefs.commit();
    }

    /**
     * Loads the SSP on/off state of one saved face from that face's own file; for example,
     * dataname "abc" reads "VelvaVan.ZombieBooth.abc.ssp_itemset.plist". initSSPItems must have
     * run first, because this fills SSPItemNames and sspItemsOnOff.
     */
    public static void checkFaceSSPItems(String dataname, int spindex, Activity sender){
        // Converts the combined sp index into an SSP index. With Const.ItemNumSp0 at 14 and
        // spindex 16 the result is 2. An spindex below ItemNumSp0 gives a negative value, so no
        // SSP item is turned on.
        int oldSspindex = spindex - Const.ItemNumSp0; 
        
        String datatablename = new StringBuilder().append("VelvaVan.ZombieBooth.").append(dataname).append(".").append("ssp_itemset.plist").toString();
        boolean isdirty = false;
        SharedPreferences prefs = sender.getSharedPreferences(datatablename, sender.MODE_PRIVATE);
        for(int i=0; i<allSSPItemNum; i++){
            String key = SSPItemNames[i];
            if( prefs.contains(key)){
                sspItemsOnOff[i] = prefs.getInt(key, 0);
            } else {
                // A missing key means the file has no entry for this item, so every item falls
                // back to the converted index and the whole set is written back once.
                isdirty = true;
                if( i == oldSspindex){
                    sspItemsOnOff[i] = 1;
                } else {
                    sspItemsOnOff[i] = 0;
                }
            }
        }
        
        if( isdirty == true){
            SharedPreferences.Editor eprefs = sender.getSharedPreferences(datatablename, sender.MODE_PRIVATE).edit();
            for(int i=0; i<allSSPItemNum; i++){
                String key = SSPItemNames[i];
                eprefs.putInt(key, sspItemsOnOff[i]);
            }
            eprefs.commit();
        }
    }
    /**
     * Writes sspItemsOnOff for every SSP name into the face's file, replacing what
     * checkFaceSSPItems read.
     */
    public static void updateFaceSSPItems(String dataname, Activity sender){
        String datatablename = new StringBuilder().append("VelvaVan.ZombieBooth.").append(dataname).append(".").append("ssp_itemset.plist").toString();
        SharedPreferences.Editor eprefs = sender.getSharedPreferences(datatablename, sender.MODE_PRIVATE).edit();
        for(int i=0; i<allSSPItemNum; i++){
            String key = SSPItemNames[i];
            eprefs.putInt(key, sspItemsOnOff[i]);
        }
        eprefs.commit();
    }
    
    /**
     * Fills itemindices, which needs at least 8 slots: 0 skin, 1 mouth, 2 eyes, 3 scar, 4 special,
     * 5 saved eye-in index, and 6 and 7 the sp and eye-in counts at save time. The skin key marks
     * that the face's file exists.
     */
    public static void checkFaceItems(String dataname, int[] itemindices, Activity sender){
        String datatablename = new StringBuilder().append("VelvaVan.ZombieBooth.").append(dataname).append("_").append("itemset.plist").toString();

        SharedPreferences prefs = sender.getSharedPreferences(datatablename, sender.MODE_PRIVATE);
        boolean plist_exists = false;
        if(prefs.contains("key.item.plist.skin"))	{ plist_exists = true; }
        
        if(plist_exists == true){
            itemindices[0] = prefs.getInt("key.item.plist.skin", 0);
            itemindices[1] = prefs.getInt("key.item.plist.mouth", -1);
            itemindices[2] = prefs.getInt("key.item.plist.eyes", 0);
            itemindices[3] = prefs.getInt("key.item.plist.scar", -1);
            itemindices[4] = prefs.getInt("key.item.plist.special", -1);
            itemindices[5] = prefs.getInt("key.item.plist.eyes.in.saved", 0);
            if(FixIndex == true){
                // Files saved without counts are treated as if written with 12 sp items and 6
                // eye-in items.
                int sp_old_num = 12;
                int eyein_old_num = 6;
                int sp_num_rd = prefs.getInt("key.item.plist.sp.num", sp_old_num);
                int eyein_num_rd = prefs.getInt("key.item.plist.eyein.num", eyein_old_num);
                Log.e("check face items", "sp_num_rd, itemnumsp0 : " + sp_num_rd +" "+ Const.ItemNumSp0);
                Log.e("check face items", "eyein_num_rd, itemnumeyesin : " + eyein_num_rd +" "+ Const.ItemNumEyesIn);
                Log.e("check face items", itemindices[0] + " " + itemindices[1]+ " " + itemindices[2]+ " " + itemindices[3]+ " " + itemindices[4]+ " " + itemindices[5]+ " " + itemindices[6]);
                // When item counts have changed since saving, indices at or past the old count are
                // shifted by the difference. Saved with 12 sp items and special 12, with 14 sp
                // items now, special becomes 14, while a special of 5 stays 5.
                if(sp_num_rd != Const.ItemNumSp0){
                    int sp_diff = Const.ItemNumSp0 - sp_num_rd;
                    int sp_tmp = itemindices[4];
                    if(sp_tmp >= sp_num_rd ){
                        sp_tmp += sp_diff;
                        itemindices[4] = sp_tmp;
                    }
                }
                if(eyein_num_rd != Const.ItemNumEyesIn){
                    int eyein_diff = Const.ItemNumEyesIn - eyein_num_rd;
                    int eyein_tmp = itemindices[2];
                    if(eyein_tmp >= eyein_num_rd ){
                        eyein_tmp += eyein_diff;
                        itemindices[2] = eyein_tmp;
                    }
                }
                // The current counts are stored next to the indices, so the next load shifts only
                // by later changes.
                itemindices[6] = Const.ItemNumSp0;
                itemindices[7] = Const.ItemNumEyesIn;
            }
            
            // Indices still out of range after the shift fall back: eyes to 0 and special to -1.
            if(itemindices[2] >= Const.ItemNumEyes)	{ itemindices[2] = 0; }
            if(itemindices[4] >= (Const.ItemNumSp0 + Const.ItemNumSp1))	{ itemindices[4] = -1; }
        } else {
            // A new face gets skin 0, eyes 0, and -1 for mouth, scar and special, with the current
            // counts stored for later shifts.
            SharedPreferences.Editor eprefs = sender.getSharedPreferences(datatablename, sender.MODE_PRIVATE).edit();
            int sk = 0;
            int mo = -1;
            int ey = 0;
            int sc = -1;
            int sp = -1;
            itemindices[0] = sk;
            itemindices[1] = mo;
            itemindices[2] = ey;
            itemindices[3] = sc;
            itemindices[4] = sp;
            itemindices[5] = 0;
            if(FixIndex == true){
                itemindices[6] = Const.ItemNumSp0;
                itemindices[7] = Const.ItemNumEyesIn;
            }
            eprefs.putInt("key.item.plist.skin", sk);
            eprefs.putInt("key.item.plist.mouth", mo);
            eprefs.putInt("key.item.plist.eyes", ey);
            eprefs.putInt("key.item.plist.scar", sc);
            eprefs.putInt("key.item.plist.special", sp);
            eprefs.putInt("key.item.plist.eyes.in.saved", itemindices[5]);
            if(FixIndex == true){
                eprefs.putInt("key.item.plist.sp.num", itemindices[6]);
                eprefs.putInt("key.item.plist.eyein.num", itemindices[7]);
            }
            eprefs.commit();
        }
        // Both branches end by writing the indices back, so shifted values and current counts are
        // saved right away.
        updateFaceItems(dataname, itemindices, sender);
    }
    public static void updateFaceItems(String dataname, int[] itemindices, Activity sender){
        String datatablename = "VelvaVan.ZombieBooth." + dataname + "_itemset.plist";
        SharedPreferences.Editor eprefs = sender.getSharedPreferences(datatablename, sender.MODE_PRIVATE).edit();
        eprefs.putInt("key.item.plist.skin", itemindices[0]);
        eprefs.putInt("key.item.plist.mouth", itemindices[1]);
        eprefs.putInt("key.item.plist.eyes", itemindices[2]);
        eprefs.putInt("key.item.plist.scar", itemindices[3]);
        eprefs.putInt("key.item.plist.special", itemindices[4]);
        eprefs.putInt("key.item.plist.eyes.in.saved", itemindices[5]);
        if(FixIndex == true){
            eprefs.putInt("key.item.plist.sp.num", itemindices[6]);
            eprefs.putInt("key.item.plist.eyein.num", itemindices[7]);
        }
        eprefs.commit();
    }
    
    /**
     * Returns null for index 0 and for any index at or past FaceListNum; only indices 1 to
     * FaceListNum-1 return a name.
     */
    public static String getModelNameAtIndex(int index, Activity sender){
        String rtn = null;
        int ind = index;
        if( ind > 0 && ind < FaceListNum ){
            String facekey = "zdata_" + ind;
            rtn = FaceTable.get(facekey);
        }
        return rtn;
    }
    /**
     * Index 0 can never be deleted. Example with FaceListNum 4 and index 1: the count becomes 3,
     * zdata_1 takes the value of zdata_2, zdata_2 takes zdata_3, and zdata_3 is removed.
     */
    public static void deleteModelAtIndex(int index, Activity sender){
        int ind = index;
        if( ind > 0 && ind < FaceListNum ){
            int faceind = ind;
            String facekey = "zdata_" + faceind;
            String facename = FaceTable.get(facekey);
            
            FaceListNum--;
            for(int i=ind; i<FaceListNum; i++){
                String fk0 = "zdata_" + i;
                String fk1 = "zdata_" + (i+1);
                FaceTable.put(fk0, FaceTable.get(fk1));
                if( i == FaceListNum - 1){
                    FaceTable.remove(fk1);
                }
            }
            
            // The stored list is rewritten from FaceTable after the shift, with the old last key
            // removed, so preferences and memory hold the same count.
            String mainTableName = "VelvaVan.ZombieBooth.Zlist.table";
            SharedPreferences.Editor eprefs = sender.getSharedPreferences(mainTableName, sender.MODE_PRIVATE).edit();
            eprefs.putInt("znum", FaceListNum);
            String fk1 = "zdata_" + FaceListNum;
            eprefs.remove(fk1);
            for(int i=0; i<FaceListNum; i++){
                String fk0 = "zdata_" + i;
                eprefs.putString(fk0, FaceTable.get(fk0));
            }
            eprefs.commit();
            
            // The four files of the removed face share its name as their stem under
            // Const.sdcardAppDataDir, and each is deleted only if present.
            String facepath = new StringBuilder().append(Const.sdcardAppDataDir).append("/").append(facename).toString();
            String datapath = new StringBuilder().append(facepath).append(".data").toString();
            String thumbpath = new StringBuilder().append(facepath).append("_thumb.png").toString();
            String parampath = new StringBuilder().append(facepath).append("_params.data").toString();
            String bgimgpath = new StringBuilder().append(facepath).append("_bg.data").toString();
            
            File file = new File(datapath);
            if(file.exists()){
                file.delete();
            }
            File file1 = new File(thumbpath);
            if(file1.exists()){
                file1.delete();
            }
            File file2 = new File(parampath);
            if(file2.exists()){
                file2.delete();
            }
            File file3 = new File(bgimgpath);
            if(file3.exists()){
                file3.delete();
            }
        }
    }
    /**
     * Slot 0 is set to "def_face" in memory whatever is stored, and a slot with no stored name
     * also falls back to "def_face". When no "znum" is stored, a one-entry list is written.
     */
    public static void reloadFaceListTable(Activity sender){
        if( FaceTable == null ){
            FaceTable = new Hashtable<String, String>();
        }
        
        String mainTableName = "VelvaVan.ZombieBooth.Zlist.table";
        SharedPreferences prefs = sender.getSharedPreferences(mainTableName, sender.MODE_PRIVATE);
        boolean table_exist = false;
        if(prefs.contains("znum"))	{ table_exist = true;  userAlreadyHasModelDataPreference = true;}
        else                                		{ table_exist = false; userAlreadyHasModelDataPreference = false;}
        
        if( table_exist == true ){
            int facenum = prefs.getInt("znum", 0);
            FaceListNum = facenum;
            int faceind = 0;
            String facekey = "zdata_" + faceind;
            FaceTable.put(facekey, "def_face");
            faceind++;
            // Names 1 to znum-1 are read; with znum 0 or 1, only slot 0 is set.
            if( FaceListNum >= 2 ){
                for(int i=1; i<FaceListNum; i++){	/* face 1, 2, ...*/
                    String facekey1 = "zdata_" + faceind;
                    String facename = prefs.getString(facekey1, "def_face");
                    FaceTable.put(facekey1, facename);
                    faceind++;
                }
            }
        } else {
            SharedPreferences.Editor eprefs = sender.getSharedPreferences(mainTableName, sender.MODE_PRIVATE).edit();
            int facenum = 1;
            eprefs.putInt("znum", facenum);
            FaceListNum = facenum;
            
            int faceind = 0;
            String facekey = "zdata_" + faceind;
            FaceTable.put(facekey, "def_face");
            eprefs.putString(facekey, "def_face");
            
            eprefs.commit();
        }
        
    }
    
    /**
     * Returns the indexes whose ItemsStatusList value is 0 or below. Kind codes here are 0 skin, 1
     * mouth, 3 eyes out, 4 eyes in, 5 scar, 7 sp0 and 8 sp1; any other code, including the
     * thumbnail codes 2 and 6, returns null. Example: sk0 0, sk1 120 and sk2 0 give [0, 2].
     */
    public static ArrayList<Integer> freeItemList(int itemkind){
        ArrayList<Integer> rtnlist = new ArrayList<Integer>();
        
        int itemall = 0;
        String keypref = "";
        
        if( itemkind == 0 ){
            itemall = Const.ItemNumSkin;
            keypref = "key.items.list.sk";
        } else if( itemkind == 1 ){
            itemall = Const.ItemNumMouth;
            keypref = "key.items.list.mouth";
        } else if( itemkind == 3 ){
            itemall = Const.ItemNumEyesOut;
            keypref = "key.items.list.eyes.out";
        } else if( itemkind == 4 ){
            itemall = Const.ItemNumEyesIn;
            keypref = "key.items.list.eyes.in";
        } else if( itemkind == 5 ){
            itemall = Const.ItemNumScar;
            keypref = "key.items.list.scar";
        } else if( itemkind == 7 ){
            itemall = Const.ItemNumSp0;
            keypref = "key.items.list.sp0";
        } else if( itemkind == 8 ){
            itemall = Const.ItemNumSp1;
            keypref = "key.items.list.sp1";
        } else {
            return null;
        }
        
        for(int i=0; i<itemall; i++){
            String key = new StringBuilder().append(keypref).append(i).toString();
            // Every key up to the category count must be in ItemsStatusList, so
            // checkItemsStatusList has to run first; a missing key fails on intValue.
            int value = ItemsStatusList.get(key).intValue();
            if( value <= 0 ){
                rtnlist.add(Integer.valueOf(i));
            }
        }
        return rtnlist;
    }
    
    
    
    
    
    // ------- WAITING LIST OF PURCHASE RESULTS ----------------
    public static int checkWatingListOfPurchaseResult(String iapid, Activity sender){
        // Read-and-clear: a nonzero flag is reset to 0 before being returned, so a second call for
        // the same id returns 0.
        SharedPreferences pref = sender.getSharedPreferences(waitingListPlistName, sender.MODE_PRIVATE);
        int waiting = pref.getInt(iapid, 0);
        if(waiting != 0){
            clearWaitingListOfPurchaseResult(iapid, sender);
        }
        return waiting;
    }
    public static void setWaitingListOfPurchaseResult(String iapid, Activity sender){
        SharedPreferences.Editor epref = sender.getSharedPreferences(waitingListPlistName, sender.MODE_PRIVATE).edit();
        epref.putInt(iapid, 1);
        epref.commit();
    }
    /**
     * Stores 0 rather than removing the key; checkWatingListOfPurchaseResult reads 0 the same way
     * as a missing key.
     */
    public static void clearWaitingListOfPurchaseResult(String iapid, Activity sender){
        SharedPreferences.Editor epref = sender.getSharedPreferences(waitingListPlistName, sender.MODE_PRIVATE).edit();
        epref.putInt(iapid, 0);
        epref.commit();
    }
    
    
    
    
    
    // ----------------- PRIVATE FUNCTIONS --------------------------------------
    // appends num to name0, zero-padded to five digits
    private static String getNumberedDirname(String name0, int num){
        // Examples: ("eye", 7) gives "eye00007" and ("eye", 123) gives "eye00123". Numbers from
        // 1000 to 9999 get a single zero, and 10000 would give six digits.
        String name;
        if( num < 10 ){
            name = new StringBuilder().append(name0).append("0000").append(num).toString();
        } else if( num < 100 ){
            name = new StringBuilder().append(name0).append("000").append(num).toString();
        } else if( num < 1000 ){
            name = new StringBuilder().append(name0).append("00").append(num).toString();
        } else {
            name = new StringBuilder().append(name0).append("0").append(num).toString();
        }
        return name;
    }
    // reads the first line of the buffer (trailing line breaks dropped); some codes map to fixed values
    private static int getNumberFromByteBuffer(byte[] src, int len){
        // Walks back over trailing LF (10) and CR (13) bytes, so "150\r\n" with len 5 becomes len
        // 3 and parses as 150. len must be at least 1, and at least one byte must not be a line
        // break. A value that is neither a code nor a number makes parseInt throw
        // NumberFormatException, which the callers' IOException handlers do not catch.
        for(byte c = src[len - 1]; c == 10 || c == 13; c = src[len - 1]){
            len--;
        }
        byte[] str_buff = new byte[len];
        for(int j=0; j<len; j++){
            str_buff[j] = src[j];
        }
        String readString = new String(str_buff).split("\n")[0];
        int price_val;
        // The two-letter codes give values from 9999990 up. initSSPItems and
        // setPricedBitmapsToThumbArrayDll treat these as unlocks through an installed app rather
        // than as coin prices.
        if(readString.equalsIgnoreCase("hb"))	{ price_val = 9999999; }
        else if(readString.equalsIgnoreCase("aa"))	{ price_val = 9999998; }
        else if(readString.equalsIgnoreCase("vb"))	{ price_val = 9999997; }
        else if(readString.equalsIgnoreCase("zb"))	{ price_val = 9999990; }
        else if(readString.equalsIgnoreCase("mb"))	{ price_val = 9999996; }
        else if(readString.equalsIgnoreCase("mf"))	{ price_val = 9999995; }
        else if(readString.equalsIgnoreCase("hf"))	{ price_val = 9999994; }
        else if(readString.equalsIgnoreCase("ps"))	{ price_val = 9999993; }
        else if(readString.equalsIgnoreCase("mp"))	{ price_val = 9999992; }
        else	{ price_val = Integer.parseInt(readString); }
        return price_val;
    }

    /**
     * Works in two passes per category. The first pass probes numbered folders until one lacks
     * price.txt, which gives the counts stored in Const. The second reads each price.txt as a
     * default price and merges these with the saved status file into ItemsStatusList. This method
     * must run before any method that reads ItemsStatusList or the Const counts.
     */
    public static void checkItemsStatusList (String itemFilesDirectory, Activity sender) {
		String nameStr, pricefile;
		AssetManager assetman;
		InputStream assetstr;
		final int MAXITEMNUM = 10000;

		int i;
		int itemnum_eye = 0;
		int itemnum_eyebase = 0;
		int itemnum_mouth = 0;
		int itemnum_scar = 0;
		int itemnum_skin = 0;
		int itemnum_sp = 0;
		int itemnum_ssp = 0;
		
		itemsDirectory = itemFilesDirectory;
		
		{  // count items (max MAXITEMNUM)
			assetman = sender.getAssets();
			
			// The count is the index of the first folder without price.txt, so numbering must have
			// no gaps: eye00000 to eye00004 present and eye00005 missing gives 5, even if eye00006
			// exists. The count is assigned only when a probe fails, so it stays 0 if all
			// MAXITEMNUM probes succeed.
			for (i = 0; i < MAXITEMNUM; i++) {
			    	nameStr = getNumberedDirname (itemFilesDirectory + "/eye", i);
			    	pricefile = nameStr + "/price.txt";
			    	
			    	try {	
			    		assetstr = assetman.open(pricefile);
			    		assetstr.close();
			    	} catch (IOException e) {
			    		itemnum_eye = i;
			    		break;
			    	}
			}
			Log.e("CHECK ITEMS STATUS LIST", "item num eye = " + itemnum_eye);

			for (i = 0; i < MAXITEMNUM; i++) {
			    	nameStr = getNumberedDirname (itemFilesDirectory + "/eyebase", i);
			    	pricefile = nameStr + "/price.txt";
			    	
			    	try {	
			    		assetstr = assetman.open(pricefile);
			    		assetstr.close();
			    	} catch (IOException e) {
			    		itemnum_eyebase = i;
			    		break;
			    	}
			}
			Log.e("CHECK ITEMS STATUS LIST", "item num eyebase = " + itemnum_eyebase);

			for (i = 0; i < MAXITEMNUM; i++) {
			    	nameStr = getNumberedDirname (itemFilesDirectory + "/mouth", i);
			    	pricefile = nameStr + "/price.txt";
			    	
			    	try {	
			    		assetstr = assetman.open(pricefile);
			    		assetstr.close();
			    	} catch (IOException e) {
			    		itemnum_mouth = i;
			    		break;
			    	}
			}
			Log.e("CHECK ITEMS STATUS LIST", "item num mouth = " + itemnum_mouth);

			for (i = 0; i < MAXITEMNUM; i++) {
			    	nameStr = getNumberedDirname (itemFilesDirectory + "/scar", i);
			    	pricefile = nameStr + "/price.txt";
			    	
			    	try {	
			    		assetstr = assetman.open(pricefile);
			    		assetstr.close();
			    	} catch (IOException e) {
			    		itemnum_scar = i;
			    		break;
			    	}
			}
			Log.e("CHECK ITEMS STATUS LIST", "item num scar = " + itemnum_scar);

			for (i = 0; i < MAXITEMNUM; i++) {
			    	nameStr = getNumberedDirname (itemFilesDirectory + "/skin", i);
			    	pricefile = nameStr + "/price.txt";
			    	
			    	try {	
			    		assetstr = assetman.open(pricefile);
			    		assetstr.close();
			    	} catch (IOException e) {
			    		itemnum_skin = i;
			    		break;
			    	}
			}
			Log.e("CHECK ITEMS STATUS LIST", "item num skin = " + itemnum_skin);

			for (i = 0; i < MAXITEMNUM; i++) {
			    	nameStr = getNumberedDirname (itemFilesDirectory + "/sp", i);
			    	pricefile = nameStr + "/price.txt";
			    	
			    	try {	
			    		assetstr = assetman.open(pricefile);
			    		assetstr.close();
			    	} catch (IOException e) {
			    		itemnum_sp = i;
			    		break;
			    	}
			}
			Log.e("CHECK ITEMS STATUS LIST", "item num sp = " + itemnum_sp);

			for (i = 0; i < MAXITEMNUM; i++) {
			    	nameStr = getNumberedDirname (itemFilesDirectory + "/ssp", i);
			    	pricefile = nameStr + "/price.txt";
			    	
			    	try {	
			    		assetstr = assetman.open(pricefile);
			    		assetstr.close();
			    	} catch (IOException e) {
			    		itemnum_ssp = i;
			    		break;
			    	}
			}
			Log.e("CHECK ITEMS STATUS LIST", "item num ssp = " + itemnum_ssp);

			{  // store item counts by each category

				// Folder names map to categories: "eye" folders are the eye-out items, "eyebase"
				// folders the eye-in items, and "sp" and "ssp" fill Sp0 and Sp1.
				int eyeoutnum = itemnum_eye;
				int eyeinnum = itemnum_eyebase;
				int mouthnum = itemnum_mouth;
				int scarnum = itemnum_scar;
				int spnum = itemnum_sp;
				int sspnum = itemnum_ssp;
				int skinnum = itemnum_skin;

				Const.ItemNumSp0 = spnum;
				Const.ItemNumSp1 = sspnum;
				
				// ItemNumSp counts only the sp items. ItemNumEyes is the sum of both eye counts,
				// so 6 in plus 10 out gives 16.
				Const.ItemNumSp = Const.ItemNumSp0;
				Const.ItemNumEyesIn = eyeinnum;
				Const.ItemNumEyesOut = eyeoutnum;
				Const.ItemNumEyes = Const.ItemNumEyesIn + Const.ItemNumEyesOut;
				Const.ItemNumMouth = mouthnum;
				Const.ItemNumScar = scarnum;
				Const.ItemNumSkin = skinnum;

				// we initialize items price from item files specified directory
				int[] eyein_def_prices = new int [Const.ItemNumEyesIn];
				int[] eyeout_def_prices = new int [Const.ItemNumEyesOut];
				int[] mouth_def_prices = new int [Const.ItemNumMouth];
				int[] scar_def_prices = new int [Const.ItemNumScar];
				int[] skin_def_prices = new int [Const.ItemNumSkin];
				int[] sp0_def_prices = new int [Const.ItemNumSp0];
				int[] sp1_def_prices = new int [Const.ItemNumSp1];
				
				
				int price_val = 0;
				int len = 0;
				
				// item files directory dependent
				{					
					// Each price file is read with a single call into a 64-byte buffer, so only
					// its first 64 bytes count. An empty file makes read return -1, which
					// getNumberFromByteBuffer cannot handle.
					byte[] readBytes = new byte [64];
				
					for (i = 0; i < itemnum_eye; i++) {
					    	nameStr = getNumberedDirname (itemFilesDirectory + "/eye", i);
					    	pricefile = nameStr + "/price.txt";
					    	
					    	try {	
					    		assetstr = assetman.open(pricefile);
					    		len = assetstr.read(readBytes);
					    		
					    		price_val = getNumberFromByteBuffer(readBytes, len);
					    		Log.e("CHECK ITEMS LIST", "eye " + i + " def price = " + price_val);
					    		// The "eye" folders fill the eye-out default prices.
					    		eyeout_def_prices[i] = price_val;
					    		assetstr.close();
					    	} catch (IOException e) {
									break;
					    	}
					}

					for (i = 0; i < itemnum_eyebase; i++) {
					    	nameStr = getNumberedDirname (itemFilesDirectory + "/eyebase", i);
					    	pricefile = nameStr + "/price.txt";
					    	
					    	try {	
					    		assetstr = assetman.open(pricefile);
					    		len = assetstr.read(readBytes);
					    		
					    		price_val = getNumberFromByteBuffer(readBytes, len);
					    		Log.e("CHECK ITEMS LIST", "eyebase " + i + " def price = " + price_val);
					    		// The "eyebase" folders fill the eye-in default prices.
					    		eyein_def_prices[i] = price_val;
					    		assetstr.close();
					    	} catch (IOException e) {
						    	break;
					    	}
					}

					for (i = 0; i < itemnum_mouth; i++) {
					    	nameStr = getNumberedDirname (itemFilesDirectory + "/mouth", i);
					    	pricefile = nameStr + "/price.txt";
					    	
					    	try {	
					    		assetstr = assetman.open(pricefile);
					    		len = assetstr.read(readBytes);
					    		
					    		price_val = getNumberFromByteBuffer(readBytes, len);
					    		Log.e("CHECK ITEMS LIST", "mouth " + i + " def price = " + price_val);
					    		mouth_def_prices[i] = price_val;
					    		assetstr.close();
					    	} catch (IOException e) {
								break;
					    	}
					}

					for (i = 0; i < itemnum_scar; i++) {
					    	nameStr = getNumberedDirname (itemFilesDirectory + "/scar", i);
					    	pricefile = nameStr + "/price.txt";
					    	
					    	try {	
					    		assetstr = assetman.open(pricefile);
					    		len = assetstr.read(readBytes);
					    		
					    		price_val = getNumberFromByteBuffer(readBytes, len);
					    		Log.e("CHECK ITEMS LIST", "scar " + i + " def price = " + price_val);
					    		scar_def_prices[i] = price_val;
					    		assetstr.close();
					    	} catch (IOException e) {
					    		break;
					    	}
					}

					for (i = 0; i < itemnum_skin; i++) {
					    	nameStr = getNumberedDirname (itemFilesDirectory + "/skin", i);
					    	pricefile = nameStr + "/price.txt";
					    	
					    	try {	
					    		assetstr = assetman.open(pricefile);
					    		len = assetstr.read(readBytes);
					    		
					    		price_val = getNumberFromByteBuffer(readBytes, len);
					    		Log.e("CHECK ITEMS LIST", "skin " + i + " def price = " + price_val);
					    		skin_def_prices[i] = price_val;
					    		assetstr.close();
					    	} catch (IOException e) {
								break;
					    	}
					}

					for (i = 0; i < itemnum_sp; i++) {
					    	nameStr = getNumberedDirname (itemFilesDirectory + "/sp", i);
					    	pricefile = nameStr + "/price.txt";
					    	
					    	try {	
					    		assetstr = assetman.open(pricefile);
					    		len = assetstr.read(readBytes);
					    		
					    		price_val = getNumberFromByteBuffer(readBytes, len);
					    		Log.e("CHECK ITEMS LIST", "sp " + i + " def price = " + price_val);
					    		sp0_def_prices[i] = price_val;
					    		assetstr.close();
					    	} catch (IOException e) {
						    	break;
					    	}
					}

					for (i = 0; i < itemnum_ssp; i++) {
					    	nameStr = getNumberedDirname (itemFilesDirectory + "/ssp", i);
					    	pricefile = nameStr + "/price.txt";
					    	
					    	try {	
					    		assetstr = assetman.open(pricefile);
					    		len = assetstr.read(readBytes);
					    		
					    		price_val = getNumberFromByteBuffer(readBytes, len);
					    		Log.e("CHECK ITEMS LIST", "ssp " + i + " def price = " + price_val);
					    		sp1_def_prices[i] = price_val;
					    		assetstr.close();
					    	} catch (IOException e) {
						    	break;

					    	}
					}
				}
				
				// Items Status List(Price List) retrieve from saved pref
				boolean listexists = false;
				{

					int index = 0;
					// Mode 0 is MODE_PRIVATE; this is the same file that updateItemsStatusList
					// writes.
					SharedPreferences pref = sender.getSharedPreferences("VelvaVan.ZombieBooth.ItemsStatusList.plist", 0);

					{ // check pref existence
						// Only the key for skin item 0 decides whether a saved list exists. If it
						// is absent, the else branch writes default prices for every category and
						// replaces any saved values.
						if (pref.contains("key.items.list.sk" + index)) {
							listexists = true;
						}
					}
					
					if (listexists) {
						Log.e("Check Items Status", "listexist = " + listexists);
						int price, itemnum;
						boolean isdirty = false;
						String key, keypref;
						
						itemnum = Const.ItemNumSkin;
						keypref = "key.items.list.sk";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							if (pref.contains(key)) {
								price = pref.getInt(key, 0);
								// A saved 0 means owned and is kept. Any other saved value is
								// replaced by the current default price, so a changed price.txt
								// takes effect: saved 100 with price.txt now 80 puts 80.
								if (price == 0) {
									ItemsStatusList.put(key, price);
								} else {
									ItemsStatusList.put(key, skin_def_prices[i]);
								}
							} else {
								// Items added since the last save take their default price and
								// mark the list for a full write.
								ItemsStatusList.put(key, skin_def_prices[i]);
								isdirty = true;
							}
						}

						itemnum = Const.ItemNumMouth;
						keypref = "key.items.list.mouth";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							if (pref.contains(key)) {
								price = pref.getInt(key, 0);
								if (price == 0) {
									ItemsStatusList.put(key, price);
								} else {
									ItemsStatusList.put(key, mouth_def_prices[i]);
								}
							} else {
								ItemsStatusList.put(key, mouth_def_prices[i]);
								isdirty = true;
							}
						}

						itemnum = Const.ItemNumEyesIn;
						keypref = "key.items.list.eyes.in";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							
							Log.e("Check Items Status", "key = " + key);
							if (pref.contains(key)) {
								price = pref.getInt(key, 0);
								Log.e("Check Items Status", "eyes in " + i + " : " + "pref has key and price = " + price);
								if (price == 0) {
									ItemsStatusList.put(key, price);
									Log.e("Check Items Status", "eyes in " + i + " : " + "put price = " + price);
								} else {
									ItemsStatusList.put(key, eyein_def_prices[i]);
									Log.e("Check Items Status", "eyes in " + i + " : " + "put price = " + eyein_def_prices[i]);
								}
							} else {
								ItemsStatusList.put(key, eyein_def_prices[i]);
								isdirty = true;
							}
						}

						itemnum = Const.ItemNumEyesOut;
						keypref = "key.items.list.eyes.out";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							if (pref.contains(key)) {
								price = pref.getInt(key, 0);
								if (price == 0) {
									ItemsStatusList.put(key, price);
								} else {
									ItemsStatusList.put(key, eyeout_def_prices[i]);
								}
							} else {
								ItemsStatusList.put(key, eyeout_def_prices[i]);
								isdirty = true;
							}
						}

						itemnum = Const.ItemNumScar;
						keypref = "key.items.list.scar";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							if (pref.contains(key)) {
								price = pref.getInt(key, 0);
								if (price == 0) {
									ItemsStatusList.put(key, price);
								} else {
									ItemsStatusList.put(key, scar_def_prices[i]);
								}
							} else {
								ItemsStatusList.put(key, scar_def_prices[i]);
								isdirty = true;
							}
						}

						itemnum = Const.ItemNumSp0;
						keypref = "key.items.list.sp0";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							if (pref.contains(key)) {
								price = pref.getInt(key, 0);
								if (price == 0) {
									ItemsStatusList.put(key, price);
								} else {
									ItemsStatusList.put(key, sp0_def_prices[i]);
								}
							} else {
								ItemsStatusList.put(key, sp0_def_prices[i]);
								isdirty = true;
							}
						}

						itemnum = Const.ItemNumSp1;
						keypref = "key.items.list.sp1";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							if (pref.contains(key)) {
								price = pref.getInt(key, 0);
								if (price == 0) {
									ItemsStatusList.put(key, price);
								} else {
									ItemsStatusList.put(key, sp1_def_prices[i]);
								}
							} else {
								ItemsStatusList.put(key, sp1_def_prices[i]);
								isdirty = true;
							}
						}

						// This write runs while Const.ItemNumSp1 still holds the SSP count, so the
						// sp1 keys are saved too.
						if (isdirty) {
							updateItemsStatusList(sender);
						}
						
					} else {  // List not Saved yet, treat as initialization
						SharedPreferences.Editor epref;
						String key, keypref;
						int itemnum, value;
						
						// Initialization: every default price is written to preferences and to
						// ItemsStatusList, with one commit at the end.
						epref = sender.getSharedPreferences("VelvaVan.ZombieBooth.ItemsStatusList.plist", 0).edit();

						itemnum = Const.ItemNumSkin;
						keypref = "key.items.list.sk";

						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							value = skin_def_prices[i];
							epref.putInt(key, value);
							ItemsStatusList.put(key, value);
						}

						itemnum = Const.ItemNumMouth;
						keypref = "key.items.list.mouth";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							value = mouth_def_prices[i];
							epref.putInt(key, value);
							ItemsStatusList.put(key, value);
						}

						itemnum = Const.ItemNumEyesIn;
						keypref = "key.items.list.eyes.in";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							value = eyein_def_prices[i];
							epref.putInt(key, value);
							ItemsStatusList.put(key, value);
						}

						itemnum = Const.ItemNumEyesOut;
						keypref = "key.items.list.eyes.out";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							value = eyeout_def_prices[i];
							epref.putInt(key, value);
							ItemsStatusList.put(key, value);
						}

						itemnum = Const.ItemNumScar;
						keypref = "key.items.list.scar";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							value = scar_def_prices[i];
							epref.putInt(key, value);
							ItemsStatusList.put(key, value);
						}

						itemnum = Const.ItemNumSp0;
						keypref = "key.items.list.sp0";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							value = sp0_def_prices[i];
							epref.putInt(key, value);
							ItemsStatusList.put(key, value);
						}

						itemnum = Const.ItemNumSp1;
						keypref = "key.items.list.sp1";
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							value = sp1_def_prices[i];
							epref.putInt(key, value);
							ItemsStatusList.put(key, value);
						}

						epref.commit();  // commit here as initialization
					}
				}
			}
		}
		
		itemsStatusListInitialized = true;
		
		// The SSP count moves to allSSPItemNum and Const.ItemNumSp1 becomes 0. Code that uses
		// Const.ItemNumSp1 afterwards, such as updateItemsStatusList, freeItemList(8) and the
		// clamp in checkFaceItems, sees no sp1 items, while the SSP code loops to allSSPItemNum.
		allSSPItemNum = Const.ItemNumSp1;
		Const.ItemNumSp1 = 0;
		// initSSPItems reads the sp1 entries just stored and the current AppInstalled flags.
		initSSPItems(sender);
		
	} // End of checkItemsStatusList

	/**
	 * Keeps the first switched-on SSP index, or -1 when none is on.
	 */
	public static void saveCurrentSSPIndex() {
		for (int i = 0; i < allSSPItemNum; i++) {
			if (sspItemsOnOff[i] == 1) {
				sspIndexSaved = i;
				return;
			}
		}
		sspIndexSaved = -1;
	}

	/**
	 * Restores the state saved by saveCurrentSSPIndex. At most one item ends up on, and a saved -1
	 * or an index past allSSPItemNum leaves all items off.
	 */
	public static void resumeSSPIndex() {
		// turn all off first
		for (int i = 0; i < allSSPItemNum; i++) {
			sspItemsOnOff[i] = 0;
		}
		if (0<= sspIndexSaved && sspIndexSaved < allSSPItemNum) {
			sspItemsOnOff[sspIndexSaved] = 1;
		}
	}
	
	public static void clearSSPItems() {
		for (int i = 0; i < allSSPItemNum; i++) {
			sspItemsOnOff[i] = 0;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	/// load items : on the reflect process
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void initSSPItems(Activity sender) {
		// Builds one dictionary entry and one preferences file per SSP item. The arrays are
		// allocated anew, so any earlier on/off state is lost. Ownership starts from the status
		// table, is overridden by a stored own value, and is raised to 1 when the price code
		// matches an installed app; nothing here lowers it back to 0.
		AssetManager assetman = sender.getAssets();
		byte[] readBytes = new byte[64];
		SSPItemNames = new String[allSSPItemNum];
		sspOwnedItemIndexArray = new int[allSSPItemNum];
		sspNotOwnedItemIndexArray = new int[allSSPItemNum];
		sspItemsOnOff = new int[allSSPItemNum];
		sspItemReds = new ImageView[allSSPItemNum];
		for (int i=0; i<allSSPItemNum; i++) {
			int ln = 0;
			int dpk = -1;
			int iik = 0;
			int price = 0;
			int own = 0;
			
			String oldkey = "key.items.list.sp1"+i;
			// The sp1 entry must exist in ItemsStatusList, or unboxing null throws. A value of 0
			// or below starts the item as owned.
			int price0 = (Integer)ItemsStatusList.get(oldkey);
			own = (price0<=0) ? 1 : 0;
			// price : use price.txt file
			SSPItemNames[i] = getNumberedDirname("ssp",i);
			String plistname = "VelvaVan.ZombieBooth."+SSPItemNames[i]+".plist";
			SharedPreferences pref = sender.getSharedPreferences(plistname, Activity.MODE_PRIVATE);
			int rd_iik = pref.getInt("key.item.dic.index.in.kind", -1);
			int rd_own = pref.getInt("key.item.dic.own", own);
			// Stored values replace the derived ones only when they are not negative. A missing
			// index-in-kind gives 0, while a missing own keeps the derived value.
			if (0 <= rd_iik) iik = rd_iik;
			if (0 <= rd_own) own = rd_own;
			Log.e("initSSPItems","index = "+i);
			Log.e("initSSPItems","own at read pref : "+own);
			// price
			String pricefile = itemsDirectory+"/"+SSPItemNames[i]+"/price.txt";
			try {
				InputStream assetstr = assetman.open(pricefile);
				int len = assetstr.read(readBytes);
				price = getNumberFromByteBuffer(readBytes,len);
				assetstr.close();
			} catch (IOException e) { price = 0; };
			Log.e("initSSPItems","price = "+price);
			// prices from 9999900 up mean the item is unlocked by another installed app
			if (9999900 <= price) {
				// Each code is tied to one install flag, and 9999999 to any of the three
				// AppInstalledHauntedBooth flags. When the matching app is missing, own stays as
				// read.
				if (price == 9999998) {
					if (AppInstalledAlienAvatari) own = 1;
				} else if (price == 9999999) {
					if (AppInstalledHauntedBoothAUi || AppInstalledHauntedBoothFreei || AppInstalledHauntedBoothi) own= 1;
				} else if (price == 9999997) {
					if (AppInstalledVampireBoothi) own = 1;
				} else if (price == 9999990) {
					// own stays unchanged
				} else if (price == 9999996) {
					if (AppInstalledMustacheBooth) own = 1;
				} else if (price == 9999994) {
					if (AppInstalledHourFace) {
						own = 1;
						Log.e("initSSPItems","price is as hourface and Installed");
					}else{
						Log.e("initSSPItems","price is as hourface and Not installed");
					}
				} else if (price == 9999995) {
					if (AppInstalledMillionFace) own = 1;
				} else if (price == 9999993) {
					if (AppInstalledPhotoSpeak) own = 1;
				} else if (price == 9999992) {
					if (AppInstalledVelvaVan) own = 1;
				}
			}
			// draw parts kind
			String exprf11 = itemsDirectory+"/"+SSPItemNames[i]+"/edpr11.txt";
			String exprf12 = itemsDirectory+"/"+SSPItemNames[i]+"/edpr12.txt";
			// The draw kind comes from which marker file exists: 4 when edpr11.txt opens, 3 when
			// only edpr12.txt does, and 2 otherwise.
			try {
				assetman.open(exprf11).close();
				dpk = 4;
			} catch (IOException e) {
				try {
					assetman.open(exprf12).close();
					dpk = 3;
				}catch (IOException el) {
					dpk = 2;
				}
			};
			// save to itemmanager's list
			HashMap<String,Object> dict = new HashMap<String,Object>();
			// The layer id is always 0 here.
			dict.put("key.item.dic.how.to.get", price);
			dict.put("key.item.dic.iap.id", SSPItemNames[i]);
			dict.put("key.item.dic.layer.id", ln);
			dict.put("key.item.dic.draw.parts.kind", dpk);
			dict.put("key.item.dic.own", own);
			dict.put("key.item.dic.index.in.kind", iik);
			sspItemDictionaryArray.add(dict);
			//pref
			SharedPreferences.Editor epref = sender.getSharedPreferences(plistname, Activity.MODE_PRIVATE).edit();
			epref.putInt("key.item.dic.layer.id", ln);
			epref.putInt("key.item.dic.draw.parts.kind", dpk);
			epref.putInt("key.item.dic.index.in.kind", iik);
			epref.putInt("key.item.dic.how.to.get", price);
			epref.putString("key.item.dic.iap.id", SSPItemNames[i]);
			epref.putInt("key.item.dic.own", own);
			epref.commit();
			Log.e("initSSPItems","index "+i+" : "+ln+" "+dpk+" "+iik+" "+price+" "+SSPItemNames[i]+" "+own);
		}
	}
	/**
	 * Splits the SSP indices into an owned list (own above 0) and a not-owned list, both in
	 * ascending order; the two counts always add up to allSSPItemNum. Example: own values 1, 0, 1
	 * give owned [0, 2] and not owned [1].
	 */
	public static void getOwnAndNotOwnItemsArray() {
		sspOwnedItemIndexNum = 0;
		sspNotOwnedItemIndexNum = 0;
		for (int i=0; i<allSSPItemNum; i++) {
			HashMap<String,Object> dict = sspItemDictionaryArray.get(i);
			int how = (Integer)dict.get("key.item.dic.how.to.get");
			int own = (Integer)dict.get("key.item.dic.own");
			if (0 < own) {
				sspOwnedItemIndexArray[sspOwnedItemIndexNum++] = i;
			} else {
				sspNotOwnedItemIndexArray[sspNotOwnedItemIndexNum++] = i;
			}
		}
	}
	
	/**
	 * Reloads each dictionary entry from its preferences file, using -1 (or null for the id) for
	 * missing values, then reapplies the install unlocks, which can only turn own to 1. This
	 * changes memory only; updateSSPItems writes it back. The dictionary must already hold
	 * allSSPItemNum entries.
	 */
	public static void checkSSPItems(Activity sender) {
		for (int i=0; i<allSSPItemNum; i++) {
			// read from pref
			int ln;
			int dpk;
			int iik; 
			int price;
			String iapid;
			int own;
			String plistname = "VelvaVan.ZombieBooth."+SSPItemNames[i]+".plist";
			SharedPreferences pref = sender.getSharedPreferences(plistname, Activity.MODE_PRIVATE);
			ln = pref.getInt("key.item.dic.layer.id", -1);
			dpk = pref.getInt("key.item.dic.draw.parts.kind", -1);
			iik = pref.getInt("key.item.dic.index.in.kind", -1);
			price = pref.getInt("key.item.dic.how.to.get", -1);
			iapid = pref.getString("key.item.dic.iap.id", null);
			own = pref.getInt("key.item.dic.own", -1);
			// update own
			if (9999900 <= price) {
				if (price == 9999998) {
					if (AppInstalledAlienAvatari) own = 1;
				} else if (price == 9999999) {
					if (AppInstalledHauntedBoothAUi || AppInstalledHauntedBoothFreei || AppInstalledHauntedBoothi) own= 1;
				} else if (price == 9999997) {
					if (AppInstalledVampireBoothi) own = 1;
				} else if (price == 9999990) {
					// own stays unchanged
				} else if (price == 9999996) {
					if (AppInstalledMustacheBooth) own = 1;
				} else if (price == 9999994) {
					if (AppInstalledHourFace) own = 1;
				} else if (price == 9999995) {
					if (AppInstalledMillionFace) own = 1;
				} else if (price == 9999993) {
					if (AppInstalledPhotoSpeak) own = 1;
				} else if (price == 9999992) {
					if (AppInstalledVelvaVan) own = 1;
				}
			}
			// replace
			// change sspItemDictionaryArray
			HashMap<String,Object> dict = sspItemDictionaryArray.get(i);
			dict.put("key.item.dic.layer.id", ln);
			dict.put("key.item.dic.draw.parts.kind", dpk);
			dict.put("key.item.dic.index.in.kind", iik);
			dict.put("key.item.dic.how.to.get", price);
			dict.put("key.item.dic.iap.id", iapid);
			dict.put("key.item.dic.own", own);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	/// save items : on the reflect process
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void updateSSPItems(Activity sender) {
		// Writes each dictionary entry to its item's file. Every numeric entry must be present,
		// since unboxing a null value throws.
		for (int i=0; i<allSSPItemNum; i++) {
			HashMap<String,Object> dict = sspItemDictionaryArray.get(i);
			int ln = (Integer)dict.get("key.item.dic.layer.id");
			int dpk = (Integer)dict.get("key.item.dic.draw.parts.kind");
			int iik = (Integer)dict.get("key.item.dic.index.in.kind");
			int price = (Integer)dict.get("key.item.dic.how.to.get");
			String iapname = (String)dict.get("key.item.dic.iap.id");
			int own = (Integer)dict.get("key.item.dic.own");
			// update pref
			String plistname = "VelvaVan.ZombieBooth."+SSPItemNames[i]+".plist";
			SharedPreferences.Editor epref = sender.getSharedPreferences(plistname, Activity.MODE_PRIVATE).edit();
			epref.putInt("key.item.dic.layer.id", ln);
			epref.putInt("key.item.dic.draw.parts.kind", dpk);
			epref.putInt("key.item.dic.index.in.kind", iik);
			epref.putInt("key.item.dic.how.to.get", price);
			epref.putString("key.item.dic.iap.id", iapname);
			epref.putInt("key.item.dic.own", own);
			epref.commit();
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	/// ordinable sp0,sp1 item 
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void markOwnedSSPItems(int index) {
		// Changes memory only; the change reaches preferences when updateSSPItems runs.
		HashMap<String,Object> dict = sspItemDictionaryArray.get(index);
		dict.put("key.item.dic.own", 1);
	}
	
 
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	/// ItemsStatusList
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void updateItemsStatusListWithItemIndex(int itemkind, int itemindex, Activity sender) {
		// key
		SharedPreferences.Editor epref = sender.getSharedPreferences("VelvaVan.ZombieBooth.ItemsStatusList.plist", Activity.MODE_PRIVATE).edit();
		// Kind codes follow freeItemList. Every kind other than 0, 1, 3, 4, 5 and 7, including 2
		// and 6, falls through to the sp1 key. Only that one key is written, and it must exist in
		// ItemsStatusList.
		String key;
		if (itemkind == 0) {
			key = "key.items.list.sk"+itemindex;
		} else if (itemkind == 1) {
			key = "key.items.list.mouth"+itemindex;
		} else if (itemkind == 3) {
			key = "key.items.list.eyes.out"+itemindex;
		} else if (itemkind == 4) {
			key = "key.items.list.eyes.in"+itemindex;
		} else if (itemkind == 5) {
			key = "key.items.list.scar"+itemindex;
		} else {
			if (itemkind == 7) {
				key = "key.items.list.sp0"+itemindex; 
			} else {// sp1
				key = "key.items.list.sp1"+itemindex;
			}
		}
		// write
		int value = (Integer)ItemsStatusList.get(key);
		epref.putInt(key, value);
		// commit
		epref.commit();
	}
	/**
	 * Writes every category key from ItemsStatusList using the current Const counts. After
	 * checkItemsStatusList has zeroed Const.ItemNumSp1, no sp1 keys are written here.
	 */
	public static void updateItemsStatusList(Activity sender) {
		// new prefs
		SharedPreferences.Editor epref = sender.getSharedPreferences("VelvaVan.ZombieBooth.ItemsStatusList.plist", Activity.MODE_PRIVATE).edit();
		// items
		String key;
		String itempref;
		int itemnum;
		int i;
		itemnum = Const.ItemNumSkin;
		itempref = "key.items.list.sk";
		for (i=0; i<itemnum; i++) {
			key = itempref+i;
			epref.putInt(key, (Integer)ItemsStatusList.get(key));
		}
		itemnum = Const.ItemNumMouth;
		itempref = "key.items.list.mouth";
		for (i=0; i<itemnum; i++) {
			key = itempref+i;
			epref.putInt(key, (Integer)ItemsStatusList.get(key));
		}
		itemnum = Const.ItemNumEyesOut;
		itempref = "key.items.list.eyes.out";
		for (i=0; i<itemnum; i++) {
			key = itempref+i;
			epref.putInt(key, (Integer)ItemsStatusList.get(key));
		}
		itemnum = Const.ItemNumEyesIn;
		itempref = "key.items.list.eyes.in";
		for (i=0; i<itemnum; i++) {
			key = itempref+i;
			epref.putInt(key, (Integer)ItemsStatusList.get(key));
		}
		itemnum = Const.ItemNumScar;
		itempref = "key.items.list.scar";
		for (i=0; i<itemnum; i++) {
			key = itempref+i;
			epref.putInt(key, (Integer)ItemsStatusList.get(key));
		}
		itemnum = Const.ItemNumSp0;
		itempref = "key.items.list.sp0";
		for (i=0; i<itemnum; i++) {
			key = itempref+i;
			epref.putInt(key, (Integer)ItemsStatusList.get(key));
		}
		itemnum = Const.ItemNumSp1;
		itempref = "key.items.list.sp1";
		for (i=0; i<itemnum; i++) {
			key = itempref+i;
			epref.putInt(key, (Integer)ItemsStatusList.get(key));
		}
		// commit
		epref.commit();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	////   insert Implaremnts
	//////////////////////////////////////////////////////////////////////////////////////////////////////	
	public static int addFaceToListTable(Activity sender,String dataname) {
		int newIndex = FaceListNum;
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.Zlist.table", Activity.MODE_PRIVATE).edit();
		++FaceListNum;
		// 自撮りIndexの保存	
		eprefs.putInt("znum", FaceListNum);
		// 自撮り画像のFilename保存
		String facekey = "zdata"+"_"+newIndex;
		FaceTable.put(facekey, dataname);
		eprefs.putString(facekey, dataname);	
		eprefs.commit();
		return newIndex;
	}
    ///////////////////////////////////////////////
	// animations
	public static void initTranslateAnimation() {
		// 移動の分 Show>>0(#0,#0) >> 1(#0,#-1)
	    transShowTop = new TranslateAnimation(
	    		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	    		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	    // Top bar offsets are negative and move the bar up by its own height; bottom bar offsets
	    // are positive and move it down by its own height, so transHideBtm ends fully below the
	    // bar's place.
	    transHideTop = new TranslateAnimation(
	    		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	    		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

	    transShowBtm = new TranslateAnimation(
	    		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	    		Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	    transHideBtm = new TranslateAnimation(
	    		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	    		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
	    //Alpha の分
	    fadeIn = new AlphaAnimation(0.0f, 1.0f);
	    fadeOut = new AlphaAnimation(1.0f, 0.0f);
	    // 実行時間
	    transShowTop.setDuration(300);
	    transHideTop.setDuration(300);
	    transShowBtm.setDuration(300);
	    transHideBtm.setDuration(300);
	    fadeIn.setDuration(100);
	    fadeOut.setDuration(100);
	    // 状態の維持	    
	    transShowTop.setFillAfter(true);
	    transHideTop.setFillAfter(true);
	    transShowBtm.setFillAfter(true);
	    transHideBtm.setFillAfter(true);
	    fadeIn.setFillAfter(true);
	    fadeOut.setFillAfter(true);
	}
	
	/**
	 * End minus start for one finger: moving from (10,20) to (15,12) gives (5,-8). movvalue needs
	 * at least 2 slots.
	 */
	public static void moveValueAtMoveS(float[] sp,float[] ep,float[] movvalue) {
		moveValueAtMoveS(sp[0],sp[1],ep[0],ep[1],movvalue);
	}
	public static void moveValueAtMoveS(float sx,float sy,float ex,float ey,float[] movvalue) {
		movvalue[0] = ex - sx;
		movvalue[1] = ey - sy;
	}
	public static void moveValueAtMoveD(float[] sp0,float[] sp1,float[] ep0,float[] ep1,float[] movvalue) {
		moveValueAtMoveD(sp0[0],sp0[1],sp1[0],sp1[1],ep0[0],ep0[1],ep1[0],ep1[1],movvalue);
	}
	/**
	 * Average displacement of two fingers: finger 0 moving (+4,0) and finger 1 moving (+2,+6) give
	 * (3,3).
	 */
	public static void moveValueAtMoveD(float sx0,float sy0,float sx1,float sy1,float ex0,float ey0,float ex1,float ey1,float[] movvalue) {
		float dx,dy;
		dx  = ex0 - sx0;
		dy  = ey0 - sy0;
		dx += ex1 - sx1;
		dy += ey1 - sy1;
		movvalue[0] = dx * 0.5f;
		movvalue[1] = dy * 0.5f;
	}
	////////////////////////////////////////////////////////////////////
	public static float zoomValueAtMove(float[] sp0,float[] sp1,float[] ep0,float[] ep1){
		return zoomValueAtMove(sp0[0],sp0[1],sp1[0],sp1[1],ep0[0],ep0[1],ep1[0],ep1[1]);
	}
	/**
	 * Ratio of the finger distance after the move to the distance before: 100 apart growing to 150
	 * gives 1.5. A start distance under 0.0001 returns 1, which avoids dividing by zero.
	 */
	public static float zoomValueAtMove(float sx0,float sy0,float sx1,float sy1,float ex0,float ey0,float ex1,float ey1){
		float lx0,ly0,lx1,ly1,len0,len1;
		// 二点間の距離
      lx0 = sx1 - sx0;
      ly0 = sy1 - sy0;
      lx1 = ex1 - ex0;
      ly1 = ey1 - ey0;
      len0 = (float) Math.sqrt((double) ((lx0*lx0) + (ly0*ly0)));
      len1 = (float) Math.sqrt((double) ((lx1*lx1) + (ly1*ly1)));
      
      return (len0 < 0.0001)? 1f: (len1 / len0);
	}
	public static float angleBetweenLinesInRadians(float[] sp0,float[] sp1,float[] ep0,float[] ep1){
		return angleBetweenLinesInRadians(sp0[0],sp0[1],sp1[0],sp1[1],ep0[0],ep0[1],ep1[0],ep1[1]);
	}
	/**
	 * The value is minus the cross product divided by the product of the lengths, that is, minus
	 * the sine of the turn, clamped to [-1,1] against rounding; asin then gives -pi/2 to pi/2.
	 * A=(1,0) and B=(0,1) give -pi/2. Turns past 90 degrees fold back, so 120 degrees reads like
	 * 60, and a zero-length line gives 0/0, which is NaN.
	 */
	public static float angleBetweenLinesInRadians(float sx0,float sy0,float sx1,float sy1,float ex0,float ey0,float ex1,float ey1){
		double Ax,Ay,Bx,By;
		double work;
		double value,angle;
		
		Ax = sx1 - sx0;
		Ay = sy1 - sy0;
		Bx = ex1 - ex0;
		By = ey1 - ey0;
		
		work = (  (Ax * Ax) + (Ay * Ay) )
                * (  (Bx * Bx) + (By * By) );
		
		value = -((Ax * By) - (Ay * Bx)) / Math.sqrt(work);
		value = (value < -1.0f) ? -1.0f : value;
		value = (value > 1.0f) ? 1.0f : value;
		angle = Math.asin(value);
		
		return (float)angle;
	}
	
	/**
	 * The kind row must have been allocated by initItemThumbImages; a slot that failed to load
	 * holds null.
	 */
	public static Bitmap getItemThumbImage(int kind, int index) {
		return itemThumbBitmaps[kind][index];
	}

	/**
	 * Rebuilds a single thumbnail slot in a row that initItemThumbImages has already allocated.
	 * kind picks the row and slot is the position within it. Other kinds do nothing.
	 */
	public static void updateItemThumbImage(int kind, int slot, Activity sender) {
		// For kind 2, slots below ItemNumEyesIn are eye-in items and higher slots are eye-out
		// items at slot minus ItemNumEyesIn; with 6 eye-in items, slot 8 is eye00002. Kind 6
		// splits sp and ssp the same way at ItemNumSp0.
		if (kind == 2) {
			if (slot < Const.ItemNumEyesIn) {
				String key, dirname, imgpath;
				int lindex;
				int price;
				String item = "eyebase";
				String keyhdr = "key.items.list.eyes.in";
				lindex = slot;
				int newnum = numEyeInNew;
				int[] listnum = indexEyeInNew;
				boolean addnew = false;
				if (newnum > 0) {
					for (int i = 0; i < newnum; i += 1) {
						if (lindex == listnum[i]) {
							addnew = true;
							break;
						}
					}
				}
				key = keyhdr + lindex;
				price = ItemsStatusList.get(key);
				// Folder names are padded to five digits up to 999. From 1000 on they get two
				// zeros, unlike getNumberedDirname.
				if (lindex < 10) {
					dirname = item + "0000" + lindex;
				} else if (lindex < 100) {
					dirname = item + "000" + lindex;
				} else {
					dirname = item + "00" + lindex;
				}
				// Thumbnails come from the fixed zbitem_dll folder, not from itemsDirectory.
				imgpath = "zbitem_dll/" + dirname + "/thumb.dll";
				// A positive status gets the price or unlock overlay; a status of 0 or below gets
				// the plain thumbnail.
				if (price > 0) {
					Log.e("colling setpricedbitmapstothumbarraydll", "0 : imgpath = "+imgpath);
					setPricedBitmapsToThumbArrayDll(kind, slot, price, imgpath, addnew, sender);
				} else {
					itemThumbBitmaps[kind][slot] = embossBitmapDll(imgpath, addnew, sender);
				}
			}
			// Eye-in slots stop here; only slots at or past ItemNumEyesIn continue to the eye-out
			// branch.
			if (slot < Const.ItemNumEyesIn) return;
			// Eye-out items are stored after the eye-in items
			String item = "eye";
			String keyhdr = "key.items.list.eyes.out";
			int lindex = slot - Const.ItemNumEyesIn;
			int newnum = numEyeOutNew;
			int[] listnum = indexEyeOutNew;
			boolean addnew = false;
			if (newnum > 0) {
				for (int i = 0; i < newnum; i += 1) {
					if (lindex == listnum[i]) {
						addnew = true;
						break;
					}
				}
			}
			String key = keyhdr + lindex;
			int price = ItemsStatusList.get(key);
			String dirname;
			if (lindex < 10) {
				dirname = item + "0000" + lindex;
			} else if (lindex < 100) {
				dirname = item + "000" + lindex;
			} else {
				dirname = item + "00" + lindex;
			}
			String imgpath = "zbitem_dll/" + dirname + "/thumb.dll";
			if (price > 0) {
				Log.e("colling setpricedbitmapstothumbarraydll", "1 : imgpath = "+imgpath);
				setPricedBitmapsToThumbArrayDll(kind, slot, price, imgpath, addnew, sender);
			} else {
				itemThumbBitmaps[kind][slot] = embossBitmapDll(imgpath, addnew, sender);
			}
		} else	if (kind == 6) {
			if (slot < Const.ItemNumSp0) {
				String key, dirname, imgpath;
				int lindex;
				int price;
				String item = "sp";
				String keyhdr = "key.items.list.sp0";
				lindex = slot;
				int newnum = numSpNew;
				int[] listnum = indexSpNew;
				boolean addnew = false;
				if (newnum > 0) {
					for (int i = 0; i < newnum; i += 1) {
						if (lindex == listnum[i]) {
							addnew = true;
							break;
						}
					}
				}
				key = keyhdr + lindex;
				price = ItemsStatusList.get(key);
				if (lindex < 10) {
					dirname = item + "0000" + lindex;
				} else if (lindex < 100) {
					dirname = item + "000" + lindex;
				} else {
					dirname = item + "00" + lindex;
				}
				imgpath = "zbitem_dll/" + dirname + "/thumb.dll";
				if (price > 0) {
					Log.e("colling setpricedbitmapstothumbarraydll", "0 : imgpath = "+imgpath);
					setPricedBitmapsToThumbArrayDll(kind, slot, price, imgpath, addnew, sender);
				} else {
					itemThumbBitmaps[kind][slot] = embossBitmapDll(imgpath, addnew, sender);
				}
			}
			if (slot < Const.ItemNumSp0) return;
			// SSP items are stored after the SP items
			String item = "ssp";
			String keyhdr = "key.items.list.sp1";
			int lindex = slot - Const.ItemNumSp0;
			int newnum = numSspNew;
			int[] listnum = indexSspNew;
			boolean addnew = false;
			if (newnum > 0) {
				for (int i = 0; i < newnum; i += 1) {
					if (lindex == listnum[i]) {
						addnew = true;
						break;
					}
				}
			}
			String key = keyhdr + lindex;
			// The ssp branch reads the sp1 status entry, not the SSP dictionary that
			// initSSPItemThumbImages uses.
			int price = ItemsStatusList.get(key);
			String dirname;
			if (lindex < 10) {
				dirname = item + "0000" + lindex;
			} else if (lindex < 100) {
				dirname = item + "000" + lindex;
			} else {
				dirname = item + "00" + lindex;
			}
			String imgpath = "zbitem_dll/" + dirname + "/thumb.dll";
			if (price > 0) {
				Log.e("colling setpricedbitmapstothumbarraydll", "1 : imgpath = "+imgpath);
				setPricedBitmapsToThumbArrayDll(kind, slot, price, imgpath, addnew, sender);
			} else {
				itemThumbBitmaps[kind][slot] = embossBitmapDll(imgpath, addnew, sender);
			}
		} else if (kind == 0) {
			String key, dirname, imgpath;
			int lindex;
			int price;
			String item = "skin";
			String keyhdr = "key.items.list.sk";
			lindex = slot;
			int newnum = numSkinNew;
			int[] listnum = indexSkinNew;
			boolean addnew = false;
			if (newnum > 0) {
				for (int i = 0; i < newnum; i += 1) {
					if (lindex == listnum[i]) {
						addnew = true;
						break;
					}
				}
			}
			key = keyhdr + lindex;
			price = ItemsStatusList.get(key);
			if (lindex < 10) {
				dirname = item + "0000" + lindex;
			} else if (lindex < 100) {
				dirname = item + "000" + lindex;
			} else {
				dirname = item + "00" + lindex;
			}
			imgpath = "zbitem_dll/" + dirname + "/thumb.dll";
			if (price > 0) {
				Log.e("colling setpricedbitmapstothumbarraydll", "0 : imgpath = "+imgpath);
				setPricedBitmapsToThumbArrayDll(kind, slot, price, imgpath, addnew, sender);
			} else {
				itemThumbBitmaps[kind][slot] = embossBitmapDll(imgpath, addnew, sender);
			}
		} else if (kind == 1) {
			String key, dirname, imgpath;
			int lindex;
			int price;
			String item = "mouth";
			String keyhdr = "key.items.list.mouth";
			lindex = slot;
			int newnum = numMouthNew;
			int[] listnum = indexMouthNew;
			boolean addnew = false;
			if (newnum > 0) {
				for (int i = 0; i < newnum; i += 1) {
					if (lindex == listnum[i]) {
						addnew = true;
						break;
					}
				}
			}
			key = keyhdr + lindex;
			price = ItemsStatusList.get(key);
			if (lindex < 10) {
				dirname = item + "0000" + lindex;
			} else if (lindex < 100) {
				dirname = item + "000" + lindex;
			} else {
				dirname = item + "00" + lindex;
			}
			imgpath = "zbitem_dll/" + dirname + "/thumb.dll";
			if (price > 0) {
				Log.e("colling setpricedbitmapstothumbarraydll", "0 : imgpath = "+imgpath);
				setPricedBitmapsToThumbArrayDll(kind, slot, price, imgpath, addnew, sender);
			} else {
				itemThumbBitmaps[kind][slot] = embossBitmapDll(imgpath, addnew, sender);
			}
		} else if (kind == 5) {
			String key, dirname, imgpath;
			int lindex;
			int price;
			String item = "scar";
			String keyhdr = "key.items.list.scar";
			lindex = slot;
			int newnum = numScarNew;
			int[] listnum = indexScarNew;
			boolean addnew = false;
			if (newnum > 0) {
				for (int i = 0; i < newnum; i += 1) {
					if (lindex == listnum[i]) {
						addnew = true;
						break;
					}
				}
			}
			key = keyhdr + lindex;
			price = ItemsStatusList.get(key);
			if (lindex < 10) {
				dirname = item + "0000" + lindex;
			} else if (lindex < 100) {
				dirname = item + "000" + lindex;
			} else {
				dirname = item + "00" + lindex;
			}
			imgpath = "zbitem_dll/" + dirname + "/thumb.dll";
			if (price > 0) {
				Log.e("colling setpricedbitmapstothumbarraydll", "0 : imgpath = "+imgpath);
				setPricedBitmapsToThumbArrayDll(kind, slot, price, imgpath, addnew, sender);
			} else {
				itemThumbBitmaps[kind][slot] = embossBitmapDll(imgpath, addnew, sender);
			}
		}
	}

	/**
	 * Drops the references in the kind row and then the row itself, so the row must already be
	 * allocated or reading it throws. Kind 2 also walks the eye-out slots, and kind 6 walks the
	 * Const.ItemNumSp1 slots after the sp items, which is none once checkItemsStatusList has
	 * zeroed that count.
	 */
	public static void deleteItemThumbImages(int kind, Activity sender) {
		int num;
		if (kind == 0) {
			num = Const.ItemNumSkin;
		} else if (kind == 1) {
			num = Const.ItemNumMouth;
		} else if (kind == 2) {
			num = Const.ItemNumEyesIn;
		} else if (kind == 5) {
			num = Const.ItemNumScar;
		} else if (kind == 6) {
			num = Const.ItemNumSp0;
		} else {
			return;
		}
		for (int i = 0; i < num; i += 1) {
			if (itemThumbBitmaps[kind][i] != null) {
				itemThumbBitmaps[kind][i] = null;
			}
		}
		if (kind == 2 || kind == 6) {
			if (kind == 2) {
				int num2 = Const.ItemNumEyesOut;
				int j = Const.ItemNumEyesIn;
				for (int i = 0; i < num2; i += 1) {
					if (itemThumbBitmaps[kind][j] != null) {
						itemThumbBitmaps[kind][j] = null;
					}
					j++;
				}
				itemThumbBitmaps[kind] = null;
			} else if (kind == 6) {
				int num2 = Const.ItemNumSp1;
				int j = Const.ItemNumSp0;
				for (int i = 0; i < num2; i += 1) {
					if (itemThumbBitmaps[kind][j] != null) {
						itemThumbBitmaps[kind][j] = null;
					}
					j++;
				}
				itemThumbBitmaps[kind] = null;
			}
		} else {
			itemThumbBitmaps[kind] = null;
		}
	}

	/**
	 * Fills row 6 from slot ItemNumSp0 onward, one slot per SSP item in order, so the row must
	 * have at least ItemNumSp0 + allSSPItemNum slots. Owned items and items whose app is installed
	 * get the plain thumbnail, and the others get the overlay. Items priced 9999990 are left
	 * unset, and no item gets the new mark.
	 */
	public static void initSSPItemThumbImages(Activity sender) {
		String dirname, imgpath;
		HashMap<String, Object> h;
		int price, kind, sw;
		boolean addnew;
		String item = "ssp";
		kind = 6;
		addnew = false;
		sw = allSSPItemNum;
		int maxindex = Const.ItemNumSp0;
		for (int i = 0; i < sw; i += 1) {
			if (i < 10) {
				dirname = item + "0000" + i;
			} else if (i < 100) {
				dirname = item + "000" + i;
			} else {
				dirname = item + "00" + i;
			}
			imgpath = "zbitem_dll/" + dirname + "/thumb.dll";
			h = sspItemDictionaryArray.get(i);
			price = (Integer)h.get("key.item.dic.how.to.get");
			int own = (Integer)h.get("key.item.dic.own");
			if (own > 0) {
				itemThumbBitmaps[kind][maxindex] = embossBitmapDll(imgpath, addnew, sender);
			} else if (price == 9999998) {
				if (AppInstalledAlienAvatari) {
					itemThumbBitmaps[kind][maxindex] = embossBitmapDll(imgpath, addnew, sender);
				} else {
					Log.e("colling setpricedbitmapstothumbarraydll", "4 : imgpath = "+imgpath);
					setPricedBitmapsToThumbArrayDll(kind, maxindex, price, imgpath, addnew, sender);
				}
			} else if (price == 9999999) {
				if (AppInstalledHauntedBoothi || AppInstalledHauntedBoothAUi || AppInstalledHauntedBoothFreei) {
					itemThumbBitmaps[kind][maxindex] = embossBitmapDll(imgpath, addnew, sender);
				} else {
					Log.e("colling setpricedbitmapstothumbarraydll", "5 : imgpath = "+imgpath);
					setPricedBitmapsToThumbArrayDll(kind, maxindex, price, imgpath, addnew, sender);
				}
			} else if (price == 9999997) {
				if (AppInstalledVampireBoothi) {
					itemThumbBitmaps[kind][maxindex] = embossBitmapDll(imgpath, addnew, sender);
				} else {
					Log.e("colling setpricedbitmapstothumbarraydll", "6 : imgpath = "+imgpath);
					setPricedBitmapsToThumbArrayDll(kind, maxindex, price, imgpath, addnew, sender);
				}
			} else if (price == 9999990) {
				// no thumbnail is set for this value
			} else if (price == 9999994) {
				if (AppInstalledHourFace) {
					itemThumbBitmaps[kind][maxindex] = embossBitmapDll(imgpath, addnew, sender);
				} else {
					setPricedBitmapsToThumbArrayDll(kind, maxindex, price, imgpath, addnew, sender);
				}
			} else if (price == 9999993) {
				if (AppInstalledPhotoSpeak) {
					itemThumbBitmaps[kind][maxindex] = embossBitmapDll(imgpath, addnew, sender);
				} else {
					setPricedBitmapsToThumbArrayDll(kind, maxindex, price, imgpath, addnew, sender);
				}
			} else if (price == 9999996) {
				if (AppInstalledMustacheBooth) {
					itemThumbBitmaps[kind][maxindex] = embossBitmapDll(imgpath, addnew, sender);
				} else {
					setPricedBitmapsToThumbArrayDll(kind, maxindex, price, imgpath, addnew, sender);
				}
			} else if (price == 9999995) {
				if (AppInstalledMillionFace) {
					itemThumbBitmaps[kind][maxindex] = embossBitmapDll(imgpath, addnew, sender);
				} else {
					setPricedBitmapsToThumbArrayDll(kind, maxindex, price, imgpath, addnew, sender);
				}
			} else if (price == 9999992) {
				if (AppInstalledVelvaVan) {
					itemThumbBitmaps[kind][maxindex] = embossBitmapDll(imgpath, addnew, sender);
				} else {
					setPricedBitmapsToThumbArrayDll(kind, maxindex, price, imgpath, addnew, sender);
				}
			} else {
				Log.e("colling setpricedbitmapstothumbarraydll", "7 : imgpath = "+imgpath);
				setPricedBitmapsToThumbArrayDll(kind, maxindex, price, imgpath, addnew, sender);
			}
			maxindex++;
		}
	}

	/**
	 * Allocates a fresh row for the kind and fills it. Kind 2 gets ItemNumEyes slots, eye-in first
	 * and then eye-out. Kind 6 gets ItemNumSp slots for sp items only; its keyhdr2 goes unused
	 * because the second pass handles kind 2 alone.
	 */
	public static void initItemThumbImages(int kind, Activity sender) {
		String key, dirname, imgpath;
		int price, newnum, listnum[], sw, k, lindex;
		boolean addnew;
		String item = "";
		String keyhdr = "";
		String keyhdr2 = "";
		int newnum2 = 0;
		int[] listnum2 = null;
		int maxindex = 0;
		if (kind == 0) {
			item = "skin";
			maxindex = Const.ItemNumSkin;
			keyhdr = "key.items.list.sk";
			itemThumbBitmaps[kind] = new Bitmap[maxindex];
			newnum = numSkinNew;
			listnum = indexSkinNew;
		} else if (kind == 1) {
			item = "mouth";
			maxindex = Const.ItemNumMouth;
			keyhdr = "key.items.list.mouth";
			itemThumbBitmaps[kind] = new Bitmap[maxindex];
			newnum = numMouthNew;
			listnum = indexMouthNew;
		} else if (kind == 2) {
			item = "eyebase";
			maxindex = Const.ItemNumEyesIn;
			keyhdr = "key.items.list.eyes.in";
			keyhdr2 = "key.items.list.eyes.out";
			itemThumbBitmaps[kind] = new Bitmap[Const.ItemNumEyes];
			newnum = numEyeInNew;
			newnum2 = numEyeOutNew;
			listnum = indexEyeInNew;
			listnum2 = indexEyeOutNew;
		} else if (kind == 5) {
			item = "scar";
			maxindex = Const.ItemNumScar;
			keyhdr = "key.items.list.scar";
			itemThumbBitmaps[kind] = new Bitmap[maxindex];
			newnum = numScarNew;
			listnum = indexScarNew;
		} else if (kind == 6) {
			item = "sp";
			maxindex = Const.ItemNumSp0;
			keyhdr = "key.items.list.sp0";
			keyhdr2 = "key.items.list.sp1";
			itemThumbBitmaps[kind] = new Bitmap[Const.ItemNumSp];
			newnum = numSpNew;
			newnum2 = numSspNew;
			listnum = indexSpNew;
			listnum2 = indexSspNew;
		} else {
			return;
		}
		// addnew is true when the item index appears among the first newnum entries of its new
		// list.
		for (int i = 0; i < maxindex; i += 1) {
			addnew = false;
			lindex = i;
			if (newnum > 0) {
				boolean existFlag = false;
				for (k = 0; k < newnum; k += 1) {
					if (lindex == listnum[k]) {
						existFlag = true;
						break;
					}
				}
				if (existFlag) {
					addnew = true;
				} else {
					addnew = false;
				}
			}
			key = keyhdr + lindex;
			price = ItemsStatusList.get(key);
			if (lindex < 10) {
				dirname = item + "0000" + lindex;
			} else if (lindex < 100) {
				dirname = item + "000" + lindex;
			} else {
				dirname = item + "00" + lindex;
			}
			imgpath = "zbitem_dll/" + dirname + "/thumb.dll";
			Log.e("initimtethumb", "imgpath = "+imgpath);
			if (price > 0) {
				Log.e("colling setpricedbitmapstothumbarraydll", "2 : imgpath = "+imgpath);
				setPricedBitmapsToThumbArrayDll(kind, i, price, imgpath, addnew, sender);
			} else {
				itemThumbBitmaps[kind][i] = embossBitmapDll(imgpath, addnew, sender);
			}
		}
		if (keyhdr2.length() > 0) {
			// Only the eye-out items are loaded here; they follow the eye-in items
			if (kind == 2) {
				item = "eye";
				sw = Const.ItemNumEyesOut;
				maxindex = Const.ItemNumEyesIn;
				keyhdr = keyhdr2;
				for (int i = 0; i < sw; i += 1) {
					newnum = newnum2;
					listnum = listnum2;
					addnew = false;
					lindex = i;
					if (newnum > 0) {
						boolean existFlag = false;
						for (k = 0; k < newnum; k += 1) {
							if (lindex == listnum[k]) {
								existFlag = true;
								break;
							}
						}
						if (existFlag) {
							addnew = true;
						} else {
							addnew = false;
						}
					}
					key = keyhdr + lindex;
					price = ItemsStatusList.get(key);
					if (lindex < 10) {
						dirname = item + "0000" + lindex;
					} else if (lindex < 100) {
						dirname = item + "000" + lindex;
					} else {
						dirname = item + "00" + lindex;
					}
					imgpath = "zbitem_dll/" + dirname + "/thumb.dll";
					if (price > 0) {
						Log.e("colling setpricedbitmapstothumbarraydll", "3 : imgpath = "+imgpath);
						// maxindex now counts up from ItemNumEyesIn, placing eye-out item i at
						// slot ItemNumEyesIn + i.
						setPricedBitmapsToThumbArrayDll(kind, maxindex, price, imgpath, addnew, sender);
					} else {
						itemThumbBitmaps[kind][maxindex] = embossBitmapDll(imgpath, addnew, sender);
					}
					maxindex += 1;
				}
			}
		}
	}

	/**
	 * Builds a thumbnail with a price label and an icon and stores it at
	 * itemThumbBitmaps[itemid][index]. The thumbnail must load: a null bmp0 is only logged, and
	 * then getWidth throws.
	 */
	private static void setPricedBitmapsToThumbArrayDll(int itemid,int index,int price,String imgpath,boolean addnew,Activity sender){
	    	Bitmap bmp0,bmp1,bmp2;
	    	
	    	bmp0 = embossBitmapDll(imgpath,addnew,sender);
	    	Log.e("setPricedBitmapsToThumbArray","imgpath = "+imgpath);
	    	
	    	if(bmp0 == null){
	    		Log.e("setPricedBitmapsToThumbArray","bmp0 is null");
	    	}

	    	int w1,h1,wid,hei,offx,offy;
	    	int w0 = bmp0.getWidth();
	    	int h0 = bmp0.getHeight();
	    	
	    	// The label is drawn only for ordinary prices: the number is scaled to the height of
	    	// the price base and centered on it. A 100x40 base with a 30x25 number gives height
	    	// 40, width 48 and offset (26,0).
	    	if(price < 9999990){
	    		//price label: the number drawn onto the price base
		    	bmp1 = getCachedBitmap(R.drawable.bg_price, "imagacache.key.price.num.base", false, sender);
				w1 = bmp1.getWidth();
				h1 = bmp1.getHeight();

				bmp2 = getNumberBitmap(price);
				int w2 = bmp2.getWidth();
				int h2 = bmp2.getHeight();

				hei = (int)(1.0f * (float)h1);
				wid = (int)((float)hei * (float)w2/(float)h2);

				offx = (int)(0.5f*(float)(w1 - wid));
				offy = (int)(0.5f*(float)(h1 - hei));

				// The base is copied into a mutable bitmap before the number is written, so the
				// cached base stays unchanged for later labels.
				Bitmap bmp3 = bmp1.copy(Bitmap.Config.ARGB_8888, true);
				blendItemThumbBmps(bmp3,bmp1,bmp2,w1,h1,w2,h2,offx,offy,wid,hei,true);
				bmp1 = bmp3;//merge

				w1 = bmp1.getWidth();
				h1 = bmp1.getHeight();

				//price label onto the upper left of the thumbnail
				hei = (int)((float)w0 * 0.25f);
				wid = (int)((float)hei * (float)w1/(float)h1);

				offx = (int)(0.07f * (float)w0);
				offy = (int)(0.07f * (float)h0);

				// Each blend writes into a fresh mutable copy and reads from the previous bitmap,
				// which stays unmodified.
				bmp2 = bmp0.copy(Bitmap.Config.ARGB_8888, true);
				blendItemThumbBmps(bmp2,bmp0,bmp1,w0,h0,w1,h1,offx,offy,wid,hei,false);
				bmp0 = bmp2;//merge
	    	}
	    	
	    	// The icon follows the price code; ordinary prices get the coin icon.
	    	if( price == 9999998){
	    		bmp1 = getCachedBitmap(R.drawable.icon_aa_round, "imagacache.key.price.aa.icon", false, sender);
	    	}else if(price == 9999999){
	    		bmp1 = getCachedBitmap(R.drawable.icon_hb_round, "imagecache.key.price.hb.icon", false, sender);
	    	}else if(price == 9999997){
	    		bmp1 = getCachedBitmap(R.drawable.icon_vb, "imagacache.key.price.vb.icon", false, sender);
	    	}else if(price == 9999990){
	    		bmp1 = getCachedBitmap(R.drawable.icon_zb, "imagacache.key.price.zb.icon", false, sender);
	    	}else if(price == 9999996){
	    		bmp1 = getCachedBitmap(R.drawable.icon_mb, "imagecache.key.price.mb.icon", false, sender);
	    	}else if(price==9999994){
	    		bmp1 = getCachedBitmap(R.drawable.icon_hf, "imagecache.key.price.hf.icon", false, sender);
	    	}else if(price==9999993){
	    		bmp1 = getCachedBitmap(R.drawable.icon_mp, "imagecache.key.price.ps.icon", false, sender);
	    	}else if(price==9999995){
	    		bmp1 = getCachedBitmap(R.drawable.icon_mf, "imagecache.key.price.mf.icon", false, sender);
	    	}else if(price==9999992){
	    		bmp1 = getCachedBitmap(R.drawable.icon_mp, "imagecache.key.price.mp.icon", false, sender);
	    	}else{
	    		bmp1 = getCachedBitmap(R.drawable.icon_coin, "imagecache.key.price.coin.icon", false, sender);
	    	}
	    	
    	//icon onto the upper right of the thumbnail
    	wid = (int)((float)w0 * 0.4f);
    	// The icon box is 40% of each side: on a 120x120 thumbnail it is 48x48 at x 72, y 0, since
    	// extend is 0.
    	hei = (int)((float)h0 * 0.4f);
    	
    	int extend = 0;
    	offx = w0 - wid + extend;
    	offy = -extend;
    	w1 = bmp1.getWidth();
    	h1 = bmp1.getHeight();
    	bmp2 = bmp0.copy(Bitmap.Config.ARGB_8888, true);
    	blendItemThumbBmps(bmp2,bmp0,bmp1,w0,h0,w1,h1,offx,offy,wid,hei,true);

		itemThumbBitmaps[itemid][index] = bmp2;
	    }

	/**
	 * Reads the asset fully, passes the bytes through Tools.decodeDllm and decodes the result as
	 * an image. It returns null only on IOException; a result the image decoder rejects makes
	 * getWidth throw. The mutable ARGB_8888 copy is what setPixel in blendItemThumbBmps needs.
	 */
	private static Bitmap embossBitmapDll(String dllname,boolean addnew,Activity sender){
         	
    		AssetManager assetman = sender.getAssets();
			Bitmap bmp0 = null ;

    		try {
    			InputStream ist;
    			ist = assetman.open(dllname);
    			ByteArrayOutputStream bos = new ByteArrayOutputStream();
    			Tools.copyFileWithStream(ist, bos);
    			byte[] buf = bos.toByteArray();
    			byte[] jpgd = Tools.decodeDllm(buf, buf.length);
    			bmp0 = BitmapFactory.decodeByteArray(jpgd, 0, jpgd.length);
    			
    			ist.close();
    		} catch (IOException e) {
    			return null;
    		}

			int w = bmp0.getWidth();
			int h = bmp0.getHeight();

			Bitmap bmp1 = bmp0.copy(Bitmap.Config.ARGB_8888, true);

			int w1 = bmp1.getWidth();
			int h1 = bmp1.getHeight();

			// The new mark spans 90% of the width, centered, with its bottom 3 pixels above the
			// bottom edge. A 120x120 thumbnail and a 100x30 mark give 108x32 placed at (6,84).
			if(addnew){
				int w2,h2;
 
		    	// This source copy is read while bmp1 is written.
		    	Bitmap bmpsrc = bmp1.copy(Bitmap.Config.ARGB_8888, true);

				w2 = bmpsrc.getWidth();
				h2 = bmpsrc.getHeight();

    			Bitmap bmp2 = getCachedBitmap(R.drawable.item_new, "imagecache.key.price.new.icon", false, sender);
    			
    			int w3 = bmp2.getWidth();
    			int h3 = bmp2.getHeight();

				//"new" mark at the bottom center
				float rate  = (float)w1/(float)w3 * 0.9f;
				
				float wid1 = rate * w3;
				float hei1 = rate * h3;
				float offx1 = 0.5f * (w1 - wid1);
				float offy1 = h1 - hei1 - 3.0f;
				int wid2 = (int)wid1;
				int hei2 = (int)hei1;
				int offx2 = (int)offx1;
				int offy2 = (int)offy1;
				
				blendItemThumbBmps(bmp1,bmpsrc,bmp2,w2,h2,w3,h3,offx2,offy2,wid2,hei2,false);
	    		}
    	
		return bmp1;
    }

    
    /**
     * Uses nearest-pixel scaling: output pixel (i,j) of the wid x hei box reads source pixel
     * (i*w1/wid, j*h1/hei), clamped to the last row and column, and pixels falling outside bmp0
     * are skipped. bmp2 must be mutable and at least as large as the w0 x h0 area.
     */
    private static void blendItemThumbBmps(Bitmap bmp2,Bitmap bmp0,Bitmap bmp1,int w0,int h0,int w1,int h1,int offx,int offy,int wid,int hei,boolean blenda){
		//bmp1 is scaled to wid x hei and blended over bmp0 at (offx,offy); the result goes to bmp2
		float ratex = (float)w1/wid;	
		float ratey = (float)h1/hei;
		
		int i, j;
		
    	for (j = 0 ; j < hei ; j++){
    		int iy = (int)((float)j * ratey);
    		if(iy >= h1)iy=h1-1;
    		int p1y = j + offy;
    		if(p1y < 0 || p1y >= h0)continue;
    		for (i = 0 ; i < wid ; i++){
    			int ix = (int)((float)i * ratex);
        		if(ix >= w1)ix=w1-1;
        		int p1x = i + offx;
        		if(p1x < 0 || p1x >= w0)continue;
    			
    			int p0 = bmp0.getPixel(p1x, p1y);
    			int p1 = bmp1.getPixel(ix, iy);
                
                int a0,r0,g0,b0,a1,r1,g1,b1,a2,r2,g2,b2;
                
                a0 = (p0>>24) & 0x000000ff;
                r0 = (p0>>16) & 0x000000ff;
                g0 = (p0>>8) & 0x000000ff;
                b0 = (p0>>0) & 0x000000ff;

    			a1 = (p1>>24) & 0x000000ff;
                r1 = (p1>>16) & 0x000000ff;
                g1 = (p1>>8) & 0x000000ff;
                b1 = (p1>>0) & 0x000000ff;
                
                // Fully clear source pixels keep the base and fully opaque ones replace it;
                // partial ones are mixed by alpha. The >> 8 divides by 256, so a1 128 over r0 200
                // with r1 0 gives (127*200)>>8 = 99.
                if(a1==0x00){
                    a2 = a0;
                    r2 = r0;
                    g2 = g0;
                    b2 = b0;
                }else if(a1 == 0xff){
                    a2 = a1;
                	r2 = r1;
                    g2 = g1;
                    b2 = b1;
                }else{
                	// With blenda, the alpha is mixed as well: a0 255 and a1 128 give (127*255 +
                	// 128*128)>>8 = 190. Otherwise the source alpha is used as is.
                	if(blenda){
            			a2 = ((255 - a1) * a0 + a1*a1) >> 8;
                	}else{
            			a2 = (a1);
                	}
            		
            		r2 = (((255 - a1) * r0) + (a1 * r1)) >> 8;
                	g2 = (((255 - a1) * g0) + (a1 * g1)) >> 8;
                	b2 = (((255 - a1) * b0) + (a1 * b1)) >> 8;
                }
                
                int p2 = (a2 << 24) + (r2 << 16) + (g2 << 8) + (b2 << 0);
                bmp2.setPixel(p1x, p1y, p2);
    		}
    	}

	
	}

/**
 * dateUpdated turns true only when a stored date string differs from today's yyyyMMdd in the
 * default time zone. The new date is then stored, so a second call on the same day reports false;
 * the first run stores today and also reports false.
 */
public static void checkDate(Activity sender){
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");//時刻いらない
		String dateString = sdf.format(date);
		
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.date.plist", Activity.MODE_PRIVATE);
		String prefsKey = "key.date";
		
		
    	if(prefs.contains(prefsKey)){
    		String prevdate = prefs.getString(prefsKey,"nothing");
    		if(prevdate.equalsIgnoreCase(dateString) == true){
    			//same date
    			dateUpdated = false;
    		}else{
    			//different date
    			dateUpdated = true;
    			updateDate(dateString,sender);
    		}
    	}else{
    		//no stored date yet: treated as the same date
    		dateUpdated = false;
			updateDate(dateString,sender);
    	}

    }

    public static void updateDate(String datestr,Activity sender){
    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.date.plist",Activity.MODE_PRIVATE);
		SharedPreferences.Editor eprefs = prefs.edit();
		String prefsKey = "key.date";
		
		eprefs.putString(prefsKey,datestr);
		eprefs.commit();

    }

    /**
     * Only the first run writes the stamp. Later runs load it and leave writing to
     * updateTimeStamp, which stores previousTimeMillis as the caller has set it.
     */
    public static void checkTimeStamp(Activity sender){
    	long curtime = System.currentTimeMillis();
    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.timestamp.plist", Activity.MODE_PRIVATE);
		String prefsKey = "key.prev.time.stamp";

    	if(prefs.contains(prefsKey)){
    		//already has old time stamp
    		startupAtFirst = false;
    		startupInstructionCoin = false;
    		startupInstructionVirus = false;
    		previousTimeMillis = prefs.getLong(prefsKey,curtime);
    		justAfterInstallation = false;
    		
    	}else{
    		//not have
    		startupAtFirst = true;
    		startupInstructionCoin = true;
    		startupInstructionVirus = true;
    		previousTimeMillis = curtime;
    		updateTimeStamp(sender);
    		justAfterInstallation = true;
    	}
    }
    
    public static void updateTimeStamp(Activity sender){

    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.timestamp.plist",Activity.MODE_PRIVATE);
		SharedPreferences.Editor eprefs = prefs.edit();
		String prefsKey = "key.prev.time.stamp";
		eprefs.putLong(prefsKey,previousTimeMillis);
		eprefs.commit();

    }   
    
    /**
     * Same first-run rule for the virus stamp: when the key is missing, the current time is
     * stored.
     */
    public static void checkVirusTimeStamp(Activity sender){
    	long curtime = System.currentTimeMillis();
    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.virus.time.stamp.plist", Activity.MODE_PRIVATE);
		String prefsKey = "key.prev.virus.time.stamp";

    	if(prefs.contains(prefsKey)){
    		//already has old time stamp
    		previousVirusTimeMillis = prefs.getLong(prefsKey,curtime);
    		
    	}else{
    		//not have
    		previousVirusTimeMillis = curtime;
    		updateVirusTimeStamp(sender);
    	}
    }
    
    public static void updateVirusTimeStamp(Activity sender){

    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.virus.time.stamp.plist",Activity.MODE_PRIVATE);
		SharedPreferences.Editor eprefs = prefs.edit();
		String prefsKey = "key.prev.virus.time.stamp";
		eprefs.putLong(prefsKey,previousVirusTimeMillis);
		eprefs.commit();

    }

    /**
     * Fills the table for all six volatile ids, with 0 for ids never recorded. The table is
     * created once and reused.
     */
    public static void checkVolatilePurchaseHistory(Activity sender){
    	if(VolatilePurchaseHistoryTable==null){
    		VolatilePurchaseHistoryTable = new Hashtable<String,Integer>();
    	}

    	String[] keys = VolatileItemIDs;

    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.volatile.purchase.history.plist", Activity.MODE_PRIVATE);

		for(int i=0;i<keys.length;i++){
	    	Integer value;
	    	String key = keys[i];
	    	if(prefs.contains(key)){
	    		value = prefs.getInt(key,0);
	    	}else{
	    		value = 0;
	    	}

			VolatilePurchaseHistoryTable.put(key,value);

		}
    }
    
    /**
     * Adds to the stored count rather than the in-memory one, then writes the sum and mirrors it
     * into the table: stored 2 plus 1 saves 3. The table must already exist, so
     * checkVolatilePurchaseHistory has to run first.
     */
    public static void addVolatilePurchaseHistory(String itemid,int addnum,Activity sender){

    	String key = itemid;
    	Integer value;

    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.volatile.purchase.history.plist", Activity.MODE_PRIVATE);
    	if(prefs.contains(key))value = prefs.getInt(key,0);
    	else value=0;
    		    	
		//1整数値の足し込み
    	value += addnum;
    	//2データ保存 
		SharedPreferences prefs_ = sender.getSharedPreferences("VelvaVan.ZombieBooth.volatile.purchase.history.plist",Activity.MODE_PRIVATE);
		SharedPreferences.Editor eprefs = prefs_.edit();

		eprefs.putInt(key,value);
		eprefs.commit();
		
		//3MODELそのものを更新しておく
		VolatilePurchaseHistoryTable.put(key,value);

    }

    /**
     * Compares purchase counts from VolatilePurchaseDatabaseTable with the counts credited here
     * and credits any gap. Example: 3 records of coins_5500pm against a history of 1 give shortage
     * 2, so Coins rises by 11000, the history becomes 3, and a second run finds no gap. sender
     * must be an AppMain, and volatileFixResult is called even when nothing was added.
     */
    public static void checkShortageOfVolativeItems(Activity sender){
    	
    	//アイテムID、必要数
		String[] keys = VolatileItemIDs;

		int[] db_nums = new int[keys.length];
		int[] app_nums = new int[keys.length];

		for(int i=0;i<keys.length;i++)db_nums[i]=0;

		// Ids are matched ignoring case, and each matching key adds to the total for its id.
		for(String key : VolatilePurchaseDatabaseTable.keySet()){
			//meta keyは複数
			for(int i=0;i<keys.length;i++){
				if(key.equalsIgnoreCase(keys[i])){
					db_nums[i] += VolatilePurchaseDatabaseTable.get(key);
					break;
				}
			}
		}
			

		for(int i=0;i<keys.length;i++){
			//アイテムの購入記録ならある
			app_nums[i] = 0;
			String key = keys[i];
			if(VolatilePurchaseHistoryTable.containsKey(key)){
				app_nums[i] = VolatilePurchaseHistoryTable.get(key);
			}
		}
		

		//危機状況チェック
    	for(int i=0;i<keys.length;i++){
    		Log.e("check shortage volatile",keys[i]+" : "+db_nums[i]+" vs "+app_nums[i]);
    		// Only a surplus on the record side counts; when local credits exceed the records, the
    		// shortage is 0.
    		if(db_nums[i] > app_nums[i]){
    			//危機状況
    			VolatileItemShotages[i] = db_nums[i] - app_nums[i];
    		}else{
    			VolatileItemShotages[i] = 0;
    		}
    	}

    	int virusadded = 0;
    	int coinsadded = 0;

    	//修復
    	for(int i=0;i<keys.length;i++){
    	
			if(VolatileItemShotages[i] > 0){
				int addamount = VolatileItemQuantities[i] * VolatileItemShotages[i];
				

				if(i <= 3){
					//coins処理
					Coins += addamount;
					coinsadded += addamount;
				
				}else{
					//ウイルス処理	
					Virus += addamount;
					virusadded += addamount;
	    		}

				// For each id with a gap, balances are saved before the history is raised.
				updateBilledItemsState(sender);
				addVolatilePurchaseHistory(keys[i],VolatileItemShotages[i],sender);
    		}
    	}
		
		AppMain appmain = (AppMain)sender;
		appmain.volatileFixResult(coinsadded, virusadded);

    }

    /**
     * A missing key reads as not initialized.
     */
    public static void checkGPIAPinitialized(Activity sender){
    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.GPIAPinitialized.plist", Activity.MODE_PRIVATE);
		String prefsKey = "key.gpiap.initialized";

    	if(prefs.contains(prefsKey)){
    		GPIAP_INITIALIZED = prefs.getBoolean(prefsKey,false);
    		
    	}else{
    		//don't have;
    		GPIAP_INITIALIZED = false;
    	}
    }
    public static void markGPIAPinitialized(Activity sender){
    	
    	GPIAP_INITIALIZED = true;
    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.GPIAPinitialized.plist",Activity.MODE_PRIVATE);
		SharedPreferences.Editor eprefs = prefs.edit();
		String prefsKey = "key.gpiap.initialized";
		eprefs.putBoolean(prefsKey, GPIAP_INITIALIZED);
		eprefs.commit();
    	
    }
    public static void checkGPIAPpayed(Activity sender){
    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.GPIAPpayed.plist", Activity.MODE_PRIVATE);
		String prefsKey = "key.gpiap.payed";

    	if(prefs.contains(prefsKey)){
    		GPIAP_PAYED = prefs.getBoolean(prefsKey,false);

    	}else{
    		//don't have;
    		GPIAP_PAYED = false;
    	}

    }
    /**
     * Sets the flag and persists it; nothing here clears it.
     */
    public static void markGPIAPpayed(Activity sender){

    	GPIAP_PAYED = true;
    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.GPIAPpayed.plist",Activity.MODE_PRIVATE);
		SharedPreferences.Editor eprefs = prefs.edit();
		String prefsKey = "key.gpiap.payed";
		eprefs.putBoolean(prefsKey, GPIAP_PAYED);
		eprefs.commit();

    }
    
    /**
     * Adds what the finished purchase bought, records it and marks the app paid.
     */
    public static void purchaseComplete(String itemId,Activity sender) {
    	// Example: "coins_12000pm" is index 2, so Coins rises by 12000 and one purchase is
    	// recorded. "virus_inf" only sets VirusInfinite and is not in VolatileItemIDs, so nothing
    	// is added or recorded for it. Balances are saved and the app is marked paid for any id,
    	// and sender must be an AppMain.
    	int coinsadded = 0;
    	int virusadded = 0;
    	if(itemId.equals("virus_inf")){
    		VirusInfinite = true;
    	}
    	for(int i=0;i<VolatileItemIDs.length;i++){
    		if(VolatileItemIDs[i].equals(itemId)){
    			if(i <= 3){
    				Coins += VolatileItemQuantities[i];
    				coinsadded = VolatileItemQuantities[i];
    			}else{
    				Virus += VolatileItemQuantities[i];
    				virusadded = VolatileItemQuantities[i];
    			}
    			addVolatilePurchaseHistory(itemId,1,sender);
    		}
    	}
    	updateBilledItemsState(sender);
    	markGPIAPpayed(sender);
    	((AppMain)sender).volatileFixResult(coinsadded, virusadded);
    }

    /**
     * Scales a size given for a reference width to the actual screen: w 100 with refsize 640 and
     * refscreensize 720 gives 112, since 112.5 is truncated.
     */
    public static RelativeLayout.LayoutParams getRLLParams(float w,float h,float refsize,float refscreensize){

        return new RelativeLayout.LayoutParams((int)(refscreensize*w/refsize),(int)(refscreensize*h/refsize));
    }
    
    /**
     * Values go in row-major order, so the matrix maps (x, y) to (a*x + b*y + tx, c*x + d*y + ty).
     */
    public static void setMatrix(Matrix m,float a,float b,float c,float d,float tx,float ty){
	    	float[] matval = {a,b,tx,c,d,ty,0,0,1};
	    	m.setValues(matval);
	    }
    
    /**
     * Applying dst is the same as applying m0 first and then m1. Both inputs are copied into
     * arrays before dst is set, so dst may be the same object as m0 or m1.
     */
    public static void multMatrix(Matrix dst,Matrix m1,Matrix m0){
    	//dst = m1 * m0
    	int i,j,k,daddr;
    	float[] mval0,mval1,dstval;//3x3
    	dstval = new float[9];
    	mval1 = new float[9];
    	mval0 = new float[9];
    	m0.getValues(mval0);
    	m1.getValues(mval1);
    	daddr=0;

    	for(j=0;j<3;j++){
    		for(i=0;i<3;i++){
    			dstval[daddr]=0;
    			for(k=0;k<3;k++){
    				dstval[daddr] += mval1[j*3+k] * mval0[k*3+i];
    			}
    			daddr++;
    		}
    	}
    	dst.setValues(dstval);
    }

    public static void googlePlayBuyCoins(int coinid,Activity sender){
    	// coinid is an index into itemId_Coins, from 0 to 3.
    	mItemSku = itemId_Coins[coinid];
    	googlePlayBuy(sender);
    }

    public static void googlePlayBuyVirus(Activity sender){
    	// Buys whatever mItemSku holds, so the caller must set it first, for example from
    	// itemId_Virus.
    	googlePlayBuy(sender);
    }

    // Launches the purchase of mItemSku; a paid answer completes it.
    private static void googlePlayBuy(final Activity sender){
    	// Request code 10001 tags the flow. Only a successful result credits the item, using the
    	// SKU from the returned purchase; a failure is only logged.
    	mHelper.launchPurchaseFlow(sender, mItemSku, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
    		@Override
    		public void onIabPurchaseFinished(IabResult result, Purchase info) {
    			Log.e("GPIAP", "purchase of " + mItemSku + " success = " + result.isSuccess());
    			if(result.isSuccess()){
    				purchaseComplete(info.getSku(), sender);
    			}
    		}
    	});
    }

	/**
	 * The virus key marks saved state. On a first run, 3 virus, 500 coins and no infinite virus
	 * are saved at once.
	 */
	public static void checkBilledItemsState(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.BilledItemsState.plist", Activity.MODE_PRIVATE);
		String prefsKey = "key.billed.item.virus";
		
		if(prefs.contains(prefsKey)){
			Virus = prefs.getInt(prefsKey,3);
			String prefsKey_vi = "key.billed.item.virus.infinite";
			VirusInfinite = prefs.getBoolean(prefsKey_vi, false);
			String prefsKey_uc = "key.billed.item.coins";
			Coins = prefs.getInt(prefsKey_uc, 500);
		}else{
			Virus = 3;
			VirusInfinite = false;
			Coins = 500;
			
			//データ保存 
			updateBilledItemsState(sender);
		}
		
	}
	/**
	 * Writes all three balances in one commit.
	 */
	public static void updateBilledItemsState(Activity sender) {
		
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.BilledItemsState.plist",Activity.MODE_PRIVATE);
		SharedPreferences.Editor eprefs = prefs.edit();

		String prefsKey = "key.billed.item.virus";
		eprefs.putInt(prefsKey,Virus);
		String prefsKey_1 = "key.billed.item.virus.infinite";
		eprefs.putBoolean(prefsKey_1, VirusInfinite);
		String prefsKey_2 = "key.billed.item.coins";
		eprefs.putInt(prefsKey_2, Coins);

		eprefs.commit();
	}


	/**
	 * Rescans the installed packages and sets the AppInstalled flags. For packages marked here for
	 * the first time, it also sets the NewInstalled flags and raises AppNewInstallationCount. The
	 * NewInstalled flags are reset first, except NewInstalledZBi, which this method never touches.
	 * GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept.
	 */
	public static void checkInstallations(Activity sender){
		
		AppNewInstallationCount = 0;
		NewInstalledHBi = false;
		NewInstalledAAi = false;
		NewInstalledVBi = false;
		NewInstalledHFi = false;
		NewInstalledPSi = false;
		NewInstalledMFi = false;
		NewInstalledMBi = false;
		NewInstalledMPi = false;
		
		PackageManager pm = sender.getPackageManager();
		List<PackageInfo> lst = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		final String hbstr = "com.velvavan.HauntedFace";
		final String hbfstr = "com.velvavan.HauntedFaceFree";
		final String hbaustr = "com.velvavan.HauntedFaceAUOne";
		// the Haunted Booth variants count as a single new installation
		boolean hb_done = false;
		for(int i=0; i<lst.size(); i++){
			PackageInfo pinfo = lst.get(i);
			String pkgname = pinfo.packageName;
			if(pkgname.equals("com.velvavan.PhotoAvatarAU")){
				AppInstalledAlienAvatari = true;
				if(markInstallationOfPackage(pkgname, sender)){
					AppNewInstallationCount++;
					NewInstalledAAi = true;
				}
			}
			// hb_done is set after each variant whether or not it was new, so only the first
			// variant met in the list can add to the count; later variants are still marked.
			if(pkgname.equals(hbstr)){
				AppInstalledHauntedBoothi = true;
				if(markInstallationOfPackage(pkgname, sender)){
					if(false==hb_done){AppNewInstallationCount++;NewInstalledHBi = true;}
					
				}
				hb_done = true;
			}
			if(pkgname.equals(hbfstr)){
				AppInstalledHauntedBoothFreei = true;
				if(markInstallationOfPackage(pkgname, sender)){
					if(false==hb_done){AppNewInstallationCount++;NewInstalledHBi = true;}

				}
				hb_done = true;
			}
			if(pkgname.equals(hbaustr)){
				AppInstalledHauntedBoothAUi = true;
				if(markInstallationOfPackage(pkgname, sender)){
					if(false==hb_done){AppNewInstallationCount++;NewInstalledHBi = true;}
				}
				hb_done = true;
			}
			if(pkgname.equals("com.velvavan.VampireBooth")){
				AppInstalledVampireBoothi = true;
				if(markInstallationOfPackage(pkgname, sender)){
					AppNewInstallationCount++;
					NewInstalledVBi= true;
					Log.e("check installations" , "new installed vb");
				}else{Log.e("check installations" , "already found vb so NOT new");}
			}
			if(pkgname.equals("com.velvavan.HourFace")){
				AppInstalledHourFace = true;
				if(markInstallationOfPackage(pkgname, sender)){
					AppNewInstallationCount++;
					NewInstalledHFi= true;
					Log.e("check installations" , "new installed hf");
				}else{Log.e("check installations" , "already found hf so NOT new");}
			}
			if(pkgname.equals("com.velvavan.MustacheBooth")){
				AppInstalledMustacheBooth = true;
				if(markInstallationOfPackage(pkgname, sender)){
					AppNewInstallationCount++;
					NewInstalledMBi= true;
					Log.e("check installations" , "new installed mb");
				}else{Log.e("check installations" , "already found mb so NOT new");}
			}
			if(pkgname.equals("com.velvavan.MillionFace")){
				AppInstalledMillionFace = true;
				if(markInstallationOfPackage(pkgname, sender)){
					AppNewInstallationCount++;
					NewInstalledMFi= true;
					Log.e("check installations" , "new installed mf");
				}else{Log.e("check installations" , "already found mf so NOT new");}
			}
			if(pkgname.equals("com.velvavan.VelvaVan")){
				AppInstalledVelvaVan = true;
				if(markInstallationOfPackage(pkgname, sender)){
					AppNewInstallationCount++;
					NewInstalledMPi= true;
					Log.e("check installations" , "new installed mp");
				}else{Log.e("check installations" , "already found mp so NOT new");}
			}
			
		}
	}
	
	//refreshes install state without counting new installations
	public static void checkInstallationsNoCount(Activity sender){
		// Sets install flags only, with no marking or counting; AppInstalledPhotoSpeak and
		// AppInstalledVelvaVan are not set here.
		PackageManager pm = sender.getPackageManager();
		List<PackageInfo> lst = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for(int i=0; i<lst.size(); i++){
			PackageInfo pinfo = lst.get(i);
			String pkgname = pinfo.packageName;
			if(pkgname.equals("com.velvavan.PhotoAvatarAU")){
				AppInstalledAlienAvatari = true;
			}
			if(pkgname.equals("com.velvavan.VampireBooth")){
				AppInstalledVampireBoothi = true;
			}
			if(pkgname.equals("com.velvavan.HauntedFace")){
				AppInstalledHauntedBoothi = true;
			}
			if(pkgname.equals("com.velvavan.HauntedFaceFree")){
				AppInstalledHauntedBoothFreei = true;
			}
			if(pkgname.equals("com.velvavan.HauntedFaceAUOne")){
				AppInstalledHauntedBoothAUi = true;
			}
			if(pkgname.equals("com.velvavan.HourFace")){
				AppInstalledHourFace = true;
				Log.e("checkInstallationsNoCount" , "hourface Installed");
			}
			if(pkgname.equals("com.velvavan.MillionFace")){
				AppInstalledMillionFace = true;
			}
			if(pkgname.equals("com.velvavan.MustacheBooth")){
				AppInstalledMustacheBooth = true;
			}
		}
	}

	/**
	 * Scans the installed package list for an exact name match.
	 */
	public static boolean checkInstallationOfPackage(String packagename,Activity sender){
		PackageManager pm = sender.getPackageManager();
		List<PackageInfo> lst = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		
		for(int i=0; i<lst.size(); i++){
			PackageInfo pinfo = lst.get(i);
			String pkgname = pinfo.packageName;
			if(pkgname.equals(packagename)){
				return true;
			}
		}

		return false;
	}

	// internal local storage; returns true if the package was not marked before
	public static boolean markInstallationOfPackage(String packagename,Activity sender){
		// Only the key's presence counts; the stored value is always 1. Once marked, a package
		// never counts as new again, even after it is removed and reinstalled.
		SharedPreferences prefs = sender.getSharedPreferences(
				"VelvaVan.ZombieBooth.allinstall.plist", 0);

		if (false == prefs.contains(packagename)) {
			SharedPreferences.Editor eprefs = sender.getSharedPreferences(
					"VelvaVan.ZombieBooth.allinstall.plist", 0).edit();
			eprefs.putInt(packagename, 1);
			eprefs.commit();
			return true;
		}
		return false;
	}

	// internal local storage
	public static boolean checkMarkedInstallationOfPackage(String packagename,Activity sender){
		// Reads the mark without setting it.
		SharedPreferences prefs = sender.getSharedPreferences(
				"VelvaVan.ZombieBooth.allinstall.plist", 0);

		if (true == prefs.contains(packagename)) {

			return true;
		}
		return false;
	}

	
	//returns true if any new installation bonus was granted
	public static boolean processInstallationBonus(Activity sender){
		// Turns the handled NewInstalled flags into saved install bonus slots: 0 AAi, 1 HBi, 2
		// VBi, 3 HFi, 4 MBi. NewInstalledMFi, MPi and PSi are left as they are. Each handled flag
		// is cleared, so a second call returns false.
		boolean newInstalled = false;

		if(NewInstalledAAi == true){
			installBonusStateApp[0] = true;
			NewInstalledAAi = false;
			
			newInstalled = true;
			updateInstallBonusStateApp(0,sender);
		}
		if(NewInstalledHBi == true){
			installBonusStateApp[1] = true;
			NewInstalledHBi = false;
		
			newInstalled = true;
			updateInstallBonusStateApp(1,sender);
		}
		if(NewInstalledVBi == true){
			installBonusStateApp[2] = true;
			NewInstalledVBi = false;
			
			newInstalled = true;
			updateInstallBonusStateApp(2,sender);
		}
		if(NewInstalledHFi == true){
			installBonusStateApp[3] = true;
			NewInstalledHFi = false;
			
			newInstalled = true;
			updateInstallBonusStateApp(3,sender);
		}
		if(NewInstalledMBi == true){
			installBonusStateApp[4] = true;
			NewInstalledMBi = false;
		
			newInstalled = true;
			updateInstallBonusStateApp(4,sender);
		}
		
		if(newInstalled){
			updateBilledItemsState(sender); 
			return true;
		}else{
			return false;
		}
	}
	
	
	public static void checkCoinConsumptionConfirmed(Activity sender){
		SharedPreferences prefs = sender.getSharedPreferences(
				"VelvaVan.ZombieBooth.confirm.coin.consumption.plist", 0);
		if(prefs.contains("key.confirmed.con.consumption")){
			coinConsumptionConfirmed = prefs.getBoolean("key.confirmed.con.consumption", false);
		}else{
			coinConsumptionConfirmed = false;
		}
	
	}
	public static void markCoinConsumptionConfirmed(Activity sender){
		SharedPreferences.Editor eprefs = sender.getSharedPreferences(
				"VelvaVan.ZombieBooth.confirm.coin.consumption.plist", 0).edit();
		eprefs.putBoolean("key.confirmed.con.consumption", true);
		coinConsumptionConfirmed = true;
		eprefs.commit();
	}

	/**
	 * A missing key reads as false for both the hourly and the daily slot.
	 */
	public static void checkTimeBonusStateMain(Activity sender){
		SharedPreferences prefs = sender.getSharedPreferences(
				"VelvaVan.ZombieBooth.present.main.plist", 0);
		if(prefs.contains("key.bonus.hourly")){
			timeBonusStateMain[0] = prefs.getBoolean("key.bonus.hourly", false);
		}else{
			timeBonusStateMain[0] = false;
		}
		if(prefs.contains("key.bonus.daily")){
			timeBonusStateMain[1] = prefs.getBoolean("key.bonus.daily", false);
		}else{
			timeBonusStateMain[1] = false;
		}
		
	}
		
	public static void updateTimeBonusStateMain(Activity sender){
		SharedPreferences.Editor eprefs = sender.getSharedPreferences(
				"VelvaVan.ZombieBooth.present.main.plist", 0).edit();
		eprefs.putBoolean("key.bonus.hourly", timeBonusStateMain[0]);
		eprefs.putBoolean("key.bonus.daily", timeBonusStateMain[1]);
		eprefs.commit();
	}
	
	
	/**
	 * index must be 0 to 7, or the array access throws. Each index has its own preferences file,
	 * for example index 3 reads "VelvaVan.ZombieBooth.time.present.app3.plist".
	 */
	public static void checkTimeBonusStateApp(int index, Activity sender){
		String prefname = "VelvaVan.ZombieBooth.time.present.app"+(""+index)+".plist";
		SharedPreferences prefs = sender.getSharedPreferences(
				prefname, 0);
		if(prefs.contains("key.bonus.hourly")){
			timeBonusStateApp[index][0] = prefs.getBoolean("key.bonus.hourly", false);
		}else{
			timeBonusStateApp[index][0] = false;
		}
		if(prefs.contains("key.bonus.daily")){
			timeBonusStateApp[index][1] = prefs.getBoolean("key.bonus.daily", false);
		}else{
			timeBonusStateApp[index][1] = false;
		}
		
	}
		
	public static void updateTimeBonusStateApp(int index, Activity sender){
		String prefname = "VelvaVan.ZombieBooth.time.present.app"+(""+index)+".plist";
		SharedPreferences.Editor eprefs = sender.getSharedPreferences(
				prefname, 0).edit();
		eprefs.putBoolean("key.bonus.hourly", timeBonusStateApp[index][0]);
		eprefs.putBoolean("key.bonus.daily", timeBonusStateApp[index][1]);
		eprefs.commit();
	}
	
	/**
	 * Uses the same 0 to 7 range as the time bonus rows; each app index has its own install
	 * present file.
	 */
	public static void checkInstallBonusStateApp(int index, Activity sender){
		String prefname = "VelvaVan.ZombieBooth.install.present.app"+(""+index)+".plist";
		SharedPreferences prefs = sender.getSharedPreferences(
				prefname, 0);
		if(prefs.contains("key.bonus.install")){
			installBonusStateApp[index] = prefs.getBoolean("key.bonus.install", false);
		}else{ 
			installBonusStateApp[index] = false;
		}
	}
	
	public static void updateInstallBonusStateApp(int index, Activity sender){
		String prefname = "VelvaVan.ZombieBooth.install.present.app"+(""+index)+".plist";
		SharedPreferences.Editor eprefs = sender.getSharedPreferences(
				prefname, 0).edit();
		eprefs.putBoolean("key.bonus.install", installBonusStateApp[index]);
		eprefs.commit();
	}
	

	/**
	 * Renders num once in white bold sans-serif at size 23 and caches it under a key ending in the
	 * number, so 150 and 1500 get separate entries. The bitmap is the measured text width plus 2
	 * by the font height (|top| + bottom) plus 2, with the baseline at |ascent| + 1.
	 */
	static public Bitmap getNumberBitmap(int num){

		Bitmap image = null;

		String imgname = "preffix.imagecache.key.price.icon."+num;
		if(ImageCache.hasImage(imgname)){
			image = ImageCache.getImage(imgname);
		}else{
			Paint paint = new Paint();
			paint.setAntiAlias (true);
			paint.setStyle(Paint.Style.FILL);

		    Typeface head_typeface = Typeface.SANS_SERIF;
		    paint.setTypeface(head_typeface);

		    paint.setFakeBoldText(true);
			paint.setColor (Color.WHITE);

			paint.setTextSize (23);
			String txt = num+"";
			Rect rect = new Rect ();
			paint.getTextBounds (txt, 0, txt.length (), rect);
			Paint.FontMetrics fm = paint.getFontMetrics();
			int mtw = (int) paint.measureText(txt);
			int fmHeight = (int) (Math.abs(fm.top) + fm.bottom);
			int margin = 1;
			
			image = Bitmap.createBitmap (mtw+(margin*2), fmHeight+(margin*2), Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas (image);
			cv.drawText (txt, margin, Math.abs (fm.ascent) + margin, paint);
			ImageCache.setImage(imgname, image);
			image = ImageCache.getImage(imgname);

		}

		return image;


	}

	/**
	 * Same rendering for a string resource, but cached by imgname alone, so a later call with
	 * another rscid and the same name gets the first text.
	 */
	static public Bitmap getBitmapWithTxtRsc(int rscid, String imgname, Resources rsc){

		Bitmap image = null;

		if(ImageCache.hasImage(imgname)){
			image = ImageCache.getImage(imgname);
		}else{
			Paint paint = new Paint();
			paint.setAntiAlias (true);
			paint.setStyle(Paint.Style.FILL);

		    Typeface head_typeface = Typeface.SANS_SERIF;
		    paint.setTypeface(head_typeface);

		    paint.setFakeBoldText(true);
			paint.setColor (Color.WHITE);

			paint.setTextSize (23);
			String txt = rsc.getString(rscid);
			Rect rect = new Rect ();
			paint.getTextBounds (txt, 0, txt.length (), rect);
			Paint.FontMetrics fm = paint.getFontMetrics();
			int mtw = (int) paint.measureText(txt);
			int fmHeight = (int) (Math.abs(fm.top) + fm.bottom);
			int margin = 1;
			
			image = Bitmap.createBitmap (mtw+(margin*2), fmHeight+(margin*2), Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas (image);
			cv.drawText (txt, margin, Math.abs (fm.ascent) + margin, paint);
			ImageCache.setImage(imgname, image);
			image = ImageCache.getImage(imgname);

		}

		return image;


	}
	
	/**
	 * True for Japanese with country Japan or with no country; Japanese with any other country, or
	 * any other language, gives false.
	 */
	public static void checkLocale(){
		Locale locale = Locale.getDefault();
		Locale.getDefault().getDisplayLanguage();
		if (locale.equals(Locale.JAPAN)) {
			Log.e("START" , "locale is JAPAN");
			LocaleIsJapan = true;
		}else if(locale.equals(Locale.JAPANESE)){
			Log.e("START" , "locale is JAPANESE");
			LocaleIsJapan = true;
		} else {
			Log.e("START" , "locale is other country");
			LocaleIsJapan = false;
		}
		
	}
	
	
	//CREATE SESSION
	public static Session createSession(Activity act){
		
		// Reuses the active session unless there is none or it is closed. Otherwise a new session
		// is built for the given application id and made active, but it is not opened here.
		Session activeSession = Session.getActiveSession();
		if (activeSession == null || activeSession.getState().isClosed()) {
			//newing activeSession
			Log.e("ALBUM FACEBOOK","activeSession was null. newing");
			activeSession = new Session.Builder(act).setApplicationId("YOUR_FACEBOOK_APP_ID").build(); //setting APP ID
		    Session.setActiveSession(activeSession);
		}else{
			Log.e("ALBUM FACEBOOK","activeSession found");
		}
		
		return activeSession;
	}

}
