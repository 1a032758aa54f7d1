/*
 * Describes one component of a package: its id, type, version and language, plus optional extra
 * dictionary details.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTPackageComponentInfo {
	/**
	 * Type codes compared with the type read from native data; the dispatcher parses extra
	 * dictionary bytes only for type 2.
	 */
	public static final int COMPONENT_TYPE_ADAPTXT_ENGINE = 1;
	public static final int COMPONENT_TYPE_DICTIONARY = 2;
	
	private int mComponentId;
	private int mComponentType;
	private int mVersion;
	private KPTLanguage mLanguage;
	/**
	 * Null unless setExtraDictionary is called; the dispatcher sets it only for dictionary
	 * components whose extra-dictionary flag byte is 1.
	 */
	private KPTParamDictionary mExtraDictionary;
	
	public KPTPackageComponentInfo(int id, int type, int version, KPTLanguage lang)
	{
		mComponentId = id;
		mComponentType = type;
		mVersion = version;
		mLanguage = lang;
	}

	public int getComponentId() {
		return mComponentId;
	}

	public int getComponentType() {
		return mComponentType;
	}	

	public KPTParamDictionary getExtraDictionary() {
		return mExtraDictionary;
	}
	
	public KPTLanguage getLanguage() {
		return mLanguage;
	}	

	public int getVersion() {
		return mVersion;
	}	
	
	public void setComponentId(int mComponentId) {
		this.mComponentId = mComponentId;
	}

	public void setComponentType(int mComponentType) {
		this.mComponentType = mComponentType;
	}

	public void setExtraDictionary(KPTParamDictionary dictionary) {
		mExtraDictionary = dictionary;
	}	
	
	public void setLanguage(KPTLanguage mLanguage) {
		this.mLanguage = mLanguage;
	}
	
	public void setVersion(int mVersion) {
		this.mVersion = mVersion;
	}
}
