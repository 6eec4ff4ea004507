/*
 * Adds nothing to commonlibs' CircleImageView except the two-argument constructor that layout
 * inflation uses, so layouts can name the view in this package.
 */
package com.letv.cloud.disk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.letv.cloud.commonlibs.view.CircleImageView;

/**
 * 圆形头像: 同 commonlibs 的 CircleImageView
 */
public class CircularImageView extends CircleImageView {

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
