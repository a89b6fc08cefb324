/*
 * Connects the login-type row holder to its views. bind finds the name and status text views by id
 * in source and casts both to TextView. unbind sets both fields to null. If either id is missing
 * from the layout, bind fails with the quoted field name.
 */
package com.meltera.enterprisetwo.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class SecurityCenterAdapter$LoginTypeViewHolder$$ViewBinder<T extends SecurityCenterAdapter.LoginTypeViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object source) {
        holder.tvLoginType = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.txt_name_item_list_needless_psw_login, "field 'tvLoginType'"), R.id.txt_name_item_list_needless_psw_login, "field 'tvLoginType'"));
        holder.tvShow = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.txt_show_item_list_needless_psw_login, "field 'tvShow'"), R.id.txt_show_item_list_needless_psw_login, "field 'tvShow'"));
    }

    @Override
    public void unbind(T holder) {
        holder.tvLoginType = null;
        holder.tvShow = null;
    }
}
