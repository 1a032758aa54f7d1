/*
 * A Drawable that previews a key style for the customisation gallery. It paints the given
 * background over a fixed gallery-sized area and writes the sample characters "Q" and "1" on it in
 * the chosen font.
 */
package com.priroto.adaptxt.lipi.customisation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.util.Utility;
import com.priroto.adaptxt.lipi.view.KPTAdaptxtTheme;

public class KPTDrawableCanvas extends Drawable {

	private Paint mPaint;
	private Bitmap mCanvasBitmap;
	private Drawable mBackgroundDrawable;
	private final int WIDTH;
	private final int HEIGHT;

	public KPTDrawableCanvas(Context context, Drawable backgroundDrawable,
			String currentSelectedFont) {

		mBackgroundDrawable = backgroundDrawable;

		Typeface tf;
		// The default font name maps to Typeface.DEFAULT; any other name is loaded from the
		// "fonts/" path through Utility.getTypeface.
		if (currentSelectedFont.equals(KPTAdaptxtTheme.DEFAULT_FONT))
			tf = Typeface.DEFAULT;
		else
			tf = Utility.getTypeface("fonts/" + currentSelectedFont, context);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(context.getResources().getDimension(
				R.dimen.key_shape_text_size));
		mPaint.setTypeface(tf);
		mPaint.setColor(Color.RED);

		// Fixed at construction from gallery dimensions, not from the bounds the drawable is later
		// given.
		WIDTH = (int) context.getResources().getDimension(
				R.dimen.customization_gallery_width);
		HEIGHT = (int) context.getResources().getDimension(
				R.dimen.customization_gallery_height);
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void draw(Canvas canvas) {

		if (mCanvasBitmap == null) {
			int width = Math.max(1, WIDTH);
			int height = Math.max(1, HEIGHT);

			mCanvasBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		}

		mBackgroundDrawable.setBounds(0, 0, WIDTH, HEIGHT);
		mBackgroundDrawable.draw(canvas);
		// Text positions are fractions of the gallery size; at 200 by 100 pixels, "Q" sits at
		// (80,80) and "1" above it at (80,30).
		canvas.drawText("Q", (float) (WIDTH * .4), (float) (HEIGHT * 0.8),
				mPaint);
		canvas.drawText("1", (float) (WIDTH * .4), (float) (HEIGHT * 0.3),
				mPaint);
	}
}
