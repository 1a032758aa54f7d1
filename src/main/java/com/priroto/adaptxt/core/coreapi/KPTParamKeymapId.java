package com.priroto.adaptxt.core.coreapi;

/**
 * Names a keymap: the engine keeps one per language.
 */
public class KPTParamKeymapId extends KPTParamBase {
	private int mLanguageId;

	public KPTParamKeymapId(int usageCount, int languageId) {
		super(usageCount);
		mLanguageId = languageId;
	}

	public int getLanguageId() {
		return mLanguageId;
	}
}
