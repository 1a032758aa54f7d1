/*
 * A seven-page help tutorial screen that shows one image, title, description and "(n/7)" counter
 * per page. mHintCount is the single page index shared by every handler. Arrow clicks and
 * horizontal swipes change that index, then call flowOFRightArrow or flowOFLeftArrow. Those
 * methods reload the page content, set the arrows' enabled and pressed state, and slide the page
 * in from the matching side. D-pad keys move focus among the left arrow, cancel and the right
 * arrow. The activity finishes on cancel, on back, or when its window loses focus, and populateUI
 * must run from onCreate first because every handler uses the views and detector it assigns.
 */
package com.priroto.adaptxt.lipi.settings;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priroto.adaptxt.lipi.R;

public class KPTHelpTutorial extends Activity implements View.OnClickListener {

	/**
	 * A fling counts only if it moves more than 60 pixels horizontally, drifts no more than 125
	 * pixels vertically, and has a horizontal speed above 100 pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_MAX_OFF_PATH = 125;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	private static final String ADAPTXT_HELP_PATH = "http://www.vendor.example/beta/faq_smartphone.html";

	private LinearLayout page;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private ImageView mTitleImage;
	private TextView mSubTitle;
	private TextView mDialogTitle;
	private TextView mTutorTitle;
	private TextView mTutorDescription;
	/**
	 * The 1-based current page. Every handler keeps it within 1..maxHint, and the flow methods
	 * choose what to show by switching on it.
	 */
	int mHintCount=1;
	private int maxHint=7;
	private GestureDetector gestureDetector;
	/**
	 * The fling handler sets this before calling a flow method, so that arrow is not drawn
	 * pressed. Each flow method resets it to false when it finishes.
	 */
	private boolean onFling;
	private RelativeLayout bodyMain;
	private RelativeLayout mainFooter;
	private ScrollView mTutorDescriptionScrollView;

	View.OnTouchListener gestureListener;
	private Button cancelButton;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}

	private void populateUI() {

		// Setting the layout

		Window window = getWindow();
		// requestFeature must come before setContentView, or the platform throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.help_tutorialpage);

		page = (LinearLayout) findViewById(R.id.page);

		mDialogTitle = (TextView) findViewById(R.id.help_title);
		mSubTitle = (TextView) findViewById(R.id.help_sub_title);
		mTutorTitle = (TextView) findViewById(R.id.tutor_title);

		mTitleImage = (ImageView) findViewById(R.id.help_body_image);
		mainFooter = (RelativeLayout) findViewById(R.id.help_main_footer);


		mTutorDescription = (TextView) findViewById(R.id.tutor_description);		
		// The description can scroll on its own and also sits inside mTutorDescriptionScrollView,
		// which the flow methods scroll back to the top.
		mTutorDescription.setMovementMethod(new ScrollingMovementMethod());

		mTutorDescriptionScrollView = (ScrollView) findViewById(R.id.tutor_description_scrollview);

		mDialogTitle.setText(R.string.UI_STRING_TUTORIAL_HEADER_1_300);

		// The detector sends fling callbacks to TutGestureDetector, which changes mHintCount and
		// calls a flow method.
		gestureDetector = new GestureDetector(new TutGestureDetector());

		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		leftArrow = (ImageView) findViewById(R.id.help_left_arrow_button);
		cancelButton = (Button) findViewById(R.id.help_cancel_button);
		rightArrow = (ImageView) findViewById(R.id.help_right_arrow_button);
		leftArrow.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		rightArrow.setOnClickListener(this);

		// On a fresh activity this is always true because the field starts at 1. It sets up page 1
		// like case 1 of flowOFRightArrow but without the slide animation, with the left arrow
		// disabled.
		if(mHintCount==1){
			leftArrow.setEnabled(false);
			leftArrow.setPressed(false);
			rightArrow.setEnabled(true);
			rightArrow.setPressed(false);
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.location_based_suggestions));
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_1_300);
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_1_300);
			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");
		}

		Configuration config = this.getResources().getConfiguration();
		// With hardware keys present, initial focus goes to the right arrow, so the D-pad handling
		// in onKeyDown starts from a known view.
		if (config.keyboard != Configuration.KEYBOARD_NOKEYS){
			mTutorTitle.setFocusable(false);
			rightArrow.requestFocus();
			rightArrow.setFocusable(true);
		}

	}

	/**
	 * Returns View.NO_ID when neither arrow nor cancel has focus, which sends onKeyDown to its default
	 * branch.
	 */
	private int currentFocusedViewId() {
		if (leftArrow.isFocused()) {
			return leftArrow.getId();
		} else if (rightArrow.isFocused()) {
			return rightArrow.getId();
		} else if (cancelButton.isFocused()) {
			return cancelButton.getId();
		}
		return View.NO_ID;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity but does not return. The key still goes through the switch
		// below, and with nothing focused it reaches super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		boolean value = true;

		int viewid = currentFocusedViewId();

		switch (viewid) {
		// From the left arrow, D-pad right moves focus to cancel. Both arrows become unfocusable,
		// so focus can leave cancel only through the cases below, and the highlight is drawn by
		// hand with a background resource.
		case R.id.help_left_arrow_button:
			if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				leftArrow.setFocusable(false);
				rightArrow.setFocusable(false);
				leftArrow.setBackgroundResource(0);
				cancelButton.setFocusable(true);
				cancelButton.requestFocus();
				cancelButton.setBackgroundResource(R.drawable.list_selector_background_pressed);
			}
			break;

		case R.id.help_cancel_button:
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// On page 1 the left arrow is disabled, so focus stays on cancel.
				if (mHintCount!=1) {
					cancelButton.setFocusable(false);
					cancelButton.setBackgroundResource(0);
					cancelButton.setBackgroundColor(Color.GRAY);
					leftArrow.setFocusable(true);
					leftArrow.requestFocus();
					leftArrow.setBackgroundResource(R.drawable.list_selector_background_pressed);
					rightArrow.setBackgroundResource(0);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// From cancel, right goes to the right arrow except on the last page.
				if(mHintCount!= maxHint) {
					cancelButton.setFocusable(false);
					cancelButton.setBackgroundResource(0);
					cancelButton.setBackgroundColor(Color.GRAY);
					rightArrow.setFocusable(true);
					rightArrow.requestFocus();
					rightArrow.setBackgroundResource(R.drawable.list_selector_background_pressed);
					leftArrow.setBackgroundResource(0);
				}
				break;
			}
			break;

		case R.id.help_right_arrow_button:
			if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				leftArrow.setFocusable(false);
				rightArrow.setFocusable(false);
				rightArrow.setBackgroundResource(0);
				cancelButton.setFocusable(true);
				cancelButton.requestFocus();
				cancelButton.setBackgroundResource(R.drawable.list_selector_background_pressed);
			}
			break;
		// Keys are passed to the default handling only when no button has focus. Otherwise value
		// stays true, so every key is consumed, even ones that change nothing.
		default: value = super.onKeyDown(keyCode, event);
		}
		return value;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		populateUI();

	}

	/**
	 * Shows the page that mHintCount now names after a forward move, since the caller has already
	 * incremented it. For example, a click on page 6 raises the count to 7, disables the right
	 * arrow, and draws case 7 sliding in from the right.
	 */
	private void flowOFRightArrow() 
	{
		Animation inFromRight = AnimationUtils.loadAnimation(this,R.anim.in_from_right);
		// 500 ms replaces whatever duration the animation resource declares.
		inFromRight.setDuration(500);
		mTitleImage.setVisibility(View.VISIBLE);
		// The posted scroll runs after this method returns, so it resets the position for the new
		// description set below, not the old one.
		mTutorDescriptionScrollView.post(new Runnable() {
	        @Override
	        public void run() {
	        	mTutorDescriptionScrollView.scrollTo(0, 0);
	        }
	    });
		
		if(mHintCount==1){
			leftArrow.setEnabled(false);
			leftArrow.setPressed(false);
		}else{
			leftArrow.setEnabled(true);
			leftArrow.setPressed(false);
		}
		// On the last page the right arrow is disabled. Otherwise it is shown pressed after a
		// button move but not after a fling.
		if(mHintCount==maxHint){
			rightArrow.setPressed(false);
			rightArrow.setEnabled(false);
			page.clearAnimation();

		}else if(!onFling){
			rightArrow.setEnabled(true);
			rightArrow.setPressed(true);
		}
		// Each case fills the same four views and starts the slide animation; only the resources
		// differ. The counter reads "(3/7)" on page 3, and an index outside 1..7 would change only
		// the arrow state.
		switch(mHintCount)
		{
		case 1: 
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.location_based_suggestions));
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_1_300);
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_1_300);
			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");
			page.startAnimation(inFromRight);
			break;
		case 2:
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.application_based_suggestion));
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_2_300);
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_2_300);
			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");

			page.startAnimation(inFromRight);
			break;

		case 3:
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.dismiss_key));
			mTutorTitle.setText(R.string.UI_STRING_SETTINGS_ITEM_1_300);
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_3_300);
			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");

			page.startAnimation(inFromRight);
			break;
		case 4:
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.keyboard_custumisation));
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_4_300);
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_4_300);
			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");

			page.startAnimation(inFromRight);

			break;
		case 5:
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_5_300);
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.atr));
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_5_300);
			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");

			page.startAnimation(inFromRight);

			break;
		case 6:
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_6_300);
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.gesture_shortcuts));
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_6_300);
			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");

			page.startAnimation(inFromRight);

			break; 
		case 7:
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_7_300);
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.twelve_key));
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_7_300);
			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");

			page.startAnimation(inFromRight);

			break;

		}
		// Cleared so the next button-driven move gets the pressed highlight again.
		onFling = false;
	}        

	/**
	 * Shows the page that mHintCount names after a backward move, sliding it in from the left. The
	 * right arrow is re-enabled on every call, because any page reached by moving back is below
	 * maxHint.
	 */
	private void flowOFLeftArrow() {

		Animation inFromLeft = AnimationUtils.loadAnimation(this,R.anim.in_from_left);
		inFromLeft.setDuration(500);

		mTitleImage.setVisibility(View.VISIBLE);
		rightArrow.setEnabled(true);
		rightArrow.setPressed(false);
		if(mHintCount==1){
			leftArrow.setEnabled(false);
			leftArrow.setPressed(false);
		}else{
			// After a fling the left arrow is left as it was, without the pressed look.
			if(!onFling){
				leftArrow.setEnabled(true);
				leftArrow.setPressed(true);
			}
		}
		mTutorDescriptionScrollView.post(new Runnable() {
	        @Override
	        public void run() {
	        	mTutorDescriptionScrollView.scrollTo(0, 0);
	        }
	    });
		switch(mHintCount)
		{

		case 1: 
			mTutorTitle.setText(R.string.UI_STRING_MENU_ITEM_7_300);
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.location_based_suggestions));
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_1_300);
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_1_300);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");
			mTutorTitle.scrollTo(0, 0);
			page.startAnimation(inFromLeft);
			break;
		case 2:
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.application_based_suggestion));
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_2_300);
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_2_300);
			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");
			page.startAnimation(inFromLeft);
			break;

		case 3:
			mTutorTitle.setText(R.string.UI_STRING_SETTINGS_ITEM_1_300);
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.dismiss_key));
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_3_300);
			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");

			page.startAnimation(inFromLeft);
			break;
		case 4:
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_4_300);
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.keyboard_custumisation));
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_4_300);

			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");

			page.startAnimation(inFromLeft);
			break;

		case 5:
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_5_300);
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.atr));
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_5_300);

			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");


			page.startAnimation(inFromLeft);
			break;
		case 6:
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_6_300);
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.gesture_shortcuts));
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_6_300);

			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");
			page.startAnimation(inFromLeft);
			break;

		case 7:
			mTutorTitle.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_7_300);
			mTitleImage.setImageDrawable(getResources().getDrawable(R.drawable.twelve_key));
			mTutorDescription.setText(R.string.UI_STRING_TUTORIAL_DIALOG_HEADER_DESC_7_300);

			mTutorTitle.scrollTo(0, 0);
			mSubTitle.setText("(" + mHintCount + "/" + maxHint +")");
			page.startAnimation(inFromLeft);
			break;

		}
		// Cleared for the same reason as in flowOFRightArrow.
		onFling = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Any loss of window focus, for example to another activity or an overlay, ends the
		// tutorial instead of leaving it in the background.
		if (!hasFocus) {
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_left_arrow_button:
			// The bound keeps the index at 1 or above. If a click arrives at the bound, the flow
			// method still runs, redrawing the same page and replaying its animation.
			if(mHintCount>1) {
				--mHintCount;
			}
			flowOFLeftArrow();
			break;

		case R.id.help_cancel_button:
			this.finish();
			break;

		case R.id.help_right_arrow_button:
			// The same bound check applies at maxHint, and the right flow still runs and redraws
			// the page.
			if(mHintCount<maxHint) {
				++mHintCount;
			}
			flowOFRightArrow();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumed also reach the detector here.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * An inner class, so it reads and writes mHintCount and onFling directly.
	 */
	class TutGestureDetector extends GestureDetector.SimpleOnGestureListener {



		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Drags that drift more than 125 pixels vertically are treated as scrolling, not
				// page swipes, and are ignored.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// This is set before the direction checks. If neither direction qualifies, it
				// stays true until the next flow call, which then skips one pressed highlight.
				onFling = true;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Unlike the button path, a swipe at the bound calls no flow method, so
					// nothing is redrawn.
					if(mHintCount < maxHint)
					{
						++mHintCount;
						flowOFRightArrow();
					}


				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					// Finger moving right means the previous page, guarded at page 1.
					if(mHintCount > 1)
					{
						--mHintCount;
						flowOFLeftArrow();
					}
				}


			} catch (Exception e) {
			}
			// Always false, so dispatchTouchEvent reports the fling as unhandled even when the
			// page changed, and exceptions inside are swallowed with the same result.
			return false;
		}
	}
	@Override
	protected void onDestroy() {
		// Only delegates, and all state lives in the views and fields above.
		super.onDestroy();
	}
}
