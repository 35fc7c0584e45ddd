// Stand-in for the YuMe ad SDK, an ad service that is not rebuilt here: only what the plugin uses.
package com.yume.android.sdk;

public class YuMeAdViewInfo {
	public int width;
	public int height;
	public int left;
	public int top;
	public int statusBarAndTitleBarHeight;
}
