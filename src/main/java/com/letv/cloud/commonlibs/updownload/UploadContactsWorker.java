/*
 * Uploads a file in three network steps: a GET to the item's url with session and device
 * parameters returns an upload token and address, a GET to that address with the file's computed
 * id and size asks the server how to proceed, and one or more POSTs send the file in byte ranges.
 * Each step records its Stage and inputs, so resumeUploadFile can restart after stopUploadFile.
 * Every status change goes into one shared UploadFileResponse posted on the Otto bus, and
 * isCancled makes callbacks return early once stopped.
 */
package com.letv.cloud.commonlibs.updownload;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Bus;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadContactsWorker {
	/**
	 * Step that resumeUploadFile restarts from; STARTUPLOADFILE is set only for single-chip
	 * uploads, so a stopped multi-chip upload resumes from QUERYUPLOADURL.
	 */
	enum Stage{
		QUERYUPLOADURL,
		UPLOADCONTACTS,
		STARTUPLOADFILE
	}
	private UploadFileResponse uploadFileResponse;
	private UpDownloadFileProxy proxy;
	private Context context;
	private String startUrl ;
	private RequestParams startParams;
	/**
	 * Bytes counted as sent across finished chip requests; compared with totalSize to decide
	 * success and finish.
	 */
	private volatile long hasSend;
	/**
	 * Whole-file size parsed from the query reply; startUploadFile compares it with the 512 KiB
	 * threshold, so it must be set first.
	 */
	private long totalSize = 0l;
	/**
	 * Latest bytesWritten from onProgress, added to hasSend to compute the percentage.
	 */
	private long temp;
	/**
	 * Last percentage posted; a new progress event is posted only when the value rises by at least
	 * 1 over it.
	 */
	private double tempProgress;
	private Bus bus;
	/**
	 * Set by stopUploadFile and cleared by resumeUploadFile; each callback checks it first.
	 */
	private volatile boolean isCancled;
	private Stage stage;
	private UploadFileItem uploadFileItem;
	/**
	 * Extra data handed to the response through setMap.
	 */
	private Map<Object,Object> map = new HashMap<Object,Object>();

	/**
	 * Kept so a resume in the QUERYUPLOADURL stage repeats the same query request.
	 */
	private String queryUrl;
	
	/**
	 * The proxy and the response share the same tag, which uploadContacts later copies into the
	 * item.
	 */
	public UploadContactsWorker(Context context, AsyncHttpClient httpClient, Bus bus, String tag) {
		 this.context = context;
		 this.bus  = bus;
		 proxy = new UpDownloadFileProxy(httpClient, tag);
		 uploadFileResponse = new UploadFileResponse(tag);
		 isCancled = false;
	}
	public Map<Object, Object> getMap() {
		return map;
	}
	/**
	 * The new map is passed on to the response as well, so both see it.
	 */
	public void setMap(Map<Object, Object> map) {
		this.map = map;
		if (uploadFileResponse != null) {
			uploadFileResponse.setMap(map);
		}
	}
	
	public UploadFileItem getUploadFileItem() {
		return uploadFileItem;
	}
	
	/**上传通讯录
	 * @param item
	 * 
	 * */
	
	public void  uploadContacts(final UploadFileItem  item){
		// These are the fields the seven-argument UploadFileItem constructor fills; each value is
		// checked with Utils.asserts and sent as a query parameter, schedule_num going out as
		// link_num.
		String sso_tk = item.getSsoTk();
		String fname = item.getFilePath();
		String dname = item.getDname();
		String uniqid = item.getUniqid();//终端唯一标识
		String ua = item.getUa();//userAgent
		int num = item.getSchedule_num();//链接数
		String url = item.getUrl();
		
		Utils.asserts(!TextUtils.isEmpty(url), "url in UploadFileItem for uploadContacts must not be empty");
		Utils.asserts(!TextUtils.isEmpty(sso_tk), "sso_tk in UploadFileItem for uploadContacts must not be empty");
		Utils.asserts(!TextUtils.isEmpty(fname), "fname in UploadFileItem for uploadContacts must not be empty");
		Utils.asserts(!TextUtils.isEmpty(dname), "dname in UploadFileItem for uploadContacts must not be empty");
		Utils.asserts(!TextUtils.isEmpty(uniqid), "uniqid in UploadFileItem for uploadContacts must not be empty");
		Utils.asserts(!TextUtils.isEmpty(ua), "ua in UploadFileItem for uploadContacts must not be empty");
		Utils.asserts(num > 0, "link_num in UploadFileItem for uploadContacts must not be empty");
		
		Map<String , String> map = new HashMap<String, String>();
		map.put("sso_tk",sso_tk);
		map.put("fname", fname);
		map.put("dname", dname);
		map.put("uniqid", uniqid);
		map.put("ua", ua);
		map.put("link_num", String.valueOf(num));
		
		// Item and stage are stored before the request so resumeUploadFile can repeat this step;
		// the item also receives the response's tag.
		this.uploadFileItem = item;
		uploadFileItem.setTag(uploadFileResponse.getTag());
		stage = Stage.UPLOADCONTACTS;
		
		proxy.get(context, url, new RequestParams(map), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				if (isCancled) {
					return;
				}
				
				// errorCode 0 means the reply carries upload credentials under data; if data is
				// missing the flow ends here with nothing posted.
				int mErrorCode = response.optInt("errorCode");
				
				if (mErrorCode == 0) {
					JSONObject data = response.optJSONObject("data");
					if (data != null) {
						String fid = data.optString("fid");
						String uploadToken = data.optString("uploadToken");
						String uploadUrl = data.optString("uploadUrl");
						String appkey = data.optString("appkey");
						try {
							FileID fobj = FileID.calc(item.getFilePath());
							
							// One trailing slash is dropped so an address ending in "/" does not
							// produce "/?appkey=".
							StringBuilder addr = new StringBuilder();
							if (uploadUrl.substring(uploadUrl.length()-1).equals("/")) {
								addr.append(uploadUrl.substring(0, uploadUrl.length()-1));
							} else {
								addr.append(uploadUrl);
							}
							addr.append("?appkey="+appkey);
							addr.append("&token="+uploadToken);
							addr.append("&filename="+fobj.getName());
							addr.append("&fileid="+fobj.getId());
							addr.append("&size="+fobj.getSize());
							// Files above 524288 bytes (512 * 1024) ask for chip=-1 with
							// 1048576-byte chips on one thread; e.g. a 600000-byte file takes this
							// branch, while a 400000-byte file sends chip=1.
							if (fobj.getSize() > 512 * 1024) {
								addr.append("&chip=-1&chipsize=1048576&threadnum=1");
							} else {
								addr.append("&chip=1");
							}
							
							queryUploadUrl(addr.toString(), item.getFilePath());
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							uploadFileResponse.setFailed(true);
							bus.post(uploadFileResponse);
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
							uploadFileResponse.setFailed(true);
							bus.post(uploadFileResponse);
						} catch (IOException e) {
							e.printStackTrace();
							uploadFileResponse.setFailed(true);
							bus.post(uploadFileResponse);
						}
					}
				}else{
					// A nonzero errorCode is passed on with the server's message and posted
					// without setting the failed flag.
					String message = response.optString("message");
					uploadFileResponse.setErrorCode(mErrorCode);
					uploadFileResponse.setToastMessage(message);
					bus.post(uploadFileResponse);	
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (isCancled) {
					return;
				}
				
				uploadFileResponse.setFailed(true);
				bus.post(uploadFileResponse);
			}
		});


	}
	//拼接参数Json名字
	private String getName(String filePath,String fileName){
		JSONObject jsonArray = new JSONObject();
		try {
			jsonArray.put(filePath, fileName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}
	
	//查询上传地址
	private void queryUploadUrl(String url, final String filePath) {
		// Url and stage are stored before the request so resumeUploadFile can repeat this query.
		queryUrl = url;
		stage = Stage.QUERYUPLOADURL;
		proxy.get(context, url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (isCancled) {
					return;
				}
				
				// In this reply 2000 is the success code, unlike errorCode 0 in the first step;
				// any other code is posted as errorCode.
				int mErrorCode = response.optInt("code");
				if (mErrorCode == 2000) {
					JSONObject result = response.optJSONObject("result");
					int upload = result.optInt("upload");
					// upload == 1 ends the flow without sending file bytes: the status is set to
					// ONSUCCESS and then ONFINISH, so the posted response carries ONFINISH with
					// passUpload set.
					if (upload == 1) {
						// 秒传
						uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSUCCESS);
						uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFINISH);
						uploadFileResponse.setPassUpload(true);
						bus.post(uploadFileResponse);
					} else {
						String chipSiz = result.optString("chipSize");
						String totalSiz = result.optString("totalSize");
						String uploadUrl = result.optString("uploadUrl");
						// Set before any chip request because startUploadFile and the progress
						// callbacks compare against it.
						totalSize = Long.parseLong(totalSiz);
						if(Long.parseLong(totalSiz)<=512*1024){
							 sendOneChipFile(filePath,totalSiz,uploadUrl);
						 }else{
							 // Chip count rounds up, e.g. totalSize 2500000 with chipSize 1048576
							 // gives ceil(2.38) = 3; all chip requests are issued back to back in
							 // this loop without waiting for replies.
							 int chipnums = (int) Math.ceil((Double.parseDouble(totalSiz))/(Double.parseDouble(chipSiz)));
							 for(int i = 1;i <= chipnums;i++){
								 sendMoreChipsFile(uploadUrl,filePath,Long.parseLong(chipSiz),Long.parseLong(totalSiz),i);
							 }
						}
					}
				} else {
					uploadFileResponse.setErrorCode(mErrorCode);
					bus.post(uploadFileResponse);	
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (isCancled) {
					return;
				}
				
				uploadFileResponse.setFailed(true);
				bus.post(uploadFileResponse);
			}
			
		});
	}
	
	/**
	 * POSTs one byte range; url and params are kept for resume, but the stage becomes
	 * STARTUPLOADFILE only when the whole file fits in one chip.
	 */
	public void startUploadFile(String url, RequestParams params) {
		startParams = params;
		startUrl = url;
		if (totalSize <= 512 * 1024) {
			stage = Stage.STARTUPLOADFILE;
		}
		proxy.post(context, url, params, new AsyncHttpResponseHandler() {
			// Bytes of this request last recorded by onProgress, 0 if none; added to hasSend on
			// success.
			private long chipSent;
			
			@Override
			public void onStart() {
				super.onStart();
				if (isCancled) {
					return;
				}
				
				uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSTART);
				bus.post(uploadFileResponse);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				if (isCancled) {
					return;
				}
				
				// Calls whose reported total differs from the whole-file totalSize return here, so
				// percentages are computed only against the full file.
				if (UploadContactsWorker.this.totalSize != totalSize) {
					return;
				}
				
				chipSent = bytesWritten;
				temp = bytesWritten;
				// Example: hasSend 1048576, bytesWritten 500000, totalSize 2000000 gives 77.43,
				// posted only if at least 1 above tempProgress.
				double progress = (hasSend + temp) * 1.0 / totalSize * 100;
				if(progress-tempProgress>=1){
					tempProgress = progress;
					uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPROGRESS);
					// The stored progress never moves backward here, and values above 100 are
					// stored as 99.
					if (progress >= uploadFileResponse.getProgress()) {
						if (progress > 100) {
							progress = 99;
						}
						uploadFileResponse.setProgress(progress);
					}
					bus.post(uploadFileResponse);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if (isCancled) {
					return;
				}
				
				// When the running sum reaches totalSize the status becomes ONSUCCESS; the
				// response is posted either way before the body is read.
				hasSend = hasSend + chipSent;
				if(hasSend == UploadContactsWorker.this.totalSize){
					uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSUCCESS);
				}
				bus.post(uploadFileResponse);
				if (responseBody != null) {
					try {
						JSONObject response = new JSONObject(new String(responseBody));
						int mErrorCode = response.optInt("code");
						// Code 2000 carries the server's progress, which replaces tempProgress;
						// 2001 and 2002 are ignored; any other code posts a failure and calls
						// stopUploadFile(true), which makes the remaining chip callbacks return
						// early.
						switch (mErrorCode) {
						case 2000:
							// 更新进度
							JSONObject result = response.optJSONObject("result");
							String pro = result.optString("progress");
							double progress = Double.parseDouble(pro);
							tempProgress = progress;
							uploadFileResponse.setProgress(progress);
							uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPROGRESS);
							bus.post(uploadFileResponse);
							break;
						case 2001:
						case 2002:
							break;
						default:
							uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFAILURE);
							uploadFileResponse.setFailed(true);
							uploadFileResponse.setErrorCode(mErrorCode);
							bus.post(uploadFileResponse);
							stopUploadFile(true);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				if (isCancled) {
					return;
				}
				
				uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONRETRY);
				bus.post(uploadFileResponse);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				if (isCancled) {
					return;
				}
				
				uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFAILURE);
				uploadFileResponse.setFailed(true);
				bus.post(uploadFileResponse);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				if (isCancled) {
					return;
				}
				
				// ONFINISH is posted only when hasSend accounts for every byte of the file.
				if (UploadContactsWorker.this.totalSize == hasSend) {
					uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFINISH);
					bus.post(uploadFileResponse);
				}
			}
		});
	}
	/**开始发送一个不大于512K的文件块*/
	private void sendOneChipFile(String filePath,String totalSiz,String uploadUrl) {
		// One range covers the whole file, fstart 0 to fstop totalSize - 1; e.g. 400000 bytes
		// gives fstop=399999.
		String fstarts = "&fstart=" +0;
		String fstops = "&fstop=" + (Long.parseLong(totalSiz)-1);
		String chips = "&chip=1";
		File file = new File(filePath);
		UpFileRequestParams params = new UpFileRequestParams();
		params.setUploadFileChipEntity(new UploadFileChipEntity(filePath,file.length(),file.length()));
		startUploadFile((uploadUrl + chips + fstarts +fstops), params);
	}
	
	/**
	 * 发送多个块,start 从1开始
	 * */
	private void sendMoreChipsFile(String uploadUrl,String filePath,long chipsize,long totalsize,int filechip){
		// filechip starts at 1. Example with chipsize 1048576 and totalsize 2500000, chip 3:
		// nbegin 2097152, nend capped at 2500000, nsize 402848, inclusive fstop 2499999.
		long nend;
		if(filechip * chipsize > totalsize){
			nend = totalsize;
		}else{
			nend = (filechip * chipsize);
		}
		long nbegin = chipsize * (filechip - 1);
		int nsize = (int) (nend - nbegin);
		nend = nend -1;
		String chip = "&chip=" +String.valueOf(filechip);		  
        String fstart = "&fstart=" +String.valueOf(nbegin);		
        String fstop = "&fstop=" + String.valueOf(nend);	
        UpFileRequestParams params = new UpFileRequestParams();
        params.setUploadFileChipEntity(new UploadFileChipEntity(filePath,nsize,filechip,chipsize,totalsize));
        startUploadFile((uploadUrl + chip + fstart +fstop), params);
	}
	
	public void stopUploadFile(boolean isFailed) {
		// The flag is set before posting and cancelling, so callbacks run after this point return
		// early; error code, toast and failed flag are reset, leaving the status as the posted
		// signal.
		isCancled = true;
		if (isFailed) {
			uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFAILURE);
		} else {
			uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPAUSE);
		}
		uploadFileResponse.setErrorCode(-1);
		uploadFileResponse.setToastMessage(null);
		uploadFileResponse.setFailed(false);
		bus.post(uploadFileResponse);
		proxy.cancelRequest();
	}
	
	/**
	 * Reports the proxy's state rather than the isCancled field.
	 */
	public boolean isCancled() {
		return proxy.isCanaled();
	}
	
	/**
	 * Relies on an earlier uploadContacts call: with stage UPLOADCONTACTS, or still null, it
	 * restarts from the first step using the stored item.
	 */
	public void resumeUploadFile() {
		isCancled = false;
		if (stage == Stage.QUERYUPLOADURL) {
			queryUploadUrl(queryUrl, uploadFileItem.getFilePath());
		} else if (stage == Stage.STARTUPLOADFILE) {
			startUploadFile(startUrl, startParams);
		} else {
			uploadContacts(uploadFileItem);
		}
	}
	
}
