/*
 * Tests KPTSetupWizardAddons, the wizard's list of add-on languages. The store is a local HTTP
 * server whose URL is placed in the system property named by ADDON_STORE_ENDPOINT. Tapping a row
 * puts a download task into AdaptxtApplication's getWizardDownloadTask map under the row's name. A
 * finished download starts KPTPkgHandlerService, which the test runs itself. That install fills
 * the "versionInfo" preferences and the engine's dictionaries, and the screen then finishes with
 * RESULT_OK and starts a restore. Other tests cover cancelling a download, the offline and
 * incompatible toasts, and the refusal once five languages are installed.
 */
package com.priroto.adaptxt.lipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priroto.adaptxt.core.coreapi.KPTParamDictionary;
import com.priroto.adaptxt.core.coreapi.ShadowKPTDispatcherNative;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;
import com.priroto.adaptxt.lipi.core.coreservice.KPTEngineTestSupport;
import com.priroto.adaptxt.lipi.packageinstaller.KPTPkgHandlerService;
import com.priroto.adaptxt.stubs.FolderHttpServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The store client needs httpclient's org.apache.http classes, which KPTStoreTestRunner leaves
 * unloaded by the sandbox.
 */
@RunWith(KPTStoreTestRunner.class)
public class KPTSetupWizardAddonsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Only the install test sets this, so tearDown checks for null.
     */
    private FolderHttpServer mStore;

    @Before
    public void setUp() {
        KPTEngineTestSupport.prepareBinding();
        ShadowKPTDispatcherNative.markLicensed();
        // Wi-Fi is connected by default; the offline test switches it off.
        KPTTestHost.setWifi(true);
    }

    @After
    public void tearDown() {
        // Cleared so the next test does not inherit this test's store address.
        System.clearProperty(KPTSetupWizardAddons.ADDON_STORE_ENDPOINT);
        if (mStore != null) {
            mStore.stop();
        }
        KPTEngineTestSupport.reset();
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock and runs messages that fall due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private KPTSetupWizardAddons open() {
        KPTSetupWizardAddons screen = Robolectric.buildActivity(KPTSetupWizardAddons.class).setup().get();
        idle(100);
        idle(100);
        return screen;
    }

    private static List<String> rows(KPTSetupWizardAddons screen) {
        ListView list = (ListView) screen.findViewById(R.id.download_lang_list);
        // A ListView only creates row views when laid out. Measuring exactly 480 by 4000 px and
        // laying out turns the rows that fit into children, which the loop then reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    private static void tap(KPTSetupWizardAddons screen, String language) {
        // The list is laid out from position 0 without scrolling, so a row's position equals its
        // child index.
        int row = rows(screen).indexOf(language);
        ListView list = (ListView) screen.findViewById(R.id.download_lang_list);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** The next start of the given service (binding the core service counts as a start too). */
    private Intent nextStartedService(Class<?> service) {
        // Takes started-service intents off the application's queue until one names the wanted
        // class. Skipped intents are consumed too, so a later call only sees later starts.
        for (Intent intent; (intent = shadowOf((android.app.Application) mContext).getNextStartedService()) != null;) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        throw new AssertionError(service + " not started");
    }

    /** A package file in the engine stand-in's format. */
    private static byte[] packageFile(int id, String name, String words) {
        // For example, packageFile(20, "Deutsch", "word\t1\n") gives "20\tDeutsch\txx\nword\t1\n".
        return (id + "\t" + name + "\txx\n" + words).getBytes(StandardCharsets.UTF_8);
    }

    private KPTCoreEngine engine() {
        KPTCoreServiceHandler handler = KPTCoreServiceHandler.getCoreServiceInstance(mContext);
        // Ten milliseconds of looper time deliver the binding before getCoreInterface is read.
        idle(10);
        KPTCoreEngine engine = handler.getCoreInterface();
        assertTrue(engine.initializeCore(mContext));
        return engine;
    }

    @Test
    public void aTappedLanguageIsDownloadedInstalledAndTheScreenClosesForTheRestore() throws Exception {
        File root = Files.createTempDirectory("store").toFile();
        // The version folder in the path, 1.1, is what later appears in "versionInfo" for
        // "korean".
        File zip = new File(root, "adaptxt-indic-market/development/1.1/Korean.zip");
        zip.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("KOREAN_Android_KPT_smartphone.atp"));
        // First line: package id 15, display name 한국어 and locale ko-KR; then one word with the
        // count 10.
        out.write("15\t한국어\tko-KR\n가나\t10\n".getBytes(StandardCharsets.UTF_8));
        out.close();
        mStore = new FolderHttpServer(root);
        // Points the screen at the local server instead of the real store.
        System.setProperty(KPTSetupWizardAddons.ADDON_STORE_ENDPOINT, mStore.getUrl());

        KPTSetupWizardAddons screen = open();
        tap(screen, "한국어");
        AdaptxtApplication app = (AdaptxtApplication) mContext;
        // Polls up to about 10 s until the application lists "korean", in lower case, among the
        // installs in progress.
        for (int i = 0; i < 1000 && !app.getInstallingList().contains("korean"); i++) {
            idle(10);
            Thread.sleep(10);
        }
        Intent install = nextStartedService(KPTPkgHandlerService.class);

        // Robolectric only records service starts, so the test creates and starts the install
        // service itself from the recorded intent.
        Robolectric.buildService(KPTPkgHandlerService.class, install).create().startCommand(0, 1);
        // Waits up to about 10 s for any version entry to be written.
        for (int i = 0; i < 1000 && mContext.getSharedPreferences("versionInfo", 0).getAll().isEmpty(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertEquals("1.1", mContext.getSharedPreferences("versionInfo", 0).getString("korean", null));
        KPTParamDictionary[] installed = engine().getInstalledDictionaries();
        assertEquals("한국어", installed[0].getDictDisplayName());

        // A second of looper time lets delayed work run before the screen's finishing state is
        // checked.
        idle(1000);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("restore_data", nextStartedService(KPTBackupRestoreService.class).getAction());
        // The keyboard on a field then has the Korean keys.
        KPTAdaptxtIME ime = KPTTestHost.startKeyboard(new EditText(Robolectric.setupActivity(Activity.class))).get();
        // The first key of the keyboard shown must be the Korean 'ㅂ', so the installed language
        // drives the layout.
        assertEquals('ㅂ', ime.mInputView.getKeyboard().getKeys().get(0).codes[0]);
    }

    @Test
    public void cancellingARunningDownloadEndsItsTransfer() throws Exception {
        // asked trips once the store has received the GET; release lets the blocked handler return
        // when the test ends.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // A store that answers the zip's size, then holds its bytes back until the test ends.
        HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Length", "100");
            exchange.getResponseHeaders().set("Last-Modified", "Mon, 01 Jun 2020 00:00:00 GMT");
            boolean get = "GET".equals(exchange.getRequestMethod());
            // Any request that is not a GET gets headers with length -1, meaning no body. A GET is
            // promised 100 bytes, but the handler blocks before writing any, so the transfer stays
            // open.
            exchange.sendResponseHeaders(200, get ? 100 : -1);
            if (get) {
                asked.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
            exchange.close();
        });
        store.start();
        // The server was bound to port 0, so the port the system chose is read back here.
        System.setProperty(KPTSetupWizardAddons.ADDON_STORE_ENDPOINT, "http://127.0.0.1:" + store.getAddress().getPort());
        try {
            KPTSetupWizardAddons screen = open();
            tap(screen, "English (US)");
            // The task is looked up under the row's display name straight after the tap.
            AsyncTask<?, ?, ?> task = ((AdaptxtApplication) mContext).getWizardDownloadTask().get("English (US)");
            // Cancelling only once the GET has arrived ensures a transfer is actually under way.
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            ListView list = (ListView) screen.findViewById(R.id.download_lang_list);
            list.getChildAt(rows(screen).indexOf("English (US)")).findViewById(R.id.icon_download_cancel).performClick();
            // The server is still holding its bytes back, so reaching FINISHED within about 10 s
            // means the cancel ended the transfer itself.
            for (int i = 0; i < 1000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
                idle(10);
                Thread.sleep(10);
            }
            assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        } finally {
            // Unblocks the handler thread before stopping the server, so stop(0) does not wait on
            // it.
            release.countDown();
            store.stop(0);
        }
    }

    @Test
    public void offlineOrIncompatibleTheTapOnlyTellsWhy() {
        KPTTestHost.setWifi(false);
        KPTSetupWizardAddons screen = open();
        // Portuguese (BR) gets the incompatibility message even while offline.
        tap(screen, "Português (BR)");
        assertEquals(screen.getString(R.string.UI_STRING_INAPP_SUBTEXT_2), ShadowToast.getTextOfLatestToast());
        tap(screen, "English (US)");
        assertEquals(screen.getString(R.string.no_network_connectivity), ShadowToast.getTextOfLatestToast());
        // Neither tap may start a download task.
        assertTrue(((AdaptxtApplication) mContext).getWizardDownloadTask().isEmpty());
    }

    @Test
    public void installedLanguagesLeaveTheListAndASixthIsRefused() throws Exception {
        String[] names = { "Deutsch", "Italiano", "Español (ES)", "Français (FR)", "Nederlands" };
        KPTCoreEngine engine = engine();
        for (int i = 0; i < names.length; i++) {
            File file = new File(mContext.getFilesDir(), "package" + i + ".atp");
            // Package ids 20 to 24, each with a single word.
            Files.write(file.toPath(), packageFile(20 + i, names[i], "word\t1\n"));
            assertTrue(engine.installAddOnPackage(file.getPath()));
        }

        KPTSetupWizardAddons screen = open();
        List<String> rows = rows(screen);
        // The remaining languages stay listed, while installed ones such as French and Spanish are
        // dropped.
        assertTrue(rows.contains("English (US)"));
        assertFalse(rows.contains("Français (FR)"));
        assertFalse(rows.contains("Español (ES)"));

        tap(screen, "English (US)");
        assertTrue(((AdaptxtApplication) mContext).getWizardDownloadTask().isEmpty());
        // With five installed, a tap on a sixth neither starts a task nor shows a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
