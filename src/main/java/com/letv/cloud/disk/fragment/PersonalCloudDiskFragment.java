/*
 * Landing page with the user's round avatar, name and four tiles: file, album, receive and backup.
 * Each tile, and the avatar, opens its own activity and logs an analytics event. onCreateView
 * inflates the layout, sizes the avatar and tiles from the screen dimensions in initItemView,
 * loads the avatar through ImageLoader and registers the fragment as click listener.
 */
package com.letv.cloud.disk.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.OrangeAblumActivity;
import com.letv.cloud.disk.activity.OrangeFileActivity;
import com.letv.cloud.disk.activity.OrangeMyInfoActivity;
import com.letv.cloud.disk.activity.OrangeReceiveActivity;
import com.letv.cloud.disk.backup.activity.BackupMainActivity;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PersonalCloudDiskFragment extends BaseFragment implements View.OnClickListener {
  private TextView userName;
  private CircularImageView userPhoto;
  /**
   * Cache in memory and on disk, apply EXIF rotation and decode as RGB_565 at 2 bytes per pixel.
   */
  DisplayImageOptions options;
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    options =
        new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    View view = inflater.inflate(R.layout.fragment_personal_cloud_disk, container, false);
    userPhoto = (CircularImageView) view.findViewById(R.id.uer_photo);
    userName = (TextView) view.findViewById(R.id.user_name);
    String path = LoginUtils.getInstance().getHeadUrl();
    userName
            .setText(LoginUtils.getInstance().getUserName());
    // initItemView reads userPhoto's layout params, so it must run after userPhoto is assigned
    // above.
    initItemView(view);
    // A null listener means load progress and failure are not observed; the view simply keeps its
    // current drawable until an image arrives.
    ImageLoader.getInstance().displayImage(path, userPhoto, options, null);
    view.findViewById(R.id.file_item).setOnClickListener(this);
    view.findViewById(R.id.ablum_item).setOnClickListener(this);
    view.findViewById(R.id.receive_item).setOnClickListener(this);
    view.findViewById(R.id.backup_item).setOnClickListener(this);
    userPhoto.setOnClickListener(this);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * The avatar and the backup tile log the same event name. An id not listed falls through and
   * does nothing.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.uer_photo:
        AnalyticsUtils.getInstance().onEvent(getActivity(), "bdianjibeifen");
        Intent intent1 = new Intent(getActivity(), OrangeMyInfoActivity.class);
        startActivity(intent1);
        break;
      case R.id.backup_item:
        AnalyticsUtils.getInstance().onEvent(getActivity(), "bdianjibeifen");
        Intent intent5 = new Intent(getActivity(), BackupMainActivity.class);
        startActivity(intent5);
        break;
      case R.id.receive_item:
        AnalyticsUtils.getInstance().onEvent(getActivity(), "bdianjijieshou");
        Intent intent2 = new Intent(getActivity(), OrangeReceiveActivity.class);
        startActivity(intent2);
        break;
      case R.id.ablum_item:
        AnalyticsUtils.getInstance().onEvent(getActivity(), "bdianjiyunxiangce");
        Intent intent3 = new Intent(getActivity(), OrangeAblumActivity.class);
        startActivity(intent3);
        break;
      case R.id.file_item:
        AnalyticsUtils.getInstance().onEvent(getActivity(), "bdianjiyunpan");
        Intent intent4 = new Intent(getActivity(), OrangeFileActivity.class);
        startActivity(intent4);
        break;
    }
  }

  /**
   * Sizes everything from the screen. Tile height and the square left blocks are h/8, the avatar
   * is a square of 0.4*w, and its top margin is 3% of h. On 1920x1080 that gives itemH 240, an
   * avatar of 432 and a margin of 57, since the int cast truncates 57.6.
   */
  private void initItemView(View view) {
    RelativeLayout backup = (RelativeLayout) view.findViewById(R.id.backup_item);
    RelativeLayout receive = (RelativeLayout) view.findViewById(R.id.receive_item);
    RelativeLayout ablum = (RelativeLayout) view.findViewById(R.id.ablum_item);
    RelativeLayout file = (RelativeLayout) view.findViewById(R.id.file_item);

    RelativeLayout backup_left = (RelativeLayout) view.findViewById(R.id.backup_item_left);
    RelativeLayout receive_left = (RelativeLayout) view.findViewById(R.id.receive_item_left);
    RelativeLayout ablum_left = (RelativeLayout) view.findViewById(R.id.ablum_item_left);
    RelativeLayout file_left = (RelativeLayout) view.findViewById(R.id.file_item_left);
    int h =  Tools.getScreenHeight(getActivity());
    int w =  Tools.getScreenWidth(getActivity());
    int itemH = h/8;
    int itemTop = (int)(h*0.03);
    int itemW = (int)(w*0.4F);
    // The cast requires userPhoto's parent to be a LinearLayout, or it throws ClassCastException.
    // Its params are changed in place without setLayoutParams, before the view is first laid out.
    LinearLayout.LayoutParams mLayoutParams1 = (LinearLayout.LayoutParams) userPhoto.getLayoutParams();
    ViewGroup.LayoutParams mLayoutParams2 = backup.getLayoutParams();
    ViewGroup.LayoutParams mLayoutParams3 = receive.getLayoutParams();
    ViewGroup.LayoutParams mLayoutParams4 = ablum.getLayoutParams();
    ViewGroup.LayoutParams mLayoutParams5 = file.getLayoutParams();
    ViewGroup.LayoutParams mLayoutParams6 = backup_left.getLayoutParams();
    ViewGroup.LayoutParams mLayoutParams7 = receive_left.getLayoutParams();
    ViewGroup.LayoutParams mLayoutParams8 = ablum_left.getLayoutParams();
    ViewGroup.LayoutParams mLayoutParams9 = file_left.getLayoutParams();
    mLayoutParams1.height = itemW;
    mLayoutParams1.width = itemW;
    mLayoutParams1.topMargin= itemTop;

    // Tiles keep their layout width and get only the new height. Their left blocks become itemH
    // squares.
    mLayoutParams2.height = itemH;
    mLayoutParams3.height = itemH;
    mLayoutParams4.height = itemH;
    mLayoutParams5.height = itemH;
    mLayoutParams6.height = itemH;
    mLayoutParams6.width = itemH;
    mLayoutParams7.height = itemH;
    mLayoutParams7.width = itemH;
    mLayoutParams8.height = itemH;
    mLayoutParams8.width = itemH;
    mLayoutParams9.height = itemH;
    mLayoutParams9.width = itemH;
    // setLayoutParams hands the edited params back to each view so the new sizes take effect.
    backup.setLayoutParams(mLayoutParams2);
    receive.setLayoutParams(mLayoutParams3);
    ablum.setLayoutParams(mLayoutParams4);
    file.setLayoutParams(mLayoutParams5);
    backup_left.setLayoutParams(mLayoutParams6);
    receive_left.setLayoutParams(mLayoutParams7);
    ablum_left.setLayoutParams(mLayoutParams8);
    file_left.setLayoutParams(mLayoutParams9);

  }
}
