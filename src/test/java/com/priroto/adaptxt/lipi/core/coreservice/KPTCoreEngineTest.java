/*
 * Drives KPTCoreEngine the way the screens reach it: KPTCoreServiceHandler binds to
 * KPTCoreService, and the engine appears only after the main looper is idled. initializeCore
 * succeeds only once the dispatcher is marked licensed. Tests cover learning and prefix
 * suggestions, user words and shortcuts kept through saveUserContext and a destroy-then-initialize
 * restart, add-on package files, keymap edits, the user-word limit and unbinding. setUp prepares
 * the binding and tearDown clears the dispatcher state and both singletons, so each test gets a
 * fresh handler and engine.
 */
package com.priroto.adaptxt.lipi.core.coreservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.priroto.adaptxt.core.coreapi.KPTKeymapKey;
import com.priroto.adaptxt.core.coreapi.KPTParamDictionary;
import com.priroto.adaptxt.core.coreapi.KPTParamKeyMapLayout;
import com.priroto.adaptxt.core.coreapi.KPTParamKeymapId;
import com.priroto.adaptxt.core.coreapi.ShadowKPTDispatcherNative;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KPTCoreEngineTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private KPTCoreServiceHandler mHandler;

    @Before
    public void setUp() {
        // This must run before any getCoreServiceInstance call, because the bind is answered with
        // the binder registered here.
        KPTEngineTestSupport.prepareBinding();
    }

    @After
    public void tearDown() {
        // Clearing the static handler and engine keeps a bound or started engine from leaking into
        // the next test.
        KPTEngineTestSupport.reset();
    }

    /** As the screens do: the handler, then the engine once the binding is made. */
    private KPTCoreEngine engine() {
        mHandler = KPTCoreServiceHandler.getCoreServiceInstance(mContext);
        // The service connection is delivered only when the main looper runs, so without this idle
        // getCoreInterface would still return null.
        shadowOf(Looper.getMainLooper()).idle();
        return mHandler.getCoreInterface();
    }

    private KPTCoreEngine startedEngine() {
        // Licensing has to be in place before initializeCore, which otherwise returns false.
        ShadowKPTDispatcherNative.markLicensed();
        KPTCoreEngine engine = engine();
        assertTrue(engine.initializeCore(mContext));
        return engine;
    }

    private static List<String> words(List<KPTSuggestion> suggestions) {
        List<String> words = new ArrayList<String>();
        for (KPTSuggestion suggestion : suggestions) {
            words.add(suggestion.getsuggestionString());
        }
        return words;
    }

    private void restart(KPTCoreEngine engine) {
        // Only what the engine wrote out survives this restart, so tests that check persistence
        // save first.
        engine.destroyCore();
        assertTrue(engine.initializeCore(mContext));
    }

    @Test
    public void aListenerRegisteredBeforeBindingGetsTheEngineOnce() {
        mHandler = KPTCoreServiceHandler.getCoreServiceInstance(mContext);
        assertNull(mHandler.getCoreInterface());
        final List<KPTCoreEngine> received = new ArrayList<KPTCoreEngine>();
        mHandler.registerCallback(received::add);

        // The looper is idled twice so that a second pass can be seen not to deliver the engine
        // again, which keeps the count at one.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertSame(mHandler.getCoreInterface(), received.get(0));
    }

    @Test
    public void withoutALicenceTheCoreDoesNotStartAndLearnsNothing() {
        KPTCoreEngine engine = engine();

        assertFalse(engine.initializeCore(mContext));
        // learnBuffer refuses while the core is not started, and the suggestion check after
        // licensing shows that the word was not kept for later either.
        assertFalse(engine.learnBuffer("unlicensed"));

        ShadowKPTDispatcherNative.markLicensed();
        assertTrue(engine.initializeCore(mContext));
        assertFalse(words(engine.getSuggestions()).contains("unlicensed"));
    }

    @Test
    public void learnedWordsAreSuggestedForTheirPrefixBestCountedFirst() {
        KPTCoreEngine engine = startedEngine();
        // Under the prefix te, tea appears three times against one ten, so tea ranks first; time,
        // toast, for and and do not match.
        assertTrue(engine.learnBuffer("ten tea\ntime for tea, tea and toast"));

        ShadowKPTDispatcherNative.setCurrentWord("te");
        assertEquals(Arrays.asList("tea", "ten"), words(engine.getSuggestions()));
    }

    @Test
    public void userWordsAndShortcutsAreListedAndKeptAcrossARestart() {
        KPTCoreEngine engine = startedEngine();
        assertTrue(engine.addUserDictionaryWords("Zorba\nquokka\n"));
        assertTrue(engine.addATRShortcutAndExpansion("brb", "be right back"));
        assertTrue(engine.learnBuffer("zoo zoo"));
        engine.saveUserContext();
        // The saved context lands under the files directory, where the restart reads it back.
        assertTrue(new File(mContext.getFilesDir(), "Profile/Profile/TestUser/Context/User_0.atc").isFile());

        restart(engine);

        // A learned word that no dictionary holds is a user word too.
        assertArrayEquals(new String[] { "Zorba", "quokka", "zoo" }, engine.getUserDictionary());
        assertEquals(Arrays.asList("brb"), engine.getATRShortcuts());
        assertEquals(Arrays.asList("be right back"), engine.getATRExpansions());
        ShadowKPTDispatcherNative.setCurrentWord("zo");
        List<KPTSuggestion> suggestions = engine.getSuggestions();
        // zoo, learned twice, ranks above Zorba, and Zorba matching zo shows that the prefix match
        // ignores case.
        assertEquals(Arrays.asList("zoo", "Zorba"), words(suggestions));
        // Index 1 is Zorba, which was added as a user word rather than learned.
        assertTrue(suggestions.get(1).getsuggestionIsUserDicWord());
    }

    @Test
    public void anInstalledPackageIsListedAndItsWordsAreSuggested() throws Exception {
        KPTCoreEngine engine = startedEngine();
        File file = new File(mContext.getFilesDir(), "Profile/Profile/Packages/FRENCH_Android_KPT_smartphone.atp");
        file.getParentFile().mkdirs();
        // The header line holds a number, a display name and a locale, separated by tabs, and each
        // later line holds a word and its count. bonjour at 120 outranks bonsoir at 80, and merci
        // lacks the prefix.
        Files.write(file.toPath(), "12\tFran\u00e7ais (FR)\tfr-FR\nbonsoir\t80\nbonjour\t120\nmerci\t90\n"
                .getBytes(StandardCharsets.UTF_8));

        assertTrue(engine.installAddOnPackage(file.getPath()));

        KPTParamDictionary[] installed = engine.getInstalledDictionaries();
        assertEquals(1, installed.length);
        assertEquals("Fran\u00e7ais (FR)", installed[0].getDictDisplayName());
        // The name comes from the file name: FRENCH_Android_KPT_smartphone.atp yields french.
        assertEquals("french", installed[0].getDictFileName());
        ShadowKPTDispatcherNative.setCurrentWord("bon");
        assertEquals(Arrays.asList("bonjour", "bonsoir"), words(engine.getSuggestions()));
    }

    @Test
    public void aKeySwapIsSavedAndReadBack() {
        KPTCoreEngine engine = startedEngine();
        KPTParamKeymapId id = engine.getActiveKeymap()[0];
        assertTrue(engine.openKeymap(id));
        KPTParamKeyMapLayout layout = engine.getLayoutForKeymap(id);
        KPTKeymapKey[] keys = layout.getKeys();
        assertEquals('q', keys[0].getKeyCodes()[0]);
        assertEquals('w', keys[1].getKeyCodes()[0]);

        // The key code arrays are edited in place on the layout object that is passed back, and
        // the swap survives the restart only because saveLayoutForKeyMap writes it.
        keys[0].getKeyCodes()[0] = 'w';
        keys[1].getKeyCodes()[0] = 'q';
        assertTrue(engine.setLayoutForKeyMap(layout));
        assertTrue(engine.saveLayoutForKeyMap(layout));
        restart(engine);

        assertTrue(engine.openKeymap(id));
        keys = engine.getLayoutForKeymap(id).getKeys();
        assertEquals('w', keys[0].getKeyCodes()[0]);
        assertEquals('q', keys[1].getKeyCodes()[0]);
    }

    @Test
    public void aSecondInitializeKeepsWhatWasLearnedSinceTheFirst() {
        KPTCoreEngine engine = startedEngine();
        assertTrue(engine.learnBuffer("unsaved"));

        // A second initializeCore without destroyCore keeps the words learned in memory even
        // though nothing was saved.
        assertTrue(engine.initializeCore(mContext));

        assertEquals(Arrays.asList("unsaved"), words(engine.getSuggestions()));
    }

    @Test
    public void aPackageFileWithoutAHeaderIsRefused() throws Exception {
        KPTCoreEngine engine = startedEngine();
        File file = new File(mContext.getFilesDir(), "words.atp");
        // This file has only a word line and no header line, so it is refused and nothing is
        // listed.
        Files.write(file.toPath(), "bonjour\t120\n".getBytes(StandardCharsets.UTF_8));

        assertFalse(engine.installAddOnPackage(file.getPath()));
        assertEquals(0, engine.getInstalledDictionaries().length);
    }

    @Test
    public void userWordsPastTheLimitAreRefused() {
        KPTCoreEngine engine = startedEngine();
        engine.setUserDictionaryWordLimit(2);

        // With the limit at 2, three words fail as a whole call, yet the first two are still kept.
        assertFalse(engine.addUserDictionaryWords("one\ntwo\nthree"));
        assertArrayEquals(new String[] { "one", "two" }, engine.getUserDictionary());
    }

    @Test
    public void screensSharingTheHandlerMayEachDestroyItButItUnbindsOnce() {
        engine();
        mHandler.destroyCoreService();
        // Both calls mimic screens that share the handler, and only one unbind may reach the
        // application.
        mHandler.destroyCoreService();

        assertEquals(1, shadowOf((Application) mContext).getUnboundServiceConnections().size());
    }
}
