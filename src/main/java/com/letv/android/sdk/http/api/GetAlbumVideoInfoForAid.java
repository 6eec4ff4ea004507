package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.AlbumNew;
import com.letv.android.sdk.parser.AlbumNewParse;
import com.letv.http.bean.LetvDataHull;

public class GetAlbumVideoInfoForAid extends
		AsyncTask<AlbumNew, Integer, AlbumNew> {

	public AlbumNewResult mOnResult = null;
	public String results;

	public interface AlbumNewResult {
		String OnResultCallback(AlbumNew result);
	}

	private long aid;// 专辑ID
	private String markId;// 分组编号
	
	public GetAlbumVideoInfoForAid(long aid, String markId) {
		super();
		this.aid = aid;
		this.markId = markId;
	}

	@Override
	protected void onPostExecute(final AlbumNew result) {
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}

	public boolean todo(final AlbumNewResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}

	@Override
	protected AlbumNew doInBackground(AlbumNew... arg0) {
		// The long id becomes its decimal string, so 123 is sent as "123"; the same request method
		// serves single videos when given "video".
		LetvDataHull<AlbumNew> hull = LetvHttpApi.requestAlbumVideoInfo(0, String.valueOf(aid), "album",markId, new AlbumNewParse());
		AlbumNew mAlbumNew = hull.getDataEntity();
		return mAlbumNew;
	}

}
