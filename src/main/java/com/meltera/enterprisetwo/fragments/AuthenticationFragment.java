/*
 * Shows three tabs over a container and swaps a child fragment into it for the chosen tab.
 * createContentView registers the fragment with EventBus, builds the tabs through refreshUi and
 * commits the default child. Tab selection, showMfaAuth and CountHolder events all end in
 * switchTab, which also tells the main activity the tab index. A static instance field exposes the
 * last created fragment.
 */
package com.meltera.enterprisetwo.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;

import unnamed.CountHolder;
import unnamed.Logger2;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * <p/>
 * ID验证的界面
 */
public class AuthenticationFragment extends BaseAppFragment {


    /**
     * Child fragments are created lazily and kept, so switching back to a tab reuses the same
     * instance.
     */
    private IDPAuthenticationFragment idpFragment;
    private NetWorkAppFragment networkFragment;
    private FragmentManager childFragmentManager;
    private FragmentTransaction fragmentTransaction;
    private IDPAppAuthenticationFragment appFragment;
    public static AuthenticationFragment instance;
    private TabLayout.Tab tabMfa;
    private TabLayout.Tab tabApp;
    private TabLayout.Tab tabNetwork;

    @Bind(R.id.tab_title_auth_fragment)
    TabLayout tabTitle;
    @Bind(R.id.ll_fragment)
    LinearLayout llFragment;

    public static AuthenticationFragment newInstance() {
        AuthenticationFragment fragment = new AuthenticationFragment();
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_authentication, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, view);

        // EventBus throws if a subscriber registers twice, so the check matters when the view is
        // created again; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs before the child transaction is set up and needs tabTitle, which ButterKnife.bind
        // has just filled.
        refreshUi();

        childFragmentManager = getChildFragmentManager();
        // This transaction stays open until bindFragment commits it.
        fragmentTransaction = childFragmentManager.beginTransaction();
        idpFragment = IDPAuthenticationFragment.newInstance();

        // 默认显示IdsManager
        bindFragment();

        instance = this;
        return view;
    }


    private void bindFragment() {
        fragmentTransaction.replace(R.id.ll_fragment, idpFragment);
        fragmentTransaction.commit();
    }


    @Override
    protected void refreshUi() {
        super.refreshUi();
        setupTabs();
    }

    private void setupTabs() {
        // refreshUi runs again on username or master password changes, so tabs are added only the
        // first time; positions stay 0, 1 and 2 for the app, MFA and network tabs.
        if (tabTitle.getTabCount() == 0) {
            tabApp = tabTitle.newTab().setText(R.string.app_name);
            tabTitle.addTab(tabApp);
            tabMfa = tabTitle.newTab().setText(R.string.mfa_app);
            tabTitle.addTab(tabMfa);
            tabNetwork = tabTitle.newTab().setText(R.string.network_app);
            tabTitle.addTab(tabNetwork);
        }

        tabTitle.setTabMode(TabLayout.MODE_FIXED);
        // Assumes the TabLayout's first child is a LinearLayout holding the tabs; the divider is
        // drawn between tabs with 25 px padding.
        LinearLayout linearLayout = (LinearLayout) tabTitle.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.layout_divider_vertical));
        linearLayout.setDividerPadding(25);

        // Replaces any listener set by an earlier call. Only a change of selection reaches
        // switchTab; reselecting the current tab does nothing.
        tabTitle.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int id = tab.getPosition();
                Logger2.log("AuthenticationFragment", "id-->" + id);
                switchTab(id);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Position 0 (and any unknown value) shows the IDP fragment, 1 the app fragment and 2 the
     * network fragment.
     */
    private void switchTab(int where) {
        if (IDPMainActivity.instance2 != null) {
            IDPMainActivity.instance2.setMenuMode(where);
        }

        fragmentTransaction = childFragmentManager.beginTransaction();
        // Each switch is added to the back stack, so Back undoes switches one by one.
        fragmentTransaction.addToBackStack(null);

        switch (where) {
            case 0:
                if (idpFragment == null) {
                    idpFragment = new IDPAuthenticationFragment();

                }
                fragmentTransaction.replace(R.id.ll_fragment, idpFragment);
                break;
            case 1:
                if (appFragment == null) {
                    appFragment = new IDPAppAuthenticationFragment();

                }
                fragmentTransaction.replace(R.id.ll_fragment, appFragment);
                break;
            case 2:
                if (networkFragment == null) {
                    networkFragment = new NetWorkAppFragment();
                }

                fragmentTransaction.replace(R.id.ll_fragment, networkFragment);
                break;
            default:
                if (idpFragment == null) {
                    idpFragment = new IDPAuthenticationFragment();

                }
                fragmentTransaction.replace(R.id.ll_fragment, idpFragment);
                break;
        }

        // commitAllowingStateLoss lets a switch triggered by an event go through even after state
        // has been saved, at the cost of that switch being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        Logger2.log("AuthenticationFragment", "size()-->" + childFragmentManager.getFragments().size());
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Subscribe
    public void onEvent(CountHolder countHolder) {
        // Count 13 selects the MFA tab, counts 1 and 14 select the network tab, and other counts
        // change nothing. For example, a count of 14 with the network tab already selected calls
        // switchTab(2) directly.
        int countCurrent = countHolder.getCount();
        switch (countCurrent) {
            case 1:
                selectTab(tabNetwork, 2);
                break;
            case 13:
                selectTab(tabMfa, 1);
                break;
            case 14:
                selectTab(tabNetwork, 2);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public void showMfaAuth() {
        selectTab(tabMfa, 1);
    }

    /**
     * select() on an already selected tab only fires onTabReselected, which is empty, so the
     * switch is done directly in that case.
     */
    private void selectTab(TabLayout.Tab tab, int where) {
        if (tab.isSelected()) {
            switchTab(where);
        } else {
            tab.select();
        }
    }
}
