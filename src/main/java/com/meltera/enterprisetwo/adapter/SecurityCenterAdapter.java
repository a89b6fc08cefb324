/*
 * Lists security methods in a RecyclerView. Each row shows the method title, plus a status text
 * that is visible only when the method is open. Rows whose method is not cancelable use a hint
 * color and have no click handler. Other rows use the normal color and pass the status view and
 * the method to the listener given at construction. The inflater and resources are taken once from
 * the context in the constructor.
 */
package com.meltera.enterprisetwo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.SecurityMethod;

public class SecurityCenterAdapter extends RecyclerView.Adapter<SecurityCenterAdapter.LoginTypeViewHolder> {

    private final Context context;

    /**
     * May be null, in which case taps on cancelable rows do nothing.
     */
    private LoginTypeClickListener listener;

    /**
     * The constructor replaces this with the caller's list, which may be null; getItemCount then
     * reports zero rows.
     */
    private List<SecurityMethod> items = new ArrayList<>();

    private final LayoutInflater inflater;

    private Resources resources;

    public SecurityCenterAdapter(Context context, List<SecurityMethod> items, LoginTypeClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
    }

    @Override
    public LoginTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_list_needless_psw_login, parent, false);
        LoginTypeViewHolder loginTypeViewHolder = new LoginTypeViewHolder(view);
        return loginTypeViewHolder;
    }

    @Override
    public void onBindViewHolder(final LoginTypeViewHolder holder, final int position) {


        holder.tvLoginType.setText(items.get(position).getTitle());
        // Holders are recycled, so visibility is set in both branches. Otherwise a status left
        // visible by an earlier item would show on a closed one.
        if (items.get(position).isOpen()) {
            holder.tvShow.setVisibility(View.VISIBLE);
        } else {
            holder.tvShow.setVisibility(View.GONE);
        }


        if (items.get(position).isOpen()) {
            holder.tvShow.setVisibility(View.VISIBLE);
        } else {
            holder.tvShow.setVisibility(View.GONE);
        }

        // 不能解绑定第三方登录
        if (!items.get(position).isCancelable()) {
            holder.tvLoginType.setTextColor(resources.getColor(R.color.hint_login_type));
            // Clearing the handler matters for the same recycling reason: a holder that earlier
            // showed a cancelable method would otherwise keep its old click action.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.tvLoginType.setTextColor(resources.getColor(R.color.login_type));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // tvShow is passed as the checkBox argument, and the method is fetched by
                        // the position captured when the row was bound.
                        listener.onLoginTypeClick(holder.tvShow, items.get(position));
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface LoginTypeClickListener {

        /**
         * Called only for cancelable methods, with that row's status view and its SecurityMethod.
         */
        void onLoginTypeClick(View checkBox, SecurityMethod securityMethod);
    }

    public class LoginTypeViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.txt_name_item_list_needless_psw_login)
        public TextView tvLoginType;

        @Bind(R.id.txt_show_item_list_needless_psw_login)
        public TextView tvShow;

        public LoginTypeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
