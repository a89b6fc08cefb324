/*
 * Shows a mixed list of IDPApp and BookMarketsList entries, section titles and an empty
 * placeholder in a RecyclerView. getItemViewType picks one of four codes per position,
 * onCreateViewHolder inflates a layout for that code, and onBindViewHolder recomputes the code to
 * choose a binder and then fades in rows not yet shown. Taps on app and book rows reach the
 * OnItemClickListener given at construction, after network and account checks. setItems only swaps
 * the list reference, so the list redraws only when a notify call follows, as setQuery makes.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.adapter.EmptyViewHolder;
import com.meltera.enterprisetwo.adapter.PersonalAppListViewHolder;
import com.meltera.enterprisetwo.adapter.TitleViewHolder;
import com.meltera.enterprisetwo.domain.IDPApp;
import com.meltera.enterprisetwo.net.response.BookMarketsList;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

/**
 * Personal Center Application list
 */
public class PersonalAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One instance shared by all adapters; it gives the row fade-in its decelerating curve.
     */
    protected static final Interpolator interpolator = new DecelerateInterpolator();

    // data set
    private List<Object> items;
    // filter
    private String filterKeyword = null;
    // last animation position
    protected int lastAnimatedPosition = -1;

    private Context context;
    /**
     * Item actives listening
     */
    private OnItemClickListener itemClickListener;
    private String query;

    /* Initialize the instance of me */
    public PersonalAppAdapter(Context context, OnItemClickListener clickListener, String query, boolean isSimpleItem) {
        this.context = context;
        this.itemClickListener = clickListener;
        this.query = query;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // With no items, getItemCount reports one position, and position 0 gets code 3, the empty
        // placeholder.
        if (items == null || items.size() == 0) {
            if (position == 0) return 3;
        } else if (items != null) {
            // Title detection comes first: an item whose toString contains either localized
            // heading gets code 4, even an IDPApp or a BookMarketsList. Otherwise IDPApp maps to 1
            // and BookMarketsList to 2; any other object falls through to 3 and is shown as the
            // empty placeholder.
            if (!items.get(position).toString().contains(context.getString(R.string.no_password_app)) && !items.get(position).toString().contains(context.getString(R.string.book_account))) {
                if (items.get(position) instanceof IDPApp) {
                    return 1;
                } else if (items.get(position) instanceof BookMarketsList) {
                    return 2;
                }
            } else {
                return 4;
            }
        }
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v = null;
        // Codes 1 and 2 share one layout and holder class; bindPersonalAppViewHolder tells them
        // apart by the item's class.
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.personal_app_item, parent, false);
                vh = new PersonalAppListViewHolder(v);
                break;
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.personal_app_item, parent, false);
                vh = new PersonalAppListViewHolder(v);
                break;
            case 3:
                v = LayoutInflater.from(context).inflate(R.layout.search_empty_item, parent, false);
                vh = new EmptyViewHolder(v);
                break;
            case 4:
                v = LayoutInflater.from(context).inflate(R.layout.search_title_item, parent, false);
                vh = new TitleViewHolder(v);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The code is recomputed from the position with the same method RecyclerView used to
        // create the holder, so each cast below matches the holder class made for that code.
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                bindPersonalAppViewHolder((PersonalAppListViewHolder) holder, position);
                break;
            case 2:
                bindPersonalAppViewHolder((PersonalAppListViewHolder) holder, position);
                break;
            case 3:
                bindEmptyViewHolder((EmptyViewHolder) holder);
                break;
            case 4:
                bindTitleViewHolder((TitleViewHolder) holder, position);
                break;
        }
        // Runs after every bind, whatever the row type.
        animateItem(holder, position);
    }

    private void bindTitleViewHolder(TitleViewHolder holder, int position) {
        // Uses the same toString test as getItemViewType; any title row without the
        // no_password_app text is labelled book_account.
        if (items.get(position).toString().contains(context.getString(R.string.no_password_app))) {
            holder.title_text.setText(R.string.no_password_app);
        } else {
            holder.title_text.setText(R.string.book_account);
        }
    }

    @Override
    public int getItemCount() {
        // Returning 1 for a null or empty list keeps a single row for the empty placeholder.
        if (items == null || items.size() == 0) {
            return 1;
        } else {
            return items.size();
        }
    }

    /**
     * Bind data
     *
     * @param holder   {@link RecyclerView.ViewHolder} sub category
     * @param position Current location
     */
    private void bindPersonalAppViewHolder(final PersonalAppListViewHolder holder, final int position) {
        // The new badge shows while less than 2592000000 ms have passed since authorizedTime,
        // which is 30 days of 24 × 3600 × 1000 ms. Example: an app authorized 31 days ago is
        // 2678400000 ms old, so its badge is hidden.
        Object object = items.get(position);
        if (object instanceof IDPApp) {
            /* IDPApp data distribution */
            final IDPApp app = (IDPApp) object;
            /* One month update */
            if (new Date().getTime() - app.authorizedTime > 2592000000L) {
                holder.imgNewApp.setVisibility(View.INVISIBLE);
            } else {
                holder.imgNewApp.setVisibility(View.VISIBLE);
            }
            // Only app rows can show the native badge; book rows always hide it.
            if (app.nativeApp) {
                holder.imgNativeApp.setVisibility(View.VISIBLE);
            } else {
                holder.imgNativeApp.setVisibility(View.INVISIBLE);
            }
            // App rows always use the account-existed colour; only book rows switch colour.
            holder.tvName.setTextColor(context.getResources().getColor(R.color.tv_name_account_existed));
            /* A title */
            holder.tvName.setText(app.name);
            /* Platform */
            if (app.supportDeviceTypes.length > 0)
                holder.tvPlatform.setText(app.supportDeviceTypes[0]);
            else
                holder.tvPlatform.setText("");
            /* Load pictures */
            Picasso.with(context).load(app.logoUrl).placeholder(R.drawable.website).resize(180, 180).centerCrop().into(holder.ivIcon);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The network check comes before the listener null check, so an offline tap
                    // shows the toast even when no listener is set.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        /* Trigger the current triggered item */
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(view, app, position);
                        }
                    } else {
                        ToastUtil2.showToastRes(context, R.string.no_net);
                    }
                }
            });
        } else {
            /* The book distribution */
            final BookMarketsList bookMarket = (BookMarketsList) object;
            // The same 30-day rule, measured from getFormatSeconds.
            if (new Date().getTime() - bookMarket.getFormatSeconds() > 2592000000L) {
                holder.imgNewApp.setVisibility(View.INVISIBLE);
            } else {
                holder.imgNewApp.setVisibility(View.VISIBLE);
            }
            holder.imgNativeApp.setVisibility(View.INVISIBLE);
            /* The title color */
            if (!bookMarket.isAccountExisted()) {
                holder.tvName.setTextColor(context.getResources().getColor(R.color.tv_name_no_account_existed));
            } else {
                holder.tvName.setTextColor(context.getResources().getColor(R.color.tv_name_account_existed));
            }
            /* A title */
            holder.tvName.setText(bookMarket.getNickName());
            /* Link */
            if (!TextUtils.isEmpty(bookMarket.getLinkUrl()))
                holder.tvPlatform.setText(bookMarket.getLinkUrl() + "");
            else
                holder.tvPlatform.setText("");

            /* Load pictures */
            Picasso.with(context).load(bookMarket.getLogoUrl()).placeholder(R.drawable.website).resize(180, 180).centerCrop().into(holder.ivIcon);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A book without an account shows a toast naming it and never reaches the
                    // listener. With an account, the listener must be set before the network is
                    // checked, so with no listener the tap does nothing.
                    if (bookMarket.isAccountExisted()) {
                        if (itemClickListener != null) {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                itemClickListener.onItemClick(view, bookMarket, position);
                            } else {
                                ToastUtil2.showToastRes(context, R.string.no_net);
                            }
                        }
                    } else {
                        /* The account for this book does not exist */
                        ToastUtil2.showToast(context, String.format(context.getString(R.string.app_no_account), bookMarket.getNickName()));
                    }
                }
            });
        }
    }

    /**
     * Bind data Empty EmptyViewHolder
     *
     * @param holder {@link RecyclerView.ViewHolder} sub category
     */
    private void bindEmptyViewHolder(final EmptyViewHolder holder) {
        // Placeholder rows always show the search_empty text.
        holder.tvEmpty.setText(context.getString(R.string.search_empty));
    }

    /**
     * Show animation
     *
     * @param viewHolder {@link RecyclerView.ViewHolder} sub category
     * @param position   Current location
     */
    private void animateItem(RecyclerView.ViewHolder viewHolder, int position) {
        // Only positions beyond the highest one already animated fade in, so rows rebound while
        // scrolling back appear at once. Example: after positions 0 to 5 have animated, rebinding
        // 3 changes nothing, while binding 6 fades it in over 300 ms.
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            viewHolder.itemView.setAlpha(0.f);
            viewHolder.itemView.animate()
                    .alpha(1.f)
                    .setDuration(300)
                    .setInterpolator(interpolator)
                    .start();
        }
    }

    /**
     * Item triggers the callback
     */
    public interface OnItemClickListener {
        /**
         * @param view Current triggered view
         * @param data Current data
         * @param position The index of the current triggered view
         */
        void onItemClick(View view, Object data, int position);
    }

    /**
     * Resets the animation position, stores the query and refreshes the list.
     */
    public void setQuery(String query) {
        // Resetting to -1 before notifyDataSetChanged lets every row fade in again as it is
        // rebound.
        lastAnimatedPosition = -1;
        this.query = query;
        notifyDataSetChanged();
    }
}
