/*
 * The tests open ZombieActivity with the wrapperTestPanel extra and press the panel's buttons
 * through click. click waits for the AsyncTask serial executor and then the main looper. The tests
 * then read the shared ListView to see what each button loaded. Billing is followed through the
 * activity Robolectric records as started for result, which the test runs by hand to get its
 * result.
 */
package net.evrabex.zombietsunami;

import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.SkuDetail;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.evrabex.artemis.GameTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The payment wrapper's test panel, over the game when the launch intent asks; the wrapper answers unpaid. */
public class WrapperPanelTest extends GameTest {

	private ListView list;

	private void launchPanel() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		activity = Robolectric.buildActivity(ZombieActivity.class, intent.putExtra("wrapperTestPanel", true)).setup().get();
		list = activity.findViewById(R.id.wrapper_list);
	}

	/** Clicks, then waits for the handlers' background work and the UI thread. */
	private void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		FutureTask<Void> done = new FutureTask<>(() -> null);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this empty task finishes only
		// after any background work queued there before it. Work sent to another executor is not
		// waited for, and get throws TimeoutException after five seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void select(int row) {
		// getView builds a new row view, not one shown in the list. The click's position and id
		// are both row, so row 1 reaches listeners as id 1.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void listSkusThenBuySelectedStartsBillingThatComesBackCancelled() throws Exception {
		launchPanel();
		assertTrue("opaque over the game", ((View) list.getParent()).getBackground() instanceof ColorDrawable);
		click(R.id.wrapper_auth);
		assertTrue(logs("wrapper").contains("doAuthActions " + activity.getPackageName()));

		click(R.id.wrapper_skus);
		assertEquals(3, list.getCount());
		select(1);
		assertEquals("coins_large", ((SkuDetail) list.getItemAtPosition(1)).productId);
		click(R.id.wrapper_buy);

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		assertEquals(BillingActivity_.class.getName(), started.intent.getComponent().getClassName());
		// Creating the billing activity from the recorded intent runs it: it finishes at once with
		// RESULT_CANCELED and logs the SKU as unpaid.
		Activity billing = Robolectric.buildActivity(BillingActivity_.class, started.intent).setup().get();
		assertTrue(billing.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
		assertTrue(logs("wrapper").contains(
				"billing com.buongiorno.android.billingtest.trivialdrivesample.huawei coins_large (inapp): unpaid"));
		shadowOf(activity).receiveResult(started.intent, shadowOf(billing).getResultCode(), null);
	}

	@Test
	public void nothingOwnedAndNothingSelected() throws Exception {
		launchPanel();
		click(R.id.wrapper_buy);
		click(R.id.wrapper_consume);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(logs("ZombieActivity").stream().noneMatch(msg -> msg.startsWith("consumePurchase")));

		click(R.id.wrapper_skus);
		select(0);
		click(R.id.wrapper_purchases);
		// The purchases list replaces the SKU rows and is empty, yet the earlier selection of row
		// 0 stays, so consume then refuses that SKU by its title.
		assertEquals(0, list.getCount());
		click(R.id.wrapper_consume);
		assertTrue(logs("ZombieActivity").contains("consumePurchase refused : Small coin pack"));

		click(R.id.wrapper_subs);
		assertTrue(logs("wrapper").contains("manageSubscriptions " + activity.getPackageName() + " []"));
	}

	@Test
	public void orientationButtonsSetTheirOrientationAndOtherIdsFallBackToLandscape() throws Exception {
		launchPanel();
		int[] expected = {SCREEN_ORIENTATION_LOCKED, SCREEN_ORIENTATION_REVERSE_LANDSCAPE, SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
				SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_REVERSE_PORTRAIT, SCREEN_ORIENTATION_SENSOR_PORTRAIT,
				SCREEN_ORIENTATION_FULL_SENSOR};
		for (int i = 0; i < expected.length; i++) {
			// Seven consecutive view ids, starting at 2131296349, each map to the orientation at
			// the same index of expected.
			activity.findViewById(2131296349 + i).performClick();
			assertEquals(expected[i], activity.getRequestedOrientation());
		}
		// The first button's listener, handed a fresh View whose id is View.NO_ID, sets
		// SCREEN_ORIENTATION_LANDSCAPE. The orientation follows the clicked view's id, not the
		// button that owns the listener.
		shadowOf((View) activity.findViewById(2131296349)).getOnClickListener().onClick(new View(activity));
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}
}
