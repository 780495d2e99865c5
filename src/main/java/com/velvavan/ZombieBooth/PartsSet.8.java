package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.RelativeLayout;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class PartsSet {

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
	    	
	    	// Prices from 9999990 up are codes that pick an icon instead of drawing a number; only
	    	// lower values get a price label.
	    	if(price < 9999990){
	    		//price label: the number drawn onto the price base
		    	bmp1 = getCachedBitmap(R.drawable.bg_price, "imagacache.key.price.num.base", false, sender);
				w1 = bmp1.getWidth();
				h1 = bmp1.getHeight();

				bmp2 = getNumberBitmap(price);
				int w2 = bmp2.getWidth();
				int h2 = bmp2.getHeight();

				// The number is scaled to the base's full height and centred horizontally.
				// Example: base 100x40, number 60x20 gives wid 120 and offx -10; the blend clips
				// the overhang.
				hei = (int)(1.0f * (float)h1);
				wid = (int)((float)hei * (float)w2/(float)h2);

				offx = (int)(0.5f*(float)(w1 - wid));
				offy = (int)(0.5f*(float)(h1 - hei));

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

				bmp2 = bmp0.copy(Bitmap.Config.ARGB_8888, true);
				blendItemThumbBmps(bmp2,bmp0,bmp1,w0,h0,w1,h1,offx,offy,wid,hei,false);
				bmp0 = bmp2;//merge
	    	}
	    	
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
    	hei = (int)((float)h0 * 0.4f);
    	
    	int extend = 0;
    	offx = w0 - wid + extend;
    	offy = -extend;
    	w1 = bmp1.getWidth();
    	h1 = bmp1.getHeight();
    	bmp2 = bmp0.copy(Bitmap.Config.ARGB_8888, true);
    	blendItemThumbBmps(bmp2,bmp0,bmp1,w0,h0,w1,h1,offx,offy,wid,hei,true);

		// itemThumbBitmaps[itemid] must already be allocated with more than index entries.
		itemThumbBitmaps[itemid][index] = bmp2;
	    }

	private static Bitmap embossBitmapDll(String dllname,boolean addnew,Activity sender){
         	
    		AssetManager assetman = sender.getAssets();
			Bitmap bmp0 = null ;

    		try {
    			InputStream ist;
    			ist = assetman.open(dllname);
    			byte[] buf = new byte[67584];
                int len = ist.read(buf);
    			byte[] jpgd = Tools.decodeDllm(buf, len);
    			int jpgdsize = jpgd.length;
    			bmp0 = BitmapFactory.decodeByteArray(jpgd, 0, jpgdsize);
    			
    			ist.close();
    		} catch (IOException e) {
    			return null;
    		}

			int w = bmp0.getWidth();
			int h = bmp0.getHeight();

			// Drawing goes into bmp1 while reading from the separate copy bmpsrc.
			Bitmap bmp1 = bmp0.copy(Bitmap.Config.ARGB_8888, true);

			int w1 = bmp1.getWidth();
			int h1 = bmp1.getHeight();

			if(addnew){
				int w2,h2;
 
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
     * Scales bmp1 to wid x hei by nearest-neighbour sampling and blends it over bmp0 at
     * (offx,offy), writing into bmp2. Pixels landing outside w0 x h0 are skipped, so overlays may
     * hang off any edge. Callers pass a copy of bmp0 as bmp2, so reads are never affected by
     * earlier writes.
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
                	if(blenda){
            			// Example with a0=255 and a1=128: (127*255 + 128*128) >> 8 = 48769 >> 8 =
            			// 190.
            			a2 = ((255 - a1) * a0 + a1*a1) >> 8;
                	}else{
            			// Without blenda the result takes the overlay's alpha and drops the base
            			// alpha.
            			a2 = (a1);
                	}
            		
            		// Weights sum to 255 but the shift divides by 256. Example with r0=200, r1=0,
            		// a1=128: (127*200) >> 8 = 99. Alpha 0 and 255 take the branches above, so
            		// those pixels copy through exactly.
            		r2 = (((255 - a1) * r0) + (a1 * r1)) >> 8;
                	g2 = (((255 - a1) * g0) + (a1 * g1)) >> 8;
                	b2 = (((255 - a1) * b0) + (a1 * b1)) >> 8;
                }
                
                int p2 = (a2 << 24) + (r2 << 16) + (g2 << 8) + (b2 << 0);
                bmp2.setPixel(p1x, p1y, p2);
    		}
    	}

	
	}

    public static boolean dateUpdated = false;
    public static boolean justAfterInstallation = true;

/**
 * Compares calendar days in the default time zone. dateUpdated is true only when a stored date
 * exists and differs; on the first run today is stored without raising the flag.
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

	public static long previousTimeMillis=0;
    public static boolean startupAtFirst=true;
    public static boolean startupInstructionVirus=true;
    public static boolean startupInstructionCoin = true;
    /**
     * On the first run all startup flags are set and the current time is stored. Later runs only
     * read the stored time, and nothing here refreshes it.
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
		// Writes the field previousTimeMillis, not the clock, so callers set the field first.
		eprefs.putLong(prefsKey,previousTimeMillis);
		eprefs.commit();

    }   
    
	public static long previousVirusTimeMillis = 0;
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
		// Writes the field previousVirusTimeMillis; callers set it before calling.
		eprefs.putLong(prefsKey,previousVirusTimeMillis);
		eprefs.commit();

    }

    public static Hashtable<String,Integer> VolatilePurchaseHistoryTable=null;
    /**
     * These three arrays are parallel and must keep the same length and order.
     */
    public static final String[] VolatileItemIDs =
    	{"coins_2400pm","coins_5500pm","coins_12000pm","coins_32000pm","virus_10pm","virus_30pm"};
    public static final int[] VolatileItemQuantities = new int[]
    	{2400,5500,12000,32000,10,30};
    public static int[] VolatileItemShotages = new int[VolatileItemIDs.length];
    
    /**
     * An ID with no stored value counts as 0 purchases.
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
     * Read, add, write, then mirror into the table. checkVolatilePurchaseHistory must run first,
     * because VolatilePurchaseHistoryTable is dereferenced here.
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

    public static Hashtable<String,Integer> VolatilePurchaseDatabaseTable=null;
    /**
     * VolatilePurchaseDatabaseTable must be filled before this call. Keys are matched to item IDs
     * ignoring case, and several matching keys add up. Example: store total 3 for coins_2400pm,
     * local history 1, so shortage 2 credits 4800 coins and raises history to 3; a second run then
     * finds no shortage.
     */
    public static void checkShortageOfVolativeItems(Activity sender){
    	
    	//アイテムID、必要数
		String[] keys = VolatileItemIDs;

		int[] db_nums = new int[keys.length];
		int[] app_nums = new int[keys.length];

		for(int i=0;i<keys.length;i++)db_nums[i]=0;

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
				

				// Indices 0-3 of VolatileItemIDs are coin packs and 4-5 are virus packs; this
				// split depends on the array order.
				if(i <= 3){
					//coins処理
					Coins += addamount;
					coinsadded += addamount;
				
				}else{
					//ウイルス処理	
					Virus += addamount;
					virusadded += addamount;
	    		}

				// Balances are saved before the history grows, in each iteration, so every credit
				// is persisted together with its history increase.
				updateBilledItemsState(sender);
				addVolatilePurchaseHistory(keys[i],VolatileItemShotages[i],sender);
    		}
    	}
		
		// sender must be an AppMain or this cast throws.
		AppMain appmain = (AppMain)sender;
		appmain.volatileFixResult(coinsadded, virusadded);

    }

    public static boolean GPIAP_INITIALIZED=false;
    public static void checkGPIAPinitialized(Activity sender){
    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.GPIAPinitialized.plist", Activity.MODE_PRIVATE);
		String prefsKey = "key.gpiap.initialized";

    	if(prefs.contains(prefsKey)){
    		// A missing key means false.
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
    public static boolean GPIAP_PAYED=false;
    public static void checkGPIAPpayed(Activity sender){
    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.GPIAPpayed.plist", Activity.MODE_PRIVATE);
		String prefsKey = "key.gpiap.payed";

    	if(prefs.contains(prefsKey)){
    		// A missing key means false.
    		GPIAP_PAYED = prefs.getBoolean(prefsKey,false);

    	}else{
    		//don't have;
    		GPIAP_PAYED = false;
    	}

    }
    public static void markGPIAPpayed(Activity sender){

    	GPIAP_PAYED = true;
    	SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.GPIAPpayed.plist",Activity.MODE_PRIVATE);
		SharedPreferences.Editor eprefs = prefs.edit();
		String prefsKey = "key.gpiap.payed";
		eprefs.putBoolean(prefsKey, GPIAP_PAYED);
		eprefs.commit();

    }
    
    public static void purchaseComplete(String itemId,Activity sender) {
    }

    /**
     * Only the outer array is fixed here; each row is allocated per item elsewhere.
     */
    public static Bitmap[][] itemThumbBitmaps = new Bitmap[8][];//上限は決まっている
    
    public static RelativeLayout.LayoutParams getRLLParams(float w,float h,float refsize,float refscreensize){

        // Converts reference units to screen pixels. Example: w=100, refsize=640,
        // refscreensize=1080 gives 168.
        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams((int)(refscreensize*w/refsize),(int)(refscreensize*h/refsize));
    	return rll;
    }
    
    public static void setMatrix(Matrix m,float a,float b,float c,float d,float tx,float ty){
	    	// Android Matrix value order is row-major, so x' = a*x + b*y + tx and y' = c*x + d*y +
	    	// ty.
	    	float[] matval = {a,b,tx,c,d,ty,0,0,1};
	    	m.setValues(matval);
	    }
    
    /**
     * Row-major 3x3 product, so m0 is applied to points first and m1 second. The result is built
     * in a separate array, so dst may be the same object as m0 or m1.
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

    public static int Coins;
    public static int Virus;
    public static boolean VirusInfinite;
    
    public static void googlePlayBuyCoins(int coinid,Activity sender){
    }

    public static void googlePlayBuyVirus(Activity sender){
    }

	public static void checkBilledItemsState(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.ZombieBooth.BilledItemsState.plist", Activity.MODE_PRIVATE);
		String prefsKey = "key.billed.item.virus";
		
		// Only the presence of the virus key decides whether stored values are used; otherwise
		// defaults of 3 virus and 500 coins are written immediately.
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
	 * All three balances are written in one commit.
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

}
