/*
 * Fills the eight view fields of a GestureActivity from a layout and clears them again. bind looks
 * up each id through the ButterKnife Finder and casts the view into the matching field, so all
 * eight fields are usable once bind returns. unbind sets the same eight fields back to null.
 */
package com.meltera.enterprisetwo.activity.gesture;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.gesturelock.view.CustomLockView;

public class GestureActivity$$ViewBinder<T extends GestureActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each findRequiredView call gets a description
        // naming the target field, so a missing id can be reported by field name. castView then
        // converts the view to the field's declared type, such as CustomLockView for lvLock.
        View view;
        view = finder.findRequiredView(source, R.id.tv_text, "field 'tvText'");
        target.tvText = finder.castView(view, R.id.tv_text, "field 'tvText'");
        view = finder.findRequiredView(source, R.id.lv_lock, "field 'lvLock'");
        target.lvLock = finder.castView(view, R.id.lv_lock, "field 'lvLock'");
        view = finder.findRequiredView(source, R.id.tv_hint, "field 'tvHint'");
        target.tvHint = finder.castView(view, R.id.tv_hint, "field 'tvHint'");
        view = finder.findRequiredView(source, R.id.forget_my_gesture, "field 'tvForgetMyGesture'");
        target.tvForgetMyGesture = finder.castView(view, R.id.forget_my_gesture, "field 'tvForgetMyGesture'");
        view = finder.findRequiredView(source, R.id.gesture_logo, "field 'imgGestureLogo'");
        target.imgGestureLogo = finder.castView(view, R.id.gesture_logo, "field 'imgGestureLogo'");
        view = finder.findRequiredView(source, R.id.fl_title, "field 'flTitle'");
        target.flTitle = finder.castView(view, R.id.fl_title, "field 'flTitle'");
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
        target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
        view = finder.findRequiredView(source, R.id.tv_company_long_name, "field 'tvCompanyName'");
        target.tvCompanyName = finder.castView(view, R.id.tv_company_long_name, "field 'tvCompanyName'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field that bind assigned, in the same order, so the activity stops holding
        // references to the views after unbinding.
        target.tvText = null;
        target.lvLock = null;
        target.tvHint = null;
        target.tvForgetMyGesture = null;
        target.imgGestureLogo = null;
        target.flTitle = null;
        target.imgBack = null;
        target.tvCompanyName = null;
    }
}
