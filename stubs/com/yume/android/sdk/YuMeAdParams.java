// Stand-in for the YuMe ad SDK, an ad service that is not rebuilt here: only what the plugin uses.
package com.yume.android.sdk;

public class YuMeAdParams {
	public String adServerUrl;
	public String domainId;
	public int storageSize;
	public int adTimeout;
	public int videoTimeout;
	public YuMeAdBlockType eAdBlockType;
	public YuMeSdkUsageMode eSdkUsageMode;
	public YuMeStorageMode eStorageMode;
}
