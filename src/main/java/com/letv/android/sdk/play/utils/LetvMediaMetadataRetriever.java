/*
 * Wraps the platform android.media.MediaMetadataRetriever through reflection and exposes duration,
 * single-key lookups and a width*height string. setDataSource must be called first, because it
 * loads the class, creates the single instance and looks up both reflected methods that every
 * reader uses. Before that call, or after any failed lookup, the readers return defaults (0, null
 * or an empty string). Every reflection exception is printed and swallowed, never thrown to the
 * caller.
 */
package com.letv.android.sdk.play.utils;

import java.lang.reflect.Method;

public class LetvMediaMetadataRetriever {

	// metadata_key_types
	public static final int METADATA_KEY_CD_TRACK_NUMBER = 0;
	public static final int METADATA_KEY_ALBUM = 1;
	public static final int METADATA_KEY_ARTIST = 2;
	public static final int METADATA_KEY_AUTHOR = 3;
	public static final int METADATA_KEY_COMPOSER = 4;
	public static final int METADATA_KEY_DATE = 5;
	public static final int METADATA_KEY_GENRE = 6;
	public static final int METADATA_KEY_TITLE = 7;
	public static final int METADATA_KEY_YEAR = 8;
	/**
	 * The key numbers are passed unchanged as the int argument of extractMetadata, so they must
	 * equal the platform's own key values; getFileDuration uses this one.
	 */
	public static final int METADATA_KEY_DURATION = 9;
	public static final int METADATA_KEY_NUM_TRACKS = 10;
	public static final int METADATA_KEY_WRITER = 11;
	public static final int METADATA_KEY_MIMETYPE = 12;
	public static final int METADATA_KEY_ALBUMARTIST = 13;
	public static final int METADATA_KEY_DISC_NUMBER = 14;
	public static final int METADATA_KEY_COMPILATION = 15;
	public static final int METADATA_KEY_HAS_AUDIO = 16;
	public static final int METADATA_KEY_HAS_VIDEO = 17;
	public static final int METADATA_KEY_VIDEO_WIDTH = 18;
	public static final int METADATA_KEY_VIDEO_HEIGHT = 19;
	public static final int METADATA_KEY_BITRATE = 20;
	public static final int METADATA_KEY_TIMED_TEXT_LANGUAGES = 21;
	public static final int METADATA_KEY_IS_DRM = 22;
	public static final int METADATA_KEY_LOCATION = 23;

	/**
	 * Stays null until the first setDataSource call loads the class; loading is not retried once
	 * it succeeds.
	 */
	private Class<Object> MediaMetadataRetriever = null;

	/**
	 * The one retriever instance that both reflected methods are invoked on, shared across calls.
	 */
	private Object mInstanceObject = null;

	/**
	 * Reflected handles filled by setDataSource; a null handle makes the matching reader return
	 * its default.
	 */
	private Method SetDataSource = null;

	private Method ExtractMetadata = null;

	/**
	 * If the class loads but instantiation fails, the class field is set and the instance stays
	 * null, so later calls neither retry nor find either method.
	 */
	@SuppressWarnings("unchecked")
	private void getMediaMetadataRetriever() {
		try {
			// 加载原始类
			MediaMetadataRetriever = (Class<Object>) Class
					.forName("android.media.MediaMetadataRetriever");
			// 创建类实例
			mInstanceObject = MediaMetadataRetriever.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取方法setDataSource
	private void getSetDataSource() {
		if( MediaMetadataRetriever == null ){
			getMediaMetadataRetriever();
		}
		// Both checks are needed, because the class can be present while the instance failed to be
		// created.
		if (MediaMetadataRetriever != null && mInstanceObject != null) {
			try {
				SetDataSource = MediaMetadataRetriever.getMethod(
						"setDataSource", new Class[] { String.class });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    // 获取方法ExtractMetadata   		  
    private void getExtractMetadata() {
    	if( MediaMetadataRetriever == null ){
			getMediaMetadataRetriever();
		}
    	if (MediaMetadataRetriever != null && mInstanceObject != null) {
			try {
				ExtractMetadata = MediaMetadataRetriever.getMethod(
						"extractMetadata", new Class[] { int.class });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Both lookups run here on every call, so the instance is reused and only the method handles
     * are looked up again.
     */
    public void setDataSource( String filePath ){
    	getSetDataSource();
		getExtractMetadata();
		if( SetDataSource != null ){
			try {
				SetDataSource.invoke(mInstanceObject, filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    public long getFileDuration(){
    	long fileduration = 0;
    	
    	Object lObjectVideoDuration = null;
    	// Without a prior setDataSource the handle is null, and the duration stays 0.
    	if( ExtractMetadata != null ){
    		
    		try {
    			lObjectVideoDuration = ExtractMetadata.invoke(mInstanceObject, METADATA_KEY_DURATION);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	if( lObjectVideoDuration != null ){
    		String lString = (String)lObjectVideoDuration;
    		if( lString != null && !"".equals(lString) ){
    			 // The retriever returns the duration as text in milliseconds, for example "12345"
    			 // parses to 12345L.
    			 fileduration = Long.parseLong(lString);
    		}
    	}
    	return fileduration;
    }
    
    /**
     * 获取媒体文件属性
     * @param attChType( 见本类中静态变量:如METADATA_KEY_VIDEO_WIDTH )
     * @return 属性值，获取失败时为null
     */
    public String getVideoMetaData( int attChType ){
    	String attChValue = null;
    	
    	if( ExtractMetadata != null ){
    		try {
    			// The key is boxed to Integer for invoke and matched to the int parameter; a null
    			// result passes through as null.
    			attChValue =(String)ExtractMetadata.invoke(mInstanceObject, attChType);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return attChValue;
    }
    
    /**
     * 获取视频 宽×高
     * @return 形如"宽*高"的字符串，获取失败时为空串
     */
    public String getVideo_W_H(){
    	String lVideoW_H = "";
    	String lVideoW = "";
    	String lVideoH = "";
    	
    	lVideoW = getVideoMetaData(METADATA_KEY_VIDEO_WIDTH);
    	lVideoH = getVideoMetaData(METADATA_KEY_VIDEO_HEIGHT);
    	
    	// Both values must be present and non-empty, for example "1280" and "720" give "1280*720";
    	// otherwise the result is "".
    	if( lVideoW != null && lVideoH != null && !"".equals(lVideoW) && !"".equals(lVideoH) ){
    		lVideoW_H = lVideoW + "*" + lVideoH;
    	}
    	return lVideoW_H;
    }
	

}
