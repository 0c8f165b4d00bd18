/*
 * Posts one score to the Graph API's me/scores endpoint as a FacebookNetwork queue block: run
 * builds a POST with the score as a string parameter and sends it asynchronously, and the
 * completion callback releases the queue lock on every outcome.
 */
package net.evrabex.artemis;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

class PostScoreRunnable implements Runnable {

	final int score;

	PostScoreRunnable(int score) { this.score = score; }

	public void run() {
		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "SendScore (score: " + score + ") to me/scores/");
		}

		Bundle scoreParameters = new Bundle();
		// The score is sent as its decimal string, for example 1500 becomes "1500".
		scoreParameters.putString("score", "" + score);

		GraphRequest post_score = new GraphRequest(FacebookNetwork.mobiGetCurrentAccessToken(), "me/scores", scoreParameters, HttpMethod.POST, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response == null) {
					if (MobiBuildConfig.DEBUG) {
						Log.i("FacebookNetwork", "Posting Score to Facebook failed, response is null");
					}
				} else {
					FacebookRequestError error = response.getError();
					if (error != null) {
						if (MobiBuildConfig.DEBUG) {
							Log.e("FacebookNetwork", "Posting Score to Facebook failed: " + error.getErrorMessage());
						}
					} else {
						if (MobiBuildConfig.DEBUG) {
							Log.i("FacebookNetwork", "Score posted successfully to Facebook");
						}
					}
				}

				// Runs on every outcome, releasing the lock FBProcessQueueAsync took before this
				// block ran.
				FacebookNetwork.FBUnlockQueue();
			}
		});

		// post it in the same queue so we get a lock and then set a callback that will unlock the queue again

		GraphRequest.executeBatchAsync(post_score);
	}
}
