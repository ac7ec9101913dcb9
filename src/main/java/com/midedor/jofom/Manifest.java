package com.midedor.jofom;

/**
 * Holds the permission name constants declared for this package.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission used to register a broadcast receiver for when a push message is received
         */
        public static final String C2D_MESSAGE="com.midedor.jofom.permission.C2D_MESSAGE";
    }
}
