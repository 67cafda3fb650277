/*
 * Runs a background download and shows its progress in a custom notification. Creating the service
 * starts a DownloaderTask on Conet.pathUrl. sendNotice builds the NotificationManager,
 * Notification and RemoteViews, then starts a thread that sends mHandler one message. mHandler
 * draws mProgress into those views. Because mHandler reads nm and mRemoteViews, sendNotice must
 * run before any message reaches it.
 */
package wxd.backgroundInfo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import wxd.util.Conet;
import wxd.util.DownloaderTask;
import wxd.view.R;

public class GameDownService extends Service {
	NotificationManager nm;
	Uri uri;
	PendingIntent contentIntent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The task gets this service as its context and is started once per service creation, not
		// once per start request.
		DownloaderTask task = new DownloaderTask(this);
		task.execute(Conet.pathUrl);
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (!Conet.titlename.equals("")) {
			System.out.println("service----=" + Conet.titlename);
		}
		super.onStart(intent, startId);
	}

	private Intent mIntent;
	public int mProgress = 0;
	private Notification notification = new Notification();
	private RemoteViews mRemoteViews;

	// 刷新下载进度通知
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// mProgress is read as a percentage against a fixed maximum of 100. For example, 42
			// shows the bar at 42 of 100 with tip text "42", while exactly 100 replaces the text
			// with the completion message.
			mRemoteViews.setProgressBar(R.id.notify_down_progressbar, 100,
					mProgress, false);

			mRemoteViews.setTextViewText(R.id.tip, mProgress + "");
			if (mProgress == 100) {
				mRemoteViews.setTextViewText(R.id.tip, " 下载完成");
			}
			notification.contentView = mRemoteViews;
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// Posting under the fixed id 0 replaces the earlier progress notification instead of
			// adding a new one.
			nm.notify(0, notification);

			super.handleMessage(msg);

		}

	};

	void sendNotice(String theTitle, String thePath, Float size) {
		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.downicon;
		CharSequence tickerText = theTitle;
		long when = System.currentTimeMillis();

		// 下载图标的顶弹
		notification = new Notification(icon, tickerText, when);
		// 下载的路径
		uri = Uri.parse(thePath);
		mRemoteViews = new RemoteViews(this.getPackageName(),
				R.layout.g_notifition_down);
		mRemoteViews.setImageViewResource(R.id.notify_down_imageicon, icon);
		mRemoteViews.setTextViewText(R.id.notify_down_title, theTitle);

		// The thread only posts a message, so the view update and notify call run on the thread
		// whose looper mHandler was created with.
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (mProgress == 100) {
					Thread.currentThread().interrupt();
				}
				Message msg = new Message();
				mHandler.sendMessage(msg);

			}
		}).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
