// Stand-in for the LeTV player component (com.letv.component.player): told when a video can't be
// played; id is the id of the video that failed.
package com.letv.component.player.Interface;

public interface OnPlayErrorListener {

    void onPlayErrorInfo(String id);
}
