/*
 * Builds LocalVideoItem records for local video files and provides the helpers they need. The two
 * builders fill the same fields from the file itself: one gets duration and resolution from the
 * native thumbnail library, the other from the reflection-based retriever. Both derive the title
 * and type from the file name and set the same fixed position. The other helpers drop list entries
 * whose paths no longer exist and format dates and byte sizes as text.
 */
package com.letv.android.sdk.play.utils;

import com.letv.android.sdk.db.LocalVideoItem;
import com.media.NativeThumbnail;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LocalVideoUtils {

	public static LocalVideoItem fileToLocalVideoItem(File file){
    	LocalVideoItem item = new LocalVideoItem();
    	// One native object, opened on the absolute path, supplies both the duration and the
    	// resolution below.
    	NativeThumbnail mNativeThumbnail = new NativeThumbnail(file.getAbsolutePath());
    	item.setFileDate(file.lastModified());
		item.setFileDuration(mNativeThumbnail.getDuration());
		item.setFileSize(file.length());
		item.setPath(file.getAbsolutePath());
		// Both builders store this same fixed position value.
		item.setPosition(-1000);
		item.setTitle(pathToTitle(file));
		item.setVideo_W_H(mNativeThumbnail.getResolution());
		item.setVideoType(fileToType(file));
		return item;
    }
	
	public static LocalVideoItem fileToLocalVideoItemBySystem(File file){
    	LocalVideoItem item = new LocalVideoItem();
    	LetvMediaMetadataRetriever lLetvMediaMetadataRetriever = new LetvMediaMetadataRetriever();
    	// This call must come before the getters, which return 0 or "" when the retriever could
    	// not be set up.
    	lLetvMediaMetadataRetriever.setDataSource(file.getAbsolutePath());
    	
    	item.setFileDate(file.lastModified());
		item.setFileDuration(lLetvMediaMetadataRetriever.getFileDuration());
		item.setFileSize(file.length());
		item.setPath(file.getAbsolutePath());
		item.setPosition(-1000);
		item.setTitle(pathToTitle(file));
		item.setVideo_W_H(lLetvMediaMetadataRetriever.getVideo_W_H());
		item.setVideoType(fileToType(file));
		return item;
    }
    
    /**
     * Takes the text after the last dot of the absolute path and lowercases it, for example
     * "/sd/Movie.MP4" gives ".MP4", then "MP4", then "mp4".
     */
    public static String fileToType(File file){
    	String lFileName = file.getAbsolutePath();
		 String lName = null;
		 
		 if( lFileName.lastIndexOf('.') != -1 ){
			lName = 
				 lFileName.substring(lFileName.lastIndexOf('.'), lFileName.length());
		 }
		 // A path with no dot gives an empty type instead of null.
		 if( lName == null ){
			 lName = "";
		 }
		 lName=lName.replace(".", "");
		 lName= lName.toLowerCase();
		 
		return lName;
    }
    
    public static String pathToTitle(File file){
    	String lFileName = "";
    	if( file != null ){
    		lFileName = pathToTitle(file.getName());
    	}
    	return lFileName;
    }
    
    /**
     * Cuts at the last dot, so "clip.v1.mp4" gives "clip.v1", "README" stays whole, ".hidden"
     * gives "", and null or empty input gives "".
     */
    public static String pathToTitle(String fileName){
    	String lFileName = "";
    	
    	if( fileName != null && !"".equals(fileName) ){
    		int lPosition = fileName.lastIndexOf(".");
			// 没有扩展名时保留完整文件名
			if( lPosition == -1 ){
				lPosition = fileName.length();
			}
			
			lFileName = fileName.substring(0, lPosition);
    	}
    	return lFileName;
    }
	
	/**
	 * Removes entries from the caller's list in place; i-- rechecks the slot that the next element
	 * shifted into, so two missing paths in a row are both removed.
	 */
	public static void checkFileIsEnabledPath( ArrayList<LocalVideoItem> listFiles ){
		for (int i = 0; i < listFiles.size(); i++) {
			if( !checkFileIsEnabledPath(listFiles.get(i).getPath()) ){
				listFiles.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * A null or empty path counts as missing and is removed by the list version.
	 */
	public static boolean checkFileIsEnabledPath( String path ){
		boolean falg = false;
		
		if( path != null && !"".equals(path) ){
			File file = new File(path);
			falg = checkFileIsEnabledPath(file);
		}
		return falg;
	}
	
	public static boolean checkFileIsEnabledPath( File file ){
		boolean falg = false;
		// Only existence is tested, so a directory at the path also passes.
		if ( file != null && file.exists() ) {
			falg = true;
		}
		return falg;
	}
	
	
	/**
	 * Unlike the static helpers, this one needs an instance; it formats the date in the default
	 * time zone, for example "2020-01-31".
	 */
	public String timeToString(long time) { 
         SimpleDateFormat formatTime = new SimpleDateFormat(("yyyy-MM-dd")); 
         Date currentTime = new Date(time); 
         return formatTime.format(currentTime); 
    }
	
	/**
	 * 文件大小字节 转 可读字符串（bytes/KB/MB/GB）
	 * @param bytesize
	 * @return
	 */
	public static String longToMbString(long bytesize){
		double sizefloat =0;
		  // The "0.##" pattern keeps up to two decimals and drops trailing zeros, so 1536 bytes
		  // gives 1.5 and then "1.5KB".
		  DecimalFormat df = new DecimalFormat("0.##"); 
		  Double btypesizedouble = new Double(bytesize);
		  String suffix = "";
		  // Zero is reported as "0MB", not in bytes.
		  if(bytesize==0){
			  sizefloat = 0;
			  suffix =  "MB";  
		  }else
		  if(bytesize<1024){
			  sizefloat = btypesizedouble;
			  suffix =   "bytes";  
		  }else
		  if(bytesize>=1024 && bytesize<1024*1024){
			  sizefloat = btypesizedouble/1024;
			  suffix =  "KB";  
		  }else
		  if(bytesize>=1024*1024 && bytesize<1024*1024*1024 ){
			  
			  // For example 3145728 bytes divided twice by 1024 gives 3, shown as "3MB".
			  sizefloat = btypesizedouble/1024/1024;
			  
			  suffix = "MB";  
		  }else 
		  if(bytesize>=1024*1024*1024){
			  sizefloat = btypesizedouble/1024/1024/1024;
			  suffix = "GB";  
		  }
			  
		  return df.format(sizefloat)+suffix;//保留两位小数位
	}

}
