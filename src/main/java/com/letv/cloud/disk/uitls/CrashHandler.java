/*
 * Installs itself as the process-wide handler for uncaught exceptions. It writes each crash's app
 * version, device model, SDK level and stack trace to a log file under the app's files directory,
 * then hands the exception to the handler that was installed before it. Nothing happens until init
 * is called, since only init installs the handler.
 */
package com.letv.cloud.disk.uitls;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理: 把崩溃信息写入应用目录下的 crash 文件夹, 再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler mInstance;

    private Context mContext;
    /**
     * The handler that was installed before this one, kept so crashes still reach it after the
     * file is written.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    public void init(Context context) {
        // The application context is kept when available; otherwise the passed context itself is
        // used.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this is already the default keeps a second init call from storing itself
        // as the previous handler, which would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        MLog.e(TAG, "uncaught exception in " + thread.getName(), ex);
        saveCrashInfo(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        if (mContext == null) {
            return;
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("version: " + Tools.getAPPVersion(mContext));
        printWriter.println("model: " + Build.MODEL + ", sdk: " + Build.VERSION.SDK_INT);
        ex.printStackTrace(printWriter);
        printWriter.close();

        File dir = new File(mContext.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The file name carries the time to the second, as crash-yyyyMMdd-HHmmss.log with the
        // digits filled in. A second crash within the same second overwrites that file, since the
        // stream does not append.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
            out.write(writer.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            MLog.e(TAG, e.getMessage(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MLog.e(TAG, e.getMessage(), e);
                }
            }
        }
    }
}
