/*
 * Configures the shared base activity for this game and adds game-specific hooks. The constructor
 * decodes the billing public key and passes it, along with the notification icon, Facebook id and
 * worker and activity classes, to the base class. Lifecycle methods pair FMOD.init in onCreate
 * with FMOD.close in onDestroy. On the first onStart they create one static ANR supervisor in
 * strict mode, which is relaxed once native loading reports done. When the launch intent sets
 * wrapperTestPanel, onCreate overlays a billing test panel. The panel's listeners call the payment
 * wrapper on background tasks and hand resulting lists back to the UI thread through
 * SkuListUpdater.
 */
package net.evrabex.zombietsunami;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPurchase;
import com.adjust.sdk.AdjustPurchaseVerificationResult;
import com.adjust.sdk.OnPurchaseVerificationFinishedListener;
import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.SkuDetail;
import com.buongiorno.wrapper.billing.dvwaa_2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;

import net.evrabex.artemis.FacebookNetwork;
import net.evrabex.artemis.MobiActivity;
import net.evrabex.artemis.MobiBuildConfig;
import net.evrabex.artemis.anr.AnrSupervisor;
import net.evrabex.artemis.billing.MobiGooglePlayBilling;
import net.evrabex.artemis.tracker.MobiTrackerAdjust;

import org.fmod.FMOD;

/**
 * Static tracking entry points sit alongside the instance lifecycle; they reach the live activity
 * through the base class's mInstance.
 */
public class ZombieActivity extends MobiActivity {

	private static final String AmazonGoogleAppId = "YOUR_AMAZON_APP_ID";
	private static final String AmazonGoogleappSignature = "YOUR_AMAZON_APP_SIGNATURE";
	private static final String ChartboostGoogleAppId = "YOUR_CHARTBOOST_APP_ID";
	private static final String ChartboostGoogleappSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

	/**
	 * Static, so the value written by setFacebookAppId in the constructor is shared by every
	 * instance.
	 */
	private static String m_FacebookAppId;

	/**
	 * Static so it survives activity recreation; onStart creates it once and reuses it afterwards.
	 */
	static AnrSupervisor m_anrSupervisor=null;
	/**
	 * Passed in this order with the next field as the two arguments of AnrSupervisor.create: 0.5
	 * first, then 0.75.
	 */
	static double m_anrSupervisorProbaToExitOnAnrDetected=0.5;
	static double m_anrSupervisorProbaToExitOnAnrDetectedLowEnd=0.75;
	static final boolean m_useAnrSupervisor = true;

	/**
	 * Maps the id of the clicked panel button to a requested screen orientation and applies it to
	 * the held activity.
	 */
	private static class OrientationClickListener implements View.OnClickListener {
		private Activity mActivity;

		public OrientationClickListener(Activity activity) {
			super();
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Any view id not matched below keeps this landscape default.
			int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

			switch (v.getId()) {
			case R.id.orientation_locked:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
				break;
			case R.id.orientation_reverse_landscape:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case R.id.orientation_sensor_landscape:
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				break;
			case R.id.orientation_portrait:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case R.id.orientation_reverse_portrait:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case R.id.orientation_sensor_portrait:
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				break;
			case R.id.orientation_full_sensor:
				orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
				break;
			}

			mActivity.setRequestedOrientation(orientation);
		}

	}
	/**
	 * Encodes text by XOR with the repeated key bytes, then Base64 on a single line; decodeXor
	 * undoes the two steps in reverse order. Both use the platform default charset for getBytes
	 * and new String.
	 */
	@Override
	public String encodeXor(String text, String key) {
		return base64Encode(xorWithKey(text.getBytes(), key.getBytes()));
	}

	@Override
	public String decodeXor(String encoded, String key) {
		// If the text is not valid Base64, base64Decode returns null and xorWithKey then throws a
		// NullPointerException on a.length.
		return new String(xorWithKey(base64Decode(encoded), key.getBytes()));
	}

	/**
	 * The key repeats across the input: with a 2-byte key, bytes 0, 2, 4 use key[0] and bytes 1,
	 * 3, 5 use key[1]. XOR is its own inverse, so the same call encodes and decodes. An empty key
	 * makes i % key.length throw ArithmeticException.
	 */
	private byte[] xorWithKey(byte[] a, byte[] key) {
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			out[i] = (byte) (a[i] ^ key[i % key.length]);
		}
		return out;
	}

	/**
	 * Base64.decode throws IllegalArgumentException on malformed input; it is caught here and
	 * reported as a null result.
	 */
	private byte[] base64Decode(String s) {
		try {
			return Base64.decode(s, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String base64Encode(byte[] bytes) {
		// Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline; stripping all
		// whitespace yields one unbroken string.
		return new String(Base64.encode(bytes, Base64.DEFAULT))
				.replaceAll("\\s", "");
	}

	/**
	 * Runs before onCreate and only hands configuration values to the base class through its
	 * setters.
	 */
	public ZombieActivity() {
		super();

		setNotificationIcon(R.drawable.notif);

		// The key is stored as Base64 of its bytes XORed with k; decodeXor reverses both steps to
		// recover the text passed to setIabPublicKey.
		String k = "69";
		String enc = "e3B/e39Td3d0Xl1IXlJffg9OBnt3aHN/d3h5endoDnh7cH97dV59endoc3hacn5Tfn9+VRlKdVIGAWJOBmBeXU96VXV9Y0ANW2l/eFRsUUtBSVBxU25hfHFbfnYFcF5XW1xSAQYAb1xcUlhxQFdhe2BPe3NhSQELbG1ufkB7YxJAf2VNc3FDSlJpBwlCW1sKYFV0DE8KRwwHWkBIB0pbDXlBZ2kPa1RdfV9ZAHFYRFxwW0ZrbEB0XVdVcWFcDkxhbH1kVgFUBU11eGBUUlxBf2x7XmBjSGRhAXZubWFDRkpBf3JTensAfVBOQnhPSUxXWk50b1xQR25TVXN1d01Zal5KDnxTekN6YAgDdn9/eHh1Wm9fX354AA9sT1AGT2N6blF5TWVWZXhQb1sPVEMGUlJ8eX9yeEB+VGpvDmJ1U2leTWFNAwwDcwdUe295cgNhcw9AVkF/fklxfGd9bnVSe15xZ2l7dnJAfkh6T0Z+Y3RdUkRpRFhkXQBRZF5YflVRRE5/fXdod3s";

		String dec = decodeXor(enc, k);

		Log.d("ZombiActivity", "encoded key: " + dec);

		setIabPublicKey(dec);

		setFacebookAppId("YOUR_FACEBOOK_APP_ID");

		// Registers this subclass and the notification worker class with the base class by their
		// Class objects.
		setActivityExtendedClass(ZombieActivity.class);
		SetNotifyingWorkerClass(ZombieNotifyingWorker.class);
	}

	/**
	 * After the base handling, it relaxes ANR strict mode only if a supervisor exists and is still
	 * strict. Repeated calls therefore do nothing after the first switch.
	 */
	@Override
	public void InternalSetNativeLoadingDone(boolean done){
		super.InternalSetNativeLoadingDone(done);
		if (m_anrSupervisor == null || !m_anrSupervisor.GetStrictMode()) {
			return;
		}

		SetAnrSupervisorStrictMode(false);

	}

	/**
	 * Null-safe: before the first onStart creates the supervisor, this only logs.
	 */
	public void SetAnrSupervisorStrictMode(boolean enabled){
		Log.d("ZombieActivity","SetAnrSupervisorStrictMode : " + enabled);

		if(m_anrSupervisor != null){
			m_anrSupervisor.SetStrictMode(enabled);
		}
	}

	/**
	 * Adds the message to the Crashlytics log. Any exception thrown while getting or using the
	 * instance is swallowed, so reporting cannot crash the game.
	 */
	@Override
	protected void InternalLogMessageToCrashReporter(String message) {
		try {
			FirebaseCrashlytics crashlytics =
					FirebaseCrashlytics.getInstance();
			if (crashlytics != null) {
				crashlytics.log(message);
				if(MobiBuildConfig.DEBUG){
					Log.d("ZombieActivity", "InternalLogMessageToCrashReporter : " + message);
				}
			}
		} catch (Exception e) {
			if(MobiBuildConfig.DEBUG){
				Log.d("ZombieActivity", "InternalLogMessageToCrashReporter Firebase Instance is null, we can't report anything but avoid a crash");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called after super.onCreate, with this activity as context; onDestroy releases it with
		// FMOD.close.
		FMOD.init(this);

		// Display cutout modes exist only from Android 9 (API 28). SHORT_EDGES lets the window
		// extend into a cutout on the short edges of the screen.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
		{
			getWindow().getAttributes().layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		// The payment wrapper's test panel, over the game, when the launch intent asks for it.
		if (getIntent().getBooleanExtra("wrapperTestPanel", false)) {
			getLayoutInflater().inflate(R.layout.wrapper_panel, findViewById(android.R.id.content));
			// Buttons that query the wrapper get the ListView so their results can be shown in it;
			// selecting a row in that list sets the SKU used by Buy and Consume.
			ListView list = findViewById(R.id.wrapper_list);
			findViewById(R.id.wrapper_auth).setOnClickListener(new AuthClickListener(this));
			list.setOnItemClickListener(new SkuSelectListener(this));
			findViewById(R.id.wrapper_skus).setOnClickListener(new SkuDetailsClickListener(this, list));
			findViewById(R.id.wrapper_purchases).setOnClickListener(new PurchasesClickListener(this, list));
			findViewById(R.id.wrapper_buy).setOnClickListener(new BuyClickListener(this));
			findViewById(R.id.wrapper_consume).setOnClickListener(new ConsumeClickListener(this, list));
			findViewById(R.id.wrapper_subs).setOnClickListener(new SubscriptionsClickListener(this));
			// Relies on the orientation button ids being consecutive integers from
			// orientation_locked to orientation_full_sensor. A gap would make findViewById return
			// null and the setOnClickListener call throw.
			for (int id = R.id.orientation_locked; id <= R.id.orientation_full_sensor; id++) {
				findViewById(id).setOnClickListener(new OrientationClickListener(this));
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();

		// First start only: create the supervisor and put it in strict mode until
		// InternalSetNativeLoadingDone relaxes it.
		if(m_anrSupervisor == null) {
			m_anrSupervisor = AnrSupervisor.create(m_anrSupervisorProbaToExitOnAnrDetected,m_anrSupervisorProbaToExitOnAnrDetectedLowEnd);
			SetAnrSupervisorStrictMode(true);
		}
		// start is called on every onStart, including after a restart, on the same static
		// supervisor.
		m_anrSupervisor.start();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Releases FMOD before super.onDestroy, which ends the process, pairing with FMOD.init in onCreate.
		FMOD.close();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook
		FacebookNetwork.HandleActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Only checks for a live activity and logs when there is none; nothing is tracked.
	 */
	public static void trackEventAdView(double value, String adType, String name){

		if (mInstance == null) {
			Log.e("ZombieActivity","trackEventAdView with no context, failed");
			return;
		}

	}

	/**
	 * Follows the same steps as MobiTrackerAdjust.TrackEventBuy but runs on the calling thread and
	 * adds no user-id callback parameter. It uses MobiTrackerAdjust.m_eventIAPToken, so
	 * InitMobiTrackerAdjust must have run first.
	 */
	public static void trackEventBuy() {

		MobiActivity mobi_activity = mInstance;
		if (mobi_activity == null) {
			Log.e("ZombieActivity","trackEventBuy error, activity is null");
			return;
		}

		ArrayList<MobiGooglePlayBilling.MobiBillingTransactionTrackingDetail> m_TransactionTrackingDetailList = mobi_activity.m_GooglePlayBilling.m_TransactionTrackingDetailList;

		for(MobiGooglePlayBilling.MobiBillingTransactionTrackingDetail transactionDetail : m_TransactionTrackingDetailList) {

			// Invalid entries are skipped but left in the list, since only tracked entries are
			// removed below.
			if(!transactionDetail.isValid() || transactionDetail.m_Tracked) {
				continue;
			}

			// Verification completes asynchronously; onPurchaseVerificationSucceedForTracking is
			// called with the SKU only when the status equals "success".
			Adjust.verifyPurchase(new AdjustPurchase(transactionDetail.m_skuDetails.getSku(), transactionDetail.m_purchaseToken), new OnPurchaseVerificationFinishedListener()
			{
				@Override
				public void onVerificationFinished(AdjustPurchaseVerificationResult verificationResult)
				{
					Log.d("ExampleApp", "Purchase verification response arrived");
					Log.d("ExampleApp", "Verification status: " + verificationResult.getVerificationStatus());
					Log.d("ExampleApp", "Status code: " + verificationResult.getCode());
					Log.d("ExampleApp", "Message: " + verificationResult.getMessage());
					if("success".equals(verificationResult.getVerificationStatus()))
					{
						MobiActivity.onPurchaseVerificationSucceedForTracking(transactionDetail.m_skuDetails.getSku());
					}
				}
			});

			// Revenue is price micros divided by one million, so 4990000 micros is reported as
			// 4.99 in the SKU's currency code.
			AdjustEvent adjustEvent = new AdjustEvent(MobiTrackerAdjust.m_eventIAPToken);

			// revenue
			adjustEvent.setRevenue(Double.valueOf(transactionDetail.m_skuDetails.getPriceAmountMicros()) / 1000000.0f, transactionDetail.m_skuDetails.getPriceCurrencyCode());
			// product identifier
			adjustEvent.setProductId(transactionDetail.m_skuDetails.getSku());
			// verified purchase
			adjustEvent.setPurchaseToken(transactionDetail.m_purchaseToken);

			Adjust.trackEvent(adjustEvent);
			// Flagging here and removing in the iterator pass below avoids
			// ConcurrentModificationException from modifying the list during the for-each loop.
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

	/**
	 * This method and the tracking methods after it have empty bodies, so calls to them return at
	 * once with no effect.
	 */
	public static void trackEventRetentionForDay(final int i) {

	}
	
	public static void trackEventWatchRewardedCountAtDay(int i, int day) {

	}
	
	public static void trackEventAdsViewCountForSession(int i) {

	}

	public static void initTrackerWithId(String gaTrackingIdentifier) {

	}

	public static void trackPageView(String name) {

	}

	public static void trackEvent(String category, String action, String label, final long value) {

	}

	public static void trackTransactionWithItem(String transactionId,
			String name, String sku, String category, String currencyCode,
			long price, long quantity) {
	}

	public static void setCustomMetric(int index, long value) {

	}

	public static void setCustomDimension(int index, String value) {

	}

	/**
	 * An instance method that writes the static field, so the value is shared across instances.
	 */
	public void setFacebookAppId(String facebookAppId) {
		ZombieActivity.m_FacebookAppId = facebookAppId;
	}

	@Override
	protected String getMobiDefaultFilesDir() {
		// The package's own data directory, which also holds for a secondary user or work profile.
		return getApplicationInfo().dataDir;
	}

	@Override
	protected String getGameJobsTag() {
		// Fixed tag the base class receives for this game's jobs.
		return "ZombieTsunamiJobTag";
	}

	@Override
	public boolean isDestroyed(){
		return super.isDestroyed();
	}

	// Billing test panel
	private SkuDetail m_selectedSkuDetail = null;

	/**
	 * Fetches the SKU list on the calling thread, a background task from the panel. Only the
	 * adapter swap is posted to the UI thread, because views may be touched only there.
	 */
	void retrieveSkuDetails(String app, ListView listView) {
		runOnUiThread(new SkuListUpdater(this, listView, dvwaa_2.getSkuDetails()));
	}

	void retrievePurchases(String app, ListView listView) {
		runOnUiThread(new SkuListUpdater(this, listView, dvwaa_2.getPurchases()));
	}

	/**
	 * A refused consume is logged, and the purchase list is refreshed in either case so the panel
	 * shows the wrapper's current state.
	 */
	void consumePurchase(String app, String title, String productId, ListView listView) {
		if (!dvwaa_2.consume(productId)) {
			Log.e("ZombieActivity", "consumePurchase refused : " + title);
		}
		runOnUiThread(new SkuListUpdater(this, listView, dvwaa_2.getPurchases()));
	}

	/**
	 * Called directly from the click handler on the UI thread, passing this activity to the
	 * wrapper.
	 */
	void manageSubs() {
		dvwaa_2.manageSubscriptions(this);
	}

	/**
	 * Runs the wrapper's auth actions on a background task. Any exception is swallowed, so a
	 * failed auth leaves the panel unchanged.
	 */
	private static class AuthClickListener implements View.OnClickListener {

		final ZombieActivity activity;

		AuthClickListener(ZombieActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {

			// The static AsyncTask.execute(Runnable) uses the serial executor, so the panel's
			// background tasks run one at a time in click order.
			AsyncTask.execute(new Runnable() {
				public void run() {
					try {
						dvwaa_2.doAuthActions(activity);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Stores the tapped row as the selection that Buy and Consume act on. Rows come from
	 * SkuListUpdater's adapter, so each item is a SkuDetail.
	 */
	private static class SkuSelectListener implements AdapterView.OnItemClickListener {

		final ZombieActivity activity;

		SkuSelectListener(ZombieActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			view.setSelected(true);
			// The selection is never reset to null in this class, so after the first tap Buy and
			// Consume always have a SKU.
			activity.m_selectedSkuDetail = (SkuDetail) parent.getItemAtPosition(position);
		}
	}

	private static class SkuDetailsClickListener implements View.OnClickListener {

		final ZombieActivity activity;
		final ListView listView;

		SkuDetailsClickListener(ZombieActivity activity, ListView listView) {
			this.activity = activity;
			this.listView = listView;
		}

		public void onClick(View view) {

			AsyncTask.execute(new Runnable() {

				public void run() {
					activity
							.retrieveSkuDetails(
									"com.buongiorno.android.billingtest.trivialdrivesample.huawei",
									listView);
				}
			});
		}
	}

	private static class PurchasesClickListener implements View.OnClickListener {

		final ZombieActivity activity;
		final ListView listView;

		PurchasesClickListener(ZombieActivity activity, ListView listView) {
			this.activity = activity;
			this.listView = listView;
		}

		public void onClick(View view) {

			AsyncTask.execute(new Runnable() {

				public void run() {
					activity
							.retrievePurchases(
									"com.buongiorno.android.billingtest.trivialdrivesample.huawei",
									listView);
				}
			});
		}
	}

	private static class BuyClickListener implements View.OnClickListener {

		final ZombieActivity activity;

		/**
		 * Does nothing until a row has been selected. Otherwise it hands the selected product id
		 * and type to the wrapper, then starts the billing activity with request code 0, so its
		 * result comes back through onActivityResult.
		 */
		public void onClick(View view) {
			if (activity.m_selectedSkuDetail != null) {
				Intent intent = new Intent(MainApplication.context,
						BillingActivity_.class);

				dvwaa_2.setInfo(
						3,
						"com.buongiorno.android.billingtest.trivialdrivesample.huawei",
						activity.m_selectedSkuDetail.productId,
						activity.m_selectedSkuDetail.type,
						"d3v3l0p3r");

				StartActivity.startActivityForResult(
						activity, intent, 0);
			}
		}

		BuyClickListener(ZombieActivity activity) {
			this.activity = activity;
		}
	}

	private static class ConsumeClickListener implements View.OnClickListener {

		ConsumeClickListener(ZombieActivity activity, ListView listView) {
			this.activity = activity;
			this.listView = listView;
		}

		/**
		 * The null check happens at click time, but the title and product id are read when the
		 * background task runs, so a row tapped in between is the one consumed.
		 */
		public void onClick(View view) {
			if (activity.m_selectedSkuDetail != null) {
				AsyncTask.execute(new Runnable() {
					public void run() {
						activity.consumePurchase(
								"com.buongiorno.android.billingtest.trivialdrivesample.huawei",
								activity.m_selectedSkuDetail.title,
								activity.m_selectedSkuDetail.productId,
								listView);
					}
				});
			}
		}

		final ZombieActivity activity;
		final ListView listView;
	}

	private static class SubscriptionsClickListener implements View.OnClickListener {

		final ZombieActivity activity;

		SubscriptionsClickListener(ZombieActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {

			activity.manageSubs();
		}
	}

	/**
	 * Replaces the ListView's adapter with a new one over the given list. It must run on the UI
	 * thread, so callers post it with runOnUiThread.
	 */
	private static class SkuListUpdater implements Runnable {

		final ZombieActivity activity;
		final ListView listView;
		final ArrayList<SkuDetail> skuList;

		SkuListUpdater(ZombieActivity activity, ListView listView,
				ArrayList<SkuDetail> skuList) {
			this.activity = activity;
			this.listView = listView;
			this.skuList = skuList;
		}

		public void run() {
			// simple_list_item_1 shows each SkuDetail through its toString.
			listView.setAdapter(new ArrayAdapter<SkuDetail>(activity, android.R.layout.simple_list_item_1, skuList));
		}
	}

}
