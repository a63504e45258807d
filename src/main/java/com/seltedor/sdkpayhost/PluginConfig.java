/*
 * Holds one plugin entry from commonplugins.txt as a plain mutable bean, with a getter and setter
 * per field and no checks. Until a setter runs, the strings are null and size is 0, so a zero size
 * cannot be told apart from one never set.
 */
package com.seltedor.sdkpayhost;

/**
 * commonplugins.txt 中一个插件的配置
 */
public class PluginConfig {
    private String name;
    private String version;
    /**
     * A long, so sizes beyond the int range fit without overflow.
     */
    private long size;
    private String md5;
    private String filename;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
