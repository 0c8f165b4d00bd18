// Stand-in for the Facebook Android SDK's GameRequestContent: a game request's message, title, data,
// suggested recipients and object id, made through its Builder.
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {

	private final String mMessage;
	private final String mTitle;
	private final String mData;
	private final List<String> mRecipients;
	private final String mObjectId;

	private GameRequestContent(Builder builder) {
		mMessage = builder.mMessage;
		mTitle = builder.mTitle;
		mData = builder.mData;
		mRecipients = builder.mRecipients;
		mObjectId = builder.mObjectId;
	}

	/**
	 * Unlike the SDK's GameRequestContent, which has getters such as getMessage and getRecipients,
	 * this stub shows its fields only through toString.
	 */
	@Override
	public String toString() {
		return "{title=" + mTitle + ", message=" + mMessage + ", data=" + mData + ", recipients=" + mRecipients + ", objectId=" + mObjectId + "}";
	}

	public static class Builder {
		private String mMessage;
		private String mTitle;
		private String mData;
		private List<String> mRecipients;
		private String mObjectId;

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setData(String data) {
			mData = data;
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			mRecipients = recipients;
			return this;
		}

		public Builder setObjectId(String objectId) {
			mObjectId = objectId;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
