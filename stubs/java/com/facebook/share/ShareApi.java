// Stand-in for the Facebook Android SDK's ShareApi: shares without a dialog. It can share when there is
// content and the current token holds publish_actions; share answers onSuccess with a new post id, or
// onError when it cannot share.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public final class ShareApi {

	private final ShareContent mContent;
	private String mMessage;

	public ShareApi(ShareContent content) {
		mContent = content;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public boolean canShare() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return mContent != null && token != null && token.getPermissions().contains("publish_actions");
	}

	public void share(FacebookCallback<Sharer.Result> callback) {
		if (canShare()) {
			callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
		} else {
			callback.onError(new FacebookException("Cannot share: no content or no publish_actions"));
		}
	}
}
