/*
 * Holds the player id and token returned when a player logs in. Both default to empty strings, so
 * a reply missing either key leaves an empty value rather than null.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlayerLoginResultBean {
    // 玩家id
    @Expose
    @SerializedName("player_id")
    private String playerId = "";
    // 玩家登录的token
    @Expose
    @SerializedName("token")
    private String token = "";

    public String getPlayerId() {
        return playerId;
    }

    public String getToken() {
        return token;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Prints the token value in full.
     */
    @Override
    public String toString() {
        return "PlayerLoginResultBean{" +
                "playerId='" + playerId + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
