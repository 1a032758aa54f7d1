/*
 * Holds one table lookup row (column, text, context and length) that the table lookup dispatcher
 * copies into parallel arrays for the native set-table call.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTTableLookupItem {

    private int mContext;
    private int mColumn;
    private String mText;
    private int mLength;

    /**
     * Arguments come in column, text, context, length order; swapping column and context still
     * compiles, since both are int.
     */
    public KPTTableLookupItem(int column, String text, int context, int length){

        this.mContext = context;
        this.mColumn = column;
        this.mLength = length;
        this.mText = text;
    }

    public int getColumn(){

        return this.mColumn;
    }

    public int getContext(){

        return this.mContext;
    }

    public int getLength(){

        return this.mLength;
    }

    public String getText(){

        return this.mText;
    }

    public void setColumn(int value){

        this.mColumn = value;
    }

    public void setContext(int value){

        this.mContext = value;
    }

    public void setLength(int value){

        this.mLength = value;
    }

    public void setText(String value){

        this.mText = value;
    }
}
