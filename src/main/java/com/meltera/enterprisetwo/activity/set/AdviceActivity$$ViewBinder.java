/*
 * Connects `AdviceActivity`'s four annotated fields to the feedback layout: `bind` finds and casts
 * the content box, the submit button, the action bar and the bottom company label, and `unbind`
 * sets each field back to null.
 */
package com.meltera.enterprisetwo.activity.set;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class AdviceActivity$$ViewBinder<T extends AdviceActivity> implements ButterKnife.ViewBinder<T>{

    /**
     * Each lookup is required, so binding fails at once if the inflated layout lacks any of the
     * four ids, instead of leaving a null field.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source){
        target.etContent=(EditText) finder.castView( (View) finder.findRequiredView(source,R.id.feedback_et_content,"field 'etContent'"),R.id.feedback_et_content,"field 'etContent'");
        target.btnSubmit=(Button) finder.castView( (View) finder.findRequiredView(source,R.id.feedback_btn_submit,"field 'btnSubmit'"),R.id.feedback_btn_submit,"field 'btnSubmit'");
        target.mTopBar=(MyNormalActionBar) finder.castView( (View) finder.findRequiredView(source,R.id.my_top_bar,"field 'mTopBar'"),R.id.my_top_bar,"field 'mTopBar'");
        target.tvBottomCompany=(TextView) finder.castView( (View) finder.findRequiredView(source,R.id.tv_bottom_company,"field 'tvBottomCompany'"),R.id.tv_bottom_company,"field 'tvBottomCompany'");
    }

    /**
     * Clearing the fields drops this activity's references to its views once it is unbound.
     */
    @Override
    public void unbind(T target){
        target.etContent=null;
        target.btnSubmit=null;
        target.mTopBar=null;
        target.tvBottomCompany=null;
    }
}
