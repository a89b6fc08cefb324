/*
 * Shows a push request to trust a new device and sends the user's answer to the server.
 * newInstance stores the request data and a result listener. createView fills the bound views from
 * that data and the saved user info, and the accept and reject buttons lead to onClick. Accepting
 * goes through confirmTrust, which is guarded by requestInFlight, and posts the device UUID with
 * "true"; rejecting posts it with "false". A 401 reply triggers a token refresh and a resend,
 * counted in the shared static retryCounts array, and results reach the listener one second later
 * through a static Handler.
 */
package com.meltera.enterprisetwo.fragments.pushconfirm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.net.HttpURLConnection;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.push.RequestTrustConfirmData;
import com.meltera.enterprisetwo.fragments.BaseLoadingFragment;
import com.meltera.enterprisetwo.net.response.BaseResponse;

import unnamed.JsonPostRequest;
import unnamed.ApiConfig;
import unnamed.VolleyProvider;
import unnamed.Logger2;
import unnamed.TokenRefresher;
import unnamed.AppPrefs;
import unnamed.ToastUtil2;

public class RequestTrustConfirmFragment extends BaseLoadingFragment implements View.OnClickListener {


    @Bind(R.id.auth_2_factor_tv_notify)
    TextView tvNotify;
    @Bind(R.id.tv_auth2_time)
    TextView tvTime;
    @Bind(R.id.auth_2_factor_btn_accept)
    Button tvAccept;
    @Bind(R.id.auth_2_factor_btn_reject)
    TextView tvReject;
    @Bind(R.id.tv_auth_hint)
    TextView tvAuthHint;
    @Bind(R.id.teldevice_name)
    TextView deviceName;
    @Bind(R.id.tv_bottom_company)
    TextView companyName;


    private RequestTrustConfirmData confirmData;
    private OnTrustResultListener listener;
    /**
     * Static, so every instance shares it; the no-argument Handler constructor binds it to the
     * looper of the thread that first loads this class.
     */
    private static Handler uiHandler = new Handler();
    private Vibrator vibrator;
    /**
     * Sets the data and listener directly on fields; createView dereferences confirmData, so
     * callers must pass a non-null value.
     */
    public static RequestTrustConfirmFragment newInstance(RequestTrustConfirmData
                                                                  confirmData, OnTrustResultListener listener) {
        RequestTrustConfirmFragment fragment = new RequestTrustConfirmFragment();
        fragment.confirmData = confirmData;
        fragment.listener = listener;

        return fragment;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trust_confirm, container, false);
        // Binding must come before the listeners are set, since tvAccept and tvReject stay null
        // until ButterKnife fills them.
        ButterKnife.bind(this, view);
        tvAccept.setOnClickListener(this);
        tvReject.setOnClickListener(this);

        // send_time is optional; when it is null the time row is hidden instead of showing empty
        // text, and appending "" turns any value into text.
        if(confirmData.send_time!=null){
            tvTime.setText(confirmData.send_time+"");
        }
        else{
            tvTime.setVisibility(View.GONE);
        }

        // Wraps the enterprise full name from saved user info in dashes, so a name N shows as "- N
        // -".
        companyName.setText("- "+ AppPrefs.getUserInfo(MelteRaApplication.getAppContext()).enterpriseFullName+" -");
        // setFlags replaces the paint's whole flag set with the underline flag alone.
        tvReject.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        deviceName.setText(confirmData.deviceAuthorizationName +getString(R.string.mobile_device));
        // The hint string resource is parsed as HTML, so its markup shows as styled text.
        tvAuthHint.setText(buildSpannedHtml(MelteRaApplication.getAppContext().getString(R.string.request_trust_confirming_content)));
        return view;
    }


    /**
     * Parses content as HTML into spans and copies it into a SpannableStringBuilder, which is
     * returned as a CharSequence.
     */
    private CharSequence buildSpannedHtml(String content) {
        Spanned spanned = Html.fromHtml(content);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        return builder;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered on attach and removed in onDetach, so the receiver is live only while the
        // fragment is attached to an activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meltera.FACE_VERIFY_SUCCESS");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(faceVerifyReceiver,
                intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(faceVerifyReceiver);
    }

    @Override
    protected String getFragmentName() {
        return RequestTrustConfirmFragment.class.getName();
    }


    @Override
    public void onClick(View v) {

        // Reject sends its request and tells the listener at once, without waiting for the
        // server's reply; accept goes through confirmTrust.
        switch (v.getId()) {
            //拒绝
            case R.id.auth_2_factor_btn_reject:
                Logger2.log("TAG", "auth_2_factor_btn_reject2");
                // Resets the reject retry count so each new tap gets its own token-refresh retry.
                retryCounts[0] = 0;
                sendRejectRequest();

                if (listener != null) {
                    listener.onRejected();
                }
                break;
            //同意
            case R.id.auth_2_factor_btn_accept:
                confirmTrust();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the device authorization UUID with "false" to the confirm URL, with the bearer header,
     * and tags the request with the fragment name.
     */
    private void sendRejectRequest() {

        this.showContentLoading();

        RequestQueue requestQueue = VolleyProvider.getQueue(getActivity()
                .getApplicationContext());


        JsonPostRequest request = new JsonPostRequest<BaseResponse>(ApiConfig.newDeviceConfirmUrl,
                BaseResponse.class,
                ApiConfig.getBearerHeader(), ApiConfig.deviceAuthorizationParams(confirmData
                .deviceAuthorizationUuid, "false"), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // The reply can arrive after the fragment has left its activity; in that case the
                // UI is left alone.
                if (getActivity() == null) {
                    return;
                }
                RequestTrustConfirmFragment.this.hideAllStates();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // Only an HTTP 401 is retried: the token is refreshed and the request is resent
                // while retryCounts[0] stays below 2. For example, a first 401 sets the count to 1
                // and resends; a second 401 sets it to 2, and the refresh callback only hides the
                // loading state.
                if (error.networkResponse != null && error.networkResponse
                        .statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    //重试
                    retryCounts[0] += 1;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication
                            .getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            //token刷新成功
                            if (retryCounts[0] < 2) {
                                sendRejectRequest();
                            } else {
                                RequestTrustConfirmFragment.this.hideAllStates();
                                Logger2.log("TAG", "拒绝授权失败");
                            }
                        }
                    });
                } else {
                    RequestTrustConfirmFragment.this.hideAllStates();
                }
                Logger2.log("TAG", "拒绝授权失败");
            }
        }, requestQueue);

        request.setTag(this.getFragmentName());
        requestQueue.add(request);
    }

    /**
     * Index 0 counts reject retries and index 1 counts accept retries; because the array is
     * static, all instances of this fragment share the counts.
     */
    private static final int[] retryCounts = {0, 0};


    /**
     * 向服务器发送信任确认
     */
    private void confirmTrust() {
        // Drops a further accept while one is pending, so a button tap and a face-verification
        // broadcast together cannot send two accept requests at once.
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;
        // Resets accept retries for each new confirmation; resends from the 401 path call
        // sendAcceptRequest directly and so keep the count.
        retryCounts[1] = 0;
        sendAcceptRequest();
    }

    /**
     * Set by confirmTrust and cleared only in onRequestSuccess or onRequestFailed, so it stays
     * true until the accept request finally succeeds or fails.
     */
    private boolean requestInFlight = false;

    private void sendAcceptRequest() {
        this.showContentLoading();

        RequestQueue requestQueue = VolleyProvider.getQueue(getActivity()
                .getApplicationContext());

        // Same request as the reject path, but with "true" as the authorization answer.
        JsonPostRequest request = new JsonPostRequest<BaseResponse>(ApiConfig.newDeviceConfirmUrl,
                BaseResponse.class,
                ApiConfig.getBearerHeader(), ApiConfig.deviceAuthorizationParams(confirmData
                .deviceAuthorizationUuid, "true"), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                System.out.println("Response:" + response.toString());
                onRequestSuccess();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Same 401 handling as the reject path, using retryCounts[1]: one refresh and
                // resend is allowed, and a second 401 goes to onRequestFailed. Any other error,
                // including one with no HTTP reply, fails at once. error is final so the refresh
                // callback can pass it on.
                if (error.networkResponse != null && error.networkResponse
                        .statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    //重试
                    retryCounts[1] += 1;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication
                            .getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            //token刷新成功
                            if (retryCounts[1] < 2) {
                                sendAcceptRequest();
                            } else {
                                onRequestFailed(error);
                            }
                        }
                    });
                } else {
                    onRequestFailed(error);
                }
            }
        }, requestQueue);

        request.setTag(this.getFragmentName());
        requestQueue.add(request);
    }


    private void onRequestSuccess() {
        // Cleared before the activity check, so a reply that arrives late still unblocks
        // confirmTrust.
        this.requestInFlight = false;

        if (getActivity() == null) {
            return;
        }


        this.hideAllStates();
        // Tells the listener one second after the loading state is hidden; the listener field is
        // read when the Runnable runs, not when it is posted.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAccepted();
                }
            }
        }, 1000);
    }

    private void onRequestFailed(VolleyError error) {
        this.requestInFlight = false;
        if (getActivity() == null) {
            return;
        }


        this.hideAllStates();
        // With no HTTP reply the Volley error message is shown; with a reply of any status, a
        // fixed auth-failed text is shown.
        if (error.networkResponse == null) {
            ToastUtil2.showToast(getActivity(), error.getMessage());
        } else {
            ToastUtil2.showToastRes(getActivity(), R.string.string_auth_failed1);
        }


        // A failed accept reaches the listener as a rejection, one second later.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRejected();
                }
            }
        }, 1000);
    }

    @Override
    public void onLoadingAction(int flag) {
        // Loading flag 2 is reported as a rejection; every other flag is ignored.
        if (flag == 2 && listener != null) {
            listener.onRejected();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x, y, z;
            x = Math.abs(event.values[0]);
            y = Math.abs(event.values[1]);
            z = Math.abs(event.values[2]);
            if (x > 17 || y > 17 || z > 17) {
                confirmTrust();
                vibrator.vibrate(500);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    /**
     * Accepts the trust request when the face-verification success broadcast arrives.
     */
    private BroadcastReceiver faceVerifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.meltera.FACE_VERIFY_SUCCESS".equals(intent.getAction())) {
                // Goes through confirmTrust so the requestInFlight check applies.
                confirmTrust();
            }
        }
    };

    /**
     * onRejected fires for a user reject, for a failed accept and for loading flag 2, so it does
     * not mean the server recorded a rejection.
     */
    public interface OnTrustResultListener {

        void onAccepted();

        void onRejected();

    }


}
