/*
 * The push data is handed over in a static field, and the screen is started as a new task with
 * CLEAR_TOP. onCreate and onNewIntent each swap in a new Auth2FactorFragment built from the latest
 * data, so the screen shows the most recent push. The fragment reports accept or reject through
 * AuthCallback, and both close the screen.
 */
package com.meltera.enterprisetwo.activity.pushconfirm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.domain.push.Auth2FactorData;
import com.meltera.enterprisetwo.fragments.pushconfirm.Auth2FactorFragment;

/**
 * 推送的二次认证确认页面
 * Hosts Auth2FactorFragment for one pushed login and closes when the user has answered.
 */
public class Auth2FactorActivity extends AppCompatActivity implements Auth2FactorFragment.AuthCallback {

    /**
     * The push data is handed over here, not in the intent: the screen shows the latest push.
     */
    private static Auth2FactorData pendingData;

    public static void start(Context context, Auth2FactorData data) {
        // Set before startActivity because showFragment reads it when the screen is created or
        // receives the new intent.
        pendingData = data;
        Intent intent = new Intent(context, Auth2FactorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        showFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showFragment();
    }

    private void showFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rl_content, Auth2FactorFragment.newInstance(pendingData, this))
                .commitAllowingStateLoss();
    }

    @Override
    public void onAuthSuccess() {
        finish();
    }

    @Override
    public void onAuthRejected() {
        finish();
    }
}
