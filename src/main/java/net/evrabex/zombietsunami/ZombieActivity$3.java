package net.evrabex.zombietsunami;

import android.view.View;
import android.widget.AdapterView;

import com.buongiorno.wrapper.billing.SkuDetail;

/**
 * Selecting a row highlights its view and stores that row's SkuDetail for the later buy and
 * consume handlers.
 */
class ZombieActivity$3 implements AdapterView.OnItemClickListener {

	ZombieActivity$3(ZombieActivity activity) {
		val$activity = activity;
	}

	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		view.setSelected(true);
		ZombieActivity.setSelectedSkuDetail(val$activity,
				(SkuDetail) adapterview.getItemAtPosition(i));
	}

	final ZombieActivity val$activity;
}
