/*
 * Permission name constants declared by the app, grouped in a nested permission class so code can
 * reference them as Manifest.permission fields.
 */
package net.bravivan.yilive;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "net.bravivan.yilive.permission.MIPUSH_RECEIVE";
        public static final String C2D_MESSAGE = "net.bravivan.yilive.permission.C2D_MESSAGE";
        public static final String BROADCAST = "net.bravivan.yilive.permission.BROADCAST";
    }
}
