package com.velvavan.ZombieBooth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.util.Log;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer
{

    public String ThumbPathToMade=null;
    private int ParticleArrayNum = BL_MAX;
    private int BloodArrayNum = BL_MAX;
    private particle[] ParticleArray = new particle[BL_MAX];
    private particle[] BloodArray = new particle[BL_MAX];
    private int[] BloodTexRef = new int[3];
    private int ParticleCount;
    private particle particle0 = null;
    public int videoState;

    public float ScrnX;
    public float ScrnY;
    private int animFrameMaxNum;
    private int animParamMaxNum;
    private int videoRecordFrameIndex;
    private int videoSynthFrameIndex;
    private float[] ParticleParamFloatArray;
    private int[] ParticleParamIntArray;

    private float[][] ParticleSavedFloatArray;
    private int[][] ParticleSavedTexIdArray;
    private int[] ParticleSavedNumArray;

    private boolean AnimOn1;
    private boolean AnimOn2;
    private boolean NeckVibOn;
    private boolean RndAnimOn1;
    private boolean RndAnimOn2;
    private boolean RndAnim2SoundToBeStart;
    private Random RndGen;
    private int[] RndAnimArg1;
    private float[] RndAnimArgF1;
    private float AnimPeriod1;
    private float AnimPeriodH1;
    private long AnimStart1;
    private float RndAnimPeriod1;
    private float RndAnimPeriodH1;
    private float RndAnimPeriod2;
    private float RndAnimPeriodH2;
    private long RndAnimStart1;
    private long RndAnimStart2;
    private GL10 gl10i;
    public AppMain parent;

    public boolean TouchOn=false,TouchOff=false, TouchMove=false;
    public boolean ThumbNeedsToBeMade = false;
    public boolean ThumbNeedsToBeMade2 = false;
    private int PipelineDelay;
    private int PipelineCount;

    private void beforeDrawProcess()
    {
        // Same thumbnail state machine as in postDrawProcess, sharing its flags and counter.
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
        // In video state 5 only saved particles are drawn; capture, thumbnail and touch requests
        // wait until another state.
        if (videoState==5) {
            // Replays the frame before videoSynthFrameIndex. Adding animFrameMaxNum first keeps
            // the modulo non-negative: index 0 with 30 frames gives 29.
            drawParticle0((videoSynthFrameIndex - 1 + animFrameMaxNum) % animFrameMaxNum);
        }
        else {
            drawParticles();

            // The capture is read after drawParticles, so it includes the particle overlay.
            if (makeCaptureImageRequest)
            {
                makeCaptureImageRequest = false;
                Bitmap abmp = doMakeCaptureImage();
                parent.captureImageCreated(abmp);
            }

            // Two-stage thumbnail request. The setting frame resets the counter, and the read
            // happens once PipelineCount exceeds PipelineDelay. With PipelineDelay 0 that is the
            // second call after the request.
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

            // Touch flags are cleared here, so each press or release is handled once. A press
            // during an active touch animation is dropped.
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

    private void addParticle(float x, float y,int mode,float fscale)
    {
        // Maps 0..1 input to -1..1, then stretches by 480/320. For x = 0.75: 0.5, then 0.75.
        float fx = 2.0f * (x - 0.5f);
        float fy = 2.0f * (y - 0.5f);
        // A face scale of 0.141 gives wholescale 1; the offsets grow in proportion to it.
        float wholescale=fscale/0.141f;

        fx = 480.0f * fx / 320.0f;
        fy = 480.0f * fy / 320.0f;

        float rx, ry, rad, angl;
        if (mode == 0) {
            rad = 0.1f + 0.1f * FRand();
            rad *= FRand();
            angl = 3.141592f * FRand();
            // 224 of 256 draws negate the angle, so most mode-0 particles land on the
            // negative-sine side.
            if (RndGen.nextInt(256)>=32) {
                angl = -angl;
            }
            rx = fx + 1.5f * rad * cosf(angl)*wholescale;
            ry = fy + 0.75f * rad * sinf(angl)*wholescale;
        } else {
            // 15 of 256 mode-1 particles start at radius 0, exactly on the point.
            if (RndGen.nextInt(256)<15) {
                rad=0.0f;
            }
            else{
                rad = 0.1f + 0.05f * FRand();
                rad += 0.35f * FRand();
            }
            // Spread of 0.7*pi centred on 0, about ±63 degrees. Half the draws add pi to mirror it
            // to the other side.
            angl = 2.1991143f * FRand() - 1.0995572f;
            if (RndGen.nextInt(256)<128) {
                angl += 3.141592f;
            }
            rx = fx + 1.2f * rad * cosf(angl)*wholescale;
            ry = fy + 1.0f * rad * sinf(angl)*wholescale;
        }

        particle pti = new particle();
        pti.init(rx, ry, 0.0f, rad, angl, BloodTexRef,mode,fscale);

        // The particle goes into the first free slot. When every slot is taken it is silently
        // dropped.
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
     * Redraws one recorded frame through the single reusable particle0. Each saved particle is one
     * texture id plus 80 floats at offset j*80.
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
            // Each particle is a 10-vertex triangle fan.
            gl10i.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 10);
        }
    }

    private void drawParticles()
    {
        int i,j;
        // ParticleCount restarts each frame. The Param arrays must have room for every live
        // particle of both arrays, 1 int and 80 floats each.
        ParticleCount=0;
        gl10i.glMatrixMode(GL10.GL_MODELVIEW);
        gl10i.glLoadIdentity();

        gl10i.glEnable(GL10.GL_TEXTURE_2D);
        gl10i.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10i.glEnable(GL10.GL_BLEND);

        gl10i.glDisable(GL10.GL_DEPTH_TEST);
        gl10i.glDisable(GL10.GL_CULL_FACE);

        // No acceleration is applied here; both components stay zero.
        float acclx=0.0f, accly=0.0f;

        for (i = 0; i < ParticleArrayNum; i++) {
            particle pti = ParticleArray[i];
            if (pti != null) { // Draw
                int rtn=pti.updateShape(pti.BloodMode, pti.TextureIndex, acclx, accly);
                // A non-zero return means the particle has finished. Its slot is freed for
                // addParticle.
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
        // While recording (state 2), this frame's particles go into ring slot
        // videoRecordFrameIndex % animParamMaxNum. They replace whatever was there, sized exactly
        // to ParticleCount, so an empty frame stores empty arrays.
        if (videoState==2) {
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

    private boolean makeCaptureImageRequest;
    public void makeCaptureImage(){
        makeCaptureImageRequest = true;
    }

    /**
     * Reads the full ScrnX x ScrnY framebuffer with the current GL context. Must run on the GL
     * thread after drawing, as postDrawProcess does.
     */
    public Bitmap doMakeCaptureImage() {
        Log.e("DEMO RENDERER","DO MAKE CAPTURE IMAGE");
        int sw = (int)ScrnX;
        int sh = (int)ScrnY;
        Log.e("DEMO RENDERER",""+sw+" x "+sh);

        // 4 bytes per RGBA pixel: 480x800 needs 1,536,000 bytes.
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
                // Alpha is forced opaque; only RGB is taken from the framebuffer.
                icol = (255<<24)+(r<<16)+(g<<8)+(b<<0);
                bmp0.setPixel(i, sh-1-j, icol);
            }
        }
        return bmp0;
    }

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
        // One thumbnail pixel per rat screen pixels, with the width fully spanned. For 480 wide
        // rat is 7.5, and 64 rows cover 480 screen rows centred vertically. On an 800-high screen
        // the rows start at y = 160.
        float rat=(float)sizex/(float)w;
        int bps=4;
        byte[] data1=new byte[w*h*bps];
        // sample a centered w x h grid from the screen, flipped vertically
        for (int j=0;j<h;j++){
            float fy=0.5f*(float)sizey-0.5f*h*rat+(float)j*rat;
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
                int addr0=bps*((h-1-j)*w+i);
                data1[addr0+0]=(byte)r;
                data1[addr0+1]=(byte)g;
                data1[addr0+2]=(byte)b;
                data1[addr0+3]=(byte)a;
            }
        }

        Bitmap bmp0=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // Keeps the mask at its stored pixel size instead of density-scaling it, since it is
        // indexed per pixel as 64x64.
        opt.inScaled=false;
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
                    // Bits 8..15 of the mask pixel, its green channel, become the thumbnail's
                    // alpha. The mask must be at least 64x64.
                    int a = (bmp1.getPixel(i, asy) >> 8) & 0xff;
                    int icol = (a << 24) + (r << 16) + (g << 8) + (b << 0);
                    bmp0.setPixel(i, j, icol);
                }
        }
        FileOutputStream fos;
        // If the file cannot be opened, no thumbnail is written and no error is reported.
        try {
            fos= new FileOutputStream(thumbname);
        }catch(Exception e){
            return;
        }
        // PNG is lossless, so the quality value has no effect.
        bmp0.compress(Bitmap.CompressFormat.PNG,90,fos);
        try {
            fos.close();
        }catch(Exception e){

        }
    }

    /**
     * Starts the press animation. FRand 0.5 gives AnimPeriod1 0.075 and a half period of 0.0375.
     */
    private void SingleTouchAnimation()
    {
        AnimOn1=true;
        AnimOn2=false;
        AnimStart1=System.currentTimeMillis();
        AnimPeriod1 = 0.05f+0.05f*FRand();
        AnimPeriodH1 = AnimPeriod1*0.5f;
        // The random arguments are kept while touching-and-moving, so a drag continues the same
        // pattern. RndAnimArg1 and RndAnimArgF1 need at least 128 entries.
        if(!TouchMove) {
            for (int i = 0; i < 128; i++) {
                RndAnimArg1[i] = RndGen.nextInt(16);
                RndAnimArgF1[i] = FRand();
            }
        }
    }

    /**
     * The release animation is longer: FRand 0.5 gives a period of 0.55. It also stops neck
     * vibration.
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
     * Indices outside 0..31 are ignored. The native gain set is read, one entry changed, and all
     * 32 written back, so the other gains keep their values.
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
     * With FRand 0.5, period 1.5 and half-period 1.05; the half-period is drawn independently of
     * the period.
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

    private void RndAnimStart2f()
    {
        RndAnimOn2=true;
        int i;
        // Voices are stopped before the new random animation queues its own sound through
        // RndAnim2SoundToBeStart.
        stopAllVoices();
        RndAnimPeriod2=0.7f+0.5f*FRand();
        RndAnimPeriodH2=RndAnimPeriod2*(0.3f+0.4f*FRand());
        RndAnimStart2=System.currentTimeMillis();
        for (i=0;i<128;i++){
            RndAnimArg1[i]=RndGen.nextInt(16);
            RndAnimArgF1[i]=FRand();
        }
        // The variant is stored in RndAnimArg1[0], overwriting its random value, and the period is
        // redrawn for that variant.
        int rnd=RndGen.nextInt(2);
        if(rnd==0) {
            RndAnimArg1[0] = 0;
            RndAnimPeriod2 = 0.7f + 0.5f * FRand();
            RndAnimPeriodH2 = RndAnimPeriod2 * (0.3f + 0.4f * FRand());
        }else{
            RndAnimArg1[0] = 1;
            // Variant 1 runs longer: FRand 0.5 gives 3.25. With a second FRand of 0.2, the
            // half-period factor is 1 - 0.8 = 0.2.
            RndAnimPeriod2 = 2.5f+1.5f*FRand();
            RndAnimPeriodH2 = RndAnimPeriod2 * (1.0f - (0.7f + 0.5f * FRand()));
        }
        NeckVibOn = false;
        RndAnim2SoundToBeStart = true;
    }

    public static native void nativeInit(int unit);
    private static native void nativeResize(int w, int h);
    private static native void nativeRender(int msec);
    public static native void nativeDone();
    private static native void nativePause(boolean f);
    private static native void nativeResume();

    private static native void nativeVideoGenInit(int maxframe, String prm0);
    private static native void nativeVideoGenVideoInit(int width,int height,int recframe,int mode,int recmax,int smooth,String prm0, String prm1);
    private static native void nativeVideoGenVideoProc(int msec);
    private static native void nativeVideoGenSoundInit(int samplespersec,int sampleframemax,int samplepan,int soundmax,int stereo);
    private static native void nativeVideoGenSoundProc();

    private static native void nativeVideoGenSoundStartIdAndNameAtIndex(int index, int texid,String prm0);
    private static native void nativeVideoGenSoundStartParamsAtIndex(int index,float[] prm0);
    private static native void nativeVideoGenSoundStopParamsAtIndex(int index,float[] prm0);
    private static native void nativeVideoGenSoundFinish();

    public static native void nativeCreateDummyHair(String prm0);
    public static native void nativeCreateDummyHairm(int width,byte[] rt);
    public static native void nativeLoadHairHige(int index,int idl,int blenddiv,int hairvtxnum,byte[] hairpos, byte[] haircol, byte[] hairuv,byte[] hairidx,int higevtxnum, int higeidxnum0, int higeidxnum1, byte[] higepos,byte[] higecol,byte[] higeuv);
    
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

    private static native void nativeUnzip(String zipname,String path1, String passwd);
    private static native void nativeDecodeDll(String dllname,String path1, int cinemode);
    private static native void nativeLoadFacePartsEyebase(int index, int faceid,byte[] rt);
    private static native void nativeLoadFaceParts(int index, int faceid,String surface0,String surface1,String iris0,String iris1,String iris2,String iris3);
    private static native void nativeLoadFacePartsHairOrHige(int index, int faceid,int uvw0,int uvw1,int uvwt00,int uvwt01,byte[] muv0,byte[] muv1,byte[] muv2,byte[] muv3);
    private static native void nativeRemoveHairAndHige();
    private static native void nativeSetGlasses(int eyebaseid, int gpid, int  vtxnum,int[] uvw,int[] uvwt0,int[] uvwt1,int  vpnum0, int vpnum1, int vpnum2, byte[] muv0, byte[] muv1, byte[] muv2,int  vtxnm0,int[] uvwt2,int  vtxnm1, byte[] muv3,int  vtxnm2, byte[] muv4);
    private static native void nativeCloseGlasses();
    private static native void nativeSetGlassesFromDir(String dirname);


    class AnimParams
    {
          public float [] neckRot = new float [3];
          public float [] neckTrans = new float [3];
          public float higeAlpha;
          public float hairAlpha;
          /**
           * 32 entries, matching the index range of setExpressionAtIndex.
           */
          public float [] expression = new float[32];
          public float unCnsNeckRotGain;
          public float unCnsExpressGain; 
          public float  [] eyeMoveDir = new float[2];
          public float eyeMoveAmp;
          public float [] blinkGain = new float [4];
          public float [] blinkAlpha = new float [4]; 
    }
    
}
