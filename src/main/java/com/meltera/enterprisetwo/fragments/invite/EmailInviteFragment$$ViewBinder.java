/*
 * Binds an EmailInviteFragment to its inflated view. bind looks up the required email field and
 * commit button, stores the field on the target, and wires a debouncing click listener to
 * onCommmit.
 */
package com.meltera.enterprisetwo.fragments.invite;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;

public class EmailInviteFragment$$ViewBinder<T extends EmailInviteFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.invite_email, "field 'inviteEmailEdit'");
    target.inviteEmailEdit = finder.castView(view, R.id.invite_email, "field 'inviteEmailEdit'");
    view = finder.findRequiredView(source, R.id.commit_invite_but, "method 'onCommmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCommmit();
      }
    });
  }

  /**
   * Only the field reference is cleared. The click listener stays on the button view that owns it.
   */
  @Override public void unbind(T target) {
    target.inviteEmailEdit = null;
  }
}
