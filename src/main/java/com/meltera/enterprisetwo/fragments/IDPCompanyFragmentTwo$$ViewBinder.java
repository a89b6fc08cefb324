/*
 * Looks up the seven views the company fragment needs in its inflated layout by resource id, casts
 * each to the type of the matching field and stores it on the fragment; unbind later clears the
 * same seven fields so the fragment drops its references to that view tree.
 */
package com.meltera.enterprisetwo.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class IDPCompanyFragmentTwo$$ViewBinder<T extends IDPCompanyFragmentTwo> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required: a missing id stops binding with a failure that quotes the field
        // text, so that text only serves the error message.
        view = finder.findRequiredView(source, R.id.tab_title_idp_company_fragment, "field 'tabTitle'");
        target.tabTitle = finder.castView(view, R.id.tab_title_idp_company_fragment, "field 'tabTitle'");
        view = finder.findRequiredView(source, R.id.ll_fragment, "field 'llFragment'");
        target.llFragment = finder.castView(view, R.id.ll_fragment, "field 'llFragment'");
        view = finder.findRequiredView(source, R.id.rl_notice, "field 'rlNotice'");
        target.rlNotice = finder.castView(view, R.id.rl_notice, "field 'rlNotice'");
        // The id frame_notice_and_hint fills llNotice, so id and field name do not match here.
        view = finder.findRequiredView(source, R.id.frame_notice_and_hint, "field 'llNotice'");
        target.llNotice = finder.castView(view, R.id.frame_notice_and_hint, "field 'llNotice'");
        view = finder.findRequiredView(source, R.id.vp_notice, "field 'vpNotice'");
        target.vpNotice = finder.castView(view, R.id.vp_notice, "field 'vpNotice'");
        view = finder.findRequiredView(source, R.id.ll_guide_points, "field 'llGuidePoints'");
        target.llGuidePoints = finder.castView(view, R.id.ll_guide_points, "field 'llGuidePoints'");
        view = finder.findRequiredView(source, R.id.img_close_notice, "field 'imgCloseNotice'");
        target.imgCloseNotice = finder.castView(view, R.id.img_close_notice, "field 'imgCloseNotice'");
    }

    @Override
    public void unbind(T target) {
        // Mirrors bind field for field; a field bound above but left out here would keep its view
        // reachable after unbind.
        target.tabTitle = null;
        target.llFragment = null;
        target.rlNotice = null;
        target.llNotice = null;
        target.vpNotice = null;
        target.llGuidePoints = null;
        target.imgCloseNotice = null;
    }
}
