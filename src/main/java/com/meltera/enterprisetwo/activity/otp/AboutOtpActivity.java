/*
 * Shows an information screen whose body depends on an integer mode passed in the starting intent.
 * onCreate binds the views, reads the mode, shows one of three content sections for modes 0, 1 and
 * 2, and sets the top bar title. The close button, wired through Butter Knife, just finishes the
 * activity.
 */
package com.meltera.enterprisetwo.activity.otp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class AboutOtpActivity extends BaseActivity {
    @Bind(R.id.my_about_top_bar)
    MyNormalActionBar mTopBar;

    private int authMode;
    private LinearLayout idpAuthLayout;
    private RelativeLayout idpAppLayout;
    private RelativeLayout netAppLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_otp);
        // Must come after setContentView, because the binder looks views up in the inflated
        // layout; it fills mTopBar, which is used at the end of onCreate.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // A missing extra yields 0, so the default screen shows the auth section.
        authMode = intent.getIntExtra("fragment_idp_auth", 0);
        idpAuthLayout = (LinearLayout) findViewById(R.id.layout_idp_auth);
        idpAppLayout = (RelativeLayout) findViewById(R.id.layout_idp_app);
        netAppLayout = (RelativeLayout) findViewById(R.id.layout_net_app);
        // Mode 1 shows the app section and mode 2 the network-app section; any other value leaves
        // all three sections as the layout declares them.
        switch (authMode) {
            case 0:
                idpAuthLayout.setVisibility(View.VISIBLE);
                netAppLayout.setVisibility(View.GONE);
                idpAppLayout.setVisibility(View.GONE);
                break;
            case 1:
                idpAuthLayout.setVisibility(View.GONE);
                netAppLayout.setVisibility(View.GONE);
                idpAppLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                idpAuthLayout.setVisibility(View.GONE);
                netAppLayout.setVisibility(View.VISIBLE);
                idpAppLayout.setVisibility(View.GONE);
                break;
        }

        mTopBar.setLeftResView(false);
        mTopBar.setCenterStr(getResources().getString(R.string.about_otp_info));
    }


    @OnClick(R.id.close_but)
    public void close() {
        finish();
    }
}
