// Stand-in for the Facebook Android SDK's FacebookCallback: the three outcomes of a login, dialog or share.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
