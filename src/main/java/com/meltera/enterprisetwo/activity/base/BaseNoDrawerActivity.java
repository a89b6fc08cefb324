/*
 * Wraps each screen's layout in the shared loading frame on top of BaseActivity, keeping the
 * frame's ViewStub for a loading indicator. showLoading and hideLoading are no-ops until
 * setContentView has found the stub, and they run even while the activity is finishing.
 */
package com.meltera.enterprisetwo.activity.base;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.meltera.enterprisetwo.R;

public class BaseNoDrawerActivity extends BaseActivity {
    ViewStub loadingStub;
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base_loading);
        loadingStub = (ViewStub) findViewById(R.id.vs_loading);
        // Inflated with no parent, so FrameLayout's default match-parent size replaces the layout
        // root's own size.
        View contentView = View.inflate(this,layoutResID,null);
        FrameLayout baseContent = (FrameLayout)findViewById(R.id.base_loading_fl_content);
        baseContent.addView(contentView);
    }

    public void showLoading() {
        if (loadingStub != null) {
            loadingStub.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingStub != null) {
            loadingStub.setVisibility(View.GONE);
        }
    }
}
