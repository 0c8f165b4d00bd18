package net.evrabex.zombietsunami;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.dvwaa_2;

class ZombieActivity$6 implements View.OnClickListener {

	final ZombieActivity val$activity;

	public void onClick(View view) {
		// Does nothing until a SKU has been selected. The result comes back through
		// onActivityResult with request code 0.
		if (ZombieActivity.getSelectedSkuDetail(val$activity) != null) {
			Intent intent = new Intent(MainApplication.context,
					BillingActivity_.class);

			dvwaa_2.setInfo(
					3,
					"com.buongiorno.android.billingtest.trivialdrivesample.huawei",
					ZombieActivity.getSelectedSkuDetail(val$activity).productId,
					ZombieActivity.getSelectedSkuDetail(val$activity).type,
					"d3v3l0p3r");

			StartActivity.startActivityForResult(
					val$activity, intent, 0);
		}
	}

	ZombieActivity$6(ZombieActivity zombieactivity) {
		super();
		val$activity = zombieactivity;
	}
}
