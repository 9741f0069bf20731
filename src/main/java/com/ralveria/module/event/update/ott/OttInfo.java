/*
 * Bean for one offered version, filled through its setters; AppUpdate reads only the APK URL and
 * the version name.
 */
package com.ralveria.module.event.update.ott;

/**
 * A newer version offered by the service.
 */
public class OttInfo {

    /**
     * AppUpdate opens this with URL.openStream, so it must be an absolute URL in a scheme
     * java.net.URL understands.
     */
    private String apkPath;
    private long   apkSize;
    private String updateDate;
    /**
     * Becomes part of the cached file name update-<versionName>.apk; a null value gives
     * update-null.apk.
     */
    private String versionName;
    private String apkNewContent;
    private int    updateType;

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApkNewContent() {
        return apkNewContent;
    }

    public void setApkNewContent(String apkNewContent) {
        this.apkNewContent = apkNewContent;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }
}
