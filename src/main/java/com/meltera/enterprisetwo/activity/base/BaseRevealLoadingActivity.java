/*
 * Passes activity_base_loading up through RevealBackgroundActivity, so the reveal and toolbar
 * wrappers are built around a loading frame. It then looks up a vs_loading stub and a
 * base_loading_fl_content frame by id, adds the requested layout to that frame, and toggles that
 * stub for loading.
 */
package com.meltera.enterprisetwo.activity.base;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.meltera.enterprisetwo.R;

public class BaseRevealLoadingActivity extends RevealBackgroundActivity {
    /**
     * Declares its own field, hiding BaseNoDrawerActivity's loadingStub of the same name.
     */
    ViewStub loadingStub;
    @Override
    public void setContentView(int layoutResID) {
        // The reveal and toolbar wrappers are in place by the time this call returns, so the
        // lookups below search the whole wrapped tree.
        super.setContentView(R.layout.activity_base_loading);
        loadingStub = (ViewStub) findViewById(R.id.vs_loading);
        View contentView = View.inflate(this,layoutResID,null);
        FrameLayout baseContent = (FrameLayout)findViewById(R.id.base_loading_fl_content);
        baseContent.addView(contentView);
    }

    /**
     * Overrides BaseNoDrawerActivity's versions so they act on loadingStub.
     */
    @Override
    public void showLoading() {
        if (loadingStub != null) {
            loadingStub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingStub != null) {
            loadingStub.setVisibility(View.GONE);
        }
    }
}
