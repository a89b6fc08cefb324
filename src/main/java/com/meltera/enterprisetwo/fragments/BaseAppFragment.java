/*
 * Base for content fragments: subclasses supply their view through createContentView, which
 * createView places in a FrameLayout with an empty-state stub stacked above it. Username and
 * master password changes call refreshUi. A loading action of 0, or a tap on the empty-state login
 * button, opens login.
 */
package com.meltera.enterprisetwo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;

import unnamed.DeviceIdUtils;

public class BaseAppFragment extends BaseLoadingFragment implements View.OnClickListener {

    private FrameLayout container;
    ViewStub emptyStub;
    View emptyView;

    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return null;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The default createContentView returns null, and adding a null child view throws, so
        // subclasses must override it.
        return wrapWithEmptyView(createContentView(inflater, parent, savedInstanceState));
    }

    protected View wrapWithEmptyView(View contentView) {
        this.container = new FrameLayout(getActivity());
        this.emptyStub = new ViewStub(getActivity());
        this.emptyStub.setLayoutResource(R.layout.dialog_empty);
        this.container.addView(contentView);
        // -1 is MATCH_PARENT; the stub is added after the content, so once inflated it draws on
        // top.
        this.container.addView(this.emptyStub, -1, -1);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        this.container.setLayoutParams(layoutParams);
        return this.container;
    }

    protected void hideEmptyView() {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getFragmentName() {
        return BaseAppFragment.class.getName();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void refreshUi() {
    }

    @Override
    protected void onUsernameChanged() {
        refreshUi();
    }

    @Override
    protected void onMasterPasswordChanged() {
        refreshUi();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.empty_btn_login) {
            AccountActivity.launchLoginAt(getActivity(), DeviceIdUtils.getLocationOnScreen(v));
        }
    }

    @Override
    public void onLoadingAction(int action) {
        // Action 0 is the tag a subclass passes as errorCode to showLoadingFailed; tapping that
        // error text lands here.
        if (action == 0) {
            AccountActivity.launchLogin(getActivity());
        }
    }
}
