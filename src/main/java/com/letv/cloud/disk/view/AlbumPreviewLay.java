/*
 * Shows up to three album previews stacked in one frame, offset by margins that depend on how many
 * items the album has. Each image is loaded by the image loader with a listener that hides the
 * caller's separate view while loading or after success and shows it after failure or
 * cancellation, so that view shows whenever a preview does not arrive.
 */
package com.letv.cloud.disk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.uitls.MLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class AlbumPreviewLay extends FrameLayout {

    /**
     * The first album item always goes to imageView3, the second to imageView2 and the third to
     * imageView1.
     */
    private ImageView imageView1, imageView2, imageView3;

    public AlbumPreviewLay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor inflates the layout and binds the three image views that loadImage
     * uses.
     */
    public AlbumPreviewLay(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.album_image_preview, this);
        imageView1 = (ImageView) findViewById(R.id.image_view1);
        imageView2 = (ImageView) findViewById(R.id.image_view2);
        imageView3 = (ImageView) findViewById(R.id.image_view3);
    }

    public AlbumPreviewLay(Context context) {
        super(context);
    }

    /**
     * A null album puts the default image in all three views. An empty list matches no branch and
     * changes nothing, and albums with more than three items show only their first three.
     */
    public void loadImage(ArrayList<FileItem> album, ImageView mImageView, DisplayImageOptions displayImageOptions) {
        if (album == null) {
            imageView3.setImageResource(R.drawable.img_default);
            imageView2.setImageResource(R.drawable.img_default);
            imageView1.setImageResource(R.drawable.img_default);
        } else if (album != null && album.size() == 1) {
            // One item: every top margin is cleared, so the single preview sits flush.
            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) imageView3.getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) imageView2.getLayoutParams();
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) imageView1.getLayoutParams();
            lp3.setMargins(0, 0, 0, 0);
            lp2.setMargins(0, 0, 0, 0);
            lp1.setMargins(0, 0, 0, 0);
            imageView3.setLayoutParams(lp3);
            imageView2.setLayoutParams(lp2);
            imageView1.setLayoutParams(lp1);
            // The default image is set before loading so an old preview is not shown while the new
            // one loads.
            imageView3.setImageResource(R.drawable.img_default);
            ImageLoader.getInstance().displayImage(album.get(0).getPreview(), imageView3, displayImageOptions, new ImageLoadLoad(mImageView));
        } else if (album != null && album.size() == 2) {
            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) imageView3.getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) imageView2.getLayoutParams();
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) imageView1.getLayoutParams();
            // Two items: the view for the first item sits 5 px lower than the one for the second;
            // setMargins takes pixels.
            lp3.setMargins(0, 5, 0, 0);
            lp2.setMargins(0, 0, 0, 0);
            lp1.setMargins(0, 0, 0, 0);
            imageView3.setLayoutParams(lp3);
            imageView2.setLayoutParams(lp2);
            imageView1.setLayoutParams(lp1);
            imageView3.setImageResource(R.drawable.img_default);
            imageView2.setImageResource(R.drawable.img_default);

            ImageLoader.getInstance().displayImage(album.get(0).getPreview(), imageView3, displayImageOptions, new ImageLoadLoad(mImageView));
            ImageLoader.getInstance().displayImage(album.get(1).getPreview(), imageView2, displayImageOptions, new ImageLoadLoad(mImageView));
        } else if (album != null && album.size() >= 3) {
            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) imageView3.getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) imageView2.getLayoutParams();
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) imageView1.getLayoutParams();
            // Three or more: tops of 10, 5 and 0 px give the cascaded stack, with the first item's
            // view lowest.
            lp3.setMargins(0, 10, 0, 0);
            lp2.setMargins(0, 5, 0, 0);
            lp1.setMargins(0, 0, 0, 0);
            imageView3.setLayoutParams(lp3);
            imageView2.setLayoutParams(lp2);
            imageView1.setLayoutParams(lp1);
            imageView3.setImageResource(R.drawable.img_default);
            imageView2.setImageResource(R.drawable.img_default);
            imageView1.setImageResource(R.drawable.img_default);
            MLog.e("======","=qqqq==" + album.get(album.size() - 1).getPreview());

            ImageLoader.getInstance().displayImage(album.get(0).getPreview(), imageView3, displayImageOptions, new ImageLoadLoad(mImageView));
            ImageLoader.getInstance().displayImage(album.get(1).getPreview(), imageView2, displayImageOptions, new ImageLoadLoad(mImageView));
            ImageLoader.getInstance().displayImage(album.get(2).getPreview(), imageView1, displayImageOptions, new ImageLoadLoad(mImageView));
        }
    }

    /**
     * Each loaded image gets its own instance, but all of them change the same caller view, so the
     * last event to arrive decides whether it shows.
     */
    class ImageLoadLoad extends SimpleImageLoadingListener {
        private ImageView mImageView;

        public ImageLoadLoad(ImageView mImageView) {
            this.mImageView = mImageView;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            mImageView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            mImageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mImageView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            mImageView.setVisibility(View.VISIBLE);
        }
    }
}
