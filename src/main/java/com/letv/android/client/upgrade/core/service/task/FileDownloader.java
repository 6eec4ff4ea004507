package com.letv.android.client.upgrade.core.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.Formatter;

import com.letv.android.client.upgrade.bean.DownloadInfo;
import com.letv.android.client.upgrade.bean.PartInfo;
import com.letv.android.client.upgrade.core.service.DownloadManager;
import com.letv.android.client.upgrade.utils.LetvUtil;
import com.letv.component.utils.DebugLog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * This is the class responsible for downloading an entire file. It manage the
 * spawn of {@link FilePartDownloader} threads, one for each {@link PartInfo} of
 * which the {@link DownloadInfo#parts} attribute is composed (if no parts are
 * present, they are created through the {@link DownloadManager}). This class
 * extends AsyncTask for using the cancellation mechanism of that class. The
 * parameters for the task execute are not used.
 * 
 */
	public class FileDownloader extends AsyncTask<Void, Void, DownloadInfo> {
		private static final String ERROR_URL = "error_url";
	private static final String TAG = "FileDownloader";
	/**
	 * The status string
	 */
	public String status;
	/**
	 * Download info
	 */
	private DownloadInfo info;
	/**
	 * Application Context
	 */
	private Context mContext;
	/**
	 * Flag indicating that the download is pending
	 */
	boolean isStartPending = true;

	/**
	 * The download part array
	 */
	public FilePartDownloader[] parts;

	/**
	 * {@link Thread} array running the part downloads
	 */
	private Thread[] threads;

	/**
	 * The User Agent that we send to servers
	 */
	public static String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.2.3) Gecko/20100401";

	/**
	 * Flag that indicate cancellation status
	 */
	boolean isCancelled = false;

	/**
	 * The path where resides the downloaded file
	 */
	private String path;

	/**
	 * Time of the last periodic save of the download info
	 */
	private long bTime = System.currentTimeMillis();

	/**
	 * A {@link FileDownloader} constructor with the context for the Android app
	 * and a {@link DownloadInfo} object which contain all the preferences for
	 * the download.
	 * 
	 * @param info
	 *            A {@link DownloadInfo} object which contain all the preferences for
	 *            the download
	 * @param context
	 *            The application context
	 */
	public FileDownloader(DownloadInfo info, Context context) {
		super();

		this.info = info;
		this.mContext = context;
		this.status = "Starting...";
	}

	/**
	 * Overridden method of the AsyncTask class
	 */
	@Override
	protected void onPreExecute() {
		   DebugLog.log(TAG, "onPre");
	}

	/**
	 * Use to report the current status of the download process to the
	 * listener. Every five seconds the download info is saved. Note : the
	 * status {@link #ERROR_URL} removes the download from the
	 * {@link DownloadManager}.
	 * 
	 * @param str
	 *            A String description
	 * @return true if the process has been stopped, errored or cancelled,
	 *         false otherwise
	 * 
	 */
	private boolean setStatus(String str) {
		// Saves are throttled to at most one every 5000 ms. bTime starts at construction, so no
		// periodic save happens in the first five seconds.
		if ((System.currentTimeMillis() - bTime) > 5000) {
			bTime = System.currentTimeMillis();
			DownloadManager.getInstance(mContext).saveDownloadInfo(info);
		}
		// The match ignores case, so the literal "error_url" passed from onPostExecute also
		// removes the download.
		if (ERROR_URL.equalsIgnoreCase(str)) {
			DownloadManager.getInstance(mContext).removeDownload(info.id);
		}
		DebugLog.log(TAG,
				"---------------->> setStatus str=" + str);
		// The listener is created lazily. The second check covers newListener returning null, in
		// which case no callback is made but the return value still reports the state.
		if (info.listener == null) {
			info.listener = DownloadManager.getInstance(mContext)
					.newListener();
		}
		if (info.listener != null) {
				// A value of -1 means unknown. It is reported to the listener as 0.
				if (info.downloaded == -1) {
					info.downloaded = 0;
				}
				if (info.total == -1) {
					info.total = 0;
				}
					if (info.state == DownloadInfo.DownloadState.FINISHED) {
						info.listener.finishDownload(info);
						DebugLog.log(TAG,
								"下载完毕"+info.downloaded+"文件大小"+info.total);
					}
					if (info.state == DownloadInfo.DownloadState.STARTED) {
						// Adjacent parts share their boundary byte (see makeParts), so the summed
						// count can exceed total. It is clamped before reporting progress.
						if(info.downloaded>info.total){
							DebugLog.log(TAG,
							"大于总大小"+info.downloaded+"___"+info.total);
							info.downloaded = info.total;
							DebugLog.log(TAG, "已下载大于总大小");
						}
						info.listener.updateProgress(info);
					}
					if (info.state == DownloadInfo.DownloadState.STOPPED) {
						info.listener.stopDownload(info, isStartPending);
					}
					if (info.state == DownloadInfo.DownloadState.ERROR) {
						info.listener.errorDownload(info, isStartPending);
					}
		}
		// A true result tells every caller to abort. STOPPED and ERROR are set by doCancelled and
		// errorCancel from another thread.
		return (info.state == DownloadInfo.DownloadState.STOPPED) || (info.state == DownloadInfo.DownloadState.ERROR) || isCancelled();
	}

	/**
	 * Split the file to download in several {@link PartInfo}. If the parts
	 * don't exist yet they are created through the {@link DownloadManager},
	 * otherwise nothing is done.
	 */
	private void makeParts() {
		if (info.parts == null) {
			info.parts = new PartInfo[info.threads];
			// lastByte is inclusive, as in an HTTP Range. Example: total 1000 with 3 threads gives
			// 333 per thread and parts [0-333], [333-666], [666-999]. The last part always ends at
			// total - 1. info.threads must be positive.
			long bytesPerThread = info.total / info.threads;
			long firstByte = 0, lastByte = 0;
			for (int i = 0; i < info.threads; i++) {
				lastByte = firstByte + bytesPerThread;
				if (i == (info.threads - 1)) {
					lastByte = info.total - 1;
				}
				info.parts[i] = DownloadManager.getInstance(mContext)
						.newDownloadPart(info, firstByte, lastByte);
				// The next part starts at this part's lastByte, not lastByte + 1.
				firstByte = lastByte;
			}
		} // if parts already exist just do nothing
	}

	/**
	 * Compute the content length by doing successive connections to the
	 * distant server, retrying until it succeeds or the task is cancelled. The
	 * length is read from the content-length header of the response.
	 * 
	 * @param strUrl
	 *            The string url of the remote file to download
	 * @return The length reported by the server, 0 if the url is malformed
	 *         or the task has been cancelled
	 * @see URLConnection
	 * 
	 */
	private long getContentLength(String strUrl) {
		long contentLength = 0L;
		URL url;
		try {
			url = new URL(strUrl);
			// A failed connection is retried immediately with no delay. The loop only ends on
			// success, on cancellation, or when setStatus reports stop or error.
			while (!isCancelled) {
				try {
					if (setStatus("Connecting to " + url.getHost())) { // abort
						// if
						// canceled
						return contentLength;
					}
					URLConnection con = LetvUtil
							.initConnection(url, mContext);
					con.setConnectTimeout(10000);
					con.setReadTimeout(10000);
					con.setRequestProperty("User-Agent", userAgent);
					con.connect();
					contentLength = con.getContentLength();
					break;
				} catch (IOException e) {
					DebugLog.log(TAG,
							"Could not open connection:" + e);
					setStatus("Could not connect. Retrying...");
					if (isCancelled) {
						break;
					}
				}
			}
		} catch (MalformedURLException e) {
		}
		return contentLength;
	}

	/**
	 * Main method overridden from AsyncTask. When this method is executed (with
	 * execute) an android new thread is created to proceed the work. This new
	 * thread will then spawn parts threads for file parts.
	 * 
	 * @param arg0
	 *            An array of Void
	 * @return The {@link DownloadInfo} object when the task is done, null on
	 *         error.
	 * @see AsyncTask#doInBackground(Object...)
	 */
	@Override
	protected DownloadInfo doInBackground(Void... arg0) {
		DebugLog.log(TAG, "doInBackground");
		// If there, this is probably an auto download, so we can skip the rest
		// of the function
		if (info.state == DownloadInfo.DownloadState.FINISHED) {
			return info;
		}

		DebugLog.log(TAG, "notifyProgress");
		info.state = DownloadInfo.DownloadState.STARTED;
		isCancelled = false;
		// When external storage is not mounted, the file goes to the app-private "updata"
		// directory instead of info.fileDir.
		if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
	 	             ) {
			// save to system disk
			path = mContext.getDir("updata",
					Context.MODE_WORLD_READABLE).getPath();
		} else {
			path = this.info.fileDir;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dest = new File(path, this.info.fileName);

		/*
		 * Resume downlad detection Here we detect a pause state if info.parts
		 * exists, this means that a pause state occurs.
		 */
		if (info.parts != null) {
			/*
			 * Resume Download We just update our parts to say they are not
			 * cancelled anymore
			 */
			for (int i = 0; i < info.parts.length; i++) {
				// Existing parts mean a resume. The size lookup and range probe are skipped, and
				// total comes from the saved info.
				info.parts[i].cancelled = false;
			}
		} else {
			/* Run a HTTP request to get the file size */
			if (setStatus("Getting file size...")) {
				/*
				 * When setStatus return an error or cancel state it means that
				 * the process is ended thus we can leave
				 */
				DebugLog.log(TAG,"----------info.parts---------");
				return info;
			}
			info.total = getContentLength(info.url);
			DebugLog.log(TAG, "info.total  ==  "+info.total);
			/*
			 * Check if everyting went fine while computing file size
			 */
			if (info.total == -1 || info.total == 0) {
				DebugLog.log(TAG,
						"File size not returned by server");
				return null;
			}
			/*
			 * Check if the file support multipart downloading
			 */
			if (setStatus("Checking multi-part support...")) {
				return info;
			}
			try {
				URL url = new URL(info.url);
				URLConnection con;
				con = LetvUtil.initConnection(url, mContext);
				con.setConnectTimeout(10 * 1000);
				con.setReadTimeout(10 * 1000);

				// The probe asks for the first 128 bytes. A server honouring Range answers with
				// exactly 128, while a full-body answer fails the check. An IOException from the
				// probe is ignored and the download continues.
				con.setRequestProperty("Range","bytes=0-127");

				con.connect();
				/* If we have an invalid not 128 length content */
				if (con.getContentLength() != 128) {
					DebugLog.log(
							TAG,
							"Multi-part downloads not supported by server");
					return null;
				}
			} catch (IOException e) {
			}
			
			DebugLog.log(TAG, "File<" + info.fileName
							+ "> is " + Formatter.formatFileSize(mContext, info.total) + " bytes");

			if (setStatus("Creating " + info.fileName + "...")) {
				return info;
			}
		}

		if (setStatus("Spawning threads...")) {
			DebugLog.log(TAG,"----------Spawning threads-------");
			return info;
		}

		// Here most of fatal connection failure have been done
		// Set the mode at just this moment in order to say at the user that
		// parts are created
		if (info.state == DownloadInfo.DownloadState.TOSTART
				|| info.state == DownloadInfo.DownloadState.STARTED) {
			info.state = DownloadInfo.DownloadState.STARTED;
			info.lastStarted = System.currentTimeMillis();
		}
		makeParts();
		DebugLog.log(TAG, info.fileName + "-makeParts:"
				+ (info.parts == null ? "info.parts==null" : info.parts.length));
		URL url = null;
		// Parse the download url
		try {
			url = new URL(info.url);
		} catch (MalformedURLException e) {
			return null;
		}

		// Create the threads with respect of part status
		parts = new FilePartDownloader[info.parts.length];
		threads = new Thread[info.parts.length];
		for (int i = 0; i < info.parts.length; i++) {
			parts[i] = new FilePartDownloader(info.parts[i], info, url, dest, mContext);
			threads[i] = new Thread(parts[i]);
			// Priority 3 is below Thread.NORM_PRIORITY (5).
			threads[i].setPriority(3);
			threads[i].start();
		}

		/*
		 * Poll the parts until the whole file is downloaded or the download
		 * is finished or stopped. The listener is notified every two seconds.
		 */
		long last_notification_time = System.currentTimeMillis();
		// This loop polls without sleeping. ERROR is not in the condition. It is caught by the
		// setStatus call, which runs at most every two seconds.
		while (info.downloaded < info.total
				&& (info.state != DownloadInfo.DownloadState.FINISHED)
				&& (info.state != DownloadInfo.DownloadState.STOPPED)) {
			int spd = 0;
			// Compute the total downloaded from all the parts
			for (int i = 0; i < info.threads; i++) {
				if (parts[i] != null) {

					spd += parts[i].info.downloaded;
				}
			}

			// If every part still reports 0, the previous total is kept rather than reset.
			if (spd > 0) {
				info.downloaded = spd;
			}

			if ((System.currentTimeMillis() - last_notification_time) > 2000) {
				last_notification_time = System.currentTimeMillis();
				StringBuffer sb = new StringBuffer();
				sb.append(info.downloaded).append("/").append(info.total)
						.append("-").append(info.rowId);
				if (setStatus(sb.toString())) {
					return info;
				}
			}
		}

		/*
		 * Mark a running download as finished and account its elapsed time
		 */
		if (info.state == DownloadInfo.DownloadState.STARTED) {
			// Elapsed time accumulates across resumes. lastStarted is zeroed so getTotalTime adds
			// nothing more.
			info.elapsedTime += System.currentTimeMillis()
					- info.lastStarted;
			info.lastStarted = 0;
			info.state = DownloadInfo.DownloadState.FINISHED;
		}
		
		/*
		 * Notify the listener when the task is cancelled or still pending
		 */
		if (isCancelled() || isStartPending) {
			setStatus("Canceled");
		}

		return info;
	}

	@Override
	protected void onProgressUpdate(Void... progress) {

	}

	/**
	 * Called when the download is finished. The work here is to set the
	 * correct final state and notify the listener.
	 */
	@Override
	protected void onPostExecute(DownloadInfo result) {
		if (result == null) {
			DebugLog.log(TAG, "File " + info.fileName
					+ " download error");
			stopPartDownload();
			info.state = DownloadInfo.DownloadState.ERROR;
			this.setStatus("error_url");
		} else if ((info.downloaded >= info.total) && (info.total > 0)) {
			DebugLog.log(TAG, "File " + info.fileName + "<"
					+ Formatter.formatFileSize(mContext, info.total) + "> download finished in "
					+ getFormattedDuration());
			stopPartDownload();
			info.state = DownloadInfo.DownloadState.FINISHED;
		} else {
			DebugLog.log(TAG, "File " + info.fileName
					+ " download cancelled");
			stopPartDownload();
			info.state = DownloadInfo.DownloadState.STOPPED;
			this.setStatus("Canceled");
		}
	}
	
	private void stopPartDownload() {
		DebugLog.log(TAG, "stopPartDownload");
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				if (parts[i] != null) {
					DebugLog.log(TAG,
							"onCancelled thread #" + parts[i].info.rowId);
					// Part threads check this flag between reads, so each stops after its current
					// read returns.
					parts[i].info.cancelled = true;
				}
			}
		}
	}

	/**
	 * Cancel the progress of the download. It set the cancelled value to true
	 * (prevent thread to restart) and set the state to ERROR.
	 * This method save automatically the state of the {@link FileDownloader#info}
	 * through the {@link DownloadManager}.
	 * 
	 */
	public void errorCancel() {
		isStartPending = false;
		stopPartDownload();
		isCancelled = true;
		DebugLog.log(TAG, "errorCancel:"
				+ info.fileName + "--" + info.state.toString());
		info.state = DownloadInfo.DownloadState.ERROR;

		DownloadManager.getInstance(mContext).saveDownloadInfo(info);
		// cancel(false) does not interrupt the worker thread. The loops stop through isCancelled
		// and the part flags set above.
		this.cancel(false);
	}

	/**
	 * Cancel the progress of the download. It set the cancelled value to true
	 * (prevent thread to restart) and set the state to STOPPED.
	 * 
	 */
	public void doCancelled(boolean isStartPending) {
		DebugLog.log(TAG, "doCancelled in FileDownloader");
		// This value is passed to the listener's stopDownload and errorDownload.
		this.isStartPending = isStartPending;
		stopPartDownload();
		isCancelled = true;
		info.state = DownloadInfo.DownloadState.STOPPED;

		this.cancel(false);
	}

	/**
	 * Called when download has been cancelled. Stores the elapsed time and
	 * saves the download info.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		DebugLog.log(TAG, "File " + info.id + "--"
				+ info.fileName + " download cancelled");

		info.elapsedTime = getTotalTime();
		DownloadManager.getInstance(mContext).saveDownloadInfo(info);
	}

	/*
	 * Static method for formatting the download duration
	 */
	private static String formatDuration(long duration) {
		// Example: 90000 ms gives "1.5mins" and 45000 ms gives "45.0s". Formatting uses the
		// default locale.
		if (duration > (60000)) {
			double mins = duration / (60000.0);
			return String.format("%.1fmins", mins);
		} else {
			double secs = duration / 1000.0;
			return String.format("%.1fs", secs);
		}
	}

	/*
	 * Non static utility variable / methods for getting the speed
	 */
	private long getTotalTime() {
		long totalTime = info.elapsedTime;
		if (info.state == DownloadInfo.DownloadState.STARTED) {
			// The running segment is added only while STARTED. Otherwise elapsedTime alone is the
			// total.
			long dur = System.currentTimeMillis() - info.lastStarted;
			totalTime += dur;
		}
		return totalTime;
	}

	public String getFormattedDuration() {
		return formatDuration(getTotalTime());
	}

	public String getFormattedSpeed() {
		String speed = "";
		long now = System.currentTimeMillis();

		// lastStarted is 0 after finishing. In that case the speed is computed from the
		// accumulated time.
		if (info.lastStarted >= now) {
			// No time elapsed yet, the speed stays empty
		} else {
			double downloadTimeSeconds = getTotalTime() / 1000.0;
			long downloadSpeed = (long) (info.downloaded / downloadTimeSeconds);
			speed = "@ " + Formatter.formatFileSize(mContext, downloadSpeed) + "/s";
		}
		return speed;
	}

	public void createEmptyFile(File outputFile, long fileSize)
			throws IOException {
	}
}
