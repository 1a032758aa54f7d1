package com.priroto.adaptxt.lipi.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.priroto.adaptxt.stubs.FolderHttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import jakarta.mail.Flags;

/**
 * The phone's part in the learning tests: its providers (sent SMS, contacts, the user
 * dictionary), the running keyboard's flag, the system starting the learning service, and the
 * outside servers' stand-ins.
 */
final class KPTLearnTestHost {

    private KPTLearnTestHost() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The keyboard running or not, as it tells the app through its preference. */
    static void setKeyboardRunning(boolean running) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("kpt_ime_running", running).commit();
    }

    /** A provider of the given rows for authority; a selection "column = ?" keeps the rows that match. */
    static void provide(String authority, final String[] columns, final Object[]... rows) {
        ContentProvider provider = new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                String[] shown = projection == null ? columns : projection;
                MatrixCursor cursor = new MatrixCursor(shown);
                int where = selection == null || selection.isEmpty() ? -1
                        : Arrays.asList(columns).indexOf(selection.replaceAll("\\s*=\\s*\\?", "").trim());
                for (Object[] row : rows) {
                    if (where < 0 || row[where].equals(args[0])) {
                        Object[] values = new Object[shown.length];
                        for (int i = 0; i < shown.length; i++) {
                            values[i] = row[Arrays.asList(columns).indexOf(shown[i])];
                        }
                        cursor.addRow(values);
                    }
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        ShadowContentResolver.registerProviderInternal(authority, provider);
    }

    /**
     * The system's part of startService: once the app has asked for count of them, the learning
     * services asked for are started, in order, on one service, with no main-looper turn between
     * the starts (as the system hands over those that arrive while it runs); returns once the
     * learning has stopped it, with that service.
     */
    static ServiceController<KPTATXLearnManagerService> runLearning(int count) throws Exception {
        await(() -> learnRequests().size() >= count);
        ServiceController<KPTATXLearnManagerService> service = null;
        int id = 0;
        for (Intent intent : learnRequests()) {
            if (service == null) {
                service = Robolectric.buildService(KPTATXLearnManagerService.class, intent).create();
            }
            service.get().onStartCommand(intent, 0, ++id);
        }
        shadowOf(app()).clearStartedServices();
        final KPTATXLearnManagerService started = service.get();
        await(() -> shadowOf(started).isStoppedBySelf());
        return service;
    }

    /** The learning services the app has asked the system to start. */
    static List<Intent> learnRequests() {
        List<Intent> requests = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(KPTATXLearnManagerService.class.getName())) {
                requests.add(intent);
            }
        }
        return requests;
    }

    /** The accounts whose learning alarms are set, with their intervals in days. */
    static Map<Integer, Long> learnAlarms() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        Map<Integer, Long> accounts = new TreeMap<Integer, Long>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(KPTATXLearnManagerService.class.getName())) {
                accounts.put(intent.getIntExtra(intent.getAction(), 0), alarm.interval / AlarmManager.INTERVAL_DAY);
            }
        }
        return accounts;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * The outside servers, as stand-ins on 127.0.0.1 with the settings pointed at them: the Graph
     * API and Twitter's API (the folder server on root) and Gmail's IMAP (GreenMail). Each serves a
     * recent item to learn and an old one that is before the first learning's window.
     */
    static final class Servers {

        private final File mRoot;
        private FolderHttpServer mHttp;
        private GreenMail mMail;

        Servers(File root) {
            mRoot = root;
        }

        private static String date(String pattern, long daysAgo) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        }

        private String http() throws IOException {
            if (mHttp == null) {
                mHttp = new FolderHttpServer(mRoot);
            }
            return mHttp.getUrl();
        }

        private void write(String path, String text) throws IOException {
            File file = new File(mRoot, path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes("UTF-8"));
        }

        List<String> getPosts(String path) throws IOException {
            return mHttp.getPosts(path);
        }

        /** The profile, and two pages of posts (the second reached by its paging link). */
        void serveFacebook() throws IOException {
            System.setProperty("lipi.facebook.graph.url", http());
            String fb = "yyyy-MM-dd'T'HH:mm:ssZ";
            write("me.json", "{\"name\":\"Lena Quist\",\"first_name\":\"Lena\",\"last_name\":\"Quist\"}");
            write("me/posts.json", "{\"data\":[{\"message\":\"the wombat burrow\",\"created_time\":\"" + date(fb, 1)
                    + "\"}],\"paging\":{\"next\":\"" + http() + "/me/posts2\"}}");
            write("me/posts2.json", "{\"data\":[{\"story\":\"a bilby story\",\"created_time\":\"" + date(fb, 2)
                    + "\"},{\"message\":\"dodo\",\"created_time\":\"" + date(fb, 700) + "\"}]}");
        }

        /** The OAuth tokens, the user's timeline and sent direct messages. */
        void serveTwitter() throws IOException {
            System.setProperty("lipi.twitter.api.url", http() + "/");
            System.setProperty("lipi.twitter.consumer.key", "key");
            System.setProperty("lipi.twitter.consumer.secret", "secret");
            write("oauth/request_token", "oauth_token=rt&oauth_token_secret=rs&oauth_callback_confirmed=true");
            write("oauth/access_token", "oauth_token=at&oauth_token_secret=as&user_id=7&screen_name=lipi");
            write("1.1/statuses/user_timeline.json", "[" + tweet("my platypus photo", 1) + "," + tweet("moa", 700) + "]");
            write("1.1/direct_messages/sent.json", "[" + tweet("echidna spotted", 1) + "]");
        }

        private static String tweet(String text, int daysAgo) {
            return "{\"id\":" + text.hashCode() + ",\"text\":\"" + text + "\",\"created_at\":\""
                    + date("EEE MMM dd HH:mm:ss Z yyyy", daysAgo)
                    + "\",\"user\":{\"id\":7},\"sender\":{\"id\":7},\"recipient\":{\"id\":8}}";
        }

        /** Does the user's part of a Twitter login: follows the authorisation page's redirect. */
        void followTwitterLogin() throws Exception {
            await(() -> page() != null);
            WebView page = page();
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    "kpt-twitter://callback?oauth_token=rt&oauth_verifier=v");
        }

        private static WebView page() {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View page = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
                if (dialog.isShowing() && page instanceof WebView) {
                    return (WebView) page;
                }
            }
            return null;
        }

        /** The mail the user me@example.com sent, in Gmail's sent folder; the token-1 is its password. */
        void serveGmail() throws Exception {
            mMail = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
            mMail.start();
            GreenMailUser user = mMail.setUser("me@example.com", "me@example.com", "token-1");
            MailFolder sent = mMail.getManagers().getImapHostManager().createMailbox(user, "[Gmail]/Sent Mail");
            String rfc = "EEE, d MMM yyyy HH:mm:ss Z";
            for (String[] mail : new String[][] { { date(rfc, 1), "the kookaburra laughs" }, { date(rfc, 400), "dingo" } }) {
                sent.appendMessage(GreenMailUtil.newMimeMessage("From: me@example.com\r\nTo: friend@example.com\r\n"
                        + "Subject: hi\r\nDate: " + mail[0] + "\r\nContent-Type: text/plain\r\n\r\n" + mail[1] + "\r\n"),
                        new Flags(), new Date());
            }
            System.setProperty("lipi.gmail.imap.host", "127.0.0.1");
            System.setProperty("lipi.gmail.imap.port", String.valueOf(mMail.getImap().getPort()));
            System.setProperty("lipi.gmail.imap.ssl", "false");
        }

        void stop() {
            if (mHttp != null) {
                mHttp.stop();
            }
            if (mMail != null) {
                mMail.stop();
            }
            for (String setting : new String[] { "lipi.facebook.graph.url", "lipi.twitter.api.url", "lipi.twitter.consumer.key",
                    "lipi.twitter.consumer.secret", "lipi.gmail.imap.host", "lipi.gmail.imap.port", "lipi.gmail.imap.ssl" }) {
                System.clearProperty(setting);
            }
        }
    }
}
