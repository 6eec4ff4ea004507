/*
 * Shows hot resource group movies as a grid, each cell holding a poster loaded by the image loader
 * and the film name, from a list handed in once at construction.
 */
package com.letv.cloud.disk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.MovieGroupDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 热门资源组的影片网格: 海报和片名
 */
public class HotResGoupAdapter extends BaseAdapter {
    private Context context;
    private List<MovieGroupDetail> mList;
    private DisplayImageOptions options;

    public HotResGoupAdapter(Context context, List<MovieGroupDetail> list) {
        this.context = context;
        this.mList = list;
        // The placeholder covers loading, an empty URI and failure; unlike the photo adapters,
        // EXIF orientation is not applied, and RGB_565 halves memory per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.movie_list_default)
                .showImageForEmptyUri(R.drawable.movie_list_default)
                .showImageOnFail(R.drawable.movie_list_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty grid.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated cell and stored in the tag, so recycled cells skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_res_group, parent, false);
            holder.mPoster = (ImageView) convertView.findViewById(R.id.iv_hot_res_group_poster);
            holder.mName = (TextView) convertView.findViewById(R.id.tv_hot_res_group_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MovieGroupDetail detail = mList.get(position);
        // Every bind resets both the name and the poster, so a recycled cell never keeps the
        // previous movie.
        holder.mName.setText(detail.getFname());
        ImageLoader.getInstance().displayImage(detail.getPosterUrl(), holder.mPoster, options);
        return convertView;
    }

    private static final class ViewHolder {
        ImageView mPoster;
        TextView mName;
    }
}
