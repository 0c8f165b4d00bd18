package net.evrabex.zombietsunami;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class ZombieActivity$7 implements View.OnClickListener {

	ZombieActivity$7(ZombieActivity zombieactivity, ListView listview) {
		super();
		val$activity = zombieactivity;
		val$listView = listview;
	}

	public void onClick(View view) {
		// The selection is checked at click time. The runnable reads the selection again when it
		// runs on a background thread.
		if (ZombieActivity.getSelectedSkuDetail(val$activity) != null) {
			AsyncTask.execute(new Runnable() {
				public void run() {
					val$activity.consumePurchase(
							"com.buongiorno.android.billingtest.trivialdrivesample.huawei",
							ZombieActivity.getSelectedSkuDetail(val$activity).title,
							ZombieActivity.getSelectedSkuDetail(val$activity).productId,
							val$listView);
				}
			});
		}
	}

	final ZombieActivity val$activity;
	final ListView val$listView;
}
