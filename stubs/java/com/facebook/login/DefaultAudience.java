// Stand-in for the Facebook Android SDK's DefaultAudience: who sees what the app publishes.
package com.facebook.login;

public enum DefaultAudience {
	EVERYONE
}
