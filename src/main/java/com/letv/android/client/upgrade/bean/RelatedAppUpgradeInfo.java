/*
 * Serializable holder for one extra app offered alongside an upgrade: version, download address,
 * package and file name, two silent-mode flags kept as ints, an option title, and whether the user
 * picked it. Each field is private with a matching getter and setter and no other logic.
 */
package com.letv.android.client.upgrade.bean;

import java.io.Serializable;

/**
 * 随主程序一起升级的关联应用
 */
public class RelatedAppUpgradeInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 版本号 **/
    private String version;

    /** 下载地址 **/
    private String downloadUrl;

    /** 包名 **/
    private String packageName;

    /** 安装包文件名 **/
    private String appName;

    /** 是否静默下载 **/
    private int isDownloadSilent;

    /** 是否静默安装 **/
    private int isInstallSlient;

    /** 选项显示的标题 **/
    private String relatedTitle;

    /** 用户是否选中 **/
    private boolean select;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getIsDownloadSilent() {
        return isDownloadSilent;
    }

    public void setIsDownloadSilent(int isDownloadSilent) {
        this.isDownloadSilent = isDownloadSilent;
    }

    /**
     * The getter and setter keep the field's spelling, so bean-style access uses the name
     * IsInstallSlient.
     */
    public int getIsInstallSlient() {
        return isInstallSlient;
    }

    public void setIsInstallSlient(int isInstallSlient) {
        this.isInstallSlient = isInstallSlient;
    }

    public String getRelatedTitle() {
        return relatedTitle;
    }

    public void setRelatedTitle(String relatedTitle) {
        this.relatedTitle = relatedTitle;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * select starts as false, so an item is unselected until set.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
