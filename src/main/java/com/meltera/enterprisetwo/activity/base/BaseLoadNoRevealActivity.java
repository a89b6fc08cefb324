/*
 * Wraps each screen's layout in the shared loading frame on top of BaseActivity, keeping the
 * frame's ViewStub for a loading indicator. showLoading and hideLoading do nothing once the
 * activity is finishing or before setContentView has found the stub.
 */
package com.meltera.enterprisetwo.activity.base;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.meltera.enterprisetwo.R;

public class BaseLoadNoRevealActivity extends BaseActivity{


    ViewStub loadingStub;
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base_loading);
        loadingStub = (ViewStub) findViewById(R.id.vs_loading);
        View contentView = View.inflate(this,layoutResID,null);
        FrameLayout baseContent = (FrameLayout)findViewById(R.id.base_loading_fl_content);
        baseContent.addView(contentView);
    }

    /**
     * The first VISIBLE inflates the stub's layout; later calls pass the visibility on to the
     * inflated view.
     */
    public void showLoading() {
        if (isFinishing()) {
            return ;
        }
        if (loadingStub != null) {
            loadingStub.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (isFinishing()) {
            return ;
        }
        if (loadingStub != null) {
            loadingStub.setVisibility(View.GONE);
        }
    }
}
