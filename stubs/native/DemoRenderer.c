/*
 * Stand-in for the face renderer's native library (libDemoRenderer): the renderer and the
 * device are not rebuilt here. Its functions draw nothing, its getters give back what the
 * matching setter stored (zeros before), and the face scale and mouth position are fixed plain
 * values that keep the Java maths finite. The movie writer puts the recorded JPEG frames into
 * a motion-JPEG AVI; the sound track is left out, so the movie is silent.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_velvavan_ZombieBooth_DemoRenderer_##name

static float exprGain[32], neckRot[3], neckTransl[3], blink0[4], blink1[4];

static void store(JNIEnv *env, jfloatArray src, float *dst, jsize n) {
	jsize len = (*env)->GetArrayLength(env, src);
	(*env)->GetFloatArrayRegion(env, src, 0, len < n ? len : n, dst);
}

static void give(JNIEnv *env, jfloatArray dst, const float *src, jsize n) {
	jsize len = (*env)->GetArrayLength(env, dst);
	(*env)->SetFloatArrayRegion(env, dst, 0, len < n ? len : n, src);
}

NATIVE(nativeInit)(JNIEnv *env, jclass c, jint unit) {}
NATIVE(nativeResize)(JNIEnv *env, jclass c, jint w, jint h) {}
NATIVE(nativeRender)(JNIEnv *env, jclass c, jint msec) {}
NATIVE(nativePause)(JNIEnv *env, jclass c, jboolean f) {}
NATIVE(nativeResume)(JNIEnv *env, jclass c) {}
NATIVE(nativeReloadFace)(JNIEnv *env, jclass c, jint mode, jstring imgname) {}
NATIVE(nativeCreateDummyHairm)(JNIEnv *env, jclass c, jint len, jbyteArray rt) {}
NATIVE(nativeLoadFacePartsEyebase)(JNIEnv *env, jclass c, jint index, jint len, jbyteArray rt) {}
NATIVE(nativeLoadFacePartsHairOrHige)(JNIEnv *env, jclass c, jint ishair, jint index, jint clen, jint elen,
		jint zlen, jint tlen, jbyteArray cdata, jbyteArray edata, jbyteArray zdata, jbyteArray tdata) {}
NATIVE(nativeRemoveHairAndHige)(JNIEnv *env, jclass c) {}
NATIVE(nativeCloseGlasses)(JNIEnv *env, jclass c) {}
NATIVE(nativeSetGlassesFromDir)(JNIEnv *env, jclass c, jstring dirname) {}
NATIVE(nativeSetUnCnsExpGain)(JNIEnv *env, jclass c, jfloat gain) {}
NATIVE(nativeSetUnCnsNeckRotGain)(JNIEnv *env, jclass c, jfloat gain) {}
NATIVE(nativeImposePupilPos)(JNIEnv *env, jclass c, jfloatArray prm) {}

NATIVE(nativeSetExprGain)(JNIEnv *env, jclass c, jfloatArray prm) { store(env, prm, exprGain, 32); }
NATIVE(nativeGetExprGain)(JNIEnv *env, jclass c, jfloatArray rt) { give(env, rt, exprGain, 32); }
NATIVE(nativeSetNeckRot)(JNIEnv *env, jclass c, jfloatArray prm) { store(env, prm, neckRot, 3); }
NATIVE(nativeGetNeckRot)(JNIEnv *env, jclass c, jfloatArray rt) { give(env, rt, neckRot, 3); }
NATIVE(nativeSetNeckTransl)(JNIEnv *env, jclass c, jfloatArray prm) { store(env, prm, neckTransl, 3); }
NATIVE(nativeGetNeckTransl)(JNIEnv *env, jclass c, jfloatArray rt) { give(env, rt, neckTransl, 3); }

NATIVE(nativeSetBlink)(JNIEnv *env, jclass c, jfloatArray prm0, jfloatArray prm1) {
	store(env, prm0, blink0, 4);
	store(env, prm1, blink1, 4);
}
NATIVE(nativeGetBlink)(JNIEnv *env, jclass c, jfloatArray rt0, jfloatArray rt1) {
	give(env, rt0, blink0, 4);
	give(env, rt1, blink1, 4);
}

/* A face of the usual size (wholescale 1 in the Java maths). */
NATIVE(nativeGetFaceScale)(JNIEnv *env, jclass c, jfloatArray rt) {
	static const float scale[1] = { 0.141f };
	give(env, rt, scale, 1);
}

/* The mouth sits at the lower middle of the view. */
NATIVE(nativeGetMouthPosition)(JNIEnv *env, jclass c, jfloatArray rt) {
	static const float pos[2] = { 0.5f, 0.65f };
	give(env, rt, pos, 2);
}

/* The movie: frames per second, then the frames and where they come from and go. */
static int videoFps = 12, videoFrames = 0, videoW = 0, videoH = 0;
static char videoOut[1024], videoPrefix[1024];

static void copyString(JNIEnv *env, jstring src, char *dst, size_t size) {
	const char *s = (*env)->GetStringUTFChars(env, src, NULL);
	snprintf(dst, size, "%s", s);
	(*env)->ReleaseStringUTFChars(env, src, s);
}

NATIVE(nativeVideoGenInit)(JNIEnv *env, jclass c, jint fps, jstring workdir) {
	videoFps = fps > 0 ? fps : 12;
}

/* Called as (frames, mode, sample rate, sample bits, width, height, output file, JPEG prefix). */
NATIVE(nativeVideoGenVideoInit)(JNIEnv *env, jclass c, jint frames, jint mode, jint srate, jint sbit,
		jint w, jint h, jstring out, jstring prefix) {
	videoFrames = frames;
	videoW = w;
	videoH = h;
	copyString(env, out, videoOut, sizeof videoOut);
	copyString(env, prefix, videoPrefix, sizeof videoPrefix);
}

static void put32(FILE *f, unsigned int v) {
	unsigned char b[4] = { v & 0xff, (v >> 8) & 0xff, (v >> 16) & 0xff, (v >> 24) & 0xff };
	fwrite(b, 1, 4, f);
}

static void put16(FILE *f, unsigned int v) {
	unsigned char b[2] = { v & 0xff, (v >> 8) & 0xff };
	fwrite(b, 1, 2, f);
}

static void put4cc(FILE *f, const char *cc) {
	fwrite(cc, 1, 4, f);
}

/* Writes the size of the chunk whose size field is at pos, up to the current end. */
static void patchSize(FILE *f, long pos) {
	long end = ftell(f);
	fseek(f, pos, SEEK_SET);
	put32(f, (unsigned int)(end - pos - 4));
	fseek(f, end, SEEK_SET);
}

static unsigned char *readFile(const char *name, long *len) {
	FILE *f = fopen(name, "rb");
	unsigned char *buf;
	if (f == NULL) return NULL;
	fseek(f, 0, SEEK_END);
	*len = ftell(f);
	fseek(f, 0, SEEK_SET);
	buf = malloc(*len > 0 ? *len : 1);
	if (fread(buf, 1, *len, f) != (size_t)*len) *len = 0;
	fclose(f);
	return buf;
}

/* Writes the frames <prefix>0.jpg ... as a motion-JPEG AVI; missing frames are left out. */
NATIVE(nativeVideoGenVideoProc)(JNIEnv *env, jclass c, jint soundon) {
	FILE *f = fopen(videoOut, "wb");
	long riffSize, frameCountPos, lengthPos, moviSize, moviStart;
	long *offsets = calloc(videoFrames > 0 ? videoFrames : 1, sizeof(long));
	long *sizes = calloc(videoFrames > 0 ? videoFrames : 1, sizeof(long));
	int i, n = 0;
	char name[1100];
	if (f == NULL) {
		free(offsets);
		free(sizes);
		return;
	}
	put4cc(f, "RIFF"); riffSize = ftell(f); put32(f, 0); put4cc(f, "AVI ");
	put4cc(f, "LIST"); put32(f, 4 + 8 + 56 + 8 + 4 + 8 + 56 + 8 + 40); put4cc(f, "hdrl");
	put4cc(f, "avih"); put32(f, 56);
	put32(f, 1000000 / videoFps); put32(f, 0); put32(f, 0); put32(f, 0x10);
	frameCountPos = ftell(f); put32(f, 0); put32(f, 0); put32(f, 1); put32(f, 0);
	put32(f, videoW); put32(f, videoH); put32(f, 0); put32(f, 0); put32(f, 0); put32(f, 0);
	put4cc(f, "LIST"); put32(f, 4 + 8 + 56 + 8 + 40); put4cc(f, "strl");
	put4cc(f, "strh"); put32(f, 56);
	put4cc(f, "vids"); put4cc(f, "MJPG"); put32(f, 0); put16(f, 0); put16(f, 0); put32(f, 0);
	put32(f, 1); put32(f, videoFps); put32(f, 0); lengthPos = ftell(f); put32(f, 0);
	put32(f, 0); put32(f, 0xffffffff); put32(f, 0);
	put16(f, 0); put16(f, 0); put16(f, videoW); put16(f, videoH);
	put4cc(f, "strf"); put32(f, 40);
	put32(f, 40); put32(f, videoW); put32(f, videoH); put16(f, 1); put16(f, 24);
	put4cc(f, "MJPG"); put32(f, videoW * videoH * 3); put32(f, 0); put32(f, 0); put32(f, 0); put32(f, 0);
	put4cc(f, "LIST"); moviSize = ftell(f); put32(f, 0); moviStart = ftell(f); put4cc(f, "movi");
	for (i = 0; i < videoFrames; i++) {
		long len;
		unsigned char *jpg;
		snprintf(name, sizeof name, "%s%d.jpg", videoPrefix, i);
		jpg = readFile(name, &len);
		if (jpg == NULL) continue;
		offsets[n] = ftell(f) - moviStart;
		sizes[n] = len;
		put4cc(f, "00dc"); put32(f, (unsigned int)len);
		fwrite(jpg, 1, len, f);
		if (len & 1) fputc(0, f);
		free(jpg);
		n++;
	}
	patchSize(f, moviSize);
	put4cc(f, "idx1"); put32(f, 16 * n);
	for (i = 0; i < n; i++) {
		put4cc(f, "00dc"); put32(f, 0x10); put32(f, (unsigned int)offsets[i]); put32(f, (unsigned int)sizes[i]);
	}
	patchSize(f, riffSize);
	fseek(f, frameCountPos, SEEK_SET); put32(f, n);
	fseek(f, lengthPos, SEEK_SET); put32(f, n);
	fclose(f);
	free(offsets);
	free(sizes);
}

NATIVE(nativeVideoGenSoundInit)(JNIEnv *env, jclass c, jint iduration, jint sbit, jint srate,
		jint soundnum, jint stopnum) {}
NATIVE(nativeVideoGenSoundProc)(JNIEnv *env, jclass c) {}
NATIVE(nativeVideoGenSoundStartIdAndNameAtIndex)(JNIEnv *env, jclass c, jint index, jint soundid, jstring name) {}
NATIVE(nativeVideoGenSoundStartParamsAtIndex)(JNIEnv *env, jclass c, jint index, jfloatArray prm) {}
NATIVE(nativeVideoGenSoundStopParamsAtIndex)(JNIEnv *env, jclass c, jint index, jfloatArray prm) {}
