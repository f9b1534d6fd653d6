/*
 * Carries a game role's server id and name, role id and name, VIP and level, all as strings; Gson
 * reads and writes them under snake_case keys, and callers can also set them one field at a time.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoleInfoBean {

    /**
     * The four id and name fields start as empty strings, so a key absent from the JSON leaves ""
     * because Gson runs the no-arg constructor first.
     */
    @SerializedName("game_server_id")
    @Expose
    private String gameServerId = "";

    @SerializedName("game_server_name")
    @Expose
    private String gameServerName = "";

    @SerializedName("game_role_id")
    @Expose
    private String gameRoleId = "";

    @SerializedName("game_role_name")
    @Expose
    private String gameRoleName = "";

    /**
     * Unlike the four fields above, vip and level have no initializer and stay null until they are
     * set or read from JSON.
     */
    @SerializedName("vip")
    @Expose
    private String vip;

    @SerializedName("level")
    @Expose
    private String level;

    public RoleInfoBean() {

    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public String getLevel() {
        return level;
    }

    public String getVip() {
        return vip;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        // A null vip or level prints as the text null here, while unset ids and names print as ''.
        return "RoleInfoBean{" +
                "gameServerId='" + gameServerId + '\'' +
                ", gameServerName='" + gameServerName + '\'' +
                ", gameRoleId='" + gameRoleId + '\'' +
                ", gameRoleName='" + gameRoleName + '\'' +
                ", vip='" + vip + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
