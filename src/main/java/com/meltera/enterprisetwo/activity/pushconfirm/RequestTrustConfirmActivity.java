package com.meltera.enterprisetwo.activity.pushconfirm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.domain.push.RequestTrustConfirmData;
import com.meltera.enterprisetwo.fragments.pushconfirm.RequestTrustConfirmFragment;

/**
 * 新设备信任请求确认页面
 * Hosts RequestTrustConfirmFragment for one pushed request and closes when it is answered.
 */
public class RequestTrustConfirmActivity extends AppCompatActivity implements RequestTrustConfirmFragment.OnTrustResultListener {

    /**
     * The push data is handed over here, not in the intent: the screen shows the latest push.
     */
    private static RequestTrustConfirmData pendingData;

    public static void start(Context context, RequestTrustConfirmData data) {
        pendingData = data;
        Intent intent = new Intent(context, RequestTrustConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // The fragment reads the data without a check, so a screen restored without it closes.
        if (pendingData == null) {
            finish();
            return;
        }
        showFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (pendingData != null) {
            showFragment();
        }
    }

    private void showFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rl_content, RequestTrustConfirmFragment.newInstance(pendingData, this))
                .commitAllowingStateLoss();
    }

    @Override
    public void onAccepted() {
        finish();
    }

    @Override
    public void onRejected() {
        finish();
    }
}
