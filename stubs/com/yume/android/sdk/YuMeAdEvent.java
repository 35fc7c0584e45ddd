// Stand-in for the YuMe ad SDK, an ad service that is not rebuilt here: only what the plugin uses.
package com.yume.android.sdk;

public enum YuMeAdEvent {
	INIT_SUCCESS, INIT_FAILED, AD_READY_TO_PLAY, AD_NOT_READY, AD_PLAYING, AD_COMPLETED, AD_STOPPED
}
