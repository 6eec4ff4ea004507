/*
 * Holds the tag strings used to find the album, more, disk-file and cloud-movie fragments.
 */
package com.letv.cloud.disk.constants;

public class FragmentConstant {
	public static final String CloudphotoButtonFragmentTag = "AlbumFragment";
	public static final String MoreButtonFragmentTag = "MoreFragment";
	public static final String CloudButtonFragmentTag = "DiskFileFragment";
	public static final String CloudMovieFragmentTag = "CloudMovieFragment";

}
