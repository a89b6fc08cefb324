/*
 * Connects the five view fields of VoicePrintManagerActivity to their layout views and later
 * clears them. bind looks up each view by resource id through the ButterKnife Finder, casts it to
 * the field's type and stores it on the target. unbind sets the same five fields back to null. The
 * binding must run after the layout is inflated, because findRequiredView throws when a view is
 * absent.
 */
package com.meltera.enterprisetwo.activity.voice;

import android.view.View;

import com.meltera.enterprisetwo.R;

public class VoicePrintManagerActivity$$ViewBinder<T extends com.meltera.enterprisetwo.activity.voice.VoicePrintManagerActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'mTopBar'");
    target.mTopBar = finder.castView(view, R.id.my_top_bar, "field 'mTopBar'");
    view = finder.findRequiredView(source, R.id.chk_voice, "field 'chkVoice'");
    target.chkVoice = finder.castView(view, R.id.chk_voice, "field 'chkVoice'");
    view = finder.findRequiredView(source, R.id.ll_voice, "field 'llVoice'");
    target.llVoice = finder.castView(view, R.id.ll_voice, "field 'llVoice'");
    view = finder.findRequiredView(source, R.id.rl_experience_voice, "field 'rlExperienceVoice'");
    target.rlExperienceVoice = finder.castView(view, R.id.rl_experience_voice, "field 'rlExperienceVoice'");
    // The rl_delete_voice row is stored in rlDeleteFace; the quoted string only labels the field
    // in error messages.
    view = finder.findRequiredView(source, R.id.rl_delete_voice, "field 'rlDeleteFace'");
    target.rlDeleteFace = finder.castView(view, R.id.rl_delete_voice, "field 'rlDeleteFace'");
  }

  @Override public void unbind(T target) {
    target.mTopBar = null;
    target.chkVoice = null;
    target.llVoice = null;
    target.rlExperienceVoice = null;
    target.rlDeleteFace = null;
  }
}
