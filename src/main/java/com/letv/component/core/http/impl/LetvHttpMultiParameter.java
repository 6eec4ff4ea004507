/*
 * Builds a multipart/form-data body in memory for a request with text fields and one image file.
 * encodeUrl writes each Bundle entry as a text part, holds back the "pic" entry, then appends a
 * file part read from that path and the closing boundary. getHttpBodyBytes returns the collected
 * bytes, so encodeUrl must run first; before that it returns null.
 */
package com.letv.component.core.http.impl;

import android.os.Bundle;

import com.letv.component.utils.DebugLog;
import com.letv.component.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class LetvHttpMultiParameter extends LetvHttpParameter {
	private ByteArrayOutputStream outStream;

	public Bundle params;

	public LetvHttpMultiParameter(String domain, String baseUrl, Bundle params,
			int type) {
		super(domain, baseUrl, params, type);
		this.params = params;
	}

	@Override
	public byte[] getHttpBodyBytes() {
		return outStream != null ? outStream.toByteArray() : null;
	}

	@Override
	public StringBuilder encodeUrl() {

		StringBuilder sb = new StringBuilder(10);
		// Each call starts a new buffer, so a second call rebuilds the body rather than appending
		// to it.
		outStream = new ByteArrayOutputStream(50 * 1024);
		if (params != null) {

			String picPath = "";

			for (String key : params.keySet()) {
				sb.setLength(0);
				// The "pic" key, matched in any case, holds a file path rather than a field value;
				// only the last such key seen is kept.
				if ("pic".equalsIgnoreCase(key)) {

					picPath = params.getString(key);
					continue;
				}

				sb.append("--").append("7cd4a6d158c").append("\r\n");
				sb.append("content-disposition: form-data; name=\"")
						.append(key).append("\"\r\n\r\n");
				sb.append(params.getString(key)).append("\r\n");

				// getBytes uses the platform default charset.
				byte[] res = sb.toString().getBytes();

				try {
					outStream.write(res);
				} catch (IOException e) {
					e.printStackTrace();
					DebugLog.log("multi", e.getMessage().toString());
				}

			}

			sb.setLength(0);
			sb.append("--").append("7cd4a6d158c").append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"")
					.append("pic").append("\"; filename=")
					.append("\"").append("news_image.jpg").append("\"")
					.append("\r\n");

			String filetype = "image/*";

			sb.append("Content-Type: ").append(filetype).append("\r\n\r\n");

			byte[] res = sb.toString().getBytes();

			try {
				outStream.write(res);

				File file = new File(picPath);
				DebugLog.log("File length--", file.length() + "");

				// If the file does not exist, the part header and closing boundary are still
				// written, with empty content.
				if (file.exists()) {
					outStream.write(FileUtils.getBytesFromFile(file));
				}

				outStream.write("\r\n".getBytes());
				outStream.write(("\r\n--" + "7cd4a6d158c" + "--")
						.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
				DebugLog.log("multi", e.getMessage().toString());
			}

		}
		// The returned builder holds only the file-part header text; the body itself is in
		// outStream.
		return sb;
	}

}
