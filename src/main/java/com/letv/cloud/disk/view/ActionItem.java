package com.letv.cloud.disk.view;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One entry of an action list (share targets, add actions): its icon, its title and, for a share
 * target, the app that takes the share.
 */
public class ActionItem {

    public Drawable mDrawable;
    public CharSequence mTitle;
    /**
     * Public fields are read directly; mResolveInfo only means something for a share target.
     */
    public ResolveInfo mResolveInfo;

    public ActionItem(Drawable drawable, CharSequence title, ResolveInfo resolveInfo) {
        mDrawable = drawable;
        mTitle = title;
        mResolveInfo = resolveInfo;
    }
}
