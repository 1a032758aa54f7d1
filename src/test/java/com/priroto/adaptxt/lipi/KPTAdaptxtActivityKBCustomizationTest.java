/*
 * Robolectric tests of the keyboard customisation screen and of how its saved choices reach the
 * keyboard service. setUp prepares engine binding. tearDown destroys any started service, resets
 * the engine and deletes the stray "null" file. The helpers do the following: open builds the
 * screen; keyboardOfTheService starts the service on a fresh EditText; bar reads the suggestion
 * strip's words by reflection; click clicks and then idles; userMoves drives a seek bar as a
 * finger would; tapKey and swapAndApply act on the preview keys. firstKeys and engineKeys turn key
 * codes into strings, so each test can compare the preview, the preferences, the swap file, the
 * engine keymap and the service's keyboard.
 */
package com.priroto.adaptxt.lipi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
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
import com.priroto.adaptxt.core.coreapi.ShadowKPTDispatcherNative;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * NATIVE graphics makes drawing produce real pixels, which the font test counts in a bitmap and
 * AppStart-style pictures rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KPTAdaptxtActivityKBCustomizationTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The screen's saved key height, font and theme mode are read back from these default
     * preferences.
     */
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    /**
     * The service started last by keyboardOfTheService; it is kept so that the next start and
     * tearDown can destroy it first.
     */
    private ServiceController<KPTAdaptxtIME> mKeyboard;

    @Before
    public void setUp() {
        KPTEngineTestSupport.prepareBinding();
    }

    @After
    public void tearDown() {
        // Null when the test never started the service.
        if (mKeyboard != null) {
            mKeyboard.destroy();
        }
        // The engine state is reset only after the service is destroyed, the reverse of their
        // start order.
        KPTEngineTestSupport.reset();
        // Robolectric's BitmapFactory.decodeFile makes a missing file: the theme's "null" picture
        // paths make one in the working folder.
        new File("null").delete();
    }

    /**
     * setup() takes the activity through create, start and resume to visible, so views are laid
     * out and have sizes such as the trace's height.
     */
    private static KPTAdaptxtActivityKBCustomization open() {
        return Robolectric.buildActivity(KPTAdaptxtActivityKBCustomization.class).setup().get();
    }

    /** The keyboard service on a new field, as the system starts it. */
    private Keyboard keyboardOfTheService() {
        // Only one service runs at a time. Each call destroys the previous one, so the returned
        // keyboard is built from the preferences and swap file as they stand now.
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
        // The candidate view keeps its shown words in a field named suggestions, read by
        // reflection.
        return ReflectionHelpers.getField(screen.findViewById(R.id.candidates), "suggestions");
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs what the click posted, such as dialogs and redraws, before the test looks.
        ShadowLooper.idleMainLooper();
    }

    private static void userMoves(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        // setProgress alone reports fromUser as false. The listener is then called again with
        // true, so the screen treats the change as the user's drag.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    private static void tapKey(Activity screen, char code) {
        KPTAdaptxtActivityInputView view = screen.findViewById(R.id.rcubekeyboardView);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Only the primary code is compared, and the first matching key wins. The down and up
            // land one pixel inside its top-left corner. A code with no key fails with an
            // AssertionError carrying that char.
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

    /** Swaps two keys of the preview and applies the swap, as the user does with the swap option open. */
    private static void swapAndApply(Activity screen, char first, char second) {
        tapKey(screen, first);
        tapKey(screen, second);
        // Two taps pick the pair and apply_swap commits it. Swapping q and w, then e and r, turns
        // the first four preview keys "qwer" into "wqre".
        click(screen, R.id.apply_swap);
    }

    private static String firstKeys(Keyboard keyboard, int count) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Each key's primary code is cast to char, so a plain top row gives "qwert" for count
            // 5. A count above the number of keys throws IndexOutOfBoundsException.
            codes.append((char) keyboard.getKeys().get(i).codes[0]);
        }
        return codes.toString();
    }

    private static String engineKeys(KPTCoreEngine engine, int count) {
        // Only the first active keymap is read. It is opened, then its layout is fetched and the
        // first code of each of the first count keys is appended.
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
        // Four words are learned before the screen opens. The bar is expected to show alpha, beta
        // and delta, not gamma.
        KPTEngineTestSupport.licensedEngine().learnBuffer("alpha beta gamma delta");
        KPTAdaptxtActivityKBCustomization screen = open();
        KPTAdaptxtActivityInputView keyboard = screen.findViewById(R.id.rcubekeyboardView);
        assertEquals('q', keyboard.getKeyboard().getKeys().get(0).codes[0]);
        assertArrayEquals(new String[] { "alpha", "beta", "delta" }, bar(screen));
        View trace = screen.findViewById(R.id.activityglideview);
        assertEquals(View.VISIBLE, trace.getVisibility());
        // The glide trace must be shown over the preview at the keyboard's own height.
        assertEquals(keyboard.getHeight(), trace.getHeight());
    }

    @Test
    public void withoutEngineSuggestionsTheBarShowsTheScreensOwnWords() {
        // With no licensed engine, the bar falls back to the screen's fixed sample words.
        assertArrayEquals(new String[] { "The", "I", "a" }, bar(open()));
    }

    @Test
    public void aSavedThemeAndKeyHeightStayAndTheKeyboardServiceShowsThem() {
        KPTAdaptxtActivityKBCustomization screen = open();
        AdapterView<?> colors = screen.findViewById(R.id.theme_options_list);
        // Item 1 of the theme list is expected to save theme type -1 with 0xFF0D47A1 as the first
        // custom colour, as checked at the end.
        colors.performItemClick(null, 1, 1);
        click(screen, R.id.customization_dialog_option_key_height);
        userMoves((SeekBar) screen.findViewById(R.id.portrait_seekbar), 25);
        // The expected key height is 60 dp in pixels: 60 at density 1.0, 120 at density 2.0. It is
        // reached with seek bar position 25.
        int keyHeight = (int) (60 * mContext.getResources().getDisplayMetrics().density);
        assertEquals(keyHeight, ((KPTAdaptxtActivityInputView) screen.findViewById(R.id.rcubekeyboardView))
                .getKeyboard().getKeys().get(0).height);
        // Save finishes the screen. The service started afterwards must show the same height and
        // theme, which it reads only from the saved preferences.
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
        // After the q/w and e/r swaps, the engine keymap starts "wqre". The swap file named after
        // the language exists, and the service's first five keys are "wqret".
        swapAndApply(screen, 'q', 'w');
        swapAndApply(screen, 'e', 'r');

        assertEquals("wqre", engineKeys(engine, 4));
        File swaps = new File(mContext.getFilesDir(), "English (United States).ser");
        assertTrue(swaps.exists());
        assertEquals("wqret", firstKeys(keyboardOfTheService(), 5));

        // Reset undoes every swap at once: the keymap returns to "qwer", the file is deleted and
        // the service shows "qwert".
        click(screen, R.id.customization_dialog_reset);
        assertEquals("qwer", engineKeys(engine, 4));
        assertFalse(swaps.exists());
        assertEquals("qwert", firstKeys(keyboardOfTheService(), 5));
    }

    @Test
    public void backWithChangesPendingAsksBeforeLeavingAndDiscardKeepsTheOldLook() {
        KPTAdaptxtActivityKBCustomization screen = open();
        // With nothing changed, back finishes at once and no dialog exists. After theme item 3 is
        // picked, back instead keeps the screen open and asks.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        screen = open();
        ((AdapterView<?>) screen.findViewById(R.id.theme_options_list)).performItemClick(null, 3, 3);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button discards the change. The screen finishes and theme_mode reads "0",
        // the same as its default, so nothing new was stored.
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
        // getView(1) builds the second font's cell. Its drawable is drawn into a 200 by 200 bitmap
        // and pure red pixels are counted; one or more shows the sample was drawn.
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
        // Picking position 1 and saving stores "DejaVuSerif.ttf". The service started next must
        // then use a typeface other than Typeface.DEFAULT.
        fonts.performItemClick(serif, 1, 1);
        click(screen, R.id.customization_dialog_save);
        assertEquals("DejaVuSerif.ttf", mPrefs.getString(KPTAdaptxtTheme.PREF_FONT, null));
        keyboardOfTheService();
        assertNotEquals(Typeface.DEFAULT, ReflectionHelpers.getField(mKeyboard.get().mInputView, "mTypeface"));
    }

    @Test
    public void withTheEngineHandedOverAfterOnCreateTheBarHasItsWordsAndSwapsReachTheFileAndKeymap() {
        KPTCoreEngine earlier = KPTEngineTestSupport.licensedEngine();
        earlier.learnBuffer("alpha beta gamma delta");
        // The engine learns its words and is destroyed, and binding is prepared again. The screen
        // therefore binds first and gets the engine only after onCreate, when the looper is idled
        // after open.
        earlier.destroyCore();
        // A new process: the screen is the first to bind the engine, which comes after onCreate.
        KPTEngineTestSupport.reset();
        KPTEngineTestSupport.prepareBinding();
        ShadowKPTDispatcherNative.markLicensed();
        KPTAdaptxtActivityKBCustomization screen = open();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[] { "alpha", "beta", "delta" }, bar(screen));
        click(screen, R.id.customization_dialog_option_swap_keys);
        swapAndApply(screen, 'q', 'w');
        // Swapping a and l after q and w gives the eleven codes "wqertyuiopl": ten top-row keys
        // with q and w exchanged, then l in a's place as the first key of the next row.
        swapAndApply(screen, 'a', 'l');

        assertTrue(new File(mContext.getFilesDir(), "English (United States).ser").exists());
        assertEquals("wqertyuiopl", engineKeys(KPTCoreServiceHandler.getCoreServiceInstance(mContext).getCoreInterface(), 11));
    }

    @Test
    public void aPickedPictureShowsIsSavedDrawnByTheKeyboardAndCanBeRemovedLater() {
        ActivityController<KPTAdaptxtActivityKBCustomization> controller = Robolectric
                .buildActivity(KPTAdaptxtActivityKBCustomization.class).setup();
        KPTAdaptxtActivityKBCustomization screen = controller.get();
        click(screen, R.id.customization_dialog_option_picture_background);
        click(screen, R.id.theme_select_image);
        // The picture button must ask for ACTION_GET_CONTENT. The test then serves an 8 by 8 PNG
        // under a content URI and returns that URI as the result.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(mContext.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // The result arrives between stop and restart, as when the picker covered the screen.
        controller.pause().stop();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        controller.restart().resume();
        // mTemporaryBG holds the preview's picture before it is saved.
        assertNotNull(ReflectionHelpers.getField(screen.findViewById(R.id.rcubekeyboardView), "mTemporaryBG"));
        click(screen, R.id.customization_dialog_save);

        keyboardOfTheService();
        KPTAdaptxtTheme theme = ReflectionHelpers.getField(mKeyboard.get().mInputView, "mTheme");
        // The saved background path holds fields split by ";", and the second must be an existing
        // file. A custom background preference of 0 and a set mPictureBG show that the service
        // uses the picture.
        assertTrue(new File(theme.getCurrentCustomBGPath().split(";")[1]).exists());
        assertEquals(0, theme.getmCustomBGPreffs());
        assertNotNull(ReflectionHelpers.getField(mKeyboard.get().mInputView, "mPictureBG"));

        screen = open();
        click(screen, R.id.customization_dialog_option_picture_background);
        ImageView thumbnail = screen.findViewById(R.id.theme_select_image);
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        // With a picture already saved, tapping the thumbnail removes it, leaving a drawable
        // without a bitmap.
        click(screen, R.id.theme_select_image);
        thumbnail = screen.findViewById(R.id.theme_select_image);
        assertNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    }

    @Test
    public void aReopenedPreviewHasTheSavedFontSizeAndBarColourAndResetKeepsAVisibleTrace() {
        KPTAdaptxtActivityKBCustomization screen = open();
        ((AdapterView<?>) screen.findViewById(R.id.theme_options_list)).performItemClick(null, 2, 2);
        click(screen, R.id.customization_dialog_option_font_size);
        // The font size bar's progress is offset from 12, so progress 14 stands for size 26, read
        // back as mFontSize once the screen reopens.
        userMoves((SeekBar) screen.findViewById(R.id.font_size_seekbar), 26 - 12);
        click(screen, R.id.customization_dialog_save);

        screen = open();
        assertEquals(26, (int) ReflectionHelpers.getField(screen.findViewById(R.id.rcubekeyboardView), "mFontSize"));
        // Theme item 2's suggestion strip colour must come back on reopen.
        assertEquals(0xFF1B5E20, ((ColorDrawable) screen.findViewById(R.id.suggest_strip).getBackground()).getColor());
        // After reset, the trace paint must take the secondary key colour rather than an invisible
        // one.
        click(screen, R.id.customization_dialog_reset);
        Paint trace = ReflectionHelpers.getField(screen.findViewById(R.id.activityglideview), "mPaint");
        assertEquals(mContext.getColor(R.color.secondary_key_color), trace.getColor());
    }
}
