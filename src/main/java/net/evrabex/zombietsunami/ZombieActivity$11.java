package net.evrabex.zombietsunami;

import android.widget.ListView;

import java.util.ArrayList;

/**
 * Defers populating the list with the SKUs captured at construction until the runnable is run.
 */
class ZombieActivity$11
	implements Runnable
{

	final ZombieActivity val$activity;
	final ListView val$listView;
	final ArrayList val$skuList;

	ZombieActivity$11(ZombieActivity zombieactivity, ListView listview, ArrayList arraylist)
	{
		super();
		val$activity = zombieactivity;
		val$listView = listview;
		val$skuList = arraylist;
	}

	public void run()
	{
		ZombieActivity.populateSkuList(val$activity, val$listView, val$skuList);
	}
}
