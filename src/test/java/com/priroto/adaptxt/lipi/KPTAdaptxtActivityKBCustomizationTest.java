package com.priroto.adaptxt.lipi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.priroto.adaptxt.core.coreapi.KPTParamKeymapId;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTEngineTestSupport;
import com.priroto.adaptxt.lipi.customisation.KPTDrawableCanvas;
import com.priroto.adaptxt.lipi.view.KPTAdaptxtTheme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KPTAdaptxtActivityKBCustomizationTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    private ServiceController<KPTAdaptxtIME> mKeyboard;

    @Before
    public void setUp() {
        KPTEngineTestSupport.prepareBinding();
    }

    @After
    public void tearDown() {
        if (mKeyboard != null) {
            mKeyboard.destroy();
        }
        KPTEngineTestSupport.reset();
    }

    private static KPTAdaptxtActivityKBCustomization open() {
        return Robolectric.buildActivity(KPTAdaptxtActivityKBCustomization.class).setup().get();
    }

    /** The keyboard service on a new field, as the system starts it. */
    private Keyboard keyboardOfTheService() {
        if (mKeyboard != null) {
            mKeyboard.destroy();
        }
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditText field = new EditText(activity);
        activity.setContentView(field);
        mKeyboard = KPTTestHost.startKeyboard(field);
        return mKeyboard.get().mInputView.getKeyboard();
    }

    private static String[] bar(Activity screen) {
        return ReflectionHelpers.getField(screen.findViewById(R.id.candidates), "suggestions");
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void userMoves(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    private static void tapKey(Activity screen, char code) {
        KPTAdaptxtActivityInputView view = screen.findViewById(R.id.rcubekeyboardView);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                long now = SystemClock.uptimeMillis();
                for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
                    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.x + 1, key.y + 1, 0));
                }
                return;
            }
        }
        throw new AssertionError(code);
    }

    private static String firstKeys(Keyboard keyboard, int count) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < count; i++) {
            codes.append((char) keyboard.getKeys().get(i).codes[0]);
        }
        return codes.toString();
    }

    private static String engineKeys(KPTCoreEngine engine, int count) {
        KPTParamKeymapId keymap = engine.getActiveKeymap()[0];
        engine.openKeymap(keymap);
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < count; i++) {
            codes.append(engine.getLayoutForKeymap(keymap).getKeys()[i].getKeyCodes()[0]);
        }
        return codes.toString();
    }

    @Test
    public void itOpensWithThePreviewKeyboardTheEnginesSuggestionsAndTheGlideTrace() {
        KPTEngineTestSupport.licensedEngine().learnBuffer("alpha beta gamma delta");
        KPTAdaptxtActivityKBCustomization screen = open();
        KPTAdaptxtActivityInputView keyboard = screen.findViewById(R.id.rcubekeyboardView);
        assertEquals('q', keyboard.getKeyboard().getKeys().get(0).codes[0]);
        assertArrayEquals(new String[] { "alpha", "beta", "delta" }, bar(screen));
        View trace = screen.findViewById(R.id.activityglideview);
        assertEquals(View.VISIBLE, trace.getVisibility());
        assertEquals(keyboard.getHeight(), trace.getHeight());
    }

    @Test
    public void withoutEngineSuggestionsTheBarShowsTheScreensOwnWords() {
        assertArrayEquals(new String[] { "The", "I", "a" }, bar(open()));
    }

    @Test
    public void aSavedThemeAndKeyHeightStayAndTheKeyboardServiceShowsThem() {
        KPTAdaptxtActivityKBCustomization screen = open();
        AdapterView<?> colors = screen.findViewById(R.id.theme_options_list);
        colors.performItemClick(null, 1, 1);
        click(screen, R.id.customization_dialog_option_key_height);
        userMoves((SeekBar) screen.findViewById(R.id.portrait_seekbar), 25);
        int keyHeight = (int) (60 * mContext.getResources().getDisplayMetrics().density);
        assertEquals(keyHeight, ((KPTAdaptxtActivityInputView) screen.findViewById(R.id.rcubekeyboardView))
                .getKeyboard().getKeys().get(0).height);
        click(screen, R.id.customization_dialog_save);
        assertTrue(screen.isFinishing());

        assertEquals(keyHeight, mPrefs.getInt(KPTAdaptxtTheme.PREF_KEY_HEIGHT, -1));
        Keyboard keyboard = keyboardOfTheService();
        assertEquals(keyHeight, keyboard.getKeys().get(0).height);
        KPTAdaptxtTheme theme = ReflectionHelpers.getField(mKeyboard.get().mInputView, "mTheme");
        assertEquals(-1, theme.getCurrentThemeType());
        assertEquals(0xFF0D47A1, theme.mCustomThemeColors[0]);
    }

    @Test
    public void twoAppliedSwapsReachTheKeymapTheFileAndTheKeyboardAndResetUndoesThem() {
        KPTCoreEngine engine = KPTEngineTestSupport.licensedEngine();
        KPTAdaptxtActivityKBCustomization screen = open();
        click(screen, R.id.customization_dialog_option_swap_keys);
        tapKey(screen, 'q');
        tapKey(screen, 'w');
        click(screen, R.id.apply_swap);
        tapKey(screen, 'e');
        tapKey(screen, 'r');
        click(screen, R.id.apply_swap);

        assertEquals("wqre", engineKeys(engine, 4));
        File swaps = new File(mContext.getFilesDir(), "English (United States).ser");
        assertTrue(swaps.exists());
        assertEquals("wqret", firstKeys(keyboardOfTheService(), 5));

        click(screen, R.id.customization_dialog_reset);
        assertEquals("qwer", engineKeys(engine, 4));
        assertFalse(swaps.exists());
        assertEquals("qwert", firstKeys(keyboardOfTheService(), 5));
    }

    @Test
    public void backWithChangesPendingAsksBeforeLeavingAndDiscardKeepsTheOldLook() {
        KPTAdaptxtActivityKBCustomization screen = open();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        screen = open();
        ((AdapterView<?>) screen.findViewById(R.id.theme_options_list)).performItemClick(null, 3, 3);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals("0", mPrefs.getString("theme_mode", "0"));
    }

    @Test
    public void theFontGalleryDrawsEachFontAndTheChosenOneIsKept() {
        KPTAdaptxtActivityKBCustomization screen = open();
        click(screen, R.id.customization_dialog_option_font_style);
        AdapterView<?> fonts = screen.findViewById(R.id.fonts_grid);
        ImageView serif = (ImageView) fonts.getAdapter().getView(1, null, fonts);
        KPTDrawableCanvas preview = (KPTDrawableCanvas) serif.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        int red = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                red += bitmap.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        assertTrue(red > 0);
        fonts.performItemClick(serif, 1, 1);
        click(screen, R.id.customization_dialog_save);
        assertEquals("DejaVuSerif.ttf", mPrefs.getString(KPTAdaptxtTheme.PREF_FONT, null));
        keyboardOfTheService();
        assertNotEquals(Typeface.DEFAULT, ReflectionHelpers.getField(mKeyboard.get().mInputView, "mTypeface"));
    }
}
