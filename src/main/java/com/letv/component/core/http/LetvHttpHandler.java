/*
 * Sends one GET or POST over HttpURLConnection and returns the response body as text. Both methods
 * set up the connection the same way (optional proxy, gzip header, caller headers, cookie,
 * timeouts) and read the body through read. A 302 is followed by calling the same method again
 * with the resolved Location, while mRedirectCount stays below the limit set by setRedirectCount.
 * mRedirectCount is only ever incremented, so all redirects followed by one instance count against
 * that one limit. Any other non-200 status ends in an IOException, and the headers of the last 200
 * response are kept for getResponseHeader.
 */
package com.letv.component.core.http;

import com.letv.component.core.http.impl.LetvHttpBaseParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * http通讯框架的请求类
 */
public class LetvHttpHandler {

	/**
	 * Counts the redirects this instance has followed, and is checked against mRedirectTotalCount
	 * before each 302 is followed.
	 */
	private int mRedirectCount;
	/**
	 * Stays 0 until setRedirectCount is called, and in that case every 302 falls to the error
	 * branch.
	 */
	private int mRedirectTotalCount;
	/**
	 * Set only after a 200 body has been read, so a failed request leaves the previous value in
	 * place.
	 */
	private Map<String, List<String>> mResponseHeader;

	/**
	 * 执行GET请求
	 * 
	 * @param connectTimeOut
	 *            连接超时时间
	 * @throws IOException
	 */
	public String doGet(String httpUrl, Proxy proxy, int readTimeOut,
			int connectTimeOut, boolean isGzip,
			HashMap<String, String> header, String cookie) throws IOException {
		HttpURLConnection httpUrlConn = null;
		InputStream inputStream = null;
		String response = null;
		try {
			LetvHttpLog.Log("GET  " + httpUrl);

			// 根据URL生成HttpURLConnection
			URL url = new URL(httpUrl);

			// A null proxy means openConnection() with the default proxy selection.
			if (proxy != null) {
				httpUrlConn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpUrlConn = (HttpURLConnection) url.openConnection();
			}

			// 允许接收GZip协议
			if (isGzip) {
				// This only asks the server for gzip; the decision to decompress below follows the
				// server's Content-Encoding reply, not isGzip.
				httpUrlConn.addRequestProperty(HEADER_ACCEPT_ENCODING,
						ENCODING_GZIP);
			}

			// 设置请求头
			setHeader(httpUrlConn, header);

			// 设置Cookie
			setCookie(httpUrlConn, cookie);

			// 设置GET请求方式
			httpUrlConn.setRequestMethod("GET");

			// 设置超时时间
			httpUrlConn.setReadTimeout(readTimeOut);
			httpUrlConn.setConnectTimeout(connectTimeOut);

			// 连接
			httpUrlConn.connect();

			// getResponseCode sends the request and reads the status line; timeouts surface here
			// as IOException.
			int responseCode = httpUrlConn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 取得输入流
				inputStream = httpUrlConn.getInputStream();

				// contains is used, so a header such as "x-gzip" also triggers decompression.
				if (httpUrlConn.getHeaderField(HEADER_CONTENT_ENCODING) != null
						&& httpUrlConn.getHeaderField(HEADER_CONTENT_ENCODING).contains(
								ENCODING_GZIP)) {
					// GZip解压
					inputStream = new GZIPInputStream(inputStream);
				}
			} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					&& mRedirectCount < mRedirectTotalCount) {
				mRedirectCount++;
				String nextTarget = new URL(httpUrlConn.getURL(),
						httpUrlConn.getHeaderField("Location")).toString();
				// The nested call closes its own connection; this frame's connection is
				// disconnected by its finally block after the return.
				response = doGet(nextTarget, proxy, readTimeOut, connectTimeOut,
						isGzip, header, cookie);
				return response;
			} else {

				// The error body is read only so it can be logged. getErrorStream may return null,
				// and read then returns null.
				if (LetvHttpConstant.isDebug) {
					inputStream = httpUrlConn.getErrorStream();

					LetvHttpLog.Err(read(inputStream));
				}

				throw new IOException("responseCode is not 200");
			}

			response = read(inputStream);

			LetvHttpLog.Log(response);

			mResponseHeader = httpUrlConn.getHeaderFields();

		} finally {
			if (httpUrlConn != null) {
				// 断开连接
				httpUrlConn.disconnect();
			}
			// 关闭输入流
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

	/**
	 * 执行Post请求
	 * 
	 * @throws IOException
	 */
	public String doPost(String httpUrl, String sendData, Proxy proxy,
			int readTimeOut, int connectTimeOut, boolean isGzip,
			HashMap<String, String> header, String cookie,
			LetvHttpBaseParameter param) throws IOException {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		String response = null;
		try {
			// 根据URL生成HttpURLConnection
			URL url = new URL(httpUrl);

			if (proxy != null) {
				conn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			// 允许接收GZip协议
			if (isGzip) {
				conn.addRequestProperty(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
			}

			// 设置请求头
			setHeader(conn, header);

			// 设置Cookie
			setCookie(conn, cookie);

			// 设置Post请求方式
			conn.setRequestMethod("POST");

			// 设置超时时间
			conn.setReadTimeout(readTimeOut);
			conn.setConnectTimeout(connectTimeOut);

			// 设置请求数据
			conn.setDoOutput(true);

			// 连接
			conn.connect();

			// The data is shown as a query string only in the log; it is sent in the request body
			// below.
			LetvHttpLog.Log("POST  " + httpUrl + "?" + sendData);

			// 写入数据

			OutputStream outputStream;

			if (isGzip) {
				// With isGzip the request body is compressed too, not only the accepted response.
				outputStream = new GZIPOutputStream(conn.getOutputStream());
			} else {
				outputStream = conn.getOutputStream();
			}

			// Raw body bytes from param take precedence over sendData. param must be non-null
			// here, and sendData is encoded with the platform default charset.
			if (param.getHttpBodyBytes() != null) {
				// 写入请求体数据
				outputStream.write(param.getHttpBodyBytes());
			} else {
				outputStream.write(sendData.getBytes());
			}
			// Closing finishes the gzip trailer and flushes the body, and it must happen before
			// getResponseCode reads the reply.
			outputStream.close();

			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 取得输入流

				inputStream = conn.getInputStream();

				if (conn.getHeaderField(HEADER_CONTENT_ENCODING) != null
						&& conn.getHeaderField(HEADER_CONTENT_ENCODING).contains(
								ENCODING_GZIP)) {
					// GZip解压
					inputStream = new GZIPInputStream(inputStream);
				}
			} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					&& mRedirectCount < mRedirectTotalCount) {
				mRedirectCount++;
				String newTarget = new URL(conn.getURL(),
						conn.getHeaderField("Location")).toString();
				response = doPost(newTarget, sendData, proxy, readTimeOut,
						connectTimeOut, isGzip, header, cookie, param);
				return response;
			} else {

				if (LetvHttpConstant.isDebug) {
					inputStream = conn.getErrorStream();

					LetvHttpLog.Err(read(inputStream));
				}

				throw new IOException("responseCode is not 200");
			}

			response = read(inputStream);

			LetvHttpLog.Log(response);

			mResponseHeader = conn.getHeaderFields();

		} finally {
			if (conn != null) {
				// 断开连接
				conn.disconnect();
			}
			// 关闭输入流
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
	private static final String ENCODING_GZIP = "gzip";

	/**
	 * Decodes with the platform default charset in chunks of 100 chars; a null stream gives null,
	 * not an empty string.
	 */
	private static String read(InputStream in) throws IOException {
		String s = null;
		if (in != null) {

			InputStreamReader reader = null;
			char[] buff = new char[100];
			int buffLength = -1;

			try {
				StringBuilder sb = new StringBuilder();
				reader = new InputStreamReader(in);
				while ((buffLength = reader.read(buff)) != -1) {
					sb.append(buff, 0, buffLength);
				}
				s = sb.toString();
			} finally {
				if (reader != null) {
					reader.close();
				}
				reader = null;
				buff = null;
			}
		}
		return s;
	}

	public Map<String, List<String>> getResponseHeader() {
		return mResponseHeader;
	}

	/**
	 * addRequestProperty appends, so a key that is already set, such as Accept-Encoding, gets a
	 * second value instead of being replaced.
	 */
	private void setHeader(HttpURLConnection connection,
			HashMap<String, String> header) {
		if (header != null) {
			for (Map.Entry<String, String> entry : header.entrySet()) {
				connection.addRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	private void setCookie(HttpURLConnection connection, String cookie) {
		if (cookie != null) {
			// setCookie runs after setHeader, so this replaces any Cookie entry passed in header.
			connection.setRequestProperty("Cookie", cookie);
		}
	}
	
	/**
	 * Sets the limit, not the count already used; call it before doGet or doPost to let any
	 * redirect be followed.
	 */
	public void setRedirectCount(int count) {
		mRedirectTotalCount = count;
	}
	
}
