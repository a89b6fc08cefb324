/*
 * Searches two static, process-wide lists (password-free apps and privileged accounts) as the user
 * types, and opens the result row that is tapped. Text changes drive filterResults, which rebuilds
 * one mixed list of section header strings and items for PersonalAppAdapter. A tap comes back
 * through onItemClick, which may refresh the token before openResult picks a launch path. Native
 * SSO and OIDC apps fetch their accounts over HTTP and launch at once when there is exactly one
 * account; otherwise they show a dialog whose adapter calls back into onNativeAccountSelected or
 * onOidcAccountSelected. The lists must be filled beforehand through setIdpApps and
 * setBookMarkets.
 */
package com.meltera.enterprisetwo.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.IDPWebAppActivity;
import com.meltera.enterprisetwo.activity.base.BaseNoDrawerActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPApp;
import com.meltera.enterprisetwo.net.response.BookMarketsList;
import com.meltera.enterprisetwo.net.response.NativeAccountBean;
import com.meltera.enterprisetwo.net.response.NativeAccountResponse;
import com.meltera.enterprisetwo.net.response.NativeOIDCAccountBean;
import com.meltera.enterprisetwo.net.response.NativeOIDCAccountResponse;

import java.util.ArrayList;
import java.util.List;

import unnamed.HttpClient2;
import unnamed.NativeAccountAdapter;
import unnamed.AppLauncher;
import unnamed.OidcAccountAdapter;
import unnamed.PersonalAppAdapter;
import unnamed.ApiConfig;
import unnamed.Logger2;
import unnamed.TokenRefresher;
import unnamed.AppPreferences;
import unnamed.ResponseCallback;
import unnamed.ToastUtil2;
import unnamed.DeviceIdUtils;
import unnamed.VpnProxyUtils;
import okhttp3.Call;

public class SearchActivityNewActivity extends BaseNoDrawerActivity implements View.OnClickListener, NativeAccountAdapter.NativeAccountSelectListener, OidcAccountAdapter.OidcAccountSelectListener, PersonalAppAdapter.OnItemClickListener {
    /**
     * Last parsed account lists. The account dialogs read their sizes for the header count, so
     * each is set just before its dialog opens.
     */
    ArrayList<NativeAccountBean> nativeAccounts;
    ArrayList<NativeOIDCAccountBean> nativeOidcAccounts;
    /**
     * Launch data for the native account dialog, saved when it opens, because the selection
     * callback only receives the JSON, a position and a type.
     */
    private String pendingDownloadUrl;
    private String pendingAppId;
    private String pendingAppUuid;
    /**
     * One field shared by both account dialogs, so only one of them can be open at a time.
     */
    private Dialog accountDialog;


    @Bind(R.id.et_search)
    EditText etContent;
    @Bind(R.id.img_cancel_search)
    ImageView imgCancel;
    @Bind(R.id.search_rv_result)
    RecyclerView rvResult;
    @Bind(R.id.tv_cancel_search)
    TextView tvCancel;

    /**
     * 是否显示图标
     */
    private static boolean isShowIcon = true;
    /**
     * 免密码应用数据
     */
    private static List<IDPApp> idpAppList = new ArrayList<>();
    /**
     * 特权账号数据
     */
    private static List<BookMarketsList> bookMarketsList = new ArrayList<>();

    SearchView searchView = null;

    /**
     * 查询内容
     */
    String keyword = "";
    /**
     * Reused on every keystroke; it holds header strings mixed with IDPApp and BookMarketsList
     * items, in display order.
     */
    private List<Object> results = new ArrayList<>();
    /**
     * Each flag makes sure its section header is added once, before the first match of that
     * section; filterResults resets both on each new query.
     */
    private boolean hasAppHeader = false;
    private boolean hasBookHeader = false;
    /**
     * Created on the first non-empty query and reused afterwards, so the RecyclerView keeps one
     * adapter.
     */
    private PersonalAppAdapter resultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_new);

        ButterKnife.bind(this);
        // This must run before any text can be entered, because the results list needs a layout
        // manager before it can lay out rows.
        checkUnlockRequired();

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This runs with the old text; onTextChanged then calls it again with the new
                // text, and that second call decides whether the clear icon shows.
                updateClearIcon(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon(s);
                // An empty field hides the list without filtering, so results and the adapter keep
                // their last contents until the next non-empty query.
                if (!TextUtils.isEmpty(s)) {
                    filterResults(String.valueOf(s));
                } else {
                    rvResult.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgCancel.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * 输入栏有内容时显示清除按钮
     *
     * @param s 输入内容
     */
    private void updateClearIcon(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            imgCancel.setVisibility(View.VISIBLE);
        } else {
            imgCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Only attaches a vertical LinearLayoutManager to the results list.
     */
    private void checkUnlockRequired() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvResult.setLayoutManager(layoutManager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_search: {
                return true;
            }
            // There is no break here, so after finish() control leaves the switch and the
            // superclass handler still runs and supplies the return value.
            case android.R.id.home: {
                DeviceIdUtils.hideKeyboard(this);
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds results from both static lists and hands them to the adapter. For example, with apps
     * "Mail", "Map" and "Docs", a privileged account "Gmail root", and the query "ma", results
     * become the app header, Mail, Map, the account header, then Gmail root.
     */
    private void filterResults(String newText) {
        int mIDPAppSize;
        int mMarketsSize;

        results.clear();

        // A null list counts as size zero, so that section is skipped.
        if (idpAppList == null) {
            mIDPAppSize = 0;
        } else {
            mIDPAppSize = idpAppList.size();
        }

        if (bookMarketsList == null) {
            mMarketsSize = 0;
        } else {
            mMarketsSize = bookMarketsList.size();
        }
        if (TextUtils.isEmpty(newText)) {
            rvResult.setVisibility(View.GONE);
        } else {
            rvResult.setVisibility(View.VISIBLE);
            hasAppHeader = false;
            hasBookHeader = false;
            //免密IDPApp信息查找
            for (int i = 0; i < mIDPAppSize; i++) {

                // A name matches if its lower-case form, upper-case form or raw form contains the
                // query as typed. So "ma" matches "MAIL" through the lower-case form, but "Ma"
                // matches only a name that contains "Ma" exactly.
                if (idpAppList.get(i).name.toLowerCase().contains(newText) || idpAppList.get(i).name.toUpperCase().contains(newText) || idpAppList.get(i).name.contains(newText)) {
                    if (!hasAppHeader) {
                        results.add(getString(R.string.no_password_app));
                        hasAppHeader = true;
                    }
                    results.add(idpAppList.get(i));
                }

            }
            //特权账号查找
            for (int j = 0; j < mMarketsSize; j++) {
                if (bookMarketsList.get(j).getNickName().toLowerCase().contains(newText) || bookMarketsList.get(j).getNickName().toUpperCase().contains(newText) || bookMarketsList.get(j).getNickName().contains(newText)) {
                    if (!hasBookHeader) {
                        results.add(getString(R.string.book_account));
                        hasBookHeader = true;
                    }
                    results.add(bookMarketsList.get(j));
                }
            }
        }
        // Later queries swap in the new items and the new query on the existing adapter; only the
        // first query builds the adapter with its query and the static icon flag.
        if (resultAdapter != null) {
            resultAdapter.setItems(results);
            resultAdapter.setQuery(newText);

        } else {
            resultAdapter = new PersonalAppAdapter(this, this, newText, isShowIcon);
            resultAdapter.setItems(results);
            rvResult.setAdapter(resultAdapter);
        }
    }

    @Override
    public void onItemClick(final View viewId, final Object o, final int position) {
        // token超过一天则先刷新再打开
        if ((System.currentTimeMillis() - AppPreferences.getLong(this, "token_time")) > 86400000L) {
            TokenRefresher.getInstance().refreshAccessToken(this, new TokenRefresher.TokenRefreshCallback() {
                @Override
                public void onRefreshed() {
                    openResult(viewId, o, position);

                }
            });
        } else {
            openResult(viewId, o, position);
        }
    }

    /**
     * Header strings match neither instanceof check, so tapping one does nothing.
     */
    private void openResult(View viewId, Object o, int position) {
        if (o instanceof IDPApp) {
            IDPApp app = (IDPApp) o;
            // A native app without SSO opens by uuid with no account lookup; a native app with SSO
            // first fetches its accounts. An OIDC native app fetches OIDC accounts. Any other app
            // opens in the web activity, which starts from the on-screen position of the tapped
            // view.
            if (app.nativeApp && !app.supportSSO) {
                AppLauncher.openNativeAppByUuid(this, app.applicationUuid, app.androidAppId, app.downloadAppUrl);
            } else if (app.nativeApp && app.supportSSO) {
                fetchNativeAccounts(app.startUrl, app.applicationUuid, app.androidAppId, app.name, app.downloadAppUrl);
            } else if (app.oidcNativeApp) {
                //获取NativeOIDC应用的登录信息
                fetchOidcAccounts(app);
            } else {
                IDPWebAppActivity.start(this, app, DeviceIdUtils.getLocationOnScreen(viewId));
            }
        } else if (o instanceof BookMarketsList) {
            BookMarketsList markets = (BookMarketsList) o;
            // The privileged account detail screen opens only when an account exists; otherwise a
            // toast names the entry's nickname.
            if (markets.isAccountExisted()) {
                Intent intent = new Intent(this, BookMarketDetailsActivity.class);
                intent.putExtra("BookMarketsList", markets);
                startActivity(intent);
            } else {
                ToastUtil2.showToast(this, String.format(getString(R.string.app_no_account), markets.getNickName()));
            }
        }
    }


    /**
     * Sends a GET to the app's start URL with the current bearer token; a reply is handled as a
     * plain native account list (type 0), which keeps the download URL for the launch.
     */
    private void fetchNativeAccounts(String startUrl, final String appUuid, final String appId, final String name, final String downloadUrl) {
        String url = ApiConfig.buildUrl(startUrl);
        String accessToken = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getInstance()).accessToken;
        HttpClient2.getInstance()
                .url(url)
                .header("Authorization", "bearer " + accessToken)
                .build()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(Call call, Exception e, int requestCode) {
                        // On failure initVpnForUser runs and the network error message is shown.
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(SearchActivityNewActivity.this, R.string.net_word_error_info);
                    }

                    @Override
                    public void onSuccess(String responseStr, int requestCode) {
                        NativeAccountResponse nativeAccountResponse = new Gson().fromJson(responseStr, NativeAccountResponse.class);
                        // The raw response string is passed on rather than the parsed object,
                        // because the dialog adapter needs the JSON text as well.
                        handleNativeAccounts(responseStr, appUuid, appId, name, downloadUrl, 0);
                    }
                });
    }

    /**
     * Same request as fetchNativeAccounts; the app's package and startup class fields then decide
     * how the reply is handled.
     */
    private void fetchOidcAccounts(final IDPApp app) {
        String url = ApiConfig.buildUrl(app.startUrl);
        String accessToken = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getInstance()).accessToken;
        HttpClient2.getInstance()
                .url(url)
                .header("Authorization", "bearer " + accessToken)
                .build()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(Call call, Exception e, int requestCode) {
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(SearchActivityNewActivity.this, R.string.net_word_error_info);
                    }

                    @Override
                    public void onSuccess(String responseStr, int requestCode) {
                        // With both a package name and a startup class, the app launches by
                        // component (type 0). With a package name only, it opens by package (type
                        // 1). Otherwise the reply goes to the native handler as OIDC data (type
                        // 1), which opens by scheme.
                        if (app.oidcNativeApp && !TextUtils.isEmpty(app.androidPackageName) && !TextUtils.isEmpty(app.startupClassName)) {
                            handleOidcAccounts(responseStr, app, 0, SearchActivityNewActivity.this);

                        } else if (app.oidcNativeApp && !TextUtils.isEmpty(app.androidPackageName) && TextUtils.isEmpty(app.startupClassName)) {
                            handleOidcAccounts(responseStr, app, 1, SearchActivityNewActivity.this);

                        } else {
                            handleNativeAccounts(responseStr, app.applicationUuid, app.androidAppId, app.name, null, 1);
                        }
                    }
                });
    }

    /**
     * Zero accounts shows a toast, one account launches directly with the response's RP token and
     * that account's ID token, and several open the selection dialog. type chooses the launch call
     * both here and later in onOidcAccountSelected.
     */
    private void handleOidcAccounts(String response, IDPApp app, int type, Activity activity) {
        NativeOIDCAccountResponse nativeOIDCAccountResponse = new Gson().fromJson(response, NativeOIDCAccountResponse.class);

        nativeOidcAccounts = nativeOIDCAccountResponse.getAccounts();
        if (nativeOidcAccounts.size() <= 0) {
            ToastUtil2.showToast(activity, MelteRaApplication.getInstance().getString(R.string.no_account_please_add));
        } else if (nativeOidcAccounts.size() == 1) {
            switch (type) {
                case 0:
                    //打开NativeOIDC应用
                    AppLauncher.launchOidcComponent(activity, app.androidPackageName, app.startupClassName, app.applicationUuid, app.androidAppId, nativeOIDCAccountResponse.getRpToken(), nativeOidcAccounts.get(0).getIdToken());

                    break;
                case 1:
                    AppLauncher.openOidcApp(activity, app.androidPackageName, app.applicationUuid, app.androidAppId, nativeOIDCAccountResponse.getRpToken(), nativeOidcAccounts.get(0).getIdToken());


                    break;
            }

        } else {
            //显示账号选择对话框
            showOidcAccountDialog(response, app, type, activity);
        }

    }

    private void showOidcAccountDialog(final String response, final IDPApp app, final int nativeOidc, final Activity activity) {
        // A second quick tap while a dialog is showing is ignored, so dialogs never stack.
        if (accountDialog != null && accountDialog.isShowing())
            return;

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_account, null);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
        TextView tvAccountNum = (TextView) dialogView.findViewById(R.id.tv_count_num);

        tvAccountNum.setText(String.format(MelteRaApplication.getInstance().getString(R.string.native_h5app_account), app.name, nativeOidcAccounts.size()));
        RecyclerView nativeAppAccountRv = (RecyclerView) dialogView.findViewById(R.id.company_native_app_account);
        nativeAppAccountRv.setLayoutManager(gridLayoutManager);
        // The adapter gets the raw JSON and the app; on selection it calls onOidcAccountSelected,
        // which parses the JSON again and picks the account at the tapped position.
        nativeAppAccountRv.setAdapter(new OidcAccountAdapter(activity, response, app, this, nativeOidc));
        accountDialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        accountDialog.show();


    }

    /**
     * type 0 parses NativeAccountResponse and opens with the sole account's native token and the
     * download URL. type 1 parses NativeOIDCAccountResponse and opens by scheme with the RP token
     * and ID token. In both cases zero accounts shows a toast and several open the dialog with the
     * same type.
     */
    private void handleNativeAccounts(String response, String appUuid, String appId, String name, String downLoadUrl, int type) {
        Gson gson = new Gson();
        switch (type) {
            case 0:
                NativeAccountResponse nativeAccountResponse = gson.fromJson(response, NativeAccountResponse.class);
                nativeAccounts = nativeAccountResponse.getAccounts();
                if (nativeAccounts.size() <= 0) {
                    ToastUtil2.showToastRes(this, R.string.no_account_please_add);
                } else if (nativeAccounts.size() == 1)
                    AppLauncher.openNativeApp(this, appUuid, appId, nativeAccounts.get(0).getNativeToken(), downLoadUrl);
                else
                    showNativeAccountDialog(response, appUuid, appId, name, downLoadUrl, 0);
                break;
            case 1:
                //解析NativeOIDC应用的登录信息
                NativeOIDCAccountResponse createNativeOIDCResponse = gson.fromJson(response, NativeOIDCAccountResponse.class);
                nativeOidcAccounts = createNativeOIDCResponse.getAccounts();
                if (nativeOidcAccounts.size() <= 0) {
                    ToastUtil2.showToastRes(this, R.string.no_account_please_add);
                } else if (nativeOidcAccounts.size() == 1) {
                    AppLauncher.openOidcByScheme(this, appUuid, appId, createNativeOIDCResponse.getRpToken(), nativeOidcAccounts.get(0).getIdToken());
                } else {
                    //显示账号选择对话框
                    showNativeAccountDialog(response, appUuid, appId, name, null, 1);
                }
                break;
        }
    }

    private void showNativeAccountDialog(String response, String appUuid, String appId, String name, String downlaodUrl, int type) {
        if (accountDialog != null && accountDialog.isShowing())
            return;

        // These must be saved before the dialog is shown, since onNativeAccountSelected launches
        // with them rather than with arguments.
        pendingAppUuid = appUuid;
        pendingAppId = appId;
        pendingDownloadUrl = downlaodUrl;

        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_account, null);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        TextView tvAccountNum = (TextView) dialogView.findViewById(R.id.tv_count_num);
        // The count comes from whichever list handleNativeAccounts filled just before, chosen by
        // type.
        switch (type) {
            case 0:
                tvAccountNum.setText(String.format(MelteRaApplication.getInstance().getString(R.string.native_h5app_account), name, nativeAccounts.size()));
                break;
            case 1:
                tvAccountNum.setText(String.format(MelteRaApplication.getInstance().getString(R.string.native_h5app_account), name, nativeOidcAccounts.size()));
                break;
        }

        RecyclerView nativeAppAccountRv = (RecyclerView) dialogView.findViewById(R.id.company_native_app_account);
        nativeAppAccountRv.setLayoutManager(gridLayoutManager);
        nativeAppAccountRv.setAdapter(new NativeAccountAdapter(this, response, this, type));
        accountDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        accountDialog.show();
    }

    @Override
    public void onNativeAccountSelected(View itemView, String accountJson, int position, int type) {
        Gson gson = new Gson();
        switch (type) {
            case 0:
                NativeAccountResponse nativeAccountResponse = gson.fromJson(accountJson, NativeAccountResponse.class);
                List<NativeAccountBean> accounts = nativeAccountResponse.getAccounts();
                NativeAccountBean nativeAccountBean = accounts.get(position);
                accountDialog.dismiss();
                AppLauncher.openNativeApp(this, pendingAppUuid, pendingAppId, nativeAccountBean.getNativeToken(), pendingDownloadUrl);

                break;
            case 1:
                //解析NativeOIDC应用的登录信息
                NativeOIDCAccountResponse createNativeOIDCResponse = gson.fromJson(accountJson, NativeOIDCAccountResponse.class);
                //取出所选账号
                ArrayList<NativeOIDCAccountBean> nativeOIDCAccountBeats = createNativeOIDCResponse.getAccounts();
                NativeOIDCAccountBean nativeOIDCAccountBean = nativeOIDCAccountBeats.get(position);

                accountDialog.dismiss();
                AppLauncher.openOidcByScheme(this, pendingAppUuid, pendingAppId, createNativeOIDCResponse.getRpToken(), nativeOIDCAccountBean.getIdToken());

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                break;
            case R.id.img_cancel_search://清除搜索内容
                //清空EditText
                etContent.setText("");
                rvResult.setVisibility(View.GONE);
                break;
            case R.id.tv_cancel_search:
                DeviceIdUtils.hideKeyboard(this);
                finish();
                break;
        }
    }

    /**
     * 接收IDPApp
     *
     * @param idpApps IDPApp列表
     */
    public void setIdpApps(List<IDPApp> idpApps) {
        idpAppList.clear();
        idpAppList.addAll(idpApps);
        Logger2.log("SearchActivityNewActivity", "mIDPAppLists-->" + idpAppList.size());
    }

    /**
     * 接收特权账号
     *
     * @param bookMarketsLists 特权账号列表
     */
    public void setBookMarkets(List<BookMarketsList> bookMarketsLists) {
        // Same in-place replacement as setIdpApps, applied to the privileged account list.
        bookMarketsList.clear();
        bookMarketsList.addAll(bookMarketsLists);
        Logger2.log("SearchActivityNewActivity", "mMarketsLists-->" + bookMarketsList.size());
    }

    @Override
    public void onOidcAccountSelected(View itemView, String accountJson, int position, IDPApp app, int type) {
        NativeOIDCAccountResponse nativeOIDCAccountResponse = new Gson().fromJson(accountJson, NativeOIDCAccountResponse.class);
        ArrayList<NativeOIDCAccountBean> nativeOIDCAccountBeats = nativeOIDCAccountResponse.getAccounts();
        NativeOIDCAccountBean nativeOIDCAccountBean = nativeOIDCAccountBeats.get(position);
        accountDialog.dismiss();
        switch (type) {
            case 0:
                //打开NativeOIDC应用
                AppLauncher.launchOidcComponent(SearchActivityNewActivity.this, app.androidPackageName, app.startupClassName, app.applicationUuid, app.androidAppId, nativeOIDCAccountResponse.getRpToken(), nativeOIDCAccountBean.getIdToken());

                break;
            case 1:
                AppLauncher.openOidcApp(SearchActivityNewActivity.this, app.androidPackageName, app.applicationUuid, app.androidAppId, nativeOIDCAccountResponse.getRpToken(), nativeOIDCAccountBean.getIdToken());

                break;
        }
    }
}
