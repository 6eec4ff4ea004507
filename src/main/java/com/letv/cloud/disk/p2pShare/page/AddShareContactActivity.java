/*
 * Lets the user search for a share contact by email or mobile number and opens the details screen
 * with the results. A search starts from the keyboard's search action or the search icon, both
 * through checkInputImfromation, which validates the text, checks the network, shows progress and
 * asks ContactsController to search, passing the app's event bus. The answer comes back as a
 * LetvContactInfo event to onGetContactSearchResult, which only receives it while the activity is
 * registered on the bus between onResume and onPause.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.StringUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.p2pShare.controller.ContactsController;
import com.letv.cloud.disk.p2pShare.jsonObj.LetvContactInfo;
import com.letv.cloud.disk.p2pShare.pojo.ContactInfo;
import com.letv.cloud.disk.uitls.Tools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddShareContactActivity extends BaseActivity implements View.OnClickListener {
    private InputMethodManager inputMethodManager;
    private ImageView searchShareContact;
    /**
     * Created once in initView and reused for every result, so each launch overwrites the same
     * keys instead of starting from an empty bundle.
     */
    private Bundle bundle;
    private ContactsController contactsController;
    private EditText shareContactAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sharecontact);
        initTitleView();
        initView();
        // Must follow initView, which is where searchShareContact is assigned.
        searchShareContact.setOnClickListener(AddShareContactActivity.this);
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        checkBtn.setVisibility(View.GONE);
        titleNameText.setVisibility(View.VISIBLE);
        titleNameText.setText("添加联系人");
        backBtn.setVisibility(View.VISIBLE);
    }


    private void initView() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchShareContact = (ImageView) findViewById(R.id.search_share_contact_img);
        shareContactAccount = (EditText) findViewById(R.id.search_share_contact_et);
        contactsController = new ContactsController();
        // Keeping the field to one line lets the keyboard's action key raise onEditorAction
        // instead of inserting a newline.
        shareContactAccount.setSingleLine(true);
        bundle = new Bundle();
        shareContactAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    checkInputImfromation();
                    return true;
                }
                return false;
            }
        });
    }

    @Subscribe
    public void onGetContactSearchResult(LetvContactInfo letvUserInfoList
    ) {

        // A null event or null data list falls to the else branch; an empty list still opens the
        // details screen with no contacts.
        if (letvUserInfoList != null && letvUserInfoList.getData() != null) {
            List<LetvContactInfo.DataEntity> letvUserInfos = letvUserInfoList.getData();
            ArrayList<ContactInfo> letvUserInfoArrayList = new ArrayList<>();
            for (LetvContactInfo.DataEntity letvContactObj : letvUserInfos) {
                // Overwritten on every pass, so with several matches "status" holds the last
                // entry's status.
                bundle.putInt("status", letvContactObj.getStatus());
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.mobile = letvContactObj.getMobile();
                contactInfo.uid = letvContactObj.getUid();
                contactInfo.email = letvContactObj.getEmail();
                contactInfo.name = letvContactObj.getNickname();
                contactInfo.userStatus = letvContactObj.getStatus();
                // Only the first avatar URL is kept as the contact's photo.
                contactInfo.photoUrl = letvContactObj.getAvatar()[0];
                letvUserInfoArrayList.add(contactInfo);
            }
            Intent intent = new Intent(this, ContactDetailsActivity.class);
            bundle.putString("LOAD_USER_INFO_TYPE", "LOAD_USER_INFO_TYPE_USER_ID");
            bundle.putParcelableArrayList("SERACH_USER_INFO", letvUserInfoArrayList);
            intent.putExtras(bundle);
            // Progress is hidden on both branches so the spinner from checkInputImfromation never
            // stays up.
            hideProgressBar();
            startActivity(intent);
        } else {
            hideProgressBar();
            // A null event only hides progress; otherwise the server message is shown, or a
            // default "no contact found" text when it is empty.
            if (letvUserInfoList!=null){
                if (!TextUtils.isEmpty(letvUserInfoList.getMessage())){
                    ToastUtils.showShort(letvUserInfoList.getMessage());
                }else {
                    ToastUtils.showShort("没有搜到相关联系人" );
                }
            }

        }
    }

    // 验证邮箱地址是否正确
    public static boolean checkEmail(String email) {
        // Starts false so a failed match or an exception both give false.
        boolean flag = false;
        try {
            String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    private void checkInputImfromation() {
        // The whole search is skipped when Utils.isFastClick() reports true.
        if (!Utils.isFastClick()) {
            inputMethodManager.hideSoftInputFromWindow(shareContactAccount.getWindowToken(), 0);
            // Trimmed, so only spaces inside the text can reach the check below.
            String num = shareContactAccount.getText().toString().trim();
            // Accepts a valid email, or a mobile number with no inner spaces.
            if (checkEmail(num) || (StringUtils.isMobile(num) && num.indexOf(" ") == -1)) {
                // Without a connection only a toast appears and no progress is shown.
                if (Tools.hasInternet(this)) {
                    showProgressBar();
                    // The result arrives later on the bus in onGetContactSearchResult, not as a
                    // return value.
                    contactsController.searchContactsForLetv(this, DiskApplication.getInstance().getBus(), num);
                } else {
                    ToastUtils.showShort("网络连接失败，请检查网络");
                }
            } else {
                ToastUtils.showShort("请输入手机号或者邮箱");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search icon is handled; other ids fall through.
        switch (v.getId()) {
            case R.id.search_share_contact_img:
                checkInputImfromation();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so results that arrive while the activity is
        // paused are not delivered here.
        DiskApplication.getInstance().getBus().register(this);
    }

    private void unregisterBus() {
        // Any exception, such as unregistering an object the bus does not hold, is swallowed so
        // onPause always completes.
        try {
            DiskApplication.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            /**
             * No-op.
             */
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterBus();
    }
}
