/*
 * Shows an image file, named by the launching intent, centred on a plain layout, and passes
 * activity results to a Facebook client built from FB_APP_ID. onCreate decodes the file and places
 * it in an ImageView; onActivityResult gives the Facebook object the result so its authorize flow
 * can finish.
 */
package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.facebook.android.Facebook;

public class FBActivity extends Activity {
	
	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	public static final String FB_APP_ID = "YOUR_FB_APP_ID";
	public static final String FB_API_KEY = "YOUR_FB_API_KEY";
	public static final String FB_APP_SECRET = "YOUR_FB_APP_SECRET";
	
	public RelativeLayout FbMainLayout;
	/**
	 * Built when the activity instance is created, before onCreate runs.
	 */
	Facebook facebook = new Facebook(FB_APP_ID);
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Context ctx = this.getApplication();
		
				
		FbMainLayout = new RelativeLayout(ctx);
		FbMainLayout.setId(5000);
		FbMainLayout.setBackgroundColor(0x0);

				
		Intent it = getIntent();

		String imgname = it.getStringExtra("imgname");
		// decodeFile returns null when the file can't be decoded, leaving the image view empty.
		Bitmap demo_img = BitmapFactory.decodeFile(imgname);
				
		ImageView img = new ImageView(ctx);

		img.setId(5001);
		img.setScaleType(ScaleType.FIT_XY);
		img.setImageBitmap(demo_img);
		img.setAlpha(255);

		// Wrap-content sizing lets the view take the bitmap's own size.
		LayoutParams lp = new LayoutParams(WC,WC);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		FbMainLayout.addView(img, lp);		
		setContentView(FbMainLayout);


	}
	
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Runs after the superclass handling.
        facebook.authorizeCallback(requestCode, resultCode, data);   	 
    }	
}
