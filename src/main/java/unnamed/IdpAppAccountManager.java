/*
 * Fetches the accounts a user holds for an IDP application and launches the matching native or
 * OIDC app with one of them, letting the user pick in a dialog when there are several.
 * requestAccounts and openIdpApp each send a bearer-token GET through OkHttp, handle the result on
 * the UI thread, refresh the token and retry once on 401, and pass a 200 body to the account
 * handlers. The handlers parse the JSON, then launch directly for one account, toast for none, or
 * show a dialog whose row taps come back through onItemClick or onOidcItemClick. The single shared
 * instance holds the dialog and the launch parameters between showing it and the tap.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPApp;
import com.meltera.enterprisetwo.net.response.NativeAccountBean;
import com.meltera.enterprisetwo.net.response.NativeAccountResponse;
import com.meltera.enterprisetwo.net.response.NativeOIDCAccountBean;
import com.meltera.enterprisetwo.net.response.NativeOIDCAccountResponse;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.ArrayList;

import okhttp3.internal.http2.StreamResetException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 这个类用于管理IDP应用和IDP账号
 */
public class IdpAppAccountManager implements NativeAccountAdapter.AccountClickListener, OidcAccountAdapter.OidcAccountClickListener {

    /**
     * Shared instance, created by the first getInstance call and then kept in this static field.
     */
    private static IdpAppAccountManager instance;
    /**
     * Counts consecutive 401 responses per flow: slot 0 for requestAccounts and slot 1 for
     * openIdpApp. Reaching 2 stops the refresh-and-retry cycle and resets the slot, and a 200 also
     * resets it.
     */
    private int isRefreshTokenRequest[] = {0, 0};
    /**
     * Only one account dialog is shown at a time: both dialog methods return early while it is
     * showing, and both click callbacks dismiss it.
     */
    private Dialog accountDialog;
    /**
     * Activity that the click callbacks launch from; it is set when a dialog is shown.
     */
    private Activity activity;
    /**
     * Launch parameters that showAccountDialog saves for onItemClick; rpToken holds the
     * deepLinkKey argument, which is null for the OIDC picker.
     */
    private String applicationUuid, androidAppId, rpToken;
    /**
     * Last parsed account lists; the dialog methods read their sizes for the title, so the
     * handlers must set them first.
     */
    ArrayList<NativeAccountBean> accounts;
    ArrayList<NativeOIDCAccountBean> oidcAccounts;

    private IdpAppAccountManager() {
    }

    public static IdpAppAccountManager getInstance() {
        if (instance == null) {
            instance = new IdpAppAccountManager();
        }
        return instance;
    }


    /**
     * idp应用获取idp账号，两种情况
     * 唤起标准原生应用重载原生Oauth2的android应用
     */
    public void requestAccounts(final String key,final String applicationUuid, final String androidAppId,final String nativeAppName,final String deepLinkKey,final Activity mActivity) {
        // The request URL is built from key by ApiConfig.buildUrl, and the access token is read
        // again on every call, so a retry after a refresh sends whatever token is stored by then.
        String url = ApiConfig.buildUrl(key);
        String accessToken = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;
        OkHttpClient httpClient;
        // When DeviceIdUtils.isCertified is true, the client gets the interceptor from
        // HeaderInterceptor; otherwise a plain client is used. A new client is built for every
        // call.
        if(DeviceIdUtils.isCertified((Context) mActivity)) {
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
            httpBuilder.addInterceptor(new HeaderInterceptor().create(mActivity));
            httpClient = httpBuilder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        Request httpRequest = new Request.Builder().url(url).header("Authorization", "bearer " + accessToken).build();
        Call call = httpClient.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.log("IDPAppAccountAndOIDC", "getAccount--e->" + e.getMessage());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Logger2.log("IDPAppAccountAndOIDC", "getAccount=response->" + response.code());
                // The body is read on OkHttp's callback thread, because string() does blocking I/O
                // and consumes the body; only the resulting text is passed to the UI thread.
                final String json = response.body().string();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For the 401 path, the first 401 raises slot 0 to 1, which is below 2, so
                        // the token is refreshed and requestAccounts runs again with the same
                        // arguments. A second 401 raises the slot to 2, resets it to 0 and shows
                        // the error toast instead.
                        if (response.code() == 401) {
                            //表示accessToken失效、过期，进行刷新。
                            isRefreshTokenRequest[0]++;
                            if (isRefreshTokenRequest[0] < 2) {
                                TokenRefresher.getInstance().refreshAccessToken(mActivity, new TokenRefresher.TokenRefreshCallback() {
                                    @Override
                                    public void onRefreshed() {
                                        requestAccounts(key, applicationUuid, androidAppId,nativeAppName,deepLinkKey, mActivity);
                                    }
                                });
                            } else {
                                isRefreshTokenRequest[0] = 0;
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                            }

                        } else if (response.code() == 200) {
                            isRefreshTokenRequest[0] = 0;
                            // Type 0 parses the body as native accounts.
                            handleAccountResponse(json, applicationUuid, androidAppId, nativeAppName, deepLinkKey, 0, mActivity);
                        } else {
                            // Any other status only shows the network error toast.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                                }
                            });

                        }

                    }
                });
            }
        });

    }


    /**
     * 处理获取账号的相应和处理结果
     *
     * @param type            0表示原生应用账号 1表示Oidc应用账号
     */
    private void handleAccountResponse(final String json, final String applicationUuid, final String androidAppId, String nativeAppName, String deepLinkKey, int type, Activity mActivity) {
        // One account launches straight away, several open the picker dialog, and none shows a
        // toast asking the user to add one. Type 0 launches with the account's native token and
        // deepLinkKey. Type 1 uses the response's rpToken and the account's idToken.
        Gson gson = new Gson();
        switch (type) {
            case 0:
                NativeAccountResponse nativeAccountResponse = gson.fromJson(json, NativeAccountResponse.class);
                accounts = nativeAccountResponse.getAccounts();
                if (accounts.size() > 0) {
                    if (accounts.size() == 1) {
                        AppLauncher.openNativeApp(mActivity, applicationUuid, androidAppId, accounts.get(0).getNativeToken(),deepLinkKey);
                    } else {
                        showAccountDialog(json, applicationUuid, androidAppId, type, nativeAppName, deepLinkKey,mActivity);
                    }
                } else {
                    ToastUtil2.showToast(mActivity, MelteRaApplication.getAppContext().getString(R.string.no_account_please_add));
                }
                break;
            case 1:
                NativeOIDCAccountResponse nativeOIDCAccountResponse = gson.fromJson(json, NativeOIDCAccountResponse.class);
                oidcAccounts = nativeOIDCAccountResponse.getAccounts();
                if (oidcAccounts.size() > 0) {
                    if (oidcAccounts.size() == 1) {
                        AppLauncher.openOidcByScheme(mActivity, applicationUuid, androidAppId, nativeOIDCAccountResponse.getRpToken(), oidcAccounts.get(0).getIdToken());
                    } else {
                        // The OIDC picker gets no deep-link key, so the rpToken field becomes
                        // null; onItemClick reads the rp token from the JSON instead.
                        showAccountDialog(json, applicationUuid, androidAppId, type, nativeAppName, null,mActivity);
                    }
                } else {
                    ToastUtil2.showToast(mActivity, MelteRaApplication.getAppContext().getString(R.string.no_account_please_add));
                }
                break;
        }

    }


    /**
     * @param json            用于转化成实体类，确定正确的账号
     * @param type            type表示用户是点击的原生应用还是Oidc应用
     */
    private void showAccountDialog(String json, String applicationUuid, String androidAppId, int type, String appName, String deepLinkKey,Activity mActivity) {
        // If a dialog is already showing, the new request is dropped and its parameters are not
        // saved.
        if (null != accountDialog) {
            if (accountDialog.isShowing()) {
                return;
            }
        }
        // These fields carry the launch parameters to onItemClick, which runs later when the user
        // taps a row; each new dialog overwrites them.
        this.applicationUuid = applicationUuid;
        this.androidAppId = androidAppId;
        this.rpToken = deepLinkKey;
        this.activity = mActivity;
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.layout_dialog_account, null);
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 1);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.tv_count_num);
        switch (type) {
            case 0:
                // The title is formatted with the app name and the size of the list the handler
                // has just stored.
                dialogTitle.setText(String.format(MelteRaApplication.getAppContext().getString(R.string.native_h5app_account), appName, accounts.size()));
                break;
            case 1:
                dialogTitle.setText(String.format(MelteRaApplication.getAppContext().getString(R.string.native_h5app_account), appName, oidcAccounts.size()));
                break;
        }
        RecyclerView accountRako = (RecyclerView) dialogView.findViewById(R.id.company_native_app_account);
        accountRako.setLayoutManager(layoutManager);
        // onItemClick expects the reported position to index the accounts parsed from this same
        // JSON.
        accountRako.setAdapter(new NativeAccountAdapter(mActivity, json, this, type));
        AlertDialog.Builder builder  = new AlertDialog.Builder(mActivity);
        accountDialog = builder.setView(dialogView).create();
        accountDialog.show();
    }

    /**
     * IDP应用
     */
    public void openIdpApp(final IDPApp appBean, final Activity mActivity) {

        // Uses the same request, refresh and error flow as requestAccounts, with 401s counted in
        // slot 1, but the URL is built from appBean.startUrl by the buildUrl call below.
        String key = appBean.startUrl;
        String applicationUuid = appBean.applicationUuid;
        String androidAppId = appBean.androidAppId;
        final String accessToken = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;
        key = ApiConfig.buildUrl(appBean.startUrl);
        OkHttpClient httpClient;
        if(DeviceIdUtils.isCertified((Context) mActivity)) {
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
            httpBuilder.addInterceptor(new HeaderInterceptor().create(mActivity));
            httpClient = httpBuilder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        Request httpRequest = new Request.Builder().url(key).header("Authorization", "bearer " + accessToken).build();
        //构建Call对象，用于进行网络应答
        final Call call = httpClient.newCall(httpRequest);
        //异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.log("IDPAppAccountAndOIDC", "getOIDCAccount->e->" + e.getMessage());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Logger2.log("IDPAppAccountAndOIDC", "getOIDCAccount=response->" + response.code());
                final String json = response.body().string();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 401) {
                            //表示accessToken失效、过期，进行刷新。
                            isRefreshTokenRequest[1]++;
                            if (isRefreshTokenRequest[1] < 2) {
                                TokenRefresher.getInstance().refreshAccessToken(mActivity, new TokenRefresher.TokenRefreshCallback() {
                                    @Override
                                    public void onRefreshed() {
                                        openIdpApp(appBean, mActivity);
                                    }
                                });

                            } else {
                                isRefreshTokenRequest[1] = 0;
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                            }
                        } else if (response.code() == 200) {
                            isRefreshTokenRequest[1] = 0;
                            // A 200 chooses the launch path from appBean. An OIDC native app with
                            // a package and a startup class launches explicitly (type 0). One with
                            // a package but no class launches implicitly (type 1). Anything else
                            // goes through handleAccountResponse as an OIDC launch by scheme.
                            if (appBean.oidcNativeApp && !TextUtils.isEmpty(appBean.androidPackageName) && !TextUtils.isEmpty(appBean.startupClassName)) {
                                //显式启动   该应用是原生Oidc应用并且有启动类名
                                handleOidcAccounts(json, appBean, 0, mActivity);

                                // This toast comes after the explicit-launch handling, so it also
                                // appears when no account was found or when a picker was shown.
                                ToastUtil2.showToast(mActivity, "您正在打开本地应用");
                            } else if (appBean.oidcNativeApp && !TextUtils.isEmpty(appBean.androidPackageName) && TextUtils.isEmpty(appBean.startupClassName)) {
                                //隐式启动
                                handleOidcAccounts(json, appBean, 1, mActivity);
                            } else {
                                handleAccountResponse(json, appBean.applicationUuid, appBean.androidAppId, appBean.name,null, 1, mActivity);
                            }
                        } else {
                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                        }
                    }
                });


            }

        });
    }

    /**
     * Parses the OIDC accounts and, when there is exactly one, launches with the response's
     * rpToken and that account's idToken: type 0 targets the package and startup class, type 1
     * only the package. Several accounts open the OIDC picker with the same type, and none shows
     * the add-account toast.
     */
    private void handleOidcAccounts(String json, IDPApp appBean, int type, Activity mActivity) {
        Gson gson = new Gson();
        NativeOIDCAccountResponse oidcAccountResponse;
        oidcAccountResponse = gson.fromJson(json, NativeOIDCAccountResponse.class);
        oidcAccounts = oidcAccountResponse.getAccounts();
        if (oidcAccounts.size() > 0) {
            if (oidcAccounts.size() == 1) {
                switch (type) {
                    case 0:
                        //标准原生Oidc应用   显式启动
                        AppLauncher.launchOidcComponent(mActivity, appBean.androidPackageName, appBean.startupClassName, appBean.applicationUuid, appBean.androidAppId, oidcAccountResponse.getRpToken(), oidcAccounts.get(0).getIdToken());
                        break;
                    case 1:
                        //标准原生Oidc应用   隐式启动
                        AppLauncher.openOidcApp(mActivity, appBean.androidPackageName, appBean.applicationUuid, appBean.androidAppId, oidcAccountResponse.getRpToken(), oidcAccounts.get(0).getIdToken());
                        break;
                }
            } else {
                showOidcAccountDialog(json, appBean, type, mActivity);
            }
        } else {
            ToastUtil2.showToast(mActivity, MelteRaApplication.getAppContext().getString(R.string.no_account_please_add));
        }

    }

    /**
     * Here the activity is stored before the already-showing check, and the app and type reach
     * onOidcItemClick through the adapter instead of through fields.
     */
    private void showOidcAccountDialog(String json, IDPApp appBean, int type, Activity mActivity) {
        this.activity = mActivity;
        if (null != accountDialog) {
            if (accountDialog.isShowing()) {
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.layout_dialog_account, null);
        RecyclerView accountRako;
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 1);
        TextView accountCounter = (TextView) dialogView.findViewById(R.id.tv_count_num);
        accountCounter.setText(String.format(MelteRaApplication.getAppContext().getString(R.string.native_h5app_account), appBean.name, oidcAccounts.size()));
        accountRako = (RecyclerView) dialogView.findViewById(R.id.company_native_app_account);
        accountRako.setLayoutManager(layoutManager);
        accountRako.setAdapter(new OidcAccountAdapter(mActivity, json, appBean, this, type));
        accountDialog = builder.setView(dialogView).create();
        accountDialog.show();
    }

    /*****重写接口NativeAccountAdapter.AccountClickListener 方法,标准原生应用重载原生Oauth2 点击相应的账户 获取账号的相应*******/
    @Override
    public void onItemClick(View view, String json, int position, int type) {
        Logger2.log("IDPAppAccountAndOIDC", "++++onItemOnClick");
        // The tapped position indexes the accounts parsed again from the JSON the dialog was built
        // with; the dialog closes before the launch, which uses the fields saved by
        // showAccountDialog.
        Gson gson = new Gson();
        switch (type) {
            case 0:
                NativeAccountResponse accountBean = gson.fromJson(json, NativeAccountResponse.class);
                NativeAccountBean bean = (NativeAccountBean) accountBean.getAccounts().get(position);
                accountDialog.dismiss();
                AppLauncher.openNativeApp(activity, applicationUuid, androidAppId, bean.getNativeToken(),rpToken);
                break;
            case 1:
                NativeOIDCAccountResponse nativeOIDCAccountResponse = gson.fromJson(json, NativeOIDCAccountResponse.class);
                NativeOIDCAccountBean oidcAccountBean = (NativeOIDCAccountBean) nativeOIDCAccountResponse.getAccounts().get(position);
                accountDialog.dismiss();
                // For OIDC, the rp token comes from the response JSON, not from the rpToken field.
                AppLauncher.openOidcByScheme(activity, applicationUuid, androidAppId, nativeOIDCAccountResponse.getRpToken(), oidcAccountBean.getIdToken());
                break;
        }
    }

    /*****open IDPApp OIDCNativeApp   显式启动 or 隐式启动*******/
    @Override
    public void onOidcItemClick(View view, String result, int position, IDPApp appBean, int type) {
        Gson gson = new Gson();
        // The tapped row's idToken and the response's rpToken drive the same explicit or implicit
        // launch as the single-account case in handleOidcAccounts.
        NativeOIDCAccountResponse oidcAccountResponse = gson.fromJson(result, NativeOIDCAccountResponse.class);
        NativeOIDCAccountBean bean = (NativeOIDCAccountBean) oidcAccountResponse.getAccounts().get(position);
        accountDialog.dismiss();
        switch (type) {
            case 0:
                //标准原生Oidc应用   显式启动
                AppLauncher.launchOidcComponent(activity, appBean.androidPackageName, appBean.startupClassName, appBean.applicationUuid, appBean.androidAppId, oidcAccountResponse.getRpToken(), bean.getIdToken());
                break;
            case 1:
                //标准原生Oidc应用   隐式启动
                AppLauncher.openOidcApp(activity, appBean.androidPackageName, appBean.applicationUuid, appBean.androidAppId, oidcAccountResponse.getRpToken(), bean.getIdToken());
                break;

        }

    }
}
