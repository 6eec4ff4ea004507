/*
 * Adapter for the account contact list built from LinkmanList entries. Each row shows the
 * nickname, the mobile number (or the email when the mobile is empty) and an avatar loaded with
 * Universal Image Loader. The adapter keeps the caller's list object, so changes to it appear
 * after the caller notifies. Rows reuse their views through a ViewHolder stored in the view tag.
 */
package com.letv.cloud.disk.p2pShare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.p2pShare.jsonObj.LinkmanList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 乐视联系人列表: 头像、昵称和手机号(没有时显示邮箱)
 */
public class LetvContactsAdapter extends BaseAdapter {
    private Context context;
    private List<LinkmanList.DataEntity.ListEntity> mList;
    private DisplayImageOptions options;

    public LetvContactsAdapter(Context context, List<LinkmanList.DataEntity.ListEntity> list) {
        this.context = context;
        this.mList = list;
        // One options object is shared by all rows. The default head image covers loading, a null
        // URL and failures, and loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.share_user_head)
                .showImageForEmptyUri(R.drawable.share_user_head)
                .showImageOnFail(R.drawable.share_user_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never calls getItem or getView on it.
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
        // Inflating with the parent and false takes the layout params from the parent without
        // attaching the view twice.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_letv_contacts, parent, false);
            holder.mAvatar = (ImageView) convertView.findViewById(R.id.iv_contact_avatar);
            holder.mName = (TextView) convertView.findViewById(R.id.tv_contact_name);
            holder.mAccount = (TextView) convertView.findViewById(R.id.tv_contact_account);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LinkmanList.DataEntity.ListEntity entity = mList.get(position);
        holder.mName.setText(entity.getNickname());
        // TextUtils.isEmpty treats both null and "" as missing, so the email shows in either case.
        holder.mAccount.setText(TextUtils.isEmpty(entity.getMobile()) ? entity.getEmail() : entity.getMobile());
        String[] avatar = entity.getAvatar();
        // Picks the third URL when there are more than two, otherwise the last one. For example,
        // four entries give index 2, two give index 1 and one gives index 0. A null or empty array
        // gives a null URL, which shows the default head.
        String url = avatar != null && avatar.length > 0 ? avatar[avatar.length > 2 ? 2 : avatar.length - 1] : null;
        // Called on every bind, so a recycled row replaces the image it showed before.
        ImageLoader.getInstance().displayImage(url, holder.mAvatar, options);
        return convertView;
    }

    private static final class ViewHolder {
        ImageView mAvatar;
        TextView mName;
        TextView mAccount;
    }
}
