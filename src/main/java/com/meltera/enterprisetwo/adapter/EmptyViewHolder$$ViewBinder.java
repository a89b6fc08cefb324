/*
 * Looks up the text view with id search_result_tv_empty in the source view and assigns it to the
 * holder's tvEmpty field. unbind nulls that field again.
 */
package com.meltera.enterprisetwo.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class EmptyViewHolder$$ViewBinder<T extends EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this field description when the source view has no view with
    // that id.
    view = finder.findRequiredView(source, R.id.search_result_tv_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.search_result_tv_empty, "field 'tvEmpty'");
  }

  @Override public void unbind(T target) {
    target.tvEmpty = null;
  }
}
