package com.google.ads.mediation.customevent;

import android.view.View;

/** Stand-in for the AdMob mediation listener that a custom-event banner reports to. */
public interface CustomEventBannerListener {
	void onReceivedAd(View view);
	void onFailedToReceiveAd();
	void onClick();
	void onPresentScreen();
	void onDismissScreen();
	void onLeaveApplication();
}
