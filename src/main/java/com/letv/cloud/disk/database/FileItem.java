/*
 * Models one file or folder entry, whether local or cloud, and converts it between four sources: a
 * local java.io.File, an Android database Cursor row, ContentValues for writing that row, and
 * server JSON objects. Each populate method overwrites fields of this instance and returns this,
 * so callers usually chain it onto a new FileItem(). The ContentValues keys and the Cursor column
 * names are the same strings, which lets a row written by getConentValues be read back by
 * getFileItem(Cursor). JSON parsing turns server seconds into milliseconds and picks different
 * URLs depending on the category string.
 */
package com.letv.cloud.disk.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.letv.cloud.disk.uitls.FileCategoryHelper;
import com.letv.cloud.disk.uitls.Tools;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * Instances are mutable and serializable. A populate method only touches the fields it sets, so
 * reusing one instance keeps any value that the latest call did not write.
 */
public class FileItem implements Serializable {

	private static final long serialVersionUID = 2393809687267978546L;

	public static final int FILESHOW = 1;
	public static final int FILEHIDE = 0;
	private String id;
	private String path; // 文件路径
	private String parent;
	private String pyName;
	private String name; // 文件名
	/**
	 * Creation time in milliseconds. Only the general JSON parser sets it, from ctime times 1000,
	 * and it is not part of the database row.
	 */
	private long cTime;
	private String fsha1;
	private int fstatus;
	/**
	 * Byte count as a long. It comes from File.length() for local files and from fsize in the JSON
	 * parsers; directories scanned from disk leave it unchanged.
	 */
	private long fileSize; // 文件大小
	private String fileType; // 文件类型
	private String mediaType; // 多媒体类型
	private String remoteUrl; // 服务端地址
	private String preview;
	/**
	 * Set to 1 when filled from a local File and to 0 when filled from JSON. It is stored under
	 * the isNativeFile column.
	 */
	private int nativeFile; // 是否是本地文件
	private String userID; // 用户ID
	/**
	 * Size kept as text. Only setCloudFileItemList sets it, and it is separate from the numeric
	 * fileSize.
	 */
	private String fSize; // 文件大小
	private int mediaCount; // 组内文件个数
	private long duration;// 视频播放时长

	private long addTime; // 添加到应用的时间
	/**
	 * Milliseconds. It comes from File.lastModified() or from the JSON utime seconds multiplied by
	 * 1000.
	 */
	private long updateTime; // 最后修改时间
	private String parentId;// 父文件夹id
	private int isHide;// 是否是隐藏文件

	/**
	 * Persisted as the integer 1 or 0, and read back as true only when the column holds exactly 1.
	 */
	private boolean isDir; // 是否是文件夹
	private String sourceUrl;

	private int series;
	private String image;
	private String showTime;
	private boolean download;
	private boolean save;
	private String playUrl;
	private String favorite;
	private String isTranscoding;

	private String longitude;
	private String latitude;
	private boolean isShare;

	public int getFstatus() {
		return fstatus;
	}

	public void setFstatus(int fstatus) {
		this.fstatus = fstatus;
	}

	public long getcTime() {
		return cTime;
	}

	public void setcTime(long cTime) {
		this.cTime = cTime;
	}

	public String getFsha1() {
		return fsha1;
	}

	public void setFsha1(String fsha1) {
		this.fsha1 = fsha1;
	}

	public String getTranscoding() {
		return isTranscoding;
	}

	public void setTranscoding(String isTranscoding) {
		this.isTranscoding = isTranscoding;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getfSize() {
		return fSize;
	}

	public void setfSize(String fSize) {
		this.fSize = fSize;
	}

	public int getSeries() {
		return series;
	}

	public void setSeries(int series) {
		this.series = series;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPyName() {
		return pyName;
	}

	public void setPyName(String pyName) {
		this.pyName = pyName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public int getNativeFile() {
		return nativeFile;
	}

	public void setNativeFile(int nativeFile) {
		this.nativeFile = nativeFile;
	}

	public String getUserID() {
		return userID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getMediaCount() {
		return mediaCount;
	}

	public void setMediaCount(int mediaCount) {
		this.mediaCount = mediaCount;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getIsHide() {
		return isHide;
	}

	public void setIsHide(int isHide) {
		this.isHide = isHide;
	}

	public boolean isDir() {
		return isDir;
	}

	public void setDir(boolean isDir) {
		this.isDir = isDir;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * 用本地文件填充；文件夹无法列出时返回 null
	 */
	public FileItem getFileItem(File mFile, FilenameFilter filter) {
		// These fields are assigned before the directory check. If the method then returns null,
		// this instance is still partly overwritten.
		name = mFile.getName();
		path = mFile.getPath();
		parent = mFile.getParent();
		fileType = Tools.getExtFromFilename(name);
		updateTime = mFile.lastModified();
		isDir = mFile.isDirectory();
		nativeFile = 1;
		// The category from the path is concatenated with an empty string, so mediaType holds its
		// text form, matching the category strings used in the JSON parsers.
		mediaType = FileCategoryHelper.getCategoryFromPath(path) + "";

		if (isDir) {
			// listFiles returns null when the directory cannot be read. In that case the whole
			// method returns null, so callers must check the result.
			File[] files = mFile.listFiles(filter);
			if (files == null) {
				return null;
			}
			// Counts only the entries the filter accepts. For example, a folder holding 5 children
			// of which 3 pass the filter gets mediaCount 3.
			int count = 0;
			for (File file : files) {
				count++;
			}
			mediaCount = count;

		} else {
			fileSize = mFile.length();
		}
		return this;
	}

	/**
	 * Builds the values for one database row. cTime, fstatus, fsha1, the coordinates, download and
	 * the share flag are not put, so they do not survive a save and load through
	 * getFileItem(Cursor).
	 */
	public ContentValues getConentValues() {
		ContentValues cv = new ContentValues();
		cv.put("id", getId());
		cv.put("path", getPath());
		cv.put("parent", getParent());
		cv.put("name", getName());
		cv.put("pyName", getPyName());
		cv.put("fileSize", getFileSize());
		cv.put("fileType", getFileType());
		cv.put("mediaType", getMediaType());
		cv.put("remoteUrl", getRemoteUrl());
		cv.put("preview", getPreview());
		cv.put("isNativeFile", getNativeFile());
		cv.put("userId", getUserID());
		cv.put("mediaCount", getMediaCount());
		cv.put("addTime", getAddTime());
		cv.put("updateTime", getUpdateTime());
		cv.put("isDir", isDir() ? 1 : 0);
		cv.put("pid", getParentId());
		cv.put("playUrl", getPlayUrl());
		cv.put("favorite", getFavorite());
		cv.put("isHide", getIsHide());
		return cv;
	}

	/**
	 * Reads one row using the same column names that getConentValues writes. The cursor must
	 * contain every one of these columns and must already be positioned on a row.
	 */
	public FileItem getFileItem(Cursor cursor) {
		id = cursor.getString(cursor.getColumnIndex("id"));
		path = cursor.getString(cursor.getColumnIndex("path"));
		parent = cursor.getString(cursor.getColumnIndex("parent"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		pyName = cursor.getString(cursor.getColumnIndex("pyName"));
		fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
		fileType = cursor.getString(cursor.getColumnIndex("fileType"));
		mediaType = cursor.getString(cursor.getColumnIndex("mediaType"));
		remoteUrl = cursor.getString(cursor.getColumnIndex("remoteUrl"));
		preview = cursor.getString(cursor.getColumnIndex("preview"));
		nativeFile = cursor.getInt(cursor.getColumnIndex("isNativeFile"));
		userID = cursor.getString(cursor.getColumnIndex("userId"));
		addTime = cursor.getLong(cursor.getColumnIndex("addTime"));
		updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
		parentId = cursor.getString(cursor.getColumnIndex("pid"));
		isDir = cursor.getInt(cursor.getColumnIndex("isDir")) == 1 ? true
				: false;
		mediaCount = cursor.getInt(cursor.getColumnIndex("mediaCount"));
		playUrl = cursor.getString(cursor.getColumnIndex("playUrl"));
		favorite = cursor.getString(cursor.getColumnIndex("favorite"));
		isHide = cursor.getInt(cursor.getColumnIndex("isHide"));
		return this;
	}

	/**
	 * Fills this item from a server file record. Missing strings become empty and missing numbers
	 * become 0 under optString and optLong, apart from the defaults given explicitly below. The
	 * local variables shadow the fields, and everything is written through the setters at the end.
	 */
	public FileItem getFileItem(JSONObject object) {
		String id = object.optString("fid");
		String pid = object.optString("pid");
		String name = object.optString("fname");
		long dateline = object.optLong("utime");
		// When category is absent it defaults to DIR, so a record without a category is treated as
		// a folder further down.
		String category = object.optString("category", "DIR");
		String remoteUrl = object.optString("sourceurl");
		String userID = object.optString("uid");
		String extName = object.optString("extname");
		String mark = object.optString("is_mark");
		long fileSize = object.optLong("fsize");
		String longitude = object.optString("longitude");
		String latitude = object.optString("latitude");
		// Explicit defaults: fstatus is 1, download is 1 (downloadable), and is_hide is 0.
		int fstatus = object.optInt("fstatus", 1);
		int getDownload = object.optInt("download", 1);
		int ishide = object.optInt("is_hide", 0);
		// Compared with the string form of the PIC and MOV category constants. Only those two
		// categories read the preview object; other categories leave preview and playUrl
		// unchanged.
		if (category.equals(FileCategoryHelper.FileCategory.PIC + "")) {
			String dsturlNew = remoteUrl;
			String preview = "";
			JSONObject previewJsonObject = object.optJSONObject("preview");
			if (previewJsonObject != null) {
				JSONObject compressJsonObject = previewJsonObject
						.optJSONObject("compress");
				if (compressJsonObject != null) {
					// When a compress entry exists, its dsturl replaces the local remoteUrl, which
					// setRemoteUrl stores later. Without one, playUrl and remoteUrl both stay the
					// sourceurl.
					dsturlNew = compressJsonObject.optString("dsturl");
					remoteUrl = dsturlNew;
				}
				// The preview thumbnail is read from the object under the key 200. When it is
				// missing, preview is set to the empty string.
				JSONObject compressJsonObject100 = previewJsonObject
						.optJSONObject("200");
				if (compressJsonObject100 != null) {
					preview = compressJsonObject100.optString("dsturl");
				}
			}
			this.setPreview(preview);
			this.setPlayUrl(dsturlNew);
		}

		// Videos take playUrl from playStatus rather than from a URL field. The compressed dsturl
		// only replaces remoteUrl.
		if (category.equals(FileCategoryHelper.FileCategory.MOV + "")) {
			String preview = "";
			JSONObject previewJsonObject = object.optJSONObject("preview");
			if (previewJsonObject != null) {
				JSONObject compressJsonObject = previewJsonObject
						.optJSONObject("compress");
				if (compressJsonObject != null) {
					String dsturl = compressJsonObject.optString("dsturl");
					remoteUrl = dsturl;
				}
				JSONObject compressJsonObject100 = previewJsonObject
						.optJSONObject("200");
				if (compressJsonObject100 != null) {
					preview = compressJsonObject100.optString("dsturl");
				}
			}
			String playUrl = object.optString("playStatus");
			this.setPlayUrl(playUrl);
			this.setPreview(preview);
		}
		this.setFileSize(fileSize);
		this.setId(id);
		this.setParentId(pid);
		this.setName(name);
		// Seconds become milliseconds. For example, a utime of 1400000000 is stored as
		// 1400000000000.
		this.setUpdateTime(dateline * 1000);
		this.setcTime(object.optLong("ctime") * 1000);
		this.setMediaType(category);
		this.setNativeFile(0);
		this.setFileType(extName);
		this.setFavorite(mark);
		this.setRemoteUrl(remoteUrl);
		this.setUserID(userID);
		this.setLongitude(longitude);
		this.setLatitude(latitude);
		this.setIsHide(ishide);
		this.setFstatus(fstatus);
		// The check ignores case, so dir and Dir also mark a folder.
		if ("DIR".equals(category.toUpperCase())) {
			this.setDir(true);
		} else {
			this.setDir(false);
		}
		// Any download value other than 1, including 0, marks the item as not downloadable.
		if (getDownload == 1) {
			this.setDownload(true);
		} else {
			this.setDownload(false);
		}
		return this;
	}

	/*
	 * 图片API
	 */
	public FileItem getPICItem(JSONObject object) {

		// Parses a picture-list record. Unlike the general parser, it keeps the raw sourceurl as
		// remoteUrl and does not set cTime or fstatus.
		String Id = object.optString("fid");
		// The is_scan value is stored as parentId.
		String pId = object.optString("is_scan");
		String name = object.optString("fname");
		long updateTime = object.optLong("utime");

		String source = object.optString("sourceurl");
		int mark = object.optInt("is_hide", 0);
		String extName = object.optString("extname");
		object.optInt("itemnum", 0);
		long fileSize = object.optLong("fsize");
		String favorite = object.optString("is_mark");
		String previewAll = "";
		// playUrl starts as sourceurl and is replaced by the compress dsturl when that exists.
		String playUrl = source;
		JSONObject previewObject = object.optJSONObject("preview");
		if (previewObject != null) {
			JSONObject compressObject = previewObject.optJSONObject("compress");
			if (compressObject != null) {
				playUrl = compressObject.optString("dsturl");
			}
			JSONObject smallPreviewObject = previewObject.optJSONObject("200");
			if (smallPreviewObject != null) {
				previewAll = smallPreviewObject.optString("dsturl");
			}

		}
		this.setPreview(previewAll);
		this.setPlayUrl(playUrl);
		// The playStatus text goes into the transcoding field here, whereas the general parser
		// uses it as the playUrl for videos.
		this.setTranscoding(object.optString("playStatus"));

		// When category is absent it defaults to PIC here, so such records are not folders.
		String category = object.optString("category", "PIC");
		String userID = object.optString("uid");
		String longitude = object.optString("longitude");
		String latitude = object.optString("latitude");
		int getDownload = object.optInt("download", 1);
		this.setFileSize(fileSize);
		this.setId(Id);
		this.setParentId(pId);
		this.setName(name);
		this.setUpdateTime(updateTime * 1000);
		this.setMediaType(category);
		this.setNativeFile(0);
		this.setFileType(extName);
		this.setFavorite(favorite);
		this.setRemoteUrl(source);
		this.setUserID(userID);
		this.setLongitude(longitude);
		this.setLatitude(latitude);
		this.setIsHide(mark);
		if ("DIR".equals(category.toUpperCase())) {
			this.setDir(true);
		} else {
			this.setDir(false);
		}

		if (getDownload == 1) {
			this.setDownload(true);
		} else {
			this.setDownload(false);
		}

		return this;
	}

	/*
	 * 云盘列表中的子项API
	 */
	public FileItem setCloudFileItemList(JSONObject object) {

		// Sets only the id, name, text size, series, image and duration. Every other field keeps
		// its previous value.
		String Id = object.optString("fid");
		String name = object.optString("fname");
		// fsize is read as a string into fSize, so the numeric fileSize is left untouched.
		String fSize = object.optString("fsize");
		int series = object.optInt("series");
		String image = object.optString("image");
		long duration = object.optLong("duration");
		this.setId(Id);
		this.setName(name);
		this.setfSize(fSize);
		this.setSeries(series);
		this.setImage(image);
		this.setDuration(duration);
		return this;
	}

	public boolean isShare() {
		return isShare;
	}

	public void setIsShare(boolean isShare) {
		this.isShare = isShare;
	}

}
