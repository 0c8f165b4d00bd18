// Stand-in for the payment wrapper's SuperStartActivity: the base of the app's activity, a plain Activity.
package com.buongiorno.wrapper;

import android.app.Activity;

public class SuperStartActivity extends Activity {
}
