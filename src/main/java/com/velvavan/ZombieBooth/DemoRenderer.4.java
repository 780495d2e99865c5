package com.velvavan.ZombieBooth;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

class DemoRenderer implements GLSurfaceView.Renderer {

	public AppMain parent;

    private float AnimExPeriod1;
    private long AnimExStart1;

    private boolean ZomVoiceOn0 = false;
    private boolean ZomVoiceOn1 = false;
    private int ZomPlayingIndex0 = 0;
    private int ZomPlayingIndex10 = 0;
    private int[] zomVid = new int[16];
    private int[] zomHAWid = new int[3];

	public MediaPlayer[] zomVoice = new MediaPlayer[4];
    private int[] zomVoiceState = new int[4];
    private int[] zomVoiceRecInd = new int[4];

    public int videoState;

    private int spindexPrev;
    private Random RndGen;

	/**
	 * Maps a combined item index onto an "sp" or "ssp" asset folder and loads it into face-part
	 * slot 4.
	 */
	private void setSp(int spindex) {

		String spdirpath, spdirname, dp;
		int localindex;

		// Indices below Const.ItemNumSp0 name "sp" folders; the rest are rebased to start at 0
		// under "ssp".
		if( spindex < Const.ItemNumSp0 ){
			dp = "sp";
			localindex = spindex;
		}else{
			dp = "ssp";
			localindex = spindex - Const.ItemNumSp0;
		}

		// The folder number is zero-padded to five digits: 7 gives "sp00007", 42 gives "sp00042",
		// 123 gives "sp00123". A negative index yields a null path, which clears the slot.
		if(localindex < 0){
			spdirname = null;
		}else if(localindex < 10){
			spdirname = dp + "0000" + localindex;
		}else if(localindex < 100){
			spdirname = dp + "000" + localindex;
		}else{
			spdirname = dp + "00" + localindex;
		}

		if( spdirname == null )	spdirpath = null;
		else	spdirpath = "zbitem_dll/" + spdirname + "/";

		{
			AssetManager assetman = parent.getAssets();

			String dirpath = spdirpath;
			int index = 4;
			setFacePartsCore( index, dirpath );
		}

		// This is recorded only after the load attempt, even if setFacePartsCore returned early.
		spindexPrev = spindex;
	}

    /**
     * Tries edpr11.txt, then edpr12.txt. If neither opens, it returns without calling native code.
     */
    private void createDummyHair(String dirpath){

		String fpath;
	    InputStream assetstr;
        byte[] edata;
        int elen;
	    AssetManager assetman = parent.getAssets();
        
		fpath = dirpath + "edpr11.txt";

		try {
			assetstr = assetman.open(fpath);
			edata = new byte[4096];
			// elen is whatever this single read returned, at most 4096. Only the first elen bytes
			// of edata are passed on as data.
			elen = assetstr.read(edata);
			assetstr.close();

		} catch( IOException e ){
			fpath = dirpath + "edpr12.txt";
			try {
				assetstr = assetman.open(fpath);
		        edata = new byte[4096];
                elen = assetstr.read(edata);
				assetstr.close();

			} catch( IOException e0 ){
                return;
            }
        }
        
		nativeCreateDummyHairm(elen, edata);
		System.gc();
    }

	/**
	 * Loads one face part into slot index. The first file found decides the kind: edpr11.txt marks
	 * hair, edpr12.txt marks non-hair, and glass.dll alone marks glasses. If none is found,
	 * nothing native is touched.
	 */
	private void setFacePartsCore( final int index, String dirpath ) {

		byte[] edata = null, zdata = null, tdata = null;
		int elen = 0, zlen = 0, tlen = 0;
		int ishair = 0, isglass = 0;
		String fpath;
		InputStream assetstr;
		AssetManager assetman = null;

		Log.e( "SET FACE PARTS CORE", "dirpath = " + dirpath);

		// A null dirpath empties the slot and also drops any loaded glasses.
		if(dirpath == null){
			nativeLoadFacePartsHairOrHige(ishair, index, 0, 0, 0, 0, null, null, null, null );
			nativeCloseGlasses();

		}else{
			assetman = parent.getAssets();
			fpath = dirpath + "edpr11.txt";

			try {
				assetstr = assetman.open(fpath);
				edata = new byte[4096];
				elen = assetstr.read(edata);
				assetstr.close();
				ishair = 1;

			} catch( IOException e ){
				fpath = dirpath + "edpr12.txt";
				try {
					assetstr = assetman.open(fpath);
					edata = new byte[4096];
					elen = assetstr.read(edata);
					assetstr.close();
					ishair = 0;

				} catch( IOException e0 ){
					fpath = dirpath + "glass.dll";
					try { //check if glass item
						assetstr = assetman.open(fpath);
						assetstr.close();
						isglass = 1;

					} catch( IOException e1 ){
						e.printStackTrace();
						return;
					}

				}
			}

			byte[] cdata;
			int clen;

			if(isglass == 1){ //glass case
				Log.e("SET FACE PARTS CORE", "IS GLASS");

				// The edpr file is not used for glasses. The slot is loaded empty so no hair or
				// hige stays drawn alongside the glasses.
				edata = null;
				nativeLoadFacePartsHairOrHige(ishair, index, 0, 0, 0, 0, null, edata, null, null );

				String fname, outputname;
				String[] files = {
						fpath="glass.dll",
						fpath="glasss.dll",
						fpath="lens_reflect.dll",
						fpath="mirlens.dll",
						fpath="collens.dll",

						fpath="edpr06.txt",
						fpath="edpr07.txt",
						fpath="edpr08.txt",
						fpath="glassfine.txt"
				};
				// copy the glass files from the assets into the work directory
				for( int i=0; i < files.length; i++ ){
					// Any older copy is deleted first. A file that fails to copy is only logged,
					// and the loop moves on to the rest.
					fname = files[i];
					outputname = Const.sdcardAppWorkDir + "/" + fname;
			        File fil = new File(outputname);
	                if( fil.exists() ){
	                    fil.delete();
	                }
			        
					try {
						assetstr = assetman.open(dirpath + fname);

						OutputStream ostr = new FileOutputStream( outputname );
						Tools.copyFileWithStream(assetstr, ostr);
    					assetstr.close();
        				ostr.flush();
				        ostr.close();

					} catch( IOException e ){
						e.printStackTrace();
					}
				}

				// Native code reads the glasses from the work directory, so every copy must finish
				// before this call.
				nativeSetGlassesFromDir( Const.sdcardAppWorkDir + "/" );

			}else{ //not glass case
				// Glasses are closed before the hair files are probed. If both probes below fail,
				// the slot keeps its old part but the glasses are already gone.
				nativeCloseGlasses();

				fpath = dirpath + "hige.dll";
				try {
					assetstr = assetman.open(fpath);
					cdata = new byte[1050624];
					clen = assetstr.read(cdata);
					assetstr.close();
					Log.e("set face parts core", "hige.dll found" );

				} catch( IOException e ){
					fpath = dirpath + "hair.dll";
					try {
						assetstr = assetman.open(fpath);
						cdata = new byte[1050624];
						clen = assetstr.read(cdata);
						assetstr.close();
						Log.e("set face parts core", "hair.dll found" );

					} catch( IOException e0 ){
						Log.e("set face parts core", "hige.dll hair.dll neighter not found" );
						e.printStackTrace();
						return;
					}
				}

				// The z map and trsmap are optional. A missing file is passed as a null array with
				// length 0.
				fpath = dirpath + "hairz.dll";
				try {
					assetstr = assetman.open(fpath);
					zdata = new byte[264192];
					zlen = assetstr.read(zdata);
					assetstr.close();
				} catch( IOException e1 ){
						fpath = dirpath + "higez.dll";
						try {
							assetstr = assetman.open(fpath);
							zdata = new byte[264192];
							zlen = assetstr.read(zdata);
							assetstr.close();
						} catch( IOException e2 ){}
				}

				fpath = dirpath + "trsmap.dll";
				try {
					assetstr = assetman.open(fpath);
					tdata = new byte[264192];
					tlen = assetstr.read(tdata);
					assetstr.close();
				} catch( IOException e3 ){}

				Log.e("Set Face Parts", "index = " + index);

				nativeLoadFacePartsHairOrHige(ishair, index, clen, elen, zlen, tlen, cdata, edata, zdata, tdata );
			}

			System.gc();
		}
	}

	/**
	 * Decodes the hair and hige .dll archives in workdir, converts their JPEG maps into raw byte
	 * arrays, and hands them to native code. All extracted files are then deleted.
	 */
	public void setHairHige(String workdir, int hairindex, int higeindex){

		String hairdir, higedir, hairzippath, higezippath;
		String hrdirname, hgdirname;

		Log.e("CRASH", "SET HAIR HIGE " + hairindex + " " + higeindex);

		// The two-branch padding gives five digits only for indices 0..99: 7 gives "hair00007", 12
		// gives "hair00012".
		if(hairindex < 10)	hrdirname = "hair0000" + hairindex;
		else	hrdirname = "hair000" + hairindex;


		hairdir = workdir + "hair";
		higedir = workdir + "hige";
		hairzippath = workdir + "hair.zip";
		higezippath = workdir + "hige.zip";

		File hairdirfile = new File( hairdir );
		File higedirfile = new File( higedir );
		if( !hairdirfile.exists() ) hairdirfile.mkdir();
		if( !higedirfile.exists() ) higedirfile.mkdir();

		Log.e("HAIRHIGE", "hairdir = " + hairdir );
		Log.e("HAIRHIGE", "higedir = " + higedir );

		//decode hairdll to get hair textures
		int hafilen = (int)new File( workdir + hrdirname + ".dll" ).length();
		nativeDecodeDll(workdir + hrdirname + ".dll", hairzippath, hafilen);
		nativeUnzip(hairzippath, null, hairdir);

		File hafi = new File(workdir + "hair.zip");
		if( hafi.exists() ) hafi.delete();
		
		// The archive unpacks into a "hair" subfolder inside the hair directory.
		hairdir += "/hair";

		//hairdataを読み込み
		Bitmap	hrcbmp = BitmapFactory.decodeFile(hairdir + "/hairc.jpg");
		int hrcw = hrcbmp.getWidth();
		int hrch = hrcbmp.getHeight();
		int[] hrcdata = new int[hrcw*hrch];
		hrcbmp.getPixels( hrcdata, 0, hrcw, 0, 0, hrcw, hrch );
		System.gc();

        //int color -> byte, rows flipped vertically
        byte[] hrcdata2 = new byte[hrcw*hrch*3];
		int iaddr;
		for(int j=0; j<hrch; j++){
			for(int i=0; i<hrcw; i++){
				int addr = j*hrcw + i;
				iaddr = (hrch-j-1)*hrcw + i;

                int idata = hrcdata[iaddr];
				hrcdata2[addr*3 + 0] = (byte )((idata >> 16) & 0xff);
				hrcdata2[addr*3 + 1] = (byte )((idata >> 8) & 0xff);
				hrcdata2[addr*3 + 2] = (byte )((idata >> 0) & 0xff);
			}
		}
		System.gc();


		//hairdataを読み込み
		Bitmap	hrkbmp = BitmapFactory.decodeFile(hairdir + "/hairk.jpg");
		int hrkw = hrkbmp.getWidth();
		int hrkh = hrkbmp.getHeight();
		int[] hrkdata = new int[hrkw*hrkh];
		hrkbmp.getPixels( hrkdata, 0, hrkw, 0, 0, hrkw, hrkh );
		System.gc();

        //int color -> byte, rows flipped vertically
        byte[] hrkdata2 = new byte[hrkw*hrkh];
		for(int j=0; j<hrch; j++){
			for(int i=0; i<hrcw; i++){
				int addr = j*hrcw + i;
				iaddr = (hrch-j-1)*hrcw + i;

				hrkdata2[addr] = (byte )((hrkdata[iaddr] >> 8) & 0xff);
			}
		}
		System.gc();


		//hairdataを読み込み
		Bitmap	hrzbmp = BitmapFactory.decodeFile(hairdir + "/hairz.jpg");
		int hrzw = hrzbmp.getWidth();
		int hrzh = hrzbmp.getHeight();
		int[] hrzdata = new int[hrzw*hrzh];
		hrzbmp.getPixels( hrzdata, 0, hrzw, 0, 0, hrzw, hrzh );
		System.gc();

        //int color -> byte, rows flipped vertically
        byte[] hrzdata2 = new byte[hrzw*hrzh];
		for(int j=0; j<hrch; j++){
			for(int i=0; i<hrcw; i++){
				int addr = j*hrcw + i;
				iaddr = (hrch-j-1)*hrcw + i;
				hrzdata2[addr] = (byte )((hrzdata[iaddr] >> 8) & 0xff);
			}
		}
		System.gc();
    
    	
    
		//hairdataを読み込み
		byte[] hrtdata = null;
		int hrtsize = 0;
		FileInputStream fis;
		// If reading fails, hrtdata stays null with size 0, and that is still passed to
		// nativeLoadHairHige.
		try {
			fis = new FileInputStream(hairdir + "/edpr11.txt");
			hrtsize = (int)fis.getChannel().size();
			hrtdata = new byte[hrtsize];
			fis.read(hrtdata);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

        File hafi1 = new File(hairdir + "/hairc.jpg");
        if( hafi1.exists() ) hafi1.delete();
        
        File hafi2 = new File(hairdir + "/hairk.jpg");
        if( hafi2.exists() ) hafi2.delete();
        
        File hafi3 = new File(hairdir + "/hairz.jpg");
        if( hafi3.exists() ) hafi3.delete();
        
        File hafi4 = new File(hairdir + "/edpr11.txt");
        if( hafi4.exists() ) hafi4.delete();
        
        // The folder is deleted last because File.delete only removes an empty directory.
        File hafi5 = new File(hairdir);
        if( hafi5.exists() ) hafi5.delete();
        
		if(higeindex < 10)	hgdirname = "hige0000" + higeindex;
		else	hgdirname = "hige000" + higeindex;
		int hifilen = (int)new File( workdir + hgdirname + ".dll" ).length();
		nativeDecodeDll(workdir + hgdirname + ".dll",  higezippath, hifilen);

		nativeUnzip(higezippath, null, higedir);

		File hifi = new File(workdir + "hige.zip");
		if( hifi.exists() ) hifi.delete();
		
		higedir += "/hige";

		//higedataを読み込み
		Bitmap	hgcbmp = BitmapFactory.decodeFile(higedir + "/higec.jpg");
		int hgcw = hgcbmp.getWidth();
		int hgch = hgcbmp.getHeight();
		int[] hgcdata = new int[hgcw*hgch];
		hgcbmp.getPixels( hgcdata, 0, hgcw, 0, 0, hgcw, hgch );
		System.gc();

        //int color -> byte, rows flipped vertically
        byte[] hgcdata2 = new byte[hgcw*hgch*3];
		for(int j=0; j<hgch; j++){
			for(int i=0; i<hgcw; i++){
				int addr = j*hgcw + i;
				iaddr = (hgch-j-1)*hgcw + i;

				int idata = hgcdata[iaddr];
				hgcdata2[addr*3 + 0] = (byte )((idata >> 16) & 0xff);
				hgcdata2[addr*3 + 1] = (byte )((idata >> 8) & 0xff);
				hgcdata2[addr*3 + 2] = (byte )((idata >> 0) & 0xff);
			}
		}
		System.gc();


		//higedataを読み込み
		Bitmap	hgkbmp = BitmapFactory.decodeFile(higedir + "/higek.jpg");
		int hgkw = hgkbmp.getWidth();
		int hgkh = hgkbmp.getHeight();
		int[] hgkdata = new int[hgkw*hgkh];
		hgkbmp.getPixels( hgkdata, 0, hgkw, 0, 0, hgkw, hgkh );
		System.gc();

        //int color -> byte, rows flipped vertically
        byte[] hgkdata2 = new byte[hgkw*hgkh];
		for(int j=0; j<hgch; j++){
			for(int i=0; i<hgcw; i++){
				int addr = j*hgcw + i;
				iaddr = (hgch-j-1)*hgcw + i;

                int idata = hgkdata[iaddr];
				hgkdata2[addr] = (byte )((idata >> 8) & 0xff);
			}
		}
		System.gc();


		//higedataを読み込み
		byte[] hgtdata = null;
		int hgtsize = 0;
		FileInputStream fis2;
		try {
			fis2 = new FileInputStream(higedir + "/edpr12.txt");
			hgtsize = (int)fis2.getChannel().size();
			hgtdata = new byte[hgtsize];
			fis2.read(hgtdata);
			fis2.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

        
        File hafi6 = new File(higedir + "/higec.jpg");
        if( hafi6.exists() ) hafi6.delete();
        
        File hafi7 = new File(higedir + "/higek.jpg");
        if( hafi7.exists() ) hafi7.delete();
        
        File hafi8 = new File(higedir + "/edpr12.txt");
        if( hafi8.exists() ) hafi8.delete();
        
        File hafi9 = new File(higedir);
        if( hafi9.exists() ) hafi9.delete();
        
		Log.e("CRASH", "nativeLoadHairHige going to call");
		Log.e("CRASH", "workdir = " + workdir);
		Log.e("CRASH", "image size : " + hrcw + " " + hgcw);
		
		nativeLoadHairHige( hrtsize, hrcw, hrkw, hrzw, hrtdata, hrcdata2, hrkdata2, hrzdata2,
				hgtsize, hgcw, hgkw, hgtdata, hgcdata2, hgkdata2);

		Log.e("CRASH", "nativeLoadHairHige finished");
    
		System.gc();
	}

    /**
     * Voice states seen here: 2 means started, 3 means it stopped on its own, 4 means it was
     * paused and rewound. This moves finished players from 2 to 3.
     */
    private void updateSoundState(){
        
        boolean playing;
        
        for (int i = 0; i < 4; i++) {
            if( zomVoiceState[i] != 0 ){
	        
		        if( zomVoice[i] == null ) continue;
        	
		        if( zomVoiceState[i] == 2 ) {
		            playing = zomVoice[i].isPlaying();
		            if ( ! playing ) {
		                zomVoiceState[i] = 3;
		            }	
				}
        	}
        }
    }
    
    public void stopAllVoices(){
        
        boolean playing;
        
        for (int i = 0; i < 4; i++) {
            if( zomVoiceState[i] != 0 ){
	        
		        if( zomVoice[i] == null ) continue;
        	
		        if( zomVoiceState[i] == 2 ) {
		            playing = zomVoice[i].isPlaying();
		            if( playing ) {
                        // The rewind makes the next start play from the beginning.
                        zomVoice[i].pause();
                        zomVoice[i].seekTo(0);
		                zomVoiceState[i] = 4;
		                // While videoState is 2, each stopped voice also ends its recorded sound,
		                // pairing the recordSoundStart call.
		                if( videoState == 2 ) recordSoundStop(zomVoiceRecInd[i]);
		            }
		            else {
		                zomVoiceState[i] = 3;
		            }
	            }
        	}
        }
        
        ZomVoiceOn0 = false; ZomVoiceOn1 = false;
    }

    private float FRand(){
        return RndGen.nextFloat();
    }

    /**
     * These float wrappers mirror the C math names.
     */
    private float sinf( double arg ){
        return (float)( Math.sin(arg) );
    }
    private float cosf( double arg ){
        return (float)( Math.cos(arg) );
    }
    private float sqrtf( double arg ){
        return (float)( Math.sqrt(arg) );
    }
    
    /**
     * Starts an extra animation with a random period in [0.15, 0.30). It cuts off the voices
     * matching the two current zombie voice ids and plays one of three zomHAWid sounds in their
     * place.
     */
    private void TriggAnimEx1(){
        int i, idx;
        int stt;

		AnimExOn1 = true;
		AnimExStart1 = System.currentTimeMillis();

		AnimExPeriod1 = FRand()*0.15f + 0.15f;

			for(i=0; i<4; i++){
			    stt = zomVoiceState[i];
			    idx = zomVoiceRecInd[i];
			    if( stt == 2
			      	 && ( idx == zomVid[ZomPlayingIndex0] || idx == zomVid[ZomPlayingIndex10] ) ) {
			    	boolean playing = zomVoice[i].isPlaying();

					if ( playing ){
						 stt = 4;
                        zomVoiceState[i] = stt;
						zomVoice[i].pause();
						zomVoice[i].seekTo(0);
						if( videoState == 2 ) recordSoundStop( zomVoiceRecInd[i] );
					}else{
					    stt = 3;
                        zomVoiceState[i] = stt;
					}
				}
			}

		    ZomVoiceOn0 = false; ZomVoiceOn1 = false;

            int ind = RndGen.nextInt(3);
            int recind = zomHAWid[ind];
            int aind = getSoundAvailableIndex(recind);
            // Only a returned index from 0 to 3 that has a non-null player is started. Any other
            // result plays nothing.
            if( aind >= 0 && aind < 4 &&  zomVoice[aind] != null ){
				zomVoice[aind].start();
				zomVoiceState[aind] = 2;
				if( videoState == 2 ) recordSoundStart( zomVoiceRecInd[aind], aind );
			} 
	}

	private boolean AnimExOn1;
	
}
