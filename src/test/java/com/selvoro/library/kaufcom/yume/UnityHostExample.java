/*
 * Plays one ad from start to end the way the game would, printing AdStatus after each step instead
 * of asserting anything. It builds the Unity activity, publishes it and the ad code through static
 * fields, initialises the plugin, then drains the main looper so the prefetch that init posted can
 * run. It then launches YuMeView, builds that activity by hand from the recorded intent, and waits
 * in real time for the view's timer before draining again. Last, it moves the looper's clock on by
 * the ad's length so the ad's completion fires.
 */
package com.selvoro.library.kaufcom.yume;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the Unity game's part, under Robolectric as the Android host. Run it with
 * mvn test -Dtest=UnityHostExample -Dyume.adCode=CODE (an empty CODE shows a failed init).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	/** Unity's activity; it prints and keeps each request code that it is asked to finish. */
	public static class UnityActivity extends Activity {
		/**
		 * Lets tests see how the ad view closed; YuMePluginTest expects exactly one entry, request
		 * code 1.
		 */
		final List<Integer> finishedRequestCodes = new ArrayList<>();

		@Override
		public void finishActivity(int requestCode) {
			System.out.println("Unity activity: finishActivity(" + requestCode + ")");
			finishedRequestCodes.add(requestCode);
			super.finishActivity(requestCode);
		}
	}

	@Test
	public void playAd() throws Exception {
		Activity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		UnityPlayer.currentActivity = unity;
		// An unset property gives null, so init prints false and AdStatus reads INIT_FAILED.
		YuMe.AD_CODE = System.getProperty("yume.adCode");

		YuMeInterface yume = YuMeInterface.getYuMeInterface();
		yume.setHomeView(unity);
		print("initYuMeSDK() gave " + yume.initYuMeSDK());
		// Without this the posted prefetch stays queued and AdStatus still reads INIT_SUCCESS.
		shadowOf(getMainLooper()).idle();
		print("the SDK's prefetch");

		YuMeView.Launch();
		// Robolectric does not start the launched activity by itself.
		Robolectric.buildActivity(YuMeView.class,
				shadowOf(unity).getNextStartedActivityForResult().intent).setup();
		print("YuMeView created");
		Thread.sleep(500); // the view's 50 ms timer runs on real time
		shadowOf(getMainLooper()).idle();
		print("the view's timer");
		// Jumps the main looper's clock by the ad's whole length, so the SDK's delayed completion
		// runs, AdStatus becomes AD_COMPLETED and the view finishes.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(YuMeSDKInterfaceImpl.AD_LENGTH_MS));
		print("the ad's length");
	}

	private static void print(String step) {
		// AdStatus is a static string on YuMeInterface, so it can be read between steps without an
		// instance.
		System.out.println("After " + step + ": AdStatus " + YuMeInterface.AdStatus);
	}
}
