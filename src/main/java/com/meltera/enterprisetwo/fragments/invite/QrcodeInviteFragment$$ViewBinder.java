/*
 * Binds a QrcodeInviteFragment to its inflated view. The required QR image and caption views are
 * looked up, cast and stored on the target. unbind clears both references.
 */
package com.meltera.enterprisetwo.fragments.invite;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class QrcodeInviteFragment$$ViewBinder<T extends QrcodeInviteFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.qrcode_image, "field 'qrcodeImage'");
    target.qrcodeImage = finder.castView(view, R.id.qrcode_image, "field 'qrcodeImage'");
    view = finder.findRequiredView(source, R.id.qrcode_text, "field 'qrcodeText'");
    target.qrcodeText = finder.castView(view, R.id.qrcode_text, "field 'qrcodeText'");
  }

  /**
   * Both view references are cleared so the fragment does not hold views after unbinding.
   */
  @Override public void unbind(T target) {
    target.qrcodeImage = null;
    target.qrcodeText = null;
  }
}
