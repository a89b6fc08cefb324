/*
 * Binds the four search screen views by id into the activity's fields, and nulls them again on
 * unbind. Each findRequiredView call fails with the quoted field name if that id is missing from
 * the layout, and castView gives the view the field's type.
 */
package com.meltera.enterprisetwo.activity.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class SearchActivityNewActivity$$ViewBinder<T extends SearchActivityNewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The binder writes the target's fields directly, so they must stay non-private and this class
    // must stay in the activity's package.
    view = finder.findRequiredView(source, R.id.et_search, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.et_search, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.img_cancel_search, "field 'imgCancel'");
    target.imgCancel = finder.castView(view, R.id.img_cancel_search, "field 'imgCancel'");
    view = finder.findRequiredView(source, R.id.tv_cancel_search, "field 'tvCancel'");
    target.tvCancel = finder.castView(view, R.id.tv_cancel_search, "field 'tvCancel'");
    view = finder.findRequiredView(source, R.id.search_rv_result, "field 'rvResult'");
    target.rvResult = finder.castView(view, R.id.search_rv_result, "field 'rvResult'");
  }

  @Override
  public void unbind(T target) {
    // Dropping every view reference lets the views be freed even while the activity object stays
    // alive.
    target.etContent = null;
    target.imgCancel = null;
    target.tvCancel = null;
    target.rvResult = null;
  }
}
