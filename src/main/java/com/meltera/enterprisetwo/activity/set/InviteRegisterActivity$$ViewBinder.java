/*
 * Wires the invite-registration screen's views into its target activity. bind looks up each of
 * eleven ids in source through the ButterKnife Finder, casts each view to its field's type and
 * stores it on the target. unbind sets the same eleven fields back to null. findRequiredView fails
 * when an id is missing from the bound layout, and the message names the field, so every field
 * listed here must exist in that layout.
 */
package com.meltera.enterprisetwo.activity.set;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.meltera.enterprisetwo.widget.CircleImageView;

public class InviteRegisterActivity$$ViewBinder<T extends com.meltera.enterprisetwo.activity.set.InviteRegisterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each pair of lines finds a view by id and then
        // casts it into its field, so a new field needs a lookup pair here and a matching null
        // assignment in unbind.
        View view;
        view = finder.findRequiredView(source, R.id.my_top_bar, "field 'mTopBar'");
        target.mTopBar = finder.castView(view, R.id.my_top_bar, "field 'mTopBar'");
        view = finder.findRequiredView(source, R.id.iv_invite_register_header_company, "field 'ivHeaderCompany'");
        target.ivHeaderCompany = finder.castView(view, R.id.iv_invite_register_header_company, "field 'ivHeaderCompany'");
        view = finder.findRequiredView(source, R.id.tv_company_full_name, "field 'tvCompanyFullName'");
        target.tvCompanyFullName = finder.castView(view, R.id.tv_company_full_name, "field 'tvCompanyFullName'");
        view = finder.findRequiredView(source, R.id.et_input_email, "field 'etInputEmail'");
        target.etInputEmail = finder.castView(view, R.id.et_input_email, "field 'etInputEmail'");
        view = finder.findRequiredView(source, R.id.et_input_username, "field 'etInputUserName'");
        target.etInputUserName = finder.castView(view, R.id.et_input_username, "field 'etInputUserName'");
        view = finder.findRequiredView(source, R.id.et_input_psw, "field 'etInputPsw'");
        target.etInputPsw = finder.castView(view, R.id.et_input_psw, "field 'etInputPsw'");
        view = finder.findRequiredView(source, R.id.et_input_psw_again, "field 'etInputPswAgain'");
        target.etInputPswAgain = finder.castView(view, R.id.et_input_psw_again, "field 'etInputPswAgain'");
        view = finder.findRequiredView(source, R.id.btn_register, "field 'btnRegister'");
        target.btnRegister = finder.castView(view, R.id.btn_register, "field 'btnRegister'");
        // The loading indicator is bound as a ViewStub, not as an inflated view. The activity
        // later toggles its visibility, and setting a ViewStub to VISIBLE inflates it the first
        // time.
        view = finder.findRequiredView(source, R.id.vs_loading, "field 'vsLoading'");
        target.vsLoading = finder.castView(view, R.id.vs_loading, "field 'vsLoading'");
        view = finder.findRequiredView(source, R.id.tv_username_rule, "field 'tvUsernameRule'");
        target.tvUsernameRule = finder.castView(view, R.id.tv_username_rule, "field 'tvUsernameRule'");
        view = finder.findRequiredView(source, R.id.tv_psw_verify, "field 'tvPswVerify'");
        target.tvPswVerify = finder.castView(view, R.id.tv_psw_verify, "field 'tvPswVerify'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every field drops the target's references to the layout's views. This list must
        // stay in step with the fields assigned in bind.
        target.mTopBar = null;
        target.ivHeaderCompany = null;
        target.tvCompanyFullName = null;
        target.etInputEmail = null;
        target.etInputUserName = null;
        target.etInputPsw = null;
        target.etInputPswAgain = null;
        target.btnRegister = null;
        target.vsLoading = null;
        target.tvUsernameRule = null;
        target.tvPswVerify = null;
    }
}
