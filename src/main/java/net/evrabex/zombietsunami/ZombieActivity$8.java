package net.evrabex.zombietsunami;

import android.view.View;

class ZombieActivity$8 implements View.OnClickListener {

	final ZombieActivity val$activity;

	ZombieActivity$8(ZombieActivity zombieactivity) {
		super();
		val$activity = zombieactivity;

	}

	/**
	 * Runs on the thread that delivers the click.
	 */
	public void onClick(View view) {

		val$activity.manageSubs();
	}
}
