/*
 * Computes a content fingerprint for a local file as a lowercase hex SHA-1 string and returns it
 * with the file's name and size. calc hashes the whole file when it is at most CHIPLINE bytes.
 * Larger files are sampled at eight evenly spaced offsets, and the length is mixed in, so big
 * files are fingerprinted without reading them fully.
 */
package com.letv.cloud.disk.upload.tool;

import com.letv.cloud.disk.uitls.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileID 
{
	private String name = null;
	private String id = null;
	private long size = -1L;
	/**
	 * Overwritten by every calc call with the platform file.encoding, which is then used to
	 * rebuild the path from its UTF-8 bytes.
	 */
	private static String encoding; 
	
	public static String byte2hex(byte[] b) 
	{  
		StringBuilder hs = new StringBuilder("");  
		String stmp = "";  
		for (int n = 0; n < b.length; n++) 
		{  
			// Each byte is masked to 0–255 and padded to two hex digits, so 10 becomes "0a" and a
			// 20-byte SHA-1 digest yields 40 characters.
			stmp = (Integer.toHexString(b[n] & 0xFF));
			hs = hs.append((stmp.length() == 1) ? "0" + stmp : stmp);  
		}  
		return hs.toString().trim();  
	}  
	
	public static FileID calc(String nameP) throws IOException, FileNotFoundException, NoSuchAlgorithmException   
	{  
		encoding = System.getProperty("file.encoding");
		File file = new File(new String(nameP.getBytes("UTF-8"), encoding));;
		// A path that does not exist gives null rather than an exception, so callers must handle
		// both.
		if(!file.exists() || nameP==null || nameP.equals(""))
		{
			return null;
		}
		
		FileInputStream in = null;
		RandomAccessFile rafFile = null;
		FileID fileID = null;
		
		try 
		{  
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");  
			if(file.length() > Configuration.CHIPLINE)
			{
				// Large files: hash a sample from the start of each block plus the file length
				rafFile = new RandomAccessFile(file, "r");		
				byte[] buffer = new byte[Configuration.EACH_CHIP_SIZE];
				long everageLen = 0;
				
				// The block stride is length/8 rounded up; for example, 1,000,003 bytes gives
				// 125,001, so the blocks start at 0, 125,001, … up to 875,007.
				if( (file.length() % Configuration.BLOCK_COUNTER ) == 0)
				{
					everageLen = file.length() / Configuration.BLOCK_COUNTER;
				}
				else
				{
					everageLen = (file.length() / Configuration.BLOCK_COUNTER) + 1;
				}
				
				int cnt = 0;
				for(int i=0; i< Configuration.BLOCK_COUNTER; i++)
				{
					cnt = 0;
					rafFile.seek(i * everageLen);
					int len = 0;
					
					// Hashes up to one 64 KB buffer from each block offset; a block near the end
					// of the file contributes fewer bytes when the read hits end of file.
					while(cnt < Configuration.EACH_CHIP_SIZE 
							&& (len = rafFile.read(buffer)) > 0) 
					{
						messageDigest.update(buffer, 0, len); 
						cnt = cnt + len;
					}
				}
				
				// Appending the decimal length separates files that have the same sampled bytes
				// but different sizes.
				messageDigest.update(String.valueOf(file.length()).getBytes());  
			}
			else
			{
				int len = 0;  
				in = new FileInputStream(file);  
				
				byte[] buffer = new byte[Configuration.BUFFER_SIZE];  
				int cnt = 0;
				
				while(cnt < file.length() &&  (len = in.read(buffer)) > 0) 
				{
					messageDigest.update(buffer, 0, len); 
					cnt = cnt + len ;
				}
			}
			
			System.gc();
			
			byte[] digest = messageDigest.digest();  
			String id = byte2hex(digest);  
			
			fileID = new FileID();  
			fileID.setName(file.getName());  
			fileID.setSize(file.length());  
			fileID.setId(id);
		} 
		catch (FileNotFoundException fnfe) 
		{  
			MLog.e("error", fnfe.getMessage(), fnfe); 
			throw fnfe;
		} 
		catch (NoSuchAlgorithmException nsae) 
		{  
			MLog.e("error", nsae.getMessage(), nsae);
			throw nsae;
		}
		finally
		{
			if(in != null)
			 in.close();
			if(rafFile != null)
			 rafFile.close();
		}
		return fileID;  
	}
	
	
	/**
	 * The constructor is private, so instances come only from calc.
	 */
	private FileID()
	{
		
	}
	
	public String getName() {  
		return name;  
	}  
	
	public void setName(String name) {  
		this.name = name;  
	}  
	
	public String getId() {  
		return id;  
	}  
	
	public void setId(String id) {  
		this.id = id;  
	}  
	
	public long getSize() {  
		return size;  
	}  
	
	public void setSize(long size) {  
		this.size = size;  
	} 

}
