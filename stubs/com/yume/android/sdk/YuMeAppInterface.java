// Stand-in for the YuMe ad SDK, an ad service that is not rebuilt here: only what the plugin uses.
package com.yume.android.sdk;

import android.content.Context;

/** What the app hands the SDK: its answers to the SDK's questions and its event listener. */
public interface YuMeAppInterface {
	void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus status);

	Context YuMeApp_GetApplicationContext();

	Context YuMeApp_GetActivityContext();

	YuMeAdViewInfo YuMeApp_GetAdViewInfo();

	String YuMeApp_GetUpdatedQSParams();
}
