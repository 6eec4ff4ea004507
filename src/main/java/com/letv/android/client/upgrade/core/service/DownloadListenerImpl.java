/*
 * Turns download lifecycle callbacks into Android Handler messages, so they are handled on the
 * handler's thread. Each callback sends its DownloadInfo as msg.obj with a fixed what code: 11
 * progress, 12 stop or error, 13 finish, 14 waiting, 15 start. The canCheckWait flag is not passed
 * on.
 */
package com.letv.android.client.upgrade.core.service;

import android.os.Handler;
import android.os.Message;

import com.letv.android.client.upgrade.bean.DownloadInfo;

public class DownloadListenerImpl implements DownloadListener
{
    private Handler handler = null;

    public DownloadListenerImpl(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public void updateProgress(DownloadInfo mDownloadInfo)
    {
        sendMsg(mDownloadInfo, 11);
    }

    @Override
    public void stopDownload(DownloadInfo mDownloadInfo, boolean canCheckWait)
    {
        // Stop and error both send code 12, so the handler cannot tell them apart by what alone.
        sendMsg(mDownloadInfo, 12);
    }

    @Override
    public void startDownload(DownloadInfo mDownloadInfo)
    {
        sendMsg(mDownloadInfo, 15);
    }

    @Override
    public void finishDownload(DownloadInfo mDownloadInfo)
    {
        sendMsg(mDownloadInfo, 13);
    }

    @Override
    public void errorDownload(DownloadInfo mDownloadInfo, boolean canCheckWait)
    {
        sendMsg(mDownloadInfo, 12);
    }

    @Override
    public void waitingDownload(DownloadInfo mDownloadInfo)
    {
        sendMsg(mDownloadInfo, 14);
    }

    public void sendMsg(DownloadInfo mDownloadInfo, int what)
    {
        // Message.obtain takes a Message from the shared pool rather than allocating a new one.
        Message msg = Message.obtain();
        msg.obj = mDownloadInfo;
        msg.what = what;
        // With a null handler the message is dropped and no callback reaches anyone.
        if (handler != null)
        {
            handler.sendMessage(msg);
        }
    }

}
