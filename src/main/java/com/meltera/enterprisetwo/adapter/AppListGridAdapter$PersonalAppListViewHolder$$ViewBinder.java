/*
 * ButterKnife binder for the list-mode holder of AppListGridAdapter. bind looks up the icon, name,
 * new badge, native badge and platform text of an inflated personal_app_item row by id and casts
 * each into the holder field with the same role, failing with the quoted field name when an id is
 * absent. unbind clears all five. The holder constructor returns before binding when it is given
 * the header view.
 */
package com.meltera.enterprisetwo.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class AppListGridAdapter$PersonalAppListViewHolder$$ViewBinder<T extends com.meltera.enterprisetwo.adapter.AppListGridAdapter.PersonalAppListViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.personal_app_item_iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.personal_app_item_iv_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.personal_app_item_tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.personal_app_item_tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.img_new_app, "field 'imgNewApp'");
    target.imgNewApp = finder.castView(view, R.id.img_new_app, "field 'imgNewApp'");
    view = finder.findRequiredView(source, R.id.img_native_app, "field 'imgNativeApp'");
    target.imgNativeApp = finder.castView(view, R.id.img_native_app, "field 'imgNativeApp'");
    view = finder.findRequiredView(source, R.id.personal_app_item_tv_platform, "field 'tvPlatform'");
    target.tvPlatform = finder.castView(view, R.id.personal_app_item_tv_platform, "field 'tvPlatform'");
  }

  @Override public void unbind(T target) {
    target.ivIcon = null;
    target.tvName = null;
    target.imgNewApp = null;
    target.imgNativeApp = null;
    target.tvPlatform = null;
  }
}
