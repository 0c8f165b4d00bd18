/*
 * Connects the Google Play Billing client on construction and, once setup succeeds, creates
 * per-SKU LiveData for state and details, queries the details and can restore owned purchases.
 * Purchases from onPurchasesUpdated and from refresh queries all pass through processPurchaseList,
 * which checks signatures and then either consumes auto-consume SKUs or acknowledges the rest. The
 * asynchronous acknowledge and consume callbacks report each SKU back through the static native
 * hooks. State shared across calls includes the two SKU lists, the auto-consume set, the LiveData
 * maps, the setup flags and m_BillingFlowSku, the SKU of the last successfully launched flow. SKUs
 * must be added before the LiveData maps are built, because initializeLiveData fills them only
 * once.
 */
package net.evrabex.artemis.billing;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.evrabex.artemis.MobiActivity;
import net.evrabex.artemis.MobiApplication;
import net.evrabex.artemis.MobiBuildConfig;

/**
 * The class is its own purchase listener, connection listener and SKU details listener, so the
 * BillingClient calls back into this one object for purchases, setup and disconnects, and detail
 * queries.
 */
@SuppressWarnings("unused")
public class MobiGooglePlayBilling
		implements LifecycleObserver,
					PurchasesUpdatedListener,
					BillingClientStateListener,
					SkuDetailsResponseListener
{
	private static final String TAG = "MobiGooglePlayBilling";

	/**
	 * Reconnect delays start at 1 s and double after each scheduled retry: 1 s, 2 s, 4 s, and so
	 * on up to 512 s. The next value, 1024 s, is capped at 15 minutes (900000 ms).
	 */
	private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
	private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L;
	/**
	 * Static and bound to the main looper, so delayed reconnection attempts run on the UI thread
	 * and this handler is shared by every instance.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Passed unchanged to Security.verifyPurchase in isSignatureValid. Its boolean result decides
	 * whether an owned purchase is acknowledged or consumed, or reported as failed.
	 */
	private String BASE_64_ENCODED_PUBLIC_KEY = null;
	private BillingClient m_BillingClient = null;
	private Activity m_Activity = null;

	public void LogError(String logMessage) {
		if (MobiBuildConfig.DEBUG)
			Log.e(TAG, logMessage);
	}

	public void LogDebug(String logMessage) {
		if (MobiBuildConfig.DEBUG)
			Log.d(TAG, logMessage);
	}

	public void LogInfo(String logMessage) {
		if (MobiBuildConfig.DEBUG)
			Log.i(TAG, logMessage);
	}

	/**
	 * The connection starts immediately. IsBillingSetupDone stays false until
	 * onBillingSetupFinished reports OK, so detail queries made before then are deferred.
	 */
	public MobiGooglePlayBilling(Activity activity, String googlePlayBillingPublicKey)
	{
		LogInfo("MobiGooglePlayBilling()");

		m_Activity = activity;
		BASE_64_ENCODED_PUBLIC_KEY = googlePlayBillingPublicKey;

		initialize();
	}

	/**
	 * Builds the client on the application instance, with this object as purchase listener and
	 * pending purchases enabled. If the builder throws IllegalArgumentException, the client is
	 * left null and the methods that test for a null client return early.
	 */
	public void initialize() {

		try {
			m_BillingClient = BillingClient.newBuilder(MobiApplication.getInstance()).setListener(this).enablePendingPurchases().build();
			m_BillingClient.startConnection(this);
		} catch (IllegalArgumentException illegalArgumentException) {
			m_BillingClient = null;
			LogError("initialize error " + illegalArgumentException.toString());
		}
	}

	/**
	 * Set to true only by a successful onBillingSetupFinished and cleared by
	 * onBillingServiceDisconnected. querySkuDetailsAsync checks it before touching the client.
	 */
	private boolean m_BillingSetupDone = false;
	public boolean IsBillingSetupDone() {
		return m_BillingSetupDone;
	}

	/**
	 * Set when querySkuDetailsAsync is called before setup. onBillingSetupFinished then runs
	 * FinalSetupSkuAndPurchase(false). Nothing here clears it, so every later successful setup
	 * repeats that call.
	 */
	private boolean m_QuerySkuDetailsAsyncWhenBillingSetupIsDone = false;

	// Lists of skus whose details and purchases are queried
	public ArrayList<String> m_InAppSkuList = new ArrayList<>();
	public ArrayList<String> m_SubscriptionSkuList = new ArrayList<>();

	// Skus that are consumed automatically after purchase
	final private Set<String> m_AutoConsumeSku = new HashSet<>();

	/**
	 * Derived from Purchase.getPurchaseState plus the acknowledged flag. A consumed purchase goes
	 * back to SKU_STATE_UNPURCHASED so it can be bought again.
	 */
	private enum SkuState{
		SKU_STATE_UNPURCHASED,
		SKU_STATE_PENDING,
		SKU_STATE_PURCHASED,
		SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
	}

	/**
	 * One record is added per SKU of a purchase whose details were loaded when acknowledge or
	 * consume succeeded. m_Tracked starts false, and nothing in this class sets it.
	 */
	public class MobiBillingTransactionTrackingDetail {
		public MobiBillingTransactionTrackingDetail(SkuDetails skuDetails, String purchaseToken, String originalJson, String signatureData) {
			m_skuDetails = skuDetails;
			m_purchaseToken = purchaseToken;
			m_signatureData = signatureData;
			m_originalJson = originalJson;
			m_Tracked = false;
		}

		public SkuDetails m_skuDetails;
		public String m_purchaseToken;
		public String m_originalJson;
		public String m_signatureData;
		public boolean m_Tracked;

		/**
		 * The purchase token is not part of the check; only details, JSON and signature must be
		 * present.
		 */
		public boolean isValid(){ return (m_skuDetails!= null) && (m_originalJson!= null) && (m_signatureData!= null); }
	};

	/**
	 * Appended to by onPurchaseSucceed and never trimmed here.
	 */
	public ArrayList<MobiBillingTransactionTrackingDetail> m_TransactionTrackingDetailList = new ArrayList<>();

	private boolean m_IsLiveDataInitialized = false;
	/**
	 * Both maps are keyed by SKU and filled once by initializeLiveData. Any SKU missing from them
	 * is treated as unknown: it is logged, and in processPurchaseList it is reported as a failed
	 * purchase.
	 */
	private final Map<String, MutableLiveData<SkuState>> skuStateMap = new HashMap<>();
	private final Map<String, MutableLiveData<SkuDetails>> skuDetailsLiveDataMap = new HashMap<>();
	/**
	 * Keeps duplicate consumeAsync calls from being issued for a purchase already being consumed.
	 * It relies on Purchase equality.
	 */
	private final Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();
	/**
	 * Posted true when a launch returns OK and false when onPurchasesUpdated ends without a
	 * successful purchase list.
	 */
	private final MutableLiveData<Boolean> billingFlowInProcess = new MutableLiveData<>();

	// SkuDetails for a SKU is queried again if this much time has passed:
	private static final long SKU_DETAILS_REQUERY_TIME = 4 * 60 * 60 * 1000L; // 4 hours in milliseconds

	/**
	 * A "restorable" prefix forces the SKU out of the auto-consume set, so its purchases are
	 * acknowledged and later reported as restores. For example, "restorable_pack" stays
	 * non-consumable even if it was marked consumable before.
	 */
	public void addInAppSku(String sku){
		m_InAppSkuList.add(sku);
		if (sku.startsWith("restorable")){
			setSkuConsumable(sku, false);
		}
	}

	/**
	 * Membership in m_AutoConsumeSku alone decides, in processPurchaseList, whether a purchase is
	 * consumed or acknowledged. launchBillingFlow also calls this, so the consumable flag given at
	 * purchase time overrides earlier settings.
	 */
	public void setSkuConsumable(String sku, boolean consumable)
	{
		if (consumable)
		{
			if (!m_AutoConsumeSku.contains(sku))
				m_AutoConsumeSku.add(sku);
		}
		else
		{
			if (m_AutoConsumeSku.contains(sku))
				m_AutoConsumeSku.remove(sku);
		}
	}

	/**
	 * Returns the formatted price from the last posted SkuDetails. It returns "" when the SKU has
	 * no map entry or its details have not arrived yet.
	 */
	public String getSkuPrice(String sku) {
		MutableLiveData<SkuDetails> skuDetailsMutableLiveData = skuDetailsLiveDataMap.get(sku);
		if (skuDetailsMutableLiveData != null)
		{
			SkuDetails skuDetails = skuDetailsMutableLiveData.getValue();
			if (skuDetails != null)
				return skuDetails.getPrice();
		}
		return "";
	}

	/**
	 * Sends up to two requests, one for each non-empty list, both answered in
	 * onSkuDetailsResponse. The client is used without a null check, since setup can only succeed
	 * after a client was built.
	 */
	public void querySkuDetailsAsync(){

		LogInfo("querySkuDetailsAsync()");

		if (!IsBillingSetupDone())
		{
			LogInfo("Billing setup not finished yet, postpone querySkuDetailsAsync()");
			m_QuerySkuDetailsAsyncWhenBillingSetupIsDone = true;
			return;
		}

		if ((m_InAppSkuList != null) && (!m_InAppSkuList.isEmpty()))
		{
			MobiActivity.LogMessageToCrashReporter("MobiGooglePlayBilling querySkuDetailsAsync");

			SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder()
					.setType(BillingClient.SkuType.INAPP)
					.setSkusList(m_InAppSkuList);
			m_BillingClient.querySkuDetailsAsync(skuDetailsParams.build(), this);
		}
		if ((m_SubscriptionSkuList != null) && (!m_SubscriptionSkuList.isEmpty()))
		{
			SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder()
					.setType(BillingClient.SkuType.SUBS)
					.setSkusList(m_SubscriptionSkuList);
			m_BillingClient.querySkuDetailsAsync(skuDetailsParams.build(), this);
		}
	}

	/**
	 * Safe to call twice: initializeLiveData returns at once on the second call. If setup is not
	 * done yet, querySkuDetailsAsync only records the deferral, and setup completion calls this
	 * again with isRestoreState false.
	 */
	public void FinalSetupSkuAndPurchase(boolean isRestoreState)
	{
		// Create the live data tracking each SKU's state and details, then query the details
		initializeLiveData();
		querySkuDetailsAsync();
		if (isRestoreState)
			refreshPurchasesAsync();
	}

	/**
	 * Queries the in-app purchases and subscriptions and processes them.
	 */
	public void refreshPurchasesAsync() {
		// The INAPP and SUBS queries run independently, and their callbacks may come back in
		// either order. Each passes its own SKU list, so SKUs of that type that are absent from
		// the results are reset to UNPURCHASED.
		if (m_BillingClient == null){
			LogInfo("refreshPurchasesAsync : m_BillingClient is null!");
			return;
		}

		m_BillingClient.queryPurchasesAsync(
				BillingClient.SkuType.INAPP,
				(billingResult, list) -> {
				if (billingResult.getResponseCode() != OK) {
					LogError("Problem getting purchases: " + billingResult.getDebugMessage());
				} else {
					processPurchaseList(list, m_InAppSkuList);
				}
			}
		);

		m_BillingClient.queryPurchasesAsync(
				BillingClient.SkuType.SUBS,
				(billingResult, list) -> {
					if (billingResult.getResponseCode() != OK) {
						LogError("Problem getting subscriptions: " + billingResult.getDebugMessage());
					} else {
						processPurchaseList(list, m_SubscriptionSkuList);
					}
				}
		);
		Log.d(TAG, "Refreshing purchases started.");
	}

	/**
	 * Consumes the in-app purchase that contains the given SKU.
	 * @param sku String of the purchased item.
	 */
	public void consumeInappPurchase(String sku) {
		// Looks up owned in-app purchases and consumes the first one whose SKU list contains the
		// given SKU. Consumption then reports success or failure through consumePurchase's
		// callback.
		if (sku == null) {
			LogError("consumeInappPurchase : Sku is null");
			return;
		}

		// Without a BillingClient you cannot access Google Play
		if (m_BillingClient == null){
			LogInfo("consumeInappPurchase : m_BillingClient is null!");
			return;
		}

		m_BillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchasesList) -> {
			if (billingResult.getResponseCode() != OK) {
				LogError("Problem getting purchases: " + billingResult.getDebugMessage());
			} else {
				// Search through purchases until matching purchase is found.
				for (Purchase purchase : purchasesList) {

					//get all purchased Skus
					List<String> purchasedSkus = purchase.getSkus();
					// check for the given Sku
					for (String purchasedSku : purchasedSkus){
						if (purchasedSku.equals(sku)) {
							consumePurchase(purchase);
							// Returning leaves the whole callback, so the "not found" log below
							// runs only when no purchase matched or the query failed.
							return;
						}
					}
				}
			}
			LogError("Unable to consume SKU: " + sku + " Sku not found.");
		});
	}

	/**
	 * Updates the state of each SKU of the purchase from its purchase state.
	 * @param currentPurchase Item with sku in it
	 */
	private void setSkuStateFromPurchase(Purchase currentPurchase){

		// Only updates the LiveData; it reports nothing to the native side. It is called for
		// verified PURCHASED purchases and for every non-PURCHASED one.
		if (currentPurchase == null) {
			LogError("setSkuStateFromPurchase : purchase is null");
			return;
		}

		// A purchase may contain more than one sku
		for (String purchasedSkuName : currentPurchase.getSkus()){

			MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(purchasedSkuName);
			if (skuStateLiveData == null){
				LogError("Unknown SKU " + purchasedSkuName + ". Check to make sure SKU matches SKUS in the Play developer console.");
			} else {
				// Map purchase state to SkuState;
				switch (currentPurchase.getPurchaseState()){
					case Purchase.PurchaseState.PENDING:
						skuStateLiveData.postValue(SkuState.SKU_STATE_PENDING);
						break;
					case Purchase.PurchaseState.UNSPECIFIED_STATE:
						skuStateLiveData.postValue(SkuState.SKU_STATE_UNPURCHASED);
						break;
					case Purchase.PurchaseState.PURCHASED:
						if (currentPurchase.isAcknowledged()){
							skuStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
						} else {
							skuStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED);
						}
						break;
					default:
						LogError("Purchase in unknown state: " + currentPurchase.getPurchaseState());
				}
			}
		}
	}

	/**
	 * Update SkuState on live data
	 * @param sku String representing an individual product.
	 * @param newSkuState new state of the sku
	 */
	private void setSkuState(String sku, SkuState newSkuState){

		if (sku == null) {
			LogError("consumeInappPurchase : Sku is null");
			return;
		}

		// Unknown SKUs are logged and ignored, so the state of SKUs registered after
		// initializeLiveData is never stored.
		MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(sku);
		if (skuStateLiveData == null){
			LogError("Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
		} else {
			skuStateLiveData.postValue(newSkuState);
		}
	}

	/**
	 * Shared by refreshPurchasesAsync, which passes a full SKU list, and onPurchasesUpdated, which
	 * passes null. With a null list, SKUs missing from the purchases keep their current state.
	 */
	private void processPurchaseList(@Nullable final List<Purchase> purchases,
									 @Nullable final List<String> skusToUpdate) {

		// Known skus found in the purchases
		final Set<String> purchasedSkuSet = new HashSet<>();

		if (null != purchases) {
			for (final Purchase purchase : purchases) {

				//get all purchased Skus
				for (String purchasedSkuName : purchase.getSkus()){

					MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(purchasedSkuName);
					if (skuStateLiveData == null){
						// Unknown sku: report the purchase of it as failed
						onPurchaseFailedForSku(purchasedSkuName);
						LogError("Unknown SKU " + purchasedSkuName + ". Check to make sure SKU matches SKUS in the Play developer console.");
					} else {
						purchasedSkuSet.add(purchasedSkuName);
					}
				}

				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					if (isSignatureValid(purchase)) {
						setSkuStateFromPurchase(purchase);
						// The purchase is consumed only if at least one SKU is auto-consume and no
						// non-consumable SKU follows the first auto-consume one. For example, with
						// "coins" auto-consume, SKUs [coins, sword] log the mixture error and are
						// acknowledged, while [coins] alone is consumed.
						boolean isConsumable = false;
						for (String purchasedSkuName : purchase.getSkus()) {
							if (m_AutoConsumeSku.contains(purchasedSkuName)) {
								isConsumable = true;
								continue;
							}
							if (isConsumable) {
								LogError("Purchase cannot contain a mixture of consumable" +
										"and non-consumable items: " + purchase.getSkus().toString());
								isConsumable = false;
								break;
							}
						}

						// Consume consumable items
						if (isConsumable) {
							consumePurchase(purchase);
							// Skips the acknowledge branch. Success is reported later from
							// consumePurchase's callback, not here.
							continue;
						}

						// Acknowledge nonconsumable items
						if (!purchase.isAcknowledged()) {
							// Success is reported only after Google Play confirms the
							// acknowledgement. A purchase that was already acknowledged is treated
							// as a restore instead of a new success.
							acknowledgePurchase(purchase);
						}
						else {
							onRestorePurchase(purchase);
							if (purchase.getSkus() != null)
							{
								LogDebug("Purchase " + purchase.getSkus().toString() + " already acknowledged, restoring it");
							}
							else
							{
								LogDebug("Purchase unknown already acknowledged, restore won't work");
							}
						}
					} else {
						// A purchase with a bad signature is neither consumed nor acknowledged,
						// and its SKU state is left unchanged.
						onPurchaseFailed(purchase);

						Log.e(TAG, "Invalid signature on purchase. Check to make sure your " +
								"public key is correct.");
					}
				} else {
					// Pending and unspecified purchases only update state. The native side hears
					// about them when a later update arrives as PURCHASED.
					setSkuStateFromPurchase(purchase);
				}
			}
		} else {
			LogDebug("Empty purchase list.");
		}

		// Skus to update that were not found in the purchases are not owned,
		// hence update their state to UNPURCHASED
		if (null != skusToUpdate) {
			// Example: with m_InAppSkuList [a, b] and only a owned, b is posted as
			// SKU_STATE_UNPURCHASED. Unknown SKUs never enter purchasedSkuSet, but they are not in
			// these lists either.
			for (String purchasedSkuName : skusToUpdate) {
				if (!purchasedSkuSet.contains(purchasedSkuName)) {
					setSkuState(purchasedSkuName, SkuState.SKU_STATE_UNPURCHASED);
				}
			}
		}
	}

	/**
	 * Public entry for failures raised outside the billing callbacks. It clears the pending flow
	 * SKU before the null check, so even a null SKU ends the flow tracking.
	 */
	public void OnPurchaseExceptionForSku(String sku) {
		m_BillingFlowSku = null;
		if (sku == null) {
			LogError("OnPurchaseExceptionForSku : Sku is null");
			return;
		}

		nativeOnPurchaseFailed(sku);
	}

	public void onPurchaseVerificationSucceedForTracking(String aPurchaseProductId)
	{
		LogDebug("onPurchaseVerificationSucceedForTracking : " + aPurchaseProductId);
		nativeOnPurchaseVerifiedForTracking(aPurchaseProductId);
	}

	/**
	 * Each SKU is reported through nativeOnRestorePurchase rather than the success hook, so the
	 * native side can tell restores apart from new purchases.
	 */
	private void onRestorePurchase(Purchase aPurchase)
	{
		m_BillingFlowSku = null;

		if (aPurchase == null) {
			LogError("onRestorePurchase : purchase is null");
			return;
		}

		// A purchase may contain more than one sku
		for (String purchasedSkuName : aPurchase.getSkus()) {
			nativeOnRestorePurchase(purchasedSkuName);
		}
	}

	/**
	 * Every SKU is reported to nativeOnPurchaseSucceed even when its details are missing. Only
	 * SKUs with loaded details get a tracking record.
	 */
	private void onPurchaseSucceed(Purchase aPurchase)
	{
		m_BillingFlowSku = null;

		if (aPurchase == null) {
			LogError("onPurchaseSucceed : purchase is null");
			return;
		}

		// A purchase may contain more than one sku
		for (String purchasedSkuName : aPurchase.getSkus()){

			MutableLiveData<SkuDetails> skuDetailsLiveData = skuDetailsLiveDataMap.get(purchasedSkuName);
			if (skuDetailsLiveData != null){
				SkuDetails skuDetails = skuDetailsLiveData.getValue();
				if (skuDetails != null) {
					MobiBillingTransactionTrackingDetail transactionTrackingDetail = new MobiBillingTransactionTrackingDetail(skuDetails, aPurchase.getPurchaseToken(), aPurchase.getOriginalJson(), aPurchase.getSignature());
					m_TransactionTrackingDetailList.add(transactionTrackingDetail);
				}
			}
			nativeOnPurchaseSucceed(purchasedSkuName);
		}
	}

	/**
	 * A null purchase returns without logging and without clearing m_BillingFlowSku.
	 */
	private void onPurchaseFailed(Purchase aPurchase)
	{
		if (aPurchase == null) {
			return;
		}

		// A purchase may contain more than one sku
		for (String purchasedSkuName : aPurchase.getSkus()) {
			onPurchaseFailedForSku(purchasedSkuName);
		}
	}

	/**
	 * m_BillingFlowSku is cleared before the null check, so any failure path ends the current
	 * flow.
	 */
	private void onPurchaseFailedForSku(String sku)
	{
		m_BillingFlowSku = null;

		if (sku == null) {
			LogError("onPurchaseFailedForSku : Sku is null");
			return;
		}
		nativeOnPurchaseFailed(sku);
	}

	/**
	 * Acknowledges the purchase to the Google Play Store.
	 * @param purchase Item in the purchase list
	 */
	private void acknowledgePurchase(final Purchase purchase) {

		if (purchase == null) {
			LogError("acknowledgePurchase : purchase is null");
			return;
		}

		if (m_BillingClient == null){
			LogInfo("acknowledgePurchase : m_BillingClient is null!");
			return;
		}

		AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
		m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, (billingResult) -> {
			if (billingResult.getResponseCode() == OK){
				for (String purchasedSkuName : purchase.getSkus()){
					setSkuState(purchasedSkuName, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
				}

				onPurchaseSucceed(purchase);
			} else {
				// Handle error response from acknowledge.
				onPurchaseFailed(purchase);

				LogError("Failed to acknowledge, BillingResult ["+billingResult.getResponseCode()+"]: " + billingResult.getDebugMessage());
			}
		});
	}

	/**
	 * Consumes the purchase, unless it is already being consumed.
	 * @param purchase Item in the purchase list
	 */
	private void consumePurchase(Purchase purchase){

		if (purchase == null) {
			LogError("consumePurchase : purchase is null");
			return;
		}

		if (m_BillingClient == null){
			LogInfo("consumePurchase : m_BillingClient is null!");
			return;
		}

		if (purchaseConsumptionInProcess.contains(purchase)){
			// We're already consuming this. Do not re-add.
			return;
		}
		purchaseConsumptionInProcess.add(purchase);

		ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken());

		m_BillingClient.consumeAsync(consumeParams.build(), (billingResult, revisedPurchaseToken) -> {
			// Removed first, so a failed consumption can be retried by a later refresh or
			// consumeInappPurchase call.
			purchaseConsumptionInProcess.remove(purchase);
			if (billingResult.getResponseCode() == OK) {
				LogDebug("Consumption successful. Delivering entitlement.");
				for (String purchasedSku : purchase.getSkus()) {
					// a consumed sku is no longer owned
					setSkuState(purchasedSku, SkuState.SKU_STATE_UNPURCHASED);
				}

				onPurchaseSucceed(purchase);
			}
			else {
				// Handle error response from consume call.
				onPurchaseFailed(purchase);
				LogError("Error while consuming: " + billingResult.getDebugMessage());
			}
			LogDebug("End consumption flow.");
		});
	}

	/**
	 * Set only when a launch returns OK, and cleared by the success, failure and restore helpers.
	 * onPurchasesUpdated uses it to name the failed SKU when Play returns no purchase list.
	 */
	private String m_BillingFlowSku = null;
	/**
	 * The SKU needs a details map entry, otherwise only an alert is shown, and its details must be
	 * loaded, otherwise the SKU is reported as failed. The consumable flag is applied before the
	 * details check, so it stays set even when the launch does not happen. Passing oldSkus
	 * switches to a subscription change that replaces one owned subscription.
	 */
	public void launchBillingFlow(Activity activity, String sku, boolean consumable, String... oldSkus)
	{
		MobiActivity.LogMessageToCrashReporter("MobiGooglePlayBilling launchBillingFlow sku : " + sku);

		if (sku == null) {
			LogError("launchBillingFlow : Sku is null");
			return;
		}

		if (m_BillingClient == null){
			LogInfo("launchBillingFlow : m_BillingClient is null!");
			nativeOnPurchaseFailed(sku);
			return;
		}

		MutableLiveData<SkuDetails> skuDetailsLiveData = skuDetailsLiveDataMap.get(sku);
		if (skuDetailsLiveData == null){
			MobiActivity.gameAlert("Billing Error", "No product found available for purchase");
			return;
		}

		setSkuConsumable(sku, consumable);

		if (sku.startsWith("restorable") && consumable)
		{
			//this sku is an auto consume sku while it was explicitly made restorable
			//it has been made auto consume, but this is not what you want for a restorable sku
			//please change the naming of you sku or don't call purchaseProduct with the consumable flag
			LogError("This sku is marked as restorable by its name, but you are buying it as a consumable! " + sku);
		}

		SkuDetails skuDetails = skuDetailsLiveData.getValue();
		if (skuDetails != null)
		{
			final BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();

			if ((oldSkus != null) && (oldSkus.length > 0))
			{
				// The old SKUs are resolved asynchronously, so this method returns before any flow
				// is launched. With zero matching purchases the callback ends without launching,
				// and with two or more it only logs.
				m_BillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
					List<Purchase> purchasesToUpgrade = new LinkedList<>();
					if (billingResult.getResponseCode() != OK) {
						Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
					} else
					if (purchases != null) {
						for (final Purchase purchase : purchases) {
							for (String oldSku : oldSkus) {
								//get all purchased Skus
								for (String purchasedSkuName : purchase.getSkus()) {
									if (purchasedSkuName.equals(oldSku)) {
										// A purchase holding several of the old SKUs would
										// otherwise be added once per match.
										if (!purchasesToUpgrade.contains(purchase)) {
											purchasesToUpgrade.add(purchase);
										}
									}
								}
							}
						}

						// Set SkuDetails LiveData
						builder.setSkuDetails(skuDetails);

						switch(purchasesToUpgrade.size()) {
							case 0:
								break;
							case 1:
								Purchase purchaseToUpgrade = purchasesToUpgrade.get(0);
								// The old purchase's token tells Google Play which subscription
								// the new SKU replaces.
								builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
										.setOldSkuPurchaseToken(purchasesToUpgrade.get(0).getPurchaseToken())
										.build());
								billingResult = m_BillingClient.launchBillingFlow(activity, builder.build());
								if (billingResult.getResponseCode() == OK) {
									billingFlowInProcess.postValue(true);
									m_BillingFlowSku = sku;
								} else {
									LogError("Billing failed: + " + billingResult.getDebugMessage());
								}
								break;
							default:
								LogError(purchasesToUpgrade.size() + " subscriptions subscribed to. Upgrade not possible.");
						}
					}
				});
			}
			else
			{
				// Set SkuDetails LiveData
				builder.setSkuDetails(skuDetails);

				BillingResult billingResult = m_BillingClient.launchBillingFlow(activity, builder.build());
				if (billingResult.getResponseCode() == OK) {
					billingFlowInProcess.postValue(true);
					m_BillingFlowSku = sku;
				} else {
					LogError("Billing failed: + " + billingResult.getDebugMessage());
					onPurchaseFailedForSku(sku);
				}
			}

		} else {
			LogError("SkuDetails not found for: " + sku);
			onPurchaseFailedForSku(sku);
		}
	}

	public LiveData<Boolean> getBillingFlowInProcess() {
		return billingFlowInProcess;
	}

	/**
	 * Create {@link MutableLiveData} for each SKU and store it in {@link #skuStateMap} and
	 * {@link #skuDetailsLiveDataMap}. The details live data requeries the SKU details when
	 * it becomes active and they are no longer fresh.
	 */
	private void addSkuLiveData(List<String> skuList) {
		// SKU details live in a SkuDetailsLiveData so that becoming active can trigger a requery.
		// A SKU listed twice simply replaces its earlier entries.
		for (String sku : skuList) {
			MutableLiveData<SkuState> skuState = new MutableLiveData<>();
			MutableLiveData<SkuDetails> skuDetailsLiveData = new SkuDetailsLiveData();

			skuStateMap.put(sku, skuState);
			skuDetailsLiveDataMap.put(sku, skuDetailsLiveData);
		}
	}

	/**
	 * Initialize the hash maps to keep track of SKU state and detail
	 */
	private void initializeLiveData () {
		if (m_IsLiveDataInitialized) {
			return;
		}

		// Add live data for the in-app skus and the subscriptions
		addSkuLiveData(m_InAppSkuList);
		addSkuLiveData(m_SubscriptionSkuList);
		// setValue, unlike postValue, must run on the main thread, so this initialization is meant
		// for the UI thread.
		billingFlowInProcess.setValue(false);
		m_IsLiveDataInitialized= true;
	}


	private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
	private void retryBillingServiceConnectionWithExponentialBackoff() {
		// The current delay is used for this attempt and the doubled, capped value is kept for the
		// next failure.
		handler.postDelayed(() -> m_BillingClient.startConnection(this), reconnectMilliseconds);
		reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
	}

	/**
	 * Static native hooks implemented outside Java through JNI. They are called with SKU strings
	 * only, never with the purchase objects.
	 */
	private static native void nativeOnPurchaseFailed(String aPurchaseProductId);
	private static native void nativeOnPurchaseSucceed(String aPurchaseProductId);
	private static native void nativeOnPurchaseVerifiedForTracking(String aPurchaseProductId);
	private static native void nativeOnRestorePurchase(String dataToRestore);

	/**
	 * Verifies that the purchase was signed correctly for this developer's public key.
	 */
	private boolean isSignatureValid(Purchase purchase) {
		// A null purchase counts as invalid, which makes processPurchaseList report it as failed.
		if (purchase == null) {
			LogError("isSignatureValid : purchase is null");
			return false;
		}

		return Security.verifyPurchase(
				BASE_64_ENCODED_PUBLIC_KEY,
				purchase.getOriginalJson(),
				purchase.getSignature());
	}


	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

		// A null result still falls through to the failure reporting below.
		if (null == billingResult)
		{
			MobiActivity.LogMessageToCrashReporter("MobiGooglePlayBilling onPurchasesUpdated billingResult is null");
		}
		else
		{
			MobiActivity.LogMessageToCrashReporter("MobiGooglePlayBilling onPurchasesUpdated billingResult : " + billingResult.getResponseCode());
			switch (billingResult.getResponseCode()) {
				case OK:
					// Only an OK code with a non-null list returns early. Every other case,
					// including ITEM_ALREADY_OWNED and USER_CANCELED, reaches the failure
					// reporting below.
					if (purchases != null) {
						processPurchaseList(purchases, null);
						return;
					} else {
						LogDebug("Null Purchase List Returned from OK response!");
					}
					break;
				case USER_CANCELED:
					LogInfo("onPurchasesUpdated: User canceled the purchase");
					break;
				case ITEM_ALREADY_OWNED:
					LogInfo( "onPurchasesUpdated: The user already owns this item");
					break;
				case DEVELOPER_ERROR:
					LogError("onPurchasesUpdated: Developer error means that Google Play " +
							"does not recognize the configuration. If you are just getting started, " +
							"make sure you have configured the application correctly in the " +
							"Google Play Console. The SKU product ID must match and the APK you " +
							"are using must be signed with release keys."
					);
					break;
				default:
					LogDebug("BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
			}
		}

		billingFlowInProcess.postValue(false);

		// Example: the user cancels a flow launched for "gems", Play returns null purchases, and
		// nativeOnPurchaseFailed("gems") is called. When a list does come back with a non-OK code,
		// each of its SKUs is reported as failed instead.
		if (purchases != null) {
			for (final Purchase purchase : purchases) {
				onPurchaseFailed(purchase);
			}
		} else {
			if (m_BillingFlowSku != null){
				onPurchaseFailedForSku(m_BillingFlowSku);
			}
			else {
				// No billing flow sku to report the failure for
				LogError("Something went wrong with a purchase but we can't cancel it");
			}
		}
	}

	/**
	 * Called when the connection to the billing library is set up.
	 * Retries with backoff on failure, otherwise runs the postponed sku details query.
	 * @param billingResult result of the setup
	 */
	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		int response = billingResult.getResponseCode();
		String debugMessage = billingResult.getDebugMessage();
		LogDebug("onBillingSetupFinished: " + response + " " + debugMessage);
		// A failed setup reschedules startConnection with the growing delay. A successful setup
		// runs the deferred detail query, and restores only when FinalSetupSkuAndPurchase is
		// called directly.
		if (response != OK){
			// Retry the connection with exponential backoff
			retryBillingServiceConnectionWithExponentialBackoff();
		} else {
			m_BillingSetupDone = true;

			if (m_QuerySkuDetailsAsyncWhenBillingSetupIsDone)
				FinalSetupSkuAndPurchase(false);
		}
	}

	/**
	 * Handle a disconnect from Google Play.
	 *
	 */
	@Override
	public void onBillingServiceDisconnected() {
		LogInfo( "onBillingServiceDisconnected()");
		// No reconnection is started here. Later calls to querySkuDetailsAsync only set the
		// deferral flag until a new setup succeeds.
		m_BillingSetupDone = false;
	}


	/**
	 * Receives the result from {@link #querySkuDetailsAsync()}.
	 *
	 */
	@Override
	public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
		if (null == billingResult)
		{
			MobiActivity.LogMessageToCrashReporter("MobiGooglePlayBilling onSkuDetailsResponse billingResult is null");
			LogError("onSkuDetailsResponse : billingResult is null");
		}
		else
		{
			// This may run twice per query round, once for in-app SKUs and once for subscriptions.
			int responseCode= billingResult.getResponseCode();
			String debugMessage = billingResult.getDebugMessage();
			MobiActivity.LogMessageToCrashReporter("MobiGooglePlayBilling onSkuDetailsResponse respondeCode:" + responseCode + " " + debugMessage);
			switch (responseCode) {
				case OK:
					LogInfo("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
					if (skuDetailsList == null || skuDetailsList.isEmpty()) {
						LogError("onSkuDetailsResponse: Found null or empty SkuDetails. "
								+ "Check to see if the SKUs you requested are correctly published "
								+ "in the Google Play Console."
						);
					} else {
						for (SkuDetails skuDetails : skuDetailsList) {
							String sku = skuDetails.getSku();
							LogInfo( "sku : " + sku);
							// Only SKUs registered through initializeLiveData receive details, and
							// postValue delivers them on the main thread.
							MutableLiveData<SkuDetails> skuDetailsMutableLiveData = skuDetailsLiveDataMap.get(sku);
							if (null != skuDetailsMutableLiveData) {
								skuDetailsMutableLiveData.postValue(skuDetails);
							} else {
								LogError("Unknown sku: " + sku);
							}
						}
					}
					break;
				case SERVICE_DISCONNECTED:
				case SERVICE_UNAVAILABLE:
				case BILLING_UNAVAILABLE:
				case ITEM_UNAVAILABLE:
				case DEVELOPER_ERROR:
				case ERROR:
					LogError("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
					break;
				case USER_CANCELED:
					LogInfo("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
					break;
				// These response codes are not expected.
				case ITEM_ALREADY_OWNED:
				case ITEM_NOT_OWNED:
				default:
					if (MobiBuildConfig.DEBUG) {
						Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
					}
			}
		}
	}

	/**
	 * Requeries the SKU details when it becomes active and the last query is older
	 * than {@link #SKU_DETAILS_REQUERY_TIME}.
	 */
	class SkuDetailsLiveData extends MutableLiveData<SkuDetails> {

		@Override
		protected void onActive() {
			// skuDetailsResponseTime is a single field of the outer class, so one requery
			// refreshes every SKU and resets the four-hour window for all of them.
			if (SystemClock.elapsedRealtime() - skuDetailsResponseTime > SKU_DETAILS_REQUERY_TIME) {
				skuDetailsResponseTime = SystemClock.elapsedRealtime();
				Log.v(TAG, "Skus not fresh, requerying");
				querySkuDetailsAsync();
			}
		}
	}

	/**
	 * It starts at minus the requery interval, so the first activation always requeries: for any
	 * positive elapsedRealtime, the difference exceeds 14400000 ms.
	 */
	private long skuDetailsResponseTime = -SKU_DETAILS_REQUERY_TIME;
}
