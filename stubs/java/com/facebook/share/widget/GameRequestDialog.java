// Stand-in for the Facebook Android SDK's GameRequestDialog: a request screen that the user always
// confirms. show logs the content (tag "GameRequestDialog") and answers the registered callback's
// onSuccess with a new request id.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.concurrent.atomic.AtomicLong;

public final class GameRequestDialog {

	private static final AtomicLong sNextRequestId = new AtomicLong(System.currentTimeMillis());

	public static final class Result {
		private final String mRequestId;

		Result(String requestId) {
			mRequestId = requestId;
		}

		public String getRequestId() {
			return mRequestId;
		}
	}

	private FacebookCallback<Result> mCallback;

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		mCallback = callback;
	}

	public void show(GameRequestContent content) {
		Log.i("GameRequestDialog", "show " + content);
		mCallback.onSuccess(new Result(String.valueOf(sNextRequestId.incrementAndGet())));
	}
}
