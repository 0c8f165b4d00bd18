// Stand-in for the Facebook Android SDK's FacebookRequestError: a failed Graph request's HTTP status
// code, Graph error code, type and message.
package com.facebook;

public final class FacebookRequestError {

	private final int mStatusCode;
	private final int mErrorCode;
	private final String mType;
	private final String mMessage;

	public FacebookRequestError(int statusCode, int errorCode, String type, String message) {
		mStatusCode = statusCode;
		mErrorCode = errorCode;
		mType = type;
		mMessage = message;
	}

	public int getRequestStatusCode() {
		return mStatusCode;
	}

	public String getErrorMessage() {
		return mMessage;
	}

	@Override
	public String toString() {
		return "{HttpStatus: " + mStatusCode + ", errorCode: " + mErrorCode + ", type: " + mType + ", message: " + mMessage + "}";
	}
}
