/*
 * Connects `AboutIDPActivity`'s two annotated fields to their views: `bind` looks up each required
 * id in the source and casts it, and `unbind` clears both fields.
 */
package com.meltera.enterprisetwo.activity.set;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class AboutIDPActivity$$ViewBinder<T extends AboutIDPActivity> implements ButterKnife.ViewBinder<T>{

    /**
     * `findRequiredView` fails at bind time when an id is absent from the inflated layout, so each
     * layout must contain both ids.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source){
        target.mTopBar=(MyNormalActionBar) finder.castView( (View) finder.findRequiredView(source,R.id.my_top_bar,"field 'mTopBar'"),R.id.my_top_bar,"field 'mTopBar'");
        target.imgCompanyLogo=(ImageView) finder.castView( (View) finder.findRequiredView(source,R.id.img_company_logo,"field 'imgCompanyLogo'"),R.id.img_company_logo,"field 'imgCompanyLogo'");
    }

    @Override
    public void unbind(T target){
        target.mTopBar=null;
        target.imgCompanyLogo=null;
    }
}
