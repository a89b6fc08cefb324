/*
 * Pages through pending two-factor authentication requests, building one IdpAppAuth2FactorView per
 * request. For each page it looks up the application name for the request's OTP application id in
 * the OtpDatabase and shows it with the OTP username. The adapter is the click listener of every
 * page and forwards clicks with the agree or refuse button id to the AuthActionListener given
 * through setListener.
 */
package com.meltera.enterprisetwo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.domain.push.IdpAuth2FactorData;
import com.meltera.enterprisetwo.view.IdpAppAuth2FactorView;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger2;
import unnamed.OtpDatabase;

public class IdpAppAuth2FactorAdapter extends PagerAdapter implements View.OnClickListener {

    private Context context;

    private OtpDatabase accountLookup;

    private ArrayList<IdpAuth2FactorData> authData = new ArrayList<IdpAuth2FactorData>();

    private AuthActionListener listener;

    public IdpAppAuth2FactorAdapter(Context context, ArrayList<IdpAuth2FactorData> authData, OtpDatabase credentialProvider) {
        this.context = context;
        // The caller's list is held, not copied, so later changes to it change the count and the
        // pages once the pager is notified.
        this.authData = authData;
        this.accountLookup = credentialProvider;
    }

    public void setListener(AuthActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return authData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof IdpAppAuth2FactorView) {
            container.removeView((IdpAppAuth2FactorView) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        IdpAuth2FactorData data = authData.get(position);
        IdpAppAuth2FactorView authView = new IdpAppAuth2FactorView(context);
        List<String> apps = accountLookup.getAppNamesByApplicationId(data.getOtpApplicationId());
        // Falls back to an empty name when no application matches the id; when several match, only
        // the first is shown.
        String appName = "";
        if (apps.size() > 0)
            appName = apps.get(0);
        authView.setAccountName(appName, data.getOtpUsername());
        authView.setOnClickListener(this);
        container.addView(authView);
        return authView;
    }

    @Override
    public void onClick(View v) {
        // Only the agree and refuse button ids are handled; clicks carrying any other id do
        // nothing.
        int i = v.getId();
        if (i == R.id.btn_agree_auth2_factor) {
            Logger2.log("TAG", "同意。。。");
            // Each branch does nothing beyond logging when no listener has been set.
            if (listener != null)
                listener.onAgree();
        } else if (i == R.id.btn_refuse_auth2_factor) {
            Logger2.log("TAG", "拒绝。。。");
            if (listener != null)
                listener.onRefuse();
        }
    }

    public interface AuthActionListener {
        public void onAgree();

        public void onRefuse();
    }
}
