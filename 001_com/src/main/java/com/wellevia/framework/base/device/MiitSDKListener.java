/*
 * Single-method callback that receives a message string once validation finishes.
 */
package com.wellevia.framework.base.device;

public interface MiitSDKListener {
    void onMiitSDKFinishValidation(String msg);
}
