package com.priroto.adaptxt.core.coreapi;

/**
 * The editor's text and cursor, to bring the input manager in line with them.
 */
public class KPTParamInputCoreSync extends KPTParamBase {
	private String mPlatformText;
	private int mCursorPos;
	private boolean mLanguageChange;

	public KPTParamInputCoreSync(int usageCount) {
		super(usageCount);
	}

	public String getPlatformText() {
		return mPlatformText;
	}

	public int getCursorPos() {
		return mCursorPos;
	}

	public boolean getLanguageChange() {
		return mLanguageChange;
	}
}
