package com.google.ads;

/** Stand-in for the AdMob ad request; only its error code type is used. */
public class AdRequest {
	/**
	 * The enum is empty here; the SDK's names causes such as NO_FILL.
	 */
	public enum ErrorCode {
	}
}
