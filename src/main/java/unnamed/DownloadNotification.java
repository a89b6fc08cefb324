/*
 * Builds and refreshes one APK-download notification. Either show (support builder) or
 * createProgressChannel (channel "1") must run first, because the update and finish methods reuse
 * the notification, remote views and manager kept in the fields. The entry is posted under
 * R.string.app_name or 4660, and later calls must use the same id to replace it;
 * showFailureNotification posts a separate entry under 4661. The static downloadedSize holds the
 * latest count and goes back to 0 on success or failure.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;

import java.io.File;

public class DownloadNotification {


	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews remoteViews;
	private Context context;
	public static long downloadedSize;


	/**
	 * The int named appName is used as a drawable resource, both as small icon and as the image in
	 * the custom layout; the posted notification is returned to the caller.
	 */
	public Notification show(Context context, int appName) {
		this.context = context;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(appName);
		remoteViews = new RemoteViews(context.getPackageName(),R.layout.layout_download_notification);
		builder.setContent(remoteViews);
		notification = builder.build();
		notification.contentView.setImageViewResource(R.id.tv_download_icon,appName);
		notification.contentView.setTextViewText(R.id.tv_download_title,MelteRaApplication.getAppContext().getString(R.string.download_apk));
		notificationManager.notify(R.string.app_name,notification);
		return   notification;
	}

	public NotificationChannel  createProgressChannel(Context context,int appName){
		// The manager is set only by an earlier show or createProgressChannel, so old channels "1"
		// and "2" are deleted only on reuse.
		if(notificationManager != null){
			notificationManager.deleteNotificationChannel("1");
			notificationManager.deleteNotificationChannel("2");
		}

		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_HIGH);
		channel.enableLights(true);
		channel.setLightColor(android.graphics.Color.GREEN);
		channel.setShowBadge(true);
		notificationManager.createNotificationChannel(channel);

		Notification.Builder builder = new Notification.Builder(context,"1");
		builder
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentText("正在下载新版本，请稍后...")
				.setAutoCancel(true);
		notification = builder.build();

		// Reuses remote views created by an earlier show so that progress draws into the same
		// layout.
		if(remoteViews == null){
			remoteViews = new RemoteViews(context.getPackageName(),R.layout.layout_download_notification);
		}
		notification.contentView = remoteViews;
		notification.contentView.setProgressBar(R.id.progress, 100,0 ,false);
		notificationManager.notify(4660,   notification);

		return  channel;
	}

	public void updateProgress(long read,long count) {
		downloadedSize = count;

		// setProgressBar takes (view, max, progress, indeterminate), so read is passed as the
		// maximum and count as the progress, and count is also shown with a percent sign. Each
		// long goes through a string into Integer.valueOf, which throws NumberFormatException
		// above Integer.MAX_VALUE.
		remoteViews.setProgressBar(R.id.tv_download_progressBar, Integer.valueOf(""+read), Integer.valueOf(""+count) ,false);
		notification.contentView.setTextViewText(R.id.tv_count_version, count+"%");
		notification.contentView = remoteViews;
		notificationManager.notify(4660,   notification);
	}

	/**
	 * Same as updateProgress but reposts under R.string.app_name, matching a notification started
	 * by show.
	 */
	public void updateProgressOnAppId(long read,long count) {
		downloadedSize = count;

		remoteViews.setProgressBar(R.id.tv_download_progressBar, Integer.valueOf(""+read), Integer.valueOf(""+count) ,false);
		notification.contentView.setTextViewText(R.id.tv_count_version, count+"%");
		notification.contentView = remoteViews;
		notificationManager.notify(R.string.app_name,   notification);
	}

	public void showDownloadComplete(String apkName){

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView.setTextViewText(R.id.tv_download_title,MelteRaApplication.getAppContext().getString(R.string.download_success));
		notification.contentView = remoteViews;

		String folderDir = Environment.getExternalStorageDirectory() + "/IDaaS/"
				+ MelteRaApplication.getAppContext().getString(R.string.app_name) +".apk";

		// Tapping the finished entry opens the package installer on the downloaded APK, and
		// auto-cancel then dismisses it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File apk = new File(folderDir);
		// A FileProvider content URI from Android 7.0, a file URI before.
		intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, "com.meltera.enterprisetwo.fileProvider", apk) : Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// Request code 0 with FLAG_UPDATE_CURRENT updates a matching existing PendingIntent rather
		// than creating another.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;

		notificationManager.notify(R.string.app_name,   notification);
		downloadedSize = 0;
	}

	public void showDownloadFailure(){
		notification.contentView.setTextViewText(R.id.tv_download_title,MelteRaApplication.getAppContext().getString(R.string.download_fail));
		notification.contentView = remoteViews;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(R.string.app_name,notification);
		downloadedSize = 0;
	}

	public void showFailureNotification(Context context) {
		// Needs the manager from an earlier show or createProgressChannel. It deletes the progress
		// channel, then posts a plain notification on channel "2" and keeps it as the current
		// notification.
		notificationManager.deleteNotificationChannel("1");
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel("2", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
		channel.enableLights(true);
		channel.setLightColor(android.graphics.Color.GREEN);
		channel.setShowBadge(false);
		notificationManager.createNotificationChannel(channel);

		Notification.Builder builder = new Notification.Builder(context,"2");
		builder.setSmallIcon(R.mipmap.ic_launcher)
				.setContentText("下载失败")
				.setAutoCancel(true);
		notification = builder.build();
		notificationManager.notify(4661,   notification);
	}

	/**
	 * Like showDownloadComplete but always uses a content URI and posts under 4660, pairing with
	 * createProgressChannel.
	 */
	public void showDownloadCompleteFor(Context context,String apkName) {
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView.setTextViewText(R.id.tv_download_title,MelteRaApplication.getAppContext().getString(R.string.download_success));
		notification.contentView = remoteViews;
		String folderDir = Environment.getExternalStorageDirectory() + "/IDaaS/"
				+ MelteRaApplication.getAppContext().getString(R.string.app_name) +".apk";

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(FileProvider.getUriForFile(context, "com.meltera.enterprisetwo.fileProvider", new File(folderDir)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;

		notificationManager.notify(4660,   notification);
		downloadedSize = 0;
	}
}
