// Stand-in for the payment wrapper's BillingActivity_: the billing screen, which here ends at once unpaid (RESULT_CANCELED).
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BillingActivity_ extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("wrapper", "billing " + dvwaa_2.app + " " + dvwaa_2.productId + " (" + dvwaa_2.type + "): unpaid");
		setResult(RESULT_CANCELED);
		finish();
	}
}
