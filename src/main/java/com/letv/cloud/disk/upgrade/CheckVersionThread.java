/*
 * Runs an update check off the main thread. It fetches JSON from the given URI, reads its data
 * block and reports the outcome to the handler as one of the Upgrade_Msg codes. When the check is
 * automatic (isAudioCheck true), only the two update-available messages are posted, so "already
 * newest" and error outcomes stay silent. Any exception thrown inside the try, from the network
 * lookup through the request to the parsing, is handled like an error response.
 */
package com.letv.cloud.disk.upgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.letv.cloud.disk.uitls.MLog;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class CheckVersionThread extends Thread {

	private static final String TAG = "CheckVersionThread";
	private Context mContext;
	private Handler mHandler;
	/**
	 * When true, every message except UPDATA_CLIENT and UPDATA_CLIENT_FORCE is suppressed.
	 */
	private boolean isAudioCheck;
	private String checkUpdateUri;

	public CheckVersionThread(Context context, Handler handler,boolean isAudioCheck,String checkUri) {
		this.isAudioCheck = isAudioCheck;
		this.mContext = context;
		this.mHandler = handler;
		this.checkUpdateUri = checkUri;
	}

	@Override
	public void run() {
		try {
			ConnectivityManager connectMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo netWrokInfo = connectMgr.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active; the resulting exception
			// lands in the catch and is reported as a fetch error.
			String netState = netWrokInfo.getExtraInfo();
			 
			MLog.i(TAG, "run, netState:" + netState);
			HttpParams httpParams = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

			HttpClient client = new DefaultHttpClient(httpParams);
			HttpGet get = new HttpGet(checkUpdateUri);
			HttpResponse response = null;
			response = client.execute(get);
			int stateCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (stateCode == HttpStatus.SC_OK && entity != null) {
				InputStream inStream = entity.getContent(); // 拿到接收到字节的内容
				String newVersion = UpgradeTool.convertStreamToString(inStream); // 将流转换为字符串
				JSONObject jsonObject = new JSONObject(newVersion);
				// A missing errorCode defaults to -1, so only an explicit 0 counts as success.
				int entry_code = jsonObject.optInt("errorCode",-1);
				String res = jsonObject.optString("res");
				if(entry_code==0){
					JSONObject mJsonObject = jsonObject.optJSONObject("data");
					if(mJsonObject!=null){
						// update_flag 0, which is also what a missing key yields, is reported as
						// newest; 1 leads to an update offer; any other value posts nothing.
						int updata = mJsonObject.optInt("update_flag");
						if(updata==0){
							if(!isAudioCheck){
								UpgradeTool.sendMsg(mHandler, Upgrade_Msg.UPDATA_IS_NEWEST, 0, null);
							}
						}else if(updata==1){
							// force_update 0, or a missing key, posts an optional update, 1 posts
							// a forced one, and any other value posts nothing at all.
							int updataCoerice = mJsonObject.optInt("force_update");
							String dlUrl = mJsonObject.optString("apk_url");
							String msg = mJsonObject.optString("update_msg");
							// The handler reads "url" and "msg" back out of msg.obj to build the
							// update dialog.
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("msg", msg);
							map.put("url", dlUrl);
							if(updataCoerice==0){
								UpgradeTool.sendMsg(mHandler, Upgrade_Msg.UPDATA_CLIENT, 0, map);
							}else if(updataCoerice==1){
								UpgradeTool.sendMsg(mHandler, Upgrade_Msg.UPDATA_CLIENT_FORCE, 0, map);
							}
						}
					}else if(!isAudioCheck){
						mHandler.sendEmptyMessage(Upgrade_Msg.UPDATA_GET_UNDATAINFO_ERROR);
					}
				}else if(!isAudioCheck){
					mHandler.sendEmptyMessage(Upgrade_Msg.UPDATA_GET_UNDATAINFO_ERROR);
				}
				// Releases the response body; reached only after a 200 response that had a body.
				entity.consumeContent();
				
			} else {
				if(!isAudioCheck){
					mHandler.sendEmptyMessage(Upgrade_Msg.UPDATA_GET_UNDATAINFO_ERROR);
				}
			}

		} catch (Exception e) {
			// 发生错误,交给主线程执行(网络请求失败)
			if(!isAudioCheck){
				mHandler.sendEmptyMessage(Upgrade_Msg.UPDATA_GET_UNDATAINFO_ERROR);
			}
		}
	}

}
