/*
 * Shows network OTP entries in a RecyclerView, one row per NetworkAppBean. Binding fills the name
 * and username, falling back to a placeholder string. It then reads the period and algorithm from
 * the bean's QR code URI and generates the current code, with TotpGenerator for SM3 beans or the
 * bean's own OtpProvider for others. The generated code is written back into the bean. Clicks
 * reach NetworkItemActionListener with the bean and current position, and the progress bar is
 * coloured from the bean's progress out of 1500.
 */
package com.meltera.enterprisetwo.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.domain.NetworkAppBean;
import com.meltera.enterprisetwo.otputils.OtpProvider;

import java.util.ArrayList;
import java.util.List;

import unnamed.ErrorReporter;
import unnamed.TotpGenerator;
import unnamed.UriUtils;

public class NetWorkAppsAdapter extends RecyclerView.Adapter<NetWorkAppsAdapter.NetworkAppsHolder> {

    private final Context context;

    private final LayoutInflater inflater;

    /**
     * Returns the held list itself, so callers read and change the adapter's data directly.
     */
    public List<NetworkAppBean> getNetworkApps() {
        return networkApps;
    }

    private List<NetworkAppBean> networkApps = new ArrayList<NetworkAppBean>();

    private NetworkItemActionListener listener;

    private static float unusedScale;

    private Resources resources;

    public NetWorkAppsAdapter(Context context, List<NetworkAppBean> idpApps, NetworkItemActionListener listener) {
        this.context = context;
        // The caller's list is held directly, not copied.
        this.networkApps = idpApps;
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);
        this.resources = this.context.getResources();
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position, so after a removal an id follows the slot, not the bean.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return null == networkApps ? 0 : networkApps.size();
    }

    public class NetworkAppsHolder extends RecyclerView.ViewHolder {

        /**
         * Per-holder drawables let onBindViewHolder detect by identity that the wanted colour is
         * already set and skip the swap.
         */
        ClipDrawable yellowProgress = new ClipDrawable(new ColorDrawable(context.getResources().getColor(R.color.dark_yellow)),
                                                       Gravity.LEFT,
                                                       ClipDrawable.HORIZONTAL);

        ClipDrawable redProgress = new ClipDrawable(new ColorDrawable(context.getResources().getColor(R.color.dark_red)),
                                                    Gravity.LEFT,
                                                    ClipDrawable.HORIZONTAL);

        ClipDrawable footerProgress = new ClipDrawable(new ColorDrawable(context.getResources().getColor(R.color.main_footer_pressed_color)),
                                                       Gravity.LEFT,
                                                       ClipDrawable.HORIZONTAL);

        ClipDrawable greenProgress = new ClipDrawable(new ColorDrawable(context.getResources().getColor(R.color.green)),
                                                      Gravity.LEFT,
                                                      ClipDrawable.HORIZONTAL);

        @Bind(R.id.net_worklist_item)
        public LinearLayout net_worklist_item;
        @Bind(R.id.tv_name)
        public TextView name;
        @Bind(R.id.tv_username)
        public TextView username;
        @Bind(R.id.tv_six_number)
        public TextView sixNumber;
        @Bind(R.id.tv_algorithm)
        public TextView tvAlgorithm;
        @Bind(R.id.main_item_progressbar)
        public ProgressBar progressBar;

        /**
         * Kept per holder so a blink is not restarted while one is still running.
         */
        ObjectAnimator blinkAnimator;

        public NetworkAppsHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Only the removed row is notified. Other rows report their current position when clicked.
     */
    public void removeItem(int position) {
        networkApps.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public NetworkAppsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as IdpAppsAdapter, so that layout has to contain
        // net_worklist_item and tv_algorithm as well.
        View inflate = inflater.inflate(R.layout.layout_main_idp_app_item,
                                        parent,
                                        false);
        NetworkAppsHolder holder = new NetworkAppsHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(final NetworkAppsHolder holder, final int position) {
        final NetworkAppBean bean = networkApps.get(position);

        // A null or empty name shows the no_name string.
        if (TextUtils.isEmpty(bean.getNetworkName())) {
            holder.name.setText(R.string.no_name);
        } else {
            holder.name.setText(bean.getNetworkName());
        }

        // The username falls back to the same no_name string.
        if (TextUtils.isEmpty(bean.getNetworkOtpUsername())) {
            holder.username.setText(R.string.no_name);
        } else {
            holder.username.setText(bean.getNetworkOtpUsername());
        }

        // secrets with digits outside the Base32 alphabet are left unbound
        if (bean.getNetworkSecret().contains("8") || bean.getNetworkSecret().contains("9")) {
            // Returning here also skips the click listeners and the progress bar for this row, so a
            // recycled holder drops the code and listeners of the row it showed before.
            holder.sixNumber.setText("");
            holder.tvAlgorithm.setText("");
            holder.net_worklist_item.setOnClickListener(null);
            holder.net_worklist_item.setOnLongClickListener(null);
            return;
        }
        try {
            // Any failure from parsing through generation goes to the catch below, which clears
            // only the code text and leaves tvAlgorithm and the bean's stored code as they were.
            Uri qrCodeStr = UriUtils.parse(bean.getQrCodeStr());
            String period = qrCodeStr.getQueryParameter("period");
            String hash = qrCodeStr.getQueryParameter("algorithm");
            if (TextUtils.isEmpty(period)) {
                // A missing period defaults to 30 and a missing algorithm to HmacSHA1.
                period = "30";
            }
            if (TextUtils.isEmpty(hash)) {
                hash = "HmacSHA1";
            }

            String otp;
            // Only beans whose algorithm is SM3, in any letter case, pass the URI's hash and
            // period to a generator. For the others, tvAlgorithm still shows the URI's hash.
            if ("SM3".equalsIgnoreCase(bean.getAlgorithm())) {
                // The period is parsed as a float and truncated, so "30.0" gives 30; a non-numeric
                // period throws NumberFormatException and ends up reported.
                otp= new TotpGenerator(hash, Float.valueOf(period).intValue()).generate(bean.getNetworkSecret());
            } else {
                OtpProvider otpProvider = bean.getOtpProvider();
                // The bean's own provider is set to the bean's algorithm on every bind before it
                // generates.
                otpProvider.setAlgorithm(bean.getAlgorithm());
                otp = otpProvider.generateOtp(bean.getNetworkSecret());
            }

            holder.sixNumber.setText(otp);
            holder.tvAlgorithm.setText(hash);
            // Stores the shown code in the bean, so code reading getNetworkApps sees the value
            // last displayed.
            bean.setSixNumber(otp);
        } catch (Exception e) {
            holder.sixNumber.setText("");
            ErrorReporter.report(e);
        }
        holder.net_worklist_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, and a click on a row that is leaving the
                // adapter (NO_POSITION) is dropped.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(bean, pos);
                }
            }
        });
        holder.net_worklist_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemLongClick(bean, pos);
                }
                // Returning false leaves the long press unhandled, so releasing the touch can
                // still fire the click listener.
                return false;
            }
        });

        holder.progressBar.setMax(1500);
        final Drawable progressDrawable = holder.progressBar.getProgressDrawable();
        // Branches are tried in order: 1100 picks yellow, 900 the footer colour and 1300 red. 1225
        // switches to yellow first if needed and only blinks on a later bind once yellow is set.
        // 1000 and 1250 match nothing and keep the current drawable.
        int progress = bean.getProgress();
        if (progress > 1000 && progress < 1250 && progressDrawable != holder.yellowProgress) {
            holder.progressBar.setProgressDrawable(holder.yellowProgress);
        } else if (progress < 1000 && progressDrawable != holder.footerProgress) {
            holder.progressBar.setProgressDrawable(holder.footerProgress);
        } else if (progress > 1220 && progress < 1230) {
            // Starts a blink only when none has run on this holder yet or the previous one has
            // ended.
            if (holder.blinkAnimator == null || !holder.blinkAnimator.isRunning())
                holder.blinkAnimator = animateAlpha(holder.sixNumber);
        } else if (progress > 1250 && progress < 1500 && progressDrawable != holder.redProgress) {
            holder.progressBar.setProgressDrawable(holder.redProgress);
        }
        // Applied after any drawable swap, so the value shows with whichever drawable was chosen.
        holder.progressBar.setProgress(bean.getProgress());
    }


    public ObjectAnimator animateAlpha(View v) {
        // Thirteen keyframes alternate full and 0.1 alpha and end opaque: six dips over 5000 ms,
        // about 417 ms per step.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v,
                                                         "alpha",
                                                         1.0f,
                                                         0.1f,
                                                         1.0f,
                                                         0.1f,
                                                         1.0f,
                                                         0.1f,
                                                         1.0f,
                                                         0.1f,
                                                         1.0f,
                                                         0.1f,
                                                         1.0f,
                                                         0.1f,
                                                         1.0f);
        animator.setDuration(5000);
        animator.start();
        return animator;
    }

    public interface NetworkItemActionListener {
        public void onItemClick(NetworkAppBean bean, int position);

        public void onItemLongClick(NetworkAppBean bean, int position);
    }
}
