package com.bun.miitmdid.interfaces;

/** Test double of the MIIT OAID SDK's listener (the vendor's SDK is not served). */
public interface IIdentifierListener {
    /**
     * isSupport tells whether the ids are available; supplier provides them.
     */
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
