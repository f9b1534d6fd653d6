/*
 * Describes one player under an account: ids, display name, avatar, binding type and id, game id,
 * a new-user marker and a recovery code. All are strings defaulting to empty. copy() makes the
 * field-by-field duplicate that CommonLoginBean uses when copying its player list. The getters and
 * setters read and write the fields directly.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlayerBean {
    // 返回的玩家id
    @Expose
    @SerializedName("player_id")
    private String playerId = "";
    // 角色头像
    @Expose
    @SerializedName("avatar")
    private String avatar = "";
    // 角色昵称
    @Expose
    @SerializedName("username")
    private String username = "";
    // 帐号类型
    @Expose
    @SerializedName("bind_type")
    private String bindType = "";
    // 账号对应的id
    @Expose
    @SerializedName("bind_id")
    private String bindId = "";
    // 用于判断当前id 属于哪个游戏
    @Expose
    @SerializedName("game_id")
    private String gameId = "";
    // 是否是新用户
    @Expose
    @SerializedName("is_newuser")
    private String isNewUser = "";
    // 角色恢复码
    @Expose
    @SerializedName("recover_code")
    private String recoverCode = "";

    /**
     * All eight fields are strings and no nested objects are shared, so assigning them gives an
     * independent object. A field added later must also be added here, or copies will hold its
     * default.
     */
    public PlayerBean copy() {
        PlayerBean result = new PlayerBean();
        result.avatar = this.avatar;
        result.bindId = this.bindId;
        result.bindType = this.bindType;
        result.gameId = this.gameId;
        result.isNewUser = this.isNewUser;
        result.playerId = this.playerId;
        result.recoverCode = this.recoverCode;
        result.username = this.username;
        return result;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBindId() {
        return bindId;
    }

    public String getBindType() {
        return bindType;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * The new-user marker is a string, not a boolean, so callers compare its text as received.
     */
    public String getIsNewUser() {
        return isNewUser;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getRecoverCode() {
        return recoverCode;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setIsNewUser(String isNewUser) {
        this.isNewUser = isNewUser;
    }

    /**
     * Setting null replaces the empty default. CommonLoginBean.getPlayerById then finds no match
     * for this entry with any non-null id.
     */
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setRecoverCode(String recoverCode) {
        this.recoverCode = recoverCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The output includes the recovery code.
     */
    @Override
    public String toString() {
        return "PlayerBean{" +
                "playerIdd='" + playerId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", username='" + username + '\'' +
                ", bindType='" + bindType + '\'' +
                ", bindId='" + bindId + '\'' +
                ", gameId='" + gameId + '\'' +
                ", isNewUser='" + isNewUser + '\'' +
                ", recoverCode='" + recoverCode + '\'' +
                '}';
    }
}
