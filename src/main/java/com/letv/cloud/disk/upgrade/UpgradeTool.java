/*
 * Static, stateless helpers for the update check: formatCheckUrl builds the request address from
 * the app's version and channel, and convertStreamToString reads the reply body. getApkVersionName
 * and createFile prepare the file the package is saved to, installApk hands that file to the
 * system installer, and sendMsg posts results to a Handler.
 */
package com.letv.cloud.disk.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.letv.cloud.disk.uitls.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * 设置页"检查新版本"用到的工具方法
 */
public class UpgradeTool {

	/** 版本检查接口 **/
	private static final String CHECK_VERSION_URL = "https://cloud.disk.example/disk/version/check";

	/**
	 * 拼接版本检查地址: 平台, 当前版本名称, 版本号和渠道
	 */
	public static String formatCheckUrl(Context context) {
		// Each value is URL-encoded, so spaces or '&' in a version or channel cannot break the
		// query; a null value becomes an empty parameter such as "&channel=".
		StringBuilder sb = new StringBuilder(CHECK_VERSION_URL);
		sb.append("?platform=android");
		sb.append("&version=").append(encode(Tools.getAPPVersion(context)));
		sb.append("&versioncode=").append(encode(Tools.getStatisticsAPPVersion(context)));
		sb.append("&channel=").append(encode(Tools.getChannel(context)));
		return sb.toString();
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			// UnsupportedEncodingException is an IOException, and UTF-8 is required on every Java
			// platform, so this fallback to the raw value is not expected to run.
			return value;
		}
	}

	/**
	 * 读取输入流为 UTF-8 字符串
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		// The stream is read to its end but not closed, so the caller still owns it and must close
		// it.
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		// Decoding once, after all bytes are collected, keeps a multi-byte character that
		// straddles two 4096-byte reads intact.
		return out.toString("UTF-8");
	}

	public static void sendMsg(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public static void sendMsg(Handler handler, int what, int arg1, Object obj) {
		if (handler != null) {
			Message msg = Message.obtain(handler, what, arg1, 0, obj);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 取下载地址中的安装包文件名, 带前导 "/", 以便直接拼在下载目录之后
	 */
	public static String getApkVersionName(String url) {
		if (url == null) {
			return "";
		}
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		int slash = path.lastIndexOf('/');
		return slash >= 0 ? path.substring(slash) : "/" + path;
	}

	/**
	 * 新建空文件, 已存在时先删除; 返回是否成功
	 */
	public static boolean createFile(String path) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return false;
		}
		if (file.exists() && !file.delete()) {
			return false;
		}
		return file.createNewFile();
	}

	/**
	 * 打开系统安装界面
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static boolean isNetworkAvaliable(Context context) {
		return Tools.hasInternet(context);
	}
}
