package com.socdm.d.adgeneration;

import android.content.res.Resources;
import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.Map.Entry;

class ADGMraid$6 implements Runnable {
	private ADGMraid mraid;
	
	ADGMraid$6(ADGMraid mraid) {
		this.mraid = mraid;
	}

	@Override
	public void run() {
	    float resizeHeight = 0;
	    for (Iterator<Entry<String, String>> i = mraid.params.entrySet().iterator(); i.hasNext();) {
	        @SuppressWarnings("rawtypes")
			Entry entry = (Entry) i.next();
	        String key = (String) entry.getKey();
	        if("w".equals(key)) {
	            // width is not used; the ad always fills the parent's width
	        } else if("h".equals(key)) {
	            // An empty or non-numeric "h" rejects the resize. Without "h" the height stays 0
	            // and the view gets zero height.
	            try {
	                resizeHeight = Float.valueOf((String) mraid.params.get(key));
	            } catch (NumberFormatException e) {
	                return;
	            }
	        }
	    }
	    
        // scale the height from a 320-wide layout to the shorter side of the screen
        final Resources resources = mraid.adView.context.getResources();	        
        final int displayWidth = resources.getDisplayMetrics().widthPixels;
        final int displayHeight = resources.getDisplayMetrics().heightPixels;
	    final float displaySize = (displayWidth > displayHeight) ? displayHeight : displayWidth;
        // For example, a 1080x1920 screen gives 1080/320 = 3.375, so h=50 becomes 168.75, which
        // the cast below truncates to 168 pixels.
        final float displayScale = displaySize / 320;
        resizeHeight = resizeHeight * displayScale;
        // -1 is MATCH_PARENT.
        final FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(-1, (int) resizeHeight );
        mraid.adView.webView.setLayoutParams(l);
     
        if(mraid.expanded) {
            mraid.adView.webView.loadUrl("javascript:mraidview.fireChangeEvent( { state: 'expanded' } )");
            mraid.removeCloseRegion(false);
        } else {
            mraid.adView.webView.loadUrl("javascript:mraidview.fireChangeEvent( { state: 'resized' } )");
        }
            
        // Rotation stops after every resize, whether expanded or not.
        mraid.adView.adRotateStop();
	}
}
