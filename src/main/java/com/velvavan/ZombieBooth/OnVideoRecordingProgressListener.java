/*
 * Has a single method, so an anonymous class can implement it in place.
 */
package com.velvavan.ZombieBooth;

// Told of each recorded frame: its number and the seconds since recording began.
public interface OnVideoRecordingProgressListener {
	void onProgress(int frm, float duration);
}
