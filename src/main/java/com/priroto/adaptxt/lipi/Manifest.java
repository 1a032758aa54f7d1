package com.priroto.adaptxt.lipi;

/**
 * Keeps the C2D permission name in one constant, so code does not repeat the literal.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission so this application can receive C2D messages.
         */
        public static final String C2D_MESSAGE = "com.priroto.adaptxt.lipi.permission.C2D_MESSAGE";
}
}
