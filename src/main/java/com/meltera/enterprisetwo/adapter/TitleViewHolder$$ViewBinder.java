/*
 * Fills and clears the single title field of TitleViewHolder. bind finds the view by id in source,
 * casts it to TextView and fails with the field name if it is absent. unbind sets the field back
 * to null.
 */
package com.meltera.enterprisetwo.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class TitleViewHolder$$ViewBinder<T extends TitleViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object source) {
        holder.title_text = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.search_title_text, "field 'title_text'"), R.id.search_title_text, "field 'title_text'"));
    }

    @Override
    public void unbind(T holder) {
        holder.title_text = null;
    }
}
