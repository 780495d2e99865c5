package mediba.ad.sdk.android.openx;

/** Stand-in for the mediba ad listener: what a mediba ad view tells; each call does nothing here. */
public class MasAdListener {
	public void onReceiveAd() {
	}
	public void onFailedToReceiveAd() {
	}
	public void onReceiveRefreshedAd() {
	}
	public void onFailedToReceiveRefreshedAd() {
	}
	public void onInternalBrowserClose() {
	}
	public void onInternalBrowserOpen() {
	}
}
