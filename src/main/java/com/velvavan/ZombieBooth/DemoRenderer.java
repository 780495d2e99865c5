package com.velvavan.ZombieBooth;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {
	static final String ResourcePathPref = "android.resource://com.velvavan.ZombieBooth/raw/";
	
	public AppMain parent;
	public Resources rsc;
	public float TouchX, TouchY, ScrnX, ScrnY;
	public float TouchMoveStartTime;
	public float TouchMovePrevTime;
	public Context ctxt;

	public long  BaseTime ;
	boolean 	bDraw = true;
	public boolean	delayedStopRequest = false;
	public int 	delayedStopDelay = 32;
	private int 	delayedStopCount = 0;
	
	public boolean DataLoading = false;
	public boolean reloadFacePartsRequest = false;
	public boolean facePartsReloading = false;
	public boolean reloadSpRequest = false;
	public int reloadSpIndex = -1;
	private boolean ZomVoiceOn0 = false;
	private boolean ZomVoiceOn1 = false;
	private boolean ZomNTSoundOn = false; 
	private boolean ZomANSoundOn = false; 
	private boolean ZomBBSoundOn = false; 
	private boolean ZomBRSoundOn = false; 
	private int ZomPlayingIndex0 = 0;
	private int ZomPlayingIndex10 = 0;
	private int ZomNTPlayingIndex = 0;
	private int ZomANPlayingIndex = 0;
	private int ZomBBPlayingIndex = 0;
	private int ZomBRPlayingIndex = 0;
	private int ZomGPPlayingIndex = 0;
	private int[] zomVid = new int[16];
	private int[] zomNTid = new int[10];
	private int[] zomANid = new int[8];
	private int[] zomBBid = new int[8];
	private int[] zomHAWid = new int[3];
	private int[] zomGPid = new int[4];
	public MediaPlayer zomVoice[] = new MediaPlayer[4];
	private int[] zomVoiceState = new int[4];
	private int[] zomVoiceRecInd = new int[4];
	private Hashtable<Integer, String> zomWavId;

	int age  = 100;
	int rot = 0;
	boolean forFlip = false;
	boolean revFlip = false;
	boolean hgEnable = false;
	boolean sekiMode = false;
	boolean playSound = false;
	boolean flipView = false;
	boolean capJava = false;
	private boolean isJpn;
	
	
	int count = 0;
	
	public boolean reloadFlag = false;
	public boolean changeZombieFlag = false;
	public boolean TouchOn = false, TouchOff = false, TouchMove = false;
	public boolean DrawModeStatic = false;
	public String 	ThumbPathToMade = null;

	
	// OnImageCreatedListenerの登録インタフェースの設定
	private OnImageCreatedListener onImageCreatedListener = null;
	private OnFaceLoadedListener onFaceLoadedListener = null;
	private OnZombieChangedListener onZombieChangedListener = null;
	private OnVideoRecordingProgressListener onVideoRecordingProgressListener = null;
	private OnVideoSynthProgressListener onVideoSynthProgressListener = null;

	
	// Private properties ////////////////////////////////////////////////////////////////////////
	private static int BL_MAX= 512;
	private int ParticleArrayNum = BL_MAX;
	private int BloodArrayNum = BL_MAX;
	private particle[] ParticleArray = new particle[BL_MAX];
	private particle[] BloodArray = new particle[BL_MAX];
	
	private int[] 	BloodTexRef = new int[3];
	private particle particle0 = null;
	
	public boolean 	histeresisExcited = false;
	public int 		shakeCount = -1;


	private boolean makeFaceForItemFlag = false;
	public int 		pathMode = 1;
	public String bgPath = null;
	
	/**
	 * Video states, in the order a recording moves through them.
	 */
	public final int VideoStateNone = 0;
	public final int VideoStateRecordQue = 1;
	public final int VideoStateRecording = 2;
	public final int VideoStatePreview = 3;
	public final int VideoStateSynthPrepare = 4;
	public final int VideoStateSynth = 5;
	public final int VideoStatePlayStart = 6;
	public final int VideoStatePlaying = 7;

	public int videoState = VideoStateNone;

	private int videoFps = 12; 
	
	private int animFrameMaxNum = 512;
	private int animParamMaxNum = animFrameMaxNum;
	private AnimParams animParams[] = new AnimParams[animFrameMaxNum];

	/**
	 * Holds the animation state of a single recorded frame. The 32 expression slots match
	 * ExprGain.
	 */
	class AnimParams {
		public float[] neckRot = new float[3];
		public float[] neckTrans = new float[3];
		public float[] expression = new float[32];
		public float[] blinkGain = new float [4];
		public float[] blinkAlpha = new float [4];
		public float[] eyeMoveDir = new float [2];
		public float eyeMoveAmp;
		public float hairAlpha;
		public float higeAlpha;
		public float unCnsNeckRotGain;
		public float unCnsExpressGain;
	};

	// video recording parameters
	private double videoRecordTimeArray[] = new double[animFrameMaxNum];
	private int videoRecordFrameIndex;
	private double videoRecordStartTime;
	private double videoRecordPrevTime;
	private double videoCycle;
	private int videoRecordedFrameNum;
	private float videoUnitDuration;
	private float videoRecordedDuration;
	private GL10 gl10i;
	private String workDirSV, workDirFP, innerDir;

	// scmovie parameters
	private int bloodMaxNum = 512;
	/**
	 * Each particle takes 84 floats and 4 ints, for up to bloodMaxNum (512) particles.
	 */
	private float ParticleParamFloatArray[] = new float[bloodMaxNum * 84];
	private int ParticleParamIntArray[] = new int[bloodMaxNum * 4];
	private float ParticleSavedFloatArray[][] = new float [animFrameMaxNum][];
	private int ParticleSavedTexIdArray[][] = new int [animParamMaxNum][];
	private int ParticleSavedNumArray[] = new int[animParamMaxNum];

	// video sound
	private int VideoSoundNum;
	private int VideoSoundStopNum;
	private boolean soundOnVideo = false;
	
	private int soundMaxNum = 512;
	private int[] VideoSoundId = new int[soundMaxNum];
	private float[] VideoSoundStop = new float[soundMaxNum];
	private int[] VideoSoundEndId = new int[soundMaxNum];
	private float[] VideoSoundStart = new float[soundMaxNum];
	private float[] VideoSoundStartHead = new float[soundMaxNum];
	private float[] VideoSoundDuration = new float[soundMaxNum];

	Bitmap bmpD;
	ByteBuffer PixelBuffer;
	private String 	JpgArraySuffix;
	private String 	SaveVideoName;
	private String 	SaveVideoTmpName;
	private float 	VideoW;
	private float 	VideoH;
	private float 	ScrnVideoSizeRatio;
	
	int MouthIndex = -1, EyesIndex = 0, ScarIndex = -1, SpIndex = -1,
		SkinIndex = 0, EyeSavedIndex = 0;
	private boolean initRequest = false;
	private boolean reloadFacePartsRequestPrepare = false;
	private int	reloadFacePartsRequestPrepareCount = 0;
	
	private int videoSynthFrameIndex;
	private int videoSynthRealIndex = 0;
	private int videoSynthUsedNum = 0;
	private boolean videoSynthFinished = false;

	// Changing params
	private int skinindexPrev = -2, mouthindexPrev = -2, eyesindexPrev = -2,
		scarindexPrev = -2, spindexPrev = -2, eyesavedindexPrev = -2;
	public boolean isLowDisplay = false;
	
	private float ExprOffX = 80.0f, ExprOffY = 0;
	private boolean OnOperation = false, OnOperationPrev = false;
	private float OperationStartTime = 0;
	private boolean AnimOn1 = false, AnimOn2 = false, NeckVibOn = false;
	private boolean AnimExOn1 = false, AnimExOn2 = false;
	private boolean RndAnimOn1 = false, RndAnimOn2 = false;	
	private boolean RndAnim2SoundToBeStart = false;
	private float AnimExPeriod1, AnimPeriod1, AnimPeriodH1;
	private float AnimExPeriod2, RndAnimPeriod1, RndAnimPeriod2;
	private float RndAnimPeriodH1, RndAnimPeriodH2;
	private float MouthX, MouthY;
	private long AnimStart1, AnimExStart1, AnimExStart2;
	private long RndAnimStart1, RndAnimStart2;
	private float PrevTime;
	private float RotXPrev = 0, RotYPrev = 0, RotZPrev = 0,
		TraXPrev = 0, TraYPrev = 0, TraZPrev = 0;

	private float EyeDirWeight = 0;
	private float [] ExprGain = new float [32];
	private float ExprImposeGain = 1;
	private float Fuel = 0;
	private float FaceScale = 1;
	private boolean ExprShrdrOn = false;
	private boolean ExprShrdrLeft = false;
	private float ExprShrdrStart, ExprShrdrAmp, ExprShrdrCycle;
	private boolean ExprScaryEyeOn = false;
	private float ExprScaryEyeStart, ExprScaryEyeCycle;
	/////////////////////////////////////////////////////////////////
	
	private Random RndGen = new Random();

	private float EyeDirX = 0, EyeDirY = 0;

	private int RndAnimArg1[] = new int[128];
	private float RndAnimArgF1[] = new float[128];

	private float[] crz_gain = new float[4];
	int unCnsSoundState = 0;
	float unCnsSoundGain = 0;
	private float unCnsSoundStart;

	public boolean ThumbNeedsToBeMade = false;
	public boolean ThumbNeedsToBeMade2 = false;
	private int PipelineDelay = 8;
	private int PipelineCount = 0;
	
	private int ParticleCount = 0;
	
	public float acclX=0,acclY=0,acclZ=0;
	
	private boolean makeCaptureImageRequest = false;

	// Constructor ///////////////////////////////////////////////////////////////////////////////
	DemoRenderer(){
	}
	
	// Public methods ////////////////////////////////////////////////////////////////////////////

	public void setReloadFaceParts(){
		// Requests made while face parts are reloading are dropped, not queued.
		if(! facePartsReloading)
			reloadFacePartsRequest = true;
	}

	public void setReloadSp(int spindex){
		// Both the index and the flag are left untouched while a reload is running.
		if(! facePartsReloading){
			reloadSpIndex = spindex;
			reloadSpRequest = true;
		}
	}

	public void setMakeFaceForItemFlag(){
		makeFaceForItemFlag = true;
	}
	
	public void unsetMakeFaceForItemFlag(){
		makeFaceForItemFlag = false;
	}
	
	public void setIsJpn(boolean isjpn){
		isJpn = isjpn;
	}

	public void setVideoRecordingProgressListener(OnVideoRecordingProgressListener listener) {
		onVideoRecordingProgressListener = listener;
	}

	public void setVideoSynthProgressListener(OnVideoSynthProgressListener listener) {
		onVideoSynthProgressListener = listener;
	}

	public void startVideoRecording() {
		// At 12 fps each frame slot lasts 1/12, or about 0.083.
		videoCycle = 1.0 / (double) videoFps;
		videoRecordFrameIndex = 0;
		videoState =  VideoStateRecordQue;
	}

	/**
	 * The frame count is frozen before anything else reads it. Drawing is paused while the sound
	 * track and output paths are prepared, and the synth counters are reset only after both steps
	 * have finished.
	 */
	public void stopVideoRecording() {
		videoRecordedFrameNum = videoRecordFrameIndex;
		onVideoRecordingProgressListener = null;
		videoState = VideoStateSynthPrepare;
		bDraw = false;
		Log.e("VIDEO", "makeVideSound begins");
		makeVideoSound();
		Log.e("VIDEO", "prepareMakingJpgArra begins");
		prepareMakingJpgArray();
		videoState = VideoStateSynth;
		videoSynthFrameIndex = 0;
		videoSynthUsedNum = 0;
		videoSynthFinished = false;
		bDraw = true;
	}
	
	public void cancelVideoSynth() {
		// 0 is VideoStateNone.
		videoState = 0;
	}

	private void makeVideoSound() {
		// A sound track is built only when at least one sound start was queued during recording.
		if (VideoSoundNum == 0) soundOnVideo = false; else soundOnVideo = true;
		
		// Needs at least one recorded frame: with videoRecordedFrameNum at 0 the index is -1 and
		// the read throws. The duration is the span from the first to the last frame time, so a
		// single frame gives 0.
		float duration = (float) (videoRecordTimeArray[videoRecordedFrameNum -1]-videoRecordTimeArray[0]);
		videoRecordedDuration = duration;
		// generated video uses a fixed frame rate
		int fps = 12;
		
		float unitduration = 1.f/fps;

		// This overwrites the recording rate, so the next startVideoRecording also uses 12 fps.
		videoFps = fps;
		videoUnitDuration = unitduration;
		nativeVideoGenInit(fps, Const.sdcardAppWorkDir);

		if (soundOnVideo) {
			
			// The duration is scaled by 1024 and truncated for the native sound buffer. For
			// example, 2.5 gives 2560.
			int iduration = (int)( duration * 1024);
			int sbit = 8;
			int srate = 22050;
			float startparam[] = new float[3];
			float stopparam[] = new float[2];
			
			nativeVideoGenSoundInit(iduration, sbit, srate, VideoSoundNum, VideoSoundStopNum);
			String fpath;
			
			for (int i = 0; i < VideoSoundNum; i++){
				int idx = VideoSoundId[i];
				// Every queued sound id must have an entry in zomWavId. A missing key returns
				// null, and the concatenation below then builds a path ending in "null".
				String widx = zomWavId.get(idx);
				
				// No separator is inserted, so workDirSV must already end with one.
				fpath = workDirSV + widx;
				nativeVideoGenSoundStartIdAndNameAtIndex(i, idx, fpath);
				startparam[0] = VideoSoundStart[i];
				startparam[1] = VideoSoundStartHead[i];
				startparam[2] = VideoSoundDuration[i];
				nativeVideoGenSoundStartParamsAtIndex(i, startparam);
			}
			if (VideoSoundStopNum > 0) {
				for (int i = 0; i < VideoSoundStopNum; i++){
					int idx = VideoSoundEndId[i];
					Log.e("VIDEO GEN", "makeVideoSound stop idx at "+i+"/"+VideoSoundNum+" = "+idx);
					stopparam[0] = idx;
					stopparam[1] = VideoSoundStop[i];
					nativeVideoGenSoundStopParamsAtIndex(i, stopparam);
				}
			}
			Log.e("VIDEO GEN", "nativeVideoGenSoundProc begins");
			nativeVideoGenSoundProc();
			Log.e("VIDEO GEN", "nativeVideoGenSoundProc done");
		}
	}

	public String getSavedVideoTmpName() {
		return SaveVideoTmpName;
	}

	public String getSavedVideoName() {
		return SaveVideoName;
	}

	private void prepareMakingJpgArray() {
		File fout;
		// When external storage is not mounted the data directory is used as it is, and no
		// directory is created.
		if ( !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) 
			fout = Environment.getDataDirectory();
		else {
			fout = new File(Const.sdcardAppSnapshotDir);
			fout.mkdirs();
		}
			
		Date d = new Date();

		// The temporary file name is fixed, so each synthesis reuses it. videoSynthNext deletes
		// any leftover copy before generating into it.
		SaveVideoTmpName = fout.getAbsolutePath() + "/zbmov.avi";

		SaveVideoName = fout.getAbsolutePath() + "/zbmov-";
		// Date counts years from 1900 and months from 0, hence the offsets. The title has the form
		// yyyyMMdd-HHmmss.
		String SaveVideoTitle = String.format("%4d%02d%02d-%02d%02d%02d",
				d.getYear() + 1900, d.getMonth() + 1, d.getDate(),d.getHours(),d.getMinutes(),d.getSeconds());
		SaveVideoName += SaveVideoTitle;
		SaveVideoName += ".avi";

		File sddataworkdir = new File(Const.sdcardAppWorkDir);
		sddataworkdir.mkdir();
		
		JpgArraySuffix = null;
		// Frame images are named with this prefix, then the frame index, then ".jpg".
		JpgArraySuffix = Const.sdcardAppWorkDir + "/zbimg";

		Log.e("PREPARE MAKING AVI", ScrnX + " " + ScrnY + " " + JpgArraySuffix + ", " + SaveVideoTmpName);
		
		VideoH = 240;
		// The height is fixed at 240 and the width keeps the screen's aspect ratio. For example, a
		// 480x800 screen gives a ratio of 800/240 = 3.33 and VideoW = 144. ScrnY must be nonzero.
		ScrnVideoSizeRatio = ScrnY / VideoH;
		VideoW = ScrnX / ScrnVideoSizeRatio;
	}
		
	public void videoSynthNext() {
		
		File svfile = new File (SaveVideoTmpName);
		if( svfile.exists() ) svfile.delete();

		System.gc();

		// The fractional width is truncated here. The 22050 Hz rate and 8-bit depth match what
		// makeVideoSound passed to nativeVideoGenSoundInit.
		nativeVideoGenVideoInit(videoSynthUsedNum, 1, 22050, 8, (int)VideoW, (int)VideoH, SaveVideoTmpName, JpgArraySuffix);
		
		Log.e("VIDEO SYNTH NEXT", "video synth next");
		int soundon;
		if (soundOnVideo) soundon = 1; else soundon = 0;
		nativeVideoGenVideoProc(soundon);

		deleteJpgs();

		videoSynthFinished = true;
		videoState = VideoStateNone;
		bDraw = true;
	}
	
	private void deleteJpgs() {
		// Only indices 1 through videoSynthFrameIndex-1 are removed. Files that are already
		// missing are skipped.
		for (int i = 1; i < videoSynthFrameIndex; i++) {
			String fname = JpgArraySuffix + i + ".jpg";
			File afile = new File (fname);
			if( afile.exists() ){
				Log.e("SYNTH MOVIE", "deleting " + fname);
				afile.delete();
			}
		}
	}

	public void removeHairAndHige() {
		nativeRemoveHairAndHige();
	}

	public void setOnImageCreatedListener(OnImageCreatedListener listener) {
		onImageCreatedListener = listener;
	}

	public void setOnFaceLoadedListener(OnFaceLoadedListener listener) {
		onFaceLoadedListener = listener;
	}

	public void setOnZombieChangedListener(OnZombieChangedListener listener) {
		onZombieChangedListener = listener;
	}
	
	public void setWorkDir(String wrkdir, String innerdir) {
		workDirSV = wrkdir;
		innerDir = innerdir;

		Log.e("DEMO RENDERER", "workdir innerdir : "+workDirSV+" "+innerDir);
	}

	public void setBgPath(String bgpath) {
		bgPath = bgpath;
	}
	
	public void confirmBloodTex() {
		initBloodTextureRef2(gl10i);
	}

}
