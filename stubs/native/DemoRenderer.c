/*
 * Stand-in for the face renderer's native library (libDemoRenderer): the renderer and the
 * device are not rebuilt here. Its functions draw nothing, its getters give back what the
 * matching setter stored (zeros before), and the face scale and mouth position are fixed plain
 * values that keep the Java maths finite.
 */
#include <jni.h>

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
NATIVE(nativeCreateDummyHairm)(JNIEnv *env, jclass c, jint width, jbyteArray rt) {}
NATIVE(nativeLoadFacePartsEyebase)(JNIEnv *env, jclass c, jint index, jint faceid, jbyteArray rt) {}
NATIVE(nativeLoadFacePartsHairOrHige)(JNIEnv *env, jclass c, jint index, jint faceid, jint uvw0, jint uvw1,
		jint uvwt00, jint uvwt01, jbyteArray muv0, jbyteArray muv1, jbyteArray muv2, jbyteArray muv3) {}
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
