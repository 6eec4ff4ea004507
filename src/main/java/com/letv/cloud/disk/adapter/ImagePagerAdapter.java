/*
 * Feeds the focus banner pager on the hot resources page: each page is an ImageView built on
 * demand with the focus image, and tapping it opens that focus's resource group when the device is
 * online. With infinite loop on, the count becomes Integer.MAX_VALUE and every pager position is
 * folded back onto the list by modulo.
 */
package com.letv.cloud.disk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.HotRerGroupActivity;
import com.letv.cloud.disk.database.MovieFocus;
import com.letv.cloud.disk.uitls.ToastLogUtil;
import com.letv.cloud.disk.uitls.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 热门资源页的焦点图适配器, 可无限循环; 点击焦点图进入对应的资源群
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<MovieFocus> imageIdList;
    private boolean isInfiniteLoop;
    private DisplayImageOptions options;

    public ImagePagerAdapter(Context context, List<MovieFocus> imageIdList) {
        this.context = context;
        this.imageIdList = imageIdList;
        isInfiniteLoop = false;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.movie_list_default)
                .showImageForEmptyUri(R.drawable.movie_list_default)
                .showImageOnFail(R.drawable.movie_list_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // 无限循环时返回最大值, 位置对焦点图个数取余
        if (imageIdList == null || imageIdList.isEmpty()) {
            return 0;
        }
        // Example: three focus images give a count of 3, or Integer.MAX_VALUE with looping so
        // swiping can continue far past the last image; an empty or null list gives 0.
        return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
    }

    /**
     * 得到在焦点图列表中的真实位置
     */
    private int getPosition(int position) {
        // Example with three images and looping on: position 7 maps to 7 % 3 = 1, the second
        // image. Only reached when getCount is above zero, so the list is non-empty and the modulo
        // never divides by zero.
        return isInfiniteLoop ? position % imageIdList.size() : position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Declared final so the click listener can capture this page's focus.
        final MovieFocus focus = imageIdList.get(getPosition(position));
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.getInstance().displayImage(focus.getImgUrl(), imageView, options);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity at tap time and shows a toast instead of opening the group
                // when offline.
                if (Tools.hasInternet(context)) {
                    // 进入焦点图对应的资源群
                    Intent intent = new Intent(context, HotRerGroupActivity.class);
                    intent.putExtra("gid", focus.getGid());
                    intent.putExtra("name", focus.getTitle());
                    context.startActivity(intent);
                } else {
                    ToastLogUtil.ShowNormalToast(context, "请检查网络是否正确");
                }
            }
        });
        // The pager expects the returned object to be the view added here; isViewFromObject
        // compares the two by identity.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 是否无限循环
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
