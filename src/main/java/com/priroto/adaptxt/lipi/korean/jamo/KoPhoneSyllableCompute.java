package com.priroto.adaptxt.lipi.korean.jamo;

import android.annotation.SuppressLint;

import java.util.Stack;

/**
 * This class takes in jamo arrangements as an input and returns Korean syllables as an output.
 *
 */
public class KoPhoneSyllableCompute {
    private static final String TAG = "KoSyllableCompute";
    private boolean bClosingConsonant, bDoubleConsonant, bOpeningConsonant, bNewConsonant, mAddedDoubleConsonant, bPrevDoubleConsonant;
    private boolean bReplace, mCheckDoubleConsonant;
    private int mDoubleConsonantChar;
    public int mLead = -1, mVowel = -1, mTail = -1;
    public int mPrevLead = -1, mPrevVowel = -1, mPrevTail = -1;
    private char mCurrKoreanChar, mPrevKoreanChar;
    private KoJamoContainer mPhoneContainer;
    public boolean mbSky = false;
    public boolean mbChunjiin = false;
    public boolean mbNaratguel = false;

    public KoPhoneSyllableCompute() {
        mPhoneContainer = KoJamoContainer.getInstance();
    }

    private static boolean isValidVowel(char unicode) {
        int vowel = unicode - 4449;
        return vowel >= 0 && vowel < 21;
    }

    /** Returns true if unicode is within lead region of Korean unicode */
    private static boolean isValidLead(char unicode) {
        int lead = unicode - 4352;
        return lead >= 0 && lead < 19;
    }

    /** Returns true if unicode is within tail region of Korean unicode */
    private static boolean isValidTail(char unicode) {
        int tail = unicode - 4519;
        return tail >= 0 && tail < 28;
    }

    private boolean isLVSeries(char vowel) {
        boolean vRet = false;
        vRet = isValidVowel(vowel);
        if (vRet) {
            vRet = false;
            Stack<KoJamo> stack = mPhoneContainer.getStack();
            KoJamo js = stack.peek();
            int leadType = js.getType();
            if (leadType == 1) {
                mLead = js.getIndex();
                vRet = true;
            }
        }
        return vRet;
    }

    private boolean checkLVSeries() {
        boolean vRet = false;
        Stack<KoJamo> stack = mPhoneContainer.getStack();
        int len = stack.size();
        if (len == 2) {
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);
            vRet = (v1.getType() == 2) && (l.getType() == 1);
        }
        return vRet;
    }

    private boolean isLVVSeries() {
        boolean vRet = false;
        Stack<KoJamo> stack = mPhoneContainer.getStack();
        if (stack.size() == 3) {
            KoJamo v2 = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);
            vRet = (v2.getType() == 2) && (v1.getType() == 2) && (l.getType() == 1);
        }
        return vRet;
    }

    private boolean isLVTSeries() {
        boolean vRet = false;
        Stack<KoJamo> stack = mPhoneContainer.getStack();
        if (stack.size() == 3) {
            KoJamo t = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);
            vRet = (t.getType() == 1) && (v1.getType() == 2) && (l.getType() == 1);
        }
        return vRet;
    }

    private boolean isLVVTSeries() {
        boolean vRet = false;
        Stack<KoJamo> stack = mPhoneContainer.getStack();
        if (stack.size() == 4) {
            KoJamo t = stack.get(3);
            KoJamo v2 = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);
            vRet = (t.getType() == 1) && (v2.getType() == 2) && (v1.getType() == 2)
                    && (l.getType() == 1);
        }
        return vRet;
    }

    private boolean isLVVVSeries() {
        boolean vRet = false;
        Stack<KoJamo> stack = mPhoneContainer.getStack();
        if (stack.size() == 4) {
            KoJamo v3 = stack.get(3);
            KoJamo v2 = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);

            vRet = (v3.getType() == 2) && (v2.getType() == 2) && (v1.getType() == 2)
                    && (l.getType() == 1);
        }
        return vRet;
    }


    private boolean isLVVVTSeries() {
        boolean vRet = false;
        Stack<KoJamo> stack = mPhoneContainer.getStack();
        if (stack.size() == 5) {
            KoJamo t = stack.get(4);
            KoJamo v3 = stack.get(3);
            KoJamo v2 = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);
            vRet = (t.getType() == 1) && (v3.getType() == 2) && (v2.getType() == 2)
                    && (v1.getType() == 2) && (l.getType() == 1);
        }
        return vRet;
    }

    private boolean isLVTTSeries() {
        boolean vRet = false;
        Stack<KoJamo> stack = mPhoneContainer.getStack();
        if (stack.size() == 4) {
            KoJamo dc = stack.get(3);
            KoJamo t = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);
            vRet = (dc.getType() == 1) && (t.getType() == 1) && (v1.getType() == 2)
                    && (l.getType() == 1);
        }
        return vRet;
    }


    private boolean isLVVTTSeries() {
        boolean vRet = false;
        Stack<KoJamo> stack = mPhoneContainer.getStack();
        if (stack.size() == 5) {
            KoJamo dc = stack.get(4);
            KoJamo t = stack.get(3);
            KoJamo v2 = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);

            vRet = (dc.getType() == 1) && (t.getType() == 1) && (v2.getType() == 2)
                    && (v1.getType() == 2) && (l.getType() == 1);
        }
        return vRet;
    }

    private boolean isLVVVTTSeries() {
        boolean vRet = false;
        Stack<KoJamo> stack = mPhoneContainer.getStack();
        if (stack.size() == 6) {
            KoJamo dc = stack.get(5);
            KoJamo t = stack.get(4);
            KoJamo v3 = stack.get(3);
            KoJamo v2 = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);

            vRet = (dc.getType() == 1) && (t.getType() == 1) && (v3.getType() == 2)
                    && (v2.getType() == 2) && (v1.getType() == 2) && (l.getType() == 1);
        }
        return vRet;
    }

    /**
     * Combines two Korean vowels to form a double vowel
     */
    private static char getDoubleVowel(int ch1, char ch2) {
        char result = '\0';
        for (int i = 0; i < KoConstants.PHONE_VOWEL_COMB_LIST.length; i++) {
            if ((KoConstants.PHONE_VOWEL_COMB_LIST[i][0] == ch1)
                    && (KoConstants.PHONE_VOWEL_COMB_LIST[i][1] == ch2)) {
                result = KoConstants.PHONE_DOUBLE_VOWEL_LIST[i];
                break;
            }
        }
        return result;
    }

    /**
     * Combines two Korean consonants to form a double consonant.
     * Returns '\0' if the first consonant can start a combination but the pair does not match,
     * and '\u0001' if the first consonant starts no combination at all.
     */
    private static char getDoubleConsonant(int ch1, char ch2) {
        char result = '\0';
        boolean bFirstMatched = false;
        for (int i = 0; i < KoConstants.CONSONANT_COMB_LIST.length; i++) {
            if (KoConstants.CONSONANT_COMB_LIST[i][0] == ch1) {
                bFirstMatched = true;
                if (KoConstants.CONSONANT_COMB_LIST[i][1] == ch2) {
                    result = KoConstants.DOUBLE_CONSONANT_LIST[i];
                    return result;
                }
            }
        }
        if (bFirstMatched)
            result = '\0';
        else
            result = '\u0001';
        return result;
    }

    /**
     * Returns Korean jamo code.
     **/
    private char getJamoCode(char ch, char[][] map) {
        char result = '\0';
        int length = map.length;
        int pos = -1;
        for (int i = 0; i < length; i++) {
            if (map[i][1] == ch) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            result = map[pos][0];

        }
        return result;

    }

    /**
     * Returns Korean jamo letter.
     **/
    private char getJamoLetter(char ch, char[][] map) {
        char result = '\0';

        int left = 0;
        int right = map.length - 1;
        int middle = 0;
        boolean bMatch = false;
        int pos = -1;
        while (!bMatch) {
            if (left <= right) {
                middle = (left + right) / 2;
                if (map[middle][0] == ch) {
                    bMatch = true;
                    pos = middle;
                    break;
                } else if (ch < map[middle][0])
                    right = middle - 1;
                else
                    left = middle + 1;
            } else {
                bMatch = true;
                break;
            }
        }

        if (bMatch) {
            if (pos != -1)
                result = map[pos][1];
        }

        return result;

    }

    /**
     * Adds one jamo to the syllable being composed and returns a feedback code for the editor.
     */
    @SuppressLint("ParserError")

    public int computeKoreanSyllable(int ch) {
        int vowel;
        char unicode = getJamoCode((char) ch,
                KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);// Get unicode
        int charIndex;
        int vRet = 1;
        char doubleJamo;
        KoJamo firstTail;
        if (mPhoneContainer.length() == 0)
            addFirstKoreanChar(unicode, ch);// First character

        /*
     * When a consonant is provided as an input, treat it as a lead consonant.
     * This behavior is changed to treat it as a tail consonant if lead
     * consonant is provided after specific consonant.
     */
        else if (mPhoneContainer.length() == 1) {
            if (isValidVowel(unicode)) { // Vowel
                if (isLVSeries(unicode)) {

                    vowel = unicode - 4449;
                    mPhoneContainer.push(vowel, 2);
                    hangulSyllableConstruction(mLead, vowel, 0); // LV
                    // series
                    vRet = 2;
                } else {

                    doubleJamo = getDoubleVowel(mVowel, (char) ch);
                    if (doubleJamo == '\0') {
                        dissolveJamo();
                        addFirstVowel(unicode, ch);

                    } else {
                        unicode = getJamoCode(doubleJamo,
                                KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                        vowel = unicode - 4449;
                        mPhoneContainer.push(vowel, 2);
                        mVowel = vowel;
                        mCurrKoreanChar = doubleJamo;
                        vRet = 2;
                    }

                }

            } else { // Consonant
                dissolveJamo();
                addFirstConsonant(unicode, ch);
            }
        } else if (mPhoneContainer.length() == 2) {
            // Previous input was a closing consonant
            if (bClosingConsonant) {
                bClosingConsonant = false;
                if (!isValidVowel(unicode)) {
                    if (ch == 12599 || ch == 12616 || ch == 12610) {
                        retrieveLeadVowelTail();
                        addTail(ch);
                        return 3;
                    } else {
                        dissolveJamo();
                        addFirstConsonant(unicode, ch);
                    }
                    return 1;
                }
            }
            if (isValidVowel(unicode)) { // lead consonant + vowel
                doubleJamo = getDoubleVowel(mVowel, (char) ch);
                if (doubleJamo == '\0') {
                    dissolveJamo();
                    addFirstVowel(unicode, ch);
                } else {
                    unicode = getJamoCode(doubleJamo,
                            KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                    vowel = unicode - 4449;
                    mPhoneContainer.push(vowel, 2);

                    if (mLead != -1) {
                        hangulSyllableConstruction(mLead, vowel, 0); // LVV
                        // series
                    } else {

                        mVowel = vowel;
                        mCurrKoreanChar = doubleJamo;

                    }
                    vRet = 2;
                }
            } else {// Tail consonant
                if (ch == 12600 || ch == 12611 || ch == 12617) { // ㄸㅃㅉ

                    saveLeadVowelTail();
                    bClosingConsonant = true;
                    addFirstConsonant(unicode, ch);
                    vRet = 5;
                } else {

                    if (checkLVSeries()) {
                        addTail(ch); // TAIL series
                        vRet = 2;
                    } else {
                        dissolveJamo();
                        addFirstKoreanChar(unicode, ch);

                    }

                }

            }
        } else if (mPhoneContainer.length() == 3) {
            if (isLVVSeries()) { // LVV series
                // Previous input was a closing consonant
                if (bClosingConsonant) {
                    bClosingConsonant = false;
                    if (!isValidVowel(unicode)) {
                        if (ch == 12599 || ch == 12616 || ch == 12610) {
                            retrieveLeadVowelTail();
                            addTail(ch);
                            return 3;
                        } else {
                            dissolveJamo();

                            addFirstConsonant(unicode, ch);
                        }
                        return 1;
                    }
                }
                if (isValidVowel(unicode)) {
                    doubleJamo = getDoubleVowel(mVowel, (char) ch);
                    if (doubleJamo != '\0') {
                        unicode = getJamoCode(doubleJamo,
                                KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                        vowel = unicode - 4449;
                        mPhoneContainer.push(vowel, 2);
                        if (mLead != -1) {
                            hangulSyllableConstruction(mLead, vowel, 0); // LVV
                            // series
                        } else {

                            mVowel = vowel;
                            mCurrKoreanChar = doubleJamo;

                        }
                        vRet = 2;
                    } else {
                        dissolveJamo();
                        addFirstVowel(unicode, ch);

                    }

                } else {
                    if (ch == 12600 || ch == 12611 || ch == 12617) { // ㄸㅃㅉ

                        saveLeadVowelTail();
                        bClosingConsonant = true;
                        addFirstConsonant(unicode, ch);
                        vRet = 5;
                    } else {
                        addTail(ch); // TAIL series
                        vRet = 2;
                    }
                }

            } else if (isLVTSeries()) {
                // Previous input is a closing consonant
                // Add the next vowel
                if (bClosingConsonant) {
                    bClosingConsonant = false;

                    // For the vowel input, combine with closing consonant and
                    // add vowel
                    if (isValidVowel(unicode)) {
                        // Dissolve jamo and retrieve only lead consonant
                        mPrevLead = mLead;
                        dissolveJamo();

                        // Push the consonant back
                        mPhoneContainer.push(mPrevLead, 1);
                        mLead = mPrevLead;

                        // Push current jamo, the vowel
                        vowel = unicode - 4449;
                        mPhoneContainer.push(vowel, 2);

                        // Update with new Korean character
                        hangulSyllableConstruction(mLead, vowel, 0); // LVV
                        // series
                        vRet = 2;
                    } else { // For consonant input, treat it as lead consonant

                        dissolveJamo();
                        addFirstConsonant(unicode, ch);
                    }
                } else {
                    if (isValidVowel(unicode)) { // vowel
                        // Dissolve consonant and make Korean syllable
                        breakAndMakeKoreanSyllable(unicode);
                    } else { // Double tail consonant


                        if (bDoubleConsonant || bOpeningConsonant
                                || bNewConsonant) {
                            retrieveLeadVowelTail();
                        }
                        doubleJamo = getDoubleConsonant(mTail, (char) ch);
                        // Matched
                        if ((doubleJamo != '\0') && (doubleJamo != '\u0001')) {
                            mAddedDoubleConsonant = true;
                            mDoubleConsonantChar = ch;
                            addTail(doubleJamo);
                            if (bDoubleConsonant) {
                                if (bPrevDoubleConsonant)
                                    return 2;
                                else {
                                    bPrevDoubleConsonant = true;
                                    return 3;
                                }
                            } else if (bOpeningConsonant || bNewConsonant) {
                                bOpeningConsonant = false;
                                bNewConsonant = false;
                                return 3;
                            } else
                                return 2;
                        } else if (doubleJamo == '\u0001') {
                            dissolveJamo();
                            addFirstKoreanChar(unicode, ch);
                        }

                        else {
                            bPrevDoubleConsonant = false;
                            if (mbSky && !bDoubleConsonant
                                    && (ch == 12599 || ch == 12609 || ch == 12615)) {// tail + ㄷ/ㅁ/ㅇ
                                bDoubleConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 4;
                            } else if (mbSky && mAddedDoubleConsonant
                                    && (ch == 12618 || ch == 12619
                                    || ch == 12615 || ch == 12614
                                    || ch == 12611 || ch == 12600)) {
                                bDoubleConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbSky && bDoubleConsonant
                                    && (ch == 12617 || ch == 12594)) {
                                mAddedDoubleConsonant = false;
                                bDoubleConsonant = true;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;

                            }
                            // for double consonant + any other consonant
                            else if (mbSky && bDoubleConsonant) {
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;

                            } else if (mbChunjiin && bDoubleConsonant && ch == 12615) {
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            }
                            else if (mbChunjiin
                                    && (ch == 12613 || ch == 12615 || ch == 12599)
                                    && !bOpeningConsonant && !bNewConsonant) {// tail
                                // + ㅅ/ㅇ/ㄷ
                                bDoubleConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 4;
                            }
                            else if (mbChunjiin && mAddedDoubleConsonant
                                    && (ch == 12622 || ch == 12618 || ch == 12619)) {
                                bNewConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbChunjiin && bNewConsonant
                                    && (ch == 12614 || ch == 12617 || ch == 12594)) {
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbChunjiin
                                    && (ch == 12594
                                    || ch == 12600
                                    || ch == 12611
                                    || ch == 12614
                                    || ch == 12617 || ch == 12622)) {
                                bOpeningConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbChunjiin
                                    && bOpeningConsonant
                                    && (ch == 12613 || ch == 12599)) {
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbChunjiin && bDoubleConsonant
                                    && (ch == 12620 || ch == 12609)) {
                                mAddedDoubleConsonant = false;
                                dissolveJamo();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbNaratguel && !bDoubleConsonant
                                    && (ch == 12613 || ch == 12615)) {
                                mAddedDoubleConsonant = false;
                                bDoubleConsonant = true;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 4;
                            } else if (mbNaratguel && !mCheckDoubleConsonant
                                    && ch == 12619) {
                                bNewConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbNaratguel && !mCheckDoubleConsonant
                                    && ch == 12596) {
                                mAddedDoubleConsonant = false;
                                mCheckDoubleConsonant = true;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                if (bReplace) {
                                    bReplace = false;
                                    return 2;
                                }
                                return 5;
                            } else if (mbNaratguel && mCheckDoubleConsonant
                                    && ch == 12599) {
                                bDoubleConsonant = true;
                                mCheckDoubleConsonant = false;
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbNaratguel
                                    && bDoubleConsonant
                                    && (ch == 12618 || ch == 12613 || ch == 12600)) {
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                if (ch == 12618 && !bReplace)
                                    return 5;
                                return 2;
                            } else if (mbNaratguel
                                    && mAddedDoubleConsonant
                                    && (ch == 12594 || ch == 12600
                                    || ch == 12611 || ch == 12614
                                    || ch == 12617 || ch == 12616 || ch == 12615)) {
                                bDoubleConsonant = true;
                                bReplace = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbNaratguel
                                    && bDoubleConsonant
                                    && (ch == 12622 || ch == 12620
                                    || ch == 12615 || ch == 12596
                                    || ch == 12617 || ch == 12599
                                    || ch == 12616 || ch == 12614)) {
                                bReplace = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;

                            } else if (mbNaratguel && bDoubleConsonant) {
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else {
                                dissolveJamo();

                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                mAddedDoubleConsonant = false;

                            }
                        }
                    }// if (isValidVowel(unicode))
                } // if (bClosingConsonant)
            }

            else {

                dissolveJamo();
                addFirstKoreanChar(unicode, ch);

            }
        } else if (mPhoneContainer.length() == 4) {
            if (isLVVTSeries()) { // LVVTSeries
                // Previous input was a closing consonant
                // Add the next vowel
                if (bClosingConsonant) {
                    bClosingConsonant = false;
                    // For the vowel input, combine with closing consonant and
                    // add vowel
                    if (isValidVowel(unicode)) {
                        // Dissolve jamo and retrieve only lead consonant
                        mPrevLead = mLead;
                        dissolveJamo();
                        // Push the consonant back
                        mPhoneContainer.push(mPrevLead, 1);
                        mLead = mPrevLead;
                        // Push current jamo, the vowel

                        vowel = unicode - 4449;
                        mPhoneContainer.push(vowel, 2);
                        // Update with new Korean character
                        hangulSyllableConstruction(mLead, vowel, 0); // LVV
                        // series
                        vRet = 2;
                    } else {// For consonant input, treat it as lead consonant

                        dissolveJamo();
                        addFirstConsonant(unicode, ch);
                    }
                } else {
                    if (isValidVowel(unicode)) { // vowel

                        // Dissolve consonant and make Korean syllable
                        breakAndMakeKoreanSyllable(unicode);

                    } else { // Double tail consonant

                        if (bDoubleConsonant || bOpeningConsonant
                                || bNewConsonant) {
                            retrieveLeadVowelTail();
                        }
                        doubleJamo = getDoubleConsonant(mTail, (char) ch);
                        // Matched
                        if ((doubleJamo != '\0') && (doubleJamo != '\u0001')) {
                            mAddedDoubleConsonant = true;
                            mDoubleConsonantChar = ch;
                            addTail(doubleJamo);
                            if (bDoubleConsonant) {
                                if (bPrevDoubleConsonant)
                                    return 2;
                                else {
                                    bPrevDoubleConsonant = true;
                                    return 3;
                                }
                            } else if (bOpeningConsonant || bNewConsonant) {
                                bOpeningConsonant = false;
                                bNewConsonant = false;
                                return 3;
                            } else
                                return 2;
                        } else if (doubleJamo == '\u0001') {
                            dissolveJamo();
                            addFirstKoreanChar(unicode, ch);
                        }

                        else {
                            bPrevDoubleConsonant = false;
                            if (mbSky && !bDoubleConsonant
                                    && (ch == 12599 || ch == 12609 || ch == 12615)) {// tail + ㄷ/ㅁ/ㅇ
                                bDoubleConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 4;
                            }
                            else if (mbSky && mAddedDoubleConsonant
                                    && (ch == 12618 || ch == 12619
                                    || ch == 12615 || ch == 12614
                                    || ch == 12611 || ch == 12600)) {
                                bDoubleConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            }
                            else if (mbSky && bDoubleConsonant
                                    && (ch == 12617 || ch == 12594)) {
                                mAddedDoubleConsonant = false;
                                bDoubleConsonant = true;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;

                            }
                            // for double consonant + any other consonant
                            else if (mbSky && bDoubleConsonant) {
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;

                            } else if (mbChunjiin && bDoubleConsonant && ch == 12615) {// double consonant + ㅇ
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            }
                            else if (mbChunjiin
                                    && (ch == 12613 || ch == 12615 || ch == 12599)
                                    && !bOpeningConsonant && !bNewConsonant) {// tail
                                // + ㅅ/ㅇ/ㄷ
                                bDoubleConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 4;
                            }
                            else if (mbChunjiin
                                    && mAddedDoubleConsonant
                                    && (ch == 12622 || ch == 12618 || ch == 12619)) {
                                bNewConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbChunjiin
                                    && bNewConsonant
                                    && (ch == 12614 || ch == 12617 || ch == 12594)) {
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbChunjiin
                                    && (ch == 12594 || ch == 12600 || ch == 12611 || ch == 12614 || ch == 12617 || ch == 12622)) {
                                bOpeningConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbChunjiin
                                    && bOpeningConsonant
                                    && (ch == 12613 || ch == 12599)) {
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbChunjiin && bDoubleConsonant
                                    && (ch == 12620 || ch == 12609)) {
                                mAddedDoubleConsonant = false;
                                dissolveJamo();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbNaratguel && !bDoubleConsonant
                                    && (ch == 12613 || ch == 12615)) {
                                mAddedDoubleConsonant = false;
                                bDoubleConsonant = true;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 4;
                            } else if (mbNaratguel && !mCheckDoubleConsonant
                                    && ch == 12619) {
                                bNewConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbNaratguel && !mCheckDoubleConsonant
                                    && ch == 12596) {
                                mAddedDoubleConsonant = false;
                                mCheckDoubleConsonant = true;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                if (bReplace) {
                                    bReplace = false;
                                    return 2;
                                }
                                return 5;
                            } else if (mbNaratguel && mCheckDoubleConsonant
                                    && ch == 12599) {
                                bDoubleConsonant = true;
                                mCheckDoubleConsonant = false;
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbNaratguel
                                    && bDoubleConsonant
                                    && (ch == 12618 || ch == 12613 || ch == 12600)) {
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                if (ch == 12618 && !bReplace)
                                    return 5;
                                return 2;
                            } else if (mbNaratguel
                                    && mAddedDoubleConsonant
                                    && (ch == 12594 || ch == 12600
                                    || ch == 12611 || ch == 12614
                                    || ch == 12617 || ch == 12616 || ch == 12615)) {
                                bDoubleConsonant = true;
                                bReplace = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbNaratguel
                                    && bDoubleConsonant
                                    && (ch == 12622 || ch == 12620
                                    || ch == 12615 || ch == 12596
                                    || ch == 12617 || ch == 12599
                                    || ch == 12616 || ch == 12614)) {
                                bReplace = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbNaratguel && bDoubleConsonant) {
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else {
                                dissolveJamo();

                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                mAddedDoubleConsonant = false;
                            }

                        }

                    }

                }
            }
            else if (isLVTTSeries()) {
                if ((bNewConsonant || bOpeningConsonant)
                        && isValidVowel(unicode)) {
                    mPrevLead = mLead;
                    dissolveJamo();
                    // Push the consonant back
                    mPhoneContainer.push(mPrevLead, 1);
                    mLead = mPrevLead;
                    // Push current jamo, the vowel

                    vowel = unicode - 4449;
                    mPhoneContainer.push(vowel, 2);
                    // Update with new Korean character
                    hangulSyllableConstruction(mLead, vowel, 0); // LVV
                    // series
                    vRet = 2;
                } else if ((bDoubleConsonant || mCheckDoubleConsonant)
                        && !mAddedDoubleConsonant && isValidVowel(unicode)) {
                    // Dissolve jamo and retrieve only lead consonant
                    mPrevLead = mLead;
                    dissolveJamo();
                    // Push the consonant back
                    mPhoneContainer.push(mPrevLead, 1);
                    mLead = mPrevLead;
                    // Push current jamo, the vowel

                    vowel = unicode - 4449;
                    mPhoneContainer.push(vowel, 2);
                    // Update with new Korean character
                    hangulSyllableConstruction(mLead, vowel, 0); // LVV
                    // series
                    vRet = 2;

                } else if ((bDoubleConsonant || mCheckDoubleConsonant)
                        && isValidLead(unicode)) {
                    Stack<KoJamo> stack = mPhoneContainer.getStack();
                    mPhoneContainer.pop();
                    firstTail = stack.peek();
                    charIndex = firstTail.getIndex();
                    hangulSyllableConstruction(mLead, mVowel, charIndex);
                    dissolveJamo();
                    addFirstConsonant(unicode, ch);
                } else if (mAddedDoubleConsonant && isValidVowel(unicode)) {
                    breakDoubleConsonantAndMakeKoreanSyllable(unicode);
                } else {
                    boolean wasOpeningConsonant = false;
                    if (bOpeningConsonant) {
                        wasOpeningConsonant = true;
                    }
                    dissolveJamo();
                    addFirstKoreanChar(unicode, ch);
                    if (wasOpeningConsonant) {
                        vRet = 2;
                    }
                }
            }

            else if (isLVVVSeries()) {
                // Previous input was a closing consonant
                if (bClosingConsonant) {
                    bClosingConsonant = false;
                    if (!isValidVowel(unicode)) {
                        if (ch == 12599 || ch == 12616 || ch == 12610) {
                            retrieveLeadVowelTail();
                            addTail(ch);
                            return 3;
                        } else {
                            dissolveJamo();

                            addFirstConsonant(unicode, ch);
                        }
                        return 1;
                    }
                }
                if (isValidVowel(unicode)) {
                    dissolveJamo();
                    addFirstKoreanChar(unicode, ch);
                } else {
                    if (ch == 12600 || ch == 12611 || ch == 12617) { // ㄸㅃㅉ

                        saveLeadVowelTail();
                        bClosingConsonant = true;
                        addFirstConsonant(unicode, ch);
                        vRet = 5;
                    } else {
                        addTail(ch); // TAIL series
                        vRet = 2;
                    }
                }
            }

        } else if (mPhoneContainer.length() == 5) {
            if (isLVVVTSeries()) { // LVVVTSeries
                // Previous input was a closing consonant
                // Add the next vowel
                if (bClosingConsonant) {
                    bClosingConsonant = false;
                    // For the vowel input, combine with closing consonant and
                    // add vowel
                    if (isValidVowel(unicode)) {
                        // Dissolve jamo and retrieve only lead consonant
                        mPrevLead = mLead;

                        dissolveJamo();
                        // Push the consonant back
                        mPhoneContainer.push(mPrevLead, 1);
                        mLead = mPrevLead;
                        // Push current jamo, the vowel

                        vowel = unicode - 4449;
                        mPhoneContainer.push(vowel, 2);
                        // Update with new Korean character
                        hangulSyllableConstruction(mLead, vowel, 0); // LVV
                        // series
                        vRet = 2;
                    } else {// For consonant input, treat it as lead consonant

                        dissolveJamo();
                        addFirstConsonant(unicode, ch);
                    }
                } else {
                    if (isValidVowel(unicode)) { // vowel
                        // Dissolve consonant and make Korean syllable
                        breakAndMakeKoreanSyllable(unicode);

                    } else { // Double tail consonant


                        if (bDoubleConsonant || bOpeningConsonant
                                || bNewConsonant) {
                            retrieveLeadVowelTail();
                        }
                        doubleJamo = getDoubleConsonant(mTail, (char) ch);
                        // Matched
                        if ((doubleJamo != '\0') && (doubleJamo != '\u0001')) {
                            mAddedDoubleConsonant = true;
                            mDoubleConsonantChar = ch;
                            addTail(doubleJamo);
                            if (bDoubleConsonant) {
                                if (bPrevDoubleConsonant)
                                    return 2;
                                else {
                                    bPrevDoubleConsonant = true;
                                    return 3;
                                }
                            } else if (bOpeningConsonant || bNewConsonant) {
                                bOpeningConsonant = false;
                                bNewConsonant = false;
                                return 3;
                            } else
                                return 2;
                        } else if (doubleJamo == '\u0001') {
                            dissolveJamo();
                            addFirstKoreanChar(unicode, ch);
                        } else {
                            bPrevDoubleConsonant = false;
                            if (mbSky
                                    && !bDoubleConsonant
                                    && (ch == 12599 || ch == 12609 || ch == 12615)) {// tail + ㄷ/ㅁ/ㅇ
                                bDoubleConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 4;
                            }
                            else if (mbSky && mAddedDoubleConsonant
                                    && (ch == 12618 || ch == 12619
                                    || ch == 12615 || ch == 12614
                                    || ch == 12611 || ch == 12600)) {
                                bDoubleConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            }
                            else if (mbSky && bDoubleConsonant
                                    && (ch == 12617 || ch == 12594)) {
                                mAddedDoubleConsonant = false;
                                bDoubleConsonant = true;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;

                            }
                            // for double consonant + any other consonant
                            else if (mbSky && bDoubleConsonant) {
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;

                            } else if (mbChunjiin && bDoubleConsonant && ch == 12615) {// double consonant + ㅇ
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            }
                            else if (mbChunjiin
                                    && (ch == 12613 || ch == 12615 || ch == 12599)
                                    && !bOpeningConsonant && !bNewConsonant) {// tail
                                // + ㅅ/ㅇ/ㄷ
                                bDoubleConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 4;
                            }

                            else if (mbChunjiin
                                    && mAddedDoubleConsonant
                                    && (ch == 12622 || ch == 12618 || ch == 12619)) {
                                bNewConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbChunjiin
                                    && bNewConsonant
                                    && (ch == 12614 || ch == 12617 || ch == 12594)) {
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbChunjiin
                                    && (ch == 12594 || ch == 12600 || ch == 12611 || ch == 12614 || ch == 12617 || ch == 12622)) {
                                bOpeningConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbChunjiin
                                    && bOpeningConsonant
                                    && (ch == 12613 || ch == 12599)) {
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbChunjiin && bDoubleConsonant
                                    && (ch == 12620 || ch == 12609)) {
                                mAddedDoubleConsonant = false;
                                dissolveJamo();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbNaratguel && !bDoubleConsonant
                                    && (ch == 12613 || ch == 12615)) {
                                mAddedDoubleConsonant = false;
                                bDoubleConsonant = true;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 4;
                            } else if (mbNaratguel && !mCheckDoubleConsonant
                                    && ch == 12619) {
                                bNewConsonant = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbNaratguel && !mCheckDoubleConsonant
                                    && ch == 12596) {
                                mAddedDoubleConsonant = false;
                                mCheckDoubleConsonant = true;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                if (bReplace) {
                                    bReplace = false;
                                    return 2;
                                }
                                return 5;
                            } else if (mbNaratguel && mCheckDoubleConsonant
                                    && ch == 12599) {
                                bDoubleConsonant = true;
                                mCheckDoubleConsonant = false;
                                mAddedDoubleConsonant = false;
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbNaratguel
                                    && bDoubleConsonant
                                    && (ch == 12618 || ch == 12613 || ch == 12600)) {
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                if (ch == 12618 && !bReplace)
                                    return 5;
                                return 2;
                            } else if (mbNaratguel
                                    && mAddedDoubleConsonant
                                    && (ch == 12594 || ch == 12600
                                    || ch == 12611 || ch == 12614
                                    || ch == 12617 || ch == 12616 || ch == 12615)) {
                                bDoubleConsonant = true;
                                bReplace = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else if (mbNaratguel
                                    && bDoubleConsonant
                                    && (ch == 12622 || ch == 12620
                                    || ch == 12615 || ch == 12596
                                    || ch == 12617 || ch == 12599
                                    || ch == 12616 || ch == 12614)) {
                                bReplace = true;
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 2;
                            } else if (mbNaratguel && bDoubleConsonant) {
                                mAddedDoubleConsonant = false;
                                saveLeadVowelTail();
                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                return 5;
                            } else {
                                dissolveJamo();

                                unicode = getJamoCode((char) ch,
                                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                                addFirstConsonant(unicode, ch);
                                mAddedDoubleConsonant = false;
                            }


                        }

                    }

                }
            }
            else if (isLVVTTSeries()) {
                if ((bNewConsonant || bOpeningConsonant)
                        && isValidVowel(unicode)) {
                    // Dissolve jamo and retrieve only lead consonant
                    mPrevLead = mLead;
                    dissolveJamo();
                    // Push the consonant back
                    mPhoneContainer.push(mPrevLead, 1);
                    mLead = mPrevLead;
                    // Push current jamo, the vowel

                    vowel = unicode - 4449;
                    mPhoneContainer.push(vowel, 2);
                    // Update with new Korean character
                    hangulSyllableConstruction(mLead, vowel, 0); // LVV
                    // series
                    vRet = 2;
                } else if ((bDoubleConsonant || mCheckDoubleConsonant)
                        && !mAddedDoubleConsonant && isValidVowel(unicode)) {
                    // Dissolve jamo and retrieve only lead consonant
                    mPrevLead = mLead;
                    dissolveJamo();
                    // Push the consonant back
                    mPhoneContainer.push(mPrevLead, 1);
                    mLead = mPrevLead;
                    // Push current jamo, the vowel

                    vowel = unicode - 4449;
                    mPhoneContainer.push(vowel, 2);
                    // Update with new Korean character
                    hangulSyllableConstruction(mLead, vowel, 0); // LVV
                    // series
                    vRet = 2;

                } else if ((bDoubleConsonant || mCheckDoubleConsonant)
                        && isValidLead(unicode)) {
                    Stack<KoJamo> stack = mPhoneContainer.getStack();
                    mPhoneContainer.pop();
                    firstTail = stack.peek();
                    charIndex = firstTail.getIndex();
                    hangulSyllableConstruction(mLead, mVowel, charIndex);
                    dissolveJamo();
                    addFirstConsonant(unicode, ch);
                } else if (mAddedDoubleConsonant && isValidVowel(unicode)) {
                    breakDoubleConsonantAndMakeKoreanSyllable(unicode);
                } else {
                    boolean wasOpeningConsonant = false;
                    if (bOpeningConsonant) {
                        wasOpeningConsonant = true;
                    }
                    dissolveJamo();
                    addFirstKoreanChar(unicode, ch);
                    if (wasOpeningConsonant) {
                        vRet = 2;
                    }
                }
            } else {
                dissolveJamo();
                addFirstKoreanChar(unicode, ch);
            }
        } else if (isLVVVTTSeries()) { // LVVVTTSeries
            if (isValidVowel(unicode)) {
                if ((bDoubleConsonant || mCheckDoubleConsonant)
                        && !mAddedDoubleConsonant) {
                    // Dissolve jamo and retrieve only lead consonant
                    mPrevLead = mLead;
                    dissolveJamo();
                    // Push the consonant back
                    mPhoneContainer.push(mPrevLead, 1);
                    mLead = mPrevLead;
                    // Push current jamo, the vowel
                    vowel = unicode - 4449;
                    mPhoneContainer.push(vowel, 2);
                    // Update with new Korean character
                    hangulSyllableConstruction(mLead, vowel, 0); // LVV
                    // series
                    vRet = 2;
                } else if (bNewConsonant || bOpeningConsonant) {

                    // Dissolve jamo and retrieve only lead consonant
                    mPrevLead = mLead;
                    dissolveJamo();
                    // Push the consonant back
                    mPhoneContainer.push(mPrevLead, 1);
                    mLead = mPrevLead;
                    // Push current jamo, the vowel

                    vowel = unicode - 4449;
                    mPhoneContainer.push(vowel, 2);
                    // Update with new Korean character
                    hangulSyllableConstruction(mLead, vowel, 0); // LVV
                    // series
                    vRet = 2;
                } else if ((bDoubleConsonant || mCheckDoubleConsonant)
                        && !mAddedDoubleConsonant) {


                    // Dissolve jamo and retrieve only lead consonant
                    mPrevLead = mLead;
                    dissolveJamo();
                    // Push the consonant back
                    mPhoneContainer.push(mPrevLead, 1);
                    mLead = mPrevLead;
                    // Push current jamo, the vowel

                    vowel = unicode - 4449;
                    mPhoneContainer.push(vowel, 2);
                    // Update with new Korean character
                    hangulSyllableConstruction(mLead, vowel, 0); // LVV
                    // series
                    vRet = 2;


                } else {
                    breakDoubleConsonantAndMakeKoreanSyllable(unicode);
                }
            }

            else {
                dissolveJamo();
                addFirstKoreanChar(unicode, ch);
            }
        }

        else {
            dissolveJamo();
            addFirstKoreanChar(unicode, ch);
        }

        return vRet;
    }

    public void setPhonekeyboardType(boolean bNaratguel, boolean bChunjiin,
                                     boolean bSky) {
        mbNaratguel = bNaratguel;
        mbChunjiin = bChunjiin;
        mbSky = bSky;

    }

    /** Save lead Vowel Tail to previous state */
    private void saveLeadVowelTail() {
        mPrevLead = mLead;
        mPrevVowel = mVowel;
        mPrevTail = mTail;
    }

    /** Retrieve lead Vowel Tail to current state */
    private void retrieveLeadVowelTail() {
        mLead = mPrevLead;
        mVowel = mPrevVowel;
        mTail = mPrevTail;
    }

    private void addFirstKoreanChar(char unicode, int ch) {
        mPrevKoreanChar = mCurrKoreanChar;
        if (isValidVowel(unicode)) // Vowel
            addFirstVowel(unicode, ch);

        else
            addFirstConsonant(unicode, ch);

    }

    private void addFirstVowel(char unicode, int ch) {
        int vowel;
        // Vowel
        vowel = unicode - 4449;
        mPhoneContainer.push(vowel, 2);
        mVowel = vowel;
        mCurrKoreanChar = (char) ch;
    }

    private void addFirstConsonant(char unicode, int ch) {
        int lead;
        // Lead consonant
        lead = unicode - 4352;
        mPhoneContainer.push(lead, 1);
        mLead = lead;
        mCurrKoreanChar = (char) ch;
    }

    private void addTail(int ch) {
        char unicode;
        int tail;
        // Tail consonant
        unicode = getJamoCode((char) ch, KoConstants.TAIL_JAMO_REFERENCE_MAP);
        tail = unicode - 4519;
        mPhoneContainer.push(tail, 1);
        // syllable = 0xAC00 + ((lead * 21) + vowel) * 28 + tail;
        hangulSyllableConstruction(mLead, mVowel, tail);

    }

    private void breakAndMakeKoreanSyllable(char unicode) {
        int newlead;
        char letter;
        int vowel;
        int lead;
        // Dissolve consonant and make Korean syllable
        newlead = mTail + 4519;
        vowel = unicode - 4449;
        hangulSyllableConstruction(mLead, mVowel, 0); // LV series
        letter = getJamoLetter((char) newlead, KoConstants.TAIL_JAMO_REFERENCE_MAP);
        lead = getJamoCode(letter, KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP) - 4352;
        dissolveJamo();
        // Start over
        mPrevKoreanChar = mCurrKoreanChar;
        mPhoneContainer.push(lead, 1);
        mPhoneContainer.push(vowel, 2);
        hangulSyllableConstruction(lead, vowel, 0); // LV series
    }

    private void breakDoubleConsonantAndMakeKoreanSyllable(char unicode) {
        // Dissolve Double consonant and make Korean syllable
        KoJamo firstTail;
        Stack<KoJamo> stack = mPhoneContainer.getStack();
        mPhoneContainer.pop();
        firstTail = stack.peek();
        int charIndex = firstTail.getIndex();
        hangulSyllableConstruction(mLead, mVowel, charIndex);
        char leadCode;
        int lead;
        int vowel;
        if (mAddedDoubleConsonant) {
            if (mDoubleConsonantChar != -1) {
                leadCode = getJamoCode((char) mDoubleConsonantChar,
                        KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                // Dissolve consonant and make Korean syllable
                lead = leadCode - 4352;
                vowel = unicode - 4449;
                dissolveJamo();
                // Start over
                mPrevKoreanChar = mCurrKoreanChar;
                mPhoneContainer.push(lead, 1);
                mPhoneContainer.push(vowel, 2);
                hangulSyllableConstruction(lead, vowel, 0); // LV series
            }
        }

    }

    public char getPreviousKoreanChar() {
        return mPrevKoreanChar;
    }

    public char getCurrentKoreanChar() {
        return mCurrKoreanChar;
    }

    public void dissolveJamo() {
        mPhoneContainer.clear();
        bDoubleConsonant = false;
        mAddedDoubleConsonant = false;
        mCheckDoubleConsonant = false;
        bOpeningConsonant = false;
        bNewConsonant = false;
        bClosingConsonant = false;
        bPrevDoubleConsonant = false;
        bReplace = false;
        mDoubleConsonantChar = -1;
        mLead = -1;
        mVowel = -1;
        mTail = -1;

    }

    private char hangulSyllableConstruction(int lead, int vowel, int tail) {
        char syllable;
        mPrevKoreanChar = mCurrKoreanChar;
        mLead = lead;
        mVowel = vowel;
        mTail = tail;
        syllable = (char) (vowel * 28 + tail + lead * 588 + 44032);
        mCurrKoreanChar = syllable;
        return syllable;

    }

    public int deletePhoneKoreanSyllable() {
        char letter;
        int vRet = -1;
        int charIndex;
        KoJamo topJamo;
        if (mPhoneContainer.pop()) {
            if ((!mAddedDoubleConsonant) && ((bDoubleConsonant)
                    || (bOpeningConsonant) || (bNewConsonant)
                    || (bClosingConsonant)))
                dissolveJamo();
            else {
                Stack<KoJamo> stack = mPhoneContainer.getStack();
                int len = stack.size();
                if (len == 0)
                    dissolveJamo();
                else {
                    topJamo = stack.peek();
                    if (topJamo.getType() == 2) {
                        charIndex = topJamo.getIndex();
                        if (mLead != -1) {
                            hangulSyllableConstruction(mLead, charIndex, 0);
                        } else {
                            mVowel = charIndex;
                            letter = (char) (topJamo.getIndex() + 4449);
                            mCurrKoreanChar = getJamoLetter(letter,
                                    KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                        }

                    } else if (topJamo.getType() == 1) {
                        if (len > 2) {
                            charIndex = topJamo.getIndex();
                            hangulSyllableConstruction(mLead, mVowel, charIndex);
                        } else {
                            charIndex = topJamo.getIndex();
                            letter = (char) (charIndex + 4352);
                            mCurrKoreanChar = getJamoLetter(letter,
                                    KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                            mVowel = -1;
                            mTail = -1;

                        }
                    }
                    vRet = 2;
                }
            }
        }
        return vRet;
    }

    public int deleteReplacePhoneKoreanSyllable() {
        char letter;
        KoJamo topJamo;
        int vRet = -1;
        int charIndex;
        if (mPhoneContainer.pop()) {
            Stack<KoJamo> stack = mPhoneContainer.getStack();
            int len = stack.size();
            if (len == 0)
                dissolveJamo();
            else {
                topJamo = stack.peek();
                if (topJamo.getType() == 2) {
                    charIndex = topJamo.getIndex();
                    if (mLead != -1) {
                        hangulSyllableConstruction(mLead, charIndex, 0);
                    } else {
                        mVowel = charIndex;
                        letter = (char) (topJamo.getIndex() + 4449);
                        mCurrKoreanChar = getJamoLetter(letter,
                                KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                    }
                } else if (topJamo.getType() == 1) {
                    if (len > 2) {
                        charIndex = topJamo.getIndex();
                        hangulSyllableConstruction(mLead, mVowel, charIndex);
                    } else {
                        charIndex = topJamo.getIndex();
                        letter = (char) (charIndex + 4352);
                        mCurrKoreanChar = getJamoLetter(letter,
                                KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                        mVowel = -1;
                        mTail = -1;

                    }

                }
                vRet = 2;
            }
        }
        return vRet;
    }
}
