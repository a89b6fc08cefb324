/*
 * Shows a push login-confirmation screen for the request described by Auth2FactorData and sends an
 * approval when the user taps accept, shakes the phone, or a face-verify success broadcast
 * arrives. newInstance stores the data and an AuthCallback, and createView fills the rows and
 * starts the accelerometer listener. submitVerify guards against double submission with the
 * pending flag. sendVerifyRequest posts the verify code with a bearer header, refreshing the token
 * and retrying once on a 401. While the activity is attached, success and failure both stop the
 * shake listener and report to the callback after 2000 ms.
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
import android.hardware.SensorManager;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.push.Auth2FactorData;
import com.meltera.enterprisetwo.fragments.BaseLoadingFragment;
import com.meltera.enterprisetwo.net.response.BaseResponse;

import unnamed.AppPrefs;
import unnamed.ApiConfig;
import unnamed.DialogManager;
import unnamed.JsonPostRequest;
import unnamed.Logger2;
import unnamed.SecurityCancelOrGoOnDialog;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.VolleyProvider;

public class Auth2FactorFragment extends BaseLoadingFragment implements View.OnClickListener {

    /**
     * Static and shared by all instances; it is used only to post the callback calls delayed by
     * 2000 ms.
     */
    private static Handler handler = new Handler();

    /**
     * Counts 401 responses in the current attempt. It is a one-element array so that the anonymous
     * listeners can change it, and it is static, so every instance shares it. onVerifySuccess and
     * showError reset it to 0.
     */
    private static final int[] retryCount = {0};

    @Bind(R.id.auth_2_factor_tv_notify)
    TextView tvNotify;
    @Bind(R.id.tv_auth2_time)
    TextView tvTime;
    @Bind(R.id.tv_auth2_browser)
    TextView tvBrowser;
    @Bind(R.id.tv_auth2_ip)
    TextView tvIp;
    @Bind(R.id.tv_computer_request_login)
    TextView tvComputerRequestLogin;
    @Bind(R.id.tv_application_name)
    TextView tvApplicationName;
    @Bind(R.id.auth_2_factor_btn_accept)
    Button tvAccept;
    @Bind(R.id.auth_2_factor_btn_reject)
    TextView tvReject;

    @Bind(R.id.auth_2_factor_ll_message)
    LinearLayout llMessage;
    @Bind(R.id.auth_2_factor_ll_failed)
    LinearLayout llFailed;

    private Auth2FactorData data;
    /**
     * True from submitVerify until a result handler clears it, so repeated accept taps and shake
     * events send no further requests.
     */
    private boolean pending=false;

    @Bind(R.id.tv_bottom_company)
    TextView companyName;

    @Bind(R.id.image_layout)
    RelativeLayout image_layout;

    private AuthCallback listener;

    private SensorManager sensorManager;
    private Vibrator vibrator;
    private SecurityCancelOrGoOnDialog dialog;

    /**
     * Calls sendVerifyRequest directly, so this path neither checks nor sets pending.
     */
    private BroadcastReceiver faceVerifyReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.meltera.FACE_VERIFY_SUCCESS".equals(intent.getAction())){
                sendVerifyRequest();
            }
        }
    };

    private SensorEventListener shakeListener=new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            //重力加速度
            float ax=Math.abs(event.values[0]);//x轴
            float ay=Math.abs(event.values[1]);//y轴
            float az=Math.abs(event.values[2]);//z轴

            // Fires when the absolute reading on any axis exceeds 17, for example values (3, 18,
            // 9), because 18 > 17. Repeated events during one shake are absorbed by pending, but
            // each one still vibrates.
            if(ax>17 || ay>17 || az>17){
                submitVerify();
                //振动500ms
                vibrator.vibrate(500);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Sets data and listener straight on the instance rather than through arguments. data may be
     * null, which both createView and sendVerifyRequest check.
     */
    public static Auth2FactorFragment newInstance(Auth2FactorData data,AuthCallback cb) {
        Auth2FactorFragment fragment = new Auth2FactorFragment();
        fragment.data = data;
        fragment.listener=cb;
        return fragment;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_auth_2_factor, container, false);
        ButterKnife.bind(this, view);

        tvAccept.setOnClickListener(this);
        tvReject.setOnClickListener(this);
        // Frames the enterprise full name from AppPrefs, so a name N is shown as "- N -".
        companyName.setText("- " +AppPrefs.getEnterpriseInfo(MelteRaApplication.getAppContext()).enterpriseFullName+" -");

        //添加下划线
        tvReject.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvNotify.setText(toSpannedText(getString(R.string.auth2context)));

        // The accelerometer starts delivering events as soon as the view exists. The listener is
        // removed in onDestroy, onVerifySuccess or showError.
        registerShakeSensor();

        tvComputerRequestLogin.setVisibility(View.VISIBLE);

        // Time, ip and client each fall back the same way: when data or the field is null, that
        // row is hidden and tvNotify is made visible.
        if (data != null && data.send_time != null) {
            tvTime.setText("" + data.send_time);
        } else {
            tvTime.setVisibility(View.GONE);
            tvNotify.setVisibility(View.VISIBLE);
        }

        if (data != null && data.ip != null) {
            tvIp.setText("" + data.ip);
        } else {
            tvIp.setVisibility(View.GONE);
            tvNotify.setVisibility(View.VISIBLE);
        }

        if (data != null && data.client != null)
            tvBrowser.setText("" + data.client);
        else {
            tvBrowser.setVisibility(View.GONE);
            tvNotify.setVisibility(View.VISIBLE);
        }
        // Application name has no fallback; when it is null the view keeps the text from the
        // layout.
        if (data!=null && data.applicationName!=null){
            tvApplicationName.setText(data.applicationName);
        }
        // Fetched here for the 500 ms vibration that the shake listener triggers.
        vibrator=(Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        return view;
    }

    /**
     * Parses the string resource as HTML and copies the result into a SpannableStringBuilder, so
     * the markup tags appear as formatting in tvNotify.
     */
    private CharSequence toSpannedText(String html){
        Spanned htmlSpan = Html.fromHtml(html);
        return new SpannableStringBuilder(htmlSpan);
    }

    private void registerShakeSensor(){
        sensorManager=(SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(shakeListener,sensor,SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Registered on attach and unregistered in onDetach, so face-verify broadcasts reach this
     * fragment for as long as it is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.meltera.FACE_VERIFY_SUCCESS");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(faceVerifyReceiver,filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(shakeListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(faceVerifyReceiver);
    }

    @Override
    protected String getFragmentName() {
        return Auth2FactorFragment.class.getName();
    }

    /**
     * Accept goes through submitVerify so that pending applies. Reject tells the callback at once,
     * without any server request.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.auth_2_factor_btn_accept:
                submitVerify();
                break;
            case R.id.auth_2_factor_btn_reject:
                Logger2.log("TAG","auth_2_factor_btn_reject1");
                if(listener!=null){
                    listener.onAuthRejected();
                }
                break;
        }
    }

    /**
     * Sets pending before sending. A second tap or shake while a request is in flight returns
     * here, and the flag clears in onVerifySuccess, in showError, or when data is null.
     */
    private void submitVerify() {
        if(pending){
            return;
        }
        pending=true;
        sendVerifyRequest();
    }


    /**
     * Also re-entered from the token refresh callback and from the face-verify receiver. Each call
     * builds and queues a new request.
     */
    private void sendVerifyRequest() {
        if (data == null) {
            pending = false;
            return;
        }
        showContentLoading();

        RequestQueue queue = VolleyProvider.getQueue(getActivity().getApplicationContext());

        // The result is always sent as "true" for data.verifyCode; a null data returns early above,
        // as createView allows null.
        JsonPostRequest<BaseResponse> request = new JsonPostRequest<BaseResponse>(ApiConfig.PUSH_CONFIRM_URL,
                BaseResponse.class, ApiConfig.getBearerHeader(),
                ApiConfig.verifyCodeResultParams(data.verifyCode, "true"), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                hideAllStates();
                onVerifySuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Only a 401 triggers a token refresh. In the first 401, retryCount becomes 1, and
                // after the refresh 1 < 2, so the request is resent. A second 401 makes it 2, and
                // the refresh then ends in showError, which resets it to 0. Any other error goes
                // straight to showError.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    retryCount[0] = retryCount[0] + 1;
                    TokenRefresher.getInstance().refreshAccessToken(
                            MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                                @Override
                                public void onRefreshed() {
                                    if (retryCount[0] < 2) {
                                        sendVerifyRequest();
                                    } else {
                                        showError(error);
                                    }
                                }
                            });
                } else {
                    showError(error);
                }
            }
        }, queue);
        // Tagging with the fragment's class name lets the queued requests be found by that name.
        request.setTag(getFragmentName());

        queue.add(request);
    }

    /**
     * Runs for any successful response. pending and retryCount are reset before the activity
     * check, so they clear even when the views are left untouched.
     */
    private void onVerifySuccess() {
        pending=false;
        retryCount[0] = 0;
        if (getActivity() == null)
            return;

        hideAllStates();

        llFailed.setVisibility(View.GONE);
        image_layout.setVisibility(View.GONE);

        // Leaves only the success message visible, toasts, then after 2000 ms tells the callback
        // of success.
        llMessage.setVisibility(View.VISIBLE);

        ToastUtil2.showToastRes(getActivity(), R.string.string_auth_success);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listener!=null){
                    listener.onAuthSuccess();
                }
            }
        }, 2000);
        sensorManager.unregisterListener(shakeListener);

    }

    /**
     * Shows the failure layout, then reports in one of two ways. With no networkResponse, the
     * error message goes into a dialog, at most one at a time and never while the activity is
     * finishing. With any HTTP status, a toast is shown. The two early returns in the dialog
     * branch also skip unregistering the shake listener and the delayed rejection.
     */
    private void showError(VolleyError error) {
        pending=false;
        retryCount[0] = 0;
        if (getActivity() == null)
            return;

        hideAllStates();

        llMessage.setVisibility(View.GONE);
        image_layout.setVisibility(View.GONE);

        llFailed.setVisibility(View.VISIBLE);

        if (error.networkResponse == null) {
            if(getActivity().isFinishing()){
                return;
            }
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            // Both buttons only dismiss the dialog; neither resends the request.
            dialog = new SecurityCancelOrGoOnDialog(getActivity(), getString(R.string.error),
                    error.getMessage(), getString(R.string.cancel), getString(R.string.confirm),
                    new DialogManager.HintCallback() {
                        @Override
                        public void onConfirm() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
        } else {
            ToastUtil2.showToastRes(getActivity(), R.string.string_auth_failed1);
        }
        sensorManager.unregisterListener(shakeListener);
        // The listener learns of the failure 2000 ms after the failure view is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listener!=null){
                    listener.onAuthRejected();
                }
            }
        }, 2000);

    }

    /**
     * Loading tag 2 is handled as a rejection; other tags are ignored.
     */
    @Override
    public void onLoadingAction(int tag) {
        switch (tag) {
            case 2:
                if(listener!=null){
                    listener.onAuthRejected();
                }
                break;
        }
    }

    /**
     * onAuthRejected comes from the reject button, from loading tag 2, and from showError after a
     * delay. onAuthSuccess comes only from onVerifySuccess, 2000 ms after success.
     */
    public interface AuthCallback{

        public void onAuthSuccess();

        public void onAuthRejected();
    }

}
