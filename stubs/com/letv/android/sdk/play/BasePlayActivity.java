// Stand-in for the LeTV video SDK's player screen (com.letv.android.sdk.play.BasePlayActivity): the
// LeTV player isn't rebuilt. launch() opens this screen on the URL it is given; it shows the video's
// name and URL and hands the URL to the platform's VideoView. When the video can't be played, the
// OnPlayErrorListener given to launch() is told the video id (the "vid" of setCloudData).
package com.letv.android.sdk.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.letv.component.player.Interface.OnPlayErrorListener;

import java.util.HashMap;

public class BasePlayActivity extends Activity {

    private static final String EXTRA_URI = "uri";

    private static HashMap<String, String> sCloudData = new HashMap<String, String>();
    private static OnPlayErrorListener sOnPlayErrorListener;

    /** The data of the video about to be played (videoName, vid, ch, ap, video_1...). */
    public static void setCloudData(HashMap<String, String> cloudData) {
        sCloudData = cloudData != null ? cloudData : new HashMap<String, String>();
    }

    /** Opens the player screen on uri. */
    public static void launch(Context context, String uri, int type, OnPlayErrorListener listener) {
        sOnPlayErrorListener = listener;
        Intent intent = new Intent(context, BasePlayActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private VideoView mVideoView;
    private TextView mStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String uri = getIntent().getStringExtra(EXTRA_URI);
        final HashMap<String, String> cloudData = sCloudData;
        final OnPlayErrorListener errorListener = sOnPlayErrorListener;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleText = new TextView(this);
        titleText.setText(cloudData.get("videoName"));
        TextView uriText = new TextView(this);
        uriText.setText(uri);
        mStatusText = new TextView(this);
        mVideoView = new VideoView(this);
        root.addView(titleText);
        root.addView(uriText);
        root.addView(mStatusText);
        root.addView(mVideoView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        if (TextUtils.isEmpty(uri)) {
            reportError(errorListener, cloudData);
            return;
        }
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(errorListener, cloudData);
                return true;
            }
        });
        mVideoView.setVideoURI(Uri.parse(uri));
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }

    private void reportError(OnPlayErrorListener listener, HashMap<String, String> cloudData) {
        mStatusText.setText("播放失败");
        if (listener != null) {
            listener.onPlayErrorInfo(cloudData.get("vid"));
        }
    }
}
