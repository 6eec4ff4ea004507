/*
 * Holds the table and column name strings for the download-trace table, nested so that callers
 * write names such as DataBase.DownloadTrace.Field.CID.
 */
package com.letv.cloud.disk.uitls;

public class LetvCloudDiskConstant {

    public static class DataBase {

        public static class DownloadTrace {

            /**
             * The value is the stored table name exactly as spelled, so changing it would point
             * queries at a different table.
             */
            public final static String TABLE_NAME = "downlaodTrace";

            public static class Field {
                public final static String FILE_PATH = "file_path";
                public final static String CID = "cid";
                public final static String TIMESTAMP = "timestamp";
                public final static String ICON = "icon";
                public final static String TOTAL_SIZE = "totalsize";
                public final static String LENGTH = "length";
                public final static String B_TIME = "btime";
                public final static String E_TIME = "etime";
                public final static String FINISH = "finish";
                /**
                 * The column is "ord" rather than order, an SQL keyword that would need quoting as
                 * a column name.
                 */
                public final static String ORDER = "ord";
                public final static String ISHD = "isHd";
                public final static String ALBUM_TITLE = "albumtitle";
                public final static String ALBUM_ID = "albumId";
                public final static String EPISODE_TITLE = "episodetitle";
                public final static String EPISODE_ID = "episodeid";
                public final static String EPISODE_ICON = "episodeicon";
                public final static String TYPE = "type";
                public final static String IS_NEW = "isNew";
            }
        }
    }
}
