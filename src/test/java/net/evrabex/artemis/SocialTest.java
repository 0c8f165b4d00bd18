/*
 * Each test calls FacebookNetwork's static methods to queue work, then advances the game with
 * step. In each round of step, a frame lets a queued block start and a main-looper idle delivers
 * that block's answers. signIn answers the pending sign-in activity and returns the permissions it
 * asked for, and loggedIn chains InitSdk, Login, one step and a successful sign-in. start sets the
 * Graph file property before launch, and endSocial empties the static queue, lock, permissions,
 * SDK flag and token after each test. Assertions compare the engine calls kept by social() with an
 * expected order.
 */
package net.evrabex.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** The engine's social calls run through FacebookNetwork's queue, one block per frame, against the sign-in and Graph stand-ins. */
public class SocialTest extends GameTest {

	@Before
	public void start() throws Exception {
		System.setProperty("facebook.graph.file", "src/test/resources/social-graph.json");
		launch();
		surface(800, 480);
		ShadowLog.clear();
	}

	@After
	public void endSocial() throws Exception {
		// Static fields outlive a test method, so each one is set back to its empty value here.
		// The first test needs sInitialized to be false, because it expects Login before InitSdk
		// to start no sign-in.
		setStatic(FacebookNetwork.class, "fbQueue", new Vector<Runnable>());
		setStatic(FacebookNetwork.class, "lock_process_queue", 0);
		setStatic(FacebookNetwork.class, "m_RequiredReadPermissions", new ArrayList<String>());
		setStatic(FacebookSdk.class, "sInitialized", false);
		AccessToken.setCurrentAccessToken(null);
	}

	/** Each frame lets the queue start a block; Graph answers then arrive on the main looper. */
	private void step(int count) throws Exception {
		// Frame first, then idle: a queued block starts on a frame, and the idle delivers the
		// answers that block posted before the next round's frame.
		for (int i = 0; i < count; i++) {
			frames(1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Plays the sign-in screen: answers the started sign-in, through the activity, with resultCode. */
	private List<String> signIn(int resultCode) {
		// Robolectric hands over the pending start-for-result and drops it from its list, so a
		// later assertNull sees only newer ones. With none pending this is null, and
		// started.intent throws NullPointerException.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, resultCode, null);
		return started.intent.getStringArrayListExtra("permissions");
	}

	private void loggedIn() throws Exception {
		FacebookNetwork.InitSdk();
		FacebookNetwork.Login();
		step(1);
		signIn(Activity.RESULT_OK);
		// Clears the sign-in's log lines so that later logs() checks see only the test's own
		// requests.
		ShadowLog.clear();
	}

	private static List<String> social() {
		// Drops nativeRender() and every nativeGet... entry, so the expected lists name only the
		// notifications and pushes the tests check.
		return engine().stream().filter(m -> !m.startsWith("nativeGet") && !m.equals("nativeRender()")).collect(Collectors.toList());
	}


	@Test
	public void queueRunsOneBlockPerFrameThroughLoginPublishAndLogout() throws Exception {
		FacebookNetwork.Login();
		step(1);
		assertNull("no SDK, no sign-in", shadowOf(activity).getNextStartedActivityForResult());

		FacebookNetwork.InitSdk();
		FacebookNetwork.SetRequiredReadPermissions(new String[] {"public_profile"});
		FacebookNetwork.SetOptionalReadPermissions(new String[] {"email"});
		assertFalse(FacebookNetwork.LoginViaCache());
		FacebookNetwork.Login();
		FacebookNetwork.EnqueueSyncDoneNotification();
		assertNull("nothing runs without a frame", shadowOf(activity).getNextStartedActivityForResult());
		// Three frames pass with no social call: the login block holds the queue until its sign-in
		// is answered, so the sync notification behind it waits.
		step(3);
		assertTrue("sync waits for the login's answer", social().isEmpty());
		assertEquals(Arrays.asList("public_profile", "email"), signIn(Activity.RESULT_OK));
		step(1);
		assertTrue(FacebookNetwork.LoginViaCache());
		assertFalse(FacebookNetwork.GetAccessToken().isEmpty());
		assertFalse(FacebookNetwork.HasPublishPermission());

		FacebookNetwork.AskPublishPermission();
		step(1);
		assertEquals(Arrays.asList("publish_actions"), signIn(Activity.RESULT_OK));
		// Asked again once the permission is granted, no sign-in starts, yet the engine is told
		// again, so nativeGotPublishPermissionNotification appears twice in the final list.
		FacebookNetwork.AskPublishPermission();
		step(1);
		assertNull("already granted", shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(FacebookNetwork.HasPublishPermission() && FacebookNetwork.IsConnected());

		FacebookNetwork.Logout();
		FacebookNetwork.AskPublishPermission();
		FacebookNetwork.Login();
		step(3);
		assertEquals("", FacebookNetwork.GetAccessToken());
		assertFalse(FacebookNetwork.LoginViaCache());
		// Neither answer gives a token. The cancel adds no engine call, while RESULT_FIRST_USER
		// gives nativeFacebookNoInternetConnection, as the final list's order shows.
		signIn(Activity.RESULT_CANCELED);
		FacebookNetwork.Login();
		step(1);
		signIn(Activity.RESULT_FIRST_USER);
		FacebookNetwork.EnqueueSyncDoneNotification();
		step(1);
		// In order: first login, first sync, both publish asks, logout, the RESULT_FIRST_USER
		// sign-in and the last sync. The cancel and the publish ask queued after Logout add
		// nothing.
		assertEquals(Arrays.asList("nativeFacebookLoginDoneNotification()", "nativeSynchronizationDoneNotification()",
				"nativeGotPublishPermissionNotification()", "nativeGotPublishPermissionNotification()",
				"nativeOnFacebookLogoutDoneNotification()", "nativeFacebookNoInternetConnection()",
				"nativeSynchronizationDoneNotification()"), social());
	}

	@Test
	public void requestsAndInvitesAnswerTheEngineAndScoresSendNothing() throws Exception {
		FacebookNetwork.InitSdk();
		FacebookNetwork.SendScore(1500);
		FacebookNetwork.SendRequest(new String[] {"11", "12"}, "Help!", "life", false);
		FacebookNetwork.SendRequest(new String[0], "Help!", "life", false);
		FacebookNetwork.SendRequest(new String[0], "Join!", null, true);
		FacebookNetwork.SendRequest(new String[] {"13"}, "Join!", null, true);
		step(4);
		List<String> calls = social();
		assertTrue(calls.get(0), calls.get(0).matches("nativeSendRequestDone\\(\\[11,12\\],life,\\d+\\)"));
		assertEquals(Arrays.asList("nativeSendInviteDoneWithResult([],false,false)", "nativeSendInviteDoneWithResult([13],false,false)"),
				calls.subList(1, calls.size()));
		// The dialog's log line carries the title Game, which no SendRequest argument supplies,
		// along with the message, data and recipients.
		assertTrue(ShadowLog.getLogsForTag("GameRequestDialog").get(0).msg.contains("title=Game, message=Help!, data=life, recipients=[11, 12]"));
		assertTrue("no score sent", logs("GraphRequest").isEmpty());
	}

	@Test
	public void playerFriendsAndThisAppsRequestsReachTheEngineInQueueOrder() throws Exception {
		loggedIn();
		FacebookNetwork.EnqueueBlockClearLists();
		FacebookNetwork.EnqueueBlockGetPlayerDetails();
		FacebookNetwork.EnqueueBlockGetFriendsDetails(true);
		// With true, only friend 11 is pushed; with false, 11, 12 and 13 are, so Bob appears twice
		// below.
		FacebookNetwork.EnqueueBlockGetFriendsDetails(false);
		FacebookNetwork.EnqueueGetAppRequests();
		FacebookNetwork.EnqueueSyncDoneWaitOneCycle();
		step(6);
		assertEquals(Arrays.asList("nativeClearLists()", "nativeSetPlayer(10,Ann,female,1500,true,true)",
				"nativePushFriend(11,Bob,male,700,false,true)",
				"nativePushFriend(11,Bob,male,700,false,true)", "nativePushFriend(12,Cy,male,0,true,false)", "nativePushFriend(13,Di,female,0,false,false)",
				"nativePushAppRequest(r1,11,life)", "nativeSynchronizationDoneWaitOneCycle()"), social());
	}

	@Test
	public void deletesLikesStoryAndPhotosEachReleaseTheQueue() throws Exception {
		loggedIn();
		for (String id : new String[] {"r1", "r2", "r3", "r4"}) {
			FacebookNetwork.DeleteAppRequest(id);
		}
		FacebookNetwork.GetUserLikeForID("page1");
		FacebookNetwork.GetUserLikeForID("page2");
		FacebookNetwork.SendStoryOld("beat", "level", "Hi & \"you\"", "run", 7);
		FacebookNetwork.SendImageToPhotoAlbum("pic", new int[8], 4, 2, 80);
		FacebookNetwork.SendImageUrlToPhotoAlbum("pic", "https://example.com/p.png");
		FacebookNetwork.EnqueueSyncDoneNotification();
		step(11);
		// r4 comes back as an error and r1 to r3 as done. The sync queued last still arrives,
		// after the story and photo blocks, which give no engine call.
		assertEquals(Arrays.asList("nativeDeleteRequestDone(r1)", "nativeDeleteRequestDone(r2)", "nativeDeleteRequestDone(r3)",
				"nativeDeleteRequestDoneWithError(r4)", "nativeLikeEvrabexNotification()", "nativeSynchronizationDoneNotification()"), social());
		List<String> sent = logs("GraphRequest");
		assertTrue(sent.contains("POST me/scratchfever:beat {level=https://graph.facebook.com?type=level"
				+ "&title=Hi+%2526+%2526quot%253Byou%2526quot%253B&zt_description=run&zt_custom_param=7&dumb=1}"));
		assertTrue(sent.get(sent.size() - 2).matches("POST me/photos \\{message=pic, source=byte\\[[1-9]\\d*\\]\\}"));
		assertEquals("POST me/photos {message=pic, url=https://example.com/p.png}", sent.get(sent.size() - 1));
	}
}
