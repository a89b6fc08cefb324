/*
 * Connects an AboutOtpActivity to its layout: bind stores the top bar view in the target's field
 * and makes the close button call the target's close method, and unbind clears that field again.
 */
package com.meltera.enterprisetwo.activity.otp;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class AboutOtpActivity$$ViewBinder<T extends AboutOtpActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_about_top_bar, "field 'mTopBar'");
    target.mTopBar = finder.castView(view, R.id.my_about_top_bar, "field 'mTopBar'");
    // findRequiredView fails rather than returning null when the id is absent, and the debouncing
    // listener drops rapid repeat taps.
    view = finder.findRequiredView(source, R.id.close_but, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.close();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTopBar = null;
  }
}
