/*
 * Receives raw push message strings through start(), parses each into a PushBaseMessage and hands
 * it to the handler that PushHandlerFactory picks, passing this service as the context. The
 * service returns START_STICKY and starts itself again from onDestroy.
 */
package com.meltera.enterprisetwo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.meltera.enterprisetwo.domain.push.PushBaseMessage;

import unnamed.Logger2;
import unnamed.ObjectParser;
import unnamed.PushHandlerFactory;

/**
 * @desc 处理推送消息类
 */
public class PushMessageHandleService extends Service {

    ObjectParser<PushBaseMessage> messageParser = new ObjectParser<>(PushBaseMessage.class);

    /**
     * The message string travels as the "message" extra, which onStartCommand reads back.
     */
    public static void start(Context ctx, String message) {
        Intent i = new Intent(ctx, PushMessageHandleService.class);
        i.putExtra("message", message);
        ctx.startService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_STICKY;
        }
        String message = intent.getStringExtra("message");
        Logger2.log("PushMessageHandleService", "received new_pop intent: handle message: " + message);
        System.out.println("received new_pop intent: handle message: " + message);
        // Both the parsed base object and the raw string are passed to the factory.
        PushBaseMessage pushBaseMessage = messageParser.parse(message);
        PushHandlerFactory.create(pushBaseMessage, message).handle(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The restart intent carries no "message" extra, so the next onStartCommand works with a
        // null message string.
        startService(new Intent(this, PushMessageHandleService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only works when started.
        return null;
    }
}
