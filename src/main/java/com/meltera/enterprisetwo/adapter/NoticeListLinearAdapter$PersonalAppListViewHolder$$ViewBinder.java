/*
 * Fills and clears the two text fields of the notice list row holder: bind looks up each view by
 * id in source, casts it to TextView and stores it, and unbind sets both fields back to null so
 * the holder no longer refers to its views.
 */
package com.meltera.enterprisetwo.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class NoticeListLinearAdapter$PersonalAppListViewHolder$$ViewBinder<T extends NoticeListLinearAdapter.PersonalAppListViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object source) {
        // Because the view is required, a layout without this id makes binding fail with an error
        // naming the quoted field.
        holder.tvTitle = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.personal_notice_item_tv_title, "field 'tvTitle'"), R.id.personal_notice_item_tv_title, "field 'tvTitle'"));
        holder.tvTime = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.personal_notice_item_tv_time, "field 'tvTime'"), R.id.personal_notice_item_tv_time, "field 'tvTime'"));
    }

    @Override
    public void unbind(T holder) {
        holder.tvTitle = null;
        holder.tvTime = null;
    }
}
