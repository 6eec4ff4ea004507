package com.example.android.contactmanager.vcard;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.letv.cloud.disk.R;
import com.squareup.otto.Bus;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Exports the phone's contacts to vCard files, one export after the other on its own thread.
 * Clients bind to it, ask for a free destination file
 * ({@link #handleRequestAvailableExportDestination(Messenger)}) and then hand it an
 * {@link ExportRequest}. It stops itself when no export is left.
 */
public class VCardService extends Service {
    private static final String LOG_TAG = "VCardService";

    /** Reply to {@link #handleRequestAvailableExportDestination(Messenger)}: arg1 0 and obj the path, or arg1 1 and obj the reason. */
    public static final int MSG_SET_AVAILABLE_EXPORT_DESTINATION = 5;

    public class MyBinder extends Binder {
        public VCardService getService() {
            return VCardService.this;
        }
    }

    private final MyBinder binder = new MyBinder();
    /**
     * One thread: exports run one at a time, in the order they were requested.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * The service stops only when this set becomes empty.
     */
    private final Set<Integer> runningJobs = new HashSet<Integer>();
    /**
     * Paths handed out but not yet released, so two clients never get the same name before either
     * file exists.
     */
    private final Set<String> reservedDestinations = new HashSet<String>();
    private int currentJobId = 0;
    private int lastStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Passed to stopSelf(int), which does nothing if a newer start has come in since.
        lastStartId = startId;
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        executorService.shutdown();
        super.onDestroy();
    }

    /**
     * Starts the export of the request in the background. Its progress goes to the listener and,
     * as {@link ExportProcessor.ExportContactStatus}, to the bus.
     */
    public synchronized void handleExportRequest(ExportRequest request, NotificationImportExportListener listener, Bus bus) {
        // Job ids start at 1 and are not reused within one service instance.
        int jobId = ++currentJobId;
        runningJobs.add(jobId);
        if (listener != null) {
            // The notification appears before the job is queued, so a waiting export shows an
            // indeterminate bar.
            listener.onExportProcessed(request, jobId);
        }
        executorService.execute(new ExportProcessor(this, request, jobId, listener, bus));
    }

    /** Called by the processor of the job when it ended. */
    synchronized void handleFinishExportNotification(int jobId, String path) {
        runningJobs.remove(jobId);
        if (path != null) {
            reservedDestinations.remove(path);
        }
        // Stops only after the last running export; while clients are bound the system keeps the
        // service alive anyway.
        if (runningJobs.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    /**
     * Finds a file name not yet used in the export folder and sends it to the messenger.
     */
    public synchronized void handleRequestAvailableExportDestination(Messenger messenger) {
        Message message;
        String path = getAvailableExportDestination();
        if (path != null) {
            // Reserved before replying, so a second request gets the next free name.
            reservedDestinations.add(path);
            message = Message.obtain(null, MSG_SET_AVAILABLE_EXPORT_DESTINATION, 0, 0, path);
        } else {
            message = Message.obtain(null, MSG_SET_AVAILABLE_EXPORT_DESTINATION, 1, 0,
                    getString(R.string.fail_reason_too_many_vcard));
        }
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "failed to send the export destination", e);
        }
    }

    private String getAvailableExportDestination() {
        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.config_export_dir));
        // A folder that cannot be created also ends in the "too many vCard" reply.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(LOG_TAG, "could not make " + dir);
            return null;
        }
        String prefix = getString(R.string.config_export_file_prefix);
        String extension = getString(R.string.config_export_file_extension);
        int minIndex = getResources().getInteger(R.integer.config_export_file_min_index);
        int maxIndex = getResources().getInteger(R.integer.config_export_file_max_index);
        // Both bounds are inclusive: with indexes 1 to 3 and files 1 and 2 present, index 3 is
        // returned; null when every index is taken.
        for (int i = minIndex; i <= maxIndex; i++) {
            File file = new File(dir, prefix + i + "." + extension);
            String path = file.getAbsolutePath();
            if (!file.exists() && !reservedDestinations.contains(path)) {
                return path;
            }
        }
        return null;
    }
}
