/*
 * Process-wide static state: whichever code assigns AD_CODE last decides what the next init sees.
 */
package com.selvoro.library.kaufcom.yume;

/**
 * The game's YuMe settings. The game sets AD_CODE, its ad code (the SDK's domain id), before
 * initYuMeSDK() hands it on.
 */
public class YuMe {
	public static String AD_CODE;
}
