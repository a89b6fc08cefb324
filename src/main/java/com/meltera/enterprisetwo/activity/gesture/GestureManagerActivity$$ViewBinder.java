/*
 * Attaches three views from the activity's layout to the matching GestureManagerActivity fields by
 * resource id, and sets those fields back to null on unbind so the activity stops holding the
 * views.
 */
package com.meltera.enterprisetwo.activity.gesture;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class GestureManagerActivity$$ViewBinder<T extends com.meltera.enterprisetwo.activity.gesture.GestureManagerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent instead of returning null; the quoted field
    // name labels that error, and castView converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'mTopBar'");
    target.mTopBar = finder.castView(view, R.id.my_top_bar, "field 'mTopBar'");
    view = finder.findRequiredView(source, R.id.chk_gesture, "field 'chkGesture'");
    target.chkGesture = finder.castView(view, R.id.chk_gesture, "field 'chkGesture'");
    view = finder.findRequiredView(source, R.id.rl_alter_gesture, "field 'rlAlterGesture'");
    target.rlAlterGesture = finder.castView(view, R.id.rl_alter_gesture, "field 'rlAlterGesture'");
  }

  @Override public void unbind(T target) {
    target.mTopBar = null;
    target.chkGesture = null;
    target.rlAlterGesture = null;
  }
}
