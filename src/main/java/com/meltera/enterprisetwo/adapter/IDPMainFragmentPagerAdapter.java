/*
 * Supplies a fixed three-page fragment pager: a company apps page, an authentication page and a
 * settings page, in that order. Page titles are resolved from string resources on each request
 * through the Context kept since construction, so that Context has to stay usable while the pager
 * asks for titles.
 */
package com.meltera.enterprisetwo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.fragments.AuthenticationFragment;
import com.meltera.enterprisetwo.fragments.IDPCompanyFragmentTwo;
import com.meltera.enterprisetwo.fragments.SettingFragment;

public class IDPMainFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Used only to look up title strings in getPageTitle.
     */
    private Context context;


    public IDPMainFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 builds a fresh fragment, and 1 and 2 come from newInstance. Any other
        // position yields null.
        switch (position) {
            case 0:
                return new IDPCompanyFragmentTwo();
            case 1:
                return AuthenticationFragment.newInstance();
            case 2:
                return SettingFragment.newInstance();
        }
        return null;
    }

    @Override
    public int getCount() {
        // Fixed at three to match the positions handled in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.company_apps);
            case 1:
                return context.getString(R.string.personal_apps);
            case 2:
                // Page 2 uses the same personal_apps title as page 1.
                return context.getString(R.string.personal_apps);
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Delegates unchanged to FragmentPagerAdapter, which detaches the fragment rather than
        // removing it, so its state is kept for when the page returns.
        super.destroyItem(container, position, object);
    }
}
