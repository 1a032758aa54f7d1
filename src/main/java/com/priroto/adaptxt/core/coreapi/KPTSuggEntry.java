/*
 * Holds one suggestion decoded by the dispatchers from native result buffers, along with the
 * integer codes used for the suggestion type. Dispatchers create an entry with the no-argument
 * constructor and fill it through setters, reading fields in native buffer order. Any field a
 * dispatcher does not set keeps its default value.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTSuggEntry {
    /**
     * These are the values stored in mSuggestionType as read from native buffers; the numbering
     * skips 21 and 27.
     */
    public static final int KPT_SUGGS_TYPE_EMPTY                = 0;
    public static final int KPT_SUGGS_TYPE_WORD                 = 1;
    public static final int KPT_SUGGS_TYPE_ELISION              = 2;
    public static final int KPT_SUGGS_TYPE_PHRASE_TEXT          = 3;
    public static final int KPT_SUGGS_TYPE_PHRASE_DELIMITER     = 4;
    public static final int KPT_SUGGS_TYPE_PHRASE_PUNCTUATION   = 5;
    public static final int KPT_SUGGS_TYPE_PREFIX_MATCH         = 6;
    public static final int KPT_SUGGS_TYPE_CONTENT              = 7;
    public static final int KPT_SUGGS_TYPE_PUNCTUATION_LIST     = 8;
    public static final int KPT_SUGGS_TYPE_ACRONYM_EXPANSION    = 9;
    public static final int KPT_SUGGS_TYPE_ERROR_CORRECTION     = 10;
    public static final int KPT_SUGGS_TYPE_SPACE_CORRECTION     = 11;
    public static final int KPT_SUGGS_TYPE_SPACE_CONTRACTION    = 12;
    public static final int KPT_SUGGS_TYPE_NEXT_LETTER          = 13;
    public static final int KPT_SUGGS_TYPE_TABLE_LOOKUP         = 14;
    public static final int KPT_SUGGS_TYPE_REVERT_CORRECTION    = 15;
    public static final int KPT_SUGGS_TYPE_COMPOSITION          = 16;
    public static final int KPT_SUGGS_TYPE_AUTO_ERROR_CORRECTION= 17;

    public static final int KPT_SUGGS_TYPE_ATR = 18;
    public static final int KPTSUGGSTYPE_CHINESEREVERT = 19;
    public static final int KPTSUGGSTYPE_CHINESEABBREVIATION = 20;
    public static final int KPT_SUGGS_TYPE__CJK_SMS = 22;
    public static final int KPTSUGGSTYPE_PINYIN_EC_CANDIDATE        = 23;
    public static final int KPTSUGGSTYPE_PINYIN_AC_CANDIDATE        = 24;
    public static final int KPTSUGGSTYPE_PINYIN_NULL_CANDIDATE      = 25;
    public static final int KPTSUGGSTYPE_PINYIN_ABBR_CANDIDATE      = 26;
    public static final int KPTSUGGSTYPE_PINYIN_AMBIG_CANDIDATE     = 28;
    public static final int KPT_SUGGS_TYPE_GLIDE_STEM               = 29;
    public static final int KPT_SUGGS_TYPE_GLIDE_FULLWORD           = 30;


    /**
     * Number of characters in the suggestion, which the dispatchers use to cut the string out of
     * the buffer and to advance by twice that many bytes.
     */
    private int mSuggestionLength;
    private int mSuggestionId;
    /**
     * This is a boxed Boolean that stays null until setIsPersonalDictWord is called, and the
     * getter unboxes it, so calling the getter first throws NullPointerException.
     */
    private Boolean mIsPersonalDictWord;
    private int mSuggestionType;
    private String mSuggestionString;
    private int mExtraDetails;
    /**
     * The table lookup dispatcher fills the column and context; the suggestion engine dispatcher
     * leaves both at 0.
     */
    private int mTableLookupColumn;
    private int mTableLookupContext;

    public boolean  getIsPersonalDictWord(){
        return mIsPersonalDictWord;
    }

    public int getSuggestionId(){
        return mSuggestionId;
    }

    public int getSuggestionLength(){
        return mSuggestionLength;
    }

    /**
     * This can be null when the suggestion engine dispatcher finds too few characters left in the
     * buffer to set the string.
     */
    public String getSuggestionString(){
        return mSuggestionString;
    }

    public int getSuggestionType(){
        return mSuggestionType;
    }

    public int getTableLookupColumn(){
        return mTableLookupColumn;
    }

    public int getTableLookupContext(){
        return mTableLookupContext;
    }

    /**
     * Only 0 maps to false, and any other byte, such as 1 or -1, maps to true.
     */
    public void setIsPersonalDictWord(byte mIsPersonalDictWord) {
        if( mIsPersonalDictWord == 0 )
            this.mIsPersonalDictWord = false;
        else
            this.mIsPersonalDictWord = true;
    }

    public void setSuggestionId(int mSuggestionId) {
        this.mSuggestionId = mSuggestionId;
    }

    public void setSuggestionLength(int mSuggestionLength) {
        this.mSuggestionLength = mSuggestionLength;
    }

    public void setSuggestionString(String mSuggestionString) {
        this.mSuggestionString = mSuggestionString;
    }

    public void setSuggestionType(int mSuggestionType) {
        this.mSuggestionType = mSuggestionType;
    }

    public void setTableLookupColumn(int mTableLookupColumn) {
        this.mTableLookupColumn = mTableLookupColumn;
    }

    public void setTableLookupContext(int mTableLookupContext) {
        this.mTableLookupContext = mTableLookupContext;
    }

}
