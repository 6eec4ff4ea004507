/*
 * Callbacks for an input dialog: ok receives the entered text, cancel an arbitrary object.
 */
package com.letv.cloud.disk.listener;

/**
 * 输入确认对话框的按钮回调
 */
public interface ButtonOnClickListener {

    void cancel(Object obj);

    void ok(String result);
}
