/*
 * Binds BackupMainActivity's views for ButterKnife. bind looks up two required views and stores
 * them in the activity's fields, then puts click listeners on six views, where each layout and its
 * ticker text call the same activity handler. unbind clears only the two stored fields; the click
 * listeners set in bind stay on their views.
 */
package com.letv.cloud.disk.backup.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.letv.cloud.disk.R;

public class BackupMainActivity$$ViewBinder<T extends com.letv.cloud.disk.backup.activity.BackupMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source, and the description string names the
    // field or method in that error.
    view = finder.findRequiredView(source, R.id.titleName, "field 'titleName'");
    target.titleName = (TextView) finder.castView(view, R.id.titleName, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.right_img, "field 'rightImg'");
    target.rightImg = (ImageView) finder.castView(view, R.id.right_img, "field 'rightImg'");
    view = finder.findRequiredView(source, R.id.backup_contacts_layout, "method 'onBackupContactsClicked'");
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one has
    // been handled, so a fast double tap starts one screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackupContactsClicked();
      }
    });
    // The ticker text is a second tap target for the contacts handler, so either view opens the
    // same screen.
    view = finder.findRequiredView(source, R.id.textView_contacts_ticker, "method 'onBackupContactsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackupContactsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.backup_calendar_layout, "method 'onBackupCalendarClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackupCalendarClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.textView_calendar_ticker, "method 'onBackupCalendarClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackupCalendarClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.backup_photo_layout, "method 'onBackupPhotoClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackupPhotoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.textView_photo_ticker, "method 'onBackupPhotoClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackupPhotoClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared here, so the views bound with listeners can still call
    // the target after unbind.
    target.titleName = null;
    target.rightImg = null;
  }
}
