/*
 * Row holder for a RecyclerView that shows one text view. The constructor binds tvEmpty from the
 * given item view through ButterKnife, so the field is set before the holder is returned.
 */
package com.meltera.enterprisetwo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.search_result_tv_empty)
    public TextView tvEmpty;
    public EmptyViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
