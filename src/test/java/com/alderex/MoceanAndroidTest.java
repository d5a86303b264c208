/*
 * Tests MoceanAndroid's banner layout and its AdMob hand-over under Robolectric. Every plug-in
 * call runs on a single-thread executor that plays Unity's thread, and the main looper is then
 * idled to run the UI work the plug-in posted. Containers are found by index in the one overlay
 * the plug-in adds under the activity's content view. Each container holds the MASTAdView in its
 * first child slot, unless a third-party banner has replaced it. Ad requests are played by calling
 * the MASTAdView's third-party handler directly.
 */
package com.alderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.MASTAdView.MASTAdView;
import com.google.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class MoceanAndroidTest
{
	/**
	 * Static and single-threaded, so every call from every test runs on the same non-main thread,
	 * as Unity's calls do.
	 */
	private static final ExecutorService UNITY = Executors.newSingleThreadExecutor();
	private Activity mActivity;

	@Before
	public void setUp() throws Exception
	{
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The plug-in finds its activity through this static field, so it has to be set before
		// Init.
		UnityPlayer.currentActivity = mActivity;
		// MoceanAndroid is a singleton; each test starts from a new one on its own activity.
		Field instance = MoceanAndroid.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void initPlacesBannersInOneOverlay() throws Exception
	{
		// Unity may init twice before the UI thread runs.
		int[] id = new int[2];
		onUnityThread(() -> {
			id[0] = MoceanAndroid.instance().Init(1, 2, 10, 20, 30, false);
			// Both calls run before the main looper is idled; the ids 0 and 1 and the single
			// overlay show that the second Init does not add an overlay of its own.
			id[1] = MoceanAndroid.instance().Init(1, 2, 30, 40, 30, false);
		});
		assertEquals(0, id[0]);
		assertEquals(1, id[1]);

		assertEquals(1, ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildCount());
		assertPlaced(container(0), 10, 20);
		assertPlaced(container(1), 30, 40);
		assertEquals(320, container(0).getLayoutParams().width);
		assertEquals(50, container(0).getLayoutParams().height);
	}

	@Test
	public void showShowsThatBannersAd() throws Exception
	{
		int id = init(10, 20);
		onUnityThread(() -> MoceanAndroid.instance().Show(id));
		// MASTAdView starts INVISIBLE, so only Show can make it VISIBLE.
		assertEquals(View.VISIBLE, moceanView(container(0)).getVisibility());
	}

	@Test
	public void repositionMovesThatBanner() throws Exception
	{
		int id = init(10, 20);
		onUnityThread(() -> MoceanAndroid.instance().Reposition(id, 100, 200));
		assertPlaced(container(0), 100, 200);
	}

	@Test
	public void killRemovesOnlyThatBanner() throws Exception
	{
		init(10, 20);
		init(30, 40);
		ViewGroup killed = container(0);
		ViewGroup kept = container(1);

		// Show and Reposition on the killed id must have no effect; id 1 must still reach the
		// banner that is now at index 0.
		onUnityThread(() -> MoceanAndroid.instance().Kill(0));
		onUnityThread(() -> MoceanAndroid.instance().Show(0));
		onUnityThread(() -> MoceanAndroid.instance().Reposition(0, 1, 2));
		onUnityThread(() -> MoceanAndroid.instance().Reposition(1, 50, 60));

		assertNull(killed.getParent());
		assertEquals(0, killed.getChildCount());
		// After the removal the kept container moves to index 0, while its id stays 1.
		assertSame(kept, container(0));
		assertPlaced(kept, 50, 60);
	}

	@Test
	public void admobTakesTheSlotUntilItsTimeIsUp() throws Exception
	{
		init(10, 20);
		ViewGroup container = container(0);
		thirdPartyRequest(container, "admob", "pub-1");

		View admob = container.getChildAt(0);
		assertTrue(admob instanceof AdView);
		assertEquals(320, admob.getLayoutParams().width);
		// Idling one second short of the update time leaves the AdMob banner in its slot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MoceanConstants.THIRDPARTY_BANNER_UPDATE_TIME - 1));
		assertSame(admob, container.getChildAt(0));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Once the time is up, the Mocean view is back as the only child, and two ad requests have
		// been logged under MASTAdView.
		assertTrue(container.getChildAt(0) instanceof MASTAdView);
		assertEquals(1, container.getChildCount());
		assertEquals(2, ShadowLog.getLogsForTag("MASTAdView").size());
	}

	@Test
	public void otherRequestsLeaveTheMoceanAd() throws Exception
	{
		init(10, 20);
		ViewGroup container = container(0);
		MASTAdView mocean = moceanView(container);
		thirdPartyRequest(container, "other", "pub-1");
		// A type other than admob, and an admob request with a null publisher id, must both leave
		// the Mocean view in place.
		thirdPartyRequest(container, "admob", null);

		assertSame(mocean, container.getChildAt(0));
		assertEquals(1, container.getChildCount());
	}

	/** Plays the ad server asking the banner in pContainer for a third-party ad. */
	private void thirdPartyRequest(ViewGroup pContainer, String pType, String pPublisherId)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", pType);
		params.put("publisherid", pPublisherId);
		moceanView(pContainer).getOnThirdPartyRequest().event(moceanView(pContainer), params);
		// Runs the posted work: AdView.loadAd posts onReceiveAd, and notifyAdLoadOK then schedules
		// the time-out.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int init(int pLeft, int pTop) throws Exception
	{
		int[] id = new int[1];
		onUnityThread(() -> id[0] = MoceanAndroid.instance().Init(1, 2, pLeft, pTop, 30, false));
		return id[0];
	}

	/** Calls the plug-in from Unity's thread, not the main one, then runs what it posted. */
	private static void onUnityThread(Runnable pCall) throws Exception
	{
		// get() blocks until the call is done and rethrows its failure, wrapped in an
		// ExecutionException.
		UNITY.submit(pCall).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewGroup container(int pIndex)
	{
		ViewGroup content = mActivity.findViewById(android.R.id.content);
		// The content view's first child is the overlay, and the overlay's children are the banner
		// containers.
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(pIndex);
	}

	private static MASTAdView moceanView(ViewGroup pContainer)
	{
		// Throws ClassCastException if a third-party banner holds the first slot.
		return (MASTAdView) pContainer.getChildAt(0);
	}

	private static void assertPlaced(ViewGroup pContainer, int pLeft, int pTop)
	{
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) pContainer.getLayoutParams();
		assertEquals(pLeft, params.x);
		assertEquals(pTop, params.y);
	}
}
