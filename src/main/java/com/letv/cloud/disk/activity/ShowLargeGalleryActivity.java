/*
 * Shows a full-screen, swipeable gallery of picture items that the user can rotate, download or
 * leave. onCreate runs initData to read the screen size, loader options and the passed item, then
 * runs initView. initView calls initPath, which filters the shared image list down to pictures and
 * finds the starting index before the adapter is attached. The adapter loads each item's play URL
 * into a screen-sized image view, and selection changes keep mFileItem and the title text pointing
 * at the shown item. Arrow keys and the rotate button turn the selected bitmap by 90 degrees, and
 * the right title button queues mFileItem for download.
 */
package com.letv.cloud.disk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.download.DownloadUtil;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.uitls.FileCategoryHelper;
import com.letv.cloud.disk.uitls.ToastLogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * gallery 展示大图
 * 
 */
public class ShowLargeGalleryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * 画廊
     */
    private Gallery gallery = null;
    /**
     * 图片路径 下载路径
     */
    private String playUrl;
    /**
     * 文件数据
     */
    private FileItem mFileItem;
    /**
     * 文件集合
     */
    private List<FileItem> list = new ArrayList<FileItem>();
    /**
     * Index in list of the page to open first; it stays 0 when no play URL matches the passed
     * item.
     */
    private int mPosition = 0;
    /**
     * 图片
     */
    String pic = "" + FileCategoryHelper.FileCategory.PIC;
    /**
     * 网络错误回调
     */
    public final Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Every error hides the progress bar, but only a timeout also shows a toast; context
            // is checked because it is only set in onCreate.
            hideProgressBar();
            if (error instanceof TimeoutError) { // 超时错误
                if (context != null) {
                    ToastLogUtil.ShowNormalToast(context, R.string.net_work_timeout_error);
                }
            }
        }

    };

    /**
     * Assigned to this activity in onCreate and read by the error listener.
     */
    private Context context;

    /**
     * Disk-only caching with RGB_565 keeps full-screen bitmaps out of the memory cache and uses 2
     * bytes per pixel instead of the 4 of ARGB_8888.
     */
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    /**
     * Pixel size of the default display, read in initData; every gallery cell and image view is
     * sized to it.
     */
    private int screenWidth;
    private int screenHeigh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_large_via_gallery);
        context = ShowLargeGalleryActivity.this;
        // initData must run first because the adapter's getView reads screenWidth, screenHeigh and
        // options.
        initData();
        initView();
    }

    private void initView() {
        gallery = (Gallery) findViewById(R.id.gallery);
        findViewById(R.id.rotate_btn).setOnClickListener(this);
        // initPath fills list, sets mPosition and assigns leftText, so it must come before
        // setAdapter and setSelection, and before any onItemSelected call that writes the title.
        initPath();
        gallery.setAdapter(new MyAdapter());
        gallery.setSelection(mPosition);
        gallery.setOnItemSelectedListener(this);

    }

    private TextView leftText;

    /**
     * 设置标题
     * 
     * @param titleStr
     */
    private void initTitle(String titleStr) {
        LinearLayout left = (LinearLayout) findViewById(R.id.left_lay);
        leftText = (TextView) findViewById(R.id.left_title_txt);
        TextView title = (TextView) findViewById(R.id.title_txt);
        ImageView right = (ImageView) findViewById(R.id.right_btn_img);
        // Both the left area and the right image route clicks to onClick: the left one finishes
        // the activity and the right one queues mFileItem for download.
        right.setImageResource(R.drawable.letvcloud_leftmenu_down);
        left.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        leftText.setText(titleStr);
        title.setVisibility(View.GONE);
        right.setOnClickListener(this);
        left.setOnClickListener(this);

    }

    private void initPath() {
        // The launching intent must carry a FileItem under the "OBJECT" extra key.
        mFileItem = (FileItem) getIntent().getExtras().getSerializable("OBJECT");
        playUrl = mFileItem.getPlayUrl();
        // When the item has no play URL, the remote URL is used instead.
        if (TextUtils.isEmpty(playUrl)) {
            playUrl = mFileItem.getRemoteUrl();
        }
        // Only items whose media type string equals pic are kept, so other entries are neither
        // shown nor counted; for example, a shared list of [picture, video, picture] gives two
        // pages.
        for (FileItem item : DiskApplication.getInstance().getImgList()) {
            if (pic.equals(item.getMediaType()))
                list.add(item);
        }
        // 获取当前图片在列表中的位置
        for (int i = 0; i < list.size(); i++) {
            // The match ignores case, and the loop does not break, so with duplicate URLs the last
            // match wins; matches at indexes 1 and 3 give mPosition 3.
            if (mFileItem.getPlayUrl().equalsIgnoreCase(list.get(i).getPlayUrl())) {
                mPosition = i;
            }
        }
        // The title starts with the passed item's name; onItemSelected replaces it later.
        initTitle(mFileItem.getName());
    }

    private void initData() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        mFileItem = (FileItem) getIntent().getExtras().getSerializable("OBJECT");
        playUrl = mFileItem.getPlayUrl();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics pause and resume calls are paired with the activity lifecycle.
        AnalyticsUtils.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onResume(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // At either end this only shows a notice; super still gets the event, so the default
            // key handling runs unchanged.
            if (gallery.getSelectedItemPosition() == list.size() - 1) {
                Toast.makeText(getApplicationContext(), "已经是最后一页啦", Toast.LENGTH_SHORT).show();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (gallery.getSelectedItemPosition() == 0) {
                Toast.makeText(getApplicationContext(), "已经是第一页啦", Toast.LENGTH_SHORT).show();

            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 上下方向键旋转当前图片
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getRepeatCount() == 0) {
            // Requiring a repeat count of 0 means a held key rotates only once per press.
            // Returning true consumes the event so the gallery does not also react to it; UP turns
            // by -90 degrees and DOWN by +90.
            rotateImage(-90);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getRepeatCount() == 0) {
            rotateImage(90);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void rotateImage(int rotate) {
        // Rotation acts on the bitmap the selected view is showing now, so repeated presses add
        // up; nothing is reloaded.
        ImageView img = (ImageView) gallery.getSelectedView().findViewById(R.id.tem_iv);
        if (img != null) {
            Drawable dra = img.getDrawable();
            // The method returns early when the view holds a GradientDrawable instead of a loaded
            // bitmap.
            if (dra != null && dra instanceof GradientDrawable) {
                return;
            }
            BitmapDrawable bd = (BitmapDrawable) img.getDrawable();
            if (bd != null) {
                Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
                if (b != null) {

                    int w = b.getWidth();
                    int h = b.getHeight();
                    Matrix mtx = new Matrix();
                    int degree = rotate;
                    // setup rotation degree
                    mtx.postRotate(degree);
                    // create a new bitmap from the original using the matrix to
                    // transform the result
                    Bitmap rotatedBMP = Bitmap.createBitmap(b, 0, 0, w, h, mtx, true);
                    // Recycling frees the old pixels at once, so the view must be switched to the
                    // new bitmap right away. A 90-degree turn swaps the sides, turning 800x600
                    // into 600x800.
                    b.recycle();
                    BitmapDrawable bmd = new BitmapDrawable(rotatedBMP);
                    img.setImageDrawable(bmd);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotate_btn:// 图片旋转
                rotateImage(-90);
                break;
            case R.id.left_lay:
                finish();
                break;
            case R.id.right_btn_img:
                // mFileItem follows the selection, so the picture on screen is the one queued.
                DownloadUtil.addDown(this, mFileItem);
                break;

            default:
                break;
        }
    }

    /**
     * Each entry in list becomes one page, and views are reused through a ViewHolder stored as the
     * view's tag.
     */
    class MyAdapter extends BaseAdapter {

        /**
         * This field is overwritten on every getView call and shared by all rows, which is why the
         * callbacks capture a local copy.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(ShowLargeGalleryActivity.this, R.layout.show_large_pic_item, null);
                holder = new ViewHolder();
                holder.mImg = (ImageView) view.findViewById(R.id.tem_iv);
                holder.mPb = (ProgressBar) view.findViewById(R.id.large_pb);
                holder.mFaileTips = (TextView) view.findViewById(R.id.load_faile_tips_tv);
                view.setTag(holder);
            }
            // 回调里使用本条目的 holder，避免更新到其他条目
            final ViewHolder itemHolder = holder;
            // Each call starts a new load into the bound image view; the listener switches the
            // spinner and the failure text.
            final String path = list.get(position).getPlayUrl();
            ImageLoader.getInstance().displayImage(path, holder.mImg, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    itemHolder.mFaileTips.setVisibility(View.GONE);
                    itemHolder.mPb.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the tip text is shown and the spinner is hidden.
                    itemHolder.mFaileTips.setVisibility(View.VISIBLE);
                    itemHolder.mPb.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    itemHolder.mFaileTips.setVisibility(View.GONE);
                    itemHolder.mPb.setVisibility(View.GONE);
                }

                // A cancelled load leaves the spinner and tip as they were.
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            // The cell and the image are both forced to full-screen size, so exactly one picture
            // fills each page.
            view.setLayoutParams(new Gallery.LayoutParams(screenWidth, screenHeigh));
            holder.mImg.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeigh));
            return view;
        }

        class ViewHolder {
            /**
             * The image view whose drawable rotateImage replaces.
             */
            ImageView mImg;
            ProgressBar mPb;
            TextView mFaileTips;
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 当前显示的图片数据
        mFileItem = list.get(position);
        // Keeps the title text in step with the shown page.
        leftText.setText(mFileItem.getName());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
