package com.velvavan.iap3.util;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Play in-app billing: no store is reached, so every purchase finishes
 * unpaid. Only a test's own call sets answerPaid.
 */
public class IabHelper {
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public static boolean answerPaid = false;

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context) {
	}

	/**
	 * Answers the listener at once; the Play helper answers later, from handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (answerPaid) {
			listener.onIabPurchaseFinished(new IabResult(0), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED), null);
		}
	}
}
