/*
 * Holds the suggestion bar preview. initViews finds the strip, candidate view, expand label and
 * dividers and applies theme backgrounds. updateCandidateBar recolours the strip and switches the
 * expand control between a font glyph and a drawable. setTheme must come before initViews, and
 * initViews before updateCandidateBar.
 */
package com.priroto.adaptxt.lipi.customisation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.view.KPTAdaptxtTheme;

public class KPTAdaptxtActivityCandidateViewContainer extends LinearLayout
		implements View.OnTouchListener {


	private KPTAdaptxtActivityCandidateView mCandidates;
	private ImageView mDeletewordDivider;
	private View mSuggestStrip;
	private ImageView mdividerxml = null;
	private KPTAdaptxtTheme mTheme;
	private TextView mSuggestionBarExpand;


	public KPTAdaptxtActivityCandidateViewContainer(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public void initViews() {

		// Child lookups and the strip background run only on the first call; the divider
		// backgrounds below are reapplied on every call.
		if (mCandidates == null) {

			mSuggestStrip = findViewById(R.id.suggest_strip);
			mCandidates = (KPTAdaptxtActivityCandidateView) findViewById(R.id.candidates);
			mSuggestionBarExpand = (TextView) findViewById(R.id.candidate_expand_suggestions);
			mSuggestionBarExpand.setClickable(false);
			mDeletewordDivider = (ImageView) findViewById(R.id.delete_word_divider);

			mdividerxml = (ImageView) findViewById(R.id.xmldivider);

			mSuggestStrip.setBackgroundDrawable(mTheme.getResources()
					.getDrawable(mTheme.mCandidateSuggBG));
			mDeletewordDivider.setBackgroundDrawable(mTheme.getResources()
					.getDrawable(mTheme.mCandidateSuggDivider));

		}

		mdividerxml.setBackgroundDrawable(mTheme.getResources().getDrawable(
				mTheme.mCandidateSuggDivider));

		mDeletewordDivider.setBackgroundDrawable(mTheme.getResources()
				.getDrawable(mTheme.mCandidateSuggDivider));

	}


	public void setTheme(KPTAdaptxtTheme theme) {
		mTheme = theme;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so touches are never consumed here.
		return false;
	}

	public int getDeleteIconWidth() {
		return (int) getResources().getDimension(
				R.dimen.draw_space_key_arrows);
	}

	public int getSuggestionBarExpandWidth() {
		// Returns 0 until initViews has found the label.
		return mSuggestionBarExpand != null ? mSuggestionBarExpand.getWidth()
				: 0;
	}


	public void updateCandidateBar() {
		// Only custom or in-progress themes change the strip: custom color index 5, unless it is
		// -1, which falls back to the theme background drawable. Other themes keep the background
		// set in initViews.
		if (mTheme.isCustomizationInProgress
				|| mTheme.getCurrentThemeType() == -1) {
			if (mTheme.mCustomThemeColors[5] != -1)
				mSuggestStrip.setBackgroundColor(mTheme.mCustomThemeColors[5]);
			else
				mSuggestStrip.setBackgroundDrawable(mTheme.getResources()
						.getDrawable(mTheme.mCandidateSuggBG));
		}
		changeExpandIcon(mTheme.getCurrentThemeType());
	}

	public void changeExpandIcon(int themeMode) {
		// In custom mode the control shows text in the custom font and the index 4 color with no
		// background; otherwise it shows a drawable and clears the text.
		if (mTheme.isCustomizationInProgress || themeMode == -1) {
			mSuggestionBarExpand
					.setTypeface(mTheme.getCustomFontTypeface());
			mSuggestionBarExpand.setBackgroundDrawable(null);
			mSuggestionBarExpand
					.setTextColor(mTheme.mCustomThemeColors[4]);
			mSuggestionBarExpand.setText(getResources().getString(
					R.string.icontext_suggestion_shrink));
		} else {
			mSuggestionBarExpand
					.setBackgroundResource(R.drawable.kpt_all_sug_open);
			mSuggestionBarExpand.setText(null);
		}
	}

}
