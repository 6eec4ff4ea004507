package com.letv.android.client.upgrade.core.service.task;

import android.content.Context;

import com.letv.android.client.upgrade.bean.DownloadInfo;
import com.letv.android.client.upgrade.bean.PartInfo;
import com.letv.android.client.upgrade.utils.LetvUtil;
import com.letv.component.utils.DebugLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This is the runnable responsible of dowloading a part of a file. It is
 * launched in its own thread for each part of the file to download, and
 * retries until the part is downloaded or cancelled.
 * 
 */
public class FilePartDownloader implements Runnable {
	private static final String TAG = "FilePartDownloader";
	/**
	 * The part to download
	 */
	public PartInfo info;

	public DownloadInfo downloadInfo;
	/**
	 * The url to download
	 */
	private URL url;

	/**
	 * The file to save to
	 */
	private File file;

	private Context context;

	/**
	 * Create a part downloader with {@link PartInfo} and {@link URL}
	 * 
	 * @param info
	 *            The information about this part
	 * @param downloadInfo
	 *            The information about the whole download
	 * @param url
	 *            The url to download
	 * @param file
	 *            The file to save to
	 * @param mContext
	 *            The application context
	 */
	public FilePartDownloader(PartInfo info, DownloadInfo downloadInfo, URL url, File file, Context mContext) {
		super();
		this.info = info;
		this.downloadInfo = downloadInfo;
		this.url = url;
		this.file = file;
		this.context = mContext;
	}

	/**
	 * Downloads the byte range of this part into the file, retrying after
	 * errors until the part is finished or info.cancelled is set.
	 */

	
	public void run() {
		boolean finish = false;
		HttpURLConnection con = null;
		InputStream is = null;
		RandomAccessFile raf = null;
		// Every failure is retried immediately with no delay. Only completion or info.cancelled
		// ends the loop.
		while (!finish) {
			if (info.cancelled) {
				break;
			}
			try {
				// Resume offset. Example: firstByte 333 with 100 bytes already downloaded requests
				// from byte 433.
				long started = info.firstByte + info.downloaded;
				

				/*
				 * This is the important part one the downlaod can restart from.
				 * We always associate local disk position with position in the
				 * distant file on the server by settings the seek of the RAF
				 * object with the position downloaded by this part
				 */
				DebugLog.log(TAG,
						(Thread.currentThread().getId() +">info.firstByte:")
								+ info.firstByte+",info.downloaded:"+info.downloaded+",info.lastByte:"+info.lastByte+"---"
								+ info.rowId
								+ "___________________"
								+ file.getName()
								+ "--"
								+ info.rowId);
				DebugLog.log(TAG, (Thread.currentThread().getId()+">info.started:")
						+ ((info.firstByte + info.downloaded)) + "---" + info.rowId
						+ "_____________" + file.getName() + "--" + info.rowId);
				raf = new RandomAccessFile(file, "rw");
				// Each part writes only at its own offsets in the shared file. RandomAccessFile
				// extends the file as needed, so parts may finish in any order.
				raf.seek(info.firstByte + info.downloaded);
				DebugLog.log(TAG, (Thread.currentThread().getId()+">raf.getFilePointer after seek:")
						+ raf.getFilePointer() + "---" + info.rowId
						+ "_____________" + file.getName() + "--" + info.rowId);

				/*
				 * Nothing left to download for this part
				 */
				if (started > info.lastByte) {
					break;
				}

				/*
				 * Now open the URLConnection with the good Http header to only
				 * downlaod from started byte until lastByte, usefull when
				 * resuming
				 */
				con = (HttpURLConnection) LetvUtil.initConnection(url,context);
				con.setConnectTimeout(10000);
				con.setReadTimeout(10000);
				con.setRequestProperty("User-Agent", FileDownloader.userAgent);

				// The range is inclusive on both ends, matching lastByte from makeParts.
				con.setRequestProperty("Range","bytes=" + started + "-" + info.lastByte);

				con.connect();
				is = con.getInputStream();

				byte[] buf = new byte[1024];
				int len = 0;
				// The first pass writes zero bytes. Each chunk is written and counted before the
				// next read, and cancellation is checked once per chunk of up to 1024 bytes.
				while (len != -1 && !info.cancelled) {
					raf.write(buf, 0, len);
					// Counting per written chunk means a retry resumes exactly after the last
					// bytes put on disk.
					info.downloaded += len;
					downloadInfo.incrementBytes(len);
					len = is.read(buf);
				}
				is.close();
				raf.close();
				con.disconnect();

				/*
				 * Download has finished or was cancelled
				 */
				if (!info.cancelled) {
					finish = true;

				}
			} catch (Exception e) {
				// Any exception closes the stream, connection and file and then retries from the
				// current offset, unless the part was cancelled.
				try {
					if (raf != null) {
						DebugLog.log(TAG, (Thread.currentThread().getId()+">info.started in Exception:")
								+ (info.firstByte + info.downloaded) + "---"
								+ info.rowId + "__________" + file.getName()
								+ "--" + info.rowId);
						DebugLog.log(TAG, (Thread.currentThread().getId()+">raf.getFilePointer in Exception:")
								+ raf.getFilePointer() + "---" + info.rowId
								+ "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014"
								+ file.getName() + "--" + info.rowId);
					}

					if (is != null) {
						is.close();
					}
					if (con != null) {
						con.disconnect();
					}
					if (raf != null) {
						raf.close();
					}
				} catch (Exception e2) {
					DebugLog.log(TAG,
							"FilePartDownload Close Exception:" + e2);
					DebugLog.log(TAG,
							"FilePartDownload Close Exception:" + ((e2 != null) ? e2.getMessage() : "null")
									+ "____________" + file.getName() + "--"
									+ info.rowId);
					if (e != null
							&& DebugLog.isDebug())
						e2.printStackTrace();
				}
				DebugLog.log(TAG, "FilePartDownload Exception:" + e);
				DebugLog.log(TAG, (Thread.currentThread().getId()+">FilePartDownload Exception:")
						+ e.getClass().getSimpleName() + "---" + info.rowId
						+ "____________" + file.getName() + "--" + info.rowId);
				if (e != null && DebugLog.isDebug())
					e.printStackTrace();
				// Without this check, a cancel during a failing attempt would only be seen at the
				// top of the next pass.
				if (info.cancelled) {
					break;
				}
			}// end of catch
		}// end of while(!finish)

		DebugLog.log(
				TAG,
				(Thread.currentThread().getId()+">FilePartDownloader:info.cancelled:")
						+ info.cancelled + ",finish:" + finish
						+ "_____________" + file.getName() + "--" + info.rowId);
		if (info.cancelled) {

			DebugLog.log(TAG, ("Thread #" + Thread.currentThread().getId() + ">info.firstByte:")
					+ info.firstByte+",info.downloaded:"+info.downloaded+",info.lastByte:"+info.lastByte+" info.cancelled __________"
					+ file.getName() + "--" + info.rowId);
		} else {
			DebugLog.log(TAG, ("Thread #" + Thread.currentThread().getId() + ">info.firstByte:")
					+ info.firstByte+",info.downloaded:"+info.downloaded+",info.lastByte:"+info.lastByte+" successfully_________"
					+ file.getName() + "--" + info.rowId);
		}



	}
}
