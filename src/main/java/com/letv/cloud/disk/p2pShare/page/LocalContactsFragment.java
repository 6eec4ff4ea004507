/*
 * Shows the phone's local contacts as a letter-sectioned list with a pinned header, a side letter
 * bar, pull-to-refresh and an empty/permission view. Loading flows from getData through the
 * contacts controller, which posts results on the app's event bus; onGetLocalContactsData receives
 * them and hands them to mHandler, which builds the indexer and adapter or shows the empty view.
 * Tapping a contact gathers the phone numbers of every entry sharing its name, then opens
 * ContactDetailsActivity either directly when offline or after the bus delivers the account search
 * result. The bus is only registered between onResume and onPause, so results arriving while
 * paused are not delivered.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.letv.cloud.commonlibs.backupUtils.BackupContactsUtils;
import com.letv.cloud.commonlibs.utils.contacts.Contact;
import com.letv.cloud.commonlibs.widget.BladeView;
import com.letv.cloud.commonlibs.widget.MySectionIndexer;
import com.letv.cloud.commonlibs.widget.PinnedHeaderListView;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.fragment.BaseFragment;
import com.letv.cloud.disk.p2pShare.adapter.LocalContactsAdapter;
import com.letv.cloud.disk.p2pShare.controller.ContactsController;
import com.letv.cloud.disk.p2pShare.jsonObj.LetvContactInfo;
import com.letv.cloud.disk.p2pShare.pojo.ContactInfo;
import com.letv.cloud.disk.uitls.Tools;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class LocalContactsFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The view is not attached to the container here; the fragment manager attaches it.
        // Binding must come before initView, which uses the bound views.
        mContentView = inflater.inflate(R.layout.fragment_local_contacts_list, container, false);
        ButterKnife.bind(this, mContentView);
        initView();
        return mContentView;
    }

    /**
     * Injected by ButterKnife in onCreateView and set back to null in onDestroyView, which is why
     * the handler and getData null-check them.
     */
    @Bind(R.id.contacts_listview)
    PinnedHeaderListView contactsListview;
    @Bind(R.id.mLetterListView)
    BladeView mLetterListView;
    @Bind(R.id.empty_pic)
    ImageView emptyPic;
    @Bind(R.id.no_file_txt)
    TextView noFileTxt;
    @Bind(R.id.empty_view)
    LinearLayout emptyView;
    @Bind(R.id.mPtrFrame)
    PtrClassicFrameLayout mPtrFrame;

    private View mContentView = null;

    private LocalContactsAdapter localContactsAdapter;
    private ContactsController contactsController;


    /**
     * Last non-empty list received from the bus; loadData reuses it instead of reloading, and the
     * click handler indexes into it by row position.
     */
    private ArrayList<Contact> contactArrayList;

    private ArrayList<ContactInfo> contactInfoArrayList;

    private MySectionIndexer mIndexer;
    /**
     * Entry count per character of ContactsController.ALL_CHARACTER, used by mIndexer to map a
     * letter to its first list position.
     */
    private int[] counts;
    /**
     * Inflated once in initView and reused as the pinned section header each time a new adapter is
     * installed.
     */
    private View groupItemView = null;
    /**
     * 显示本地联系人列表的时候
     */
    public static final int SHOW_CONTACTS_LIST = 11;
    /**
     * Message code for the "no contacts" state; SHOW_CONTACTS_LIST is the code for rendering a
     * list.
     */
    public static final int SHOW_CONTACTS_LIST_NULL = 12;

    /**
     * Built by onContactsListItemClick and completed by onGetContactSearchResult, so a search
     * result is expected only after a click has set these.
     */
    private Bundle bundle;
    Intent intent;

    //刷新联系人数据
    private Runnable updateViewsRunnable = new Runnable() {
        @Override
        public void run() {
            getData();
        }
    };


    /**
     * Created at field initialisation, so it is bound to the Looper of the thread that constructs
     * the fragment; bus results are routed through it so view updates run there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_CONTACTS_LIST: {
                    ArrayList<Contact> contactArrayList = (ArrayList<Contact>) msg.obj;
                    // With at least one contact the counts come from the names' first characters;
                    // otherwise an all-zero array of the same length keeps the indexer sized to
                    // every section.
                    if (contactArrayList != null && contactArrayList.size() >= 1) {
                        counts = contactsController.getAllNameFirstChar(contactArrayList);
                    } else {
                        counts = new int[ContactsController.ALL_CHARACTER.length()];
                    }

                    mIndexer = new MySectionIndexer(ContactsController.sections, counts);
                    // The adapter is rebuilt on each message, so a refresh replaces both the
                    // indexer and the rows rather than patching the old ones.
                    ArrayList<LocalContactsAdapter.ShowItem> showItems = contactsController.getShowItems(contactArrayList);
                    localContactsAdapter = new LocalContactsAdapter(DiskApplication.getInstance().getApplicationContext(), mIndexer);

                    if (contactsListview != null) {
                        contactsListview.setPinnedHeaderView(groupItemView);
                        contactsListview.setAdapter(localContactsAdapter);
                        contactsListview.setOnScrollListener(localContactsAdapter);
                        contactsListview.setVisibility(View.VISIBLE);
                    }

                    localContactsAdapter.setContactArrayList(showItems);
                    localContactsAdapter.notifyDataSetChanged();

                    if (mLetterListView != null) {
                        mLetterListView.setVisibility(View.VISIBLE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Ends the pull-to-refresh animation started by autoRefresh or a user pull.
                    if (mPtrFrame != null) {
                        mPtrFrame.refreshComplete();
                    }
                    break;
                }


                case SHOW_CONTACTS_LIST_NULL:
                    // Clearing the cache makes the next loadData call trigger a refresh instead of
                    // re-showing stale rows.
                    if (contactArrayList != null) {
                        contactArrayList.clear();
                    }

                    if (mLetterListView != null) {
                        mLetterListView.setVisibility(View.GONE);
                    }

                    if (contactsListview != null) {
                        contactsListview.setVisibility(View.GONE);
                    }

                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    if (noFileTxt != null) {
                        noFileTxt.setText("手机里没有联系人");
                    }

                    if (emptyPic != null) {
                        emptyPic.setImageResource(R.drawable.list_empty_pic_1);
                    }

                    if (mPtrFrame != null) {
                        mPtrFrame.refreshComplete();
                        mPtrFrame.setVisibility(View.GONE);
                    }

                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run after this callback.
            return false;
        }
    });

    /**
     * 初始化
     */
    private void initView() {
        contactsController = new ContactsController();


        // The list is passed as parent only so the header gets list layout params; it is not
        // attached.
        groupItemView = LayoutInflater.from(DiskApplication.getInstance()
                .getApplicationContext()).inflate(
                R.layout.list_group_item, contactsListview, false);
        mLetterListView.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                if (s != null) {
                    // Maps the tapped letter to its section index; for example "#" resolves to its
                    // position in ALL_CHARACTER.
                    int section = ContactsController.ALL_CHARACTER.indexOf(s);
                    if (s.equalsIgnoreCase("#")) {
                        section = ContactsController.ALL_CHARACTER.indexOf("#");
                    }
                    if (mIndexer != null) {
                        // A -1 position is skipped, so tapping a letter that has no entry leaves
                        // the list where it is.
                        int position = mIndexer.getPositionForSection(section);
                        if (position != -1) {
                            contactsListview.setSelection(position);
                        }
                    }
                }

            }
        });


        // 下拉刷新的头部
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Each pull, including the one started by autoRefresh, reloads through getData.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getData();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content,
                                             final View header) {
                // Refresh is allowed only when the content cannot scroll further up, so pulling
                // mid-list scrolls instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });


        // The first load is deferred by 100 ms on the frame's message queue rather than run during
        // view creation.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 100L);
    }


    private void loadData() {
        // A cached list is rendered straight away; without one autoRefresh starts a pull, whose
        // handler calls getData.
        if (contactArrayList != null && contactArrayList.size() > 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = LocalContactsFragment.SHOW_CONTACTS_LIST;
            msg.obj = contactArrayList;
            mHandler.sendMessage(msg);
        } else {
            if (mPtrFrame != null) {
                mPtrFrame.autoRefresh();
            }
        }
    }


    @OnItemClick(R.id.contacts_listview)
    public void onContactsListItemClick(int pos) {
        // Nothing happens until a contact list has arrived from the bus.
        if (contactArrayList != null) {
            Contact contact = contactArrayList.get(pos);


            contactsController.getPhoneNumberString(contact);
            StringBuffer phoneNumberString = new StringBuffer();
            int count = 0;
            // Entries with the same name are merged: two entries named alike whose number strings
            // are "A" and "B" produce "A,B", with no comma before the first.
            for (Contact cc : contactArrayList) {
                if (cc.name.equals(contact.name)) {
                    if (count == 0) {
                        phoneNumberString.append(contactsController.getPhoneNumberString(cc));
                    } else {
                        phoneNumberString.append("," + contactsController.getPhoneNumberString(cc));
                    }
                    count++;
                }
            }

            // The extras tell the details screen to load by phone number and carry the merged
            // numbers and the name.
            bundle = new Bundle();
            intent = new Intent(getActivity(), ContactDetailsActivity.class);
            bundle.putString("LOAD_USER_INFO_TYPE", "LOAD_USER_INFO_TYPE_PHONE_USER_LIST");//根据什么类型来加载用户信息


            bundle.putString("CONTACT_USER_INFO_PHONE", phoneNumberString.toString());

            bundle.putString("contact_name", contact.name);

            showProgressBar();

            // Offline, the details screen opens at once with only the phone extras; online, it
            // opens later from onGetContactSearchResult once the search posts its result on the
            // bus.
            if (!Tools.hasInternet(getActivity())) {
                intent.putExtras(bundle);
                startActivity(intent);
                hideProgressBar();
            } else {
                //查询这些号码对应的乐视用户
                contactsController.searchContactsForLetv(getActivity(), DiskApplication.getInstance().getBus(), phoneNumberString.toString());
            }


        }
    }


    /**
     * 获取搜索uid列表返回的数据
     *
     * @param letvContactInfo
     */
    @Subscribe
    public void onGetContactSearchResult(LetvContactInfo letvContactInfo) {

        if (letvContactInfo != null && letvContactInfo.getData() != null) {

            List<LetvContactInfo.DataEntity> dataEntities = letvContactInfo.getData();
            hideProgressBar();

            ArrayList<ContactInfo> contactInfoArrayList = new ArrayList<>();
            for (LetvContactInfo.DataEntity dataEntity : dataEntities) {
                // This key is overwritten on each pass, so the bundle keeps the status of the last
                // entity only.
                bundle.putInt("status", dataEntity.getStatus());
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.mobile = dataEntity.getMobile();
                contactInfo.uid = dataEntity.getUid();
                contactInfo.email = dataEntity.getEmail();
                contactInfo.userStatus = dataEntity.getStatus();
                contactInfoArrayList.add(contactInfo);
            }
            // Each entity becomes one ContactInfo, so the list has as many items as the search
            // returned.
            bundle.putParcelableArrayList("CONTACT_USER_INFO", contactInfoArrayList);

            intent.putExtras(bundle);
            startActivity(intent);

        } else {
            // A null result or null data still opens the details screen, just without
            // CONTACT_USER_INFO.
            hideProgressBar();
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * 刷新
     */
    public void getData() {
        // When testAddContacts returns true the contacts are requested asynchronously and the
        // reply arrives in onGetLocalContactsData; otherwise the permission message is shown.
        if (BackupContactsUtils.getInstance().testAddContacts(DiskApplication.getInstance().getApplicationContext())) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (mPtrFrame != null) {
                mPtrFrame.setVisibility(View.VISIBLE);
            }

            if (contactsController != null) {
                contactsController.getAllMobileContacts(DiskApplication.getInstance().getApplicationContext(), DiskApplication.getInstance().getBus());
            }
        } else {
            if (contactArrayList != null) {
                contactArrayList.clear();
            }

            if (mPtrFrame != null) {
                mPtrFrame.refreshComplete();
                mPtrFrame.setVisibility(View.GONE);
            }

            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }

            if (emptyPic != null) {
                emptyPic.setImageResource(R.drawable.list_empty_pic_1);
                // The picture is set and then hidden, so only the permission text shows in this
                // state.
                emptyPic.setVisibility(View.GONE);
            }

            if (mLetterListView != null) {
                mLetterListView.setVisibility(View.GONE);
            }

            if (noFileTxt != null) {
                noFileTxt.setText("需要您开启通讯录服务才能分享文件\n请去设置中开启");
            }
        }
    }

    /**
     * Bus subscriber for the controller's contact list; a null or empty list routes to the empty
     * view.
     */
    @Subscribe
    public void onGetLocalContactsData(ArrayList<Contact> contacts) {
        if (contacts != null && contacts.size() >= 1) {
            contactArrayList = contacts;
            Message msg = mHandler.obtainMessage();
            msg.what = LocalContactsFragment.SHOW_CONTACTS_LIST;
            msg.obj = contactArrayList;
            mHandler.sendMessage(msg);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = LocalContactsFragment.SHOW_CONTACTS_LIST_NULL;
            mHandler.sendMessage(msg);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so both lifecycle methods must
        // stay in step.
        DiskApplication.getInstance().getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending refresh posted on the content view before the fragment stops receiving
        // bus events.
        mContentView.removeCallbacks(updateViewsRunnable);
        DiskApplication.getInstance().getBus().unregister(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the injected view fields to null; messages handled after this see null views and
        // skip them.
        ButterKnife.unbind(this);
    }

}
