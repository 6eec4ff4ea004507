/*
 * Three static HTTP helpers: a GET that returns the response body, a POST that sends an in-memory
 * byte array, and a POST that streams one numbered chunk of a local file while reporting progress
 * through UploadedData. Each one returns the response lines joined without separators, or null
 * when the request fails inside its try block; an empty url throws NullPointerException. The POST
 * helpers add chip, fstart and fstop parameters, each starting with '&', so the url must already
 * carry a query string.
 */
package com.letv.cloud.disk.upload.tool;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpOpt 
{
	/**
	 * Progress callback; doPOSTReal passes the number of bytes sent so far for the current chunk,
	 * not for the whole file.
	 */
	public interface UploadedData
	{
		public void uploadedData(long uploaded);
	}
	
	/**
	 * Connect and read timeouts come from Configuration in milliseconds; any failure while
	 * connecting or reading is logged and becomes a null return.
	 */
	public static String doGet(String url)throws NullPointerException, IOException
	{
		if(url == null || url.equals(""))
		{
			throw new NullPointerException("url is not set");
		}

		StringBuilder urlStr = new StringBuilder();
		 InputStream is = null;
	     BufferedReader br = null;
	     HttpURLConnection conn = null;
	     
		try 
		{
			 URL uri = new URL(url);
				  conn = (HttpURLConnection)uri.openConnection();
				  conn.setRequestMethod("GET");
				  conn.setRequestProperty("User-Agent", "Android "+ Tools.getStatisticsAPPVersion(DiskApplication.getInstance()));
				  conn.setConnectTimeout(Configuration.CONNECTTIMEOUT);
				  conn.setReadTimeout(Configuration.RESPONSETIMEOUT);
				  conn.connect();
				  is = conn.getInputStream();
				  br = new BufferedReader(new InputStreamReader(is));
			      String buf = null;   
			      while ((buf = br.readLine()) != null) 
			      {   
			    	  urlStr.append(buf);
			      }  
		}
		catch (Exception e) 
		{   
			urlStr = null;
			MLog.e("error", e.getMessage(), e);
		}   
		finally
		{
			if(br != null)
			br.close(); 
			if(is != null)
		    is.close();
			if(conn != null)
			conn.disconnect(); 
		}
	    return urlStr == null ? null : urlStr.toString();
	}
	
	/**
	 * Sends buf as the whole body; filechip, nbegin and nend are only passed through as URL
	 * parameters and do not slice buf.
	 */
	public static String doPOST(String url, byte[ ] buf, long filechip, long nbegin, long nend) throws NullPointerException, IOException
	{
		if(url == null || url.equals(""))
		{
			throw new NullPointerException("url is not set");
		}

		StringBuilder urlStr = new StringBuilder();
		StringBuilder param = new StringBuilder(url);
		OutputStream os = null;
		InputStream is = null;
		BufferedReader br = null;
		HttpURLConnection conn = null;
		
		param.append( "&chip=" + String.valueOf(filechip) );
		param.append( "&fstart=" + String.valueOf(nbegin) );
		param.append( "&fstop=" + String.valueOf(nend) );
		
		try 
		{
			 URL uri = new URL(param.toString());
			 
			 conn = (HttpURLConnection)uri.openConnection();
			 
			 conn.setDoOutput(true);   
			 conn.setRequestMethod("POST");   

			 conn.setRequestProperty("User-Agent", "Android Upload");
			 conn.setConnectTimeout(Configuration.CONNECTTIMEOUT);
			 conn.setReadTimeout(Configuration.RESPONSETIMEOUT);
			 
			 conn.setRequestProperty("Content-Type" , "application/octet-stream");
			 conn.setRequestProperty("Content-Length", String.valueOf(buf.length));
			 conn.setRequestProperty("Accept", "*/*");

			 conn.connect();
			 os = conn.getOutputStream();//获取上传的输出流
			 
			 os.write(buf);
			 os.flush();
			 os.close();
			 os = null;
			 
			 is = conn.getInputStream();
			 br = new BufferedReader(new InputStreamReader(is));
		     String retStr = null;   
		     
		     while ((retStr = br.readLine()) != null) 
		     {   
		    	 urlStr.append(retStr);
		     }  
		}
		catch (Exception e) 
		{  
			urlStr = null;
			MLog.e("error", e.getMessage(), e);
		}   
		finally
		{
			if(br != null)
			br.close(); 
			if(is != null)
			is.close(); 
			if(os != null)
			os.close(); 
			if(conn != null)
			conn.disconnect(); 
			
		}

	    return urlStr == null ? null : urlStr.toString();
	}
	//下面是真正传输
	public static String doPOSTReal(String url, String name , long filechip, long chipsize, long filesize, UploadedData mUploadedData) throws NullPointerException, IOException
	{
		if(url == null || url.equals(""))
		{
			throw new NullPointerException("url is not set");
		}
		String encoding = System.getProperty("file.encoding");
		File file = new File(new String(name.getBytes("UTF-8"), encoding));
		// The file is opened before the try block, so a missing file throws out of the method
		// instead of returning null.
		RandomAccessFile r = new RandomAccessFile(file, "r");
		
		long nend = 0, nbegin = 0;
		
		// Chunks are numbered from 1 and cover [chipsize*(filechip-1), min(filechip*chipsize,
		// filesize)). For example, with chipsize 1,048,576, filesize 2,500,000 and filechip 3,
		// nbegin is 2,097,152, nend is 2,500,000 and nsize is 402,848; fstop is sent as the
		// inclusive 2,499,999.
		if( filechip * chipsize > filesize)
		{
			nend = filesize;
		}
		else
		{
			nend = filechip * chipsize;
		}
		
		nbegin = chipsize * (filechip - 1);

		int nsize = (int)(nend - nbegin);
		nend = nend - 1;
	
		StringBuilder urlStr = new StringBuilder();
		StringBuilder param = new StringBuilder(url);
		OutputStream os = null;
		InputStream is = null;
		BufferedReader br = null;
		
		param.append( "&chip=" + String.valueOf(filechip) );
		param.append( "&fstart=" + String.valueOf(nbegin) );
		param.append( "&fstop=" + String.valueOf(nend) );
		
		 // The URL and connection are created outside the try block, so a malformed url throws
		 // instead of returning null.
		 URL uri = new URL(param.toString());
		 HttpURLConnection  conn = (HttpURLConnection)uri.openConnection();
		 
		 	try 
			{   
			 
			 conn.setDoOutput(true);   
			 conn.setRequestMethod("POST");   

			 // Fixed-length streaming sends the body as it is written instead of buffering the
			 // whole chunk, and it requires exactly nsize bytes to be written.
			 conn.setFixedLengthStreamingMode(nsize); 
			 
			 conn.setRequestProperty("User-Agent", "Android Upload");
			 conn.setConnectTimeout(Configuration.CONNECTTIMEOUT);
			 conn.setReadTimeout(Configuration.RESPONSETIMEOUT);
			 
			 conn.setRequestProperty("Content-Type" , "application/octet-stream");
			 conn.setRequestProperty("Content-Length", nsize + "");
			 conn.setRequestProperty("Accept", "*/*");

			 conn.setUseCaches(false);

			 conn.connect();
			 
			 os = conn.getOutputStream();//获取上传的输出流
			
			 byte[] by = new byte[1024];
			 int len = 0;
			 int sendData = 0;
			 
			 // Seeks to the chunk start, then copies at most 1 KB per read, capped so no more than
			 // nsize bytes are sent; progress is reported after every write.
			 r.seek(nbegin);
			 
			 while(sendData < nsize)
			 {
				len = r.read(by, 0, Math.min(1024, nsize - sendData));
				// A read of zero or fewer bytes (end of file) stops the copy early.
				if(len <= 0)
					break;
				 os.write(by, 0, len);
				 sendData += len;
				 mUploadedData.uploadedData(sendData); 
			 }
			 
			 // The request body is finished before the response stream is opened.
			 os.flush();
			 os.close();
			 os = null;
			 
			 r.close();
			 
			 is = conn.getInputStream();
			 br = new BufferedReader(new InputStreamReader(is));
		     String retStr = null;   
		     
		     while ((retStr = br.readLine()) != null) 
		     {   
		    	 urlStr.append(retStr);
		     }  
		     
			if(is != null)
		     is.close();
		}
		catch (Exception e) 
		{
			urlStr = null;
			MLog.e("error", e.getMessage(), e);
		}   
		finally
		{
			if(br != null)
			br.close(); 
			if(is != null)
			is.close(); 
			if(os != null)
			os.close(); 
			r.close();
			conn.disconnect(); 
			
			
		}

	    return urlStr == null ? null : urlStr.toString();
	}
	
	
}
