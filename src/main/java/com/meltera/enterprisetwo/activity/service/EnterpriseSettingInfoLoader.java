/*
 * Builds one POST request for the enterprise settings and hands it to the shared Volley queue; the
 * reply arrives later on the response listener. A reply with error number 0 is passed whole to
 * preferences as the real-name setting, and any other reply leaves preferences as they were. The
 * enterprise id in the request body comes from the scan data stored in preferences, so that data
 * has to be saved before `loadSettingInfo` runs.
 */
package com.meltera.enterprisetwo.activity.service;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.net.response.EnterpriseSettingInfoResponse;

import unnamed.ApiConfig;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.JsonPostRequest;
import unnamed.RequestRetryHelper;
import unnamed.VolleyProvider;

public class EnterpriseSettingInfoLoader {
    private Context context;
    public EnterpriseSettingInfoLoader(Context context) {
        this.context = context;
    }
    public void loadSettingInfo() {
        RequestQueue requestQueue = VolleyProvider.getQueue(context);
        // The body holds only the stored enterprise id, and the bearer header is built from
        // `ApiConfig` as the request is created.
        JsonPostRequest<EnterpriseSettingInfoResponse> request = new JsonPostRequest<>(ApiConfig.getEnterpriseSettingUrl(), EnterpriseSettingInfoResponse.class, ApiConfig.getBearerHeader(), ApiConfig.enterpriseIdParams(AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId), new Response.Listener<EnterpriseSettingInfoResponse>() {
            @Override
            public void onResponse(EnterpriseSettingInfoResponse response) {
                // Error number 0 marks success; any other number skips the store.
                if (response.errorNumber == 0) {
                    AppPreferences.storeEnableRealName(MelteRaApplication.getAppContext(), response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestRetryHelper.setDefaultRetryPolicy(request);
        // Tagging with the bind screen's class name groups this request with that screen's
        // requests, so a `cancelAll` with that tag also drops it.
        request.setTag(BindDeviceActivity.class.getSimpleName());
        requestQueue.add(request);
    }
}
