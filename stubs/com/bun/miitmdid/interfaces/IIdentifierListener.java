// Stand-in for the MSA OAID SDK's listener, told whether the device offers an OAID.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
