package com.velvavan.ZombieBooth;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Renderer class for openGL
class DemoRenderer implements GLSurfaceView.Renderer {
	static final String ResourcePathPref = "android.resource://com.velvavan.ZombieBooth/raw/";
	
	/**
	 * Owning activity. It supplies assets and resources and receives the reload, capture and
	 * finish callbacks, all of which are made from the GL thread.
	 */
	public AppMain parent;
	/**
	 * Resources used to open the three raw blood images. It must be set before initBloodTextureRef
	 * runs, which happens after every full face reload.
	 */
	public Resources rsc;
	// touch information
	public float TouchX, TouchY, ScrnX, ScrnY;
	/**
	 * Seconds since BaseTime at which the current touch began. While the touch animation runs
	 * without neck vibration, more than 12 s past this value raises TouchOff, which forces the
	 * release animation.
	 */
	public float TouchMoveStartTime;
	/**
	 * Time of the previous touch-animation frame on the same clock. The gap to the current frame
	 * scales the chance of spawning blood particles.
	 */
	public float TouchMovePrevTime;
	/**
	 * Context handed to MediaPlayer.create for every clip the slot pool loads.
	 */
	public Context ctxt;

	/**
	 * Wall-clock origin in milliseconds for animation time and recorded sound times. setDraw(true)
	 * moves it to now, so every time measured against it restarts from zero.
	 */
	public long  BaseTime ;
	/**
	 * Gates the animation, render and particle block of onDrawFrame; the request handling above
	 * that block runs regardless. During video synthesis it is cleared and set again around each
	 * saved frame.
	 */
	boolean 	bDraw = true;
	/**
	 * When set, drawing continues for a few frames and then stops. delayedStopCount rises once per
	 * drawn frame and the stop comes when it exceeds delayedStopDelay, so with 32 the 33rd drawn
	 * frame after the request is the last. setDraw cancels the request.
	 */
	public boolean	delayedStopRequest = false;
	public int 	delayedStopDelay = 32;
	private int 	delayedStopCount = 0;
	
	/**
	 * Set while a face reload is pending. A zombie change arriving meanwhile is consumed without
	 * re-enabling drawing, and the reload path clears the flag.
	 */
	public boolean DataLoading = false;
	/**
	 * Reload requests set by setReloadFaceParts and setReloadSp and consumed on the GL thread.
	 * facePartsReloading is true only while onDrawFrame performs one, and the setters drop
	 * requests during that window.
	 */
	public boolean reloadFacePartsRequest = false;
	public boolean facePartsReloading = false;
	public boolean reloadSpRequest = false;
	/**
	 * Special-part index for the next setSp; it is meaningful only while reloadSpRequest is set.
	 */
	public int reloadSpIndex = -1;
	/**
	 * ZomVoiceOn0 marks an idle voice clip as active and ZomVoiceOn1 the crazy voice of the first
	 * random animation. stopAllVoices and TriggAnimEx1 clear both.
	 */
	private boolean ZomVoiceOn0 = false;
	private boolean ZomVoiceOn1 = false;
	private boolean ZomNTSoundOn = false; 
	private boolean ZomANSoundOn = false; 
	private boolean ZomBBSoundOn = false; 
	private boolean ZomBRSoundOn = false; 
	/**
	 * Positions in the sound id arrays of the clip last chosen for each group. The stop loops
	 * compare each slot's resource id against the entry at these positions.
	 */
	private int ZomPlayingIndex0 = 0;
	private int ZomPlayingIndex10 = 0;
	private int ZomNTPlayingIndex = 0;
	private int ZomANPlayingIndex = 0;
	private int ZomBBPlayingIndex = 0;
	private int ZomBRPlayingIndex = 0;
	private int ZomGPPlayingIndex = 0;
	/**
	 * Raw resource ids per sound group, filled by initSounds. The PlayingIndex fields index them,
	 * and their values are the keys of zomWavId.
	 */
	private int[] zomVid = new int[16];
	private int[] zomNTid = new int[10];
	private int[] zomANid = new int[8];
	private int[] zomBBid = new int[8];
	private int[] zomHAWid = new int[3];
	private int[] zomGPid = new int[4];
	// Sound Pool 
	public MediaPlayer zomVoice[] = new MediaPlayer[4];
	/**
	 * Per-slot playback state: 0 empty, 1 loaded but not started, 2 started, 3 finished on its
	 * own, 4 paused and rewound by this class. getSoundAvailableIndex reuses slots in states 0, 3,
	 * 4 and 5 and never takes one in state 1 or 2.
	 */
	private int[] zomVoiceState = new int[4];
	/**
	 * Raw resource id loaded in each slot, or -1 when empty. It is recorded as the sound id for
	 * video and looked up in zomWavId when the track is built.
	 */
	private int[] zomVoiceRecInd = new int[4];	// for sound recording: sound ID
	/**
	 * Maps each raw resource id to the base name of its sound file under workDirSV, so the native
	 * mixer can open the clip by path.
	 */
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
	/**
	 * Touch events flagged by the input side and consumed in postDrawProcess. TouchOn starts the
	 * touch animation unless one already runs, TouchOff starts the release animation, and
	 * TouchMove keeps the random seeds from being redrawn on a new touch.
	 */
	public boolean TouchOn = false, TouchOff = false, TouchMove = false;
	/**
	 * When set, updateAnimation holds the neutral pose with every expression at zero.
	 */
	public boolean DrawModeStatic = false;
	/**
	 * File path the next thumbnail PNG is written to when the thumbnail pipeline fires.
	 */
	public String 	ThumbPathToMade = null;

	
	// OnImageCreatedListenerの登録インタフェースの設定
	private OnImageCreatedListener onImageCreatedListener = null;
	private OnFaceLoadedListener onFaceLoadedListener = null;
	/**
	 * The zombie-changed listener is one-shot: onDrawFrame calls it once and then clears it.
	 * stopVideoRecording clears the recording listener, and the synthesis listener is cleared
	 * after its final -1 report.
	 */
	private OnZombieChangedListener onZombieChangedListener = null;
	private OnVideoRecordingProgressListener onVideoRecordingProgressListener = null;
	private OnVideoSynthProgressListener onVideoSynthProgressListener = null;

	
	// Private properties ////////////////////////////////////////////////////////////////////////
	private static int BL_MAX= 512;
	/**
	 * Fixed particle slots. A null entry is free, addParticle fills the first free slot, and
	 * drawParticles frees a slot when its particle reports it has finished. When every slot is
	 * taken, a new particle is dropped.
	 */
	private int ParticleArrayNum = BL_MAX;
	private int BloodArrayNum = BL_MAX;
	private particle[] ParticleArray = new particle[BL_MAX];
	private particle[] BloodArray = new particle[BL_MAX];
	
	/**
	 * The three GL texture names every particle samples. initBloodTextureRef creates them and
	 * initBloodTextureRef2 refills them in place.
	 */
	private int[] 	BloodTexRef = new int[3];
	/**
	 * Single particle reused to redraw saved particle parameters during synthesis. It is created
	 * the first time recording starts, so drawParticle0 depends on a recording having begun.
	 */
	private particle particle0 = null;
	
	/**
	 * Both are reset, to false and -1, each time a zombie change is handled on the GL thread.
	 */
	public boolean 	histeresisExcited = false;
	public int 		shakeCount = -1;


	/**
	 * While set, updateAnimation forces the neutral pose with no expressions, ahead of every other
	 * animation state.
	 */
	private boolean makeFaceForItemFlag = false; // make face for teddy bear or racket item
	/**
	 * Mode passed to init and to nativeReloadFace; setInitRequest stores it.
	 */
	public int 		pathMode = 1;
	public String bgPath = null;
	
	/**
	 * The states this class sets move from RecordQue (startVideoRecording) to Recording (first
	 * drawn frame), then to SynthPrepare and Synth (both inside stopVideoRecording), and back to
	 * None when synthesis ends or is cancelled.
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

	/**
	 * Target output rate. startVideoRecording derives videoCycle from it, and makeVideoSound sets
	 * it to 12.
	 */
	private int videoFps = 12; 
	
	/**
	 * Caps recording at 512 drawn frames: videoRecordProc stops storing at that count and
	 * synthesis stops at the same bound. Every per-frame array uses this size.
	 */
	private int animFrameMaxNum = 512;
	private int animParamMaxNum = animFrameMaxNum;
	private AnimParams animParams[] = new AnimParams[animFrameMaxNum];

	/**
	 * Pose snapshot for one recorded frame. It is filled from the native engine while recording
	 * and written back before the matching output frame is rendered during synthesis.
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
	/**
	 * Number of frames recorded so far, which is also the slot the next frame uses. drawParticles
	 * reads it too, so a frame's particle snapshot lands in the same slot as its pose.
	 */
	private int videoRecordFrameIndex;
	/**
	 * Seconds since BaseTime at the first recorded frame. Frame times and sound start and stop
	 * times are stored relative to it.
	 */
	private double videoRecordStartTime;
	private double videoRecordPrevTime;
	private double videoCycle;
	/**
	 * Frame count frozen at stop; synthesis searches only these frames.
	 */
	private int videoRecordedFrameNum;
	/**
	 * Spacing of output frames in seconds, 1/12. It turns an output frame index into a time on the
	 * recording.
	 */
	private float videoUnitDuration;
	private float videoRecordedDuration;
	/**
	 * GL handle kept from onSurfaceCreated for methods that run outside the renderer callbacks.
	 * They still need the GL thread, which owns the current context.
	 */
	private GL10 gl10i;
	// workDirFP: Work Directory full path
	private String workDirSV, workDirFP, innerDir;

	// scmovie parameters
	private int bloodMaxNum = 512;
	/**
	 * Scratch copy of the parameters of each particle drawn this frame, packed in draw order: one
	 * texture id and 80 floats per particle.
	 */
	private float ParticleParamFloatArray[] = new float[bloodMaxNum * 84];
	private int ParticleParamIntArray[] = new int[bloodMaxNum * 4];
	/**
	 * Per recorded frame, the particle snapshot copied from the scratch arrays while recording:
	 * texture ids, 80 floats per particle and the particle count.
	 */
	private float ParticleSavedFloatArray[][] = new float [animFrameMaxNum][];
	private int ParticleSavedTexIdArray[][] = new int [animParamMaxNum][];
	private int ParticleSavedNumArray[] = new int[animParamMaxNum];

	// video sound
	private int VideoSoundNum;
	/**
	 * Counts of entries in the sound start arrays and the sound stop arrays. They are reset when
	 * recording starts and read by makeVideoSound.
	 */
	private int VideoSoundStopNum;
	private boolean soundOnVideo = false;
	
	private int soundMaxNum = 512;
	/**
	 * Parallel arrays of sound events, all times in seconds. A start keeps the resource id, its
	 * offset in the video, the offset into the clip where playback stood, and the clip length; a
	 * stop keeps the id and its time.
	 */
	private int[] VideoSoundId = new int[soundMaxNum];
	private float[] VideoSoundStop = new float[soundMaxNum];
	private int[] VideoSoundEndId = new int[soundMaxNum];
	private float[] VideoSoundStart = new float[soundMaxNum];
	private float[] VideoSoundStartHead = new float[soundMaxNum];
	private float[] VideoSoundDuration = new float[soundMaxNum];

	Bitmap bmpD;
	ByteBuffer PixelBuffer;
	/**
	 * Path prefix of the JPEG frames; frame n is written to prefix + n + ".jpg".
	 */
	private String 	JpgArraySuffix;
	private String 	SaveVideoName;
	private String 	SaveVideoTmpName;
	/**
	 * Output frame size, and the ratio between screen height and output height.
	 */
	private float 	VideoW;
	private float 	VideoH;
	private float 	ScrnVideoSizeRatio;
	
	/**
	 * Face-part indices last passed to setFacePartsIndex and used when a reload runs. A negative
	 * value means no part of that kind.
	 */
	int MouthIndex = -1, EyesIndex = 0, ScarIndex = -1, SpIndex = -1,
		SkinIndex = 0, EyeSavedIndex = 0;
	/**
	 * Set by setInitRequest. The next onDrawFrame then runs init with pathMode instead of drawing.
	 */
	private boolean initRequest = false;
	private boolean reloadFacePartsRequestPrepare = false;
	private int	reloadFacePartsRequestPrepareCount = 0;
	
	/**
	 * videoSynthFrameIndex counts output frames and videoSynthRealIndex is the recorded frame
	 * shown in the current one. videoSynthUsedNum counts output frames that found a recorded
	 * frame, and videoSynthFinished stops videoSynthPostProc after encoding.
	 */
	private int videoSynthFrameIndex;
	private int videoSynthRealIndex = 0;
	private int videoSynthUsedNum = 0;
	private boolean videoSynthFinished = false;

	// Changing params
	private int skinindexPrev = -2, mouthindexPrev = -2, eyesindexPrev = -2,
		scarindexPrev = -2, spindexPrev = -2, eyesavedindexPrev = -2;
	public boolean isLowDisplay = false;
	
	/**
	 * Offsets in screen pixels applied when mapping the mouth position. Each frame smooths them
	 * toward per-state targets; ExprOffX starts at 80.
	 */
	private float ExprOffX = 80.0f, ExprOffY = 0;
	/**
	 * Current and previous operation flags read by updateAnimation. Their combination selects the
	 * start, hold or end step of the operation animation.
	 */
	private boolean OnOperation = false, OnOperationPrev = false;
	private float OperationStartTime = 0;
	// animation states
	private boolean AnimOn1 = false, AnimOn2 = false, NeckVibOn = false;
	/**
	 * Flags and timing for the extra touch reactions, the two random animations and the one-time
	 * clip of the gesture animation. Periods are in seconds and start times in wall-clock
	 * milliseconds.
	 */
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

	/**
	 * Pupil direction and weight from the last animation frame; videoRecordProc copies them into
	 * each recorded frame.
	 */
	private float EyeDirWeight = 0;
	/**
	 * Smoothed gains for the first 16 expression channels, pushed to native each frame. Channels
	 * 5, 6, 7, 10, 11, 13, 14 and 15 are overwritten by mgains before the push.
	 */
	private float [] ExprGain = new float [32];
	private float ExprImposeGain = 1;
	/**
	 * Grows by 0.01 each vibrating frame. Above 3 it makes the gesture animation eligible, and it
	 * is reset when that animation starts.
	 */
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

	/**
	 * Random seeds that shape the animations: ints in 0..15 and floats in [0, 1). They are redrawn
	 * when a touch, release, random animation or operation starts.
	 */
	private int RndAnimArg1[] = new int[128];
	private float RndAnimArgF1[] = new float[128];

	/**
	 * Low-pass filtered random gains for three mouth channels during the first random animation.
	 */
	private float[] crz_gain = new float[4];
	/**
	 * unCnsSoundState becomes 1 when an idle voice clip starts, and unCnsSoundGain is the smoothed
	 * mouth gain that follows it.
	 */
	int unCnsSoundState = 0;
	float unCnsSoundGain = 0;
	private float unCnsSoundStart;

	/**
	 * Two-stage thumbnail request. Setting ThumbNeedsToBeMade arms the pipeline, and the
	 * framebuffer is read only once PipelineCount passes PipelineDelay. With a delay of 8 the
	 * capture happens ten drawn frames after the arming frame, so the new face has been rendered.
	 */
	public boolean ThumbNeedsToBeMade = false;
	public boolean ThumbNeedsToBeMade2 = false;
	private int PipelineDelay = 8;
	private int PipelineCount = 0;
	
	private int ParticleCount = 0;
	
	public float acclX=0,acclY=0,acclZ=0;
	
	/**
	 * Set by makeCaptureImage from any thread. The capture itself happens in postDrawProcess,
	 * right after the particles are drawn.
	 */
	private boolean makeCaptureImageRequest = false;

	// Constructor ///////////////////////////////////////////////////////////////////////////////
	DemoRenderer(){
	}
	
	// Public methods ////////////////////////////////////////////////////////////////////////////

	public void setReloadFaceParts(){
		// Only sets a flag; the reload runs in the next onDrawFrame on the GL thread. A request
		// made while a reload is running is dropped.
		if(! facePartsReloading)
			reloadFacePartsRequest = true;
	}

	/**
	 * Same as setReloadFaceParts but for the special part alone. Both the index and the flag are
	 * dropped while a reload is running.
	 */
	public void setReloadSp(int spindex){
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

	/**
	 * Only queues recording. videoRecordQueProc resets the counters, start time and sound lists on
	 * the next drawn frame, and the first frame is recorded on the frame after that.
	 */
	public void startVideoRecording() {
		videoCycle = 1.0 / (double) videoFps;
		videoRecordFrameIndex = 0;
		videoState =  VideoStateRecordQue;
	}

	/**
	 * Runs synchronously on the caller's thread. It freezes the frame count, builds the sound
	 * track and prepares output names, then switches to synthesis so later drawn frames replay the
	 * recording. bDraw is off meanwhile, so onDrawFrame skips its drawing block.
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
	
	/**
	 * Leaves synthesis at once; the JPEG frames already written stay in the work directory.
	 */
	public void cancelVideoSynth() {
		videoState = VideoStateNone;
	}

	/**
	 * Passes the recorded sound events to the native generator: the track length with 8-bit
	 * samples at 22050 Hz, each start with its file path and timing, each stop, and then the mix.
	 * With no recorded start, only the frame rate and work directory are set.
	 */
	private void makeVideoSound() {
		if (VideoSoundNum == 0) soundOnVideo = false; else soundOnVideo = true;
		
		// The duration is the span from the first to the last frame time, so a single frame, or
		// none when recording stops at once, gives 0.
		float duration = videoRecordedFrameNum == 0 ? 0.0f : (float) (videoRecordTimeArray[videoRecordedFrameNum -1]-videoRecordTimeArray[0]);
		videoRecordedDuration = duration;
		// generated video uses a fixed frame rate
		int fps = 12;
		
		float unitduration = 1.f/fps;

		videoFps = fps;
		videoUnitDuration = unitduration;
		nativeVideoGenInit(fps, Const.sdcardAppWorkDir);

		if (soundOnVideo) {
			
			// Duration in 1/1024 s units, truncated: 2.5 s gives 2560.
			int iduration = (int)( duration * 1024);
			int sbit = 8;
			int srate = 22050;
			// Reused buffers. Each native call reads the values for its index before the next loop
			// pass overwrites them.
			float startparam[] = new float[3];
			float stopparam[] = new float[2];
			
			nativeVideoGenSoundInit(iduration, sbit, srate, VideoSoundNum, VideoSoundStopNum);
			String fpath;
			
			for (int i = 0; i < VideoSoundNum; i++){
				int idx = VideoSoundId[i];
				// A resource id missing from zomWavId yields null, and the path then ends in
				// "null".
				String widx = zomWavId.get(idx);
				
				fpath = workDirSV + widx;
				nativeVideoGenSoundStartIdAndNameAtIndex(i, idx, fpath);
				// Start time in the video, playback position inside the clip when it was captured
				// (0 for sounds started during recording), and clip length.
				startparam[0] = VideoSoundStart[i];
				startparam[1] = VideoSoundStartHead[i];
				startparam[2] = VideoSoundDuration[i];
				nativeVideoGenSoundStartParamsAtIndex(i, startparam);
			}
			if (VideoSoundStopNum > 0) {
				for (int i = 0; i < VideoSoundStopNum; i++){
					int idx = VideoSoundEndId[i];
					Log.e("VIDEO GEN", "makeVideoSound stop idx at "+i+"/"+VideoSoundNum+" = "+idx);
					// The resource id travels as a float next to the stop time.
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

	/**
	 * Chooses the output names and the frame size. The temporary video always has the same name,
	 * while the final name carries the local date and time.
	 */
	private void prepareMakingJpgArray() {
		File fout;
		// When external storage is not mounted the app's own work folder is used, and no
		// directory is created.
		if ( !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) 
			fout = new File( Const.workDir );
		else {
			fout = new File(Const.sdcardAppSnapshotDir);
			fout.mkdirs();
		}
			
		Date d = new Date();

		// Fixed name, so each synthesis reuses it; videoSynthNext deletes the old file before
		// encoding.
		SaveVideoTmpName = fout.getAbsolutePath() + "/zbmov.avi";

		SaveVideoName = fout.getAbsolutePath() + "/zbmov-";
		// Four-digit year, then two-digit month, day, hour, minute and second, with a hyphen
		// between date and time. The Date getters count months from 0 and years from 1900, hence
		// the additions.
		String SaveVideoTitle = String.format("%4d%02d%02d-%02d%02d%02d",
				d.getYear() + 1900, d.getMonth() + 1, d.getDate(),d.getHours(),d.getMinutes(),d.getSeconds());
		SaveVideoName += SaveVideoTitle;
		SaveVideoName += ".avi";

		// The work directory must exist for the JPEG frames. mkdir does nothing when it already
		// exists or when its parent is missing.
		File sddataworkdir = new File(Const.sdcardAppWorkDir);
		sddataworkdir.mkdir();
		
		JpgArraySuffix = null;
		JpgArraySuffix = Const.sdcardAppWorkDir + "/zbimg";

		Log.e("PREPARE MAKING AVI", ScrnX + " " + ScrnY + " " + JpgArraySuffix + ", " + SaveVideoTmpName);
		
		// Output height is fixed at 240 and the width keeps the screen's aspect: a 480 by 800
		// screen gives a ratio of 800/240 = 3.33 and a width of 144.
		VideoH = 240;
		ScrnVideoSizeRatio = ScrnY / VideoH;
		VideoW = ScrnX / ScrnVideoSizeRatio;
	}
		
	/**
	 * Encodes the saved frames and clears the video state. It runs on the GL thread from
	 * videoSynthPostProc and holds that frame until encoding ends.
	 */
	public void videoSynthNext() {
		
		File svfile = new File (SaveVideoTmpName);
		if( svfile.exists() ) svfile.delete();

		System.gc();

		// The frame count is videoSynthUsedNum, the output frames that found a recorded pose. The
		// other arguments are mode 1, 22050 Hz, 8 bits, the output size, the output path and the
		// JPEG prefix.
		nativeVideoGenVideoInit(videoSynthUsedNum, 1, 22050, 8, (int)VideoW, (int)VideoH, SaveVideoTmpName, JpgArraySuffix);
		
		Log.e("VIDEO SYNTH NEXT", "video synth next");
		int soundon;
		if (soundOnVideo) soundon = 1; else soundon = 0;
		nativeVideoGenVideoProc(soundon);

		// Cleanup follows encoding because the encoder reads the JPEG files.
		deleteJpgs();

		videoSynthFinished = true;
		videoState = VideoStateNone;
		bDraw = true;
	}
	
	/**
	 * Removes the JPEG frames numbered 1 up to videoSynthFrameIndex - 1 where they exist.
	 */
	private void deleteJpgs() {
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
	
	/**
	 * workDirSV prefixes the sound file names used for the video track. The path is joined by
	 * plain concatenation, so it must end with a separator.
	 */
	public void setWorkDir(String wrkdir, String innerdir) {
		workDirSV = wrkdir;
		innerDir = innerdir;

		Log.e("DEMO RENDERER", "workdir innerdir : "+workDirSV+" "+innerDir);
	}

	public void setBgPath(String bgpath) {
		bgPath = bgpath;
	}
	
	/**
	 * Refills the three existing blood textures from PNG files in workDirFP. The texture names
	 * must already exist and the call must come from the GL thread.
	 */
	public void confirmBloodTex() {
		initBloodTextureRef2(gl10i);
	}

	/**
	 * Uploads blood00.png, blood01.png and blood02.png from workDirFP into BloodTexRef[0..2]. It
	 * creates no new texture names and leaves the particles alone.
	 */
	private void initBloodTextureRef2(GL10 gl) {
		
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Bitmap bmp;
		int w, h, i, j;
		
		// decodeFile returns null when the file is missing or unreadable; getWidth then throws,
		// ending the method before the later textures load.
		bmp = BitmapFactory.decodeFile(workDirFP + "blood00.png");
		w = bmp.getWidth();
		h = bmp.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		// Four bytes per pixel. Native byte order combined with the red-blue swap below stores R,
		// G, B, A in memory on a little-endian device, which is what GL_RGBA expects.
		ByteBuffer bb0 = ByteBuffer.allocateDirect(w * h * 4);
		bb0.order(ByteOrder.nativeOrder());
		
		IntBuffer ib0 = bb0.asIntBuffer();
		
		for (j = 0; j < h; ++j) {
			for (i = 0; i < w; ++i) {
				int iread = bmp.getPixel(i, j);
				// swap red and blue so the ARGB pixel fits the RGBA upload
				int iread0 = ((iread >>  0) & 0xFF) << 16;
				int iread1 = ((iread >>  8) & 0xFF) << 8;
				int iread2 = ((iread >> 16) & 0xFF) << 0;
				int iread3 = ((iread >> 24) & 0xFF) << 24;
				
				// Example: 0x80FF2010 (alpha 0x80, red 0xFF, green 0x20, blue 0x10) becomes
				// 0x801020FF, stored little-endian as FF 20 10 80.
				iread = iread3 + iread0 + iread1 + iread2;
				
				ib0.put(iread);
				
			}
		}
		// Rewinds both views after the puts so glTexImage2D reads from the first pixel.
		ib0.position(0);
		bb0.position(0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[0]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		bmp = BitmapFactory.decodeFile(workDirFP + "blood01.png");
		w = bmp.getWidth();
		h = bmp.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		ByteBuffer bb1 = ByteBuffer.allocateDirect(w * h * 4);
		bb1.order(ByteOrder.nativeOrder());
		
		IntBuffer ib1 = bb1.asIntBuffer();
		
		for (j = 0; j < h; ++j) {
			for (i = 0; i < w; ++i) {
				int iread = bmp.getPixel(i, j);
				int iread0 = ((iread >>  0) & 0xFF) << 16;
				int iread1 = ((iread >>  8) & 0xFF) << 8;
				int iread2 = ((iread >> 16) & 0xFF) << 0;
				int iread3 = ((iread >> 24) & 0xFF) << 24;
				
				iread = iread3 + iread0 + iread1 + iread2;
				
				ib1.put(iread);
				
			}
		}
		ib1.position(0);
		bb1.position(0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[1]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb1);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		bmp = BitmapFactory.decodeFile(workDirFP + "blood02.png");
		w = bmp.getWidth();
		h = bmp.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		ByteBuffer bb2 = ByteBuffer.allocateDirect(w * h * 4);
		bb2.order(ByteOrder.nativeOrder());
		
		IntBuffer ib2 = bb2.asIntBuffer();
		
		for (j = 0; j < h; ++j) {
			for (i = 0; i < w; ++i) {
				int iread = bmp.getPixel(i, j);
				int iread0 = ((iread >>  0) & 0xFF) << 16;
				int iread1 = ((iread >>  8) & 0xFF) << 8;
				int iread2 = ((iread >> 16) & 0xFF) << 0;
				int iread3 = ((iread >> 24) & 0xFF) << 24;
				
				iread = iread3 + iread0 + iread1 + iread2;
				
				ib2.put(iread);
				
			}
		}
		ib2.position(0);
		bb2.position(0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[2]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb2);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		Log.e("BLOOD TEX", "Blood Texture reference id " + BloodTexRef[0] + " " + BloodTexRef[1] + " " + BloodTexRef[2]);
	}
	
	/**
	 * Loads the three blood images from raw resources into newly generated texture names and
	 * empties both particle arrays. It runs after every full face reload.
	 */
	private void initBloodTextureRef(GL10 gl) {
		
		int i;
		int[] tmptex = new int[3];
		
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		
		InputStream is;
		Bitmap bmp;
		int w, h, j;
		
		// Live particles still hold the previous texture names, so they are dropped before the new
		// names are made.
		for (i = 0; i < BL_MAX; i++) {
			ParticleArray[i] = null;
			BloodArray[i] = null;
		}

		is = rsc.openRawResource(R.raw.blood00_png);
		bmp = BitmapFactory.decodeStream(is);
		// A close error is ignored because the bitmap is already decoded.
		try { is.close(); } catch (IOException e) {}
		w = bmp.getWidth();
		h = bmp.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		ByteBuffer bb0 = ByteBuffer.allocateDirect(w * h * 4);
		bb0.order(ByteOrder.nativeOrder());
		
		IntBuffer ib0 = bb0.asIntBuffer();
		
		for (j = 0; j < h; ++j) {
			for (i = 0; i < w; ++i) {
				int iread = bmp.getPixel(i, j);
				// swap red and blue so the ARGB pixel fits the RGBA upload
				int iread0 = ((iread >>  0) & 0xFF) << 16;
				int iread1 = ((iread >>  8) & 0xFF) << 8;
				int iread2 = ((iread >> 16) & 0xFF) << 0;
				int iread3 = ((iread >> 24) & 0xFF) << 24;
				
				iread = iread3 + iread0 + iread1 + iread2;
				
				ib0.put(iread);
				
			}
		}
		ib0.position(0);
		bb0.position(0);
		
		// A fresh texture name is generated on every call and stored in BloodTexRef.
		gl.glGenTextures(1, tmptex, 0);
		BloodTexRef[0] = tmptex[0];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[0]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		is = rsc.openRawResource(R.raw.blood01_png);
		bmp = BitmapFactory.decodeStream(is);
		try { is.close(); } catch (IOException e) {}

		w = bmp.getWidth();
		h = bmp.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		ByteBuffer bb1 = ByteBuffer.allocateDirect(w * h * 4);
		bb1.order(ByteOrder.nativeOrder());
		
		IntBuffer ib1 = bb1.asIntBuffer();
		
		for (j = 0; j < h; ++j) {
			for (i = 0; i < w; ++i) {
				int iread = bmp.getPixel(i, j);
				int iread0 = ((iread >>  0) & 0xFF) << 16;
				int iread1 = ((iread >>  8) & 0xFF) << 8;
				int iread2 = ((iread >> 16) & 0xFF) << 0;
				int iread3 = ((iread >> 24) & 0xFF) << 24;
				
				iread = iread3 + iread0 + iread1 + iread2;
				
				ib1.put(iread);
				
			}
		}
		ib1.position(0);
		bb1.position(0);
		
		gl.glGenTextures(1, tmptex, 0);
		BloodTexRef[1] = tmptex[0];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[1]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb1);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		is = rsc.openRawResource(R.raw.blood02_png);
		bmp = BitmapFactory.decodeStream(is);
		try { is.close(); } catch (IOException e) {}

		w = bmp.getWidth();
		h = bmp.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		ByteBuffer bb2 = ByteBuffer.allocateDirect(w * h * 4);
		bb2.order(ByteOrder.nativeOrder());
		
		IntBuffer ib2 = bb2.asIntBuffer();
		
		for (j = 0; j < h; ++j) {
			for (i = 0; i < w; ++i) {
				int iread = bmp.getPixel(i, j);
				int iread0 = ((iread >>  0) & 0xFF) << 16;
				int iread1 = ((iread >>  8) & 0xFF) << 8;
				int iread2 = ((iread >> 16) & 0xFF) << 0;
				int iread3 = ((iread >> 24) & 0xFF) << 24;
				
				iread = iread3 + iread0 + iread1 + iread2;
				
				ib2.put(iread);
				
			}
		}
		ib2.position(0);
		bb2.position(0);
		
		gl.glGenTextures(1, tmptex, 0);
		BloodTexRef[2] = tmptex[0];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[2]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb2);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		Log.e("BLOOD TEX", "Blood Texture reference id " + BloodTexRef[0] + " " + BloodTexRef[1] + " " + BloodTexRef[2]);
	}
	
	/**
	 * Records the part indices and the file directory for the next reload; nothing loads here. The
	 * first special-set item switched on in PartsSet replaces SpIndex with Const.ItemNumSp0 plus
	 * its position, which setFaceParts maps to an "ssp" folder: item 2 gives folder "ssp00002".
	 */
	public void setFacePartsIndex(String wrkdir, int skinindex, int mouthindex, int eyesindex, int scarindex, int spindex, int eyesavedindex) {
		
		workDirFP = wrkdir;
		SkinIndex = skinindex;
		MouthIndex = mouthindex;
		EyesIndex = eyesindex;
		ScarIndex = scarindex;
		SpIndex = spindex;
		EyeSavedIndex = eyesavedindex;
		
		for (int i = 0; i < PartsSet.allSSPItemNum; i++) {
			if (PartsSet.sspItemsOnOff[i] == 1) {
				SpIndex = Const.ItemNumSp0 + i;
				break;
			}
		}
	}

	/**
	 * Fills the six sound groups with raw resource ids, maps each id to its sound file name ("w"
	 * followed by the resource name), and empties the four player slots.
	 */
	private void initSounds() {
		int i;
		
		// Rebuilt on every init, so the map always matches the current resource ids.
		zomWavId = new Hashtable<Integer,String>(64);
			
			zomVid[0] = R.raw.n2;
			zomVid[1] = R.raw.nl2;
			zomVid[2] = R.raw.n3;
			zomVid[3] = R.raw.nl3;
			zomVid[4] = R.raw.n4;
			zomVid[5] = R.raw.nl4;
			zomVid[6] = R.raw.n_0000;
			zomVid[7] = R.raw.n_0011;
			zomVid[8] = R.raw.n_0012;
			zomVid[9] = R.raw.n_0013;
			zomVid[10] = R.raw.n_0014;
			zomVid[11] = R.raw.n_0005;
			zomVid[12] = R.raw.n8;
			zomVid[13] = R.raw.nl8;
			zomVid[14] = R.raw.n_0006;
			zomVid[15] = R.raw.n_0007;
			
			for (int iw = 0; iw < 16; iw++) {
				String wid;
				
				if (iw == 0)
					wid = "wn2";
				else if (iw == 1)
					wid = "wnl2";
				else if (iw == 2)
					wid = "wn3";
				else if (iw == 3)
					wid = "wnl3";
				else if (iw == 4)
					wid = "wn4";
				else if (iw == 5)
					wid = "wnl4";
				else if (iw == 6)
					wid = "wn_0000";
				else if (iw == 7)
					wid = "wn_0011";
				else if (iw == 8)
					wid = "wn_0012";
				else if (iw == 9)
					wid = "wn_0013";
				else if (iw == 10)
					wid = "wn_0014";
				else if (iw == 11)
					wid = "wn_0005";
				else if (iw == 12)
					wid = "wn8";
				else if (iw == 13)
					wid = "wnl8";
				else if (iw == 14)
					wid = "wn_0006";
				else if (iw == 15)
					wid = "wn_0007";
				else
					continue;
				
				zomWavId.put(zomVid[iw], wid);
			}
			
			zomNTid[0] = R.raw.nt0030;
			zomNTid[1] = R.raw.nt0031;
			zomNTid[2] = R.raw.nt0032;
			zomNTid[3] = R.raw.nt0033;
			zomNTid[4] = R.raw.nt0034;
			zomNTid[5] = R.raw.nt0035;
			zomNTid[6] = R.raw.nt0036;
			zomNTid[7] = R.raw.nt0037;
			zomNTid[8] = R.raw.nt0038;
			zomNTid[9] = R.raw.nt0039;
			
			for (int iw = 0; iw < 10; iw++) {
				String wid;
				
				if (iw == 0)
					wid = "wnt0030";
				else if (iw == 1)
					wid = "wnt0031";
				else if (iw == 2)
					wid = "wnt0032";
				else if (iw == 3)
					wid = "wnt0033";
				else if (iw == 4)
					wid = "wnt0034";
				else if (iw == 5)
					wid = "wnt0035";
				else if (iw == 6)
					wid = "wnt0036";
				else if (iw == 7)
					wid = "wnt0037";
				else if (iw == 8)
					wid = "wnt0038";
				else if (iw == 9)
					wid = "wnt0039";
				else
					continue;
				
				zomWavId.put(zomNTid[iw], wid);
			}
			
			zomANid[0] = R.raw.ani0010;
			zomANid[1] = R.raw.ani0011;
			zomANid[2] = R.raw.ani0012;
			zomANid[3] = R.raw.ani0013;
			zomANid[4] = R.raw.ani0014;
			zomANid[5] = R.raw.ani0015;
			zomANid[6] = R.raw.ani0016;
			zomANid[7] = R.raw.ani0017;
			
			for (int iw = 0; iw < 8; iw++) {
				String wid;
				
				if (iw == 0)
					wid = "wani0010";
				else if (iw == 1)
					wid = "wani0011";
				else if (iw == 2)
					wid = "wani0012";
				else if (iw == 3)
					wid = "wani0013";
				else if (iw == 4)
					wid = "wani0014";
				else if (iw == 5)
					wid = "wani0015";
				else if (iw == 6)
					wid = "wani0016";
				else if (iw == 7)
					wid = "wani0017";
				else
					continue;
				
				zomWavId.put(zomANid[iw], wid);
			}
			
			zomBBid[0] = R.raw.bb000;
			zomBBid[1] = R.raw.bb001;
			zomBBid[2] = R.raw.bb002;
			zomBBid[3] = R.raw.bb003;
			zomBBid[4] = R.raw.bb004;
			zomBBid[5] = R.raw.bb005;
			zomBBid[6] = R.raw.bb006;
			zomBBid[7] = R.raw.bb007;
			
			for (int iw = 0; iw < 8; iw++) {
				String wid;
				
				if (iw == 0)
					wid = "wbb000";
				else if (iw == 1)
					wid = "wbb001";
				else if (iw == 2)
					wid = "wbb002";
				else if (iw == 3)
					wid = "wbb003";
				else if (iw == 4)
					wid = "wbb004";
				else if (iw == 5)
					wid = "wbb005";
				else if (iw == 6)
					wid = "wbb006";
				else if (iw == 7)
					wid = "wbb007";
				else
					continue;
				
				zomWavId.put(zomBBid[iw], wid);
			}
			
			zomHAWid[0] = R.raw.haw000;
			zomHAWid[1] = R.raw.haw001;
			zomHAWid[2] = R.raw.haw002;

			for (int iw = 0; iw < 3; iw++) {
				String wid;
				
				if (iw == 0)
					wid = "whaw000";
				else if (iw == 1)
					wid = "whaw001";
				else if (iw == 2)
					wid = "whaw002";
				else
					continue;
				
				zomWavId.put(zomHAWid[iw], wid);
			}
			
			zomGPid[0] = R.raw.f_g_large1;
			zomGPid[1] = R.raw.f_g_large2;
			zomGPid[2] = R.raw.f_g_medium1;
			zomGPid[3] = R.raw.f_g_medium2;
			
			for (int iw = 0; iw < 4; iw++) {
				String wid;
				
				if (iw == 0)
					wid = "wf_g_large1";
				else if (iw == 1)
					wid = "wf_g_large2";
				else if (iw == 2)
					wid = "wf_g_medium1";
				else if (iw == 3)
					wid = "wf_g_medium2";
				else
					continue;
				
				zomWavId.put(zomGPid[iw], wid);
			}

		// Each slot becomes null, idle and without a resource id, so getSoundAvailableIndex
		// creates new players for them.
		for (i = 0; i < 4; i++) {
			zomVoice[i] = null;
			zomVoiceState[i] = 0;
			zomVoiceRecInd[i] = -1;
		}
	}
	
	/**
	 * Only keeps the GL handle. The native init waits for initRequest so that it runs inside
	 * onDrawFrame.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		gl10i = gl;
		Log.e("DEMO RENDERER", "onSurfaceCreated");
	}
	
	/**
	 * One snapshot object per recording slot, 512 in all, reused by every later recording.
	 */
	private void initAnimParam() {
		
		for (int i = 0; i < 512; i++) {
			animParams[i] = new AnimParams();
		}
	}
	
	/**
	 * Takes effect on the next drawn frame; nothing from init is available before then.
	 */
	public void setInitRequest(int mode) {
		pathMode = mode;
		initRequest = true;
	}
	
	/**
	 * Must run on the GL thread because it generates textures through gl10i.
	 */
	public void reinitBloodTexture() {
		initBloodTextureRef(gl10i);
	}
	
	/**
	 * Order matters: native init comes first, then the sound tables, the snapshots and the draw
	 * state. setDraw passes the current bDraw to native and, when drawing, resets BaseTime.
	 */
	public void init(int mode) {

		BaseTime = System.currentTimeMillis();
		
		Log.e("M RENDERER", "init called !");
		nativeInit(mode);
		initSounds();
		initAnimParam();
		setDraw(bDraw);
		
		// Clears all 32 expression gains so a new face starts from a neutral expression.
		for (int i = 0; i < 32; i++)
			ExprGain[i] = 0.0f;
		
		PrevTime = (float)(System.currentTimeMillis() - BaseTime) / 1000.0f;
	}
	
	/**
	 * Passes the new size to native and keeps it in ScrnX and ScrnY, which the capture, thumbnail
	 * and video-size code read back.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		nativeResize(w, h);
		
		ScrnX = w;
		ScrnY = h;
		
		count = 0;
	}

	/**
	 * Per-frame entry, serving requests in a fixed order. A pending init takes the whole frame.
	 * Otherwise a face-parts reload wins over a special-part reload, and then a full face reload,
	 * a zombie change or normal drawing follows, in that order of priority; a frame that handles a
	 * full reload or a zombie change draws nothing.
	 */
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
			// Mode 0 reloads only the parts whose index differs from the last load; the completion
			// callback runs on this thread.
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

			// Full face reload, in order: the native face, a placeholder hair from a fixed mouth
			// folder, every part with mode 1, and new blood textures. Drawing then resumes and the
			// activity is told.
			if( reloadFlag ){
				reloadFlag = false;
				Log.e( "NATIVE RELOAD FACE", "bgpath = "+bgPath );
				nativeReloadFace( pathMode, bgPath );
				Log.e( "NATIVE RELOAD FACE", "done" );
				String mouthdirname = "zbitem_dll/mouth00000/";
				createDummyHair( mouthdirname );
				Log.e( "NATIVE CREATE DUMMY HAIR", "done" );
				setFaceParts( 1, SkinIndex, MouthIndex, EyesIndex, ScarIndex, SpIndex, EyeSavedIndex );
				if( changeZombieFlag ){
					changeZombieFlag = false;
					histeresisExcited = false;
					shakeCount = -1;
				}
				// This also empties the particle arrays.
				reinitBloodTexture();
				DataLoading = false;
				setDraw( true );
				parent.reloadFaceFinished();
			}
			else if( changeZombieFlag ){
				// While a reload is pending the change is consumed without resuming drawing or
				// notifying anyone; the reload path calls setDraw(true) itself.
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
					// Arms the thumbnail pipeline so a thumbnail of the new zombie is taken a few
					// frames later.
					ThumbNeedsToBeMade = true;
					if( onZombieChangedListener != null ){
						onZombieChangedListener.onZombieChanged();
						onZombieChangedListener = null;
					}
				}
			}
			else if( bDraw ){

				// The stop request counts drawn frames only, and the frame that crosses the limit
				// still renders.
				if(delayedStopRequest){
					delayedStopCount++;
					if(delayedStopCount>delayedStopDelay){
						delayedStopCount = 0;
						delayedStopRequest = false;
						bDraw = false;
					}
				}

				int videoSynthRtn = 0;
				// During synthesis the live animation and sound updates are skipped and the pose
				// comes from the recording. bDraw stays off until videoSynthPostProc has saved
				// this frame.
				if( videoState != VideoStateSynth ){
					updateSoundState();
					updateAnimation();
				}
				else {
					bDraw = false;
					videoSynthRtn = videoSynthProc();
				}

				// Render flag passed to native; it is 0 on every call.
				int clearFlag = 0;
				nativeRender( clearFlag );
				// Particles are drawn after the native render so they sit on top, and before the
				// video step so a saved frame includes them.
				postDrawProcess();

				// The recording steps run after rendering, so each recorded pose and particle set
				// is exactly what this frame showed.
				if( videoState == VideoStateRecordQue ){
					videoRecordQueProc();
				}
				else if( videoState == VideoStateRecording ){
					videoRecordProc();
				}
				else if( videoState == VideoStateSynth ){
					videoSynthPostProc( videoSynthRtn );
				}
			}
		}
	}

	/**
	 * Appends a sound start at the current time relative to recording start, with the clip length
	 * from the player in seconds. The slot must hold a player, which the callers check before
	 * start().
	 */
	private void recordSoundStart( int idx, int mpindex ){
		long currtime = System.currentTimeMillis();
		long ltime = currtime - this.BaseTime;
		float videotimint = (float)(( (double)ltime / 1.e3 ) - videoRecordStartTime);
		VideoSoundId[VideoSoundNum] = idx;
		VideoSoundStart[VideoSoundNum] = videotimint;
		VideoSoundStartHead[VideoSoundNum] = 0.0f;
		VideoSoundDuration[VideoSoundNum] = this.zomVoice[mpindex].getDuration()/1.e3f;
		VideoSoundNum++;
	}

	/**
	 * Appends a stop event for the given resource id at the current recording time.
	 */
	private void recordSoundStop( int idx ){
		Log.e( "RECORD SOUND STOP", "at index : "+idx );
		long currtime = System.currentTimeMillis();
		long ltime = currtime - this.BaseTime;
		float videotimint = (float)(( (double)ltime / 1.e3 ) - videoRecordStartTime);
		VideoSoundStop[VideoSoundStopNum] = videotimint;
		VideoSoundEndId[VideoSoundStopNum] = idx;
		VideoSoundStopNum++;
	}

	/**
	 * Records clips already playing when recording begins as starts at the very beginning of the
	 * video. Their current position is kept as the start offset, so the track picks them up
	 * mid-clip.
	 */
	private void videoSoundSearchPlaying(){
		long currtime = System.currentTimeMillis();
		long ltime = currtime - this.BaseTime;
		float videotimint = (float)(( (double)ltime / 1.e3 ) - videoRecordStartTime);
		for( int i=0; i<4; i++ ){
			if( zomVoice[i] != null && zomVoice[i].isPlaying() ){
				int idx = zomVoiceRecInd[i];
				VideoSoundId[VideoSoundNum] = idx;
				VideoSoundStart[VideoSoundNum] = videotimint;
				VideoSoundStartHead[VideoSoundNum] = zomVoice[i].getCurrentPosition()/1.e3f;
				VideoSoundDuration[VideoSoundNum] = zomVoice[i].getDuration()/1.e3f;
				VideoSoundNum++;
			}
		}
	}

	/**
	 * Runs on the first drawn frame after startVideoRecording. It switches to Recording, creates
	 * the replay particle once, resets counters and sound lists, and captures sounds already
	 * playing.
	 */
	private void videoRecordQueProc(){
		videoState = VideoStateRecording;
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

	/**
	 * Stores the time and the native pose in the current slot, then advances. After 512 frames,
	 * further frames are ignored while the state stays Recording.
	 */
	private void videoRecordProc(){
		if( videoRecordFrameIndex < animFrameMaxNum ){
			int rindex = videoRecordFrameIndex%animFrameMaxNum;
			long currtime = System.currentTimeMillis();
			long ltime = currtime - this.BaseTime;
			// Seconds since the first recorded frame; frame 0 gets about 0.
			double duration = ((double)ltime/1.e3)-videoRecordStartTime;
			if( videoRecordFrameIndex != 0 ){
				double ltim = duration - videoRecordPrevTime;
			}

			videoRecordTimeArray[rindex] = duration;
			nativeGetNeckRot( animParams[rindex].neckRot );
			nativeGetNeckTransl( animParams[rindex].neckTrans );
			nativeGetExprGain( animParams[rindex].expression );
			// Stored as 0, so replay uses only the recorded pose.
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
			// Reports the number of frames recorded so far and the seconds elapsed.
			if( onVideoRecordingProgressListener != null ){
				Log.e( "DEMO RENDERER", "recording onProgress "+videoRecordFrameIndex+" "+duration );
				onVideoRecordingProgressListener.onProgress( videoRecordFrameIndex, (float)duration );
			}
		}
	}


	/**
	 * For the output frame at videoSynthFrameIndex / 12 s, picks the first recorded frame at or
	 * after that time and pushes its pose to native. With recorded times 0, 0.07, 0.14 and 0.21 s,
	 * output frame 2 (0.167 s) selects the frame at 0.21 s. It returns progress as a percentage of
	 * recorded frames reached, or -1 once output reaches the recorded frame count or no recorded
	 * frame is late enough.
	 */
	private int videoSynthProc(){
		int sindex = 0;
		float rtim = videoUnitDuration*videoSynthFrameIndex;
		boolean found = false;
		// Linear search from the start on every frame.
		for( int i=0; i<videoRecordedFrameNum; i++ ){
			float tim = (float)( videoRecordTimeArray[i] - videoRecordTimeArray[0] );
			if( tim >= rtim ){
				found = true;
				sindex = i;
				break;
			}
		}

		// When nothing matches, native keeps the previous pose and the frame is not counted.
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
		// Output frames are bounded by the recorded frame count, not only by recorded time.
		if( videoSynthFrameIndex >= videoRecordedFrameNum || videoSynthFrameIndex >= animFrameMaxNum ){
			rtnfrm = -1;
		}
		else {
			if( !found ){
				rtnfrm = -1;
			}
			else {
				// Percentage of recorded frames reached: sindex 30 of 120 gives 25.
				rtnfrm = (int)( ((float)sindex)/((float)videoRecordedFrameNum)*100.f );
			}
		}

		if( rtnfrm >= 0 && onVideoSynthProgressListener != null ){
			onVideoSynthProgressListener.onProgress( rtnfrm );
		}
		return rtnfrm;
	}

	/**
	 * Saves the frame just rendered. After a negative result it also encodes the video, reports -1
	 * once and drops the synthesis listener.
	 */
	private void videoSynthPostProc( int videoSynthResult ){
		if( !videoSynthFinished ){
			bDraw = false;
			// videoSynthProc has already advanced the counter, so the frame just rendered has
			// index counter - 1; adding 512 keeps the modulo non-negative.
			makeJpegAndSave( (videoSynthFrameIndex-1+animFrameMaxNum)%animFrameMaxNum );
			bDraw = true;
			if( videoSynthResult < 0 ){
				videoSynthNext();
				if( onVideoSynthProgressListener != null ){
					onVideoSynthProgressListener.onProgress( -1 );
				}
				onVideoSynthProgressListener = null;
			}
		}
	}



	/**
	 * Reads the framebuffer, scales it to the video size, swaps red and blue, flips the rows and
	 * writes a JPEG at quality 90. glReadPixels writes R, G, B, A bytes, which a little-endian int
	 * holds as A, B, G, R, so Bitmap sees red and blue swapped until the loop fixes them. GL rows
	 * start at the bottom, hence the flip.
	 */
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

		Bitmap bmp1 = Bitmap.createScaledBitmap( bmp0, vw, vh, true );

		int c;
		Bitmap bmp2 = Bitmap.createBitmap( vw, vh, Bitmap.Config.ARGB_8888 );
		// swap red and blue channels and flip the image vertically
		for( int j=0; j<vh; j++ ){
			for( int i=0; i<vw; i++ ){
				c = bmp1.getPixel( i, j );
				// Keeps alpha and green in place and exchanges the red and blue bytes: 0xFF102030
				// becomes 0xFF302010.
				int r = (c>>16)&0xff;
				int b = (c>> 0)&0xff;
				c &= 0xff00ff00;
				c |= b<<16;
				c |= r;
				bmp2.setPixel( i, vh-1-j, c );
			}
		}

		// An older frame with the same number is removed first.
		String fname = JpgArraySuffix+index+".jpg";
		File afile = new File( fname );
		if( afile.exists() ){
			afile.delete();
		}
		System.gc();
		FileOutputStream fos = null;
		// If the file cannot be opened the frame is skipped and synthesis continues.
		try {
			fos = new FileOutputStream( fname );
		} catch (Exception e) {
			return;
		}
		bmp2.compress( Bitmap.CompressFormat.JPEG, 90, fos );
		try {
			fos.close();
		} catch( Exception e ){
		}
	}

	/**
	 * Switches drawing and tells native to pause or resume rendering. Turning it on restarts
	 * animation time at zero, and any pending delayed stop is cancelled.
	 */
	public void setDraw( boolean b )
	{
		bDraw = b;
		nativePause( !bDraw );
		if( b ){
			this.BaseTime = System.currentTimeMillis();
		}
		delayedStopRequest = false;
		delayedStopCount = 0;
	}

	/**
	 * Only forwards to native; bDraw is left unchanged.
	 */
	public void resumeDraw()
	{
		nativeResume();
	}

	public void surfaceDestroyed(GL10 gl) {

	}

	public void onPause() {

	}

	/**
	 * Turns part indices into asset folders "zbitem_dll/<name>/" and loads them into native slots
	 * 0 skin, 1 mouth, 2 scar, 3 eye overlay and 4 special part, plus the eye base. Mode 1 loads
	 * every slot; otherwise only slots whose index differs from the last successful load are
	 * loaded. Indices are zero-padded: 7 gives "skin00007", 42 gives "skin00042", 123 gives
	 * "skin00123".
	 */
	public void setFaceParts( int mode, int skinindex, int mouthindex, int eyesindex, int scarindex, int spindex, int eyesavedindex )
	{
		String eyesdirnameOut, eyesdirnameIn;
		// A negative eyes index loads neither an eye base nor an overlay.
		if( eyesindex < 0 ){
			eyesdirnameIn = eyesdirnameOut = null;
		}
		else {
			// Built-in eyes are only an eye base. Larger indices are an overlay numbered from
			// ItemNumEyesIn, whose base comes from eyesavedindex.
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

				// Overlay numbers restart at 0 past the built-in range: ItemNumEyesIn + 3 gives
				// "eye00003".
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
		// Indices from ItemNumSp0 upward belong to the "ssp" set and restart from 0 there.
		if( spindex < Const.ItemNumSp0 ){
			dp = "sp";
			localindex = spindex;
		}
		else {
			dp = "ssp";
			localindex = spindex-Const.ItemNumSp0;
		}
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
		// The eye base loads first, from its own file; a null folder clears it in native.
		if( mode == 1 || eyesindexPrev != eyesindex ){
			dirpath = eyesdirpathIn;
			index = 0;
			if( dirpath == null ){
				nativeLoadFacePartsEyebase( index, 0, null );
			}
			else {
				// eyebase.dll is read whole, at most 1050624 bytes, and handed over with its
				// length.
				String fpath = dirpath+"eyebase.dll";
				InputStream assetstr = null;
				try {
					assetstr = assetman.open( fpath );
					// The asset is read whole into this fixed buffer; clen is the byte count read.
					int buffsize = 1050624;
					byte[] cdata = new byte[buffsize];
					int clen = Tools.readFully( assetstr, cdata );
					assetstr.close();
					Log.e( "SET FACE PARTS", "eyebase clen = "+clen );
					nativeLoadFacePartsEyebase( index, clen, cdata );
				} catch (IOException e) {
					e.printStackTrace();
					// An unreadable eye base aborts the call before the Prev indices update, so
					// the next call treats every part as changed again.
					return;
				}
			}
			System.gc();
		}
		// Each slot loads only when forced or changed, and a null folder clears that slot in
		// native.
		if( mode == 1 || skinindexPrev != skinindex ){
			dirpath = skindirpath;
			index = 0;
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

		// The indices are remembered only after every slot was handled, which is how mode 0 knows
		// what changed. They start at -2, so a first call with any index of -1 or above loads
		// everything.
		skinindexPrev = skinindex;
		eyesindexPrev = eyesindex;
		mouthindexPrev = mouthindex;
		scarindexPrev = scarindex;
		spindexPrev = spindex;
		eyesavedindexPrev = eyesavedindex;
	}

	/**
	 * Reloads native slot 4 alone, from the folder for spindex named as in setFaceParts, and
	 * records the index so a later mode-0 call does not load it again.
	 */
	private void setSp(int spindex) {

		String spdirpath, spdirname, dp;
		int localindex;

		if( spindex < Const.ItemNumSp0 ){
			dp = "sp";
			localindex = spindex;
		}else{
			dp = "ssp";
			localindex = spindex - Const.ItemNumSp0;
		}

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

		spindexPrev = spindex;
	}

    /**
     * Reads a hair description from edpr11.txt, or from edpr12.txt when that is missing, in the
     * given asset folder, and passes it to native to build placeholder hair. When neither file
     * exists nothing happens.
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
			// elen is the byte count read, at most 4096. Only the first elen bytes of edata are
			// passed on as data.
			elen = Tools.readFully(assetstr, edata);
			assetstr.close();

		} catch( IOException e ){
			fpath = dirpath + "edpr12.txt";
			try {
				assetstr = assetman.open(fpath);
		        edata = new byte[4096];
                elen = Tools.readFully(assetstr, edata);
				assetstr.close();

			} catch( IOException e0 ){
                return;
            }
        }
        
		nativeCreateDummyHairm(elen, edata);
		System.gc();
    }

	/**
	 * Loads one part folder into native slot index, with the files present deciding the kind.
	 * edpr11.txt sets ishair to 1 and edpr12.txt to 0; a folder with neither but with glass.dll is
	 * treated as glasses. Other parts need hige.dll or hair.dll and may add hairz.dll or higez.dll
	 * and trsmap.dll.
	 */
	private void setFacePartsCore( final int index, String dirpath ) {

		byte[] edata = null, zdata = null, tdata = null;
		int elen = 0, zlen = 0, tlen = 0;
		int ishair = 0, isglass = 0;
		String fpath;
		InputStream assetstr;
		AssetManager assetman = null;

		Log.e( "SET FACE PARTS CORE", "dirpath = " + dirpath);

		// With no folder the slot is cleared and any glasses are closed.
		if(dirpath == null){
			nativeLoadFacePartsHairOrHige(ishair, index, 0, 0, 0, 0, null, null, null, null );
			nativeCloseGlasses();

		}else{
			assetman = parent.getAssets();
			fpath = dirpath + "edpr11.txt";

			try {
				assetstr = assetman.open(fpath);
				edata = new byte[4096];
				elen = Tools.readFully(assetstr, edata);
				assetstr.close();
				ishair = 1;

			} catch( IOException e ){
				fpath = dirpath + "edpr12.txt";
				try {
					assetstr = assetman.open(fpath);
					edata = new byte[4096];
					elen = Tools.readFully(assetstr, edata);
					assetstr.close();
					ishair = 0;

				} catch( IOException e0 ){
					// Only probes for the file; the stream is closed at once.
					fpath = dirpath + "glass.dll";
					try { //check if glass item
						assetstr = assetman.open(fpath);
						assetstr.close();
						isglass = 1;

					} catch( IOException e1 ){
						e.printStackTrace();
						// A folder with none of the three files leaves native untouched for this
						// slot.
						return;
					}

				}
			}

			byte[] cdata;
			int clen;

			// Glasses first clear the slot's other data, then nine glass files are copied out of
			// the assets into the work directory, where native loads them by path.
			if(isglass == 1){ //glass case
				Log.e("SET FACE PARTS CORE", "IS GLASS");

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
					fname = files[i];
					outputname = Const.sdcardAppWorkDir + "/" + fname;
			        File fil = new File(outputname);
	                if( fil.exists() ){
	                    fil.delete();
	                }
			        
					// try-with-resources closes both streams even when copying fails. A failed
					// file is only logged and the loop continues.
					try (InputStream astr = assetman.open(dirpath + fname);
						 OutputStream ostr = new FileOutputStream( outputname )) {
						Tools.copyFileWithStream(astr, ostr);
        				ostr.flush();

					} catch( IOException e ){
						e.printStackTrace();
					}
				}

				nativeSetGlassesFromDir( Const.sdcardAppWorkDir + "/" );

			}else{ //not glass case
				// Any other part closes glasses native may hold.
				nativeCloseGlasses();

				// hige.dll is tried before hair.dll whatever ishair is, with up to 1050624 bytes.
				// If neither exists, the load for this slot is abandoned.
				fpath = dirpath + "hige.dll";
				try {
					assetstr = assetman.open(fpath);
					cdata = new byte[1050624];
					clen = Tools.readFully(assetstr, cdata);
					assetstr.close();
					Log.e("set face parts core", "hige.dll found" );

				} catch( IOException e ){
					fpath = dirpath + "hair.dll";
					try {
						assetstr = assetman.open(fpath);
						cdata = new byte[1050624];
						clen = Tools.readFully(assetstr, cdata);
						assetstr.close();
						Log.e("set face parts core", "hair.dll found" );

					} catch( IOException e0 ){
						Log.e("set face parts core", "hige.dll hair.dll neighter not found" );
						e.printStackTrace();
						return;
					}
				}

				// Optional files: a missing one leaves its buffer null and its length 0.
				fpath = dirpath + "hairz.dll";
				try {
					assetstr = assetman.open(fpath);
					zdata = new byte[264192];
					zlen = Tools.readFully(assetstr, zdata);
					assetstr.close();
				} catch( IOException e1 ){
						fpath = dirpath + "higez.dll";
						try {
							assetstr = assetman.open(fpath);
							zdata = new byte[264192];
							zlen = Tools.readFully(assetstr, zdata);
							assetstr.close();
						} catch( IOException e2 ){}
				}

				fpath = dirpath + "trsmap.dll";
				try {
					assetstr = assetman.open(fpath);
					tdata = new byte[264192];
					tlen = Tools.readFully(assetstr, tdata);
					assetstr.close();
				} catch( IOException e3 ){}

				Log.e("Set Face Parts", "index = " + index);

				// Lengths are the byte counts actually read, not the buffer sizes.
				nativeLoadFacePartsHairOrHige(ishair, index, clen, elen, zlen, tlen, cdata, edata, zdata, tdata );
			}

			System.gc();
		}
	}

	/**
	 * Builds hair and hige textures from encoded files in workdir. Each ".dll" is decoded to a zip
	 * and unzipped into a subfolder; its JPEG images become packed byte arrays and its edpr text
	 * is read. The temporary files are then removed and everything goes to native in one call.
	 * workdir must end with a separator because paths are concatenated.
	 */
	public void setHairHige(String workdir, int hairindex, int higeindex){

		String hairdir, higedir, hairzippath, higezippath;
		String hrdirname, hgdirname;

		Log.e("CRASH", "SET HAIR HIGE " + hairindex + " " + higeindex);

		// Zero padding: 3 gives "hair00003" and 12 gives "hair00012".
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
		// Native decodes the file, given its byte length, into hair.zip, which is unzipped and
		// then deleted.
		nativeDecodeDll(workdir + hrdirname + ".dll", hairzippath, hafilen);
		nativeUnzip(hairzippath, null, hairdir);

		File hafi = new File(workdir + "hair.zip");
		if( hafi.exists() ) hafi.delete();
		
		// The archive holds a folder named hair, so its files end up under workdir/hair/hair.
		hairdir += "/hair";

		//hairdataを読み込み
		Bitmap	hrcbmp = BitmapFactory.decodeFile(hairdir + "/hairc.jpg");
		// decodeFile returns null when the image is missing, and getWidth then throws.
		int hrcw = hrcbmp.getWidth();
		int hrch = hrcbmp.getHeight();
		int[] hrcdata = new int[hrcw*hrch];
		hrcbmp.getPixels( hrcdata, 0, hrcw, 0, 0, hrcw, hrch );
		System.gc();

        //int color -> byte, rows flipped vertically
        byte[] hrcdata2 = new byte[hrcw*hrch*3];
		// Packs RGB into three bytes per pixel, reading source rows bottom-up. With a height of 4,
		// output row 0 reads source row 3.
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
		for(int j=0; j<hrkh; j++){
			for(int i=0; i<hrkw; i++){
				int addr = j*hrkw + i;
				iaddr = (hrkh-j-1)*hrkw + i;

				// The k and z images keep one byte per pixel, the green channel, with rows flipped
				// the same way.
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
		for(int j=0; j<hrzh; j++){
			for(int i=0; i<hrzw; i++){
				int addr = j*hrzw + i;
				iaddr = (hrzh-j-1)*hrzw + i;
				hrzdata2[addr] = (byte )((hrzdata[iaddr] >> 8) & 0xff);
			}
		}
		System.gc();
    
    	
    
		//hairdataを読み込み
		byte[] hrtdata = null;
		int hrtsize = 0;
		FileInputStream fis;
		try {
			// Reads the whole text in a single read call sized from the file length. A failure
			// leaves hrtdata null and the size 0.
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
        
        // File.delete on a folder succeeds only when the folder is empty, so it goes only after
        // its four files are gone.
        File hafi5 = new File(hairdir);
        if( hafi5.exists() ) hafi5.delete();
        
		// Same naming, decoding and packing as for hair; the hige set has no z image and reads
		// edpr12.txt.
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
		for(int j=0; j<hgkh; j++){
			for(int i=0; i<hgkw; i++){
				int addr = j*hgkw + i;
				iaddr = (hgkh-j-1)*hgkw + i;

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
		
		// All arrays are handed over in one call, after the temporary files have been removed.
		nativeLoadHairHige( hrtsize, hrcw, hrkw, hrzw, hrtdata, hrcdata2, hrkdata2, hrzdata2,
				hgtsize, hgcw, hgkw, hgtdata, hgcdata2, hgkdata2);

		Log.e("CRASH", "nativeLoadHairHige finished");
    
		System.gc();
	}

    /**
     * Moves slots whose player stopped on its own from state 2 to 3, which makes them reusable by
     * getSoundAvailableIndex.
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
    
    /**
     * Pauses and rewinds every playing clip, marks it 4 and logs a stop while recording; clips
     * that already finished go to 3. Both voice flags are cleared.
     */
    public void stopAllVoices(){
        
        boolean playing;
        
        for (int i = 0; i < 4; i++) {
            if( zomVoiceState[i] != 0 ){
	        
		        if( zomVoice[i] == null ) continue;
        	
		        if( zomVoiceState[i] == 2 ) {
		            playing = zomVoice[i].isPlaying();
		            if( playing ) {
                        zomVoice[i].pause();
                        zomVoice[i].seekTo(0);
		                zomVoiceState[i] = 4;
		                if( videoState == VideoStateRecording ) recordSoundStop(zomVoiceRecInd[i]);
		            }
		            else {
		                zomVoiceState[i] = 3;
		            }
	            }
        	}
        }
        
        ZomVoiceOn0 = false; ZomVoiceOn1 = false;
    }

    /**
     * Uniform float in [0, 1).
     */
    private float FRand(){
        return RndGen.nextFloat();
    }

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
     * Mouth-touch reaction. It starts an expression burst of 0.15 to 0.30 s, stops the current
     * idle or crazy voice, and starts one of the three haw clips.
     */
    private void TriggAnimEx1(){
        int i, idx;
        int stt;

		AnimExOn1 = true;
		AnimExStart1 = System.currentTimeMillis();

		AnimExPeriod1 = FRand()*0.15f + 0.15f;

			// Only slots holding the current idle or crazy-voice clip in state 2 are affected.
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
						if( videoState == VideoStateRecording ) recordSoundStop( zomVoiceRecInd[i] );
					}else{
					    stt = 3;
                        zomVoiceState[i] = stt;
					}
				}
			}

		    ZomVoiceOn0 = false; ZomVoiceOn1 = false;

            // If the chosen clip's slot is still playing, getSoundAvailableIndex returns -1 and
            // nothing starts.
            int ind = RndGen.nextInt(3);
            int recind = zomHAWid[ind];
            int aind = getSoundAvailableIndex(recind);
            if( aind >= 0 && aind < 4 &&  zomVoice[aind] != null ){
				zomVoice[aind].start();
				zomVoiceState[aind] = 2;
				if( videoState == VideoStateRecording ) recordSoundStart( zomVoiceRecInd[aind], aind );
			} 
	}

	/**
	 * Finds a player slot for a clip, loads the clip and returns the slot, or -1. If any slot
	 * holds this clip and is playing it returns -1, so a clip never overlaps itself; a slot with
	 * this id but no player is marked empty. Next, the first empty slot gets a new player; failing
	 * that, the first slot in state 3, 4 or 5 is stopped, released and reloaded. Slots in state 1
	 * or 2 are never taken, and a returned slot is in state 1 for the caller to start.
	 */
	private int getSoundAvailableIndex(int recind){

		int errrtn = -1;

		for (int i=0;i<4;i++){
			int idx = zomVoiceRecInd[i];
			if ( idx == recind){
				if (zomVoice[i] != null){ 
					boolean playing = zomVoice[i].isPlaying();
					
					if (playing){
						return errrtn;
					}
				}
				else{
					zomVoiceState[i] = 0;//idle
				}
			}
			
			
		}
		
		
		for (int i=0;i<4;i++){
			
			int stt = zomVoiceState[i];
			if ( stt == 0){
				try{
					if (zomVoice[i] != null){
						zomVoice[i].release();
					}
					// MediaPlayer.create returns null when the clip cannot be prepared. The slot
					// is still marked 1, and every caller checks for null before start.
					zomVoice[i] = MediaPlayer.create(ctxt,recind);
					zomVoiceRecInd[i] = recind;
					zomVoiceState[i] = 1;
					errrtn = i;
					Log.e("SND","FROM NOTHING  "+i);
					return errrtn;
				}
				catch(Exception e){
					return errrtn;
				}
			}
			
			
		}
		
		for (int i=0;i<4;i++){
			
			int stt = zomVoiceState[i];
			if ( stt == 4 ||  stt == 3 ||   stt == 5  ){
				try{
					if (zomVoice[i] != null){ 

						zomVoice[i].stop();
						zomVoice[i].release();
						zomVoice[i] = null;

						zomVoice[i] = MediaPlayer.create(ctxt,recind);
						zomVoiceRecInd[i] = recind;
						zomVoiceState[i] = 1;
						Log.e("SND","FROM NOT NULL and not NOTHING");
						errrtn = i;
						return errrtn;
					}
					else{
						zomVoice[i] = MediaPlayer.create(ctxt,recind);
						zomVoiceRecInd[i] = recind;
						zomVoiceState[i] = 1;
						Log.e("SND","FROM NULL but not NOTHING");
						errrtn = i;
						return errrtn;
					}
					
					
				}
				catch(Exception e){
					return errrtn;
				}
			}
			
			
		}
		
		
		return errrtn;
	}
	
	/**
	 * Second reaction, fired at random while the touch is away from the mouth: a head shake of 0.3
	 * to 0.6 s with one of the haw clips.
	 */
	private void TriggAnimEx2(){
		//one time Anim for extra
		AnimExOn2 = true;
		AnimExStart2 = System.currentTimeMillis();
		AnimExPeriod2 = 0.3f + FRand()*0.3f;
		
		int ind = RndGen.nextInt(3); 
		int recind = zomHAWid[ind];
		int aind = getSoundAvailableIndex(recind);
		
		if (aind >= 0 && aind < 4) {
			
			if (zomVoice[aind] != null){
				zomVoice[aind].start();
				zomVoiceState[aind] = 2;//start
				if (videoState == VideoStateRecording){
					recordSoundStart(zomVoiceRecInd[aind],aind);	
				}
				
			}
			
		}
		
	}
	   
	   // Envelope: eases in until ts, holds at 1 until te, eases out afterwards
	   private float getCDWave(float time){

		   float pi = 3.1415927f;
		   
		   
		   // Eases in over [0, ts], holds 1 until te, then eases out to 0 at time 1. It gives 0 at
		   // time 0, 0.5 at 0.1, 1 from 0.2 to 0.7, 0.5 at 0.85 and 0 at 1.0, and values outside
		   // are clamped.
		   float ts = 0.2f;
		   float te = 0.7f;
		   float val ;
		   if (time < ts){
			   val =  0.5f + sinf(-0.5*pi + pi*1.0*time/ts)*0.5f ;  
		   }
		   else if (time < te){
			   val =  1.0f;
		   }
		   else{
			   val = 0.5f + sinf(0.5*pi + pi*1.0*(time - te)/(1.0-te))*0.5f ; 
		   }
			  
			   
		   if (val < 0.0f){
			   val = 0.0f;
		   }
		   else if (val > 1.0f){
			   val = 1.0f;
		   }
		   
		   return val;
		   
			
	   }
	   
	   /**
	    * Same shape with the end of the rise and of the hold passed in; the fall always ends at
	    * time 1. With ts 0.3 and te 0.7 the value is 0.5 at 0.15 and again at 0.85.
	    */
	   private float getCDWaveSE(float time,float ts,float te){
		   
		   float pi = 3.1415927f;
		   
		   
		   
		   float val2 ;
		   if (time < ts){
			   val2 =  0.5f + sinf(-0.5*pi + pi*1.0*time/ts)*0.5f ;  
		   }
		   else if (time < te){
			   val2 =  1.0f;
		   }
		   else{
			   val2 = 0.5f + sinf(0.5*pi + pi*1.0*(time - te)/(1.0-te))*0.5f ; 
		   }
			  
			   
		   if (val2 < 0.0f){
			   val2 = 0.0f;
		   }
		   else if (val2 > 1.0f){
			   val2 = 1.0f;
		   }
		   
		   return val2;
		   
			
	   }
	    /**
	     * Rise only: 0 at time 0 and 1 from ts on.
	     */
	    private float getCDWaveS(float time,float ts){
		   
		   float pi = 3.1415927f;
		   
		   
		   
		   float val2 ;
		   if (time < ts){
			   val2 =  0.5f + sinf(-0.5*pi + pi*1.0*time/ts)*0.5f ;  
		   }
		   else{
			   val2 =  1.0f;
		   }
		  
			  
			   
		   if (val2 < 0.0f){
			   val2 = 0.0f;
		   }
		   else if (val2 > 1.0f){
			   val2 = 1.0f;
		   }
		   
		   return val2;
		   
			
	   }
	    /**
	     * Fall only: 1 before te, 0.5 halfway from te to 1, and 0 at 1.
	     */
	    private float getCDWaveE(float time,float te){
		   
		   float pi = 3.1415927f;
		   
		   
		   float val2  ;
		   if (time < te){
			   val2 =  1.0f;
		   }
		   else{
			   val2 = 0.5f + sinf(0.5*pi + pi*1.0*(time - te)/(1.0-te))*0.5f ;
		   }
		   
			   
		   if (val2 < 0.0f){
			   val2 = 0.0f;
		   }
		   else if (val2 > 1.0f){
			   val2 = 1.0f;
		   }
		   
		   return val2;
		   
			
	   }

	/**
	 * Computes this frame's pose and pushes it to native: neck rotation and translation,
	 * expression gains and pupil direction. The item-face and static modes force a neutral pose.
	 * Otherwise operation start, hold or end takes over; with no operation, the first active state
	 * among touch, release, first random animation, gesture and idle runs. Angles and translations
	 * are smoothed against the Prev fields, which each branch updates for the next frame.
	 */
	private void updateAnimation() {
		float rot[];
		float trans[];
	
		rot = new float[3];
		trans = new float[3];
		
		// Neutral pose for item faces; it returns before any sound, particle or expression step.
		if(makeFaceForItemFlag) {
			nativeSetUnCnsNeckRotGain( 0.0f);
			rot[0] = 0.0f;
			rot[1] = 0.0f;
			rot[2] = 0.0f;
			trans[0] = 0.0f;
			trans[1] = 0.0f;
			trans[2] = 0.0f;
			nativeSetNeckRot(rot);
			nativeSetNeckTransl(trans);

			// Expressions: set all zero
			nativeSetUnCnsExpGain(0.0f);					

			for(int iii=0; iii<16; iii++) {
				setExpressionAtIndex( iii, 0.0f);
			}

			return;
		}
		
		if(!DrawModeStatic) {
		
			long currtime;
			currtime = System.currentTimeMillis();
			long ltime;
			ltime = currtime - BaseTime;
			float time;
			// Animation time in seconds since BaseTime.
			time = (float)ltime/1000.0f;

			float xoff, yoff;
			xoff = ExprOffX;
			yoff = ExprOffY;

			float mpos[], eyedir[];
			mpos = new float[2];
			eyedir = new float[2];
			float exprmom;
			exprmom = 0.9f;

			nativeGetMouthPosition(mpos);
			MouthX = mpos[0];
			MouthY = mpos[1];

			// Maps the native mouth position with the pixel offsets, both divided by screen
			// height. With ScrnY 800, ExprOffX 80 and mouth x 0.5, MouthX becomes (720 * 0.5 + 80)
			// / 800 = 0.55.
			MouthX = ((ScrnY-xoff)*MouthX + xoff)/ScrnY;
			MouthY = ((ScrnY-yoff)*MouthY + yoff)/ScrnY;
			
			float tou_x, tou_y, ptmx, ptmy;
			float invmoment;
			tou_x = (TouchX);
			// Rescales the touch: y from [0.02, 1] to [0, 1] and x from [0, 1] to [1/6, 5/6].
			// TouchX 0 gives 0.167 and 0.5 stays 0.5.
			tou_y = (TouchY-0.02f)*1.0f/0.98f;

			tou_x = 1.0f/6.0f + (2.0f/3.0f)*tou_x;
			// Particle spawn point: the touch minus the offsets, taken as screen fractions.
			ptmx = tou_x - xoff/ScrnX;
			ptmy = tou_y - yoff/ScrnY;


			float rotx = 0.0f;
			float roty = rotx;
			float rotz = rotx;
			float trax = 0.0f;
			float tray = trax;
			float traz = trax;
			float rotMax;
			// Head turn in degrees per unit of touch offset from the mouth.
			rotMax = 45.0f;

			float egain[];
			egain = new float[32];
			int mgi;

			// Weight of the new target in the smoothing steps. At 0.5 a value moves halfway each
			// frame, so a previous 10 and a target 20 give 15.
			invmoment = 0.5f;
			float scaletmp[];
			scaletmp = new float[1];

			// mgains: gains written into ExprGain through mgains_index_table
			float mgains[];
			int mgains_index_table[];
			mgains = new float[8];
			mgains_index_table = new int[8];
			// mgains[k] is written into ExprGain[table[k]] near the end, replacing the smoothed
			// value: mgains[6] goes to channel 14 and mgains[4] to channel 11. Each entry restarts
			// at 0 every frame, so such a channel drops to 0 whenever no state sets it.
			mgains_index_table[0] = 5;
			mgains_index_table[1] = 6;
			mgains_index_table[2] = 7;
			mgains_index_table[3] = 10;
			mgains_index_table[4] = 11;
			mgains_index_table[5] = 13;
			mgains_index_table[6] = 14;
			mgains_index_table[7] = 15;


			for(mgi=0; mgi<8; mgi++) {
				mgains[mgi] = 0.0f;
			}

			float eyedirweight = 0.0f;

			eyedir[0] = 0.0f; eyedir[1] = 0.0f;

			// No operation in this frame or the last one.
			if( OnOperation==false && OnOperationPrev==false ) { // no operation
				// Touch held.
				if( AnimOn1==true ) {
					float ao1time = time;
					float ao1interval;
					float time_from_touch;
					float atim1, atim2, atim3;
					float tmdist;

					int etrnd;
					int etrndthres;

					
					// While not vibrating, more than 12 s since the touch began raises TouchOff,
					// and the release animation starts after drawing.
					if ( !NeckVibOn ) { // when starting to vibrate
						time_from_touch = ao1time - TouchMoveStartTime;

						if ( time_from_touch > 12.0 ) {
							TouchOff = true;
						}
					}
					// Frame interval in seconds; it scales the particle odds below.
					ao1interval = ao1time - TouchMovePrevTime;
					TouchMovePrevTime = ao1time;

					rotx = 0;
					roty = 0;
					rotz = 0;

					float mouykai;
					mouykai = MouthY-0.04f;
					
					//
					atim1 = ((float)(currtime - AnimStart1)/1000.0f);
					atim2 = atim1*atim1;
					atim3 = atim1*atim2;
					float rat;
					// Blend weight that ramps from 0 to 1 over AnimPeriod1, which is 0.05 to 0.1
					// s.
					rat = atim1/AnimPeriod1;
					if(rat > 1.0f) rat = 1.0f;

					float rndtx, rndty;
					
					// distance between the touch position and the mouth
					rndtx = tou_x - MouthX;
					rndty = tou_y - mouykai;

					// Touch-to-mouth distance in screen fractions, measured to a mouth point
					// lowered by 0.04.
					tmdist = sqrtf(rndtx*rndtx+rndty*rndty);

					// Within 0.2 of the mouth the neck vibrates, and entering that zone fires the
					// mouth reaction once.
					if( tmdist < 0.2 ) {
						if ( !NeckVibOn) {
							TriggAnimEx1();
						}
						NeckVibOn = true;
					}
					else {
						// the non contact state: occasionally trigger the second expression action
						if ( !NeckVibOn ) {
							// Away from the mouth there is a 63 in 4096 chance, about 1.5 % per
							// frame, of the second reaction.
							etrnd = RndGen.nextInt(4096);
							if(etrnd < 63) {
								TriggAnimEx2();
							}
						}
						NeckVibOn = false;
					}

					// The eyes follow the touch at a fifth of its offset from the mouth, weighted
					// by the same ramp.
					eyedir[0] = 0.2f*(tou_x-MouthX);
					eyedir[1] = 0.2f*(tou_y-mouykai);

					eyedirweight = rat;

					// Register the eyedirection assignment
					EyeDirWeight = eyedirweight;
					EyeDirX = eyedir[0];
					EyeDirY = eyedir[1];

					// 
					float exprimp;
					exprimp = 1.0f;

					// Exponential smoothing toward 1 with a factor of 0.9.
					ExprImposeGain = exprmom*ExprImposeGain + (1.0f-exprmom)*exprimp;

					nativeSetUnCnsNeckRotGain( 0.1f);

					// The touch is jittered by up to 0.04 each way, so the head wobbles slightly.
					rndtx = tou_x - 0.04f + 0.08f*FRand(); rndty = tou_y - 0.04f + 0.08f*FRand();
					float exrotxmax, exrotymax;
					exrotxmax = 15.0f;
					exrotymax = 15.0f;

					// The head turns toward the touch in proportion to its offset from the mouth,
					// blended from the previous angle as the ramp rises.
					rotx = (rndty - MouthY)*rat*rotMax + (1.0f-rat)*RotXPrev;
					roty = (-rndtx + MouthX)*rat*rotMax + (1.0f-rat)*RotYPrev;
					rotz = RotZPrev;
					trax = (rndtx - MouthX)*rat*0.14f;
					tray = (rndty - MouthY)*rat*0.14f;

					traz = 0.0f;
					float rat2, etim, erat;
					
					// expression animation triggered by touching the mouth
					if( AnimExOn1 ) {
						etim = (float)(currtime - AnimExStart1)/1000.0f;
						
						erat = etim/AnimExPeriod1;
						// Envelope from Tools.getWave0 over the burst; it drives mouth channels 13
						// and 14 with random strength.
						rat2 = Tools.getWave0( erat, 0.4f, 0.75f);
						
						mgains[6] += (0.4f + 0.5f*(float)Math.random())*rat2;
						mgains[5] += (0.4f + 0.5f*(float)Math.random())*rat2;
						// When the burst ends, channels 8 and 9 are zeroed directly in native.
						if( erat > 1.0 ) {
							AnimExOn1 = false;
							/* clear expression gains 8 and 9 */
							nativeGetExprGain( egain);
							egain[8] = 0.0f;
							egain[9] = 0.0f;
							nativeSetExprGain( egain);
							
						}
						else {
													
							// During the first 0.3 s the head also nods toward the touch, capped
							// at 15 degrees. With seed 0.5 and the touch 0.1 above the mouth point
							// the raw nod is 7.5 * (1 + 7) = 60, which is cut to 15.
							if( etim < 0.3 ) {
								if( tou_y < mouykai ) {
									float exrotx_tmp;
									exrotx_tmp = (5.0f+5.0f*RndAnimArgF1[65])*(1.0f + 70*(mouykai - tou_y) );
									if( exrotx_tmp > exrotxmax ) {
										exrotx_tmp = exrotxmax;
									}
									rotx -= exrotx_tmp;
									if( rotx < -exrotxmax ) {
										rotx = -exrotxmax;
									}
								}
								else {
									float exrotx_tmp;
									exrotx_tmp = (5.0f + 5.0f*RndAnimArgF1[65])*(1.0f + 70*(tou_y - mouykai) );
									if( exrotx_tmp > exrotxmax ) {
										exrotx_tmp = exrotxmax;
									}
									rotx += exrotx_tmp;
									if( rotx > exrotxmax ) {
										rotx = exrotxmax;
									}
								}
								if( tou_x < MouthX ) {
									float exroty_tmp;
									exroty_tmp = (1.0f + 1.0f*RndAnimArgF1[68])*
									(1.0f + 50.0f*(MouthX - tou_x) );

									if( exroty_tmp > exrotymax ) {
										exroty_tmp = exrotymax;
									}
									roty = roty+exroty_tmp;
									if( roty > exrotymax ) {
										roty = exrotymax;
									}
								}
								else {
									float exroty_tmp;
									exroty_tmp = (1.0f + 1.0f*RndAnimArgF1[68])*
									(1.0f + 50.0f*(tou_x - MouthX) );

									if( exroty_tmp > exrotymax ) {
										exroty_tmp = exrotymax;
									}
									roty -= exroty_tmp;
									if( roty < -exrotymax ) {
										roty = -exrotymax;
									}
								}
							}
							traz += 0.2f + 0.3f*FRand();							
						}
					}
					else if( AnimExOn2 ) {
						// Second reaction: until AnimExPeriod2 runs out, sine terms whose
						// amplitude and frequency come from the seeds shake the head.
						etim = (float)(currtime - AnimExStart2)/1000.0f;
						if( etim > AnimExPeriod2 ) {
							AnimExOn2 = false;
						}
						else {
							erat = etim/AnimExPeriod2;
							float aetimh;
							// Split point redrawn every frame at 30 % to 40 % of the period. The
							// translation rises up to it and then falls to the end.
							aetimh = AnimExPeriod2*(0.3f + 0.1f*FRand());

							rat2 = Tools.getWave0( erat, 0.4f, 0.75f);
							mgains[6] += (0.4f + 0.5f*(float)Math.random())*rat2;
							mgains[5] += (0.4f + 0.5f*(float)Math.random())*rat2;

							if( etim < aetimh ) {
								erat = etim/aetimh;
								if( erat > 1.0 )
									erat = 1.0f;
								NeckVibOn = false;
							}
							else {
								erat = (AnimExPeriod2-etim)/(AnimExPeriod2-aetimh);
								NeckVibOn = false;
							}
							trax += (tou_x - MouthX)*erat*0.7f;
							tray += (tou_y - MouthY)*erat*0.7f;
							rotx += (8.0f + 9.0f*RndAnimArgF1[21])*
							sinf(6.2f*(2.0f+1.8f*RndAnimArgF1[22])*(etim)/AnimExPeriod2);
							roty += (8.0f + 9.0f*RndAnimArgF1[23])*
							sinf(6.2f*(2.0f+1.8f*RndAnimArgF1[24])*(etim)/AnimExPeriod2);
						}
					}

					// Half-step smoothing toward the new target.
					rotx = invmoment*rotx + (1.0f-invmoment)*RotXPrev;
					roty = invmoment*roty + (1.0f-invmoment)*RotYPrev;
					rotz = invmoment*rotz + (1.0f-invmoment)*RotZPrev;
					
					float brotx, broty, brotz;
				
					// Neck vibration while touching the mouth: particles and sounds
					if( NeckVibOn==true ) {
						// While vibrating, the unconstrained neck gain is 0 and Fuel grows by 0.01
						// per frame.
						nativeSetUnCnsNeckRotGain( 0.0f);
						Fuel+= 0.01f;

						// particle generation
						etrndthres = (int)(ao1interval/0.03*32.0);

						// Particle odds grow with frame time. A 0.03 s frame gives a threshold of
						// 32: 32/128 = 25 % for mode 0 and 32/256 = 12.5 % for mode 1. A 0.06 s
						// frame doubles both.
						etrnd = RndGen.nextInt(128);
						if(etrnd < etrndthres) {
							nativeGetFaceScale( scaletmp);
							FaceScale = scaletmp[0];

							addParticle( ptmx, ptmy, 0, FaceScale);
						}

						// particle generation
						etrndthres = (int)(ao1interval/0.03*32.0);
						etrnd = RndGen.nextInt(256);
						if(etrnd < etrndthres) {
							nativeGetFaceScale( scaletmp);
							FaceScale = scaletmp[0];
							Log.e("Face scale", "face scale = "+FaceScale);
							addParticle( ptmx, ptmy, 1, FaceScale);
						}

						// Vibration adds fast sine jitter to the smoothed angles. Only the
						// smoothed values go into Prev, so the jitter does not build up.
						brotx = rotx + (9.0f + 2.0f*RndAnimArgF1[0])*
						sinf(atim1*2*3.1*(3.5+1.0*RndAnimArgF1[1]));
						broty = roty + (2.0f + 3.0f*RndAnimArgF1[2])*
						sinf(atim1*2*3.1*(4.0+10.0*RndAnimArgF1[3]));
						brotz = rotz + (2.0f + 3.0f*RndAnimArgF1[4])*
						sinf(atim1*2*3.1*(4.0+10.0*RndAnimArgF1[5]));

						// Mouth channel 11 follows the vibrating x angle.
						mgains[4] = 0.1f + 0.125f*(brotx);

						// The idle voice is stopped while vibrating.
						for(int ii=0; ii<4; ii++) {
							int idx;
							idx = zomVoiceRecInd[ii];
							if( idx == zomVid[ ZomPlayingIndex0 ] ) {
								int stt;
								stt = zomVoiceState[ii];
								if( stt == 2) {
									boolean playing;
									playing = zomVoice[ii].isPlaying();
									if( playing == true ) {
										zomVoice[ii].pause();
										zomVoice[ii].seekTo(0);
										zomVoiceState[ii] = 4;
										if( videoState == VideoStateRecording ) recordSoundStop( zomVoiceRecInd[ii] );
									}
									else {
										zomVoiceState[ii] = 3;
									}
								}
							}
						}
						// Every frame, a random clip from each of two groups is requested. While
						// that clip still plays the request fails, so clips run to their end
						// instead of restarting.
						ZomNTPlayingIndex = RndGen.nextInt(10);
						int recind;
						recind = zomNTid[ ZomNTPlayingIndex ];

						int aind;
						aind = getSoundAvailableIndex( recind );

						if( (aind >= 0) && (aind < 4) ) {
							if( zomVoice[aind] != null ) {
								zomVoice[aind].start();
								zomVoiceState[aind] = 2;
								if( videoState == VideoStateRecording ) recordSoundStart( zomVoiceRecInd[aind], aind );
							}
						}

						ZomANPlayingIndex = RndGen.nextInt(8);
						recind = zomANid[ZomANPlayingIndex];
						aind = getSoundAvailableIndex( recind );
						if( (aind >= 0) && (aind < 4) ) {
							if( zomVoice[aind] != null ) {
								zomVoice[aind].start();
								zomVoiceState[aind] = 2;
								if( videoState == VideoStateRecording ) recordSoundStart( zomVoiceRecInd[aind], aind );
							}
						}

						int zbbrnd;
						// A 4 in 256 chance per frame of a bb clip.
						zbbrnd = RndGen.nextInt(256);
						if(zbbrnd < 4 ) {
							ZomBBPlayingIndex = RndGen.nextInt(8);
							recind = zomBBid[ZomBBPlayingIndex];
							aind = getSoundAvailableIndex( recind );
							if( (aind >= 0) && (aind < 4) ) {
								if( zomVoice[aind] != null ) {
									zomVoice[aind].start();
									zomVoiceState[aind] = 2;
									if( videoState == VideoStateRecording ) recordSoundStart( zomVoiceRecInd[aind], aind );
								}
							}
						}

						// Channel 12 fades by 0.01 per frame, floored at 0.
						ExprGain[12] -= 0.01f;
						if( ExprGain[12] < 0.0f) ExprGain[12] = 0.0f;

						// Channels 4, 8 and 9 oscillate and are smoothed halfway each frame.
						exprimp = 0.5f + 0.5f*sinf(atim1*2*3.14*(2.0+1.0*FRand()));
						ExprGain[4] = 0.5f*ExprGain[4] + 0.5f*exprimp;

						exprimp = 0.5f + 0.12f*sinf(atim1*2*3.14*(2.0+1.0*FRand()));
						if( exprimp < 0.0 ) exprimp = 0.0f;
						ExprGain[8] =  0.5f*ExprGain[8] + 0.5f*exprimp;

						exprimp = 0.5f + 0.12f*sinf(atim1*2*3.14*(2.0+1.0*FRand()));
						if( exprimp < 0.0f ) exprimp = 0.0f;
						ExprGain[9] =  0.5f*ExprGain[9] + 0.5f*exprimp;

						// expression offsets
						xoff = (0.25f+0.5f*FRand())*sinf(atim1*2*3.14*(2.0+2.0*FRand()));
						ExprOffX = 0.5f*ExprOffX + 0.5f*xoff;
						// The vertical offset opposes the head tilt and is forced to zero or
						// below.
						yoff = -brotx*0.5f*(0.4f+0.5f*FRand());
						if(yoff > 0.0f) yoff = -yoff;
						ExprOffY = 0.5f*ExprOffY + 0.5f*yoff;
					}
					// no contact: stop the contact sounds
					else {

						// Without vibration, contact clips still playing are paused, rewound and
						// logged as stopped.
						brotx = rotx;
						broty = roty;
						brotz = rotz;

						for(int ii=0; ii<4; ii++) {
							int idx;
							idx = zomVoiceRecInd[ii];

							if( (idx == zomNTid[ ZomNTPlayingIndex ]) || 
									(idx == zomANid[ ZomANPlayingIndex ]) || 
									(idx == zomBBid[ ZomBBPlayingIndex ]) ) {
								int stt;
								stt = zomVoiceState[ii];
								if( stt == 2) {
									boolean playing;
									playing = zomVoice[ii].isPlaying();
									if( playing == true ) {
										zomVoice[ii].pause();
										zomVoice[ii].seekTo(0);
										zomVoiceState[ii] = 4;
										if( videoState == VideoStateRecording ) recordSoundStop( zomVoiceRecInd[ii] );
									}
									else {
										zomVoiceState[ii] = 3;
									}
								}
							}
						}
					}

					// 
					trax = invmoment*trax + (1.0f-invmoment)*TraXPrev;
					// Translation is smoothed halfway, like the rotation.
					tray = invmoment*tray + (1.0f-invmoment)*TraYPrev;
					traz = invmoment*traz + (1.0f-invmoment)*TraZPrev;

					// neck motion
					rot[0] = brotx;
					// The vibrated angles are rendered and the unvibrated ones are remembered.
					rot[1] = broty;
					rot[2] = brotz;

					nativeSetNeckRot(rot);
					trans[0] = trax;
					trans[1] = tray;
					trans[2] = traz;

					nativeSetNeckTransl(trans);

					RotXPrev = rotx;
					RotYPrev = roty;
					RotZPrev = rotz;
					TraXPrev = trax;
					TraYPrev = tray;
					TraZPrev = traz;
				}
				else if( AnimOn2 ) {
					// Release: rotation and translation shrink linearly to 0 over AnimPeriod1, 0.4
					// to 0.7 s, with smoothing on top. When the period ends the state clears and
					// later frames use other branches.
					NeckVibOn = false;

					float atim1, atim2, atim3;
					atim1 = ((float)(currtime - AnimStart1)/1000.0f);
					atim2 = atim1*atim1;
					atim3 = atim1*atim2;
					if( atim1 > AnimPeriod1 ) {
						AnimOn2 = false;
					}
					else {
						float rat;
						rat = 1.0f - atim1/AnimPeriod1;
						if( rat < 0.0 ) rat = 0.0f;

						nativeSetUnCnsNeckRotGain( 0.1f);

						// Scaling Prev each frame compounds the shrink. With a ratio of 0.5 the
						// angle becomes 0.5 * (0.5 * prev) + 0.5 * prev, which is 0.75 of the
						// previous frame.
						rotx = rat*RotXPrev;
						roty = rat*RotYPrev;
						rotz = rat*RotZPrev;

						rotx = invmoment*rotx + (1.0f-invmoment)*RotXPrev;
						roty = invmoment*roty + (1.0f-invmoment)*RotYPrev;
						rotz = invmoment*rotz + (1.0f-invmoment)*RotZPrev;
						trax = rat*TraXPrev;
						tray = rat*TraYPrev;
						traz = rat*TraZPrev;

						float brotx, broty, brotz;
						if( NeckVibOn ) {
							brotx = rotx + (4.0f + 6.0f*RndAnimArgF1[0])*
							sinf(atim1*2*3.1*(4.0+15.0*RndAnimArgF1[1]));
							broty = roty + (4.0f + 6.0f*RndAnimArgF1[2])*
							sinf(atim1*2*3.1*(4.0+15.0*RndAnimArgF1[3]));
							brotz = rotz + (4.0f + 6.0f*RndAnimArgF1[4])*
							sinf(atim1*2*3.1*(4.0+15.0*RndAnimArgF1[5]));
						}
						else {
							brotx = rotx;
							broty = roty;
							brotz = rotz;
						}

						trax = invmoment*trax + (1.0f-invmoment)*TraXPrev;
						tray = invmoment*tray + (1.0f-invmoment)*TraYPrev;
						traz = invmoment*traz + (1.0f-invmoment)*TraZPrev;

						// neck rot render
						rot[0] = brotx;
						rot[1] = broty;
						rot[2] = brotz;
						nativeSetNeckRot(rot);
						trans[0] = trax;
						trans[1] = tray;
						trans[2] = traz;
						nativeSetNeckTransl(trans);

						RotXPrev = rotx;
						RotYPrev = roty;
						RotZPrev = rotz;
						TraXPrev = trax;
						TraYPrev = tray;
						TraZPrev = traz;
					}
				}
				else if( RndAnimOn1 ) {
					// Random mouth motion: each gain keeps half of its previous value and adds a
					// new random share.
					crz_gain[0] = 0.5f*crz_gain[0]+0.15f*(float)Math.random();
					crz_gain[1] = 0.5f*crz_gain[1]+0.35f*(float)Math.random();
					crz_gain[2] = 0.5f*crz_gain[2]+0.15f*(float)Math.random();
					mgains[2] += crz_gain[0];
					mgains[6] += crz_gain[1];
					mgains[7] += crz_gain[2];

					float ratim1;
					// Seconds since the random animation began.
					ratim1 = ((float)(currtime - RndAnimStart1)/1000.0f);

					float atim1, atim2, atim3;
					atim1 = ratim1;
					atim2 = atim1*atim1;
					atim3 = atim1*atim2;

					float brotx, broty, brotz;

					// End of the random animation: the last pose is held, and the crazy voice
					// stops if it was started.
					if( ratim1 > RndAnimPeriod1 ) {
						RndAnimOn1 = false;
						nativeSetUnCnsNeckRotGain( 0.1f);
						rotx = RotXPrev;
						roty = RotYPrev;
						rotz = RotZPrev;
						trax = TraXPrev;
						tray = TraYPrev;
						traz = TraZPrev;

						brotx = rotx;
						broty = roty;
						brotz = rotz;
						if( ZomVoiceOn1 == true ) {
							for(int ii=0; ii<4; ii++) {
								int idx;
								idx = zomVoiceRecInd[ii];

								if( idx == zomVid[ ZomPlayingIndex10 ] ) {
									int stt;
									stt = zomVoiceState[ii];
									if( stt == 2) {
										boolean playing;
										playing = zomVoice[ii].isPlaying();
										if( playing == true ) {
											zomVoice[ii].pause();
											zomVoice[ii].seekTo(0);
											zomVoiceState[ii] = 4;
											if( videoState == VideoStateRecording ) recordSoundStop( zomVoiceRecInd[ii] );
										}
										else {
											zomVoiceState[ii] = 3;
										}
									}
								}
							}

							ZomVoiceOn1 = false;
						}
					}
					else {
						// Sound restart and sound stop
						if( (ZomVoiceOn1 == false) && (NeckVibOn == true) ) {
							// While the animation vibrates and no crazy voice runs yet, the idle
							// voice stops and voice clip 6 starts once.
							for(int ii=0; ii<4; ii++) {
								int idx;
								idx = zomVoiceRecInd[ii];

								if( idx == zomVid[ ZomPlayingIndex0 ] ) {
									int stt;
									stt = zomVoiceState[ii];
									if( stt == 2) {
										boolean playing;
										playing = zomVoice[ii].isPlaying();
										if( playing == true ) {
											zomVoice[ii].pause();
											zomVoice[ii].seekTo(0);
											zomVoiceState[ii] = 4;
											if( videoState == VideoStateRecording ) recordSoundStop( zomVoiceRecInd[ii] );
										}
										else {
											zomVoiceState[ii] = 3;
										}
									}
								}
							}

							ZomVoiceOn0 = false;

							Log.e("ZV", "CRAZY VOICE STARTING");
							
							ZomPlayingIndex10 = 6;
							int recind;

							recind = zomVid[ ZomPlayingIndex10 ];

							int aind;
							aind = getSoundAvailableIndex(recind);
							if( (aind >= 0) && (aind < 4) ) {
								if( zomVoice[aind] != null ) {
									zomVoice[aind].start();
									zomVoiceState[aind] = 2;
									if( videoState == VideoStateRecording ) recordSoundStart( zomVoiceRecInd[aind], aind );
								}
							}
							ZomVoiceOn1 = true;
						}

						float exprimp;
						exprimp = 1.0f;
						ExprImposeGain = exprmom*ExprImposeGain + (1.0f-exprmom)*exprimp;

						nativeSetUnCnsNeckRotGain( 0.1f);

						atim1 = ratim1;
						atim2 = atim1*atim1;
						atim3 = atim1*atim2;
						// random motion
						int rnd;
						// Each axis picks a motion shape from its seed in 0..15: below 4 no
						// motion, 4..7 a sine of t, 8..11 a sine of t squared, and 12..15 a sine
						// of t cubed, with the sign set by the lower half of each range. Seed 9
						// gives a positive sine over t squared.
						rnd = RndAnimArg1[0];
						if( rnd < 4 ) {
							tray = 0.0f;
						}
						else if( rnd < 8 ) {
							float sign;
							if( rnd < 6 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							tray = (0.04f + 0.1f*RndAnimArgF1[0])*sign*
							sinf(atim1*2*3.1*(0.2+0.5*RndAnimArgF1[1]));
						}
						else if( rnd < 12 ) {
							float sign;
							if( rnd < 10 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							tray = (0.04f + 0.1f*RndAnimArgF1[0])*sign*
							sinf(atim2*2*3.1*(0.2+0.5*RndAnimArgF1[1]));
						}
						else {
							float sign;
							if( rnd < 14 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							tray = (0.04f + 0.1f*RndAnimArgF1[0])*sign*
							sinf(atim3*2*3.1*(0.2+0.5*RndAnimArgF1[1]));
						}

						rnd = RndAnimArg1[1];
						if( rnd < 4 ) {
							trax = 0.0f;
						}
						else if( rnd < 8 ) {
							float sign;
							if( rnd < 6 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							trax = (0.04f + 0.1f*RndAnimArgF1[2])*sign*
							sinf(atim1*2*3.1*(0.2+0.5*RndAnimArgF1[3]));
						}
						else if( rnd < 12 ) {
							float sign;
							if( rnd < 10 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							trax = (0.04f + 0.1f*RndAnimArgF1[2])*sign*
							sinf(atim2*2*3.1*(0.2+0.5*RndAnimArgF1[3]));
						}
						else {
							float sign;
							if( rnd < 14 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							trax = (0.04f + 0.1f*RndAnimArgF1[2])*sign*
							sinf(atim3*2*3.1*(0.2+0.5*RndAnimArgF1[3]));
						}

						float rotxmax, rotymax, rotzmax, rotzrand;

						// Rotation limits in degrees. The seed adds up to the same amount again
						// for x and y, and up to 3 for z.
						rotxmax = 10.0f;
						rotymax = 10.0f;
						rotzmax = 2.0f;
						rotzrand = 3.0f;

						// rotx
						rnd = RndAnimArg1[2];
						// The seed picks the shape as for translation, with 12..15 using t at a
						// faster base frequency.
						if( rnd < 4 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotx = (rotxmax + rotxmax*RndAnimArgF1[4])*sign*
							sinf(atim1*2*3.1*(0.3+0.8*RndAnimArgF1[5]));
						}
						else if( rnd < 8 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotx = (rotxmax + rotxmax*RndAnimArgF1[4])*sign*
							sinf(atim2*2*3.1*(0.3+0.8*RndAnimArgF1[5]));
						}
						else if( rnd < 12 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotx = (rotxmax + rotxmax*RndAnimArgF1[4])*sign*
							sinf(atim3*2*3.1*(0.3+0.8*RndAnimArgF1[5]));
						}
						else {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotx = (rotxmax + rotxmax*RndAnimArgF1[4])*sign*
							sinf(atim1*2*3.1*(0.7+0.8*RndAnimArgF1[5]));
						}


						// roty
						rnd = RndAnimArg1[3];
						if( rnd < 4 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							roty = (rotymax + rotymax*RndAnimArgF1[6])*sign*
							sinf(atim1*2*3.1*(0.3+0.8*RndAnimArgF1[7]));
						}
						else if( rnd < 8 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							roty = (rotymax + rotymax*RndAnimArgF1[6])*sign*
							sinf(atim2*2*3.1*(0.3+0.8*RndAnimArgF1[7]));
						}
						else if( rnd < 12 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							roty = (rotymax + rotymax*RndAnimArgF1[6])*sign*
							sinf(atim3*2*3.1*(0.3+0.8*RndAnimArgF1[7]));
						}
						else {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							roty = (rotymax + rotymax*RndAnimArgF1[6])*sign*
							sinf(atim1*2*3.1*(0.7+0.8*RndAnimArgF1[7]));
						}

						// rotz
						rnd = RndAnimArg1[4];
						if( rnd < 4 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotz = (rotzmax + rotzrand*RndAnimArgF1[8])*sign*
							sinf(atim1*2*3.1*(0.3+0.8*RndAnimArgF1[9]));
						}
						else if( rnd < 8 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotz = (rotzmax + rotzrand*RndAnimArgF1[8])*sign*
							sinf(atim2*2*3.1*(0.3+0.8*RndAnimArgF1[9]));
						}
						else if( rnd < 12 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotz = (rotzmax + rotzrand*RndAnimArgF1[8])*sign*
							sinf(atim3*2*3.1*(0.3+0.8*RndAnimArgF1[9]));
						}
						else {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotz = (rotzmax + rotzrand*RndAnimArgF1[8])*sign*
							sinf(atim1*2*3.1*(0.7+0.8*RndAnimArgF1[9]));
						}
						// Half-step smoothing before the optional vibration.
						rotx = invmoment*rotx + (1.0f-invmoment)*RotXPrev;
						roty = invmoment*roty + (1.0f-invmoment)*RotYPrev;
						rotz = invmoment*rotz + (1.0f-invmoment)*RotZPrev;

						// Vibration adds a wobble of 2 to 4 degrees whose frequency the seeds set.
						if( NeckVibOn ) {
							brotx = rotx + (2.0f + 2.0f*RndAnimArgF1[10])*
							sinf(atim1*2*3.1*(8.0+8.0*RndAnimArgF1[11]));
							broty = roty + (2.0f + 2.0f*RndAnimArgF1[12])*
							sinf(atim1*2*3.1*(8.0+8.0*RndAnimArgF1[13]));
							brotz = rotz + (2.0f + 2.0f*RndAnimArgF1[14])*
							sinf(atim1*2*3.1*(8.0+8.0*RndAnimArgF1[15]));
						}
						else {
							brotx = rotx;
							broty = roty;
							brotz = rotz;
						}
					}

					trax = invmoment*trax + (1.0f-invmoment)*TraXPrev;
					tray = invmoment*tray + (1.0f-invmoment)*TraYPrev;
					traz = invmoment*traz + (1.0f-invmoment)*TraZPrev;

					rot[0] = brotx;
					rot[1] = broty;
					rot[2] = brotz;

					trans[0] = trax;
					trans[1] = tray;
					trans[2] = traz;

					// neck rot render
					nativeSetNeckRot(rot);
					nativeSetNeckTransl(trans);

					RotXPrev = rotx;
					RotYPrev = roty;
					RotZPrev = rotz;
					TraXPrev = trax;
					TraYPrev = tray;
					TraZPrev = traz;

					// Expressions are driven as during vibration, with channels 8 and 9 reduced to
					// 40 %.
					float exprimp = 0.5f + 0.5f*sinf(atim1*2*3.14*(2.0+1.0*FRand()));
					ExprGain[4] = 0.5f*ExprGain[4] + 0.5f*exprimp;

					exprimp = 0.5f + 0.12f*sinf(atim1*2*3.14*(2.0+1.0*FRand()));
					if( exprimp < 0.0 ) exprimp = 0.0f;
					exprimp *= 0.4;
					ExprGain[8] =  0.5f*ExprGain[8] + 0.5f*exprimp;

					exprimp = 0.5f + 0.12f*sinf(atim1*2*3.14*(2.0+1.0*FRand()));
					if( exprimp < 0.0 ) exprimp = 0.0f;
					exprimp *= 0.4;
					ExprGain[9] =  0.5f*ExprGain[9] + 0.5f*exprimp;

					xoff = (0.25f+0.5f*FRand())*sinf(atim1*2*3.14*(2.0+2.0*FRand()));
					ExprOffX = 0.5f*ExprOffX + 0.5f*xoff;
					yoff = -brotx*0.5f*(0.4f+0.5f*FRand());
					if(yoff > 0.0) yoff = -yoff;
					ExprOffY = 0.5f*ExprOffY + 0.5f*yoff;
				}
				else if( RndAnimOn2 ) {
					// Gesture animation: a slow forward nod with mouth gains, in the variant
					// RndAnimStart2f chose, plus a one-time clip when the gesture rises.
					float ratim2;

					float gep_maxg0, gep_maxg1, gep_maxg2, gep_maxga, gep_preg;

					ratim2 = ((float)(currtime - RndAnimStart2)/1000.0f);

					float atim1, atim2;
					atim1 = ratim2;
					atim2 = atim1*atim1;

					// Past its period the state clears, but this frame still runs the gesture code
					// below.
					if( ratim2 > RndAnimPeriod2 ) {
						RndAnimOn2 = false;
						rotx = RotXPrev;
						roty = RotYPrev;
						rotz = RotZPrev;
						trax = TraXPrev;
						tray = TraYPrev;
						traz = TraZPrev;
					}

					// mgains from random parameters
					gep_maxg0 = 0.3f+RndAnimArgF1[50];
					// Three random mouth weights normalised to unit length. Seeds of 0 give 0.3
					// each, and 0.577 after dividing by 0.520.
					gep_maxg1 = 0.3f+RndAnimArgF1[51];
					gep_maxg2 = 0.3f+RndAnimArgF1[52];
					gep_maxga = (float)Math.sqrt( gep_maxg0*gep_maxg0 +
							gep_maxg1*gep_maxg1 +
							gep_maxg2*gep_maxg2);
					gep_maxg0 /= gep_maxga;
					gep_maxg1 /= gep_maxga;
					gep_maxg2 /= gep_maxga;
					// Strength of the pre-gesture mouth motion, 0.3 to 0.8 from the seed, jittered
					// by ±0.2 each frame.
					gep_preg = 0.3f+0.5f*RndAnimArgF1[53];

					gep_preg = gep_preg-0.2f + 0.4f*(float)Math.random();
					
					// Variant 0: time is normalised by the period, and nothing happens before 0.65
					// to 0.75 of it. After that comes a fast rise and a slow fall.
					if( RndAnimArg1[0] == 0 ) {
						float rotmom, rat, rat2, gest;
						
						rotmom = 0.9f;
						atim1 = atim1/RndAnimPeriod2;

						gest = 0.65f + 0.1f*RndAnimArgF1[0];

						if( atim1 < gest ) {
							rat = 0.0f;
						}
						else {
							rat = getCDWaveSE( atim1-gest, 0.01f, 0.7f);

							// The clip starts only once per gesture, and RndAnimStart2f re-arms
							// it; it is one of the first two gp clips.
							if( RndAnim2SoundToBeStart == true ) {
								RndAnim2SoundToBeStart = false;

								int rnd;
								rnd = RndGen.nextInt(2);

								if( rnd < 4 ) {

									ZomGPPlayingIndex = rnd;
									int recind;
									recind = zomGPid[ ZomGPPlayingIndex ];
									int aind;
									aind = getSoundAvailableIndex( recind );										
									if( (aind >= 0) && (aind < 4) ) {
										if( zomVoice[aind] != null ) {
											zomVoice[aind].start();
											zomVoiceState[aind] = 2;
											if( videoState == VideoStateRecording ) recordSoundStart( zomVoiceRecInd[aind], aind );
										}
									}
								}
							}
						}

						// Squared envelope for mouth channels 5, 7 and 11.
						rat2 = rat*rat;

						mgains[0] += gep_maxg0*rat2*(0.2+0.3*RndAnimArgF1[54]);
						mgains[2] += gep_maxg1*rat2*(0.2+0.3*RndAnimArgF1[55]);
						mgains[4] += gep_maxg2*rat2*(0.2+0.3*RndAnimArgF1[56]);

						// Forward nod of up to 28 degrees, scaled by 0.5 to 0.7.
						rotx = 28.0f*rat*(0.5f + 0.2f*RndAnimArgF1[15]);
						gest = 0.75f + 0.1f*RndAnimArgF1[2];

						if( atim2 < gest ) {
							rat = 0.0f;
						}
						else {
							rat = getCDWaveSE( atim1-gest, 0.01f, 0.7f);
						}
						traz = 0.1f*rat*(0.5f+0.5f*RndAnimArgF1[16]);

						// Heavy smoothing that keeps 90 % of the previous angle each frame.
						rotx = (1.0f-rotmom)*rotx + RotXPrev*rotmom;
						roty = (1.0f-rotmom)*roty + RotYPrev*rotmom;
						rotz = (1.0f-rotmom)*rotz + RotZPrev*rotmom;

						rot[0] = rotx;
						rot[1] = roty;
						rot[2] = rotz;
					}
					else {
						float rotmom, rat, rat2, gest;
						rotmom = 0.9f;
						// Variant 1: for the first RndAnimPeriodH2 seconds only mouth channel 10
						// moves; the rest of the period runs the nod as in variant 0.
						if( atim1 < RndAnimPeriodH2 ) {
							rotx = 0.0f;
							traz = 0.0f;
							rat2 = atim1/RndAnimPeriodH2;
							mgains[3] = Tools.getWave0( rat2, 0.3f, 0.7f)*gep_preg*0.35f
							+ 0.1f*(1.0f-gep_preg)*(float)Math.random();
						}
						else {
							atim1 -= RndAnimPeriodH2;
							atim1 = atim1/(RndAnimPeriod2-RndAnimPeriodH2);

							gest = 0.65f + 0.1f*RndAnimArgF1[0];

							if( atim1 < gest ) {
								rat = 0.0f;
							}
							else {
								rat = getCDWaveSE( atim1-gest, 0.01f, 0.7f);
								rat2 = rat*rat;
								mgains[0] += rat2*gep_maxg0*
								(0.2+0.3*RndAnimArgF1[57]);

								mgains[2] += rat2*gep_maxg1*
								(0.2+0.3*RndAnimArgF1[58]);

								mgains[4] += rat2*gep_maxg2*
								(0.2+0.3*RndAnimArgF1[59]);

								if( RndAnim2SoundToBeStart == true ) {
									RndAnim2SoundToBeStart = false;
									int rnd;
									rnd = RndGen.nextInt(2);

									if( rnd < 4 ) {
										ZomGPPlayingIndex = rnd;
										int recind;
										recind = zomGPid[ ZomGPPlayingIndex ];
										int aind;
										aind = getSoundAvailableIndex( recind);

										if( (aind >= 0) && (aind < 4) ) {
											if( zomVoice[aind] != null ) {
												zomVoice[aind].start();
												zomVoiceState[aind] = 2;
												if( videoState == VideoStateRecording ) recordSoundStart( zomVoiceRecInd[aind], aind );
											}
										}
									}
								}
							}
							rotx = 28.0f*rat*(0.5f + 0.2f*RndAnimArgF1[15]);
							gest = 0.75f + 0.1f*RndAnimArgF1[2];

							if( atim2 < gest ) {
								rat = 0.0f;
							}
							else {
								rat = getCDWaveSE( atim1-gest, 0.01f, 0.7f);
							}
							traz = 0.1f*rat*(0.5f+0.5f*RndAnimArgF1[16]);
						}
						rotx = (1.0f-rotmom)*rotx + RotXPrev*rotmom;
						roty = (1.0f-rotmom)*roty + RotYPrev*rotmom;
						rotz = (1.0f-rotmom)*rotz + RotZPrev*rotmom;

						rot[0] = rotx;
						rot[1] = roty;
						rot[2] = rotz;
					}

					// Translation keeps 90 % of its previous value each frame.
					exprmom = 0.9f;
					trax = (1.0f-exprmom)*trax + TraXPrev*exprmom;
					tray = (1.0f-exprmom)*tray + TraYPrev*exprmom;
					traz = (1.0f-exprmom)*traz + TraZPrev*exprmom;

					trans[0] = trax;
					trans[1] = tray;
					trans[2] = traz;

					// neck rot render
					nativeSetNeckRot(rot);
					nativeSetNeckTransl(trans);

					RotXPrev = rotx;
					RotYPrev = roty;
					RotZPrev = rotz;
					TraXPrev = trax;
					TraYPrev = tray;
					TraZPrev = traz;

					// Mouth channels 2 and 3 follow a quick rise of their own.
					float exprimp = getCDWaveS(atim1, 0.01f);
					exprmom = 0.9f;
					ExprGain[2] = ExprGain[2]*exprmom + (1.0f-exprmom)*exprimp;

					exprimp = (1.0f-exprimp)*0.3f;
					ExprGain[3] = ExprGain[3]*exprmom + (1.0f-exprmom)*exprimp;
				}
				else {
					// Idle: no vibration, the head follows native, translation decays to 0, and
					// random idle voices and expression events may start.
					NeckVibOn = false;

					float nrot[] = new float[3];
					// The Prev angles take the native neck rotation, so later animations start
					// from the actual pose.
					nativeGetNeckRot( nrot);

					RotXPrev = nrot[0];
					RotYPrev = nrot[1];
					RotZPrev = nrot[2];
					
					// Translation decays by 20 % per frame: 0.1 becomes 0.08.
					exprmom = 0.8f;

					trax = 0.0f;
					tray = 0.0f;
					traz = 0.0f;

					trax = (1.0f-exprmom)*trax + TraXPrev*exprmom;
					tray = (1.0f-exprmom)*tray + TraYPrev*exprmom;
					traz = (1.0f-exprmom)*traz + TraZPrev*exprmom;

					trans[0] = trax;
					trans[1] = tray;
					trans[2] = traz;

					TraXPrev = trax;
					TraYPrev = tray;
					TraZPrev = traz;

					// set neck trans
					nativeSetNeckTransl(trans);
					float exprimp;
					exprimp = 1.0f;
					// Slow smoothing that moves 1 % per frame.
					ExprImposeGain = 0.99f*ExprImposeGain + (1.0f-0.99f)*exprimp;

					nativeSetUnCnsNeckRotGain( 0.1f);
					int uczrnd;
					float uncns_snd_dur;

					// Audio parameter assignment
					int indtbl[];
					indtbl = new int[8];
					// When no idle voice is active, a 15 in 256 chance per frame (about 5.9 %)
					// starts one.
					if( ZomVoiceOn0 == false ) {
						uczrnd = RndGen.nextInt(256);
						if(uczrnd < 15 ) {
							// Uncons normal sound
							ZomVoiceOn0 = true;
							indtbl[0] = 0;
							indtbl[1] = 1;
							indtbl[2] = 2;
							indtbl[3] = 3;
							indtbl[4] = 4;
							indtbl[5] = 5;
							indtbl[6] = 12;
							indtbl[7] = 13;
							// Only the first three table entries can be drawn, so the clip is
							// voice 0, 1 or 2.
							ZomPlayingIndex0 = indtbl[ RndGen.nextInt(3) ];//reset

							int recind;
							recind = zomVid[ ZomPlayingIndex0 ];
							int aind;

							aind = getSoundAvailableIndex( recind );

							if( (aind >= 0) && (aind < 4) ) {
								if( zomVoice[aind] != null ) {
									zomVoice[aind].start();
									zomVoiceState[aind] = 2;
									if( videoState == VideoStateRecording ) recordSoundStart( zomVoiceRecInd[aind], aind );
								}
								
							}
							// Starts mouth gain tracking for this clip.
							unCnsSoundState = 1;
							unCnsSoundStart = time;
						}
					}
					else {
						// While the voice counts as active it is checked each frame. Once its slot
						// stops playing or leaves state 2, the flag clears and a new clip may
						// start.
						int recind, idx;
						recind = zomVid[ ZomPlayingIndex0 ];

						for(int ii=0; ii<4; ii++) {
							idx = zomVoiceRecInd[ii];
							if( idx == recind ) {
								int stt;
								stt = zomVoiceState[ii];
								if( stt == 2) {
									boolean playing;
									playing = zomVoice[ii].isPlaying();

									if( playing == false ) {
										zomVoiceState[ii] = 3;
										ZomVoiceOn0 = false;
									}
								}
								else {
									ZomVoiceOn0 = false;
								}
							}
						}
					}// sound passage choose

					// sound gain
					if( unCnsSoundState== 1) {
						// Mouth channel by clip: voice 0 drives mgains[4] (channel 11), 1 drives
						// mgains[5] (13), 2 drives mgains[6] (14), and others mgains[2] (7). A
						// random target up to 0.7 is divided down after 2.7 s, by 2 at 3.7 s. The
						// result is smoothed at 10 % per frame and keeps driving the channel after
						// the clip ends.
						uncns_snd_dur = time - unCnsSoundStart;

						int sndind;
						if( ZomPlayingIndex0 == 0 ) sndind = 4;
						else if( ZomPlayingIndex0 == 1 ) sndind = 5;
						else if( ZomPlayingIndex0 == 2 ) sndind = 6;
						else sndind = 2;

						float mgaintmp;
						mgaintmp = 0.7f;
						mgaintmp *= RndGen.nextFloat();

						if( uncns_snd_dur > 2.7 ) mgaintmp /= 1.0f + (uncns_snd_dur - 2.7f);

						unCnsSoundGain = 0.9f*unCnsSoundGain + 0.1f*mgaintmp;
						mgains[sndind] = unCnsSoundGain;
					}

					// Contact clips left over from vibration are stopped.
					for(int ii=0; ii<4; ii++) {
						int idx;
						idx = zomVoiceRecInd[ii];

						if( (idx == zomNTid[ ZomNTPlayingIndex ]) || 
								(idx == zomANid[ ZomANPlayingIndex ]) || 
								(idx == zomBBid[ ZomBBPlayingIndex ]) ) {
							int stt;
							stt = zomVoiceState[ii];
							if( stt == 2) {
								boolean playing;
								playing = zomVoice[ii].isPlaying();
								if( playing == true ) {
									zomVoice[ii].pause();
									zomVoice[ii].seekTo(0);
									zomVoiceState[ii] = 4;
									if( videoState == VideoStateRecording ) recordSoundStop( zomVoiceRecInd[ii] );
								}
								else {
									zomVoiceState[ii] = 3;
								}
							}
						}
					}

					// Expressions setting
					if( !ExprShrdrOn ) {
						// Shudder: a 4 in 256 chance per frame starts a sideways twitch of 1.5 to
						// 3.5 s, left or right with equal odds.
						int rnd;
						rnd = RndGen.nextInt(256);

						if(rnd < 4 ) {
							ExprShrdrOn = true;

							rnd = RndGen.nextInt(256);
							if( rnd < 128 ) {
								ExprShrdrLeft = true;
							}
							else {
								ExprShrdrLeft = false;
							}

							ExprShrdrAmp = 0.5f + 0.5f*FRand();
							ExprShrdrCycle = 1.5f + 2.0f*FRand();
							ExprShrdrStart = (float)(System.currentTimeMillis() - BaseTime)/1000.0f;
						}

						// Without a shudder, channels 8 and 9 drift slowly to 0.5 and the offsets
						// drift to 0.
						exprimp = 0.5f;
						exprmom = 0.99f;
						ExprGain[8] = ExprGain[8]*exprmom + (1.0f-exprmom)*exprimp;
						ExprGain[9] = ExprGain[9]*exprmom + (1.0f-exprmom)*exprimp;

						exprmom = 0.9f;
						xoff = 0.0f;
						ExprOffX = ExprOffX*exprmom + (1.0f-exprmom)*xoff;

						yoff = 0.0f;
						yoff *= (24.0f + 4.0f*FRand());
						ExprOffY = ExprOffY*exprmom + (1.0f-exprmom)*yoff;

					}
					else {
						float atim1;
						// Progress through the shudder from 0 to 1; past 1 it ends this frame.
						atim1 = (time - ExprShrdrStart)/ExprShrdrCycle;
						if( atim1 > 1.0 ) {
							ExprShrdrOn = false; atim1 = 1.0f;
						}

						exprmom = 0.99f;
						// Envelope of amplitude about 0.25 around 0.5, negated for left and
						// clamped to [0, 1]. Channel 9 gets the mirrored value, so the two move in
						// opposite directions.
						exprimp = getCDWaveSE(atim1, 0.3f, 0.7f);

						exprimp *= 0.25f*(1.0f + 0.1f*FRand());

						if(ExprShrdrLeft) exprimp = -exprimp;
						exprimp += 0.5f;
						if(exprimp < 0.0f) exprimp = 0.0f;
						else if( exprimp > 1.0f ) {
							exprimp = 1.0f;
						}

						ExprGain[8] = ExprGain[8]*exprmom+(1.0f-exprmom)*exprimp;

						exprimp = 1.0f-exprimp;
						ExprGain[9] = ExprGain[9]*exprmom+(1.0f-exprmom)*exprimp;

						exprmom = 0.9f;
						// The offsets follow channel 8: at 0.7 the x target is about -5.2 to -6.8
						// pixels.
						xoff = -(ExprGain[8]-0.5f)*(26.0f+8.0f*FRand());
						ExprOffX = ExprOffX*exprmom + (1.0f-exprmom)*xoff;

						yoff = -(ExprGain[8]-0.5f);
						if(yoff > 0.0) yoff = -yoff;
						yoff *= (14.0f + 7.0f*FRand());
						ExprOffY = ExprOffY*exprmom + (1.0f-exprmom)*yoff;
					}

					// Scary eye: a 4 in 256 chance per frame starts it. Channel 3 then swells to
					// 0.3 over the cycle, and otherwise fades slowly to 0.
					if( !ExprScaryEyeOn ) {
						int rnd;
						rnd = RndGen.nextInt(256);
						if(rnd < 4 ) {
							ExprScaryEyeOn = true;
							ExprScaryEyeCycle = 1.5f + 2.0f*FRand();
							ExprScaryEyeStart = (float)(System.currentTimeMillis() - BaseTime)/1000.0f;
						}
						exprimp = 0.0f;
						exprmom = 0.99f;
						ExprGain[3] = ExprGain[3]*exprmom + (1.0f-exprmom)*exprimp;
					}
					else {
						float atim1;
						atim1 = (time - ExprScaryEyeStart)/ExprScaryEyeCycle;
						if( atim1 > 1.0f ) {
							atim1 = 1.0f;

							ExprScaryEyeOn = false;
						}

						exprimp = getCDWaveSE( atim1, 0.05f, 0.95f)*0.3f;
						exprmom = 0.9f;
						ExprGain[3] = ExprGain[3]*exprmom+(1.0f-exprmom)*exprimp;
					}

					// Channel 2 fades slowly to 0 while idle.
					exprimp = 0.0f;
					exprmom = 0.99f;
					ExprGain[2] = ExprGain[2]*exprmom + (1.0f-exprmom)*exprimp;
				}
			} // No operation
			else { // Operation
				// First frame of an operation, with the previous flag false: all voices stop,
				// voice clip 8 starts, the start time is noted and the first 32 seeds are redrawn.
				if( OnOperationPrev == false) {
					// stop all voices as soon as the operation starts
					stopAllVoices();

					// sound stopped: now start the sound for DEMO
					ZomPlayingIndex10 = 8;
					int recind;
					recind = zomVid[ ZomPlayingIndex10 ];

					int aind;
					aind = getSoundAvailableIndex( recind );

					if( (aind >= 0) && (aind < 4) ) {
						if( zomVoice[aind] != null ) {
							zomVoice[aind].start();
							zomVoiceState[aind] = 2;
							if( videoState == VideoStateRecording ) recordSoundStart( zomVoiceRecInd[aind], aind );
						}
					}
					// Set candidates of the seeds here
					OperationStartTime = (float)(System.currentTimeMillis() - BaseTime)/1000.0f;
					for(int i=0; i<32; i++) {
						RndAnimArg1[i] = RndGen.nextInt(16);
						RndAnimArgF1[i] = RndGen.nextFloat();
					}
				}

				// movement during operation
				else if( OnOperation ) {
					// Operation running: a fixed downward tilt of 10 to 15 degrees with random
					// side and roll jitter, and random expression channels, all redrawn each
					// frame.
					float atim1, atim2, atim3;

					// Time runs at half rate.
					atim1 = (time - OperationStartTime)/2.0f;
					atim2 = atim1*atim1;
					atim3 = atim1*atim2;

					int i = RndAnimArg1[0]&1;// spatial seedrnd

					// 
					rotx = 0.0f;
					roty = 0.0f;
					rotz = 0.0f;
					trax = 0.0f;
					tray = 0.0f;
					traz = 0.0f;
					
					ExprGain[3] = FRand()*0.3f;
					ExprGain[2] = FRand();
					ExprGain[8] = 0.2f*FRand();
					ExprGain[9] = 0.2f*FRand();

					float brotx, broty, brotz;
					brotx = -10.0f - 5.0f*FRand();

					broty = 5.0f*(1.0f + 0.4f*RndAnimArgF1[11])*sinf( 11.0*FRand() +
							atim1*(15.0 + 15.0*FRand() + 5.0*FRand() ) );

					brotz = 2.0f*(1.0f + 0.4f*RndAnimArgF1[12])*sinf( 12.0*FRand() +
							atim1*(15.0 + 15.0*FRand() + 5.0*FRand() ) );

					// neck rot render
					rot[0] = brotx;
					rot[1] = broty;
					rot[2] = brotz;

					nativeSetNeckRot(rot);
					trans[0] = trax;
					trans[1] = tray;
					trans[2] = traz;

					// neck trans render
					nativeSetNeckTransl(trans);

					// The Prev values are 0 here, so the next state starts from neutral.
					RotXPrev = rotx;
					RotYPrev = roty;
					RotZPrev = rotz;
					TraXPrev = trax;
					TraYPrev = tray;
					TraZPrev = traz;
				}
				else {
					// Reset rotation and translation
					RotXPrev = 0.0f;
					// Operation ended: the pose resets to neutral and all voices stop.
					RotYPrev = 0.0f;
					RotZPrev = 0.0f;
					TraXPrev = 0.0f;
					TraYPrev = 0.0f;
					TraZPrev = 0.0f;
					rot[0] = RotXPrev;
					rot[1] = RotYPrev;
					rot[2] = RotZPrev;
					nativeSetNeckRot(rot);
					trans[0] = TraXPrev;
					trans[1] = TraYPrev;
					trans[2] = TraZPrev;

					// neck trans render
					nativeSetNeckTransl(trans);

					// Reset all sounds
					stopAllVoices();
				}
			} // Operation

			// Random auto-timing parameter
			int rnd; 
			// With no touch and no random animation running, Fuel picks the next automatic
			// animation. Above 3, a 2 in 256 chance per frame starts the gesture and resets Fuel;
			// otherwise a 1 in 6144 chance starts the first random animation.
			boolean DecayOn;
			DecayOn = false;

			if( RndAnimOn1 == false ) {
				if( RndAnimOn2 == false ) {
					if( AnimOn1 == false ) {
						DecayOn = true;
					}
				}
			}

			if( DecayOn ) {
				if( Fuel > 3.0f ) {
					rnd = RndGen.nextInt(256);
					if(rnd < 2 ) {
						Fuel = 0.0f;
						RndAnimStart2f();
					}
				}
				else {
					rnd = RndGen.nextInt(6144);
					if(rnd < 1 ) {
						RndAnimStart1f();
					}
				}
			}

			
			// Expression render procedure
			
			nativeSetUnCnsExpGain( 0.0f);
			int i;
			// mgains override their channels after all the smoothing above.
			for(i=0; i<8; i++) {
				ExprGain[ mgains_index_table[i] ] = mgains[i];
			}

			// Each call reads and rewrites all 32 native gains, so there are 16 round trips per
			// frame. Channels 16 to 31 keep their native values.
			for(i=0; i<16; i++) {
				setExpressionAtIndex( i, ExprGain[i]);
			}

			// pupil-register
			EyeDirWeight = eyedirweight;
			// Pupil values are saved for recording and sent as a direction plus a weight.
			EyeDirX = eyedir[0];
			EyeDirY = eyedir[1];

			//
			float eyedir3[];
			eyedir3 = new float[3];
			eyedir3[0] = eyedir[0];
			eyedir3[1] = eyedir[1];
			eyedir3[2] = EyeDirWeight;
			nativeImposePupilPos( eyedir3);
		}
		else {
			// STATIC draw mode
			nativeSetUnCnsNeckRotGain( 0.0f);
			// Static mode: neutral pose and zero expressions on every frame.
			rot[0] = 0.0f;
			rot[1] = 0.0f;
			rot[2] = 0.0f;
			trans[0] = 0.0f;
			trans[1] = 0.0f;
			trans[2] = 0.0f;
			nativeSetNeckRot(rot);
			nativeSetNeckTransl(trans);

			// Expressions: set all zero
			nativeSetUnCnsExpGain(0.0f);					

			for(int iii=0; iii<16; iii++) {
				setExpressionAtIndex( iii, 0.0f);
			}
		}
	}

    /**
     * Same two-stage thumbnail step as in postDrawProcess: the arming frame starts the count, and
     * the capture comes once it passes PipelineDelay.
     */
    private void beforeDrawProcess()
    {
        if (ThumbNeedsToBeMade) {
            ThumbNeedsToBeMade = false;
            ThumbNeedsToBeMade2 = true;
            PipelineCount = 0;
        } else if (ThumbNeedsToBeMade2) {
            if (PipelineCount > PipelineDelay) {
                ThumbNeedsToBeMade2 = false;
                makeThumbnailByName(ThumbPathToMade);
            }
            PipelineCount++;
        }
    }


    private void postDrawProcess()
    {
        // During synthesis only the saved particles of the recorded frame are drawn; capture,
        // thumbnail and touch handling wait.
        if (videoState==VideoStateSynth) {
            // Replays the particles of the recorded frame whose pose this output frame shows.
            drawParticle0(videoSynthRealIndex);
        }
        else {
            // Particles are drawn first, so captures and thumbnails include them.
            drawParticles();

            if (makeCaptureImageRequest)
            {
                makeCaptureImageRequest = false;
                // The capture reads the framebuffer synchronously, and the activity receives the
                // bitmap on the GL thread.
                Bitmap abmp = doMakeCaptureImage();
                parent.captureImageCreated(abmp);
            }

            if (ThumbNeedsToBeMade) {
                ThumbNeedsToBeMade = false;
                ThumbNeedsToBeMade2 = true;
                PipelineCount = 0;
            } else if (ThumbNeedsToBeMade2) {
                if (PipelineCount > PipelineDelay) {
                    ThumbNeedsToBeMade2 = false;
                    makeThumbnailByName(ThumbPathToMade);
                }
                PipelineCount++;
            }

            // A touch start is ignored while a touch animation is already on.
            if (TouchOn) {
                TouchOn = false;
                if (!AnimOn1) {
                    SingleTouchAnimation();
                }
            }

            if (TouchOff) {
                TouchOff = false;
                SingleTouchReleaseAnimation();
            }
        }
    }

    /**
     * Creates one blood particle near a normalised screen point. The point is moved to [-1, 1] and
     * stretched by 1.5: x 0.75 gives 0.5, then 0.75. The spread scales with the face scale
     * relative to 0.141; mode 0 scatters small particles in an ellipse, and mode 1 throws larger
     * ones sideways.
     */
    private void addParticle(float x, float y,int mode,float fscale)
    {
        float fx = 2.0f * (x - 0.5f);
        float fy = 2.0f * (y - 0.5f);
        float wholescale=fscale/0.141f;

        fx = 480.0f * fx / 320.0f;
        fy = 480.0f * fy / 320.0f;

        float rx, ry, rad, angl;
        if (mode == 0) {
            rad = 0.1f + 0.1f * FRand();
            rad *= FRand();
            angl = 3.141592f * FRand();
            // The angle is negated with a 224 in 256 chance, so most mode 0 particles land on the
            // negative-y side.
            if (RndGen.nextInt(256)>=32) {
                angl = -angl;
            }
            rx = fx + 1.5f * rad * cosf(angl)*wholescale;
            ry = fy + 0.75f * rad * sinf(angl)*wholescale;
        } else {
            // A 15 in 256 chance of zero radius, so the particle starts at the point itself.
            if (RndGen.nextInt(256)<15) {
                rad=0.0f;
            }
            else{
                rad = 0.1f + 0.05f * FRand();
                rad += 0.35f * FRand();
            }
            // The angle lies within ±0.35π of the x axis and is flipped to the opposite side half
            // the time, so mode 1 particles fly left or right.
            angl = 2.1991143f * FRand() - 1.0995572f;
            if (RndGen.nextInt(256)<128) {
                angl += 3.141592f;
            }
            rx = fx + 1.2f * rad * cosf(angl)*wholescale;
            ry = fy + 1.0f * rad * sinf(angl)*wholescale;
        }

        particle pti = new particle();
        pti.init(rx, ry, 0.0f, rad, angl, BloodTexRef,mode,fscale);

        // The particle goes into the first free slot of its array, or is discarded when every slot
        // is taken.
        if (mode == 0) {
            for (int i = 0; i < ParticleArrayNum; i++) {
                if (ParticleArray[i] == null) {
                    ParticleArray[i] = pti;
                    break;
                }
            }
        }
        else {
            for (int i = 0; i < BloodArrayNum; i++) {
                if (BloodArray[i] == null) {
                    BloodArray[i] = pti;
                    break;
                }
            }
        }
    }
    
    /**
     * Redraws the particles saved for a recorded frame. Each one's texture id and 80 floats are
     * loaded into the shared particle0, whose shape is then rebuilt. particle0 must exist, which
     * videoRecordQueProc ensures.
     */
    private void drawParticle0(int frmindex)
    {
        int num;
        gl10i.glMatrixMode(GL10.GL_MODELVIEW);
        gl10i.glLoadIdentity();

        gl10i.glEnable(GL10.GL_TEXTURE_2D);
        gl10i.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10i.glEnable(GL10.GL_BLEND);

        gl10i.glDisable(GL10.GL_DEPTH_TEST);
        gl10i.glDisable(GL10.GL_CULL_FACE);

        // frmindex is the recorded frame videoSynthProc chose; a frame saved with no particles
        // draws nothing.
        num=ParticleSavedNumArray[frmindex];

        for (int j=0;j<num;j++) {
            int texid=ParticleSavedTexIdArray[frmindex][j*1+0];
            particle0.ParamSaveInt[0]= texid;
            for (int i=0;i<80;i++){
                particle0.ParamSaveFloat[i] = ParticleSavedFloatArray[frmindex][j*80+i];
            }
            particle0.updateShape0();
            gl10i.glBindTexture(GL10.GL_TEXTURE_2D, particle0.TextureID);
            gl10i.glVertexPointer(2, GL10.GL_FLOAT, 0, particle0.vertices_buffer);
            gl10i.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl10i.glTexCoordPointer(2, GL10.GL_FLOAT, 0, particle0.texture_buffer);
            gl10i.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10i.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, particle0.colors_buffer);
            gl10i.glEnableClientState(GL10.GL_COLOR_ARRAY);
            // Each particle is a triangle fan of 10 vertices.
            gl10i.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 10);
        }
    }

    /**
     * Advances and draws every live particle, frees finished ones, and copies each drawn
     * particle's parameters into the scratch arrays. While recording, those are snapshotted for
     * the current frame.
     */
    private void drawParticles()
    {
        int i,j;
        ParticleCount=0;
        gl10i.glMatrixMode(GL10.GL_MODELVIEW);
        gl10i.glLoadIdentity();

        gl10i.glEnable(GL10.GL_TEXTURE_2D);
        gl10i.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10i.glEnable(GL10.GL_BLEND);

        gl10i.glDisable(GL10.GL_DEPTH_TEST);
        gl10i.glDisable(GL10.GL_CULL_FACE);

        // No sideways force is passed to the particles.
        float acclx=0.0f, accly=0.0f;

        for (i = 0; i < ParticleArrayNum; i++) {
            particle pti = ParticleArray[i];
            if (pti != null) { // Draw
                // A non-zero return means the particle has finished; its slot is freed without
                // drawing.
                int rtn=pti.updateShape(pti.BloodMode, pti.TextureIndex, acclx, accly);
                if(rtn==0) {
                    gl10i.glBindTexture(GL10.GL_TEXTURE_2D, pti.TextureID);
                    gl10i.glVertexPointer(2, GL10.GL_FLOAT, 0, pti.vertices_buffer);
                    gl10i.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                    gl10i.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pti.texture_buffer);
                    gl10i.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl10i.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, pti.colors_buffer);
                    gl10i.glEnableClientState(GL10.GL_COLOR_ARRAY);
                    gl10i.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 10);
                    ParticleParamIntArray[ParticleCount*1+0]=ParticleArray[i].ParamSaveInt[0];
                    for (j=0;j<80;j++){
                        ParticleParamFloatArray[ParticleCount*80+j]=ParticleArray[i].ParamSaveFloat[j];
                    }
                    ++ParticleCount;
                } else {
                    ParticleArray[i] = null;
                }
            }
        }
        for (i = 0; i < BloodArrayNum; i++) {
            particle pti = BloodArray[i];
            if (pti != null) { // Draw
                int rtn=pti.updateShape(pti.BloodMode, pti.TextureIndex, acclx, accly);
                if(rtn==0) {
                    gl10i.glBindTexture(GL10.GL_TEXTURE_2D, pti.TextureID);
                    gl10i.glVertexPointer(2, GL10.GL_FLOAT, 0, pti.vertices_buffer);
                    gl10i.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                    gl10i.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pti.texture_buffer);
                    gl10i.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl10i.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, pti.colors_buffer);
                    gl10i.glEnableClientState(GL10.GL_COLOR_ARRAY);
                    gl10i.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 10);
                    ParticleParamIntArray[ParticleCount*1+0]=BloodArray[i].ParamSaveInt[0];
                    for (j=0;j<80;j++){
                        ParticleParamFloatArray[ParticleCount*80+j]=BloodArray[i].ParamSaveFloat[j];
                    }
                    ++ParticleCount;
                } else {
                    BloodArray[i] = null;
                }
            }
        }
        // The snapshot uses the slot that videoRecordProc fills later in this frame, so pose and
        // particles stay together. Fresh arrays sized to the particle count are made for each
        // frame.
        if (videoState==VideoStateRecording) {
            int index = videoRecordFrameIndex%animParamMaxNum;
            ParticleSavedNumArray[index]=ParticleCount;
            ParticleSavedTexIdArray[index]=null;
            ParticleSavedFloatArray[index]=null;
            ParticleSavedTexIdArray[index]=new int[ParticleCount*1];
            ParticleSavedFloatArray[index]=new float[ParticleCount*80];
            for (i=0;i<ParticleCount;i++){
                ParticleSavedTexIdArray[index][i*1+0]=ParticleParamIntArray[i*1+0];
                for (j=0;j<80;j++){
                    ParticleSavedFloatArray[index][i*80+j]=ParticleParamFloatArray[i*80+j];
                }
            }
        }
    }

    public void makeCaptureImage(){
        makeCaptureImageRequest = true;
    }

    /**
     * Reads the framebuffer as R, G, B, A bytes and builds an opaque ARGB bitmap, flipping rows
     * because GL's first row is the bottom one. It runs on the GL thread, after rendering, from
     * postDrawProcess.
     */
    public Bitmap doMakeCaptureImage() {
        Log.e("DEMO RENDERER","DO MAKE CAPTURE IMAGE");
        int sw = (int)ScrnX;
        int sh = (int)ScrnY;
        Log.e("DEMO RENDERER",""+sw+" x "+sh);

        ByteBuffer dbuffer = ByteBuffer.allocateDirect(sw*sh*4);
        dbuffer.order(ByteOrder.nativeOrder());
        dbuffer.position(0);

        gl10i.glReadPixels(0,0,sw,sh,GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE,dbuffer);
        dbuffer.position(0);
        byte[] data = new byte[sw*sh*4];
        dbuffer.get(data);
        int i,j,r,g,b;
        int addr;
        Bitmap bmp0 = null;
        int icol;
        bmp0 = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        // GL rows run bottom-up, so flip vertically into the bitmap
        for (j=0;j<sh;j++) {
            for (i=0;i<sw;i++) {
                addr = ((j*sw+i)*4);
                r = data[addr+0]&0xff;
                g = data[addr+1]&0xff;
                b = data[addr+2]&0xff;
                // Alpha is fixed at 255 and the framebuffer alpha is discarded.
                icol = (255<<24)+(r<<16)+(g<<8)+(b<<0);
                bmp0.setPixel(i, sh-1-j, icol);
            }
        }
        return bmp0;
    }

    /**
     * Writes a 64 by 64 PNG thumbnail. The 64 columns span the full screen width, the same step is
     * used vertically around the centre, rows are flipped, and alpha comes from the green channel
     * of the thumb_alpha mask. On a 480 by 800 screen the step is 7.5 pixels, so rows 160 to 632.5
     * of the frame are sampled.
     */
    private void makeThumbnailByName(String thumbname)
    {
        int sizex,sizey;
        sizex=(int)ScrnX;
        sizey=(int)ScrnY;

        int offx=0;
        int offy=0;
        ByteBuffer dbuffer = ByteBuffer.allocateDirect(sizex*sizey*4);
        dbuffer.order(ByteOrder.nativeOrder());
        dbuffer.position(0);
        gl10i.glReadPixels(offx,offy,sizex,sizey,GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE,dbuffer);
        dbuffer.position(0);
        byte[] data0 = new byte[sizex*sizey*4];
        dbuffer.get(data0);
        int w=64;
        int h=64;
        float rat=(float)sizex/(float)w;
        int bps=4;
        byte[] data1=new byte[w*h*bps];
        // sample a centered w x h grid from the screen, flipped vertically
        for (int j=0;j<h;j++){
            float fy=0.5f*(float)sizey-0.5f*h*rat+(float)j*rat;
            // Rounds to the nearest pixel and clamps to the frame.
            int iy=(int)(0.5f+fy);
            if(iy<0) iy=0;
            else if(iy>=sizey) iy=sizey-1;
            for (int i=0;i<w;i++){
                float fx=0.5f*(float)sizex-0.5f*w*rat+(float)i*rat;
                int ix=(int)(0.5f+fx);
                if(ix<0) ix=0;
                else if(ix>sizex) ix=sizex-1;
                int addr=(iy*sizex+ix)*4;
                int r=data0[addr+0]&0xff;
                int g=data0[addr+1]&0xff;
                int b=data0[addr+2]&0xff;
                int a=255;
                // Flip: source row j goes to output row h - 1 - j.
                int addr0=bps*((h-1-j)*w+i);
                data1[addr0+0]=(byte)r;
                data1[addr0+1]=(byte)g;
                data1[addr0+2]=(byte)b;
                data1[addr0+3]=(byte)a;
            }
        }

        Bitmap bmp0=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled=false;
        // inScaled false keeps the mask at its stored pixel size, so its coordinates match the
        // thumbnail grid.
        Bitmap bmp1= BitmapFactory.decodeResource(parent.getResources(), R.drawable.thumb_alpha,opt);
        int asy;
        // alpha of each thumbnail pixel comes from the mask image
        for(int j=0;j<h;j++){
                asy = j;
                for (int i = 0; i < w; i++) {
                    int addr = ((j * w + i) * 4);
                    int r = data1[addr + 0] & 0xff;
                    int g = data1[addr + 1] & 0xff;
                    int b = data1[addr + 2] & 0xff;
                    // Mask alpha is taken from the green channel.
                    int a = (bmp1.getPixel(i, asy) >> 8) & 0xff;
                    int icol = (a << 24) + (r << 16) + (g << 8) + (b << 0);
                    bmp0.setPixel(i, j, icol);
                }
        }
        FileOutputStream fos;
        try {
            // If the file cannot be opened, the thumbnail is skipped.
            fos= new FileOutputStream(thumbname);
        }catch(Exception e){
            return;
        }
        bmp0.compress(Bitmap.CompressFormat.PNG,90,fos);
        try {
            fos.close();
        }catch(Exception e){

        }
    }

    /**
     * Touch start: the touch animation ramps in over 0.05 to 0.1 s, and the seeds are redrawn
     * unless the touch is a move.
     */
    private void SingleTouchAnimation()
    {
        AnimOn1=true;
        AnimOn2=false;
        AnimStart1=System.currentTimeMillis();
        AnimPeriod1 = 0.05f+0.05f*FRand();
        AnimPeriodH1 = AnimPeriod1*0.5f;
        if(!TouchMove) {
            for (int i = 0; i < 128; i++) {
                RndAnimArg1[i] = RndGen.nextInt(16);
                RndAnimArgF1[i] = FRand();
            }
        }
    }

    /**
     * Touch release: switches to the release animation of 0.4 to 0.7 s, stops vibration and
     * redraws all seeds.
     */
    private void SingleTouchReleaseAnimation(){
        AnimOn1=false;
        AnimOn2=true;
        AnimStart1=System.currentTimeMillis();
        AnimPeriod1 = 0.4f+0.3f*FRand();
        AnimPeriodH1 = AnimPeriod1*0.5f;
        NeckVibOn=false;
        for (int i=0;i<128;i++){
            RndAnimArg1[i]=RndGen.nextInt(16);
            RndAnimArgF1[i]=FRand();
        }
    }

    /**
     * Changes one native expression gain by reading all 32, replacing one and writing all 32 back.
     * Indices outside 0..31 are ignored.
     */
    private void setExpressionAtIndex(int index,float val)
    {
        if(index<0 || index>=32) return;
        float[] tmp=new float[32];
        nativeGetExprGain(tmp);
        tmp[index]=val;
        nativeSetExprGain(tmp);
    }

    /**
     * First random animation: it lasts 1 to 2 s, with vibration on and fresh seeds.
     */
    private void RndAnimStart1f()
    {
        RndAnimOn1=true;
        RndAnimPeriod1=1.0f+1.0f*FRand();
        RndAnimPeriodH1=0.7f+0.7f*FRand();
        RndAnimStart1=System.currentTimeMillis();
        for (int i=0;i<128;i++){
            RndAnimArg1[i]=RndGen.nextInt(16);
            RndAnimArgF1[i]=FRand();
        }
        NeckVibOn=true;
    }

    /**
     * Gesture animation: it stops all voices and redraws the seeds, then picks variant 0 (0.7 to
     * 1.2 s) or variant 1 (2.5 to 4 s) and stores the choice in RndAnimArg1[0], which
     * updateAnimation reads. It also arms the one-time gesture clip.
     */
    private void RndAnimStart2f()
    {
        RndAnimOn2=true;
        int i;
        stopAllVoices();
        // These first period values are replaced by the chosen variant below.
        RndAnimPeriod2=0.7f+0.5f*FRand();
        RndAnimPeriodH2=RndAnimPeriod2*(0.3f+0.4f*FRand());
        RndAnimStart2=System.currentTimeMillis();
        for (i=0;i<128;i++){
            RndAnimArg1[i]=RndGen.nextInt(16);
            RndAnimArgF1[i]=FRand();
        }
        int rnd=RndGen.nextInt(2);
        if(rnd==0) {
            RndAnimArg1[0] = 0;
            RndAnimPeriod2 = 0.7f + 0.5f * FRand();
            RndAnimPeriodH2 = RndAnimPeriod2 * (0.3f + 0.4f * FRand());
        }else{
            RndAnimArg1[0] = 1;
            RndAnimPeriod2 = 2.5f+1.5f*FRand();
            RndAnimPeriodH2 = RndAnimPeriod2 * (1.0f - (0.7f + 0.5f * FRand()));
        }
        NeckVibOn = false;
        RndAnim2SoundToBeStart = true;
    }

    /**
     * Native bindings into the face engine. Their getter and setter pairs exchange the neck
     * rotation, translation, expression gains, blink and pupil state that updateAnimation and the
     * video code read and write.
     */
    public static native void nativeInit(int unit);
    private static native void nativeResize(int w, int h);
    private static native void nativeRender(int msec);
    public static native void nativeDone();
    private static native void nativePause(boolean f);
    private static native void nativeResume();

    private static native void nativeVideoGenInit(int fps, String prm0);
    private static native void nativeVideoGenVideoInit(int framenum,int mode,int srate,int sbit,int width,int height,String prm0, String prm1);
    private static native void nativeVideoGenVideoProc(int soundon);
    private static native void nativeVideoGenSoundInit(int iduration,int sbit,int srate,int soundnum,int stopnum);
    private static native void nativeVideoGenSoundProc();

    private static native void nativeVideoGenSoundStartIdAndNameAtIndex(int index, int soundid,String prm0);
    private static native void nativeVideoGenSoundStartParamsAtIndex(int index,float[] prm0);
    private static native void nativeVideoGenSoundStopParamsAtIndex(int index,float[] prm0);
    private static native void nativeVideoGenSoundFinish();

    public static native void nativeCreateDummyHair(String prm0);
    public static native void nativeCreateDummyHairm(int len,byte[] rt);
    public static native void nativeLoadHairHige(int hrtsize,int hrcw,int hrkw,int hrzw,byte[] hrtdata, byte[] hrcdata, byte[] hrkdata,byte[] hrzdata,int hgtsize, int hgcw, int hgkw, byte[] hgtdata,byte[] hgcdata,byte[] hgkdata);
    
    private static native void nativeReloadFace(int prm0, String imgname);
    private static native void nativeAnimate(float msec);
    private static native void nativeSetUnCnsExpGain(float cgain);
    private static native void nativeGetExprGain(float [] rt);
    private static native void nativeSetExprGain(float [] prm);
    private static native void nativeSetNeckRot(float [] prm);
    private static native void nativeGetNeckRot(float [] rt);
    private static native void nativeSetNeckTransl(float [] prm);
    private static native void nativeGetNeckTransl(float [] rt);
    private static native void nativeSetBlink(float [] prm0,float [] prm1);
    private static native void nativeGetBlink(float [] rt0,float [] rt1);
    private static native void nativeBlink(int mode, float gain);
    private static native void nativeGetFaceScale(float [] rt);
    private static native void nativeImposePupilPos(float [] rt);
    private static native void nativeGetMouthPosition(float [] rt);
    private static native void nativeSetUnCnsNeckRotGain(float cgain);
    private static native void nativeGlReadPixels(int width, int height, byte[] rt);

    private static native void nativeUnzip(String zipname,String path1, String outdir);
    private static native void nativeDecodeDll(String dllname,String zipname, int dlllen);
    private static native void nativeLoadFacePartsEyebase(int index, int len,byte[] rt);
    private static native void nativeLoadFaceParts(int index, int faceid,String surface0,String surface1,String iris0,String iris1,String iris2,String iris3);
    private static native void nativeLoadFacePartsHairOrHige(int ishair, int index,int clen,int elen,int zlen,int tlen,byte[] cdata,byte[] edata,byte[] zdata,byte[] tdata);
    private static native void nativeRemoveHairAndHige();
    private static native void nativeSetGlasses(int eyebaseid, int gpid, int  vtxnum,int[] uvw,int[] uvwt0,int[] uvwt1,int  vpnum0, int vpnum1, int vpnum2, byte[] muv0, byte[] muv1, byte[] muv2,int  vtxnm0,int[] uvwt2,int  vtxnm1, byte[] muv3,int  vtxnm2, byte[] muv4);
    private static native void nativeCloseGlasses();
    private static native void nativeSetGlassesFromDir(String dirname);

}
