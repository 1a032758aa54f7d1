/*
 * Carries a text buffer to learn plus options, stages, range, language and a file path; the
 * constructor sets only the buffer and its size, so the other getters return 0 or null unless
 * written from outside this class.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * A text for the engine to learn, with the learning options.
 */
public class KPTParamLearning extends KPTParamBase {
	private int mOptionsLearning;
	private int mStageInputBuffer;
	private int mRangeInputBuffer;
	private String mBuffer;
	private int mBufferSize;
	private int mLanguage;
	private int mStageExternalBuffer;
	private String mFilePath;

	/**
	 * Learns the first size characters of buffer.
	 */
	public KPTParamLearning(int usageCount, String buffer, int size) {
		super(usageCount);
		mBuffer = buffer;
		// The size is stored as given and not checked against the buffer's length: "hello" with
		// size 3 keeps both values unchanged.
		mBufferSize = size;
	}

	public int getOptionsLearning() {
		return mOptionsLearning;
	}

	public int getStageInputBuffer() {
		return mStageInputBuffer;
	}

	public int getRangeInputBuffer() {
		return mRangeInputBuffer;
	}

	public String getBuffer() {
		return mBuffer;
	}

	public int getBufferSize() {
		return mBufferSize;
	}

	public int getLanguage() {
		return mLanguage;
	}

	public int getStageExternalBuffer() {
		return mStageExternalBuffer;
	}

	public String getFilePath() {
		return mFilePath;
	}
}
