package com.velvavan.ZombieBooth;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.animation.AlphaAnimation;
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
import java.security.PublicKey;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Shared static state and view references used across the screens of the application.
 */
public class PartsSet {
	/**
	 * Forward references by simple name are illegal in static initializers. appsNum must therefore
	 * stay declared above the arrays sized from it. Those arrays read it once, at class load, so
	 * they always get 5 slots. Assigning a new value later does not resize them, and indexes from
	 * 5 up will throw ArrayIndexOutOfBoundsException.
	 */
	public static int appsNum = 5;
    public static final int VolatileCoinIndexLast = 3;

    public static Session fbSession = null;
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. The final keyword only pins the reference, not the element
     * values.
     */
    public static final List<String> READ_PERMISSIONS = Arrays.asList(new String[]{"user_photos"});
    public static final List<String> PUBLISH_PERMISSIONS = Arrays.asList(new String[]{"publish_stream"});
    /**
     * Starts null and stays null until assigned elsewhere. GPIAP_INITIALIZED is a separate flag
     * and is not derived from this reference.
     */
    public static IabHelper mHelper = null;
    public static AdView admobAdview = null;
    public static RelativeLayout admobAdviewBase = null;
    public static boolean GPIAP_INITIALIZED = false;
    public static ALMLClient mAlmlClient = null;
    public static Facebook facebook = null;
    public static boolean TapjoyRewardOn = true;

    public static String mItemName;
    public static String mItemSku;
    public static Const.Managed mManagedType;
    public static PublicKey mPublicKey;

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
     * These startup flags start true and mean "not yet shown or done" until something clears them.
     */
    public static boolean startupAtFirst = true;
    public static boolean startupInstructionVirus = true;
    public static boolean startupInstructionCoin = true;
    public static long previousTimeMillis = 0L;
    public static long previousVirusTimeMillis = 0L;
    /**
     * ItemVersion starts at 9999999 and ItemVersionMet starts false. Nothing here links the flag
     * to the number, so each has to be updated on its own.
     */
    public static int ItemVersion = 9999999;
    public static boolean ItemVersionMet = false;
    /**
     * Null until assigned, so callers must check before use. Hashtable rejects null keys and
     * values with NullPointerException. FaceListNum is kept apart from the table and does not
     * follow its size.
     */
    public static Hashtable<String, String> FaceTable = null;
    public static int FaceListNum = 0;
 
    public static float cameraScreenLeftMargin = 0.0f;
    public static float cameraScreenTopMargin = 0.0f;
    public static float cameraScreenWidth = 0.0f;
    public static float cameraScreenHeight = 0.0f;

    /**
     * Static view fields keep their views reachable until they are set back to null, and through
     * them the Context that created them. Any screen that assigns them should clear them when that
     * screen is torn down.
     */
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

    /**
     * Static Bitmap fields keep their pixel memory alive for as long as the field holds them.
     * Assigning null releases the reference, but recycling the bitmap is a separate step.
     */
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
    
    /**
     * Geometry for the displayed image. The offsets and centre start at 0.
     */
    public static float imageOrgW = 0.0f;
    public static float imageOrgH = 0.0f;
    public static float imageOrgOffX = 0.0f;
    public static float imageOrgOffY = 0.0f;
    public static float imageOrgCenterX = 0.0f;
    public static float imageOrgCenterY = 0.0f;
    public static float imageOffX = 0.0f;
    public static float imageOffY = 0.0f;
    /**
     * Zoom starts at 1, the factor that leaves size unchanged, unlike the offsets above, which
     * start at 0.
     */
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

    public static Bitmap commonBackgroundBmp = null;
    public static Bitmap commonTopbarBmp = null;
    public static Bitmap commonBtmbarBmp = null;
    public static Bitmap commonBtmbarLBmp = null;
    public static Bitmap commonBtmbarSBmp = null;
    public static Bitmap commonAppsbarBmp = null;
    public static Bitmap commonInfoAppsbarBmp = null;
	/**
	 * These are null until assigned. Matrix is mutable, so a change through one reference is seen
	 * by every holder of the same object.
	 */
	public static Matrix imageOrgMatrix;
	public static Matrix imageCurrMatrix;
	public static Matrix imageAddMatrix;
	public static ImageView[] ivArray = null;
	public static ImageView[] ibArray = null;
    public static int galleryScrollPosition = 0;
	/**
	 * Both start at 0, the Java default for int. Nothing in this class limits their range or
	 * guards against going negative or overflowing.
	 */
	public static int Coins;
	public static int Virus;
    /**
     * Kept separate from Virus, so the count is not changed by setting this flag.
     */
    public static boolean VirusInfinite = false;
    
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
     * Four purchase-list rows. A given index refers to the same row in all seven arrays. Each
     * element is null until that row's view is assigned.
     */
    public static RelativeLayout[] GPIAPlistItem = new RelativeLayout[4];
    public static ImageView[] GPIAPlistItemBg = new ImageView[4];
    public static TextView[] GPIAPlistItemName = new TextView[4];
    public static Button[] GPIAPlistItemBtn = new Button[4];
    public static ImageView[] GPIAPlistItemBtnRed = new ImageView[4];
    public static ImageView[] GPIAPlistItemIcon = new ImageView[4];
    public static ImageView[] GPIAPlistItemNoAd = new ImageView[4];
    public static boolean GPIAP_PurchaseEffective = false;
    /**
     * Starts empty, never null. Adding an item twice keeps one entry. The field is not final, so
     * replacing the set drops everything recorded in the old one.
     */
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
     * Sized from appsNum at class load, so these hold indexes 0 to 4. The same index names the
     * same app across infoBases, infoBgs, infoBtns and infoOverlays.
     */
    public static RelativeLayout[] infoBases = new RelativeLayout[appsNum];
    public static ImageView[] infoBgs = new ImageView[appsNum];
    public static ImageView[] infoBtns = new ImageView[appsNum];
    public static ImageView[] infoOverlays = new ImageView[appsNum];
    /**
     * Fixed at 8 and not tied to appsNum.
     */
    public static RelativeLayout[] infoDummies = new RelativeLayout[8];

    public static String savedCameraJpg = null;
    public static String selectedPhotoJpg = null;   
    
    public static ImageView startIconTitle = null;
    public static RelativeLayout startIconTitleBase = null;
    public static RelativeLayout startIconsBase = null;
    public static HorizontalScrollView startIconsScrollView = null;
    /**
     * Also sized from appsNum at load. A given index names the same app across the start icon,
     * base and overlay arrays.
     */
    public static ImageView[] startIcons = new ImageView[appsNum];
    public static RelativeLayout[] startIconBases = new RelativeLayout[appsNum];
    public static ImageView[] startIconOvlys = new ImageView[appsNum];
    public static ImageView splashBG = null;
    
    /**
     * Same 5-slot sizing as the start icon arrays, so an index matches the same app there too.
     */
    public static ImageButton[] startPresentTimeApp = new ImageButton[appsNum];
    public static ImageButton[] startPresentInstallApp = new ImageButton[appsNum];
    public static ImageView startVirusBase = null;
    public static RelativeLayout startVirusBaseBase = null;
    public static TextView startRemainTimeTxt = null;
    
    /**
     * All three start at 0 until the first screen change assigns them.
     */
    public static int currIntent;
    public static int nextIntent;
    public static int prevIntent;
    
    public static boolean SharePhotoEmailOn = false;
    /**
     * Starts null rather than empty. A null check is needed before treating it as a list of
     * addresses, and ShareMovieEmailAddresses below behaves the same way.
     */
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
    /**
     * Both start null. IMEIHash is not computed from IMEIString here, so each must be set on its
     * own.
     */
    public static String IMEIString = null;
    public static String IMEIHash = null;


    /**
     * Starts at 0 until assigned.
     */
    public static int InstallationState = 0;
    public static boolean newUserOrOldVersionUser = false;
    static public int eyeInSavedIndex = 0;
    private static boolean FixIndex = true;
    public static boolean userAlreadyHasModelDataPreference = false;
}
