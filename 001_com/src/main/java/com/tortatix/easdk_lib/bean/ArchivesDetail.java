/*
 * Holds a list of downloadable archive entries, each with a file name, a URL and two checksum
 * strings. Neither class has setters, and no code here assigns the fields, so values arrive
 * through reflective JSON parsing such as Gson, keyed by the SerializedName values.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ArchivesDetail {

    /**
     * The field is spelled archvies, but SerializedName maps it to the JSON key archives. Renaming
     * the Java field keeps the wire format; changing the annotation does not. The field is null
     * when the key is absent.
     */
    @Expose
    @SerializedName("archives")
    private List<Archive> archvies;

    public List<Archive> getArchvies() {
        return archvies;
    }

    @Override
    public String toString() {
        return "ArchivesDetail{" +
                "archvies=" + archvies +
                '}';
    }

    public static final class Archive {
        @Expose
        @SerializedName("filename")
        private String filename;
        @Expose
        @SerializedName("url")
        private String url;
        @Expose
        @SerializedName("md5")
        private String md5;
        @Expose
        @SerializedName("crc")
        private String crc;

        public String getCrc() {
            return crc;
        }

        public String getFilename() {
            return filename;
        }

        public String getMd5() {
            return md5;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Archive{" +
                    "filename='" + filename + '\'' +
                    ", url='" + url + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", crc='" + crc + '\'' +
                    '}';
        }
    }
}
