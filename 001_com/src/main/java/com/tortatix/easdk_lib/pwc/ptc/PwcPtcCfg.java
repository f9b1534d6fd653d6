/*
 * Exposes one public string constant holding this configuration's version name.
 */
package com.tortatix.easdk_lib.pwc.ptc;

import com.tortatix.easdk_base.common.Proguard;

public class PwcPtcCfg implements Proguard {
    public static final String PWC_PTC_CFG_VER_NAME = "6.5.7";
}
