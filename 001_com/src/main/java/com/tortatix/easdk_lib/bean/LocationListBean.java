/*
 * Wraps the server's phone prefix list under the key location_list.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The server's phone prefix list. */
public class LocationListBean {
    @Expose
    @SerializedName("location_list")
    private List<LocationBean> locationList;

    /**
     * Null when the reply has no location_list, since the field has no default.
     */
    public List<LocationBean> getLocationList() {
        return locationList;
    }
}
