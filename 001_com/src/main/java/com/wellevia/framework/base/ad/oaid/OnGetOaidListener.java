/*
 * Callback that hands a single OAID string to whoever implements it.
 */
package com.wellevia.framework.base.ad.oaid;

public interface OnGetOaidListener {
    void onOaidListener(String oaid);
}
