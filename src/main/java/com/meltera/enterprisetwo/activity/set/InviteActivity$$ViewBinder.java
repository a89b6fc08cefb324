/*
 * Connects `InviteActivity`'s three annotated fields to views in the invite layout: the tab strip,
 * the action bar and the pager. `bind` finds each required id and casts it to the field's type,
 * and `unbind` sets all three fields back to null.
 */
package com.meltera.enterprisetwo.activity.set;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class InviteActivity$$ViewBinder<T extends InviteActivity> implements ButterKnife.ViewBinder<T>{

    /**
     * Binding fails if any of the three ids is missing from the layout.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source){
        target.tabTitle=(TabLayout) finder.castView( (View) finder.findRequiredView(source,R.id.tab_title_invite_fragment,"field 'tabTitle'"),R.id.tab_title_invite_fragment,"field 'tabTitle'");
        target.mTopBar=(MyNormalActionBar) finder.castView( (View) finder.findRequiredView(source,R.id.my_top_bar,"field 'mTopBar'"),R.id.my_top_bar,"field 'mTopBar'");
        target.viewPager=(ViewPager) finder.castView( (View) finder.findRequiredView(source,R.id.invite_viewpager,"field 'viewPager'"),R.id.invite_viewpager,"field 'viewPager'");
    }

    @Override
    public void unbind(T target){
        target.tabTitle=null;
        target.mTopBar=null;
        target.viewPager=null;
    }
}
