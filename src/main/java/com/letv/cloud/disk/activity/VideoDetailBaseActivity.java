/*
 * Gives the movie and series detail screens their shared state: onCreate reads the file id, name,
 * group id and membership flag from the launching Intent, and a subclass calls initView after its
 * own setContentView, which runs initCloudMovie and then binds the director, cast and plot text
 * views.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.letv.cloud.disk.R;

/**
 * 电影详情和电视剧详情的基类: 资源信息 (文件 id、名称、所在资源群、是否已加入该群),
 * 标题栏和导演、主演、简介
 */
public class VideoDetailBaseActivity extends BaseActivity {

    /** 资源的文件 id */
    protected String film_id;
    /** 资源名称, 数据返回前作为标题 */
    protected String film_name;
    /** 资源所在的资源群 id */
    protected String groupid;
    /** 是否已加入资源群, "1" 为已加入 */
    protected String isAdd;

    protected TextView videoDirector;
    protected TextView videoToStar;
    protected TextView videoPlot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any extra the sender did not put comes back null, so subclasses must cope with missing
        // values.
        film_id = intent.getStringExtra("fileid");
        film_name = intent.getStringExtra("name");
        groupid = intent.getStringExtra("groupid");
        isAdd = intent.getStringExtra("ismem");
    }

    /**
     * 初始化标题栏和影片信息控件, 子类在 setContentView 之后调用
     */
    public void initView() {
        initCloudMovie();
        videoDirector = (TextView) findViewById(R.id.videoDirector);
        videoToStar = (TextView) findViewById(R.id.videoToStar);
        videoPlot = (TextView) findViewById(R.id.videoPlot);
    }
}
