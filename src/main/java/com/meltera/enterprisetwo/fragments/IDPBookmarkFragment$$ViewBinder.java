/*
 * Binds the bookmark fragment's four view fields by resource id and clears them again: two
 * swipe-refresh layouts, the list, and the empty-state layout. bind does a required lookup and a
 * cast for each id. unbind nulls the same four fields.
 */
package com.meltera.enterprisetwo.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class IDPBookmarkFragment$$ViewBinder<T extends IDPBookmarkFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the failure raised when a required id is missing from the
    // source or does not cast.
    view = finder.findRequiredView(source, R.id.srl_refresh_idp_book_fragment, "field 'srlRefreshBook'");
    target.srlRefreshBook = finder.castView(view, R.id.srl_refresh_idp_book_fragment, "field 'srlRefreshBook'");
    view = finder.findRequiredView(source, R.id.srl_no_idp_book_fragment, "field 'srlNoBook'");
    target.srlNoBook = finder.castView(view, R.id.srl_no_idp_book_fragment, "field 'srlNoBook'");
    view = finder.findRequiredView(source, R.id.rcl_list_idp_book_fragment, "field 'rclBooks'");
    target.rclBooks = finder.castView(view, R.id.rcl_list_idp_book_fragment, "field 'rclBooks'");
    view = finder.findRequiredView(source, R.id.ll_no_idp_book_fragment, "field 'llNoBooks'");
    target.llNoBooks = finder.castView(view, R.id.ll_no_idp_book_fragment, "field 'llNoBooks'");
  }

  /**
   * Must stay in step with bind: every field assigned there is cleared here.
   */
  @Override public void unbind(T target) {
    target.srlRefreshBook = null;
    target.srlNoBook = null;
    target.rclBooks = null;
    target.llNoBooks = null;
  }
}
