/*
 * Receives JPush broadcasts and routes custom messages by the current user's lock type and by
 * whether the app is in front. With lock type 0, handleReceivedMessage forwards the message to
 * PushMessageHandleService when the app is in front. Otherwise it stores the message as a PushInfo
 * and posts a system notification. With any other lock type, a SecurityMethod chosen by that type
 * is notified instead, and handleMessageWhileLocked holds the routing for the locked state.
 * onReceive fills the shared context, extras and lockManager fields that the other methods read,
 * so it must run before them.
 */
package com.meltera.enterprisetwo.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.service.PushReceiver;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseSecurityActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.PushInfo;
import com.meltera.enterprisetwo.domain.UserState;
import com.meltera.enterprisetwo.domain.push.PushBaseMessage;
import com.meltera.enterprisetwo.service.PushMessageHandleService;

import java.util.List;

import unnamed.Logger2;
import unnamed.DeviceIdUtils;
import unnamed.IdHolder;
import unnamed.AppPreferences;
import unnamed.SecurityMethod;
import unnamed.SecurityMethodFactory;
import unnamed.ObjectParser;
import org.greenrobot.eventbus.EventBus;

/**
 * 继承Jpush推送，处理锁屏及应用处于后台时的推送通知
 */
public class MyPushMessageReceiver extends PushReceiver {
    public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
    /**
     * Extras of the last intent seen by onReceive; the message handlers read the payload from here
     * instead of taking it as a parameter.
     */
    private Bundle extras;
    /**
     * Static, so every receiver instance shares it, and it holds the context of the most recent
     * broadcast.
     */
    private static Context context;

    /**
     * Created in onReceive only for message broadcasts; the savePushInfo calls need it set first.
     */
    private UserLoginAndLockManager lockManager = null;

    ObjectParser<PushBaseMessage> messageHolder = new ObjectParser<>(PushBaseMessage.class);

    /**
     * Starts the service only when isServiceRunning does not find it, then always calls
     * PushMessageHandleService.start with the message text as title.
     */
    public void startPushHandleService(Context context, String title, String extra) {
        if (!isServiceRunning(context, PushMessageHandleService.class.getName())) {
            Intent mIntent = new Intent(context, PushMessageHandleService.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(mIntent);
        }
        PushMessageHandleService.start(context, title);
    }

    public static boolean isServiceRunning(Context context, String ServiceName) {
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are examined, so a match beyond that count is
        // reported as not running.
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(30);
        if (runningService.size() <= 0)
            return false;
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName()
                    .equals(ServiceName))
                return true;
        }
        return false;
    }

    /**
     * 锁屏或应用处于后台时显示通知栏
     */
    public void showNotification(Context context, Bundle message) {
        //如果没有登录 则不显示通知
        if (!IDPUser.isLogin(MyPushMessageReceiver.context)) {
            // Login is checked with the static context saved by onReceive, not the context
            // argument.
            return;
        }
        // Android 8.0 and later need a channel; registering channel "2" again on each call creates
        // no duplicate, and the fixed id 4661 makes each new notification replace the previous
        // one.
        if (Build.VERSION.SDK_INT >= 26) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(context, IDPMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Tapping opens IDPMainActivity as the launcher would, and FLAG_UPDATE_CURRENT keeps
            // request code 0 pointing at this intent's latest extras.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("2", "Channel1", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(false);
            channel.enableVibration(true);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder notification = new Notification.Builder(context, "2");
            notification.setSmallIcon(R.mipmap.app_logo)
                    .setContentTitle(MelteRaApplication.getAppContext().getString(R.string.notification))
                    .setContentText(MelteRaApplication.getAppContext().getString(R.string.receive_notifation))
                    .setAutoCancel(true)
                    .setContentIntent(pi);
            notificationManager.notify(4661, notification.build());
        } else {
            String mMessage = message.getString("cn.jpush.android.MESSAGE");
            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setClass(context, IDPMainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.mipmap.app_logo);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(true);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_logo));
            mBuilder.setContentTitle(MelteRaApplication.getAppContext().getString(R.string.notification));
            mBuilder.setContentText(MelteRaApplication.getAppContext().getString(R.string.receive_notifation));
            mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
            mBuilder.build().defaults = Notification.DEFAULT_SOUND;
            // The sound and vibration defaults are set on the builder, so the build() below uses
            // them.
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The older path posts under id 1, so it also keeps at most one of these
            // notifications, and its text is the fixed string resource, not the message.
            mNotificationManager.notify(1, mBuilder.build());
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Logger2.debug(TAG, "APP is killed" + intent.getExtras());
        // Saved before branching so the message handlers can read this intent's payload.
        extras = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            lockManager = new UserLoginAndLockManager(context);
            // Reads the lock type stored for the logged-in user's id through the local lock
            // manager.
            UserState userState = lockManager.getUserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
            int lockType = userState.getLockType();
            // Lock type 0 routes the message here directly; any other value goes to the
            // SecurityMethod the factory builds for it, and if the factory returns null the
            // message is dropped.
            if (lockType == 0) {
                handleReceivedMessage();
            } else {
                SecurityMethodFactory factory = new SecurityMethodFactory(this);
                SecurityMethod securityMethod = factory.createSecurityByType(lockType);
                if(securityMethod != null){
                    securityMethod.notifyReceiver();
                }
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            //消息已通过极光推送到设备
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            //点击通知栏打开app
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            Logger2.info(TAG, "用户点击打开了通知");
        }
    }

    /**
     * 处理锁屏、后台推送消息
     */
    public void handleReceivedMessage() {
        // Logs the same other-app-on-top check that chooses between forwarding and notifying
        // below.
        Logger2.debug(TAG, "Utils.isApplicationBroughtToBackground(context)=" + DeviceIdUtils.isOtherAppOnTop(context));
        if (extras != null && extras.getString("cn.jpush.android.MESSAGE") != null) {
            // A logged-out user still gets messages whose text contains "1103"; all others are
            // ignored.
            if (IDPUser.isLogin(context) || extras.getString("cn.jpush.android.MESSAGE").contains("1103")) {
                if (!DeviceIdUtils.isOtherAppOnTop(context)) {
                    forwardPushMessage(context, extras);
                } else {
                    // In the background the message is stored as a PushInfo with the current time
                    // in milliseconds as text, and isNotification is set to true before the
                    // notification is shown.
                    AppPreferences.putBoolean(context, "isNotification", true);
                    lockManager.savePushInfo(new PushInfo(1,extras.getString("cn.jpush.android.MESSAGE"), 0, System.currentTimeMillis()+""));
                    showNotification(context, extras);
                }
            }
        }
    }

    /**
     * 解锁时候推送处理
     */
    public void handleMessageWhileLocked() {
        //如果没有登录 则不显示通知
        if (!IDPUser.isLogin(context)) {
            return;
        }
        // Forwarded directly only when the app is in front and no BaseSecurityActivity is running.
        if (!DeviceIdUtils.isOtherAppOnTop(context) && !BaseSecurityActivity.running) {
            forwardPushMessage(context, extras);
        } else {
            if (!DeviceIdUtils.isOtherAppOnTop(context) && BaseSecurityActivity.running) {
                // Security screen in front: the message is stored and the lock is cleared, with no
                // notification.
                AppPreferences.putBoolean(context, "isNotification", true);
                lockManager.savePushInfo(new PushInfo(1,extras.getString("cn.jpush.android.MESSAGE"), 0, System.currentTimeMillis()+""));
                BaseSecurityActivity.clearSecurityLock();
            } else {
                AppPreferences.putBoolean(context, "isNotification", true);
                lockManager.savePushInfo(new PushInfo(1,extras.getString("cn.jpush.android.MESSAGE"), 0, System.currentTimeMillis()+""));
                // App in the background: the message is stored, IdHolder(3) is posted on the
                // default EventBus, the lock is cleared and a notification is shown.
                EventBus.getDefault().post(new IdHolder(3));
                BaseSecurityActivity.clearSecurityLock();
                showNotification(context, extras);
            }
        }
    }

    private void forwardPushMessage(Context context, Bundle extras) {
        // Pulls the message and extra strings from the saved extras and hands them to
        // startPushHandleService.
        String message = extras.getString("cn.jpush.android.MESSAGE");
        String extra = extras.getString("cn.jpush.android.EXTRA");
        startPushHandleService(context, message, extra);
    }


}
