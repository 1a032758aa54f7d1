package com.priroto.adaptxt.lipi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.priroto.adaptxt.core.coreapi.ShadowKPTDispatcherNative;
import com.priroto.adaptxt.lipi.KPTTestHost;
import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreService;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;
import com.priroto.adaptxt.lipi.core.coreservice.KPTEngineTestSupport;
import com.priroto.adaptxt.lipi.core.coreservice.KPTSuggestion;
import com.priroto.adaptxt.lipi.database.KPTDataBaseImplemetation;
import com.priroto.adaptxt.lipi.util.KPTConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KPTLearnFromActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Application mContext = RuntimeEnvironment.getApplication();
    private ActivityController<KPTLearnFromActivity> mScreen;
    /**
     * Created in setUp and stopped in tearDown; stop also clears the system properties the serve
     * calls set, so one test's server addresses do not carry into the next.
     */
    private KPTLearnTestHost.Servers mServers;

    @Before
    public void setUp() throws Exception {
        // The engine binding is prepared and the native layer marked licensed before any screen
        // opens; the keyboard starts as running and Wi-Fi on, so a test that wants otherwise
        // changes them afterwards.
        KPTEngineTestSupport.prepareBinding();
        ShadowKPTDispatcherNative.markLicensed();
        KPTLearnTestHost.setKeyboardRunning(true);
        KPTTestHost.setWifi(true);
        mServers = new KPTLearnTestHost.Servers(mFolder.getRoot());
    }

    @After
    public void tearDown() {
        mServers.stop();
        // The active Facebook session is static, so it is cleared here, or a session opened in one
        // test would still be active in the next.
        Session.setActiveSession(null);
        KPTEngineTestSupport.reset();
    }

    /** Opens the screen as the user does, from its row in the settings. */
    private void open() {
        KPTAdaptxtIMESettings settings = Robolectric.buildActivity(KPTAdaptxtIMESettings.class).setup().get();
        KPTTestHost.tapPreference(settings, "learn_from");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        mScreen = Robolectric.buildActivity(KPTLearnFromActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rows are the children of the accounts layout in order; the tests use 1 for SMS, 2 for
     * contacts, 3 for Facebook, 4 for Twitter, 5 for Gmail and 6 for the dictionary import.
     */
    private View row(int index) {
        return ((LinearLayout) mScreen.get().findViewById(R.id.accounts_layout_linear)).getChildAt(index);
    }

    /**
     * Finds, inside the row, the view whose id equals the account number and returns its content
     * description, which the tests compare with SUCCESS or FAILURE.
     */
    private String state(int account) {
        return row(account).findViewById(account).getContentDescription().toString();
    }

    /**
     * Sets start as the current word in the native shadow and collects the strings of the bound
     * engine's suggestions; the tests use an empty list to show a word was not learned.
     */
    private static List<String> suggest(String start) {
        KPTCoreEngine engine = KPTCoreServiceHandler.getCoreServiceInstance(RuntimeEnvironment.getApplication())
                .getCoreInterface();
        ShadowKPTDispatcherNative.setCurrentWord(start);
        List<String> words = new ArrayList<String>();
        for (KPTSuggestion suggestion : engine.getSuggestions()) {
            words.add(suggestion.getsuggestionString());
        }
        return words;
    }

    @Test
    public void sentMessagesAndContactNamesAreLearnedAndTheirRowsShowThemLearned() throws Exception {
        // One sent message and two contact rows; only the structured-name row holds a contact
        // name, and the note row must not be learned, so "numb" gives nothing.
        KPTLearnTestHost.provide("sms", new String[] { "_id", "address", "body" },
                new Object[] { 1, "+4412345", "see you at the quokka enclosure" });
        KPTLearnTestHost.provide("com.android.contacts",
                new String[] { "mimetype", ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME },
                new Object[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Zebedee Marsupial" },
                new Object[] { ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, "numbat" });
        open();
        // Before any learning the SMS row reads FAILURE.
        assertEquals("FAILURE", state(1));
        row(1).performClick();
        row(2).performClick();
        // Waits for both start requests, from the SMS and contacts taps, and hands them to one
        // service.
        KPTLearnTestHost.runLearning(2);

        // Only quokka is expected for quo, and for Zeb only the first word of the contact's
        // display name.
        assertEquals(Arrays.asList("quokka"), suggest("quo"));
        assertEquals(Arrays.asList("Zebedee"), suggest("Zeb"));
        assertTrue(suggest("numb").isEmpty());
        // The map goes from account id to alarm interval in days, so both learned accounts carry a
        // 7-day repeating alarm.
        assertEquals("{1=7, 2=7}", KPTLearnTestHost.learnAlarms().toString());
        // The row states are read after a pause and resume, when the updated states are expected
        // to show.
        mScreen.pause().resume();
        assertEquals("SUCCESS", state(1));
        assertEquals("SUCCESS", state(2));
    }

    @Test
    public void withTheKeyboardNotRunningNothingIsLearned() throws Exception {
        // The flag is turned off after setUp set it on; the SMS tap still sends a start request,
        // but nothing is learned and the row stays FAILURE.
        KPTLearnTestHost.setKeyboardRunning(false);
        KPTLearnTestHost.provide("sms", new String[] { "_id", "address", "body" },
                new Object[] { 1, "+4412345", "quokka" });
        open();
        row(1).performClick();
        KPTLearnTestHost.runLearning(1);

        assertTrue(suggest("quo").isEmpty());
        mScreen.pause().resume();
        assertEquals("FAILURE", state(1));
    }

    @Test
    public void learningBeforeTheEngineIsBoundEndsWithTheEngineOutOfMaintenance() throws Exception {
        // With the core service unbindable, learning runs with no engine bound, and the test
        // checks the flags it leaves behind.
        shadowOf(mContext).declareComponentUnbindable(new ComponentName(mContext, KPTCoreService.class));
        KPTLearnTestHost.provide("sms", new String[] { "_id", "address", "body" },
                new Object[] { 1, "+4412345", "quokka" });
        open();
        row(1).performClick();
        KPTLearnTestHost.runLearning(1);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The default of true makes a missing key fail too, so maintanence_mode, Core_learning and
        // learning_sms must each be present and false.
        assertFalse(prefs.getBoolean("maintanence_mode", true) || prefs.getBoolean("Core_learning", true));
        assertFalse(prefs.getBoolean("learning_sms", true));
    }

    @Test
    public void facebookPostsAreLearnedOnceTheSessionOpens() throws Exception {
        mServers.serveFacebook();
        open();
        // The Facebook tap alone sends no learn request, because no session is open yet.
        row(3).performClick();
        // No sign-in here: the login did not open, so nothing is learned until the session opens.
        assertFalse(Session.getActiveSession().isOpened());
        assertEquals(0, KPTLearnTestHost.learnRequests().size());
        // Opening the session is what lets the Facebook request go out; runLearning then waits for
        // it.
        Session.openActiveSession(mContext, "token", KPTConstants.FB_READ_PERMISSIONS);
        KPTLearnTestHost.runLearning(1);

        // wombat from the first page and bilby from the story on the second page are learned,
        // while dodo, dated 700 days back, falls outside the first learning's window.
        assertEquals(Arrays.asList("wombat"), suggest("womb"));
        assertEquals(Arrays.asList("bilby"), suggest("bilb"));
        assertTrue(suggest("dodo").isEmpty());
        // The name served in the profile file is stored as account 3's user id.
        assertEquals("Lena Quist", new KPTDataBaseImplemetation(mContext).getUserID(3));
        // The first learning's end arms the account's weekly update.
        assertEquals("{3=7}", KPTLearnTestHost.learnAlarms().toString());
    }

    @Test
    public void facebookAskedAgainAsTheKeyboardComesBackAfterStoppingMidLearningIsLearned() throws Exception {
        mServers.serveFacebook();
        // The session is open before the service starts, so learning need not wait for a sign-in.
        Session.openActiveSession(mContext, "token", KPTConstants.FB_READ_PERMISSIONS);
        // The learning stages run one at a time, when the test runs them.
        List<Runnable> stages = new ArrayList<Runnable>();
        // Each stage is queued instead of run, so the list holds the stages in the order they were
        // submitted.
        ShadowPausedAsyncTask.overrideExecutor(stages::add);
        // The action name is also the extra's key, which holds account id 3 for Facebook;
        // learnAlarms reads the id the same way.
        Intent learn = new Intent(mContext, KPTATXLearnManagerService.class).setAction("eACTION_LEARN").putExtra("eACTION_LEARN", 3);
        KPTATXLearnManagerService service = Robolectric.buildService(KPTATXLearnManagerService.class, learn).create().get();
        // This first request uses start id 1, and the repeated request below uses 2.
        service.onStartCommand(learn, 0, 1);
        stages.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The keyboard is reported stopped while the second stage runs, which is the mid-learning
        // stop the test name describes.
        KPTLearnTestHost.setKeyboardRunning(false);
        stages.remove(0).run();
        KPTLearnTestHost.setKeyboardRunning(true);
        // The same intent is sent again as start id 2 once the keyboard is back.
        service.onStartCommand(learn, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The remaining stages, including any queued by the restart, run one at a time, with a
        // looper turn after each so their results are delivered.
        while (!stages.isEmpty()) {
            stages.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList("wombat"), suggest("womb"));
        // After the repeated request is learned, the service must end by stopping itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void twitterAfterFacebookIsLearnedTooWithItsTweetsAndMessages() throws Exception {
        mServers.serveFacebook();
        mServers.serveTwitter();
        open();
        // The session is opened after the screen; with the Twitter row also tapped, runLearning
        // waits for two requests.
        Session.openActiveSession(mContext, "token", KPTConstants.FB_READ_PERMISSIONS);
        row(4).performClick();
        // Follows the authorisation page's redirect, which completes Twitter's login.
        mServers.followTwitterLogin();
        KPTLearnTestHost.runLearning(2);

        assertEquals(Arrays.asList("wombat"), suggest("womb"));
        // platypus from the timeline and echidna from the sent messages are learned; moa, 700 days
        // old, is not.
        assertEquals(Arrays.asList("platypus"), suggest("platy"));
        assertEquals(Arrays.asList("echidna"), suggest("echid"));
        assertTrue(suggest("moa").isEmpty());
        mScreen.pause().resume();
        // The Twitter row's sub text shows the screen name returned with the access token.
        assertEquals("lipi", ((TextView) row(4).findViewById(R.id.account_settings_subTxt)).getText().toString());
    }

    @Test
    public void sentGmailIsLearnedOnceTheChosenAccountsTokenArrives() throws Exception {
        mServers.serveGmail();
        AccountManager accounts = AccountManager.get(mContext);
        Account account = new Account("me@example.com", "com.google");
        shadowOf(accounts).addAccount(account);
        shadowOf(accounts).addAuthenticator("com.google");
        // This stored token is also the password the local IMAP server accepts for the account, so
        // learning can sign in with it.
        accounts.setAuthToken(account, "oauth2:https://mail.google.com/", "token-1");
        open();
        row(5).performClick();
        // Tapping the Gmail row starts the account chooser for a result with request code 1601.
        assertEquals(1601, shadowOf(mScreen.get()).getNextStartedActivityForResult().requestCode);
        // The chosen account name comes back in the authAccount extra.
        shadowOf(mScreen.get()).receiveResult(AccountManager.newChooseAccountIntent(null, null, null, null, null, null, null),
                Activity.RESULT_OK, new Intent().putExtra("authAccount", "me@example.com"));
        KPTLearnTestHost.runLearning(1);

        // kookaburra, sent one day back, is learned; dingo, sent 400 days back, is not.
        assertEquals(Arrays.asList("kookaburra"), suggest("kooka"));
        assertTrue(suggest("dingo").isEmpty());
    }

    @Test
    public void afterLearningSentMessagesThePhonesDictionaryIsImportedAndANotificationTellsOfIt() throws Exception {
        KPTLearnTestHost.provide("sms", new String[] { "_id", "address", "body" }, new Object[] { 1, "+4412345", "quokka" });
        KPTLearnTestHost.provide("user_dictionary", new String[] { "_id", "word", "frequency" },
                new Object[] { 1, "wallaby", 250 }, new Object[] { 2, "bandicoot", 200 });
        open();
        row(1).performClick();
        // The system destroys the learning service once it has stopped itself.
        KPTLearnTestHost.runLearning(1).destroy();
        // Row 6 imports the phone's user dictionary; await polls until the progress dialog is
        // gone, for up to 500 rounds of 20 ms each.
        row(6).performClick();
        KPTLearnTestHost.await(() -> !mScreen.get().mProgressDialog.isShowing());

        KPTCoreEngine engine = mScreen.get().mCoreEngine;
        // Both dictionary words must be in the engine's user dictionary, in any order.
        assertTrue(Arrays.asList(engine.getUserDictionary()).containsAll(Arrays.asList("wallaby", "bandicoot")));
        NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ticker text of the first posted notification must be the import message.
        assertEquals(mContext.getString(R.string.T100_UI_STRING_NOTIFICATIONBAR_MESSAGETEXT_1),
                shadowOf(notifications).getAllNotifications().get(0).tickerText.toString());
    }

    @Test
    public void theMenuTurnsAutoUpdateOffAndOnForEveryAccount() {
        // setFirstTimeCheck is set to false for accounts 1 to 5 before the screen opens, so the
        // menu's effect is checked on all five.
        KPTDataBaseImplemetation accounts = new KPTDataBaseImplemetation(mContext);
        for (int id = 1; id <= 5; id++) {
            accounts.setFirstTimeCheck(id, false);
        }
        open();
        // Disabling must leave no learning alarm and each account's auto-update status false.
        shadowOf(mScreen.get()).clickMenuItem(KPTLearnFromActivity.MENU_DISABLE_ID);
        assertEquals("{}", KPTLearnTestHost.learnAlarms().toString());
        for (int id = 1; id <= 5; id++) {
            assertFalse(accounts.getAutoUpdateStatus(id));
        }

        // Enabling must set a 7-day alarm for each of the five accounts and turn every status back
        // on.
        shadowOf(mScreen.get()).clickMenuItem(KPTLearnFromActivity.MENU_ENABLE_ID);
        assertEquals("{1=7, 2=7, 3=7, 4=7, 5=7}", KPTLearnTestHost.learnAlarms().toString());
        for (int id = 1; id <= 5; id++) {
            assertTrue(accounts.getAutoUpdateStatus(id));
        }
    }

}
