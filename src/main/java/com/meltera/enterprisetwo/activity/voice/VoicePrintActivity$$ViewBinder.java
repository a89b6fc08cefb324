/*
 * Wires a VoicePrintActivity's views to its fields and two click handlers. bind finds each
 * required view by resource id in source, casts it into the matching target field, and attaches
 * debouncing click listeners that call unrecognize and retryInitVoice. unbind clears the same
 * fields to null.
 */
package com.meltera.enterprisetwo.activity.voice;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;

public class VoicePrintActivity$$ViewBinder<T extends VoicePrintActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout without one of these ids fails during binding instead of
   * leaving a null field. The quoted text names the field in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'mTopBar'");
    target.mTopBar = finder.castView(view, R.id.my_top_bar, "field 'mTopBar'");
    view = finder.findRequiredView(source, R.id.img_verify_voice, "field 'imgVerifyVoice'");
    target.imgVerifyVoice = finder.castView(view, R.id.img_verify_voice, "field 'imgVerifyVoice'");
    view = finder.findRequiredView(source, R.id.tv_number_secret, "field 'tvNumberSecret'");
    target.tvNumberSecret = finder.castView(view, R.id.tv_number_secret, "field 'tvNumberSecret'");
    view = finder.findRequiredView(source, R.id.tv_show_pwd, "field 'tvShowPwd'");
    target.tvShowPwd = finder.castView(view, R.id.tv_show_pwd, "field 'tvShowPwd'");
    view = finder.findRequiredView(source, R.id.tv_show_msg, "field 'tvShowMsg'");
    target.tvShowMsg = finder.castView(view, R.id.tv_show_msg, "field 'tvShowMsg'");
    // This view both fills a field and gets a listener, so its description names the method as
    // well as the field.
    view = finder.findRequiredView(source, R.id.tv_unrecognize, "field 'tvUnrecognize' and method 'unrecognize'");
    target.tvUnrecognize = finder.castView(view, R.id.tv_unrecognize, "field 'tvUnrecognize'");
    // DebouncingOnClickListener ignores rapid repeat clicks, so one quick double tap does not run
    // unrecognize twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.unrecognize();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_voice_init, "field 'rlVoiceInit'");
    target.rlVoiceInit = finder.castView(view, R.id.rl_voice_init, "field 'rlVoiceInit'");
    view = finder.findRequiredView(source, R.id.rl_retry_init_voice, "field 'rlRetryInitVoice' and method 'retryInitVoice'");
    target.rlRetryInitVoice = finder.castView(view, R.id.rl_retry_init_voice, "field 'rlRetryInitVoice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.retryInitVoice();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_init_msg, "field 'tvInitMsg'");
    target.tvInitMsg = finder.castView(view, R.id.tv_init_msg, "field 'tvInitMsg'");
    // The field tvVoiceRegister is bound to the id tv_voice_register2; the two names differ.
    view = finder.findRequiredView(source, R.id.tv_voice_register2, "field 'tvVoiceRegister'");
    target.tvVoiceRegister = finder.castView(view, R.id.tv_voice_register2, "field 'tvVoiceRegister'");
    view = finder.findRequiredView(source, R.id.tv_voice_first_hint, "field 'tvVoiceFirstHint'");
    target.tvVoiceFirstHint = finder.castView(view, R.id.tv_voice_first_hint, "field 'tvVoiceFirstHint'");
  }

  /**
   * Nulls the same eleven fields that bind sets; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mTopBar = null;
    target.imgVerifyVoice = null;
    target.tvNumberSecret = null;
    target.tvShowPwd = null;
    target.tvShowMsg = null;
    target.tvUnrecognize = null;
    target.rlVoiceInit = null;
    target.rlRetryInitVoice = null;
    target.tvInitMsg = null;
    target.tvVoiceRegister = null;
    target.tvVoiceFirstHint = null;
  }
}
