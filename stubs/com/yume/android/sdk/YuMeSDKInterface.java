// Stand-in for the YuMe ad SDK, an ad service that is not rebuilt here: only what the plugin uses.
package com.yume.android.sdk;

import android.widget.FrameLayout;

public interface YuMeSDKInterface {
	boolean YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface app) throws YuMeException;

	void YuMeSDK_DeInit() throws YuMeException;

	String YuMeSDK_GetVersion() throws YuMeException;

	boolean YuMeSDK_IsAdAvailable() throws YuMeException;

	void YuMeSDK_ShowAd(FrameLayout layout) throws YuMeException;

	void YuMeSDK_BackKeyPressed() throws YuMeException;

	void YuMeSDK_StopAd() throws YuMeException;
}
