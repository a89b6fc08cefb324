/*
 * Binds the two views of AuthenticationFragment. bind looks up the tab layout and the fragment
 * container by id, failing if either is absent, and casts them into the fragment's fields; unbind
 * clears both fields.
 */
package com.meltera.enterprisetwo.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class AuthenticationFragment$$ViewBinder<T extends AuthenticationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_title_auth_fragment, "field 'tabTitle'");
    target.tabTitle = finder.castView(view, R.id.tab_title_auth_fragment, "field 'tabTitle'");
    view = finder.findRequiredView(source, R.id.ll_fragment, "field 'llFragment'");
    target.llFragment = finder.castView(view, R.id.ll_fragment, "field 'llFragment'");
  }

  @Override public void unbind(T target) {
    target.tabTitle = null;
    target.llFragment = null;
  }
}
