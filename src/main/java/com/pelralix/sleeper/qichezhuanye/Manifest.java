/*
 * Holds the package's custom push-message permission name as a string constant.
 */
package com.pelralix.sleeper.qichezhuanye;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pelralix.sleeper.qichezhuanye.permission.JPUSH_MESSAGE";
    }
}
