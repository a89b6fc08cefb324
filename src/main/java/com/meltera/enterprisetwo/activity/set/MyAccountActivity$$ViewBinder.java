/*
 * Binds the account screen's top bar and modify-password text view into MyAccountActivity. Clicks
 * on that text view are routed to the target's oncClick through a DebouncingOnClickListener, which
 * ignores rapid repeat clicks. unbind nulls both fields but does not remove the click listener
 * from the view.
 */
package com.meltera.enterprisetwo.activity.set;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class MyAccountActivity$$ViewBinder<T extends com.meltera.enterprisetwo.activity.set.MyAccountActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.my_top_bar, "field 'myTopBar'");
        target.myTopBar = finder.castView(view, R.id.my_top_bar, "field 'myTopBar'");
        // A single lookup serves both the field and the click handler, so the failure message
        // names both.
        view = finder.findRequiredView(source, R.id.tv_modify_password, "field 'tvModifyPassword' and method 'oncClick'");
        target.tvModifyPassword = finder.castView(view, R.id.tv_modify_password, "field 'tvModifyPassword'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clickedView
                    ) {
                        target.oncClick(clickedView);
                    }
                });
    }

    @Override
    public void unbind(T target) {
        target.myTopBar = null;
        target.tvModifyPassword = null;
    }
}
