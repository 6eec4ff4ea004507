/*
 * Pull-down header for search results. Its inner container grows with the drag distance and snaps
 * fully open once the drag passes a quarter of its set height.
 */
package com.letv.cloud.disk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.letv.cloud.disk.R;

/**
 * 搜索结果下拉刷新头部控件
 */
public class FileListSearchHeader extends LinearLayout {

	private LinearLayout mContainer;//容器
	private int mState = 0;//状态
	public final static int STATE_NORMAL = 0;//正常状态
	public final static int STATE_READY = 1;//可以刷新状态
	private int mHeight;//容器高度
	
	public FileListSearchHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public FileListSearchHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Must be set before setVisiableHeight is used; while it is 0, every positive height is
	 * ignored.
	 */
	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}
	
	public int getmHeight() {
		return mHeight;
	}
	
	private void initView(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContainer = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.lv_search_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
	}
	
	public int getmState() {
		return mState;
	}

	/**
	 * Only records the new state; passing the current state returns early.
	 */
	public void setState(int state) {
		if (state == mState) return ;
		
		switch(state){
		case STATE_NORMAL:
			if(mState == STATE_READY){
			}
			break;
		case STATE_READY:
			if(mState != STATE_READY){
			}
			break;
		default:
			break;
		}
		mState = state;
	}
	
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		
		// Heights above mHeight are ignored. With mHeight 200 the threshold is 50 under integer
		// division: a height of 60 expands the container to 200 and enters STATE_READY, while 40
		// sets it to 40 in STATE_NORMAL.
		if(height <= mHeight){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContainer.getLayoutParams();
			/**如果下拉距离大于高度1/4，则完全展开并进入可刷新状态*/
			if(height > (mHeight * 1 / 4)){
				lp.height = mHeight;
				setState(STATE_READY);
			}else{
				lp.height = height;
				setState(STATE_NORMAL);
			}
			mContainer.setLayoutParams(lp);
		}
	}
	
	public int getVisiableHeight() {
		return mContainer.getHeight();
	}	
		
}
