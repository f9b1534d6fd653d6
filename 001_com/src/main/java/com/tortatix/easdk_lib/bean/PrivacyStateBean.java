/*
 * Holds a privacy-consent state that Gson maps from JSON: a list of contract entries, each a
 * content text with its URL, plus whether the user has read them and a read time, all changeable
 * afterwards through the setters.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrivacyStateBean {
    public static class PrivacyContract {
        @SerializedName("content")
        @Expose
        private String content;

        @SerializedName("url")
        @Expose
        private String url;

        public PrivacyContract(){}

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * No initializer, so this stays null when the key is absent from the JSON, and callers must
     * check it before iterating.
     */
    @SerializedName("privacy_contract")
    @Expose
    private List<PrivacyContract> privacyContract;

    @SerializedName("have_read")
    @Expose
    private boolean haveRead;


    @SerializedName("read_time")
    @Expose
    private long readTime;


    public List<PrivacyContract> getPrivacyContract() {
        return privacyContract;
    }

    public long getReadTime() {
        return readTime;
    }

    public boolean isHaveRead() {
        return haveRead;
    }

    public void setHaveRead(boolean haveRead) {
        this.haveRead = haveRead;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through here.
     */
    public void setPrivacyContract(List<PrivacyContract> privacyContract) {
        this.privacyContract = privacyContract;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
}
