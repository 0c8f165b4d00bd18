package net.evrabex.zombietsunami;

import android.os.AsyncTask;
import android.view.View;

import com.buongiorno.wrapper.billing.dvwaa_2;

class ZombieActivity$2 implements View.OnClickListener {

	ZombieActivity$2(ZombieActivity activity) {
		super();
		val$activity = activity;
	}

	/**
	 * Auth actions run on a background thread. Any exception they throw is dropped without a
	 * trace.
	 */
	public void onClick(View view) {

		AsyncTask.execute(new Runnable() {
			public void run() {
				try {
					dvwaa_2
							.doAuthActions(ZombieActivity.getActivity(val$activity));
				} catch (Exception e) {
				}
			}
		});
	}

	final ZombieActivity val$activity;
}
