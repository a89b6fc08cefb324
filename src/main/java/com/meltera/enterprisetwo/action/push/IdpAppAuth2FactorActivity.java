/*
 * Pending IDP-app confirmations live in a static list that outlives the screen. addOrReplaceData
 * fills it from pushes and, when a screen is open (the static current), rebuilds its pages. Each
 * answer posts the item's verify code with "true" or "false" to the push-confirm URL. On success
 * the item leaves the list and the pages are rebuilt; on a first 401 the token is refreshed and
 * the same answer is sent again.
 */
package com.meltera.enterprisetwo.action.push;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.adapter.IdpAppAuth2FactorAdapter;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.push.IdpAuth2FactorData;
import com.meltera.enterprisetwo.domain.push.PushIdpAppBean;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import java.util.ArrayList;

import unnamed.ApiConfig;
import unnamed.JsonPostRequest;
import unnamed.OtpDatabase;
import unnamed.ToastUtil2;
import unnamed.TokenRefresher;
import unnamed.VolleyProvider;

/**
 * IDP应用二次认证页面
 * One page per pending IDP-app confirmation. Agree or refuse answers the page shown; an answered
 * page is removed and the screen closes when none is left.
 */
public class IdpAppAuth2FactorActivity extends AppCompatActivity implements IdpAppAuth2FactorAdapter.AuthActionListener {

    /**
     * Pending confirmations, filled by the push action before the screen starts.
     */
    private static final ArrayList<IdpAuth2FactorData> authDataList = new ArrayList<IdpAuth2FactorData>();
    /**
     * The open screen, so pushes can refresh it. It is cleared in onDestroy only while it still
     * points to that instance, so a newer screen created before the old one is destroyed keeps its
     * reference.
     */
    private static IdpAppAuth2FactorActivity current;

    private ViewPager viewPager;
    private IdpAppAuth2FactorAdapter adapter;
    /**
     * Counts 401 retries for the answer being sent. answerCurrent resets it, so each answer gets
     * at most one retry.
     */
    private int retryCount = 0;

    /**
     * A push for an account that already has a pending page replaces that page.
     */
    public static void addOrReplaceData(PushIdpAppBean appBean) {
        // PushIdpAppBean is assignable to IdpAuth2FactorData, so the push is stored as it is.
        IdpAuth2FactorData data = appBean;
        int index = -1;
        // Two items match only when both application id and username are equal, with null equal to
        // null. Example: with [(A,u1),(B,u1)], a push (B,u1) replaces index 1, while (B,u2) is
        // appended as a third page.
        for (int i = 0; i < authDataList.size(); i++) {
            IdpAuth2FactorData item = authDataList.get(i);
            if (equalText(item.getOtpApplicationId(), data.getOtpApplicationId())
                    && equalText(item.getOtpUsername(), data.getOtpUsername())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            authDataList.set(index, data);
        } else {
            authDataList.add(data);
        }
        // With no screen open the list only changes here; a screen started later reads it in
        // onCreate.
        if (current != null) {
            current.refreshPages();
        }
    }

    private static boolean equalText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idp_app_auth2_factor);
        current = this;
        MyNormalActionBar topBar = (MyNormalActionBar) findViewById(R.id.my_top_bar);
        topBar.setCenterStr(getString(R.string.idp_app_auth2_factor_title));
        topBar.setLeftRes(R.drawable.ba_back);
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        finish();
                        break;
                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.vp_idp_app_auth2_factor);
        // The adapter gets this same list object, so additions and removals reach it once
        // refreshPages sets it again.
        adapter = new IdpAppAuth2FactorAdapter(this, authDataList, OtpDatabase.getInstance(this));
        adapter.setListener(this);
        viewPager.setAdapter(adapter);
        // An empty list, for example on a screen recreated after every item was answered, closes
        // the screen at once.
        if (authDataList.isEmpty()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
    }

    /**
     * The adapter keeps no positions, so pages are rebuilt by setting it again.
     */
    private void refreshPages() {
        if (authDataList.isEmpty()) {
            finish();
            return;
        }
        // The page index is read before the adapter is reset and clamped to the new size. Example:
        // three pages with index 2 shown; index 2 is removed, leaving size 2, so the pager returns
        // to 1.
        int position = Math.min(viewPager.getCurrentItem(), authDataList.size() - 1);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onAgree() {
        answerCurrent("true");
    }

    @Override
    public void onRefuse() {
        answerCurrent("false");
    }

    private void answerCurrent(String result) {
        // Answers the page on screen. An index outside the list, as with an empty list, sends
        // nothing.
        int position = viewPager.getCurrentItem();
        if (position < 0 || position >= authDataList.size()) {
            return;
        }
        // Reset so this answer gets its own single retry.
        retryCount = 0;
        sendResult(authDataList.get(position), result);
    }

    private void sendResult(final IdpAuth2FactorData data, final String result) {
        RequestQueue queue = VolleyProvider.getQueue(getApplicationContext());
        // The bearer header is read when the request is built, so a resend after a token refresh
        // builds a new request that carries the new token.
        JsonPostRequest<BaseResponse> request = new JsonPostRequest<BaseResponse>(ApiConfig.PUSH_CONFIRM_URL,
                BaseResponse.class, ApiConfig.getBearerHeader(),
                ApiConfig.verifyCodeResultParams(data.getVerifyCode(), result), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(),
                        "true".equals(result) ? R.string.string_auth_success : R.string.string_auth_refused);
                // Removes the answered item itself rather than a position, since pages may have
                // been replaced or added while the request ran.
                authDataList.remove(data);
                refreshPages();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 401 refreshes the token and sends the answer once more.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401 && retryCount < 1) {
                    retryCount++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(),
                            new TokenRefresher.TokenRefreshCallback() {
                                @Override
                                public void onRefreshed() {
                                    // Calls sendResult rather than answerCurrent, so retryCount is
                                    // not reset and the same item is answered even if the visible
                                    // page changed.
                                    sendResult(data, result);
                                }
                            });
                } else {
                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.string_auth_failed1);
                }
            }
        }, queue);
        // The class-name tag lets these requests be cancelled together through the queue.
        request.setTag(IdpAppAuth2FactorActivity.class.getName());
        queue.add(request);
    }
}
