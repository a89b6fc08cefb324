/*
 * Shows one saved bookmark, passed in the intent as a serialized BookMarketsList. The screen shows
 * its logo, name, relative creation time and link, who shared it, and a footer with the enterprise
 * name. If a bookmark is present, it fetches the linked account from the server with Volley. The
 * response's info is AES-decrypted with the secret from LoginResponse and parsed into a username
 * and password. The click handlers use those credentials to open the link in
 * BookMarketWebViewActivity, copy either value to the clipboard, or toggle showing the password.
 */
package com.meltera.enterprisetwo.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseLoadNoRevealActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.net.response.BookAccountInfoResponse;
import com.meltera.enterprisetwo.net.response.BookMarketsList;
import com.meltera.enterprisetwo.net.response.LoginResponse;
import com.meltera.enterprisetwo.net.response.NameAndPsw;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.squareup.picasso.Picasso;

import unnamed.ApiConfig;
import unnamed.Logger2;
import unnamed.DateLabelFormatter;
import unnamed.JsonGetRequest;
import unnamed.RequestRetryHelper;
import unnamed.AesUtils;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.AppPrefs;
import unnamed.VolleyProvider;

public class BookMarketDetailsActivity extends BaseLoadNoRevealActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarket_details);
        //书签详情
        bookMarket = (BookMarketsList) getIntent().getSerializableExtra("BookMarketsList");
        //顶部公共ActionBar
        actionBar = (MyNormalActionBar) findViewById(R.id.my_top_bar);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setCenterStr(getString(R.string.book_detial));
        actionBar.setLeftRes(R.drawable.ba_back);
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        // Finds every view, registers this activity as their click listener and fills them through
        // handlePushNotification. It must run before loadAccountInfo, whose callbacks write to
        // userNameView and pswView.
        checkUnlockRequired();
        if (bookMarket != null) {
            unauthorizedRetries[0] = 0;
            loadAccountInfo(bookMarket.getUuid());
        }

    }

    private void checkUnlockRequired() {
        shareImage = (ImageView) findViewById(R.id.img_share_detail);
        bookImage = (ImageView) findViewById(R.id.img_book);
        bookName = (TextView) findViewById(R.id.tv_book_name);
        bookTime = (TextView) findViewById(R.id.tv_book_time);
        sharerName = (TextView) findViewById(R.id.tv_by_who);
        loginUrl = (TextView) findViewById(R.id.tv_login_url);
        goWebLayout = (LinearLayout) findViewById(R.id.ll_go_web);
        goWebLayout.setOnClickListener(this);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        copyUserNameLayout = (LinearLayout) findViewById(R.id.ll_copy_user_name);
        copyUserNameLayout.setOnClickListener(this);
        pswView = (TextView) findViewById(R.id.tv_psw);
        lockLookView = (TextView) findViewById(R.id.tv_lock_look);
        lockLookView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        lockLookView.setOnClickListener(this);
        lockCopyLayout = (LinearLayout) findViewById(R.id.ll_lock_copy);
        lockCopyLayout.setOnClickListener(this);
        bottomCompanyView = (TextView) findViewById(R.id.tv_bottom_company_book);
        handlePushNotification();
    }

    private void handlePushNotification() {
        // Reads enterpriseFullName directly, so a stored user must exist here.
        scanData = AppPrefs.getUser(MelteRaApplication.getAppContext());
        bottomCompanyView.setText("- "+scanData.enterpriseFullName +" -");
        if (bookMarket != null) {
            //显示网络图片
            Picasso.with(this)
                    .load(bookMarket.getLogoUrl())
                    .placeholder(R.drawable.logo)
                    .error(R.drawable.logo)
                    .resize(150, 150)
                    .centerInside()
                    .into(bookImage);
            // logoUrl goes to Picasso, which shows the local logo while loading and if loading
            // fails, scaled to fit inside 150×150.
            bookName.setText(bookMarket.getNickName());
            bookTime.setText(DateLabelFormatter.formatRelativeDate(bookMarket.getCreateTime()));
            sharerName.setText(bookMarket.getSharerUsername());
            loginUrl.setText(bookMarket.getLinkUrl());
            // A shared bookmark shows the sharer's name and the share badge. The user's own
            // bookmark shows the "yourself" string and hides the badge. Either way this overwrites
            // the text set just above.
            if (bookMarket.isShared()) {
                sharerName.setText(bookMarket.getSharerUsername());
            } else {
                sharerName.setText(getString(R.string.yourself));
            }
            if (bookMarket.isShared()) {
                shareImage.setVisibility(View.VISIBLE);
            } else {
                shareImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载账号信息的请求
     */
    private void loadAccountInfo(String id) {
        // Sends an authenticated GET for the bookmark's account. The loading indicator shown here
        // is hidden in both the success and the error listener.
        showLoading();
        RequestQueue mQueue = VolleyProvider.getQueue(getApplicationContext());
        // The id is appended after "copy_", so an id "abc" requests
        // ".../bookmark/account/copy_abc".
        JsonGetRequest request = new JsonGetRequest(ApiConfig.serverUrl+"/api/enterprise/mobile/bookmark/account/copy_"+id,
                BookAccountInfoResponse.class, ApiConfig.getBearerHeader(),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        hideLoading();
                        unauthorizedRetries[0] = 0;
                        accountInfo = (BookAccountInfoResponse) result;
                        String secret = LoginResponse.getNewSecret(BookMarketDetailsActivity.this);
                        String decrypt = AesUtils.decrypt(accountInfo.getInfo(), secret);
                        Gson gson = new Gson();
                        // Gson returns null for null or empty text, so account can stay null. That
                        // is why every later use checks it first.
                        account = gson.fromJson(decrypt, NameAndPsw.class);
                        if(account != null && account.getUsername()!=null) {
                            userNameView.setText(account.getUsername());
                        }
                        // The password is always masked with six stars, whatever its real length.
                        // The real value appears only through the look toggle.
                        pswView.setText("******");
                        Logger2.log("BookMarketDetailsActivity", "BookMarketDetailsActivity>>>>>get BookAccountInfoResponse Success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideLoading();
                        // Only a 401 is handled. Any other error only hides the loading indicator.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                            // The first 401 sets the counter to 1 and retries; the second sets it
                            // to 2 and stops. A successful load or a new screen resets it.
                            unauthorizedRetries[0]++;
                            TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                                @Override
                                public void onRefreshed() {
                                    if (unauthorizedRetries[0] < 2) {
                                        loadAccountInfo(bookMarket.getUuid());
                                    }
                                }
                            });
                        }
                    }
                }, mQueue);
        // The tag marks this screen's requests in the shared queue, and RequestRetryHelper applies
        // its default retry policy before the request is queued.
        request.setTag("BookMarketDetailsActivity");
        RequestRetryHelper.setDefaultRetryPolicy(request);
        mQueue.add(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_go_web:
                //打开远程网站地址
                String webUrl = "";
                if(bookMarket.getLinkUrl().contains("http")){
                    webUrl = bookMarket.getLinkUrl();
                }else{
                    webUrl = "http://" + bookMarket.getLinkUrl();
                }
                Intent intent = new Intent(BookMarketDetailsActivity.this, BookMarketWebViewActivity.class);
                intent.putExtra("url", webUrl);

                // The web view opens even when the account or a credential is missing. The toasts
                // only tell the user what was not passed along, and extras left out read as null
                // on the next screen.
                if(bookMarket.isAccountExisted()) {
                    if (account != null && account.getUsername() != null) {
                        intent.putExtra("name", account.getUsername());
                    }else{
                        ToastUtil2.showToastRes(this, R.string.relevance_account_no_name);
                    }
                    if (account != null && account.getPassword() != null) {
                        intent.putExtra("psw", account.getPassword());
                    }else{
                        ToastUtil2.showToastRes(this, R.string.relevance_account_no_psw);
                    }
                }else{
                    ToastUtil2.showToastRes(this,R.string.no_relevance_account);
                }
                startActivity(intent);

                break;
            case R.id.ll_copy_user_name:
                //账号信息复制点击事件
                //需要把获取的信息放到剪切板，保存在系统中，使用ClipboardManager
                if(account != null && account.getUsername() != null) {
                    // Uses android.text.ClipboardManager, whose setText replaces the clipboard
                    // contents with plain text.
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(account.getUsername()); // 复制内容到剪贴板中
                    ToastUtil2.showToastRes(this,R.string.copy_username_success);
                }else{
                    ToastUtil2.showToastRes(this, R.string.relevance_account_no_name);
                }
                break;
            case R.id.ll_lock_copy:
                //用户名和密码复制分别进行控制
                if(account != null && account.getPassword() != null) {
                    //需要把获取的信息放到剪切板，保存在系统中，使用ClipboardManager
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(account.getPassword()); // 复制内容到剪贴板中
                    ToastUtil2.showToastRes(this,R.string.copy_psd_success);
                }else{
                    ToastUtil2.showToastRes(this, R.string.relevance_account_no_psw);
                }
                break;
            case R.id.tv_lock_look:
                // passwordShown starts false. The first tap reveals the password, if there is one,
                // and turns the link into "hide". The next tap masks it again. With no password
                // the state stays false.
                if(passwordShown){
                    //隐藏密码
                    lockLookView.setText(getString(R.string.look));
                    pswView.setText("******");
                    ToastUtil2.showToastRes(this,R.string.hide_psd);
                    passwordShown = false;
                }else{
                    if(account != null && account.getPassword() != null) {
                        lockLookView.setText(getString(R.string.hide));
                        pswView.setText(account.getPassword());
                        ToastUtil2.showToastRes(this,R.string.display_psd);
                        passwordShown = true;
                    }else{
                        ToastUtil2.showToastRes(this, R.string.relevance_account_no_psw);
                    }

                }
                break;
        }
    }


    /**
     * True only while pswView shows the real password rather than the star mask.
     */
    private boolean passwordShown;
    private TextView pswView;
    private LinearLayout lockCopyLayout;
    private TextView userNameView;
    private TextView loginUrl;
    private TextView sharerName;
    private TextView bookTime;
    private TextView bookName;
    private ImageView bookImage;
    private ImageView shareImage;
    private LinearLayout copyUserNameLayout;
    private LinearLayout goWebLayout;
    private BookMarketsList bookMarket;
    /**
     * The raw response with the still-encrypted info, kept after a successful load.
     */
    private BookAccountInfoResponse accountInfo;
    /**
     * Static, so it is shared by all instances of this screen; reset on each new screen and
     * each successful load.
     */
    static final int[] unauthorizedRetries = {0};
    private MyNormalActionBar actionBar;
    /**
     * Null until a load succeeds and decrypts to a NameAndPsw. Every handler checks it before use.
     */
    private NameAndPsw account = null;
    private TextView lockLookView;
    private TextView bottomCompanyView;
    private ScanData scanData;

}
