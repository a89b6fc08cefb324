/*
 * Generated ButterKnife binder for FaceManagerActivity. bind looks up five views in the inflated
 * layout by resource id, casts each to its declared widget type and stores it in the matching
 * package-visible field. unbind clears the same five fields.
 */
package com.meltera.enterprisetwo.activity.face;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class FaceManagerActivity$$ViewBinder<T extends com.meltera.enterprisetwo.activity.face.FaceManagerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field description when an id is missing, so bind has
    // to run after setContentView has inflated the layout.
    View view;
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'mTopBar'");
    target.mTopBar = (MyNormalActionBar) finder.castView(view, R.id.my_top_bar, "field 'mTopBar'");
    view = finder.findRequiredView(source, R.id.chk_face, "field 'chkFace'");
    target.chkFace = (CheckBox) finder.castView(view, R.id.chk_face, "field 'chkFace'");
    view = finder.findRequiredView(source, R.id.ll_face, "field 'llFace'");
    target.llFace = (LinearLayout) finder.castView(view, R.id.ll_face, "field 'llFace'");
    view = finder.findRequiredView(source, R.id.rl_experience_face, "field 'rlExperienceFace'");
    target.rlExperienceFace = (RelativeLayout) finder.castView(view, R.id.rl_experience_face, "field 'rlExperienceFace'");
    view = finder.findRequiredView(source, R.id.rl_delete_face, "field 'rlDeleteFace'");
    target.rlDeleteFace = (RelativeLayout) finder.castView(view, R.id.rl_delete_face, "field 'rlDeleteFace'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field drops the view references; any later use of these fields in the
    // activity would throw a NullPointerException.
    target.mTopBar = null;
    target.chkFace = null;
    target.llFace = null;
    target.rlExperienceFace = null;
    target.rlDeleteFace = null;
  }
}
