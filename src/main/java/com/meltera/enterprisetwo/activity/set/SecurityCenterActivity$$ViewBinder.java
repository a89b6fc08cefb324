/*
 * Butter Knife binder for SecurityCenterActivity. bind looks up eight views in the source by
 * resource id and assigns each one, cast to the field's type, to the matching field of the target.
 * unbind sets those same fields back to null.
 */
package com.meltera.enterprisetwo.activity.set;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class SecurityCenterActivity$$ViewBinder<T extends SecurityCenterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each field takes a required lookup followed by a cast. findRequiredView fails with the
        // quoted field description when the id is absent from the layout, and castView uses the
        // same text when the view's class does not fit the field, so a layout mismatch shows up at
        // bind time.
        View view;
        view = finder.findRequiredView(source, R.id.my_top_bar, "field 'mTopBar'");
        target.mTopBar = finder.castView(view, R.id.my_top_bar, "field 'mTopBar'");
        view = finder.findRequiredView(source, R.id.recycler_login_type, "field 'mRecyclerLoginType'");
        target.mRecyclerLoginType = finder.castView(view, R.id.recycler_login_type, "field 'mRecyclerLoginType'");
        view = finder.findRequiredView(source, R.id.chk_needless_psw_login, "field 'mCheckBox'");
        target.mCheckBox = finder.castView(view, R.id.chk_needless_psw_login, "field 'mCheckBox'");
        view = finder.findRequiredView(source, R.id.scl_login_type, "field 'sclLoginType'");
        target.sclLoginType = finder.castView(view, R.id.scl_login_type, "field 'sclLoginType'");
        view = finder.findRequiredView(source, R.id.certify_type, "field 'certifyType'");
        target.certifyType = finder.castView(view, R.id.certify_type, "field 'certifyType'");
        view = finder.findRequiredView(source, R.id.rl_certifytype, "field 'rlCertifytype'");
        target.rlCertifytype = finder.castView(view, R.id.rl_certifytype, "field 'rlCertifytype'");
        view = finder.findRequiredView(source, R.id.rl_auth_real_name, "field 'rlAuthRealName'");
        target.rlAuthRealName = finder.castView(view, R.id.rl_auth_real_name, "field 'rlAuthRealName'");
        view = finder.findRequiredView(source, R.id.tv_auth_real_name, "field 'tvAuthRealName'");
        target.tvAuthRealName = finder.castView(view, R.id.tv_auth_real_name, "field 'tvAuthRealName'");
    }

    @Override
    public void unbind(T target) {
        // Clears the same eight fields that bind set, so the activity keeps no view references
        // after unbinding; any field added to bind needs a matching line here.
        target.mTopBar = null;
        target.mRecyclerLoginType = null;
        target.mCheckBox = null;
        target.sclLoginType = null;
        target.certifyType = null;
        target.rlCertifytype = null;
        target.rlAuthRealName = null;
        target.tvAuthRealName = null;
    }
}
