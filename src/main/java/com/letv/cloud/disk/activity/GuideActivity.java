/*
 * Shows a swipeable set of full-screen guide images. The start button appears only on the last
 * page. The close button, the start button and the back key all lead to enter, which records that
 * the guide was seen, opens NewGuideActivity and closes this page.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

/**
 * 新功能引导页: 左右滑动浏览, 最后一页"立即体验"或右上角关闭后进入登录页或首页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Image resources in display order; the length sets both the page count and which page is the
     * last.
     */
    private static final int[] GUIDE_PAGES = {R.drawable.feature_guide_1,
            R.drawable.feature_guide_2, R.drawable.feature_guide_3};

    private ViewPager mGuidePages;
    private TextView mStartBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mGuidePages = (ViewPager) findViewById(R.id.guidePages);
        mStartBtn = (TextView) findViewById(R.id.guide_start_btn);
        findViewById(R.id.btn_close_top).setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
        mGuidePages.setAdapter(new GuidePagerAdapter());
        mGuidePages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStartButton(position);
            }
        });
        // onPageSelected is not called for the first page, so the button state is set here by
        // hand.
        showStartButton(0);
    }

    private void showStartButton(int position) {
        // With three pages the button is visible only at index 2.
        mStartBtn.setVisibility(position == GUIDE_PAGES.length - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_top:
            case R.id.guide_start_btn:
                enter();
                break;
            default:
                break;
        }
    }

    /**
     * 引导结束: 记下已看过引导, 回到启动页由它进入登录页或首页
     */
    private void enter() {
        // "isShow" is set to false before moving on, so the flag is saved even if the next screen
        // fails.
        SharedPreferencesHelper.getEditor().putBoolean("isShow", false);
        SharedPreferencesHelper.getEditor().commit();
        startActivity(new Intent(this, NewGuideActivity.class));
        finish();
    }

    /**
     * Back does not leave the guide without saving; it ends the guide the same way as the buttons.
     */
    @Override
    public void onBackPressed() {
        enter();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("GuideActivity");
        AnalyticsUtils.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("GuideActivity");
        AnalyticsUtils.getInstance().onPause(this);
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return GUIDE_PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page is a new ImageView stretched to fill the pager.
            ImageView page = new ImageView(GuideActivity.this);
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setImageResource(GUIDE_PAGES[position]);
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so pages do not pile up in the pager.
            container.removeView((View) object);
        }
    }
}
