/*
 * Gathers the server endpoints and shared constants. Every endpoint is one of two private base
 * addresses plus a fixed path, the statistics base itself being a path under the disk base, and
 * the endpoints are compile-time constants, so javac copies their values into each calling class.
 * TITLES is indexed by page, and DOWNLOAD_PATH, being non-final, can be changed at runtime and is
 * read anew wherever it is used.
 */
package com.letv.cloud.disk.constants;

/**
 * 服务端接口地址和公用常量
 */
public class AppConstants {

	/** 云盘接口 */
	private static final String DISK_HOST = "https://disk-service.example";
	/** 统计接口 */
	private static final String STAT_HOST = "https://disk-service.example/api/stat";

	/** 文件列表页面标题: 0 根目录, 4 收到的文件 */
	public static final String[] TITLES = { "我的云盘", "相册", "分享", "设置", "收到的文件" };

	/** 下载目录(相对于外部存储), 可在设置中修改 */
	public static String DOWNLOAD_PATH = "LeDiskFiles";

	// ---------- 用户 ----------
	public static final String DISK_USER_INFO = DISK_HOST + "/api/user/info";
	/**
	 * Changing either base address means rebuilding every class that reads these constants, since
	 * the concatenated values are inlined rather than looked up.
	 */
	public static final String DISK_USED_SPACE = DISK_HOST + "/api/user/space";
	public static final String DISK_APP_INIT_URL = DISK_HOST + "/api/app/init";
	/**
	 * The app-init and backup-init endpoints are separate, one under the app path and one under
	 * backup.
	 */
	public static final String DISK_BACK_INIT_URL = DISK_HOST + "/api/backup/init";
	public static final String DISK_GET_SMSNUMBER = DISK_HOST + "/api/user/smsnumber";
	public static final String DISK_RECEIVE_SPACE_INFO = DISK_HOST + "/api/user/receivespace";
	public static final String DISK_HIDE_SPACE_ACT_URL = DISK_HOST + "/api/hide/activate";
	public static final String DISK_HIDE_SPACE_VERIFT_URL = DISK_HOST + "/api/hide/verify";

	// ---------- 文件 ----------
	public static final String DISK_LIST_URL = DISK_HOST + "/api/file/list";
	public static final String DISK_LIST_DIR_INFO = DISK_HOST + "/api/file/dirlist";
	public static final String DISK_ADD_URL = DISK_HOST + "/api/file/add";
	public static final String DISK_RENAME_URL = DISK_HOST + "/api/file/rename";
	public static final String DISK_DELETE_INDEX_URL = DISK_HOST + "/api/file/delete";
	/**
	 * Delete, move, favorite mark and hide each come as a single constant and a separate MULTI
	 * constant with its own path.
	 */
	public static final String DISK_DELETE_MULTI_URL = DISK_HOST + "/api/file/deletemulti";
	public static final String DISK_MOVE_INDEX_URL = DISK_HOST + "/api/file/move";
	public static final String DISK_MOVE_MULTI_URL = DISK_HOST + "/api/file/movemulti";
	public static final String DISK_SEARCH_INDEX_URL = DISK_HOST + "/api/file/search";
	public static final String DISK_FOV_MARK_URL = DISK_HOST + "/api/file/favmark";
	public static final String DISK_FOV_MARK_MULTI_URL = DISK_HOST + "/api/file/favmarkmulti";
	public static final String DISK_HIDE_INDEX_URL = DISK_HOST + "/api/file/hide";
	public static final String DISK_HIDE_MULTI_URL = DISK_HOST + "/api/file/hidemulti";
	public static final String DISK_UPLOAD_MULTI_URL = DISK_HOST + "/api/file/uploadmulti";
	public static final String DISK_DOWN_FOLDER = DISK_HOST + "/api/file/downfolder";
	public static final String DISK_SOURCE_URL_INFO = DISK_HOST + "/api/file/source";
	/**
	 * The play URL sits under the file path group, while its error report constant is in the
	 * statistics group below.
	 */
	public static final String DISK_PLAY_URL = DISK_HOST + "/api/file/playurl";

	// ---------- 相册 ----------
	public static final String DISK_GETPICANDVIDEO = DISK_HOST + "/api/album/list";
	public static final String DISK_PHOTO_INDEX = DISK_HOST + "/api/album/photos";
	public static final String DISK_ALBUM_LIKE = DISK_HOST + "/api/album/like";
	public static final String DISK_ALBUM_MANAGER = DISK_HOST + "/api/album/manager";
	public static final String DISK_ALBUM_MANAGER_SELECT = DISK_HOST + "/api/album/managerselect";

	// ---------- 备份 ----------
	public static final String DISK_GET_BACKUP_PHOTO_NUM_URL = DISK_HOST + "/api/backup/photonum";
	/**
	 * Contacts and calendar backup each have a base endpoint and a separate one whose path ends in
	 * last.
	 */
	public static final String BACKUP_CONTACTS_INDEX_URL = DISK_HOST + "/api/backup/contacts";
	public static final String DISK_VCARD_RECOVER_LAST = DISK_HOST + "/api/backup/contactslast";
	public static final String BACKUP_CALENDAR_BACKUP_URL = DISK_HOST + "/api/backup/calendar";
	public static final String DISK_VCALENDAR_LAST = DISK_HOST + "/api/backup/calendarlast";

	// ---------- 分享 ----------
	public static final String DISK_SHARE_ADD_URL = DISK_HOST + "/api/share/add";
	public static final String DISK_SHARE_LIST_URL = DISK_HOST + "/api/share/list";
	public static final String DISK_SHARE_DEL_URL = DISK_HOST + "/api/share/del";
	public static final String DISK_SHARE_DEL_MULTI_URL = DISK_HOST + "/api/share/delmulti";
	public static final String DISK_SHARE_INDEX_URL = DISK_HOST + "/api/share/index";
	public static final String DISK_SHARE_SAVE_URL = DISK_HOST + "/api/share/save";
	public static final String DISK_GROUP_SHARE_URL_INFO = DISK_HOST + "/api/share/group";
	/**
	 * The shareinfo endpoints form their own path group apart from share, and
	 * SAVE_RERECORDLIST_URL and CHECK_RERECORD_SINGLE_URL belong to it despite their prefixes.
	 */
	public static final String SHAREINFO_CREATE_URL = DISK_HOST + "/api/shareinfo/create";
	public static final String SHAREINFO_ONELIST_URL = DISK_HOST + "/api/shareinfo/onelist";
	public static final String SHAREINFO_RERECORDLIST_URL = DISK_HOST + "/api/shareinfo/rerecordlist";
	public static final String SAVE_RERECORDLIST_URL = DISK_HOST + "/api/shareinfo/saverecord";
	public static final String CHECK_RERECORD_SINGLE_URL = DISK_HOST + "/api/shareinfo/checkrecord";
	public static final String RECEIVE_URL = DISK_HOST + "/api/receive/list";
	public static final String RECEIVE_DEL_URL = DISK_HOST + "/api/receive/del";

	// ---------- 乐视联系人 ----------
	public static final String GET_LETV_CONTACTS = DISK_HOST + "/api/contacts/list";
	/**
	 * All four contact endpoints share the contacts path group.
	 */
	public static final String SEARCH_LETV_CONTACTS = DISK_HOST + "/api/contacts/search";
	public static final String ADD_LETV_CONTACTS = DISK_HOST + "/api/contacts/add";
	public static final String DEL_LETV_CONTACTS = DISK_HOST + "/api/contacts/del";

	// ---------- 发现 ----------
	public static final String DISK_DISCOVER = DISK_HOST + "/api/discover/list";
	public static final String DISK_DISCOVER_SAVE_URL = DISK_HOST + "/api/discover/save";
	public static final String DISK_FOCUS_INFO = DISK_HOST + "/api/discover/focus";
	/**
	 * DISKHOTRESLIST, DISKGROUPDETAIL and DISKADDGROUP sit under the discover path like
	 * DISK_DISCOVER, despite lacking the underscore.
	 */
	public static final String DISKHOTRESLIST = DISK_HOST + "/api/discover/hotres";
	public static final String DISKGROUPDETAIL = DISK_HOST + "/api/discover/groupdetail";
	public static final String DISKADDGROUP = DISK_HOST + "/api/discover/addgroup";
	/**
	 * The movie endpoints use their own movie path group, separate from discover.
	 */
	public static final String DISK_MOVIE_DETAIL_INFO = DISK_HOST + "/api/movie/detail";
	public static final String DISK_SAVE_MOVIE_INFO = DISK_HOST + "/api/movie/save";
	public static final String DISK_REPORT_MOVIE_INFO = DISK_HOST + "/api/movie/report";

	// ---------- 统计 ----------
	public static final String DISK_PHOTO_INFO = STAT_HOST + "/photo";
	/**
	 * Each statistics endpoint appends a short path to the statistics base, so moving that service
	 * means editing only STAT_HOST and rebuilding.
	 */
	public static final String DISK_REPORT_DATA_INFO = STAT_HOST + "/report";
	public static final String DISK_LOGIN_DATA_INFO = STAT_HOST + "/login";
	public static final String DISK_ENV_DATA_INFO = STAT_HOST + "/env";
	public static final String DISK_ACTION_DATA_INFO = STAT_HOST + "/action";
	public static final String DISK_UPLOAD_ERROR_URL_INFO = STAT_HOST + "/uploaderror";
	public static final String DISK_DOWNLOAD_ERROR_URL_INFO = STAT_HOST + "/downloaderror";
	/**
	 * Upload, download and play errors each have their own statistics endpoint.
	 */
	public static final String DISK_PLAY_ERROR_URL_INFO = STAT_HOST + "/playerror";
}
