/*
 * Builds one device-description record per process, caches it, stores it in local storage on a
 * background thread, and hands it out either as the record itself or as a flat string map. The
 * first getDeviceInfo call fills every field through generateDeviceInfoAndSave and queues a task
 * that inserts or updates the stored row. Each later call refreshes the identifier, state,
 * extra-info and IP fields on the same cached object. accessType, which defaults to MAIN_LAND,
 * decides whether the overseas or mainland identifier variants are fetched, and it is read again
 * on every call.
 */
package com.wellevia.dfga.sdk.manager;

import android.content.Context;
import android.os.Build;

import com.wellevia.dfga.sdk.AccessType;
import com.wellevia.dfga.sdk.model.DeviceInfo;
import com.wellevia.dfga.sdk.db.EventCountManager;
import com.wellevia.dfga.sdk.support.NamedThreadFactory;
import com.wellevia.dfga.sdk.utils.CommonUtils;
import com.wellevia.dfga.sdk.utils.CpuInfo;
import com.wellevia.dfga.sdk.utils.GpuInfo;
import com.wellevia.dfga.sdk.utils.Logger;
import com.wellevia.dfga.sdk.utils.StorageUtils;
import com.wellevia.dfga.sdk.utils.StringUtils;
import com.wellevia.dfga.sdk.utils.state.StateReader;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccessManager {

    private AccessType accessType;
    // 收集的设备信息
    private volatile DeviceInfo mDeviceInfo;
    /**
     * Cached pool with named threads that only runs saveDeviceInfo, so database writes never block
     * the caller of getDeviceInfo.
     */
    private ExecutorService executor;

    private AccessManager() {
        accessType = AccessType.MAIN_LAND;
        executor = Executors.newCachedThreadPool(new NamedThreadFactory("DfgaDevice-Thread"));
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, and class
     * initialisation makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final AccessManager INSTANCE = new AccessManager();
    }

    public static AccessManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Copies 35 fields into keys named after their getters; extraInfo and extraState are not
     * included. jb is only set when the device is rooted, so otherwise the map carries whatever
     * DeviceInfo holds by default.
     */
    private HashMap<String, String> toMap(DeviceInfo deviceInfo) {
        HashMap<String, String> result = new HashMap<>();
        result.put("adid", deviceInfo.getAdid());
        result.put("adm", deviceInfo.getAdm());
        result.put("afid", deviceInfo.getAfid());
        result.put("anid", deviceInfo.getAnid());
        result.put("bsid", deviceInfo.getBsid());
        result.put("cty", deviceInfo.getCty());
        result.put("dc", deviceInfo.getDc());
        result.put("did", deviceInfo.getDid());
        result.put("disk", deviceInfo.getDisk());
        result.put("dmd", deviceInfo.getDmd());
        result.put("dnm", deviceInfo.getDnm());
        result.put("dss", deviceInfo.getDss());
        result.put("dt", deviceInfo.getDt());
        result.put("dtp", deviceInfo.getDtp());
        result.put("idfa", deviceInfo.getIdfa());
        result.put("ip", deviceInfo.getIp());
        result.put("jb", deviceInfo.getJb());
        result.put("lag", deviceInfo.getLag());
        result.put("mac", deviceInfo.getMac());
        result.put("mbd", deviceInfo.getMbd());
        result.put("mmr", deviceInfo.getMmr());
        result.put("ndid", deviceInfo.getNdid());
        result.put("net", deviceInfo.getNet());
        result.put("os", deviceInfo.getOs());
        result.put("phn", deviceInfo.getPhn());
        result.put("pn", deviceInfo.getPn());
        result.put("res", deviceInfo.getRes());
        result.put("sdk", deviceInfo.getSdk());
        result.put("soc", deviceInfo.getSoc());
        result.put("ssid", deviceInfo.getSsid());
        result.put("udid", deviceInfo.getUdid());
        result.put("vdid", deviceInfo.getVdid());
        result.put("cpu",deviceInfo.getCpu());
        result.put("cpuc",deviceInfo.getCpuc());
        result.put("gpu",deviceInfo.getGpu());
        return result;
    }

    /**
     * 保存设备信息
     */
    private void saveDeviceInfo(Context ctx, DeviceInfo deviceInfo) {
        // Keeps a single stored row: with no row it inserts, otherwise it overwrites the row whose
        // id queryDeviceInfo returned, so repeated saves never add rows.
        boolean result;
        DeviceInfo firstDevice = EventCountManager.getInstance().queryDeviceInfo(ctx);
        if (firstDevice == null) {
            result = EventCountManager.getInstance().insertDeviceInfo(ctx, deviceInfo);
        } else {
            long firstDeviceId = firstDevice.getId();
            result = EventCountManager.getInstance().updateDeviceInfo(ctx, deviceInfo, firstDeviceId);
        }
        Logger.e("save device info, result = " + result + ", firstDevice = "
                + (firstDevice == null ? "device info is empty." : firstDevice.getId()));
    }

    /**
     * isOverseas selects which adid/afid variant CommonUtils returns; getDeviceInfo passes true
     * whenever accessType is not MAIN_LAND.
     */
    private void generateDeviceInfoAndSave(final Context context, boolean isOverseas) {
        Logger.e("generateDeviceInfoAndSave(), mDeviceInfo = " + (mDeviceInfo == null ? "device info is empty.":mDeviceInfo.toString()));
        // 生成DeviceInfo
        String adid = CommonUtils.getAdid(context,isOverseas);
        String afid = CommonUtils.getAfid(context,isOverseas);

        // Values configured in SdkConfig win; only empty ones fall back to Build.CPU_ABI, or to
        // the GPU vendor and renderer joined by one space (vendor "A", renderer "B" gives "A B").
        String cpu = SdkConfig.getCpuConfig(context);
        String gpu = SdkConfig.getGpuConfig(context);
        if(StringUtils.isEmpty(cpu)){
            cpu = Build.CPU_ABI;
        }
        if (StringUtils.isEmpty(gpu)){
            gpu = String.format(Locale.getDefault(), "%s %s", GpuInfo.getVendor(), GpuInfo.getRenderer());
        }

        // bsid and mac are fixed "NULL" placeholders and sdk is the fixed string "2.16.0". The
        // SSID doubles single quotes, the escape form for quotes inside SQL string literals, so a
        // network named ab'c is stored as ab''c.
        mDeviceInfo = new DeviceInfo().setAdid(adid)
                .setAdm(CommonUtils.getAdm(context))
                .setExtraInfo(CommonUtils.getExtraInfo(context))
                .setAfid(afid)
                .setAnid(CommonUtils.getAnid(context))
                .setBsid("NULL")// 基站id
                .setCty(CommonUtils.getCty(context))
                .setDc(CommonUtils.getDc(context))
                .setDid(CommonUtils.getDid(context))
                .setDmd(CommonUtils.getDmd())
                .setDnm(CommonUtils.getDnm())
                .setDss(CommonUtils.getDss())
                .setDt(String.valueOf(CommonUtils.getDt()))
                .setDtp(CommonUtils.getDtp())
                .setDisk(String.valueOf(StorageUtils.getTotalDisk()))
                .setIdfa(CommonUtils.getIdfa(context))
                .setIp(CommonUtils.getIp())
                .setLag(CommonUtils.getLag(context))
                .setMac("NULL")
                .setMbd(CommonUtils.getMbd())
                .setMmr(CommonUtils.getMmr(context))
                .setNet(CommonUtils.getNet(context))
                .setNdid(CommonUtils.getNdid(context))
                .setOs(CommonUtils.getOs())
                .setPn(context.getPackageName())
                .setPhn(CommonUtils.getPhn())
                .setRes(CommonUtils.getRes(context))
                .setSdk("2.16.0")
                .setSoc(CommonUtils.getSoc(context))
                .setSsid(CommonUtils.getSsid(context).replace("'", "''"))
                .setUdid(CommonUtils.getUdid(context,adid, afid))
                .setVdid(CommonUtils.getVdid(context))
                .setCpu(cpu)
                .setCpuc(Integer.toString(CpuInfo.getCoreCount()))
                .setGpu(gpu);

        // jb is written only for rooted devices and is otherwise left unset.
        if (CommonUtils.isRooted()) {
            mDeviceInfo.setJb("1");
        }

        Logger.e("generateDeviceInfoAndSave() = , mDeviceInfo = " + (mDeviceInfo == null ? "device info is empty." : mDeviceInfo));

        // 存储DeviceInfo
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the task runs rather than capturing the new object, so any
                // changes getDeviceInfo has made by then go into the saved row too.
                saveDeviceInfo(context, mDeviceInfo);
            }
        });
    }

    /**
     * synchronized, so concurrent first callers cannot both generate and save a record. It returns
     * the shared cached instance rather than a copy, and later calls will change it again.
     */
    public synchronized DeviceInfo getDeviceInfo(Context context) {
        Logger.e("getDeviceInfo()2.16.0, mDeviceInfo = " + (mDeviceInfo == null ? "device info is empty.":mDeviceInfo.toString()));

        if (mDeviceInfo == null) {
            generateDeviceInfoAndSave(context, accessType != AccessType.MAIN_LAND);
        }

        // When CommonUtils judges the MAC invalid, it is reset to the "NULL" placeholder.
        if (mDeviceInfo != null && CommonUtils.isInvalidMac(mDeviceInfo.getMac())){
            mDeviceInfo.setMac("NULL");
        }

        // Mainland refreshes idfa and vdid; any other access type refreshes the overseas adid and
        // afid.
        if (accessType == AccessType.MAIN_LAND) {
            mDeviceInfo.setIdfa(CommonUtils.getIdfa(context));
            mDeviceInfo.setVdid(CommonUtils.getVdid(context));
        } else {
            mDeviceInfo.setAdid(CommonUtils.getAdid(context,true));
            mDeviceInfo.setAfid(CommonUtils.getAfid(context,true));
        }

        // udid is rebuilt from freshly fetched adid and afid, so it stays consistent with the
        // current access type even when that has changed since generation.
        String adid = CommonUtils.getAdid(context,accessType != AccessType.MAIN_LAND);
        String afid = CommonUtils.getAfid(context,accessType != AccessType.MAIN_LAND);

        // These fields are rewritten on every call, so callers always see current values instead
        // of those captured at generation.
        mDeviceInfo.setDid(CommonUtils.getDid(context));
        mDeviceInfo.setNdid(CommonUtils.getNdid(context));
        mDeviceInfo.setUdid(CommonUtils.getUdid(context,adid, afid));
        mDeviceInfo.setExtraState(String.valueOf(StateReader.read(context)));
        mDeviceInfo.setExtraInfo(CommonUtils.getExtraInfo(context));
        mDeviceInfo.setIp(CommonUtils.getIp());

        return mDeviceInfo;
    }

    /**
     * Not synchronized; the new type only takes effect on later getDeviceInfo calls.
     */
    public void setAccessType(AccessType type) {
        accessType = type;
    }

    /**
     * On a null record this reports an error, throws in debug mode, and otherwise returns an empty
     * map, so callers must handle a map without keys.
     */
    public HashMap<String, String> getDeviceInfoMap(Context context) {
        DeviceInfo deviceInfo = getDeviceInfo(context);
        if (deviceInfo == null) {
            ErrorReporterHelper.report(context, "getDevice device info must be not null");
            if (Logger.isDebugMode()) {
                throw new RuntimeException("get device info error!!!");
            }
            return new HashMap<>();
        }
        return toMap(deviceInfo);
    }
}
