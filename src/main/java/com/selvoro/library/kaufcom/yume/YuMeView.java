package com.selvoro.library.kaufcom.yume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen activity that hosts the ad container and shows one prefetched ad shortly after
 * creation.
 */
public class YuMeView extends Activity {

	YuMeInterface yumeInterface;
	String TAG = "YuMeAndroidZISSampleApp";

	private RelativeLayout rLayout = null;
	FrameLayout fLayout = null;
	private boolean bBackkeyPressed = false;

	DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Static so YuMeInterface can read it; written only by calculateStatusBarAndTitleBarHeight().
	 */
	static int STATUS_BAR_AND_TITLE_BAR_HEIGHT = 0;
	
	// Back key stays locked for this long after the ad starts
	private long videoStarted;
	private static final long TIME_BACK_BUTTON_LOCKED = 15000;
	private Timer delayTimer;

	/*
	 * Handlers:
	 * 1. Create Runnable for displayAdOnUIThread, 2. call this run() from
	 * onDelayTimerExpired()
	 */
	private Runnable displayAdOnUIThread = new Runnable() {
		public void run() {

			try {
				// If this check throws, the catch below only logs and display is still attempted.
				if (!yumeInterface.sdkIsAdAvailable())
				{
					finishActivity();
					return;
				}	
			}
			catch (Exception e) {
				logMessage("Exeption: Ad NOT Available.");
				e.printStackTrace();
			}

			try {
				// Measured before the ad shows so the height YuMeApp_GetAdViewInfo() reports is
				// current.
				calculateStatusBarAndTitleBarHeight();
				resizeAdLayout();

				// The back-key lock counts from the display attempt, not from activity creation.
				videoStarted = System.currentTimeMillis();
				if (!yumeInterface.displayAd(fLayout)) {
					finishActivity();
				}

			}
			catch (Exception e) {
				logMessage("Exception Displaying Ad.");
				e.printStackTrace();
			}
		}
	};
	
	public static void Launch()
	{
		Intent i = new Intent(UnityPlayer.currentActivity, YuMeView.class);
	    UnityPlayer.currentActivity.startActivityForResult(i, 1);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// requestWindowFeature() must come before setContentView(), or Android throws; the theme
		// is set before super.onCreate() so it applies.
		this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);

		yumeInterface = YuMeInterface.getYuMeInterface();
		yumeInterface.setOnYuMeAd(new YuMeInterface.OnYuMeAd()
		{
			public void onYuMeAdFinished()
			{
				YuMeInterface.AdStatus = "AD_COMPLETED";
				// Goes through the same 15 s back-key lock, so an ad that completes earlier does
				// not close the view here.
				YuMeView.this.onBackPressed();
			}
		});
		
		rLayout = new RelativeLayout(this);
		if (rLayout != null) {
			RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			if (rLayoutParams != null) {
				rLayout.setLayoutParams(rLayoutParams);
			}
		}

		fLayout = new FrameLayout(this);
		if (fLayout != null) {
			RelativeLayout.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			if (fLayoutParams != null) {
				fLayout.setLayoutParams(fLayoutParams);
			}
		}
		
		logMessage("Entering setContentView");
		setContentView(rLayout);

		logMessage("Entering createDisplayView");
		// Removing first keeps a repeated call from adding fLayout twice, which addView() would
		// reject.
		createDisplayView();
		
		logMessage("Entering setAdView");
		yumeInterface.setAdView(this);	
		
		logMessage("Entering startDelayTimer");
		startDelayTimer();
		logMessage("Exiting onCreate");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		handleOrientationChange(newConfig.orientation);
	}

	@Override
	public void onBackPressed() {
		
		// videoStarted is 0 until an ad is shown, so back works at once before that; afterwards it
		// is ignored for 15000 ms, e.g. started at t=1000 means back works only after t=16000.
		if(System.currentTimeMillis()> videoStarted + TIME_BACK_BUTTON_LOCKED) {
			super.onBackPressed();
			// Set before onPause runs, so leaving by back key skips the stopAd() below.
			bBackkeyPressed = true;
			yumeInterface.backKeyPressed();
			finishActivity();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Any other pause, such as the app going to the background, stops the ad and closes the
		// view.
		if(!bBackkeyPressed) {
			yumeInterface.stopAd();
			finishActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drop this view's registration, unless a later view has already put its own in place.
		if(yumeInterface.getActivityContext() == this) {
			yumeInterface.setAdView(null);
			yumeInterface.setOnYuMeAd(null);
		}
	}

	
	public Context getAppContext() {
		return getApplicationContext();
	}

	public Context getActivityContext() {
		return this;
	}

	// Helper methods
	// 1. To create Display View
	// 2. To add views to rLayout
	// 3. To remove views from rLayout
	private void createDisplayView() {
		removeViewsFromLayout();
		addViewsToLayout();
	}

	private void addViewsToLayout() {

		if (rLayout != null) {

			rLayout.addView(fLayout);
		}
	}

	private void removeViewsFromLayout() {

		if (rLayout != null) {
			rLayout.removeView(fLayout);

		}
	}

	// Method to handle Orientation Change
	private void handleOrientationChange(int newOrientation) {
		switch (newOrientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			logMessage(TAG, "New Orientation: LANDSCAPE");
			resizeAdLayout();
			break;

		case Configuration.ORIENTATION_PORTRAIT:
			logMessage(TAG, "New Orientation: PORTRAIT");
			resizeAdLayout();
			break;

		case Configuration.ORIENTATION_UNDEFINED:
			logMessage(TAG, "New Orientation: UNDEFINED");
			break;

		default:
			logMessage(TAG, "New Orientation: " + newOrientation);
			break;
		}
	}

	/*
	 * Gets numerical value of Status Bar + Title Bar height value.
	 * It is 0 until calculateStatusBarAndTitleBarHeight() has run.
	 */
	public int getStatusBarAndTitleBarHeight() {

		return STATUS_BAR_AND_TITLE_BAR_HEIGHT;
	}

	 /*
	 * Gets status bar and title bar height from the visible display frame
	 * and the top of the content view.
	 */
	@SuppressLint("NewApi")
	public void calculateStatusBarAndTitleBarHeight() {
		int contentViewTop = 0;
		int statusTopHeight = 0;
		int titleBarHeight = 0;

		Rect visibleFrame = new Rect();
		Window window = this.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		statusTopHeight = visibleFrame.top;
		contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

		/*
		 * Note: Whenever Title bar is disabled, contentViewTop would be
		 * located near 0.
		 */
		if (contentViewTop > 0) {
			// Example: visible frame top 50 and content top 150 give a title bar of 100.
			titleBarHeight = contentViewTop - statusTopHeight;
		}

		if (contentViewTop == 0) {
			statusTopHeight = 0;
		}

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		Point dispPoint = new Point();
		disp.getSize(dispPoint);

		// A visible frame ending above the display bottom is read as a navigation bar; that gap
		// then replaces the status height, which is only logged, e.g. bottom 1800 on a 1920
		// display gives 120 and a stored result of 100 (title only).
		if (visibleFrame.bottom < dispPoint.y) {
			// In some devices bottom bar (NavigationBar) comes
			// but in other devices it doesnt exist or
			// it might be always hidden so we have to figure
			// a way to calculate it Note: This will take care of it
			statusTopHeight = dispPoint.y - visibleFrame.bottom;
			// Here, only the Title Bar height is counted; otherwise
			// (else part) both statusTopHeight and Title Bar height
			// are added together
			STATUS_BAR_AND_TITLE_BAR_HEIGHT = titleBarHeight;
		}
		else {
			// Example: bottom equal to the display height stores 50 + 100 = 150.
			STATUS_BAR_AND_TITLE_BAR_HEIGHT = statusTopHeight + titleBarHeight;
		}
		logMessage(TAG, "Status Bar Height: " + statusTopHeight
				+ ", Title Bar Height: " + titleBarHeight);
		logMessage(TAG, "Status Bar & Title Bar Height: "
				+ STATUS_BAR_AND_TITLE_BAR_HEIGHT);
	}

	// Utility Methods :: BEGIN

	// Start and Stop Timer
	private void startDelayTimer() {
		// One-shot: the timer cancels itself on expiry, so the ad is scheduled once per creation.
		if (delayTimer == null) {
			// !!! Play the ad almost immediately
			int timeVal = 50;
			delayTimer = new Timer();
			delayTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					onDelayTimerExpired();
				}

			}, timeVal);
		}
	}

	void stopDelayTimer() {
		if (delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}
	}

	void onDelayTimerExpired() {
		// Stop the timer
		stopDelayTimer();

		// Notify the UI thread for displaying Ads
		runOnUiThread(displayAdOnUIThread);
	}

	// To resize Ad-View container on rotation
	void resizeAdLayout() {
		Display display = getWindowManager().getDefaultDisplay();

		display.getMetrics(displayMetrics);
		int displayWidth = displayMetrics.widthPixels;
		int displayHeight = displayMetrics.heightPixels;

		if (rLayout != null) {
			rLayout.setPadding(0, 0, 0, 0);
		}

		if (fLayout != null) {
			ViewGroup.LayoutParams fLayoutParams = fLayout.getLayoutParams();

			// Normally not null, since onCreate() set RelativeLayout params; this only resizes
			// them to the full display in pixels.
			if (fLayoutParams == null) {
				fLayoutParams = new FrameLayout.LayoutParams(displayWidth,
						displayHeight);
			} else {
				fLayoutParams.width = displayWidth;
				fLayoutParams.height = displayHeight;
			}

			fLayout.setLayoutParams(fLayoutParams);
			logMessage("Resizing FLayout: Width: " 
			+ fLayout.getLayoutParams().width + ", Height: " + fLayout.getLayoutParams().height);
		}
	}

	// Utility Methods :: END
	
	private void finishActivity() {
		// Acts through UnityPlayer.currentActivity with request code 1, not through this
		// activity's own finish().
		UnityPlayer.currentActivity.finishActivity(1);
	}

	
	private static void logMessage(String msg) {
		logMessage("UnityYuMeView", msg);
	}
	
	private static void logMessage(String tag, String msg) {
		
		if(msg.indexOf("\n") > -1) {
			String[] msgs = msg.split("\n");
			for (int i = 0; i < msgs.length; i++) {
				System.out.println("[" +tag+"+] "+msgs[i]);
			}
			
		}else {
			System.out.println("["+tag+ "] " +msg);
		}
	}
}
