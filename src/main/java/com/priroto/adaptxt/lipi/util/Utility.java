package com.priroto.adaptxt.lipi.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Helpers shared by the screens and services.
 */
public class Utility {

	/**
	 * The font of the given asset path, e.g. fonts/name.ttf.
	 */
	public static Typeface getTypeface(String assetPath, Context context) {
		return Typeface.createFromAsset(context.getAssets(), assetPath);
	}
}
