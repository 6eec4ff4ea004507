/*
 * Adds an inflated header above and a footer below the children from XML and keeps both at zero
 * height until a pull. onInterceptTouchEvent decides, from the direction of the move and whether
 * the content is at its top or its end, whether to take over a gesture. onTouchEvent then grows
 * the header or footer by the finger's travel and, on release, either starts a refresh at the
 * threshold height or collapses it. While either refresh runs, no new pull is taken, so the
 * caller's completion call is what lets pulling start again.
 */
package com.letv.cloud.disk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.letv.cloud.disk.R;

/**
 * A vertical layout around a list, grid or scroll view that can be pulled down at its top to
 * refresh and pulled up at its end to load more. The listeners are told; the caller ends
 * them with {@link #onHeaderRefreshComplete()} and {@link #onFooterRefreshComplete()}.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Finger travel is divided by this, so the header grows about one pixel for every 1.8 pixels
     * moved.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private View mHeaderView;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    private View mFooterView;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    /**
     * The header content's height as declared in its layout; the header and the footer must both
     * be pulled past it to start a refresh, and each sits at it while refreshing.
     */
    private int mRefreshHeight;

    private float mLastY;
    /**
     * Which edge the current gesture is pulling; set in onInterceptTouchEvent and reset on DOWN
     * and on release.
     */
    private int mPull = PULL_NONE;
    private boolean mHeaderRefreshing;
    private boolean mFooterRefreshing;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.view_xlistview_header, this, false);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        // Read from the inner content view's layout params before any setHeight call, not from the
        // header root, whose height is set to 0 below.
        mRefreshHeight = mHeaderContent.getLayoutParams().height;
        mFooterView = inflater.inflate(R.layout.view_xlistview_footer, this, false);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        setHeight(mHeaderView, 0);
        setHeight(mFooterView, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Done here, after the XML children are added, so the header comes first and the footer
        // last, with the content between them.
        addView(mHeaderView, 0);
        addView(mFooterView);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    /**
     * The time of the last refresh, shown in the header.
     */
    public void setLastUpdated(CharSequence lastUpdated) {
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + lastUpdated);
    }

    public void onHeaderRefreshComplete() {
        mHeaderRefreshing = false;
        mHeaderProgress.setVisibility(View.INVISIBLE);
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        // Collapsing to zero height hides the header; clearing the flag lets onInterceptTouchEvent
        // take pulls again.
        setHeight(mHeaderView, 0);
    }

    public void onFooterRefreshComplete() {
        mFooterRefreshing = false;
        mFooterProgress.setVisibility(View.INVISIBLE);
        mFooterHint.setVisibility(View.VISIBLE);
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        setHeight(mFooterView, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                mPull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - mLastY;
                // While a refresh runs, or for moves under 5 pixels, the gesture stays with the
                // child, so taps and small jitters still reach the list.
                if (mHeaderRefreshing || mFooterRefreshing || Math.abs(deltaY) < 5) {
                    return false;
                }
                // Downward travel at the top becomes a header pull and upward travel at the end a
                // footer pull; returning true sends the rest of the gesture to onTouchEvent.
                if (deltaY > 0 && contentAtTop()) {
                    mPull = PULL_DOWN;
                    return true;
                }
                if (deltaY < 0 && contentAtBottom()) {
                    mPull = PULL_UP;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // mLastY is not moved during interception, so the first move here counts all
                // travel since DOWN. Only the whole pixels applied are taken off: a 10 pixel move
                // gives 5.55, 5 is applied, mLastY advances by 9, and the leftover pixel carries
                // into the next move.
                float deltaY = (e.getRawY() - mLastY) / OFFSET_RADIO;
                mLastY += (int) deltaY * OFFSET_RADIO;
                if (mPull == PULL_DOWN) {
                    // Clamped at 0 so pushing back up past the start cannot make the height
                    // negative; the hint flips to ready once the height passes mRefreshHeight.
                    int height = Math.max(0, mHeaderView.getLayoutParams().height + (int) deltaY);
                    setHeight(mHeaderView, height);
                    mHeaderHint.setText(height > mRefreshHeight ? R.string.xlistview_header_hint_ready
                            : R.string.xlistview_header_hint_normal);
                } else if (mPull == PULL_UP) {
                    // Upward travel is negative, so subtracting it grows the footer.
                    int height = Math.max(0, mFooterView.getLayoutParams().height - (int) deltaY);
                    setHeight(mFooterView, height);
                    mFooterHint.setText(height > mRefreshHeight ? R.string.xlistview_footer_hint_ready
                            : R.string.xlistview_footer_hint_normal);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPull == PULL_DOWN) {
                    // Released past the threshold, the header snaps to mRefreshHeight and
                    // refreshes; otherwise it collapses.
                    if (mHeaderView.getLayoutParams().height > mRefreshHeight) {
                        headerRefreshing();
                    } else {
                        setHeight(mHeaderView, 0);
                    }
                } else if (mPull == PULL_UP) {
                    if (mFooterView.getLayoutParams().height > mRefreshHeight) {
                        footerRefreshing();
                    } else {
                        setHeight(mFooterView, 0);
                    }
                }
                mPull = PULL_NONE;
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    /**
     * The listener runs at once on the UI thread inside the touch event; mHeaderRefreshing stays
     * true until onHeaderRefreshComplete.
     */
    private void headerRefreshing() {
        mHeaderRefreshing = true;
        setHeight(mHeaderView, mRefreshHeight);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterRefreshing = true;
        setHeight(mFooterView, mRefreshHeight);
        mFooterHint.setVisibility(View.INVISIBLE);
        mFooterProgress.setVisibility(View.VISIBLE);
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /** The pulled content: the first child that is neither header nor footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    /**
     * An empty AdapterView counts as at the top; otherwise the first item must be visible and not
     * scrolled past the top padding. Any other non-null content counts as at the top.
     */
    private boolean contentAtTop() {
        View content = getContent();
        if (content instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) content;
            if (adapterView.getChildCount() == 0) {
                return true;
            }
            return adapterView.getFirstVisiblePosition() == 0
                    && adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
        }
        if (content instanceof ScrollView) {
            return content.getScrollY() <= 0;
        }
        return content != null;
    }

    private boolean contentAtBottom() {
        View content = getContent();
        if (content instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) content;
            int count = adapterView.getCount();
            // With no items or no child views the list counts as at its end; otherwise the last
            // item must be shown and its bottom must lie within the bottom padding. A ScrollView
            // is at its end once its scroll plus its height reaches its child's height.
            if (adapterView.getChildCount() == 0 || count == 0) {
                return true;
            }
            View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
            return adapterView.getLastVisiblePosition() == count - 1
                    && last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
        }
        if (content instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) content;
            View child = scrollView.getChildAt(0);
            return child == null || scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight();
        }
        return content != null;
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view with no params yet gets LinearLayout params that fill the width.
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
