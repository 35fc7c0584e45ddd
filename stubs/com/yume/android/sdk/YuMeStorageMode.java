// Stand-in for the YuMe ad SDK, an ad service that is not rebuilt here: only what the plugin uses.
package com.yume.android.sdk;

public enum YuMeStorageMode {
	INTERNAL_STORAGE
}
