/*
 * Plain holder for the device's fields: a row id plus thirty-seven strings, each with a getter and
 * a setter that returns this, so calls chain. EventCountManager stores the object as JSON in its
 * device table and reads it back. It then sets id from the row, because id is left out of the
 * JSON.
 */
package com.wellevia.dfga.sdk.model;

import com.wellevia.dfga.sdk.serialize.SkipSerialization;

/**
 * The device's fields sent with every upload (AccessManager builds it; one row of the store keeps it).
 * Unset fields are "NULL", as the server reads them.
 */
public class DeviceInfo {
    /** The store's row id, not part of the stored JSON. */
    @SkipSerialization
    private long id;
    /**
     * A getter returns null only after its setter was given null; a fresh object holds a string in
     * every field.
     */
    private String adid = "NULL";
    private String adm = "NULL";
    private String afid = "NULL";
    private String anid = "NULL";
    private String bsid = "NULL";
    private String cty = "NULL";
    private String dc = "NULL";
    private String did = "NULL";
    private String disk = "NULL";
    private String dmd = "NULL";
    private String dnm = "NULL";
    private String dss = "NULL";
    private String dt = "NULL";
    private String dtp = "NULL";
    private String idfa = "NULL";
    private String ip = "NULL";
    /**
     * The one field that starts as "0" and not "NULL", so code that treats "NULL" as unset will
     * see jb as set.
     */
    private String jb = "0";
    private String lag = "NULL";
    private String mac = "NULL";
    private String mbd = "NULL";
    private String mmr = "NULL";
    private String ndid = "NULL";
    private String net = "NULL";
    private String os = "NULL";
    private String phn = "NULL";
    private String pn = "NULL";
    private String res = "NULL";
    private String sdk = "NULL";
    private String soc = "NULL";
    private String ssid = "NULL";
    private String udid = "NULL";
    private String vdid = "NULL";
    private String cpu = "NULL";
    private String cpuc = "NULL";
    private String gpu = "NULL";
    private String extraInfo = "NULL";
    private String extraState = "NULL";

    /**
     * 0 on a new object. queryDeviceInfo sets it from the row, and updateDeviceInfo takes its
     * target id as a separate argument, not from this field.
     */
    public long getId() {
        return id;
    }

    /**
     * Returns the same object, so queryDeviceInfo can return info.setId(...) directly.
     */
    public DeviceInfo setId(long id) {
        this.id = id;
        return this;
    }

    /**
     * Returns the stored String itself; Strings are immutable, so a caller cannot change the field
     * through it.
     */
    public String getAdid() {
        return adid;
    }

    /**
     * Like every setter here, it stores the value as given, with no check or trimming, and
     * replaces the default.
     */
    public DeviceInfo setAdid(String adid) {
        this.adid = adid;
        return this;
    }

    public String getAdm() {
        return adm;
    }

    public DeviceInfo setAdm(String adm) {
        this.adm = adm;
        return this;
    }

    public String getAfid() {
        return afid;
    }

    public DeviceInfo setAfid(String afid) {
        this.afid = afid;
        return this;
    }

    public String getAnid() {
        return anid;
    }

    public DeviceInfo setAnid(String anid) {
        this.anid = anid;
        return this;
    }

    public String getBsid() {
        return bsid;
    }

    public DeviceInfo setBsid(String bsid) {
        this.bsid = bsid;
        return this;
    }

    public String getCty() {
        return cty;
    }

    public DeviceInfo setCty(String cty) {
        this.cty = cty;
        return this;
    }

    public String getDc() {
        return dc;
    }

    public DeviceInfo setDc(String dc) {
        this.dc = dc;
        return this;
    }

    public String getDid() {
        return did;
    }

    public DeviceInfo setDid(String did) {
        this.did = did;
        return this;
    }

    public String getDisk() {
        return disk;
    }

    public DeviceInfo setDisk(String disk) {
        this.disk = disk;
        return this;
    }

    public String getDmd() {
        return dmd;
    }

    public DeviceInfo setDmd(String dmd) {
        this.dmd = dmd;
        return this;
    }

    public String getDnm() {
        return dnm;
    }

    public DeviceInfo setDnm(String dnm) {
        this.dnm = dnm;
        return this;
    }

    public String getDss() {
        return dss;
    }

    public DeviceInfo setDss(String dss) {
        this.dss = dss;
        return this;
    }

    public String getDt() {
        return dt;
    }

    public DeviceInfo setDt(String dt) {
        this.dt = dt;
        return this;
    }

    public String getDtp() {
        return dtp;
    }

    public DeviceInfo setDtp(String dtp) {
        this.dtp = dtp;
        return this;
    }

    public String getIdfa() {
        return idfa;
    }

    public DeviceInfo setIdfa(String idfa) {
        this.idfa = idfa;
        return this;
    }

    public String getIp() {
        return ip;
    }

    public DeviceInfo setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public String getJb() {
        return jb;
    }

    /**
     * To restore the starting value, pass "0", not "NULL".
     */
    public DeviceInfo setJb(String jb) {
        this.jb = jb;
        return this;
    }

    public String getLag() {
        return lag;
    }

    public DeviceInfo setLag(String lag) {
        this.lag = lag;
        return this;
    }

    public String getMac() {
        return mac;
    }

    public DeviceInfo setMac(String mac) {
        this.mac = mac;
        return this;
    }

    public String getMbd() {
        return mbd;
    }

    public DeviceInfo setMbd(String mbd) {
        this.mbd = mbd;
        return this;
    }

    public String getMmr() {
        return mmr;
    }

    public DeviceInfo setMmr(String mmr) {
        this.mmr = mmr;
        return this;
    }

    public String getNdid() {
        return ndid;
    }

    public DeviceInfo setNdid(String ndid) {
        this.ndid = ndid;
        return this;
    }

    public String getNet() {
        return net;
    }

    public DeviceInfo setNet(String net) {
        this.net = net;
        return this;
    }

    public String getOs() {
        return os;
    }

    public DeviceInfo setOs(String os) {
        this.os = os;
        return this;
    }

    public String getPhn() {
        return phn;
    }

    public DeviceInfo setPhn(String phn) {
        this.phn = phn;
        return this;
    }

    public String getPn() {
        return pn;
    }

    public DeviceInfo setPn(String pn) {
        this.pn = pn;
        return this;
    }

    public String getRes() {
        return res;
    }

    public DeviceInfo setRes(String res) {
        this.res = res;
        return this;
    }

    public String getSdk() {
        return sdk;
    }

    public DeviceInfo setSdk(String sdk) {
        this.sdk = sdk;
        return this;
    }

    public String getSoc() {
        return soc;
    }

    public DeviceInfo setSoc(String soc) {
        this.soc = soc;
        return this;
    }

    public String getSsid() {
        return ssid;
    }

    public DeviceInfo setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public String getUdid() {
        return udid;
    }

    public DeviceInfo setUdid(String udid) {
        this.udid = udid;
        return this;
    }

    public String getVdid() {
        return vdid;
    }

    public DeviceInfo setVdid(String vdid) {
        this.vdid = vdid;
        return this;
    }

    public String getCpu() {
        return cpu;
    }

    /**
     * Each setter changes only its own field, so the setters can be called in any order when
     * filling an object.
     */
    public DeviceInfo setCpu(String cpu) {
        this.cpu = cpu;
        return this;
    }

    public String getCpuc() {
        return cpuc;
    }

    public DeviceInfo setCpuc(String cpuc) {
        this.cpuc = cpuc;
        return this;
    }

    public String getGpu() {
        return gpu;
    }

    public DeviceInfo setGpu(String gpu) {
        this.gpu = gpu;
        return this;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public DeviceInfo setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public String getExtraState() {
        return extraState;
    }

    public DeviceInfo setExtraState(String extraState) {
        this.extraState = extraState;
        return this;
    }

    /**
     * Shows only id, pn, udid, ndid, adid and afid; the other thirty-two string fields stay out of
     * log lines.
     */
    @Override
    public String toString() {
        return "DeviceInfo{id=" + id + ", pn=" + pn + ", udid=" + udid + ", ndid=" + ndid + ", adid=" + adid + ", afid=" + afid + "}";
    }
}
