// Stand-in for QuickSDK's Extend: the channel this build is for.
package com.quicksdk;

public class Extend {
    public static final int CHANNEL_TYPE = 3;
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return CHANNEL_TYPE;
    }
}
