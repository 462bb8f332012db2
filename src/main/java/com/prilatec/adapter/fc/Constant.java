/*
 * Holds fixed values for the adapter: the version string returned by getSDKVersion, a network name
 * and a log tag.
 */
package com.prilatec.adapter.fc;

public class Constant {
    private static final String API_VERSION = "2.1.0.0-adapter";

    public static final String FC_NETWORK = "FCNetworkConnect";

    public static final String LOG_NAME = "BidmadFCAdaptor";

    public static String getSDKVersion() {
        return API_VERSION;
    }
}
