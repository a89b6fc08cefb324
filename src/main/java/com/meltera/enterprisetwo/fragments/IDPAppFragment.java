/*
 * Shows the user's applications in a refreshable grid or list and opens the one tapped. A refresh
 * checks the network, ensures a certificate file exists on external storage (writing it from
 * stored account data if missing), then fetches the app list with Volley, retrying at most once
 * after a 401 token refresh. A successful load fills the adapter, may auto-launch an app
 * remembered in preferences, and runs an OkHttp version check that can build an optional or forced
 * update dialog. When a particular VPN vendor is enabled, loading waits for the VPN, and EventBus
 * events relayout the list or install a package.
 */
package com.meltera.enterprisetwo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.IDPWebAppActivity;
import com.meltera.enterprisetwo.activity.main.BookMarketDetailsActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.activity.main.SearchActivityNewActivity;
import com.meltera.enterprisetwo.adapter.AppListGridAdapter;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.CheckVersion;
import com.meltera.enterprisetwo.domain.IDPApp;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.ParamsBean;
import com.meltera.enterprisetwo.net.response.AppsListResponse;
import com.meltera.enterprisetwo.net.response.BookMarketsList;
import com.meltera.enterprisetwo.net.response.CheckVersionResponse;
import com.meltera.enterprisetwo.service.DownFileService;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.http2.StreamResetException;

import unnamed.AppFragmentListener;
import unnamed.AppLauncher;
import unnamed.Logger2;
import unnamed.CodeMessage;
import unnamed.CountHolder;
import unnamed.DeviceInfoUtils;
import unnamed.DialogManager;
import unnamed.DownloadNotification;
import unnamed.HeaderInterceptor;
import unnamed.IdpAppAccountManager;
import unnamed.JsonGetRequest;
import unnamed.GsonUtils;
import unnamed.CertFileUtils2;
import unnamed.NetworkTypeUtil;
import unnamed.NetworkUtils;
import unnamed.RequestRetryHelper;
import unnamed.GarsadexVpnHelper;
import unnamed.SettingsStore;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.UpdateForceDialog;
import unnamed.UpdateOptionalDialog;
import unnamed.ApiConfig;
import unnamed.VolleyProvider;
import unnamed.VpnProxyUtils;
import unnamed.VpnScanStore;
import unnamed.VpnConfigStore;
import unnamed.DeviceIdUtils;
import unnamed.AppPreferences;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the refresh listener for both swipe layouts and as the click listener for both kinds
 * of adapter item, and is handed to the VPN helper as its listener.
 */
public class IDPAppFragment extends BaseAppFragment implements SwipeRefreshLayout.OnRefreshListener,
        AppListGridAdapter.AppClickListener, AppListGridAdapter.AccountAppClickListener, AppFragmentListener{

    private static final String TAG = "IDPAppFragment";

    /**
     * Read from settings; updateLayoutManager handles only 4 (grid) and 1 (list). Being static,
     * every instance of the fragment shares the last value read.
     */
    public static int columnCount = 4;
    private AppListGridAdapter gridAdapter;

    /**
     * Never null, since a response without a list is replaced by an empty one; replaced wholesale
     * on each successful load and handed to the adapter and the search screen.
     */
    private List<IDPApp> appList = new ArrayList<>();

    private SearchActivityNewActivity searchActivity;

    @Bind(R.id.rcl_app_list_idp_app_fragment)
    RecyclerView rclIDPApps;

    @Bind(R.id.srl_refresh_idp_app_fragment)
    SwipeRefreshLayout srlRefreshApps;

    @Bind(R.id.srl_no_apps_idp_app_fragment)
    SwipeRefreshLayout srlNoApps;

    @Bind(R.id.ll_no_apps_idp_app_fragment)
    LinearLayout llNoApps;

    private RequestQueue requestQueue;

    private GarsadexVpnHelper vpnHelper;

    /**
     * Set in onResume from the host activity and cleared by launchPendingApp only after it scans a
     * non-empty list, so an early call with no apps yet leaves it armed for the load that follows.
     */
    private boolean shouldAutoLaunch;

    private  WeakActivityHandler mHandler;

    private  UpdateForceDialog updateForceDialog;

    private  UpdateOptionalDialog updateOptionalDialog;

    /**
     * Kept as a field because the update-dialog callbacks read the download URL, type and version
     * after the response handler has returned.
     */
    private CheckVersionResponse checkVersionResponse;

    /**
     * Handles messages on the thread that created it, the main thread here; handleMessage reaches
     * loadApps through the enclosing fragment, not through the weak activity reference.
     */
    class WeakActivityHandler extends Handler{
        WeakReference<Activity> temMhandler;
        public WeakActivityHandler(Activity activity) {
            super();
            temMhandler=new WeakReference<Activity> (activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler is passed to the certificate save in ensureCertificate through
            // ParamsBean; only what 104 is acted on, and any other code is ignored.
            super.handleMessage(msg);
            // certificate has been written, load the app list
            if (msg.what == 104) {
                loadApps();
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_idp_app, container, false);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setHasOptionsMenu(true);
        // Binding must come before refreshUi, updateLayoutManager and hideLoadingViews, which all
        // touch the bound views.
        ButterKnife.bind(this, contentView);

        // Guarded because the view can be recreated while the fragment is still registered, and
        // EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Built here on the main thread so messages sent to it run loadApps where views may be
        // touched.
        mHandler=new WeakActivityHandler(getActivity());

        refreshUi();
        updateLayoutManager();
        hideLoadingViews();

        return contentView;
    }



    /**
     * Wires both swipe layouts to onRefresh, so pulling either the list or the empty state
     * reloads; the colour scheme applies only to the list's spinner.
     */
    private void hideLoadingViews() {
        srlNoApps.setOnRefreshListener(this);
        srlRefreshApps.setOnRefreshListener(this);
        srlRefreshApps.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    int pageIndex=1;
    /**
     * Shows the spinner, then queues an authenticated GET for the app list. It is called from the
     * main thread or, in ensureCertificate, from a worker thread; the spinner change goes through
     * post so it runs on the UI thread either way.
     */
    private void loadApps() {
        srlRefreshApps.post(new Runnable() {
            @Override
            public void run() {
                srlRefreshApps.setRefreshing(true);
            }
        });
        // Stored so onDestroy can cancel the requests carrying this fragment's tag.
        requestQueue = VolleyProvider.getQueue(MelteRaApplication.getAppContext().getApplicationContext());
        JsonGetRequest<AppsListResponse> req = new JsonGetRequest<>(
                ApiConfig.getApplicationListUrl(),
                AppsListResponse.class,
                ApiConfig.getBearerHeader(),
                new Response.Listener<AppsListResponse>() {

                    @Override
                    public void onResponse(AppsListResponse response) {
                        Logger2.debug(TAG,"IDPAppFragment>>>>>get APPs Success" + response.errorNumber );
                        // Any success resets the shared 401 retry counter.
                        retryCount[0] = 0;
                        try {
                            appList = response.applicationList != null ? response.applicationList : new ArrayList<IDPApp>();

                                // Tries the auto-launch with the fresh list; an exception here or
                                // in the assignment above is reported as a load error and skips
                                // both the count event and the view update.
                                launchPendingApp(appList);

                        }catch (Exception e){
                            handleLoadError(new VolleyError(e));
                            return;
                        }
                        // CountHolder(8) is posted on success and on failure alike; this
                        // fragment's own onEvent ignores every count except 2.
                        EventBus.getDefault().post(new CountHolder(8));
                        onAppsLoaded();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // Only a 401 leads to a token refresh; a timeout or any error without a
                        // network response goes straight to handleLoadError.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(),
                                    new TokenRefresher.TokenRefreshCallback() {
                                        @Override
                                        public void onRefreshed() {
                                            // Trace: the first 401 makes the counter 1, which is
                                            // below 2, so loadApps retries; a second 401 makes it
                                            // 2, which resets it to 0 and reports the error.
                                            retryCount[0]++;
                                            if (retryCount[0] < 2) {
                                                loadApps();
                                            } else {
                                                retryCount[0] = 0;
                                                handleLoadError(error);
                                            }
                                        }
                                    });
                        } else {
                            handleLoadError(error);
                        }
                    }
                }, requestQueue);
        // The tag set next lets onDestroy cancel this request by fragment name.
        RequestRetryHelper.setDefaultRetryPolicy(req);
        req.setTag(getFragmentName());
        requestQueue.add(req);
    }

    /**
     * A one-element array so the anonymous callbacks can change it; being static, it is shared by
     * every instance of the fragment.
     */
    static final int[] retryCount={0};
    private  void onAppsLoaded() {
        // The response can arrive after the fragment is detached, when there is no activity for
        // the adapter.
        if (getActivity() == null) {
            return;
        }

        updateAppViews();

    }

    private void updateAppViews(){

        // An empty list shows the empty-state layout and skips the version check, which runs here
        // only after a non-empty load.
        if(appList.isEmpty()) {
            setContentVisible(false);
        } else {

            updateLayoutManager();
            if (gridAdapter == null) {
                // Created once and reused; later loads only swap its list.
                gridAdapter = new AppListGridAdapter(getActivity(), this, this,false);
            }
            gridAdapter.setAppList(appList);

            //set list of idp apps in search activity
            if(searchActivity ==null) {
                searchActivity = new SearchActivityNewActivity();
            }
            // Hands the same list object to the search screen instance held in this fragment.
            searchActivity.setIdpApps(appList);


            // Setting the adapter again after setAppList makes the RecyclerView rebind every item.
            rclIDPApps.setAdapter(gridAdapter);
            setContentVisible(true);
            checkAppVersion();

        }
    }



    /**
     * Reached for network errors, a second 401, and exceptions thrown while handling a response.
     */
    private void handleLoadError(VolleyError error) {


        if (getActivity() == null) {
            return;
        }

        EventBus.getDefault().post(new CountHolder(8));

        setContentVisible(false);

        // A message containing JSONException gets a generic string resource instead of the raw
        // parser text; any other non-empty message is shown as is, and an empty one shows no
        // toast.
        if(!TextUtils.isEmpty(error.getMessage())) {

            if(error.getMessage().contains("JSONException")){
                Toast.makeText(MelteRaApplication.getAppContext(), R.string.result_error, Toast.LENGTH_SHORT).show();
            } else {
                ToastUtil2.showToast(MelteRaApplication.getAppContext(),error.getMessage());
            }

        }

        // With Garsadex VPN enabled, prompt the user when the VPN is not connected.
        if(VpnScanStore.getScanResult(getActivity()).isEnabledVPN() && "GARSADEX".equals(VpnConfigStore.getUserInfo(
                MelteRaApplication.getAppContext()).getVpnVendor())) {
            // The helper is created lazily and shared with onActivityCreated and
            // onVpnStateChanged; the listener is set each time so VPN callbacks reach this
            // fragment.
            if(vpnHelper == null) {
                vpnHelper = new GarsadexVpnHelper(getActivity(), getActivity().getApplication(), 0);
            }
            vpnHelper.setListener(this);

            if(!vpnHelper.isConnected()) {
                DialogManager.getInstance().showVpnDisconnectedDialog(getActivity(), vpnHelper);
            }
        }

    }

    /**
     * Example: a stored value of 4 gives a four-span grid, 1 gives a single-column list, and any
     * other value keeps whatever layout manager is already set.
     */
    private  void updateLayoutManager(){
        columnCount = SettingsStore.getListColumn(MelteRaApplication.getAppContext());
        if (columnCount == 4) {

            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);

            rclIDPApps.setLayoutManager(layoutManager);

        } else if (columnCount == 1) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

            rclIDPApps.setLayoutManager(layoutManager);

        }


        // On the first call there is no adapter yet; afterwards it is re-attached and notified so
        // existing items are redrawn under the new layout manager.
        if(gridAdapter != null) {
            Logger2.debug("IDPAppFragment", "mGridAdapter000000");

            gridAdapter.onAttachedToRecyclerView(rclIDPApps);
            rclIDPApps.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void refreshUi() {
        super.refreshUi();
        // Only reads the column setting; the layout itself changes in updateLayoutManager.
        columnCount = SettingsStore.getListColumn(MelteRaApplication.getAppContext());
        Logger2.debug("IDPAppFragment", "APP_ROW->" + columnCount);

    }


    /**
     * Switches between the app list and the empty-state layout; both spinners stop either way, and
     * in the empty state its swipe layout is re-enabled so the user can pull to retry.
     */
    private void setContentVisible(boolean shown) {
        if(shown) {
            rclIDPApps.setVisibility(View.VISIBLE);
            srlRefreshApps.setVisibility(View.VISIBLE);
            llNoApps.setVisibility(View.GONE);
            srlNoApps.setVisibility(View.GONE);
            srlNoApps.setRefreshing(false);
            srlRefreshApps.setRefreshing(false);
        } else {
            rclIDPApps.setVisibility(View.GONE);
            srlRefreshApps.setVisibility(View.GONE);
            llNoApps.setVisibility(View.VISIBLE);
            srlNoApps.setVisibility(View.VISIBLE);
            srlNoApps.setRefreshing(false);
            srlRefreshApps.setRefreshing(false);
            srlNoApps.setEnabled(true);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host is IDPMainActivity, since any other host fails the cast; the returned
        // flag decides whether launchPendingApp opens a saved app.
        shouldAutoLaunch = ((IDPMainActivity) getActivity()).updateViewModeIcon();
        // On the first resume appList is usually still empty, so this call leaves the flag set for
        // the loader's own call.
        launchPendingApp(appList);
    }

    private void launchPendingApp(List<IDPApp> idpApps) {


        if(shouldAutoLaunch) {
            String androidAppId =  AppPreferences.getAndroidAppId(MelteRaApplication.getAppContext());

            // Nothing happens when no app id is saved or the list is empty. Every app whose
            // androidAppId matches is opened, not only the first, and clearing the demo login and
            // the flag then makes the launch happen once.
            if(!androidAppId.equals("") && idpApps.size()>0){

                for(IDPApp idpApp : idpApps) {
                    if(idpApp.androidAppId!=null) {
                        if (androidAppId.equals(idpApp.androidAppId)) {
                            openApp(idpApp, 0);
                        }
                    }
                }
                IDPMainActivity.setDemoLogin(false);
                shouldAutoLaunch = false;
            }

        }

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Auto load apps if VPN not enabled
        if (VpnScanStore.getScanResult(getActivity()).isEnabledVPN()
                && "GARSADEX".equals(VpnConfigStore.getVendor(getActivity()))) {
            // With the VPN already up the load starts now; otherwise loading is shown and this
            // fragment becomes the helper's listener so onVpnReady can start the load later.
            if (DeviceIdUtils.isVpnConnected()) {
                onRefresh();
            } else {
                showContentLoading();
                if (vpnHelper == null) {
                    vpnHelper = new GarsadexVpnHelper(getActivity(), getActivity().getApplication(), 0);
                }
                vpnHelper.setListener(this);
            }
        } else {
            onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CodeMessage message) {

        // Code 0 starts the package install; other codes are ignored.
        switch (message.getCode()) {
            case 0:
                DeviceIdUtils.installApk(getActivity());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 10012 also leads to the install, whatever the result code or data.
            case 10012:
                DeviceIdUtils.installApk(getActivity());
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded register in createContentView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if(requestQueue != null) {
            // Cancels queued or in-flight list requests tagged in loadApps, so their responses are
            // not delivered after destruction.
            requestQueue.cancelAll(getFragmentName());
        }
    }

    // EventBus handler

    @Subscribe
    public void onEvent(CountHolder countHolder){
        // Only count 2 relayouts; the count 8 this fragment posts itself is ignored here.
        if(countHolder.getCount() == 2){
            updateLayoutManager();
        }
    }

    @Override
    public void onRefresh() {

        // With a network the certificate check runs and leads to loadApps; without one only a
        // toast appears.
        if(NetworkUtils.isNetworkAvailable(getActivity())) {
            ensureCertificate();
        } else {
            ToastUtil2.showToastRes(getActivity(), R.string.no_net);
        }

    }

    @Override
    public void onAppClick(View view, Object sshApp, int position) {
        // Copied into finals so the anonymous callback can use them.
        final Object application = sshApp;
        final int id = position;

        // Worked example: 24 * 60 * 60 * 1000 = 86,400,000 ms. If the stored token_time is more
        // than a day old, the token is refreshed first and the app opens in the refresh callback;
        // otherwise it opens at once.
        if ((System.currentTimeMillis() - AppPreferences.getLong(getActivity(), "token_time")) > 24 * 60 * 60 * 1000) {
            TokenRefresher.getInstance().refreshAccessToken(getActivity(), new TokenRefresher.TokenRefreshCallback() {

                @Override
                public void onRefreshed() {
                    openApp(application, id);
                }
            });
        } else {
            openApp(application, id);
        }

    }

    // open idp or bookMark app
    private void openApp(Object sshApp, int position) {
        // An IDPApp takes one of four paths by its flags, checked in order: native without SSO,
        // native with SSO, OIDC native, and otherwise the in-app web view. A BookMarketsList opens
        // its details screen, and any other type does nothing.
        if(sshApp instanceof IDPApp) {

            IDPApp app = (IDPApp) sshApp;

            if (app.nativeApp && !app.supportSSO) {
                AppLauncher.openNativeAppByUuid(getActivity(), app.applicationUuid, app.androidAppId, app.downloadAppUrl);

            } else if(app.nativeApp && app.supportSSO){

                //open the native App
                IdpAppAccountManager.getInstance().requestAccounts(app.startUrl,app.applicationUuid, app.androidAppId,app.name, app.downloadAppUrl,getActivity());
            }
            else if(app.oidcNativeApp){

                IdpAppAccountManager idpAppAccountManager = IdpAppAccountManager.getInstance();
                idpAppAccountManager.openIdpApp(app,getActivity());

            }
            else {

                Intent intent = new Intent(getActivity(), IDPWebAppActivity.class);
                // Passed as an Intent extra, so IDPApp must be Parcelable or Serializable.
                intent.putExtra("app", (IDPApp) sshApp);

                startActivity(intent);
            }
        }else if(sshApp instanceof BookMarketsList){

            BookMarketsList booksApp =(BookMarketsList) sshApp;
            Intent bookIntent=new Intent(getActivity(), BookMarketDetailsActivity.class);
            bookIntent.putExtra("BookMarketsList",booksApp);
            startActivity(bookIntent);
        }

    }

    @Override
    public boolean onAppLongClick(View view, Object sshApp, int position) {
        // Returning false leaves the long press unconsumed, with no action taken here.
        return false;
    }


    @Override
    public void onAccountAppClick(View view, Object sshAccountApp, int position) {
        final Object application = sshAccountApp;
        final int id = position;

        // Same one-day check as onAppClick, against the same token_time preference.
        if ((System.currentTimeMillis() - AppPreferences.getLong(getActivity(), "token_time")) > 24 * 60 * 60 * 1000) {
            TokenRefresher.getInstance().refreshAccessToken(getActivity(), new TokenRefresher.TokenRefreshCallback() {

                @Override
                public void onRefreshed() {
                    openApp(application, id);
                }
            });
        } else {
            openApp(application, id);
        }

    }

    @Override
    public boolean onAccountAppLongClick(View view, Object sshAccountApp, int position) {
        return false;
    }
    @Override
    public void onVpnReady() {

        // Clears the waiting state before the load; the version check runs here, and again after a
        // non-empty load.
        hideAllStates();
        onRefresh();
        checkAppVersion();
    }

    @Override
    public void onVpnStateChanged(int state) {

        // Reuses or creates the helper and shows the disconnect dialog whenever the VPN is not
        // connected; the state argument itself is not read.
        hideAllStates();
        if (vpnHelper == null) {
            vpnHelper = new GarsadexVpnHelper(getActivity(), getActivity().getApplication(), 0);
        }
        vpnHelper.setListener(this);
        if (!vpnHelper.isConnected()) {
            DialogManager.getInstance().showVpnDisconnectedDialog(getActivity(), vpnHelper);
        }


    }

    /**
     * 判断客户端中证书是否存在
     * 存在：loadApps(); 不存在：将证书写入客户端存储中
     */
    private void ensureCertificate() {
        // Fixed path under external storage; whether the file exists decides if the certificate
        // must be written before loading.
        String apkRoot = Environment.getExternalStorageDirectory() + "/KOAL_CERT/jzyt.pfx";

        UserLoginAndLockManager userLoginAndLockManager = new UserLoginAndLockManager(getActivity());
        final AccountAndPTwelve accountAndPTwelve;

        // For one fixed user id, the account data is looked up by the user id saved in the login
        // manager instead of the current user's id.
        if ("683777773951403015".equals(IDPUser.getIDPUser(getActivity()).userId)) {
            accountAndPTwelve = userLoginAndLockManager.getAccountAndPTwelve(userLoginAndLockManager.getSavedUserId());
        } else {
            accountAndPTwelve = userLoginAndLockManager.getAccountAndPTwelve(IDPUser.getIDPUser(getActivity()).userId);
        }

        File certificateFile = new File(apkRoot);

        // When the file is missing the work moves to a new thread: with no stored P12 data it
        // loads straight away, otherwise it decodes the Base64 data and saves it, passing mHandler
        // for the follow-up.
        if (!certificateFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if(accountAndPTwelve.getP12Data()==null || accountAndPTwelve.getP12Data().equals("")){
                        loadApps();
                    }else{
                        byte[] decodes = Base64.decode(accountAndPTwelve.getP12Data(),Base64.NO_WRAP);
                        ByteArrayInputStream bis=new ByteArrayInputStream(decodes);
                        CertFileUtils2.saveCertificate(bis,new ParamsBean(null,mHandler));
                        Log.v(TAG,"文件被清了正在生成新的文件");

                    }
                }
            }).start();
        } else {
            // With the file already present, the load starts on the calling thread.
            loadApps();
        }
    }

    /**
     * 检测安卓版本
     */
    private void checkAppVersion() {
        String url = ApiConfig.getCheckAndroidVersionUrl();

        OkHttpClient httpClient;

        // Certified devices get a client with the header interceptor and others a plain client; a
        // new client is built on each call.
        if( DeviceIdUtils.isCertified(getActivity())) {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.addInterceptor(new HeaderInterceptor().create());

            httpClient = httpClientBuilder.build();
        } else {
            httpClient = new OkHttpClient();
        }

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        CheckVersion checkVersion = new CheckVersion(DeviceInfoUtils.getDeviceId(), DeviceIdUtils.getVersionName(getActivity()));
        Gson gson = new Gson();
        // The body is the device id and version name as JSON, sent by POST with the bearer token.
        String params = gson.toJson(checkVersion);
        String accessToken = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;

        RequestBody httpRequestBody = RequestBody.create(mediaType, params);
        // The URL goes through VpnProxyUtils, which can rewrite it when proxying applies.
        final Request httpRequest = new Request.Builder()
                .url(VpnProxyUtils.rewriteUrlIfProxied(getActivity(), url))
                .header("Authorization", "bearer "+ accessToken)
                .post(httpRequestBody)
                .build();

        final Call call = httpClient.newCall(httpRequest);

        // Callbacks run on an OkHttp worker thread, so every UI step is moved onto the activity's
        // UI thread and skipped when the fragment is detached.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(final Call call, IOException e) {
                Logger2.debug(TAG, "error-->" + e.getMessage());
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the user's VPN setup is reinitialised before the network
                        // error toast.
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(),R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response httpResponse)
                    throws IOException {


                if (httpResponse.code() == 200) {
                    // string() reads and closes the body on the worker thread before switching
                    // threads; non-200 responses are closed unread below.
                    final String result = (httpResponse.body().string());
                    Logger2.debug(TAG, "result-->" + result);
                    final Activity activity = getActivity();
                    if(activity == null || activity.isFinishing()) {
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(TextUtils.isEmpty(result) || getActivity() == null){
                                return;
                            }
                            // When parsing gives null, the result_error toast appears only if the
                            // certificate file exists, and nothing else happens.
                            checkVersionResponse = GsonUtils.fromJson(result, CheckVersionResponse.class);
                            /**
                             * 解析响应报文
                             */

                            if (checkVersionResponse == null) {
                                // 查看证书是否存在
                                String apkRoot = Environment.getExternalStorageDirectory() + "/KOAL_CERT/jzyt.pfx";
                                File certificateFile = new File(apkRoot);
                                if (certificateFile.exists()) {
                                    Toast.makeText(getActivity(), R.string.result_error, Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }

                            switch (checkVersionResponse.errorNumber) {
                                case 0:

                                    // Network type 0 labels the dialog as mobile and 1 as Wi-Fi;
                                    // any other value leaves the label empty.
                                    int netType = NetworkTypeUtil.getNetworkType();
                                    String networkType = "";
                                    if (netType == 0) {
                                        networkType = getActivity().getResources().getString(R.string.net_state_mobile);
                                    } else if (netType == 1) {
                                        networkType = getActivity().getResources().getString(R.string.net_state_wifi);
                                    }

                                    if(getActivity().isFinishing()) {
                                        return;
                                    }

                                    // Type 1 builds the optional dialog only when the offered
                                    // version differs from the one the user chose to skip and no
                                    // download has progressed; type 2 records the version and
                                    // builds the forced dialog.
                                    if (checkVersionResponse.getType() == 1 &&
                                            (!checkVersionResponse.getNewVersion().equals(AppPreferences.getString(getActivity(), "ignoreApkVersion")))
                                            && DownloadNotification.downloadedSize==0) {
                                        // 非强制更新
                                        updateOptionalDialog = new UpdateOptionalDialog(
                                                getActivity(), checkVersionResponse.getVersionInfo(),
                                                networkType, new DialogManager.ConnectionCallback() {

                                            @Override
                                            public void onConnect() {
                                                // Starts the download service with the URL and type,
                                                // then closes the dialog.
                                                Intent intent = new Intent(getActivity(), DownFileService.class);
                                                intent.putExtra("apkUrl", checkVersionResponse.getDownloadURL());
                                                intent.putExtra("type", checkVersionResponse.getType());
                                                getActivity().startService(intent);
                                                updateOptionalDialog.dismiss();

                                            }

                                            @Override
                                            public void onDisconnect() {
                                                updateOptionalDialog.dismiss();

                                            }

                                            @Override
                                            public void onRetry() {
                                                // Storing the version as ignored makes later type-1
                                                // checks skip it: with 2.1 ignored, 2.1 is
                                                // suppressed but a later 2.2 differs and shows
                                                // again.
                                                AppPreferences.putString(getActivity(),"ignoreApkVersion", checkVersionResponse.getNewVersion());
                                                updateOptionalDialog.dismiss();
                                            }
                                        });
                                    } else if (checkVersionResponse.getType() == 2) {
                                        AppPreferences.putString(getActivity(),"forceApkVersion",checkVersionResponse.getNewVersion());
                                        updateForceDialog = new UpdateForceDialog(
                                                getActivity(), checkVersionResponse.getVersionInfo(),
                                                networkType, new DialogManager.HintCallback() {
                                            @Override
                                            public void onConfirm() {
                                                Intent intent = new Intent(getActivity(), DownFileService.class);
                                                intent.putExtra("apkUrl", checkVersionResponse.getDownloadURL());
                                                intent.putExtra("type", checkVersionResponse.getType());
                                                getActivity().startService(intent);
                                                updateForceDialog.dismiss();
                                            }

                                            // Cancel does nothing, so this callback leaves the
                                            // forced dialog open.
                                            @Override
                                            public void onCancel() {
                                            }


                                        });
                                    }
                                    break;
                                // 400 shows the parameter error string; any other code shows the
                                // errors field as text.
                                case 400:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.parameter_error);
                                    break;
                                default:
                                    ToastUtil2.showToast(MelteRaApplication.getAppContext(), "" + checkVersionResponse.errors.toString());
                                    Logger2.debug(TAG, "baseResponse.errorNumber-->" + checkVersionResponse.errorNumber);
                            }
                        }
                    });

                } else {
                    httpResponse.close();
                }
            }
        });

    }



}
