/*
 * Holds a file path with its parser id, options and a location flag and id, read through getters;
 * no method here sets them, so each reads null, 0 or false unless written from outside.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * A file for the engine to learn from or unlearn.
 */
public class KPTParamLearnFromFile extends KPTParamBase {
	private String mFilePath;
	private int mParserId;
	private int mOptions;
	private boolean mIsLocationFile;
	private int mLocationId;

	public KPTParamLearnFromFile(int usageCount) {
		super(usageCount);
	}

	public String getFilePath() {
		return mFilePath;
	}

	public int getParserId() {
		return mParserId;
	}

	public int getOptions() {
		return mOptions;
	}

	public boolean getIsLocationFile() {
		return mIsLocationFile;
	}

	public int getLocationId() {
		return mLocationId;
	}
}
