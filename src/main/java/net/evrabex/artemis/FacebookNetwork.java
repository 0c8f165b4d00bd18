/*
 * Bridges native game code to the Facebook Android SDK through one serialized work queue: the
 * login, logout, permission, request, Graph and photo operations wrap their work in a Runnable and
 * append it with FBEnqueueBlockAsync instead of running it at once. FBProcessQueueAsync removes
 * the head block only while lock_process_queue is zero, raises the lock and posts the block to the
 * activity's UI thread. The block, or the SDK callback it registers, lowers the lock with
 * FBUnlockQueue once the Graph request, login or dialog finishes, so blocks run one after another
 * in enqueue order. Results flow back to native code through the native* methods. Dialog and login
 * results reach their callbacks through the CallbackManager that InitSdk creates and
 * HandleActivityResult feeds, so InitSdk has to run first.
 */
package net.evrabex.artemis;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookNetwork {

	/**
	 * While this constant is true, SendScore returns before it builds a PostScoreRunnable, so no
	 * score block is created or enqueued and no unlock is needed for one.
	 */
	private static final boolean kFacebookScoreApiDeprecated = true;

	/**
	 * Pending blocks in FIFO order: FBEnqueueBlockAsync appends at the end and FBProcessQueueAsync
	 * removes index 0. Vector methods synchronize on the Vector itself, which is the same monitor
	 * FBLockQueue and FBUnlockQueue use for the counter.
	 */
	private static Vector<Runnable> fbQueue = new Vector<Runnable>();

	/**
	 * Count of started blocks that have not yet unlocked. FBProcessQueueAsync starts a new block
	 * only while it is 0, and each started block lowers it again through FBUnlockQueue.
	 */
	private static int lock_process_queue = 0;

	/**
	 * Permissions that every login asks for and that IsConnected and HasReadPermission require the
	 * token to hold. SetRequiredReadPermissions replaces the whole list; it starts empty.
	 */
	private static List<String> m_RequiredReadPermissions = new ArrayList<String>();
	/**
	 * Requested at login together with the required list, but HasReadPermission does not look at
	 * them, so declining them still leaves the user connected.
	 */
	private static List<String> m_OptionalReadPermissions = new ArrayList<String>();

	/**
	 * Created by InitSdk; every login, publish permission, game request and share dialog callback
	 * is registered against this one manager, and HandleActivityResult feeds results into it.
	 */
	private static CallbackManager m_CallbackManager;

	/**
	 * Only appends; nothing runs until FBProcessQueueAsync is called while no block holds the
	 * lock.
	 */
	static void FBEnqueueBlockAsync(Runnable block) {
		fbQueue.addElement(block);
	}

	/**
	 * Called by FBProcessQueueAsync right before it posts a block, so the counter is raised before
	 * the block can run.
	 */
	static void FBLockQueue() {
		synchronized (fbQueue) {
			lock_process_queue++;
			if (MobiBuildConfig.DEBUG) {
				Log.i("FacebookNetwork", "FBLockQueue() " + lock_process_queue);
			}
		}
	}

	/**
	 * Each started block has to call this once when its work is fully done, including from the SDK
	 * callback it registered; until then the counter stays above 0 and FBProcessQueueAsync starts
	 * nothing else.
	 */
	static void FBUnlockQueue() {
		synchronized (fbQueue) {
			lock_process_queue--;
			if (MobiBuildConfig.DEBUG) {
				Log.i("FacebookNetwork", "FBUnlockQueue() " + lock_process_queue);
				if (lock_process_queue != 0) {
					// In debug builds any value other than 0 after an unlock, such as -1 after one
					// unlock too many, is logged ten times at error level.
					for (int i = 0; i < 10; i++) Log.e("FacebookNetwork", "FBUnlockQueue ERROR!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + lock_process_queue);
				}
			}
		}
	}

	/**
	 * Starts at most one block per call: if nothing is running and the queue is non-empty, the
	 * head is removed, the lock is raised and the block is posted to the UI thread of
	 * MobiActivity. Calling it again while that block is still working does nothing, so the queue
	 * drains one block per completed unlock.
	 */
	static void FBProcessQueueAsync() {
		if (lock_process_queue == 0 && fbQueue.size() > 0) {
			Runnable runnable = fbQueue.elementAt(0);
			fbQueue.removeElementAt(0);

			// Raising the lock before posting means a second call that arrives before the posted
			// block has even run still sees a non-zero counter and waits.
			FBLockQueue();
			MobiActivity.getInstance().runOnUiThread(runnable);
		}
	}

	/**
	 * Returns null both when the SDK is not initialized and when reading the token throws; the
	 * exception message goes to the crash reporter and the log instead of propagating. Every Graph
	 * request in this class takes its token from here.
	 */
	static AccessToken mobiGetCurrentAccessToken() {
		if (!FacebookSdk.isInitialized()) {
			return null;
		}

		AccessToken result = null;
		try {
			result = AccessToken.getCurrentAccessToken();
		} catch (Exception e) {
			MobiActivity.LogMessageToCrashReporter("FacebookNetwork.mobiGetCurrentAccessToken Exception : " + e.getMessage());
			Log.e("FacebookNetwork", "mobiGetCurrentAccessToken Exception : " + e.getMessage());
		}

		return result;
	}

	///////////////////////////////////////////////////////////////////////
	// general methods

	static void InitSdk() {
		// Automatic app-event logging is turned off before the SDK is fully initialized.
		FacebookSdk.setAutoLogAppEventsEnabled(false);
		FacebookSdk.fullyInitialize();

		// Login, permission requests and dialogs all register their callbacks against this
		// manager, so this has to run before any of them.
		m_CallbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Forwards activity results into the shared CallbackManager; the login, publish permission,
	 * game request and share dialog callbacks depend on it to fire, and they are what release the
	 * queue lock for those blocks.
	 */
	public static void HandleActivityResult(int requestCode, int resultCode, Intent data) {
		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "HandleActivityResult()");
		}

		if (m_CallbackManager != null) {
			m_CallbackManager.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.e("FacebookNetwork", "m_CallbackManager is null");
		}
	}

	/**
	 * Only logs in debug builds; no SDK state is touched on pause or resume.
	 */
	public static void HandlePause() {
		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "HandlePause()");
		}
	}

	public static void HandleResume() {
		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "HandleResume()");
		}
	}

	/**
	 * True only when the SDK is initialized, a current token exists and that token holds every
	 * required read permission; optional permissions are ignored. With an empty required list any
	 * current token counts.
	 */
	static boolean IsConnected()
	{
		if (!FacebookSdk.isInitialized()) {
			return false;
		}

		return mobiGetCurrentAccessToken() != null && HasReadPermission();
	}

	// return true if fast login (cache) is possible
	static boolean LoginViaCache() {
		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "LoginViaCache()");
		}

		// No login UI is involved: the result only reflects whether the token cached by the SDK
		// already carries the required read permissions, and it is also written to the crash
		// reporter.
		boolean res = IsConnected() && HasReadPermission();
		MobiActivity.LogMessageToCrashReporter("FacebookNetwork LoginViaCache res : " + res);
		return res;
	}

	/**
	 * Does not log in right away; it enqueues a block, and the queue stays locked from the moment
	 * that block starts until the login flow reports success, cancel or error.
	 */
	static void Login() {
		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "Login()");
		}

		Runnable blockLogin = new Runnable() {
			public void run() {
				if (MobiBuildConfig.DEBUG) {
					Log.i("FacebookNetwork", "Login block");
				}

				// Unlocks before returning, because no login callback gets registered on this path
				// to do it later.
				if (!FacebookSdk.isInitialized()) {
					Log.e("FacebookNetwork", "Login with Facebook not initialized");
					FBUnlockQueue();
					return;
				}

				// Registered right before the login call so that whichever outcome arrives
				// releases the queue. Success notifies native code of the login, an error is
				// reported to native code as no internet connection, and cancel only unlocks.
				LoginManager.getInstance().registerCallback(m_CallbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						MobiActivity.LogMessageToCrashReporter("FacebookNetwork Login successful!");
						Log.i("FacebookNetwork", "Login successful!");
						nativeFacebookLoginDoneNotification();
						FBUnlockQueue();
					}

					@Override
					public void onCancel() {
						MobiActivity.LogMessageToCrashReporter("FacebookNetwork Login cancelled");
						Log.i("FacebookNetwork", "Login cancelled");
						FBUnlockQueue();
					}

					@Override
					public void onError(FacebookException exception) {
						MobiActivity.LogMessageToCrashReporter("FacebookNetwork Login failed. Error: " + exception.getMessage());
						Log.e("FacebookNetwork", "Login failed. Error: " + exception.getMessage());
						nativeFacebookNoInternetConnection();
						FBUnlockQueue();
					}
				});

				// Copied into a fresh ArrayList because after SetRequiredReadPermissions the field
				// holds a fixed-size Arrays.asList list that would reject addAll, and so that the
				// required list itself is not changed. Entries present in both lists are passed on
				// twice.
				List<String> permissions = new ArrayList<String>(m_RequiredReadPermissions);
				permissions.addAll(m_OptionalReadPermissions);

				LoginManager.getInstance().logInWithReadPermissions(MobiActivity.getInstance(), permissions);
			}
		};

		FBEnqueueBlockAsync(blockLogin);
	}

	/**
	 * Returns the raw token string, or an empty string when there is no token, the SDK is not
	 * initialized or the token string is null, so callers never get null.
	 */
	static String GetAccessToken() {
		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "GetAccessToken");
		}
		AccessToken token = mobiGetCurrentAccessToken();
		if (token == null) {
			return "";
		}

		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "GetAccessToken token : " + token);
		}

		if (token.getToken() == null) {
			return "";
		}
		return token.getToken();
	}

	/**
	 * Logs out inside the queue so it happens only after earlier blocks have finished; it unlocks
	 * synchronously because logOut needs no callback.
	 */
	static void Logout() {
		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "Logout");
		}

		Runnable blockLogout = new Runnable() {
			public void run() {
				if (MobiBuildConfig.DEBUG) {
					Log.i("FacebookNetwork", "blockLogout");
				}

				MobiActivity.LogMessageToCrashReporter("FacebookNetwork Logout");
				LoginManager.getInstance().logOut();

				nativeOnFacebookLogoutDoneNotification();

				FBUnlockQueue();
			}
		};

		FBEnqueueBlockAsync(blockLogout);
	}

	/**
	 * Asks the Graph API for me/likes/<page_id> with only the id field; a non-empty data array
	 * means the user likes that page and triggers nativeLikeEvrabexNotification. Null responses,
	 * errors, an empty array or bad JSON only log, and each of these paths ends at the single
	 * unlock below.
	 */
	static void GetUserLikeForID(final String page_id) {
		Runnable blockGetUserLikeForID = new Runnable() {
			@Override
			public void run() {
				if (MobiBuildConfig.DEBUG) {
					Log.i("FacebookNetwork", "GetUserLikeForID me/likes/" + page_id);
				}

				Bundle fbParameters = new Bundle();
				fbParameters.putString("fields", "id");

				// The request runs asynchronously, so run() returns right after executeBatchAsync
				// while the queue stays locked until onCompleted.
				GraphRequest likesRequest = new GraphRequest(mobiGetCurrentAccessToken(), "me/likes/" + page_id, fbParameters, HttpMethod.GET, new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						if (response == null) {
							if (MobiBuildConfig.DEBUG) {
								Log.e("FacebookNetwork", "GetUserLikeForID response is null");
							}
						} else {
							FacebookRequestError error = response.getError();
							if (error != null) {
								if (MobiBuildConfig.DEBUG) {
									Log.e("FacebookNetwork", "error: " + error.toString());
								}
							} else {
								JSONObject graphObject = response.getJSONObject();
								if (graphObject != null) {
									try {
										// getJSONArray throws when the data key is missing, which
										// lands in the JSONException branch and is only logged.
										JSONArray dataArray = graphObject.getJSONArray("data");
										// For example a data array with one entry fires the like
										// notification, while an empty data array does not.
										if (dataArray.length() > 0) {

											if (MobiBuildConfig.DEBUG) {
												Log.i("FacebookNetwork", "likes dataArray length > 0");
											}

											nativeLikeEvrabexNotification();
										} else {
											if (MobiBuildConfig.DEBUG) {
												Log.i("FacebookNetwork", "getUserLikeForID graphObject is null");
											}
										}
									} catch (JSONException e) {
										if (MobiBuildConfig.DEBUG) {
											Log.e("FacebookNetwork", "getUserLikeForID: JSONException: " + Log.getStackTraceString(e));
										}
									}
								} else {
									if (MobiBuildConfig.DEBUG) {
										Log.i("FacebookNetwork", "don't like, dataArray length < 0");
									}
								}
							}
						}

						// Reached on every outcome of the request, so the next queued block can
						// start.
						FBUnlockQueue();
					}
				});
				GraphRequest.executeBatchAsync(likesRequest);
			}
		};

		FBEnqueueBlockAsync(blockGetUserLikeForID);
	}

	/**
	 * Replaces the list instead of appending to it; Arrays.asList wraps the caller's array, so
	 * later changes to that array show through in the list.
	 */
	static void SetRequiredReadPermissions(String[] permissions) {
		m_RequiredReadPermissions = Arrays.asList(permissions);
	}

	static void SetOptionalReadPermissions(String[] permissions) {
		m_OptionalReadPermissions = Arrays.asList(permissions);
	}

	/**
	 * The token must hold every entry of m_RequiredReadPermissions: for example required [a, b]
	 * with granted [a] gives false, and an empty required list gives true for any token with a
	 * permission set.
	 */
	static boolean HasReadPermission() {
		AccessToken token = mobiGetCurrentAccessToken();
		if (token == null) {
			return false;
		}

		Set<String> permissions = token.getPermissions();
		if (permissions == null) {
			return false;
		}

		return permissions.containsAll(m_RequiredReadPermissions);
	}

	/**
	 * Only the single publish_actions permission is checked; read permissions play no part here.
	 */
	static boolean HasPublishPermission() {
		AccessToken token = mobiGetCurrentAccessToken();
		if (token == null) {
			return false;
		}

		Set<String> permissions = token.getPermissions();
		if (permissions == null) {
			return false;
		}

		return permissions.contains("publish_actions");
	}

	/**
	 * One shared instance, so enqueuing it twice runs the same block twice. If the token already
	 * has publish_actions it notifies native code and unlocks at once; without a connected session
	 * it only unlocks; otherwise it requests publish_actions and unlocks from the login callback.
	 */
	static Runnable blockAskPublishPermission = new Runnable() {
		@Override
		public void run() {

			if (MobiBuildConfig.DEBUG) {
				Log.i("FacebookNetwork", "blockAskPublishPermission");
			}

			if (HasPublishPermission()) {
				if (MobiBuildConfig.DEBUG) {
					Log.i("FacebookNetwork", "blockAskPublishPermission: Current session has publish permission");
				}

				nativeGotPublishPermissionNotification();
				FBUnlockQueue();
			} else {
				if (MobiBuildConfig.DEBUG) {
					Log.i("FacebookNetwork", "Requesting publish permission");
				}
				// Publish permission is only requested on top of an existing login that already
				// has the required read permissions, which is what IsConnected checks.
				if (!IsConnected()) {
					if (MobiBuildConfig.DEBUG) {
						Log.e("FacebookNetwork", "not connected, can't ask publish permission");
					}

					FBUnlockQueue();
				} else {

					// Mirrors the Login callbacks: success reports the new permission to native
					// code, an error is reported as no internet connection, and every outcome
					// unlocks.
					LoginManager.getInstance().registerCallback(m_CallbackManager, new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							Log.i("FacebookNetwork", "Got publish permission");

							nativeGotPublishPermissionNotification();
							FBUnlockQueue();
						}

						@Override
						public void onCancel() {
							Log.i("FacebookNetwork", "Ask publish permission cancelled");
							FBUnlockQueue();
						}

						@Override
						public void onError(FacebookException exception) {
							Log.e("FacebookNetwork", "Ask publish permission failed. Error:" + exception.getMessage());
							nativeFacebookNoInternetConnection();
							FBUnlockQueue();
						}
					});

					// Sets the audience passed along with the publish_actions request that
					// follows.
					LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
					LoginManager.getInstance().logInWithPublishPermissions(MobiActivity.getInstance(), Arrays.asList("publish_actions"));
				}
			}
		}
	};

	static void AskPublishPermission() {
		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "AskPublishPermission()");
		}

		FBEnqueueBlockAsync(blockAskPublishPermission);
	}

	/**
	 * Shows a game request dialog preset with the suggested recipients, the message, the app name
	 * as title and the caller's opaque data string. The invite flag picks the native callbacks:
	 * invites report every outcome with error and cancelled flags, while plain requests report
	 * only when friends is non-empty, so success with 2 friends calls nativeSendRequestDone with
	 * the new request id, but success with 0 friends only unlocks.
	 */
	static void SendRequest(final String[] friends, final String message, final String data, final boolean invite) {

		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "SendRequest, message: " + message + ", data: " + data);
		}

		FBEnqueueBlockAsync(new Runnable() {
			@Override
			public void run() {

				if (MobiBuildConfig.DEBUG) {
					Log.i("FacebookNetwork", "request block");
				}

				// A fixed-size view of the caller's array, passed to the dialog as the preset
				// recipients.
				List<String> fbRequestSuggestions = Arrays.asList(friends);

				GameRequestContent content = new GameRequestContent.Builder()
						.setMessage(message)
						.setTitle(nativeGetFacebookAppName())
						.setData(data)
						.setRecipients(fbRequestSuggestions)
						.setObjectId(null)
						.build();

				GameRequestDialog requestDialog = new GameRequestDialog(MobiActivity.getInstance());
				requestDialog.registerCallback(m_CallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
					@Override
					public void onSuccess(GameRequestDialog.Result result) {

						if (MobiBuildConfig.DEBUG) {
							Log.i("FacebookNetwork", "Request sent successfully");
						}

						if (invite) {
							nativeSendInviteDoneWithResult(friends, false, false);
						} else {
							if (friends.length > 0) {
								nativeSendRequestDone(friends, data, result.getRequestId());
							}
						}
						FBUnlockQueue();
					}

					@Override
					public void onCancel() {

						if (MobiBuildConfig.DEBUG) {
							Log.i("FacebookNetwork", "send request cancelled");
						}

						if (invite) {
							nativeSendInviteDoneWithResult(friends, false, true);
						} else {
							if (friends.length > 0) {
								nativeSendRequestCancelled(friends, data);
							}
						}
						FBUnlockQueue();
					}

					@Override
					public void onError(FacebookException exception) {

						if (MobiBuildConfig.DEBUG) {
							Log.e("FacebookNetwork", "send request error: " + exception.getMessage());
						}

						if (invite) {
							nativeSendInviteDoneWithResult(friends, true, false);
						} else {
							if (friends.length > 0) {
								nativeSendRequestDoneWithError(friends, data);
							}
						}
						FBUnlockQueue();
					}
				});
				// show returns at once; the lock is released later by the callback registered
				// above.
				requestDialog.show(content);
			}
		});
	}

	///////////////////////////////////////////////////////////////////////
	// score stuff

	static void SendScore(int score) {

		// The message is logged before the flag check, so debug builds log it on every call.
		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "SendScore (score: " + score + ") to me/scores/ is deprecated, return");
		}

		// kFacebookScoreApiDeprecated is a constant true, so the method always returns here and
		// the enqueue below is not reached.
		if (kFacebookScoreApiDeprecated) {
			return;
		}

		Runnable postNewScore = new PostScoreRunnable(score);

		FBEnqueueBlockAsync(postNewScore);
	}

	///////////////////////////////////////////////////////////////////////

	static void EnqueueSyncDoneNotification() {
		// Works as an ordered marker: because the queue runs blocks one at a time, native code is
		// told synchronization is done only after every block enqueued before this one has
		// unlocked.
		FBEnqueueBlockAsync(new Runnable() {
			@Override
			public void run() {
				nativeSynchronizationDoneNotification();
				FBUnlockQueue();
			}
		});
	}

	///////////////////////////////////////////////////////////////////////

	static void EnqueueSyncDoneWaitOneCycle() {
		// Same ordering role as the sync-done marker, but it calls the wait-one-cycle notification
		// instead.
		FBEnqueueBlockAsync(new Runnable() {
			@Override
			public void run() {
				nativeSynchronizationDoneWaitOneCycle();
				FBUnlockQueue();
			}
		});
	}

	///////////////////////////////////////////////////////////////////////
	// get stuff

	static void EnqueueBlockClearLists() {
		// Clearing through the queue means it runs after earlier blocks have pushed their results
		// and before later player, friend or app request blocks start pushing new ones.
		FBEnqueueBlockAsync(new Runnable() {
			@Override
			public void run() {
				nativeClearLists();
				FBUnlockQueue();
			}
		});
	}

	/**
	 * Requests me with installed, name, gender, devices and scores and hands the signed-in user's
	 * record to nativeSetPlayer. A null response, an error or a null body only log, and the queue
	 * unlocks on every outcome.
	 */
	static void EnqueueBlockGetPlayerDetails() {
		Runnable blockGetPlayerDetails = new Runnable() {
			@Override
			public void run() {
				if (MobiBuildConfig.DEBUG) {
					Log.i("FacebookNetwork", "get player details block");
				}

				Bundle fbParameters = new Bundle();
				fbParameters.putString("fields", "installed,name,gender,devices,scores");

				GraphRequest playerRequest = new GraphRequest(mobiGetCurrentAccessToken(), "me", fbParameters, HttpMethod.GET, new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						if (response == null) {
							if (MobiBuildConfig.DEBUG) {
								Log.e("FacebookNetwork", "enqueueBlockGetPlayerDetails response is null");
							}
						} else {
							FacebookRequestError error = response.getError();
							if (error != null) {
								if (MobiBuildConfig.DEBUG) {
									Log.e("FacebookNetwork", "error: " + error.toString());
								}
							} else {
								JSONObject graphObject = response.getJSONObject();
								if (graphObject != null) {
									// get properties
									if (graphObject != null) {

										// Platform flags come from the os field of each device
										// entry; only the exact strings Android and iOS count, and
										// a user with devices of both kinds gets both flags set.
										boolean is_on_iOS = false;
										boolean is_on_Android = false;
										JSONArray devices = graphObject.optJSONArray("devices");
										if (devices != null) {
											for (int i = 0; i < devices.length(); i++) {
												JSONObject device = devices.optJSONObject(i);
												if (device != null) {
													String os = device.optString("os");
													if (os != null) {
														if (os.equals("Android")) {
															is_on_Android = true;
														} else if (os.equals("iOS")) {
															is_on_iOS = true;
														}
													}
												}
											}
										}

										// The score stays 0 unless a scores entry's application id
										// equals nativeGetFacebookAppID(); entries from other apps
										// are only logged, and when several entries match, the
										// last one wins. For example entries of 50 from another
										// app and 120 from this app give 120.
										int user_score = 0;
										JSONArray dataArray = null;
										if (graphObject.optJSONObject("scores") != null) {
											dataArray = graphObject.optJSONObject("scores").optJSONArray("data");

											for (int i = 0; i < dataArray.length(); i++) {
												JSONObject userScore = dataArray.optJSONObject(i);

												if (userScore.optString("score") != null && userScore.optJSONObject("application") != null && userScore.optJSONObject("application").optString("id") != null) {
													if (userScore.optJSONObject("application").optString("id").equals(nativeGetFacebookAppID())) {
														if (MobiBuildConfig.DEBUG) {
															Log.i("FacebookNetwork", "Score for user " + userScore.optJSONObject("user").optString("name") + " from this app(" + userScore.optJSONObject("application").optString("name") + "): " + userScore.optString("score"));
														}
														user_score = Integer.parseInt(userScore.optString("score"));
													} else {
														if (MobiBuildConfig.DEBUG) {
															Log.i("FacebookNetwork", "Score for user " + userScore.optJSONObject("user").optString("name") + " from another app(" + userScore.optJSONObject("application").optString("name") + "):" + userScore.optString("score"));
														}
													}
												}
											}
										}
										// optString turns a missing id, name or gender into an
										// empty string, so native code receives empty strings
										// rather than null.
										nativeSetPlayer(graphObject.optString("id"), graphObject.optString("name"), graphObject.optString("gender"), user_score, is_on_iOS, is_on_Android);
									}
								} else {
									if (MobiBuildConfig.DEBUG) {
										Log.e("FacebookNetwork", "enqueueBlockGetPlayerDetails graphObject is null");
									}
								}
							}
						}

						FBUnlockQueue();
					}
				});

				GraphRequest.executeBatchAsync(playerRequest);
			}
		};

		FBEnqueueBlockAsync(blockGetPlayerDetails);
	}

	/**
	 * Same flow as the player block but for me/friends, calling nativePushFriend once per friend
	 * entry. With filterInstalled true, friends whose installed field is false or missing are
	 * skipped.
	 */
	static void EnqueueBlockGetFriendsDetails(final boolean filterInstalled) {
		Runnable blockGetFriendsDetails = new Runnable() {
			@Override
			public void run() {
				if (MobiBuildConfig.DEBUG) {
					Log.i("FacebookNetwork", "get friends block");
				}

				Bundle fbParameters = new Bundle();
				fbParameters.putString("fields", "installed,name,gender,devices,scores");

				GraphRequest friendsRequest = new GraphRequest(mobiGetCurrentAccessToken(), "me/friends", fbParameters, HttpMethod.GET, new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						if (response == null) {
							if (MobiBuildConfig.DEBUG) {
								Log.e("FacebookNetwork", "enqueueBlockGetFriendsDetails response is null");
							}
						} else {
							FacebookRequestError error = response.getError();
							if (error != null) {
								if (MobiBuildConfig.DEBUG) {
									Log.e("FacebookNetwork", "error: " + error.toString());
								}
							} else {
								JSONObject graphObject = response.getJSONObject();
								if (graphObject != null) {
									try {
										JSONArray dataArray = graphObject.getJSONArray("data");
										if (dataArray.length() > 0) {
											for (int i = 0; i < dataArray.length(); i++) {
												JSONObject friend = dataArray.optJSONObject(i);
												if (friend != null) {
													// optBoolean returns false for a missing field, so a
													// friend without an installed flag counts as not
													// installed and is filtered out.
													if (filterInstalled && !friend.optBoolean("installed")) {
														continue;
													}

													boolean is_on_iOS = false;
													boolean is_on_Android = false;
													JSONArray devices = friend.optJSONArray("devices");
													if (devices != null) {
														for (int j = 0; j < devices.length(); j++) {
															JSONObject device = devices.optJSONObject(j);
															if (device != null) {
																String os = device.optString("os");
																if (os != null) {
																	if (os.equals("Android")) {
																		is_on_Android = true;
																	} else if (os.equals("iOS")) {
																		is_on_iOS = true;
																	}
																}
															}
														}
													}

													// Scores are chosen per friend the same way as for
													// the player: only entries for this app id count,
													// the last match wins, and the default is 0.
													int user_score = 0;
													JSONArray friendScores = null;
													if (friend.optJSONObject("scores") != null) {
														friendScores = friend.optJSONObject("scores").optJSONArray("data");

														for (int j = 0; j < friendScores.length(); j++) {
															JSONObject userScore = friendScores.optJSONObject(j);

															if (userScore.optString("score") != null && userScore.optJSONObject("application") != null && userScore.optJSONObject("application").optString("id") != null) {
																if (userScore.optJSONObject("application").optString("id").equals(nativeGetFacebookAppID())) {
																	if (MobiBuildConfig.DEBUG) {
																		Log.i("FacebookNetwork", "Score for user " + userScore.optJSONObject("user").optString("name") + " from this app(" + userScore.optJSONObject("application").optString("name") + "): " + userScore.optString("score"));
																	}
																	user_score = Integer.parseInt(userScore.optString("score"));
																} else {
																	if (MobiBuildConfig.DEBUG) {
																		Log.i("FacebookNetwork", "Score for user " + userScore.optJSONObject("user").optString("name") + " from another app(" + userScore.optJSONObject("application").optString("name") + "):" + userScore.optString("score"));
																	}
																}
															}
														}
													}

													// Called in response order for each non-null entry
													// that passed the filter; an empty data array pushes
													// nothing.
													nativePushFriend(friend.optString("id"), friend.optString("name"), friend.optString("gender"), user_score, is_on_iOS, is_on_Android);
												}
											}
										}
									} catch (JSONException e) {
										if (MobiBuildConfig.DEBUG) {
											Log.e("FacebookNetwork", "enqueueBlockGetFriendsDetails: JSONException: " + Log.getStackTraceString(e));
										}
									}
								} else {
									if (MobiBuildConfig.DEBUG) {
										Log.e("FacebookNetwork", "enqueueBlockGetFriendsDetails graphObject is null");
									}
								}
							}
						}

						FBUnlockQueue();
					}
				});

				GraphRequest.executeBatchAsync(friendsRequest);
			}
		};

		FBEnqueueBlockAsync(blockGetFriendsDetails);
	}

	/**
	 * Reads me/apprequests and pushes request id, sender id and data for each request whose
	 * application id matches this app; requests without a from object are skipped. Removing
	 * handled requests is done separately through DeleteAppRequest.
	 */
	static void EnqueueGetAppRequests() {
		Runnable blockGetAppRequests = new Runnable() {
			@Override
			public void run() {
				if (MobiBuildConfig.DEBUG) {
					Log.i("FacebookNetwork", "app requests block");
				}

				Bundle fbParameters = new Bundle();
				fbParameters.putString("fields", "application,created_time,data,from,to,message,id");
				GraphRequest appRequestsRequest = new GraphRequest(mobiGetCurrentAccessToken(), "me/apprequests", fbParameters, HttpMethod.GET, new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						if (response == null) {
							if (MobiBuildConfig.DEBUG) {
								Log.e("FacebookNetwork", "enqueueGetAppRequests response is null");
							}
						} else {
							FacebookRequestError error = response.getError();
							if (error != null) {
								if (MobiBuildConfig.DEBUG) {
									Log.e("FacebookNetwork", "enqueueGetAppRequests error: " + error.toString());
								}
							} else {
								JSONObject graphObject = response.getJSONObject();
								if (graphObject != null) {
									try {
										JSONArray dataArray = graphObject.getJSONArray("data");
										if (dataArray.length() > 0) {
											for (int i = 0; i < dataArray.length(); i++) {

												JSONObject appRequest = dataArray.optJSONObject(i);

												if (appRequest != null) {
													// Requests that belong to another application are
													// ignored.
													if (appRequest.optJSONObject("application").optString("id").equals(nativeGetFacebookAppID())) {
														JSONObject fromObject = appRequest.optJSONObject("from");
														if (fromObject != null) {
															nativePushAppRequest(appRequest.optString("id"), fromObject.optString("id"), appRequest.optString("data"));
															if (MobiBuildConfig.DEBUG) {
																Log.i("FacebookNetwork", "app request from: " + fromObject.optString("name") + " (id: " + fromObject.optString("id") + "), data:" + appRequest.optString("data"));
															}
														}
													}
												}
											}
										}
									} catch (JSONException e) {
										if (MobiBuildConfig.DEBUG) {
											Log.e("FacebookNetwork", "enqueueBlockGetAppRequests: JSONException: " + Log.getStackTraceString(e));
										}
									}
								} else {
									if (MobiBuildConfig.DEBUG) {
										Log.e("FacebookNetwork", "enqueueGetAppRequests graphObject is null");
									}
								}
							}
						}

						FBUnlockQueue();
					}
				});

				GraphRequest.executeBatchAsync(appRequestsRequest);
			}
		};

		FBEnqueueBlockAsync(blockGetAppRequests);
	}

	/**
	 * Sends a DELETE for the given request id and tells native code whether the request can be
	 * treated as gone; every outcome unlocks the queue.
	 */
	static void DeleteAppRequest(final String requestId) {
		FBEnqueueBlockAsync(new Runnable() {
			@Override
			public void run() {
				GraphRequest deleteRequest = new GraphRequest(mobiGetCurrentAccessToken(), requestId, new Bundle(), HttpMethod.DELETE, new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						if (response == null) {
							if (MobiBuildConfig.DEBUG) {
								Log.e("FacebookNetwork", "DeleteAppRequest response is null");
							}

							nativeDeleteRequestDoneWithError(requestId);
						} else {
							FacebookRequestError error = response.getError();
							if (error != null) {
								if (MobiBuildConfig.DEBUG) {
									Log.e("FacebookNetwork", "delete app request error.getRequestStatusCode() " + error.getRequestStatusCode());
								}
								// A 400 or 404 status counts as already deleted, so native code
								// hears success: a 404 leads to nativeDeleteRequestDone, while a
								// 500 leads to nativeDeleteRequestDoneWithError.
								boolean deleteAnyway = false;
								if (error.getRequestStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST || error.getRequestStatusCode() == HttpURLConnection.HTTP_NOT_FOUND)
									deleteAnyway = true;

								if (MobiBuildConfig.DEBUG) {
									Log.e("FacebookNetwork", "Error deleting app request (" + requestId + "): " + error.getErrorMessage());
								}

								if (deleteAnyway) {
									if (MobiBuildConfig.DEBUG) {
										Log.e("FacebookNetwork", "delete app request anyway...");
									}

									nativeDeleteRequestDone(requestId);
								} else {
									nativeDeleteRequestDoneWithError(requestId);
								}
							} else {
								if (MobiBuildConfig.DEBUG) {
									Log.i("FacebookNetwork", "App request deleted successfully " + requestId);
								}
								nativeDeleteRequestDone(requestId);
							}
						}

						FBUnlockQueue();
					}
				});
				GraphRequest.executeBatchAsync(deleteRequest);
			}
		});
	}

	/**
	 * Publishes an Open Graph action by putting the object reference straight into the POST graph
	 * path, built as me/scratchfever:<action>?<type>=<object>. For type profile the object is the
	 * escaped title; otherwise it is nativeGetFacebookAppGraphURL() followed by type, title,
	 * zt_description, zt_custom_param and dumb=1 as query parameters.
	 */
	static void SendStoryOld(final String action, final String type, final String p_title, final String p_description, final int custom_param) {
		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "SendStory, action:" + action + ", type=" + type + ", title=" + p_title + ", description=" + p_description + ", param=" + custom_param);
		}

		FBEnqueueBlockAsync(new Runnable() {
			@Override
			public void run() {

				if (MobiBuildConfig.DEBUG) {
					Log.i("FacebookNetwork", "publish block (story)");
				}

				// escape '"' and '&' in the title and description
				String escapedTitle = p_title.replace("\"", "%26quot%3B");
				String escapedDescription = p_description.replace("\"", "%26quot%3B");

				// Runs after the quote replacement, whose output contains no ampersand, so escaped
				// quotes are not escaped again. Example: a&"b becomes a&%26quot%3Bb and then
				// a%26%26quot%3Bb.
				escapedTitle = escapedTitle.replace("&", "%26");
				escapedDescription = escapedDescription.replace("&", "%26");

				try {
					String graphObject;
					if (type.compareTo("profile") == 0) {
						// The profile case skips URLEncoder entirely, leaving only the manual
						// escaping above.
						graphObject = escapedTitle + "&dumb=1";
					} else {
						// Title and description are URL-encoded here and then the whole object URL
						// is encoded again, so one ampersand in a title becomes %26 from the
						// manual escape, %2526 after the inner encode and %252526 in the final
						// path.
						graphObject = URLEncoder.encode(nativeGetFacebookAppGraphURL() + "?type=" + type + "&title=" + URLEncoder.encode(escapedTitle, "utf-8") + "&zt_description=" + URLEncoder.encode(escapedDescription, "utf-8") + "&zt_custom_param=" + custom_param + "&dumb=1", "utf-8");
					}
					if (MobiBuildConfig.DEBUG) {
						Log.i("FacebookNetwork", "graph object is: " + graphObject);
					}

					// The parameter bundle is null because everything travels in the graph path
					// built above.
					GraphRequest storyRequest = GraphRequest.newPostRequest(mobiGetCurrentAccessToken(), "me/scratchfever:" + action + "?" + type + "=" + graphObject, null, new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {

							if (response == null) {
								if (MobiBuildConfig.DEBUG) {
									Log.i("FacebookNetwork", "send story, response is null");
								}
							} else {
								FacebookRequestError error = response.getError();
								if (error != null) {
									if (MobiBuildConfig.DEBUG) {
										Log.e("FacebookNetwork", "Sending OG Story Failed: " + error.getErrorMessage());
									}
								} else {
									JSONObject graphObject = response.getJSONObject();
									if (graphObject != null) {
										try {
											String uid = graphObject.getString("id");
											if (MobiBuildConfig.DEBUG) {
												Log.i("FacebookNetwork", "OG Action ID: " + uid);
											}
										} catch (JSONException e) {
											if (MobiBuildConfig.DEBUG) {
												Log.e("FacebookNetwork", "enqueueBlockSendStory: JSONException: " + Log.getStackTraceString(e));
											}
										}
									} else {
										if (MobiBuildConfig.DEBUG) {
											Log.i("FacebookNetwork", "send story, graph object is null");
										}
									}
								}
							}

							FBUnlockQueue();
						}
					});

					if (MobiBuildConfig.DEBUG) {
						Log.i("FacebookNetwork", "Graph object: " + storyRequest.getGraphPath());
					}
					GraphRequest.executeBatchAsync(storyRequest);
				} catch (Exception e) {
					// Catches failures while building or sending, such as the checked
					// UnsupportedEncodingException that URLEncoder declares, and unlocks because
					// no request callback will run.
					FBUnlockQueue();
					if (MobiBuildConfig.DEBUG) {
						Log.e("FacebookNetwork", "error: " + Log.getStackTraceString(e));
					}
				}
			}
		});
	}

	/**
	 * Shared share outcome handler: on success, cancel and error it only logs, using the content's
	 * class name, and releases the queue lock, so a share using it is expected to start from
	 * inside a queued block.
	 */
	private static class FacebookNetworkShareResultCB implements FacebookCallback<Sharer.Result>
	{
		private ShareContent m_ShareContent;

		private FacebookNetworkShareResultCB(ShareContent shareContent)
		{
			super();
			m_ShareContent = shareContent;
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			if (MobiBuildConfig.DEBUG) {
				Log.i("FacebookNetwork", m_ShareContent.getClass().getName() + " request sent successfully");
			}

			FBUnlockQueue();
		}

		@Override
		public void onCancel() {
			if (MobiBuildConfig.DEBUG) {
				Log.i("FacebookNetwork", m_ShareContent.getClass().getName() + " request cancelled");
			}

			FBUnlockQueue();
		}

		@Override
		public void onError(FacebookException exception) {
			if (MobiBuildConfig.DEBUG) {
				Log.e("FacebookNetwork", m_ShareContent.getClass().getName() + " request error: " + exception.getMessage());
			}

			FBUnlockQueue();
		}
	}

	private static void ShareWithDialog(ShareContent shareContent)
	{
		ShareDialog shareDialog = new ShareDialog(MobiActivity.getInstance());
		// Keeps the dialog from failing on data errors in the share content.
		shareDialog.setShouldFailOnDataError(false);
		// The anonymous subclass only delegates to FacebookNetworkShareResultCB, so its behaviour
		// matches the shared handler.
		shareDialog.registerCallback(m_CallbackManager, new FacebookNetworkShareResultCB(shareContent) {
			@Override
			public void onSuccess(Sharer.Result result) {
				super.onSuccess(result);
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}

			@Override
			public void onError(FacebookException exception) {
				super.onError(exception);
			}
		});

		// The dialog is shown only when the SDK reports that this content can be shown.
		if (shareDialog.canShow(shareContent)) {
			shareDialog.show(shareContent);
		}
	}

	/**
	 * Shares through the Graph API without any UI; it needs publish_actions and does nothing
	 * beyond logging when that permission is missing or canShare is false. A non-null message is
	 * attached before sharing, and the outcome goes to the shared unlock-on-finish handler.
	 */
	private static void ShareWithoutDialog(ShareContent shareContent, String message)
	{
		if (!HasPublishPermission()) {
			if (MobiBuildConfig.DEBUG) {
				Log.e("FacebookNetwork", "ShareWithoutDialog: Publish permissions not found, can't share without dialog");
			}

			return;
		}

		ShareApi shareApi = new ShareApi(shareContent);

		if (shareApi.canShare()) {
			if (message != null) {
				shareApi.setMessage(message);
			}

			shareApi.share(new FacebookNetworkShareResultCB(shareContent));
		} else {
			if (MobiBuildConfig.DEBUG) {
				Log.i("FacebookNetwork", "ShareWithoutDialog: canShare() == false");
			}
		}
	}

	/**
	 * Builds an ARGB_8888 bitmap from intArray, pWidth pixels wide and pHeight tall, compresses it
	 * to JPEG and posts the bytes with the message to me/photos. intArray needs at least pWidth *
	 * pHeight values, for example 20000 for 200 by 100, and quality is the JPEG quality from 0 to
	 * 100. A compression failure or an exception while building or sending unlocks at once;
	 * otherwise the request callback unlocks.
	 */
	public static void SendImageToPhotoAlbum(final String message, final int[] intArray, final int pWidth, final int pHeight, final int quality) {

		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "PostImageToPhotoAlbum: START");
		}

		Runnable blockSendImageToPhotoAlbum = new Runnable() {
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(intArray, pWidth, pHeight, Bitmap.Config.ARGB_8888);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
				if (result) {
					if (MobiBuildConfig.DEBUG) {
						Log.i("FacebookNetwork", "PostImageToPhotoAlbum: Image compression success");
					}
				} else {
					if (MobiBuildConfig.DEBUG) {
						Log.e("FacebookNetwork", "PostImageToPhotoAlbum: Image compression failed");
					}

					FBUnlockQueue();
					return;
				}

				try {
					byte[] byteArray = stream.toByteArray();
					Bundle photoParameters = new Bundle();
					// The JPEG bytes are sent as the source parameter alongside the message text.
					photoParameters.putByteArray("source", byteArray);
					photoParameters.putString("message", message);

					if (MobiBuildConfig.DEBUG) {
						Log.i("FacebookNetwork", "PostImageToPhotoAlbum: send image to photo album");
					}

					/* make the API call */
					GraphRequest photoRequest = new GraphRequest(mobiGetCurrentAccessToken(), "me/photos", photoParameters, HttpMethod.POST, new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							// Graph failures in this callback are only logged; native code hears
							// nothing about them.
							if (response == null) {
								if (MobiBuildConfig.DEBUG) {
									Log.i("FacebookNetwork", "PostImageToPhotoAlbum: Posting image to Facebook failed, response is null");
								}
							} else {
								FacebookRequestError error = response.getError();
								if (error != null) {
									if (MobiBuildConfig.DEBUG) {
										Log.e("FacebookNetwork", "PostImageToPhotoAlbum: Posting image to Facebook failed: " + error.getErrorMessage());
									}
								} else {
									if (MobiBuildConfig.DEBUG) {
										Log.i("FacebookNetwork", "PostImageToPhotoAlbum: Image posted successfully to Facebook");
									}
								}
							}

							FBUnlockQueue();
						}
					});

					GraphRequest.executeBatchAsync(photoRequest);
				} catch (Exception e) {
					if (MobiBuildConfig.DEBUG) {
						Log.e("FacebookNetwork", "PostImageToPhotoAlbum: IOException: " + Log.getStackTraceString(e));
					}
					// The generic error notification is sent only from this exception path.
					nativeFacebookGenericErrorNotification();
					FBUnlockQueue();
				}
			}
		};
		FBEnqueueBlockAsync(blockSendImageToPhotoAlbum);
	}

	/**
	 * Same flow as SendImageToPhotoAlbum, but the url parameter points Graph at a remote image, so
	 * there is no local bitmap or compression step and failure only comes from the request or an
	 * exception.
	 */
	public static void SendImageUrlToPhotoAlbum(final String message, final String url) {

		if (MobiBuildConfig.DEBUG) {
			Log.i("FacebookNetwork", "PostImageToPhotoAlbum: START");
		}

		Runnable blockSendImageUrlToPhotoAlbum = new Runnable() {
			public void run() {
				try {
					Bundle photoParameters = new Bundle();
					photoParameters.putString("url", url);
					photoParameters.putString("message", message);

					if (MobiBuildConfig.DEBUG) {
						Log.i("FacebookNetwork", "PostImageUrlToPhotoAlbum: send image to photo album");
					}

					/* make the API call */
					GraphRequest photoRequest = new GraphRequest(mobiGetCurrentAccessToken(), "me/photos", photoParameters, HttpMethod.POST, new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							if (response == null) {
								if (MobiBuildConfig.DEBUG) {
									Log.i("FacebookNetwork", "PostImageUrlToPhotoAlbum: Posting image to Facebook failed, response is null");
								}
							} else {
								FacebookRequestError error = response.getError();
								if (error != null) {
									if (MobiBuildConfig.DEBUG) {
										Log.e("FacebookNetwork", "PostImageUrlToPhotoAlbum: Posting image to Facebook failed: " + error.getErrorMessage());
									}
								} else {
									if (MobiBuildConfig.DEBUG) {
										Log.i("FacebookNetwork", "PostImageUrlToPhotoAlbum: Image posted successfully to Facebook");
									}
								}
							}

							FBUnlockQueue();
						}
					});

					GraphRequest.executeBatchAsync(photoRequest);
				} catch (Exception e) {
					if (MobiBuildConfig.DEBUG) {
						Log.e("FacebookNetwork", "PostImageUrlToPhotoAlbum: IOException: " + Log.getStackTraceString(e));
					}
					nativeFacebookGenericErrorNotification();
					FBUnlockQueue();
				}
			}
		};
		FBEnqueueBlockAsync(blockSendImageUrlToPhotoAlbum);
	}

	///////////////////////////////////////////////////////////////////////
	// native callback

	private static native void nativeTellFacebookToAskPublishPermissionInUpdate();

	private static native void nativeFacebookLoginDoneNotification();

	private static native void nativeOnFacebookLogoutDoneNotification();

	private static native void nativeSynchronizationDoneNotification();

	private static native void nativeSynchronizationDoneWaitOneCycle();

	private static native void nativeClearLists();

	/**
	 * Called once per friend kept by EnqueueBlockGetFriendsDetails, while nativeSetPlayer below
	 * receives the signed-in user's record; both get the score for this app, or 0 when none
	 * matched.
	 */
	private static native void nativePushFriend(String id, String name, String gender, int score, boolean is_on_iOS, boolean is_on_Android);

	private static native void nativeSetPlayer(String id, String name, String gender, int score, boolean is_on_iOS, boolean is_on_Android);

	private static native void nativePushAppRequest(String requestId, String fromId, String data);

	private static native void nativeLikeEvrabexNotification();

	private static native void nativeSendInviteDoneWithResult(String[] friends, boolean error, boolean cancelled);

	private static native void nativeAppInviteDoneWithResult(boolean error, boolean cancelled);

	private static native void nativeSendRequestCancelled(String[] friends, String data);

	private static native void nativeSendRequestDone(String[] friends, String data, String requestId);

	private static native void nativeSendRequestDoneWithError(String[] friends, String data);

	private static native void nativeClearInvitableFriendsList();

	private static native void nativeDeleteRequestDone(String request_id);

	private static native void nativeDeleteRequestDoneWithError(String request_id);

	/**
	 * Compared with the application id of score and app request entries so that only this app's
	 * data is kept.
	 */
	private static native String nativeGetFacebookAppID();

	/**
	 * Supplies the base URL of the object that SendStoryOld builds for non-profile story types.
	 */
	private static native String nativeGetFacebookAppGraphURL();

	/**
	 * Used as the title of the game request dialog.
	 */
	private static native String nativeGetFacebookAppName();

	private static native void nativeFacebookGenericErrorNotification();

	private static native void nativePhotoSentNotification();

	private static native void nativeGotPublishPermissionNotification();

	private static native void nativeSuggestAppToFriendsDoneNotification();

	/**
	 * Called when login or a publish permission request ends with an error.
	 */
	private static native void nativeFacebookNoInternetConnection();

	private static native void nativeGotInvitableFriendsNotification(boolean success, int gotGames);

	private static native String nativeGetFacebookAppNamespace();
}
