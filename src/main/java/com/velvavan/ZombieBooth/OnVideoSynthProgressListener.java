/*
 * Implementers must check for -1 first to tell the end apart from progress.
 */
package com.velvavan.ZombieBooth;

// Told of the movie's progress out of 100, and -1 when it is made.
public interface OnVideoSynthProgressListener {
	void onProgress(int frm);
}
