/*
 * Runs a Wi-Fi setting screen that holds a top bar and one checkbox. onCreate inflates the layout,
 * binds mTopBar and chkWiFi through ButterKnife, sets up the bar and creates the lock manager, in
 * that order because initTopBar dereferences mTopBar. Each onResume seeds the checkbox from
 * handlePushNotification and then attaches a listener. Depending on checkUnlockRequired, that
 * listener posts an IdHolder event, writes a lock state for the current user, or reverts the box
 * and shows the not_wlc_wifi toast.
 */
package com.meltera.enterprisetwo.activity.wifi;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import unnamed.IdHolder;
import unnamed.ToastUtil2;
import org.greenrobot.eventbus.EventBus;

public class WiFiManagerActivity extends BaseActivity {

    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;

    @Bind(R.id.chk_wifi)
    CheckBox chkWiFi;

    private UserLoginAndLockManager userLockManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_manager);
        ButterKnife.bind(this);
        initTopBar();
        // Read only from the unchecked branch of the listener, which onResume attaches after
        // onCreate has run.
        userLockManager = new UserLoginAndLockManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isCheck = handlePushNotification();
        if (isCheck) {
            chkWiFi.setChecked(true);
        } else {
            chkWiFi.setChecked(false);
        }
        // A new listener replaces the previous one on every resume.
        chkWiFi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppCompatCheckBox view = (AppCompatCheckBox) buttonView;
                if (isChecked) {
                    if (checkUnlockRequired()) {
                        EventBus.getDefault().post(new IdHolder(11));
                    } else {
                        // Unchecking here calls this listener again with isChecked false, so the
                        // unchecked branch below runs next.
                        chkWiFi.setChecked(false);
                        ToastUtil2.showToastRes(WiFiManagerActivity.this, R.string.not_wlc_wifi);
                    }
                } else {
                    if (checkUnlockRequired()) {
                        userLockManager.setLockState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0, "");
                        // The box is already unchecked at this point, so setChecked(false) does
                        // not change its state and does not call the listener again.
                        chkWiFi.setChecked(false);
                    } else {
                        ToastUtil2.showToastRes(WiFiManagerActivity.this, R.string.not_wlc_wifi);
                    }
                }
            }
        });
    }

    private void initTopBar() {
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setCenterStr(getString(R.string.wifi_setting));
        mTopBar.setLeftRes(R.drawable.ba_back);
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two left-button ids close the screen; any other clicked id is ignored.
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        WiFiManagerActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private boolean handlePushNotification() {
        return false;
    }

    public boolean checkUnlockRequired() {
        return false;
    }

}
