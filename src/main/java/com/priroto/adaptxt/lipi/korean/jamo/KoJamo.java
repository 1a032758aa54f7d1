package com.priroto.adaptxt.lipi.korean.jamo;

/**
 * One jamo on the composition stack: its lead, vowel or tail index and its type
 * (1 = consonant, 2 = vowel).
 */
public class KoJamo {

    private int mChar;

    private int mType;

    public KoJamo(int ch, int type) {
        mChar = ch;
        mType = type;
    }

    public int getChar() {
        return mChar;
    }

    public int getType() {
        return mType;
    }
}
