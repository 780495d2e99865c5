/*
 * Serves an AdMob mediation custom-event banner by building a mediba ad view inside a layout of
 * its own and reporting to the mediation listener. requestBannerAd stores that listener, creates
 * the view with its SID and a MedibaAdListener, stacks it above an image, a caption and start/stop
 * buttons, then starts it. The mediba callbacks hand the whole layout to the listener on success,
 * while the AdListener callbacks forward AdMob events. adStart and adStop leave exactly one of the
 * two buttons enabled.
 */
package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import mediba.ad.sdk.android.openx.MasAdListener;
import mediba.ad.sdk.android.openx.MasAdView;

/**
 * AdMob mediation custom event banner backed by a mediba ad view.
 */
public class CustomAd implements CustomEventBanner, AdListener {

    private AdView adView;
    /**
     * Set by requestBannerAd; every callback here reports through it, so none may run before that
     * call.
     */
    private CustomEventBannerListener bannerListener;
    
    // TAG 
    private String TAG = "Medibaad";
    
	/**
	 * Created in requestBannerAd; adStart and adStop call it, so they need that call to have run.
	 */
	MasAdView mad = null;
	Button start = null;
	Button stop = null;
	/**
	 * Root layout holding the ad view, the caption block and the buttons; it is what the mediba
	 * onReceiveAd passes to the mediation listener.
	 */
	LinearLayout layout = null;

    /**
     * SID passed to setSid when the mediba view is built.
     */
    final private static String MAKER_ID = "YOUR_MEDIBA_SID";
	private class MedibaAdListener extends MasAdListener {

		//onReceiveAdイベントハンドラ
		public void onReceiveAd(){
			Log.e("medibaad listener","onReceiveAd");
			// Hands over the root layout, not only the ad view, so the caption and buttons show
			// with it.
			bannerListener.onReceivedAd(layout);
		}
		//onFailedToReceiveAdイベントハンドラ
		public void onFailedToReceiveAd(){
			Log.e("medibaad listener","onFailedToReceiveAd");
			bannerListener.onFailedToReceiveAd();
		}
		//onReceiveRefreshedAdイベントハンドラ
		public void onReceiveRefreshedAd(){
			// Refresh and browser events are only logged; the mediation listener is not told.
			Log.e("medibaad listener","onReceiveRefreshedAd");
		}
		//onFailedToReceiveRefreshedAdイベントハンドラ
		public void onFailedToReceiveRefreshedAd() {
			Log.e("medibaad listener","onFailedToReceiveRefreshedAd");
		}
		//onInternalBrowserCloseイベントハンドラ
		public void onInternalBrowserClose() {
			Log.e("medibaad listener","onInternalBrowserClose");
		}
		//onInternalBrowserOpenイベントハンドラ
		public void onInternalBrowserOpen() {
			Log.e("medibaad listener","onInternalBrowserOpen");
		}
	}
	
    /*
     * CustomEventBanner implementation.
     */
    @Override
    public void requestBannerAd(CustomEventBannerListener listener, Activity activity,String label, String serverParameter, AdSize adSize,
            MediationAdRequest mediationAdRequest, Object extras) {

    	bannerListener = listener;
        Log.e("CUSTUM AD","label = " + label);
        Log.e("CUSTOM AD", "serverParameter = " + serverParameter);

	    //アドビュー作成&アドリスナー登録
		mad = new MasAdView(PartsSet.appMainInst);
		mad.setSid(MAKER_ID); //!<Mediationに登録したSIDをセットして下さい
		mad.setAdListener(new MedibaAdListener());

		/** レイアウト設定 */
		//メインコンテナ
		LinearLayout maincontainer = new LinearLayout(PartsSet.appMainInst);
		maincontainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 20-pixel top and bottom margins around the image and caption.
		lp.setMargins(0, 20, 0, 20);
		maincontainer.setLayoutParams(lp);
		//画像表示
		ImageView image = new ImageView(PartsSet.appMainInst);
		image.setImageResource(R.drawable.mediba); //外部リソース
		image.setScaleType(ImageView.ScaleType.CENTER);
		//テキスト表示
		TextView text = new TextView(PartsSet.appMainInst);
		text.setText("MedibaAdUnuseXmlSample"); //外部リソースも使えます。
		text.setTextSize(12.0f);
		text.setGravity(Gravity.CENTER);
		maincontainer.addView(image);
		maincontainer.addView(text);
		//ボタンコンテナ
		LinearLayout btnlayout = new LinearLayout(PartsSet.appMainInst);
		btnlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		btnlayout.setOrientation(LinearLayout.HORIZONTAL);
		start = new Button(PartsSet.appMainInst);
		start.setText("start");
		// Weight 1 on both buttons splits the row evenly.
		start.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		start.setOnClickListener(new MedibaAdClickListener());
		start.setEnabled(false);
		stop = new Button(PartsSet.appMainInst);
		stop.setText("stop");
		stop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		stop.setOnClickListener(new MedibaAdClickListener());
		btnlayout.addView(start);
		btnlayout.addView(stop);
		// ROOT レイアウト.
		layout = new LinearLayout(PartsSet.appMainInst);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mad);
		layout.addView(maincontainer);
		layout.addView(btnlayout);

		// Starts loading at once; this also leaves only the stop button enabled.
		adStart();
    }

    public void destroy() {
        // Stops the mediba view and re-enables only the start button.
        adStop();
    }

    /*
     * AdListener methods: pass the ad's state changes on to the mediation listener.
     */
    @Override
	public void onDismissScreen(Ad ad) {
        bannerListener.onDismissScreen();
        // Closing the full-screen ad also stops the mediba view.
        adStop();
	}

    @Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        bannerListener.onFailedToReceiveAd();
	}

    @Override
	public void onLeaveApplication(Ad ad) {
        bannerListener.onLeaveApplication();
	}

    @Override
	public void onPresentScreen(Ad ad) {
        // Presenting the screen is reported as a click first, then as the screen opening.
        bannerListener.onClick();
        bannerListener.onPresentScreen();
	}

    @Override
	public void onReceiveAd(Ad ad) {
        bannerListener.onReceivedAd(adView);
	}
    
    
	private class MedibaAdClickListener implements View.OnClickListener{
		/** ボタンリスナ */
		public void onClick(View v) {
			// Identity comparison with the two buttons built in requestBannerAd; any other view is
			// ignored.
			if(v==start){
				//広告表示開始
				adStart();
				Log.i(TAG,"adStart Clicked");
			}else if(v==stop){
				//広告表示停止
				adStop();
				Log.i(TAG,"adStop Clicked");
			}
		}
	}

	private void adStart(){
		mad.start();
		start.setEnabled(false);
		stop.setEnabled(true);
	}
	private void adStop(){
		mad.stop();
		start.setEnabled(true);
		stop.setEnabled(false);
	}
}
