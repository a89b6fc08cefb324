/*
 * Sends an invite to an email or phone value typed into a single field. A tap on the commit button
 * hides the keyboard, resets the shared 401 counter and calls hideLoadingViews. That method checks
 * the text, shows loading and posts a Volley request with a bearer header. If the server answers
 * 401, the access token is refreshed and the same text is sent once more. Success and all other
 * errors clear the loading states and end in a toast.
 */
package com.meltera.enterprisetwo.fragments.invite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.fragments.BaseAppFragment;
import com.meltera.enterprisetwo.net.response.BaseResponse;

import unnamed.ApiConfig;
import unnamed.JsonPostRequest;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.DeviceIdUtils;
import unnamed.VolleyProvider;

public class EmailInviteFragment extends BaseAppFragment {
    /**
     * Shared by all instances and reset on each send: the first 401 makes it 1 and allows a
     * resend, the second makes it 2 and reports the error.
     */
    static final int[] retryCount = {0};
    @Bind(R.id.invite_email)
    EditText inviteEmailEdit;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emial_invite, container, false);
        // Asks the window to drop forced full-screen mode, which keeps the system bars visible
        // while the keyboard is up.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, view);
        refreshUi();
        return view;
    }

    @OnClick(R.id.commit_invite_but)
    public void onCommmit() {
        // 隐藏输入框
        DeviceIdUtils.hideKeyboard(getActivity());
        // 请求邀请接口
        retryCount[0] = 0;
        hideLoadingViews();
    }

    private void hideLoadingViews() {
        // The text is read from the field on every call, including retries. The text is trimmed,
        // and blank input shows a prompt and returns without sending.
        final String inviteContext = inviteEmailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(inviteContext)) {
            ToastUtil2.showToastRes(getActivity(), R.string.please_tel_or_email);
            return;
        }
        showContentLoading();
        RequestQueue queue = VolleyProvider.getQueue(getActivity().getApplicationContext());
        final Response.Listener<BaseResponse> successListener = new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                onInviteSuccess();
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Only a real HTTP 401 starts a token refresh. Errors without a network response,
                // such as timeouts, go straight to onInviteError.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    retryCount[0]++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            // Trace: the first 401 makes the count 1, and since 1 < 2 the request
                            // is sent again. A second 401 makes it 2, and that second error is
                            // reported.
                            if (retryCount[0] < 2) {
                                // The field was cleared after the first send. The captured text is
                                // put back because hideLoadingViews reads its input from the
                                // field.
                                inviteEmailEdit.setText(inviteContext);
                                hideLoadingViews();
                            } else {
                                onInviteError(error);
                            }
                        }
                    });
                } else {
                    onInviteError(error);
                }
            }
        };
        final JsonPostRequest jsonPostRequest = new JsonPostRequest(ApiConfig.inviteUrl, BaseResponse.class,
                ApiConfig.getBearerHeader(),
                ApiConfig.messageParams(inviteContext,getString(R.string.regist_app)),
                successListener,
                errorListener);
        // The tag is the fragment's simple name. Volley's cancelAll(tag) matches on this key.
        jsonPostRequest.setTag(getFragmentName());
        queue.add(jsonPostRequest);
        // The field is cleared as soon as the request is queued. Retries use the captured
        // inviteContext, not the field.
        inviteEmailEdit.setText("");
    }

    @Override
    public String getFragmentName() {
        return EmailInviteFragment.class.getSimpleName();
    }

    private void onInviteSuccess() {
        // No UI work happens once the activity is finishing.
        if (getActivity().isFinishing()) {
            return;
        }
        hideAllStates();
        ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.invite_success));
    }

    private void onInviteError(VolleyError error) {
        if (getActivity().isFinishing()) {
            return;
        }
        hideAllStates();
        // The error message is matched against known texts. An equal "already registered" string
        // gets its own toast, and a message containing "JSONException" gets a generic result
        // error. Any other message is shown as it is.
        if (getString(R.string.email_has_register).equals(error.getMessage())) {
            ToastUtil2.showToastRes(getActivity(), R.string.tel_phone_isregist);
        } else if (error.getMessage() != null && error.getMessage().contains("JSONException")) {
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
        } else {
            ToastUtil2.showToast(getActivity(), error.getMessage());
        }
    }
}
