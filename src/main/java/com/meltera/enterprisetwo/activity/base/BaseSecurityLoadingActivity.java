/*
 * Wraps each screen's layout in the shared loading frame and reports page views to analytics on
 * resume and pause. It extends AppCompatActivity directly, so BaseActivity's lock, VPN and push
 * handling does not run for its subclasses. showLoading and hideLoading toggle the frame's stub
 * and do nothing once the activity is finishing.
 */
package com.meltera.enterprisetwo.activity.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.meltera.enterprisetwo.R;
import com.umeng.analytics.MobclickAgent;

public class BaseSecurityLoadingActivity extends AppCompatActivity {
    ViewStub loadingStub;
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base_loading);
        loadingStub = (ViewStub) findViewById(R.id.vs_loading);
        // Inflated with no parent and added to base_loading_fl_content, leaving the stub from
        // activity_base_loading for showLoading and hideLoading.
        View contentView = View.inflate(this,layoutResID,null);
        FrameLayout baseContent = (FrameLayout)findViewById(R.id.base_loading_fl_content);
        baseContent.addView(contentView);
    }

    @Override
    public void onResume() {
        super.onResume();
        //页面展示量statistics
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        //页面展示量statistics
        MobclickAgent.onPause(this);
    }
    protected void showLoading() {
        if (isFinishing()) {
            return ;
        }
        // The first VISIBLE inflates the stub's layout; later calls pass the visibility on to the
        // inflated view, and a null stub makes this a no-op.
        if (loadingStub != null) {
            loadingStub.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        if (isFinishing()) {
            return ;
        }
        if (loadingStub != null) {
            loadingStub.setVisibility(View.GONE);
        }
    }
}
