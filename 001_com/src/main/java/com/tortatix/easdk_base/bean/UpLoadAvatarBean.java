package com.tortatix.easdk_base.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to an avatar upload: the uploaded image's id, which is its address.
 */
public class UpLoadAvatarBean {
    @Expose
    @SerializedName("img_id")
    private String imgId = "";

    public String getImgId() {
        return imgId;
    }
}
