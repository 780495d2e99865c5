/*
 * Builds and runs an info screen inside the AppMain activity: it inflates the info layout, sizes
 * every view from a 320-unit-wide design scaled by screen width, and stores the views in static
 * PartsSet fields. onCreate reads the display size, then onResume releases other screens'
 * resources, lays out views in initview and attaches touch handling in initButtons. That order
 * matters because the listeners bind to views that initview stores. A grid of app icons shows an
 * overlay per app chosen from PartsSet installed flags. Tapping an icon launches that app by
 * explicit intent or opens its store page, and the header buttons open social pages.
 */
package com.velvavan.ZombieBooth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Not an Activity itself: it borrows AppMain for the content view, resources and intent launching,
 * so its lifecycle-named methods run only when called from within this class.
 */
public class InfoAct{

    /**
     * Host activity; every setContentView, findViewById, showDialog and startActivity call goes
     * through it.
     */
    AppMain appMain = null;
    
    /**
     * Same object as appMain, held as a plain Context.
     */
    Context ctxt=null;
    
    int bmpWidth,bmpHeight;

    /**
     * Display size in pixels, read in onCreate; screenWidth/320 gives the scale factor baserat
     * used by every layout method, so a 720-pixel width maps each design unit to 2.25 pixels.
     */
    float screenWidth;
    float screenHeight;

    /**
     * Icon cell size in design units; updateIconView reassigns it before appLayoutInstalled reads
     * it to size the installed overlay.
     */
    private float appIconSize=80.f;
    
    // app index per icon slot
    private int [] orderdIndex={
            1,
            0,
            2,
            3,
            4,
    };
    
    private boolean aa_exists=false;
    private boolean hb_exists=false;
    
    /**
     * Construction immediately runs onCreate, so creating an InfoAct replaces AppMain's current
     * content view with the info layout.
     */
    public InfoAct(AppMain appMain){
        this.appMain=appMain;
        ctxt=appMain;
    	onCreate();
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // onCreate
    //////////////////////////////////////////////////////////////////////////////////////////    
    /** Called on construction and on reload. */
    public void onCreate() {
        // Stores 19 in the shared PartsSet.currIntent, then inflates the layout; setContentView
        // must come before initview, whose findViewById calls look up ids in this layout.
        PartsSet.currIntent=19;
        appMain.setContentView(R.layout.info);        

        Display display = appMain.getWindowManager().getDefaultDisplay();
        
        // Read here, before onResume, because every layout step divides screenWidth by 320 and the
        // apps strip is placed from screenHeight.
        screenWidth=display.getWidth();
        screenHeight=display.getHeight();
        
        onResume();
    }
    
    /**
     * Repeats the full onCreate path: the layout is inflated again, fresh icon views are created
     * over the old PartsSet entries, and listeners are attached anew.
     */
    public void reload(){
    	onCreate();
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // onPause
    //////////////////////////////////////////////////////////////////////////////////////////
    private void onPause() {
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // onResume
    //////////////////////////////////////////////////////////////////////////////////////////
    private void onResume(){
    	// Frees start-screen bitmaps and the gallery list view before building this screen; the
    	// same two calls follow each app launch in initButtons.
    	PartsSet.releaseStartActBmps();
        PartsSet.releaseGalleryListView();
        
        // initview must run first: initButtons attaches listeners to the buttons and icon views
        // that initview stores in PartsSet.
        initview();
        
        initButtons();
    } 

    ////////////////////////////////////////////////////////////////////////////////////////
    //    initview
    ////////////////////////////////////////////////////////////////////////////////////////
	private void initview(){

	    // Design coordinates assume a 320-unit-wide screen; multiplying by baserat converts them
	    // to pixels, e.g. 181 units become about 407 pixels at 720 pixels width.
	    float basescale=320.f;
		float baserat=screenWidth/basescale;
		
        PartsSet.infoTopbar=(RelativeLayout) appMain.findViewById(R.id.infoview_topbar);
        
        PartsSet.infoAppsBase=(RelativeLayout) appMain.findViewById(R.id.infoview_apps_base);
        
        // Backs the apps strip with the bar drawable through the shared
        // PartsSet.commonInfoAppsbarBmp, at 181 design units tall.
        Tools.setBackgroundToRelativeLayoutVertLong(
        		PartsSet.commonInfoAppsbarBmp,
                R.drawable.bar_info_apps, 
                appMain,
                181.f*baserat,
                R.id.infoview_apps_base);

        // Builds one container per app slot up to PartsSet.appsNum, each a RelativeLayout holding
        // the icon with an overlay on top; the slot's orderdIndex value picks the icon drawable,
        // and any value past 3 falls to the last one.
        for(int i=0;i<PartsSet.appsNum; i++){
        	int rid=0;
        	int oind=orderdIndex[i];
        	if(oind==0){
        		rid=R.drawable.icon_aa_start;
        	}else if(oind==1){
        		rid=R.drawable.icon_hb_start;
        	}else if(oind==2){
        		rid=R.drawable.icon_vb_start;
        	}else if(oind==3){
        		rid=R.drawable.icon_hf_start;
        	}else{
        		rid=R.drawable.icon_mb_start;
        	}
	        
        	// Containers get no layout params here; updateIconView positions them in the 4x2 grid
        	// afterwards.
        	PartsSet.infoBases[i]=new RelativeLayout(appMain);
        	PartsSet.infoBases[i].setPadding(0,0,0,0);
        	
	        PartsSet.infoBtns[i]=new ImageView(appMain);
	        PartsSet.infoBtns[i].setPadding(0,0,0,0);
	        // Clearing the background leaves only the icon drawable visible; the overlay is
	        // treated the same way.
	        PartsSet.infoBtns[i].setBackgroundResource(0);
	        PartsSet.infoBtns[i].setImageResource(rid);
	        
	        PartsSet.infoOverlays[i]=new ImageView(appMain);
	        PartsSet.infoOverlays[i].setPadding(0,0,0,0);
	        PartsSet.infoOverlays[i].setBackgroundResource(0);
	        
	        PartsSet.infoBtns[i].setClickable(true);
	        // The overlay is added after the icon and so drawn above it; being non-clickable it
	        // does not consume touches, which pass on to the icon's listener beneath.
	        PartsSet.infoOverlays[i].setClickable(false);
	        
	        PartsSet.infoBtns[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
	        PartsSet.infoOverlays[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
	        
	        PartsSet.infoBases[i].addView(PartsSet.infoBtns[i]);
	        PartsSet.infoBases[i].addView(PartsSet.infoOverlays[i]);
	        
	        PartsSet.infoAppsBase.addView(PartsSet.infoBases[i]);
        }
        
        // Fills the rest of the 8-cell grid with empty photo frames; with five apps this makes
        // three, which updateIconView places in cells 3, 6 and 7.
        for(int i=0;i<8-PartsSet.appsNum; i++){
	        PartsSet.infoDummies[i]=new RelativeLayout(appMain);
	        PartsSet.infoDummies[i].setBackgroundResource(0);
	        
	        ImageView iv=new ImageView(appMain);
	        
    		// Insets the frame image by 8 units left and right, 7 on top and 9 at the bottom,
    		// scaled to pixels.
    		int left=(int)(8.f*baserat);
    		int right=(int)(8.f*baserat);
    		int top=(int)(7.f*baserat);
    		int bottom=(int)(9.f*baserat);
	        iv.setPadding(left,top,right,bottom);
	        iv.setImageResource(R.drawable.border_photo);
	        
	        PartsSet.infoDummies[i].addView(iv);
	        PartsSet.infoAppsBase.addView(PartsSet.infoDummies[i]);
        }
	
        // Background for the whole info root view, sized against the full screen height.
        Tools.setBackgroundToRelativeLayoutVertLong(appMain,screenHeight,R.id.info);
        
        // Header background at 50 design units tall, the same height lptopbar gives the bar below.
        Tools.setBackgroundToRelativeLayoutVertLong(
        		PartsSet.commonTopbarBmp,
                R.drawable.header_bg, 
                appMain,
                50.f*baserat,
                R.id.infoview_topbar);
        
    	PartsSet.infoTopbarLogo=(ImageView) appMain.findViewById(R.id.infoview_topbar_logo);
    	PartsSet.infoTopbarLogo.setImageResource(R.drawable.logo_zb);
    	
    	// BACK
	    PartsSet.infoBackBtn=(Button)appMain.findViewById(R.id.infoview_back);
        PartsSet.infoBackBtn.setBackgroundResource(R.drawable.bt_back);
        
    	// FACEBOOK
	    PartsSet.infoFacebookBtn=(ImageButton)appMain.findViewById(R.id.infoview_facebook_btn);
	    // Background and icon come from separate drawables, so the press handlers in initButtons
	    // can swap only the background.
	    PartsSet.infoFacebookBtn.setBackgroundResource(R.drawable.bt);
	    PartsSet.infoFacebookBtn.setImageResource(R.drawable.facebook);
	    
    	// TWITTER
	    PartsSet.infoTwitterBtn=(ImageButton)appMain.findViewById(R.id.infoview_twitter_btn);
	    PartsSet.infoTwitterBtn.setBackgroundResource(R.drawable.bt);
	    PartsSet.infoTwitterBtn.setImageResource(R.drawable.twitter);
	    
    	// CREDITS
	    PartsSet.infoCreditsBase=(RelativeLayout)appMain.findViewById(R.id.infoview_credit_base);
	    PartsSet.infoCreditsBase.setBackgroundResource(R.drawable.bg_message);
	    
	    // ALSO BY
	    PartsSet.infoAlsoBy=(TextView)appMain.findViewById(R.id.infoview_also_by);
	    PartsSet.infoAlsoBy.setText("Also by Example Studio");
	    
	    // Runs before updateIconView at the end of this method, which reads the PartsSet installed
	    // flags to choose each overlay.
	    PartsSet.checkInstallationsNoCount(appMain);
	    
	    // top bar
        RelativeLayout.LayoutParams lptopbar= new RelativeLayout.LayoutParams(-1,-2);
        
		// Pins the header to the top left at full screen width and 50 design units high, e.g. 112
		// pixels at a 2.25 scale.
		lptopbar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lptopbar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lptopbar.width=(int)screenWidth;
		lptopbar.height=(int)(50.f*baserat);

        PartsSet.infoTopbar.setLayoutParams(lptopbar);
        
        // back button
        RelativeLayout.LayoutParams lpback = 
        	PartsSet.getRLLParams(
        			50.f,
        			30.f,
                    basescale,
        			screenWidth);
        
        // Back button is 50x30 design units, vertically centered in the header and 4 units from
        // its left edge.
        lpback.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpback.addRule(RelativeLayout.CENTER_VERTICAL);
        lpback.leftMargin=(int)(4.f*baserat);
        PartsSet.infoBackBtn.setLayoutParams(lpback);
        PartsSet.infoBackBtn.setGravity(Gravity.CENTER);
        
        // Text dims to half alpha while pressed and returns to opaque white on cancel or release;
        // only release closes the screen through dismissInfo. Returning false leaves the Button's
        // own touch handling running, so it keeps receiving the rest of the gesture.
        PartsSet.infoBackBtn.setOnTouchListener(new View.OnTouchListener(){
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                Button b=(Button)v;
                if (action == MotionEvent.ACTION_DOWN){
                	b.setTextColor(0x80ffffff);
                }else if (action == MotionEvent.ACTION_CANCEL){
                	b.setTextColor(0xffffffff);
                }else if (action == MotionEvent.ACTION_UP){
                	b.setTextColor(0xffffffff);
                	
                	appMain.dismissInfo();
                }
                return false;
            }
        });
        
        
        // logo
        RelativeLayout.LayoutParams lplogo = 
        	PartsSet.getRLLParams(
        			185.45454f,
        			36.f,
                    basescale,
        			screenWidth);
        
        // Logo sits centered both ways inside the header bar.
        lplogo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lplogo.addRule(RelativeLayout.CENTER_VERTICAL);
        PartsSet.infoTopbarLogo.setLayoutParams(lplogo);
        
        // facebook btn
    	float fb_tmar=64.f;
    	// Buttons stack from 64 design units down in 60-unit steps, putting Twitter at 124 and the
    	// credits box at 184.
    	float tw_tmar=fb_tmar+60.f;
    	float cr_tmar=fb_tmar+120.f;
        
        float sizew=220.f;
    	// Height keeps the 220:56 aspect ratio, so it equals 56 units.
    	float sizeh=sizew/220.f*56.f;
        RelativeLayout.LayoutParams lpfb = 
        	PartsSet.getRLLParams(sizew,sizeh,basescale,screenWidth);
        
        lpfb.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpfb.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpfb.topMargin=(int)(fb_tmar*baserat);
        PartsSet.infoFacebookBtn.setLayoutParams(lpfb);
        PartsSet.infoFacebookBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Vertical padding of 12 units shrinks the image inside the button; the touch listeners in
		// initButtons reapply this same padding after every background change.
		int bottom=(int)(12.f*baserat);
		int top=(int)(12.f*baserat);
		PartsSet.infoFacebookBtn.setPadding(0,top,0,bottom);
       
        
        // twitter btn
        RelativeLayout.LayoutParams lptw = 
        	PartsSet.getRLLParams(sizew,sizeh,basescale,screenWidth);
        
        lptw.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lptw.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lptw.topMargin=(int)(tw_tmar*baserat);
        PartsSet.infoTwitterBtn.setLayoutParams(lptw);
        PartsSet.infoTwitterBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Same 12-unit padding as the Facebook button, recomputed from baserat.
		bottom=(int)(12.f*baserat);
		top=(int)(12.f*baserat);
		PartsSet.infoTwitterBtn.setPadding(0,top,0,bottom);
        
        
        // credit
        RelativeLayout.LayoutParams lpcr = 
        	PartsSet.getRLLParams(302.f,144.f,basescale,screenWidth);
        // Credits box is 302x144 units, centered horizontally below the two buttons at 184 units.
        lpcr.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpcr.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpcr.topMargin=(int)(cr_tmar*baserat);
        PartsSet.infoCreditsBase.setLayoutParams(lpcr);
        
        // Inner padding of 24 units on the sides and 4 on top and bottom frames the credit text.
        int credit_right=(int)(24.f*baserat);
        int credit_topbottom=(int)(4.f*baserat);
        int credit_left=(int)(24.f*baserat);
        PartsSet.infoCreditsBase.setPadding(credit_left,credit_topbottom,credit_right,credit_topbottom);
        
        TextView tv_credit=(TextView) appMain.findViewById(R.id.infoview_credit_credit);
        TextView tv_director=(TextView) appMain.findViewById(R.id.infoview_credit_director);
        TextView tv_designer=(TextView) appMain.findViewById(R.id.infoview_credit_designer);
        TextView tv_programmer=(TextView) appMain.findViewById(R.id.infoview_credit_programmer);
        TextView tv_ken1=(TextView) appMain.findViewById(R.id.infoview_credit_ken1);
        TextView tv_ken2=(TextView) appMain.findViewById(R.id.infoview_credit_ken2);
        TextView tv_terr1=(TextView) appMain.findViewById(R.id.infoview_credit_terr1);
        TextView tv_terr2=(TextView) appMain.findViewById(R.id.infoview_credit_terr2);
        
        // Heading and names are opaque white; the three role labels use alpha 0xa0, so they read
        // dimmer.
        tv_credit.setTextColor(0xffffffff);
        tv_director.setTextColor(0xa0ffffff);
        tv_designer.setTextColor(0xa0ffffff);
        tv_programmer.setTextColor(0xa0ffffff);
        tv_ken1.setTextColor(0xffffffff);
        tv_ken2.setTextColor(0xffffffff);
        tv_terr1.setTextColor(0xffffffff);
        tv_terr2.setTextColor(0xffffffff);
        
        tv_credit.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
        tv_director.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
        tv_designer.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
        tv_programmer.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
        tv_ken1.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
        tv_ken2.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
        tv_terr1.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
        tv_terr2.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
        
        // Text sizes are fixed values passed to setTextSize, which reads them as scaled pixels, so
        // unlike the margins they do not grow with baserat.
        float tsizel=18.f;
        float tsizem=15.f;
        
        tv_credit.setTextSize(tsizel);
        tv_director.setTextSize(tsizem);
        tv_designer.setTextSize(tsizem);
        tv_programmer.setTextSize(tsizem);
        tv_ken1.setTextSize(tsizem);
        tv_ken2.setTextSize(tsizem);
        tv_terr1.setTextSize(tsizem);
        tv_terr2.setTextSize(tsizem);
        
        tv_credit.setText("Credits");
        tv_director.setText("Director");
        tv_designer.setText("Designer");
        tv_programmer.setText("Programmer");
        tv_ken1.setText("Alex Morgan");
        tv_ken2.setText("Alex Morgan");
        tv_terr1.setText("Sam Rivera");
        tv_terr2.setText("Sam Rivera");
        
        RelativeLayout.LayoutParams lp_credit    = new RelativeLayout.LayoutParams(-2,-2);
        RelativeLayout.LayoutParams lp_director  = new RelativeLayout.LayoutParams(-2,-2);
        RelativeLayout.LayoutParams lp_designer  = new RelativeLayout.LayoutParams(-2,-2);
        RelativeLayout.LayoutParams lp_programmer= new RelativeLayout.LayoutParams(-2,-2);
        RelativeLayout.LayoutParams lp_ken1      = new RelativeLayout.LayoutParams(-2,-2);
        RelativeLayout.LayoutParams lp_ken2      = new RelativeLayout.LayoutParams(-2,-2);
        RelativeLayout.LayoutParams lp_terr1     = new RelativeLayout.LayoutParams(-2,-2);
        RelativeLayout.LayoutParams lp_terr2     = new RelativeLayout.LayoutParams(-2,-2);
        
        lp_credit.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_credit.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_credit.setLayoutParams(lp_credit);
        
        // director
        lp_director.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Role labels sit in the left column at 28, 82 and 107 units from the box's top.
        lp_director.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp_director.topMargin=(int)(28.f*baserat);
        tv_director.setLayoutParams(lp_director);
        
        // designer
        lp_designer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_designer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp_designer.topMargin=(int)(82.f*baserat);
        tv_designer.setLayoutParams(lp_designer);
        
        // programmer
        lp_programmer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_programmer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp_programmer.topMargin=(int)(107.f*baserat);
        tv_programmer.setLayoutParams(lp_programmer);
        
        // credited names
        lp_ken1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_ken1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp_ken2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_ken2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp_terr1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_terr1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp_terr2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_terr2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        // Names form a second column 115 units from the left. Each name shares the top margin of
        // its role label, except the second name under the director row, which sits 21 units lower
        // at 49.
        lp_ken1.leftMargin=(int)(115.f*baserat);
        lp_ken1.topMargin=lp_director.topMargin;
        tv_ken1.setLayoutParams(lp_ken1);
        
        lp_terr1.leftMargin=lp_ken1.leftMargin;
        lp_terr1.topMargin=lp_ken1.topMargin+(int)(21.f*baserat);
        tv_terr1.setLayoutParams(lp_terr1);
        
        lp_ken2.leftMargin=lp_ken1.leftMargin;
        lp_ken2.topMargin=lp_designer.topMargin;
        tv_ken2.setLayoutParams(lp_ken2);
        
        lp_terr2.leftMargin=lp_ken1.leftMargin;
        lp_terr2.topMargin=lp_programmer.topMargin;
        tv_terr2.setLayoutParams(lp_terr2);
        
        // alsoby
        RelativeLayout.LayoutParams lpal = new RelativeLayout.LayoutParams(-2,-2);
        lpal.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpal.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Also-by text is centered, 7 units below the top of its parent.
        lpal.topMargin=(int)(7.f*baserat);
        PartsSet.infoAlsoBy.setLayoutParams(lpal);
        
        
        // Runs last so the icon containers built above get their grid positions and overlays.
        updateIconView();
    }

	
    //////////////////////////////////////////////////////////////////////////////////////////
    // update installation bonus
    //////////////////////////////////////////////////////////////////////////////////////////
	public void processInstallationBonus(int mode){
		// Delegates to PartsSet with the host activity, then redraws the overlays so they match
		// the installed flags as they stand afterwards.
		PartsSet.processInstallationBonus(appMain);
		
        updateIconView();
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// update icon view
	////////////////////////////////////////////////////////////////////////////////////////		
	private void updateIconView(){
		float basescale=320.f;
		float baserat=screenWidth/basescale;
		
        // Each grid cell is 80 design units square, so four cells span the 320-unit width.
        final float app_icon_size=80.f;
        final float app_icon_inner_rat=0.7125f;
        final float app_icon_inner_size=app_icon_size*app_icon_inner_rat;
        final float app_icon_margin=(1.f-app_icon_inner_rat)*0.5f*app_icon_size;
        
        appIconSize=app_icon_size;
        
		RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(-1,-2);
	    blp.width=(int)screenWidth;
	    blp.height=(int)(191.f*baserat);
		// Places the apps strip 181 units above the bottom edge and 191 units tall.
		// (screenHeight/baserat-181)*baserat equals screenHeight-181*baserat, e.g. 1280-407.25
		// gives 872 pixels on a 720x1280 screen.
		blp.topMargin=(int)((screenHeight/baserat-181.f)*baserat);
	    blp.leftMargin=0;
	    PartsSet.infoAppsBase.setLayoutParams(blp);

        Log.e("INFO ACT UPDATE ICON VIEW","0");

	    // 4x2 grid: slots 3, 6 and 7 hold the dummy frames
	    int index0;
	    // Cells run row by row, four per row. Non-dummy cells 0-2 use containers 0-2 and cells 4-5
	    // use containers 3-4; orderdIndex then turns the container index into the app index that
	    // decides the installed flag and badge.
	    for(int i=0;i<8;i++){
            Log.e("INFO ACT UPDATE ICON VIEW","loop "+i);
	    	index0=0;
	    	int index=0;
	    	RelativeLayout base;
	    	boolean isdummy;
	    	if(i==3){
	    		isdummy=true;
	    		base=PartsSet.infoDummies[0];
	    	}else if(i==6){
	    		isdummy=true;
	    		base=PartsSet.infoDummies[1];
	    	}else if(i==7){
	    		isdummy=true;
	    		base=PartsSet.infoDummies[2];
	    	}else{
	    		isdummy=false;
	    		if(i<3){
	    			index0=i;
	    			base=PartsSet.infoBases[index0];
	    		}else{
		    		index0=i-1;
	    			base=PartsSet.infoBases[index0];
	    		}

	    		index=orderdIndex[index0];
	    	}

	    	// Cell position is column ix*80 units and row 80*iy plus a 25-unit top offset; cell 5
	    	// is column 1, row 1, so left 80 and top 105 units, or 180 and 236 pixels at a 2.25
	    	// scale.
	    	int ix=i%4;
	    	int iy=i/4;
	    	float fx=(float)ix*80.f;
	    	float fy=80.f*(float)iy+25.f;
	    	
		    RelativeLayout.LayoutParams lp=
		    	PartsSet.getRLLParams(
		    			app_icon_size,
		    			app_icon_size,
                         basescale,
		    		     screenWidth);
    	    
	        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        lp.topMargin=(int)(fy*baserat);
	        lp.leftMargin=(int)(fx*baserat);
	        base.setLayoutParams(lp);
	        
	        if(!isdummy){
		        boolean installed=false;
		        if(index==0){
		        	installed=PartsSet.AppInstalledAlienAvatari;
		        }else if(index==1){
		        	// Index 1 counts as installed when any one of its three flags is set, matching
		        	// the three launch targets tried in initButtons.
		        	if(
		        			PartsSet.AppInstalledHauntedBoothi||
		        			PartsSet.AppInstalledHauntedBoothFreei||
		        			PartsSet.AppInstalledHauntedBoothAUi
		        	){
		        		installed=true;
		        	}else{
		        		installed=false;
		        	}
		        }else if(index==2){
		        	installed=PartsSet.AppInstalledVampireBoothi;
		        }else if(index==3){
		        	installed=PartsSet.AppInstalledHourFace;
		        }else{
		        	installed=PartsSet.AppInstalledMustacheBooth;
		        }
		        // appLayoutInstalled gets only the container index, while appLayoutNotInstalled
		        // also gets the app index, which picks its badge.
		        if(installed){
	        		appLayoutInstalled(index0);
		        }else{
	        		appLayoutNotInstalled(index0,index);
		        }
	        };
	    }

        Log.e("INFO ACT UPDATE ICON VIEW","1");
		
	    // Icons fill their 80-unit container; the overlay keeps the params set by the two layout
	    // helpers.
	    for(int i=0;i<PartsSet.appsNum;i++){
	    	PartsSet.infoBtns[i].setLayoutParams(
		    		new RelativeLayout.LayoutParams(
		    				ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	    }

        Log.e("INFO ACT UPDATE ICON VIEW","2");
	}

	////////////////////////////////////////////////////////////////////
	// App Layout (installed)
	////////////////////////////////////////////////////////////////////
	private void appLayoutInstalled(int index){
		Log.e("APP LAYOUT INSTALLED","entered");

		float basescale=320.f;
		float baserat=screenWidth/basescale;
		PartsSet.infoOverlays[index].setImageResource(R.drawable.icon_red);
		Log.e("APP LAYOUT INSTALLED","iconOverlays set image done");
    	
    	// Overlay side is appIconSize*114/160 units, i.e. 57 units for an 80-unit cell, the same
    	// 0.7125 ratio as app_icon_inner_rat; at a 2.25 scale that gives 128 pixels, centered on
    	// the icon.
    	int wid=(int)(appIconSize*114.f/160.f*baserat);
    	RelativeLayout.LayoutParams ol = new RelativeLayout.LayoutParams(-2,-2);
    	ol.width=wid;
    	ol.height=wid;
    	ol.addRule(RelativeLayout.CENTER_HORIZONTAL);    	
    	ol.addRule(RelativeLayout.CENTER_VERTICAL);    	
    	
    	PartsSet.infoOverlays[index].setLayoutParams(ol);
	 }
	
	
	////////////////////////////////////////////////////////////////////
	// App Layout (Not installed)
	////////////////////////////////////////////////////////////////////
	private void appLayoutNotInstalled(int index, int orderdindex){
		Log.e("APP LAYOUT NOT INSTALLED","entered");
		final float basescale=320.f;
		final float baserat=screenWidth/basescale;
		
		final float iconwidth=27.f;
		final float iconheight=14.f;
		
		float iconposy=23.f;
		float lrmargin=4.5f;
		
		// Badge drawable by app index: 1 to 3 get one drawable, while 0, 4, 5 and any other value
		// keep the default set here.
		int rid=R.drawable.get;
		if(orderdindex==0){
			rid=R.drawable.get;
		}else if(orderdindex==1){
			rid=R.drawable.free;
		}else if(orderdindex==2){
			rid=R.drawable.free;
			
		}else if(orderdindex==3){
			rid=R.drawable.free;
			
		}else if(orderdindex==4){
			rid=R.drawable.get;
		}else if(orderdindex==5){
			rid=R.drawable.get;
		}
		
		PartsSet.infoOverlays[index].setImageResource(rid);
		
    	RelativeLayout.LayoutParams ol = new RelativeLayout.LayoutParams(-2,-2);
    	
    	// The 27x14-unit badge is pinned to the container's bottom right, 4.5 units in from the
    	// right and 23 up; at a 2.25 scale that is 60x31 pixels with margins of 10 and 51.
    	ol.width=(int)(iconwidth*baserat);
    	ol.height=(int)(iconheight*baserat);
    	
    	ol.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);    	
    	ol.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    	
    	ol.rightMargin=(int)(lrmargin*baserat);
    	ol.bottomMargin=(int)(iconposy*baserat);
    	
    	PartsSet.infoOverlays[index].setLayoutParams(ol);
	}	
	
	
	////////////////////////////////////////////////////////////////////////////////////////
	// init buttons for press icon
	////////////////////////////////////////////////////////////////////////////////////////
	private void initButtons(){
		// Pressed state swaps the background drawable. Padding is reapplied after each swap
		// because setting a background resource can replace the view's padding with the drawable's
		// own. Release opens the Facebook page, and returning false lets the ImageButton's own
		// handling continue.
		PartsSet.infoFacebookBtn.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

        		float baserat=screenWidth/320.f;
                ImageView iv=(ImageView)v;
                
                int action = event.getAction();
                
                if (action == MotionEvent.ACTION_DOWN){
                	iv.setBackgroundResource(R.drawable.bt_red_on);

            		int bottom=(int)(12.f*baserat);
            		int top=(int)(12.f*baserat);
            		iv.setPadding(0,top,0,bottom);
                }else if (action == MotionEvent.ACTION_CANCEL){
                	iv.setBackgroundResource(R.drawable.bt);
                	
            		int bottom=(int)(12.f*baserat);
            		int top=(int)(12.f*baserat);
                	iv.setPadding(0,top,0,bottom);
                }else if (action == MotionEvent.ACTION_UP){
                	iv.setBackgroundResource(R.drawable.bt);
                	
            		int bottom=(int)(12.f*baserat);
            		int top=(int)(12.f*baserat);
                	iv.setPadding(0,top,0,bottom);
                	
                	gotoFacebookWeb();
                }
                return false;
            }
		});
		
		// Same press handling as the Facebook button, opening the Twitter page on release.
		PartsSet.infoTwitterBtn.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

        		float baserat=screenWidth/320.f;
                ImageView iv=(ImageView)v;
                
                int action = event.getAction();
                
                if (action == MotionEvent.ACTION_DOWN){
                	iv.setBackgroundResource(R.drawable.bt_red_on);

            		int bottom=(int)(12.f*baserat);
            		int top=(int)(12.f*baserat);
            		iv.setPadding(0,top,0,bottom);
                }else if (action == MotionEvent.ACTION_CANCEL){
                	iv.setBackgroundResource(R.drawable.bt);
                	
            		int bottom=(int)(12.f*baserat);
            		int top=(int)(12.f*baserat);
                	iv.setPadding(0,top,0,bottom);
                }else if (action == MotionEvent.ACTION_UP){
                	iv.setBackgroundResource(R.drawable.bt);
                	
            		int bottom=(int)(12.f*baserat);
            		int top=(int)(12.f*baserat);
                	iv.setPadding(0,top,0,bottom);
                	
                	gotoTwitterWeb();
                }
                return false;
            }
		});
		
		for(int i=0;i<PartsSet.appsNum;i++){
			// The tag stores the app index from orderdIndex, not the slot, so the listener
			// branches on the app whatever cell it sits in; e.g. slot 0 carries index 1.
			PartsSet.infoBtns[i].setTag(orderdIndex[i]);
			
			PartsSet.infoBtns[i].setOnTouchListener(
    			new View.OnTouchListener(){
    			    @Override
    			    public boolean onTouch(View v, MotionEvent event) {
    			        ImageView iv=(ImageView)v;
    			        int index=(Integer)iv.getTag();

    			        int action = event.getAction();
    			        if (action == MotionEvent.ACTION_DOWN){
    			        	// Alpha 64 of 255 dims the icon while pressed; cancel and release
    			        	// restore full opacity.
    			        	iv.setAlpha(64);
    			        }else if (MotionEvent.ACTION_CANCEL == action){
    			        	iv.setAlpha(255);
    			        }else if (MotionEvent.ACTION_UP == action){
    			        	iv.setAlpha(255);
    			        	
    			        	// For each app, if its installed flag is set, this launches its main
    			        	// class by explicit component and releases the shared bitmaps.
    			        	// Otherwise, while PartsSet.justAfterInstallation is set, it shows
    			        	// that app's dialog id; if not, it clears the flag and opens the app's
    			        	// store page.
    			        	if(index==0){
				        		String pkgname="com.velvavan.PhotoAvatarAU";
				        		String intentname=pkgname+".AppMain";
				        		
				        		Intent intent=new Intent();
				        		if(PartsSet.AppInstalledAlienAvatari){
				        			intent.setClassName(pkgname,intentname);
				        			
				        			appMain.startActivity(intent);
                                    PartsSet.releaseStartActBmps();
                                    PartsSet.releaseGalleryListView();
				        		}else{
				        			if(PartsSet.justAfterInstallation){
				        				appMain.showDialog(429);
				        			}else{
				        				PartsSet.AppInstalledAlienAvatari=false;
				        				gotoAAWebsite();
				        			}
				        		}
				        	}else if(index==1){
				        		// Index 1 tries three packages in turn, each guarded by its own
				        		// installed flag. The second and third launches catch
				        		// ActivityNotFoundException and fall back to gotoHBFreeWebsite,
				        		// which is also the last resort when none is installed.
				        		String pkgname="com.velvavan.HauntedFaceAUOne";
				        		String intentname=pkgname+".AppMain";

				        		Intent intent=new Intent();
				        		if(PartsSet.AppInstalledHauntedBoothAUi){
				        			intent.setClassName(pkgname,intentname);
				        			
				        			appMain.startActivity(intent);
                                    PartsSet.releaseStartActBmps();
                                    PartsSet.releaseGalleryListView();
				        		}else{
				        			pkgname="com.velvavan.HauntedFace";
				        			intentname=pkgname+".AppMain";
				        			if(PartsSet.AppInstalledHauntedBoothi){
					        			intent.setClassName(pkgname,intentname);
					        			
					        		    try{
					        		    	appMain.startActivity(intent);
					        		    }catch(ActivityNotFoundException e){
					        		    	gotoHBFreeWebsite();
					        		    }
                                        // Release runs after either outcome of the try, including
                                        // the store-page fallback.
                                        PartsSet.releaseStartActBmps();
                                        PartsSet.releaseGalleryListView();
				        			}else{
				        				pkgname="com.velvavan.HauntedFaceFree";
				        				intentname=pkgname+".AppMain";
				        		    	if(PartsSet.AppInstalledHauntedBoothFreei){
				        		    		PartsSet.AppInstalledHauntedBoothFreei=true;
				        		    		intent.setClassName(pkgname,intentname);

				        		    		try{
				        		    			appMain.startActivity(intent);
				        		    		}catch(ActivityNotFoundException e){
				        		    			gotoHBFreeWebsite();
				        		    		}
                                            PartsSet.releaseStartActBmps();
                                            PartsSet.releaseGalleryListView();
				        		    	}else{
				        		    		PartsSet.AppInstalledHauntedBoothFreei=false;
					        				if(PartsSet.justAfterInstallation){
					        					appMain.showDialog(430);
					        				}else{
					        					gotoHBFreeWebsite();
					        				}
				        		    	}
				        			}
				        		}
				        	}else if(index==2){
				        		String pkgname="com.velvavan.VampireBooth";
				        		String intentname=pkgname+".AppMain";

				        		Intent intent=new Intent();
				        		if(PartsSet.AppInstalledVampireBoothi){
				        			intent.setClassName(pkgname,intentname);
				        			appMain.startActivity(intent);
                                    PartsSet.releaseStartActBmps();
                                    PartsSet.releaseGalleryListView();
				        		}else{
				        			if(PartsSet.justAfterInstallation){
				        				appMain.showDialog(432);
				        			}else{
				        				PartsSet.AppInstalledVampireBoothi=false;
				        				gotoVBWebsite();
				        			}
				        		}
				        	}else if(index==3){
				        		String pkgname="com.velvavan.HourFace";
				        		// This target's class name uses a different suffix from the other
				        		// apps.
				        		String intentname=pkgname+".HourFace";

				        		Intent intent=new Intent();
				        		if(PartsSet.AppInstalledHourFace){
				        			intent.setClassName(pkgname,intentname);
				        			appMain.startActivity(intent);
                                    PartsSet.releaseStartActBmps();
                                    PartsSet.releaseGalleryListView();
				        		}else{
				        			if(PartsSet.justAfterInstallation){
				        				appMain.showDialog(604);
				        			}else{
				        				PartsSet.AppInstalledHourFace=false;
				        				gotoHFWebsite();
				        			}
				        		}
				        	}else{
				        		String pkgname="com.velvavan.MustacheBooth";
				        		String intentname=pkgname+".AppMain";

				        		Intent intent=new Intent();
				        		if(PartsSet.AppInstalledMustacheBooth){
				        			intent.setClassName(pkgname,intentname);
				        			appMain.startActivity(intent);
                                    PartsSet.releaseStartActBmps();
                                    PartsSet.releaseGalleryListView();
				        		}else{
				        			if(PartsSet.justAfterInstallation){
				        				appMain.showDialog(606);
				        			}else{
				        				PartsSet.AppInstalledMustacheBooth=false;
				        				gotoMBWebsite();
				        			}
				        		}
				        	}
    			        }
    			        return false;
    			    }
    			}
    		);
		}
		
	}

	
	/**
	 * Opens the page through an ACTION_VIEW intent, so whichever installed app handles the URL
	 * shows it.
	 */
	private void gotoFacebookWeb(){
		String urlstr="https://www.facebook.com/ExampleBooth";
		Intent bintent = new Intent(
			"android.intent.action.VIEW",
			Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
	
	private void gotoTwitterWeb(){
		String urlstr="https://twitter.com/ExampleBooth";
		Intent bintent = new Intent(
			"android.intent.action.VIEW",
			Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
	
	/**
	 * Store helpers build market: scheme URIs naming a package, which a store app resolves to that
	 * package's details page.
	 */
	private void gotoAAWebsite(){
		String urlstr="market://details?id=com.velvavan.PhotoAvatarAU";
		Intent bintent = new Intent(
			"android.intent.action.VIEW",Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
	private void gotoVBWebsite(){
		String urlstr="market://details?id=com.velvavan.VampireBooth";
		Intent bintent = new Intent(
			"android.intent.action.VIEW",Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
	private void gotoHBWebsite(){
		String urlstr="market://details?id=com.velvavan.HauntedFace";
		Intent bintent = new Intent(
			"android.intent.action.VIEW",Uri.parse(urlstr));
		appMain.startActivity(bintent);		
	}
	private void gotoHBFreeWebsite(){		
		String urlstr="market://details?id=com.velvavan.HauntedFaceFree";
		Intent bintent = new Intent(
			"android.intent.action.VIEW",Uri.parse(urlstr));
		appMain.startActivity(bintent);		
	}
	private void gotoHFWebsite(){		
		String urlstr="market://details?id=com.velvavan.HourFace";
		Intent bintent = new Intent(
			"android.intent.action.VIEW",Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
	private void gotoMBWebsite(){
		String urlstr="market://details?id=com.velvavan.MustacheBooth";
		Intent bintent = new Intent(
			"android.intent.action.VIEW",Uri.parse(urlstr));
		appMain.startActivity(bintent);		
	}
	
}
