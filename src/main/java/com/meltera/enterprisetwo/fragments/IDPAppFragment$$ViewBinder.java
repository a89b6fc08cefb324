/*
 * Fills the four view fields of an IDPAppFragment from a layout: bind finds each view by its
 * resource id in the source and casts it to the field's declared type, and unbind sets the same
 * fields back to null so the fragment no longer holds those views.
 */
package com.meltera.enterprisetwo.fragments;

import com.meltera.enterprisetwo.R;

public class IDPAppFragment$$ViewBinder<T extends com.meltera.enterprisetwo.fragments.IDPAppFragment> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(butterknife.ButterKnife.Finder finder, T target, Object source) {
        android.view.View view;
        // findRequiredView fails with the quoted field description when the id is absent, so a
        // layout missing any of these views stops binding instead of leaving a null field.
        view = finder.findRequiredView(source, R.id.rcl_app_list_idp_app_fragment, "field 'rclIDPApps'");
        target.rclIDPApps = finder.castView(view, R.id.rcl_app_list_idp_app_fragment, "field 'rclIDPApps'");
        view = finder.findRequiredView(source, R.id.srl_refresh_idp_app_fragment, "field 'srlRefreshApps'");
        target.srlRefreshApps = finder.castView(view, R.id.srl_refresh_idp_app_fragment, "field 'srlRefreshApps'");
        view = finder.findRequiredView(source, R.id.srl_no_apps_idp_app_fragment, "field 'srlNoApps'");
        target.srlNoApps = finder.castView(view, R.id.srl_no_apps_idp_app_fragment, "field 'srlNoApps'");
        view = finder.findRequiredView(source, R.id.ll_no_apps_idp_app_fragment, "field 'llNoApps'");
        target.llNoApps = finder.castView(view, R.id.ll_no_apps_idp_app_fragment, "field 'llNoApps'");
    }

    @Override public void unbind(T target) {
        target.rclIDPApps = null;
        target.srlRefreshApps = null;
        target.srlNoApps = null;
        target.llNoApps = null;
    }
}
