// Stand-in for the JPush Android client's JPushInterface (cn.jpush.android.api), which is not
// served by any registry. Whatever is pushed enters through deliverMessage(), which broadcasts it
// to the app's receiver with the JPush actions and extras, as the real client does. While the
// system property "jpush.server" names a push service (the identity-server stand-in is one), the
// client fetches from it what was sent to its registration id (GET <jpush.server>/jpush/messages,
// about three times a second) and delivers it. The registration id is the system property
// "jpush.registration.id" when set, otherwise a random id made once and kept in the prefs file
// "jpush_standin".
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Scanner;

public class JPushInterface {
    private static final String PREFS = "jpush_standin";
    private static final String KEY_ID = "registration_id";
    private static final String KEY_STOPPED = "push_stopped";
    /** The thread fetching this client's pushes; one a process, replaced by each init. */
    private static Thread receiver;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Gives the device its registration id and tells the app's receiver, as the client does once
     * it has registered.
     */
    public static void init(Context context) {
        String id = System.getProperty("jpush.registration.id");
        if (id == null || id.isEmpty()) {
            id = prefs(context).getString(KEY_ID, null);
        }
        if (id == null) {
            byte[] raw = new byte[8];
            new SecureRandom().nextBytes(raw);
            StringBuilder sb = new StringBuilder();
            for (byte b : raw) {
                sb.append(String.format("%02x", b));
            }
            id = sb.toString();
        }
        prefs(context).edit().putString(KEY_ID, id).apply();
        Intent intent = jpushIntent(context, "cn.jpush.android.intent.REGISTRATION");
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", id);
        context.sendBroadcast(intent);
        receive(context.getApplicationContext(), id);
    }

    private static synchronized void receive(final Context context, final String id) {
        if (receiver != null) {
            receiver.interrupt();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    String server = System.getProperty("jpush.server");
                    try {
                        if (server != null && !server.isEmpty()) {
                            JSONArray messages = fetch(server, id);
                            for (int i = 0; i < messages.length(); i++) {
                                final String message = messages.getString(i);
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        deliverMessage(context, message, null);
                                    }
                                });
                            }
                        }
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        // the push service is not there (yet): the client tries again
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        }, "jpush-receiver");
        receiver.setDaemon(true);
        receiver.start();
    }

    private static JSONArray fetch(String server, String id) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/jpush/messages?registrationId="
                + URLEncoder.encode(id, "UTF-8")).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("messages");
        } finally {
            connection.disconnect();
        }
    }

    /** The id given by init, or "" before init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /** The client's usage statistics hook; there is no statistics service here. */
    public static void onResume(Context context) {
    }

    /** The client's usage statistics hook; there is no statistics service here. */
    public static void onPause(Context context) {
    }

    /**
     * The entry of a pushed custom message (fetched from the push service, or given by a test):
     * it reaches the app's receiver as MESSAGE_RECEIVED with the MESSAGE and EXTRA extras.
     * Returns false, delivering nothing, while push is stopped.
     */
    public static boolean deliverMessage(Context context, String message, String extra) {
        if (isPushStopped(context)) {
            return false;
        }
        Intent intent = jpushIntent(context, "cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.putExtra("cn.jpush.android.MESSAGE", message);
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        context.sendBroadcast(intent);
        return true;
    }

    private static Intent jpushIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
