package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Static holder for share settings, the item version, the saved face list and per-face item
 * choices. Every method reads or writes SharedPreferences of the given Activity in private mode,
 * and the static fields are only as fresh as the last check or reload call.
 */
public class PartsSet {

    // -------------- ITEM POOL UPDATE VERSION -----------------------------------
    public static int ItemVersion = 9999999;
    public static boolean ItemVersionMet = false;
    
    public static String ShareMovieEmailAddresses;
    public static boolean ShareMovieSaveOn, ShareMovieEmailOn, ShareMovieYoutubeValid, ShareMovieYoutubeOn, ShareMovieFacebookValid, ShareMovieFacebookOn;
    public static String SharePhotoEmailAddresses;
    public static boolean SharePhotoSaveOn, SharePhotoEmailOn, SharePhotoTwitterValid, SharePhotoTwitterOn, SharePhotoFacebookValid, SharePhotoFacebookOn;
    
    // -------------------- USER's FACE MODEL LIST -------------------------------
    public static Hashtable<String, String> FaceTable = null;
    public static int FaceListNum = 0;
    public static boolean newUserOrOldVersionUser = false;
    private static boolean FixIndex = true;
    
    // ------------- PREFERENCES TO CHECK WHETHER USER HAS MODEL DATA
    public static boolean userAlreadyHasModelDataPreference = false;
    
    // --------------------------------------- PUBLIC FUNCTIONS-----------------
    public static void updateSharePhotoSettings(Activity sender){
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
    public static void checkShareMovieSettings(Activity sender){
        String mainTableName = "VelvaVan.ZombieBooth.videoSharing.plist";
        SharedPreferences prefs = sender.getSharedPreferences(mainTableName, sender.MODE_PRIVATE);
        // The save.on key serves as the marker that the whole table exists. Without it, defaults
        // are set here and written out once.
        if(prefs.contains("key.share.movie.save.on")){
            ShareMovieSaveOn = prefs.getBoolean("key.share.movie.save.on", false);
            ShareMovieEmailOn = prefs.getBoolean("key.share.movie.email.on", false);
            ShareMovieEmailAddresses = prefs.getString("key.share.movie.email.addresses", "");
            ShareMovieYoutubeValid = prefs.getBoolean("key.share.movie.youtube.valid", false);
            ShareMovieYoutubeOn = prefs.getBoolean("key.share.movie.youtube.on", false);
            // A service that is not valid is never left switched on.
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
    public static void checkItemVersion(Activity sender){
        String mainTableName = "VelvaVan.ZombieBooth.ItemVersion.plist";
        SharedPreferences prefs = sender.getSharedPreferences(mainTableName, sender.MODE_PRIVATE);
        
        // Only an exact match with 130108 counts as met. A missing key marks a new user, or one
        // from a version that stored no item version.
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
        
        // This is set after the check, so a later updateItemVersion stores the current version
        // rather than the one read.
        ItemVersion = 130108;
    }
    public static void updateItemVersion(Activity sender){
        String mainTableName = "VelvaVan.ZombieBooth.ItemVersion.plist";
        SharedPreferences prefs = sender.getSharedPreferences(mainTableName, sender.MODE_PRIVATE);
        SharedPreferences.Editor eprefs = prefs.edit();
        
        eprefs.putInt("key.item.version", ItemVersion);
        
        eprefs.commit();
    }
    public static Hashtable<String, Integer> ItemsStatusList = new Hashtable<String, Integer>();
    public static int allSSPItemNum = 0;
    public static String[] SSPItemNames = null;
    public static int[] sspItemsOnOff = null;

    public static void checkFaceSSPItems(String dataname, int spindex, Activity sender){
        // This maps spindex into the SSP list by subtracting the sp0 count. For example, with 12
        // sp0 items, spindex 14 is SSP slot 2. A result outside 0..allSSPItemNum-1 turns no slot
        // on.
        int oldSspindex = spindex - Const.ItemNumSp0; 
        
        String datatablename = new StringBuilder().append("VelvaVan.ZombieBooth.").append(dataname).append(".").append("ssp_itemset.plist").toString();
        boolean isdirty = false;
        SharedPreferences prefs = sender.getSharedPreferences(datatablename, sender.MODE_PRIVATE);
        // SSPItemNames and sspItemsOnOff must both hold at least allSSPItemNum entries.
        for(int i=0; i<allSSPItemNum; i++){
            String key = SSPItemNames[i];
            if( prefs.contains(key)){
                sspItemsOnOff[i] = prefs.getInt(key, 0);
            } else {
                // A missing key marks the set dirty; the slot for the current special item
                // defaults to on and all others to off.
                isdirty = true;
                if( i == oldSspindex){
                    sspItemsOnOff[i] = 1;
                } else {
                    sspItemsOnOff[i] = 0;
                }
            }
        }
        
        // If any key was missing, the whole set is written back so later loads find every key.
        if( isdirty == true){
            SharedPreferences.Editor eprefs = sender.getSharedPreferences(datatablename, sender.MODE_PRIVATE).edit();
            for(int i=0; i<allSSPItemNum; i++){
                String key = SSPItemNames[i];
                eprefs.putInt(key, sspItemsOnOff[i]);
            }
            eprefs.commit();
        }
    }
    public static void updateFaceSSPItems(String dataname, Activity sender){
        String datatablename = new StringBuilder().append("VelvaVan.ZombieBooth.").append(dataname).append(".").append("ssp_itemset.plist").toString();
        SharedPreferences.Editor eprefs = sender.getSharedPreferences(datatablename, sender.MODE_PRIVATE).edit();
        for(int i=0; i<allSSPItemNum; i++){
            String key = SSPItemNames[i];
            eprefs.putInt(key, sspItemsOnOff[i]);
        }
        eprefs.commit();
    }
    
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
            // FixIndex is private and never reassigned, so this branch always runs. It needs
            // itemindices to have at least 8 entries; slots 6 and 7 hold the item counts the
            // indices were saved against.
            if(FixIndex == true){
                // These defaults apply to tables saved before the counts were stored, which are
                // treated as having had 12 sp0 and 6 eyes-in items.
                int sp_old_num = 12;
                int eyein_old_num = 6;
                int sp_num_rd = prefs.getInt("key.item.plist.sp.num", sp_old_num);
                int eyein_num_rd = prefs.getInt("key.item.plist.eyein.num", eyein_old_num);
                Log.e("check face items", "sp_num_rd, itemnumsp0 : " + sp_num_rd +" "+ Const.ItemNumSp0);
                Log.e("check face items", "eyein_num_rd, itemnumeyesin : " + eyein_num_rd +" "+ Const.ItemNumEyesIn);
                Log.e("check face items", itemindices[0] + " " + itemindices[1]+ " " + itemindices[2]+ " " + itemindices[3]+ " " + itemindices[4]+ " " + itemindices[5]+ " " + itemindices[6]);
                if(sp_num_rd != Const.ItemNumSp0){
                    int sp_diff = Const.ItemNumSp0 - sp_num_rd;
                    int sp_tmp = itemindices[4];
                    // Only indices at or past the old sp0 count shift, because they point into the
                    // sp1 range that follows sp0. For example, saved count 12, current count 14,
                    // saved special 13 becomes 15, while special 5 stays 5.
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
                // The current counts are written back by updateFaceItems below, so the next load
                // sees matching counts and does not shift again.
                itemindices[6] = Const.ItemNumSp0;
                itemindices[7] = Const.ItemNumEyesIn;
            }
            
            // Out-of-range values fall back to the defaults: eyes 0, special -1 (none).
            if(itemindices[2] >= Const.ItemNumEyes)	{ itemindices[2] = 0; }
            if(itemindices[4] >= (Const.ItemNumSp0 + Const.ItemNumSp1))	{ itemindices[4] = -1; }
        } else {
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
        // This runs on both paths, so the stored table always ends up with the remapped indices
        // and current counts.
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
    
    public static String getModelNameAtIndex(int index, Activity sender){
        String rtn = null;
        int ind = index;
        // Returns null for index 0 and for any index outside the list.
        if( ind > 0 && ind < FaceListNum ){
            String facekey = "zdata_" + ind;
            String facename = FaceTable.get(facekey);
            rtn = facename;
        }
        return rtn;
    }
    public static void deleteModelAtIndex(int index, Activity sender){
        int ind = index;
        // Slot 0 is the default face and is never deleted; out-of-range indices do nothing.
        if( ind > 0 && ind < FaceListNum ){
            int faceind = ind;
            String facekey = "zdata_" + faceind;
            // The name is read before the entries shift, so the files removed below belong to the
            // deleted face.
            String facename = FaceTable.get(facekey);
            
            FaceListNum--;
            // Later entries move down one slot. For example, with 4 faces, deleting 1 moves 2 to 1
            // and 3 to 2, and the count becomes 3.
            for(int i=ind; i<FaceListNum; i++){
                String fk0 = "zdata_" + i;
                String fk1 = "zdata_" + (i+1);
                FaceTable.put(fk0, FaceTable.get(fk1));
                if( i == FaceListNum - 1){
                    FaceTable.remove(fk1);
                }
            }
            
            String mainTableName = "VelvaVan.ZombieBooth.Zlist.table";
            SharedPreferences.Editor eprefs = sender.getSharedPreferences(mainTableName, sender.MODE_PRIVATE).edit();
            eprefs.putInt("znum", FaceListNum);
            // After the decrement, FaceListNum is the old last slot, which is now unused in
            // storage.
            String fk1 = "zdata_" + FaceListNum;
            eprefs.remove(fk1);
            for(int i=0; i<FaceListNum; i++){
                String fk0 = "zdata_" + i;
                eprefs.putString(fk0, FaceTable.get(fk0));
            }
            eprefs.commit();
            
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
     * Slot 0 is always "def_face" in memory and is never read from storage. Missing stored names
     * also fall back to "def_face".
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
            if( FaceListNum >= 2 ){
                for(int i=1; i<FaceListNum; i++){	/* face 1, 2, ...*/
                    String facekey1 = "zdata_" + faceind;
                    String facename = prefs.getString(facekey1, "def_face");
                    FaceTable.put(facekey1, facename);
                    faceind++;
                }
            }
        } else {
            // On first run this creates a table holding only the default face, so later loads take
            // the branch above.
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
    
    public static ArrayList<Integer> freeItemList(int itemkind){
        ArrayList<Integer> rtnlist = new ArrayList<Integer>();
        
        int itemall = 0;
        String keypref = "";
        
        // Kinds 2 and 6 and any other value return null. Keys are the prefix plus the index, e.g.
        // "key.items.list.sk0".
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
            // Every key for the kind must be present in ItemsStatusList. Otherwise get returns
            // null and the unboxing throws NullPointerException.
            int value = ItemsStatusList.get(key).intValue();
            // A status of zero or below counts as free.
            if( value <= 0 ){
                rtnlist.add(Integer.valueOf(i));
            }
        }
        return rtnlist;
    }
    
    
    
    
    
    // ------- WAITING LIST OF PURCHASE RESULTS ----------------
    private static String waitingListPlistName = "VelvaVan.ZombieBooth.waitingListForPurchaseResult.plist";
    public static int checkWatingListOfPurchaseResult(String iapid, Activity sender){
        SharedPreferences pref = sender.getSharedPreferences(waitingListPlistName, sender.MODE_PRIVATE);
        // Reading a nonzero entry also clears it, so each set is reported only once.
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
    public static void clearWaitingListOfPurchaseResult(String iapid, Activity sender){
        SharedPreferences.Editor epref = sender.getSharedPreferences(waitingListPlistName, sender.MODE_PRIVATE).edit();
        epref.putInt(iapid, 0);
        epref.commit();
    }
    
    
    
    
    
    // ----------------- PRIVATE FUNCTIONS --------------------------------------
    // appends num to name0, zero-padded to five digits
    private static String getNumberedDirname(String name0, int num){
        String name;
        // Numbers of 10000 and above still get one leading zero, e.g. 12345 gives "012345".
        // Negative numbers take the first branch.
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
        // At least one byte must not be a line break. If every byte is one, the index drops below
        // zero and throws.
        for(byte c = src[len - 1]; c == 10 || c == 13; c = src[len - 1]){
            len--;
        }
        byte[] str_buff = new byte[len];
        for(int j=0; j<len; j++){
            str_buff[j] = src[j];
        }
        String readString = new String(str_buff).split("\n")[0];
        int price_val;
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
}
