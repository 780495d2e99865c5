package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class PartsSet {

	/**
	 * Read only by initSSPItemThumbImages, so these must be set before it runs.
	 */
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

	/**
	 * Keys are a set prefix followed by the item number, for example "key.items.list.mouth12".
	 * Values are prices.
	 */
	public static Hashtable<String, Integer> ItemsStatusList =
			new Hashtable<String, Integer>();

	public static int allSSPItemNum = 0;

	public static List<HashMap<String, Object>> sspItemDictionaryArray =
			new ArrayList<HashMap<String, Object>>();

	/**
	 * One row per item kind, indexed by kind. Only kinds 0, 1, 2, 5 and 6 are allocated, in
	 * initItemThumbImages. A row is null until then and again after deleteItemThumbImages.
	 */
	public static Bitmap[][] itemThumbBitmaps;
	static {
		itemThumbBitmaps = new Bitmap[8][];
	}

	// Items flagged as new in each set: count and indexes
	private static int numSpNew = 2;
	private static int numSspNew = 1;
	private static int numEyeInNew = 0;
	private static int numEyeOutNew = 0;
	private static int numMouthNew = 1;
	private static int numScarNew = 0;
	private static int numSkinNew = 0;
	/**
	 * Each index is counted within its own set, not as a row slot. Only the first num*New entries
	 * are read, so a null array is never touched while its count is 0.
	 */
	private static int[] indexSpNew = {12, 13};
	private static int[] indexSspNew = {4};
	private static int[] indexEyeInNew = null;
	private static int[] indexEyeOutNew = null;
	private static int[] indexMouthNew = {12};
	private static int[] indexScarNew = null;
	private static int[] indexSkinNew = null;

	/**
	 * Rebuilds a single thumbnail slot in a row that initItemThumbImages has already allocated.
	 * kind picks the row and deletePart is the slot within it. Other kinds do nothing.
	 */
	public static void updateItemThumbImage(int kind, int deletePart, Activity sender) {
		if (kind == 2) {
			if (deletePart < Const.ItemNumEyesIn) {
				String key, dirname, imgpath;
				int lindex;
				int price;
				String item = "eyebase";
				String keyhdr = "key.items.list.eyes.in";
				lindex = deletePart;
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
				// Unboxing throws NullPointerException if the key is absent. ItemsStatusList must
				// hold a price for every item index.
				price = (Integer)ItemsStatusList.get(key);
				// Zero-pads the index to five digits: 7 gives "eyebase00007", and 42 gives
				// "eyebase00042".
				if (lindex < 10) {
					dirname = item + "0000" + lindex;
				} else if (lindex < 100) {
					dirname = item + "000" + lindex;
				} else {
					dirname = item + "00" + lindex;
				}
				imgpath = "zbitem_dll/" + dirname + "/thumb.dll";
				// A positive price goes to the priced loader, which gets the slot index. Otherwise
				// the slot is assigned here directly.
				if (price > 0) {
					Log.e("colling setpricedbitmapstothumbarraydll", "0 : imgpath = "+imgpath);
					setPricedBitmapsToThumbArrayDll(kind, deletePart, price, imgpath, addnew, sender);
				} else {
					itemThumbBitmaps[kind][deletePart] = embossBitmapDll(imgpath, addnew, sender);
				}
			}
			// The eye-in branch above has already handled this slot, so stop here rather than also
			// treating it as an eye-out item.
			if (deletePart < Const.ItemNumEyesIn) return;
			// Eye-out items are stored after the eye-in items
			String item = "eye";
			String keyhdr = "key.items.list.eyes.out";
			// Eye-out slots follow the eye-in ones, so the item number is the slot minus
			// Const.ItemNumEyesIn.
			int lindex = deletePart - Const.ItemNumEyesIn;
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
			int price = (Integer)ItemsStatusList.get(key);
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
				setPricedBitmapsToThumbArrayDll(kind, deletePart, price, imgpath, addnew, sender);
			} else {
				itemThumbBitmaps[kind][deletePart] = embossBitmapDll(imgpath, addnew, sender);
			}
		} else	if (kind == 6) {
			if (deletePart < Const.ItemNumSp0) {
				String key, dirname, imgpath;
				int lindex;
				int price;
				String item = "sp";
				String keyhdr = "key.items.list.sp0";
				lindex = deletePart;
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
				price = (Integer)ItemsStatusList.get(key);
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
					setPricedBitmapsToThumbArrayDll(kind, deletePart, price, imgpath, addnew, sender);
				} else {
					itemThumbBitmaps[kind][deletePart] = embossBitmapDll(imgpath, addnew, sender);
				}
			}
			// Sets at or past Const.ItemNumSp0 are SSP items, renumbered from 0. For example, with
			// ItemNumSp0 = 20, set 24 gives lindex 4, which matches indexSspNew. This is the only
			// place that flag takes effect, since initSSPItemThumbImages always passes addnew
			// false.
			if (deletePart < Const.ItemNumSp0) return;
			// SSP items are stored after the SP items
			String item = "ssp";
			// Unlike initSSPItemThumbImages, this path takes the price from ItemsStatusList and
			// looks at neither the ownership entry nor the install flags.
			String keyhdr = "key.items.list.sp1";
			int lindex = deletePart - Const.ItemNumSp0;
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
			int price = (Integer)ItemsStatusList.get(key);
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
				setPricedBitmapsToThumbArrayDll(kind, deletePart, price, imgpath, addnew, sender);
			} else {
				itemThumbBitmaps[kind][deletePart] = embossBitmapDll(imgpath, addnew, sender);
			}
		} else if (kind == 0) {
			String key, dirname, imgpath;
			int lindex;
			int price;
			String item = "skin";
			String keyhdr = "key.items.list.sk";
			lindex = deletePart;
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
			price = (Integer)ItemsStatusList.get(key);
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
				setPricedBitmapsToThumbArrayDll(kind, deletePart, price, imgpath, addnew, sender);
			} else {
				itemThumbBitmaps[kind][deletePart] = embossBitmapDll(imgpath, addnew, sender);
			}
		} else if (kind == 1) {
			String key, dirname, imgpath;
			int lindex;
			int price;
			String item = "mouth";
			String keyhdr = "key.items.list.mouth";
			lindex = deletePart;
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
			price = (Integer)ItemsStatusList.get(key);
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
				setPricedBitmapsToThumbArrayDll(kind, deletePart, price, imgpath, addnew, sender);
			} else {
				itemThumbBitmaps[kind][deletePart] = embossBitmapDll(imgpath, addnew, sender);
			}
		} else if (kind == 5) {
			String key, dirname, imgpath;
			int lindex;
			int price;
			String item = "scar";
			String keyhdr = "key.items.list.scar";
			lindex = deletePart;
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
			price = (Integer)ItemsStatusList.get(key);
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
				setPricedBitmapsToThumbArrayDll(kind, deletePart, price, imgpath, addnew, sender);
			} else {
				itemThumbBitmaps[kind][deletePart] = embossBitmapDll(imgpath, addnew, sender);
			}
		}
	}

	/**
	 * Drops the thumbnail references for one kind and then the row itself. updateItemThumbImage
	 * needs initItemThumbImages to run again before it can use that kind.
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
		// Rows 2 and 6 are longer than their first set. These loops clear the slots after the
		// first set: Const.ItemNumEyesOut eye slots and Const.ItemNumSp1 SSP slots.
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
	 * Fills the SSP half of row 6, starting at slot Const.ItemNumSp0. initItemThumbImages(6, ...)
	 * must run first, because it allocates that row and never loads these slots itself.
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
		// Reads the first allSSPItemNum entries of sspItemDictionaryArray, so that count must not
		// exceed the list size or the row's free space after Const.ItemNumSp0.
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
			// An owned item always gets the plain embossed thumbnail, whatever its how-to-get
			// value.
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
			// Slot and dictionary position advance together, so dictionary entry i always lands in
			// slot Const.ItemNumSp0 + i. For 9999990 the slot is skipped and stays null.
			maxindex++;
		}
	}

	/**
	 * Allocates the row for kind and loads the thumbnail for every item in its first set. For kind
	 * 2 it also loads the eye-out items, which follow the eye-in items. Calling it again replaces
	 * the whole row.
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
			// Eye rows hold both sets, so the row is sized Const.ItemNumEyes while the first loop
			// covers only Const.ItemNumEyesIn.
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
			// The row is sized for SP plus SSP items. Slots from Const.ItemNumSp0 on are left for
			// initSSPItemThumbImages.
			itemThumbBitmaps[kind] = new Bitmap[Const.ItemNumSp];
			newnum = numSpNew;
			newnum2 = numSspNew;
			listnum = indexSpNew;
			listnum2 = indexSspNew;
		} else {
			return;
		}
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
			price = (Integer)ItemsStatusList.get(key);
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
		// keyhdr2 is also set for kind 6, but only kind 2 has a second loop here.
		if (keyhdr2.length() > 0) {
			// Only the eye-out items are loaded here; they follow the eye-in items
			if (kind == 2) {
				item = "eye";
				sw = Const.ItemNumEyesOut;
				// The first eye-out slot comes right after the last eye-in slot.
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
					price = (Integer)ItemsStatusList.get(key);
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
						setPricedBitmapsToThumbArrayDll(kind, maxindex, price, imgpath, addnew, sender);
					} else {
						itemThumbBitmaps[kind][maxindex] = embossBitmapDll(imgpath, addnew, sender);
					}
					maxindex += 1;
				}
			}
		}
	}
}
