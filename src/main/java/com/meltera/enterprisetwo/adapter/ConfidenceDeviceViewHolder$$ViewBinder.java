/*
 * ButterKnife binder for ConfidenceDeviceViewHolder. bind finds the name, current, main and lost
 * TextViews by id in source and casts them into tvName, tvCurrent, tvMain and tvLost, failing with
 * the quoted field name if a view is missing. unbind sets all four back to null. The holder's
 * constructor only stores the item view, so these fields stay null until bind runs.
 */
package com.meltera.enterprisetwo.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class ConfidenceDeviceViewHolder$$ViewBinder<T extends com.meltera.enterprisetwo.adapter.ConfidenceDeviceViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_item_tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.device_item_tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.device_item_tv_current, "field 'tvCurrent'");
    target.tvCurrent = finder.castView(view, R.id.device_item_tv_current, "field 'tvCurrent'");
    view = finder.findRequiredView(source, R.id.device_item_tv_is_main, "field 'tvMain'");
    target.tvMain = finder.castView(view, R.id.device_item_tv_is_main, "field 'tvMain'");
    view = finder.findRequiredView(source, R.id.device_item_tv_lost, "field 'tvLost'");
    target.tvLost = finder.castView(view, R.id.device_item_tv_lost, "field 'tvLost'");
  }

  @Override public void unbind(T target) {
    target.tvName = null;
    target.tvCurrent = null;
    target.tvMain = null;
    target.tvLost = null;
  }
}
