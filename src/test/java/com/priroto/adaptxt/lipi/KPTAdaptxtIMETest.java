/*
 * Robolectric tests of the keyboard service typing into an EditText on a plain activity. setUp
 * prepares engine binding and the field. Each test calls start, which launches the service on that
 * field through KPTTestHost. tearDown destroys it and resets the engine and the speech recognizer
 * shadow. type presses keys by code with a down and up at each key's centre, find looks views up
 * in the service's window, and bar reads the suggestion strip's words. Together they check typing,
 * suggestions, trial expiry, Korean composing on two layouts, the clipboard panel, held delete and
 * voice input.
 */
package com.priroto.adaptxt.lipi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTEngineTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KPTAdaptxtIMETest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    private EditText mField;
    /**
     * The running service. tearDown destroys it unless the test already did so and set this to
     * null.
     */
    private ServiceController<KPTAdaptxtIME> mController;

    @Before
    public void setUp() {
        KPTEngineTestSupport.prepareBinding();
        Activity activity = Robolectric.setupActivity(Activity.class);
        mField = new EditText(activity);
        activity.setContentView(mField);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.destroy();
        }
        KPTEngineTestSupport.reset();
        ShadowSpeechRecognizer.reset();
    }

    private KPTAdaptxtIME start() {
        mController = KPTTestHost.startKeyboard(mField);
        return mController.get();
    }

    private void installKorean(KPTCoreEngine engine) throws Exception {
        File file = new File(mContext.getFilesDir(), "KOREAN_Android_KPT_smartphone.atp");
        // A small Korean add-on is written into the files folder and installed. The test fails
        // here if the engine refuses it.
        Files.write(file.toPath(), "7\t한국어 (KO)\tko-KR\n가나\t10\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(engine.installAddOnPackage(file.getPath()));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the key whose own code is the given one, as a finger does. */
    private void type(int... codes) {
        KPTAdaptxtActivityInputView view = mController.get().mInputView;
        for (int code : codes) {
            Keyboard.Key key = null;
            for (Keyboard.Key each : view.getKeyboard().getKeys()) {
                // key is only set while still null, so the first key with that primary code wins.
                // A code with no key leaves key null and the touch below throws
                // NullPointerException.
                key = each.codes[0] == code && key == null ? each : key;
            }
            touch(view, MotionEvent.ACTION_DOWN, key.x + key.width / 2f, key.y + key.height / 2f);
            touch(view, MotionEvent.ACTION_UP, key.x + key.width / 2f, key.y + key.height / 2f);
        }
    }

    private View find(int id) {
        return mController.get().getWindow().getWindow().getDecorView().findViewById(id);
    }

    private String[] bar() {
        return ReflectionHelpers.getField(find(R.id.candidates), "suggestions");
    }

    private String text() {
        return mField.getText().toString();
    }

    @Test
    public void keysTypeWhileTheServiceRunsAndTheEngineIsUnlicensed() {
        start();
        // kpt_ime_running is true while the service lives and becomes false once it is destroyed.
        assertTrue(mPrefs.getBoolean("kpt_ime_running", false));
        type('h', 'e', 'l', 'l', 'o');
        assertEquals("hello", text());
        type(Keyboard.KEYCODE_DELETE);
        assertEquals("hell", text());
        // With an unlicensed engine, the bar holds a single empty string.
        assertArrayEquals(new String[] { "" }, bar());
        mController.destroy();
        mController = null;
        assertFalse(mPrefs.getBoolean("kpt_ime_running", true));
    }

    @Test
    public void theBarSuggestsALearnedWordAndATapPutsItInPlaceOfTheWord() {
        KPTEngineTestSupport.licensedEngine().learnBuffer("hello world");
        start();
        // After "world " the partial "he" gets the learned "hello". A tap on the bar's centre
        // replaces "he" and adds a space, giving "world hello ".
        type('w', 'o', 'r', 'l', 'd', ' ', 'h', 'e');
        assertArrayEquals(new String[] { "hello" }, bar());
        View bar = find(R.id.candidates);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1);
        assertEquals("world hello ", text());
    }

    @Test
    public void theBarStaysEmptyOnceTheTrialHasExpired() {
        KPTEngineTestSupport.licensedEngine().learnBuffer("hello");
        // The expired trial flag keeps the bar empty even though the engine knows "hello"; typing
        // still works.
        mPrefs.edit().putBoolean("adaptxt_trail_license_expired", true).commit();
        start();
        type('h', 'e');
        assertEquals("he", text());
        assertArrayEquals(new String[] { "" }, bar());
    }

    @Test
    public void koreanJamoOfTheQwertyKeysComposeSyllables() throws Exception {
        installKorean(KPTEngineTestSupport.licensedEngine());
        start();
        // ㄱㅏ gives 가 and ㄴㅏ gives 나. After the space, ㄱ then ㅗ and ㅏ merge into 과. Two deletes
        // then go 과 to 고 to ㄱ.
        type('ㄱ', 'ㅏ', 'ㄴ', 'ㅏ', ' ', 'ㄱ', 'ㅗ', 'ㅏ');
        assertEquals("가나 과", text());
        type(Keyboard.KEYCODE_DELETE, Keyboard.KEYCODE_DELETE);
        assertEquals("가나 ㄱ", text());
    }

    @Test
    public void theBarIsEmptyWhileASyllableIsComposingAndATouchOnItChangesNothing() throws Exception {
        KPTCoreEngine engine = KPTEngineTestSupport.licensedEngine();
        engine.learnBuffer("hello");
        installKorean(engine);
        // The cursor sits after "he", so the bar suggests hello as soon as the service starts.
        // Composing 가 empties it, and a tap on the empty bar leaves "he가".
        mField.setText("he");
        mField.setSelection(2);
        start();
        assertArrayEquals(new String[] { "hello" }, bar());
        type('ㄱ', 'ㅏ');
        assertArrayEquals(new String[] { "" }, bar());
        View bar = find(R.id.candidates);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1);
        assertEquals("he가", text());
    }

    @Test
    public void thePhoneKeypadCyclesConsonantsAndMakesVowelsOfStrokes() throws Exception {
        installKorean(KPTEngineTestSupport.licensedEngine());
        // "chunjiin" selects the phone-keypad Korean layout.
        mPrefs.edit().putString("korean_keyboard_type", "chunjiin").commit();
        start();
        // ㄱ ㅣ· is 가; the ㄷ key twice is ㅌ, the tail of 같; ·ㅣ is ㅓ, which takes that ㅌ.
        type('ㄱ', 'ㅣ', 'ㆍ', 'ㄷ', 'ㄷ');
        assertEquals("같", text());
        type('ㆍ', 'ㅣ');
        assertEquals("가터", text());
        // At a syllable's start the ㄱ key twice is ㅋ alone, and ㅣ· is ㅏ alone.
        type(' ', 'ㄱ', 'ㄱ', 'ㅡ', ' ', 'ㅣ', 'ㆍ');
        assertEquals("가터 크 ㅏ", text());
    }

    @Test
    public void theClipboardPanelSelectsCopiesCutsPastesAndMovesTheCursor() {
        mField.setText("hello world");
        mField.setSelection(11);
        start();
        // The clipboard key opens the panel.
        type(KPTAdaptxtIME.KEYCODE_CLIPBOARD);
        assertEquals(View.VISIBLE, find(R.id.clipboard_id).getVisibility());
        // A long press on select selects all, so cut empties the field and paste puts "hello
        // world" back.
        find(R.id.clip_select).performLongClick();
        find(R.id.clip_copy).performClick();
        find(R.id.clip_cut).performClick();
        assertEquals("", text());
        find(R.id.clip_paste).performClick();
        assertEquals("hello world", text());
        for (int i = 0; i < 5; i++) {
            find(R.id.clip_left).performClick();
        }
        // Five left moves from 11 reach 6, the start of "world". A select click then extends the
        // selection with each right move, covering "wo".
        assertEquals(6, mField.getSelectionStart());
        find(R.id.clip_select).performClick();
        find(R.id.clip_right).performClick();
        find(R.id.clip_right).performClick();
        assertEquals("wo", text().substring(mField.getSelectionStart(), mField.getSelectionEnd()));
        find(R.id.clip_keyboard_return).performClick();
        assertEquals(View.GONE, find(R.id.clipboard_id).getVisibility());
    }

    @Test
    public void aTapOnCutInAPasswordFieldLeavesThePasswordOffTheClipboard() {
        // In a password field, a touched cut must neither remove the text nor put it on the
        // clipboard.
        mField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mField.setText("secret");
        start();
        type(KPTAdaptxtIME.KEYCODE_CLIPBOARD);
        find(R.id.clip_select).performLongClick();
        touch(find(R.id.clip_cut), MotionEvent.ACTION_DOWN, 1, 1);
        touch(find(R.id.clip_cut), MotionEvent.ACTION_UP, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("secret", text());
        assertFalse(mController.get().isClipBoardHasText());
    }

    @Test
    public void aHeldDeleteWhoseTouchIsCancelledStopsDeleting() {
        mField.setText("hello world");
        mField.setSelection(11);
        start();
        type(KPTAdaptxtIME.KEYCODE_CLIPBOARD);
        touch(find(R.id.clip_delete), MotionEvent.ACTION_DOWN, 1, 1);
        touch(find(R.id.clip_delete), MotionEvent.ACTION_CANCEL, 1, 1);
        // Holding delete would keep deleting. The cancel must stop it, so two seconds of idling
        // still leave the text unchanged.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("hello world", text());
    }

    @Test
    public void theFirstVoiceResultGoesIntoTheField() {
        // The phone's speech recognizer.
        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognizer");
        ShadowPackageManager packageManager = shadowOf(mContext.getPackageManager());
        packageManager.addServiceIfNotPresent(recognizer);
        // A recognition service is registered so that SpeechRecognizer finds one on the test
        // phone.
        packageManager.addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        start();
        type(KPTAdaptxtIME.KEYCODE_VOICE);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<String>(Arrays.asList("good morning", "good mourning")));
        // Of the two results, only the first is committed to the field.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("good morning", text());
    }
}
