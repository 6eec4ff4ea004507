/*
 * A list type for downloaded-video records, each one holding the ids, titles, type, episode order,
 * size, progress, file path, definition and start and end times of one video. Records are built
 * from album and video objects through getInstance, or read from a JSONObject. toJson writes them
 * back out under the same keys. The list adds nothing beyond ArrayList.
 */
package com.letv.android.sdk.play.bean;

import com.letv.android.sdk.bean.AlbumNew;
import com.letv.android.sdk.bean.Video;
import com.letv.http.bean.LetvBaseBean;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDBBeanList extends ArrayList<DownloadDBBeanList.DownloadDBBean> implements LetvBaseBean{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Plain record with a getter and setter for each field; mmsid and file are set from code but
	 * are not part of the JSON form.
	 */
	public static class DownloadDBBean {
		/**视频id**/
		private int episodeid;
		/**所在mms*/
		private String mmsid;
		/**专辑id**/
		private int albumId;
		//24当前虚拟，暂无效用专辑图标
		private String icon;
		//24当前虚拟， 1 单视频 6直播 2连续 3片花 4花絮
		private int type;
		//24当前虚拟，集
		private int ord;
		//24当前虚拟，视频类型
		private int cid;
		//24当前虚拟，xx子标题
		private String episodetitle;
		//24当前虚拟，影片主标题
		private String albumtitle;
		//24当前虚拟，总大小
		private long totalsize;
		//24当前虚拟，进度
		private int finish = 0;

		//创建，暂未提供，时间戳
		private long timestamp;
		//创建，播放总时长
		private long length;
		//创建，存储路径
		private String filePath;

		//xx -1低 0高 1超清
		private int isHd;
		//是否为下载完成后新下载的
		private int isNew = 1;

		private long btime;		//影片播放开始时间平台时间
		private long etime;		//影片播放结束时间平台时间
		//文件实体
		private File file;
		
		
		
		/**
		 * video must be non-null on both paths, while album is optional. With an album, the album
		 * fills the album id, title, cid, type and picture. Without one, the video's id is also
		 * used as albumId, the album title is empty and type is 0.
		 */
		public static DownloadDBBean getInstance(AlbumNew album, Video video,int downloadDefinition) {
			DownloadDBBean mDownloadDBBean = new DownloadDBBean();
			if(album!=null){//分集
				// Long ids are narrowed to int, so an id beyond the int range wraps.
				mDownloadDBBean.setAlbumId((int) album.getId());
				mDownloadDBBean.setAlbumtitle(album.getNameCn());
				mDownloadDBBean.setCid(album.getCid());
				// style is parsed as an integer; a non-numeric style throws NumberFormatException.
				mDownloadDBBean.setType(Integer.parseInt(album.getStyle()));
				mDownloadDBBean.setIcon(album.getPic());
			}else{
				mDownloadDBBean.setAlbumId((int) video.getId());
				mDownloadDBBean.setAlbumtitle("");
				mDownloadDBBean.setCid(video.getCid());
				mDownloadDBBean.setType(0);
				mDownloadDBBean.setIcon(video.getPic());
			}

			mDownloadDBBean.setEpisodeid((int) video.getId());
			mDownloadDBBean.setEpisodetitle(video.getNameCn());
			
			// A new record starts at progress 0, is marked new, and stores the chosen download
			// definition as isHd.
			mDownloadDBBean.setFinish(0);
			mDownloadDBBean.setMmsid(video.getMid());
			mDownloadDBBean.setOrd(video.getEpisode());
			mDownloadDBBean.setIsHd(downloadDefinition);
			mDownloadDBBean.setIsNew(1);
			
			mDownloadDBBean.setBtime(video.getBtime());
			mDownloadDBBean.setEtime(video.getEtime());
			
			return mDownloadDBBean;
		}
		
		
		public int getEpisodeid() {
			return episodeid;
		}
		public void setEpisodeid(int episodeid) {
			this.episodeid = episodeid;
		}
		public String getMmsid() {
			return mmsid;
		}
		public void setMmsid(String mmsid) {
			this.mmsid = mmsid;
		}
		public int getAlbumId() {
			return albumId;
		}
		public void setAlbumId(int albumId) {
			this.albumId = albumId;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public int getOrd() {
			return ord;
		}
		public void setOrd(int ord) {
			this.ord = ord;
		}
		public String getEpisodetitle() {
			return episodetitle;
		}
		public void setEpisodetitle(String episodetitle) {
			this.episodetitle = episodetitle;
		}
		public String getAlbumtitle() {
			return albumtitle;
		}
		public void setAlbumtitle(String albumtitle) {
			this.albumtitle = albumtitle;
		}
		public long getTotalsize() {
			return totalsize;
		}
		public void setTotalsize(long totalsize) {
			this.totalsize = totalsize;
		}
		public int getFinish() {
			return finish;
		}
		public void setFinish(int finish) {
			this.finish = finish;
		}
		public long getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		public long getLength() {
			return length;
		}
		public void setLength(long length) {
			this.length = length;
		}
		public int getCid() {
			return cid;
		}
		public void setCid(int cid) {
			this.cid = cid;
		}
		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		public int getIsHd() {
			return isHd;
		}
		public void setIsHd(int isHd) {
			this.isHd = isHd;
		}
		public int getIsNew() {
			return isNew;
		}
		public void setIsNew(int isNew) {
			this.isNew = isNew;
		}
		
		public File getFile() {
			return file;
		}


		public void setFile(File file) {
			this.file = file;
		}
		
		public long getBtime() {
			return btime;
		}


		public void setBtime(long btime) {
			this.btime = btime;
		}


		public long getEtime() {
			return etime;
		}


		public void setEtime(long etime) {
			this.etime = etime;
		}


		public DownloadDBBean() {
			super();
		}

		public DownloadDBBean(JSONObject jsonString) throws JSONException {
			// A null JSONObject yields a record with default values; otherwise every key except
			// filePath is required, and a missing key throws JSONException.
			if (jsonString != null) {
				this.episodeid = jsonString.getInt("episodeid");
				this.albumId = jsonString.getInt("albumId");
				this.icon = jsonString.getString("icon");
				this.type = jsonString.getInt("type");
				this.ord = jsonString.getInt("ord");
				this.cid = jsonString.getInt("cid");
				this.episodetitle = jsonString.getString("episodetitle");
				this.albumtitle = jsonString.getString("albumtitle");
				this.totalsize = jsonString.getLong("totalsize");
				this.finish = jsonString.getInt("finish");
				this.timestamp = jsonString.getLong("timestamp");
				this.length = jsonString.getLong("length");
				// filePath is optional; toJson leaves this key out when the path is null, because
				// JSONObject.put with a null value removes the key.
				if(jsonString.has("filePath")){
					this.filePath = jsonString.getString("filePath");
				}
				this.isHd = jsonString.getInt("isHd");
				this.isNew = jsonString.getInt("isNew");
				
				this.btime = jsonString.getLong("btime");
				this.etime = jsonString.getLong("etime");
			}
		}
		
		/**
		 * Writes the same keys the JSON constructor reads; mmsid and file are not written, so a
		 * JSON round trip loses them.
		 */
		public JSONObject toJson() throws JSONException {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("episodeid", episodeid);
			jsonObject.put("albumId", albumId);
			jsonObject.put("icon", icon);
			jsonObject.put("type", type);
			jsonObject.put("ord", ord);
			jsonObject.put("cid", cid);
			jsonObject.put("episodetitle", episodetitle);
			jsonObject.put("albumtitle", albumtitle);
			jsonObject.put("totalsize", totalsize);
			jsonObject.put("finish", finish);
			jsonObject.put("timestamp", timestamp);
			jsonObject.put("length", length);
			jsonObject.put("filePath", filePath);
			jsonObject.put("isHd", isHd);
			jsonObject.put("isNew", isNew);
			jsonObject.put("btime", btime);
			jsonObject.put("etime", etime);

			return jsonObject;
		}

		@Override
		public String toString() {
			// Includes every field except file.
			return "DownloadDBBean [episodeid=" + episodeid + ", mmsid=" + mmsid + ", albumId=" + albumId + ", icon="
					+ icon + ", type=" + type + ", ord=" + ord + ", cid=" + cid + ", episodetitle="
					+ episodetitle + ", albumtitle=" + albumtitle + ", totalsize=" + totalsize + ", finish=" + finish
					+ ", timestamp=" + timestamp + ", length=" + length + ", filePath=" + filePath + ", isHd=" + isHd
					+ ",isNew =" + isNew + ",btime=" + btime + ",etime="
					+ etime + "]";
		}

		
	}

}
