/*
 * Shows one of two QR-handling fragments, web login or adding a trusted device, for the scanned
 * contents it is given. launch puts the handling type, reveal location and contents into the
 * intent. onCreate reads the contents before choosing the fragment, because each fragment is built
 * with them. Fragment listeners close the activity on success, or show feedback on failure.
 */
package com.meltera.enterprisetwo.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.RevealBackgroundActivity;
import com.meltera.enterprisetwo.fragments.QRAddConfidenceDeviceFragment;
import com.meltera.enterprisetwo.fragments.QRWebLoginFragment;

import unnamed.SnackbarUtils;
import unnamed.ScreenUtils;
import unnamed.ToastUtil2;

/**
 * 二维码处理
 */
public class QRHandleActivity extends RevealBackgroundActivity implements QRAddConfidenceDeviceFragment.ResultListener, QRWebLoginFragment.LoginListener {

    /**
     * Only WebLogin has its own convenience launcher here; AddConfidenceDevice must go through
     * launch directly.
     */
    public enum HandleType {
        WebLogin,  AddConfidenceDevice
    }

    private String contents;

    /**
     * The "type" and "contents" keys must match what onCreate reads.
     */
    public static void launch(Activity caller, HandleType handleType, String contents, int[] revealStartLocation) {
        Intent intent = new Intent(caller, QRHandleActivity.class);
        intent.putExtra("type", handleType);
        intent.putExtra("reveal_start_location", revealStartLocation);
        intent.putExtra("contents", contents);
        caller.startActivity(intent);
        caller.overridePendingTransition(0, 0);
    }

    /**
     * 打开WEB登录
     */
    public static void launchWebLogin(Activity caller, String contents) {
        // The reveal starts at the screen centre, for example {540, 960} on a 1080 x 1920 screen.
        int x = ScreenUtils.getScreenWidth(caller) / 2;
        int y = ScreenUtils.getScreenHeight(caller) / 2;
        launch(caller, HandleType.WebLogin, contents, new int[]{x, y});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        ButterKnife.bind(this);
        contents = getIntent().getStringExtra("contents");
        showFragment((HandleType) getIntent().getSerializableExtra("type"));
        // The web-scan title is set for both handling types.
        setToolbarTitle(getString(R.string.web_scan_login));
    }

    private void showFragment(HandleType handleType) {
        System.out.println("type:"+handleType);
        // A missing type extra is null, and switching on null throws NullPointerException.
        switch (handleType) {
            case WebLogin: //通过二维码登录web账户
                getSupportFragmentManager().beginTransaction().replace(R.id.rl_content, QRWebLoginFragment.newInstance(contents, this)).commit();
                break;
            case AddConfidenceDevice:
                getSupportFragmentManager().beginTransaction().replace(R.id.rl_content, QRAddConfidenceDeviceFragment.newInstance(contents, this)).commit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoginSucceeded() {
        ToastUtil2.showToastRes(this, R.string.qr_confirm_success);
        finish();
    }

    @Override
    public void onLoginRejected() {
        // A rejection keeps the activity open and shows a snackbar instead.
        SnackbarUtils.showMessage(getWindow().getDecorView(), R.string.qr_confirm_failed);
    }

    @Override
    public void onAttachFinished() {
        finish();
    }

    @Override
    public void onAttachFailed(boolean finished) {
        // The activity closes only when the fragment reports that the flow has finished.
        if (finished) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, so each exit uses push_right_out and no enter animation.
        overridePendingTransition(0, R.anim.push_right_out);
    }
}
