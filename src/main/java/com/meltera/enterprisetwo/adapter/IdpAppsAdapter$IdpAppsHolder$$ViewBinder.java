/*
 * Looks up the name, username, code and progress bar views of an app row by id and assigns them to
 * the matching IdpAppsHolder fields. unbind nulls the same four fields so the holder no longer
 * refers to the row's views.
 */
package com.meltera.enterprisetwo.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class IdpAppsAdapter$IdpAppsHolder$$ViewBinder<T extends IdpAppsAdapter.IdpAppsHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so a row layout that lacks any of these ids makes binding fail at
    // that field.
    view = finder.findRequiredView(source, R.id.tv_name, "field 'name'");
    target.name = finder.castView(view, R.id.tv_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.tv_username, "field 'username'");
    target.username = finder.castView(view, R.id.tv_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.tv_six_number, "field 'sixNumber'");
    target.sixNumber = finder.castView(view, R.id.tv_six_number, "field 'sixNumber'");
    view = finder.findRequiredView(source, R.id.main_item_progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.main_item_progressbar, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.username = null;
    target.sixNumber = null;
    target.progressBar = null;
  }
}
