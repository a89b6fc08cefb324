/*
 * Shows the product information screen: the company logo from the stored scan data and an action
 * bar whose back control closes the screen. `onCreate` inflates the layout before binding, then
 * reads the scan data and then loads the logo. Binding has to follow `setContentView`, because the
 * views are looked up in the layout.
 */
package com.meltera.enterprisetwo.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import unnamed.AppPrefs;

public class AboutIDPActivity extends BaseActivity {
    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;
    @Bind(R.id.img_company_logo)
    ImageView imgCompanyLogo;
    private ScanData scanData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_idp);
        ButterKnife.bind(this);
        // Scan data is read once when the screen is created, so a logo change saved later shows up
        // only on the next launch.
        scanData = AppPrefs.getScanData(MelteRaApplication.getAppContext());
        // An empty logo URL is turned into null, so Picasso starts no request and shows the
        // placeholder logo. `NO_CACHE` skips the disk cache, so the logo is fetched fresh each
        // time, and a failed load falls back to the same drawable.
        Picasso.with(this).load(TextUtils.isEmpty(scanData.logoUrl) ? null : scanData.logoUrl).networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo).into(imgCompanyLogo);

        mTopBar = (MyNormalActionBar) findViewById(R.id.my_top_bar);
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setCenterStr(getResources().getString(R.string.product_info));
        mTopBar.setLeftRes(R.drawable.ba_back);
        // Only the two left-side ids finish the screen; clicks carrying any other id fall through
        // and do nothing.
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
