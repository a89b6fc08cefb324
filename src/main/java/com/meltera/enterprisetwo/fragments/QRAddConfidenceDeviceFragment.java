/*
 * Confirms adding this device as a trusted one after a QR scan. The scanned content is parsed into
 * a device item when the view is created, and the confirm button posts the push registration ID to
 * the device endpoint with basic authentication. A successful reply stores the device in the local
 * personal database and shows the success panel, while a failed one shows the failure panel.
 * Either way the listener is told after a delay. qrContent and listener must be set through
 * newInstance before the view is created, since createView parses qrContent at once.
 */
package com.meltera.enterprisetwo.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.constants.ErrorNumberConstants;
import com.meltera.enterprisetwo.domain.User;
import com.meltera.enterprisetwo.domain.push.AttachDeviceItem;
import com.meltera.enterprisetwo.net.MyVolleyError;
import com.meltera.enterprisetwo.net.response.BaseResponse;

import unnamed.PersonalDbHelper;
import unnamed.JsonPostRequest;
import unnamed.ApiConfig;
import unnamed.VolleyProvider;
import unnamed.QRCodeHandler;
import unnamed.ToastUtil2;

public class QRAddConfidenceDeviceFragment extends BaseLoadingFragment implements View.OnClickListener{
    private ResultListener listener;

    /**
     * Callbacks fired from the delayed runnables; onAttachFailed receives whether the error
     * reported the device as already registered.
     */
    public interface ResultListener{
        public void onAttachFinished();
        public void onAttachFailed(boolean al);
    }

    /**
     * Reset to false at the start of every error and set only for that specific error, so it
     * reflects the latest failed attempt when the delayed callback reads it.
     */
    boolean alreadyRegistered = false;

    private String qrContent;

    @Bind(R.id.qr_add_confidence_device_ll_success)
    LinearLayout rlSuccess;
    @Bind(R.id.qr_add_confidence_device_ll_failed)
    LinearLayout rlFailed;

    @Bind(R.id.qr_add_confidence_device_btn_confirm)
    Button btnConfirm;
    @Bind(R.id.qr_add_confidence_device_btn_cancel)
    Button btnCancel;

    private AttachDeviceItem device;

    public static QRAddConfidenceDeviceFragment newInstance(String qrContent, ResultListener listener){
        QRAddConfidenceDeviceFragment fragment = new QRAddConfidenceDeviceFragment();
        fragment.qrContent = qrContent;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_add_confidence_device, container, false);

        ButterKnife.bind(this, view);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Parsed here rather than on confirm, so device is ready when onAttachSuccess writes it to
        // the database.
        device = QRCodeHandler.parseAttachDevice(qrContent);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getFragmentName(){
        return QRWebLoginFragment.class.getName();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.qr_add_confidence_device_btn_cancel:{
                getActivity().finish();
                break;
            }
            case R.id.qr_add_confidence_device_btn_confirm:{

                hideLoadingViews();
                break;
            }
        }
    }

    /**
     * Sends the attach request. Without a push registration ID there is nothing to register, so it
     * shows a toast and returns before showing the loading state.
     */
    private void hideLoadingViews() {
        final String deviceId = JPushInterface.getRegistrationID(MelteRaApplication.getAppContext());

        if (TextUtils.isEmpty(deviceId)) {
            ToastUtil2.showToastRes(getActivity(), R.string.add_confidence_failed_for_no_device_id);
            return;
        }

        showContentLoading();

        String username = User.getUserAccount(MelteRaApplication.getAppContext());
        String password = User.getUserPassword(MelteRaApplication.getAppContext());

        RequestQueue rq = VolleyProvider.getQueue(getActivity().getApplicationContext());
        JsonPostRequest request = new JsonPostRequest<BaseResponse>(
             ApiConfig.deviceUrl,
             BaseResponse.class,
             ApiConfig.basicAuthHeader(username, password),
             ApiConfig.deviceInfoParams(deviceId),
                new Response.Listener<BaseResponse>() {
                 @Override
                 public void onResponse(BaseResponse response) {
                     onAttachSuccess();
                 }
             },
                new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                     onAttachError(error);
                 }
             }
        );
        request.setTag(getFragmentName());
        rq.add(request);
    }

    private void onAttachSuccess(){
        PersonalDbHelper helper = PersonalDbHelper.getInstance(MelteRaApplication.getAppContext());

        // The database write happens before the activity check, so the device is recorded even if
        // the fragment has already been detached. Duplicates are avoided by checking the device
        // name first.
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        if(!helper.hasDeviceUser(sqLiteDatabase, device.name)){
            helper.insertDevice(sqLiteDatabase, device);
        }
        if (getActivity() == null) {
            return;
        }
        hideAllStates();

        ToastUtil2.showToastRes(getActivity(), R.string.add_success);
        rlFailed.setVisibility(View.GONE);
        rlSuccess.setVisibility(View.VISIBLE);
        // Waits 2000 ms so the success panel stays visible before the listener moves on.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onAttachFinished();
                }
            }
        }, 2000);

    }

    private void onAttachError(VolleyError error){
        if (getActivity() == null) {
            return;
        }
        hideAllStates();

        alreadyRegistered = false;
        // A null networkResponse means no HTTP reply arrived, so the error's own message is shown,
        // and a MyVolleyError carrying DeviceHasRegister marks the device as already registered.
        // Any HTTP reply instead shows the generic server error.
        if(error.networkResponse == null){
            if((error instanceof MyVolleyError) &&
                    (((MyVolleyError) error).errorConstant == ErrorNumberConstants.DeviceHasRegister)){
                alreadyRegistered = true;
            }
            ToastUtil2.showToast(getActivity(), error.getMessage());
        }else{
            ToastUtil2.showToastRes(getActivity(), R.string.server_error);
        }

        rlSuccess.setVisibility(View.GONE);
        rlFailed.setVisibility(View.VISIBLE);
        // Uses a 3000 ms delay, longer than in the success case, before reporting the failure and
        // the already-registered flag.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onAttachFailed(alreadyRegistered);
                }
            }
        }, 3000);

    }

    /**
     * Static handler shared by all instances, created on the thread that first loads this class;
     * it runs the delayed listener callbacks.
     */
    private static Handler mainHandler = new Handler();

    @Override
    public void onLoadingAction(int errorType) {
        // Error type 1 from the loading view re-sends the attach request.
        switch(errorType){
            case 1:
                hideLoadingViews();
                break;
        }
    }
}
