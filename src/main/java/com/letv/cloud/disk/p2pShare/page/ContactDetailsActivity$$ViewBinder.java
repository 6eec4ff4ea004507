/*
 * Binds the views of ContactDetailsActivity by id onto its fields and wires four buttons to its
 * handler methods. bind must run once the layout holding these ids is in place, since each lookup
 * is required; unbind clears the same seven fields so the activity stops holding its views.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.view.View;

import butterknife.ButterKnife;

import com.letv.cloud.disk.R;

public class ContactDetailsActivity$$ViewBinder<T extends com.letv.cloud.disk.p2pShare.page.ContactDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails when its id is missing, using the quoted text to name the field in
   * the error; castView then casts the view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_user_image, "field 'contactUserImage'");
    target.contactUserImage = finder.castView(view, R.id.contact_user_image, "field 'contactUserImage'");
    view = finder.findRequiredView(source, R.id.contact_user_name, "field 'contactUserName'");
    target.contactUserName = finder.castView(view, R.id.contact_user_name, "field 'contactUserName'");
    view = finder.findRequiredView(source, R.id.phone_number, "field 'phoneNumberList'");
    target.phoneNumberList = finder.castView(view, R.id.phone_number, "field 'phoneNumberList'");
    view = finder.findRequiredView(source, R.id.share_file_btn, "field 'shareFileBtn' and method 'onShareBtnClick'");
    target.shareFileBtn = finder.castView(view, R.id.share_file_btn, "field 'shareFileBtn'");
    // The debouncing listener ignores a click that follows another too quickly, so onShareBtnClick
    // is not run twice for one tap.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onShareBtnClick();
        }
      });
    // Same pattern: bind the add button and route its clicks to onAddContactClick.
    view = finder.findRequiredView(source, R.id.add_letv_contact_btn, "field 'addLetvContactBtn' and method 'onAddContactClick'");
    target.addLetvContactBtn = finder.castView(view, R.id.add_letv_contact_btn, "field 'addLetvContactBtn'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onAddContactClick();
        }
      });
    // Delete button, wired to onDeleteContactClick.
    view = finder.findRequiredView(source, R.id.delete_letv_contact_btn, "field 'deleteLetvContactBtn' and method 'onDeleteContactClick'");
    target.deleteLetvContactBtn = finder.castView(view, R.id.delete_letv_contact_btn, "field 'deleteLetvContactBtn'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDeleteContactClick();
        }
      });
    // Invite button, wired to onInviteBtn.
    view = finder.findRequiredView(source, R.id.invite_contact_btn, "field 'inviteContactBtn' and method 'onInviteBtn'");
    target.inviteContactBtn = finder.castView(view, R.id.invite_contact_btn, "field 'inviteContactBtn'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onInviteBtn();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind remain on the views.
   */
  @Override public void unbind(T target) {
    target.contactUserImage = null;
    target.contactUserName = null;
    target.phoneNumberList = null;
    target.shareFileBtn = null;
    target.addLetvContactBtn = null;
    target.deleteLetvContactBtn = null;
    target.inviteContactBtn = null;
  }
}
