// Stand-in for the Facebook Android SDK's AccessToken: the signed-in user's token string, user id and
// granted permissions. LoginManager makes the current one at sign-in and clears it at sign-out; it lives
// in memory for the process.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

	private static AccessToken sCurrent;

	private final String mToken;
	private final String mUserId;
	private final Set<String> mPermissions;

	public AccessToken(String token, String userId, Collection<String> permissions) {
		mToken = token;
		mUserId = userId;
		mPermissions = new HashSet<String>(permissions);
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		sCurrent = token;
	}

	public String getToken() {
		return mToken;
	}

	public Set<String> getPermissions() {
		return mPermissions;
	}

	@Override
	public String toString() {
		return "{AccessToken user:" + mUserId + " permissions:" + mPermissions + "}";
	}
}
