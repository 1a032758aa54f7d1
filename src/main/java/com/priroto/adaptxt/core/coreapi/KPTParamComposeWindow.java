/*
 * Carries the compose window's status and language as ints; only the usage count is set here, so
 * both read 0 unless written from outside this class.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * Status and language of the compose window.
 */
public class KPTParamComposeWindow extends KPTParamBase {
	private int mComposeWindowStatus;
	private int mComposeWindowLanguage;

	public KPTParamComposeWindow(int usageCount) {
		super(usageCount);
	}

	public int getComposeWindowStatus() {
		return mComposeWindowStatus;
	}

	public int getComposeWindowLanguage() {
		return mComposeWindowLanguage;
	}
}
