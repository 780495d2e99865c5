package com.facebook.android;

import android.content.Intent;

/** Stand-in for the old Facebook client: no sign-in service is reached, so no sign-in ever completes. */
public class Facebook {
	public Facebook(String appId) {
	}
	/**
	 * Empty here; in the Facebook SDK this call completes a pending sign-in.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
