/*
 * Uploads a photo through a chain of HTTP requests and reports each state change by posting one
 * shared UploadFileResponse on an Otto Bus. uploadPhoto asks whether the file, identified by its
 * FileID sign, is already stored; error code 300001 leads to startUploadPhoto, which gets upload
 * credentials and builds an address for queryUploadUrl. That reply decides whether startUploadFile
 * sends the file as one chip or as several. The stage field records the step last entered so
 * resumeUploadFile can re-enter it after stopUploadFile sets the isCancled flag, which each
 * callback checks before posting.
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

public class UploadPhotoWorker {

	/**
	 * The same instance is posted for every event, so listeners see fields set by earlier events
	 * (progress, error code, failed flag) unless a later step overwrites them.
	 */
	private UploadFileResponse uploadFileResponse;
	/**
	 * Set by stopUploadFile and cleared by resumeUploadFile; it is volatile because the flag and
	 * the response callbacks can be touched from different threads.
	 */
	private volatile boolean isCancled;

	private Context context;
	private UpDownloadFileProxy proxy;
	private Map<Object, Object> map = new HashMap<Object, Object>();
	private Stage stage;

	private UploadFileItem uploadFileItem;

	/**
	 * queryUrl, startUrl and startParams keep the arguments of the last request of each kind so
	 * resumeUploadFile can send it again unchanged.
	 */
	private String queryUrl;
	private String startUrl;
	private RequestParams startParams;

	private Bus bus;

	public UploadPhotoWorker(Context context, AsyncHttpClient client, Bus bus, String initTag) {
		this.context = context;
		this.bus = bus;
		proxy = new UpDownloadFileProxy(client, initTag);
		uploadFileResponse = new UploadFileResponse(initTag);
		isCancled = false;
	}

	public Map<Object, Object> getMap() {
		return map;
	}

	/**
	 * Also hands the map to the response object so posted events carry the caller's map.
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

	/**
	 * First step: sends the file's sign with the token, and expects errorCode 300001 to go on to
	 * upload, or 0 if nothing has to be sent.
	 */
	public void uploadPhoto(final UploadFileItem item) {
		String sso_tk = item.getSsoTk();
		String fname = item.getFilePath();
		item.isPreview();
		int phoneUA = item.getPhotoUA();
		String versionName = item.getVersionName();
		String url = item.getUrl();
		String hotoUrl = item.getPhotoUrl();
		Utils.asserts(!TextUtils.isEmpty(url), "url in UploadFileItem for uploadPhoto must not be empty");
		Utils.asserts(!TextUtils.isEmpty(hotoUrl), "hotoUrl in UploadFileItem for uploadPhoto must not be empty");
		Utils.asserts(!TextUtils.isEmpty(sso_tk), "sso_tk in UploadFileItem for uploadPhoto must not be empty");
		Utils.asserts(!TextUtils.isEmpty(fname), "fname in UploadFileItem for uploadPhoto must not be empty");

		try {
			// Reads the file to compute its id; a missing or unreadable file, or a missing digest
			// algorithm, is posted as failed by the catch blocks below.
			FileID fobj = FileID.calc(fname);
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", sso_tk);
			map.put("sign", fobj.getId());
			map.put("preview", "true");
			map.put("ua", String.valueOf(phoneUA));
			map.put("v", versionName);
			// The item is stored and tagged before the request so every later step and
			// resumeUploadFile reuse it, and posted events can be matched to this worker's tag.
			uploadFileItem = item;
			uploadFileItem.setTag(uploadFileResponse.getTag());
			// Set before sending so a resume after a stop re-runs this query from the start.
			stage = Stage.QUERYUPLOADPHOTO;
			proxy.get(context, url, new RequestParams(map), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (!isCancled) {
						int mErrorCode = response.optInt("errorCode");
						if (mErrorCode == 300001) {
							startUploadPhoto(item);
						} else if (mErrorCode == 0) {
							uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSUCCESS);
							uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFINISH);
							uploadFileResponse.setPassUpload(true);
							bus.post(uploadFileResponse);
						} else {
							String message = response.optString("message");
							uploadFileResponse.setErrorCode(mErrorCode);
							uploadFileResponse.setToastMessage(message);
							bus.post(uploadFileResponse);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					if (!isCancled) {
						uploadFileResponse.setFailed(true);
						bus.post(uploadFileResponse);
					}
				}
			});
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			uploadFileResponse.setFailed(true);
			bus.post(uploadFileResponse);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			uploadFileResponse.setFailed(true);
			bus.post(uploadFileResponse);
		} catch (IOException e1) {
			e1.printStackTrace();
			uploadFileResponse.setFailed(true);
			bus.post(uploadFileResponse);
		}
	}

	/**
	 * Builds a one-entry JSON object, e.g. ("a.jpg", "b") gives {"a.jpg":"b"}; if put throws, the
	 * empty object "{}" is returned.
	 */
	private String getName(String filePath, String fileName) {
		JSONObject jsonArray = new JSONObject();

		try {
			jsonArray.put(filePath, fileName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonArray.toString();
	}

	/**
	 * Asks the upload address how to send the file: code 2000 with result.upload == 1 finishes
	 * without sending, otherwise chipSize, totalSize and uploadUrl drive the chip requests.
	 */
	private void queryUploadUrl(String url, final String filePath) {
		queryUrl = url;
		stage = Stage.QUERYUPLOADURL;
		proxy.get(context, url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!isCancled) {
					int mErrorCode = response.optInt("code");
					if (mErrorCode == 2000) {
						JSONObject result = response.optJSONObject("result");
						if (result.optInt("upload") == 1) {
							uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSUCCESS);
							uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFINISH);
							uploadFileResponse.setPassUpload(true);
							bus.post(uploadFileResponse);
						} else {
							String chipSize = result.optString("chipSize");
							String totalSize = result.optString("totalSize");
							String uploadUrl = result.optString("uploadUrl");
							// Stored so startUploadFile and its callbacks can compare the bytes
							// counted so far against the whole file size.
							totalSize1 = Long.parseLong(totalSize);
							// Files of at most 524288 bytes go as a single chip; larger ones are
							// split by the server's chipSize.
							if (Long.parseLong(totalSize) <= 524288L) {
								sendOneChipFile(filePath, totalSize, uploadUrl);
							} else {
								// Rounds up, e.g. totalSize 2500000 and chipSize 1048576 give
								// 2.38, so 3 chips; the loop starts all chip requests one after
								// another without waiting for replies.
								int chipnums = (int) Math.ceil(Double.parseDouble(totalSize)
										/ Double.parseDouble(chipSize));
								for (int i = 1; i <= chipnums; i++) {
									sendMoreChipsFile(uploadUrl, filePath, Long.parseLong(chipSize),
											Long.parseLong(totalSize), i);
								}
							}
						}
					} else {
						uploadFileResponse.setErrorCode(mErrorCode);
						bus.post(uploadFileResponse);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (!isCancled) {
					uploadFileResponse.setFailed(true);
					bus.post(uploadFileResponse);
				}
			}
		});
	}

	/**
	 * Posts one chip (or the whole file) and turns the client callbacks into bus events; hasSend
	 * and tempProgress carry progress across all chip requests of one file.
	 */
	public void startUploadFile(String url, RequestParams params) {
		startParams = params;
		startUrl = url;
		// Only a single-chip upload records this stage; for several chips the stage stays
		// QUERYUPLOADURL, so a resume re-queries instead of re-sending one chip.
		if (totalSize1 <= 524288L) {
			stage = Stage.STARTUPLOADFILE;
		}
		proxy.post(context, url, params, new AsyncHttpResponseHandler() {
			// Bytes written by this request only; added to hasSend when the request succeeds.
			private long sent;

			@Override
			public void onStart() {
				super.onStart();
				if (!isCancled) {
					uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSTART);
					bus.post(uploadFileResponse);
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Progress is worked out only when the request's reported total equals the whole
				// file size in totalSize1; requests reporting any other total post no progress
				// here.
				if (!isCancled && totalSize1 == totalSize) {
					sent = bytesWritten;
					// Example: hasSend 0 and 262144 of 524288 bytes written gives 50.0.
					double progress = (hasSend + sent) * 1.0 / totalSize * 100.0;
					// Posts at most once per whole percent, measured from the last posted value.
					if (progress - tempProgress >= 1) { // progress advanced by at least 1
						tempProgress = progress;
						uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPROGRESS);
						if (progress >= uploadFileResponse.getProgress()) {
							// Progress never moves backwards, and a value above 100 is shown as
							// 99.
							uploadFileResponse.setProgress(progress > 100 ? 99 : progress);
						}
						bus.post(uploadFileResponse);

					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (!isCancled) {
					// When the summed bytes of finished requests reach the file size, the upload
					// counts as successful.
					hasSend += sent;
					if (hasSend == totalSize1) {
						uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONSUCCESS);
					}
					bus.post(uploadFileResponse);
					// The server's JSON reply can override local progress: 2000 carries its own
					// progress value, 2001 and 2002 need no action, and any other code stops the
					// upload.
					if (responseBody != null) {
						try {
							JSONObject response = new JSONObject(new String(responseBody));
							int mErrorCode = response.optInt("code");
							if (mErrorCode == 2000) {
								JSONObject result = response.optJSONObject("result");
								String pro = result.optString("progress");
								double progress = Double.parseDouble(pro);
								tempProgress = progress;
								uploadFileResponse.setProgress(progress);
								uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONPROGRESS);
								bus.post(uploadFileResponse);
							} else if (mErrorCode == 2001 || mErrorCode == 2002) {
								// success, nothing to do
							} else {
								uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFAILURE);
								uploadFileResponse.setFailed(true);
								uploadFileResponse.setErrorCode(mErrorCode);
								bus.post(uploadFileResponse);
								// stopUploadFile then posts again with ONFAILURE, error code -1
								// and failed false, and cancels the proxy's requests.
								stopUploadFile(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}

			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				if (!isCancled) {
					uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONRETRY);
					bus.post(uploadFileResponse);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (!isCancled) {
					uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFAILURE);
					uploadFileResponse.setFailed(true);
					bus.post(uploadFileResponse);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// ONFINISH is posted only by the request whose success brought hasSend up to the
				// file size.
				if (!isCancled && totalSize1 == hasSend) {
					uploadFileResponse.setUploadFileStatus(UpDownloadFileStatus.ONFINISH);
					bus.post(uploadFileResponse);
				}
			}
		});
	}

	/**
	 * Example: totalSize 300000 gives the query suffix &chip=1&fstart=0&fstop=299999, an inclusive
	 * byte range covering the whole file.
	 */
	private void sendOneChipFile(final String filePath, final String totalSize, String uploadUrl) {
		String fstop = "&fstop=" + (Long.parseLong(totalSize) - 1);
		File file = new File(filePath);
		UpFileRequestParams params = new UpFileRequestParams();
		params.setUploadFileChipEntity(new UploadFileChipEntity(filePath, file.length(), file.length()));
		startUploadFile(uploadUrl + "&chip=1&fstart=0" + fstop, params);
	}

	private long totalSize1 = 0;
	private volatile long hasSend;
	private long temp;
	private double tempProgress;

	/**
	 * Chips are numbered from 1 with inclusive byte ranges; e.g. chipsize 1048576, totalsize
	 * 2500000, chip 3 gives nbegin 2097152, nend clamped to 2500000, nsize 402848 and fstop
	 * 2499999.
	 */
	private void sendMoreChipsFile(String uploadUrl, String filePath, long chipsize, long totalsize, int filechip) {
		long nend = (filechip * chipsize) > totalsize ? totalsize : (filechip * chipsize);
		long nbegin = chipsize * (filechip - 1);
		int nsize = (int) (nend - nbegin);
		nend = nend - 1;
		String chip = "&chip=" + String.valueOf(filechip);
		String fstart = "&fstart=" + String.valueOf(nbegin);
		String fstop = "&fstop=" + String.valueOf(nend);
		UpFileRequestParams params = new UpFileRequestParams();
		params.setUploadFileChipEntity(new UploadFileChipEntity(filePath, nsize, filechip, chipsize, totalsize));
		startUploadFile(uploadUrl + chip + fstart + fstop, params);
	}

	/**
	 * Second step: uses the file name rather than the path, and expects errorCode 0 with a data
	 * object holding uploadToken, uploadUrl and appkey.
	 */
	private void startUploadPhoto(final UploadFileItem item) {
		String sso_tk = item.getSsoTk();
		String fname = item.getFileName();
		int phoneUA = item.getPhotoUA();
		String versionName = item.getVersionName();
		String photoUrl = item.getPhotoUrl();
		Utils.asserts(!TextUtils.isEmpty(photoUrl), "photoUrl in UploadFileItem for uploadPhoto must not be empty");
		Utils.asserts(!TextUtils.isEmpty(sso_tk), "sso_tk in UploadFileItem for uploadPhoto must not be empty");
		Utils.asserts(!TextUtils.isEmpty(fname), "fname in UploadFileItem for uploadPhoto must not be empty");

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", sso_tk);
		map.put("fname", fname);
		map.put("uploadClient", "1");
		map.put("ua", String.valueOf(phoneUA));
		map.put("v", versionName);
		uploadFileItem = item;
		uploadFileItem.setTag(uploadFileResponse.getTag());
		stage = Stage.UPLOADPTOTO;
		proxy.get(context, photoUrl, new RequestParams(map), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!isCancled) {
					int mErrorCode = response.optInt("errorCode");
					if (mErrorCode == 0) {
						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							data.optString("fid");
							String uploadToken = data.optString("uploadToken");
							String uploadUrl = data.optString("uploadUrl");
							String appkey = data.optString("appkey");

							try {
								FileID fobj = FileID.calc(item.getFilePath());
								StringBuilder addr = new StringBuilder();

								// A trailing slash is dropped so the query string follows the path
								// directly.
								if (uploadUrl.substring(uploadUrl.length() - 1).equals("/")) {
									addr.append(uploadUrl.substring(0, uploadUrl.length() - 1));
								} else {
									addr.append(uploadUrl);
								}
								addr.append("?appkey=" + appkey);
								addr.append("&token=" + uploadToken);
								addr.append("&filename=" + fobj.getName());
								addr.append("&fileid=" + fobj.getId());
								addr.append("&size=" + fobj.getSize());
								// For a file over 524288 bytes the request asks for chip=-1 with a
								// chipsize of 1048576 and one thread; the chip size actually used
								// comes from the server's reply in queryUploadUrl.
								if (fobj.getSize() > 524288L) {
									addr.append("&chip=-1&chipsize=1048576&threadnum=1");
								} else {
									addr.append("&chip=1");
								}
								queryUploadUrl(addr.toString(), item.getFilePath());
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
								uploadFileResponse.setFailed(true);
								bus.post(uploadFileResponse);
							} catch (NoSuchAlgorithmException e1) {
								e1.printStackTrace();
								uploadFileResponse.setFailed(true);
								bus.post(uploadFileResponse);
							} catch (IOException e1) {
								e1.printStackTrace();
								uploadFileResponse.setFailed(true);
								bus.post(uploadFileResponse);
							}
						}
					} else {
						String message = response.optString("message");
						uploadFileResponse.setErrorCode(mErrorCode);
						uploadFileResponse.setToastMessage(message);
						bus.post(uploadFileResponse);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (!isCancled) {
					uploadFileResponse.setFailed(true);
					bus.post(uploadFileResponse);
				}
			}
		});
	}

	/**
	 * The step that resumeUploadFile re-enters; set just before each step's request is sent.
	 */
	enum Stage {
		QUERYUPLOADURL, QUERYUPLOADPHOTO, UPLOADPTOTO, STARTUPLOADFILE
	}

	/**
	 * Sets the flag first so callbacks still in flight post nothing more, then posts a pause or
	 * failure event with the error code and message cleared, and cancels the proxy's requests.
	 */
	public void stopUploadFile(boolean isFailed) {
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
	 * Reports the proxy's cancel state, not the isCancled field.
	 */
	public boolean isCancled() {
		return proxy.isCanaled();
	}

	/**
	 * Clears the flag and repeats the request of the recorded stage with the saved url, params or
	 * item.
	 */
	public void resumeUploadFile() {
		isCancled = false;
		if (stage == Stage.QUERYUPLOADURL) {
			queryUploadUrl(queryUrl, uploadFileItem.getFilePath());
		} else if (stage == Stage.UPLOADPTOTO) {
			startUploadPhoto(uploadFileItem);
		} else if (stage == Stage.STARTUPLOADFILE) {
			startUploadFile(startUrl, startParams);
		} else { // restart
			uploadPhoto(uploadFileItem);
		}
	}

}
