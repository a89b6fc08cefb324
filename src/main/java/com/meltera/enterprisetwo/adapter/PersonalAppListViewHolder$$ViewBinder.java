/*
 * Binds the five views of the app-list row holder. bind finds each view by id in source, casts it
 * to ImageView or TextView to match the field, and assigns it. unbind sets all five fields back to
 * null. A layout missing any of the ids fails at bind time with an error naming the field.
 */
package com.meltera.enterprisetwo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class PersonalAppListViewHolder$$ViewBinder<T extends PersonalAppListViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object source) {
        // The id and field name go to castView too, so a view of the wrong type is reported with
        // both.
        holder.ivIcon = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.personal_app_item_iv_icon, "field 'ivIcon'"), R.id.personal_app_item_iv_icon, "field 'ivIcon'"));
        holder.tvName = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.personal_app_item_tv_name, "field 'tvName'"), R.id.personal_app_item_tv_name, "field 'tvName'"));
        holder.imgNewApp = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.img_new_app, "field 'imgNewApp'"), R.id.img_new_app, "field 'imgNewApp'"));
        holder.imgNativeApp = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.img_native_app, "field 'imgNativeApp'"), R.id.img_native_app, "field 'imgNativeApp'"));
        holder.tvPlatform = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.personal_app_item_tv_platform, "field 'tvPlatform'"), R.id.personal_app_item_tv_platform, "field 'tvPlatform'"));
    }

    @Override
    public void unbind(T holder) {
        holder.ivIcon = null;
        holder.tvName = null;
        holder.imgNewApp = null;
        holder.imgNativeApp = null;
        holder.tvPlatform = null;
    }
}
