/*
 * Holds fixed SDK version strings; API_VERSION feeds the version getter and telemetry.
 */
package com.megvii.sdk;

public class Const {
    /** SDK版本号 */
    public final static String API_VERSION = "MegIDCardQuality 5.4.2A";
    /** getContext接口版本号 */
    public final static String GET_CONTEXT_VERSION = "MegIDCardQuality 1.4.0A";
}
