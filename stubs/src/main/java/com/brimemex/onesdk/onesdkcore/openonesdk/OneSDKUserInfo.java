package com.brimemex.onesdk.onesdkcore.openonesdk;

/** Stand-in of the OneSDK core (not in this repo, not served): the game's role, as the game reports it. */
public class OneSDKUserInfo {
    private final int zoneId;
    private final String zoneName;
    private final String roleId;
    private final String roleName;
    private final String lv;
    private final String vip;
    private final long roleCreateTime;
    private final String balance;
    private final String partyName;

    public OneSDKUserInfo(int zoneId, String zoneName, String roleId, String roleName, String lv, String vip,
                          long roleCreateTime, String balance, String partyName) {
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.lv = lv;
        this.vip = vip;
        this.roleCreateTime = roleCreateTime;
        this.balance = balance;
        this.partyName = partyName;
    }

    public int getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getLv() {
        return lv;
    }

    public String getVip() {
        return vip;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getBalance() {
        return balance;
    }

    public String getPartyName() {
        return partyName;
    }
}
