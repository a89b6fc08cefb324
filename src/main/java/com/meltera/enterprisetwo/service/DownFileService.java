/*
 * Downloads an APK from the URL in the start intent and shows its progress either in a
 * notification or in a dialog over the current activity. onStartCommand reads the extras, prepares
 * the chosen progress UI, then calls downloadApk. downloadApk sends an authorized OkHttp request
 * and streams the body to a file on external storage from OkHttp's callback thread. Dialog updates
 * go back through the handler as messages (1 progress, 2 complete, 4 failure), while notification
 * updates are called directly. On success a CodeMessage with code 0 and the rewritten URL is
 * posted on the default EventBus.
 */
package com.meltera.enterprisetwo.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.dialog.implement.ApkDownloadDialog;
import com.meltera.enterprisetwo.domain.AccessTokenDto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.CodeMessage;
import unnamed.DownloadNotification;
import unnamed.ErrorReporter;
import unnamed.ToastUtil2;
import unnamed.VpnProxyUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;

public class DownFileService extends Service {
    private OkHttpClient httpClient;//网络请求客户端
    private DownloadNotification notificationHelper;
    /**
     * Last percent computed in the read loop, from 0 to 100; compared against a local copy so that
     * unchanged values are not re-sent.
     */
    private int downloadProgress;//记录下载进度
    private Context context;
    /**
     * 1 means notification progress and 2 means dialog progress; both the handler and the download
     * callback branch on this value.
     */
    private int downloadType;
    private String apkUrl;//下载地址

    private ApkDownloadDialog apkDownloadDialog;
    /**
     * Built without an explicit Looper, so it is bound to the main thread where the service is
     * created; this lets the OkHttp callback thread hand dialog work back to the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1://更新进度条
                    apkDownloadDialog.updateProgress(msg.arg1);
                    break;
                case 2://下载完成
                    apkDownloadDialog.onDownloadComplete();
                    apkDownloadDialog.close();
                    break;
                case 3:
                    apkDownloadDialog.onDownloadFailed();
                    break;
                // Sent both for connection failures and for failed responses; besides the
                // type-specific failure UI it always shows the no-network toast.
                case 4://下载失败
                    if (downloadType == 1) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                            notificationHelper.showFailureNotification(context);
                        } else {
                            notificationHelper.showDownloadFailure();
                        }
                    } else if (downloadType == 2) {
                        if (apkDownloadDialog != null) {
                            apkDownloadDialog.onDownloadFailed();
                            apkDownloadDialog.close();
                        }
                    }
                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_net);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // because it is not overridden.
            return false;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so clients must use startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service; there is no URL
        // then, so it returns without touching any state.
        if (intent == null) {
            return START_STICKY;
        }
        context = getApplicationContext();
        apkUrl = intent.getStringExtra("apkUrl");//下载地址
        downloadType = intent.getIntExtra("type", 1);//下载方式， 1:通知 2:对话框

        // The type read from the extra is overwritten here, so every start takes the dialog path.
        downloadType = 2;

        if (downloadType == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationHelper = new DownloadNotification();
                notificationHelper.createProgressChannel(context, R.mipmap.app_logo);
            } else {
                notificationHelper = new DownloadNotification();
                notificationHelper.show(context, R.mipmap.app_logo);
            }
        } else if (downloadType == 2) {
            // The dialog needs an activity window; if there is no top activity or it is finishing,
            // IDPMainActivity.instance2 is used instead.
            Activity activity = MelteRaApplication.getInstance().getTopActivity();
            if (activity == null || activity.isFinishing()) {
                activity = IDPMainActivity.instance2;
            }
            apkDownloadDialog = new ApkDownloadDialog(activity);
        }
        downloadApk(apkUrl);
        return START_STICKY;
    }

    /**
     * 开始下载
     *
     * @param downApkUrl :下载链接
     */
    public void downloadApk(final String downApkUrl) {
        // A new client is created on every call; the request runs asynchronously, so this method
        // returns before any bytes arrive.
        httpClient = new OkHttpClient();
        String token = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;

        // The stored access token is sent as a bearer header, and the host is rewritten by
        // VpnProxyUtils.replaceServerHost before the request is sent.
        Request req = new Request.Builder()
                .header("Authorization", "bearer " + token)
                .url(VpnProxyUtils.replaceServerHost(downApkUrl))
                .build();
        httpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection-level failure reports message 4 to the UI, then calls
                // VpnProxyUtils.initVpnForUser.
                Message msg = Message.obtain();
                msg.what = 4;
                handler.sendMessage(msg);
                VpnProxyUtils.initVpnForUser();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 is treated as a download; any other code closes the body and
                // goes to the failure branch below.
                if (response.code() == 200) {
                    InputStream is = null;
                    byte[] buf = new byte[1024 * 20];
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();
                        String downloadDir = getDownloadDir();
                        // contentLength is -1 when the server sends no length, and the progress
                        // formula below depends on this value.
                        long total = response.body().contentLength();
                        long sum = 0;
                        File apkFile = new File(downloadDir, getApkFileName(VpnProxyUtils.replaceServerHost(downApkUrl)));
                        fos = new FileOutputStream(apkFile);
                        int len;
                        int tempProgress = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Example: total 200000 and sum 50000 give 0.25 * 100 = 25. With an
                            // unknown length, progress stays 0 and never differs from
                            // tempProgress, so no update is sent.
                            int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                            downloadProgress = progress;
                            if (downloadType == 1) {//通知栏进度
                                if (tempProgress != downloadProgress) {
                                    tempProgress = downloadProgress;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        notificationHelper.updateProgress(100, downloadProgress);
                                    } else {
                                        notificationHelper.updateProgressOnAppId(100, downloadProgress);
                                    }
                                }
                            } else if (downloadType == 2) {//对话框进度
                                // Posting only on a change limits the dialog to about 100
                                // messages, however many 20 KB chunks are read.
                                if (tempProgress != downloadProgress) {
                                    tempProgress = downloadProgress;
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    msg.arg1 = downloadProgress;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                        // Flushed before completion is announced, so listeners see the whole file.
                        fos.flush();
                        if (downloadType == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                notificationHelper.showDownloadCompleteFor(context, VpnProxyUtils.replaceServerHost(downApkUrl));
                            } else {
                                notificationHelper.showDownloadComplete(VpnProxyUtils.replaceServerHost(downApkUrl));
                            }
                        } else if (downloadType == 2) {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                        EventBus.getDefault().post(new CodeMessage(0, VpnProxyUtils.replaceServerHost(downApkUrl)));
                    } catch (Exception e) {
                        // Any exception from opening the directory or file, reading, or writing is
                        // reported and then mapped to the same failure UI as a bad response.
                        ErrorReporter.report(e);
                        if (downloadType == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                notificationHelper.showFailureNotification(context);
                            } else {
                                notificationHelper.showDownloadFailure();
                            }
                        } else if (downloadType == 2) {
                            Message msg = Message.obtain();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                    } finally {
                        // Each stream is closed in its own try, so a failing close on the input
                        // does not skip closing the file.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } else {
                    // Closing the body releases the connection, because nothing reads it on this
                    // path.
                    response.body().close();
                    if (downloadType == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationHelper.showFailureNotification(context);
                        } else {
                            notificationHelper.showDownloadFailure();
                        }
                    } else if (downloadType == 2) {
                        Message msg = Message.obtain();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    private String getDownloadDir() throws IOException {
        // Target folder is "IDaaS" at the root of external storage.
        File menuFileDir = new File(Environment.getExternalStorageDirectory(), "/" + "IDaaS");
        // mkdirs also returns false when the folder already exists; in every case the absolute
        // path is returned.
        if (!menuFileDir.mkdirs()) {
            menuFileDir.createNewFile();
        }
        return menuFileDir.getAbsolutePath();
    }

    private String getApkFileName(String url) {
        // The name comes only from the app_name string plus ".apk", so each download writes over
        // the same file.
        return MelteRaApplication.getAppContext().getString(R.string.app_name) + ".apk";
    }
}
