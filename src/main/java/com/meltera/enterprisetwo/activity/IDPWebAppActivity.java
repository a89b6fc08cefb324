/*
 * Opens a web app in a WebView with the user's access token added to its start address. start puts
 * the app and a reveal location in the intent. onCreate binds the views, then checkUnlockRequired
 * reads the app, sets the title and back control and builds url; only after that does
 * handlePushNotification configure the WebView and load url. The clients set up there handle page
 * navigation, load progress, SSL errors and JavaScript alert, confirm and prompt, showing the
 * dialogs through the app's own dialog classes.
 */
package com.meltera.enterprisetwo.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPApp;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import java.util.Map;

import unnamed.Logger2;
import unnamed.VpnProxyUtils;
import unnamed.DeviceIdUtils;
import unnamed.DialogManager;
import unnamed.SecurityCancelOrGoOnDialog;

public class IDPWebAppActivity extends BaseActivity {

    /**
     * Shared by the alert and confirm handlers; while it is showing, a new alert, confirm or
     * prompt falls back to the default WebChromeClient handling.
     */
    private SecurityCancelOrGoOnDialog confirmDialog;
    private AlertDialog promptDialog;

    @Bind(R.id.web_app_progress)
    ProgressBar progressBar;
    @Bind(R.id.web_app_web_view)
    WebView webView;
    @Bind(R.id.my_top_bar)
    MyNormalActionBar topBar;

    private String url;
    private WebSettings settings;
    private IDPApp app;
    /**
     * Read from AccessTokenDto in checkUnlockRequired; only its access_token entry is put into the
     * address.
     */
    private Map<String, String> accessToken;
    private boolean flag = false;

    WebChromeClient defaultChromeClient = new WebChromeClient() {
        private View customView = null;
        private WebChromeClient.CustomViewCallback customViewCallback = null;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    protected String getTagName() {
        // Used as the tag and as the prefix of every log line this activity writes.
        return IDPWebAppActivity.class.getSimpleName();
    }

    /**
     * @param act            启动方
     * @param app            要打开的应用
     * @param revealLocation used for reveal animation
     */
    public static void start(Activity act, IDPApp app, int[] revealLocation) {
        Intent i = new Intent(act, IDPWebAppActivity.class);
        i.putExtra("app", app);
        i.putExtra("reveal_start_location", revealLocation);
        act.startActivity(i);
        // Zero animations suppress the default opening transition.
        act.overridePendingTransition(0, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app);
        ButterKnife.bind(this);
        // Order matters: url is built here, and handlePushNotification then loads it.
        checkUnlockRequired();
        handlePushNotification();
    }


    /**
     * 读取应用信息，设置标题栏并拼装访问地址
     */
    private void checkUnlockRequired() {
        // The name check only guards the title; startUrl is read below without a null check, so
        // the app extra must be present.
        app = (IDPApp) getIntent().getSerializableExtra("app");
        if (app != null && app.name != null) {
            topBar.setCenterStr(app.name);
        }
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the left action bar control closes the screen; other ids fall through the
                // switch.
                switch (v.getId()) {
                    case R.id.ll_actionbar_left:
                    case R.id.btn_actionbar_left:
                        IDPWebAppActivity.this.finish();
                        break;
                }
            }
        });
        accessToken = AccessTokenDto.getAccessToken(getApplication());
        //拼装url,传递accessToken信息
        StringBuilder s = new StringBuilder();
        // A startUrl X and token T give "X?access_token=T", or "X&access_token=T" when X already has a query.
        s.append(app.startUrl).append(app.startUrl.contains("?") ? "&access_token=" : "?access_token=").append(accessToken.get("access_token"));
        url = s.toString();
        Logger2.debug(getTagName(), getTagName() + ">>>>>>" + app.startUrl);
        // Only the keys of the token map are logged, not the token value.
        Logger2.debug(getTagName(), getTagName() + " accessToken>>>>>>" + accessToken.keySet());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden and the WebView's child views are removed before the base class
        // tears the activity down.
        DeviceIdUtils.hideKeyboard(IDPWebAppActivity.this);
        if (webView != null) {
            webView.removeAllViews();
        }
        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
            webView.removeAllViews();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            webView.removeAllViews();
        }
    }

    @Override
    public void finish() {
        // The exit animation is overridden right after super.finish so that push_right_out is used
        // for closing.
        super.finish();
        DeviceIdUtils.hideKeyboard(IDPWebAppActivity.this);
        if (webView != null) {
            webView.removeAllViews();
        }
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {

        // Back first walks the WebView's history; only when there is none does the default back
        // handling close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
        if (webView != null) {
            webView.removeAllViews();
        }
    }

    /**
     * initialize web view
     */
    private void handlePushNotification() {
        settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the web app, while saved passwords are
        // turned off below.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Each new page resets the bar to zero and shows it; onProgressChanged hides it
                // again at 100.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            //为页面内嵌加载提供支持
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只在WebView内加载http/https地址
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // http and https links go through the same proxy rewrite as the start address
                    // before they are loaded.
                    view.loadUrl(VpnProxyUtils.rewriteUrlIfProxied(IDPWebAppActivity.this, url));
                    return true;
                }
                // Links of any other scheme are not loaded; returning true in both branches keeps
                // the WebView from handling the link itself.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Errors are only logged; the default handling from the super call is kept.
                Logger2.debug(getTagName(), getTagName() + " errorCode=" + errorCode + " description=" + description);
            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The headers are logged and the request continues unchanged with the default
                // response; the request-based overload exists from API level 21, hence the target
                // annotation.
                String httpHeaders = request.getRequestHeaders().toString();
                Logger2.debug(getTagName(), getTagName() + "拦截请求header>>>>>" + httpHeaders);
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load, with no prompt offering the user a way to
                // proceed.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar is hidden only when progress reaches exactly 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            /**
             * 接收WebView控制台信息，打印在AppLog(tag=IDPWebAppActivity)中，供调试使用
             */
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger2.debug(getTagName(), getTagName() + "WebView错误信息>>>" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            /**
             * 接管Alert dialog，替换为自定义dialog.调用本地alert dialog
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // When the activity is closing or a dialog is already showing, the default alert
                // handling is used instead.
                if (isFinishing()) {
                    return super.onJsAlert(view, url, message, result);
                }
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    return super.onJsAlert(view, url, message, result);
                }
                // The new dialog replaces confirmDialog. Returning true tells the WebView that the
                // app will settle the result, which each button does by dismissing the dialog and
                // calling confirm or cancel.
                confirmDialog = new SecurityCancelOrGoOnDialog(IDPWebAppActivity.this, "提示", message, getString(R.string.cancel), getString(R.string.confirm), new DialogManager.HintCallback() {
                    @Override
                    public void onConfirm() {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                        result.confirm();
                    }

                    @Override
                    public void onCancel() {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                        result.cancel();
                    }
                });
                return true;
            }

            /**
             * 接管Confirm dialog，替换为自定义dialog
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (isFinishing()) {
                    return super.onJsConfirm(view, url, message, result);
                }
                // Same rule as onJsAlert: a confirm dialog already on screen sends this request to
                // default handling.
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    return super.onJsConfirm(view, url, message, result);
                }
                // Confirm maps to result.confirm and cancel to result.cancel, so the page's
                // confirm call gets true or false accordingly.
                confirmDialog = new SecurityCancelOrGoOnDialog(IDPWebAppActivity.this, "提示", message, getString(R.string.cancel), getString(R.string.confirm), new DialogManager.HintCallback() {
                    @Override
                    public void onConfirm() {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                        result.confirm();
                    }

                    @Override
                    public void onCancel() {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                        result.cancel();
                    }
                });
                return true;
            }

            /**
             * 页面js产生的prompt对话框接管，显示自定义dialog，可接受输入
             */
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                if (isFinishing()) {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
                // A password dialog titled with the prompt message; the submitted text becomes the
                // value returned to the page's prompt call, and cancel makes that call return
                // null.
                promptDialog = DialogManager.getInstance().createAuthenticateDialogWithTitle(IDPWebAppActivity.this, message, new DialogManager.AuthenticateCallback() {
                    @Override
                    public void onPasswordSubmit(String password) {
                        if (promptDialog != null) {
                            promptDialog.dismiss();
                        }
                        result.confirm(password);
                    }

                    @Override
                    public void onCancel() {
                        if (promptDialog != null) {
                            promptDialog.dismiss();
                        }
                        result.cancel();
                    }

                    @Override
                    public void onForgetPassword() {

                    }
                });
                return true;
            }
        });
        // The start address also goes through the proxy rewrite before it is loaded.
        webView.loadUrl(VpnProxyUtils.rewriteUrlIfProxied(IDPWebAppActivity.this, url));
    }

}
