/*
 * Drives the billing wrapper on the launched activity. Product ids are registered,
 * verifyPurchaseAtInit starts the catalog query, and idling the main looper delivers the replies.
 * Purchases start on the GL thread, and their outcomes are read from the engine's nativeOnPurchase
 * and nativeOnRestore calls. Private billing state is read by reflection, and purchase updates and
 * setup results are fed by calling the billing callbacks directly. forgetUser clears the static
 * user id that the tracking test sets.
 */
package net.evrabex.artemis;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.evrabex.artemis.billing.MobiGooglePlayBilling;
import net.evrabex.artemis.tracker.MobiTrackerAdjust;
import net.evrabex.zombietsunami.ZombieActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The engine's purchase calls through the unpaid Play stand-in, and their buy tracking. */
public class PurchaseTest extends GameTest {
	/**
	 * Set by start() from the launched activity.
	 */
	private MobiGooglePlayBilling billing;

	/**
	 * Ids are added before verifyPurchaseAtInit so the catalog query covers them.
	 */
	private void start(String... productIds) throws Exception {
		launch();
		billing = activity.m_GooglePlayBilling;
		for (String id : productIds) {
			MobiActivity.addproductID(id);
		}
		MobiActivity.verifyPurchaseAtInit();
	}

	/**
	 * Runs queued main-looper work, where billing replies, dialogs and tracking land.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine calls purchase from its GL thread. */
	private void buy(String id, boolean consumable, String data) throws Exception {
		// glIdle then idle: the purchase runs on the GL thread, and whatever it posts to the main
		// thread runs on idle. The recorded last SKU is the id in lower case.
		activity.getGLSurfaceView().queueEvent(() -> MobiActivity.purchase(id, consumable, data));
		glIdle();
		idle();
		assertEquals(id.toLowerCase(), activity.GetTrackingLastPurchaseSku());
	}

	private static List<String> purchaseCalls() {
		return engine().stream().filter(call -> call.startsWith("nativeOnPurchase") || call.startsWith("nativeOnRestore")).collect(Collectors.toList());
	}

	private Object field(String name) throws Exception {
		Field field = MobiGooglePlayBilling.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(billing);
	}

	private void update(String sku, int state) throws Exception {
		// The purchase JSON carries the SKU, the state and a token of "t-" plus the SKU; the
		// signature that comes with it does not pass the check, so a PURCHASED update is reported
		// as failed.
		billing.onPurchasesUpdated(new BillingResult(OK, ""), List.of(new Purchase(
				"{\"productIds\":[\"" + sku + "\"],\"purchaseState\":" + state + ",\"purchaseToken\":\"t-" + sku + "\"}", "c2lnbmF0dXJl")));
		idle();
	}

	@After
	public void forgetUser() {
		MobiTrackerAdjust.m_mobiUserID = "";
	}

	@Test
	public void pricesComeFromTheCatalogAfterVerifyAtInit() throws Exception {
		start("Coins_Small", "restorable_no_ads", "vip_monthly");
		// Prices are empty until idling delivers the catalog's details.
		assertEquals("before details", "", MobiActivity.getSkuPrice("coins_small"));
		idle();
		assertEquals("$0.99", MobiActivity.getSkuPrice("Coins_Small"));
		assertEquals("$2.99", MobiActivity.getSkuPrice("restorable_no_ads"));
		// vip_monthly gets no price because only in-app products are priced. An unknown id gives
		// an empty string.
		assertEquals("not an in-app product", "", MobiActivity.getSkuPrice("vip_monthly"));
		assertEquals("", MobiActivity.getSkuPrice("unknown"));
	}

	@Test
	public void purchasesReachTheFlowAndEndUnpaid() throws Exception {
		start("coins_small", "coins_large", "restorable_no_ads");
		idle();
		// Four purchases: a mixed-case id, null data, the string "null", and malformed JSON. Each
		// one reaches the flow and fails with the lower-case id, and no billing flow is left in
		// process afterwards.
		buy("Coins_Small", true, "{\"level\":3}");
		buy("coins_large", true, null);
		buy("restorable_no_ads", false, "null");
		buy("coins_small", true, "{bad");
		assertEquals(List.of("nativeOnPurchaseFailed(coins_small)", "nativeOnPurchaseFailed(coins_large)",
				"nativeOnPurchaseFailed(restorable_no_ads)", "nativeOnPurchaseFailed(coins_small)"), purchaseCalls());
		assertFalse(billing.getBillingFlowInProcess().getValue());
		// Only purchases made with consumable true are collected; restorable_no_ads was bought
		// with false.
		assertEquals("restorable SKUs are not consumed", Set.of("coins_small", "coins_large"), field("m_AutoConsumeSku"));
	}

	@Test
	public void skuWithoutDetailsIsNotBilled() throws Exception {
		start("gems_huge");
		idle();
		// An id that was never added shows a Billing Error dialog and makes no engine call. An
		// added id that the catalog does not know fails through the engine instead.
		buy("not_added", true, null);
		assertEquals("Billing Error", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());
		assertEquals(List.of(), purchaseCalls());
		buy("gems_huge", true, null);
		assertEquals("not in the catalog", List.of("nativeOnPurchaseFailed(gems_huge)"), purchaseCalls());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void givenPurchasesMeetTheSignatureCheck() throws Exception {
		start("restorable_no_ads", "coins_small");
		idle();
		// A PURCHASED update with a bad signature is reported as failed. A PENDING update adds no
		// engine call and leaves the product in SKU_STATE_PENDING.
		update("restorable_no_ads", Purchase.PurchaseState.PURCHASED);
		assertEquals("bad signature", List.of("nativeOnPurchaseFailed(restorable_no_ads)"), purchaseCalls());
		update("coins_small", Purchase.PurchaseState.PENDING);
		assertEquals(1, purchaseCalls().size());
		Map<String, LiveData<?>> states = (Map<String, LiveData<?>>) field("skuStateMap");
		assertEquals("SKU_STATE_PENDING", states.get("coins_small").getValue().toString());
	}

	/** The comment's schedule: 1 s doubling up to 512 s at the tenth retry, then the 900 s cap. */
	@Test
	public void setupRetryBacksOff() throws Exception {
		start();
		idle();
		// Each round disconnects and then fails setup. One millisecond before the delay ends setup
		// is not done, and at the full delay it is. The delay doubles from 1 s to 512 s by the
		// tenth round; doubling again would give 1024 s, so the eleventh and twelfth rounds wait
		// 900 s.
		for (long seconds : new long[] {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 900, 900}) {
			billing.onBillingServiceDisconnected();
			billing.onBillingSetupFinished(new BillingResult(SERVICE_UNAVAILABLE, "down"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 - 1));
			assertFalse(billing.IsBillingSetupDone());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			assertTrue(seconds + " s", billing.IsBillingSetupDone());
		}
	}

	@Test
	public void buysAreTrackedOnceThenDropped() throws Exception {
		start();
		idle();
		// Earlier events are cleared, and u7 is set as the user id before the first tracking call.
		Adjust.events.clear();
		MobiTrackerAdjust.setMobiUserID("u7");
		SkuDetails coins = new SkuDetails("{\"productId\":\"coins_small\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
		// The list is filled directly. tok2 has null original JSON.
		List<MobiGooglePlayBilling.MobiBillingTransactionTrackingDetail> list = billing.m_TransactionTrackingDetailList;
		list.add(billing.new MobiBillingTransactionTrackingDetail(coins, "tok1", "{}", "sig"));
		list.add(billing.new MobiBillingTransactionTrackingDetail(coins, "tok2", null, "sig"));
		// Called twice, yet tok1 is sent once: after it is sent it is removed from the list.
		MobiTrackerAdjust.TrackEventBuy();
		idle();
		MobiTrackerAdjust.TrackEventBuy();
		list.add(billing.new MobiBillingTransactionTrackingDetail(coins, "tok3", "{}", "sig"));
		ZombieActivity.trackEventBuy();
		idle();

		// Two events, tok1 and tok3. tok2 is never sent.
		assertEquals(2, Adjust.events.size());
		for (AdjustEvent event : Adjust.events) {
			// 990000 micros gives revenue 0.99.
			assertEquals(0.99, event.revenue, 1e-9);
			assertEquals("USD", event.currency);
			assertEquals("coins_small", event.productId);
		}
		assertEquals("tok1", Adjust.events.get(0).purchaseToken);
		assertEquals(Map.of("mobi_user_id", "u7"), Adjust.events.get(0).callbackParameters);
		assertEquals("tok3", Adjust.events.get(1).purchaseToken);
		assertEquals(Map.of(), Adjust.events.get(1).callbackParameters);
		// Only tok2, the entry with null JSON, stays in the list after all the tracking calls.
		assertEquals("invalid entry kept", 1, list.size());
		assertNull(list.get(0).m_originalJson);
		// Tracking makes no purchase or restore call to the engine.
		assertEquals("not verified", List.of(), purchaseCalls());
	}
}
