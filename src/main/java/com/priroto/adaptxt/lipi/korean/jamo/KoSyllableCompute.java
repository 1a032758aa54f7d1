/*
 * Turns a stream of typed compatibility jamo into modern Hangul syllables, one syllable at a time.
 * It keeps the jamo of the syllable in progress on the KoJamoContainer stack as (index, type)
 * entries, with type 1 for consonants and 2 for vowels. computeKoreanSyllable maps each typed
 * letter to its conjoining code and picks a branch from the stack size and the lead/vowel/tail
 * pattern on the stack. It then either extends the current syllable, splits a trailing consonant
 * off into a new one, or clears the stack and starts over. Composed results go through
 * hangulSyllableConstruction, which updates the current and previous characters that callers read
 * back, and deleteKoreanSyllable walks the same stack backwards.
 */
package com.priroto.adaptxt.lipi.korean.jamo;

import android.annotation.SuppressLint;

import java.util.Stack;

/**
 *
 * Computes the Compatibility characters into Korean Syllable in Modern Hangul Characters.
 *
 */
public class KoSyllableCompute {

    private static final String TAG = "KoSyllableCompute";

    // Contains the integer range(0-18) for Lead/Cho-Sung jamo
    public int mLead = -1;

    // Contains the integer range(0-20) for Vowel/JoongSung jamo
    public int mVowel = -1;

    // Contains the integer range(0-27) for tail/JongSung jamo
    public int mTail = -1;

    /**
     * Obtained from KoJamoContainer.getInstance(). Its stack holds the jamo of the syllable being
     * composed, bottom entry first, and dissolveJamo empties it.
     */
    private KoJamoContainer mContainer;

    /**
     * Holds either a composed syllable from hangulSyllableConstruction or, while only a lone vowel
     * or consonant is pending, the typed compatibility letter itself.
     */
    private char mCurrKoreanChar;

    /**
     * Holds the value mCurrKoreanChar had before its latest update by hangulSyllableConstruction,
     * addFirstKoreanChar or a split.
     */
    private char mPrevKoreanChar;

    /**
     * Set together with mDoubleConsonantChar when a second tail consonant is merged into a double
     * tail. dissolveJamo resets it to false.
     */
    private boolean mAddedDoubleConsonant;

    /**
     * Keeps the second typed consonant of a double tail, so a following vowel can take it as its
     * lead. It is -1 after dissolveJamo.
     */
    private int mDoubleConsonantChar;

    public KoSyllableCompute() {
        mContainer = KoJamoContainer.getInstance();
    }

    /**
     * Passes conjoining vowel codes 0x1161 to 0x1175, which are indices 0-20. An unmapped letter,
     * returned as 0 by getJamoCode, gives a negative index and fails.
     */
    private static boolean isValidVowel(char unicode) {
        int vowel = unicode - 0x1161;
        if (vowel >= 0 && vowel < 21)
            return true;
        else
            return false;
    }

    /**
     * Reports whether ch occurs in the second column of map. The first column is not read.
     */
    private static boolean isDoubleConsonantNewChar(char ch, char[][] map) {
        boolean result = true;
        int length = map.length;
        int pos = -1;
        for (int i = 0; i < length; i++) {
            if (map[i][1] == ch) {
                pos = i;
                break;
            }
        }

        if (pos == -1)
            result = false;

        return result;
    }

    private static boolean isValidLead(char unicode) {
        int lead = unicode - 0x1100;
        if (lead >= 0 && lead < 19)
            return true;
        else
            return false;
    }

    /**
     * Tail codes are counted from 0x11A7, one below the first tail code, so index 0 means no tail
     * and 1-27 are real tails.
     */
    private static boolean isValidTail(char unicode) {
        int tail = unicode - 0x11A7;
        if (tail >= 0 && tail < 28)
            return true;
        else
            return false;
    }

    /**
     * Only called while the stack holds one entry. If that entry is a consonant, it records its
     * index in mLead as a side effect before returning true.
     */
    private boolean isLVSeries(char vowel) {
        boolean vRet = isValidVowel(vowel);
        if (vRet) {
            Stack<KoJamo> stack = mContainer.getStack();
            KoJamo js = stack.peek();
            int leadType = js.getType();
            if (leadType == 1) {
                mLead = js.getIndex();
                return true;
            }
        }
        return false;
    }

    /**
     * Stack patterns are read bottom (index 0) to top. This one requires exactly a lead with one
     * vowel.
     */
    private boolean checkLVSeries() {
        Stack<KoJamo> stack = mContainer.getStack();
        int len = stack.size();
        if (len == 2) {
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);
            if ((v1.getType() == 2) && (l.getType() == 1))
                return true;
        }
        return false;
    }

    /**
     * Matches a lead, a vowel, then the combined vowel, which is pushed on top of the first vowel
     * rather than replacing it.
     */
    private boolean isLVVSeries() {
        Stack<KoJamo> stack = mContainer.getStack();
        if (stack.size() == 3) {
            KoJamo v2 = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);
            if ((v2.getType() == 2) && (v1.getType() == 2) && (l.getType() == 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leads and tails share type 1, so only position separates them: lead, vowel, then tail.
     */
    private boolean isLVTSeries() {
        Stack<KoJamo> stack = mContainer.getStack();
        if (stack.size() == 3) {
            KoJamo t = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);
            if ((t.getType() == 1) && (v1.getType() == 2) && (l.getType() == 1)) {
                return true;
            }
        }
        return false;
    }

    private boolean isLVVTSeries() {
        Stack<KoJamo> stack = mContainer.getStack();
        if (stack.size() == 4) {
            KoJamo t = stack.get(3);
            KoJamo v2 = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);
            if ((t.getType() == 1) && (v2.getType() == 2) && (v1.getType() == 2) && (l.getType() == 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches a lead, a vowel, a single tail, and the combined tail pushed after it when a double
     * consonant forms.
     */
    private boolean isLVTTSeries() {
        Stack<KoJamo> stack = mContainer.getStack();
        if (stack.size() == 4) {
            KoJamo dc = stack.get(3);
            KoJamo t = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);
            if ((dc.getType() == 1) && (t.getType() == 1) && (v1.getType() == 2)
                    && (l.getType() == 1)) {
                return true;
            }
        }
        return false;
    }

    private boolean isLVVTTSeries() {
        Stack<KoJamo> stack = mContainer.getStack();
        if (stack.size() == 5) {
            KoJamo dc = stack.get(4);
            KoJamo t = stack.get(3);
            KoJamo v2 = stack.get(2);
            KoJamo v1 = stack.get(1);
            KoJamo l = stack.get(0);
            if ((dc.getType() == 1) && (t.getType() == 1) && (v2.getType() == 2)
                    && (v1.getType() == 2) && (l.getType() == 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans VOWEL_COMB_LIST for a row whose columns equal ch1 and ch2, and returns the
     * DOUBLE_VOWEL_LIST entry at the same row. Callers pass the current vowel index and the raw
     * typed letter. It returns 0 when no row matches, which callers read as no combination.
     */
    private static char getDoubleVowel(int ch1, char ch2) {
        char result = 0;
        int length = KoConstants.VOWEL_COMB_LIST.length;
        for (int i = 0; i < length; i++) {
            if (KoConstants.VOWEL_COMB_LIST[i][0] == ch1
                    && KoConstants.VOWEL_COMB_LIST[i][1] == ch2) {
                result = KoConstants.DOUBLE_VOWEL_LIST[i];
                break;
            }
        }
        return result;

    }

    /**
     * Works like getDoubleVowel but for consonants; callers pass the current tail index mTail as
     * ch1.
     */
    private static char getDoubleConsonant(int ch1, char ch2) {

        char result = 0;

        int length = KoConstants.CONSONANT_COMB_LIST.length;
        for (int i = 0; i < length; i++) {

            if (KoConstants.CONSONANT_COMB_LIST[i][0] == ch1
                    && KoConstants.CONSONANT_COMB_LIST[i][1] == ch2) {
                result = KoConstants.DOUBLE_CONSONANT_LIST[i];
                break;
            }
        }

        return result;
    }

    /**
     * Linear search of column 1 for ch, returning column 0 of the first match, or 0 if there is
     * none. With the maps used here, this turns a typed letter into its conjoining code.
     */
    private char getJamoCode(char ch, char[][] map) {
        char result = 0;

        int length = map.length;
        int pos = -1;

        for (int i = 0; i < length; i++) {
            if (map[i][1] == ch) {
                pos = i;
                break;
            }
        }

        result = pos != -1 ? map[pos][0] : result;
        return result;
    }

    /**
     * Does the reverse of getJamoCode, but by binary search on column 0, so map must be sorted
     * ascending by that column. A miss returns 0. With five rows, the first probe is row 2, then
     * row 0 or 3.
     */
    private char getJamoLetter(char ch, char[][] map) {
        char result = 0;

        int left = 0;
        int right = map.length - 1;
        int middle;

        int pos = -1;
        while (left <= right) {
            middle = (left + right) / 2;
            if (map[middle][0] == ch) {
                pos = middle;
                break;
            }

            if (ch < map[middle][0]) {
                right = middle - 1;
            } else {
                left = middle + 1;
            }
        }

        result = pos != -1 ? map[pos][1] : result;
        return result;
    }

    /**
     * Feeds one typed letter into the syllable in progress. It returns 2 when the letter merged
     * into that syllable, and 1 when a new unit began, including when a tail is split off or the
     * stack is cleared. Example: lead 0 then vowel 0 leave [lead 0, vowel 0] and output 0xAC00,
     * returning 2. A consonant mapping to tail 1 then gives 0xAC01.
     */
    @SuppressLint("ParserError")
    public int computeKoreanSyllable(int ch) {

        int v = 0;
        int consumed = 1;
        char unicode = 0;

        // unicode is 0 when ch is not in the map. Vowels are told apart from consonants only by
        // the range of this code.
        unicode = getJamoCode((char) ch, KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);

        // Empty container: start a new syllable
        if (mContainer.length() == 0) {

            addFirstKoreanChar(unicode, ch);

        } else if (mContainer.length() == 1) {

            if (isValidVowel(unicode)) {

                // With a lone consonant on the stack, the vowel joins it into a syllable with no
                // tail.
                if (isLVSeries(unicode)) {

                    v = unicode - 0x1161;
                    mContainer.push(v, 2);
                    hangulSyllableConstruction(mLead, v, 0);

                } else {

                    // With a lone vowel on the stack, only a listed vowel pair merges. Otherwise
                    // the old vowel is dropped and the new one starts over, returning 1.
                    char doubleVowel = 0;
                    doubleVowel = getDoubleVowel(mVowel, (char) ch);

                    if (doubleVowel == 0){
                        dissolveJamo();
                        addFirstVowel(unicode, ch);

                        return consumed;
                    }

                    // No lead exists here, so no syllable is composed and the current char becomes
                    // the combined vowel letter.
                    v = getJamoCode(doubleVowel, KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP) - 0x1161;
                    mContainer.push(v, 2);
                    mVowel = v;
                    mCurrKoreanChar = doubleVowel;
                }

                consumed = 2;

            } else {
                // A consonant after any one-entry stack starts a new syllable, so no cluster forms
                // in lead position.
                dissolveJamo();
                addFirstConsonant(unicode, ch);
            }

        } else if (mContainer.length() == 2) {

            if (isValidVowel(unicode)) {

                // With two entries, the top is taken as the vowel, and only a listed vowel pair
                // extends it.
                char doubleVowel = 0;
                doubleVowel = getDoubleVowel(mVowel, (char) ch);

                if (doubleVowel == 0){
                    dissolveJamo();
                    addFirstVowel(unicode, ch);

                    return consumed;
                }

                v = getJamoCode(doubleVowel, KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP) - 0x1161;
                // The first vowel stays below the combined one, so deleting can step back to it.
                mContainer.push(v, 2);
                hangulSyllableConstruction(mLead, v, 0);
                consumed = 2;

            } else {

                // These consonants cannot be a tail, so they start a new syllable
                if ((ch==12600 || ch==12611 || ch==12617) ){
                    dissolveJamo();
                    addFirstConsonant(unicode, ch);
                    return consumed;

                } else {

                        // A tail needs a lead-vowel pair underneath it. A stack of two vowels is
                        // cleared instead.
                        if (!checkLVSeries()) {
                            dissolveJamo();
                            addFirstKoreanChar(unicode, ch);

                            return consumed;
                        }
                        addTail(ch);
                    }

                    consumed = 2;
            }
        } else if (mContainer.length() == 3) {
            // Three entries are either a lead plus two vowels or lead, vowel, tail. Any other
            // pattern restarts.
            if (isLVVSeries()) {
                if (isValidVowel(unicode)) {
                    dissolveJamo();
                    addFirstVowel(unicode, ch);

                } else {

                    // In this branch, letters listed in NEW_CHAR_JAMO_DOUBLE_CONSONANT_MAP open a
                    // new syllable instead of becoming a tail.
                    if (isDoubleConsonantNewChar((char) ch,
                            KoConstants.NEW_CHAR_JAMO_DOUBLE_CONSONANT_MAP)) {

                        dissolveJamo();
                        addFirstConsonant(unicode, ch);

                    } else {
                        addTail(ch);
                        consumed = 2;
                    }

                }
            } else if (isLVTSeries()) {
                if (isValidVowel(unicode)) {
                    // A vowel after a tail takes that tail as its lead, and consumed stays 1.
                    breakAndMakeKoreanSyllable(unicode);
                } else {

                    char doubleConsonant = 0;
                    // A listed pair of the current tail and the typed consonant becomes a double
                    // tail, and the typed letter is saved for a possible later split.
                    doubleConsonant = getDoubleConsonant(mTail, (char) ch);
                    if (doubleConsonant != 0 )
                    {
                        mAddedDoubleConsonant = true;
                        mDoubleConsonantChar = ch;
                        addTail(doubleConsonant);
                        consumed = 2;

                    } else {

                        dissolveJamo();
                        unicode = getJamoCode((char) ch, KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                        addFirstConsonant(unicode, ch);
                    }
                }
            } else {
                dissolveJamo();
                addFirstKoreanChar(unicode, ch);
            }
        } else if (mContainer.length() == 4) {
            // Handles four entries the same way as the three-entry lead, vowel, tail case, but
            // with a combined vowel.
            if (isLVVTSeries()) {
                if (isValidVowel(unicode)) {
                    breakAndMakeKoreanSyllable(unicode);
                } else {
                    char doubleConsonant = 0;
                    doubleConsonant = getDoubleConsonant(mTail, (char) ch);
                    if (doubleConsonant != 0) {
                        mAddedDoubleConsonant = true;
                        mDoubleConsonantChar = ch;
                        addTail(doubleConsonant);
                        consumed = 2;
                    } else {
                        dissolveJamo();
                        unicode = getJamoCode((char) ch, KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                        addFirstConsonant(unicode, ch);
                    }
                }
            } else if (isLVTTSeries()) {
                if (isValidVowel(unicode)) {
                    // The vowel takes the second consonant of the double tail as its lead.
                    breakDoubleConsonantAndMakeKoreanSyllable(unicode);
                } else {
                    dissolveJamo();
                    addFirstKoreanChar(unicode,ch);
                }
            }
        } else if (mContainer.length() == 5) {
            if (isLVVTTSeries()) {
                if (isValidVowel(unicode)) {
                    breakDoubleConsonantAndMakeKoreanSyllable(unicode);
                } else {
                    dissolveJamo();
                    addFirstKoreanChar(unicode, ch);
                }
            }else {
                dissolveJamo();
                addFirstKoreanChar(unicode,ch);
            }
        } else {
            // With more than five entries, the stack is cleared and a new unit starts.
            dissolveJamo();
            addFirstKoreanChar(unicode,ch);
        }


        return consumed;
    }

    /**
     * Saves the current char as the previous one first, because addFirstVowel and
     * addFirstConsonant overwrite only mCurrKoreanChar.
     */
    private void addFirstKoreanChar(char unicode, int ch) {
        mPrevKoreanChar = mCurrKoreanChar;
        if (isValidVowel(unicode)) {
            addFirstVowel(unicode, ch);
        } else {
            addFirstConsonant(unicode, ch);
        }
    }

    /**
     * Pushes the vowel index as type 2 and shows the typed letter itself, since a lone vowel is
     * not a syllable.
     */
    private void addFirstVowel(char unicode, int ch) {
        int v = unicode - 0x1161;
        mContainer.push(v, 2);
        mVowel = v;
        mCurrKoreanChar = (char) ch;
    }

    /**
     * Pushes the lead index as type 1 and shows the typed letter itself.
     */
    private void addFirstConsonant(char unicode, int ch) {
        int lead = unicode - 0x1100;
        mContainer.push(lead, 1);
        mLead = lead;
        mCurrKoreanChar = (char) ch;

    }

    /**
     * Maps ch, either a typed letter or a DOUBLE_CONSONANT_LIST entry, to its tail code, pushes
     * the index and recomposes. Example: code 0x11A8 gives tail 1, so lead 0 and vowel 0 compose
     * to 0xAC01.
     */
    private void addTail(int ch) {
        char unicode = getJamoCode((char) ch, KoConstants.TAIL_JAMO_REFERENCE_MAP);
        int tail = unicode - 0x11A7;
        mContainer.push(tail, 1);
        hangulSyllableConstruction(mLead, mVowel, tail);

    }

    /**
     * Recomposes the old syllable without its tail, then turns the tail into a lead in three
     * steps: tail index to tail code, code to letter, letter to lead code. Example: mTail 1 gives
     * 0x11A8. Afterwards prev holds the tail-less syllable and current holds the new lead-vowel
     * syllable.
     */
    private void breakAndMakeKoreanSyllable(char unicode) {
        int newlead = mTail + 0x11A7;
        int vowel = unicode - 0x1161;

        hangulSyllableConstruction(mLead, mVowel, 0);

        char letter = getJamoLetter((char) newlead, KoConstants.TAIL_JAMO_REFERENCE_MAP);

        int lead = getJamoCode(letter, KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP) - 0x1100;

        // Clearing resets mLead, mVowel and mTail, so the new lead and vowel must already be held
        // in locals.
        dissolveJamo();
        mPrevKoreanChar = mCurrKoreanChar;
        mContainer.push(lead, 1);
        mContainer.push(vowel, 2);
        hangulSyllableConstruction(lead, vowel, 0);
    }

    /**
     * When a vowel follows a double tail, the old syllable keeps only its first tail. The saved
     * second consonant then leads a new syllable with the vowel.
     */
    private void breakDoubleConsonantAndMakeKoreanSyllable(char unicode) {

        int charIndex;
        Stack<KoJamo> stack = mContainer.getStack();
        // Popping before peeking makes the peek read the single tail that was pushed under the
        // combined one.
        mContainer.pop();
        KoJamo firstTail = stack.peek();
        charIndex = firstTail.getIndex();
        hangulSyllableConstruction(mLead, mVowel, charIndex);

        // Without a saved second consonant, only the tail is reduced and the vowel is not added.
        if (mAddedDoubleConsonant && mDoubleConsonantChar != -1){
            int lead;
            int vowel;
            char leadCode = getJamoCode((char) mDoubleConsonantChar, KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
            lead = leadCode - 0x1100;
            vowel = unicode - 0x1161;

            dissolveJamo();
            mPrevKoreanChar = mCurrKoreanChar;
            mContainer.push(lead, 1);
            mContainer.push(vowel, 2);
            hangulSyllableConstruction(lead, vowel, 0);
        }


    }

    public char getPreviousKoreanChar(){
        return mPrevKoreanChar;
    }

    public char getCurrentKoreanChar() {
        return mCurrKoreanChar;
    }

    /**
     * Empties the stack and resets the indices and double-tail state. mCurrKoreanChar and
     * mPrevKoreanChar keep their values.
     */
    public void dissolveJamo() {
        mContainer.clear();
        mAddedDoubleConsonant = false;
        mDoubleConsonantChar = -1;
        mLead = -1;
        mVowel = -1;
        mTail = -1;
    }

    /**
     * Uses the Unicode Hangul formula, where 588 is 21 vowels times 28 tails. Example: lead 1,
     * vowel 0, tail 0 gives 0xAC00 + 588 = 0xAE4C; the maximum, 18, 20 and 27, gives 0xD7A3. It
     * also stores the indices and moves the old current char to prev.
     */
    private char hangulSyllableConstruction(int lead, int vowel, int tail) {
        int syllable = 0;
        char ch;
        mPrevKoreanChar = mCurrKoreanChar;
        mLead = lead;
        mVowel = vowel;
        mTail = tail;
        syllable = 0xAC00 + (lead * 588) + (vowel * 28) + tail;

        ch = (char) syllable;
        mCurrKoreanChar = ch;
        return ch;
    }

    /**
     * Undoes the last jamo by popping one entry and rebuilding the current char from what remains.
     * It returns 2 if entries remain, and -1 if the stack was already empty or is now empty.
     */
    public int deleteKoreanSyllable() {
        int result = -1;
        int len;
        int charIndex;
        char letter;

        if (mContainer.pop()) {
            Stack<KoJamo> stack = mContainer.getStack();
            len = stack.size();
            if (len == 0) {
                dissolveJamo();
            } else {
                KoJamo topJamo = stack.peek();
                // With a vowel on top, it recomposes with the lead when one is known. Otherwise it
                // shows the lone vowel's letter through a reverse lookup of its code.
                if (topJamo.getType() == 2) {
                    charIndex = topJamo.getIndex();
                    if (mLead != -1) {
                        hangulSyllableConstruction(mLead, charIndex, 0);

                    } else {
                        mVowel = charIndex;
                        letter = (char) (topJamo.getIndex() + 0x1161);
                        mCurrKoreanChar = getJamoLetter(letter,
                                KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                    }

                } else if (topJamo.getType() == 1) {
                    // A consonant on top of more than two entries is a tail, so the syllable is
                    // recomposed with it. For example, popping the combined tail leaves the first
                    // tail. Otherwise only the lead is left, and its letter is shown.
                    if (len > 2) {
                        charIndex = topJamo.getIndex();
                        hangulSyllableConstruction(mLead, mVowel, charIndex);
                    } else {
                        charIndex = topJamo.getIndex();
                        letter = (char) (charIndex + 0x1100);
                        mCurrKoreanChar = getJamoLetter(letter,
                                KoConstants.LEAD_VOWEL_JAMO_REFERENCE_MAP);
                        mVowel = -1;
                        mTail = -1;
                    }
                }
                result = 2;
            }
        }
        return result;
    }


}
