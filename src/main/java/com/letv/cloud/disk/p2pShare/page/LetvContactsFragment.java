/*
 * Shows the user's contacts as a paged list with pull-to-refresh, a tap-to-load-more footer, and
 * empty or offline placeholders. Both pull-to-refresh and the footer go through updateData, which
 * asks ContactsController for a page and hands it the application's Otto bus. onLetvContactsData,
 * subscribed on that bus, merges the returned page into listems and picks the placeholder to show.
 * String messages on the Otto bus and Refresh events on the greenrobot EventBus edit or reload the
 * list. Otto registration spans onAttach to onDetach and EventBus registration spans onCreate to
 * onDestroy, so handlers can run after unbind has nulled the views, and they null-check each one.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import de.greenrobot.event.EventBus;
import com.letv.cloud.disk.fragment.BaseFragment;
import com.letv.cloud.disk.p2pShare.adapter.LetvContactsAdapter;
import com.letv.cloud.disk.p2pShare.controller.ContactsController;
import com.letv.cloud.disk.p2pShare.jsonObj.LinkmanList;
import com.letv.cloud.disk.p2pShare.jsonObj.Refresh;
import com.letv.cloud.disk.p2pShare.pojo.ContactInfo;
import com.letv.cloud.disk.uitls.Tools;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LetvContactsFragment extends BaseFragment {
    @Bind(R.id.contacts_listview)
    ListView contactsListview;
    @Bind(R.id.mPtrFrame)
    PtrClassicFrameLayout mPtrFrame;
    @Bind(R.id.empty_view)
    LinearLayout emptyView;
    @Bind(R.id.empty_pic)
    ImageView emptyPic;
    @Bind(R.id.no_file_txt)
    TextView noFileTxt;
    @Bind(R.id.ll_no_net_letv_contents_fragment)
    LinearLayout no_network;

    private View mContentView = null;

    /**
     * Handed to the adapter at construction; the handlers follow each add, remove or clear with
     * notifyDataSetChanged. As a field it outlives onDestroyView, so a recreated view starts with
     * the earlier items.
     */
    private ArrayList<LinkmanList.DataEntity.ListEntity> listems = new ArrayList<>();
    private LetvContactsAdapter letvContactsAdapter;
    private ContactsController contactsController;
    private View footerView;
    private TextView clickLoadMore;
    private ProgressBar progressBar;

    /**
     * Page number of the last response, taken from its to_page_num. The footer asks for
     * currentPage + 1, and pull-to-refresh resets it to 1.
     */
    private int currentPage;
    /**
     * Set when a response leaves fewer items loaded than the server total, so that the delayed
     * check in initView can show the footer again on a recreated view.
     */
    private boolean showFooter = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus delivers Refresh events to onEventMainThread; the registration is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_letv_contacts_list, container, false);
        ButterKnife.bind(this, mContentView);
        initView();
        return mContentView;
    }

    private void initView() {
        contactsController = new ContactsController();
        letvContactsAdapter = new LetvContactsAdapter(getActivity(), listems);

        // The footer is inflated without a parent and added before setAdapter, which older
        // ListView versions require for footers.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_load_more_layout, null);
        clickLoadMore = (TextView) footerView.findViewById(R.id.click_load_more);
        progressBar = (ProgressBar) footerView.findViewById(R.id.load_more_progress);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                clickLoadMore.setText("加载中...");
                updateData(currentPage + 1);
                // Clicks are disabled only when online, so that an offline tap can be retried.
                // updateData's offline branch and onLetvContactsData turn clicks back on.
                if (Tools.hasInternet(getActivity())) {
                    footerView.setClickable(false);
                }
            }
        });
        contactsListview.addFooterView(footerView);
        // Hidden until a response shows that more pages remain.
        footerView.setVisibility(View.GONE);
        contactsListview.setAdapter(letvContactsAdapter);

        emptyView.setVisibility(View.GONE);
        no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtrFrame.setVisibility(View.VISIBLE);
                // autoRefresh runs onRefreshBegin below, which loads page 1.
                mPtrFrame.autoRefresh();
            }
        });
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentPage = 1;
                updateData(currentPage);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // Deferred by 100 ms, after the view has been laid out. With no items it starts an auto
        // refresh; otherwise the items come from an earlier view, and the footer is restored
        // without its spinner if more pages remained.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listems.size() < 1) {
                    if (mPtrFrame != null)
                        mPtrFrame.autoRefresh();
                } else {
                    if (showFooter) {
                        if (footerView != null)
                            footerView.setVisibility(View.VISIBLE);
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }, 100);
    }

    @OnItemClick(R.id.contacts_listview)
    public void onContactsListItemClick(int position) {
        // The footer row sits at position listems.size(), so this guard also ignores taps on it.
        if (listems == null || position >= listems.size()) {
            return;
        } else {
            LinkmanList.DataEntity.ListEntity listEntity = listems.get(position);
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.name = listEntity.getNickname();
            contactInfo.mobile = listEntity.getMobile();
            contactInfo.email = listEntity.getEmail();
            // Index 2 is read as the photo URL. onLetvContactsData pads one- or two-element avatar
            // arrays to four, with the first URL copied into index 2, and onEventMainThread builds
            // a three-element array with the URL at index 2.
            contactInfo.photoUrl = listEntity.getAvatar()[2];
            contactInfo.uid = String.valueOf(listEntity.getL_uid());
            // Fixed status 1 for every contact opened from this list.
            contactInfo.userStatus = 1;

            ArrayList<ContactInfo> contactInfoArrayList = new ArrayList<>();
            contactInfoArrayList.add(contactInfo);

            Bundle bundle = new Bundle();
            Intent intent = new Intent(getActivity(), ContactDetailsActivity.class);
            bundle.putString("LOAD_USER_INFO_TYPE", "LOAD_USER_INFO_TYPE_LETV_USER_LIST");
            bundle.putInt("LETV_USER_LIST_POSITION", position);
            bundle.putParcelableArrayList("LETV_USER_INFO", contactInfoArrayList);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Requests page toPageNum. When offline, it resets the footer to its idle state and ends any
     * refresh animation. It replaces the list area with the no-network placeholder only when
     * nothing is loaded, so that existing items stay visible.
     */
    private void updateData(int toPageNum) {
        if (!Tools.hasInternet(getActivity())) {
            if (clickLoadMore != null)
                clickLoadMore.setText("点击加载更多...");
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (footerView != null)
                footerView.setClickable(true);
            if (mPtrFrame != null)
                mPtrFrame.refreshComplete();

            if (listems.size() <= 0) {
                if (mPtrFrame != null)
                    mPtrFrame.setVisibility(View.GONE);
                if (emptyView != null)
                    emptyView.setVisibility(View.VISIBLE);
                if (emptyPic != null)
                    emptyPic.setVisibility(View.GONE);
                if (no_network != null)
                    no_network.setVisibility(View.VISIBLE);
                if (noFileTxt != null)
                    noFileTxt.setVisibility(View.GONE);
            }
        } else {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            if (mPtrFrame != null)
                mPtrFrame.setVisibility(View.VISIBLE);
        }

        // The request is issued whether or not the device is online.
        if (contactsController != null)
            contactsController.getLetvContacts(getActivity(), DiskApplication.getInstance().getBus(), toPageNum);
    }

    @Subscribe
    public void onLetvContactsData(HashMap<String, Object> retData) {
        // A missing or null payload is handled like a network failure. The list area is hidden and
        // the retry placeholder is shown, even when earlier pages are loaded.
        if (retData == null || !retData.containsKey("data_content") || retData.get("data_content") == null) {
            if (footerView != null)
                footerView.setClickable(true);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (clickLoadMore != null)
                clickLoadMore.setText("点击加载更多...");
            if (mPtrFrame != null)
                mPtrFrame.setVisibility(View.GONE);
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
            if (emptyPic != null)
                emptyPic.setVisibility(View.GONE);
            if (noFileTxt != null)
                noFileTxt.setVisibility(View.GONE);
            if (no_network != null)
                no_network.setVisibility(View.VISIBLE);
            return;
        }
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        if (mPtrFrame != null)
            mPtrFrame.setVisibility(View.VISIBLE);

        // Unboxed directly, so a response without to_page_num throws NullPointerException.
        int toPageNum = (Integer) retData.get("to_page_num");
        // Page 1 replaces the list, and later pages append to it.
        if (toPageNum == 1)
            listems.clear();
        currentPage = toPageNum;

        LinkmanList linkmanList = (LinkmanList) retData.get("data_content");
        if (linkmanList != null && linkmanList.getData() != null && linkmanList.getData().getList() != null && linkmanList.getData().getList().size() > 0) {
            List<LinkmanList.DataEntity.ListEntity> list = linkmanList.getData().getList();
            for (int i = 0; i < list.size(); i++) {
                LinkmanList.DataEntity.ListEntity entity = list.get(i);
                // Entries whose status is the string "-2" are left out.
                if (String.valueOf(-2).equals(entity.getStatus())) {
                    continue;
                }
                if (TextUtils.isEmpty(entity.getNickname())) {
                    entity.setNickname("");
                }
                // Normalises avatars so that index 2 can be read. For example, null or empty gives
                // four empty strings, ["a"] becomes ["a","","a",""], and ["a","b"] becomes
                // ["a","b","a",""]. Arrays of three or more elements are kept as they are.
                if (entity.getAvatar() == null || entity.getAvatar().length <= 0) {
                    String[] avatar = new String[]{"", "", "", ""};
                    entity.setAvatar(avatar);
                }
                if (entity.getAvatar() != null && entity.getAvatar().length > 0) {
                    if (entity.getAvatar().length == 1) {
                        String[] avatar = new String[]{entity.getAvatar()[0], "", entity.getAvatar()[0], ""};
                        entity.setAvatar(avatar);
                    }
                    if (entity.getAvatar().length == 2) {
                        String[] avatar = new String[]{entity.getAvatar()[0], entity.getAvatar()[1], entity.getAvatar()[0], ""};
                        entity.setAvatar(avatar);
                    }
                }
                if (TextUtils.isEmpty(entity.getMobile())) {
                    entity.setMobile("");
                }
                if (TextUtils.isEmpty(entity.getEmail())) {
                    entity.setEmail("");
                }

                listems.add(entity);
            }
        }

        // Nothing loaded after filtering gives the "no contacts" placeholder with its picture, not
        // the no-network one.
        if (listems.size() < 1) {
            if (mPtrFrame != null) {
                mPtrFrame.refreshComplete();
                mPtrFrame.setVisibility(View.GONE);
            }
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
            if (no_network != null)
                no_network.setVisibility(View.GONE);
            if (noFileTxt != null) {
                noFileTxt.setVisibility(View.VISIBLE);
                noFileTxt.setText("快去添加乐视联系人分享文件吧~");
            }
            if (emptyPic != null) {
                emptyPic.setVisibility(View.VISIBLE);
                emptyPic.setImageResource(R.drawable.list_empty_pic_1);
            }
        } else {
            // The footer is shown while fewer items are loaded than the server total. For example,
            // total 25 with 20 loaded shows it, and total 25 with 25 loaded hides it. Because
            // skipped "-2" entries are not counted, the loaded count can stay below the total.
            if (linkmanList == null || linkmanList.getData() == null || listems.size() >= linkmanList.getData().getTotal()) {
                if (footerView != null)
                    footerView.setVisibility(View.GONE);
            } else {
                showFooter = true;
                if (footerView != null)
                    footerView.setVisibility(View.VISIBLE);
            }
            if (clickLoadMore != null)
                clickLoadMore.setText("点击加载更多...");
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (footerView != null)
                footerView.setClickable(true);
            if (mPtrFrame != null)
                mPtrFrame.refreshComplete();
            if (letvContactsAdapter != null)
                letvContactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread for Refresh events. A delete removes the item at the given index,
     * and anything else inserts a new contact at the top, without a server request.
     */
    public void onEventMainThread(Refresh refresh) {
        if (refresh.isDelete()) {
            // Removes by index; a position outside the list throws IndexOutOfBoundsException.
            listems.remove(refresh.getPosition());
            if (letvContactsAdapter != null)
                ;
            letvContactsAdapter.notifyDataSetChanged();
            // Once the last item is gone, clearCatch is called on the controller and the "no
            // contacts" placeholder is shown.
            if (listems.size() < 1) {
                if (letvContactsAdapter != null)
                    contactsController.clearCatch();
                if (emptyView != null)
                    emptyView.setVisibility(View.VISIBLE);
                if (emptyPic != null)
                    emptyPic.setVisibility(View.VISIBLE);
                if (noFileTxt != null)
                    noFileTxt.setVisibility(View.VISIBLE);
                if (no_network != null)
                    no_network.setVisibility(View.GONE);
                if (mPtrFrame != null)
                    mPtrFrame.setVisibility(View.GONE);
                if (noFileTxt != null)
                    noFileTxt.setText("快去添加乐视联系人分享文件吧~");
                if (emptyPic != null)
                    emptyPic.setImageResource(R.drawable.list_empty_pic_1);
            }
        } else {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            if (mPtrFrame != null)
                mPtrFrame.setVisibility(View.VISIBLE);

            LinkmanList.DataEntity.ListEntity listEntity = new LinkmanList.DataEntity.ListEntity();
            listEntity.setNickname(refresh.getName());
            // parseInt throws NumberFormatException if the uid is not numeric.
            listEntity.setL_uid(Integer.parseInt(refresh.getUid()));
            listEntity.setEmail(refresh.getEmail());
            listEntity.setMobile(refresh.getMobile());
            listEntity.setStatus("" + refresh.getUserStatus());

            // Three elements, with the photo URL at index 2, which is where the click handler and
            // the checkChange comparison read it.
            String[] avatar = new String[]{"", "", refresh.getPhotoUrl()};
            listEntity.setAvatar(avatar);

            listems.add(0, listEntity);
            if (letvContactsAdapter != null)
                letvContactsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void getPostString(String postString) {
        // Expected format "listfresh:<uid>". Every item with that uid produces a delete Refresh on
        // the EventBus, carrying its index.
        if (postString.startsWith("listfresh")) {
            String uid = postString.substring(("listfresh" + ":").length());
            for (int i = 0; i < listems.size(); i++) {
                if (uid.equals(String.valueOf(listems.get(i).getL_uid()))) {
                    Refresh refresh = new Refresh();
                    refresh.setIsDelete(true);
                    refresh.setPosition(i);
                    EventBus.getDefault().post(refresh);
                }
            }
        }
        // A photo or name change anywhere reloads from page 1.
        if (postString.startsWith("photoURLChange") || postString.startsWith("nameChange")) {
            updateData(1);
        }
        if (postString.startsWith("checkChange")) {
            String str = postString.substring(("checkChange" + ":").length());
            // The limit -1 keeps trailing empty fields, so "checkChange:42,," gives ["42","",""].
            // Fewer than two commas throws ArrayIndexOutOfBoundsException.
            String[] strs = str.split(",", -1);

            String uid = strs[0];
            String photoURL = strs[1];
            String name = strs[2];

            if (listems != null && listems.size() > 0) {
                for (int i = 0; i < listems.size(); i++) {
                    LinkmanList.DataEntity.ListEntity listEntity = listems.get(i);
                    if (uid.equals(String.valueOf(listEntity.getL_uid()))) {
                        // Reloads page 1 when the stored nickname or photo URL differs from the
                        // message. With several matching items, it can request the reload more
                        // than once.
                        if (!listEntity.getNickname().equals(name) || !listEntity.getAvatar()[2].equals(photoURL)) {
                            updateData(1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Otto delivers onLetvContactsData and getPostString from attach until detach.
        DiskApplication.getInstance().getBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DiskApplication.getInstance().getBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; handlers that run later skip them through their null checks.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
