/*
 * Shows a screen whose content fades in only after a reveal animation finishes. setContentView
 * nests the layout in a loading frame, then in a reveal container, then in a toolbar, each step
 * moving child 0 of the window content into a new wrapper. The reveal starts on the first pre-draw
 * from the point in "reveal_start_location", and the content is shown and faded in only when the
 * reveal reports state 2.
 */
package com.meltera.enterprisetwo.activity.base;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.widget.RevealBackgroundView;

public class RevealBackgroundActivity extends ToolbarActivity implements RevealBackgroundView.OnStateChangeListener {

    RevealBackgroundView revealView;
    RelativeLayout contentLayout;

    @Override
    public void setContentView(int layoutResID) {
        // Order matters: each of the next two steps wraps child 0 of android.R.id.content, giving
        // toolbar, reveal view, loading frame, layout; swapping them would put the toolbar inside
        // the hidden reveal content.
        super.setContentView(layoutResID);
        checkUnlockRequired();
        setupToolbar();
        setupRevealAnimation();
    }

    /**
     * Not an override of BaseActivity's private method of the same name, which BaseActivity's
     * onResume keeps calling. Alpha 0 hides the moved content until handlePushNotification fades
     * it in.
     */
    protected void checkUnlockRequired() {
        View content = View.inflate(this,R.layout.activity_reveal_background,null);
        revealView = (RevealBackgroundView)content.findViewById(R.id.vRevealBackground);
        contentLayout = (RelativeLayout)content.findViewById(R.id.reveal_rl_content);
        ViewGroup parent = (ViewGroup)findViewById(android.R.id.content);
        View baseToolbar = parent.getChildAt(0);
        parent.removeView(baseToolbar);
        contentLayout.addView(baseToolbar);
        parent.addView(content);
        contentLayout.setAlpha(0);
    }

    private void setupRevealAnimation() {
        revealView.setOnStateChangeListener(this);

        final int[] startLocation = getIntent().getIntArrayExtra("reveal_start_location");

        revealView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the reveal starts only once, on the first frame when the view
                // has its size.
                revealView.getViewTreeObserver().removeOnPreDrawListener(this);

                revealView.startFromLocation(startLocation);

                return true;
            }
        });
    }


    @Override
    public void onRevealStateChanged(int state) {
        // Only state 2 shows the content; every other state hides it.
        if (2 == state) {
            contentLayout.setVisibility(View.VISIBLE);
            handlePushNotification();
        } else {
            contentLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected void handlePushNotification(){
        // Fades from the alpha 0 set in checkUnlockRequired up to 1 over 200 ms.
        contentLayout.animate().alpha(1).setDuration(200).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contentLayout.removeAllViews();
    }

}
