/*
 * Copies the name, size and URL of an ObbFileInfo into a new subclass instance and adds a boolean
 * fixed at construction.
 */
package com.tortatix.easdk_lib.bean;

import com.google.android.vending.expansion.downloader.ObbFileInfo;

/**
 * OBB文件信息及是否匹配.
 */
public class ObbFileStatus extends ObbFileInfo {
    private boolean isMatching;

    /**
     * fileInfo must be non-null, since its getters are called. The implicit super() call means
     * ObbFileInfo needs an accessible no-argument constructor.
     */
    public ObbFileStatus(ObbFileInfo fileInfo, boolean isMatching) {
        this.isMatching = isMatching;

        setFileName(fileInfo.getFileName());
        setFileSize(fileInfo.getFileSize());
        setFileUrl(fileInfo.getFileUrl());
    }

    public boolean isMatching() {
        return isMatching;
    }

    @Override
    public String toString() {
        return "ObbFileStatus{" +
                "fileName=" + getFileName() + '\'' +
                ", fileSize=" + getFileSize() + '\'' +
                ", fileUrl=" + getFileUrl() + '\'' +
                ", isMatching=" + isMatching + '\'' +
                '}';
    }
}
