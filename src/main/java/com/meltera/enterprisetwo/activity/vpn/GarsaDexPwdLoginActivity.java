/*
 * Lets the user log in to the VPN with a username plus a password, a one-time code, or both,
 * depending on the login type passed in the intent. onCreate reads the type, username and secret,
 * then initViews shapes the form for that type and creates the VPN helper with this activity as
 * its listener. A click on the login button builds the credential from the fields and the
 * generated code, then starts the connection. The helper's callbacks into this activity download
 * company data from the stored scan link once connected and hide the loading view on a result.
 */
package com.meltera.enterprisetwo.activity.vpn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.otputils.OtpProvider;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.garsadex.ssl.GarsadexAuth;

import unnamed.AppFragmentListener;
import unnamed.AppPrefs;
import unnamed.ErrorReporter;
import unnamed.LoadingView;
import unnamed.QrScanHandler;
import unnamed.GarsadexVpnHelper;
import unnamed.VpnScanStore;

/**
 * 密码登录 VPN
 */

public class GarsaDexPwdLoginActivity extends AppCompatActivity implements AppFragmentListener, LoadingView{
    @Bind(R.id.my_top_bar)
    MyNormalActionBar myTopBar;
    @Bind(R.id.company_logo_vpn_login)
    ImageView companyLogoVpnLogin;
    @Bind(R.id.garsadex_pwd_text)
    TextView garsadexPwdText;
    @Bind(R.id.garsadex_pwd_account)
    EditText garsadexPwdAccount;
    @Bind(R.id.garsadex_pwd_password)
    EditText garsadexPwdPassword;
    @Bind(R.id.garsadex_pwd_login)
    Button garsadexPwdLogin;
    @Bind(R.id.vs_loading)
    ViewStub vsLoading;


    private GarsadexVpnHelper vpnConnector;

    /**
     * The recognised values are "U_OTP" and "U_P_OTP"; anything else, including a missing extra,
     * is treated as password-only login.
     */
    private String loginType;

    private String userSecret;

    private String userName;

    /**
     * Created only for the two code-based types; it stays null otherwise and is used only in those
     * same branches of loginGarsaDexVpn.
     */
    private OtpProvider otpProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sang_for_pwd_login);
        // Binding must come before setupTopBar and initViews, which both use the bound views.
        ButterKnife.bind(this);
        loginType = getIntent().getStringExtra("garsaDexLoginType");
        userName = getIntent().getStringExtra("userName");
        userSecret = getIntent().getStringExtra("userSecret");

        setupTopBar();
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initViews() {
        garsadexPwdAccount.setText(userName);
        if ("U_OTP".equals(loginType)) {
            garsadexPwdText.setText("当前公司开启VPN，需要使用用户名，动态口令登录，动态口令已经生成请直接登录");
            // Under U_OTP the credential is the generated code alone, so the password field is
            // hidden and its text is never read into the credential.
            garsadexPwdPassword.setVisibility(View.GONE);
            otpProvider = new OtpProvider(this);
        } else if ("U_P_OTP".equals(loginType)) {
            garsadexPwdText.setText("当前公司开启VPN，需要使用用户名，密码，动态口令登录，动态口令已经生成请输入密码进行登录");
            otpProvider = new OtpProvider(this);
        } else {
            garsadexPwdText.setText("当前公司开启VPN，需要使用用户名，密码、登录，请输入密码进行登录");
        }
        vpnConnector = new GarsadexVpnHelper(this, getApplication(), 0);
        // The mode is "U+P" for every login type, because the code, when used, is folded into the
        // password string.
        vpnConnector.setLoginMode("U+P");
        vpnConnector.setListener(this);
    }

    private void setupTopBar() {
        myTopBar.setCenterStr(getResources().getString(R.string.connect_vpn));
        myTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        // Empty account id and empty access token together mean no logged-in
                        // account, so back clears the whole activity stack and restarts at device
                        // binding; otherwise it just closes this screen.
                        if ((TextUtils.isEmpty(AppPrefs.getAccountId(GarsaDexPwdLoginActivity.this)) &&
                                TextUtils.isEmpty(AppPrefs.getAccessToken(GarsaDexPwdLoginActivity.this)))) {
                            // clear all activity
                            MelteRaApplication.getInstance().finishAllActivities();
                            Intent intent = new Intent();
                            intent.setClass(GarsaDexPwdLoginActivity.this, BindDeviceActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Reads the fields at click time, so edits to the prefilled username are used; the local
     * userName hides the field of the same name. For U_P_OTP, a typed password "abc" and a code
     * "123456" are sent as "abc123456".
     */
    @OnClick(R.id.garsadex_pwd_login)
    public void loginGarsaDexVpn() {
        try {
            String userName = garsadexPwdAccount.getText().toString();
            String userPwd = garsadexPwdPassword.getText().toString();
            if ("U_OTP".equals(loginType)) {
                vpnConnector.setCredentials(userName, otpProvider.generateOtp(userSecret));
            } else if ("U_P_OTP".equals(loginType)) {
                vpnConnector.setCredentials(userName, userPwd + otpProvider.generateOtp(userSecret));
            } else {
                vpnConnector.setCredentials(userName, userPwd);
            }
            // An existing connection is not restarted; the user only sees a notice.
            if (!vpnConnector.isConnected()) {
                showLoading();
                vpnConnector.connect();
            } else {
                hideLoading();
                Toast.makeText(this, R.string.vpn_is_function, Toast.LENGTH_SHORT).show();

            }
        } catch (Exception ex) {
            // Any failure from reading the fields, generating the code or starting the connection
            // ends up here, is reported, and is shown as a connection failure.
            ErrorReporter.report(ex);
            hideLoading();
            Toast.makeText(this, R.string.connect_vpn_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 belongs to GarsadexAuth, so its result is passed back to it.
        if (requestCode == 1) {
            GarsadexAuth.getInstance().onActivityResult(requestCode, resultCode);
        }
    }

    @Override
    public void onVpnConnected() {
        QrScanHandler scanHandler = new QrScanHandler(this, this);
        // Once connected, company data is fetched from the link saved with the earlier scan
        // result.
        scanHandler.downloadCompany(VpnScanStore.getScanResult(this).getQrCodeLinkUrl(), false);
    }

    @Override
    public void onVpnConnectResult(int resultCode) {
        // Only 0 and 1 are handled; any other code leaves the loading view as it is.
        switch (resultCode) {
            //成功
            case 0:
                hideLoading();
                break;

            //失败
            case 1:
                hideLoading();
                Toast.makeText(this, R.string.connect_vpn_fail, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void showLoading() {
        // The first time the stub is made visible it inflates its layout; the null check skips the
        // call when the stub is not bound.
        if (vsLoading != null) {
            vsLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (vsLoading != null) {
            vsLoading.setVisibility(View.GONE);
        }
    }
}
