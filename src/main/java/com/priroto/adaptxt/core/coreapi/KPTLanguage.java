/*
 * Holds a language name and a script name, fixed at construction, with a numeric id and a match
 * value that callers set afterwards; isEquals compares two instances by language and script only.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTLanguage extends KPTParamBase {	
	
	public static final int KPT_LANG_FILTERING = 0;
	public static final int KPT_LANG_LOOKUP = 1;
	private String mScript;
	private String mLanguage;
	private int mLanguageMatch;
	private int mId;
	
	/**
	 * Leaves language and script null, because their setters are private and only the
	 * three-argument constructor calls them.
	 */
	public KPTLanguage(int usageCount) {
		super(usageCount);		
	}
	
	public KPTLanguage(int usageCount, String language, String script)
	{
		super(usageCount);
		this.setLanguage(language);
		this.setScript(script);
	}

	/**
	 * @param mlanguage the mLanguage to set
	 */
	private void setLanguage(String mlanguage) {
		this.mLanguage = mlanguage;
	}

	/**
	 * @param mScript the mScript to set
	 */
	private void setScript(String mScript) {
		this.mScript = mScript;
	}

	public int getId() {
		return mId;
	}
	
	public String getLanguage() {
		return mLanguage;
	}

	public int getLanguageMatch() {
		return mLanguageMatch;
	}

	public String getScript() {
		return mScript;
	}
	
	/**
	 * Checks the language first and the script only when the languages match; only a zero
	 * compareTo result counts, so matching is exact and case-sensitive, and the id and match value
	 * are ignored.
	 */
	public Boolean isEquals(KPTLanguage langInfo){
		Boolean  isEquals = true;
		
		if (mLanguage.compareTo(langInfo.getLanguage()) != 0) {
			isEquals = false;
		} else if (mScript.compareTo(langInfo.getScript()) != 0) {
			isEquals = false;
		}
		
		return isEquals;
	}
	
	public void setId(int id){
		mId = id;
	}

	public void setLanguageMatch(int mLanguageMatch) {
		this.mLanguageMatch = mLanguageMatch;
	}
}
