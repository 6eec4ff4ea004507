/*
 * Groups the login parameters and the captions of the app's screens in one interface. As interface
 * fields, every member is implicitly public static final, and because each is a String constant
 * set from a literal, classes that use it compile the text in, so those classes must be recompiled
 * after a change. Many entries repeat one text under several names, such as chooseAll, selectAll,
 * chooseFileAll and choosePicAll, and several also exist in Data as separate copies.
 */
package com.letv.cloud.disk.qa.test.config;

/**
 * 此为常量配置类,请勿随意更改
 */
public interface ParamConfig {
    /**
     * Same value as dataPathA below and as Data.dataPathA.
     */
    public static String dataFolder = "A_TestData";
    public static String userName = "13900001234";
    public static String password = "YOUR_PASSWORD";
    public static String LogInBtnParam = "登录";


    public static String dataPathA = "A_TestData";
    public static String dataPathB = "B_TestData";
    //MainActivity
    public static String moreBtn = "更多";
    public static String shareBtn = "分享";
    public static String downloadCounts = "下载完成";
    public static String titleInFileDialog = "提示";
    public static String cancelInShareMenu = "取消";
    public static String upOrDownDone = "完成";
    /**
     * A full sentence with an inner comma and no closing punctuation; an exact match must keep
     * every character.
     */
    public static String downloadTip = "该文件无法预览,但是你可以下载后用其他应用打开,是否下载";
    public static String downloadInFileDialog = "下载";
    public static String cancelInFileDialog = "取消";
    public static String downloading = "已加入到下载队列";
    public static String download = "下载";
    public static String favBtn = "收藏";
    public static String moveBtn = "移动";
    public static String deleteBtnInManagement = "删除";
    public static String albumManageMent = "管理";
    public static String confirm = "确定";
    public static String confirmDeletePic = "";
    /**
     * cancelSelect and cancelSelectAll hold identical text, also found in Data.cancelSelectAll.
     */
    public static String cancelSelect = "取消全选";
    public static String cancelSelectAll = "取消全选";
    public static String delete = "删除";
    public static String sdcard = "sdcard";
    public static String moveTo = "移动到";
    public static String done = "完成";
    public static String rename = "重命名";
    public static String shareInPicShow = "分享";
    public static String noPic = "这里还没有照片";
    public static String cancelShare = "取消分享";
    public static String rotateInPicShow = "旋转";
    public static String downloadInPicShow = "下载";
    public static String backInPicShow = "返回";
    /**
     * 云相册页面
     * */
    public static String categoryAllTxt = "全部";
    public static String categoryFavTxt = "收藏";
    public static String categoryVideoTxt = "视频";
    public static String categoryPicTxt = "图片";
    public static String categoryMediaTxt ="音频";
    public static String categoryDocTxt = "文档";

    public static String sortAZTxt = "按A-Z排序";
    public static String sortTimeTxt = "按时间排序";
    public static String chooseAll = "全选";
    public static String selectAll = "全选";
    public static String selectDone = "选定";
    public static String newFolderBtn = "新建文件夹";
    public static String selectCancel = "取消";

    /**
     * 上传界面元素
     */
    public static String picBtnInUploadPanel = "图片";
    public static String fileBtnInUploadPanel = "文件";
    public static String folderBtnInUploadPanel = "文件夹";

    public static String chooseAlbumTitle = "选择相册";
    public static String choosePicTitle = "选择图片";
    public static String chooseFileTitle = "选择文件";
    /**
     * The picture and file variants share one caption each: both upload buttons read "上传" and both
     * path entries read "选择路径".
     */
    public static String choosePicUploadBtn = "上传";
    public static String chooseFileUploadBtn = "上传";
    public static String chooseFileAll = "全选";
    public static String choosePicPath = "选择路径";
    public static String chooseFilePath = "选择路径";
    public static String choosePicAll = "全选";

    /**
     * 文件管理界面
     */
    public static String fileListViewTitle = "文件";
    public static String fileListViewUploadTab = "上传管理";
    public static String fileListViewDownloadTab = "下载管理";
    public static String fileListViewShareTab = "分享管理";
    public static String showMoreBtn = "查看更多";
}
