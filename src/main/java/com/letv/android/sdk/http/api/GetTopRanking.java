package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.parser.Tops;
import com.letv.android.sdk.parser.TopsParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取排行榜
 */
public class GetTopRanking extends AsyncTask<Tops, Integer, Tops> {
	public TopsResult mOnResult = null;
	public String results;
	private int curCid;

	public GetTopRanking(int curCid) {
		super();
		this.curCid = curCid;
	}

	public interface TopsResult {
		String OnResultCallback(final Tops result);
	}
	
	@Override
	protected void onPostExecute(final Tops result) {
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}
	
	public boolean todo(final TopsResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}

	@Override
	protected Tops doInBackground(Tops... arg0) {
		// The int is sent as text, so curCid 2 goes out as "2".
		LetvDataHull<Tops> hull = LetvHttpApi.requestTop(0, ""+ curCid, new TopsParser());
		Tops mTops = hull.getDataEntity();
		return mTops;
	}

}
