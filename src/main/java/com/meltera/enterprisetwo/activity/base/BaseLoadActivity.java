/*
 * Puts each screen's layout into the shared loading frame on top of BaseDrawerActivity and exposes
 * the loading ViewStub publicly so callers can toggle it themselves.
 */
package com.meltera.enterprisetwo.activity.base;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.meltera.enterprisetwo.R;

public class BaseLoadActivity extends BaseDrawerActivity{
    public ViewStub loadingStub;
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
}
