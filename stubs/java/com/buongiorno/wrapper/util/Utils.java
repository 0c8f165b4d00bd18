// Stand-in for the payment wrapper's Utils: ends a process the Android way and leaves package info as it is.
package com.buongiorno.wrapper.util;

import android.content.pm.PackageInfo;

public class Utils {

	public static void kill(int pid) {
		android.os.Process.killProcess(pid);
	}

	public static void filterPackageInfo(PackageInfo info) {
	}
}
