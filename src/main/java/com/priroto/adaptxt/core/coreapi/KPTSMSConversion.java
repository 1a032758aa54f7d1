package com.priroto.adaptxt.core.coreapi;

/**
 * One SMS conversion: from a source language to a target language.
 */
public class KPTSMSConversion {
	private int mSourceLangId;
	private KPTLanguage mSourceLang;
	private int mTargetLangId;
	private KPTLanguage mTargetLang;

	public void setSourceLangId(int id) {
		mSourceLangId = id;
	}

	public void setSourceLang(KPTLanguage lang) {
		mSourceLang = lang;
	}

	public void setTargetLangId(int id) {
		mTargetLangId = id;
	}

	public void setTargetLang(KPTLanguage lang) {
		mTargetLang = lang;
	}
}
