package com.priroto.adaptxt.lipi.korean.jamo;

import java.util.Stack;

/**
 * The stack of jamo of the syllable being composed (bottom = lead), shared by both composers.
 */
public class KoJamoContainer {

    private static KoJamoContainer sInstance;

    private final Stack<KoJamo> mStack = new Stack<KoJamo>();

    public static synchronized KoJamoContainer getInstance() {
        if (sInstance == null) {
            sInstance = new KoJamoContainer();
        }
        return sInstance;
    }

    public void push(int index, int type) {
        mStack.push(new KoJamo(index, type));
    }

    /**
     * Returns false when the stack was already empty.
     */
    public boolean pop() {
        if (mStack.isEmpty()) {
            return false;
        }
        mStack.pop();
        return true;
    }

    public int length() {
        return mStack.size();
    }

    public void clear() {
        mStack.clear();
    }

    /**
     * The live stack, not a copy.
     */
    public Stack<KoJamo> getStack() {
        return mStack;
    }
}
