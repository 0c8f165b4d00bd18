// Stand-in for the Facebook Android SDK's FacebookSdk: holds whether the SDK is initialized and the
// automatic app event logging setting.
package com.facebook;

public final class FacebookSdk {

	private static boolean sInitialized;
	private static boolean sAutoLogAppEvents = true;

	public static boolean isInitialized() {
		return sInitialized;
	}

	public static void setAutoLogAppEventsEnabled(boolean enabled) {
		sAutoLogAppEvents = enabled;
	}

	public static void fullyInitialize() {
		sInitialized = true;
	}
}
