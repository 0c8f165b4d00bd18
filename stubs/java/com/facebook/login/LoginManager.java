// Stand-in for the Facebook Android SDK's LoginManager: the sign-in client.
// logInWith...Permissions starts the sign-in screen for a result (intent action ACTION_SIGN_IN, extras
// "permissions" and "audience", request code REQUEST_CODE); the screen is the host's part. Its result,
// handed to the registered CallbackManager, ends the pending sign-in: RESULT_OK grants the permissions
// asked (added to those of the current token), makes a new current AccessToken (random token string, the
// user id the Graph stand-in gives for "me") and answers onSuccess; RESULT_CANCELED answers onCancel;
// any other result onError. A result with no sign-in pending is ignored. logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

	public static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
	public static final int REQUEST_CODE = 0xFB01;

	private static LoginManager sInstance;

	private FacebookCallback<LoginResult> mCallback;
	private DefaultAudience mAudience;
	private ArrayList<String> mPending;

	public static LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
		callbackManager.registerHandler(REQUEST_CODE, this::onSignInResult);
	}

	public void setDefaultAudience(DefaultAudience audience) {
		mAudience = audience;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		signIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		signIn(activity, permissions);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	private void signIn(Activity activity, Collection<String> permissions) {
		mPending = new ArrayList<String>(permissions);
		Intent intent = new Intent(ACTION_SIGN_IN)
				.putStringArrayListExtra("permissions", mPending)
				.putExtra("audience", String.valueOf(mAudience));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	private boolean onSignInResult(int resultCode, Intent data) {
		if (mPending == null) {
			return false;
		}
		ArrayList<String> granted = new ArrayList<String>(mPending);
		mPending = null;
		if (resultCode == Activity.RESULT_OK) {
			AccessToken current = AccessToken.getCurrentAccessToken();
			if (current != null) {
				granted.addAll(current.getPermissions());
			}
			String token = UUID.randomUUID().toString();
			Bundle fields = new Bundle();
			fields.putString("fields", "id");
			JSONObject me = new GraphRequest(new AccessToken(token, null, granted), "me", fields, HttpMethod.GET, null).executeAndWait().getJSONObject();
			AccessToken.setCurrentAccessToken(new AccessToken(token, me != null ? me.optString("id") : null, granted));
			mCallback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			mCallback.onCancel();
		} else {
			mCallback.onError(new FacebookException("Sign-in failed with result " + resultCode));
		}
		return true;
	}
}
