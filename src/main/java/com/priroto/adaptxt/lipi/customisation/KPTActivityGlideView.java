/*
 * Draws a preview of a glide trace. A fixed stroke path, laid out from the screen width, is
 * painted over a bitmap. The paint's color comes from a saved preference, the current theme or a
 * fixed fallback. The measured size copies the keyboard view, so setKeyboard must come before
 * layout, and setTheme must come before any color method for theme colors to be used.
 */
package com.priroto.adaptxt.lipi.customisation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.priroto.adaptxt.lipi.KPTAdaptxtActivityInputView;
import com.priroto.adaptxt.lipi.view.KPTAdaptxtTheme;

public class KPTActivityGlideView extends View {

	KPTAdaptxtActivityInputView mKeyboard;
	private Bitmap mCanvasBitmap;
	private Paint mPaint;
	private Path mPath;
	private Context mContext;
	private KPTAdaptxtTheme mTheme;
	private int mTracePathColor;

	public KPTActivityGlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// At construction the view has no size yet, so getWidth() and getHeight() are 0 and max
		// clamps the bitmap to 1x1, because createBitmap rejects zero sizes.
		int width = Math.max(1, getWidth());
		int height = Math.max(1, getHeight());
		mCanvasBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);

		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#2aa7e8"));
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.BEVEL);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setShadowLayer(4, 1, 3, Color.parseColor("#242424"));

		mPaint.setStrokeWidth(6);

		mPath = new Path();

		loadDefaultPath();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(mKeyboard.getMeasuredWidth(),
				mKeyboard.getMeasuredHeight());
	}

	public void setKeyboard(KPTAdaptxtActivityInputView keyboard) {
		mKeyboard = keyboard;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(mCanvasBitmap, 0, 0, mPaint);
		canvas.drawPath(mPath, mPaint);
	}

	private void loadDefaultPath() {
		mPath.reset();
		// Points scale with the display width while y values are fixed; for a width of 1080 the
		// path runs by a line from (216,50) to (540,75), then curves to (432,125) and on to
		// (864,150).
		int width = getResources().getDisplayMetrics().widthPixels;
		int x1 = (int) (width * .2);
		int x2 = (int) (width * .5);
		int x3 = (int) (width * .4);
		int x4 = (int) (width * .8);
		mPath.moveTo(x1, 50);
		mPath.lineTo(x2, 75);
		mPath.quadTo(x2, 75, x3, 125);
		mPath.quadTo(x3, 125, x4, 150);
	}

	public void setTheme(KPTAdaptxtTheme theme) {
		mTheme = theme;
	}

	public void updateTracePathColor() {
		int traceColor = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getInt("kb_cust_glide_trace_color", -1);
		// A stored -1 means no trace color was saved, so the theme decides: custom color index 1
		// for theme type -1, otherwise the secondary text color. Any exception, such as an unset
		// theme, falls back to the fixed color.
		if (traceColor != -1)
			mTracePathColor = traceColor;
		else {
			try {
				if (mTheme.getCurrentThemeType() == -1)
					mTracePathColor = mTheme.mCustomThemeColors[1];
				else
					mTracePathColor = mTheme.getResources().getColor(
							mTheme.mSecondaryTextColor);
			} catch (Exception e) {
				mTracePathColor = Color.parseColor("#2aa7e8");
			}
		}
		mPaint.setColor(mTracePathColor);
	}
	
	public int getDefaultTraceColor() {
		int traceColor;
		try {
			if (mTheme.getCurrentThemeType() == -1)
				traceColor = mTheme.mCustomThemeColors[1];
			else
				traceColor = mTheme.getResources().getColor(
						mTheme.mSecondaryTextColor);
		} catch (Exception e) {
			traceColor = Color.parseColor("#2aa7e8");
		}
		return traceColor;
	}
	
	public int getTracePathColor() {
		return mTracePathColor;
	}

	/**
	 * Unlike updateTracePathColor, this sets only the paint and leaves mTracePathColor unchanged.
	 * For -1 it also passes over a custom color of -1 in favour of the secondary text color, then
	 * invalidates to redraw.
	 */
	public void changeTracePathColor(int traceColor) {
		if (traceColor != -1)
			mPaint.setColor(traceColor);
		else {
			try {
				if (mTheme.getCurrentThemeType() == -1 && mTheme.mCustomThemeColors[1] != -1)
					mPaint.setColor(mTheme.mCustomThemeColors[1]);
				else
					mPaint.setColor(mTheme.getResources().getColor(
							mTheme.mSecondaryTextColor));
			} catch (Exception e) {
				mPaint.setColor(Color.parseColor("#2aa7e8"));
			}
		}
		invalidate();
	}
}
