package com.meltera.enterprisetwo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.meltera.enterprisetwo.R;

/**
 * Description: 信任设备item的viewHolder
 */
class ConfidenceDeviceViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.device_item_tv_name)
    TextView tvName;
    @Bind(R.id.device_item_tv_current)
    TextView tvCurrent;
    @Bind(R.id.device_item_tv_is_main)
    TextView tvMain;
    @Bind(R.id.device_item_tv_lost)
    TextView tvLost;
    /**
     * Holds the row's item view; the four TextView fields are filled by
     * ConfidenceDeviceViewHolder$$ViewBinder.
     */
    protected ConfidenceDeviceViewHolder(View itemView) {
        super(itemView);
    }
}
