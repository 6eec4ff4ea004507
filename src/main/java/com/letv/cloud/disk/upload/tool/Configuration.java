/*
 * Shared upload constants: HTTP timeouts in milliseconds, chunk and buffer sizes in bytes, and the
 * sampling parameters FileID uses to fingerprint files larger than CHIPLINE bytes.
 */
package com.letv.cloud.disk.upload.tool;

public class Configuration 
{
	public final static int CONNECTTIMEOUT = 5000;
	public final static int RESPONSETIMEOUT = 5000;
	public final static long DEFAULT_CHIP_SIZE = 1024 * 1024L; // Default chip size
	public final static int DEFAULT_THREAD_NUM = 1; // Default thread number
	public final static int EACH_CHIP_SIZE = 64 * 1024; // 64 k
	public final static int BUFFER_SIZE =  512 * 1024; // 512 k
	public final static int BLOCK_COUNTER =  8; // 8 block
	public static final long CHIPLINE = 512 * 1024;
	
	public final static String URI = "/uss/query?";
	public final static String URINEW = "?";
}
