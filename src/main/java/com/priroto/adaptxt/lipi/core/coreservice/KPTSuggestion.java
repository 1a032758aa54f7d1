package com.priroto.adaptxt.lipi.core.coreservice;

/**
 * KPTSuggestion class to represent a single suggestion item.
 */
public class KPTSuggestion {
    /**
     * Plain int codes, not an enum: the setter accepts any int, so a value outside 0 to 18 is kept
     * as is.
     */
    public static final int KPT_SUGGS_TYPE_EMPTY = 0;
    public static final int KPT_SUGGS_TYPE_WORD = 1;
    public static final int KPT_SUGGS_TYPE_Elision = 2;
    public static final int KPT_SUGGS_TYPE_PHRASE_TEXT = 3;
    public static final int KPT_SUGGS_TYPE_PHRASE_DELIMETER = 4;
    public static final int KPT_SUGGS_TYPE_PHRASE_PUNTUATION = 5;
    public static final int KPT_SUGGS_TYPE_PREFIX_MATCH = 6;
    public static final int KPT_SUGGS_TYPE_CONTENT = 7;
    public static final int KPT_SUGGS_TYPE_PUNCTUATION_LIST = 8;
    public static final int KPT_SUGGS_TYPE_ACRONYM_EXPANSION = 9;
    public static final int KPT_SUGGS_TYPE_ERROR_CORRECTION = 10;
    public static final int KPT_SUGGS_TYPE_SPACE_CORRECTION = 11;
    public static final int KPT_SUGGS_TYPE_SPACE_CONTRACTION = 12;
    public static final int KPT_SUGGS_TYPE_NEXT_LETTER = 13;
    public static final int KPT_SUGGS_TYPE_TABLE_LOOKUP = 14;
    public static final int KPT_SUGGS_TYPE_REVERT_CORRECTION = 15;
    public static final int KPT_SUGGS_TYPE_COMPOSITION = 16;
    public static final int KPT_SUGGS_TYPE_VOICE = 17;
    /**
     * Same value 17 as KPT_SUGGS_TYPE_VOICE, so a stored type cannot tell the two apart, and both
     * cannot be case labels in one switch.
     */
    public static final int KPT_SUGGS_TYPE_AUTO_CORRECTION = 17;
    public static final int KPT_SUGGS_TYPE_ATR = 18;

    /**
     * Defaults to 0 until set, which is also the first index position.
     */
    private int mSuggestionId;
    /**
     * Defaults to 0, the KPT_SUGGS_TYPE_EMPTY code, when no type is set.
     */
    private int mSuggestionType;
    /**
     * Stays null until set, so getsuggestionString can return null.
     */
    private String mSuggestionString = null;
    /**
     * Set on its own, not derived from mSuggestionString; changing the string leaves this value
     * unchanged.
     */
    private int mSuggestionLength;

    private boolean mIsPersonalDictWord = false;

    /**
     * Set suggestion id
     *
     * @param suggestionId Could be index position of the suggestion in suggestion list
     */
    public void setsuggestionId(int suggestionId) {
        this.mSuggestionId = suggestionId;
    }

    /**
     * Set type of suggestion item
     *
     * @param suggestionType one of the KPT_SUGGS_TYPE_* values
     */
    public void setsuggestionType(int suggestionType) {
        this.mSuggestionType = suggestionType;
    }

    /**
     * Set suggestion string
     *
     * @param suggestionString text of the suggestion
     */
    public void setsuggestionString(String suggestionString) {
        this.mSuggestionString = suggestionString;
    }

    /**
     * Set Length of the suggestion string
     *
     * @param suggestionLength length of the suggestion string
     */
    public void setsuggestionLength(int suggestionLength) {
        this.mSuggestionLength = suggestionLength;
    }

    /**
     * Get the suggestion Id
     *
     * @return int Suggestion id
     */
    public int getsuggestionId() {
        return this.mSuggestionId;
    }

    /**
     * Returns the type of the suggestion. Could be one of  modes: KPT_SUGGS_TYPE_EMPTY or KPT_SUGGS_TYPE_WORD
     * or KPT_SUGGS_TYPE_Elision or KPT_SUGGS_TYPE_PHRASE_TEXT or KPT_SUGGS_TYPE_PHRASE_DELIMETER or
     * KPT_SUGGS_TYPE_PHRASE_PUNTUATION or KPT_SUGGS_TYPE_PREFIX_MATCH or KPT_SUGGS_TYPE_CONTENT or
     * KPT_SUGGS_TYPE_PUNCTUATION_LIST or KPT_SUGGS_TYPE_ACRONYM_EXPANSION or KPT_SUGGS_TYPE_ERROR_CORRECTION or
     * KPT_SUGGS_TYPE_SPACE_CORRECTION or KPT_SUGGS_TYPE_SPACE_CONTRACTION or KPT_SUGGS_TYPE_NEXT_LETTER
     * KPT_SUGGS_TYPE_TABLE_LOOKUP or KPT_SUGGS_TYPE_REVERT_CORRECTION or KPT_SUGGS_TYPE_COMPOSITION
     * KPT_SUGGS_TYPE_VOICE or KPT_SUGGS_TYPE_AUTO_CORRECTION or KPT_SUGGS_TYPE_ATR
     *
     * @return int Suggestion type
     */
    public int getsuggestionType() {
        return this.mSuggestionType;
    }

    /**
     * String to be displayed as suggestion
     *
     * @return String Suggestion string
     */
    public String getsuggestionString() {
        return this.mSuggestionString;
    }

    /**
     * Set whether the item is a User dictionary word
     *
     * @param isPersonalDictWord true if item is from User dictionary
     */
    public void setsuggestionIsUserDicWord(boolean isPersonalDictWord) {
        this.mIsPersonalDictWord = isPersonalDictWord;

    }

    /**
     * Get User Dictionary word item or not
     *
     * @return true if item is from User dictionary else false
     */
    public boolean getsuggestionIsUserDicWord() {

        return this.mIsPersonalDictWord;
    }
}
