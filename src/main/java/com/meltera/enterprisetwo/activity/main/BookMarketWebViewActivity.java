/*
 * Opens a bookmark's link in a WebView with JavaScript and DOM storage enabled. Buttons copy the
 * username or password passed in the intent, go back, or exit. Every http or https navigation
 * passes through VpnProxyUtils.rewriteUrlIfProxied before loading, both for the first URL and for
 * links followed inside the page. A progress bar tracks loading, and the back key walks the
 * WebView history before closing the screen.
 */
package com.meltera.enterprisetwo.activity.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;

import unnamed.Logger2;
import unnamed.VpnProxyUtils;
import unnamed.ToastUtil2;

public class BookMarketWebViewActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_market_web_view);
        // The window pans instead of resizing when the keyboard opens, so the focused field in a
        // page's form stays in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ButterKnife.bind(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels - 50;

        //获取系统剪贴板
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        checkUnlockRequired();

    }

    private void checkUnlockRequired() {
        webView = (WebView) findViewById(R.id.web_book_market_content);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        intent = getIntent();
        // The name and psw extras are null when the previous screen did not attach them. onClick
        // then shows the "nothing to copy" toasts.
        userName = intent.getStringExtra("name");
        password = intent.getStringExtra("psw");
        findViewById(R.id.book_web_back).setOnClickListener(this);
        exitLayout =(LinearLayout) findViewById(R.id.book_web_exit);
        copyNameLayout = (LinearLayout) findViewById(R.id.book_web_copy_name);
        copyPsdLayout = (LinearLayout) findViewById(R.id.book_web_copy_psd);
        exitLayout.setOnClickListener(this);
        copyNameLayout.setOnClickListener(this);
        copyPsdLayout.setOnClickListener(this);
        url = intent.getStringExtra("url");
        settings = webView.getSettings();
        // Zoom, wide viewport and overview mode let desktop pages fit the screen width.
        // setSavePassword(false) keeps the WebView from offering to store form passwords.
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
                // Resets to zero on each new page, so the bar does not start from the previous
                // page's final value.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the app handles the URL itself. http and https links are
                // reloaded through the proxy rewrite, and any other scheme, such as tel: or
                // mailto:, is dropped without loading.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    String targetUrl = VpnProxyUtils.rewriteUrlIfProxied(BookMarketWebViewActivity.this, url);
                    view.loadUrl(targetUrl);
                    return true;
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger2.log(getTagName(), getTagName() + " errorCode=" + errorCode + " description=" + description);
            }

            @Override
            @TargetApi(21)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Logs the headers of every resource request. This overload is called only on API
                // 21 and later, and returning super lets the WebView load normally.
                String s = request.getRequestHeaders().toString();
                Logger2.log(getTagName(), getTagName() + "拦截请求header>>>>>" + s);
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any page with a certificate error is not loaded, and the user gets no prompt.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it with that percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger2.log(getTagName(), getTagName() + "WebView错误信息>>>" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // Without a url extra the WebView shows a blank page.
        if (url != null) {
            String targetUrl = VpnProxyUtils.rewriteUrlIfProxied(this, url);
            webView.loadUrl(targetUrl);
        } else {
            webView.loadUrl("about:blank");
        }
    }

    @Override
    public void onClick(View view) {
        //控制点击事件
        switch (view.getId()) {
            case R.id.book_web_copy_name:
                // TextUtils.isEmpty treats null and "" alike, so a missing extra and an empty one
                // both show the "no username" toast.
                if(!TextUtils.isEmpty(userName)) {
                    clipboard.setText(userName);
                    ToastUtil2.showToastRes(this, R.string.copy_username_success);
                }else{
                    ToastUtil2.showToastRes(this, R.string.no_username_no_copy);
                }
                break;
            case R.id.book_web_copy_psd:
                if(!TextUtils.isEmpty(password)) {
                    clipboard.setText(password);
                    ToastUtil2.showToastRes(this, R.string.copy_psd_success);
                }else{
                    ToastUtil2.showToastRes(this, R.string.no_psd_no_copy);
                }
                break;
            case R.id.book_web_exit:
                finish();
                break;
            case R.id.book_web_back:
                // Steps back in the page history when possible. Otherwise it closes the screen,
                // the same as the exit button.
                if(webView.canGoBack()){
                    webView.goBack();
                }else {
                    finish();
                }
                break;
        }

    }

    private Intent intent;
    private LinearLayout copyPsdLayout;
    private LinearLayout copyNameLayout;
    private LinearLayout exitLayout;
    private String userName;
    private String password;
    private ProgressBar progressBar;
    private WebSettings settings;
    private int screenWidth;
    private int screenHeight;
    private WebView webView;
    private String url;
    private boolean isLoaded = false;
    private ClipboardManager clipboard;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in history and consumes the event. With no history it calls
        // finish and still passes the event to super. Other keys go straight to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
