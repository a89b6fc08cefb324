/*
 * Sets up the add-friend screen: an action bar whose back control hides the keyboard and closes
 * the screen, and a pager of fragments from `InviteViewpagerAdapter` linked to a fixed tab row.
 * `checkUnlockRequired` runs after binding, because it needs the bound pager and tab layout. Any
 * change in the pager's scroll state hides the keyboard.
 */
package com.meltera.enterprisetwo.activity.set;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.adapter.InviteViewpagerAdapter;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import unnamed.DeviceIdUtils;

public class InviteActivity extends BaseActivity {
    @Bind(R.id.tab_title_invite_fragment)
    TabLayout tabTitle;
    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;
    @Bind(R.id.invite_viewpager)
    ViewPager viewPager;
    private InviteViewpagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);

        mTopBar.setCenterStr(getString(R.string.add_friend));
        mTopBar.setLeftRes(R.drawable.ba_back);
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        // The keyboard is hidden before finishing, so it doesn't stay open after
                        // the screen closes.
                        DeviceIdUtils.hideKeyboard(InviteActivity.this);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        checkUnlockRequired();
    }

    private void checkUnlockRequired() {
        // The child fragment manager is not used; fragments go through the activity's support
        // fragment manager.
        pagerAdapter = new InviteViewpagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        //设置tabTitle的分割线
        LinearLayout linearLayout = (LinearLayout) tabTitle.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));

        // This is called after `setAdapter`, so the tabs are built from the adapter's pages.
        tabTitle.setupWithViewPager(viewPager);
        // Fixed mode spreads the tabs across the full width without scrolling.
        tabTitle.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The keyboard is hidden on every scroll-state change, including the start of a
                // swipe, so it is already closed by the time the next page settles.
                DeviceIdUtils.hideKeyboard(InviteActivity.this);
            }
        });
    }

}
