package com.priroto.adaptxt.core.coreapi;

/**
 * The licence to check: key bytes or the path of a licence file.
 */
public class KPTParamLicense extends KPTParamBase {
	private byte[] mUserInfo;
	private String mFilePath;

	public KPTParamLicense(int usageCount, String filePath) {
		super(usageCount);
		mFilePath = filePath;
	}

	public byte[] getUserInfo() {
		return mUserInfo;
	}

	public String getFilePath() {
		return mFilePath;
	}
}
