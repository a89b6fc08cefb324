/*
 * Shows a company's id, name, admin email and expiry date, and turns leaving the screen into a
 * logout. onCreate binds the views and reads the company bean from the intent extra
 * action_ex_bean, then sets up the top bar and fills the text fields, so the bean must be read
 * before fillCompanyInfo runs. The left action bar control and the hardware back key both call
 * checkUnlockRequired. That method clears login data and stops push, then opens either the device
 * binding screen or the login screen before closing this one.
 */
package com.meltera.enterprisetwo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseNoDrawerActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.fragments.LoginFragmentTwo;
import com.meltera.enterprisetwo.net.response.CompanyBaseInfoBean;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import unnamed.DeviceStateChecker;
import unnamed.DeviceIdUtils;
import unnamed.ToastUtil2;
import unnamed.AppPrefs;

/**
 * Shows the company's expire information.
 */
public class ExpireActivity extends BaseNoDrawerActivity implements View.OnClickListener {


    @Bind(R.id.myTopBar)
    MyNormalActionBar myTopBar;
    @Bind(R.id.company_id)
    TextView companyId;
    @Bind(R.id.company_name)
    TextView companyName;
    @Bind(R.id.company_admin)
    TextView companyAdmin;
    @Bind(R.id.expire_date)
    TextView expireDate;

    /**
     * Set only from the intent extra; fillCompanyInfo calls its getters directly, so the extra has
     * to be present when the activity starts.
     */
    private CompanyBaseInfoBean companyInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expire);
        ButterKnife.bind(this);
        // Must run before initTopBar, because fillCompanyInfo reads companyInfo.
        handlePushNotification();
        initTopBar();
    }

    private void handlePushNotification() {
        companyInfo = (CompanyBaseInfoBean) getIntent().getSerializableExtra("action_ex_bean");
    }

    /**
     * initialize top bar, fill company information and handle back click.
     */
    private void initTopBar() {
        myTopBar = (MyNormalActionBar) findViewById(R.id.myTopBar);
        myTopBar.setLeftRes(R.drawable.ba_back);
        myTopBar.setCenterStr("");
        myTopBar.setOnClickListener(this);

        fillCompanyInfo();

    }


    /**
     * fillData profile information
     */
    private void fillCompanyInfo() {
        ScanData scanData = AppPrefs.getScanData(MelteRaApplication.getAppContext());
        // The id is read from stored scan data rather than from the bean.
        companyId.setText(scanData.enterpriseId);
        companyName.setText(companyInfo.getEnterpriseName());
        companyAdmin.setText(companyInfo.getEmail());
        expireDate.setText(companyInfo.getExpiredDate());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the left control of the action bar triggers the logout; clicks with any other
            // id do nothing.
            case R.id.ll_actionbar_left:
            case R.id.btn_actionbar_left:
                checkUnlockRequired();
                break;
            default:
                break;
        }
    }

    /**
     * 清除登录信息并退出，根据设备是否已绑定跳转到绑定页面或登录页面
     */
    void checkUnlockRequired() {
        DeviceIdUtils.clearLoginState(MelteRaApplication.getAppContext());
        AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
        AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
        // Any receivers registered for init_drawer through LocalBroadcastManager get the logout
        // signal within the app.
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).sendBroadcast(new Intent("init_drawer"));
        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.logout_success);
        JPushInterface.stopPush(MelteRaApplication.getAppContext());
        // 执行退出
        //判断账号必要信息是否完整(用户是否已经绑定过)
        if (!AppPrefs.isBound(MelteRaApplication.getAppContext(), false)) {
            //跳转到二维码界面 如果没有绑定二维码
            BindDeviceActivity.launch(this);
        } else {
            //如果已经绑定二维码
            AccountActivity.launchLoginAt(this, null);
            // After sending the user to login, the device state is marked not valid while its info
            // is marked available.
            DeviceStateChecker.setDeviceStateValid(MelteRaApplication.getAppContext(), false);
            DeviceStateChecker.setInfoAvailable(MelteRaApplication.getAppContext(), true);
        }
        finish();
        // finish only schedules the close, so this line still runs and resets the static demo flag
        // held by LoginFragmentTwo.
        LoginFragmentTwo.demoLoginEnabled = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkUnlockRequired();
            // Returning true consumes the key, so the default back handling cannot close the
            // screen without the logout.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
