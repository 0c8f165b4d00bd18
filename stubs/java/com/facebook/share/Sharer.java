// Stand-in for the Facebook Android SDK's Sharer: holds the Result a finished share answers with.
package com.facebook.share;

public interface Sharer {

	final class Result {
		private final String mPostId;

		public Result(String postId) {
			mPostId = postId;
		}
	}
}
