/*
 * Shows one of two contact lists in the contacts_list_content container and lets the user swap
 * between them with two tab-style text views. onCreateView binds the views, creates both list
 * fragments and then shows the letv list with its tab highlighted. A tab click swaps the list only
 * if the other list is showing, tracked by isLetvContactShow, and recolours both tabs to mark the
 * selection.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.fragment.BaseFragment;

public class FragmentForShareContacts extends BaseFragment {


    private FragmentTransaction fragmentTransaction;
    /**
     * True while the letv list is in the container; the click handlers compare against it so
     * tapping the already active tab starts no new transaction.
     */
    private boolean isLetvContactShow = true;

    private LocalContactsFragment localContactsFragment;
    private LetvContactsFragment letvContactsFragment;

    @Bind(R.id.letv_contact_tx)
    TextView letvContactTx;
    @Bind(R.id.phone_contact_tx)
    TextView phoneContactTx;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_for_share_contacts, container, false);
        ButterKnife.bind(this, view);
        // Both list fragments are made before initView, which needs letvContactsFragment already
        // set.
        localContactsFragment = new LocalContactsFragment();
        letvContactsFragment = new LetvContactsFragment();

        initView();
        return view;

    }

    private void initView() {
        initLetvContactTx();
    }

    private void initLetvContactTx() {
        isLetvContactShow = true;
        // The selected tab gets blue text on grey and the other gets grey text on white;
        // initPhoneContactTx applies the same pair reversed.
        letvContactTx.setTextColor(Color.parseColor("#FF3292F3"));
        letvContactTx.setBackgroundColor(Color.parseColor("#dddddd"));
        phoneContactTx.setTextColor(Color.parseColor("#FF979797"));
        phoneContactTx.setBackgroundColor(Color.parseColor("#ffffff"));

        fragmentTransaction = getFragmentManager().beginTransaction();
        // replace removes the fragment currently in the container before adding this one, so the
        // two lists do not stack.
        fragmentTransaction.replace(R.id.contacts_list_content, letvContactsFragment);
        fragmentTransaction.commit();
    }

    private void initPhoneContactTx() {
        isLetvContactShow = false;
        phoneContactTx.setTextColor(Color.parseColor("#FF3292F3"));
        phoneContactTx.setBackgroundColor(Color.parseColor("#dddddd"));
        letvContactTx.setTextColor(Color.parseColor("#FF979797"));
        letvContactTx.setBackgroundColor(Color.parseColor("#ffffff"));
        fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contacts_list_content, localContactsFragment);

        fragmentTransaction.commit();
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
    }

    @OnClick(R.id.phone_contact_tx)
    public void onClickPhoneContact(View v) {
        if (isLetvContactShow)
            initPhoneContactTx();
    }

    @OnClick(R.id.letv_contact_tx)
    public void onClickLetvContact(View v) {
        if (!isLetvContactShow)
            initLetvContactTx();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound tab fields, set by the view binder in onCreateView, once the view is
        // gone.
        ButterKnife.unbind(this);
    }
}
