/*
 * Adds a toolbar with a back button and title around content already set, by moving child 0 of the
 * window content into the toolbar layout's base_content frame. setupToolbar therefore has to run
 * after setContentView, as RevealBackgroundActivity calls it; setToolbarTitle only takes effect
 * after setupToolbar.
 */
package com.meltera.enterprisetwo.activity.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

public class ToolbarActivity extends BaseNoDrawerActivity {
    LinearLayout backButton;
    TextView titleView;
    FrameLayout contentContainer;

    protected void setupToolbar() {
        View toolbarContent = View.inflate(this,R.layout.activity_toolbar,null);
        backButton = (LinearLayout)toolbarContent.findViewById(R.id.ll_actionbar_left);
        titleView = (TextView)toolbarContent.findViewById(R.id.tv_header_push);
        contentContainer = (FrameLayout)toolbarContent.findViewById(R.id.base_content);
        ViewGroup parent = (ViewGroup)findViewById(android.R.id.content);
        View baseLoadingView = parent.getChildAt(0);
        parent.removeView(baseLoadingView);
        contentContainer.addView(baseLoadingView);
        parent.addView(toolbarContent);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops one fragment when the back stack has any; with an empty stack the
                // activity closes.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();

                } else {
                    finish();
                }
            }
        });

    }

    protected void setToolbarTitle(String title) {
        // Before setupToolbar has run, the title is silently dropped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
