package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.facebook.Session;
import java.util.List;
import java.util.Locale;

public class PartsSet {

	static public boolean AppInstalledHauntedBoothi = false;
	static public boolean AppInstalledHauntedBoothFreei = false;
	static public boolean AppInstalledHauntedBoothAUi = false;
	static public boolean AppInstalledAlienAvatari = false;
	static public boolean AppInstalledVampireBoothi = false;
	static public boolean AppInstalledHourFace = false;
	static public boolean AppInstalledMustacheBooth = false;
	static public boolean AppInstalledMillionFace = false;
	static public boolean AppInstalledVelvaVan = false;
	
	static public int AppNewInstallationCount = 0;
	static public boolean NewInstalledHBi = false;
	static public boolean NewInstalledAAi = false;
	static public boolean NewInstalledVBi = false;
	static public boolean NewInstalledHFi = false;
	static public boolean NewInstalledMBi = false;
	static public boolean NewInstalledPSi = false;
	static public boolean NewInstalledMFi = false;
	static public boolean NewInstalledMPi = false;

	static public boolean coinConsumptionConfirmed = false;

	/**
	 * Index 0 holds the hourly bonus and index 1 the daily one. timeBonusStateApp rows use the
	 * same layout.
	 */
	static public boolean[] timeBonusStateMain = new boolean[2]; //bonus present for hourly and daily
	static public boolean[][]  timeBonusStateApp = {
			{false,false},
			{false,false},
			{false,false},
			{false,false},
			{false,false},
			{false,false},
			{false,false},
			{false,false}
	};//bonus present for hourly and daily
	/**
	 * Eight slots, matching the eight rows of timeBonusStateApp. Only slots 0 to 4 are filled by
	 * processInstallationBonus.
	 */
	static public boolean[] installBonusStateApp = new boolean[8];
	

	/**
	 * Clears the per-run "new" flags and count, then scans installed packages. A package counts as
	 * new only the first time it is ever seen, because markInstallationOfPackage persists that
	 * sighting across launches.
	 */
	public static void checkInstallations(Activity sender){
		
		// These resets must come before the scan. Otherwise flags left over from an earlier call
		// would be counted again.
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
		// GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their data,
		// so those count as present.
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
				// The installed flags are only ever set to true here. Nothing in this class sets
				// them back to false, so they stay true for the life of the process.
				AppInstalledAlienAvatari = true;
				if(markInstallationOfPackage(pkgname, sender)){
					AppNewInstallationCount++;
					NewInstalledAAi = true;
				}
			}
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
		SharedPreferences prefs = sender.getSharedPreferences(
				"VelvaVan.ZombieBooth.allinstall.plist", 0);

		if (true == prefs.contains(packagename)) {

			return true;
		}
		return false;
	}

	
	//returns true if any new installation bonus was granted
	public static boolean processInstallationBonus(Activity sender){
		boolean newInstalled = false;

		if(NewInstalledAAi == true){
			installBonusStateApp[0] = true;
			NewInstalledAAi = false;
			
			newInstalled = true;
			// Persists the slot right away, so the granted bonus survives a restart even if a
			// later step fails.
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
		// A missing key and a stored false both leave the flag false.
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
		// The in-memory flag is set before the commit, so callers see true even if the write
		// fails.
		coinConsumptionConfirmed = true;
		eprefs.commit();
	}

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
	
	public static void checkInstallBonusStateApp(int index, Activity sender){
		// Same per-index file scheme as the time bonus, with index limited to 0 to 7.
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
	 * Renders a number as white bold sans-serif text at size 23 and caches it per number. Later
	 * calls for the same number skip all drawing.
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
			// Height uses the full font extent, not this text's bounds, so every number image has
			// the same height.
			int fmHeight = (int) (Math.abs(fm.top) + fm.bottom);
			int margin = 1;
			
			// Width is the truncated text width plus a 1 px margin on each side. A measured width
			// of 26.7 gives 26 + 2 = 28 px.
			image = Bitmap.createBitmap (mtw+(margin*2), fmHeight+(margin*2), Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas (image);
			// The baseline sits at the ascent plus the margin, so glyph tops start 1 px below the
			// image edge.
			cv.drawText (txt, margin, Math.abs (fm.ascent) + margin, paint);
			ImageCache.setImage(imgname, image);
			// Returns whatever the cache now holds under this name, not necessarily the local
			// bitmap.
			image = ImageCache.getImage(imgname);

		}

		return image;


	}

	/**
	 * The cache key is imgname alone, not rscid. Two calls with the same name but different
	 * resources return the first image drawn.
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
	
	//Cached
	static public boolean LocaleIsJapan = false;
	public static void checkLocale(){
		Locale locale = Locale.getDefault();
		Locale.getDefault().getDisplayLanguage();
		// Locale.JAPAN matches only ja_JP and Locale.JAPANESE only the bare "ja" locale. Japanese
		// paired with any other country, or with a variant, leaves the flag false.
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
		
		Session activeSession = Session.getActiveSession();
		// Reuses the active session unless it is absent or closed. Only then is a new one built
		// and made the active session.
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
