package com.priroto.adaptxt.lipi.korean.jamo;

/**
 * One jamo on the composition stack: its lead, vowel or tail index and its type
 * (1 = consonant, 2 = vowel).
 */
public class KoJamo {

    private int mIndex;

    private int mType;

    public KoJamo(int index, int type) {
        mIndex = index;
        mType = type;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getType() {
        return mType;
    }
}
