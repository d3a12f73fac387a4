/*
 * Holds the custom push-message permission string in a nested permission class.
 */
package com.torbelor.shypark;

public final class Manifest {
    public static final class permission {
        public static final  String JPUSH_MESSAGE = "com.torbelor.shypark.permission.JPUSH_MESSAGE";
    }
}
