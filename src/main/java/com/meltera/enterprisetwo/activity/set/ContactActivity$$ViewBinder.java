/*
 * Connects `ContactActivity`'s six annotated fields to the contact layout. `bind` finds each
 * required id in the source and casts it to the field's type: the background image, the action
 * bar, the short and full company names, the logo and the phone label. `unbind` clears the same
 * six fields.
 */
package com.meltera.enterprisetwo.activity.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class ContactActivity$$ViewBinder<T extends ContactActivity> implements ButterKnife.ViewBinder<T>{

    /**
     * Every lookup is required, so the layout must contain all six ids or binding fails.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source){
        target.ivContact=(ImageView) finder.castView( (View) finder.findRequiredView(source,R.id.iv_fragment_contact,"field 'ivContact'"),R.id.iv_fragment_contact,"field 'ivContact'");
        target.mTopBar=(MyNormalActionBar) finder.castView( (View) finder.findRequiredView(source,R.id.my_top_bar,"field 'mTopBar'"),R.id.my_top_bar,"field 'mTopBar'");
        target.tvCompanyName=(TextView) finder.castView( (View) finder.findRequiredView(source,R.id.tv_company_name,"field 'tvCompanyName'"),R.id.tv_company_name,"field 'tvCompanyName'");
        target.tvCompanyLongName=(TextView) finder.castView( (View) finder.findRequiredView(source,R.id.tv_company_long_name,"field 'tvCompanyLongName'"),R.id.tv_company_long_name,"field 'tvCompanyLongName'");
        target.imgCompanyLogo=(ImageView) finder.castView( (View) finder.findRequiredView(source,R.id.img_company_logo,"field 'imgCompanyLogo'"),R.id.img_company_logo,"field 'imgCompanyLogo'");
        target.tvCompanyPhone=(TextView) finder.castView( (View) finder.findRequiredView(source,R.id.tv_company_phone,"field 'tvCompanyPhone'"),R.id.tv_company_phone,"field 'tvCompanyPhone'");
    }

    /**
     * Setting the fields to null releases the view references held by the target after unbinding.
     */
    @Override
    public void unbind(T target){
        target.ivContact=null;
        target.mTopBar=null;
        target.tvCompanyName=null;
        target.tvCompanyLongName=null;
        target.imgCompanyLogo=null;
        target.tvCompanyPhone=null;
    }
}
