/*
 * Shows the current user's share conversations as a pull-to-refresh list, drawing rows from the
 * local database and refreshing them from a server endpoint. Fetched records are written to the
 * database on a background task and then reread from it, so the list always reflects the database
 * rather than the raw response. Event-bus strings, shared-user objects and received-file callbacks
 * patch single rows or trigger a page-1 reload. initList, mPage and isClickMore are shared between
 * the request callbacks, the background task and the bus handlers. Which of the list, empty or
 * no-network panels shows depends on whether initList has rows.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.fragment.BaseFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.p2pShare.adapter.ShareUserListAdapter;
import com.letv.cloud.disk.p2pShare.controller.ShareFileItem;
import com.letv.cloud.disk.p2pShare.controller.ShareFileUser;
import com.letv.cloud.disk.p2pShare.controller.ShareFileUserDao;
import com.letv.cloud.disk.p2pShare.controller.ShareMessageDatebaseUtils;
import com.letv.cloud.disk.p2pShare.service.ReceiveFileManager;
import com.letv.cloud.disk.p2pShare.service.ReceiveFileObserver;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.Tools;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as row-click and load-more listener for the adapter, as receive-file observer, and as click
 * listener for the no-network panel.
 */
public class FragmentForShareUserList extends BaseFragment implements ShareUserListAdapter.OnShareFileUserItemclickListener, ReceiveFileObserver, View.OnClickListener {

    private RecyclerView recyclerView;
    private ShareUserListAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    private RelativeLayout emptyLayout;
    private LinearLayout noeNetWorkTx;
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Rows currently given to the adapter; replaced from the database on reload, and also edited
     * in place by the bus handlers before a row is redrawn.
     */
    private List<ShareFileUser> initList = new ArrayList<>();
    private List<ShareFileUser> additionList = new ArrayList<>();
    //用户信息
    private final String uid = LoginUtils.getInstance().getUID();

    private ShareFileUserDao dao;
    /**
     * Number of 100-row pages loaded so far; a load-more request asks the server for mPage + 1,
     * and a normal refresh resets it to 1.
     */
    private int mPage = 1;
    private int total = 0;
    /**
     * Set only by the load-more click and cleared by whichever callback handles that request, so a
     * response can tell load-more from refresh.
     */
    private boolean isClickMore = false;

    /**
     * Row count read from the database per page; the database read for a page count n is n *
     * INITNUM rows.
     */
    public final static int INITNUM = 100;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here is paired with unregistration in onDetach, so bus events and file
        // callbacks reach the fragment only while it is attached.
        DiskApplication.getInstance().getBus().register(this);
        //注册接收文件监听器
        ReceiveFileManager.getInstance().registerFileObserver(this);
        // Static handle to the attached fragment, cleared in onDetach so it does not outlive the
        // attachment.
        instance = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_for_share_user, container, false);
        mPtrFrame = (PtrClassicFrameLayout) inflate.findViewById(R.id.mPtrFrame);
        recyclerView = (RecyclerView) inflate.findViewById(R.id.recycle_view);
        //空消息页面
        emptyLayout = (RelativeLayout) inflate.findViewById(R.id.layout_share_message_empty);
        //网络不可用的空页面
        noeNetWorkTx = (LinearLayout) inflate.findViewById(R.id.layout_share_message_nonet);
        noeNetWorkTx.setOnClickListener(this);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        //获取数据库访问类
        dao = DiskApplication.getInstance().getShareUserDao();

        adapter = new ShareUserListAdapter(getActivity());
        adapter.setOnShareFileUserItemclickListener(this);
        recyclerView.setAdapter(adapter);//设置列表adapter

        //页面下拉刷新监听器
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //刷新执行方法
                loadDate(1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // Offline start shows cached database rows, or the no-network panel if there are none;
        // online start shows the cache first and then schedules a pull-to-refresh that fetches
        // page 1.
        if(!Tools.hasInternet(getActivity())){
            initList = ShareMessageDatebaseUtils.initShareUserList(dao, uid, INITNUM);
            if(initList.size() > 0 ){
                adapter.updateUserList(initList);
                mPtrFrame.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                noeNetWorkTx.setVisibility(View.GONE);
            }else{
                mPtrFrame.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                noeNetWorkTx.setVisibility(View.VISIBLE);
            }
        }else{
            updateListAdapter();
            freshAndLoadDate();
        }

        return inflate;
    }

    public static FragmentForShareUserList instance = null;

    /**
     * 刷新并加载数据
     */
    private void freshAndLoadDate(){
        if(mPtrFrame != null){
            // 手动刷新
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPtrFrame != null) {
                        mPtrFrame.autoRefresh();
                    }
                }
            }, 100);
        }
    }

    /**
     * 加载数据方法
     */
    private void loadDate(int page) {
        if (getActivity() != null) {
            if (!Tools.hasInternet(getActivity())) {
                if(mPtrFrame != null){
                    mPtrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mPtrFrame != null) {
                                mPtrFrame.refreshComplete();
                            }
                            ToastUtils.showShort("请检查手机网络");
                        }
                    }, 500);
                }
            } else {
                gsharerecord(page,true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DiskApplication.getInstance().getBus().unregister(this);
        //删除接收文件监听器
        ReceiveFileManager.getInstance().removeFileObserver(this);
        instance = null;
    }

    /**
     * 处理总线发来的字符串事件
     *
     * @param str
     */
    @Subscribe
    public void getPostString(String str) {
        if ("DoubleTapShare".equals(str)) {
            if (!Tools.hasInternet(getActivity())){
                ToastUtils.showShort("请检查手机网络");
            }else{
                //刷新并加载数据
                if(initList.size() > 0 ){
                    freshAndLoadDate();
                }else{
                    showProgressBar();
                    noeNetWorkTx.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateListAdapter();
                            hideProgressBar();
                        }
                    },500);
                }
            }
        }
        if ("addnewdata".equals(str)) {
            gsharerecord(1, true);
        }
        if (str.startsWith("updateUserPhoto")) {
            String[] params = str.substring("updateUserPhoto:".length()).split(",");
            String pri_key = params[0];
            String photoURL = params[1];
            int index = updateUserPhoto(pri_key, photoURL);
            if (index != -1) {
                adapter.changeItem(index, false);
            }
        }
        if (str.startsWith("updateUserName")) {
            String[] params = str.substring("updateUserName:".length()).split(",");
            String pri_key = params[0];
            String name = params[1];
            int index = updateUserName(pri_key, name);
            if (index != -1) {
                adapter.changeItem(index, false);
            }
        }
        if (str.startsWith("checkChange")) {
            // The -1 limit keeps trailing empty fields, so "checkChange:42,," still yields three
            // entries ("42", "", "") and an empty name or photo can be compared and stored.
            String[] params = str.substring("checkChange:".length()).split(",", -1);
            String mUid = params[0];
            String photoURL = params[1];
            String name = params[2];
            // Looks up the row in the database by the sender uid and the current user's uid, then
            // finds its position in initList with indexOf, which relies on ShareFileUser equality;
            // -1 means it is not shown and nothing changes.
            ShareFileUser user = ShareMessageDatebaseUtils.getShareUserByID(dao, mUid, uid);
            if (user != null) {
                int type = user.getType();
                int index = initList.indexOf(user);
                if (index != -1) {
                    // Type 2 keeps the other party in the f_ fields and type 1 in the t_ fields,
                    // so the matching pair is overwritten; other types change nothing but the row
                    // is still redrawn.
                    if (2 == type) {
                        if (!user.getF_name().equals(name)) {
                            user.setF_name(name);
                        }
                        if (!user.getF_head().equals(photoURL)) {
                            user.setF_head(photoURL);
                        }
                    } else if (1 == type) {
                        if (!user.getT_name().equals(name)) {
                            user.setT_name(name);
                        }
                        if (!user.getT_head().equals(photoURL)) {
                            user.setT_head(photoURL);
                        }
                    }
                    adapter.changeItem(index, false);
                }
            }
        }
    }

    @Subscribe
    public void getPostShareUser(ShareFileUser shareFileUser) {
        //根据发送的用户查找适配器中是否有本条消息
        int index = getUserIndex(shareFileUser);
        if (index != -1) {
            adapter.removeItem(initList.get(index));
            adapter.addItem(shareFileUser, 0);
        }
    }

    //IsItExist it is exist by pri_key
    private int getUserIndex(ShareFileUser shareFileUser) {
        for (int i = 0, lenght = initList.size(); i < lenght; i++) {
            if (initList.get(i).getPri_key().equals(shareFileUser.getPri_key())) {
                if (shareFileUser.getNew_count() == 0) {
                    //更新红点显示
                    DiskApplication.getInstance().getBus().post("ShareMessageNoti");
                }
                initList.get(i).setNew_count(shareFileUser.getNew_count());
                initList.get(i).setCtime(shareFileUser.getCtime());
                initList.get(i).setSummary(shareFileUser.getSummary());
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes the photo into the f_head or t_head field depending on type (2 or 1) of the first row
     * with this pri_key and returns its position, or -1 if none matches.
     */
    private int updateUserPhoto(String pri_key, String photoURL) {
        //根据发送的用户查找适配器中是否有本条消息
        for (int i = 0, lenght = initList.size(); i < lenght; i++) {
            ShareFileUser user = initList.get(i);
            if (user.getPri_key().equals(pri_key)) {
                if (2 == user.getType()) {
                    user.setF_head(photoURL);
                } else if (1 == user.getType()) {
                    user.setT_head(photoURL);
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Same matching as updateUserPhoto, but writes the name into f_name or t_name.
     */
    private int updateUserName(String pri_key, String name) {
        //根据发送的用户查找适配器中是否有本条消息
        for (int i = 0, lenght = initList.size(); i < lenght; i++) {
            ShareFileUser user = initList.get(i);
            if (user.getPri_key().equals(pri_key)) {
                if (2 == user.getType()) {
                    user.setF_name(name);
                } else if (1 == user.getType()) {
                    user.setT_name(name);
                }
                return i;
            }
        }
        return -1;
    }


    @Override
    public void onItemClick(View view, ShareFileUser shareFileUser) {
        Intent i = new Intent(getActivity(), ShareMessageChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareFileUser", shareFileUser);
        i.putExtra("shareFileUser", bundle);
        //刷新列表消息数本地更新
        startActivity(i);
        if (shareFileUser.getNew_count() > 0) {
            shareFileUser.setNew_count(0);
            //刷新红点
            DiskApplication.getInstance().getBus().post("ShareMessageNoti");
            ShareMessageDatebaseUtils.updateUser(dao, shareFileUser);
            int index = getUserIndex(shareFileUser);
            if (index != -1) {
                adapter.changeItem(index, false);
            }
        }
    }

    @Override
    public void onLoadMoreClick() {
        isClickMore = true;
        gsharerecord(mPage + 1, true);
    }


    /**
     * 网络请求
     */
    private void gsharerecord(int page, boolean isClear) {
        if (checkInternet()) {
            String token = LoginUtils.getInstance().getSSoTk();
            Map<String, String> map = new HashMap<String, String>();
            map.put("sso_tk", token);
            map.put("limit", "100");
            map.put("page", page + "");
            map.put("platform", "android");
            map.put("_time", System.currentTimeMillis() / 1000 + "");
            map.put("_sign", LetvSign.signForParamsMd5(map, getActivity()));
            String pullChatListURL = AppConstants.SHAREINFO_RERECORDLIST_URL;
            JsonObjectPostRequest mPullDataRequest = new JsonObjectPostRequest(pullChatListURL, map,
                    new SharerecordRepListener(isClear), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mPullDataRequest);
        }
    }

    /**
     * Handles a record-list response: a non-empty list goes to MyTask, while an empty list, a
     * missing data object or a nonzero errorCode ends the refresh directly on the main thread.
     */
    private class SharerecordRepListener implements Response.Listener<JSONObject> {

        private boolean tag;

        public SharerecordRepListener(boolean tag) {
            super();
            this.tag = tag;
        }

        @Override
        public void onResponse(JSONObject response) {
            int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    // Server total is stored here but the paging decisions below do not read it.
                    total = data.optInt("total");
                    JSONArray mListData = data.optJSONArray("list");
                    if (mListData != null && mListData.length() > 0) {
                        // Database writes and rereads run off the main thread; MyTask reads the
                        // list from this same response object rather than from execute arguments.
                        new MyTask(response).execute();
                    } else {
                        if (mPtrFrame != null) {
                            mPtrFrame.refreshComplete();
                        }
                        updateUI();
                        // An empty page after load-more means nothing remains: a toast says so,
                        // the row at index initList.size() is redrawn and setHideFooter(true) is
                        // called.
                        if (isClickMore) {
                            isClickMore = false;
                            ToastUtils.showShort("全部记录已加载");
                            if (adapter != null) {
                                adapter.changeItem(initList.size(), false);
                                adapter.setHideFooter(true);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(R.string.data_error);
                    if (mPtrFrame != null) {
                        mPtrFrame.refreshComplete();
                    }
                }
            } else {
                // Error codes are passed to ErrorCodeManager with the value 7; a server message,
                // if present, is also shown as a toast.
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 7);
                if(!TextUtils.isEmpty(response.optString("message"))){
                    ToastUtils.showShort(response.optString("message"));
                }
                // A failed load-more is reset with setHideFooter(false), so load-more can be tried
                // again.
                if (isClickMore) {
                    isClickMore = false;
                    if (adapter != null) {
                        adapter.changeItem(initList.size(), false);
                        adapter.setHideFooter(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                if (mPtrFrame != null) {
                    mPtrFrame.refreshComplete();
                }
            }
        }
    }

    /**
     * On a network failure, clears the load-more flag, redraws the row at index initList.size(),
     * stops the spinner and chooses the panel from the rows still held.
     */
    public final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isClickMore) {
                isClickMore = false;
                if (adapter != null) {
                    adapter.changeItem(initList.size(), false);
                }
            }
            if (mPtrFrame != null) {
                mPtrFrame.refreshComplete();
            }
            updateUI();
        }
    };


    /**
     * @param mShareFileItem
     */
    @Override
    public void receiveFile(ShareFileItem mShareFileItem) {
        gsharerecord(1, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_share_message_nonet:
                showProgressBar();
                if(!Tools.hasInternet(getActivity())){
                    mPtrFrame.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    noeNetWorkTx.setVisibility(View.VISIBLE);
                    noeNetWorkTx.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                        }
                    },500);
                }else{
                    noeNetWorkTx.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gsharerecord(1,true);
                            hideProgressBar();
                        }
                    },500);
                }
                break;
        }
    }

    /**
     * Saves each record in the response to the database and returns a fresh database read sized to
     * the pages now loaded.
     */
    class MyTask extends AsyncTask<JSONObject, Integer, List<ShareFileUser>> {
        private JSONObject response;

        public MyTask(JSONObject response) {
            this.response = response;
        }

        @Override
        protected List<ShareFileUser> doInBackground(JSONObject... objects) {
            ShareFileUser mShareFileUser;
            List<ShareFileUser> list = new ArrayList<>();
            JSONArray mListData = response.optJSONObject("data").optJSONArray("list");
            for (int i = 0; i < mListData.length(); i++) {
                // Each entry is built from its JSON object and then given the whole response
                // through optUser; existing users are updated, new ones inserted with
                // insertOrReplace.
                mShareFileUser = new ShareFileUser(mListData.optJSONObject(i));
                mShareFileUser.optUser(response, mShareFileUser);
                if (ShareMessageDatebaseUtils.isShareUserExist(dao, mShareFileUser, uid)) {
                    ShareMessageDatebaseUtils.updateUser(dao, mShareFileUser);
                } else {
                    dao.insertOrReplace(mShareFileUser);
                }
            }
            // Load-more reads (mPage + 1) * INITNUM rows and then advances mPage; with mPage at 1
            // that reads 200 rows and mPage becomes 2. A refresh resets mPage to 1 and reads 100
            // rows.
            if (isClickMore) {
                list = ShareMessageDatebaseUtils.initShareUserList(dao, uid, (mPage + 1) * INITNUM);
                mPage++;
            } else {
                mPage = 1;
                list = ShareMessageDatebaseUtils.initShareUserList(dao, uid, INITNUM);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<ShareFileUser> list) {
            super.onPostExecute(list);
            // Row count before replacement, used after a load-more to scroll to the first new row;
            // going from 100 to 200 rows scrolls to position 100.
            int position = initList.size();
            // Cleared and refilled instead of replaced, so the list object the adapter was given
            // keeps the new rows.
            initList.clear();
            initList.addAll(list);
            if (adapter != null) {
                adapter.updateUserList(initList);
            }
            if (mPtrFrame != null) {
                mPtrFrame.refreshComplete();
            }
            updateUI();
            //刷新红点
            DiskApplication.getInstance().getBus().post("ShareMessageNoti");
            if (isClickMore) {
                isClickMore = false;
                if (adapter != null) {
                    adapter.changeItem(initList.size(), false);
                }
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(position);
                }
            } else {
                // A plain refresh calls setHideFooter(false) and redraws the whole list.
                if (adapter != null) {
                    adapter.setHideFooter(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 更新列表相关组件显示
     */
    private void updateListAdapter() {
        initList = ShareMessageDatebaseUtils.initShareUserList(dao, uid, INITNUM);
        if (adapter != null) {
            adapter.updateUserList(initList);
        }
    }

    /**
     * Shows the list when initList has rows and the empty panel otherwise; the no-network panel is
     * hidden in both cases, and null checks allow calls after the views are gone.
     */
    private void updateUI() {
        if (initList != null && initList.size() > 0) {
            if (mPtrFrame != null)
                mPtrFrame.setVisibility(View.VISIBLE);
            if (emptyLayout != null)
                emptyLayout.setVisibility(View.GONE);
            if (noeNetWorkTx != null)
                noeNetWorkTx.setVisibility(View.GONE);
        } else {
            if (mPtrFrame != null)
                mPtrFrame.setVisibility(View.GONE);
            if (emptyLayout != null)
                emptyLayout.setVisibility(View.VISIBLE);
            if (noeNetWorkTx != null)
                noeNetWorkTx.setVisibility(View.GONE);
        }
    }
}
