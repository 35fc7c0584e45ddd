/*
 * Checks the plugin against the SDK in YuMeSDKInterfaceImpl, all on Robolectric's main looper,
 * which runs posted work only when a test idles it or moves its clock on. Each test starts from a
 * fresh Unity activity and a non-empty ad code. endGame releases the SDK, drops the plugin
 * instance and resets AdStatus, because static state outlives one test. The ad moves forward only
 * by idling or advancing the looper. The one exception is the view's own timer, which needs a real
 * sleep.
 */
package com.selvoro.library.kaufcom.yume;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.selvoro.library.kaufcom.yume.UnityHostExample.UnityActivity;
import com.unity3d.player.UnityPlayer;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdStatus;
import com.yume.android.sdk.YuMeAdViewInfo;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The plugin's jobs, with the game's calls that UnityHostExample makes. */
@RunWith(RobolectricTestRunner.class)
public class YuMePluginTest {
	private UnityActivity unity;
	private YuMeInterface yume;
	/**
	 * Set by launchView; tests use it to pause or reconfigure the view, and it stays null in tests
	 * that never launch one.
	 */
	private ActivityController<YuMeView> viewController;

	@Before
	public void startGame() {
		unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		UnityPlayer.currentActivity = unity;
		// Any non-empty value passes the SDK's domain id check; null or empty makes YuMeSDK_Init
		// throw.
		YuMe.AD_CODE = "1234";
		yume = YuMeInterface.getYuMeInterface();
		yume.setHomeView(unity);
	}

	@After
	public void endGame() {
		// deInit comes before cleanUp so the SDK is released; cleanUp alone keeps it alive for the
		// next instance, as deInitReleasesTheSdkAndCleanUpKeepsIt shows.
		yume.deInitYuMeSDK();
		yume.cleanUp();
		// AdStatus is static, so it is reset by hand to keep one test's last status out of the
		// next.
		YuMeInterface.AdStatus = "AD_NOT_READY";
	}

	private void initAndPrefetch() {
		assertTrue(yume.initYuMeSDK());
		// Init only posts the prefetch; idling runs it, and only then is an ad held.
		shadowOf(getMainLooper()).idle();
	}

	/** Launches the ad view as the game does and lets its 50 ms timer, on real time, show the ad. */
	private YuMeView launchView() throws InterruptedException {
		YuMeView.Launch();
		IntentForResult started = shadowOf(unity).getNextStartedActivityForResult();
		// The view is started for result with request code 1; the Unity activity's
		// finishActivity(1) is how tests see it close.
		assertEquals(1, started.requestCode);
		// Built from the recorded intent so create, start and resume all run on the same intent
		// the plugin sent.
		viewController = Robolectric.buildActivity(YuMeView.class, started.intent).setup();
		// The view's timer runs on real time, so the sleep must pass before idling can run what it
		// posted; 500 ms leaves room over its 50 ms.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		return viewController.get();
	}

	private static void idleFor(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void assertFillsDisplay(YuMeView view) {
		DisplayMetrics display = new DisplayMetrics();
		view.getWindowManager().getDefaultDisplay().getMetrics(display);
		// The ad container must match the display in both axes; checked before and after rotation.
		assertEquals(display.widthPixels, view.fLayout.getLayoutParams().width);
		assertEquals(display.heightPixels, view.fLayout.getLayoutParams().height);
	}

	@Test
	public void initNeedsTheAdCodeThenPrefetchesAnAd() {
		YuMe.AD_CODE = null;
		// A null code fails init with INIT_FAILED, yet a second init on the same instance
		// succeeds, so a failed init does not block a retry.
		assertFalse(yume.initYuMeSDK());
		assertEquals("INIT_FAILED", YuMeInterface.AdStatus);

		YuMe.AD_CODE = "1234";
		assertTrue(yume.initYuMeSDK());
		assertEquals("INIT_SUCCESS", YuMeInterface.AdStatus);
		// INIT_SUCCESS is reported inside YuMeSDK_Init itself; AD_READY_TO_PLAY only once the
		// posted prefetch runs.
		shadowOf(getMainLooper()).idle();
		assertEquals("AD_READY_TO_PLAY", YuMeInterface.AdStatus);
	}

	@Test
	public void sdkEventsBecomeAdStatus() {
		// A one-element array lets the lambda count; the callback should fire only on
		// AD_COMPLETED.
		int[] finished = {0};
		yume.setOnYuMeAd(() -> finished[0]++);
		YuMeAdBlockType preroll = YuMeAdBlockType.PREROLL;

		yume.YuMeApp_EventListener(preroll, YuMeAdEvent.AD_PLAYING, YuMeAdStatus.NONE);
		assertEquals("AD_PLAYING", YuMeInterface.AdStatus);
		// The status argument does not change the mapping: both AD_NOT_READY events give the same
		// text.
		yume.YuMeApp_EventListener(preroll, YuMeAdEvent.AD_NOT_READY, YuMeAdStatus.CACHED_AD_EXPIRED);
		assertEquals("AD_NOT_READY", YuMeInterface.AdStatus);
		yume.YuMeApp_EventListener(preroll, YuMeAdEvent.AD_STOPPED, YuMeAdStatus.NONE);
		assertEquals("AD_STOPPED", YuMeInterface.AdStatus);
		yume.YuMeApp_EventListener(preroll, YuMeAdEvent.AD_NOT_READY, YuMeAdStatus.NONE);
		assertEquals("AD_NOT_READY", YuMeInterface.AdStatus);
		// AD_STOPPED does not count as finishing the ad, so the callback stays at zero until
		// AD_COMPLETED.
		assertEquals(0, finished[0]);
		yume.YuMeApp_EventListener(preroll, YuMeAdEvent.AD_COMPLETED, YuMeAdStatus.NONE);
		assertEquals("AD_COMPLETED", YuMeInterface.AdStatus);
		assertEquals(1, finished[0]);
	}

	@Test
	public void adIsAvailableOnlyWhilePrefetchedAndInitialised() {
		// Without init the test expects false plus UNKNOWN_ERROR, the same answer as after deInit.
		assertFalse(yume.sdkIsAdAvailable());
		assertEquals("UNKNOWN_ERROR", YuMeInterface.AdStatus);

		initAndPrefetch();
		assertTrue(yume.sdkIsAdAvailable());
		// displayAd uses up the one prefetched ad: the next check is false with AD_NO_FILL, and a
		// second displayAd finds nothing to show and gives false with UNKNOWN_ERROR.
		assertTrue(yume.displayAd(new FrameLayout(unity)));
		assertFalse(yume.sdkIsAdAvailable());
		assertEquals("AD_NO_FILL", YuMeInterface.AdStatus);
		assertFalse(yume.displayAd(new FrameLayout(unity)));
		assertEquals("UNKNOWN_ERROR", YuMeInterface.AdStatus);
	}

	@Test
	public void launchedViewPlaysTheAdFullScreenAndClosesWhenItEnds() throws Exception {
		initAndPrefetch();
		YuMeView view = launchView();
		// The view's timer has shown the ad: one child in the container, sized to the display, and
		// the view still open.
		assertEquals("AD_PLAYING", YuMeInterface.AdStatus);
		assertEquals(1, view.fLayout.getChildCount());
		assertFillsDisplay(view);
		assertTrue(unity.finishedRequestCodes.isEmpty());

		// Advancing by exactly AD_LENGTH_MS runs the SDK's delayed completion, which removes the
		// ad and reports AD_COMPLETED; the view then finishes with request code 1.
		idleFor(YuMeSDKInterfaceImpl.AD_LENGTH_MS);
		assertEquals("AD_COMPLETED", YuMeInterface.AdStatus);
		assertEquals(List.of(1), unity.finishedRequestCodes);
	}

	@Test
	public void viewClosesAtOnceWithoutAnAd() throws Exception {
		// No init, so no ad is held: when its timer runs the view finishes itself with request
		// code 1 and adds nothing to the container.
		YuMeView view = launchView();
		assertEquals(List.of(1), unity.finishedRequestCodes);
		assertEquals(0, view.fLayout.getChildCount());
	}

	@Test
	public void backKeyIsLockedForFifteenSecondsOfAd() throws Exception {
		initAndPrefetch();
		YuMeView view = launchView();
		// At 14 s of the 20 s ad, still inside the 15 s lock, the back key is ignored.
		idleFor(14000);
		view.onBackPressed();
		assertEquals("AD_PLAYING", YuMeInterface.AdStatus);
		assertTrue(unity.finishedRequestCodes.isEmpty());

		// At 16 s the lock has passed: back stops the ad, removing its view and reporting
		// AD_STOPPED.
		idleFor(2000);
		view.onBackPressed();
		assertEquals("AD_STOPPED", YuMeInterface.AdStatus);
		assertEquals(0, view.fLayout.getChildCount());
		// The pause that follows the back key closes nothing more.
		viewController.pause();
		// One finish in all, so the back key and the pause after it must not both close the view.
		assertEquals(List.of(1), unity.finishedRequestCodes);
	}

	@Test
	public void pausingTheViewStopsTheAdAndClosesIt() throws Exception {
		initAndPrefetch();
		YuMeView view = launchView();
		// Pausing gives the same end as the back key: the ad stops, its view is removed and the
		// view finishes.
		viewController.pause();
		assertEquals("AD_STOPPED", YuMeInterface.AdStatus);
		assertEquals(0, view.fLayout.getChildCount());
		assertEquals(List.of(1), unity.finishedRequestCodes);
	}

	@Test
	public void rotationResizesTheContainerInTheSameActivity() throws Exception {
		initAndPrefetch();
		YuMeView view = launchView();
		int portraitWidth = view.fLayout.getLayoutParams().width;

		// The +land qualifier swaps the display's orientation. The same activity instance comes
		// back, so the view handles the change itself, resizes its container and leaves the ad
		// playing.
		RuntimeEnvironment.setQualifiers("+land");
		viewController.configurationChange();
		assertSame(view, viewController.get());
		assertNotEquals(portraitWidth, view.fLayout.getLayoutParams().width);
		assertFillsDisplay(view);
		assertEquals("AD_PLAYING", YuMeInterface.AdStatus);
	}

	@Test
	public void answersTheSdksQuestions() throws Exception {
		// With no home view the plugin cannot answer: view info, activity context and query-string
		// params are all null.
		yume.setHomeView(null);
		assertNull(yume.YuMeApp_GetAdViewInfo());
		assertNull(yume.YuMeApp_GetActivityContext());
		assertNull(yume.YuMeApp_GetUpdatedQSParams());

		yume.setHomeView(unity);
		// Before the ad view exists the Unity activity answers for both contexts; once launched,
		// the ad view becomes the activity context.
		assertSame(unity, yume.YuMeApp_GetActivityContext());
		assertSame(unity, yume.YuMeApp_GetApplicationContext());
		YuMeView view = launchView();
		assertSame(view, yume.YuMeApp_GetActivityContext());
		assertSame(unity, yume.YuMeApp_GetApplicationContext());

		// What calculateStatusBarAndTitleBarHeight() would have measured on a device with bars
		YuMeView.STATUS_BAR_AND_TITLE_BAR_HEIGHT = 24;
		// The info takes the bar height from the static field, which is put back to 0 at once
		// because statics outlive the test.
		YuMeAdViewInfo info = yume.YuMeApp_GetAdViewInfo();
		YuMeView.STATUS_BAR_AND_TITLE_BAR_HEIGHT = 0;
		DisplayMetrics display = unity.getResources().getDisplayMetrics();
		// Width and height are the whole display, not reduced by the bar height; 24 is only passed
		// through.
		assertEquals(display.widthPixels, info.width);
		assertEquals(display.heightPixels, info.height);
		assertEquals(24, info.statusBarAndTitleBarHeight);

		yume.setHomeView(null);
		// With no home view the application context falls back to the ad view's own application
		// context.
		assertSame(view.getApplicationContext(), yume.YuMeApp_GetApplicationContext());
	}

	@Test
	public void versionComesFromTheSdkUntilItIsGone() {
		// getVersion works before any init and gives null once deInit has released the SDK.
		assertNotNull(yume.getVersion());
		yume.deInitYuMeSDK();
		assertNull(yume.getVersion());
	}

	@Test
	public void deInitReleasesTheSdkAndCleanUpKeepsIt() {
		initAndPrefetch();
		// cleanUp drops the plugin instance but keeps the SDK: the next instance still sees the ad
		// prefetched by the first.
		yume.cleanUp();
		YuMeInterface next = YuMeInterface.getYuMeInterface();
		assertNotSame(yume, next);
		assertTrue(next.sdkIsAdAvailable());

		// deInit releases the SDK, so availability is false with UNKNOWN_ERROR and the version is
		// null.
		next.deInitYuMeSDK();
		assertFalse(next.sdkIsAdAvailable());
		assertEquals("UNKNOWN_ERROR", YuMeInterface.AdStatus);
		assertNull(next.getVersion());
		// Kept in the field so endGame tears down the live instance, not the dropped one.
		yume = next;
	}
}
