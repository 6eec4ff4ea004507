/*
 * Connects the two tab text views in a contacts fragment's inflated layout to its fields and click
 * handlers, and clears those fields again on unbind.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.letv.cloud.disk.R;

public class FragmentForShareContacts$$ViewBinder<T extends FragmentForShareContacts> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so a layout lacking
    // either tab cannot be bound.
    view = finder.findRequiredView(source, R.id.letv_contact_tx, "field 'letvContactTx' and method 'onClickLetvContact'");
    target.letvContactTx = finder.castView(view, R.id.letv_contact_tx, "field 'letvContactTx'");
    // The debouncing listener ignores a click arriving right after another, so rapid taps do not
    // switch the list twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLetvContact(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.phone_contact_tx, "field 'phoneContactTx' and method 'onClickPhoneContact'");
    target.phoneContactTx = finder.castView(view, R.id.phone_contact_tx, "field 'phoneContactTx'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhoneContact(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.letvContactTx = null;
    target.phoneContactTx = null;
  }
}
