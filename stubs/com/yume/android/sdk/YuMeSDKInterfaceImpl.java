// Stand-in for the YuMe ad SDK, an ad service that is not rebuilt here: only what the plugin uses.
// It needs no network: Init prefetches one ad on the main looper, and an ad is a solid-coloured view that
// plays for AD_LENGTH_MS on the main looper.
package com.yume.android.sdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YuMeSDKInterfaceImpl implements YuMeSDKInterface {
	public static final long AD_LENGTH_MS = 20000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	// Runs only while an ad plays: ending the ad or DeInit removes it.
	private final Runnable completion = () -> {
		endAd();
		report(YuMeAdEvent.AD_COMPLETED);
	};
	private YuMeAppInterface app;
	private YuMeAdBlockType blockType;
	private boolean adHeld;
	private View playing;

	@Override
	public boolean YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface app) throws YuMeException {
		if (params.domainId == null || params.domainId.isEmpty()) {
			throw new YuMeException("Invalid domain id.");
		}
		this.app = app;
		blockType = params.eAdBlockType;
		report(YuMeAdEvent.INIT_SUCCESS);
		handler.post(() -> {
			adHeld = true;
			report(YuMeAdEvent.AD_READY_TO_PLAY);
		});
		return true;
	}

	@Override
	public void YuMeSDK_DeInit() {
		endAd();
		handler.removeCallbacksAndMessages(null);
		app = null;
		adHeld = false;
	}

	@Override
	public String YuMeSDK_GetVersion() {
		return "stand-in-1.0";
	}

	@Override
	public boolean YuMeSDK_IsAdAvailable() throws YuMeException {
		if (app == null) {
			throw new YuMeException("SDK not initialised.");
		}
		return adHeld;
	}

	@Override
	public void YuMeSDK_ShowAd(FrameLayout layout) throws YuMeException {
		if (!adHeld) {
			throw new YuMeException("No prefetched ad.");
		}
		adHeld = false;
		YuMeAdViewInfo info = app.YuMeApp_GetAdViewInfo();
		playing = new View(app.YuMeApp_GetActivityContext());
		playing.setBackgroundColor(Color.rgb(0, 90, 160));
		layout.addView(playing, new FrameLayout.LayoutParams(info.width, info.height));
		report(YuMeAdEvent.AD_PLAYING);
		handler.postDelayed(completion, AD_LENGTH_MS);
	}

	@Override
	public void YuMeSDK_BackKeyPressed() {
		YuMeSDK_StopAd();
	}

	@Override
	public void YuMeSDK_StopAd() {
		if (endAd()) {
			report(YuMeAdEvent.AD_STOPPED);
		}
	}

	/** Removes the playing ad's view; false when no ad is playing. */
	private boolean endAd() {
		if (playing == null) {
			return false;
		}
		handler.removeCallbacks(completion);
		((ViewGroup) playing.getParent()).removeView(playing);
		playing = null;
		return true;
	}

	private void report(YuMeAdEvent event) {
		app.YuMeApp_EventListener(blockType, event, YuMeAdStatus.NONE);
	}
}
