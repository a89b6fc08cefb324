/*
 * Shows notices as vertical RecyclerView rows, each with a title and a relative publish time.
 * Tapping a row opens TrendActivity for that notice. The list given to the constructor is kept as
 * passed, so every count and every row read index that same list by position.
 */
package com.meltera.enterprisetwo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.main.TrendActivity;
import com.meltera.enterprisetwo.domain.IDPnotice;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateLabelFormatter;

/**
 * 资讯竖着显示的 adapter
 *
 */
public class NoticeListLinearAdapter extends RecyclerView.Adapter<NoticeListLinearAdapter.PersonalAppListViewHolder> {

    /**
     * The constructor replaces this empty list with its argument, so a null argument makes
     * getItemCount throw.
     */
    private List<IDPnotice> notices = new ArrayList<>();

    private boolean compact;

    /**
     * Used to inflate rows and cast to Activity when a row is tapped, so it has to be an Activity.
     */
    private Context context;

    public NoticeListLinearAdapter(List<IDPnotice> notices, Context context, boolean compact) {

        this.notices = notices;

        this.context = context;

        this.compact = compact;

    }

    @Override
    public PersonalAppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.personal_notice_item , parent , false);

        return new PersonalAppListViewHolder(view);

    }
    @Override
    public void onBindViewHolder(PersonalAppListViewHolder holder, final int position) {

        holder.tvTitle.setText(notices.get(position).title);
        // Concatenation turns createTime into text, whatever its type, before the relative-date
        // formatter sees it.
        holder.tvTime.setText(DateLabelFormatter.formatRelativeDate(notices.get(position).createTime + ""));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The notice is read again at click time, using the position captured when the row
                // was bound.
                TrendActivity.start((Activity) context , notices.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    class PersonalAppListViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.personal_notice_item_tv_title)
        TextView tvTitle;

        //发布时间
        @Bind(R.id.personal_notice_item_tv_time)
        TextView tvTime;


        public PersonalAppListViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills tvTitle and tvTime from itemView through the matching view binder.
            ButterKnife.bind(this , itemView);
        }
    }
}
