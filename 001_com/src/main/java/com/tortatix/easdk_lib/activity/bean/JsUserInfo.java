/*
 * Holds the player's values as the page receives them, each filled through its own setter; it has
 * no getters, so its fields are only read as a whole, as the data of a JsResultBean.
 */
package com.tortatix.easdk_lib.activity.bean;

/** The player as the page gets it (getUserMes); fields not known are left out. */
public class JsUserInfo {
    private String appId;
    private String uid;
    private String loginType;
    private String roleId;
    private String serverId;
    /**
     * Every field is a String, so numeric values such as vip and level travel as text.
     */
    private String vip;
    private String level;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
