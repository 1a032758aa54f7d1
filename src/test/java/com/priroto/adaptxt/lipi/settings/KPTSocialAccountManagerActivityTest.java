/*
 * Robolectric tests of the social account manager screen, driving Facebook, Twitter and Gmail
 * through login, posting and log out against local servers that answer from a temporary folder.
 * Each account's icon is found by its numeric id (3, 4 or 5), and its state is read from the
 * icon's content description, SUCCESS or FAILURE. Learn requests and alarms are read through
 * KPTLearnTestHost; an alarm map pairs an account id with a number, e.g. {3=7}. tearDown stops the
 * servers and clears the static Facebook session, so a session opened in one test does not carry
 * into the next.
 */
package com.priroto.adaptxt.lipi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.priroto.adaptxt.lipi.KPTTestHost;
import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.core.coreservice.KPTEngineTestSupport;
import com.priroto.adaptxt.lipi.database.KPTDataBaseImplemetation;
import com.priroto.adaptxt.lipi.gmail.AuthPreferences;
import com.priroto.adaptxt.lipi.util.KPTConstants;
import com.twitter.android.KPTTwitter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KPTSocialAccountManagerActivityTest {

    /**
     * Holds the files that the local servers answer from. JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Application mContext = RuntimeEnvironment.getApplication();
    /**
     * getPosts returns the bodies posted to a path, which the tests check as URL-encoded form
     * text.
     */
    private KPTLearnTestHost.Servers mServers;
    /**
     * The screen opened last. open replaces it, so later icon and state calls read the newest
     * screen.
     */
    private Activity mScreen;

    @Before
    public void setUp() {
        KPTEngineTestSupport.prepareBinding();
        KPTLearnTestHost.setKeyboardRunning(true);
        KPTTestHost.setWifi(true);
        mServers = new KPTLearnTestHost.Servers(mFolder.getRoot());
    }

    @After
    public void tearDown() {
        mServers.stop();
        Session.setActiveSession(null);
        KPTEngineTestSupport.reset();
    }

    /** Opens the manager as its notification does, with the text to post if one is given. */
    private void open(String extra, String post) {
        // The extra name picks the service the post waits for: mpostfbdata for Facebook,
        // mposttwitterdata for Twitter.
        Intent intent = new Intent(mContext, KPTSocialAccountManagerActivity.class).putExtra(extra, post);
        mScreen = Robolectric.buildActivity(KPTSocialAccountManagerActivity.class, intent).setup().get();
    }

    private View icon(int account) {
        return mScreen.findViewById(account);
    }

    private String state(int account) {
        // Idling the main looper first runs any posted UI updates, so the description reflects the
        // latest login or log out.
        shadowOf(Looper.getMainLooper()).idle();
        return icon(account).getContentDescription().toString();
    }

    /** Taps a logged-in account's icon and confirms the log out. */
    private void logOut(int account) {
        icon(account).performClick();
        // The confirmation is the latest alert dialog. Its positive button performs the log out,
        // after which the icon must read FAILURE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("FAILURE", state(account));
    }

    @Test
    public void facebookDoesNotOpenWithoutASessionThenLogsInAndOut() throws Exception {
        mServers.serveFacebook();
        open(null, null);
        // With no active session, the tap leaves the icon at FAILURE and sends no learn request.
        icon(3).performClick();
        assertEquals("FAILURE", state(3));
        assertTrue(KPTLearnTestHost.learnRequests().isEmpty());

        // Once the session opens with read permissions, the icon must read SUCCESS, one learn
        // request with action 3 must be sent, and account 3's alarm must be set.
        Session.openActiveSession(mContext, "token", KPTConstants.FB_READ_PERMISSIONS);
        assertEquals("SUCCESS", state(3));
        assertEquals(3, KPTLearnTestHost.learnRequests().get(0).getIntExtra("eACTION_LEARN", 0));
        assertEquals("{3=7}", KPTLearnTestHost.learnAlarms().toString());
        logOut(3);
        // Logging out must close the shared session and cancel the alarm, leaving the map empty.
        assertFalse(Session.getActiveSession().isOpened());
        assertEquals("{}", KPTLearnTestHost.learnAlarms().toString());
    }

    @Test
    public void aPostReachesFacebookOnceThePublishingSessionOpens() throws Exception {
        mServers.serveFacebook();
        open("mpostfbdata", "koala cuddles");
        Session.openActiveSession(mContext, "token", KPTConstants.FB_PUBLISH_PERMISSIONS);
        KPTLearnTestHost.runLearning(1);

        // The body is form-encoded with message first and spaces as %20; further parameters follow
        // the ampersand.
        assertTrue(mServers.getPosts("/me/feed").get(0).startsWith("message=koala%20cuddles&"));
        NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Posted to Facebook", shadowOf(notifications).getAllNotifications().get(0).tickerText.toString());
    }

    @Test
    public void twitterLogsInPostsTheTweetWaitingAndLogsOut() throws Exception {
        mServers.serveTwitter();
        open("mposttwitterdata", "hello from the koala");
        // Tapping starts the Twitter login and followTwitterLogin completes it. The post then
        // arrives later, so the test polls with await rather than asserting at once.
        icon(4).performClick();
        mServers.followTwitterLogin();
        KPTLearnTestHost.await(() -> !mServers.getPosts("/1.1/statuses/update.json").isEmpty());
        assertTrue(mServers.getPosts("/1.1/statuses/update.json").get(0).startsWith("status=hello%20from%20the%20koala&"));

        // A second open, while still logged in, posts the new tweet without another login, which
        // makes two updates in total.
        open("mposttwitterdata", "saffron gondola at dawn");
        KPTLearnTestHost.await(() -> mServers.getPosts("/1.1/statuses/update.json").size() == 2);
        assertEquals("SUCCESS", state(4));
        logOut(4);
        // A new KPTTwitter reads the stored token, so a false hasAccessToken shows that the log
        // out cleared it.
        assertFalse(new KPTTwitter(mContext, null, null).hasAccessToken());
    }

    @Test
    public void aTwitterLoginShowsTheScreenNameSetsTheAlarmAndWorksAgainAfterALogOut() throws Exception {
        mServers.serveTwitter();
        open(null, null);
        icon(4).performClick();
        mServers.followTwitterLogin();
        // The screen name lipi from the access-token answer is saved as account 4's user id.
        KPTLearnTestHost.await(() -> "lipi".equals(new KPTDataBaseImplemetation(mContext).getUserID(4)));
        assertEquals("{4=7}", KPTLearnTestHost.learnAlarms().toString());
        logOut(4);
        // A second login after a log out must still reach SUCCESS.
        icon(4).performClick();
        mServers.followTwitterLogin();
        KPTLearnTestHost.await(() -> "SUCCESS".equals(state(4)));
    }

    @Test
    public void gmailLogsInWithTheChosenAccountsTokenAndLogsOut() throws Exception {
        AccountManager accounts = AccountManager.get(mContext);
        Account account = new Account("me@example.com", "com.google");
        // The account and its authenticator are registered with the shadow account manager, and
        // its token is set for the Gmail scope, so a later token request returns token-1.
        shadowOf(accounts).addAccount(account);
        shadowOf(accounts).addAuthenticator("com.google");
        accounts.setAuthToken(account, "oauth2:https://mail.google.com/", "token-1");
        open(null, null);
        icon(5).performClick();
        // The tap starts the account chooser for a result with request code 1601.
        assertEquals(1601, shadowOf(mScreen).getNextStartedActivityForResult().requestCode);
        // Returning RESULT_OK with the account name acts as the user's choice; the shadow matches
        // this intent against the started one to find the request code.
        shadowOf(mScreen).receiveResult(AccountManager.newChooseAccountIntent(null, null, null, null, null, null, null),
                Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));

        assertEquals("SUCCESS", state(5));
        assertEquals("token-1", new AuthPreferences(mContext).getToken());
        // The account name appears in the subtitle of the row two levels above the icon. It is set
        // later, hence the wait.
        KPTLearnTestHost.await(() -> "me@example.com".equals(((TextView) ((View) icon(5).getParent().getParent())
                .findViewById(R.id.account_settings_subTxt)).getText().toString()));
        logOut(5);
        // Logging out clears the stored user.
        assertEquals(null, new AuthPreferences(mContext).getUser());
    }
}
