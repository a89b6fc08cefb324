/*
 * Lets a signed-in user set a master password. The form fades in when the view is created, and the
 * typed password is checked for strength after each edit. On confirm, the password is checked for
 * length and against common passwords. The stored account name and password are then sent as basic
 * auth in a POST to the server. A success stores the master password locally and tells the
 * listener; a failure shows a toast. The loading state set before the request is cleared in both
 * callbacks, but only while an activity is attached.
 */
package com.meltera.enterprisetwo.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.User;
import com.meltera.enterprisetwo.net.response.BaseResponse;

import unnamed.ApiConfig;
import unnamed.JsonPostRequest;
import unnamed.MasterPasswordStorage;
import unnamed.PasswordValidator;
import unnamed.ToastUtil2;
import unnamed.VolleyProvider;

public class MasterPasswordSettingFragment extends BaseLoadingFragment implements View.OnClickListener {


    @Bind(R.id.master_psw_ll_content)
    LinearLayout llContent;
    @Bind(R.id.master_psw_et_master_psw)
    EditText etMasterPsw;
    @Bind(R.id.master_psw_btn_confirm)
    Button btnConfirm;
    @Bind(R.id.master_psw_til_master_psw)
    TextInputLayout textInputLayout;
    /**
     * Set only through newInstance, so a fragment built any other way has a null listener; every
     * use checks for null.
     */
    private OnPasswordSettingListener listener;


    public static MasterPasswordSettingFragment newInstance(OnPasswordSettingListener listener) {
        MasterPasswordSettingFragment fragment = new MasterPasswordSettingFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_master_psw_setting, container, false);
        // Binding must come before the click listener and text watcher are attached, since both
        // use bound fields.
        ButterKnife.bind(this, root);
        btnConfirm.setOnClickListener(this);
        etMasterPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher runs after every edit and checks the trimmed text. An empty alert
                // means the password is strong enough, so the error line is removed; otherwise the
                // alert is shown under the field. The warning is advisory and does not block
                // submit.
                String alert = PasswordValidator.checkMasterPasswordStrength(getActivity(), s.toString().trim());
                if (TextUtils.isEmpty(alert)) {
                    textInputLayout.setErrorEnabled(false);
                } else {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError(alert);
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Content is reset to transparent and faded to full opacity over 300 ms, before the base
        // class handles the view.
        showContent();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requesting focus here puts the cursor in the field each time the fragment starts, not
        // only on first creation.
        etMasterPsw.requestFocus();
    }

    @Override
    protected String getFragmentName() {
        return MasterPasswordSettingFragment.class.getName();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.master_psw_btn_confirm) {
            submit();
        }
    }

    private void hideLoadingViews() {
        // Alpha 0 gives the fade in showContent its starting point.
        llContent.setAlpha(0);
    }

    private void showContent() {
        hideLoadingViews();
        llContent.animate().alpha(1).setDuration(300).start();
    }

    private void submit() {
        String masterPsw = etMasterPsw.getText().toString().trim();
        // Only the length and common-password checks can stop a submit; a failed check returns
        // without sending a request.
        if (!PasswordValidator.checkMasterPasswordLength(getActivity(), masterPsw)) {
            return;
        }
        if (!PasswordValidator.checkNotCommonPassword(getActivity(), masterPsw.toString())) {
            return;
        }
        String userAccount = User.getUserAccount(MelteRaApplication.getAppContext());
        String userPsw = User.getUserPassword(MelteRaApplication.getAppContext());
        // A missing stored account or password is treated as an expired login. A toast is shown,
        // the saved user info is deleted, and the listener is told; no request is made.
        if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(userPsw)) {
            ToastUtil2.showToastRes(getActivity(), R.string.login_expire);
            User.deleteUserInfo(MelteRaApplication.getAppContext());
            if (listener != null) {
                listener.onLoginExpired();
            }
            return;
        }
        requestSetPassword(masterPsw, userAccount, userPsw);
    }

    private void requestSetPassword(final String masterPassword, String userAccount, String userPsw) {
        // Callbacks clear this loading state with hideAllStates.
        showContentLoading();
        final RequestQueue queue = VolleyProvider.getQueue(getActivity().getApplicationContext());
        // Any successful response counts as success; the parsed BaseResponse is not inspected.
        JsonPostRequest<BaseResponse> userInfoReq = new JsonPostRequest<>(
                ApiConfig.userInfoUrl,
                BaseResponse.class,
                ApiConfig.basicAuthHeader(userAccount, userPsw),
                ApiConfig.masterPasswordParams(masterPassword),
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        onSetPasswordSuccess(masterPassword);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onSetPasswordError(error);
                    }
                }
        );
        // Tagging with the fragment's class name groups its requests, so the queue can find or
        // cancel them by that tag.
        userInfoReq.setTag(getFragmentName());
        queue.add(userInfoReq);
    }

    private void onSetPasswordSuccess(String masterPassword) {
        saveMasterPassword(masterPassword);
    }

    private void onSetPasswordError(VolleyError error) {
        // A reply can arrive after the fragment is detached; with no activity there is nothing to
        // update.
        if (getActivity() == null) {
            return;
        }
        hideAllStates();
        // A null networkResponse means no HTTP reply arrived, as with a timeout or lost
        // connection, so Volley's message is shown. Otherwise the server answered with an error
        // and a generic message is used.
        if (error.networkResponse == null) {
            ToastUtil2.showToast(getActivity(), error.getMessage());
        } else {
            ToastUtil2.showToastRes(getActivity(), R.string.server_error);
        }
    }

    private void saveMasterPassword(String masterPassword) {
        // Saving and notifying happen before the activity check, so both still run after
        // detachment; only the toast and state reset are skipped.
        MasterPasswordStorage.save(MelteRaApplication.getAppContext(), masterPassword);

        if (listener != null) {
            listener.onMasterPasswordSet();
        }

        if (getActivity() == null) {
            return;
        }
        ToastUtil2.showToastRes(getActivity(), R.string.master_psw_set_success);
        hideAllStates();
    }

    /**
     * Implemented by the host to learn when the password is set, or when the stored login has to
     * be redone.
     */
    public interface OnPasswordSettingListener {
        void onMasterPasswordSet();

        void onLoginExpired();
    }

}
