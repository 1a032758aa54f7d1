/*
 * Holds the engine's language list and dictionary list as handed in; both setters keep the given
 * arrays, not copies, so a later change to the dictionary array shows through getDictList.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * Languages or dictionaries listed by the engine.
 */
public class KPTParamDictOperations extends KPTParamBase {
	private KPTLanguage[] mLangList;
	private KPTParamDictionary[] mDictList;

	public KPTParamDictOperations(int usageCount) {
		super(usageCount);
	}

	public KPTParamDictionary[] getDictList() {
		return mDictList;
	}

	public void setLangList(KPTLanguage[] langList) {
		mLangList = langList;
	}

	public void setDictList(KPTParamDictionary[] dictList) {
		mDictList = dictList;
	}
}
