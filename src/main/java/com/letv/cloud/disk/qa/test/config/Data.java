/*
 * Holds the fixed folder and file names, on-screen Chinese captions, expected "N files, M folders"
 * summaries, selection index lists and upload counts that the UI tests compare against the app.
 * Every field is public static but not final, so any code can reassign one, and the new value
 * lasts for the rest of the process and is seen by every later reader. Many values repeat under
 * other names here and in ParamConfig, and each copy must be changed on its own.
 */
package com.letv.cloud.disk.qa.test.config;

/**
 * 该类作为测试数据传递载体
 */
public class Data {
    // A和B每个文件夹底下有不同文件，故此以作区分。
    public static String dataPathA = "A_TestData";
    public static String dataPathB = "B_TestData";
    public static String dataPathD = "D_TestData";

    /**
     * Joined in the order dataPathSDParent then dataPathSD, these two give mnt/sdcard, while
     * leDiskFiles below starts from /sdcard directly.
     */
    public static String dataPathSD = "sdcard";
    public static String dataPathSDParent = "mnt";


    /**
     * Entries 2 to 8 and 11 to 13 hold the same strings as testFilea, testFileb, testRAR, testZIP,
     * testAPK, testExcel, testVideo, testPDF, testPPT and testWord, so renaming one of these
     * leaves its twin unchanged.
     */
    public static String testDataDFile1 = "测试文件夹";
    public static String testDataDFile2 = "a_TestFile_Big";
    public static String testDataDFile3 = "b_TestFile_Excel";
    public static String testDataDFile4 = "compressrar";
    public static String testDataDFile5 = "compresszip";
    public static String testDataDFile6 = "testapk";
    public static String testDataDFile7 = "testexcel";
    public static String testDataDFile8 = "testMP4";
    public static String testDataDFile9 = "testMP31";
    public static String testDataDFile10 = "testMP32";
    public static String testDataDFile11 = "testpdf";
    public static String testDataDFile12 = "testppt";
    public static String testDataDFile13 = "testword";



    public static String testImageb = "b_TestImage";
    public static String testImagea = "a_TestImage";
    public static String testFilea = "a_TestFile_Big";
    public static String testFileb = "b_TestFile_Excel";
    public static String testWord = "testword";
    public static String testPPT = "testppt";
    public static String testExcel = "testexcel";
    public static String testPDF = "testpdf";
    public static String testAPK = "testapk";
    public static String testZIP = "compresszip";
    public static String testRAR = "compressrar";
    public static String testVideo = "testMP4";
    /**
     * "testMP" is the common start of testDataDFile9, testDataDFile10 and testVideo, so a
     * startsWith or contains check with it matches all three names, not one file.
     */
    public static String testMP3 = "testMP";

    // dataPathA
    public static String fileScreenshot1 = "Screenshot1";
    public static String fileScreenshot2 = "Screenshot2";
    public static String fileScreenshot3 = "Screenshot3";
    public static String fileScreenshot4 = "Screenshot4";
    public static String fileScreenshot5 = "Screenshot5";


    /**
     * The trailing slash lets a name be appended directly, for example leDiskFiles +
     * fileScreenshot1 gives /sdcard/LeDiskFiles/Screenshot1.
     */
    public static String leDiskFiles = "/sdcard/LeDiskFiles/";
    public static String orinionalFolder = "乐视云盘测试";
    public static String newNameFolder = "重命名乐视";

    //测试顺序
    public static String sortlFolder = "测试顺序第一个文件夹";


    //文件管理-云端数据,创建文件夹时的文件夹名称,请勿随意更改
    public static String fatherFolder = "乐视云盘测试A";
    public static String childFolder  = "乐视云盘测试B";
    /**
     * downloadDone and uploadDone hold the same text, while downloaded is a different caption
     * equal to ParamConfig.downloadCounts.
     */
    public static String downloadDone = "已完成";

    public static String downloaded = "下载完成";

    /**
     * The text must match exactly, including the ASCII comma and space; counts1 and counts7 are
     * identical, as are counts5 and counts6.
     */
    public static String counts1 = "2个文件, 1个文件夹";
    public static String counts2 = "1个文件, 1个文件夹";
    public static String counts3 = "1个文件, 0个文件夹";

    public static String collection = "收藏";


    /**
     * 分享部分
     * */
    // 分享时的设置链接TEST
    public static String copyShareLink = "复制链接";
    public static String copyShareLinkToast = "复制链接成功";

    public static String shareMore = "更多";
    public static String shareSms = "信息";


    /**
     * 我的接收
     * */
    public static String receiveTitle = "我的接收";
    /**
     * 备份
     * */
    public static String backupTitle = "备份首页";
    public static String backupText = "快速备份到乐视云盘";
    public static String picBackup = "照片备份";
    public static String telBookBackup = "通讯录备份";
    public static String calendarBackup = "日历备份";
    public static String localBackup = "本地";
    public static String airBackup = "云端";
    // 备份部分
    public static String albumOne = "第一云相册";
    public static String albumTwo = "第二云相册";
    public static int picCount = 2;

    /**
     * 上传部分
     * */
    public static String uploadDoneCount = "上传完成(2)";
    public static String uploadDone = "已完成";
    /**
     * 分类部分
     * */
    public static String listIsEmpty = "这里什么都没有，好冷清啊！";

    public static String showMoreBtn = "查看更多";

    public static String counts4 = "21个文件, 0个文件夹";
    public static String counts5 = "20个文件, 0个文件夹";
    public static String counts6 = "20个文件, 0个文件夹";

    // 截屏名称
    public static String fileForDelete = "Screenshot";
    public static String fileForMove = "Screenshot";
    public static String fileForCheckInList = "Screenshot";

    public static String counts7 = "2个文件, 1个文件夹";
    public static String counts8 = "3个文件, 1个文件夹";
    public static String counts9 = "7个文件, 0个文件夹";
    public static String counts10 = "2个文件, 0个文件夹";

    /**
     * Each name carries the digits of its "position/total" value, for example preViewTitle24 holds
     * "2/4", so keep the name and value in step when adding one.
     */
    public static String preViewTitle15 = "1/5";
    public static String preViewTitle14 = "1/4";
    public static String preViewTitle24 = "2/4";
    public static String preViewTitle23 = "2/3";

    /**
     * Same texts as ParamConfig.categoryAllTxt to categoryDocTxt, and categoryFav equals
     * collection above; RIDConfig has same-named int fields, so qualify these with the class name.
     */
    public static String categoryAll = "全部";
    public static String categoryFav = "收藏";
    public static String categoryVideo = "视频";
    public static String categoryPic = "图片";
    public static String categoryMedia = "音频";
    public static String categoryDoc = "文档";

    public static String sortAZTxt = "按A-Z排序";
    public static String sortTimeTxt = "按时间排序";

    public static String sortFolderA = "A_Test";
    public static String sortFolderB = "B_Test";
    public static String sortFolderC = "C_Test";

    /**
     * 上传界面元素
     */
    public static String picBtnInUploadPanel = "图片";
    public static String fileBtnInUploadPanel = "文件";
    public static String folderBtnInUploadPanel = "文件夹";

    public static String chooseAlbumTitle = "选择相册";
    public static String choosePicTitle = "选择图片";
    public static String chooseFileTitle = "选择文件";
    public static String chooseFileAll = "全选";
    public static String chooseFilePath = "选择路径";
    public static String chooseFileUploadBtn = "上传";

    /**
     * 新建文件夹对话框
     */
    public static String createFolderDialogTitle = "新建文件夹";
    public static String createFolderDialogCancel = "取消";
    public static String createFolderDialogConfirm = "确定";

    /**
     * 文件管理界面
     */
    public static String fileListViewTitle = "文件";
    public static String fileListViewUploadTab = "上传管理";
    public static String fileListViewDownloadTab = "下载管理";
    public static String fileListViewShareTab = "分享管理";


    /**
     * Kept as strings for text comparison; dataPathAImageCount has the same value as the int
     * picCount, 2.
     */
    public static String dataPathAImageCount = "2";
    public static String dataPathBImageCount = "20";
    public static int selectPicCounts = 2;
    public static int cancelPicCounts = 1;
    /**
     * The counts line up: two entries here match selectPicCounts 2, uncheckedPicIndex has one
     * entry matching cancelPicCounts 1, and removing index 0 from {0,1} leaves checkedPicIndex2.
     */
    public static int[] checkedPicIndex = {0,1};

    public static int[] uncheckedPicIndex = {0};

    public static int[] checkedPicIndex2 = {1};

    public static String cancelSelectAll = "取消全选";
    /**
     * Same contents as checkedPicIndex but a separate array; its elements can be written, and a
     * write persists for every later test.
     */
    public static int[] uncheckedPicIndex2 = {0,1};

    public static String uploadFileNum0 = "0";
    public static int uploadPicSelectNum4 = 4;
    public static String uploadFileNum4 = "4";


    public static int uploadFileNumInt5 = 5;//选择文件的数量
    public static String uploadFileNum5 = "5";

    /**
     * Three entries match uploadFileNumInt3, and 5 selected plus these 3 gives 8, the value of
     * uploadFileNum8.
     */
    public static int[] uploadFileNumIntAdd3={6,7,8};//选择文件的数量
    public static int uploadFileNumInt3 = 3;//选择文件的数量

    public static String uploadFileNum8 = "8";
    public static String uploadFileNum2 = "2";
    public static String uploadFileNum1 = "1";

    public static String selectPathPageTitle = "文件";

    public static boolean selectAllBtnShow = true;

}
