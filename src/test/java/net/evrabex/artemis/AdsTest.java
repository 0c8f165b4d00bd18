/*
 * Drives MobiMaxAdsMgr as the engine would, then checks what reaches the ad SDK, the engine,
 * Adjust, Firebase Analytics and the crash log. Loads are requested off the main thread, so until
 * polls the main looper while they land, and idleFor moves the looper's clock forward to fire
 * delayed retries. glIdle runs before engine("nativeOn") is read, because these calls reach the
 * engine on the GL thread. The AppLovinSdk counters are static and outlive a test, so the @After
 * method resets them along with the manager singleton.
 */
package net.evrabex.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.evrabex.zombietsunami.ZombieApplication;

import org.junit.After;
import org.junit.Test;

/** The engine's calls into MobiMaxAdsMgr, with the AppLovin MAX stand-in serving the ads. */
public class AdsTest extends GameTest {

	@After
	public void endAds() throws Exception {
		// Dropping the singleton makes the next test's CreateInstance build a new manager instead
		// of reusing this one's loaded ads.
		setStatic(MobiMaxAdsMgr.class, "m_instance", null);
		// The failure counters are static on AppLovinSdk; if they were left set, later tests'
		// loads and displays would fail.
		AppLovinSdk.failingLoads = 0;
		AppLovinSdk.failingDisplays = 0;
	}

	/** Runs the main looper until done holds: ReloadAds asks its loads from its own thread. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// The loop stops after at most 300 rounds of 10 ms, about 3 s, and then the assertion
		// below fails the test.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
		// One more idle runs whatever the step that made done true posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long loads(String adUnitId) {
		// Counts every load request for that ad unit, retries included.
		return AppLovinSdk.loadRequests.stream().filter(adUnitId::equals).count();
	}


	private static void idleFor(long millis) {
		// Advances the main looper's clock and runs only the messages due within millis, so a
		// retry's delay can be hit to the millisecond.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void adsShowToTheEngineOnTheGlThreadPayRevenueAndReload() throws Exception {
		launch();
		MobiMaxAdsMgr ads = MobiMaxAdsMgr.CreateInstance();
		assertSame(ads, MobiMaxAdsMgr.CreateInstance());
		ads.InitMaxAdsMgr("rew1", "int1");
		assertFalse("no ad before the SDK is up", ads.HasRewardedVideo());
		// Once the SDK is up, both units get their first load, and the rewarded one must also
		// finish loading.
		until(() -> ads.HasRewardedVideo() && loads("int1") == 1);
		AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
		// Initialization lists the rewarded unit first, then the interstitial one.
		assertEquals(Arrays.asList("rew1", "int1"), sdk.settings.initializationAdUnitIds);
		assertEquals("max", sdk.mediationProvider);
		// The terms and privacy flow stays off when the application does not use Google CMP; the
		// last test covers the other case.
		assertFalse(sdk.settings.getTermsAndPrivacyPolicyFlowSettings().enabled);

		assertTrue(ads.ShowRewardedVideo());
		assertFalse("a shown ad is used up", ads.HasRewardedVideo());
		until(ads::HasRewardedVideo);
		glIdle();
		// Show, reward and hide reach the engine in that order.
		assertEquals(Arrays.asList("nativeOnRewardedDidShow()", "nativeOnRewardUserForAd()", "nativeOnRewardedDidHide()"), engine("nativeOn"));
		// The reward line names the network and ends with the GL thread it was logged on, as
		// LogMessageToCrashReporter adds.
		assertTrue(FirebaseCrashlytics.lines.stream().anyMatch(line -> line.matches(
				"MobiMaxAdsMgr REWARD nativeOnRewardUserForAd \\(network : AppLovin\\) \\(thread : GLThread \\d+, id : \\d+\\)")));
		// The shown ad's revenue goes to Adjust with the impression's unit, network and currency.
		AdjustAdRevenue revenue = Adjust.adRevenues.get(Adjust.adRevenues.size() - 1);
		assertEquals("applovin_max_sdk rew1 AppLovin USD", revenue.source + " " + revenue.adRevenueUnit + " " + revenue.adRevenueNetwork + " " + revenue.currency);
		assertEquals(AppLovinSdk.revenuePerImpression, revenue.revenue, 0);
		// The same impression becomes the last Firebase Analytics event, and its value is the
		// Adjust revenue.
		Bundle impression = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).second;
		assertEquals("REWARDED rew1 USD", impression.getString("ad_format") + " " + impression.getString("ad_unit_name") + " " + impression.getString("currency"));
		assertEquals(revenue.revenue, impression.getDouble("value"), 0);

		assertTrue(ads.ShowInterstitial());
		// Showing an interstitial asks for that unit's next load.
		until(() -> loads("int1") == 2);
		glIdle();
		// Indices 3 and 4 follow the three rewarded calls above.
		assertEquals(Arrays.asList("nativeOnInterstitialDidShow()", "nativeOnInterstitialDidHide()"), engine("nativeOn").subList(3, 5));
		assertEquals("INTER", FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).second.getString("ad_format"));

		ads.ShowMediationDebugger();
		assertEquals(1, sdk.mediationDebuggerShows);
	}

	@Test
	public void loadFailuresBackOffUntilALoadAndDisplayFailureReloads() throws Exception {
		// The first two loads fail.
		AppLovinSdk.failingLoads = 2;
		launch();
		MobiMaxAdsMgr ads = MobiMaxAdsMgr.CreateInstance();
		// An empty interstitial id is left out of initialization.
		ads.InitMaxAdsMgr("rew2", "");
		until(() -> loads("rew2") == 1);
		assertEquals(Arrays.asList("rew2"), AppLovinSdk.getInstance(activity).settings.initializationAdUnitIds);
		assertFalse("no interstitial id, no interstitial", ads.ShowInterstitial());
		// Attempt 1 waits 2 s, attempt 2 waits 4 s.
		idleFor(1999);
		// At 1999 ms the first retry is still pending; one more millisecond fires it.
		assertEquals(1, loads("rew2"));
		idleFor(1);
		assertEquals(2, loads("rew2"));
		// The second retry fires 4000 ms after the second failure and succeeds, since failingLoads
		// is used up.
		idleFor(3999);
		assertFalse(ads.HasRewardedVideo());
		idleFor(1);
		assertTrue(ads.HasRewardedVideo());

		// A load resets the backoff: the failure after the next show waits 2 s again.
		AppLovinSdk.failingLoads = 1;
		// Showing uses up the ad and reloads at once, and that fourth load is the one set to fail.
		assertTrue(ads.ShowRewardedVideo());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, loads("rew2"));
		// Its retry comes 2000 ms later and succeeds, so the two earlier failures no longer
		// lengthen the delay.
		idleFor(2000);
		assertTrue(ads.HasRewardedVideo());

		AppLovinSdk.failingDisplays = 1;
		// ShowRewardedVideo still returns true on a failing display; the failure reaches the
		// engine and the ad is reloaded.
		assertTrue(ads.ShowRewardedVideo());
		until(ads::HasRewardedVideo);
		glIdle();
		List<String> calls = engine("nativeOn");
		assertEquals("nativeOnRewardedDidFailedToShow()", calls.get(calls.size() - 1));
		// Only the earlier successful show rewarded the user.
		assertEquals(1, calls.stream().filter("nativeOnRewardUserForAd()"::equals).count());
	}

	@Test
	public void withGoogleCmpTheTermsFlowIsOnAndAdjustStartsOnceAdsAreUp() throws Exception {
		launch();
		// This application reports that it uses Google CMP and is installed as MobiApplication's
		// instance.
		ZombieApplication cmp = new ZombieApplication() {
			@Override
			public boolean isUsingGoogleCMP() {
				return true;
			}
		};
		setStatic(MobiApplication.class, "mInstance", cmp);
		// Cleared so the assertions below see only what this application starts.
		Adjust.config = null;
		cmp.onCreate();
		// With Google CMP in use, Adjust does not start at onCreate.
		assertNull("not at create", Adjust.config);
		MobiMaxAdsMgr.CreateInstance().InitMaxAdsMgr("rew3", null);
		// Adjust starts once the ad SDK is up, with this application as its context.
		until(() -> Adjust.config != null);
		assertSame(cmp, Adjust.config.context);
		assertTrue(AppLovinSdk.getInstance(activity).settings.getTermsAndPrivacyPolicyFlowSettings().enabled);
	}
}
