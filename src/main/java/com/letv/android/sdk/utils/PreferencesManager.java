/*
 * Persists the app's small settings and cached values as key/value pairs in several private
 * SharedPreferences files, one per area: settings, push, personal center, channel and home page
 * caches, share targets, dialog messages, ad cookies, recommendations and bitrate control. A
 * single eagerly created instance holds the context. Nearly every method reopens the named file
 * through that context, then either reads one key with a hard-coded default or writes one key
 * through an editor and commit(). A getter and its setter are linked only by the same file name
 * and key string, so the two must always match. A few flags store the current version code instead
 * of a boolean so they reset after an upgrade, and logging out wipes the whole personal-center
 * file.
 */
package com.letv.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.letv.android.sdk.main.LetvConstant;
import com.letv.android.sdk.main._S;

/**
 * 存放应用的所有SharedPreferences
 */
public class PreferencesManager {
    /**
     * Preference file names passed to getSharedPreferences, each shared by a group of unrelated
     * methods. Changing a name the methods use moves that group's keys to a new, empty file, and
     * every getter in the group then returns its default until values are written again.
     */
    private static final String BR_CONTROL = "br_Control";
    private static final String SETTINGS = "settings";
    private static final String PUSH = "push";
    private static final String PERSONAL_CENTER_SP_NAME = "personal_center";
    private static final String CHANNEL_PAGE = "channel_page";
    private static final String SHARE = "share";
    private static final String HOME_PAGE = "home_page";
    private static final String DIALOG_MSG = "dialog_msg";
    private static final String API = "API";
    private static final String AD_COOKIES = "ad_cookies";
    private static final String DOWNLOAD_LOCATION = "download_location";
    private static final String RECOMMEND = "recommend";

    /**
     * Context used for each getSharedPreferences call; set once by the private constructor and
     * never replaced afterwards.
     */
    private Context context;
    /**
     * Built during class initialization from the context held in _S, so that context must already
     * be set the first time this class is touched. If it is null then, each accessor that opens a
     * preference file throws NullPointerException later. Static initialization also guarantees
     * this single creation runs only once, even when several threads reach the class at the same
     * time.
     */
    private static PreferencesManager instance = new PreferencesManager(_S.context);

    /**
     * Private so the static field above is the only instance; the context is kept exactly as
     * passed in.
     */
    private PreferencesManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the eagerly built instance; there is no lazy creation or null check here.
     */
    public static PreferencesManager getInstance() {
        return instance;
    }

    /**
     * Reads the int under maxLoading from the settings file, returning 3 when nothing has been
     * saved yet.
     */
    public int getMaxLoading() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getInt("maxLoading", 3);
    }

    /**
     * Writes through an editor and commit(), which saves to disk synchronously on the calling
     * thread before returning. Every setter below follows the same open-edit-commit pattern.
     */
    public void setMaxLoading(int maxLoading) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putInt("maxLoading", maxLoading).commit();
    }

    public void setSkip(boolean isSkip) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isSkip", isSkip).commit();
    }

    /**
     * Returns true until setSkip(false) has been committed, because true is the default for a
     * missing key.
     */
    public boolean isSkip() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isSkip", true);
    }

    /**
     * Stored under the short key isAllow in the settings file; the key name must stay in step with
     * isAllowMobileNetwork.
     */
    public void setAllowMobileNetwork(boolean isAllow) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isAllow", isAllow).commit();
    }

    /**
     * Defaults to true, so mobile network use reads as allowed until a false value is committed.
     */
    public boolean isAllowMobileNetwork() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isAllow", true);
    }

    public void setListModel(boolean isList) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isList", isList).commit();
    }

    /**
     * Defaults to true when no list-mode choice has been stored.
     */
    public boolean getListModel() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isList", true);
    }

    public void setUpdataRate(int updataRate) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putInt("updataRate", updataRate).commit();
    }

    /**
     * Returns -1 when no rate was stored, so callers can tell an unset value from any stored rate
     * other than -1.
     */
    public int getUpdataRate() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getInt("updataRate", -1);
    }

    public void setAutoShare(boolean isAuto) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isAuto", isAuto).commit();
    }

    /**
     * Defaults to false, unlike most flags in the settings file.
     */
    public boolean getAutoShare() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isAuto", false);
    }

    /**
     * Records the current version code, not a boolean, under isShowNewFeatures.
     * isShowNewFeaturesDialog compares against this number, so the dialog can come back once the
     * version code grows.
     */
    public void notShowNewFeaturesDialog() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putInt("isShowNewFeatures", LetvConstant.Global.VERSION_CODE).commit();
    }

    /**
     * True when the stored version is lower than the current version code. With nothing stored,
     * the default -1 is below any non-negative version code, so the result is true. Example:
     * stored 40 with current 41 gives true; stored 41 with current 41 gives false.
     */
    public boolean isShowNewFeaturesDialog() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getInt("isShowNewFeatures", -1) < LetvConstant.Global.VERSION_CODE;
    }

    /**
     * Returns the raw number last written by notShowNewFeaturesDialog, or -1 if it was never
     * called. The key is read as an int, so it must never be written with another type.
     */
    public int getSettingVersionCode() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getInt("isShowNewFeatures", -1);
    }

    /**
     * Shares the settings file with the other flags; the key is simply shortcut.
     */
    public void setShortcut(boolean shortcut) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("shortcut", shortcut).commit();
    }

    /**
     * Defaults to true when the shortcut flag has never been written.
     */
    public boolean getShortcut() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("shortcut", true);
    }

    public void setFirstEnter(boolean isFirstEnter) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("firstEnter", isFirstEnter).commit();
    }

    /**
     * Defaults to true, so a first-entry check passes until setFirstEnter(false) is committed.
     */
    public boolean isFirstEnter() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("firstEnter", true);
    }

    public void setFirstPlay(boolean isFirstEnter) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("firstPlay", isFirstEnter).commit();
    }

    /**
     * Separate key firstPlay with its own true default, independent of firstEnter.
     */
    public boolean isFirstPlay() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("firstPlay", true);
    }

    /**
     * Long value under time in the push file, returning 0 until savePushTime stores one. The unit
     * is whatever the caller saves.
     */
    public long getPushTime() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        return localSharedPreferences.getLong("time", 0);
    }

    /**
     * Writes an int under distance; its parameter is named time but the key is distance.
     */
    public void savePushDistance(int time) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putInt("distance", time).commit();
    }

    /**
     * Defaults to 600, written as 10 * 60, when savePushDistance has never run.
     */
    public int getPushDistance() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        return localSharedPreferences.getInt("distance", 10 * 60);
    }

    public void savePushTime(long time) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putLong("time", time).commit();
    }

    /**
     * Long id in the push file, 0 when no id has been saved.
     */
    public long getPushId() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        return localSharedPreferences.getLong("id", 0);
    }

    public void savePushId(long id) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putLong("id", id).commit();
    }

    /**
     * Returns the empty string, not null, when no message id was saved, so callers can compare it
     * without a null check.
     */
    public String getMsgId() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("msgId", "");
    }

    public void saveMsgId(String id) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("msgId", id).commit();
    }

    /**
     * Empty string when nothing is stored under live in the push file.
     */
    public String getPushLive() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("live", "");
    }

    public void savePushLive(String key) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("live", key).commit();
    }

    /**
     * Update flag in the settings file; isNeedUpdate reads the same key.
     */
    public void setIsNeedUpdate(boolean isNeedUpdate) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isNeedUpdate", isNeedUpdate).commit();
    }

    /**
     * Defaults to false, so no update is reported until true is committed.
     */
    public boolean isNeedUpdate() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isNeedUpdate", false);
    }

    public void setIsPlayHd(boolean isPlayHd) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isPlayHd", isPlayHd).commit();
    }

    /**
     * Playback HD flag, false until set.
     */
    public boolean isPlayHd() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isPlayHd", false);
    }

    /**
     * Writes isDownloadHd, a different key from the playback flag, so the two HD choices are
     * independent.
     */
    public void setIsDownloadHd(boolean isPlayHd) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isDownloadHd", isPlayHd).commit();
    }

    /**
     * Defaults to false when the download HD choice was never stored.
     */
    public boolean isDownloadHd() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isDownloadHd", false);
    }

    /**
     * 是否已经升级过，升级过不恢复
     */
    public boolean isRecover() {
        // Read from key isRecoverNew. Only setRecover writes this key, and it writes only true, so
        // once set the flag stays true until the app's data is cleared.
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isRecoverNew", false);
    }

    /**
     * Takes no argument and always stores true, making the marker one-way from this class.
     */
    public void setRecover() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isRecoverNew", true).commit();
    }

    /**
     * Stored in the personal_center file, which logoutUser clears as a whole, so this value is
     * lost on logout.
     */
    public void setUserName(String username) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("username", username).commit();
    }

    /**
     * The empty-string default feeds isLogin, which treats an empty name as logged out.
     */
    public String getUserName() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("username", "");
    }

    /**
     * Login name is kept apart from the display user name under the key loginname.
     */
    public void setLoginName(String username) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("loginname", username).commit();
    }

    public String getLoginName() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("loginname", "");
    }

    /**
     * Kept in the personal_center file with the other account values and removed by logoutUser.
     */
    public void setLoginPassword(String password) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("loginpassword", password).commit();
    }

    public String getLoginPassword() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("loginpassword", "");
    }

    /**
     * User id shares the personal_center file and is one of the two values isLogin checks.
     */
    public void setUserId(String userId) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("userId", userId).commit();
    }

    /**
     * Empty string when no id is stored, which makes isLogin return false.
     */
    public String getUserId() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("userId", "");
    }

    public void setSso_tk(String sso_tk) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("sso_tk", sso_tk).commit();
    }

    /**
     * Returns the empty string when no token was saved or after logoutUser cleared the file.
     */
    public String getSso_tk() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("sso_tk", "");
    }

    public void setRemember_pwd(boolean isRemember_pwd) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isRemember_pwd", isRemember_pwd).commit();
    }

    /**
     * Defaults to false; logoutUser resets it, because clear() removes this key too.
     */
    public boolean isRemember_pwd() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isRemember_pwd", false);
    }

    public boolean isLogin() {

        // Logged in only when both the stored user name and user id are non-empty.
        // TextUtils.isEmpty treats null and "" alike, and each getter opens the file separately.
        // Example: a saved name with an empty id returns false.
        return !TextUtils.isEmpty(this.getUserName()) && !TextUtils.isEmpty(this.getUserId());
    }

    public void logoutUser() {
        // clear() removes every key in personal_center, not just credentials. Remember-password,
        // VIP state and cancel time, the collection popup flag and the first-visit flag all return
        // to their defaults, and isLogin becomes false once this commit finishes.
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        localSharedPreferences.edit().clear().commit();
    }

    public boolean isOperate() {
        // Defaults to false in the settings file until setIsOperate stores true.
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isOperate", false);
    }

    public void setIsOperate(boolean isOperate) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isOperate", isOperate).commit();
    }

    /**
     * Cached channel list stored as one string under channels in the channel_page file.
     */
    public void saveChannelsData(String data) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(CHANNEL_PAGE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("channels", data).commit();
    }

    /**
     * Specials cache uses its own key in the same channel_page file as the channel list.
     */
    public void saveSpecialsData(String data) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(CHANNEL_PAGE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("specials", data).commit();
    }

    /**
     * Returns null rather than an empty string when no cache exists, so callers must handle null.
     */
    public String getChannelsData() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(CHANNEL_PAGE, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("channels", null);
    }

    /**
     * Also returns null until saveSpecialsData has run at least once.
     */
    public String getSpecialsData() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(CHANNEL_PAGE, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("specials", null);
    }

    public boolean sinaIsShare() {
        // Each share target has its own boolean key in the share file, all defaulting to true, so
        // a target counts as enabled until its setter stores false.
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("sinaIsShare", true);
    }

    public boolean tencentIsShare() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("tencentIsShare", true);
    }

    public boolean qzoneIsShare() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("qzoneIsShare", true);
    }

    public boolean renrenIsShare() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("renrenIsShare", true);
    }

    public boolean lestarIsShare() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("lestarIsShare", true);
    }

    /**
     * Each share setter writes the exact key its getter reads; renaming one side alone would make
     * the getter fall back to true.
     */
    public void setSinaIsShare(boolean isShare) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("sinaIsShare", isShare).commit();
    }

    public void setTencentIsShare(boolean isShare) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("tencentIsShare", isShare).commit();
    }

    public void setQzoneIsShare(boolean isShare) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("qzoneIsShare", isShare).commit();
    }

    public void setRenrenIsShare(boolean isShare) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("renrenIsShare", isShare).commit();
    }

    public void setLestarIsShare(boolean isShare) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("lestarIsShare", isShare).commit();
    }

    /**
     * Home page markid and home page data are separate keys in the home_page file; saving one does
     * not touch the other.
     */
    public void saveHomePageMarkid(String markid) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(HOME_PAGE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("homepageMarkid", markid).commit();
    }

    /**
     * Returns null until saveHomePageMarkid has stored a value.
     */
    public String getHomePageDataMarkid() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(HOME_PAGE, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("homepageMarkid", null);
    }

    /**
     * Recommend markid has its own key, separate from the main home page markid.
     */
    public void saveHomePageRecommendMarkid(String markid) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(HOME_PAGE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("homepageRecommendMarkid", markid).commit();
    }

    public String getHomePageDataRecommendMarkid() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(HOME_PAGE, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("homepageRecommendMarkid", null);
    }

    /**
     * Dialog message values live together in the dialog_msg file.
     */
    public void saveDialogMsgMarkid(String markid) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(DIALOG_MSG, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("dialogMsgMarkid", markid).commit();
    }

    /**
     * Returns null when no dialog markid was saved.
     */
    public String getDialogMsgMarkid() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(DIALOG_MSG, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("dialogMsgMarkid", null);
    }

    /**
     * Info text for the dialog is a separate string key in the same file as its markid.
     */
    public void saveDialogMsgInfo(String info) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(DIALOG_MSG, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("dialogMsgInfo", info).commit();
    }

    public String getDialogMsgInfo() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(DIALOG_MSG, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("dialogMsgInfo", null);
    }

    /**
     * Stored under dialogMsgInit, not a key named after the method. getDialogMsgIsSuc reads the
     * same key, and renaming it would orphan values already saved.
     */
    public void saveDialogMsgIsSuc(boolean isSuc) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(DIALOG_MSG, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("dialogMsgInit", isSuc).commit();
    }

    /**
     * Defaults to false when the dialog message state was never recorded.
     */
    public boolean getDialogMsgIsSuc() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(DIALOG_MSG, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("dialogMsgInit", false);
    }

    /**
     * Home page payload cached as one string under homepage.
     */
    public void saveHomePageData(String data) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(HOME_PAGE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("homepage", data).commit();
    }

    /**
     * Returns null when no home page data is cached.
     */
    public String getHomePageData() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(HOME_PAGE, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("homepage", null);
    }

    /**
     * Recommendation payload kept under its own key next to the main home page data.
     */
    public void saveHomePageRecommendData(String data) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(HOME_PAGE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("homepageRecommend", data).commit();
    }

    public String getHomePageRecommendData() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(HOME_PAGE, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("homepageRecommend", null);
    }

    /**
     * Sift markid is stored beside, but apart from, the sift data in channel_page.
     */
    public void saveChannelSiftMarkid(String markid) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(CHANNEL_PAGE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("channelSiftMarkid", markid).commit();
    }

    public String getChannelSiftMarkid() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(CHANNEL_PAGE, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("channelSiftMarkid", null);
    }

    /**
     * Writes the given string under channelSift, a different key from channelSiftMarkid.
     */
    public void saveChannelSiftData(String markid) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(CHANNEL_PAGE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("channelSift", markid).commit();
    }

    /**
     * Returns null until saveChannelSiftData has run.
     */
    public String getChannelSiftData() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(CHANNEL_PAGE, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("channelSift", null);
    }

    /**
     * Kept in the share file rather than the push file, with default true; setIsPush writes the
     * same file and key.
     */
    public boolean isPush() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isPush", true);
    }

    public void setIsPush(boolean isPush) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isPush", isPush).commit();
    }

    /**
     * Ad cookies live in their own ad_cookies file under transfer_cookies.
     */
    public void setTransferCookies(String transfer_cookies) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(AD_COOKIES, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("transfer_cookies", transfer_cookies).commit();
    }

    /**
     * Returns an empty string, not null, when no cookies were saved.
     */
    public String getTransferCookies() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(AD_COOKIES, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("transfer_cookies", "");
    }

    public boolean isTestApi() {
        return false;
    }

    public void setTestApi(boolean isTest) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(API, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("test", isTest).commit();
    }

    /**
     * One-way marker in the API file: it reads false until updateMulti stores true, and no method
     * here writes it back to false.
     */
    public boolean hasUpdateMulti() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(API, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("update_to_multi", false);
    }

    public void updateMulti() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(API, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("update_to_multi", true).commit();

    }

    /**
     * Live-book update flag in the push file, true until set otherwise.
     */
    public boolean isUpdateLiveBook() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isUpdateLiveBook", true);
    }

    public void setIsUpdateLiveBook(boolean isUpdateLiveBook) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isUpdateLiveBook", isUpdateLiveBook).commit();
    }

    /**
     * Live reminder flag defaults to true.
     */
    public boolean isLiveRemind() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isLiveRemind", true);
    }

    public void setIsLiveRemind(boolean isLiveRemind) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isLiveRemind", isLiveRemind).commit();
    }

    /**
     * 下载位置
     */
    public String getDownloadLocation(String str) {
        // The caller's argument is the fallback returned when no location is stored. The value
        // lives in the push file under download_location, and setDownloadLocation uses that same
        // file and key.
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("download_location", str);
    }

    public void setDownloadLocation(String path) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("download_location", path).commit();
    }

    public void setRecommendNum(int num) {
        // Recommend count kept alone in the recommend file.
        SharedPreferences localSharedPreferences = context.getSharedPreferences(RECOMMEND, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putInt("num", num).commit();
    }

    /**
     * Returns 0 when no recommend count was stored.
     */
    public int getRecommendNum() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(RECOMMEND, Context.MODE_PRIVATE);
        return localSharedPreferences.getInt("num", 0);
    }

    /**
     * Defaults to true in the settings file under the key shack.
     */
    public boolean isShack() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("shack", true);
    }

    public void setIsShack(boolean isShack) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("shack", isShack).commit();
    }

    /**
     * Defaults to false under the key playcloud.
     */
    public boolean isPlayCloud() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("playcloud", false);
    }

    public void setisPlayCloud(boolean isShack) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("playcloud", isShack).commit();
    }

    /**
     * Stored in the home_page file under isPop, defaulting to false.
     */
    public boolean isPopTencentDialog() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(HOME_PAGE, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("isPop", false);
    }

    public void setisPopTencentdialog(boolean isPop) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(HOME_PAGE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("isPop", isPop).commit();
    }

    // 清晰度控制
    public void closePlayBrControl() {
        // Stores the current version code instead of true, so the closed state applies only to the
        // version that wrote it.
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putInt("play_control", LetvConstant.Global.VERSION_CODE).commit();
    }

    /**
     * Reads as closed only when the stored value equals the current version code. The default 0
     * when unset, or a code left by an earlier install, reads as open as long as the version code
     * is not 0. Example: closed under version 41 and then upgraded to 42 gives false again.
     */
    public boolean playBrControlIsClose() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        int junior = localSharedPreferences.getInt("play_control", 0);
        return junior == LetvConstant.Global.VERSION_CODE;
    }

    /**
     * Uses download_control, a separate key from play_control, so play and download bitrate
     * control close independently.
     */
    public void closeDownloadBrControl() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putInt("download_control", LetvConstant.Global.VERSION_CODE).commit();
    }

    /**
     * Same equality test as playBrControlIsClose, applied to the download key.
     */
    public boolean downloadBrControlIsClose() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        int junior = localSharedPreferences.getInt("download_control", 0);
        return junior == LetvConstant.Global.VERSION_CODE;
    }

    // 下载清晰度

    public void setDownloadLow_zh(String name) {
        // Custom label for the low download quality, stored in the br_Control file.
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("low_download_zh", name).commit();
    }

    /**
     * Falls back to the built-in label both when the key is missing and when an empty string was
     * stored. The isEmpty check covers the stored-empty case, which getString's default alone
     * would pass through.
     */
    public String getDownloadLow_zh() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        String dn = "流畅";
        String name = localSharedPreferences.getString("low_download_zh", dn);
        if (TextUtils.isEmpty(name)) {
            name = dn;
        }
        return name;
    }

    /**
     * Label for the normal download quality under normal_download_zh.
     */
    public void setDownloadNormal_zh(String name) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("normal_download_zh", name).commit();
    }

    /**
     * Same empty-or-missing fallback as the low label, with the normal-quality default.
     */
    public String getDownloadNormal_zh() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        String dn = "高清";
        String name = localSharedPreferences.getString("normal_download_zh", dn);
        if (TextUtils.isEmpty(name)) {
            name = dn;
        }
        return name;
    }

    /**
     * Label for the high download quality under high_download_zh.
     */
    public void setDownloadHigh_zh(String name) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("high_download_zh", name).commit();
    }

    /**
     * Same fallback rule, using the high-quality default label.
     */
    public String getDownloadHigh_zh() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        String dn = "超清";
        String name = localSharedPreferences.getString("high_download_zh", dn);
        if (TextUtils.isEmpty(name)) {
            name = dn;
        }
        return name;
    }

    // 播放清晰度

    public void setPlayLow_zh(String name) {
        // Playback labels use their own keys, so they can differ from the download labels.
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("low_play_zh", name).commit();
    }

    /**
     * Empty or missing values return the low-quality default label.
     */
    public String getPlayLow_zh() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        String dn = "流畅";
        String name = localSharedPreferences.getString("low_play_zh", dn);
        if (TextUtils.isEmpty(name)) {
            name = dn;
        }
        return name;
    }

    /**
     * Normal playback label under normal_play_zh.
     */
    public void setPlayNormal_zh(String name) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("normal_play_zh", name).commit();
    }

    /**
     * Falls back to the normal-quality label when the stored value is missing or empty.
     */
    public String getPlayNormal_zh() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        String dn = "高清";
        String name = localSharedPreferences.getString("normal_play_zh", "高清");
        if (TextUtils.isEmpty(name)) {
            name = dn;
        }
        return name;
    }

    /**
     * High playback label under high_play_zh.
     */
    public void setPlayHigh_zh(String name) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("high_play_zh", name).commit();
    }

    /**
     * Falls back to the high-quality label when the stored value is missing or empty.
     */
    public String getPlayHigh_zh() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        String dn = "超清";
        String name = localSharedPreferences.getString("high_play_zh", dn);
        if (TextUtils.isEmpty(name)) {
            name = dn;
        }
        return name;
    }

    /**
     * Stored in personal_center, so logoutUser resets it to its default of true.
     */
    public void setColletionPop(boolean pop) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("show_collection_pop", pop).commit();
    }

    /**
     * Defaults to true until setColletionPop(false) is committed.
     */
    public boolean getColletionPop() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("show_collection_pop", true);
    }

    /**
     * Also in personal_center, so this first-visit flag becomes true again after logout.
     */
    public void setFirstInTopMyFragment(boolean first) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("first_in_topmyfragment", first).commit();
    }

    /**
     * Defaults to true when the flag was never written or was cleared.
     */
    public boolean getFirstInTopMyFragment() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("first_in_topmyfragment", true);
    }

    /**
     * Booting order int in the home_page file, 0 when unset.
     */
    public int getCurBootingOrder() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(HOME_PAGE, Context.MODE_PRIVATE);
        return localSharedPreferences.getInt("bootingOrder", 0);
    }

    /**
     * Overwrites the stored order; the key is not in personal_center, so logoutUser leaves it
     * alone.
     */
    public void setCurBootingOrder(int order) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(HOME_PAGE, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putInt("bootingOrder", order).commit();
    }

    /**
     * VIP state sits in personal_center and is cleared on logout.
     */
    public void setVip(boolean isVip) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putBoolean("vip", isVip).commit();
    }

    /**
     * Defaults to false when no VIP state is stored.
     */
    public boolean isVip() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean("vip", false);
    }

    /**
     * Cancel time is a long under cancelTime in personal_center, also removed by logoutUser.
     */
    public void setVipCancelTime(long cancelTime) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putLong("cancelTime", cancelTime).commit();
    }

    /**
     * Returns 0 when no cancel time is stored, including right after logoutUser.
     */
    public long getVipCancelTime() {
        SharedPreferences localSharedPreferences = context.getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        return localSharedPreferences.getLong("cancelTime", 0);
    }
}
