/*
 * Links the progress bar, web view and action bar fields of IDPWebAppActivity to the views in the
 * given source. bind finds each id with findRequiredView, which names the field in its error when
 * the view is missing, and casts it with castView. unbind sets the three fields back to null.
 */
package com.meltera.enterprisetwo.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class IDPWebAppActivity$$ViewBinder<T extends IDPWebAppActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_app_progress, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.web_app_progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.web_app_web_view, "field 'webView'");
    target.webView = (WebView) finder.castView(view, R.id.web_app_web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'topBar'");
    target.topBar = (MyNormalActionBar) finder.castView(view, R.id.my_top_bar, "field 'topBar'");
  }

  @Override public void unbind(T target) {
    target.progressBar = null;
    target.webView = null;
    target.topBar = null;
  }
}
