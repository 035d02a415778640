// Stand-in for the MSA OAID SDK's supplier of device identifiers.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
