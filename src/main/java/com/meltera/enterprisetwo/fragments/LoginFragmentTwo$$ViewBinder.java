/*
 * Looks up eighteen views of the login layout by id, casts each to the type of the matching
 * LoginFragmentTwo field and stores it there; unbind then nulls the same eighteen fields so the
 * fragment drops its references to the view tree.
 */
package com.meltera.enterprisetwo.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class LoginFragmentTwo$$ViewBinder<T extends LoginFragmentTwo> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Every lookup is required: a missing id stops binding with a failure that quotes the
        // field text, and castView reports a type mismatch the same way, so renaming an id or
        // changing a field's view type must be done in the layout, the field and here together.
        view = finder.findRequiredView(source, R.id.login_et_account, "field 'mEtAccount'");
        target.mEtAccount = finder.castView(view, R.id.login_et_account, "field 'mEtAccount'");
        view = finder.findRequiredView(source, R.id.login_et_password, "field 'mEtPassword'");
        target.mEtPassword = finder.castView(view, R.id.login_et_password, "field 'mEtPassword'");
        view = finder.findRequiredView(source, R.id.login_btn_no_psw_login, "field 'tvNoPswLogin'");
        target.tvNoPswLogin = finder.castView(view, R.id.login_btn_no_psw_login, "field 'tvNoPswLogin'");
        view = finder.findRequiredView(source, R.id.tv_re_bind, "field 'mReBind'");
        target.mReBind = finder.castView(view, R.id.tv_re_bind, "field 'mReBind'");
        view = finder.findRequiredView(source, R.id.login_tv_get_demo, "field 'tvGetDemo'");
        target.tvGetDemo = finder.castView(view, R.id.login_tv_get_demo, "field 'tvGetDemo'");
        view = finder.findRequiredView(source, R.id.tv_company_name, "field 'mTvCompanyName'");
        target.mTvCompanyName = finder.castView(view, R.id.tv_company_name, "field 'mTvCompanyName'");
        view = finder.findRequiredView(source, R.id.tv_bottom_company, "field 'tvBottomCompany'");
        target.tvBottomCompany = finder.castView(view, R.id.tv_bottom_company, "field 'tvBottomCompany'");
        // Ids and field names differ here and below, login_iv_logo going to imageView and
        // iv_gif_bg to mGifImageView, so trace a view by its id rather than its field name.
        view = finder.findRequiredView(source, R.id.login_iv_logo, "field 'imageView'");
        target.imageView = finder.castView(view, R.id.login_iv_logo, "field 'imageView'");
        view = finder.findRequiredView(source, R.id.iv_gif_bg, "field 'mGifImageView'");
        target.mGifImageView = finder.castView(view, R.id.iv_gif_bg, "field 'mGifImageView'");
        // The field's declared type decides the cast, not the tv prefix of the id
        // tv_account_psw_login.
        view = finder.findRequiredView(source, R.id.tv_account_psw_login, "field 'butAccountPswLogin'");
        target.butAccountPswLogin = finder.castView(view, R.id.tv_account_psw_login, "field 'butAccountPswLogin'");
        view = finder.findRequiredView(source, R.id.ll_account_psw, "field 'llAccountPsw'");
        target.llAccountPsw = finder.castView(view, R.id.ll_account_psw, "field 'llAccountPsw'");
        view = finder.findRequiredView(source, R.id.login_psw_question, "field 'tvQuestion'");
        target.tvQuestion = finder.castView(view, R.id.login_psw_question, "field 'tvQuestion'");
        view = finder.findRequiredView(source, R.id.img_cancel_username, "field 'imgCancelName'");
        target.imgCancelName = finder.castView(view, R.id.img_cancel_username, "field 'imgCancelName'");
        view = finder.findRequiredView(source, R.id.img_cancel_psw, "field 'imgCancelPsw'");
        target.imgCancelPsw = finder.castView(view, R.id.img_cancel_psw, "field 'imgCancelPsw'");
        // Ids keep their layout spelling, login_fragemnt_pwd and login_fragemnt_sms, and feed
        // rl_pws and ll_sms; correcting the spelling means changing the layout as well.
        view = finder.findRequiredView(source, R.id.login_fragemnt_pwd, "field 'rl_pws'");
        target.rl_pws = finder.castView(view, R.id.login_fragemnt_pwd, "field 'rl_pws'");
        view = finder.findRequiredView(source, R.id.login_fragemnt_sms, "field 'll_sms'");
        target.ll_sms = finder.castView(view, R.id.login_fragemnt_sms, "field 'll_sms'");
        view = finder.findRequiredView(source, R.id.sms_login_tv_get_verify_code, "field 'tv_getcode'");
        target.tv_getcode = finder.castView(view, R.id.sms_login_tv_get_verify_code, "field 'tv_getcode'");
        view = finder.findRequiredView(source, R.id.sms_login_et_code_verify, "field 'et_codeverify'");
        target.et_codeverify = finder.castView(view, R.id.sms_login_et_code_verify, "field 'et_codeverify'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields bind set, in the same order; a field added to bind but not
        // here would keep its view after the fragment's view is gone.
        target.mEtAccount = null;
        target.mEtPassword = null;
        target.tvNoPswLogin = null;
        target.mReBind = null;
        target.tvGetDemo = null;
        target.mTvCompanyName = null;
        target.tvBottomCompany = null;
        target.imageView = null;
        target.mGifImageView = null;
        target.butAccountPswLogin = null;
        target.llAccountPsw = null;
        target.tvQuestion = null;
        target.imgCancelName = null;
        target.imgCancelPsw = null;
        target.rl_pws = null;
        target.ll_sms = null;
        target.tv_getcode = null;
        target.et_codeverify = null;
    }
}
