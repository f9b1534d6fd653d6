/*
 * Lists the eight positions a floating window can snap to, each paired with a fixed lowercase text
 * code that getDes returns.
 */
package com.tortatix.easdk_base.ui.view;

/**
 * 描述: 悬浮球吸附坐标
 */
public enum FloatWindowParams {
    LeftTop("left_top"),
    LeftMid("left_mid"),
    LeftBottom("left_bottom"),
    RightTop("right_top"),
    RightMid("right_mid"),
    RightBottom("right_bottom"),
    MidTop("mid_top"),
    MidBottom("mid_bottom");
    private String des;
    private FloatWindowParams(String des) {
        this.des = des;
    }
    public String getDes() {
        return des;
    }
}
