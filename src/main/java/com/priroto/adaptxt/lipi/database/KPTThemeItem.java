package com.priroto.adaptxt.lipi.database;

/**
 * One row of the themes table. A theme built on another theme names it as its base; a base theme
 * has -1.
 */
public class KPTThemeItem {

	private final int mBaseId;

	public KPTThemeItem(int baseId) {
		mBaseId = baseId;
	}

	public int getBaseId() {
		return mBaseId;
	}
}
