/*
 * Reports in-app purchases to the Adjust SDK. InitMobiTrackerAdjust starts the SDK and stores the
 * event token that every purchase event uses, so it must run before TrackEventBuy. It uses the
 * sandbox environment for debug builds and production otherwise. TrackEventBuy, on the UI thread,
 * walks the billing object's list of transaction details. For each new valid purchase it asks
 * Adjust to verify it, sends one revenue event, and at the end drops every entry it marked as
 * tracked.
 */
package net.evrabex.artemis.tracker;

import android.content.Context;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPurchase;
import com.adjust.sdk.AdjustPurchaseVerificationResult;
import com.adjust.sdk.OnPurchaseVerificationFinishedListener;

import java.util.ArrayList;
import java.util.Iterator;

import net.evrabex.artemis.MobiActivity;
import net.evrabex.artemis.MobiApplication;
import net.evrabex.artemis.MobiBuildConfig;
import net.evrabex.artemis.billing.MobiGooglePlayBilling;

public class MobiTrackerAdjust {

	private static final String TAG = "MobiTrackerAdjust";

	/**
	 * Null until InitMobiTrackerAdjust runs. It is read here and by ZombieActivity.trackEventBuy
	 * each time a purchase event is built.
	 */
	public static String m_eventIAPToken;
	/**
	 * Starts empty, so no user-id parameter is sent until setMobiUserID is called. TrackEventBuy
	 * calls isEmpty on it, so it must not be set to null.
	 */
	public static String m_mobiUserID = "";

	public static void InitMobiTrackerAdjust(String appTokenId, String eventIAPToken) {

		// Without an application context the SDK is not started and the event token stays unset.
		Context ctx = MobiApplication.getInstance();
		if (ctx == null) {
			Log.e(TAG,"InitMobiTrackerAdjust with no context, failed");
			return;
		}

		String adjustTrackEnv = MobiBuildConfig.DEBUG ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

		m_eventIAPToken  = eventIAPToken;

		AdjustConfig config = new AdjustConfig(ctx, appTokenId, adjustTrackEnv);

		Adjust.onCreate(config);

		if (MobiBuildConfig.DEBUG) {
			Log.e(TAG, "InitMobiTrackerAdjust(" + appTokenId + ") (java)");
		}
	}
	
	public static void setMobiUserID(String mobiUserId) {
		m_mobiUserID = mobiUserId;
	}

	public static void TrackEventBuy(){
		// With no activity it returns early and nothing is tracked; pending details stay in the
		// list for a later call.
		final MobiActivity mobi_activity = MobiActivity.getInstance();
		if (mobi_activity == null) {
			Log.e(TAG,"TrackEventBuy error, activity is null");
			return;
		}
		// The list is read and pruned inside this UI-thread task, not on the calling thread.
		mobi_activity.runOnUiThread(new Runnable() {
			public void run() {

				if (MobiBuildConfig.DEBUG) {
					Log.i(TAG, "TrackEventBuy() (java)");
				}

				ArrayList<MobiGooglePlayBilling.MobiBillingTransactionTrackingDetail> m_TransactionTrackingDetailList = mobi_activity.m_GooglePlayBilling.m_TransactionTrackingDetailList;

				for(MobiGooglePlayBilling.MobiBillingTransactionTrackingDetail transactionDetail : m_TransactionTrackingDetailList) {

					// Skipping entries already marked keeps a purchase that is still in the list
					// from being reported twice.
					if(!transactionDetail.isValid() || transactionDetail.m_Tracked) {
						continue;
					}

					// Verification runs asynchronously, and only a status of exactly "success"
					// triggers onPurchaseVerificationSucceedForTracking. The revenue event below
					// is sent, and the entry marked tracked, whatever the verification outcome.
					Adjust.verifyPurchase(new AdjustPurchase(transactionDetail.m_skuDetails.getSku(), transactionDetail.m_purchaseToken), new OnPurchaseVerificationFinishedListener()
					{
						@Override
						public void onVerificationFinished(AdjustPurchaseVerificationResult verificationResult)
						{
							Log.d(TAG, "Purchase verification response arrived");
							Log.d(TAG, "Verification status: " + verificationResult.getVerificationStatus());
							Log.d(TAG, "Status code: " + verificationResult.getCode());
							Log.d(TAG, "Message: " + verificationResult.getMessage());
							if("success".equals(verificationResult.getVerificationStatus()))
							{
								MobiActivity.onPurchaseVerificationSucceedForTracking(transactionDetail.m_skuDetails.getSku());
							}
						}
					});

					// Prices are held in micros, so 1990000 micros is reported as revenue 1.99 in
					// the SKU's currency code.
					AdjustEvent adjustEvent = new AdjustEvent(m_eventIAPToken);

					// revenue
					adjustEvent.setRevenue(Double.valueOf(transactionDetail.m_skuDetails.getPriceAmountMicros()) / 1000000.0f, transactionDetail.m_skuDetails.getPriceCurrencyCode());
					// product identifier
					adjustEvent.setProductId(transactionDetail.m_skuDetails.getSku());
					// verified purchase
					adjustEvent.setPurchaseToken(transactionDetail.m_purchaseToken);

					if(!m_mobiUserID.isEmpty()) {
						adjustEvent.addCallbackParameter("mobi_user_id", m_mobiUserID);
					}

					Adjust.trackEvent(adjustEvent);
					// Entries are flagged rather than removed here, because removing from an
					// ArrayList inside a for-each loop throws ConcurrentModificationException; the
					// iterator pass below removes them through Iterator.remove.
					transactionDetail.m_Tracked = true;
				}
				Iterator<MobiGooglePlayBilling.MobiBillingTransactionTrackingDetail> iterator = m_TransactionTrackingDetailList.iterator();
				while(iterator.hasNext()) {
					MobiGooglePlayBilling.MobiBillingTransactionTrackingDetail detail = iterator.next();
					if(detail.m_Tracked) {
						iterator.remove();
					}
				}
			}
		});
	}
}
