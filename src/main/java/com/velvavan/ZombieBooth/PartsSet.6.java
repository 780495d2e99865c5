package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class PartsSet {
	
	//flg
	public static boolean AppInstalledHauntedBoothi = false;	
	public static boolean AppInstalledHauntedBoothFreei = false;
	public static boolean AppInstalledHauntedBoothAUi = false;
	public static boolean AppInstalledAlienAvatari = false;
	public static boolean AppInstalledVampireBoothi = false;
	public static boolean AppInstalledHourFace = false;
	public static boolean AppInstalledPhotoSpeak = false;
	public static boolean AppInstalledMustacheBooth = false;
	public static boolean AppInstalledMillionFace = false;
	public static boolean AppInstalledVelvaVan = false;
	
	public static Hashtable<String,String> FaceTable = null;
	public static int FaceListNum = 0; 
	
	public static String itemsDirectory = null;
	
	public static Hashtable<String,Integer> ItemsStatusList = new Hashtable<String,Integer>();
	
	public static int allSSPItemNum = 0;
	public static String[] SSPItemNames = null;
	
	public static List<HashMap<String,Object>> sspItemDictionaryArray = new ArrayList<HashMap<String,Object>>();
	public static int sspOwnedItemIndexNum = 0;
	public static int sspNotOwnedItemIndexNum = 0;
	public static int[] sspOwnedItemIndexArray = null;
	public static int[] sspNotOwnedItemIndexArray = null;

	public static int[] sspItemsOnOff = null;
	public static ImageView[] sspItemReds = null;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	/// load items : on the reflect process
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void initSSPItems(Activity sender) {
		AssetManager assetman = sender.getAssets();
		byte[] readBytes = new byte[64];
		// Every array is sized from allSSPItemNum, which must be set before this call; 0 gives
		// empty arrays and no work.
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
			// Unboxing requires ItemsStatusList to hold "key.items.list.sp1"+i for every i; the
			// index is appended with no separator, so i=12 reads "key.items.list.sp112". A status
			// value of 0 or less counts as owned.
			int price0 = (Integer)ItemsStatusList.get(oldkey);
			own = (price0<=0) ? 1 : 0;
			// price : use price.txt file
			SSPItemNames[i] = getNumberedDirname("ssp",i);
			String plistname = "VelvaVan.ZombieBooth."+SSPItemNames[i]+".plist";
			SharedPreferences pref = sender.getSharedPreferences(plistname, Activity.MODE_PRIVATE);
			// Values stored by an earlier run override the computed ones: iik stays 0 unless a
			// stored value is 0 or more, and own keeps the status-list result when the key is
			// absent or stored negative.
			int rd_iik = pref.getInt("key.item.dic.index.in.kind", -1);
			int rd_own = pref.getInt("key.item.dic.own", own);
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
			// Opening and closing each file only tests that it exists. edpr11 is checked first, so
			// when both exist dpk is 4; neither gives 2.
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
			dict.put("key.item.dic.how.to.get", price);
			dict.put("key.item.dic.iap.id", SSPItemNames[i]);
			dict.put("key.item.dic.layer.id", ln);
			dict.put("key.item.dic.draw.parts.kind", dpk);
			dict.put("key.item.dic.own", own);
			dict.put("key.item.dic.index.in.kind", iik);
			// This appends rather than replaces, while later methods read entries 0 to
			// allSSPItemNum-1, so the list is expected to be empty when this runs.
			sspItemDictionaryArray.add(dict);
			//pref
			SharedPreferences.Editor epref = sender.getSharedPreferences(plistname, Activity.MODE_PRIVATE).edit();
			epref.putInt("key.item.dic.layer.id", ln);
			epref.putInt("key.item.dic.draw.parts.kind", dpk);
			epref.putInt("key.item.dic.index.in.kind", iik);
			epref.putInt("key.item.dic.how.to.get", price);
			epref.putString("key.item.dic.iap.id", SSPItemNames[i]);
			epref.putInt("key.item.dic.own", own);
			// commit writes synchronously, so the file is updated before the next item is handled.
			epref.commit();
			Log.e("initSSPItems","index "+i+" : "+ln+" "+dpk+" "+iik+" "+price+" "+SSPItemNames[i]+" "+own);
		}
	}
	public static void getOwnAndNotOwnItemsArray() {
		sspOwnedItemIndexNum = 0;
		sspNotOwnedItemIndexNum = 0;
		for (int i=0; i<allSSPItemNum; i++) {
			HashMap<String,Object> dict = sspItemDictionaryArray.get(i);
			int how = (Integer)dict.get("key.item.dic.how.to.get");
			int own = (Integer)dict.get("key.item.dic.own");
			if (1 < own) {
				sspOwnedItemIndexArray[sspOwnedItemIndexNum++] = i;
			} else {
				sspNotOwnedItemIndexArray[sspNotOwnedItemIndexNum++] = i;
			}
		}
	}
	
	/**
	 * Rebuilds each in-memory entry from its preferences file, so initSSPItems must have filled
	 * SSPItemNames and the list first. Missing keys become -1 and a null iap id, and app flags can
	 * only raise own to 1.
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
		HashMap<String,Object> dict = sspItemDictionaryArray.get(index);
		dict.put("key.item.dic.own", 1);
	}
	
 
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	/// ItemsStatusList
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void updateItemsStatusListWithItemIndex(int itemkind, int itemindex, Activity sender) {
		// key
		SharedPreferences.Editor epref = sender.getSharedPreferences("VelvaVan.ZombieBooth.ItemsStatusList.plist", Activity.MODE_PRIVATE).edit();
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
			// Every kind other than 0, 1, 3, 4, 5 and 7, including 2 and 6, writes under the sp1
			// prefix.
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
	 * Every key for indexes below each Const count must exist in ItemsStatusList; one missing
	 * entry stops the method before commit, so nothing is written.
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
		// Returns the index before the increment: with FaceListNum 3 it writes "zdata_3", stores
		// znum 4 and returns 3. FaceTable must already be non-null.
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

	public static TranslateAnimation transShowTop;
	public static TranslateAnimation transHideTop;
	public static TranslateAnimation transShowBtm;
	public static TranslateAnimation transHideBtm;
	public static AlphaAnimation fadeIn;
	public static AlphaAnimation fadeOut;
	
	public static void initTranslateAnimation() {
		// 移動の分 Show>>0(#0,#0) >> 1(#0,#-1)
	    transShowTop = new TranslateAnimation(
	    		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	    		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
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
	 * Average of the two touch points' displacements: moves of (10,0) and (20,4) give (15,2).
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
	public static float zoomValueAtMove(float sx0,float sy0,float sx1,float sy1,float ex0,float ey0,float ex1,float ey1){
		float lx0,ly0,lx1,ly1,len0,len1;
		// 二点間の距離
      lx0 = sx1 - sx0;
      ly0 = sy1 - sy0;
      lx1 = ex1 - ex0;
      ly1 = ey1 - ey0;
      len0 = (float) Math.sqrt((double) ((lx0*lx0) + (ly0*ly0)));
      len1 = (float) Math.sqrt((double) ((lx1*lx1) + (ly1*ly1)));
      
      // Ratio of end distance to start distance: 100 to 150 gives 1.5. A start distance under
      // 0.0001 returns 1 rather than dividing by nearly zero.
      return (len0 < 0.0001)? 1f: (len1 / len0);
	}
	public static float angleBetweenLinesInRadians(float[] sp0,float[] sp1,float[] ep0,float[] ep1){
		return angleBetweenLinesInRadians(sp0[0],sp0[1],sp1[0],sp1[1],ep0[0],ep0[1],ep1[0],ep1[1]);
	}
	/**
	 * Takes the cross product over the product of lengths and negates it, giving minus the sine of
	 * the turn from A to B. Example: A=(1,0), B=(0,1) gives value -1 and about -1.5708. Because
	 * asin only returns -pi/2 to pi/2, turns past 90 degrees fold back.
	 */
	public static float angleBetweenLinesInRadians(float sx0,float sy0,float sx1,float sy1,float ex0,float ey0,float ex1,float ey1){
		double Ax,Ay,Bx,By;
		double work;
		double value,angle;
		
		Ax = sx1 - sx0;
		Ay = sy1 - sy0;
		Bx = ex1 - ex0;
		By = ey1 - ey0;
		
		work = (double) (  (Ax * Ax) + (Ay * Ay) )
                * (  (Bx * Bx) + (By * By) );
		
		value = -((Ax * By) - (Ay * Bx)) / Math.sqrt(work);
		// Rounding can push the ratio just past 1 in size, which would make asin return NaN. A
		// zero-length segment makes work 0 and value NaN, and NaN passes both clamps.
		value = (value < -1.0f) ? -1.0f : value;
		value = (value > 1.0f) ? 1.0f : value;
		angle = Math.asin(value);
		
		return (float)angle;
	}
	
	/**
	 * Outer index is the kind, 0 to 7; each inner array stays null until it is assigned.
	 */
	public static Bitmap[][] itemThumbBitmaps = new Bitmap[8][];
	public static Bitmap getItemThumbImage(int kind, int index) {
		return itemThumbBitmaps[kind][index];
	}
}
