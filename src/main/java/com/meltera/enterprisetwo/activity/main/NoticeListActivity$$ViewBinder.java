/*
 * Copies the five views of the notice list screen into the matching fields of the activity, and
 * clears them again on unbind. bind looks up each view by id in the source and casts it to the
 * field's type. unbind sets the same five fields to null, so both methods must name the same
 * fields.
 */
package com.meltera.enterprisetwo.activity.main;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class NoticeListActivity$$ViewBinder<T extends com.meltera.enterprisetwo.activity.main.NoticeListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the layout lacks the id, so a
    // missing view stops binding here rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.notice_srl_refresh, "field 'srlRefresh'");
    target.srlRefresh = finder.castView(view, R.id.notice_srl_refresh, "field 'srlRefresh'");
    view = finder.findRequiredView(source, R.id.notice_rv_list, "field 'mRvPersonalAppsLinear'");
    target.mRvPersonalAppsLinear = finder.castView(view, R.id.notice_rv_list, "field 'mRvPersonalAppsLinear'");
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'mTopBar'");
    target.mTopBar = finder.castView(view, R.id.my_top_bar, "field 'mTopBar'");
    view = finder.findRequiredView(source, R.id.tv_no_notice, "field 'tvNoNotice'");
    target.tvNoNotice = finder.castView(view, R.id.tv_no_notice, "field 'tvNoNotice'");
    view = finder.findRequiredView(source, R.id.iv_notice_nomsg, "field 'iv_noMsg'");
    target.iv_noMsg = finder.castView(view, R.id.iv_notice_nomsg, "field 'iv_noMsg'");
  }

  @Override
  public void unbind(T target) {
    target.srlRefresh = null;
    target.mRvPersonalAppsLinear = null;
    target.mTopBar = null;
    target.tvNoNotice = null;
    target.iv_noMsg = null;
  }
}
