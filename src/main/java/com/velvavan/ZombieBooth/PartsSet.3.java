package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Holds the view and image fields for the item, share, store and info screens,
 * along with the routines that release those images and load or cache bitmaps
 * and share settings.
 */
public class PartsSet {
  /**
   * These are filled by checkSharePhotoSettings. Their values are meaningful only after it has
   * run.
   */
  public static boolean SharePhotoSaveOn;
  public static boolean SharePhotoEmailOn;
  public static String SharePhotoEmailAddresses;
  public static boolean SharePhotoTwitterValid;
  public static boolean SharePhotoTwitterOn;
  public static boolean SharePhotoFacebookValid;
  public static boolean SharePhotoFacebookOn;
  
  //// items view
  public static ImageView itemsViewTopbarBg = null;
  public static ImageView itemsViewBtmbarBg = null;
  public static Button itemsViewBackBtn = null;
  public static ImageButton itemsViewCoinBtn = null;
  public static Button itemsViewConfirmBtn = null;
  public static ImageView itemsViewConfirmRed = null;
  public static ImageView itemsViewCoinBg = null;
  public static ImageView itemsViewCoinIcon = null;
  public static ImageView itemsViewBtmCoinIcon = null;
  public static ImageButton itemsViewRandomButton = null;
  public static ImageView itemsViewRandomRed = null;
  
  /**
   * Clears the drawables of the items view so the views stop holding their images. Each view is
   * null-checked because the screen may never have built it.
   */
  public static void releaseItemsViewImages() {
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
  public static ImageView sharePhotoImage = null;
  public static ImageView sharePhotoTopBarBg = null;
  public static ImageView sharePhotoBtmBarBg = null;
  public static Button sharePhotoBackButton = null;
  public static Button sharePhotoUploadButton = null;
  public static ImageButton sharePhotoSaveButton = null;
  public static ImageButton sharePhotoMailButton = null;
  public static ImageView sharePhotoUploadRed = null;
  public static ImageView sharePhotoSaveRed = null;
  public static ImageView sharePhotoShareRed = null;
  public static ImageButton sharePhotoShareButton = null;
  public static ImageView sharePhotoMessageBack = null;
  public static ImageView sharePhotoBg = null;
  public static ImageView sharePhotoMethodTwitterBg = null;
  public static ImageView sharePhotoMethodFacebookBg = null;
  public static ToggleButton sharePhotoToggleTwitter = null;
  public static ToggleButton sharePhotoToggleFacebook = null;
  public static Button sharePhotoSettingTwitter = null;
  public static Button sharePhotoSettingFacebook = null;
  public static Button mailAddressesAddButton = null;
  
  
  /**
   * Clears the share photo screen's drawables in the same way as releaseItemsViewImages.
   */
  public static void releaseSharePhotoImages() {
    if (sharePhotoTopBarBg!=null) sharePhotoTopBarBg.setImageResource(0);
    if (sharePhotoBackButton!=null) sharePhotoBackButton.setBackgroundResource(0);
    if (sharePhotoUploadButton!=null) sharePhotoUploadButton.setBackgroundResource(0);
    if (sharePhotoBtmBarBg!=null) sharePhotoBtmBarBg.setImageResource(0);
    if (sharePhotoShareButton!=null) {
      sharePhotoShareButton.setBackgroundResource(0);
      sharePhotoShareButton.setImageResource(0);
    }
    if (sharePhotoSaveButton!=null) sharePhotoSaveButton.setBackgroundColor(0);
    if (sharePhotoSaveButton!=null) sharePhotoSaveButton.setImageResource(0);
    if (sharePhotoUploadRed!=null) sharePhotoUploadRed.setImageResource(0);
    if (sharePhotoShareRed!=null) sharePhotoShareRed.setImageResource(0);
    if (sharePhotoSaveRed!=null) sharePhotoSaveRed.setImageResource(0);
    // The share movie screen uses this same button too, so releasing either screen clears its
    // background.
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
    
    // This only detaches the bitmap from the view. Removing the cached captured image is done
    // separately by deleteSharePhotoImages.
    if (sharePhotoImage!=null) sharePhotoImage.setImageBitmap(null);
  }
  
  public static void deleteSharePhotoImages() {
    ImageCache.deleteImage("imagecache.key.captured.image");
  }
  
  //// share movie
  public static ImageView shareMovieTopBarBg = null;
  public static ImageView shareMovieBtmBarBg = null;
  public static Button shareMovieBackButton = null;
  public static Button shareMovieUploadButton = null;
  public static ImageButton shareMovieSaveButton = null;
  public static ImageView shareMovieSaveRed = null;
  public static ImageView shareMovieShareRed = null;
  public static ImageButton shareMovieShareButton = null;
  public static ImageButton shareMovieMailButton = null;
  public static ImageView shareMovieFrameImage = null;
  public static ImageView shareMovieMessageBack = null;
  public static ImageView shareMovieBg = null;
  public static ImageView shareMovieMethodFacebookBg = null;
  public static ImageView shareMovieMethodEmailBg = null;
  public static ToggleButton shareMovieToggleFacebook = null;
  public static Button shareMovieSettingFacebook = null;
  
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
    
    // This only detaches the frame bitmap. The cached frame is removed by deleteShareMovieImages.
    if (shareMovieFrameImage!=null) shareMovieFrameImage.setImageBitmap(null);
  }
  
  public static void deleteShareMovieImages() {
    ImageCache.deleteImage("imagaceche.key.movie.frame");
  }
  
  //// GPIAP
  public static ImageView GPIAPbg = null;
  public static ImageView GPIAPtopbarBg = null;
  public static Button GPIAPbackBtn = null;
  public static ImageView GPIAPcoinSumBg = null;
  public static ImageView GPIAPcoinIcon = null;
  
  public static ImageView GPIAPGetFreeBg = null;
  public static Button GPIAPGetFreeBtn = null;
  public static ImageView GPIAPGetFreeBtnRed = null;
  public static ImageView GPIAPGetFreeIcon = null;
  public static ImageView GPIAPGetFreeNoAd = null;
  
  /**
   * Each array has 4 slots, and releaseGPIAP walks exactly 4. The length and the loop bound must
   * change together.
   */
  public static ImageView[] GPIAPlistItemBg = new ImageView[4];
  public static Button[] GPIAPlistItemBtn = new Button[4];
  public static ImageView[] GPIAPlistItemBtnRed = new ImageView[4];
  public static ImageView[] GPIAPlistItemIcon = new ImageView[4];
  public static ImageView[] GPIAPlistItemNoAd = new ImageView[4];
  
  public static void releaseGPIAP() {
    if (GPIAPbg!=null) GPIAPbg.setImageResource(0);
    if (GPIAPtopbarBg!=null) GPIAPtopbarBg.setImageResource(0);
    if (GPIAPbackBtn!=null) GPIAPbackBtn.setBackgroundResource(0);
    if (GPIAPcoinSumBg!=null) GPIAPcoinSumBg.setImageResource(0);
    if (GPIAPcoinIcon!=null) GPIAPcoinIcon.setImageResource(0);
    for (int i=0; i<4; i++) {
      if (GPIAPlistItemBg[i]!=null) GPIAPlistItemBg[i].setImageResource(0);
      if (GPIAPlistItemBtn[i]!=null) GPIAPlistItemBtn[i].setBackgroundResource(0);
      if (GPIAPlistItemBtnRed[i]!=null) GPIAPlistItemBtnRed[i].setImageResource(0);
      if (GPIAPlistItemIcon[i]!=null) GPIAPlistItemIcon[i].setImageResource(0);
      // Both the background and the bitmap are cleared, since this view may show either one.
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
  public static ImageView infoBg = null;
  public static ImageView infoTopbarBg = null;
  public static ImageView infoTopbarLogo = null;
  public static Button infoBackBtn = null;
  public static ImageButton infoFacebookBtn = null;
  public static ImageView infoFacebookRed = null;
  public static ImageButton infoTwitterBtn = null;
  public static ImageView infoTwitterRed = null;
  public static TextView infoAlsoBy = null;
  /**
   * The info arrays take their length from appsNum when the class loads. The loop in releaseInfo
   * stays in bounds only while appsNum keeps that value.
   */
  public static int appsNum = 5;
  public static ImageView[] infoBgs = new ImageView[appsNum];
  public static ImageView[] infoBtns = new ImageView[appsNum];
  public static ImageView[] infoOverlays = new ImageView[appsNum];
  public static RelativeLayout[] infoDummies = new RelativeLayout[8];
  public static RelativeLayout infoAppsBase = null;
  
  /**
   * Clears every image on the info screen, including the per-app rows, and empties the text.
   */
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
    // The bound 8 must match the length of infoDummies.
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
   * The cache is keyed by imgname alone. Once a name is cached, rscid and is565 are ignored, so
   * two resources must never share a name.
   */
  public static Bitmap getCachedBitmap(int rscid, String imgname, boolean is565, 
      Activity sender) {
    if (!ImageCache.hasImage(imgname)) {
      BitmapFactory.Options opt = new BitmapFactory.Options();
      // RGB_565 uses 2 bytes per pixel and has no alpha, while ARGB_8888 uses 4. A 100x100 image
      // takes 20,000 bytes against 40,000.
      if (is565) opt.inPreferredConfig = Bitmap.Config.RGB_565;
      else opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
      ImageCache.setImage(imgname, BitmapFactory.decodeResource(sender.getResources(), 
          rscid, opt));
    }
    return ImageCache.getImage(imgname);
  }
  
  /**
   * Decodes the file at full size, with no sampling, and caches it under imgname. The rule for
   * forceReplace is the same as in the sampled loaders below.
   */
  public static Bitmap getCachedBitmapWithFileScaleUnChanged(String fname, String imgname,
      boolean forceReplace) {
    boolean mustset = false;
    // forceReplace only matters when an entry exists. The old bitmap is deleted before the file is
    // decoded again.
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
  
  /**
   * Loads a file scaled down by an integer sample size, caches it under imgname and returns the
   * cached bitmap.
   */
  public static Bitmap getCachedBitmapWithFile(String fname, String imgname,
      boolean forceReplace) {
    boolean mustset = false;
    if (ImageCache.hasImage(imgname)) {
      if (forceReplace) {
        mustset = true;
        ImageCache.deleteImage(imgname);
      }
    } else mustset = true;
    if (mustset) {
      // read the bounds first to pick a sample size that fits 380x420
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(fname, options);
      // Each axis gets (int)(size / limit) + 1, and the larger wins. A 1000x1200 file gives
      // (int)(2.63)+1 = 3 and (int)(2.86)+1 = 3, so scale is 3. A 380x420 file still gives 2,
      // because the +1 is always added.
      int scalew = (int)((double)options.outWidth/(double)380)+1;
      int scaleh = (int)((double)options.outHeight/(double)420)+1;
      int scale = scalew>=scaleh ? scalew : scaleh;
      options.inJustDecodeBounds = false;
      options.inSampleSize = scale;
      
      Bitmap bmp0 = BitmapFactory.decodeFile(fname, options);
      // A failed decode returns null without caching anything. With forceReplace the old entry was
      // already deleted, so imgname then has no entry at all.
      if (bmp0==null) return null;
      ImageCache.setImage(imgname, bmp0);
    }
    return ImageCache.getImage(imgname);
  }
  
  /**
   * Same as getCachedBitmapWithFile, but it sizes for 640x800 instead of 380x420.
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
      // Same rule with a 640x800 limit. A 1280x1600 file gives (int)(2.0)+1 = 3 and (int)(2.0)+1 =
      // 3, so scale is 3.
      int scalew = (int)((double)options.outWidth/(double)640)+1;
      int scaleh = (int)((double)options.outHeight/(double)800)+1;
      int scale = scalew>=scaleh ? scalew : scaleh;
      options.inJustDecodeBounds = false;
      options.inSampleSize = scale;
      
      Bitmap bmp0 = BitmapFactory.decodeFile(fname, options);
      // A failed decode returns null and caches nothing, the same as in getCachedBitmapWithFile.
      if (bmp0==null) return null;
      ImageCache.setImage(imgname, bmp0);
    }
    return ImageCache.getImage(imgname);
  }
  
  public static void deleteCachedBitmap(String imgname) {
    ImageCache.deleteImage(imgname);
  }
  
  /**
   * Loads the share settings into the static SharePhoto fields and creates stored defaults on
   * first use.
   */
  public static void checkSharePhotoSettings(Activity sender) {
    SharedPreferences prefs = 
        sender.getSharedPreferences("VelvaVan.ZombieBooth.photoSharing.plist",
        Context.MODE_PRIVATE);
    // The save flag serves as the marker that settings were stored before. If only the other keys
    // exist, every value is reset and written back.
    if (prefs.contains("key.share.photo.save.on")) {
      SharePhotoSaveOn = prefs.getBoolean("key.share.photo.save.on", false);
      SharePhotoEmailOn = prefs.getBoolean("key.share.photo.email.on", false);
      SharePhotoEmailAddresses = prefs.getString("key.share.photo.email.addresses", "");
      SharePhotoTwitterValid = prefs.getBoolean("key.share.photo.twitter.valid", false);
      SharePhotoTwitterOn = prefs.getBoolean("key.share.photo.twitter.on", false);
      // Sharing to Twitter stays off unless the account is marked valid, whatever the stored flag
      // says.
      if (!SharePhotoTwitterValid) SharePhotoTwitterOn = false;
      SharePhotoFacebookValid = prefs.getBoolean("key.share.photo.facebook.valid", false);
      SharePhotoFacebookOn = prefs.getBoolean("key.share.photo.facebook.on", false);
      // The same rule applies to Facebook: it is on only if it is valid.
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
}
