/*
 * Shows one contact's avatar, name and list of numbers or emails, and picks which of the add,
 * share, delete and invite buttons to show from where the contact came and its status code.
 * onCreate posts getData to run on a later pass of the main loop, after the views are bound.
 * getData reads the intent extras for one of four sources and hands the entry list to mHandler,
 * either directly or after a fresh search result arrives; mHandler then redraws the header, rows
 * and buttons. Search results, add results and string commands arrive on the application's Otto
 * bus, while Refresh events go out on greenrobot EventBus. Both buses are registered in onCreate
 * and released in onDestroy.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.commonlibs.view.CircleImageView;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import de.greenrobot.event.EventBus;
import com.letv.cloud.disk.p2pShare.controller.ContactsController;
import com.letv.cloud.disk.p2pShare.jsonObj.AddContactObj;
import com.letv.cloud.disk.p2pShare.jsonObj.LetvContactInfo;
import com.letv.cloud.disk.p2pShare.jsonObj.Refresh;
import com.letv.cloud.disk.p2pShare.pojo.ContactInfo;
import com.letv.cloud.disk.uitls.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人详情
 */
public class ContactDetailsActivity extends BaseActivity {
    public static final String CONTACT_USER_INFO = "CONTACT_USER_INFO"; //手机联系人信息KEY
    /**
     * OTHER_USER_INFO and SERACH_USER_INFO hold the same string, so both name the same extra; the
     * fuzzy-search branch of getData reads its list under this key.
     */
    public static final String OTHER_USER_INFO = "SERACH_USER_INFO";    //其他信息KEY
    public static final String SERACH_USER_INFO = "SERACH_USER_INFO";
    public static final String LETV_USER_INFO = "LETV_USER_INFO";       //乐友信息KEY
    public static final String CONTACT_USER_UID = "CONTACT_USER_UID";   //UID信息KEY
    public static final String CONTACT_USER_INFO_PHONE = "CONTACT_USER_INFO_PHONE"; //手机号码信息KEY
    public static final String LETV_USER_LIST_POSITION = "LETV_USER_LIST_POSITION"; //乐有保存数据到详情传输的POSITION
    /**
     * The value of this extra picks the branch in getData and, kept in source, changes how
     * loadUserInfo, setButtonStatus and mHandler lay out the page.
     */
    public static final String LOAD_USER_INFO_TYPE = "LOAD_USER_INFO_TYPE";  //联系人数据来源信息说明
    public static final String LOAD_USER_INFO_TYPE_LETV_USER_LIST = "LOAD_USER_INFO_TYPE_LETV_USER_LIST"; //联系人数据来多乐有列表
    public static final String LOAD_USER_INFO_TYPE_USER_ID = "LOAD_USER_INFO_TYPE_USER_ID";             //联系人数据模糊搜索列表
    public static final String LOAD_USER_INFO_TYPE_PHONE_USER_LIST = "LOAD_USER_INFO_TYPE_PHONE_USER_LIST"; //联系人数据来多乐手机通信录
    public static final String LOAD_USER_INFO_TYPE_OTHER_USER_LIST = "LOAD_USER_INFO_TYPE_OTHER_USER_LIST"; //联系人数据来多好友列表
    /**
     * Passed negated to the Refresh built in onAddContact, so that event carries false.
     */
    public static final boolean IS_REFRESH_LETV_CONTACTS_TABLE = true; //是否刷新通讯录
    /**
     * The message what code that mHandler handles; getLoadUiMessage is its only sender.
     */
    public static final int SHOW_USER_INFO = 11;  //显示页面信息

    @Bind(R.id.add_letv_contact_btn)
    TextView addLetvContactBtn;      //添加联系人
    @Bind(R.id.share_file_btn)
    TextView shareFileBtn;           //分享文件
    @Bind(R.id.delete_letv_contact_btn)
    TextView deleteLetvContactBtn;   //删除联系人
    @Bind(R.id.invite_contact_btn)
    TextView inviteContactBtn;       //邀请联系人
    @Bind(R.id.phone_number)
    ListView phoneNumberList;        //联系人号码列表
    @Bind(R.id.contact_user_image)
    CircleImageView contactUserImage;//用户头像
    @Bind(R.id.contact_user_name)
    TextView contactUserName;        //用户昵称

    /**
     * Rows behind simpleAdapter, each a map with one "number_text" entry shown in
     * R.id.number_text. The list is edited in place and then notifyDataSetChanged is called, so it
     * must stay the same object the adapter was built with.
     */
    private List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();

    private String source;    //判断数据来源 不同来源，按钮状态不一样
    private Bundle bundle;
    private ContactsController contactsController; //业务
    private ArrayList<ContactInfo> contactInfoArrayList;
    private String phoneNumber;
    private SimpleAdapter simpleAdapter;
    private DisplayImageOptions options1;
    private AlertDialog.Builder alertDialog;
    private String contact_name;        //联系人姓名
    /**
     * Status of the last entry mHandler processed, as mapped by isLetvContacts; onAddContactClick
     * reads it to refuse code -1.
     */
    private int normalStatusCode;
    private ContactInfo currentContact;

    /**
     * Used only to defer getData and to cancel that deferred run in onDestroy.
     */
    Handler handler = new Handler();
    /**
     * Stays -1 unless the page was opened from the letv list, which supplies the row index;
     * onAddContact and getPostString treat -1 as not opened from that list.
     */
    private int position = -1;

    /**
     * Baselines saved at load time; onGetContactSearchResult compares the fresh photo and name
     * with them to decide whether to announce a change.
     */
    private String originalURL = null; //原始头像URL
    private String originalName = null; //原始Name

    //延迟加载单个联系人详情
    private Runnable updateViewsRunnable = new Runnable() {
        @Override
        public void run() {
            getData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_contact_detail);
        // The posted run happens only after onCreate returns, by which time ButterKnife.bind and
        // initView have set the views and contactsController that getData needs; calling getData
        // here directly would reach unset fields.
        handler.post(updateViewsRunnable);
        EventBus.getDefault().register(this);
        showProgressBar();
        DiskApplication.getInstance().getBus().register(this);
        ButterKnife.bind(this);
        initTitleView();
        initView();
    }

    private void initView() {
        contactsController = new ContactsController();
        // All four buttons start hidden; setButtonStatus or the phone branch of getData reveal
        // them once the source and status are known.
        addLetvContactBtn.setVisibility(View.GONE);
        deleteLetvContactBtn.setVisibility(View.GONE);
        shareFileBtn.setVisibility(View.GONE);
        inviteContactBtn.setVisibility(View.GONE);
        simpleAdapter = new SimpleAdapter(this, listems,
                R.layout.contact_details_item,
                new String[]{"number_text"},
                new int[]{R.id.number_text});

        phoneNumberList.setAdapter(simpleAdapter);

        // Every avatar load uses these options, so a missing or failing photo URL falls back to
        // share_user_head, and loaded images are cached in memory and on disk.
        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.share_user_head)
                .showImageForEmptyUri(R.drawable.share_user_head)
                .showImageOnFail(R.drawable.share_user_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // One builder reused by showChooseDialog; each call sets new items and a new listener
        // before creating a dialog.
        alertDialog = new AlertDialog.Builder(this); //选择对话框
    }

    private void getData() {
        // With no extras nothing loads, and the progress bar shown in onCreate stays visible.
        if (getIntent() != null && getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
            source = bundle.getString(LOAD_USER_INFO_TYPE);

            // Letv-list source: the bundle entry is drawn through getLoadUiMessage, and a search
            // by its uid is started on the bus that onGetContactSearchResult listens on, which
            // redraws the page with the result.
            if (TextUtils.equals(source, LOAD_USER_INFO_TYPE_LETV_USER_LIST)) {
                position = bundle.getInt(LETV_USER_LIST_POSITION);
                contactInfoArrayList = bundle.getParcelableArrayList(LETV_USER_INFO);
                if (contactInfoArrayList != null && contactInfoArrayList.size() > 0) {
                    ContactInfo contactInfo = contactInfoArrayList.get(0);
                    // The bundle's photo and name are kept as baselines before any refreshed data
                    // replaces them.
                    originalURL = contactInfo.photoUrl;
                    originalName = contactInfo.name;
                    String mUid = contactInfo.uid;
                    //重新刷新单个联系人详情
                    if (!TextUtils.isEmpty(mUid)) {
                        contactsController.searchContactsForLetv(ContactDetailsActivity.this, DiskApplication.getInstance().getBus(), mUid);
                    }
                }
                getLoadUiMessage();
            } else if (TextUtils.equals(source, LOAD_USER_INFO_TYPE_PHONE_USER_LIST)) {
                //手机联系人
                contactInfoArrayList = bundle.getParcelableArrayList(CONTACT_USER_INFO);
                // An empty or absent list means this phone contact has no matching entry, so the
                // invite button is offered.
                if (contactInfoArrayList == null || contactInfoArrayList.size() <= 0) {
                    inviteContactBtn.setVisibility(View.VISIBLE);
                }
                getLoadUiMessage();
                // Numbers arrive as one comma-separated string; for example "111,222" yields two
                // rows, "111" and "222". onInviteBtn reuses the same string.
                phoneNumber = bundle.getString(CONTACT_USER_INFO_PHONE);
                contact_name = bundle.getString("contact_name");
                // mHandler skips its own row rebuild for phone contacts, so the number rows built
                // here stay after the queued message is handled.
                listems.clear();
                contactUserName.setText(contact_name);
                // For this source loadUserInfo only sets the name and never reads the list, so a
                // null list is fine here.
                loadUserInfo(contactInfoArrayList);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    String[] str = phoneNumber.split(",");
                    for (String s : str) {
                        Map<String, Object> listem = new HashMap<String, Object>();
                        listem.put("number_text", s);
                        listems.add(listem);
                        ContactDetailsActivity.this.hideProgressBar();
                    }
                    simpleAdapter.notifyDataSetChanged();
                }
            } else if (TextUtils.equals(source, LOAD_USER_INFO_TYPE_USER_ID)) {
                //模糊搜索
                contactInfoArrayList = bundle.getParcelableArrayList(OTHER_USER_INFO);
                getLoadUiMessage();
                if (contactInfoArrayList != null && contactInfoArrayList.size() > 0) {
                    ContactInfo contactInfo = contactInfoArrayList.get(0);
                    // Only a status-1 entry posts a "checkChange:uid,photo,name" string on the app
                    // bus; for example uid 42 with photo p and name n posts "checkChange:42,p,n".
                    if (contactInfo.userStatus == 1) {
                        String photoURL = contactInfo.photoUrl;
                        String name = contactInfo.name;
                        String mUid = contactInfo.uid;
                        if (!TextUtils.isEmpty(mUid)) {
                            DiskApplication.getInstance().getBus().post("checkChange:" + mUid + "," + photoURL + "," + name);
                        }
                    }
                }
            } else if (TextUtils.equals(source, LOAD_USER_INFO_TYPE_OTHER_USER_LIST)) {
                //好友列表
                String contact_name = bundle.getString("contact_name");
                String contact_photo_url = bundle.getString("contact_photo_url");
                originalURL = contact_photo_url;
                originalName = contact_name;
                contactUserName.setText(contact_name);
                ImageLoader.getInstance().displayImage(contact_photo_url, contactUserImage, options1);
                String id = bundle.getString(CONTACT_USER_UID);
                if (id != null) {
                    contactsController.searchContactsForLetv(ContactDetailsActivity.this, DiskApplication.getInstance().getBus(), id);
                }
            }
        }
    }

    @Subscribe
    public void onAddContact(AddContactObj addContactObj) {
        // With data, type 0, 1 or 2 counts as a successful add. With no data, the add button
        // returns (code 0) and, for a letv-list page, a Refresh marked as delete with that row
        // position is posted on EventBus.
        if (null != addContactObj) {
            new ContactInfo();
            if (addContactObj.getData() != null) {
                int tempResult = addContactObj.getData().getType();
                if (tempResult == 0 || tempResult == 1 || tempResult == 2) {
                    //可以添加
                    setButtonStatus(1);
                    if (contactInfoArrayList != null) {
                        ContactInfo addSuccessContactInfo = contactInfoArrayList.get(0);
                        // The first entry goes out as the new contact with status 1 and the
                        // refresh flag false.
                        Refresh refresh = new Refresh(addSuccessContactInfo.name, !IS_REFRESH_LETV_CONTACTS_TABLE,addSuccessContactInfo.uid, 1,
                                addSuccessContactInfo.mobile, addSuccessContactInfo.email, addSuccessContactInfo.photoUrl);
                        EventBus.getDefault().post(refresh);
                    }
                    ToastUtils.showShort("添加联系人成功");
                } else {
                    ToastUtils.showShort("添加联系人失败,请稍候重试");
                }
            } else {
                setButtonStatus(0);
                if (position != -1) {
                    Refresh refresh = new Refresh();
                    refresh.setIsDelete(true);
                    refresh.setPosition(position);
                    EventBus.getDefault().post(refresh);
                }
            }
        }
    }

    /**
     * 单个联系人搜索结果监听
     */
    @Subscribe
    public void onGetContactSearchResult(LetvContactInfo letvSearchObj) {
        // A fresh result replaces the entry list and is drawn through mHandler.
        if (null != letvSearchObj && letvSearchObj.getData() != null) {
            contactInfoArrayList = contactsController.convertLetvSearchResultToContactInfo(letvSearchObj);
            getLoadUiMessage();
            ContactInfo contactInfo;
            if (contactInfoArrayList != null && contactInfoArrayList.size() > 0) {
                contactInfo = contactInfoArrayList.get(0);
                String photoURL = contactInfo.photoUrl;
                String name = contactInfo.name;
                // A change is announced only when both the old and new values are non-empty and
                // differ. The fuzzy-search and phone branches never set a baseline, so they post
                // nothing.
                if (!TextUtils.isEmpty(photoURL) && !TextUtils.isEmpty(originalURL) && !photoURL.equals(originalURL)) {
                    DiskApplication.getInstance().getBus().post("photoURLChange:" + photoURL);
                }
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(originalName) && !name.equals(originalName)) {
                    DiskApplication.getInstance().getBus().post("nameChange:" + name);
                }
            }
        } else {
            // The error code string is parsed as an int and passed with the constant 7 to
            // ErrorCodeManager; then the server message, if any, is toasted and the progress bar
            // hidden.
            ErrorCodeManager.httpResponseManage(this, Integer.parseInt(letvSearchObj.getErrorCode()), 7);
            if (!TextUtils.isEmpty(letvSearchObj.getMessage())) {
                ToastUtils.showShort(letvSearchObj.getMessage());
            }
            hideProgressBar();
        }
    }

    private void getLoadUiMessage() {
        // The list reference rides on the message, and mHandler reassigns contactInfoArrayList
        // from it, so the list current at send time is what gets drawn.
        Message localMessage = null;
        localMessage = mHandler.obtainMessage();
        localMessage.what = SHOW_USER_INFO;
        localMessage.obj = contactInfoArrayList;
        mHandler.sendMessage(localMessage);
    }

    /**
     * 判断是不是乐友
     */
    private int isLetvContacts(int status) {
        // Codes -2 to 2 map to themselves and any other code falls back to -2; for example status
        // 5 gives -2, which shows the invite button. The local variable hides the field, so
        // callers store the result themselves.
        int normalStatusCode = -2;
        switch (status) {
            case -2:
                //正常但不是好友
                normalStatusCode = -2;
                break;
            case -1:
                //本人
                normalStatusCode = -1;
                break;
            case 0:
                //正常但不是好友
                normalStatusCode = 0;
                break;
            case 1:
                //乐视通常联系人
                normalStatusCode = 1;
                break;
            case 2:
                //乐视正常联系人
                normalStatusCode = 2;
                break;
        }
        return normalStatusCode;
    }

    private void loadUserInfo(ArrayList<ContactInfo> contactInfoArrayList){
        // For the phone source only the name from the extras is shown. Every other source needs a
        // non-empty list, since the first entry supplies the avatar and name; an empty name keeps
        // the previous text.
        if (TextUtils.equals(source, LOAD_USER_INFO_TYPE_PHONE_USER_LIST)) {
            if (!TextUtils.isEmpty(contact_name)) {
                contactUserName.setText(contact_name);
            }
        } else {
            ContactInfo tempContactInfo = contactInfoArrayList.get(0);
            ImageLoader.getInstance().displayImage(tempContactInfo.photoUrl, contactUserImage, options1);
            if (!TextUtils.isEmpty(tempContactInfo.name)) {
                contactUserName.setText(tempContactInfo.name);
            }
        }
        // The progress bar shown in onCreate is hidden on every call.
        ContactDetailsActivity.this.hideProgressBar();
    }

    private void setButtonStatus(int normalStatusCode){
        // Each listed case sets all four buttons. Code 2, and any code not listed, leaves them as
        // they were.
        if (TextUtils.equals(source, LOAD_USER_INFO_TYPE_PHONE_USER_LIST)) {
            //联系人来自于手机通讯录
            switch (normalStatusCode) {
                case -1:
                case -2:
                    addLetvContactBtn.setVisibility(View.GONE);
                    shareFileBtn.setVisibility(View.GONE);
                    deleteLetvContactBtn.setVisibility(View.GONE);
                    inviteContactBtn.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    shareFileBtn.setVisibility(View.VISIBLE);
                    addLetvContactBtn.setVisibility(View.GONE);
                    inviteContactBtn.setVisibility(View.GONE);
                    deleteLetvContactBtn.setVisibility(View.GONE);
                    break;
                case 1:
                    shareFileBtn.setVisibility(View.VISIBLE);
                    addLetvContactBtn.setVisibility(View.GONE);
                    inviteContactBtn.setVisibility(View.GONE);
                    deleteLetvContactBtn.setVisibility(View.GONE);
                    break;
                case 2:
                    break;
            }
        } else {
            switch (normalStatusCode) {
                // Code -1 still shows add; onAddContactClick then refuses it with a toast.
                case -1:
                    inviteContactBtn.setVisibility(View.GONE);
                    addLetvContactBtn.setVisibility(View.VISIBLE);
                    shareFileBtn.setVisibility(View.GONE);
                    deleteLetvContactBtn.setVisibility(View.GONE);
                    break;
                case -2:
                    inviteContactBtn.setVisibility(View.VISIBLE);
                    addLetvContactBtn.setVisibility(View.GONE);
                    shareFileBtn.setVisibility(View.GONE);
                    deleteLetvContactBtn.setVisibility(View.GONE);
                    break;
                case 0:
                    addLetvContactBtn.setVisibility(View.VISIBLE);
                    shareFileBtn.setVisibility(View.GONE);
                    inviteContactBtn.setVisibility(View.GONE);
                    deleteLetvContactBtn.setVisibility(View.GONE);
                    break;
                // Code 1 is the only case that shows delete.
                case 1:
                    shareFileBtn.setVisibility(View.VISIBLE);
                    deleteLetvContactBtn.setVisibility(View.VISIBLE);
                    addLetvContactBtn.setVisibility(View.GONE);
                    inviteContactBtn.setVisibility(View.GONE);
                    break;
                case 2:
                    break;
            }
        }
    }

    /**
     * 添加联系人
     */
    @OnClick(R.id.add_letv_contact_btn)
    public void onAddContactClick() {
        // Uses the status of the last entry mHandler processed. The add request targets the first
        // entry's uid and goes to the bus that onAddContact listens on.
        if (normalStatusCode == -1) {
            ToastUtils.showShort("不可以添加自己哦");
        } else if (contactInfoArrayList != null && contactInfoArrayList.size() > 0) {
            ContactInfo tempContactInfo = contactInfoArrayList.get(0);
            contactsController.addLetvContacts(ContactDetailsActivity.this, DiskApplication.getInstance().getBus(), tempContactInfo.uid, "1");
        } else {
            ToastUtils.showShort("添加联系人失败,请稍候重试");
        }
    }

    /**
     * 分享文件
     */
    @OnClick(R.id.share_file_btn)
    public void onShareBtnClick() {
        // Only entries with status 0 or 1 are shareable. uids gets one slot per such entry, null
        // when its uid is empty, and numberUids gets one slot per entry with a mobile or email, so
        // indexes line up with the split strings below.
        if(contactInfoArrayList != null){
            String phoneNumberStr = "";
            String nameStr = "";
            final ArrayList<String> uids = new ArrayList<>();
            final ArrayList<String> numberUids = new ArrayList<>();
            for (ContactInfo info : contactInfoArrayList) {
                if(info.userStatus==0||info.userStatus==1){
                    if (!TextUtils.isEmpty(info.uid)) {
                        uids.add(info.uid);
                    } else {
                        uids.add(null);
                    }
                    if (!TextUtils.isEmpty(info.mobile) || !TextUtils.isEmpty(info.email)) {
                        // The mobile is used when present and the email only otherwise; for
                        // example entries with mobile "111" and with email "a@b" give "111,a@b,"
                        // and two numberUids slots.
                        phoneNumberStr += (TextUtils.isEmpty(info.mobile) ? info.email : info.mobile) + ",";
                        numberUids.add(TextUtils.isEmpty(info.uid) ? null : info.uid);
                        nameStr += info.name + ",";
                    }
                    // Entries with a number get their name appended twice, but only name[0], the
                    // first shareable entry's name, is ever read.
                    nameStr += info.name + ",";
                }
            }

            if (!TextUtils.isEmpty(phoneNumberStr)) {
                // The trailing comma is cut before splitting, so the array index matches
                // numberUids; the dialog's which picks both the shown number and its uid.
                final String[] phoneNumberArray = phoneNumberStr.substring(0, phoneNumberStr.length() - 1).split(",");
                String[] name = nameStr.substring(0, nameStr.length() - 1).split(",");
                final String f_name = name[0];

                DialogInterface.OnClickListener itemsOnClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0 && phoneNumberArray != null && phoneNumberArray.length > 0 && phoneNumberArray.length > which) {
                            if (TextUtils.isEmpty(numberUids.get(which))) {
                                ToastUtils.showShort("无法进行分享");
                            } else {
                                startFileSelectActivity(numberUids.get(which), f_name);
                            }
                        }
                    }
                };
                // With a single number the chooser is skipped; an entry without a uid cannot be
                // shared and only gets a toast.
                if (phoneNumberArray.length == 1) {
                    if (TextUtils.isEmpty(numberUids.get(0))) {
                        ToastUtils.showShort("无法进行分享");
                    } else {
                        startFileSelectActivity(numberUids.get(0), f_name);
                    }
                } else {
                    showChooseDialog(itemsOnClick, phoneNumberArray);
                }
            } else if (!TextUtils.isEmpty(nameStr)) {
                String[] name = nameStr.substring(0, nameStr.length() - 1).split(",");
                String f_name = name[0];
                if (TextUtils.isEmpty(uids.get(0))) {
                    ToastUtils.showShort("无法进行分享");
                } else {
                    startFileSelectActivity(uids.get(0), f_name);
                }
            }
        }
    }

    private void startFileSelectActivity(String f_uid, String f_name) {
        // The file picker opens only when Tools.hasInternet reports a connection; it receives the
        // target uid, the name and isStart set to true.
        if (Tools.hasInternet(this)) {
            Intent intent = new Intent(this, OrangeFileSelectActivity.class);
            intent.putExtra("f_uid", f_uid);
            intent.putExtra("f_name", f_name);
            intent.putExtra("isStart", true);
            startActivity(intent);
        } else {
            ToastUtils.showShort("网络连接失败，请检查网络");
        }
    }

    /**
     * 删除联系人
     */
    @OnClick(R.id.delete_letv_contact_btn)
    public void onDeleteContactClick() {
        if (contactInfoArrayList != null && contactInfoArrayList.size()>0) {
            // Deleting the first entry needs confirmation; the request then goes out on the same
            // app bus as the other requests.
            new AlertDialog.Builder(ContactDetailsActivity.this)
                    .setTitle("删除联系人")
                    .setMessage("是否要删除" + contactInfoArrayList.get(0).name)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //POST删除联系人
                            contactsController.deleteLetvContacts(ContactDetailsActivity.this, DiskApplication.getInstance().getBus(), contactInfoArrayList.get(0).uid, "1");
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        } else {
            ToastUtils.showShort("删除联系人失败,请稍候重试");
        }
    }

    /**
     * 邀请好友
     */
    @OnClick(R.id.invite_contact_btn)
    public void onInviteBtn() {
        // phoneNumber is set only by the phone branch of getData, so for other sources this click
        // does nothing.
        if (phoneNumber != null) {
            final String[] phoneNumberArray = phoneNumber.split(",");
            DialogInterface.OnClickListener itemsOnClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which >= 0 && phoneNumberArray != null && phoneNumberArray.length > 0 && phoneNumberArray.length > which) {
                        sendSMS(phoneNumberArray[which], "亲，你的朋友想分享文件给你，他希望你猛戳files.example/sd/Lsrav 下载乐视云盘，体验全民免费存储【乐视云盘】");
                    }
                }
            };
            // One number opens the SMS composer directly; several open a chooser whose selected
            // index picks the number.
            if (phoneNumberArray.length == 1) {
                sendSMS(phoneNumberArray[0], "亲，你的朋友想分享文件给你，他希望你猛戳files.example/sd/Lsrav 下载乐视云盘，体验全民免费存储【乐视云盘】");
            } else {
                showChooseDialog(itemsOnClick, phoneNumberArray);
            }
        }
    }

    private void showChooseDialog(DialogInterface.OnClickListener onClickListener, String[] phoneNumberArray) {
        // An empty array shows nothing; the Cancel button has no listener and simply closes the
        // dialog.
        if (phoneNumberArray != null && phoneNumberArray.length > 0) {
            alertDialog.setTitle("选择号码")
                    .setItems(phoneNumberArray, onClickListener)
                    .setPositiveButton("取消", null)
                    .create()
                    .show();
        }
    }

    /**
     * 发送短信，进入手机短信界面
     */
    private void sendSMS(String smsNumber, String smsMessage) {
        // ACTION_SENDTO with an smsto: URI opens the messaging app with the number and body filled
        // in; the user still has to send it.
        Uri smsToUri = Uri.parse("smsto:" + smsNumber);//联系人地址
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        mIntent.putExtra("sms_body", smsMessage);//短信的内容
        startActivity(mIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        openLockPattern();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing the pending runnable stops getData from running if the page closes before the
        // posted run; both buses are unregistered to stop further deliveries.
        handler.removeCallbacks(updateViewsRunnable);
        DiskApplication.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void getPostString(String str) {
        // String commands on the app bus; "closeDetailActivity" closes the page.
        if ("closeDetailActivity".equals(str)) {
            finish();
        }
        // For pages not opened from the letv list, the uid after "delcontact:" is reposted as
        // "listfresh:<uid>", so "delcontact:42" becomes "listfresh:42"; letv-list pages ignore it.
        if (str.startsWith("delcontact")) {
            if(position!=-1){
                return;
            }
            String uid = str.substring(("delcontact" + ":").length());
            DiskApplication.getInstance().getBus().post("listfresh:" + uid);
        }
        if (str.startsWith("addcontact")) {
            // An add command sets a letv-list page's position to 0; other pages ignore it.
            if (position != -1) {
                position = 0;
                return;
            }
        }
    }


    /**
     * Built during field initialization on the main thread, so its callback runs there and may
     * update views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message localMessage) {
            switch (localMessage.what) {
                case SHOW_USER_INFO:
                    // The message's list becomes current, the header is drawn from its first
                    // entry, and then the rows and buttons are worked out entry by entry.
                    contactInfoArrayList = (ArrayList<ContactInfo>) localMessage.obj;
                    if (contactInfoArrayList != null && contactInfoArrayList.size() > 0) {
                        loadUserInfo(contactInfoArrayList);
                        for (ContactInfo contactInfo : contactInfoArrayList) {
                            normalStatusCode = isLetvContacts(contactInfo.userStatus);
                            // For non-phone sources the rows are rebuilt for each entry, so only
                            // the last entry's email and mobile remain, email first; phone
                            // contacts keep the rows getData built.
                            if (!TextUtils.equals(source, LOAD_USER_INFO_TYPE_PHONE_USER_LIST)) {
                                listems.clear();
                                if (!TextUtils.isEmpty(contactInfo.email)) {
                                    Map<String, Object> temp_listem_map = new HashMap<String, Object>();
                                    temp_listem_map.put("number_text", contactInfo.email);
                                    listems.add(temp_listem_map);
                                }
                                if (!TextUtils.isEmpty(contactInfo.mobile)) {
                                    Map<String, Object> temp_listem_map = new HashMap<String, Object>();
                                    temp_listem_map.put("number_text", contactInfo.mobile);
                                    listems.add(temp_listem_map);
                                }
                            }
                            // After the loop the buttons follow the last entry's status, and
                            // normalStatusCode keeps that value.
                            setButtonStatus(normalStatusCode);
                            simpleAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // by default.
            return false;
        }
    });
    /**
     * greenrobot EventBus 2 throws when registering a class with no onEvent method; this empty one
     * meets that need and ignores the Refresh events this page posts itself.
     */
    public void onEventMainThread(Refresh refresh) {}
}
