/*
 * Classifies file names by extension using the ";ext:kind;" list in mediaFileType: setMediaType
 * extracts a listed extension, and getFileType turns it into "p" or "v".
 */
package com.letv.cloud.disk.database;

public class MediaType {

	private static MediaType mediaType;
	private String mediaFileType = ";jpg:p;gif:p;bmp:p;tiff:p;pcx:p;tga:p;exif:p;fpx:p;svg:p;cdr:p;pcd:p;dxf:p;ufo:p;eps:p;ai:p;raw:p;mpeg:v;mpg:v;dat:v;avi:v;mov:v;asf:v;wmv:v;navi:v;3gp:v;ra:v;ram:v;mkv:v;flv:v;rmvb:v;f4v:v;webm:v;mod:v;vob:v;mp4:v;";

	private MediaType() {
	}

	public String getMediaFileType() {
		return mediaFileType;
	}

	public static MediaType getInstance() {
		if (mediaType == null)
			mediaType = new MediaType();
		return mediaType;
	}

	public String setMediaType(String filename) {
		filename = filename.toLowerCase().trim();
		// With no dot, lastIndexOf gives -1, so the whole trimmed name becomes the extension; "
		// Photo.JPG " gives "jpg".
		String extension = filename.substring(filename.lastIndexOf(".") + 1);
		return mediaFileType.contains((";" + extension + ":")) ? extension : "";
	}

	public String getFileType(String mediaType) {
		String filetype = "";
		if (mediaFileType.contains(";" + mediaType + ":v;")) {
			filetype = "v";
		} else if (mediaFileType.contains(";" + mediaType + ":p;")) {
			filetype = "p";
		}
		return filetype;
	}

}
