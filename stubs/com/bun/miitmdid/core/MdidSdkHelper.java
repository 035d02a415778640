// Stand-in for the MSA OAID SDK: this device offers no OAID.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    /**
     * The code InitSdk returns when the device offers no OAID.
     */
    public static final int DEVICE_NOT_SUPPORTED = 1;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        // Always reports no OAID, unlike the MSA SDK on devices that offer one.
        listener.OnSupport(false, new IdSupplier() {
            public boolean isSupported() {
                return false;
            }

            public String getOAID() {
                return null;
            }
        });
        return DEVICE_NOT_SUPPORTED;
    }
}
