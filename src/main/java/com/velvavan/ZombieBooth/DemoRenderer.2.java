package com.velvavan.ZombieBooth;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Hashtable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for a GLSurfaceView. The view calls onSurfaceCreated, onSurfaceChanged and onDrawFrame
 * on its own GL thread, so any GL call made here has to run on that thread.
 */
class DemoRenderer implements GLSurfaceView.Renderer {
	boolean bDraw = true;

	public Resources rsc;
	
	private String workDirFP; // Work Directory full path
	
	private float PrevTime;
	private float[] ExprGain;
	
	public long BaseTime;
	public float ScrnX, ScrnY;
	
	/**
	 * Maps each raw sound resource id to its name with a leading "w". Because the keys are
	 * resource ids, a repeated id would overwrite the earlier entry.
	 */
	private Hashtable<Integer,String> zomWavId;
	private int[] zomVid = new int[16];
	private int[] zomNTid = new int[10];
	private int[] zomANid = new int[8];
	private int[] zomBBid = new int[8];
	
	private int[] zomHAWid = new int[3];

	private int[] zomGPid = new int[4];
	
    /**
     * These three arrays are parallel: slot k of zomVoice, zomVoiceState and zomVoiceRecInd all
     * describe the same voice, for four voices in total.
     */
    public MediaPlayer zomVoice[] = new MediaPlayer[4];
    private int zomVoiceState[] = new int[4];
    private int zomVoiceRecInd[] = new int[4];
	
	int count = 0;
	
	private GL10 gl10i;
	
	/**
	 * Caps both particle arrays at 512 entries.
	 */
	private static int BL_MAX = 512;
	
	private particle ParticleArray[] = new particle[BL_MAX];
	private particle BloodArray[] = new particle[BL_MAX];

	private int BloodTexRef[] = new int[3];
	
	int MouthIndex;
	int EyesIndex;
	int ScarIndex;
	int SpIndex;
	int SkinIndex;
	int EyeSavedIndex;
	
	/**
	 * Re-uploads the three blood images from the work directory into the ids already stored in
	 * BloodTexRef. It generates no ids itself. It expects workDirFP to have been set by
	 * setFacePartsIndex and to end in a path separator.
	 */
	private void initBloodTextureRef2(GL10 gl) {
		
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Bitmap bmp;
		int w, h, i, j;
		
		bmp = BitmapFactory.decodeFile(workDirFP + "blood00.png");
		w = bmp.getWidth();
		h = bmp.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		// Four bytes per pixel. A 64x64 image needs 16384 bytes.
		ByteBuffer bb0 = ByteBuffer.allocateDirect(w * h * 4);
		// Native order is what makes the int layout above come out as R, G, B, A bytes in memory.
		bb0.order(ByteOrder.nativeOrder());
		
		IntBuffer ib0 = bb0.asIntBuffer();
		
		for (j = 0; j < h; ++j) {
			for (i = 0; i < w; ++i) {
				int iread = bmp.getPixel(i, j);
				// swap red and blue so the ARGB pixel fits the RGBA upload
				int iread0 = (int)(((iread >>  0) & 0xFF) << 16);
				int iread1 = (int)(((iread >>  8) & 0xFF) << 8);
				int iread2 = (int)(((iread >> 16) & 0xFF) << 0);
				int iread3 = (int)(((iread >> 24) & 0xFF) << 24);
				
				// The four fields never overlap, so the sum acts like a bitwise OR and cannot
				// carry, even when the alpha term is negative. Example: 0x80FF2010 becomes
				// 0x801020FF. Written in native little-endian order, its bytes are FF 20 10 80,
				// which is R, G, B, A as GL_RGBA/GL_UNSIGNED_BYTE expects.
				iread = iread3 + iread0 + iread1 + iread2;
				
				ib0.put(iread);
				
			}
		}
		// The int view keeps its own position, separate from bb0. glTexImage2D reads bb0 starting
		// at bb0's position, so that position must be 0.
		ib0.position(0);
		bb0.position(0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[0]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb0);
		// Only level 0 is uploaded. A mipmap minifying filter would leave the texture incomplete,
		// so plain GL_LINEAR is used.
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
				int iread0 = (int)(((iread >>  0) & 0xFF) << 16);
				int iread1 = (int)(((iread >>  8) & 0xFF) << 8);
				int iread2 = (int)(((iread >> 16) & 0xFF) << 0);
				int iread3 = (int)(((iread >> 24) & 0xFF) << 24);
				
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
				int iread0 = (int)(((iread >>  0) & 0xFF) << 16);
				int iread1 = (int)(((iread >>  8) & 0xFF) << 8);
				int iread2 = (int)(((iread >> 16) & 0xFF) << 0);
				int iread3 = (int)(((iread >> 24) & 0xFF) << 24);
				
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
	 * Clears every particle slot, then decodes the three raw blood images and uploads each one
	 * into a newly generated texture id. Each call stores fresh ids in BloodTexRef.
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
		
		for (i = 0; i < BL_MAX; i++) {
			ParticleArray[i] = null;
			BloodArray[i] = null;
		}

		is = rsc.openRawResource(R.raw.blood00_png);
		bmp = BitmapFactory.decodeStream(is);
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
				int iread0 = (int)(((iread >>  0) & 0xFF) << 16);
				int iread1 = (int)(((iread >>  8) & 0xFF) << 8);
				int iread2 = (int)(((iread >> 16) & 0xFF) << 0);
				int iread3 = (int)(((iread >> 24) & 0xFF) << 24);
				
				iread = iread3 + iread0 + iread1 + iread2;
				
				ib0.put(iread);
				
			}
		}
		ib0.position(0);
		bb0.position(0);
		
		// BloodTexRef[0] is assigned here. The upload that follows binds this id.
		gl.glGenTextures(1, tmptex, 0);
		BloodTexRef[0] = tmptex[0];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[0]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		is = rsc.openRawResource(R.raw.blood01_png);
		bmp = BitmapFactory.decodeStream(is);

		w = bmp.getWidth();
		h = bmp.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		ByteBuffer bb1 = ByteBuffer.allocateDirect(w * h * 4);
		bb1.order(ByteOrder.nativeOrder());
		
		IntBuffer ib1 = bb1.asIntBuffer();
		
		for (j = 0; j < h; ++j) {
			for (i = 0; i < w; ++i) {
				int iread = bmp.getPixel(i, j);
				int iread0 = (int)(((iread >>  0) & 0xFF) << 16);
				int iread1 = (int)(((iread >>  8) & 0xFF) << 8);
				int iread2 = (int)(((iread >> 16) & 0xFF) << 0);
				int iread3 = (int)(((iread >> 24) & 0xFF) << 24);
				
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

		w = bmp.getWidth();
		h = bmp.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		ByteBuffer bb2 = ByteBuffer.allocateDirect(w * h * 4);
		bb2.order(ByteOrder.nativeOrder());
		
		IntBuffer ib2 = bb2.asIntBuffer();
		
		for (j = 0; j < h; ++j) {
			for (i = 0; i < w; ++i) {
				int iread = bmp.getPixel(i, j);
				int iread0 = (int)(((iread >>  0) & 0xFF) << 16);
				int iread1 = (int)(((iread >>  8) & 0xFF) << 8);
				int iread2 = (int)(((iread >> 16) & 0xFF) << 0);
				int iread3 = (int)(((iread >> 24) & 0xFF) << 24);
				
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
	 * Stores the work directory and the chosen part indices. SpIndex is only an initial value.
	 */
	public void setFacePartsIndex(String wrkdir, int skinindex, int mouthindex, int eyesindex, int scarindex, int spindex, int eyesavedindex) {
		
		workDirFP = wrkdir;
		SkinIndex = skinindex;
		MouthIndex = mouthindex;
		EyesIndex = eyesindex;
		ScarIndex = scarindex;
		SpIndex = spindex;
		EyeSavedIndex = eyesavedindex;
		
		// If any entry of sspItemsOnOff is 1, the first such item sets SpIndex to Const.ItemNumSp0
		// + i and replaces the spindex argument.
		for (int i = 0; i < PartsSet.allSSPItemNum; i++) {
			if (PartsSet.sspItemsOnOff[i] == 1) {
				SpIndex = Const.ItemNumSp0 + i;
				break;
			}
		}
	}

	/**
	 * Fills the six id arrays and records each id with its name in zomWavId. Each name array
	 * follows the same index order as its id array.
	 */
	private void initSounds() {
		int i;
		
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

		// All four voice slots start empty: no player, state 0, and recording index -1.
		for (i = 0; i < 4; i++) {
			zomVoice[i] = null;
			zomVoiceState[i] = 0;
			zomVoiceRecInd[i] = -1;
		}
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		// Keeps the GL handle so reinitBloodTexture can upload later. The handle is only usable
		// while this surface's context exists.
		gl10i = gl;
		Log.e("DEMO RENDERER", "onSurfaceCreated");
	}
	
	private void initAnimParam() {
		
		for (int i = 0; i < 512; i++) {
			animParams[i] = new AnimParams();
		}
	}
	
	class AnimParams {
		public float neckRot[] = new float[3];
		public float neckTrans[] = new float[3];
		public float expression[] = new float[32];
		public float eyeMoveAmp;
		public float eyeMoveDir[] = new float[2];
		public float hairAlpha;
		public float higeAlpha;
		public float blinkGain[] = new float[4];
		public float unCnsNeckRotGain;
		public float unCnsExpressGain;
		public float blinkAlpha[] = new float[4];
	}
	
	public int pathMode = 1;
	private AnimParams[] animParams;
	private boolean initRequest;
	
	/**
	 * Does no work itself. It only records the mode and sets initRequest.
	 */
	public void setInitRequest(int mode) {
		pathMode = mode;
		initRequest = true;
	}
	
	/**
	 * Makes GL calls, so it must run on the GL thread after onSurfaceCreated has stored gl10i.
	 */
	public void reinitBloodTexture() {
		initBloodTextureRef(gl10i);
	}
	
	/**
	 * Resets the clock first so that PrevTime is measured from this call. The native side is
	 * initialised before the sounds and animation parameters.
	 */
	public void init(int mode) {

		BaseTime = System.currentTimeMillis();
		
		Log.e("M RENDERER", "init called !");
		nativeInit(mode);
		initSounds();
		initAnimParam();
		setDraw(bDraw);
		
		for (int i = 0; i < 32; i++)
			ExprGain[i] = 0.0f;
		
		// Seconds since BaseTime. It is close to 0 here; a 250 ms gap gives 0.25f.
		PrevTime = (float)(System.currentTimeMillis() - BaseTime) / 1000.0f;
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// Also keeps the surface size in pixels as floats, for example 720 and 1280.
		nativeResize(w, h);
		
		ScrnX = w;
		ScrnY = h;
		
		count = 0;
	}
}
