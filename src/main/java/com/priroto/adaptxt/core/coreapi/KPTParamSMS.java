/*
 * Receives the SMS conversion array and its count through separate setters, so the count is not
 * derived from the array and the two can differ.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * SMS conversion pairs the engine offers.
 */
public class KPTParamSMS extends KPTParamBase {
	private KPTSMSConversion[] mSMSConversions;
	private int mNumConversions;

	public KPTParamSMS(int usageCount) {
		super(usageCount);
	}

	public void setSMSConversions(KPTSMSConversion[] conversions) {
		mSMSConversions = conversions;
	}

	public void setNumConversions(int count) {
		mNumConversions = count;
	}
}
