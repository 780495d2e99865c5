package com.google.ads.mediation.customevent;

import android.app.Activity;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

/** Stand-in for the AdMob custom-event banner that the ad SDK creates by name and asks for an ad. */
public interface CustomEventBanner {
	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra);
	void destroy();
}
