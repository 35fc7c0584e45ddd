/*
 * Wraps the ad SDK in one process-wide object that Unity-side code drives by calling methods and
 * then polling the static AdStatus string. getYuMeInterface builds the wrapper, and the
 * constructor creates the SDK only on API level 16 or higher. initYuMeSDK registers this object as
 * the SDK's callback. From then on, YuMeApp_EventListener rewrites AdStatus and tells the OnYuMeAd
 * listener when an ad completes. The forwarding methods turn any exception into an AdStatus value
 * instead of throwing. The SDK asks for contexts, which come from whichever ad view or home
 * activity was last registered.
 */
package com.selvoro.library.kaufcom.yume;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdParams;
import com.yume.android.sdk.YuMeAdStatus;
import com.yume.android.sdk.YuMeAdViewInfo;
import com.yume.android.sdk.YuMeAppInterface;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.YuMeSDKInterface;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;
import com.yume.android.sdk.YuMeSdkUsageMode;
import com.yume.android.sdk.YuMeStorageMode;

public class YuMeInterface implements YuMeAppInterface {
	/**
	 * Static, so it outlives cleanUp; every wrapper built later shares the one SDK object.
	 */
	private static YuMeInterface yumeInterface = null;
	private static YuMeSDKInterface yumeSDK = null;
	
	private String TAG = "YuMeAndroidZISSampleApp";
	/**
	 * Last known state, written by the event listener and by every catch block. It starts as
	 * AD_NOT_READY, or becomes ANDROID_API_LOW when the constructor runs below API 16.
	 */
	public static String AdStatus = "AD_NOT_READY";

	private Activity homeView;
	private YuMeView adView;
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * Only one listener is held, and each setOnYuMeAd call replaces it.
	 */
	OnYuMeAd onYuMeAd;
	
	/**
	 * Returns the YuMeInterface object. If an instance is already instantiated, then previous instance
	 * object is returned. If not, a new instance is created and same is returned.
	 * @return the shared YuMeInterface instance
	 */
	public static synchronized YuMeInterface getYuMeInterface() {
		if(yumeInterface == null) {
			yumeInterface = new YuMeInterface();
		}
		
		return yumeInterface;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Refusing clones keeps the instance unique.
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Nullifies the YuMeInterface object.
	 */
	public void cleanUp() {
		// Only the wrapper is dropped, so the next getYuMeInterface call wraps the existing SDK.
		yumeInterface = null;
	}
	
	private YuMeInterface() {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			logMessage("Android API Level >= 16.");
			
			// This guard lets a wrapper rebuilt after cleanUp reuse the SDK instead of creating a
			// second one.
			if(yumeSDK == null) {
				yumeSDK = new YuMeSDKInterfaceImpl();
				logMessage("YuMe SDK instantiated...");
			}
		}
		else {
			logMessage("Android API Level < 16. Hence, not instantiating YuMe SDK, BSP and Player.");
			AdStatus = "ANDROID_API_LOW";
		}
	}
	
	public void setHomeView(Activity activity) {
		this.homeView = activity;
	}
	
	public void setAdView(YuMeView yumeView) {
		this.adView = yumeView;
	}
	
	/**
	 * Listens to AdEvents raised by BSP and reacts accordingly.
	 */
	@Override
	public void YuMeApp_EventListener(YuMeAdBlockType adBlockType,
			YuMeAdEvent adEvent, YuMeAdStatus status) {
		logMessage("YuMeApp_EventListener: YuMeAdEvent: " + adEvent 
		+ ", YuMeAdStatus: " + status + "(" + adBlockType + ")");
		// Each event overwrites AdStatus with its own name. CACHED_AD_EXPIRED is only logged and
		// still ends as AD_NOT_READY.
		switch(adEvent) {
			case AD_READY_TO_PLAY:
				logMessage("AD_READY_TO_PLAY.");
				AdStatus = "AD_READY_TO_PLAY";
				
				break;
				
			case AD_NOT_READY: 
				if(status == YuMeAdStatus.CACHED_AD_EXPIRED) {
					logMessage("CACHED_AD_EXPIRED.");
				}
				else {
					logMessage("AD_NOT_READY.");
				}
				
				AdStatus = "AD_NOT_READY";
				
				break;
				
			case AD_PLAYING:
				logMessage("AD_PLAYING.");
				AdStatus = "AD_PLAYING";
				
				break;
				
			case AD_COMPLETED:
				logMessage("AD_COMPLETED.");
				AdStatus = "AD_COMPLETED";
				
				if(onYuMeAd != null){
					onYuMeAd.onYuMeAdFinished();
				}
				
				break;	
				
			case INIT_SUCCESS:
				logMessage("INIT_SUCCESS.");
				AdStatus = "INIT_SUCCESS";
				
				break;
				
			case INIT_FAILED:
				logMessage("INIT_FAILED.");
				AdStatus = "INIT_FAILED";
				
				break;
				
			case AD_STOPPED:
				logMessage("AD_STOPPED.");
				AdStatus = "AD_STOPPED";
				
			default:
				break;
		}
	}
	
	@Override
	public Context YuMeApp_GetApplicationContext() {

		return getApplicationContext();
	}

	@Override
	public Context YuMeApp_GetActivityContext() {
		return getActivityContext();
	}
	
	@Override
	public YuMeAdViewInfo YuMeApp_GetAdViewInfo() {
		// Reports a full-screen view at origin 0,0, measured into the shared displayMetrics. It
		// returns null when neither an ad view nor a home activity is registered. The bar height
		// is whatever YuMeView last stored.
		YuMeAdViewInfo adViewInfo = null;

		Context context = getApplicationContext();
		if(context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(displayMetrics);

			adViewInfo = new YuMeAdViewInfo();
			adViewInfo.width = displayMetrics.widthPixels;
			adViewInfo.height = displayMetrics.heightPixels;
			adViewInfo.left = 0;
			adViewInfo.top = 0;
			adViewInfo.statusBarAndTitleBarHeight = YuMeView.STATUS_BAR_AND_TITLE_BAR_HEIGHT;
		}

		return adViewInfo;
	}

	@Override
	public String YuMeApp_GetUpdatedQSParams() {
		return null;
	}
	
	public Context getActivityContext() {
		// A running ad view wins. With only a home activity registered, Unity's current activity
		// is returned, not the registered one.
		if(adView != null) {
			return adView.getActivityContext();
		}
		
		if(homeView != null) {
			return UnityPlayer.currentActivity;
		}
		
		return null;
	}
	
	public Context getApplicationContext() {
		// The order here is the reverse of getActivityContext: a registered home activity wins.
		if(homeView!=null) {
			return UnityPlayer.currentActivity;
		}
		
		if(adView != null) {
			return adView.getAppContext();
		}
		
		return null;
	}
	
	public String getVersion() {
		String YuMeVersion = null;

		try {
			YuMeVersion = yumeSDK.YuMeSDK_GetVersion();
		} 
		catch (YuMeException eYuMe){
		} 
		catch (Exception e) {
		}
		
		return YuMeVersion;
	}
	
	/**
	 * Initializes the YuMe SDK with a preroll, prefetch-mode feature-set.
	 * @return the result of YuMeSDK_Init(), or false if it threw
	 */
	public boolean initYuMeSDK() {
		boolean retVal = false;

		try {
			YuMeAdParams params = new YuMeAdParams();
			params.adServerUrl = "http://shadow01.yumenetworks.com/";  
			
			logMessage("Ad Code: " + YuMe.AD_CODE); 			
			params.domainId = YuMe.AD_CODE; 
			params.storageSize = 10;
			params.adTimeout = 8;
			params.videoTimeout = 8;
			params.eAdBlockType = YuMeAdBlockType.PREROLL;
			params.eSdkUsageMode = YuMeSdkUsageMode.PREFETCH_MODE;
			params.eStorageMode = YuMeStorageMode.INTERNAL_STORAGE;

			// Any exception leaves the result false and AdStatus at INIT_FAILED. Otherwise the
			// SDK's own return value is passed through, with this object registered for its
			// events.
			retVal = yumeSDK.YuMeSDK_Init(params,this);
		} 
		catch (YuMeException eYuMe){
			logMessage("YuMeException: " + eYuMe.getMessage());
			AdStatus = "INIT_FAILED";
		} 
		catch (Exception e) {
			logMessage("Exception: " + e.getMessage());
			AdStatus = "INIT_FAILED";
		}

		return retVal;
	}
	
	/**
	 * De-initializes the YuMe SDK.
	 * YuMeSDKInterface object is removed by nullifying it.
	 */
	public void deInitYuMeSDK() {
		try{
			yumeSDK.YuMeSDK_DeInit();
		}
		catch (YuMeException eYuMe){
		}
		catch (Exception e) {
		}
		
		// The reference is cleared even if DeInit threw. The constructor does not run again for
		// the same wrapper, so a fresh SDK needs cleanUp and then getYuMeInterface.
		yumeSDK = null;
	}
	
	public boolean sdkIsAdAvailable() {
		boolean bRetVal = false;
		
		try {
			bRetVal = yumeSDK.YuMeSDK_IsAdAvailable();
			// Recording AD_NO_FILL lets a poller tell an empty cache apart from an error.
			if(bRetVal == false) {
				logMessage("YuMeSDK_IsAdAvailable(): No Prefetched Ad Present.");
				AdStatus = "AD_NO_FILL";
			}
		}
		catch (YuMeException eYuMe){
			logMessage(eYuMe.getMessage());
			AdStatus = "UNKNOWN_ERROR";
		}
		catch (Exception e) {
			logMessage(e.getMessage());
			AdStatus = "UNKNOWN_ERROR";
		}
		
		return bRetVal;
	}
	
	/**
	 * Displays a pre-fetched Ad in the given layout.
	 */
	public boolean displayAd(FrameLayout flAdLayout) {
		boolean retVal = false;
		
		try {
			yumeSDK.YuMeSDK_ShowAd(flAdLayout);
			// True means only that ShowAd returned without throwing. Completion is reported
			// separately through the event listener.
			retVal = true;
		}
		catch (YuMeException eYuMe){
			logMessage(eYuMe.getMessage());
			AdStatus = "UNKNOWN_ERROR";
		}
		catch (Exception e) {
			AdStatus = "UNKNOWN_ERROR";
		}
		
		return retVal;
	}

	/**
	 * Alerts SDK/BSP that back key is pressed in the app.
	 */
	public void backKeyPressed() {
		try {
			yumeSDK.YuMeSDK_BackKeyPressed();
		}
		catch (YuMeException eYuMe){
			logMessage(eYuMe.getMessage());
			AdStatus = "UNKNOWN_ERROR";
		}
		catch (Exception e) {
			logMessage(e.getMessage());
			AdStatus = "UNKNOWN_ERROR";
		}
	}
	
	public void stopAd() {
		try {
			yumeSDK.YuMeSDK_StopAd();
		}
		catch (YuMeException eYuMe){
			logMessage(eYuMe.getMessage());
			AdStatus = "UNKNOWN_ERROR";
		}
		catch (Exception e) {
			logMessage(e.getMessage());
			AdStatus = "UNKNOWN_ERROR";
		}
	}
	
	public void setOnYuMeAd(OnYuMeAd onYuMeAd){
		
		this.onYuMeAd = onYuMeAd;
	}
	

	private static void logMessage(String msg) {
		logMessage("UnityYuMeInterface", msg);
	}
	
	private static void logMessage(String tag, String msg) {
		
		// A multi-line message is printed one line at a time, with a "+" after the tag. For
		// example, "a\nb" prints "[UnityYuMeInterface+] a" and then "[UnityYuMeInterface+] b".
		if(msg.indexOf("\n") > -1) {
			String[] msgs = msg.split("\n");
			for (int i = 0; i < msgs.length; i++) {
				System.out.println("[" +tag+"+] "+msgs[i]);
			}
			
		}else {
			System.out.println("["+tag+ "] " +msg);
		}
	}
	/**
	 * The listener is called only for AD_COMPLETED; stopped or failed ads never reach it.
	 */
	public interface OnYuMeAd{
		
		public abstract void onYuMeAdFinished();
	}
}
