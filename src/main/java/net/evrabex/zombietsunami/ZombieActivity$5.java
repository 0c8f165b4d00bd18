package net.evrabex.zombietsunami;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class ZombieActivity$5 implements View.OnClickListener {

	final ZombieActivity val$activity;
	final ListView val$listView;

	ZombieActivity$5(ZombieActivity zombieactivity, ListView listview) {
		super();
		val$activity = zombieactivity;
		val$listView = listview;
	}

	/**
	 * Fetches purchases on a background thread so the click handler returns at once.
	 */
	public void onClick(View view) {

		AsyncTask.execute(new Runnable() {

			public void run() {
				val$activity
						.retrievePurchases(
								"com.buongiorno.android.billingtest.trivialdrivesample.huawei",
								val$listView);
			}
		});
	}
}
