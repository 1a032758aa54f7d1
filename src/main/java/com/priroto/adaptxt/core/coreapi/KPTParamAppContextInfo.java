package com.priroto.adaptxt.core.coreapi;

/**
 * The kind of application a text comes from (1 phone, 2 mail, 4 social, 5 SMS).
 */
public class KPTParamAppContextInfo extends KPTParamBase {
	private int mAppType;

	public KPTParamAppContextInfo(int usageCount, int appType) {
		super(usageCount);
		mAppType = appType;
	}

	public int getmAppType() {
		return mAppType;
	}
}
