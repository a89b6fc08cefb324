/*
 * ButterKnife binder for the grid-mode holder of AppListGridAdapter. bind finds the five views of
 * a grid row (icon, new badge, name, native badge and share icon) by id and casts them into the
 * holder's fields, failing with the quoted field name when one is missing. unbind nulls them all.
 * The holder's constructor skips binding for the adapter's header view, so a header holder keeps
 * these fields null.
 */
package com.meltera.enterprisetwo.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class AppListGridAdapter$CompanyAppListViewHolder$$ViewBinder<T extends com.meltera.enterprisetwo.adapter.AppListGridAdapter.CompanyAppListViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.company_app_item_iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.company_app_item_iv_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.image_new_app, "field 'ivNewApp'");
    target.ivNewApp = finder.castView(view, R.id.image_new_app, "field 'ivNewApp'");
    view = finder.findRequiredView(source, R.id.company_app_item_tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.company_app_item_tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.image_native_app, "field 'imgNativeApp'");
    target.imgNativeApp = finder.castView(view, R.id.image_native_app, "field 'imgNativeApp'");
    view = finder.findRequiredView(source, R.id.img_share, "field 'imgShare'");
    target.imgShare = finder.castView(view, R.id.img_share, "field 'imgShare'");
  }

  @Override public void unbind(T target) {
    target.ivIcon = null;
    target.ivNewApp = null;
    target.tvName = null;
    target.imgNativeApp = null;
    target.imgShare = null;
  }
}
