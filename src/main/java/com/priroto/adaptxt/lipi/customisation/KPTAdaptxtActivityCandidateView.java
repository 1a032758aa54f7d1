/*
 * Draws a horizontal suggestion bar for a customisation preview. A ';'-separated string is split
 * into suggestions, each given an equal slice of the width, shrunk or cut with an ellipsis to fit,
 * and separated by theme dividers. When the suggestion mode is not the default, a single centred
 * mode label from a string array is drawn instead. setTheme must be called before drawing, and the
 * parent must be a KPTAdaptxtActivityCandidateViewContainer, whose height sets the baseline and
 * minimum height.
 */
package com.priroto.adaptxt.lipi.customisation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.view.KPTAdaptxtTheme;

public class KPTAdaptxtActivityCandidateView extends View {

	private String[] suggestions;
	private Paint mPaint;
	/**
	 * Static, so all instances share it and each constructor reloads it; it is indexed by
	 * mSuggestionMode.
	 */
	private static String[] mSuggModString;
	private int mColorNormal;
	private int mTotalWidth;
	private float MIN_FONT_DIPS = 14;
	private Context mContext;
	private int mThemeType = 0;
	private Rect mBgPadding;
	private int mDescent;

	private int mSuggestionMode;

	public static final int SUGGESTIONS_DEFAULT = 0;
	private KPTAdaptxtTheme mTheme;

	private Paint mModePaint;

	public KPTAdaptxtActivityCandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSuggModString = mContext.getResources().getStringArray(
				R.array.suggestion_mode_strings);

		mPaint = new Paint();
		mPaint.setColor(mColorNormal);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mContext.getResources().getDimension(
				R.dimen.primary_text_size));
		mPaint.setStrokeWidth(0);

		final float scale = getResources().getDisplayMetrics().density;
		mModePaint = new Paint();
		mModePaint.setColor(mColorNormal);
		mModePaint.setAntiAlias(true);
		mModePaint.setTextSize(MIN_FONT_DIPS * scale + 0.5f);
		mModePaint.setStrokeWidth(0);

		this.setHorizontalFadingEdgeEnabled(true);

		mPaint.setTextAlign(Paint.Align.CENTER);

		mDescent = (int) mPaint.descent();
		this.setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		scrollTo(0, getScrollY());
	}

	@Override
	public int computeHorizontalScrollRange() {
		return mTotalWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas != null) {
			super.onDraw(canvas);
		}
		// Reset on each draw and rebuilt from the laid-out slots; computeHorizontalScrollRange
		// reports it.
		mTotalWidth = 0;
		if (suggestions != null) {
			Drawable divider = mTheme.getResources().getDrawable(
					mTheme.mCandidateSuggDivider);
			final int height = ((KPTAdaptxtActivityCandidateViewContainer) getParent())
					.getHeight();
			if (mBgPadding == null) {
				mBgPadding = new Rect(0, 0, 0, 0);
				if (this.getBackground() != null) {
					this.getBackground().getPadding(mBgPadding);
				}
			}
			int x = 0;
			Paint paint = mPaint;
			// Centres the baseline vertically: with a parent height of 100, text size 40 and
			// descent 10, y is (100 + 40 - 10) / 2 = 65.
			final int y = (int) (height + mPaint.getTextSize() - mDescent) / 2;

			if (canvas != null && mSuggestionMode != SUGGESTIONS_DEFAULT) {
				int modeTextWidth = (int) mModePaint.measureText(
						mSuggModString[mSuggestionMode], 0,
						mSuggModString[mSuggestionMode].length());

				// centre the mode text horizontally
				x = x + (getWidth() - modeTextWidth);

				// With the previous step, x becomes (width - textWidth) minus half of that; for a
				// width of 400 and text 100 that is 300 - 150 = 150, leaving equal space on each
				// side.
				x = x - (getWidth() - modeTextWidth) / 2;

				paint.setColor(mColorNormal);

				String modeTextString = mSuggModString[mSuggestionMode];
				canvas.drawText(modeTextString, 0, modeTextString.length(), x,
						y, mModePaint);
				this.requestLayout();
			}

			else if (mSuggestionMode == SUGGESTIONS_DEFAULT) {
				final int count = suggestions.length;
				// Each suggestion gets an equal slice; with a width of 300 and three suggestions
				// each slot is 100 wide, with its text centred at x + 50.
				int suggswidth = getWidth() / count;
				for (int i = 0; i < count; i++) {
					CharSequence suggestion = suggestions[i];
					// Null entries are skipped without advancing x.
					if (suggestion != null) {
						updateTextColor();
						paint.setColor(mColorNormal);

						if (canvas != null) {
							String sug = fitTextSize(suggestion.toString(),
									paint, suggswidth, true);
							if (sug != null)
								suggestion = sug;
							canvas.drawText(suggestion, 0, suggestion.length(),
									x + (suggswidth / 2), y, paint);
							// Moves the origin to the end of this slot so the divider draws at 0.
							// The later translate by -x - suggswidth, with x already grown by the
							// divider width, undoes both moves and restores the original origin.
							canvas.translate(x + suggswidth, 0);

							// No divider follows the last suggestion.
							if (count == 1 || i == (count - 1)) { 
							} else {
								divider.setBounds(0, y - 100, divider
										.getIntrinsicWidth(), divider
										.getIntrinsicHeight());
								divider.draw(canvas);
								canvas.translate(divider.getIntrinsicWidth(),
										0);
								x += divider.getIntrinsicWidth(); 
							}

							canvas.translate(-x - suggswidth, 0);
						}

						x += suggswidth;
					}
				}
				mTotalWidth = x;
			}
		}
	}

	/**
	 * Resets the paint to the primary size, then shrinks it by 2 and then by 1 four times, six
	 * pixels in all, stopping at the first size that fits. If none fits, leading characters are
	 * dropped one at a time and the first '...' plus suffix that fits is returned. Null means the
	 * text fits at the size left on the paint or no suffix fits; the caller draws with that
	 * reduced size.
	 */
	public String fitTextSize(String suggestion, Paint localPaint, int width,
			boolean isFromMainCV) {
		localPaint.setTextSize(mContext.getResources().getDimension(
				R.dimen.primary_text_size));
		if (!doesItFit(suggestion, localPaint, width)) {
			localPaint.setTextSize(localPaint.getTextSize() - 2);
			if (!doesItFit(suggestion, localPaint, width)) {
				localPaint.setTextSize(localPaint.getTextSize() - 1);
				if (!doesItFit(suggestion, localPaint, width)) {
					localPaint.setTextSize(localPaint.getTextSize() - 1);
					if (!doesItFit(suggestion, localPaint, width)) {
						localPaint.setTextSize(localPaint.getTextSize() - 1);
						if (!doesItFit(suggestion, localPaint, width)) {
							localPaint.setTextSize(localPaint.getTextSize() - 1);
							if (!doesItFit(suggestion, localPaint, width)) {
								for (int i = 0; i < suggestion.length(); i++) {
									if (doesItFit("..."
											+ suggestion.substring(i),
											localPaint, width)) {
										return "..." + suggestion.substring(i);
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Text fits only if it is strictly narrower than the width less a 6-pixel margin.
	 */
	private boolean doesItFit(String suggestion, Paint paint, int width) {
		return (width - 6) > paint.measureText(suggestion, 0,
				suggestion.length());
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is at least the parent's current height.
		int finalHeight = Math.max(this.getMeasuredHeight(),
				((KPTAdaptxtActivityCandidateViewContainer) getParent())
						.getHeight());
		setMeasuredDimension(this.getMeasuredWidth(), finalHeight);

	}

	public void setTheme(KPTAdaptxtTheme theme) {
		mTheme = theme;
		mThemeType = mTheme.getCurrentThemeType();
	}

	public void updateTextColor() {

		mThemeType = mTheme.getCurrentThemeType();
		// Custom colors apply during customisation or for theme type -1, with index 4 as the text
		// color; mPaint gets this color from the caller.
		if (mTheme.isCustomizationInProgress || mThemeType == -1)
			mColorNormal = mTheme.mCustomThemeColors[4];
		else
			mColorNormal = mTheme.getResources().getColor(
					mTheme.mCandidateFontColor);
		mModePaint.setColor(mColorNormal);

	}

	public void updateFontStyle() {

		mPaint.setTypeface(mTheme.getUserSelectedFontTypeface());
		mModePaint.setTypeface(mTheme.getUserSelectedFontTypeface());

		invalidate();
	}

	public void setSuggString(String suggString) {
		// String.split drops trailing empty strings, so "a;b;" gives two suggestions.
		suggestions = suggString.split(";");
	}
}
