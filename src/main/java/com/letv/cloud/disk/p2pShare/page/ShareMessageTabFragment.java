/*
 * Hosts two tabs, a share-user list and a contacts list, swapping them into share_message_content
 * and recoloring the two title labels to mark the active one. The share list is placed when the
 * view is created. Each tab fragment is created on first use and kept for later switches. While
 * attached, the fragment is registered on the application's event bus, and a posted "showShareTab"
 * string switches back to the share list.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.fragment.BaseFragment;
import com.squareup.otto.Subscribe;

public class ShareMessageTabFragment extends BaseFragment implements View.OnClickListener {
    private TextView shareTitle, contactTitle;
    private ImageView addShareContact;
    private FragmentForShareUserList fragmentForShareUserList;
    private FragmentForShareContacts fragmentForShareContacts;
    /**
     * Holds the latest transaction. A new one is begun for each switch because a committed
     * transaction cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_message, container, false);
        initTitleView(view);
        setDefaultFragment();
        return view;
    }
    @Override
    public void initTitleView(View view) {
        super.initTitleView(view);
        // The back and check buttons are hidden, and the tab titles and add-contact button are
        // shown in their place.
        backBtn.setVisibility(View.GONE);
        checkBtn.setVisibility(View.GONE);
        view.findViewById(R.id.share_title_layout).setVisibility(View.VISIBLE);
        shareTitle = (TextView) view.findViewById(R.id.share_title_share);
        contactTitle = (TextView) view.findViewById(R.id.share_title_contact);
        addShareContact = (ImageView) view.findViewById(R.id.add_share_contact);
        addShareContact.setVisibility(View.VISIBLE);
        // The share tab starts highlighted, matching the fragment that setDefaultFragment places.
        initShareTitle();
        shareTitle.setOnClickListener(this);
        contactTitle.setOnClickListener(this);
        addShareContact.setOnClickListener(this);

    }

    private void initShareTitle() {
        // The active tab label gets the first color and the other label the second;
        // initContactTitle swaps them.
        shareTitle.setTextColor(Color.parseColor("#ffffff"));
        contactTitle.setTextColor(Color.parseColor("#a4cffa"));

    }

    private void initContactTitle() {
        shareTitle.setTextColor(Color.parseColor("#a4cffa"));
        contactTitle.setTextColor(Color.parseColor("#ffffff"));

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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach limit getPostString to the time the
        // fragment is attached.
        DiskApplication.getInstance().getBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DiskApplication.getInstance().getBus().unregister(this);
    }
    @Subscribe
    public void getPostString(String postString){
        // Any other posted string is ignored.
        if ("showShareTab".equals(postString)) {
            showShareTab();
        }
    }

    private void setDefaultFragment() {
        // Uses a plain commit, which runs from onCreateView before any state is saved.
        fragmentForShareUserList = new FragmentForShareUserList();
        fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.share_message_content, fragmentForShareUserList);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.share_title_share:
                showShareTab();
                break;
            case R.id.share_title_contact:
                showContactsTab();
                break;
            case R.id.add_share_contact:
                // The add-contact screen opens only while one of the two tab fragments is visible.
                if ((fragmentForShareUserList != null && fragmentForShareUserList.isVisible())||
                        (fragmentForShareContacts != null && fragmentForShareContacts.isVisible())) {
                    Intent intent = new Intent(getActivity(), AddShareContactActivity.class);
                    startActivity(intent);
                }

                break;

        }

    }

    private void showContactsTab() {
        // The fragment is replaced only when the tab is not already visible, so a repeat tap does
        // not reload it.
        if (fragmentForShareContacts == null || (!fragmentForShareContacts.isVisible())) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            if (fragmentForShareContacts == null) {
                fragmentForShareContacts = new FragmentForShareContacts();
            }
            fragmentTransaction.replace(R.id.share_message_content, fragmentForShareContacts);
            fragmentTransaction.commit();
            initContactTitle();
        }
    }

    private void showShareTab() {
        if (fragmentForShareUserList == null || (!fragmentForShareUserList.isVisible())) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            if (fragmentForShareUserList == null) {
                fragmentForShareUserList = new FragmentForShareUserList();
            }
            fragmentTransaction.replace(R.id.share_message_content, fragmentForShareUserList);
            // commitAllowingStateLoss lets this switch go through even when a bus event arrives
            // after the host has saved its state; in that case the switch may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
            initShareTitle();
        }
    }
}
