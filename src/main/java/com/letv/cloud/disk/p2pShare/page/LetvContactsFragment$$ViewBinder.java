/*
 * Binds the contacts fragment's views from its layout. Each view is looked up by id as a required
 * view, cast to the type of the target field and stored on the fragment. The contacts list also
 * gets an item-click listener that forwards to the fragment. unbind clears the same six fields.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.letv.cloud.disk.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class LetvContactsFragment$$ViewBinder<T extends LetvContactsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // One lookup serves both the field and the click listener. The description string names
        // both, so a missing view reports which binding failed.
        view = finder.findRequiredView(source, R.id.contacts_listview, "field 'contactsListview' and method 'onContactsListItemClick'");
        target.contactsListview = finder.castView(view, R.id.contacts_listview, "field 'contactsListview'");
        ((AdapterView<?>) view).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> p0,
                            View p1,
                            int p2,
                            long p3) {
                        // Only the position is forwarded; the clicked view and the row id are
                        // dropped.
                        target.onContactsListItemClick(p2);
                    }
                });
        view = finder.findRequiredView(source, R.id.mPtrFrame, "field 'mPtrFrame'");
        target.mPtrFrame = finder.castView(view, R.id.mPtrFrame, "field 'mPtrFrame'");
        view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
        view = finder.findRequiredView(source, R.id.empty_pic, "field 'emptyPic'");
        target.emptyPic = finder.castView(view, R.id.empty_pic, "field 'emptyPic'");
        view = finder.findRequiredView(source, R.id.no_file_txt, "field 'noFileTxt'");
        target.noFileTxt = finder.castView(view, R.id.no_file_txt, "field 'noFileTxt'");
        view = finder.findRequiredView(source, R.id.ll_no_net_letv_contents_fragment, "field 'no_network'");
        target.no_network = finder.castView(view, R.id.ll_no_net_letv_contents_fragment, "field 'no_network'");
    }

    @Override
    public void unbind(T target) {
        target.contactsListview = null;
        target.mPtrFrame = null;
        target.emptyView = null;
        target.emptyPic = null;
        target.noFileTxt = null;
        target.no_network = null;
    }
}
