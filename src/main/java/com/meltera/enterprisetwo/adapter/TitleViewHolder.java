/*
 * Holds the title text view of a search title row; the constructor has ButterKnife fill title_text
 * from itemView by its @Bind id.
 */
package com.meltera.enterprisetwo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.search_title_text)
    public TextView title_text;

    public TitleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

}
