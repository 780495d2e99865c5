package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the mediba ad view: no ad service is reached and it shows nothing. Started, it
 * tells its listener that an ad was received (the first time) or refreshed (after that); stopped,
 * it tells nothing.
 */
public class MasAdView extends View {
	private MasAdListener listener = null;
	private boolean received = false;

	public MasAdView(Context context) {
		super(context);
	}
	public void setSid(String sid) {
	}
	public void setAdListener(MasAdListener listener) {
		this.listener = listener;
	}
	public void start() {
		if (received) {
			listener.onReceiveRefreshedAd();
		} else {
			received = true;
			listener.onReceiveAd();
		}
	}
	public void stop() {
	}
}
