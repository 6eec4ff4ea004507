/*
 * Recommendation entry with public mutable fields, filled either field by field or through the
 * full constructor.
 */
package com.letv.android.sdk.bean;

import com.letv.http.bean.LetvBaseBean;

public class Recommend implements LetvBaseBean {

    private static final long serialVersionUID = 1L;

    public int id;

    public String title;

    public String subname;

    public String picHt;

    public String picOld;

    public int type;
    
    public boolean jump;
    
    public int isEnd;
    
    public int episode;
    
    public int nowEpisodes;


    /**
     * Leaves the numbers at 0, the strings at null and jump at false.
     */
    public Recommend() {
        super();
    }

    /**
     * Arguments map one-to-one onto the fields in declaration order. isEnd is an int here, not a
     * boolean like jump.
     */
    public Recommend(int id, String title, String subname,
            String picHt, String picOld, int type, boolean jump, int isEnd, int episode, int nowEpisodes) {
        super();
        this.id = id;
        this.title = title;
        this.subname = subname;
        this.picHt = picHt;
        this.picOld = picOld;
        this.type = type;
        this.jump = jump;
        this.isEnd = isEnd;
        this.episode = episode;
        this.nowEpisodes = nowEpisodes;
    }
    

}
