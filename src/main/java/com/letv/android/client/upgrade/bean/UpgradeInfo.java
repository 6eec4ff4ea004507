/*
 * Holds the upgrade information from the upgrade response: target version, prompt title and text,
 * upgrade mode, package address and file name, whether an upgrade is needed, silent download and
 * install flags, and the related apps with their prompt and default check. All fields are private
 * with plain getters and setters; the codes in uptype, upgrade and relatedcheck are kept as ints
 * and not checked here.
 */
package com.letv.android.client.upgrade.bean;

import com.letv.component.core.http.bean.LetvBaseBean;

import java.util.ArrayList;

/**
 * 升级接口返回的升级信息
 */
public class UpgradeInfo implements LetvBaseBean {

    private static final long serialVersionUID = 1L;

    /** 最新版本号 **/
    private String version;

    /** 升级提示标题 **/
    private String title;

    /** 升级描述 **/
    private String desc;

    /** 升级方式: 1 强制升级, 2 普通升级 **/
    private int uptype;

    /** 安装包下载地址 **/
    private String upurl;

    /** 是否需要升级: 1 需要, 0 不需要 **/
    private int upgrade;

    /** 安装包文件名 **/
    private String appName;

    /** 是否静默下载 **/
    private int isSilentDownload;

    /** 是否静默安装 **/
    private int isSilentInstall;

    /** 关联应用提示语 **/
    private String relatedInfoString;

    /** 关联应用是否默认选中 **/
    private int relatedcheck;

    /** 关联应用列表 **/
    private ArrayList<RelatedAppUpgradeInfo> needUpgradeList;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the raw code; per the field's note 1 means forced and 2 normal, and any other value
     * passes through unchanged.
     */
    public int getUptype() {
        return uptype;
    }

    public void setUptype(int uptype) {
        this.uptype = uptype;
    }

    public String getUpurl() {
        return upurl;
    }

    public void setUpurl(String upurl) {
        this.upurl = upurl;
    }

    /**
     * The raw code: 1 means an upgrade is needed and 0 not, with no other values filtered out.
     */
    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getIsSilentDownload() {
        return isSilentDownload;
    }

    public void setIsSilentDownload(int isSilentDownload) {
        this.isSilentDownload = isSilentDownload;
    }

    public int getIsSilentInstall() {
        return isSilentInstall;
    }

    public void setIsSilentInstall(int isSilentInstall) {
        this.isSilentInstall = isSilentInstall;
    }

    public String getRelatedInfoString() {
        return relatedInfoString;
    }

    public void setRelatedInfoString(String relatedInfoString) {
        this.relatedInfoString = relatedInfoString;
    }

    /**
     * An int code rather than a boolean, so deciding whether related apps start checked takes an
     * explicit comparison.
     */
    public int getRelatedcheck() {
        return relatedcheck;
    }

    public void setRelatedcheck(int relatedcheck) {
        this.relatedcheck = relatedcheck;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this object; it is null
     * until set.
     */
    public ArrayList<RelatedAppUpgradeInfo> getNeedUpgradeList() {
        return needUpgradeList;
    }

    /**
     * Stores the given list as is, without copying.
     */
    public void setNeedUpgradeList(ArrayList<RelatedAppUpgradeInfo> needUpgradeList) {
        this.needUpgradeList = needUpgradeList;
    }
}
