/*
 * Runs the start screen of the host activity. It inflates the start layout and stores its widgets
 * in the static PartsSet holder. It sizes each part from a 320-unit-wide design and attaches touch
 * handlers. The constructor and reload call onCreate, which measures the display, prepares the
 * present sound, and then calls onResume. onResume builds the per-slot icon and present views,
 * checks hourly, daily and install bonuses, and then runs alignParts and initClicks in that order,
 * because the handlers need the views that alignParts looks up and sizes. Tapping a present
 * credits coins or viruses in PartsSet and fades in a bonus panel that closes on a tap; tapping an
 * app icon launches that package or opens its store page through AppMain.
 */
package com.velvavan.ZombieBooth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

// スタート画面処理クラス
public class StartAct {
	private Handler             mHandler          = null;
	/**
	 * When true, appLayoutInstalled and appLayoutNotInstalled take their scale from screen height
	 * over 480 instead of screen width over 320.
	 */
	private boolean             dispIsLong        = false;

	// 表示位置ごとのアプリindex
	private int[]				orderdIndex = {1,0,2,3,4};

	/**
	 * The host activity, used for view lookups, setting the content view, dialogs and starting
	 * other activities. ctxt and appMain refer to the same object.
	 */
	private Activity            thisAsSender   = null; 

	/**
	 * The same sender cast to AppMain, so the bonus, store and screen-switch methods of the host
	 * can be called directly.
	 */
	AppMain appMain = null;
	
    /**
     * A single clip played whenever any present is tapped. Each play site checks for null, because
     * MediaPlayer.create returns null when the player cannot be built.
     */
    private MediaPlayer presentSound = null;
	
	/**
	 * False while onCreate rebuilds the screen. It becomes true near the end of alignParts, once
	 * the bars, slots and overlays have their layout, just before the last overlay refresh.
	 */
	public boolean viewInitialized = false;
	
	//ボーナス表示用のレイアウト
	private RelativeLayout bonusLayout = null;
	/**
	 * Coin row and virus row inside bonusLayout. Either one may be null, depending on the mode
	 * passed to showBonusView, and dismissBonusView checks each one before detaching it.
	 */
	private RelativeLayout bonusLayout0 = null;
	private RelativeLayout bonusLayout1 = null;

	//インストールボーナス表示用のレイアウト
	private RelativeLayout ibonusLayout = null;
	/**
	 * Coin and virus rows of the installation panel. Unlike the time panel,
	 * showInstallationBonusView builds both rows every time.
	 */
	private RelativeLayout ibonusLayout0 = null;
	private RelativeLayout ibonusLayout1 = null;
	private RelativeLayout ibonusLayout2 = null;
	
	/**
	 * Pixel size of the default display, read in onCreate. Every layout method derives baserat as
	 * screenWidth/320. On a 480-pixel-wide screen that is 1.5, so a 50-unit design height becomes
	 * 75 pixels.
	 */
	private float screenHeight;
	private float screenWidth;
	
	// アプリバー背景
	private ImageView appsBottomBg = null;
	
	// アプリアイコンベースのレイアウト
	private RelativeLayout.LayoutParams[] appsBaseLayout = new RelativeLayout.LayoutParams[PartsSet.appsNum];
	
	private Activity ctxt = null;
	
	// 初期化関連
	public StartAct(Activity sender){
		// The activity is stored before onCreate runs, because onCreate and everything it reaches
		// use these fields at once.
		thisAsSender = sender;
		ctxt = sender;
		
		// Throws ClassCastException if the sender is not an AppMain. The bonus, navigation and
		// store calls below depend on AppMain methods.
		appMain = (AppMain)sender;
		// Building the screen in the constructor means that creating a StartAct immediately
		// replaces the activity's content view with the start layout.
		onCreate();
	}
	/**
	 * Rebuilds the screen in place by running onCreate again. That sets a fresh content view, a
	 * new sound player and new PartsSet view references.
	 */
	public void reload ()
	{
		onCreate ();
	}
	/**
	 * Releases gallery and start-screen bitmaps only when PartsSet.nextIntent is 0; any other
	 * value leaves them held. onResume sets nextIntent back to 0 each time the screen is built.
	 */
	private void onPause(){
		if (PartsSet.nextIntent == 0) {
			PartsSet.releaseGalleryListView();
			PartsSet.releaseStartActBmps();
		}
	}
	/**
	 * Releases the bitmaps and data held for the other screens and logs memory around a collection
	 * request. It then repopulates PartsSet with this layout's views, builds the slot and present
	 * views, checks bonuses, lays everything out and attaches the handlers.
	 */
	private void onResume(){
		// Reset here so that a later onPause releases the start-screen bitmaps unless something
		// sets nextIntent again before then.
		PartsSet.nextIntent = 0;
		
		PartsSet.releaseDispBitmap();
		PartsSet.releaseCameraBitmap();
		PartsSet.releaseConfirmBitmap();
		PartsSet.releaseImageInput();
		PartsSet.releaseInfo();
		
		Log.e("START ACT onResume","startAct.onResume");
		Tools.showMemInfo();
		// System.gc is only a request to the VM. The two memory logs bracket that request.
		System.gc();
		Log.e("START ACT onResume","startAct.onResume after gc");
		Tools.showMemInfo();
		
        // The three bar containers come from the inflated layout. alignParts later replaces their
        // layout params with explicit sizes and margins.
        PartsSet.startTopbar = (RelativeLayout)thisAsSender.findViewById(R.id.start_topbar);
        PartsSet.startBtmbar = (RelativeLayout)thisAsSender.findViewById(R.id.start_btmbar);
        PartsSet.startAppsbar = (RelativeLayout)thisAsSender.findViewById(R.id.start_appsbar);
        
        PartsSet.startStartButton = (ImageButton)thisAsSender.findViewById(R.id.start_start_btn);
        PartsSet.startAddButton = (ImageButton)thisAsSender.findViewById(R.id.start_add_btn);

        // The content view of the horizontal scroller. Present buttons and, later, the icon slot
        // containers are added to it as children.
        PartsSet.startIconsBase = (RelativeLayout)thisAsSender.findViewById(R.id.start_icons_scroll_content);
		PartsSet.startIconsScrollView = (HorizontalScrollView)thisAsSender.findViewById(R.id.start_icons_scroll);

        PartsSet.startIconTitleBase = (RelativeLayout)thisAsSender.findViewById(R.id.start_icon_title_base);
		// One empty container per display slot. Each one later receives an icon and an overlay,
		// and alignParts adds it to the scroll content.
		for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
			RelativeLayout rl = new RelativeLayout(thisAsSender);
			rl.setPadding(0,0,0,0);
			PartsSet.startIconBases[i] = rl;
		}
		
		// インストールボーナス表示
		for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
			ImageButton ib = new ImageButton(thisAsSender);
			ib.setPadding(0,0,0,0);
			ib.setVisibility(View.INVISIBLE);
			ib.setBackgroundColor(0);
			
			PartsSet.startPresentInstallApp[i] = ib;
			
			ib.setImageResource(R.drawable.present);

			PartsSet.startIconsBase.addView(ib);
		}
		// 時間ボーナス表示
		for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
			ImageButton ib = new ImageButton(thisAsSender);
			ib.setPadding(0,0,0,0);
			ib.setVisibility(View.INVISIBLE);
			ib.setBackgroundColor(0);
			
			ib.setImageResource(R.drawable.present);
			
			PartsSet.startPresentTimeApp[i] = ib;
			
			PartsSet.startIconsBase.addView(ib);
		}
		
		// Mode 0 only asks PartsSet to process installation bonuses. The label and overlay refresh
		// of mode 1 cannot run yet, because alignParts has not yet assigned this layout's label
		// and slot params.
		processInstallationBonus(0);
		
		// Has to run after both present arrays are filled, because it may make buttons visible and
		// set their layout params.
		checkStartBonus();
	
		PartsSet.startIconTitle = (ImageView)thisAsSender.findViewById(R.id.start_icon_title);

		for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
			ImageView iv = new ImageView(thisAsSender);
			iv.setPadding(0,0,0,0);
			// The icon is clickable so that its onTouchEvent consumes ACTION_DOWN. Otherwise the
			// listener attached in initClicks, which returns false, would not receive the later UP
			// event.
			iv.setClickable(true);
			
			iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			
			PartsSet.startIcons[i] = iv;
		}
		
		PartsSet.startLargeIcon = (ImageView)thisAsSender.findViewById(R.id.start_large_icon);

		PartsSet.startVirusBase = (ImageView)thisAsSender.findViewById(R.id.start_virus_base);

		
		// One overlay per slot. It is added after its icon, so it draws on top, and alignParts
		// disables it so that taps fall through to the icon.
		for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
			ImageView iv = new ImageView(thisAsSender);
			iv.setPadding(0,0,0,0);
			
			PartsSet.startIconOvlys[i] = iv;
		}
		

		for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
			// The add order matters: the icon goes first and the overlay second, so the overlay
			// badge is drawn over the icon.
			PartsSet.startIconBases[i].addView(PartsSet.startIcons[i]);
			PartsSet.startIconBases[i].addView(PartsSet.startIconOvlys[i]);
		}
		
		PartsSet.startInfoBtn = (ImageButton)thisAsSender.findViewById(R.id.start_info_btn);
		PartsSet.startGalleryIconBase = (RelativeLayout)thisAsSender.findViewById(R.id.start_gallery_icon_base);
		PartsSet.startGalleryIcon = (ImageView)thisAsSender.findViewById(R.id.start_gallery_icon);

		// 常にリサイズ・アライン
		alignParts();
	
		// クリックのハンドリング設定
		initClicks();
	}
	private void onCreate(){
		// Cleared first, so anything that reads it during the rebuild treats the screen as not
		// ready until alignParts finishes.
		viewInitialized = false;
		
		PartsSet.currIntent = 2;
		
        // Replaces the whole content view, so every findViewById that follows resolves against the
        // freshly inflated start layout.
        thisAsSender.setContentView(R.layout.start);

		DisplayMetrics dm = new DisplayMetrics();
        thisAsSender.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Display display = thisAsSender.getWindowManager().getDefaultDisplay(); 
        
        // Display pixel size. It has to be read before onResume runs, because every scale factor
        // in this class is derived from it.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        
        mHandler = new Handler();

        // A reload creates the player again, so the one from the last load is released.
        if( presentSound != null ){
        	presentSound.release();
        }
        // MediaPlayer.create prepares the clip synchronously and returns null on failure. The play
        // sites guard against that null.
        presentSound = MediaPlayer.create(ctxt, R.raw.get_present);

        PartsSet.startPresentMaini = (ImageButton)thisAsSender.findViewById(R.id.start_present_main);
        // The main present starts hidden. checkStartBonus shows it when an hourly or daily flag is
        // set.
        PartsSet.startPresentMaini.setVisibility(View.INVISIBLE);
        
        // The one-time flag is cleared right after the dialog is requested, so a later reload or
        // rebuild does not request it again.
        if( PartsSet.startupInstructionVirus ){
	        thisAsSender.showDialog(437);
	        PartsSet.startupInstructionVirus = false;
        }
        
        // Runs last, because onResume and alignParts need the screen size, the sound player and
        // the main present button set above.
        onResume();
	}
	
	
	/**
	 * Any mode other than 1 skips the view refresh. A caller that passes 1 must do so only after
	 * alignParts has assigned the virus label and the slot layout params; otherwise the refresh
	 * works on missing or stale views.
	 */
	public void processInstallationBonus (int mode)
	{
		PartsSet.processInstallationBonus (appMain);
		if (mode == 1) updateVirusAndIconView ();
	}

	private void updateVirusAndIconView ()
	{
		// Refreshes the count text first, then the overlays of each slot.
		updateVirusLabel ();
		updateIconView ();
	}
	/**
	 * Shows the word Infinity when the count is unlimited; otherwise it shows the decimal count,
	 * so Virus 7 shows 7. PartsSet.startBloodLabel must already refer to this layout's label,
	 * which alignParts assigns.
	 */
	public void updateVirusLabel ()
	{
		String labelstr;
		if( PartsSet.VirusInfinite){
			labelstr = "Infinity";
		}else{
			labelstr = "" + PartsSet.Virus;
		}
		PartsSet.startBloodLabel.setGravity(Gravity.CENTER);
		PartsSet.startBloodLabel.setText(labelstr);
	}
	/**
	 * Walks the display slots and maps each one to an app index through orderdIndex, then gives it
	 * the installed or not-installed overlay. With the order {1,0,2,3,4}, slot 0 shows app 1, slot
	 * 1 shows app 0, and slots 2 to 4 match their app index.
	 */
	private void updateIconView ()
	{
		//アイコン周りのレイアウト実施
		for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
			PartsSet.startIconBases[i].setPadding(0,0,0,0);
		}

		for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
			int ind = orderdIndex[i];
			boolean installed ;
			if( ind == 0 ){
				installed = PartsSet.AppInstalledAlienAvatari;
			}else if( ind == 1 ){
				// App index 1 counts as installed when any of its three package variants has been
				// detected.
				installed = (PartsSet.AppInstalledHauntedBoothAUi || PartsSet.AppInstalledHauntedBoothFreei || PartsSet.AppInstalledHauntedBoothi);
			}else if( ind == 2 ){
				installed = PartsSet.AppInstalledVampireBoothi;
			}else if( ind == 3 ){
				installed = PartsSet.AppInstalledHourFace;
			}else{
				// Every app index above 3 falls through to the last app's flag.
				installed = PartsSet.AppInstalledMustacheBooth;
			}
			// The slot index i selects which view to change. The app index ind only chooses the
			// not-installed badge image.
			if ( installed  ) {
				appLayoutInstalled(i);
			}else{
				appLayoutNotInstalled(i,ind);
			}
		}
	}
	
	/**
	 * Works in stages. On the very first startup the time bonuses are skipped. Otherwise the saved
	 * flags are loaded, new hourly and daily flags are granted, the flags are written back, and
	 * the main present is shown if either flag is set. After that, install bonuses are checked in
	 * every case, and each installed app's presents are shown.
	 */
	private void checkStartBonus ()
	{
		// ボーナスチェック
		if( !PartsSet.startupAtFirst ){
			// メインボーナスチェック
			PartsSet.checkTimeBonusStateMain (appMain);
			// アプリボーナスチェック
			for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
				PartsSet.checkTimeBonusStateApp (i ,appMain);
			}
			
			// Elapsed time since the last hourly grant, in milliseconds, against a one-hour
			// threshold of 3,600,000. A stamp 90 minutes old gives dt 5,400,000, which passes; the
			// stamp then moves to now, so the next grant needs another full hour.
			long curtime = System.currentTimeMillis();
			long dt = curtime - PartsSet.previousTimeMillis;
			long threst = 3600*1000;
			Log.e("BONUS",""+dt+" "+threst+" "+PartsSet.previousTimeMillis);
			// 1時間コイン
			if( dt>threst ){
				Log.e("BONUS","dt is over thres");
				// Hourly grants do not stack. The flags are booleans, so several missed hours
				// still produce a single present that pays once.
				PartsSet.previousTimeMillis = curtime;
				PartsSet.timeBonusStateMain[0] = true;
				// Here i is an app index, not a display slot. Only installed apps get their own
				// hourly flag, stored under timeBonusStateApp[i][0].
				for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
					boolean installed ;
					if( i == 0 ){
						installed = PartsSet.AppInstalledAlienAvatari;
					}else if( i == 1 ){
						installed = (PartsSet.AppInstalledHauntedBoothAUi || PartsSet.AppInstalledHauntedBoothFreei || PartsSet.AppInstalledHauntedBoothi);
					}else if( i == 2 ){
						installed = PartsSet.AppInstalledVampireBoothi;
					}else if( i == 3 ){
						installed = PartsSet.AppInstalledHourFace;
					}else{
						installed = PartsSet.AppInstalledMustacheBooth;
					}
					if ( installed  ) {
						PartsSet.timeBonusStateApp[i][0] = true;
					}
				}
			}
			// デイリーバイラス
			if( !PartsSet.VirusInfinite ){
				PartsSet.checkDate(thisAsSender);
				if( PartsSet.dateUpdated ){
					PartsSet.timeBonusStateMain[1] = true;
					for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
						boolean installed ;
						if( i == 0 ){
							installed = PartsSet.AppInstalledAlienAvatari;
						}else if( i == 1 ){
							installed = (PartsSet.AppInstalledHauntedBoothAUi || PartsSet.AppInstalledHauntedBoothFreei || PartsSet.AppInstalledHauntedBoothi);
						}else if( i == 2 ){
							installed = PartsSet.AppInstalledVampireBoothi;
						}else if( i == 3 ){
							installed = PartsSet.AppInstalledHourFace;
						}else{
							installed = PartsSet.AppInstalledMustacheBooth;
						}
						if ( installed  ) {
							PartsSet.timeBonusStateApp[i][1] = true;
						}
					}
					PartsSet.dateUpdated = false;
				}
			}
					
			// ステータスを更新
			PartsSet.updateTimeBonusStateMain(appMain);
			// Flags changed above are written back through the update calls before any present is
			// shown for them.
			for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
				PartsSet.updateTimeBonusStateApp(i ,appMain);
			}
			
			// 表示を更新
			if( PartsSet.timeBonusStateMain[0] || PartsSet.timeBonusStateMain[1]){
				setPresentMain(true);
			}
		}

		// インストールボーナスチェック
		for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
			// Install bonuses are checked even on the first startup, unlike the time bonuses
			// above.
			PartsSet.checkInstallBonusStateApp (i ,appMain);
		}
		// Only installed apps reach setPresentApp. Presents of apps that are not installed keep
		// the invisible state they were given when built.
		for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
			boolean installed ;
			if( i == 0 ){
				installed = PartsSet.AppInstalledAlienAvatari;
			}else if( i == 1 ){
				installed = (PartsSet.AppInstalledHauntedBoothAUi || PartsSet.AppInstalledHauntedBoothFreei || PartsSet.AppInstalledHauntedBoothi);
			}else if( i == 2 ){
				installed = PartsSet.AppInstalledVampireBoothi;
			}else if( i == 3 ){
				installed = PartsSet.AppInstalledHourFace;
			}else{
				installed = PartsSet.AppInstalledMustacheBooth;
			}
			if ( installed  ) {
				setPresentApp(i,true);
			}
		}
	}

    /**
     * Adds one virus, then passes the counts and the virus time stamp to PartsSet for saving. The
     * amount matches the +1 printed by the daily row of showBonusView.
     */
    private void addVirusPeriodic()
    {
    	PartsSet.Virus++;
    	PartsSet.updateBilledItemsState (thisAsSender);
    	// 新しい最後更新時刻をセーブ
    	PartsSet.updateVirusTimeStamp (thisAsSender);
    }
    
    /**
     * Adds 100 coins and passes the counts and the time stamp to PartsSet. showBonusView prints
     * +100 from its own literal, so a change here needs the same change there.
     */
    private void addCoinsPeriodic()
    {
    	int coininc = 100;

    	PartsSet.Coins += coininc;
    	PartsSet.updateBilledItemsState (thisAsSender);
    	PartsSet.updateTimeStamp (thisAsSender);
    }
    
    /**
     * The same 100-coin grant, used when an app's time present is tapped. It also stamps the time
     * through PartsSet.
     */
    private void addCoinsAppInstallPeriodic()
    {
    	int coininc = 100;

    	PartsSet.Coins += coininc;
    	PartsSet.updateBilledItemsState (thisAsSender);
    	PartsSet.updateTimeStamp (thisAsSender);
    }
    
    /**
     * Credits 1000 coins and 3 viruses, the amounts printed on the installation panel and the
     * install-request view. Unlike the periodic grants, it updates no time stamp.
     */
    private void addInstallationCoinsAndVirus()
    {
    	PartsSet.Coins += 1000;
    	PartsSet.Virus += 3;
    	PartsSet.updateBilledItemsState (appMain);
    }
    
    /**
     * Grants whatever main bonuses are flagged and picks the matching panel mode: 2 for both, 0
     * for coins, 1 for virus. It then clears both flags and writes them back, so a second tap
     * finds nothing. For example, hourly true and daily false gives 100 coins and mode 0.
     */
    private void presentPressedMain()
    {
    	if( presentSound != null ){
    		presentSound.start();
    	}
    	// Hidden before granting. An invisible view receives no touch events, so the present
    	// cannot pay out twice while the panel is open.
    	PartsSet.startPresentMaini.setVisibility(View.INVISIBLE);
    	if( PartsSet.timeBonusStateMain[0] && PartsSet.timeBonusStateMain[1] ){
    		addCoinsPeriodic ();
    		addVirusPeriodic ();
    		showBonusView (2); // 両方の場合
    	}else if( PartsSet.timeBonusStateMain[0] ){
    		addCoinsPeriodic ();
    		showBonusView (0); // コイン
    	}else if( PartsSet.timeBonusStateMain[1] ){
    		addVirusPeriodic ();
    		showBonusView (1); // バイラス
    	}
    	PartsSet.timeBonusStateMain[0] = false;
    	PartsSet.timeBonusStateMain[1] = false;
    	PartsSet.updateTimeBonusStateMain(appMain);
    }
    
    /**
     * index is the app index read from the button tag. The grant is fixed, and the per-app install
     * flag is cleared and written back after the panel is shown.
     */
    private void presentPressedInstallApp(int index)
    {
    	Log.e("PRESENT PRESSED INSTALL APP","index = "+index);

    	if( presentSound != null ){
    		presentSound.start();
    	}
    	PartsSet.startPresentInstallApp[index].setVisibility(View.INVISIBLE);
    	addInstallationCoinsAndVirus ();
    	showInstallationBonusView();
    	PartsSet.installBonusStateApp[index] = false;
    	PartsSet.updateInstallBonusStateApp(index,appMain);
    }
    /**
     * An hourly flag or a daily flag on an app gives the same 100 coins and the coin-only panel.
     * Both flags are then cleared, so two pending flags pay out only once.
     */
    private void presentPressedTimeApp(int index)
    {
    	Log.e("PRESENT PRESSED TIME APP","index = "+index);

    	if( presentSound != null ){
    		presentSound.start();
    	}
    	PartsSet.startPresentTimeApp[index].setVisibility(View.INVISIBLE);
    	if( PartsSet.timeBonusStateApp[index][0] || PartsSet.timeBonusStateApp[index][1] ){
    		addCoinsAppInstallPeriodic ();
    		showBonusView (0); // コイン
    	}
    	PartsSet.timeBonusStateApp[index][0] = false;
    	PartsSet.timeBonusStateApp[index][1] = false;
    	PartsSet.updateTimeBonusStateApp(index,appMain);
    }

    //ボーナス表示用のイベントハンドリング設定
    private void setPresentMain(boolean showit)
    {
    	// Positioned in design units. On a 480-pixel-wide screen baserat is 1.5, so the margins
    	// come out as left (int)22.5 = 22 and top 36 pixels.
    	if(showit){
    		PartsSet.startPresentMaini.setVisibility(View.VISIBLE);
 			float basescale = 320;
			float baserat = screenWidth/basescale;
			float btnw = 49;
			float btnh = 54;
			RelativeLayout.LayoutParams lp = PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			float topmar = 24;
			float leftmar = 15;
			lp.leftMargin = (int)(leftmar*baserat);
			lp.topMargin = (int)(topmar*baserat);
    		PartsSet.startPresentMaini.setLayoutParams(lp);
    		PartsSet.startPresentMaini.setImageResource(R.drawable.present);
    		// The listener dims the button on press and restores it on cancel or release; only a
    		// release claims the bonus. Returning false lets the button's own touch handling run
    		// as well.
    		PartsSet.startPresentMaini.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        ImageButton ib = (ImageButton)v;
			        
	    			int action = event.getAction();
	    			if( action == MotionEvent.ACTION_DOWN ){
	    				ib.setAlpha(128);
	    			}else if( MotionEvent.ACTION_CANCEL == action ){
	    				ib.setAlpha(255);
	    			}else if( MotionEvent.ACTION_UP == action ){
	    				ib.setAlpha(255);
	    				presentPressedMain();
	    			}
					return false;
				}});
    	}else{
    		// This only hides the button. The listener stays attached, but an invisible view gets
    		// no touches.
    		PartsSet.startPresentMaini.setVisibility(View.INVISIBLE);
    	}

    }
    /**
     * Inverse of orderdIndex: returns the display slot that shows the given app index, so app 0
     * maps to slot 1. Returns -1 when no slot holds that index.
     */
    private int getPlaceIndex(int index)
    {
    	int placeindex = -1;
    	for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
    		if( orderdIndex[i] == index ){
    			placeindex = i;
    			break;
    		}
    	}
		return placeindex;
    }
    
    /**
     * index is an app index. The buttons are picked by that index but positioned by the display
     * slot that getPlaceIndex returns for it.
     */
    private void setPresentApp(int index,boolean showit)
    {
    	// With an unlimited count the install present is hidden, and the method returns early
    	// unless the app's hourly flag is set.
    	if( PartsSet.VirusInfinite ){
    		PartsSet.startPresentInstallApp[index].setVisibility(View.INVISIBLE);
    		if( ! PartsSet.timeBonusStateApp[index][0] ){
    			return;
    		}
    	}

    	if( !showit ){
    		PartsSet.startPresentInstallApp[index].setVisibility(View.INVISIBLE);
    	}else{
        	boolean inst_on = PartsSet.installBonusStateApp[index];
        	boolean hb_on = PartsSet.timeBonusStateApp[index][0];
        	boolean db_on = PartsSet.timeBonusStateApp[index][1];
        	// A pending hourly or daily flag shows the single time present.
        	boolean tb_on = (hb_on || db_on);
        	Log.e("SET PRESENT APP","index : "+index+" timebonus : "+hb_on+", "+db_on);
        	Log.e("SET PRESENT APP","index : "+index+" installbonus : "+inst_on);
    		if(inst_on){
    			PartsSet.startPresentInstallApp[index].setVisibility(View.VISIBLE);
    		}else{
    			PartsSet.startPresentInstallApp[index].setVisibility(View.INVISIBLE);
    		}
    		if(tb_on){
    			PartsSet.startPresentTimeApp[index].setVisibility(View.VISIBLE);
    		}else{
    			PartsSet.startPresentTimeApp[index].setVisibility(View.INVISIBLE);
    		}

    		// ポジションを変更
 			float basescale = 320;
			float baserat = screenWidth/basescale;
			float btnw = 49;
			float btnh = 54;
			float topmar = 24;
			// 位置を変更
			int placeindex = getPlaceIndex(index);
			// Left margin in design units, 12 units into the 80-unit slot whose left edge is
			// 80*(slot+1). Slot 0 gives 92 and slot 1 gives 172.
			float leftmar = 12 + (placeindex+1)*80;
			// When both presents are pending they are split 9.5 units to either side. For slot 0
			// that is 82.5 and 101.5 units, which become 123 and 152 pixels at baserat 1.5.
			if( tb_on && inst_on ){
				// 表示
				RelativeLayout.LayoutParams lp0 = PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				RelativeLayout.LayoutParams lp1 = PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp0.leftMargin = (int)((leftmar-9.5f)*baserat);
				lp1.leftMargin = (int)((leftmar+9.5f)*baserat);
				lp0.topMargin = (int)((topmar)*baserat);
				lp1.topMargin = (int)((topmar)*baserat);
    			PartsSet.startPresentTimeApp[index].setLayoutParams(lp0);
    			PartsSet.startPresentInstallApp[index].setLayoutParams(lp1);
			}else if( tb_on ){
				// 表示
				RelativeLayout.LayoutParams lp0 = PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp0.leftMargin = (int)((leftmar)*baserat);
				lp0.topMargin = (int)((topmar)*baserat);
    			PartsSet.startPresentTimeApp[index].setLayoutParams(lp0);
			}else if( inst_on ){
				RelativeLayout.LayoutParams lp1 = PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp1.leftMargin = (int)((leftmar)*baserat);
				lp1.topMargin = (int)((topmar)*baserat);
    			PartsSet.startPresentInstallApp[index].setLayoutParams(lp1);
			}
    		
    		if( inst_on ){
    			// The app index travels in the view tag, so the listener body reads which app's
    			// bonus to grant from the touched view itself.
    			PartsSet.startPresentInstallApp[index].setTag(Integer.valueOf(index));
    			PartsSet.startPresentInstallApp[index].setOnTouchListener(new OnTouchListener() {
    				@Override
    				public boolean onTouch(View v, MotionEvent event) {
    					ImageButton ib = (ImageButton)v;
    			        
    	    			int action = event.getAction();
    	    			if( action == MotionEvent.ACTION_DOWN ){
    	    				ib.setAlpha(128);
    	    			}else if( MotionEvent.ACTION_CANCEL == action ){
    	    				ib.setAlpha(255);
    	    			}else if( MotionEvent.ACTION_UP == action ){
    	    				ib.setAlpha(255);
    	    				int index = ((Integer)ib.getTag()).intValue();
    	    				presentPressedInstallApp(index);
    	    			}
    					return false;
    				}});
    		}
    		if( tb_on ){
    			PartsSet.startPresentTimeApp[index].setTag(Integer.valueOf(index));
    			PartsSet.startPresentTimeApp[index].setOnTouchListener(new OnTouchListener() {
    				@Override
    				public boolean onTouch(View v, MotionEvent event) {
    					ImageButton ib = (ImageButton)v;
    			        
    	    			int action = event.getAction();
    	    			if( action == MotionEvent.ACTION_DOWN ){
    	    				ib.setAlpha(128);
    	    			}else if( MotionEvent.ACTION_CANCEL == action ){
    	    				ib.setAlpha(255);
    	    			}else if( MotionEvent.ACTION_UP == action ){
    	    				ib.setAlpha(255);
    	    				int index = ((Integer)ib.getTag()).intValue();
    	    				presentPressedTimeApp(index);
    	    			}
    					return false;
    				}});
    		}
    	}
    }
    
    /**
     * Mode 0 shows the coin row, 1 the virus row and 2 both stacked. The panel is 240 design units
     * square, is added to the root start layout on top of its earlier children, and fades in over
     * 700 ms.
     */
    private void showBonusView(int mode)
	{
    	// コインボーナスビューを表示する。
    	// A panel still shown from an earlier present goes first.
    	dismissBonusView();
 		float basescale = 320;
		float baserat = screenWidth/basescale;
		float viewsize = 240;
    	
		// ボーナスビューを作成。
		RelativeLayout thiv = (RelativeLayout)thisAsSender.findViewById(R.id.start);
		
		RelativeLayout rl = new RelativeLayout(thisAsSender);
		rl.setBackgroundResource(R.drawable.bonus_bg);
		rl.setPadding(0,0,0,0);

        RelativeLayout.LayoutParams lprl = PartsSet.getRLLParams(viewsize,viewsize,basescale,screenWidth);
        lprl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lprl.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Puts the panel 40 design units below the vertical centre. On a 480x800 screen, if
        // lprl.height is 360, the top margin is 400 - 180 + 60 = 280.
        lprl.topMargin = (int)(0.5f*screenHeight) - lprl.height/2 + (int)(40*baserat);

		rl.setLayoutParams(lprl);
		rl.setClickable(true);
		
		// A tap anywhere on the panel closes it. Being clickable, it also consumes taps, so they
		// do not reach the views under it.
		rl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 解除する。
				dismissBonusView();
			}
		});
		
		// 参照して取っておく。
		bonusLayout = rl;

		thiv.addView(bonusLayout); // 可視化する。

		// Reset so that the dismiss path only detaches rows built for this panel.
		bonusLayout0 = null;
		bonusLayout1 = null;

		// コインレイアウトを作る
		RelativeLayout.LayoutParams lpcv0 = null;
		RelativeLayout.LayoutParams lpcv1 = null;
		if( mode == 0 || mode == 2 ){
			bonusLayout0 = new RelativeLayout(thisAsSender);
			lpcv0 = PartsSet.getRLLParams(0.7f*viewsize,0.4f*viewsize,basescale,screenWidth);
			bonusLayout0.setLayoutParams(lpcv0);
			bonusLayout0.setPadding(0,0,0,0);
			
			bonusLayout.addView(bonusLayout0);

			// 各ボーナス画像を展開
			// 左端に画像
			ImageView iv0 = new ImageView(thisAsSender);
			iv0.setImageResource(R.drawable.bonus_coin);
	        RelativeLayout.LayoutParams lpiv = PartsSet.getRLLParams(0.15f*viewsize,0.15f*viewsize,basescale,screenWidth);
	        lpiv.addRule(RelativeLayout.CENTER_VERTICAL);
	        lpiv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpiv.leftMargin = (int) (0.17f*viewsize*baserat);
			iv0.setLayoutParams(lpiv);
	        bonusLayout0.addView(iv0);
	        
	        // テキストViewの作成
	        TextView tv0 = new TextView(thisAsSender);
	        tv0.setTextColor(0xff000000);
	        tv0.setTextSize(14.0f);
	        tv0.setText("Hourly Bonus");
	        tv0.setTypeface(Typeface.SERIF, Typeface.BOLD);
	        RelativeLayout.LayoutParams lptv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lptv.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lptv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        lptv.topMargin = (int)(0.015f*viewsize*baserat);
	        tv0.setLayoutParams(lptv);
	        bonusLayout0.addView(tv0);
	        
	        // 数値テキストの追加
	        TextView tvn0 = new TextView(thisAsSender);
	        tvn0.setTextColor(0xff000000);
	        tvn0.setTextSize(17.0f);
	        int coininc = 100;
	        String tvstr = new StringBuilder("+").append(coininc).toString();
	        tvn0.setText(tvstr);
	        tvn0.setTypeface(Typeface.SERIF, Typeface.BOLD);
	        RelativeLayout.LayoutParams lptvn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lptvn.addRule(RelativeLayout.CENTER_VERTICAL);
	        lptvn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        lptvn.leftMargin = (int)(0.35f*viewsize*baserat);
	        tvn0.setLayoutParams(lptvn);
	        bonusLayout0.addView(tvn0);
		}
		
		// バイラスレイアウトを作る
		if( mode == 1 || mode == 2 ){
			bonusLayout1 = new RelativeLayout(thisAsSender);
			lpcv1 = PartsSet.getRLLParams(0.7f*viewsize,0.4f*viewsize,basescale,screenWidth);
			bonusLayout1.setLayoutParams(lpcv1);
			bonusLayout1.setPadding(0,0,0,0);
			
			bonusLayout.addView(bonusLayout1);

			// 各ボーナス画像を展開
			// 左端に画像
			ImageView iv1 = new ImageView(thisAsSender);
			iv1.setImageResource(R.drawable.bonus_change);
	        RelativeLayout.LayoutParams lpiv = PartsSet.getRLLParams(0.15f*viewsize,0.15f*viewsize,basescale,screenWidth);
	        lpiv.addRule(RelativeLayout.CENTER_VERTICAL);
	        lpiv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpiv.leftMargin = (int) (0.17f*viewsize*baserat);
	        iv1.setLayoutParams(lpiv);
	        bonusLayout1.addView(iv1);
	        
	        // テキストViewの作成
	        TextView tv1 = new TextView(thisAsSender);
	        tv1.setTextColor(0xff000000);
	        tv1.setTextSize(14.0f);
	        tv1.setText("Daily Bonus");
	        tv1.setTypeface(Typeface.SERIF, Typeface.BOLD);
	        RelativeLayout.LayoutParams lptv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lptv.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lptv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        lptv.topMargin = (int)(0.015f*viewsize*baserat);
	        tv1.setLayoutParams(lptv);
	        bonusLayout1.addView(tv1);
	        
	        // 数値テキストの追加
	        TextView tvn1 = new TextView(thisAsSender);
	        tvn1.setTextColor(0xff000000);
	        tvn1.setTextSize(17.0f);
	        String tvstr = "+1";
	        tvn1.setText(tvstr);
	        tvn1.setTypeface(Typeface.SERIF, Typeface.BOLD);
	        RelativeLayout.LayoutParams lptvn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lptvn.addRule(RelativeLayout.CENTER_VERTICAL);
	        lptvn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        lptvn.leftMargin = (int)(0.35f*viewsize*baserat);
	        tvn1.setLayoutParams(lptvn);
	        bonusLayout1.addView(tvn1);
		}

		// ルール設定
		float vertMar = 0.1f*viewsize;
		// A single row is centred. Two rows are spread apart, virus at the top and coins at the
		// bottom, each 0.1 * 240 = 24 design units from its edge.
		if( mode == 0 ){
			// コインのみ
			lpcv0.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpcv0.addRule(RelativeLayout.CENTER_VERTICAL);
		}else if( mode == 1 ){
			// バイラスのみ
			lpcv1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpcv1.addRule(RelativeLayout.CENTER_VERTICAL);
		}else{
			// 両方
			lpcv1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpcv1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lpcv1.topMargin = (int) (vertMar*baserat);
			
			lpcv0.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpcv0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpcv0.bottomMargin = (int) (vertMar*baserat);
		}
		
		// 透明度のアニメーション（透明→不透明）
		AlphaAnimation alphaani = new AlphaAnimation(0, 1);
		alphaani.setDuration(700);
		// With fillAfter false the view falls back to its own alpha when the animation ends. That
		// alpha is fully opaque here, the same as the animation's end value.
		alphaani.setFillAfter(false);
		bonusLayout.startAnimation(alphaani);
	}
	/**
	 * Uses the same panel geometry, fade and tap-to-close as showBonusView, but always builds both
	 * rows, with coins at the bottom and virus at the top.
	 */
	private void showInstallationBonusView()
	{
    	// インストールボーナスビューを表示する。
    	dismissInstallationBonusView();
 		float basescale = 320;
		float baserat = screenWidth/basescale;
		float viewsize = 240;
    	
		// ボーナスビューを作成。
		RelativeLayout thiv = (RelativeLayout)thisAsSender.findViewById(R.id.start);
		
		RelativeLayout rl = new RelativeLayout(thisAsSender);
		rl.setBackgroundResource(R.drawable.bonus_bg);
		rl.setPadding(0,0,0,0);

        RelativeLayout.LayoutParams lprl = PartsSet.getRLLParams(viewsize,viewsize,basescale,screenWidth);
        lprl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lprl.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        lprl.topMargin = (int)(0.5f*screenHeight) - lprl.height/2 + (int)(40*baserat);

		rl.setLayoutParams(lprl);
		rl.setClickable(true);
		
		rl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 解除する。
				dismissInstallationBonusView();
			}
		});
		
		// 参照して取っておく。
		ibonusLayout = rl;

		thiv.addView(ibonusLayout); // 可視化する。

		// コインレイアウトを作る
		RelativeLayout.LayoutParams lpcv0 = null;
		RelativeLayout.LayoutParams lpcv1 = null;
		ibonusLayout0 = null;
		ibonusLayout1 = null;

		ibonusLayout0 = new RelativeLayout(thisAsSender);
		lpcv0 = PartsSet.getRLLParams(0.7f*viewsize,0.4f*viewsize,basescale,screenWidth);
		ibonusLayout0.setLayoutParams(lpcv0);
		ibonusLayout0.setPadding(0,0,0,0);
		
		ibonusLayout.addView(ibonusLayout0);

		// 各ボーナス画像を展開
		// 左端に画像
		ImageView iv0 = new ImageView(thisAsSender);
		iv0.setImageResource(R.drawable.bonus_coin);
        RelativeLayout.LayoutParams lpiv = PartsSet.getRLLParams(0.15f*viewsize,0.15f*viewsize,basescale,screenWidth);
        lpiv.addRule(RelativeLayout.CENTER_VERTICAL);
        lpiv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpiv.leftMargin = (int) (0.17f*viewsize*baserat);
		iv0.setLayoutParams(lpiv);
        ibonusLayout0.addView(iv0);
        
        // テキストViewの作成
        TextView tv0 = new TextView(thisAsSender);
        tv0.setTextColor(0xff000000);
        tv0.setTextSize(14.0f);
        tv0.setText("Installation Bonus Coin");
        tv0.setTypeface(Typeface.SERIF, Typeface.BOLD);
        RelativeLayout.LayoutParams lptv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lptv.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lptv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lptv.topMargin = (int)(0.015f*viewsize*baserat);
        tv0.setLayoutParams(lptv);
        ibonusLayout0.addView(tv0);
        
        // 数値テキストの追加
        TextView tvn0 = new TextView(thisAsSender);
        tvn0.setTextColor(0xff000000);
        tvn0.setTextSize(17.0f);
        String tvstr = "+1000";
        tvn0.setText(tvstr);
        tvn0.setTypeface(Typeface.SERIF, Typeface.BOLD);
        RelativeLayout.LayoutParams lptvn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lptvn.addRule(RelativeLayout.CENTER_VERTICAL);
        lptvn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lptvn.leftMargin = (int)(0.35f*viewsize*baserat);
        tvn0.setLayoutParams(lptvn);
        ibonusLayout0.addView(tvn0);
		
		// バイラスレイアウトを作る
		{
			ibonusLayout1 = new RelativeLayout(thisAsSender);
			lpcv1 = PartsSet.getRLLParams(0.7f*viewsize,0.4f*viewsize,basescale,screenWidth);
			ibonusLayout1.setLayoutParams(lpcv1);
			ibonusLayout1.setPadding(0,0,0,0);
			
			ibonusLayout.addView(ibonusLayout1);

			// 各ボーナス画像を展開
			// 左端に画像
			ImageView iv1 = new ImageView(thisAsSender);
			iv1.setImageResource(R.drawable.bonus_change);
	        RelativeLayout.LayoutParams lpivVirus = PartsSet.getRLLParams(0.15f*viewsize,0.15f*viewsize,basescale,screenWidth);
	        lpivVirus.addRule(RelativeLayout.CENTER_VERTICAL);
	        lpivVirus.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpivVirus.leftMargin = (int) (0.17f*viewsize*baserat);
	        iv1.setLayoutParams(lpivVirus);
	        ibonusLayout1.addView(iv1);
	        
	        // テキストViewの作成
	        TextView tv1 = new TextView(thisAsSender);
	        tv1.setTextColor(0xff000000);
	        tv1.setTextSize(14.0f);
	        tv1.setText("Installation Bonus Virus");
	        tv1.setTypeface(Typeface.SERIF, Typeface.BOLD);
	        RelativeLayout.LayoutParams lptvVirus = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lptvVirus.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lptvVirus.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        lptvVirus.topMargin = (int)(0.015f*viewsize*baserat);
	        tv1.setLayoutParams(lptvVirus);
	        ibonusLayout1.addView(tv1);
	        
	        // 数値テキストの追加
	        TextView tvn1 = new TextView(thisAsSender);
	        tvn1.setTextColor(0xff000000);
	        tvn1.setTextSize(17.0f);
	        String tvstrVirus = "+3";
	        tvn1.setText(tvstrVirus);
	        tvn1.setTypeface(Typeface.SERIF, Typeface.BOLD);
	        RelativeLayout.LayoutParams lptvnVirus = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lptvnVirus.addRule(RelativeLayout.CENTER_VERTICAL);
	        lptvnVirus.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        lptvnVirus.leftMargin = (int)(0.35f*viewsize*baserat);
	        tvn1.setLayoutParams(lptvnVirus);
	        ibonusLayout1.addView(tvn1);
		}

		// ルール設定
		float vertMar = 0.1f*viewsize;
		{
			// 両方
			lpcv1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpcv1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lpcv1.topMargin = (int) (vertMar*baserat);
			
			lpcv0.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpcv0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpcv0.bottomMargin = (int) (vertMar*baserat);
		}
		
		// 透明度のアニメーション（透明→不透明）
		AlphaAnimation alphaani = new AlphaAnimation(0, 1);
		alphaani.setDuration(700);
		alphaani.setFillAfter(false);
		ibonusLayout.startAnimation(alphaani);
	}

	//ボーナス表示の解除
	private void dismissBonusView()
    {
    	// The count label is refreshed on every dismiss, even when no panel is open, so the text
    	// catches up with grants made by the present tap.
    	updateVirusLabel();
    	// The rows are emptied and detached before the panel is removed from the root and the
    	// field is nulled, so a second call does nothing.
    	if( bonusLayout != null ){
    		if( bonusLayout0 != null ){
    			bonusLayout0.removeAllViews();
    			bonusLayout.removeView(bonusLayout0);
    			bonusLayout0 = null;
    		}
    		if( bonusLayout1 != null ){
    			bonusLayout1.removeAllViews();
    			bonusLayout.removeView(bonusLayout1);
    			bonusLayout1 = null;
    		}
    		RelativeLayout thiv = (RelativeLayout)thisAsSender.findViewById(R.id.start);
    		thiv.removeView(bonusLayout);
    		bonusLayout = null;
    	}
    }

	private void dismissInstallationBonusView()
    {
    	// Mirror of dismissBonusView for the installation panel and its two rows.
    	updateVirusLabel();
    	if( ibonusLayout != null ){
    		if( ibonusLayout0 != null ){
    			ibonusLayout0.removeAllViews();
    			ibonusLayout.removeView(ibonusLayout0);
    			ibonusLayout0 = null;
    		}
    		if( ibonusLayout1 != null ){
    			ibonusLayout1.removeAllViews();
    			ibonusLayout.removeView(ibonusLayout1);
    			ibonusLayout1 = null;
    		}
    		RelativeLayout thiv = (RelativeLayout)thisAsSender.findViewById(R.id.start);
    		thiv.removeView(ibonusLayout);
    		ibonusLayout = null;
    	}
    }

	// 配置を再計算する
	private void alignParts()
	{
		// リサイズ ※ベースイメージの画像サイズの配置値とピクセル単位で同じ配置になるようリサイズする
		
	    // SETTING
 		float basescale = 320;
 		// Every size below is a design value in a 320-unit-wide frame multiplied by baserat. The
 		// 50-unit header becomes 75 pixels on a 480-pixel-wide screen.
 		float baserat = screenWidth/basescale;

	    PartsSet.startStartButton.setImageResource(R.drawable.bt_start);
	    PartsSet.startAddButton.setImageResource(R.drawable.bt_plus);
	    
	    PartsSet.startIconTitle.setImageResource(R.drawable.icon_zb_start);

	    // Icon images follow the display order: slot i shows the icon of app orderdIndex[i]. An
	    // app index outside 0 to 4 reuses the last icon.
	    for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
	    	int ind = orderdIndex[i];
	    	int rid;
	    	if( ind == 0 ){
	    		rid = R.drawable.icon_aa_start;
	    	}else if( ind == 1 ){
	    		rid = R.drawable.icon_hb_start;
	    	}else if( ind == 2 ){
	    		rid = R.drawable.icon_vb_start;
	    	}else if( ind == 3 ){
	    		rid = R.drawable.icon_hf_start;
	    	}else if( ind == 4 ){
	    		rid = R.drawable.icon_mb_start;
	    	}else{
	    		rid = R.drawable.icon_mb_start;
	    	}
		    PartsSet.startIcons[i].setImageResource(rid);
	    }

	    Log.e("START ACT ALIGN PARTS","0");
	    PartsSet.startVirusBase.setImageResource(R.drawable.base_virus);
	    PartsSet.startInfoBtn.setImageResource(R.drawable.ic_dialog_info);
	    PartsSet.startGalleryIconBase.setBackgroundResource(R.drawable.border_photo);

	    Tools.setBackgroundToRelativeLayoutVertLong (appMain, screenHeight, R.id.start);
	    Tools.setBackgroundToRelativeLayoutVertLong (PartsSet.commonTopbarBmp,R.drawable.header_bg,appMain,50*baserat,R.id.start_topbar);
	    Tools.setBackgroundToRelativeLayoutVertLong (PartsSet.commonBtmbarLBmp,R.drawable.bar_bottom,appMain,84*baserat,R.id.start_btmbar);
		
		// アプリバー背景
	    appsBottomBg = (ImageView)appMain.findViewById(R.id.start_icons_scroll_content_back);
	    Tools.setBackgroundToRelativeLayoutVertLongWithTileMode (PartsSet.commonAppsbarBmp,R.drawable.bar_apps,appMain,84,appsBottomBg,Shader.TileMode.REPEAT,Shader.TileMode.CLAMP);

	    // The app bar background spans the screen width and the bottom 84 design units of its
	    // parent.
	    RelativeLayout.LayoutParams ablp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    ablp.width = (int)(screenWidth);
	    ablp.height = (int)(84*baserat);
	    ablp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    ablp.bottomMargin = 0;
	    appsBottomBg.setLayoutParams(ablp);

	   
	    // ヘッダー関連
	    RelativeLayout.LayoutParams lpheader = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    lpheader.width = (int)(screenWidth);
	    lpheader.height = (int)(50*baserat);
	    lpheader.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    lpheader.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    PartsSet.startTopbar.setLayoutParams(lpheader);

	    
		RelativeLayout.LayoutParams lpinfo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpinfo.addRule(RelativeLayout.CENTER_VERTICAL);
		lpinfo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpinfo.width = (int)(28*baserat);
		lpinfo.height = (int)(20*baserat);
		lpinfo.rightMargin = (int)(5*baserat);
		PartsSet.startInfoBtn.setLayoutParams(lpinfo);
		PartsSet.startInfoBtn.setScaleType(ScaleType.FIT_CENTER);

		Log.e("START ACT ALIGN PARTS","1");

		// バーの位置調整
		float btmbary = 0; 
		// Without the paid flag, the footer is lifted 50 design units, and the ad view base is
		// moved into the root start layout.
		if( !PartsSet.GPIAP_PAYED ){
			btmbary = 50;

			// AdMob
			Tools.replaceViewParent(appMain, PartsSet.admobAdviewBase,R.id.start);
		}

		// バー関連
	    RelativeLayout.LayoutParams lpfooter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    lpfooter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    lpfooter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    lpfooter.width = (int)(screenWidth);
	    lpfooter.height = (int)(84*baserat);
	    lpfooter.bottomMargin = (int)(btmbary*baserat);
	    PartsSet.startBtmbar.setLayoutParams(lpfooter);

	    // アプリバーをフッターの上に置く。
	    RelativeLayout.LayoutParams lpappsbar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    lpappsbar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    lpappsbar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    lpappsbar.width = (int)(screenWidth);
	    lpappsbar.height = (int)(168*baserat);
	    // The app bar sits directly on the footer: its bottom margin is the footer's margin plus
	    // its height. Unpaid, on a 480-pixel-wide screen, that is 75 + 126 = 201 pixels.
	    lpappsbar.bottomMargin = lpfooter.bottomMargin + lpfooter.height;
	    PartsSet.startAppsbar.setLayoutParams(lpappsbar);

	    // 大アイコン
	    float largeiconsize = 180;
        RelativeLayout.LayoutParams lplargeicon = PartsSet.getRLLParams(largeiconsize,largeiconsize,basescale,screenWidth);
        lplargeicon.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lplargeicon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The large icon is centred in the vertical space left under the header. Its top is the
        // header height, plus half that space, minus half its own scaled size.
        float largeicon_space = screenHeight-lpheader.height-btmbary*baserat-lpfooter.height-84;
        float largeicon_y = lpheader.height+0.5f*largeicon_space;
        float largeicon_topmar = largeicon_y-0.5f*largeiconsize*baserat;
        lplargeicon.topMargin = (int)(largeicon_topmar);
        PartsSet.startLargeIcon.setLayoutParams(lplargeicon);
        PartsSet.startLargeIcon.setImageResource(R.drawable.icon_zb_l);

        // バイラス表示ベース
        PartsSet.startVirusBaseBase = (RelativeLayout)thisAsSender.findViewById(R.id.start_virus_base_base);
        RelativeLayout.LayoutParams lp20 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // units/320*screenWidth is the same value as units*baserat. The box is 85 by 37 units, 2
        // units from the right edge.
        lp20.width = (int)(85/basescale*screenWidth);
        lp20.height = (int)(37/basescale*screenWidth);
        lp20.addRule(RelativeLayout.CENTER_VERTICAL);
        lp20.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp20.rightMargin = (int)(2.0/basescale*screenWidth);
        PartsSet.startVirusBaseBase.setLayoutParams(lp20);

        // ロゴ
        PartsSet.startLogoZombie = (ImageView)thisAsSender.findViewById(R.id.start_logo_zombie);
        PartsSet.startLogoZombie.setImageResource(R.drawable.logo_zb);
        RelativeLayout.LayoutParams lplogo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lplogo.addRule(RelativeLayout.CENTER_VERTICAL);
        lplogo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lplogo.width = (int)(185.45454f*baserat);
        lplogo.height = (int)(36*baserat);
        PartsSet.startLogoZombie.setLayoutParams(lplogo);

        // ギャラリーアイコン
        float gbasesize = 58;
        RelativeLayout.LayoutParams lpgbase = PartsSet.getRLLParams(gbasesize,gbasesize,basescale,screenWidth);
        lpgbase.addRule(RelativeLayout.CENTER_VERTICAL);
        lpgbase.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpgbase.leftMargin = (int)(8*baserat);
        PartsSet.startGalleryIconBase.setLayoutParams(lpgbase);
        // Shows the thumbnail at index FaceListNum-1, the last entry of the face list, and makes
        // it clickable for the gallery listener in initClicks.
        Bitmap tbmp = Tools.getThumbnailAtIndex(PartsSet.FaceListNum-1, thisAsSender);
        PartsSet.startGalleryIcon.setImageBitmap(tbmp);
        PartsSet.startGalleryIcon.setClickable(true);

	    // スタートボタン
	    float stbtnh = 50;
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The width keeps the image's 140:54 aspect at a 50-unit height, so 50/54*140 is about
        // 129.6 units.
        lp3.width = (int)(stbtnh/54*140*baserat);
        lp3.height = (int)(stbtnh*baserat);
        lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp3.addRule(RelativeLayout.CENTER_VERTICAL);
        (PartsSet.startStartButton = (ImageButton)thisAsSender.findViewById(R.id.start_start_btn)).setLayoutParams(lp3);

        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp4.width = (int)(17.0*baserat);
        lp4.height = (int)(36.0*baserat);
        lp4.leftMargin = (int)(238.0*baserat);
        lp4.topMargin = (int)(425.0*baserat);

        
	    float addbuttonsize = 23;
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp5.width = (int)(addbuttonsize*baserat);
        lp5.height = (int)(addbuttonsize*baserat);
        lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp5.addRule(RelativeLayout.CENTER_VERTICAL);
        (PartsSet.startAddButton = (ImageButton)thisAsSender.findViewById(R.id.start_add_btn)).setLayoutParams(lp5);
        // Top and right padding of 12% of the 23-unit button, about 2.76 units, so the image sits
        // toward the lower left.
        PartsSet.startAddButton.setPadding(0, (int) (addbuttonsize*0.12*baserat), (int) (addbuttonsize*0.12*baserat), 0);

        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp6.addRule(RelativeLayout.CENTER_VERTICAL);
        lp6.width = (int)(35.0*baserat);
        lp6.height = (int)(22.0*baserat);
        ((TextView)thisAsSender.findViewById(R.id.start_blood_num_label)).setLayoutParams(lp6); // リサイズのみ
        PartsSet.startBloodLabel = (TextView)thisAsSender.findViewById(R.id.start_blood_num_label);
        updateVirusLabel();
        
		Log.e("START ACT ALIGN PARTS","2");

        float iconsize = 80;
        float lrmargin = 0;

        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp10.width = (int)(iconsize*baserat);
        lp10.height = (int)(iconsize*baserat);
        lp10.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp10.leftMargin = (int)(lrmargin*baserat);
        lp10.bottomMargin = 0;
        PartsSet.startIconTitleBase.setLayoutParams(lp10);
		
		Log.e("START ACT ALIGN PARTS","3");
		// アイコンベースの配置
		for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
			RelativeLayout base = PartsSet.startIconBases[i];
	        RelativeLayout.LayoutParams lp = PartsSet.getRLLParams(iconsize,iconsize,basescale,screenWidth);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        lp.leftMargin = (int)(80*baserat*(i+1));
	        lp.bottomMargin = 0;
	        base.setLayoutParams(lp);
		    PartsSet.startIconsBase.addView(base);
		    appsBaseLayout[i] = lp;
		}
		float iconHeightFactor = iconsize/114f*160;// とりあえず

		Log.e("START ACT ALIGN PARTS","4");
	    // 可視/不可設定
		if( PartsSet.VirusInfinite ){
			PartsSet.startVirusBaseBase.setVisibility(View.INVISIBLE);
		}
		PartsSet.startVirusBaseBase.setClickable(true);
		// Touching the virus box swaps the plus button to its pressed image, because the box, not
		// the button, receives the gesture. On release, an unlimited count requests a dialog;
		// otherwise the screen switches to virus adding.
		PartsSet.startVirusBaseBase.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
    			int action = event.getAction();
    			if( action == MotionEvent.ACTION_DOWN ){
    				PartsSet.startAddButton.setImageResource(R.drawable.bt_plus_on);
    			}else if( MotionEvent.ACTION_CANCEL == action ){
    				PartsSet.startAddButton.setImageResource(R.drawable.bt_plus);
    			}else if( MotionEvent.ACTION_UP == action ){
    				PartsSet.startAddButton.setImageResource(R.drawable.bt_plus);
    		        if(PartsSet.VirusInfinite ){
    			        thisAsSender.showDialog(417);
    		        }else{
	        			// VirusAddモードに移行する
	    		        startVirusAddView();
    		        }
    			}
				return false;
			}});
		Log.e("START ACT ALIGN PARTS","5");
		// The info button dims to alpha 64 while pressed. A release runs riseInfoView.
		PartsSet.startInfoBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
    			int action = event.getAction();
    			if( action == MotionEvent.ACTION_DOWN ){
    				PartsSet.startInfoBtn.setAlpha(64);
    			}else if( MotionEvent.ACTION_CANCEL == action ){
    				PartsSet.startInfoBtn.setAlpha(255);
    			}else if( MotionEvent.ACTION_UP == action ){
    				PartsSet.startInfoBtn.setAlpha(255);
    				riseInfoView ();
    			}
				return false;
			}});
		
		for(int i = 0 ; i < PartsSet.appsNum ; i++){
	        RelativeLayout.LayoutParams lpoverlay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	        PartsSet.startIconOvlys[i].setLayoutParams(lpoverlay); // リサイズのみ
			// Disabled and not clickable, the overlay does not consume the touch, so the
			// RelativeLayout offers it to the icon drawn beneath.
			PartsSet.startIconOvlys[i].setEnabled(false);
			PartsSet.startIconOvlys[i].setClickable(false);
		}
		
		// Set before the last overlay pass. The slot params and overlays that updateIconView
		// depends on are all in place by this point.
		viewInitialized = true;
		Log.e("START ACT ALIGN PARTS","6");
		updateIconView ();
		
		Log.e("START", "Just after installaton = "+PartsSet.justAfterInstallation);

		Log.e("START ACT ALIGN PARTS","7");

	}
	
	/**
	 * Recomputes the bars and the large icon after the paid state may have changed. The footer
	 * offset is 50 units while unpaid and 0 once paid, and the ad view base is also detached from
	 * its parent once paid.
	 */
	public void updateBottomPosition ()
	{
		// バー関連
 		float basescale = 320;
		float baserat = screenWidth/basescale;

	    // ヘッダ関連
	    RelativeLayout.LayoutParams lpheader = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    lpheader.width = (int)(screenWidth);
	    lpheader.height = (int)(50*baserat);
	    lpheader.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    lpheader.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// バーの位置調整
		float btmbary = 0; // 50: Admobの高さ
    	if( !PartsSet.GPIAP_PAYED ){
    		// admob表示
    		btmbary = 50;
    	}else{
    		// admobを外す
    		if( PartsSet.admobAdviewBase != null ){
    			Tools.releaseViewFromParent(PartsSet.admobAdviewBase);
    		}
    	}

	
	    RelativeLayout.LayoutParams lpfooter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    lpfooter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    lpfooter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    lpfooter.width = (int)(screenWidth);
	    lpfooter.height = (int)(84*baserat);
	    lpfooter.bottomMargin = (int)(btmbary*baserat);
	    PartsSet.startBtmbar.setLayoutParams(lpfooter);

	    // アプリバーをフッターの上に置く。
	    RelativeLayout.LayoutParams lpappsbar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    lpappsbar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    lpappsbar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    lpappsbar.width = (int)(screenWidth);
	    lpappsbar.height = (int)(168*baserat);
	    lpappsbar.bottomMargin = lpfooter.bottomMargin + lpfooter.height;
	    PartsSet.startAppsbar.setLayoutParams(lpappsbar);

	    float largeiconsize = 180;
        RelativeLayout.LayoutParams lplargeicon = PartsSet.getRLLParams(largeiconsize,largeiconsize,basescale,screenWidth);
        lplargeicon.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lplargeicon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Subtracts the header, ad offset, footer and full app bar. Unpaid at 480x800 that is 800
        // - 75 - 75 - 126 - 252 = 272 pixels, so the icon's top is 75 + 136 - 135 = 76.
        float largeicon_space = screenHeight-lpheader.height-btmbary*baserat-lpfooter.height-lpappsbar.height;// space
        float largeicon_y = lpheader.height+0.5f*largeicon_space;
        float largeicon_topmar = largeicon_y-0.5f*largeiconsize*baserat;
        lplargeicon.topMargin = (int)(largeicon_topmar);
        PartsSet.startLargeIcon.setLayoutParams(lplargeicon);
        PartsSet.startLargeIcon.setImageResource(R.drawable.icon_zb_l);

		// Hides the virus box when the count is unlimited; otherwise it refreshes the count text,
		// which may have changed since the last layout.
		if( PartsSet.VirusInfinite ){
			PartsSet.startVirusBaseBase.setVisibility(View.INVISIBLE);
		}else{
			updateVirusLabel ();
		}
	}
	
	/**
	 * An installed slot gets a centred overlay 114/160 of the slot width; a 120-pixel slot gives
	 * (int)85.5 = 85 pixels square. appsBaseLayout[index] must already have been filled by
	 * alignParts.
	 */
	private void appLayoutInstalled( int index )
	{
  		Log.e("APP LAYOUT INSTALLED","entered");
 		float basescale = 320;
		float baserat = screenWidth/basescale;
	    // Scale情報
		float scaledWidth;
		float scaledRatio;
	    if( dispIsLong ){
	    	// 横長スケール
	    	scaledWidth = screenHeight*320/480;
	    	scaledRatio = screenHeight/480;
	    }else{
	    	scaledWidth = screenWidth;
	    	float relimgw   = screenWidth;
	    	float relimgh   = screenWidth*480/320;
	    	scaledRatio = relimgw/320;
	    }
		
		PartsSet.startIconOvlys[index].setImageResource(R.drawable.icon_red);
		Log.e("APP LAYOUT INSTALLED","iconOverlays set image done");
	    // ベースの大きさに対するオーバーレイの比率 114/160
	    int wid = (int)(((float)(appsBaseLayout[index].width))*114f/160);
	    RelativeLayout.LayoutParams ol = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    ol.width = wid;
	    ol.height = wid;
	    ol.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    ol.addRule(RelativeLayout.CENTER_VERTICAL);
	    PartsSet.startIconOvlys[index].setLayoutParams(ol);
	}
	/**
	 * A slot that is not installed gets a 27x14-unit badge at its bottom right, 4.5 units from the
	 * right and 23 from the bottom. The image is chosen by app index: apps 0 and 4 share one
	 * image, and 1 to 3 share the other.
	 */
	private void appLayoutNotInstalled(int index,int orderdindex){
		Log.e("APP LAYOUT NOT INSTALLED","entered");
 		float basescale = 320;
		float baserat = screenWidth/basescale;
	    // Scale情報
		float scaledWidth;
		float scaledRatio;
	    if( dispIsLong ){
	    	// 横長スケール
	    	scaledWidth = screenHeight*320/480;
	    	scaledRatio = screenHeight/480;
	    }else{
	    	float relimgw   = screenWidth;
	    	float relimgh   = screenWidth*480/320;
	    	scaledWidth = screenWidth;
	    	scaledRatio = relimgw/320;
	    }
	    float iconposy = 23;
	    float lrmargin = 4.5f;
	    // The default is the same image used for indexes 0, 4 and 5, so any other index still gets
	    // a badge.
	    int rid = R.drawable.get;
	    if(orderdindex==0){
	    	rid = R.drawable.get;
	    }else if(orderdindex==1){
	    	rid = R.drawable.free;
	    }else if(orderdindex==2){
	    	rid = R.drawable.free;
	    }else if(orderdindex==3){
	    	rid = R.drawable.free;
	    }else if(orderdindex==4){
	    	rid = R.drawable.get;
	    }else if(orderdindex==5){
	    	rid = R.drawable.get;
	    }
	    PartsSet.startIconOvlys[index].setImageResource(rid);

		RelativeLayout.LayoutParams ol = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    ol.width = (int)(27*baserat);
	    ol.height = (int)(14*baserat);
	    ol.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    ol.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    ol.rightMargin = (int)(lrmargin*baserat);
	    ol.bottomMargin = (int)(iconposy*baserat);
	    PartsSet.startIconOvlys[index].setLayoutParams(ol);
	}

	//リスナーセットアップ
	private void startVirusAddView()
	{
		// Hands control to the host activity, which leaves this screen for the virus add screen.
		appMain.swtStartToVirus ();
	}

	/**
	 * Must run after alignParts, because it reads the gallery icon and the slot icons that earlier
	 * steps looked up or built.
	 */
	private void initClicks(){
		// START
		PartsSet.startStartButton = (ImageButton)thisAsSender.findViewById(R.id.start_start_btn);
		// The start button dims to alpha 128 while pressed, and a release switches to the select
		// screen.
		PartsSet.startStartButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) { // 何を押すか
				int action = event.getAction();
    			if( action == MotionEvent.ACTION_DOWN ){
    				PartsSet.startStartButton.setAlpha(128);
    			}else if( MotionEvent.ACTION_CANCEL == action ){
    				PartsSet.startStartButton.setAlpha(255);
    			}else if( MotionEvent.ACTION_UP == action ){
    				PartsSet.startStartButton.setAlpha(255);
					returnForStart();
    			}
				return false;
			}});
		
		// GALLERY
		PartsSet.startGalleryIcon.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) { // 何を押すか
				ImageView iv = (ImageView)v;
				
				int action = event.getAction();
    			if( action == MotionEvent.ACTION_DOWN ){
    				iv.setAlpha(64);
    			}else if( MotionEvent.ACTION_CANCEL == action ){
    				iv.setAlpha(255);
    			}else if( MotionEvent.ACTION_UP == action ){
    				iv.setAlpha(255);
    				appMain.displayGallery();
    			}
				return false;
			}});
				
		
		//アプリボタン関連
	    for( int i = 0 ; i < PartsSet.appsNum ; i++ ){
	    	ImageView iv = PartsSet.startIcons[i];
	    	// The tag holds the slot's app index, so the shared listener launches the right app
	    	// whatever the display order.
	    	iv.setTag(Integer.valueOf(orderdIndex[i])); // タグは表示位置とかに依存しないアプリのindex
		    iv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					ImageView iv = (ImageView)v;
					int index = ((Integer)iv.getTag()).intValue();
	    			if( action == MotionEvent.ACTION_DOWN ){
	    				iv.setAlpha(128);
	    			}else if( MotionEvent.ACTION_CANCEL == action ){
	    				iv.setAlpha(255);
	    			}else if( MotionEvent.ACTION_UP == action ){
	    				iv.setAlpha(255);
						// ここで起動
						Intent intent = new Intent();
						String pkgname;
						String intentname;
						// For each app index: if the package is found, it is recorded as installed
						// and its entry activity is started by explicit class name. If that start
						// throws ActivityNotFoundException, or the package is absent, its store
						// page opens through AppMain. The installed flag changes here, but the
						// overlays are redrawn only when updateIconView runs again.
						if( index == 0 ){
				    		pkgname = "com.velvavan.PhotoAvatarAU";
				        	intentname = pkgname + (".AppMain");        	
				        	if( Tools.checkInstallation(pkgname,ctxt) ){
				        		PartsSet.AppInstalledAlienAvatari = true;
				            	intent.setClassName(pkgname, intentname);
				        		try{
				            		thisAsSender.startActivity(intent);
				        		}catch(android.content.ActivityNotFoundException e){
				        			((AppMain)thisAsSender).gotoAAWebsite();
				        		}
				        	}else{
				        		PartsSet.AppInstalledAlienAvatari = false;
				        		appMain.gotoAAWebsite();
				        	}
						}else if( index == 1 ){
							// インストール済みのパッケージを順に判定しネームを決める
							pkgname = "com.velvavan.HauntedFaceAUOne";
				        	intentname = pkgname + (".AppMain");        	
				        	if( Tools.checkInstallation(pkgname,ctxt) ){
				        		PartsSet.AppInstalledHauntedBoothAUi = true;
				        		intent.setClassName(pkgname, intentname);
				        		try{
				        			thisAsSender.startActivity(intent);
				        		}catch(android.content.ActivityNotFoundException e){
				        			((AppMain)thisAsSender).gotoHBFreeWebsite();
				        		}
				        	}else{
				        		PartsSet.AppInstalledHauntedBoothAUi = false;
				        		pkgname = "com.velvavan.HauntedFace";
				        		intentname = pkgname + (".AppMain");        	
				        		if( Tools.checkInstallation(pkgname,ctxt) ){
				        			PartsSet.AppInstalledHauntedBoothi = true;
				        			intent.setClassName(pkgname,intentname);
				        			try{
				        				thisAsSender.startActivity(intent);
				        			}catch(android.content.ActivityNotFoundException e){
				        				((AppMain)thisAsSender).gotoHBFreeWebsite();
				        			}
				        		}else{
				        			PartsSet.AppInstalledHauntedBoothi = false;
                                    pkgname = "com.velvavan.HauntedFaceFree";
                                    intentname = pkgname + (".AppMain");
                                    if( Tools.checkInstallation(pkgname,ctxt) ){
                                        PartsSet.AppInstalledHauntedBoothFreei = true;
                                        intent.setClassName(pkgname,intentname);
                                        try{
                                            thisAsSender.startActivity(intent);
                                        }catch(android.content.ActivityNotFoundException e){
                                            ((AppMain)thisAsSender).gotoHBFreeWebsite();
                                        }
                                    }else{
                                        PartsSet.AppInstalledHauntedBoothFreei = false;
                                        appMain.gotoHBFreeWebsite();
                                    }
				        		}
				        	}
						}else if( index == 2){
							pkgname = "com.velvavan.VampireBooth";
				        	intentname = pkgname + (".AppMain");        	
				        	if( Tools.checkInstallation(pkgname,ctxt) ){
				        		PartsSet.AppInstalledVampireBoothi = true;
				        		intent.setClassName(pkgname,intentname);
				        		try{
				        			thisAsSender.startActivity(intent);
				        		}catch(android.content.ActivityNotFoundException e){
				        			((AppMain)thisAsSender).gotoVBWebsite();
				        		}
				        	}else{
				        		PartsSet.AppInstalledVampireBoothi = false;
				        		appMain.gotoVBWebsite();
				        	}
						}else if( index == 3){
							pkgname = "com.velvavan.HourFace";
				        	// App 3's entry class name differs from the others, so its intent uses
				        	// a different suffix.
				        	intentname = pkgname + (".HourFace");        	
				        	if( Tools.checkInstallation(pkgname,ctxt) ){
				        		PartsSet.AppInstalledHourFace = true;
				        		intent.setClassName(pkgname,intentname);
				        		try{
				        			thisAsSender.startActivity(intent);
				        		}catch(android.content.ActivityNotFoundException e){
				        			((AppMain)thisAsSender).gotoHFWebsite();
				        		}
				        	}else{
				        		PartsSet.AppInstalledHourFace = false;
				        		appMain.gotoHFWebsite();
				        	}
						
						
						}else if( index == 4){
							pkgname = "com.velvavan.MustacheBooth";
				        	intentname = pkgname + (".AppMain");        	
				        	if( Tools.checkInstallation(pkgname,ctxt) ){
				        		PartsSet.AppInstalledMustacheBooth = true;
				        		intent.setClassName(pkgname,intentname);
				        		try{
				        			thisAsSender.startActivity(intent);
				        		}catch(android.content.ActivityNotFoundException e){
				        			((AppMain)thisAsSender).gotoMBWebsite();
				        		}
				        	}else{
				        		PartsSet.AppInstalledMustacheBooth = false;
				        		appMain.gotoMBWebsite();
				        	}
						}
	    			}
					return false;
				}});
	    }
	}

	///////////////////////////////////////////
	// インストール推奨画面処理
	private int		irlayoutIndex = 99;
	/**
	 * App choice of the open install-request view. gotoStoreProcess reads it when the download
	 * button is released.
	 */
	private int		currentAppIndex = 0;
	
	/**
	 * Builds an install-request view inside the root layout: a 305x430-unit panel with a promo
	 * image, text, a bonus list and a download button. The whole panel is scaled by rat when it
	 * would be taller than 95% of the screen.
	 */
	private void showInstReqView(int appind) {
 		float basescale = 320;
		float baserat = screenWidth/basescale;
		// リクエストビューを作成。
    	
    	float vieww = 305;
    	float viewh = 430;
    	
		RelativeLayout thiv = (RelativeLayout)thisAsSender.findViewById(R.id.start);

		// 画面高さからviewhを調整
		float rat = 1;
		float rh = viewh*baserat;
		// At 480x720, rh is 645, which is below 684, so rat stays 1. At 480x640, rat is 608/645,
		// about 0.943, so the panel becomes about 287.6 by 405.4 units.
		if( rh>0.95f*screenHeight ){
			rat = (0.95f*screenHeight)/rh;
		}
		vieww = vieww*rat;
		viewh = viewh*rat;
		
		RelativeLayout rl = new RelativeLayout(thisAsSender);
		rl.setClickable(true); // クリックしても無視させる
		rl.setBackgroundResource(R.drawable.bonus_bg);
		rl.setPadding(0,0,0,0);

        RelativeLayout.LayoutParams lprl = PartsSet.getRLLParams(vieww,viewh,basescale,screenWidth);

		// 未使用のIDを探す
		int idx = 99;
		// Finds the first id from 99 upward that is not used in the root layout. It is stored so
		// that dismissInstReqView can find this panel again.
		while( thiv.findViewById(idx) != null ){
			idx++;
		}
		Log.e("START","idx found = "+idx);
		this.irlayoutIndex = idx;
		rl.setId(idx);

        lprl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lprl.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.setLayoutParams(lprl);
		thiv.addView(rl);


		// ×ボタン
		Button xbtn = new Button(thisAsSender);
		xbtn.setBackgroundResource(R.drawable.x);
        RelativeLayout.LayoutParams xblp = PartsSet.getRLLParams(29*rat,30*rat,basescale,screenWidth);
        xblp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        xblp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        xblp.rightMargin = (int)(18*baserat*rat);
        xblp.topMargin = (int)(18*baserat*rat);
		xbtn.setLayoutParams(xblp);
		// Only a release closes the view; the button shows no pressed state.
		xbtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        Button button = (Button)v;
		        
    			int action = event.getAction();
    			if( MotionEvent.ACTION_UP == action ){
    				// rlを解除
    				dismissInstReqView();
    			}
				return false;
			}});
		rl.addView(xbtn);
		
        // プロモーション
		ImageView primg = new ImageView(appMain);
		int prrid;
		String prtxt;
		// appind 0, 1 and any other value choose among three promo images and texts. The locale
		// flag picks Japanese or English.
		if( PartsSet.LocaleIsJapan ){
			// JAPAN
			if(appind == 0) {
				prrid = R.drawable.hb_promo_jp;
				prtxt = "「呪顔」ダウンロードで\n特別アイテムGET!";
			}else if(appind == 1) {
				prrid = R.drawable.aa_promo_jp;
				prtxt = "「エイリアンアバター」\nダウンロードで特別アイテムGET!";
			}else{
				prrid = R.drawable.vb_promo_jp;
				prtxt = "「ヴァンパイアブース」\nダウンロードで特別アイテムGET!";
			}
		}else{
			// NOT JAPAN
			if(appind == 0) {
				prrid = R.drawable.hb_promo_en;
				prtxt = "Get bonuses by downloading\nHauntedBooth!";
			}else if(appind == 1) {
				prrid = R.drawable.aa_promo_en;
				prtxt = "Get bonuses by downloading\nAlienAvatar!";
			}else{
				prrid = R.drawable.vb_promo_en;
				prtxt = "Get bonuses by downloading\nVampireBooth!";
			}
		}
		primg.setImageResource(prrid);
        RelativeLayout.LayoutParams primglp = PartsSet.getRLLParams(190*rat,90*rat,basescale,screenWidth);
        primglp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        primglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        primglp.topMargin = (int)(28*rat*baserat);
        primg.setLayoutParams(primglp);
        rl.addView(primg);
		
		TextView titlev = new TextView(appMain);
		titlev.setText(prtxt);
		titlev.setTextSize(14.0f);
		titlev.setTextColor(0xff000000);
		titlev.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titlerl = PartsSet.getRLLParams(210*rat,80*rat,basescale,screenWidth);
        titlerl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titlerl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titlerl.topMargin = (int)(120*baserat);
        titlev.setLayoutParams(titlerl);
        rl.addView(titlev);

        RelativeLayout rl1 = new RelativeLayout(appMain);
        rl1.setBackgroundResource(R.drawable.bg_message);
        rl1.setPadding(0,0,0,0);
        RelativeLayout.LayoutParams rllp1 = PartsSet.getRLLParams(192*rat,122*rat,basescale,screenWidth);
        rllp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rllp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rllp1.topMargin = (int)(200*rat*baserat);
        rl1.setLayoutParams(rllp1);
        rl.addView(rl1);

        // ボーナスの項目
        // インストールボーナス
        ImageView pimg = new ImageView(appMain);
        pimg.setImageResource(R.drawable.present_s);
        RelativeLayout.LayoutParams pimglp = PartsSet.getRLLParams(23*rat,26*rat,basescale,screenWidth);
        pimglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pimglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pimglp.leftMargin = (int)(8*rat*baserat);
        pimglp.topMargin = (int)(8*rat*baserat);
        pimg.setLayoutParams(pimglp);
        rl1.addView(pimg);
        
		TextView ptxt = new TextView(appMain);
		if( PartsSet.LocaleIsJapan == true ){
			ptxt.setText("時間ボーナス増加");
		}else{
			ptxt.setText( "Increase hourly bonus");
		}
        RelativeLayout.LayoutParams ptxtlp = PartsSet.getRLLParams(160*rat,24*rat,basescale,screenWidth);
        ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ptxtlp.topMargin = (int)(8*rat*baserat);
        ptxtlp.leftMargin = (int)(44*rat*baserat);
        ptxt.setLayoutParams(ptxtlp);
        ptxt.setTextColor(0xff000000);
        ptxt.setTextSize(13.0f);
        ptxt.setTextAppearance(ctxt, android.R.style.TextAppearance_DeviceDefault_Widget_ActionBar_Subtitle_Inverse);
        ptxt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        rl1.addView(ptxt);

        pimg = new ImageView(appMain);
        int iimgrid;
        if(appind == 0 ){
        	iimgrid = R.drawable.icon_hb_round;
        }else if(appind == 1 ){
        	iimgrid = R.drawable.icon_aa_round;
        }else{
        	iimgrid = R.drawable.icon_vb;
        }
        pimg.setImageResource(iimgrid);
        pimglp = PartsSet.getRLLParams(22*rat,22*rat,basescale,screenWidth);
        pimglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pimglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pimglp.leftMargin = (int)(8*rat*baserat);
        pimglp.topMargin = (int)(39*rat*baserat);
        pimg.setLayoutParams(pimglp);
        rl1.addView(pimg);
        
		ptxt = new TextView(appMain);
		if( PartsSet.LocaleIsJapan == true ){
			ptxt.setText("特別アイテム");
		}else{
			ptxt.setText("Special item");
		}
        ptxtlp = PartsSet.getRLLParams(160*rat,24*rat,basescale,screenWidth);
        ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ptxtlp.topMargin = (int)(39*rat*baserat);
        ptxtlp.leftMargin = (int)(44*rat*baserat);
        ptxt.setLayoutParams(ptxtlp);
        ptxt.setTextColor(0xff000000);
        ptxt.setTextSize(13.0f);
        ptxt.setTextAppearance(ctxt, android.R.style.TextAppearance_DeviceDefault_Widget_ActionBar_Subtitle_Inverse);
        ptxt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        rl1.addView(ptxt);

        pimg = new ImageView(appMain);
        pimg.setImageResource(R.drawable.virus_s);
        pimglp = PartsSet.getRLLParams(16*rat,24*rat,basescale,screenWidth);
        pimglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pimglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pimglp.leftMargin = (int)(11*rat*baserat);
        pimglp.topMargin = (int)(65*rat*baserat);
        pimg.setLayoutParams(pimglp);
        rl1.addView(pimg);
        
		ptxt = new TextView(appMain);
		if( PartsSet.LocaleIsJapan == true ){
			ptxt.setText("+ 3");
		}else{
			ptxt.setText("+ 3");
		}
        ptxtlp = PartsSet.getRLLParams(160*rat,24*rat,basescale,screenWidth);
        ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ptxtlp.topMargin = (int)(65*rat*baserat);
        ptxtlp.leftMargin = (int)(44*rat*baserat);
        ptxt.setLayoutParams(ptxtlp);
        ptxt.setTextColor(0xff000000);
        ptxt.setTextSize(13.0f);
        ptxt.setTextAppearance(ctxt, android.R.style.TextAppearance_DeviceDefault_Widget_ActionBar_Subtitle_Inverse);
        ptxt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        rl1.addView(ptxt);
        
		pimg = new ImageView(appMain);
        pimg.setImageResource(R.drawable.icon_coin);
        pimglp = PartsSet.getRLLParams(21*rat,21*rat,basescale,screenWidth);
        pimglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pimglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pimglp.leftMargin = (int)(8*rat*baserat);
        pimglp.topMargin = (int)(95.5*rat*baserat);
        pimg.setLayoutParams(pimglp);
        rl1.addView(pimg);
        
		ptxt = new TextView(appMain);
		if( PartsSet.LocaleIsJapan == true ){
			ptxt.setText("+ 1000");
		}else{
			ptxt.setText("+ 1000");
		}
        ptxtlp = PartsSet.getRLLParams(160*rat,24*rat,basescale,screenWidth);
        ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ptxtlp.topMargin = (int)(93.5*rat*baserat);
        ptxtlp.leftMargin = (int)(44*rat*baserat);
        ptxt.setLayoutParams(ptxtlp);
        ptxt.setTextColor(0xff000000);
        ptxt.setTextSize(13.0f);
        ptxt.setTextAppearance(ctxt, android.R.style.TextAppearance_DeviceDefault_Widget_ActionBar_Subtitle_Inverse);
        ptxt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        rl1.addView(ptxt);

        // DLボタン
		Button bbtn = new Button(appMain);
		bbtn.setBackgroundResource(R.drawable.bt_red);
		if( PartsSet.LocaleIsJapan == true ){
			bbtn.setText("ダウンロード");
		}else{
			bbtn.setText("Download");
		}
		bbtn.setTextColor(0xff000000);
		bbtn.setTextSize(13.0f);
		bbtn.setGravity(Gravity.CENTER);
		bbtn.setPadding(0,0,0,0);
        RelativeLayout.LayoutParams bbtnlp = PartsSet.getRLLParams(188*rat,47*rat,basescale,screenWidth);
        bbtnlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bbtnlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bbtnlp.bottomMargin = (int)(28.0*rat*baserat);
        bbtn.setLayoutParams(bbtnlp);
        // Stored here because the touch listener below reads the field rather than capturing
        // appind.
        this.currentAppIndex = appind;
		// The pressed background shows on down, and any other action restores the normal one. A
		// release opens the store page for currentAppIndex and then closes the view.
		bbtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        Button b = (Button)v;
		        b.setPadding(0, 0, 0, 0);
		        
    			int action = event.getAction();
    			if( action == MotionEvent.ACTION_DOWN ){
    				b.setBackgroundResource(R.drawable.bt_red_on);
    			}else{
    				b.setBackgroundResource(R.drawable.bt_red);
    			}
    			if( MotionEvent.ACTION_UP == action ){
    				gotoStoreProcess (); // 切り替え
    				dismissInstReqView ();
    			}
				return false;
			}});
		rl.addView(bbtn);
	}

	/**
	 * These indexes belong to the request view, not to the icon app indexes. Index 0 opens the
	 * store page that icon app 1 falls back to, index 1 the one for icon app 0, and any other
	 * value the one for icon app 2.
	 */
	private void gotoStoreProcess ()
	{
    	if( this.currentAppIndex == 0 ){
    		appMain.gotoHBFreeWebsite ();
    	}else if( this.currentAppIndex == 1 ){
    		appMain.gotoAAWebsite ();
    	}else{
    		appMain.gotoVBWebsite ();
    	}
	}
	
	/**
	 * Looks the panel up by the id stored when it was shown. If no view has that id, nothing
	 * happens.
	 */
	private void dismissInstReqView() {
		RelativeLayout thiv = (RelativeLayout)thisAsSender.findViewById(R.id.start);
		RelativeLayout rl = (RelativeLayout)this.thisAsSender.findViewById(this.irlayoutIndex);
		if( rl != null ){
			thiv.removeView (rl);
		}
	}
	
	////////////////////////////////////////////////
	/// ナビゲーション
	private void returnWithIndex (int index)
	{
		// onPause runs before the host switches screens, so start-screen bitmaps are released
		// unless PartsSet.nextIntent is nonzero.
		onPause ();
		appMain.swtStartToDisp(index);
	}

	private void returnForStart()
	{
		// No onPause runs here, unlike returnWithIndex and riseInfoView.
		appMain.swtStartToSelect();
	}

    private void riseInfoView ()
    {
		// Releases through onPause first, then asks the host to show the info screen.
		onPause ();
		appMain.displayInfo ();
    }

}
