package com.megvii.sdk.bo;

/**
 * The business token that events carry; cleared at the start and end of a session.
 */
public class TokenParam {
    private static String biztoken = "";

    public static String getBiztoken() {
        return biztoken;
    }

    public static void clearToken() {
        biztoken = "";
    }
}
