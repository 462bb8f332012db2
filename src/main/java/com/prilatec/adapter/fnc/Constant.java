/*
 * Holds the adapter's fixed network key, log tag and version string, the last returned by
 * getSDKVersion.
 */
package com.prilatec.adapter.fnc;

public class Constant {
    public static final String FNC_NETWORK = "FNCNetworkConnect";
    public static final String LOG_NAME = "BidmadFNCAdaptor";
    private static final String API_VERSION = "2.1.0.0-adapter";

    public static String getSDKVersion() {
        return API_VERSION;
    }
}
