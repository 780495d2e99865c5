/*
 * Tests CustomAd, the custom event for the Google ads mediation API that puts a mediba MasAdView
 * into a LinearLayout banner. The test plays the mediation SDK's part: it calls requestBannerAd
 * with a listener that records each callback's name in told. It then checks the two buttons inside
 * the banner's third child, whose enabled states change when the mediba view is stopped or
 * started.
 */
package com.velvavan.ZombieBooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import java.util.ArrayList;
import java.util.List;
import mediba.ad.sdk.android.openx.MasAdView;
import org.junit.Test;

// The test does the ad SDK's part: it creates the custom event and calls it.
public class CustomAdTest extends AppTest {
	private final List<String> told = new ArrayList<String>();
	private View banner = null;

	private final CustomEventBannerListener listener = new CustomEventBannerListener() {
		public void onReceivedAd(View view) {
			told.add("received");
			banner = view;
		}
		public void onFailedToReceiveAd() {
			told.add("failed");
		}
		public void onClick() {
			told.add("click");
		}
		public void onPresentScreen() {
			told.add("present");
		}
		public void onDismissScreen() {
			told.add("dismiss");
		}
		public void onLeaveApplication() {
			told.add("leave");
		}
	};

	private static Button button(View banner, int index) {
		// Child 2 of the banner holds the buttons: index 0 is enabled after a stop and index 1
		// after a start.
		return (Button)((ViewGroup)((ViewGroup)banner).getChildAt(2)).getChildAt(index);
	}

	private CustomAd requested() {
		startApp();
		CustomAd ad = new CustomAd();
		// PartsSet.appMainInst is set once startApp has run; the server parameters and the
		// remaining arguments are passed as null.
		ad.requestBannerAd(listener, PartsSet.appMainInst, "label", "param", null, null, null);
		return ad;
	}

	@Test
	public void requestGivesTheBannerLayout() {
		CustomAd ad = requested();
		// The request reports exactly one callback, received, along with the banner view.
		assertEquals(1, told.size());
		assertTrue(banner instanceof LinearLayout);
		assertTrue(((ViewGroup)banner).getChildAt(0) instanceof MasAdView);
		assertFalse(button(banner, 0).isEnabled());
		assertTrue(button(banner, 1).isEnabled());
		// destroy stops the mediba view
		ad.destroy();
		assertTrue(button(banner, 0).isEnabled());
		assertFalse(button(banner, 1).isEnabled());
	}

	@Test
	public void stopThenStartSwapsButtonsAndRefreshesQuietly() {
		requested();
		button(banner, 1).performClick();
		assertTrue(button(banner, 0).isEnabled());
		assertFalse(button(banner, 1).isEnabled());
		button(banner, 0).performClick();
		assertFalse(button(banner, 0).isEnabled());
		assertTrue(button(banner, 1).isEnabled());
		// Stopping and starting again tells the listener nothing more.
		assertEquals(1, told.size());
	}

	@Test
	public void adListenerCallsPassOn() {
		CustomAd ad = requested();
		ad.onFailedToReceiveAd(null, null);
		ad.onLeaveApplication(null);
		ad.onPresentScreen(null);
		ad.onDismissScreen(null);
		// The call to onLeaveApplication reports both leave and click, in that order, which is why
		// six names follow from four calls.
		assertEquals(java.util.Arrays.asList("received", "failed", "leave", "click", "present", "dismiss"), told);
		// dismiss also stopped the mediba view
		assertTrue(button(banner, 0).isEnabled());
		assertFalse(button(banner, 1).isEnabled());
	}
}
