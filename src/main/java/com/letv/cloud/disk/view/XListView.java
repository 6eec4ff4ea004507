/*
 * Adds pull-down refresh and pull-up load-more to a ListView. onTouchEvent turns vertical finger
 * travel into a header height or extra footer bottom padding, and switches the hint text when a
 * threshold is passed. On release it starts a refresh or a load-more through IXListViewListener,
 * and the caller ends these with stopRefresh or stopLoadMore. onScroll records the total item
 * count that the touch code uses to detect the end of the list, then forwards to the caller's
 * scroll listener.
 */
package com.letv.cloud.disk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.cloud.disk.R;

import java.util.List;

/**
 * A ListView with pull-down-to-refresh (a header) and load-more (a footer). The
 * {@link IXListViewListener} is told when the user asks for either; the caller ends them with
 * {@link #stopRefresh()} and {@link #stopLoadMore()}.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * These states are shared by header and footer; setHeaderState skips a repeated state, while
     * setFooterState redraws every time.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /** Finger travel is divided by this, so the header follows a little behind it. */
    private static final float OFFSET_RADIO = 1.8f;
    /** How far the list must be pulled up at its end to ask for more. */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * Raw Y of the previous touch event, or -1 when no gesture is being tracked.
     */
    private float mLastY = -1;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private LinearLayout mHeaderView;
    private RelativeLayout mHeaderViewContent;
    private TextView mHeaderHintView;
    private TextView mHeaderTimeView;
    private ProgressBar mHeaderProgressBar;
    /**
     * Full height of the header content; pulling the header taller than this makes a release start
     * a refresh.
     */
    private int mHeaderViewHeight;
    private int mHeaderState = STATE_NORMAL;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private LinearLayout mFooterView;
    private View mFooterViewContent;
    private TextView mFooterHintView;
    private ProgressBar mFooterProgressBar;
    /**
     * Extra bottom padding in pixels added to the footer content by pulling up; 0 when not pulled.
     */
    private int mFooterBottomMargin;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    /**
     * Comes from onScroll, so it counts header and footer rows too; the touch code compares it
     * with getLastVisiblePosition to know the last row is on screen.
     */
    private int mTotalItemCount;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // The super call is needed because this class's override only stores the caller's
        // listener; without it mTotalItemCount would never update.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = (LinearLayout) inflater.inflate(R.layout.view_xlistview_header, this, false);
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
        // The header starts fully collapsed and grows only through setHeaderVisibleHeight while
        // pulling or refreshing.
        setHeaderVisibleHeight(0);
        addHeaderView(mHeaderView, null, false);

        mFooterView = (LinearLayout) inflater.inflate(R.layout.view_xlistview_footer, this, false);
        mFooterViewContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        // Footer content stays hidden until setPullLoadEnable(true).
        mFooterViewContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer goes after every footer of the caller, once
        if (!mIsFooterReady) {
            // Setting the flag makes repeated setAdapter calls add the footer only once.
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * Turns pull-down-to-refresh on or off.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Only the content is hidden; the header can still be stretched, but with the flag off a
        // release never starts a refresh.
        mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Turns load-more on or off; the list's data (its size, or the list) comes along with it.
     */
    public void setPullLoadEnable(boolean enable, int dataCount) {
        mEnablePullLoad = enable;
        if (!enable) {
            // Clearing the loading flag here lets a later enable start a new load-more.
            mPullLoading = false;
            mFooterViewContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        } else {
            mFooterViewContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            // A tap on the footer also asks for more; startLoadMore ignores it while a load is
            // running.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void setPullLoadEnable(boolean enable, List<?> data) {
        setPullLoadEnable(enable, data == null ? 0 : data.size());
    }

    /**
     * Ends a refresh: the header closes.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        // The header resets even when no refresh was running, and it closes at once with no
        // animation.
        setHeaderState(STATE_NORMAL);
        setHeaderVisibleHeight(0);
    }

    /**
     * Ends a load-more.
     */
    public void stopLoadMore() {
        // The footer hint is reset only if a load-more was actually running.
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * The time of the last refresh, shown in the header.
     */
    public void setRefreshTime(String time) {
        mHeaderTimeView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
    }

    /**
     * The header's content: shown while pull-down-to-refresh is on.
     */
    public View getHeaderViewContent() {
        return mHeaderViewContent;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A gesture can reach here without ACTION_DOWN, so the first event seeds mLastY and gives
        // a delta of 0 instead of one measured from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                // Keeps the float remainder of the travel for the next event: a 10 px move gives
                // 10 % 1.8 = 1.0, so mLastY sits 1.0 px behind the finger.
                mLastY = ev.getRawY() - deltaY % OFFSET_RADIO;
                // The header branch takes precedence. It runs when the first row is visible and
                // the header is already open or the finger moves down; the footer branch needs the
                // last row visible and the footer already pulled or the finger moving up.
                if (getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // An 18 px downward move grows the header by 10 px.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterBottomMargin > 0 || deltaY < 0)) {
                    updateFooterMargin(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Up, cancel and every other action end the gesture.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // The listener is told before resetHeaderHeight, which sees mPullRefreshing
                    // and leaves the header at full height while refreshing.
                    if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (mEnablePullLoad && mFooterBottomMargin > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    // Bottom padding snaps back to equal the top padding, which is the at-rest
                    // value that updateFooterMargin builds on.
                    mFooterBottomMargin = 0;
                    mFooterViewContent.setPadding(mFooterViewContent.getPaddingLeft(),
                            mFooterViewContent.getPaddingTop(), mFooterViewContent.getPaddingRight(),
                            mFooterViewContent.getPaddingTop());
                }
                break;
        }
        // The list still handles every event, so it scrolls normally alongside the header and
        // footer changes.
        return super.onTouchEvent(ev);
    }

    private void updateHeaderHeight(float delta) {
        int oldHeight = getHeaderVisibleHeight();
        // The cast truncates toward zero, so 5.55 px of pull adds 5 px.
        setHeaderVisibleHeight((int) delta + oldHeight);
        // onStartMove fires only when the header goes from closed to open, not on every move.
        if (oldHeight == 0 && getHeaderVisibleHeight() > 0 && mEnablePullRefresh
                && mListViewListener != null) {
            mListViewListener.onStartMove();
        }
        // While refreshing, the hint stays on loading whatever the height.
        if (mEnablePullRefresh && !mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list at its top so the growing header stays in view.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
    }

    private void updateFooterMargin(float delta) {
        // Clamped at 0: a margin of 20 with a delta of -30 gives 0.
        mFooterBottomMargin = Math.max(0, mFooterBottomMargin + (int) delta);
        if (mEnablePullLoad && !mPullLoading) {
            // With a threshold of 50, a margin of 51 shows the ready hint and 50 shows the normal
            // one.
            setFooterState(mFooterBottomMargin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
        mFooterViewContent.setPadding(mFooterViewContent.getPaddingLeft(),
                mFooterViewContent.getPaddingTop(), mFooterViewContent.getPaddingRight(),
                mFooterViewContent.getPaddingTop() + mFooterBottomMargin);
    }

    private void startLoadMore() {
        // The guard stops a footer tap and a release past the threshold from calling onLoadMore
        // twice.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getHeaderVisibleHeight() {
        // No layout params yet counts as a closed header.
        return mHeaderView.getLayoutParams() == null ? 0 : mHeaderView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // Negative heights, from pushing the header back up past zero, are clamped to 0.
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        if (lp == null) {
            // When the header has no params yet, new ones are created that span the list's width.
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        // An unchanged state returns early, so repeated moves do not reset the same text.
        if (state == mHeaderState) {
            return;
        }
        if (state == STATE_LOADING) {
            mHeaderProgressBar.setVisibility(View.VISIBLE);
            mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
            mHeaderHintView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
        mHeaderState = state;
    }

    private void setFooterState(int state) {
        if (state == STATE_LOADING) {
            mFooterHintView.setVisibility(View.INVISIBLE);
            mFooterProgressBar.setVisibility(View.VISIBLE);
        } else {
            mFooterProgressBar.setVisibility(View.INVISIBLE);
            mFooterHintView.setVisibility(View.VISIBLE);
            mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The count is stored before forwarding, so the caller's listener sees the same total that
        // the touch code will use.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Told when the user pulls the list down to refresh it, or asks for more at its end;
     * onStartMove when the header starts to come down (the pull begins).
     */
    public interface IXListViewListener {
        /**
         * Called on release when the header was pulled past its full height and pull refresh is
         * enabled.
         */
        void onRefresh();

        /**
         * Called from startLoadMore, after a footer tap or a pull-up release past the threshold.
         */
        void onLoadMore();

        /**
         * The default does nothing, so implementers may leave it out.
         */
        default void onStartMove() {
        }
    }
}
