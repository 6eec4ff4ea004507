/*
 * Holds the parameters of one upload request, with constructors for different upload kinds: the
 * seven-argument one fills exactly the fields UploadContactsWorker.uploadContacts reads, the
 * seventeen-argument one fills app-upgrade fields, the ten-argument one checks its required
 * strings with Utils.asserts, and the eight-argument one fills avatar fields. Fields a constructor
 * does not set keep their defaults: null, 0, or true for preview. The tag is written by the worker
 * through the protected setter and read back through getTag.
 */
package com.letv.cloud.commonlibs.updownload;

import android.text.TextUtils;

public class UploadFileItem {
	
	//client_type 客户端平台ID  1网页端 2移动端 3智能电视端 4移动设备"智能电话"
	public static int CLIENT_TYPE_WEB = 1 ;//网页端
	public static int CLIENT_TYPE_PHONE = 2;//移动端
	public static int CLIENT_TYPE_TV = 3;//智能电视端
	public static int  CLIENT_TYPE_LEPHONE = 4;//移动设备"智能电话"
	
	
	private String filePath;
	private String fileName;
	private String ssoTk;
	private String versionName;
	private String channel;
	private String url;//地址
	private String pid;
	private String platformid;
	private String uploadClient;//客户端标识号
	private String platform;
	private String ua;
	private String uniqid;
	private String dname;
	/**
	 * Sent by uploadContacts as link_num, which asserts it is greater than 0.
	 */
	private int schedule_num;
	
	
	/*
	 *############升级app的相关参数###############
	 */
	private String packages;
	private String apk_v;
	private String apk_name ;
	private String icon;//图标
	private int type;

	/*
	 *######## 头像相关的参数#############
	 */
	private boolean preview = true;
	private int photoUA;
	private  String photoUrl;
	
	/**
	 * Like the upgrade fields, set only by the seventeen-argument constructor or by setters.
	 */
	private int time;
	private String sign;
	private String client_ip;
	private String imei;

	/**
	 * Leaves every field at its default, so values must be supplied through setters before use.
	 */
	public UploadFileItem() {
		
	}

	/**
	 * Performs no checks; empty values are caught only by the asserts in uploadContacts.
	 */
	public UploadFileItem(String url, String ssoTk, String ua, String uniqid,
			String dname, String filePath, int schedule_num) {
		this.url = url;
		this.ssoTk = ssoTk;
		this.ua = ua;
		this.uniqid = uniqid;
		this.dname = dname;
		this.filePath = filePath;
		this.schedule_num = schedule_num;
	}

	/**
	 * Does not set ua, uniqid or schedule_num, so an item built this way does not pass the checks
	 * in uploadContacts.
	 */
	public UploadFileItem(String url, String filePath, String fileName,
			String ssoTk, String versionName,String channel,String platform, String dname, int time,
			String sign, String client_ip, String imei, int type,
			String packages, String apk_v, String apk_name, String icon) {
		this.url = url;
		this.filePath = filePath;
		this.fileName = fileName;
		this.ssoTk = ssoTk;
		this.versionName = versionName;
		this.channel = channel;
		this.platform = platform;
		this.dname = dname;
		this.time = time;
		this.sign = sign;
		this.client_ip = client_ip;
		this.imei = imei;
		this.type = type;
		this.packages = packages;
		this.apk_v = apk_v;
		this.apk_name = apk_name;
		this.icon = icon;
	}
	
	
	/**
	 * Checks six of its ten arguments; versionName, channel, pid and uploadClient may be empty or
	 * null.
	 */
	public UploadFileItem(String filePath,
			String fileName, String ssoTk, String versionName, String channel,
			String url, String pid, String platformid, String uploadClient,
			String platform) {
		super();
		Utils.asserts(!TextUtils.isEmpty(filePath), "filePath in UploadFileItem must not be empty");
		Utils.asserts(!TextUtils.isEmpty(fileName), "fileName in UploadFileItem must not be empty");
		Utils.asserts(!TextUtils.isEmpty(ssoTk), "ssoTk in UploadFileItem must not be empty");
		Utils.asserts(!TextUtils.isEmpty(url), "url in UploadFileItem must not be empty");
		Utils.asserts(!TextUtils.isEmpty(platformid), "platformid in UploadFileItem must not be empty");
		Utils.asserts(!TextUtils.isEmpty(platform), "platform in UploadFileItem must not be empty");
		
		this.filePath = filePath;
		this.fileName = fileName;
		this.ssoTk = ssoTk;
		this.versionName = versionName;
		this.channel = channel;
		this.url = url;
		this.pid = pid;
		this.platformid = platformid;
		this.uploadClient = uploadClient;
		this.platform = platform;
	}
	/**
	 * Performs no checks, unlike the ten-argument constructor; photoUrl is stored separately from
	 * url.
	 */
	public UploadFileItem(String url, String photoUrl, String ssoTk,String versionName,
			String filePath, boolean preview,int photoUA,String fileName) {
		this.url = url;
		this.ssoTk = ssoTk;
		this.versionName = versionName;
		this.filePath = filePath;
		this.preview = preview;
		this.photoUA = photoUA;
		this.photoUrl = photoUrl;
		this.fileName = fileName;
	}
	
	

	/**
	 * Empty until the worker copies its response tag here at the start of uploadContacts.
	 */
	private String tag;

	public String getTag() {
		return tag;
	}

	/**
	 * Protected, so only classes in this package or subclasses can set it.
	 */
	protected void setTag(String tag) {
		this.tag = tag;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSsoTk() {
		return ssoTk;
	}

	public void setSsoTk(String ssoTk) {
		this.ssoTk = ssoTk;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPlatformid() {
		return platformid;
	}

	public void setPlatformid(String platformid) {
		this.platformid = platformid;
	}

	public String getUploadClient() {
		return uploadClient;
	}

	public void setUploadClient(String uploadClient) {
		this.uploadClient = uploadClient;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
	
	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getUniqid() {
		return uniqid;
	}

	public void setUniqid(String uniqid) {
		this.uniqid = uniqid;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public int getSchedule_num() {
		return schedule_num;
	}

	public void setSchedule_num(int schedule_num) {
		this.schedule_num = schedule_num;
	}
	
	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public int getPhotoUA() {
		return photoUA;
	}

	public void setPhotoUA(int photoUA) {
		this.photoUA = photoUA;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getClient_ip() {
		return client_ip;
	}

	public void setClient_ip(String client_ip) {
		this.client_ip = client_ip;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPackages() {
		return packages;
	}

	public void setPackages(String packages) {
		this.packages = packages;
	}

	public String getApk_v() {
		return apk_v;
	}

	public void setApk_v(String apk_v) {
		this.apk_v = apk_v;
	}

	public String getApk_name() {
		return apk_name;
	}

	public void setApk_name(String apk_name) {
		this.apk_name = apk_name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String toString() {
		// Builds a one-line dump of all fields; string values are single-quoted, except tag.
		return "UploadFileItem{" +
				"filePath='" + filePath + '\'' +
				", fileName='" + fileName + '\'' +
				", ssoTk='" + ssoTk + '\'' +
				", versionName='" + versionName + '\'' +
				", channel='" + channel + '\'' +
				", url='" + url + '\'' +
				", pid='" + pid + '\'' +
				", platformid='" + platformid + '\'' +
				", uploadClient='" + uploadClient + '\'' +
				", platform='" + platform + '\'' +
				", ua='" + ua + '\'' +
				", uniqid='" + uniqid + '\'' +
				", dname='" + dname + '\'' +
				", schedule_num=" + schedule_num +
				", preview=" + preview +
				", photoUA=" + photoUA +
				", photoUrl='" + photoUrl + '\'' +
				", time=" + time +
				", sign='" + sign + '\'' +
				", client_ip='" + client_ip + '\'' +
				", imei='" + imei + '\'' +
				", type=" + type +
				", packages='" + packages + '\'' +
				", apk_v='" + apk_v + '\'' +
				", apk_name='" + apk_name + '\'' +
				", icon='" + icon + '\'' +
				", tag=" + tag +
				'}';
	}
}
