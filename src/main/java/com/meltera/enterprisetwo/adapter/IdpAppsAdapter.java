/*
 * Lists IDP app entries in a RecyclerView, one row per AddIdpAppBean. Binding shows the name and
 * username, generates the current one-time code from the bean's secret with the shared
 * OtpProvider, and colours a progress bar from the bean's progress value out of 1500. Click and
 * long-click go to the ItemActionListener with the holder's current adapter position. Rows are
 * redrawn only when the owner notifies the adapter, so progress changes on the beans appear on the
 * next rebind.
 */
package com.meltera.enterprisetwo.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.domain.AddIdpAppBean;
import com.meltera.enterprisetwo.otputils.OtpProvider;
import com.meltera.enterprisetwo.otputils.OtpSourceException;

import java.util.ArrayList;
import java.util.List;

import unnamed.ErrorReporter;

public class IdpAppsAdapter extends RecyclerView.Adapter<IdpAppsAdapter.IdpAppsHolder> {

    private final Context context;

    private final LayoutInflater inflater;

    private List<AddIdpAppBean> apps = new ArrayList<AddIdpAppBean>();

    private ItemActionListener listener;

    private static float unusedScale;

    private Resources resources;

    private OtpProvider otpProvider;

    public IdpAppsAdapter(Context context, List<AddIdpAppBean> apps, ItemActionListener listener, OtpProvider otpProvider) {
        this.context = context;
        // The list is shared with the caller, not copied, and removeItem changes it in place.
        this.apps = apps;
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);
        this.resources = this.context.getResources();
        this.otpProvider = otpProvider;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return null == apps ? 0 : apps.size();
    }

    public class IdpAppsHolder extends RecyclerView.ViewHolder {

        /**
         * Each holder owns its own drawables, so onBindViewHolder can compare the bar's current
         * drawable with them by identity and skip swapping in one that is already set.
         */
        ClipDrawable yellowProgress = new ClipDrawable(new ColorDrawable(context.getResources().getColor(R.color.dark_yellow)), Gravity.LEFT, ClipDrawable.HORIZONTAL);

        ClipDrawable redProgress = new ClipDrawable(new ColorDrawable(context.getResources().getColor(R.color.dark_red)), Gravity.LEFT, ClipDrawable.HORIZONTAL);

        ClipDrawable footerProgress = new ClipDrawable(new ColorDrawable(context.getResources().getColor(R.color.main_footer_pressed_color)), Gravity.LEFT, ClipDrawable.HORIZONTAL);

        ClipDrawable greenProgress = new ClipDrawable(new ColorDrawable(context.getResources().getColor(R.color.green)), Gravity.LEFT, ClipDrawable.HORIZONTAL);

        @Bind(R.id.tv_name)
        public TextView name;
        @Bind(R.id.tv_username)
        public TextView username;
        @Bind(R.id.tv_six_number)
        public TextView sixNumber;
        @Bind(R.id.main_item_progressbar)
        public ProgressBar progressBar;

        /**
         * Kept per holder so a new blink is not started while the previous one is still running.
         */
        ObjectAnimator blinkAnimator;

        public IdpAppsHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Removes the item and animates only that row. Rows below report their current position when
     * clicked.
     */
    public void removeItem(int position) {
        // An index outside the list throws IndexOutOfBoundsException here, before any notification
        // is sent.
        apps.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public IdpAppsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView attaches the row itself while the
        // layout params still come from parent.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_main_idp_app_item, parent, false);
        IdpAppsHolder holder = new IdpAppsHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final IdpAppsHolder holder, final int position) {
        final AddIdpAppBean aai = apps.get(position);
        holder.name.setText(aai.getName());
        holder.username.setText(aai.getUsername());
        // If code generation fails, the error is reported and the code text is cleared.
        try {
            String otp = otpProvider.generateOtp(aai.getOtpSecret());
            holder.sixNumber.setText(otp);
        } catch (OtpSourceException oe) {
            holder.sixNumber.setText("");
            ErrorReporter.report(oe);
        } catch (Exception e) {
            holder.sixNumber.setText("");
            ErrorReporter.report(e);
        }
        holder.progressBar.setMax(1500);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time. NO_POSITION means the row is leaving the
                // adapter, and then the click is dropped.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(holder, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemLongClick(holder, pos);
                }
                // Returning false leaves the long press unhandled, so releasing the touch can
                // still fire the click listener.
                return false;
            }
        });
        holder.progressBar.setMax(1500);
        Drawable progressDrawable = holder.progressBar.getProgressDrawable();
        // Branches are tried in order. 1100 picks yellow, 900 the footer colour and 1300 red. 1225
        // first switches to yellow if the bar is not yellow yet, and only a later bind with yellow
        // already set reaches the blink branch. Exactly 1000 or 1250 matches no branch and keeps
        // the current drawable.
        int progress = aai.getProgress();
        if (progress > 1000 && progress < 1250 && progressDrawable != holder.yellowProgress) {
            holder.progressBar.setProgressDrawable(holder.yellowProgress);
        } else if (progress < 1000 && progressDrawable != holder.footerProgress) {
            holder.progressBar.setProgressDrawable(holder.footerProgress);
        } else if (progress > 1220 && progress < 1230) {
            if (holder.blinkAnimator == null || !holder.blinkAnimator.isRunning())
                holder.blinkAnimator = animateAlpha(holder.sixNumber);
        } else if (progress > 1250 && progress < 1500 && progressDrawable != holder.redProgress) {
            holder.progressBar.setProgressDrawable(holder.redProgress);
        }
        // Set after any drawable swap, so the bar shows this value with whichever drawable was
        // chosen.
        holder.progressBar.setProgress(aai.getProgress());
    }

    public ObjectAnimator animateAlpha(View v) {
        // Thirteen keyframes alternate full and 0.1 alpha and end fully opaque, giving six dips
        // over 5000 ms, about 417 ms per fade step.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.1f, 1.0f, 0.1f, 1.0f, 0.1f, 1.0f, 0.1f, 1.0f, 0.1f, 1.0f, 0.1f, 1.0f);
        animator.setDuration(5000);
        animator.start();
        return animator;
    }

    /**
     * Both callbacks receive the row's current adapter position.
     */
    public interface ItemActionListener {
        public void onItemClick(IdpAppsHolder holder, int position);

        public void onItemLongClick(IdpAppsHolder holder, int position);
    }
}
