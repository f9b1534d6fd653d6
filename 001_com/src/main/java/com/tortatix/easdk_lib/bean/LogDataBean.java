/*
 * Describes one log entry in a confirmed-order reply: a name, an integer is_log value and a nested
 * LogValueBean with the payment values. It is filled from the log_name, is_log and log_value keys.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogDataBean {
    @Expose
    @SerializedName("log_name")
    private String logName;
    @Expose
    @SerializedName("is_log")
    private int isLog;
    @Expose
    @SerializedName("log_value")
    private LogValueBean logValue;

    /**
     * An int, so a missing is_log key reads as 0.
     */
    public int getIsLog() {
        return isLog;
    }

    public String getLogName() {
        return logName;
    }

    public LogValueBean getLogValue() {
        return logValue;
    }

    public void setIsLog(int isLog) {
        this.isLog = isLog;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public void setLogValue(LogValueBean logValue) {
        this.logValue = logValue;
    }

    @Override
    public String toString() {
        return "LogDataBean{" +
                "logName='" + logName + '\'' +
                ", isLog=" + isLog +
                ", logValue=" + logValue +
                '}';
    }
}
