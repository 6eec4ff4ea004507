package com.letv.cloud.disk.uitls;

/**
 * 可以被统一关闭的页面 (见 DiskApplication.notifyCloseMe)
 */
public interface CloseMe {

    /**
     * Implemented by pages that must finish when told to close together.
     */
    void closeMe();
}
