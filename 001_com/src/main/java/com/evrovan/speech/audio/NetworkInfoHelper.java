/*
 * Turns telephony and connectivity state into the values AudioRecordTask uses. These are a network
 * name ("wifi", "mobile-" plus the raw telephony type, or "unknown"), a category used as a
 * sample-rate id, and a timeout class parsed back from that name. Each query reads the managers at
 * call time, except getNetworkType, which returns the active type captured when the helper was
 * built.
 */
package com.evrovan.speech.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkInfoHelper {
    
    
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    private Context context;
    
    /**
     * Active connection type sampled once in the constructor; later changes show up only through
     * getActiveNetworkType.
     */
    private int networkType = 0;
    
    public NetworkInfoHelper(TelephonyManager telephonyManager, 
            ConnectivityManager connectivityManager, Context context) {
        
        this.telephonyManager = telephonyManager;
        this.connectivityManager = connectivityManager;
        this.context = context;
        this.networkType = getActiveNetworkType();
    }
    
    /**
     * Returns true if any reported network is CONNECTED; a null manager or any exception from it
     * gives false.
     */
    public static boolean isConnected(ConnectivityManager manager) {
        if (manager == null) {
            return false;
        }
        try {
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++){
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            
        }
        return false;
    }
    
    public int getNetworkType() {
        return networkType;
    }
    
    
    /**
     * Returns -1 for null, empty, "unknown" or unrecognised names and 0 for "wifi". For "mobile-N"
     * it returns 3 when N is LTE, 2 for the listed 3G-family types and 1 for any other number. A
     * non-numeric suffix such as "mobile-x" makes parseInt throw NumberFormatException to the
     * caller.
     */
    public int parseNetworkType(String networkName) {
        if (networkName == null) {
            return -1;
        }
        int nameLength = networkName.length();
        if (nameLength == 0) {
            return -1;
        }
        if (networkName.equals("unknown")) {
            return -1;
        }
        if (networkName.equals("wifi")) {
            return 0;
        }
                
        // The length check above 7 ensures a digit follows the prefix, so "mobile-" alone falls
        // through to -1.
        if (nameLength > 7 && networkName.substring(0, 7).equals("mobile-")) {
            String mobileTypeNum = networkName.substring(7, networkName.length());
            int networkType = Integer.parseInt(mobileTypeNum, 10);
            switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            }
            return 1;
        }
        
        return -1;
    }
    
    
    /**
     * Returns 3 for the listed 3G-family telephony types, 0 for an unknown type, and 2 for
     * everything else, including LTE and a missing manager.
     */
    public int getNetworkCategory() {
        if(telephonyManager == null) {
            return 2;
        }
        int netType = 2;
        switch (telephonyManager.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
            netType = 3;
            break;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            netType = 0;
            break;
        default:
            netType = 2;
            break;
        }
        return netType;
    }
    
    public int getRawNetworkType() {
        if (telephonyManager == null) {
            return 2;
        }
        return telephonyManager.getNetworkType();
    }
    
    /**
     * Returns the ConnectivityManager type of the active network, -1 when there is none, and 0
     * when no manager was given.
     */
    public int getActiveNetworkType() {
        if (connectivityManager == null) {
            return 0;
        }
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().getType();
        }
        return -1;
    }
    
    /**
     * Types other than wifi or mobile yield "unknown"; the mobile case embeds the raw telephony
     * number so parseNetworkType can classify it later.
     */
    public String getNetworkName() {
        String retMsg = "unknown";
        int netType = getActiveNetworkType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            retMsg = "wifi";
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            int rawType = getRawNetworkType();
            retMsg = "mobile-" + rawType;
        }
        return retMsg;
    }
    
    
}
