/*
 * Drives an on-screen text-editing panel that takes the keyboard's place, with keys for select,
 * cut, copy, paste, delete and four arrow moves, each forwarded to the KPTAdaptxtIME it is given.
 * Callers must supply the panel layout, the IME and a theme through the setters before
 * showClipboard. showClipboard sizes the panel to the keyboard, wires every key to this object as
 * click, long-click and touch listener, and reads the vibrate and sound preferences. Taps go
 * through onClick, while holding delete or an arrow starts a message loop on mHandler that repeats
 * the action until release. updateDrawables refreshes icons and the select label after most
 * actions, and a fast, long fling on the panel closes it through hideClipboard.
 */
package com.priroto.adaptxt.lipi.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroto.adaptxt.lipi.KPTAdaptxtIME;
import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.customisation.KPTAdaptxtActivityCandidateViewContainer;

/**
 * One instance is the listener for every key and dispatches on view id, so state such as
 * mSelectionON and mRepeatCount is shared across all keys.
 */
public class KPTClipboard implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener {

    private AudioManager mAudioManager;
    /**
     * Passed as the volume argument to playSoundEffect for the delete sound; it is fixed and not
     * read from settings.
     */
    private final float FX_VOLUME = -1.0f;
    private Vibrator mVibratorService;
    /**
     * Loaded from the default shared preferences on each showClipboard, with vibration defaulting
     * off and sound on, so a changed setting takes effect the next time the panel opens.
     */
    private boolean mVibratePref, mSoundPref;
    private GestureDetector mGestureDetector;
    private Context mContext;
    private LinearLayout mClipboardView;
    private TextView mRightArrow, mLeftArrow,mUpArrow,mDownArrow;
    /**
     * Starts false, so isHidden reports false until hideClipboard has run once.
     */
    private boolean isHidden;
    /**
     * Repeat-count threshold above which held left, right and delete pass true to the IME;
     * handleMessage has the timing.
     */
    private static final int LONGPRESS_REPEATS = 5;
    /**
     * Milliseconds from finger down to the first repeated action, so a quick tap produces only the
     * click.
     */
    private static final int REPEAT_START_DELAY = 500;
    /**
     * Milliseconds between later repeats; each repeat schedules the next one.
     */
    private static final int REPEAT_INTERVAL = 100;
    /**
     * Shared by the left, right and delete repeat loops.
     */
    private int mRepeatCount = 0;
    private TextView mSelectView,mCutView,mCopyView,mPasteView,mDeleteView;
    private Resources mResources;
    private KPTAdaptxtTheme mTheme;
    /**
     * Whether the selection keys work for the current showing; it also picks the select key's idle
     * color in updateDrawables.
     */
    private boolean mIsEnableSelection;
    /**
     * True while the select toggle is on; cut, copy, paste, delete and hideClipboard turn it off.
     */
    public boolean mSelectionON = false;
    private KPTAdaptxtIME mKptAdaptxtIME;
    /**
     * Vibration length in milliseconds for the delete tap.
     */
    private int vibrate_generic = 20;
    /**
     * Message what-codes for the five repeat loops; removeMessages clears each one by its code.
     */
    private static final int MSG_LEFT = 0;
    private static final int MSG_RIGHT = 1;
    private static final int MSG_DELETE = 2;
    private static final int MSG_UP= 3;
    private static final int MSG_DOWN= 4;
    /**
     * Only keeps the context and resources and builds the fling detector; the panel, IME and theme
     * arrive later through setters, and showClipboard needs all three.
     */
    public KPTClipboard(Context context) {
        mContext=context;
        mResources = context.getResources();
        mGestureDetector = new GestureDetector(new CloseGestureDetector());
    }
    public boolean isHidden() {
        return isHidden;
    }

    /**
     * Lays out and wires the panel for one showing, with isEnableSelection deciding whether select
     * and the arrows are usable. It dereferences mClipboardView, the IME's mInputView and mTheme,
     * so setView, setKPTAdaptxtIME and setTheme must come first.
     */
    public void showClipboard(boolean isEnableSelection) {
        isHidden = false;
        mIsEnableSelection = isEnableSelection;
        ViewGroup.LayoutParams params = mClipboardView.getLayoutParams();
        // The panel takes the keyboard's current height so it fills the keyboard's space; a
        // keyboard view that has not been laid out yet reports 0 here.
        int clipboardHeight = mKptAdaptxtIME.mInputView.getHeight();
        params.height = clipboardHeight;
        mKptAdaptxtIME.mInputView.setVisibility(View.VISIBLE);
        mKptAdaptxtIME.setSuggestionStripShown(false);
        LinearLayout row1, row2, row3;
        row1 = (LinearLayout) mClipboardView.findViewById(R.id.clipboard_row1);
        row2 = (LinearLayout) mClipboardView.findViewById(R.id.clipboard_row2);
        row3 = (LinearLayout) mClipboardView.findViewById(R.id.clipboard_row3);
        ViewGroup.LayoutParams params1 = row1.getLayoutParams();
        ViewGroup.LayoutParams params2 = row2.getLayoutParams();
        ViewGroup.LayoutParams params3 = row3.getLayoutParams();
        // Each of the three rows gets a third of that height by integer division. For example, 600
        // px gives 200 per row, and 601 also gives 200, leaving one pixel unassigned. A row
        // without layout params keeps its size.
        if (params1 != null) {
            params1.height=clipboardHeight/3;
            row1.setLayoutParams(params1);
        }
        if (params2 != null) {
            params2.height=clipboardHeight/3;
            row2.setLayoutParams(params2);
        }
        if (params3 != null) {
            params3.height=clipboardHeight/3;
            row3.setLayoutParams(params3);
        }
        // Services and preferences are fetched here rather than in the constructor, so
        // performHapticfeedback relies on showClipboard having run.
        mVibratorService = (Vibrator) mContext
                .getSystemService(Context.VIBRATOR_SERVICE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        mVibratePref = sp.getBoolean("vibrate_on", false);
        mSoundPref = sp.getBoolean("sound_on", true);
        mClipboardView.setLayoutParams(params);
        mClipboardView.setVisibility(View.VISIBLE);
        mClipboardView.setClickable(true);
        mClipboardView.setLongClickable(true);
        mSelectView = (TextView) mClipboardView.findViewById(R.id.clip_select);
        mPasteView = (TextView) mClipboardView.findViewById(R.id.clip_paste);
        mCutView = (TextView) mClipboardView.findViewById(R.id.clip_cut);
        mCopyView = (TextView) mClipboardView.findViewById(R.id.clip_copy);
        mDeleteView = (TextView) mClipboardView.findViewById(R.id.clip_delete);
        mRightArrow= (TextView) mClipboardView.findViewById(R.id.clip_right);
        mLeftArrow= (TextView) mClipboardView.findViewById(R.id.clip_left);
        mUpArrow= (TextView) mClipboardView.findViewById(R.id.clip_up);
        mDownArrow= (TextView) mClipboardView.findViewById(R.id.clip_down);
        // Arrow glyphs are drawn in the theme's icon font, with their text taken from string
        // resources.
        mRightArrow.setTypeface(mTheme.getCustomFontTypeface());
        mRightArrow.setText(mResources.getText(R.string.icontext_clipboard_right));
        mLeftArrow.setTypeface(mTheme.getCustomFontTypeface());
        mLeftArrow.setText(mResources.getText(R.string.icontext_clipboard_left));
        mUpArrow.setTypeface(mTheme.getCustomFontTypeface());
        mUpArrow.setText(mResources.getText(R.string.icontext_clipboard_up));
        mDownArrow.setTypeface(mTheme.getCustomFontTypeface());
        mDownArrow.setText(mResources.getText(R.string.icontext_clipboard_down));
        mSelectView.setClickable(mIsEnableSelection);
        // With selection off, select and the arrows are grayed and made non-focusable; with it on,
        // they are set to white.
        if(mIsEnableSelection){
            mSelectView.setTextColor(mResources.getColor(R.color.white_color_text));
            mRightArrow.setTextColor(mResources.getColor(R.color.white_color_text));
            mLeftArrow.setTextColor(mResources.getColor(R.color.white_color_text));
            mUpArrow.setTextColor(mResources.getColor(R.color.white_color_text));
            mDownArrow.setTextColor(mResources.getColor(R.color.white_color_text));
            mSelectView.setTextColor(mResources.getColor(R.color.white_color_text));
        }else{
            mSelectView.setTextColor(Color.DKGRAY);
            mSelectView.setFocusable(false);
            mRightArrow.setTextColor(Color.DKGRAY);
            mRightArrow.setFocusable(false);
            mLeftArrow.setTextColor(Color.DKGRAY);
            mLeftArrow.setFocusable(false);
            mUpArrow.setTextColor(Color.DKGRAY);
            mUpArrow.setFocusable(false);
            mDownArrow.setTextColor(Color.DKGRAY);
            mDownArrow.setFocusable(false);
        }

        // setEnabled is what blocks these keys when selection is off. The listener registration
        // below marks each view clickable again, but a disabled view delivers no clicks and passes
        // no events to its touch listener, so no repeat loop starts from a grayed arrow.
        mSelectView.setEnabled(mIsEnableSelection);
        mRightArrow.setClickable(mIsEnableSelection);
        mLeftArrow.setClickable(mIsEnableSelection);
        mDownArrow.setClickable(mIsEnableSelection);
        mUpArrow.setClickable(mIsEnableSelection);
        mRightArrow.setEnabled(mIsEnableSelection);
        mLeftArrow.setEnabled(mIsEnableSelection);
        mDownArrow.setEnabled(mIsEnableSelection);
        mUpArrow.setEnabled(mIsEnableSelection);
        mDeleteView.setTypeface(mTheme.getCustomFontTypeface());
        // Every key, the close key included, routes taps to onClick; only left, right, delete and
        // select get long-click handling below.
        mClipboardView.findViewById(R.id.clip_cut)
                .setOnClickListener(this);
        mClipboardView.findViewById(R.id.clip_up).setOnClickListener(this);
        mClipboardView.findViewById(R.id.clip_delete)
                .setOnClickListener(this);
        mClipboardView.findViewById(R.id.clip_left).setOnClickListener(this);
        mClipboardView.findViewById(R.id.clip_select).setOnClickListener(
                this);
        mClipboardView.findViewById(R.id.clip_right).setOnClickListener(this);
        mClipboardView.findViewById(R.id.clip_copy)
                .setOnClickListener(this);
        mClipboardView.findViewById(R.id.clip_down)
                .setOnClickListener(this);
        mClipboardView.findViewById(R.id.clip_paste)
                .setOnClickListener(this);
        TextView returnToKB = (TextView) mClipboardView.findViewById(R.id.clip_keyboard_return);
        returnToKB.setOnClickListener(this);
        returnToKB.setTypeface(mTheme.getCustomFontTypeface());
        returnToKB.setText(mResources.getText(R.string.icontext_clipboard_close));
        mClipboardView.findViewById(R.id.clip_left).setOnLongClickListener(
                this);
        mClipboardView.findViewById(R.id.clip_right).setOnLongClickListener(this);
        mClipboardView.findViewById(R.id.clip_delete).setOnLongClickListener(this);
        mClipboardView.findViewById(R.id.clip_select).setOnLongClickListener(
                this);
        mSelectView.setTypeface(mTheme.getCustomFontTypeface());
        // The select label always starts in its off form for a new showing; updateDrawables below
        // rewrites it from mSelectionON.
        mSelectView.setText(mResources.getText(R.string.icontext_clipboard_select_off)
                +"\n"+ mResources.getText(R.string.UI_STRING_CLIPBOARD_ITEM_4_110));
        // The panel itself gets the touch listener so that flings on empty space reach the gesture
        // detector; the keys also feed the detector through onTouch.
        mClipboardView.setOnTouchListener(this);
        mClipboardView.findViewById(R.id.clip_left).setOnTouchListener(
                this);
        mClipboardView.findViewById(R.id.clip_right)
                .setOnTouchListener(this);
        mClipboardView.findViewById(R.id.clip_delete)
                .setOnTouchListener(this);
        mClipboardView.findViewById(R.id.clip_up)
                .setOnTouchListener(this);
        mClipboardView.findViewById(R.id.clip_down)
                .setOnTouchListener(this);
        mClipboardView.findViewById(R.id.clip_cut)
                .setOnTouchListener(this);
        mClipboardView.findViewById(R.id.clip_copy)
                .setOnTouchListener(this);
        mClipboardView.findViewById(R.id.clip_select)
                .setOnTouchListener(this);
        mClipboardView.findViewById(R.id.clip_paste)
                .setOnTouchListener(this);
        // Runs last so the paste, copy and cut icons match the IME's clipboard and selection state
        // at open time.
        updateDrawables();
    }

    public void setTheme(KPTAdaptxtTheme theme) {
        mTheme = theme;
    }

    /**
     * Dispatches taps by view id. Paste, cut and copy first check isFocusable, because
     * updateDrawables uses focusability to mark whether the action is available, so a tap on an
     * unavailable key does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clip_paste: {
                if (view.isFocusable()) {
                    // Paste needs clipboard text, but the selection is cleared and the icons
                    // refreshed even when there is none.
                    if(mKptAdaptxtIME.isClipBoardHasText()) {
                        mKptAdaptxtIME.updateQuickAccessSuggestions();
                        mKptAdaptxtIME.clipboardPaste();
                    }
                    mSelectionON = false;
                    updateDrawables();
                }
            }
                break;
            case R.id.clip_cut: {
                if (view.isFocusable()) {
                    mKptAdaptxtIME.updateQuickAccessSuggestions();
                    mKptAdaptxtIME.clipboardCut();
                    mSelectionON = false;
                    updateDrawables();
                }
            }
                break;
            case R.id.clip_keyboard_return: {
                hideClipboard();
                mKptAdaptxtIME.isComputeInsetsDoneOnce = false;
                break;
            }

            // Delete has no availability check and also gives vibration and sound feedback
            // according to the saved preferences.
            case R.id.clip_delete: {
                mKptAdaptxtIME.updateQuickAccessSuggestions();
                mKptAdaptxtIME.clipboardDelete(false);
                mSelectView.setText(mResources.getText(R.string.icontext_clipboard_select_off) + "\n" + mResources
                        .getText(R.string.UI_STRING_CLIPBOARD_ITEM_4_110));
                mSelectView.setTextColor(mResources.getColor(R.color.white_color_text));
                mSelectionON = false;
                updateDrawables();
                performHapticfeedback();
            }
                break;
            // Toggles selection mode. Only switching it on asks the IME to start a selection
            // operation, while switching off just relabels the key; the suggestion strip is hidden
            // in both cases.
            case R.id.clip_select: {
                mSelectionON = !mSelectionON;
                if (mSelectionON) {
                    mSelectView.setText(mResources.getText(R.string.icontext_clipboard_select_on)
                            + "\n"
                            +mResources.getText(R.string.UI_STRING_CLIPBOARD_ITEM_4_110));
                    mSelectView.setTextColor(mResources.getColor(R.color.green_color_text));
                    mKptAdaptxtIME.updateQuickAccessSuggestions();
                    mKptAdaptxtIME.clipboardSelectOperation();
                    mKptAdaptxtIME.setSuggestionStripShown(false);
                } else {
                    mSelectView.setText(mResources.getText(R.string.icontext_clipboard_select_off)
                            + "\n"
                            +  mResources.getText(R.string.UI_STRING_CLIPBOARD_ITEM_4_110));
                    mSelectView.setTextColor(mResources.getColor(R.color.white_color_text));
                    mKptAdaptxtIME.setSuggestionStripShown(false);
                }
                updateDrawables();
            }
                break;
            case R.id.clip_copy: {
                if (view.isFocusable()) {
                    mKptAdaptxtIME.updateQuickAccessSuggestions();
                    mKptAdaptxtIME.clipboardCopy();
                    mSelectionON = false;
                    updateDrawables();
                }
            }
                break;
            // A tap moves one step and passes false; the same calls with true come only from a
            // long hold in handleMessage.
            case R.id.clip_left: {
                mKptAdaptxtIME.clipboardLeft(false);
                updateDrawables();

            }
                break;

            case R.id.clip_right: {
                mKptAdaptxtIME.clipboardRight(false);
                updateDrawables();
            }
                break;
            case R.id.clip_up: {
                mKptAdaptxtIME.updateQuickAccessSuggestions();
                mKptAdaptxtIME.clipboardUp();
            }
                break;
            case R.id.clip_down: {
                mKptAdaptxtIME.updateQuickAccessSuggestions();
                mKptAdaptxtIME.clipboardDown();
            }
                break;
        }

    }

    /**
     * Vibration and key sound are independent, and each runs only if its preference was on at the
     * last showClipboard.
     */
    private void performHapticfeedback() {
        if (mVibratePref) {
            mVibratorService.vibrate(vibrate_generic);
        }
        if (mSoundPref) {
            mAudioManager
                    .playSoundEffect(AudioManager.FX_KEYPRESS_DELETE,
                            FX_VOLUME);
        }
    }

    /**
     * Marks the panel hidden even when the view or IME is missing, but changes the views only when
     * both are present. It shows the keyboard again and, if the input view is shown, restores the
     * suggestion strip unless the IME reports getIsHideCV.
     */
    public void hideClipboard() {
        isHidden = true;
        if (mKptAdaptxtIME != null && mClipboardView != null) {
            mClipboardView.setVisibility(View.GONE);
            mKptAdaptxtIME.mInputView.setVisibility(View.VISIBLE);
            mSelectionON = false;
            mKptAdaptxtIME.updateSpaceKeyHighlight();
            if(mKptAdaptxtIME.isInputViewShown()){
                if(!mKptAdaptxtIME.getIsHideCV()){
                    mKptAdaptxtIME.setSuggestionStripShown(true);
                } else{
                    mKptAdaptxtIME.setSuggestionStripShown(false);
                }

            }

            mKptAdaptxtIME.isComputeInsetsDoneOnce = false;
        }
    }

    public void setKPTAdaptxtIME(KPTAdaptxtIME kptAdaptxtIME) {
        mKptAdaptxtIME = kptAdaptxtIME;
    }

    /**
     * The layout whose child ids the panel looks up; it must be set before showClipboard.
     */
    public void setView(LinearLayout clipboardView) {
        mClipboardView = clipboardView;
    }

    public void setCandidateViewContainer(
            KPTAdaptxtActivityCandidateViewContainer candidateViewContainer) {
    }

    /**
     * Returning true consumes the long press, so Android does not also deliver onClick on release.
     * Without that, a long press on select would select all and then toggle selection off again.
     */
    @Override
    public boolean onLongClick(View view) {
        boolean handled = false;
        switch (view.getId()) {
            case R.id.clip_cut:
            case R.id.clip_up:
            case R.id.clip_copy:
            case R.id.clip_down:
            case R.id.clip_paste:
                // These keys treat a long press as one more tap.
                view.performClick();
                handled = true;
                break;
            case R.id.clip_select: {
                mKptAdaptxtIME.clipboardSelectAll();
                mSelectionON = true;
                updateDrawables();

            }
            handled = true;
            break;
            // Long-press delete calls the IME's long-press path at once, while the touch repeat
            // started on finger down keeps deleting until release. The select label is reset to
            // off here, but the icons are not refreshed.
            case R.id.clip_delete: {
                mKptAdaptxtIME.handleDeleteOnLongPress(true);
                mSelectView.setText(mResources.getText(R.string.icontext_clipboard_select_off)
                        + "\n"
                        + mResources.getText(R.string.UI_STRING_CLIPBOARD_ITEM_4_110));
                mSelectView.setTextColor(mResources.getColor(R.color.white_color_text));
                mSelectionON = false;
                handled = true;
                break;
            }
            // Consumed so that releasing after a hold does not add one more single-step move from
            // onClick.
            case R.id.clip_left:
            case R.id.clip_right:
                // Repeated moves are driven by the touch handler
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Feeds every event to the fling detector first, then starts or stops a repeat loop for a held
     * delete or arrow key. ACTION_DOWN schedules the first repeat after REPEAT_START_DELAY, and
     * ACTION_UP or ACTION_CANCEL cancels it. Move events are ignored, so sliding off a key keeps
     * the repeat going until the finger lifts.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // If the detector reports the event handled, no repeat is started or stopped for it;
        // onFling here always returns false.
        if(mGestureDetector.onTouchEvent(event))
            return true;
        int action = event.getAction();
        if (view.getId() == R.id.clip_delete) {
            if (action == MotionEvent.ACTION_DOWN) {
                Message msg = mHandler.obtainMessage(MSG_DELETE);
                mHandler.sendMessageDelayed(msg,
                        REPEAT_START_DELAY);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // This clears every pending repeat kind, so lifting any key stops all of them.
                // mRepeatCount is reset for the next hold.
                removeMessages();
                mRepeatCount = 0;
            }
        } else if (view.getId() == R.id.clip_left) {
            if (action == MotionEvent.ACTION_DOWN) {
                Message msg = mHandler.obtainMessage(MSG_LEFT);
                mHandler.sendMessageDelayed(msg,
                        REPEAT_START_DELAY);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeMessages();
                mRepeatCount = 0;
            }
        } else if (view.getId() == R.id.clip_right) {

            if (action == MotionEvent.ACTION_DOWN) {
                Message msg = mHandler.obtainMessage(MSG_RIGHT);
                mHandler.sendMessageDelayed(msg,
                        REPEAT_START_DELAY);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeMessages();
                mRepeatCount = 0;
            }
        }else if (view.getId() == R.id.clip_up) {
            if (action == MotionEvent.ACTION_DOWN) {
                Message msg = mHandler.obtainMessage(MSG_UP);
                mHandler.sendMessageDelayed(msg,
                        REPEAT_START_DELAY);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Up and down repeats don't read mRepeatCount, so there is no reset here.
                removeMessages();
            }
        } else if (view.getId() == R.id.clip_down) {
            if (action == MotionEvent.ACTION_DOWN) {
                Message msg = mHandler.obtainMessage(MSG_DOWN);
                mHandler.sendMessageDelayed(msg,
                        REPEAT_START_DELAY);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeMessages();
            }
        }
        // The views' own click and long-click listeners still receive the touch.
        return false;
    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * this object and runs the repeats there. A loop continues only because each handled message
     * re-posts its own code.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LEFT:

                    // mRepeatCount counts repeats since the last release. The first repeat fires 500 ms
                    // after the press and then every 100 ms, so runs with mRepeatCount 0 to 5 (500 to
                    // 1000 ms) pass false, and from 1100 ms on the call passes true.
                    if (mRepeatCount > LONGPRESS_REPEATS) {
                        mKptAdaptxtIME.clipboardLeft(true);
                    } else {
                        mKptAdaptxtIME.clipboardLeft(false);
                    }
                    msg = obtainMessage(msg.what);
                    sendMessageDelayed(msg, REPEAT_INTERVAL);
                    mRepeatCount++;
                    updateDrawables();
                    break;

                // Same timing and threshold as left, sharing the same mRepeatCount.
                case MSG_RIGHT:

                    if (mRepeatCount > LONGPRESS_REPEATS) {
                        mKptAdaptxtIME.clipboardRight(true);
                    } else {
                        mKptAdaptxtIME.clipboardRight(false);
                    }
                    msg = obtainMessage(msg.what);
                    sendMessageDelayed(msg, REPEAT_INTERVAL);
                    mRepeatCount++;
                    updateDrawables();
                    break;

                // Delete posts its next run before deleting and does not refresh icons; it uses
                // the same count threshold as left.
                case MSG_DELETE:
                    msg = obtainMessage(msg.what);
                    sendMessageDelayed(msg, REPEAT_INTERVAL);

                    if (mRepeatCount > LONGPRESS_REPEATS) {
                        mKptAdaptxtIME.clipboardDelete(true);
                    } else {
                        mKptAdaptxtIME.clipboardDelete(false);
                    }
                    mRepeatCount++;
                    break;

                // Up and down repeat every 100 ms at a constant rate, with no count or threshold.
                case MSG_UP:
                    msg = obtainMessage(msg.what);
                    sendMessageDelayed(msg, REPEAT_INTERVAL);
                    mKptAdaptxtIME.clipboardUp();
                    break;
                case MSG_DOWN:
                    msg = obtainMessage(msg.what);
                    sendMessageDelayed(msg, REPEAT_INTERVAL);
                    mKptAdaptxtIME.clipboardDown();
                    break;

            }
        }
    };

    /**
     * Syncs the panel with selection mode and the IME. The select label and color come from
     * mSelectionON and mIsEnableSelection, the paste icon and focusability from
     * isClipBoardHasText, and copy and cut from isAnySelectedText. onClick's isFocusable checks
     * read this result, so it must run after any action that changes the clipboard or the
     * selection.
     */
    private void updateDrawables() {
        if(mSelectionON){
            mSelectView.setText(mResources.getText(R.string.icontext_clipboard_select_on)
                    + "\n"
                    + mResources.getText(R.string.UI_STRING_CLIPBOARD_ITEM_4_110));
            mSelectView.setTextColor(mResources.getColor(R.color.green_color_text));
        }else{
            mSelectView.setText(mResources.getText(R.string.icontext_clipboard_select_off)
                    + "\n"
                    + mResources.getText(R.string.UI_STRING_CLIPBOARD_ITEM_4_110));
            if(mIsEnableSelection){
                mSelectView.setTextColor(mResources.getColor(R.color.white_color_text));
            }else {
                mSelectView.setTextColor(Color.DKGRAY);
            }
        }

        // Example: with an empty clipboard and a word selected, paste shows disabled while copy
        // and cut show enabled.
        if (!mKptAdaptxtIME.isClipBoardHasText() ) {
            mPasteView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.clipboard_paste_dis,0,0);
            mPasteView.setFocusable(false);
            }
            else {
            mPasteView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.clipboard_paste,0,0);
            mPasteView.setFocusable(true);
        }
        if (!mKptAdaptxtIME.isAnySelectedText() ) {
            mCopyView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.clipboard_copy_dis,0,0);
            mCutView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.clipboard_cut_dis,0,0);
            mCutView.setFocusable(false);
            mCopyView.setFocusable(false);
        }else {
            mCopyView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.clipboard_copy,0,0);
            mCutView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.clipboard_cut,0,0);
            mCutView.setFocusable(true);
            mCopyView.setFocusable(true);
        }
        // This runs last so it overrides the icons chosen above. In a password field, copy, cut
        // and paste always show disabled and are made non-clickable.
        if (mKptAdaptxtIME.isPasswordField()) {
            mCopyView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.clipboard_copy_dis,0,0);
            mCopyView.setClickable(false);
            mCutView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.clipboard_cut_dis,0,0);
            mCutView.setClickable(false);
            mPasteView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.clipboard_paste_dis,0,0);
            mPasteView.setClickable(false);
        }

    }
    /**
     * Removing pending messages of all five codes ends every repeat loop, whichever key started
     * it.
     */
    public void removeMessages() {
        mHandler.removeMessages(MSG_DOWN);
        mHandler.removeMessages(MSG_UP);
        mHandler.removeMessages(MSG_DELETE);
        mHandler.removeMessages(MSG_RIGHT);
        mHandler.removeMessages(MSG_LEFT);

    }
    /**
     * Treats a fast, long swipe along either axis as a close gesture.
     */
    class CloseGestureDetector extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent me1, MotionEvent me2,
                               float velocityX, float velocityY)
        {
            // Both axes compare velocity in pixels per second against 0.6 of the keyboard width,
            // while distance is checked against half the width or half the height. With a 1080 by
            // 600 keyboard, a swipe closes the panel when horizontal speed exceeds 648 and travel
            // exceeds 540, or when vertical speed exceeds 648 and travel exceeds 300. The
            // horizontal test runs first.
            int swipeThreshold = (int)(mKptAdaptxtIME.mInputView.getWidth()*0.6);
            int travelX = mKptAdaptxtIME.mInputView.getWidth()/2;
            int travelY = mKptAdaptxtIME.mInputView.getHeight()/2;
            float deltaX = me2.getX()-me1.getX();
            float deltaY = me2.getY() - me1.getY();
            if (Math.abs(velocityX) > swipeThreshold &&
                    Math.abs(deltaX) > travelX) {
                // A long, fast horizontal swipe closes this screen.
                try {
                    hideClipboard();
                    // After closing, a live selection keeps the suggestion strip hidden,
                    // overriding what hideClipboard may just have shown.
                    if(mKptAdaptxtIME.isAnySelectedText()){
                            mKptAdaptxtIME.setSuggestionStripShown(false);
                    }

                } catch (Exception e1) {

                }
            }else if (Math.abs(velocityY) > swipeThreshold &&
                    Math.abs(deltaY) > travelY) {
                try {
                    hideClipboard();
                    if(mKptAdaptxtIME.isAnySelectedText()){
                        mKptAdaptxtIME.setSuggestionStripShown(false);
                    }

                } catch (Exception e1) {

                }
            }  return false;
        }

    }

}
