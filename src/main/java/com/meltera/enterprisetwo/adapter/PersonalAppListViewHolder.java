/*
 * Holds the icon, name, new-app badge, native-app badge and platform label of an app-list row. The
 * constructor has ButterKnife fill the five public fields from itemView by their @Bind ids, so
 * adapters can set them directly.
 */
package com.meltera.enterprisetwo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

/**
 * 全部应用显示 holder
 *
 */


public class PersonalAppListViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.personal_app_item_iv_icon)
    public ImageView ivIcon;

    @Bind(R.id.personal_app_item_tv_name)
    public TextView  tvName;

    @Bind(R.id.img_new_app)
    public ImageView imgNewApp;

    @Bind(R.id.img_native_app)
    public ImageView imgNativeApp;

    @Bind(R.id.personal_app_item_tv_platform)
    public TextView  tvPlatform;


    public PersonalAppListViewHolder(View itemView) {

        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
