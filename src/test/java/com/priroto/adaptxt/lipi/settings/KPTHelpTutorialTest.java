/*
 * Drives the help tutorial's seven pages through its arrow buttons, horizontal swipes and the
 * cancel button. After each step it reads the page counter and the title or description text. A
 * fresh activity is built before every test, so each test starts on page 1 of 7.
 */
package com.priroto.adaptxt.lipi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.priroto.adaptxt.lipi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KPTHelpTutorialTest {

    private KPTHelpTutorial mActivity;

    @Before
    public void open() {
        mActivity = Robolectric.buildActivity(KPTHelpTutorial.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down, move and up sequence over 40 ms from fromX to toX at a nearly constant y, with
     * the move at the midpoint; for example, fling(400, 100) passes through 250 and is a 300-pixel
     * leftward swipe.
     */
    private void fling(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 205, 0));
        mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 210, 0));
    }

    @Test
    public void arrowsPageThroughTheSevenPages() {
        View left = mActivity.findViewById(R.id.help_left_arrow_button);
        View right = mActivity.findViewById(R.id.help_right_arrow_button);
        assertEquals("(1/7)", text(R.id.help_sub_title));
        assertEquals(mActivity.getString(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_1_300), text(R.id.tutor_title));
        // On page 1 the left arrow is disabled, so there is no page before the first.
        assertFalse(left.isEnabled());

        right.performClick();
        assertEquals("(2/7)", text(R.id.help_sub_title));
        assertEquals(mActivity.getString(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_2_300), text(R.id.tutor_description));
        // Six more clicks from page 2 reach page 7, where the right arrow must be disabled.
        for (int i = 0; i < 6; i++) {
            right.performClick();
        }
        assertEquals("(7/7)", text(R.id.help_sub_title));
        assertEquals(mActivity.getString(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_7_300), text(R.id.tutor_title));
        assertFalse(right.isEnabled());

        left.performClick();
        assertEquals("(6/7)", text(R.id.help_sub_title));
        assertEquals(mActivity.getString(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_6_300), text(R.id.tutor_description));
        assertTrue(right.isEnabled());
    }

    @Test
    public void flingsTurnThePage() {
        // A leftward swipe moves forward a page and a rightward swipe moves back.
        fling(400, 100);
        assertEquals("(2/7)", text(R.id.help_sub_title));
        assertEquals(mActivity.getString(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_2_300), text(R.id.tutor_title));
        fling(100, 400);
        assertEquals("(1/7)", text(R.id.help_sub_title));
        // A second rightward swipe on page 1 must leave the counter at (1/7), so swiping stops at
        // the same first page as the arrow.
        fling(100, 400);
        assertEquals("(1/7)", text(R.id.help_sub_title));
    }

    @Test
    public void cancelFinishes() {
        mActivity.findViewById(R.id.help_cancel_button).performClick();
        assertTrue(mActivity.isFinishing());
    }
}
