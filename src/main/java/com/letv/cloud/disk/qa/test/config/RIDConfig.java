/*
 * Maps readable names to view IDs from the app's generated R.id class, giving the int values by
 * which views can be looked up. As interface fields they are implicitly public static final ints.
 * Some names share one ID, so either finds the same view: common_dialog_cancel_tv backs
 * cancelBtnInWelcom and downloadTipsCancelBtn, upload_btn backs uploadPanelBtn and upLoadBtn, and
 * file_name backs ablumFileName and myCloudItemName.
 */
package com.letv.cloud.disk.qa.test.config;

import com.letv.cloud.disk.R;

/***
 * 此为资源ID配置类,请勿随意更改
 */
public interface RIDConfig {
    //欢迎页面
    public static int logInBtnRID = R.id.btn_login;//登录按钮
    /**
     * Same resource as upLoadBtn further down.
     */
    public static int uploadPanelBtn = R.id.upload_btn;//新建按钮,点击弹出上传选择面板
    public static int uploadPanelCancelBtn = R.id.addLayoutCancel;//上传选择面板的取消按钮
    public static int addPicBtn = R.id.dialog_image1;//点击弹出上传图片ActivityView
    public static int addFileBtn = R.id.dialog_image2;//点击弹出上传文件ActivityView
    public static int addFolderBtn = R.id.dialog_image3;//点击弹出上传文件夹ActivityView

    public static int autoBackUpBtnInWelcom = R.id.dialog_auto_backup_cb;//自动备份选择点击按钮
    /**
     * Shares common_dialog_cancel_tv with downloadTipsCancelBtn.
     */
    public static int cancelBtnInWelcom = R.id.common_dialog_cancel_tv;

    public static int downloadTipsConfirmBtn = R.id.common_dialog_sure_tv;//下载tip的确定按钮
    public static int downloadTipsCancelBtn = R.id.common_dialog_cancel_tv;//下载tip的取消按钮

    //MainActivity
    public static int mainMyBtn = R.id.uer_photo;//我的Fragment
    public static int mainFileBtn = R.id.file_item;//文件Fragment
    public static int mainReceiveHistoryBtn = R.id.receive_item;//我的接收Fragment
    public static int mainAblumBtn = R.id.ablum_item;//云相册Fragment
    public static int mainBckupBtn = R.id.backup_item;//备份Fragment

    //FileDialog
    public static int menuImage = R.id.expandable_toggle_img;//弹出菜单列表
    public static int shareBtnInMenu = R.id.item_share_lay;//分享按钮
    public static int downLoadBtn = R.id.item_download_lay;//下载按钮
    public static int listViewInUpload = R.id.lv_up_load_fragment;
    public static int listInDownloadManagement = R.id.id_down_load_listview_ok;//下载管理的list
    public static int shareListView = R.id.share_browse_list;


    public static int deleteBtn = R.id.moreDeleteButton;//删除按钮
    public static int fileMamagement = R.id.right_img;//管理按钮
    public static int checkAll = R.id.left_txt;//全选按钮
    public static int topLeftBtn = R.id.left_img;//左上角按钮

    public static int progressBar = R.id.progressbar;//进度条

    public static int closeGuideBtn = R.id.btn_close_top;//关闭引导页


    //云相册页面
    public static int ablumFileName = R.id.file_name;//相册名称
    public static int ablumImageCount = R.id.image_count;//相册图片数量
    public static int albumContentView = R.id.fragment_container; // 相册所有内容显示界面

    public static int myCloudList = R.id.file_disk_list;
    public static int myCloudItemName =  R.id.file_name;
    public static int myCloudUploadItemInList = R.id.disk_file_lay;

    //分类页面参数
    public static int categoryBtn =  R.id.category_btn;
    public static int categoryBtnText = R.id.category_txt;

    /**
     * These are int IDs; Data has String fields with the same names holding the visible captions.
     */
    public static int categoryAll = R.id.lecloudMenuAll;
    public static int categoryFav = R.id.lecloudMenuFav;
    public static int categoryVideo = R.id.lecloudMenuVideo;
    public static int categoryPic = R.id.lecloudMenuPic;
    public static int categoryMedia = R.id.lecloudMenuAudio;
    public static int categoryDoc = R.id.lecloudMenuFile;

    public static int sortBtn = R.id.searchSortLayout;
    public static int sortAZ = R.id.lecloud_az_sort;
    public static int sortTime = R.id.lecloud_time_sort;
    public static int sortBtnText = R.id.sort_txt;


    /**
     * 上传界面
     */

    public static int uploadBtn = R.id.confirm_path_btn;//上传页面上传按钮
    public static int selectImagePathBtn = R.id.image_select_Layout;//选择照片路径按钮
    public static int selectFilePathBtn = R.id.file_select_Layout;//选择文件路径按钮
    public static int selectAblumListView = R.id.ablum_browse_list;//选择相册界面
    public static int choosePicGrid = R.id.gridView;
    public static int checkBoxInPic = R.id.cb_check_album;
    public static int uploadCounts = R.id.cpt_select_img_numbers;


    public static int upLoadBtn = R.id.upload_btn;
    public static int gridInAlbum = R.id.gv_fragmet_album;

    /**
     * 图片预览页面
     */
    public static int deletePicShowPage = R.id.tv_img_detail_del;
    public static int sharePicShowPage = R.id.tv_img_detail_share;
    public static int rotatePicShowPage = R.id.tv_img_detail_rotate;
    public static int downloadPicShowPage = R.id.tv_img_detail_down;
    public static int imageViewPicShowPage = R.id.iv_fragment_detail;
    public static int titlePicShowPage = R.id.titleName;


    public static int chooseFileList = R.id.file_browse_list;

    //备份
    public static int telBoolBackup = R.id.backup_contacts_layout;
    public static int calendarBackup = R.id.backup_calendar_layout;
    public static int picBackup = R.id.backup_photo_layout;
    public static int settings = R.id.lecloud_my_more_set;


    public static int tabImage = R.id.imageView_tabspec;

    public static int uploadTab = R.id.top_tab_up;
    public static int downloadTab = R.id.top_tab_down;
    public static int shareTab = R.id.top_tab_share;
    public static int fileTab = R.id.top_tab_file;

    public static int guideViewPager = R.id.guidePages;

}
