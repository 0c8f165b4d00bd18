// Stand-in for the Facebook Android SDK's ShareDialog: a share screen that the user always confirms.
// It can show any content; show answers the registered callback's onSuccess with a new post id.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public final class ShareDialog {

	private boolean mShouldFailOnDataError = true;
	private FacebookCallback<Sharer.Result> mCallback;

	public ShareDialog(Activity activity) {
	}

	public void setShouldFailOnDataError(boolean shouldFailOnDataError) {
		mShouldFailOnDataError = shouldFailOnDataError;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		mCallback = callback;
	}

	public boolean canShow(ShareContent content) {
		return content != null;
	}

	public void show(ShareContent content) {
		mCallback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
	}
}
