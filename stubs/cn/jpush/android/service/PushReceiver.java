// Stand-in for the JPush Android client's PushReceiver (cn.jpush.android.service), which is not
// served by any registry. The app's receiver extends it and gets JPush broadcasts sent by
// JPushInterface (see JPushInterface.deliverMessage).
package cn.jpush.android.service;

import android.content.BroadcastReceiver;

public abstract class PushReceiver extends BroadcastReceiver {
}
