// Stand-in for QuickSDK's Extend: the channel number of this build.
package com.quicksdk;

public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        // A fixed number, unlike QuickSDK, which gives the packaged channel's type.
        return 3;
    }
}
