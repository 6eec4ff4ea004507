/*
 * Turns push-message fields into on-screen notifications. Each start intent goes to a single
 * background thread, which copies title, content, gid and msgid into a Bundle and posts it to a
 * Handler. The Handler calls showNotification, which builds a custom-layout notification. Tapping
 * the notification broadcasts those fields to PushMsgDistributionReceiver. Notification ids
 * rotate, so a new notification replaces the one shown three posts earlier.
 */
package com.letv.cloud.disk.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.letv.cloud.disk.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MessageNotificationService extends Service {

	/**
	 * Static, so every instance shares one rotating id counter; it always holds the next id to
	 * post.
	 */
	private static int noti_id = 1;

	/**
	 * One worker thread, so queued intents are handled one at a time in arrival order.
	 */
	private Executor executor = Executors.newFixedThreadPool(1);

	/**
	 * Built in a field initializer while the service is constructed on the main thread, so
	 * messages are handled there and the notification is posted from the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			showNotification(null, bundle.getString("title"), bundle.getString("content"), bundle.getString("gid"), bundle.getString("msgid"));
		}
	};

	/**
	 * Carries the start intent into the executor; its own run is empty, and onStartCommand
	 * supplies the real work by subclassing it.
	 */
	private class RunnableTask implements Runnable {

		private Intent intent = null;

		public RunnableTask(Intent intent) {
			this.intent = intent;
		}

		public Intent getIntent() {
			return intent;
		}

		@Override
		public void run() {
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		executor.execute(new RunnableTask(intent) {
			@Override
			public void run() {
				// A null intent, which the system passes when it restarts a sticky service, posts
				// nothing.
				if (getIntent() != null) {
					String content = getIntent().getStringExtra("content");
					String title = getIntent().getStringExtra("title");
					String gid = getIntent().getStringExtra("gid");
					String msgid = getIntent().getStringExtra("msgid");
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("content", content);
					bundle.putString("gid", gid);
					bundle.putString("msgid", msgid);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		});
		// Returns the default start mode from Service.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * A null icon leaves the layout's own image in place; the Handler always passes null.
	 */
	public void showNotification(Bitmap icon, String title, String content, String gid, String msgid) {
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.ic_launcher, title, when);
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.customer_notitfication_layout);

		if (icon != null) {
			contentView.setImageViewBitmap(R.id.image, icon);
		}

		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.text, content);

		notification.contentView = contentView;
		// OR-ing keeps any other defaults while adding the default sound.
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Plain assignment replaces all earlier flags, so auto-cancel is the only flag set.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(this, PushMsgDistributionReceiver.class);

		notificationIntent.putExtra("name", title);
		notificationIntent.putExtra("gid", gid);
		notificationIntent.putExtra("msgid", msgid);
		// The post time, cut to an int, is the request code, so each notification gets its own
		// PendingIntent; FLAG_UPDATE_CURRENT overwrites the extras if a code repeats.
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, (int) when, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// Post-increment uses the current id and then advances it; posting with id 3 leaves the
		// counter at 4.
		mNotificationManager.notify(noti_id++, notification);

		// notification ids cycle through 1..3
		if (noti_id >= 4) {
			// From 4 it wraps back, so the next post reuses id 1 and replaces that notification.
			noti_id = 1;
		}
	}

}
