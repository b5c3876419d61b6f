/*
 * Covers the activity's start-up and its Android side: the game view and full screen, billing
 * status, the extra config read in the background, the chain of uncaught-exception handlers, the
 * splash timing, purchase results, and where each screen and each admob config puts the banner. It
 * also checks how the banner size is chosen and the smaller calls the game makes into the
 * activity. The AdMob classes used here load at once and `InterstitialAd` counts its shows, so ad
 * state can be checked directly. Most checks read the private `adLayout` through `ads()` and
 * compare its layout rules and gravity in `assertPlaced`.
 */
package ru.dalnoto.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import ru.dalnoto.colors.phone.Phone;
import ru.dalnoto.colors.util.IabResult;
import ru.dalnoto.colors.util.Purchase;

public class StartTest extends GameTest {
	@Test
	public void startShowsTheGameFullScreenReadsTheExtraConfigAndSetsUpBilling() throws Exception {
		// `Phone` is built directly rather than through `start`, so the activity can be checked
		// before the menu appears.
		phone = new Phone(null);
		activity = phone.activity;
		ViewGroup main = activity.findViewById(R.id.main);
		// The game's view is the first child of `R.id.main`.
		assertSame(phone.view, main.getChildAt(0));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// With no purchase made, billing setup logs the user as not premium.
		assertTrue(logged("User is NOT PREMIUM"));
		assertFalse(activity.isPremium());
		showing(MenuScreen.class, 30);
		// the extra config is read off the UI thread, by the time the menu shows
		assertEquals("stand-in-banner-unit", field(activity, "adMobId"));
		// Exactly one interstitial has been shown by the time the menu appears.
		assertEquals(1, ((InterstitialAd) field(activity, "interstitial")).shown);
	}

	@Test
	public void anUncaughtExceptionIsLoggedAndHandedOnToTheHandlerBefore() throws Exception {
		// The previous handler is saved and restored in `finally`, so later tests in the same JVM
		// get it back.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		AtomicReference<Throwable> handed = new AtomicReference<Throwable>();
		// This handler is installed before the app starts, so it is the one the app's handlers
		// pass errors on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.set(e));
		try {
			// the splash and the details screen each put their handler in front
			start(null);
			tap("colors");
			showing(BoardScreen.class);
			tap("c1");
			showing(DetailsScreen.class);
			RuntimeException crash = new RuntimeException("uncaught");
			Thread thread = new Thread(() -> {
				throw crash;
			});
			thread.start();
			// `join` makes sure the thread has died and its exception has been handled before the
			// checks.
			thread.join();
			// The very same exception object reaches the earlier handler, and it is also logged.
			assertSame(crash, handed.get());
			assertTrue(logged("Uncaught Exception detected in thread"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void splashShowsForTwoSecondsThenTheMenu() throws Exception {
		phone = new Phone(null);
		activity = phone.activity;
		showing(SplashScreen.class, 30);
		long shown = System.nanoTime();
		showing(MenuScreen.class, 5);
		// More than 1.5 seconds must pass between the splash and the menu.
		assertTrue(System.nanoTime() - shown > 1.5e9);
		// started again in the same process, the splash leads to the menu again
		phone.stop();
		start(null);
	}

	@Test
	public void unpaidPurchaseIsAnErrorAndAPaidOneThanksAndRemovesTheAds() throws Exception {
		start(null);
		tap("stop2");
		// Here a tap on buy ends in `Error purchasing`, and the ads stay visible.
		assertTrue(logged("Error purchasing"));
		assertFalse(activity.isPremium());
		assertEquals(View.VISIBLE, ads().getVisibility());

		// The listener is called directly with response 0 and a `premium` purchase, the result of
		// a paid purchase.
		activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase("premium", "test", 0));
		// Frames run so that the thanks dialog can appear.
		phone.run(0.1);
		assertEquals(activity.getString(R.string.msgThanks), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(activity.isPremium());
		assertEquals(View.GONE, ads().getVisibility());
		tap("colors");
		showing(BoardScreen.class);
		tap("home");
		showing(MenuScreen.class);
		// After a round trip to the board the menu hides the buy button and the banner stays gone,
		// so premium status holds across screens.
		phone.run(0.2);
		assertFalse(actor("stop2").isVisible());
		assertEquals(View.GONE, ads().getVisibility());
	}

	@Test
	public void eachScreenPlacesOrHidesTheBanner() throws Exception {
		start(null);
		phone.run(0.2);
		// The menu centres the banner at the bottom.
		assertPlaced(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		tap("colors");
		showing(BoardScreen.class);
		phone.run(0.2);
		// The board puts the banner at the top right.
		assertPlaced(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP, Gravity.RIGHT | Gravity.TOP);
		assertEquals(View.VISIBLE, ads().getVisibility());
		tap("c1");
		showing(DetailsScreen.class);
		phone.run(0.2);
		// The details screen hides the banner.
		assertEquals(View.GONE, ads().getVisibility());
	}

	@Test
	public void admobConfigSetsAlignmentGravityMarginsScaleAndSize() throws Exception {
		MenuScreen menu = start(null);
		onGl(() -> {
			// `pos` holds the alignment, then the top, right, bottom and left margins, then the
			// scale and the size number; here the size number 2 gives `FULL_BANNER`.
			menu.changeAdmobState(new JSONObject("{ enabled: true, pos: 'left|center,5,6,7,8,2,2' }"));
			return null;
		});
		phone.run(0.2);
		assertPlaced(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ads().getLayoutParams();
		assertEquals("top right bottom left", "5 6 7 8", lp.topMargin + " " + lp.rightMargin + " " + lp.bottomMargin + " " + lp.leftMargin);
		assertEquals(2f, ads().getScaleX(), 0);
		assertSame(AdSize.FULL_BANNER, banner().getAdSize());

		// a missing field aborts the whole call: nothing moves
		onGl(() -> {
			menu.changeAdmobState(new JSONObject("{ enabled: true, pos: 'right|top,1,2' }"));
			return null;
		});
		phone.run(0.2);
		// The banner keeps the placement from the first call.
		assertPlaced(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Test
	public void bannerSizeFollowsTheScreenWidthOrTheConfiguredNumber() throws Exception {
		start(null);
		int[] sizes = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		// Each number is paired with the size the activity picks at 1280x800; with 0 the screen
		// width decides.
		AdSize[] expected = { AdSize.LEADERBOARD, AdSize.BANNER, AdSize.FULL_BANNER, AdSize.LEADERBOARD,
				AdSize.MEDIUM_RECTANGLE, AdSize.SMART_BANNER, AdSize.WIDE_SKYSCRAPER, AdSize.SMART_BANNER, AdSize.LEADERBOARD };
		for (int i = 0; i < sizes.length; i++) {
			activity.showAdMobWithSize(sizes[i], null, -1, null);
			assertSame("size " + sizes[i], expected[i], banner().getAdSize());
		}
	}

	@Test
	public void activityCallsReachAndroid() throws Exception {
		start(null);
		activity.openURL("https://example.org/x");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/x", intent.getDataString());
		// `getParameter` returns the string resource with that name.
		assertEquals(activity.getString(R.string.home_url), activity.getParameter("home_url"));
		assertEquals(1776 * 8 / 32, activity.getMp3Duration("data/mp3/crystal.mp3"));
		// The screen size is the display size the `Phone` was built with.
		assertEquals("1280x800", activity.getScreenSize().x + "x" + activity.getScreenSize().y);

		activity.showAds(false);
		phone.run(0.1);
		assertEquals(View.GONE, ads().getVisibility());
		activity.showAds(true);
		phone.run(0.1);
		assertEquals(View.VISIBLE, ads().getVisibility());
		// Called with no arguments, `changeAdsLayout` moves the banner to the top centre.
		activity.changeAdsLayout();
		phone.run(0.1);
		assertPlaced(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP, ads().getGravity());
		activity.changeAdsGravity(Gravity.LEFT);
		// Setting only `LEFT` still gets `TOP` added to the gravity.
		assertEquals("top is added", Gravity.LEFT | Gravity.TOP, ads().getGravity());
		activity.changeAdsScale(3);
		// The arguments are top, right, bottom and left, so 1 becomes the top margin and 4 the
		// left.
		activity.changeMargin(1, 2, 3, 4);
		// Gravity is checked at once, but scale and margins only after the phone runs, since they
		// take effect later.
		phone.run(0.1);
		assertEquals(3f, ads().getScaleX(), 0);
		assertEquals(4, ((RelativeLayout.LayoutParams) ads().getLayoutParams()).leftMargin);
		assertEquals(1, ((RelativeLayout.LayoutParams) ads().getLayoutParams()).topMargin);
		activity.changeAdEnabled2(false);
		assertFalse(activity.adEnabled2);
	}

	private RelativeLayout ads() throws Exception {
		RelativeLayout ads = field(activity, "adLayout");
		assertNotNull(ads);
		return ads;
	}

	private AdView banner() throws Exception {
		return (AdView) ads().getChildAt(0);
	}

	private void assertPlaced(int horizontal, int vertical, int gravity) throws Exception {
		int[] rules = ((RelativeLayout.LayoutParams) ads().getLayoutParams()).getRules();
		// `RelativeLayout` stores a set rule as `TRUE` at the rule's index in `getRules()`.
		assertEquals(RelativeLayout.TRUE, rules[horizontal]);
		assertEquals(RelativeLayout.TRUE, rules[vertical]);
		assertEquals(gravity, ads().getGravity());
	}

	/**
	 * The method is package-visible and static so that `MenuTest` can use it too; it matches any
	 * captured log message that contains the text.
	 */
	static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.contains(text)) return true;
		return false;
	}
}
