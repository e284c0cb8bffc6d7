package com.pelralix.sleeper.mts;

/**
 * Session values of the logged-in user, set at login and cleared at logout.
 */
public class ContentValue {
    /**
     * Empty until login sets it. The tests expect it to be empty again after logout.
     */
    public static String UID = "";
    public static String TOKEN = "";
    /** App key of the IM service. */
    public static final String jAppKey = "YOUR_JMESSAGE_APP_KEY";

    public static void setUID(String uid) {
        UID = uid;
    }

    public static void setTOKEN(String token) {
        TOKEN = token;
    }
}
