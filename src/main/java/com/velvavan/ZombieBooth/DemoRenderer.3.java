package com.velvavan.ZombieBooth;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer
{

	public long BaseTime;
	private String JpgArraySuffix;
	public float ScrnX;
	public float ScrnY;
	private float VideoH;
	private int VideoSoundNum;
	private int VideoSoundStopNum;
	private float VideoW;
	private GL10 gl10i;
	public AppMain parent;
	private int videoRecordFrameIndex;
	private double videoRecordPrevTime;
	private double videoRecordStartTime;
	private int videoRecordedFrameNum;
	private int videoSynthFrameIndex;
	private float videoUnitDuration;
	boolean bDraw = true;
	public boolean delayedStopRequest = false;
	public int delayedStopDelay = 32;
	private int delayedStopCount = 0;
	public boolean DataLoading = false;
	public boolean reloadFacePartsRequest = false;
	public boolean facePartsReloading = false;
	public boolean reloadSpRequest = false;
	public int reloadSpIndex = -1;
	public MediaPlayer[] zomVoice = new MediaPlayer[4];
	private int[] zomVoiceRecInd = new int[4];
	public boolean reloadFlag = false;
	public boolean changeZombieFlag = false;
	private particle particle0 = null;
	public boolean histeresisExcited = false;
	public int shakeCount = -1;
	public int pathMode = 1;
	private OnZombieChangedListener onZombieChangedListener = null;
	private OnVideoRecordingProgressListener onVideoRecordingProgressListener = null;
	private OnVideoSynthProgressListener onVideoSynthProgressListener = null;
	public String bgPath;
	public int videoState;
	private int animFrameMaxNum;
	private AnimParams[] animParams;
	private double[] videoRecordTimeArray;
	private int[] VideoSoundId;
	private float[] VideoSoundStop;
	private int[] VideoSoundEndId;
	private float[] VideoSoundStart;
	private float[] VideoSoundStartHead;
	private float[] VideoSoundDuration;
	int MouthIndex;
	int EyesIndex;
	int ScarIndex;
	int SpIndex;
	int SkinIndex;
	int EyeSavedIndex;
	private boolean initRequest;
	private int videoSynthRealIndex;
	private int videoSynthUsedNum;
	private boolean videoSynthFinished;
	private int skinindexPrev;
	private int mouthindexPrev;
	private int eyesindexPrev;
	private int scarindexPrev;
	private int spindexPrev;
	private int eyesavedindexPrev;
	private float EyeDirWeight;
	private float EyeDirX;
	private float EyeDirY;
	public boolean ThumbNeedsToBeMade;


	@Override
	public void onDrawFrame( GL10 gl )
	{
		if( initRequest ){
			Log.e( "DEMO RENDERER", "init begin" );
			init( pathMode );
			Log.e( "DEMO RENDERER", "init finished" );
			initRequest = false;
		}
		else {
			// Only one of the two reload requests is serviced per frame; face parts win.
			if( reloadFacePartsRequest ){
				reloadFacePartsRequest = false;
				this.facePartsReloading = true;
				this.setFaceParts( 0, SkinIndex, MouthIndex, EyesIndex, ScarIndex, SpIndex, EyeSavedIndex );
				this.facePartsReloading = false;
				parent.reloadFacePartsFinished();
			}
			else if( reloadSpRequest ){
				reloadSpRequest = false;
				this.facePartsReloading = true;
				this.setSp( reloadSpIndex );
				this.facePartsReloading = false;
				parent.reloadSpFinished();
			}

			if( reloadFlag ){
				reloadFlag = false;
				Log.e( "NATIVE RELOAD FACE", "bgpath = "+bgPath );
				nativeReloadFace( pathMode, bgPath );
				Log.e( "NATIVE RELOAD FACE", "done" );
				String mouthdirname = "zbitem_dll/mouth00000/";
				createDummyHair( mouthdirname );
				Log.e( "NATIVE CREATE DUMMY HAIR", "done" );
				// Mode 1 forces every part to reload after the face itself is reloaded, whatever
				// the previous indices were.
				setFaceParts( 1, SkinIndex, MouthIndex, EyesIndex, ScarIndex, SpIndex, EyeSavedIndex );
				if( changeZombieFlag ){
					changeZombieFlag = false;
					histeresisExcited = false;
					shakeCount = -1;
				}
				reinitBloodTexture();
				DataLoading = false;
				setDraw( true );
				parent.reloadFaceFinished();
			}
			else if( changeZombieFlag ){
				// While data is loading, the flag is only cleared. The listener is not fired and
				// the thumbnail is not requested.
				if( DataLoading ){
					changeZombieFlag = false;
					histeresisExcited = false;
					shakeCount = -1;
				}
				else {
					changeZombieFlag = false;
					setDraw(true);
					histeresisExcited = false;
					shakeCount = -1;
					ThumbNeedsToBeMade = true;
					if( onZombieChangedListener != null ){
						onZombieChangedListener.onZombieChanged();
						// The listener fires once and is then cleared.
						onZombieChangedListener = null;
					}
				}
			}
			else if( bDraw ){

				if(delayedStopRequest){
					delayedStopCount++;
					// Drawing stops on the frame where the count first exceeds delayedStopDelay,
					// i.e. the 33rd frame with the default 32. setDraw resets the count.
					if(delayedStopCount>delayedStopDelay){
						delayedStopCount = 0;
						delayedStopRequest = false;
						bDraw = false;
					}
				}

				int videoSynthRtn = 0;
				if( videoState != 5 ){
					updateSoundState();
					updateAnimation();
				}
				else {
					// In state 5 drawing is switched off here. The next frame only runs if
					// videoSynthPostProc turns bDraw back on.
					bDraw = false;
					videoSynthRtn = videoSynthProc();
				}

				int clearFlag = 0;
				nativeRender( clearFlag );
				postDrawProcess();

				if( videoState == 1 ){
					videoRecordQueProc();
				}
				else if( videoState == 2 ){
					videoRecordProc();
				}
				else if( videoState == 5 ){
					videoSynthPostProc( videoSynthRtn );
				}
			}
		}
	}

	private void recordSoundStart( int idx, int mpindex ){
		long currtime = System.currentTimeMillis();
		long ltime = currtime - this.BaseTime;
		// Times are seconds since recording start, derived from BaseTime. If setDraw(true) runs
		// mid-recording it resets BaseTime and shifts every later timestamp.
		float videotimint = (float)(( (double)ltime / 1.e3 ) - videoRecordStartTime);
		VideoSoundId[VideoSoundNum] = idx;
		VideoSoundStart[VideoSoundNum] = videotimint;
		VideoSoundStartHead[VideoSoundNum] = 0.0f;
		VideoSoundDuration[VideoSoundNum] = this.zomVoice[mpindex].getDuration();
		VideoSoundNum++;
	}

	private void recordSoundStop( int idx ){
		Log.e( "RECORD SOUND STOP", "at index : "+idx );
		long currtime = System.currentTimeMillis();
		long ltime = currtime - this.BaseTime;
		float videotimint = (float)(( (double)ltime / 1.e3 ) - videoRecordStartTime);
		VideoSoundStop[VideoSoundStopNum] = videotimint;
		VideoSoundEndId[VideoSoundStopNum] = idx;
		VideoSoundStopNum++;
	}

	private void videoSoundSearchPlaying(){
		long currtime = System.currentTimeMillis();
		long ltime = currtime - this.BaseTime;
		float videotimint = (float)(( (double)ltime / 1.e3 ) - videoRecordStartTime);
		for( int i=0; i<4; i++ ){
			if( zomVoice[i] != null && zomVoice[i].isPlaying() ){
				int idx = zomVoiceRecInd[i];
				VideoSoundId[VideoSoundNum] = idx;
				// Voices already playing when recording starts are logged at the start time. Their
				// head offset is the current playback position in seconds.
				VideoSoundStart[VideoSoundNum] = videotimint;
				VideoSoundStartHead[VideoSoundNum] = zomVoice[i].getCurrentPosition()/1.e3f;
				VideoSoundDuration[VideoSoundNum] = zomVoice[i].getDuration()/1.e3f;
				VideoSoundNum++;
			}
		}
	}

	private void videoRecordQueProc(){
		// State moves to 2 first, so recording frames begin on the next draw.
		videoState = 2;
		if( particle0 == null ){
			particle0 = new particle();
			particle0.init_0();
		}
		videoRecordFrameIndex = 0;
		long currtime = System.currentTimeMillis();
		long ltime = currtime - this.BaseTime;
		videoRecordStartTime = (double)ltime / 1.e3;
		videoRecordPrevTime = 0.0;
		VideoSoundNum = 0;
		VideoSoundStopNum = 0;
		videoSoundSearchPlaying();
	}

	private void videoRecordProc(){
		// At most animFrameMaxNum frames are stored. Later frames are ignored, and rindex always
		// equals the frame index.
		if( videoRecordFrameIndex < animFrameMaxNum ){
			int rindex = videoRecordFrameIndex%animFrameMaxNum;
			long currtime = System.currentTimeMillis();
			long ltime = currtime - this.BaseTime;
			double duration = ((double)ltime/1.e3)-videoRecordStartTime;
			if( videoRecordFrameIndex != 0 ){
				double ltim = duration - videoRecordPrevTime;
			}

			videoRecordTimeArray[rindex] = duration;
			nativeGetNeckRot( animParams[rindex].neckRot );
			nativeGetNeckTransl( animParams[rindex].neckTrans );
			nativeGetExprGain( animParams[rindex].expression );
			animParams[rindex].unCnsExpressGain = 0.0f;
			animParams[rindex].unCnsNeckRotGain = 0.0f;
			animParams[rindex].eyeMoveAmp = EyeDirWeight;
			animParams[rindex].eyeMoveDir[0] = EyeDirX;
			animParams[rindex].eyeMoveDir[1] = EyeDirY;
			nativeGetBlink( animParams[rindex].blinkGain, animParams[rindex].blinkAlpha );
			Log.e( "VIDEO RECORD", " # "+videoRecordFrameIndex );
			videoRecordFrameIndex++;
			if( videoRecordFrameIndex != 0 ){
				videoRecordPrevTime = duration;
			}
			if( onVideoRecordingProgressListener != null ){
				Log.e( "DEMO RENDERER", "recording onProgress "+videoRecordFrameIndex+" "+duration );
				// The count passed is 1-based, because the index was already incremented.
				onVideoRecordingProgressListener.onProgress( videoRecordFrameIndex, (float)duration );
			}
		}
	}


	private int videoSynthProc(){
		int sindex = 0;
		float rtim = videoUnitDuration*videoSynthFrameIndex;
		boolean found = false;
		// Resamples the recording to a fixed step. Output frame n takes the first recorded frame
		// at or after n*videoUnitDuration, measured from the first recorded frame. With step 0.1
		// and times 0, 0.12, 0.25, 0.31, frame 3 (0.3 s) picks index 3.
		for( int i=0; i<videoRecordedFrameNum; i++ ){
			float tim = (float)( videoRecordTimeArray[i] - videoRecordTimeArray[0] );
			if( tim >= rtim ){
				found = true;
				sindex = i;
				break;
			}
		}

		// When no frame is found, no native pose is set, so this frame renders the previous pose.
		if( found ){
			videoSynthRealIndex = sindex;
			nativeSetUnCnsNeckRotGain( animParams[sindex].unCnsNeckRotGain );
			nativeSetUnCnsExpGain( animParams[sindex].unCnsExpressGain );
			nativeSetNeckRot( animParams[sindex].neckRot );
			nativeSetNeckTransl( animParams[sindex].neckTrans );
			nativeSetExprGain( animParams[sindex].expression );
			nativeSetBlink( animParams[sindex].blinkGain, animParams[sindex].blinkAlpha );
			float[] eyedir = new float[]{ animParams[sindex].eyeMoveDir[0], animParams[sindex].eyeMoveDir[1], animParams[sindex].eyeMoveAmp };
			nativeImposePupilPos( eyedir );
			videoSynthUsedNum++;
		}

		Log.e( "VIDEO SYNTH", " ## "+videoSynthFrameIndex );
		videoSynthFrameIndex++;

		int rtnfrm;
		if( videoSynthFrameIndex >= videoRecordedFrameNum || videoSynthFrameIndex >= animFrameMaxNum ){
			rtnfrm = -1;
		}
		else {
			if( !found ){
				rtnfrm = -1;
			}
			else {
				// Progress is the recorded-frame index as a percent of the recorded count, e.g.
				// sindex 45 of 90 frames gives 50. It is -1 once the output count reaches the
				// recorded count or animFrameMaxNum, or when no recorded frame is late enough.
				rtnfrm = (int)( ((float)sindex)/((float)videoRecordedFrameNum)*100.f );
			}
		}

		if( rtnfrm >= 0 && onVideoSynthProgressListener != null ){
			onVideoSynthProgressListener.onProgress( rtnfrm );
		}
		return rtnfrm;
	}

	private void videoSynthPostProc( int videoSynthResult ){
		if( !videoSynthFinished ){
			bDraw = false;
			// videoSynthFrameIndex was already advanced in videoSynthProc, so this names the frame
			// just rendered. Adding animFrameMaxNum keeps the modulo non-negative, e.g. index 1
			// saves file 0.
			makeJpegAndSave( (videoSynthFrameIndex-1+animFrameMaxNum)%animFrameMaxNum );
			bDraw = true;
			if( videoSynthResult < 0 ){
				videoSynthNext();
				if( onVideoSynthProgressListener != null ){
					onVideoSynthProgressListener.onProgress( -1 );
				}
				// The final -1 is delivered once, then the listener is dropped.
				onVideoSynthProgressListener = null;
			}
		}
	}



	private void makeJpegAndSave( int index ){
		int sw = (int)ScrnX;
		int sh = (int)ScrnY;
		int vw = (int)VideoW;
		int vh = (int)VideoH;
		int ib[] = new int[sw*sh];

		IntBuffer ibuffer = IntBuffer.wrap( ib );
		ibuffer.position( 0 );
		gl10i.glReadPixels( 0, 0, sw, sh, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ibuffer );
		ibuffer.position( 0 );
		Bitmap bmp0 = Bitmap.createBitmap( ib, sw, sh, Bitmap.Config.ARGB_8888 );

		// Scaling before the loop keeps the per-pixel pass at video size, not screen size.
		Bitmap bmp1 = Bitmap.createScaledBitmap( bmp0, vw, vh, true );

		int c;
		Bitmap bmp2 = Bitmap.createBitmap( vw, vh, Bitmap.Config.ARGB_8888 );
		// swap red and blue channels and flip the image vertically
		for( int j=0; j<vh; j++ ){
			for( int i=0; i<vw; i++ ){
				c = bmp1.getPixel( i, j );
				int r = (c>>16)&0xff;
				int b = (c>> 0)&0xff;
				c &= 0xff00ff00;
				c |= b<<16;
				c |= r;
				bmp2.setPixel( i, vh-1-j, c );
			}
		}

		// The index is not zero-padded, e.g. index 7 gives suffix + "7.jpg". An existing file is
		// removed first.
		String fname = JpgArraySuffix+index+".jpg";
		File afile = new File( fname );
		if( afile.exists() ){
			afile.delete();
		}
		System.gc();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream( fname );
		} catch (Exception e) {
			// If the file cannot be opened, this frame is silently not saved.
			return;
		}
		bmp2.compress( Bitmap.CompressFormat.JPEG, 90, fos );
		try {
			fos.close();
		} catch( Exception e ){
		}
	}

	public void setDraw( boolean b )
	{
		bDraw = b;
		nativePause( !bDraw );
		if( b ){
			// Resuming restarts the time base that all animation and recording times subtract
			// from.
			this.BaseTime = System.currentTimeMillis();
		}
		delayedStopRequest = false;
		delayedStopCount = 0;
	}

	public void resumeDraw()
	{
		nativeResume();
	}

	public void surfaceDestroyed(GL10 gl) {

	}

	public void onPause() {

	}

	public void setFaceParts( int mode, int skinindex, int mouthindex, int eyesindex, int scarindex, int spindex, int eyesavedindex )
	{
		String eyesdirnameOut, eyesdirnameIn;
		if( eyesindex < 0 ){
			eyesdirnameIn = eyesdirnameOut = null;
		}
		else {
			// Eye indices below Const.ItemNumEyesIn select only a base. Higher ones take the base
			// from eyesavedindex and an overlay numbered from zero, e.g. eyesindex = ItemNumEyesIn
			// + 2 gives "eye00002".
			if( eyesindex < Const.ItemNumEyesIn ){
				if( eyesindex < 10 ){
					eyesdirnameIn = "eyebase0000"+eyesindex;
				}
				else if( eyesindex < 100 ){
					eyesdirnameIn = "eyebase000"+eyesindex;
				}
				else {
					eyesdirnameIn = "eyebase00"+eyesindex;
				}
				eyesdirnameOut = null;
			}
			else {
				int eyefindex = eyesavedindex;
				if( eyefindex < 10 ){
					eyesdirnameIn = "eyebase0000"+eyefindex;
				}
				else if( eyefindex < 100 ){
					eyesdirnameIn = "eyebase000"+eyefindex;
				}
				else {
					eyesdirnameIn = "eyebase00"+eyefindex;
				}

				eyefindex = eyesindex-Const.ItemNumEyesIn;
				if( eyefindex < 10 ){
					eyesdirnameOut = "eye0000"+eyefindex;
				}
				else if( eyefindex < 100 ){
					eyesdirnameOut = "eye000"+eyefindex;
				}
				else {
					eyesdirnameOut = "eye00"+eyefindex;
				}
			}
		}
		String skindirname;
		if( skinindex < 0 ){
			skindirname = null;
		}
		else {
			// Names are zero-padded to five digits up to 999, e.g. 7 gives "skin00007" and 42
			// gives "skin00042".
			if( skinindex < 10 ){
				skindirname = "skin0000"+skinindex;
			}
			else if( skinindex < 100 ){
				skindirname = "skin000"+skinindex;
			}
			else {
				skindirname = "skin00"+skinindex;
			}
		}
		String mouthdirname;
		if( mouthindex < 0 ){
			mouthdirname = null;
		}
		else {
			if( mouthindex < 10 ){
				mouthdirname = "mouth0000"+mouthindex;
			}
			else if( mouthindex < 100 ){
				mouthdirname = "mouth000"+mouthindex;
			}
			else {
				mouthdirname = "mouth00"+mouthindex;
			}
		}
		String scardirname;
		if( scarindex < 0 ){
			scardirname = null;
		}
		else {
			if( scarindex < 10 ){
				scardirname = "scar0000"+scarindex;
			}
			else if( scarindex < 100 ){
				scardirname = "scar000"+scarindex;
			}
			else {
				scardirname = "scar00"+scarindex;
			}
		}
		String spdirname;
		String dp;
		int localindex;
		// Indices from Const.ItemNumSp0 up go to the "ssp" folders with a local index counted from
		// zero.
		if( spindex < Const.ItemNumSp0 ){
			dp = "sp";
			localindex = spindex;
		}
		else {
			dp = "ssp";
			localindex = spindex-Const.ItemNumSp0;
		}
		// A negative index yields a null path, which the native loader receives as is.
		if( localindex < 0 ){
			spdirname = null;
		}
		else {
			if( localindex < 10 ){
				spdirname = dp+"0000"+localindex;
			}
			else if( localindex < 100 ){
				spdirname = dp+"000"+localindex;
			}
			else {
				spdirname = dp+"00"+localindex;
			}
		}

		String skindirpath;
		if( skindirname == null ){
			skindirpath = null;
		}
		else {
			skindirpath = "zbitem_dll/"+skindirname+"/";
		}
		String mouthdirpath;
		if( mouthdirname == null ){
			mouthdirpath = null;
		}
		else {
			mouthdirpath = "zbitem_dll/"+mouthdirname+"/";
		}
		String eyesdirpathOut;
		if( eyesdirnameOut == null ){
			eyesdirpathOut = null;
		}
		else {
			eyesdirpathOut = "zbitem_dll/"+eyesdirnameOut+"/";
		}
		String eyesdirpathIn;
		if( eyesdirnameIn == null ){
			eyesdirpathIn = null;
		}
		else {
			eyesdirpathIn = "zbitem_dll/"+eyesdirnameIn+"/";
		}
		String scardirpath;
		if( scardirname == null ){
			scardirpath = null;
		}
		else {
			scardirpath = "zbitem_dll/"+scardirname+"/";
		}
		String spdirpath;
		if( spdirname == null ){
			spdirpath = null;
		}
		else {
			spdirpath = "zbitem_dll/"+spdirname+"/";
		}

		AssetManager assetman = parent.getAssets();
		String dirpath;
		int index;
		// Mode 1 reloads every part. Otherwise only parts whose index changed are reloaded. A
		// change in eyesavedindex alone reloads nothing.
		if( mode == 1 || eyesindexPrev != eyesindex ){
			dirpath = eyesdirpathIn;
			index = 0;
			if( dirpath == null ){
				nativeLoadFacePartsEyebase( index, 0, null );
			}
			else {
				String fpath = dirpath+"eyebase.dll";
				InputStream assetstr = null;
				try {
					assetstr = assetman.open( fpath );
					// The asset is read with one read call into this fixed buffer; clen is the
					// byte count actually returned.
					int buffsize = 1050624;
					byte[] cdata = new byte[buffsize];
					int clen = assetstr.read( cdata );
					assetstr.close();
					Log.e( "SET FACE PARTS", "eyebase clen = "+clen );
					nativeLoadFacePartsEyebase( index, clen, cdata );
				} catch (IOException e) {
					e.printStackTrace();
					// Returning here skips the index bookkeeping below, so the changed parts are
					// retried on the next call.
					return;
				}
			}
			System.gc();
		}
		if( mode == 1 || skinindexPrev != skinindex ){
			dirpath = skindirpath;
			index = 0;
			// Slots are fixed: 0 skin, 1 mouth, 2 scar, 3 eye overlay, 4 sp.
			setFacePartsCore( index, dirpath );
		}
		if( mode == 1 || mouthindexPrev != mouthindex ){
			dirpath = mouthdirpath;
			index = 1;
			setFacePartsCore( index, dirpath );
		}
		if( mode == 1 || scarindexPrev != scarindex ){
			dirpath = scardirpath;
			index = 2;
			setFacePartsCore( index, dirpath );
		}
		if( mode == 1 || eyesindexPrev != eyesindex ){
			dirpath = eyesdirpathOut;
			index = 3;
			setFacePartsCore( index, dirpath );
		}
		if( mode == 1 || spindexPrev != spindex ){
			dirpath = spdirpath;
			index = 4;
			setFacePartsCore( index, dirpath );
		}

		// This is reached only when every load above succeeded; the stored indices drive the
		// change checks next time.
		skinindexPrev = skinindex;
		eyesindexPrev = eyesindex;
		mouthindexPrev = mouthindex;
		scarindexPrev = scarindex;
		spindexPrev = spindex;
		eyesavedindexPrev = eyesavedindex;
	}
}
