/*
 * Shows the signed-in user's name, company name and company logo on a settings screen, and sends
 * taps on its rows to other screens, to VPN setup, or to logout. createView inflates and binds the
 * layout, then fills in user info from stored preferences. onResume can hide the VPN row and
 * reloads enterprise settings each time the fragment resumes. Logout runs from a confirm dialog
 * into a Volley POST. Success and failure both clear local login state, stop push, open a
 * device-binding or account screen and finish the host activity. A static counter limits how many
 * 401 responses lead to a token refresh and a retry.
 */
package com.meltera.enterprisetwo.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.service.EnterpriseSettingInfoLoader;
import com.meltera.enterprisetwo.activity.set.InviteActivity;
import com.meltera.enterprisetwo.activity.set.MyAccountActivity;
import com.meltera.enterprisetwo.activity.set.SecurityCenterActivity;
import com.meltera.enterprisetwo.activity.set.SettingAboutActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.net.response.LoginResponse;
import com.meltera.enterprisetwo.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import unnamed.DeviceInfoUtils;
import unnamed.DeviceStateChecker;
import unnamed.DialogManager;
import unnamed.AppPrefs;
import unnamed.ApiConfig;
import unnamed.AppPreferences;
import unnamed.DeviceIdUtils;
import unnamed.Logger2;
import unnamed.SecurityCancelOrGoOnDialog;
import unnamed.SnackbarUtils;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.VolleyProvider;
import unnamed.JsonPostRequest;
import unnamed.VpnProxyUtils;

/**
 * Relies on BaseLoadingFragment for showContentLoading and hideAllStates, which wrap the logout
 * request.
 */
public class SettingFragment extends BaseLoadingFragment {

    /**
     * Static, and replaced on every newInstance call. Nothing in this class sets it back to null.
     */
    public static SettingFragment instance;
    /**
     * Package-private so the binder can assign these fields. They are null before binding and
     * after onDestroyView.
     */
    @Bind(R.id.iv_invite_register_header_company)
    CircleImageView ivInviteRegisterHeaderCompany;
    @Bind(R.id.tv_set_company_name)
    TextView tvSetCompanyName;
    @Bind(R.id.tv_set_username)
    TextView tvSetUsername;
    @Bind(R.id.tv_setting_security_center)
    TextView tvSettingSecurityCenter;
    @Bind(R.id.tv_setting_invite)
    TextView tvSettingInvite;
    @Bind(R.id.tv_setting_VPN)
    TextView tvSettingvpn;
    @Bind(R.id.tv_setting_aboutsetting)
    TextView tvSettingAboutsetting;
    @Bind(R.id.setting_tv_logout)
    TextView settingTvLogout;
    @Bind(R.id.img_admin)
    ImageView imgAdmin;
    private AlertDialog alertDialog;
    private Dialog dialog;
    /**
     * Kept so that a second logout tap while this dialog is showing does not build another one,
     * and so its callbacks can dismiss it.
     */
    private SecurityCancelOrGoOnDialog confirmDialog;
    /**
     * Element 0 counts 401 responses since the last confirmed logout. Because the array is static,
     * all instances share it.
     */
    private static final int retryCounts[] = {0, 0};

    public static SettingFragment newInstance() {
        instance = new SettingFragment();
        return instance;
    }

    /**
     * The layout is inflated without being attached to the container, so the caller decides where
     * the view goes.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Binding must come before initUserInfo, which writes to the bound views.
        ButterKnife.bind(this, rootView);
        initUserInfo();
        return rootView;
    }

    @Override
    protected String getFragmentName() {
        return SettingFragment.class.getSimpleName();
    }



    /***
     * 获取用户相关信息
     */
    private void initUserInfo() {
        // Shows the admin badge only when the stored login response marks the user as admin.
        boolean admin = LoginResponse.getAdminKey(getActivity());
        if (admin) {
            imgAdmin.setVisibility(View.VISIBLE);
        } else {
            imgAdmin.setVisibility(View.GONE);
        }
        // With no logged-in user, the name, company and logo keep whatever the layout gives them.
        if (IDPUser.isLogin(getActivity().getApplicationContext())) {
            tvSetUsername.setText(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).username);
            // One fixed user id gets a company name from resources instead of the stored
            // enterprise name.
            if ("683777773951403015".equals(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId)) {
                tvSetCompanyName.setText(R.string.jzyt_demo_company);
            } else {
                tvSetCompanyName.setText(AppPrefs.getUserInfo(MelteRaApplication.getAppContext()).enterpriseFullName);
            }
            // The enterprise id only picks the placeholder shown while the logo loads. Both
            // branches resize to 200 by 200 with centerInside, so the logo fits inside that box
            // with its proportions kept.
            if("fgw".equals(AppPrefs.getUserInfo(MelteRaApplication.getAppContext()).enterpriseId)){
                Picasso.with(MelteRaApplication.getAppContext())
                        .load(AppPrefs.getUserInfo(MelteRaApplication.getAppContext()).logoUrl)
                        .placeholder(R.drawable.fgw_logo)
                        .resize(200,200)
                        .centerInside()
                        .into(ivInviteRegisterHeaderCompany);
            } else{
                Picasso.with(MelteRaApplication.getAppContext())
                        .load(AppPrefs.getUserInfo(MelteRaApplication.getAppContext()).logoUrl)
                        .placeholder(R.drawable.logo)
                        .resize(200,200)
                        .centerInside()
                        .into(ivInviteRegisterHeaderCompany);
            }
        }
    }

    //决定是否显示vpn
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. It only ever hides the VPN row, so once hidden the row stays
        // hidden until the view is rebuilt.
        if (!AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "is_geer_vpn")) {
            tvSettingvpn.setVisibility(View.GONE);
        }
        // A new loader is made on each resume, so enterprise settings are requested again every
        // time the screen comes back.
        new EnterpriseSettingInfoLoader(getActivity()).loadSettingInfo();
    }



    @Override
    public void onStop() {
        super.onStop();
        // Dismisses this dialog when it is showing, so it does not stay up after the fragment
        // stops.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @OnClick({R.id.setting_tv_logout, R.id.tv_my_account, R.id.tv_setting_security_center, R.id.tv_setting_invite, R.id.tv_setting_VPN, R.id.tv_setting_aboutsetting})
    public void onClick(View v) {
        // One intent serves every case; only the navigation cases give it a target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_my_account:
                intent.setClass(getActivity(), MyAccountActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_setting_security_center:

                intent.setClass(getActivity(), SecurityCenterActivity.class);
                startActivity(intent);

                break;
            case R.id.tv_setting_invite:
                intent.setClass(getActivity(), InviteActivity.class);
                startActivity(intent);
                break;
            // Starts VPN setup for the user directly, with no intent.
            case R.id.tv_setting_VPN:
                //从设置里进入vpn
                VpnProxyUtils.initVpnForUser();
                break;

            case R.id.tv_setting_aboutsetting:
                intent.setClass(getActivity(), SettingAboutActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_tv_logout:
                // Logout needs a logged-in user. Otherwise a snackbar on the activity's decor view
                // asks the user to log in first.
                if (IDPUser.isLogin(MelteRaApplication.getAppContext())) {
                    showLogoutDialog();
                } else {
                    SnackbarUtils.showMessage(getActivity().getWindow().getDecorView(), R.string.login_before_option);
                }

                break;
        }
    }


    /**
     * 用于弹出注销提示
     */
    protected void showLogoutDialog() {
        // Returns early when the host activity is finishing, so no dialog is built for a closing
        // window.
        if (getActivity().isFinishing()) {
            return;
        }
        // Stops a repeated tap from stacking a second confirm dialog over the one already showing.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new SecurityCancelOrGoOnDialog(getActivity(), null, getString(R.string.logout_confirm), getString(R.string.cancel), getString(R.string.confirm), new DialogManager.HintCallback() {
            @Override
            public void onConfirm() {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                // Resetting the shared counter gives each confirmed logout its own retry budget.
                // The first 401 sets it to 1 and logout runs again; a second 401 sets it to 2,
                // which is not below 2, so the code falls through to local cleanup.
                retryCounts[0] = 0;
                logout();
            }

            @Override
            public void onCancel() {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
    }

    private void logout() {
        // Shows the loading state first; each response path clears it with hideAllStates before
        // doing anything else.
        showContentLoading();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        RequestQueue requestQueue = VolleyProvider.getQueue(MelteRaApplication.getAppContext());
        // Posts to the logout URL with the bearer header and parameters built from the push
        // registration id, and parses the reply as a BaseResponse.
        JsonPostRequest request = new JsonPostRequest<BaseResponse>(ApiConfig.logoutUrl, BaseResponse.class, ApiConfig.getBearerHeader(), ApiConfig.logoutParams(DeviceInfoUtils.getPushRegistrationId()),
                new Response.Listener<BaseResponse>() {


                    @Override
                    public void onResponse(BaseResponse response) {
                        hideAllStates();
                        // On success the stored login state and token data are cleared before any
                        // navigation.
                        DeviceIdUtils.clearLoginState(MelteRaApplication.getAppContext());
                        Logger2.log(getFragmentName(), getFragmentName() + "....退出成功");
                        //清除AccessTokanDto相关数据
                        AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
                        AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
                        // Tells any local receiver of init_drawer to rebuild its drawer now that
                        // nobody is logged in.
                        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).sendBroadcast(new Intent("init_drawer"));
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.logout_success);
                        JPushInterface.stopPush(MelteRaApplication.getAppContext());
                        // Picks the next screen: device binding for non-account users, the account
                        // login screen for account users.
                        boolean isAccountUser = AppPrefs.isAccountUser(MelteRaApplication.getAppContext(), false);
                        // 不是账户类的用户就进入BindDeviceActivity，是账户类的用户就进入AccountActivity，账户展示
                        if (!isAccountUser) {
                            // getActivity may be null if the fragment was detached while the
                            // request ran. Navigation and finish are then skipped, but stored
                            // state is still cleared.
                            if (getActivity() != null) {
                                BindDeviceActivity.launch(getActivity());
                            }
                        } else {
                            if (getActivity() != null) {
                                AccountActivity.launchLoginAt(getActivity(), null);
                            }
                            // For account users, the device is marked as logged out and the
                            // account as already checked.
                            DeviceStateChecker.setLoginState(MelteRaApplication.getAppContext(), false);
                            DeviceStateChecker.setAccountChecked(MelteRaApplication.getAppContext(), true);
                        }
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        // Also turns off the demo login flag held by LoginFragmentTwo.
                        LoginFragmentTwo.demoLoginEnabled = false;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideAllStates();
                // Only a 401 that carries a network response leads to a refresh. Timeouts and
                // other errors without a response take the else branch.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    retryCounts[0]++;
                    // The retry is started only from onRefreshed, that is, after the refresh
                    // reports success.
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCounts[0] < 2) {
                                logout();
                            } else {

                                // Once the retry budget is used up, logout is done locally. The
                                // cleanup and navigation match the success path, but no success
                                // toast is shown and a failure is logged.
                                DeviceIdUtils.clearLoginState(MelteRaApplication.getAppContext());
                                //清除AccessTokanDto相关数据
                                AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
                                LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).sendBroadcast(new Intent("init_drawer"));
                                Logger2.log(getFragmentName(), getFragmentName() + "....退出失败");
                                JPushInterface.stopPush(MelteRaApplication.getAppContext());
                                boolean isAccountUser = AppPrefs.isAccountUser(MelteRaApplication.getAppContext(), false);
                                // 不是账户类的用户就进入BindDeviceActivity，是账户类的用户就进入AccountActivity，账户展示
                                if (!isAccountUser) {
                                    if (getActivity() != null) {
                                        BindDeviceActivity.launch(getActivity());
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        AccountActivity.launchLoginAt(getActivity(), null);
                                    }
                                    DeviceStateChecker.setLoginState(MelteRaApplication.getAppContext(), false);

                                    DeviceStateChecker.setAccountChecked(MelteRaApplication.getAppContext(), true);
                                }
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                                LoginFragmentTwo.demoLoginEnabled = false;
                            }
                        }
                    });
                } else {
                    // Any other failure also logs the user out locally, with the same cleanup and
                    // navigation as the success path.
                    DeviceIdUtils.clearLoginState(MelteRaApplication.getAppContext());
                    //清除AccessTokanDto相关数据
                    AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
                    LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).sendBroadcast(new Intent("init_drawer"));
                    Logger2.log(getFragmentName(), getFragmentName() + "....退出失败");
                    JPushInterface.stopPush(MelteRaApplication.getAppContext());
                    boolean isAccountUser = AppPrefs.isAccountUser(MelteRaApplication.getAppContext(), false);
                    // 不是账户类的用户就进入BindDeviceActivity，是账户类的用户就进入AccountActivity，账户展示
                    if (!isAccountUser) {
                        if (getActivity() != null) {
                            BindDeviceActivity.launch(getActivity());
                        }
                    } else {
                        if (getActivity() != null) {
                            AccountActivity.launchLoginAt(getActivity(), null);
                        }
                        DeviceStateChecker.setLoginState(MelteRaApplication.getAppContext(), false);
                        DeviceStateChecker.setAccountChecked(MelteRaApplication.getAppContext(), true);
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    LoginFragmentTwo.demoLoginEnabled = false;
                }

            }
        }, requestQueue);
        // Tagging with the fragment name lets the Volley queue cancel this request by that tag.
        request.setTag(getFragmentName());
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the view that the base class builds, so the annotated fields point into it.
        View contentView = super.onCreateView(inflater,container,savedInstanceState);
        ButterKnife.bind(this,contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds after the base teardown so the bound fields are null once the view is gone. The
        // logout callbacks do not touch these fields, so they can still arrive afterwards.
        ButterKnife.unbind(this);
    }
}
