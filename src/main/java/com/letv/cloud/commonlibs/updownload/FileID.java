/*
 * Computes a file's identity, made of its name, length and a SHA-1 hex digest, through the static
 * calc factory, since the constructor is private. Small files are hashed in full; larger ones by
 * sampling blocks spread across the file plus the length, which keeps the digest cheap but means
 * it does not cover every byte.
 */
package com.letv.cloud.commonlibs.updownload;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileID {
	private static String encoding;
	private String name = null;
	private String id = null;
	private long size = -1;
	/**
	 * Turns each byte into two lowercase hex digits; masking with 0xFF stops sign extension, so
	 * byte -1 gives "ff" and 10 gives "0a". A 20-byte SHA-1 digest yields 40 characters.
	 */
	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder("");
		for (int n = 0; n < b.length; n++) {
			String stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
		}
		return sb.toString().trim();
	}

	/**
	 * @param Filename
	 *            需要进行hash计算的文件名，包括full path
	 * @return 返回一个含有file的name、SHA-1 hash值和文件的size的FileID对象；
	 *         小文件对全部内容做hash，大文件对8个分块各取64K并加上文件长度做hash
	 * @throws java.io.IOException
	 *             读取文件异常
	 * @throws java.io.FileNotFoundException
	 *             文件不存在
	 * @throws java.security.NoSuchAlgorithmException
	 *             没有对应的SHA1算法
	 */
	public static FileID calc(String Filename) throws IOException,
			FileNotFoundException, NoSuchAlgorithmException {
		encoding = System.getProperty("file.encoding");
		File f = new File(new String(Filename.getBytes("UTF-8"), encoding));
		FileInputStream in = null;
		RandomAccessFile raf = null;
		FileID robj = null;
		// When the file does not exist, nothing is computed and calc returns null rather than
		// throwing.
		if (f.exists()&&Filename!=null&&!Filename.equals("")) {
			try {
				MessageDigest messagedigest = MessageDigest
						.getInstance("SHA-1");
                if (f.length() <= Configuration.CHIPLINE) {
                    in = new FileInputStream(f);
                    byte[] buf = new byte[Configuration.BUFFER_SIZE];
                    int len1;
                    for (int bytesReadNum = 0; bytesReadNum < f.length(); bytesReadNum += len1) {
                        len1 = in.read(buf);
                        if (len1 <= 0)
                            break;
                        messagedigest.update(buf, 0, len1);
                    }
                    System.gc();
                } else {
					raf = new RandomAccessFile(f, "r");
					byte[] buf = new byte[Configuration.EACH_CHIP_SIZE];
					// Block stride is the length divided by BLOCK_COUNTER, rounded up: a
					// 1,000,001-byte file gives 125,001, so reads start at 0, 125,001 and so on up
					// to 875,007.
					long average = 0;
					if (f.length() % Configuration.BLOCK_COUNTER == 0)
						average = f.length() / Configuration.BLOCK_COUNTER;
					else 
						average = f.length() / Configuration.BLOCK_COUNTER + 1;
					for (int i = 0; i < Configuration.BLOCK_COUNTER; i++) {
						raf.seek(i * average);
						int len2, j;
						// Keeps reading until at least EACH_CHIP_SIZE bytes have been hashed from
						// this offset or the file ends; a short read makes the loop read again.
						for (j = 0; j < Configuration.EACH_CHIP_SIZE
								&& (len2 = raf.read(buf)) > 0; j += len2)
							messagedigest.update(buf, 0, len2);

					}
					// Appending the decimal length separates files whose sampled blocks match but
					// whose sizes differ.
					messagedigest.update(String.valueOf(f.length()).getBytes());
					System.gc();
				}

				String id = byte2hex(messagedigest.digest());
				robj = new FileID();
				robj.setName(f.getName());
				robj.setSize(f.length());
				robj.setId(id);
			} catch (FileNotFoundException e) {
				Log.e("error", e.getMessage(),e);
				throw e;
			} catch (NoSuchAlgorithmException e) {
				Log.e("error", e.getMessage(),e);
				throw e;
			} finally {
				if (in != null)
					in.close();
				if (raf != null)
					raf.close();

			}
		}

		return robj;
	}

	private FileID() {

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
