package com.priroto.adaptxt.lipi.database;

/**
 * One row of the themes table. A theme built on another theme names it as its base; a base theme
 * has -1. A custom theme also keeps its colours (";"-joined, -1 for a colour it leaves to its
 * base), its background pictures ("landscape;portrait"), its background choice and its key
 * transparency (-1 for none).
 */
public class KPTThemeItem {

	private final int mBaseId;
	private final String mColors;
	private final String mBGPaths;
	private final int mBGPref;
	private final int mTransparency;

	public KPTThemeItem(int baseId) {
		this(baseId, null, null, -1, -1);
	}

	public KPTThemeItem(int baseId, String colors, String bgPaths, int bgPref, int transparency) {
		mBaseId = baseId;
		mColors = colors;
		mBGPaths = bgPaths;
		mBGPref = bgPref;
		mTransparency = transparency;
	}

	public int getBaseId() {
		return mBaseId;
	}

	public String getColors() {
		return mColors;
	}

	public String getBGPaths() {
		return mBGPaths;
	}

	public int getBGPref() {
		return mBGPref;
	}

	public int getTransparency() {
		return mTransparency;
	}
}
