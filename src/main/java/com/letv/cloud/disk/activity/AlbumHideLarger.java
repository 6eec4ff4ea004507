/*
 * Copies the file list held by the application when the activity is created. A ViewPager shows one
 * ImageView per item, loaded through ImageLoader, and starts at the intent's "position" when it is
 * in range. The title shows "current/total" and follows page changes. Each resume reports to
 * analytics and calls openLockPattern.
 */
package com.letv.cloud.disk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐藏空间的大图浏览, 从点击的那一张 ("position") 开始左右滑动
 */
public class AlbumHideLarger extends BaseActivity {

    private List<FileItem> mList = new ArrayList<FileItem>();
    private ViewPager mViewPager;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_hide_larger);
        // Only a copy is kept, so later additions or removals in the application's list aren't
        // seen by this pager.
        mList.addAll(DiskApplication.getInstance().getmHideAllList());
        int position = getIntent().getIntExtra("position", 0);
        // A placeholder shows while loading, for an empty URI and on failure. Images are cached in
        // memory and on disk and rotated by their EXIF data. RGB_565 uses two bytes per pixel
        // instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default)
                .showImageForEmptyUri(R.drawable.img_default)
                .showImageOnFail(R.drawable.img_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        initTitleView();
        mViewPager = (ViewPager) findViewById(R.id.vp_album_hide_larger);
        mViewPager.setAdapter(new LargerPagerAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        // An out-of-range position is ignored, and the pager stays on the first page.
        if (position >= 0 && position < mList.size()) {
            mViewPager.setCurrentItem(position);
        }
        // Starting at page 0 fires no page change, so the title is set here for the first page
        // shown.
        updateTitle(mViewPager.getCurrentItem());
    }

    private void updateTitle(int position) {
        // Page index 2 of 5 items shows "3/5". An empty list shows a blank title.
        titleNameText.setText(mList.isEmpty() ? "" : (position + 1) + "/" + mList.size());
    }

    private class LargerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(AlbumHideLarger.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            FileItem item = mList.get(position);
            String url = item.getPlayUrl();
            // Items without a play URL, or with media type "mov", show their preview image
            // instead.
            if (TextUtils.isEmpty(url) || "mov".equalsIgnoreCase(item.getMediaType())) {
                url = item.getPreview();
            }
            ImageLoader.getInstance().displayImage(url, imageView, options);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's ImageView is removed when the pager drops that page.
            container.removeView((View) object);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onResume(this);
        openLockPattern();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPause(this);
    }
}
