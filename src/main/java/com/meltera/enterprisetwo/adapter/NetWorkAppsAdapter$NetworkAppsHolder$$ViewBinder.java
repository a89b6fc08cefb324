/*
 * Finds the six views of a network app row by id: the clickable item layout, name, username, code,
 * algorithm label and progress bar. It stores them in NetworkAppsHolder fields, and unbind clears
 * the same six fields so the holder drops its references to the row.
 */
package com.meltera.enterprisetwo.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class NetWorkAppsAdapter$NetworkAppsHolder$$ViewBinder<T extends NetWorkAppsAdapter.NetworkAppsHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This layout is the view that NetWorkAppsAdapter gives its click and long-click listeners.
    view = finder.findRequiredView(source, R.id.net_worklist_item, "field 'net_worklist_item'");
    target.net_worklist_item = finder.castView(view, R.id.net_worklist_item, "field 'net_worklist_item'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'name'");
    target.name = finder.castView(view, R.id.tv_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.tv_username, "field 'username'");
    target.username = finder.castView(view, R.id.tv_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.tv_six_number, "field 'sixNumber'");
    target.sixNumber = finder.castView(view, R.id.tv_six_number, "field 'sixNumber'");
    // tv_algorithm is required like the others, so a row layout without it fails binding with this
    // field description.
    view = finder.findRequiredView(source, R.id.tv_algorithm, "field 'tvAlgorithm'");
    target.tvAlgorithm = finder.castView(view, R.id.tv_algorithm, "field 'tvAlgorithm'");
    view = finder.findRequiredView(source, R.id.main_item_progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.main_item_progressbar, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.net_worklist_item = null;
    target.name = null;
    target.username = null;
    target.sixNumber = null;
    target.tvAlgorithm = null;
    target.progressBar = null;
  }
}
