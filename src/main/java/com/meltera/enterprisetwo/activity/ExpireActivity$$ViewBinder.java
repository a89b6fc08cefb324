/*
 * Links the five view fields of ExpireActivity to the views with matching ids in the source it is
 * given. bind looks up each id with findRequiredView, which names the field in its error when the
 * view is missing, then casts the view to the field's type with castView. unbind sets the same
 * five fields back to null, so the activity no longer holds the views.
 */
package com.meltera.enterprisetwo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class ExpireActivity$$ViewBinder<T extends ExpireActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.myTopBar, "field 'myTopBar'");
    target.myTopBar = (MyNormalActionBar) finder.castView(view, R.id.myTopBar, "field 'myTopBar'");
    view = finder.findRequiredView(source, R.id.company_id, "field 'companyId'");
    target.companyId = (TextView) finder.castView(view, R.id.company_id, "field 'companyId'");
    view = finder.findRequiredView(source, R.id.company_name, "field 'companyName'");
    target.companyName = (TextView) finder.castView(view, R.id.company_name, "field 'companyName'");
    view = finder.findRequiredView(source, R.id.company_admin, "field 'companyAdmin'");
    target.companyAdmin = (TextView) finder.castView(view, R.id.company_admin, "field 'companyAdmin'");
    view = finder.findRequiredView(source, R.id.expire_date, "field 'expireDate'");
    target.expireDate = (TextView) finder.castView(view, R.id.expire_date, "field 'expireDate'");
  }

  @Override public void unbind(T target) {
    target.myTopBar = null;
    target.companyId = null;
    target.companyName = null;
    target.companyAdmin = null;
    target.expireDate = null;
  }
}
