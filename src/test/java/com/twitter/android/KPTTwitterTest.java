/*
 * Tests KPTTwitter against a FolderHttpServer that answers each path from a file written into a
 * temporary folder. The API base URL and the consumer key and secret are passed as system
 * properties. setUp writes the OAuth token answers and two lists, each holding one item newer and
 * one older than the test's cut-off; tearDown stops the server and clears the properties so they
 * do not reach other tests. login plays the OAuth dialog by hand, and listener callbacks are
 * recorded as strings in mEvents so that their order can be checked.
 */
package com.twitter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.priroto.adaptxt.stubs.FolderHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.concurrent.Callable;

import twitter4j.DirectMessage;
import twitter4j.Status;

@RunWith(RobolectricTestRunner.class)
public class KPTTwitterTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private FolderHttpServer mServer;
	private Activity mActivity;
	/**
	 * Listener events in arrival order. The tests read it through await instead of at once, since
	 * the events come after the calls that cause them.
	 */
	private final List<String> mEvents = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		write("oauth/request_token", "oauth_token=rt&oauth_token_secret=rs&oauth_callback_confirmed=true");
		write("oauth/access_token", "oauth_token=at&oauth_token_secret=as&user_id=7&screen_name=lipi");
		write("1.1/statuses/user_timeline.json", "[" + item("new tweet", "Jun 03") + "," + item("old tweet", "Apr 01") + "]");
		write("1.1/direct_messages/sent.json", "[" + item("new message", "Jun 04") + "," + item("old message", "Apr 02") + "]");
		mServer = new FolderHttpServer(mFolder.getRoot());
		System.setProperty("lipi.twitter.api.url", mServer.getUrl() + "/");
		System.setProperty("lipi.twitter.consumer.key", "key");
		System.setProperty("lipi.twitter.consumer.secret", "secret");
		// A plain activity gives KPTTwitter a context for its login dialog.
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		mServer.stop();
		System.clearProperty("lipi.twitter.api.url");
		System.clearProperty("lipi.twitter.consumer.key");
		System.clearProperty("lipi.twitter.consumer.secret");
	}

	@Test
	public void fetchesTweetsAndSentMessagesSinceADate() throws Exception {
		KPTTwitter twitter = login();
		// The cut-off falls between the two items of each answer, so each fetch must return only
		// the newer one.
		Date since = new SimpleDateFormat("yyyy-MM-dd").parse("2013-05-01");

		List<Status> statuses = twitter.statusNthTimeFetch(since);
		assertEquals(1, statuses.size());
		assertEquals("new tweet", statuses.get(0).getText());
		List<DirectMessage> messages = twitter.msgNthTimeFetch(since);
		assertEquals(1, messages.size());
		assertEquals("new message", messages.get(0).getText());
	}

	@Test
	public void aTweetIsStoredByTheServerAndLogoutForgetsTheToken() throws Exception {
		KPTTwitter twitter = login();
		twitter.updateStatus("hello world");
		// The update body is form-encoded with status first and spaces as %20.
		assertTrue(mServer.getPosts("/1.1/statuses/update.json").get(0).startsWith("status=hello%20world&"));

		// A fresh instance with only a logout listener still holds the token, so the token
		// outlives one object. mEvents is shared, so the earlier auth event comes before logout
		// and logged out.
		twitter = new KPTTwitter(mActivity, null, new TwitterListener());
		twitter.resetAccessToken();
		assertEquals("[auth, logout, logged out]", mEvents.toString());
		assertFalse(twitter.hasAccessToken());
	}

	@Test
	public void aLoginWithoutTheConsumerKeyFails() throws Exception {
		System.clearProperty("lipi.twitter.consumer.key");
		// The listener fills the auth-listener slot and the logout slot is null; with the key
		// cleared, the attempt must report failed.
		final KPTTwitter twitter = new KPTTwitter(mActivity, new TwitterListener(), null);
		twitter.TwitterLogin(false);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return mEvents.size() > 0;
			}
		});
		assertTrue(mEvents.get(0).startsWith("failed"));
		// A failed login must leave neither the sent flag set nor a token stored.
		assertFalse(twitter.sentForLogin || twitter.hasAccessToken());
	}

	/** Logs in as the user would: the test follows the authorisation page's redirect to the callback. */
	private KPTTwitter login() throws Exception {
		final KPTTwitter twitter = new KPTTwitter(mActivity, new TwitterListener(), null);
		twitter.TwitterLogin(false);
		// The dialog appears only after the request-token answer, so the test waits for
		// mTwitterDialog before reading it.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return twitter.mTwitterDialog != null;
			}
		});
		ViewGroup content = (ViewGroup) twitter.mTwitterDialog.findViewById(android.R.id.content);
		WebView page = (WebView) content.getChildAt(0);
		// The dialog's WebView must load the authorize page with the request token rt from the
		// request-token answer.
		assertEquals(mServer.getUrl() + "/oauth/authorize?oauth_token=rt", shadowOf(page).getLastLoadedUrl());
		// Calling the client's override with the callback URL plays the page's redirect. The
		// verifier v is then exchanged for the access token, whose screen_name lipi becomes the
		// user name.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "kpt-twitter://callback?oauth_token=rt&oauth_verifier=v");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return mEvents.contains("auth");
			}
		});
		assertEquals("lipi", twitter.getUserName());
		return twitter;
	}

	private class TwitterListener implements TwitterSessionEvents.TwitterAuthListener,
			TwitterSessionEvents.TwitterLogoutListener {
		public void onAuthSucceed() {
			mEvents.add("auth");
		}

		public void onAuthFail(String error) {
			mEvents.add("failed: " + error);
		}

		public void onLogoutBegin() {
			mEvents.add("logout");
		}

		public void onLogoutFinish() {
			mEvents.add("logged out");
		}
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each round so posted
	 * callbacks run. The final assert fails the test if the condition never held.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	/**
	 * Builds one JSON tweet or message. The id is the text's hashCode, so the two items of a list
	 * get different ids, and created_at is written in Twitter's date form.
	 */
	private static String item(String text, String day) {
		return "{\"id\":" + text.hashCode() + ",\"text\":\"" + text + "\",\"created_at\":\"Mon " + day
				+ " 10:00:00 +0000 2013\",\"user\":{\"id\":7},\"sender\":{\"id\":7},\"recipient\":{\"id\":8}}";
	}

	/**
	 * Parent folders are created so nested paths such as 1.1/statuses/user_timeline.json can be
	 * served.
	 */
	private void write(String path, String text) throws Exception {
		File file = new File(mFolder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}
}
