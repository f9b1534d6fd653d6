/*
 * Carries the account-level result of a login: identity strings, a token, an integer count, the
 * players under the account and the third-party entries. copy() builds an independent instance
 * whose player and third lists are new lists of copied elements, so the copy's lists can change
 * without touching the original. getPlayerById searches the player list linearly. The setters let
 * callers replace any field, including whole lists, after parsing.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommonLoginBean {
    /**
     * Several strings start empty, so a new instance reads as empty rather than null. The same
     * holds for one Gson builds through the implicit no-arg constructor from JSON that lacks the
     * key. token, loginState, loginTips and lastLoginPlayerId have no such default and stay null.
     */
    @Expose
    @SerializedName("accountStatus")
    private String accountStatus = "";
    @Expose
    @SerializedName("login_type")
    private String loginType = "";
    @Expose
    @SerializedName("login_id")
    private String loginId = "";
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("username")
    private String username = "";
    @Expose
    @SerializedName("avatar")
    private String avatar = "";
    /**
     * Plain int, so it is 0 when the key is missing.
     */
    @Expose
    @SerializedName("residue_times")
    private int residueTimes;
    @Expose
    @SerializedName("player_list")
    private List<PlayerBean> playerList;
    @Expose
    @SerializedName("thirds")
    private List<ThirdBean> thirds;
    @Expose
    @SerializedName("login_state")
    private String loginState;
    @Expose
    @SerializedName("login_tips")
    private String loginTips;
    @Expose
    @SerializedName("last_login_player_id")
    private String lastLoginPlayerId;

    /**
     * Strings are assigned directly; Java strings are immutable, so sharing them cannot let one
     * instance change the other. Only the two lists are rebuilt.
     */
    public CommonLoginBean copy() {
        CommonLoginBean result = new CommonLoginBean();
        result.accountStatus = this.accountStatus;
        result.avatar = this.avatar;
        result.residueTimes = this.residueTimes;
        result.lastLoginPlayerId = this.lastLoginPlayerId;
        result.loginId = this.loginId;
        result.token = this.token;
        result.loginState = this.loginState;
        result.loginTips = this.loginTips;
        result.loginType = this.loginType;
        result.username = this.username;
        // A null or empty list is not copied, which leaves the copy's field null, so an empty list
        // in the original becomes null in the copy. Otherwise each element goes through its own
        // copy(), giving new objects in the same order.
        if (null != playerList && !playerList.isEmpty()) {
            List<PlayerBean> cloneList = new ArrayList<PlayerBean>(playerList.size());
            for (PlayerBean bean : playerList) {
                cloneList.add(bean.copy());
            }
            result.playerList = cloneList;
        }
        if (null != thirds && !thirds.isEmpty()) {
            List<ThirdBean> cloneList = new ArrayList<ThirdBean>(thirds.size());
            for (ThirdBean bean : thirds) {
                cloneList.add(bean.copy());
            }
            result.thirds = cloneList;
        }
        return result;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLastLoginPlayerId() {
        return lastLoginPlayerId;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getLoginState() {
        return loginState;
    }

    public String getLoginTips() {
        return loginTips;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * Returns the first entry whose player id equals playerId and skips null entries. Returns null
     * when the list is null, empty or has no match. playerId must be non-null once the list has
     * entries, because equals is called on it. Example: with entries p1 and p2 and a lookup of
     * p2's id, the loop passes p1 and returns the second bean.
     */
    public PlayerBean getPlayerById(String playerId) {
        if (null == playerList || playerList.isEmpty()) {
            return null;
        }
        for (PlayerBean playerBean : playerList) {
            if (playerBean != null && playerId.equals(playerBean.getPlayerId())) {
                return playerBean;
            }
        }
        return null;
    }

    public List<PlayerBean> getPlayerList() {
        return playerList;
    }

    public int getResidueTimes() {
        return residueTimes;
    }

    public List<ThirdBean> getThirds() {
        return thirds;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLastLoginPlayerId(String lastLoginPlayerId) {
        this.lastLoginPlayerId = lastLoginPlayerId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setLoginState(String loginState) {
        this.loginState = loginState;
    }

    public void setLoginTips(String loginTips) {
        this.loginTips = loginTips;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show through
     * this bean.
     */
    public void setPlayerList(List<PlayerBean> playerList) {
        this.playerList = playerList;
    }

    public void setResidueTimes(int residueTimes) {
        this.residueTimes = residueTimes;
    }

    public void setThirds(List<ThirdBean> thirds) {
        this.thirds = thirds;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The output includes the token value as is.
     */
    @Override
    public String toString() {
        return "CommonLoginBean{" +
                "accountStatus='" + accountStatus + '\'' +
                ", loginType='" + loginType + '\'' +
                ", loginId='" + loginId + '\'' +
                ", token='" + token + '\'' +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", residueTimes='" + residueTimes + '\'' +
                ", playerList=" + playerList +
                ", thirds=" + thirds +
                ", loginState='" + loginState + '\'' +
                ", loginTips='" + loginTips + '\'' +
                ", lastLoginPlayerId='" + lastLoginPlayerId + '\'' +
                '}';
    }
}
