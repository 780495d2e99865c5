package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class PartsSet
{
    public static boolean itemsStatusListInitialized = false;
    public static String itemsDirectory = null;
    public static Hashtable<String, Integer> ItemsStatusList = new Hashtable<String, Integer>();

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
		
		// Every item and price path below is built under this directory, one numbered subdirectory
		// per item, such as itemFilesDirectory + "/eye" with index i.
		itemsDirectory = itemFilesDirectory;
		
		{  // count items (max MAXITEMNUM)
			assetman = sender.getAssets();
			
			// The count for each category is the first index whose price.txt cannot be opened.
			// Numbering must be contiguous from 0, because items after a gap are never counted.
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

				// Asset folder "eye" feeds ItemNumEyesOut and "eyebase" feeds ItemNumEyesIn. The
				// price arrays and key prefixes below follow the same pairing.
				int eyeoutnum = itemnum_eye;
				int eyeinnum = itemnum_eyebase;
				int mouthnum = itemnum_mouth;
				int scarnum = itemnum_scar;
				int spnum = itemnum_sp;
				int sspnum = itemnum_ssp;
				int skinnum = itemnum_skin;

				Const.ItemNumSp0 = spnum;
				Const.ItemNumSp1 = sspnum;
				
				// ItemNumSp starts out as the sp count, not the ssp count.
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
					// Each price.txt gets one read of at most 64 bytes, and only those len bytes
					// are parsed. len is -1 for an empty file.
					byte[] readBytes = new byte [64];
				
					// An IOException here breaks the loop, so this item and every later one in the
					// category keep a default price of 0. The stream is left unclosed on that
					// path.
					for (i = 0; i < itemnum_eye; i++) {
					    	nameStr = getNumberedDirname (itemFilesDirectory + "/eye", i);
					    	pricefile = nameStr + "/price.txt";
					    	
					    	try {	
					    		assetstr = assetman.open(pricefile);
					    		len = assetstr.read(readBytes);
					    		
					    		price_val = getNumberFromByteBuffer(readBytes, len);
					    		Log.e("CHECK ITEMS LIST", "eye " + i + " def price = " + price_val);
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
					SharedPreferences pref = sender.getSharedPreferences("VelvaVan.ZombieBooth.ItemsStatusList.plist", 0);

					{ // check pref existence
						// Whether a saved list exists depends only on skin key 0. If there are no
						// skin items, that key is never written, so every run takes the
						// initialization branch.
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
						// Merge rule, the same for all seven categories: a stored 0 is kept, any
						// stored nonzero value is replaced by the current default from the assets,
						// and a missing key gets the default and marks the list dirty. Example:
						// stored 150 with an asset price of 200 gives 200, and stored 0 gives 0.
						for (i = 0; i < itemnum; i++) {
							key = keypref + i;
							if (pref.contains(key)) {
								price = pref.getInt(key, 0);
								if (price == 0) {
									ItemsStatusList.put(key, price);
								} else {
									ItemsStatusList.put(key, skin_def_prices[i]);
								}
							} else {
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

						// The list is written back only when at least one key was missing.
						// Replacing a nonzero price does not set isdirty.
						if (isdirty) {
							updateItemsStatusList(sender);
						}
						
					} else {  // List not Saved yet, treat as initialization
						SharedPreferences.Editor epref;
						String key, keypref;
						int itemnum, value;
						
						// Opens the same preferences file as pref above. Every default price,
						// including 0, is stored for every counted item.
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

						// commit() writes synchronously and blocks until the data is stored.
						epref.commit();  // commit here as initialization
					}
				}
			}
		}
		
		// ItemsStatusList is not cleared first, so a later call overwrites the same keys. Entries
		// for items that no longer exist stay in it.
		itemsStatusListInitialized = true;
		
		// Keep the full ssp count before Const.ItemNumSp1 is zeroed. initSSPItems runs after the
		// zeroing and sees 0.
		allSSPItemNum = Const.ItemNumSp1;
		Const.ItemNumSp1 = 0;
		initSSPItems(sender);
		
	} // End of checkItemsStatusList


	/**
	 * Bounds sspItemsOnOff. The SSP methods below assume sspItemsOnOff has at least this many
	 * entries whenever it is nonzero.
	 */
	public static int allSSPItemNum = 0;
	public static int[] sspItemsOnOff = null;
	
	public static int sspIndexSaved = -1;
	
	/**
	 * Saves the first index whose flag is 1, or -1 if none is on. Only one saved index is kept, so
	 * any later flags that are on are not saved.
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
	 * Clears every flag, then turns on only the saved index, and only if it is still below
	 * allSSPItemNum. A saved -1 leaves all flags off.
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
	
	/**
	 * Turns every flag off without touching sspIndexSaved, so a later resumeSSPIndex can still
	 * restore the saved index.
	 */
	public static void clearSSPItems() {
		for (int i = 0; i < allSSPItemNum; i++) {
			sspItemsOnOff[i] = 0;
		}
	}
		

} // End of PartsSet class
