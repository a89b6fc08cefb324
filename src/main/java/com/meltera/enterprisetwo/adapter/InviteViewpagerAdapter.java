/*
 * Two-page fragment pager for invitations: a QR code page, then an email page. Both titles are
 * resolved once from string resources in the constructor.
 */
package com.meltera.enterprisetwo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.fragments.invite.EmailInviteFragment;
import com.meltera.enterprisetwo.fragments.invite.QrcodeInviteFragment;

public class InviteViewpagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private String[] titles;

    public InviteViewpagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // getCount returns this array's length, so the title order has to match the positions
        // handled in getItem.
        titles = new String[]{context.getString(R.string.invite_qrcode), context.getString(R.string.invite_url)};
    }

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
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside the two titles throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
