/*
 * Shows the company contact screen from the stored scan data. The short name, full name and phone
 * each fall back to a default when their stored value is empty. The logo loads through Picasso,
 * and a fixed background drawable loads through Glide. The back control on the action bar closes
 * the screen.
 */
package com.meltera.enterprisetwo.activity.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import unnamed.AppPrefs;
import com.bumptech.glide.Glide;

public class ContactActivity extends BaseActivity {
    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;
    @Bind(R.id.img_company_logo)
    ImageView imgCompanyLogo;
    @Bind(R.id.tv_company_name)
    TextView tvCompanyName;
    @Bind(R.id.tv_company_long_name)
    TextView tvCompanyLongName;
    @Bind(R.id.tv_company_phone)
    TextView tvCompanyPhone;
    @Bind(R.id.iv_fragment_contact)
    ImageView ivContact;
    private ScanData scanData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ButterKnife.bind(this);

        scanData = AppPrefs.getScanData(MelteRaApplication.getAppContext());
        // `TextUtils.isEmpty` treats null and "" alike, so either one shows the default company
        // string.
        if (!TextUtils.isEmpty(scanData.enterpriseShortName)) {
            tvCompanyName.setText(scanData.enterpriseShortName);
        } else {
            tvCompanyName.setText(R.string.company);
        }
        if (!TextUtils.isEmpty(scanData.enterpriseFullName)) {
            // The full name is framed with dashes; for example, "X Co" is shown as "- X Co -".
            tvCompanyLongName.setText("- " + scanData.enterpriseFullName + " -");
        } else {
            tvCompanyLongName.setText(getString(R.string._jz_company));
        }
        if (!TextUtils.isEmpty(scanData.enterprisePhone)) {
            tvCompanyPhone.setText(scanData.enterprisePhone);
        } else {
            // When no phone number is stored, a fixed number is shown in its place.
            tvCompanyPhone.setText("010-12345678");
        }
        // An empty URL becomes null, so no request starts and the placeholder logo appears.
        // `NO_CACHE` bypasses the disk cache on each load.
        Picasso.with(this).load(TextUtils.isEmpty(scanData.logoUrl) ? null : scanData.logoUrl)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo).into(imgCompanyLogo);

        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setLeftRes(R.drawable.ba_back);
        // Only the left-side ids close the screen; any other clicked id is ignored.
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
        mTopBar.setCenterStr(getString(R.string.connect_it));

        checkUnlockRequired();
    }

    /**
     * Loads the `bg2` drawable into the contact image view as a bitmap. `DiskCacheStrategy.SOURCE`
     * caches the undecoded source rather than the resized result.
     */
    private void checkUnlockRequired() {
        Glide.with(this).load(Integer.valueOf(R.drawable.bg2)).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivContact);
    }

}
