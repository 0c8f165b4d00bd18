// Stand-in for the payment wrapper's MainApplication: a plain Application that keeps its context for the wrapper's callers.
package com.buongiorno.wrapper;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
}
