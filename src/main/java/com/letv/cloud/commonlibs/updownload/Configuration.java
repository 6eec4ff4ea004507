/*
 * Shared size, count and timeout constants for file transfer and file hashing.
 */
package com.letv.cloud.commonlibs.updownload;

public class Configuration {
	/**
	 * 524288 bytes; FileID hashes files up to this size whole and larger files by sampled blocks.
	 */
	public static final long CHIPLINE = 512L * 1024L;

	public static final int RESPONSETIMEOUT = 5 * 1000;
	public static final int CONNECTTIMEOUT = 5 * 1000;
	public static final int EACH_CHIP_SIZE = 64 * 1024;
	public static final String URINEW = "?";
	public static final String URI = "/uss/query?";

	public static final int BLOCK_COUNTER = 8;
	public static final int BUFFER_SIZE = 512 * 1024;

	public static final int DEFAULT_THREAD_NUM = 1;
	public static final long DEFAULT_CHIP_SIZE = 1024L * 1024L;

}
