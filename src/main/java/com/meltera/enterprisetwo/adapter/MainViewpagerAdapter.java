/*
 * Fragment pager with the same two invite pages as InviteViewpagerAdapter, a QR code page and an
 * email page. While titles is null it reports two pages and a null title for each.
 */
package com.meltera.enterprisetwo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.meltera.enterprisetwo.fragments.invite.EmailInviteFragment;
import com.meltera.enterprisetwo.fragments.invite.QrcodeInviteFragment;

public class MainViewpagerAdapter extends FragmentPagerAdapter {

    private String[] titles;

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new QrcodeInviteFragment();
            case 1:
                return new EmailInviteFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return titles != null ? titles.length : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null ? titles[position] : null;
    }

    protected MainViewpagerAdapter() {
        // Passes a null FragmentManager to FragmentPagerAdapter. The constructor is protected, so
        // it is reached only from subclasses or this package.
        super(null);
    }
}
