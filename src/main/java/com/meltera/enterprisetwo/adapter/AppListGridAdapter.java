/*
 * Feeds a RecyclerView with either IDPApp entries or BookMarketsList bookmarks, as chosen by
 * isAppList, with an optional headerView row at position 0 reported as view type -2.
 * onAttachedToRecyclerView sets listType from the layout manager. onCreateViewHolder and
 * onBindViewHolder then use it to pick grid holders (CompanyAppListViewHolder, company_app_item)
 * or list holders (PersonalAppListViewHolder, personal_app_item). Each bind maps the holder to a
 * list index with getDataPosition, then sets the badges, the name and a Picasso-loaded icon. It
 * also attaches click and long-click handlers that check the network and forward to
 * AppClickListener in grid mode or AccountAppClickListener in list mode.
 */
package com.meltera.enterprisetwo.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.domain.IDPApp;
import com.meltera.enterprisetwo.net.response.BookMarketsList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.Logger2;
import unnamed.NetworkUtils;
import unnamed.ToastUtil2;
import unnamed.VpnProxyUtils;

/**
 * Description: 自有App和第三方App列表Adapter
 */
public class AppListGridAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate rows, read colors and strings, load icons through Picasso, check the network
     * and show toasts.
     */
    private Context context;

    /**
     * Receives grid-mode clicks; may be null, and every grid handler tests it before calling.
     */
    private AppClickListener appClickListener;

    /**
     * Receives list-mode clicks; may be null, and every list handler tests it before calling.
     */
    private AccountAppClickListener accountAppClickListener;

    private boolean shareEnabled;

    // 0: 网格布局, 1: 列表布局
    private int listType = 0;

    protected int selectedPosition = -1;

    /**
     * Chooses which list getItemCount() and both bind methods read. Each setter flips it and clears the other
     * list.
     */
    private boolean isAppList = true;

    private List<IDPApp> appList = new ArrayList<>();

    private ArrayList<BookMarketsList> bookMarkList = new ArrayList<>();

    public AppListGridAdapter(Context context, AppClickListener appClickListener,
                              AccountAppClickListener accountAppClickListener, boolean shareEnabled) {
        this.context = context;
        this.appClickListener = appClickListener;
        this.accountAppClickListener = accountAppClickListener;
        this.shareEnabled = shareEnabled;
    }

    /**
     * The list held before is emptied in place before the swap, so callers must not keep using it,
     * and passing that same list again leaves the adapter empty. apps must not be null, since getItemCount()
     * calls size() on it.
     */
    public void setAppList(List<IDPApp> apps) {
        isAppList = true;
        if (!bookMarkList.isEmpty()) {
            bookMarkList.clear();
        }
        this.appList.clear();
        this.appList = apps;
    }

    /**
     * Same swap rules as setAppList, with the roles of the two lists exchanged. Neither setter
     * notifies the adapter, so the caller must call a notify method afterwards for the
     * RecyclerView to redraw.
     */
    public void setBookMarkList(ArrayList<BookMarketsList> bookMarks){
        isAppList = false;
        if (!appList.isEmpty()) {
            appList.clear();
        }
        bookMarkList.clear();
        this.bookMarkList = bookMarks;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Logger2.log("AppListGridAdapter","onAttachedToRecyclerView000isApp"+isAppList);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so this test has to come first; if the
        // tests were reversed, grids would get listType 1. A StaggeredGridLayoutManager, or no
        // layout manager at all, matches neither test and leaves listType at its last value, which
        // is 0 by default and gives grid holders.
        if(layoutManager instanceof GridLayoutManager) {
            listType = 0;
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Without this lookup every position would take one span, so a header would sit in a
            // single cell instead of across the row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The -2 header row gets gridLayoutManager.getSpanCount(), and every other position gets
                    // 1.
                    return AppListGridAdapter.this.getItemViewType(position) == -2 ?gridLayoutManager.getSpanCount() : 1;
                }
            });
        }else if(layoutManager instanceof LinearLayoutManager) {
            listType = 1;
        }
    }
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        //处理当LayouManager是StaggeredGrid布局
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            // This applies only to the holder whose getLayoutPosition() is 0, and only under
            // StaggeredGridLayoutManager.
            if(holder.getLayoutPosition() == 0) {
                // The row at layout position 0 is spread over all columns whether or not a header
                // exists; without a header it is the first data row.
                StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                sglp.setFullSpan(true);
            }
        }
    }
    @Override
    public int getItemViewType(int position) {
        // RecyclerView.Adapter's default view type is 0, so without a header every row reports 0,
        // and only position 0 with a header reports -2. The span lookup and both bind methods rely
        // on this value.
        if(headerView == null)
            return super.getItemViewType(position);
        // -2 为头部视图类型
        if(position == 0)
            return -2;
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger2.log("AppListGridAdapter","LIST_OR_GRID="+listType);
        if (listType == 1) {
            // In list mode the header still gets a CompanyAppListViewHolder;
            // bindPersonalViewHolder then skips it through its instanceof test.
            if (headerView != null && viewType == -2)
                return new CompanyAppListViewHolder(headerView);

            View view = LayoutInflater.from(context).inflate(R.layout.personal_app_item, parent, false);
            return new PersonalAppListViewHolder(view);

        } else if (listType == 0) {
            if (headerView != null && viewType == -2)
                return new CompanyAppListViewHolder(headerView);

            View view = LayoutInflater.from(context).inflate(R.layout.company_app_item, parent, false);
            return new CompanyAppListViewHolder(view);
        }
        return null;
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any listType other than 1 binds as grid, matching onCreateViewHolder, which builds grid
        // holders for 0.
        if (listType == 1) {
            bindPersonalViewHolder(viewHolder, position);
        } else {
            bindCompanyViewHolder(viewHolder, position);
        }
    }

    /**
     * Description: 列表模式下绑定item数据及点击事件
     */
    private void bindPersonalViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PersonalAppListViewHolder) {
            final PersonalAppListViewHolder holder = (PersonalAppListViewHolder) viewHolder;
            // Header rows are skipped before getDataPosition, which would give -1 for them (layout
            // position 0 minus 1).
            if(getItemViewType(position) == -2)
                return;
            // The list index comes from the holder's layout position, not from the position
            // argument. The argument is what the click handlers pass on, so listeners receive
            // adapter positions that count the header row.
            int dataPosition = getDataPosition(holder);

            if (isAppList) {
                final IDPApp app = appList.get(dataPosition);
                //最近30天有创建的
                Date dateNow = new Date();
                // The limit is 30*24*60*60*1000L = 2,592,000,000 ms, computed as a long because of
                // the L; the same product in int would overflow past 2,147,483,647. A difference
                // of 2,678,400,000 (31 days in ms) exceeds the limit and hides the badge, while a
                // newer time, or a future time giving a negative difference, shows it.
                long day = dateNow.getTime() - app.authorizedTime;
                if (day > 30 * 24 * 60 * 60 * 1000L) {
                    holder.imgNewApp.setVisibility(View.GONE);
                } else {
                    holder.imgNewApp.setVisibility(View.VISIBLE);
                }

                // Each badge gets its visibility set in both branches because holders are recycled
                // and would otherwise keep the previous row's state. In list mode a non-native row
                // uses INVISIBLE, so the badge's space stays reserved, while grid mode uses GONE.
                if (app.nativeApp ||
                        app.oidcNativeApp) {
                    holder.imgNativeApp.setVisibility(View.VISIBLE);
                } else {
                    holder.imgNativeApp.setVisibility(View.INVISIBLE);
                }

                // App entries always use the account-existed color; only bookmarks can get the
                // no-account color.
                holder.tvName.setTextColor(context.getResources().getColor(R.color.tv_name_account_existed));
                holder.tvName.setText(app.name);

                // Only the first supported device type is shown; an empty array clears the text so
                // a recycled row shows no stale platform.
                if (app.supportDeviceTypes.length > 0)
                    holder.tvPlatform.setText(app.supportDeviceTypes[0]);
                else
                    holder.tvPlatform.setText("");

                // The logo URL goes through VpnProxyUtils.rewriteUrlIfProxied before Picasso loads
                // it, and the website drawable shows until the load finishes. The image is resized
                // to 180 by 180 pixels and center-cropped, the same way in all four bind branches.
                Picasso.with(context).load(VpnProxyUtils.rewriteUrlIfProxied(context, app.logoUrl)).placeholder(R.drawable.website)
                        .resize(180, 180)
                        .centerCrop().into(holder.ivIcon);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here the network is tested before the listener, so an offline tap shows
                        // the no_net toast even when no listener is set; the bookmark handlers
                        // test the listener first.
                        if (NetworkUtils.isNetworkConnected(context)) {
                            if (accountAppClickListener != null) {
                                accountAppClickListener.onAccountAppClick(v, app, position);
                            }
                        } else {
                            ToastUtil2.showToastRes(context, R.string.no_net);
                        }
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (NetworkUtils.isNetworkConnected(context)) {
                            if (accountAppClickListener != null) {
                                return accountAppClickListener.onAccountAppLongClick(v, app, position);
                            }
                        } else {
                            ToastUtil2.showToastRes(context, R.string.no_net);
                        }
                        // Returning false leaves the long press unconsumed, which happens when the
                        // listener is missing or the device is offline.
                        return false;
                    }
                });
            }else{
                final BookMarketsList bookMark = bookMarkList.get(dataPosition);
                //最近30天有创建的
                Date dateNow = new Date();
                long day = dateNow.getTime() - bookMark.getFormatSeconds();
                if (day > 30 * 24 * 60 * 60 * 1000L) {
                    holder.imgNewApp.setVisibility(View.GONE);
                } else {
                    holder.imgNewApp.setVisibility(View.VISIBLE);
                }

                holder.imgNativeApp.setVisibility(View.INVISIBLE);
                // Bookmarks without an account get the no-account name color, and a tap on them
                // only shows the app_no_account toast.
                if(!bookMark.isAccountExisted()){
                    holder.tvName.setTextColor(context.getResources().getColor(R.color.tv_name_no_account_existed));
                }else{
                    holder.tvName.setTextColor(context.getResources().getColor(R.color.tv_name_account_existed));
                }

                holder.tvName.setText(bookMark.getNickName());
                // A null or empty link URL clears the platform text, since TextUtils.isEmpty
                // treats both alike.
                if (!TextUtils.isEmpty(bookMark.getLinkUrl()))
                    holder.tvPlatform.setText(bookMark.getLinkUrl()+"");
                else
                    holder.tvPlatform.setText("");

                Picasso.with(context).load(VpnProxyUtils.rewriteUrlIfProxied(context,bookMark.getLogoUrl())).placeholder(R.drawable.website)
                        .resize(180, 180)
                        .centerCrop().into(holder.ivIcon);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The account test comes first: a bookmark without an account shows
                        // app_no_account with its nick name formatted in, whether or not a
                        // listener is set or the network is up.
                        if (bookMark.isAccountExisted()) {
                            if (accountAppClickListener != null) {
                                if (NetworkUtils.isNetworkConnected(context)) {
                                    accountAppClickListener.onAccountAppClick(v, bookMark, position);
                                } else {
                                    ToastUtil2.showToastRes(context, R.string.no_net);
                                }
                            }
                        }else{
                            ToastUtil2.showToast(context,String.format(context.getString(R.string.app_no_account),bookMark.getNickName()));
                        }
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Unlike the tap, a long press does not test isAccountExisted, so
                        // bookmarks without an account still reach the listener.
                        if (accountAppClickListener != null) {
                            if (NetworkUtils.isNetworkConnected(context)) {
                                return accountAppClickListener.onAccountAppLongClick(v, bookMark, position);
                            } else {
                                ToastUtil2.showToastRes(context, R.string.no_net);
                            }
                        }
                        return false;
                    }
                });
            }

        }
    }

    /**
     * Description: 网格模式下绑定item数据及点击事件
     */
    private void bindCompanyViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof CompanyAppListViewHolder) {
            final CompanyAppListViewHolder holder = (CompanyAppListViewHolder) viewHolder;
            // As in list mode, the header returns here before getDataPosition could give -1.
            if(getItemViewType(position) == -2)
                return;
            int  dataPosition = getDataPosition(holder);

            if (isAppList) {
                final IDPApp app = appList.get(dataPosition);
                //最近30天有创建的
                Date dateNow = new Date();
                long day = dateNow.getTime() - app.authorizedTime;
                if (day > 30 * 24 * 60 * 60 * 1000L) {
                    holder.ivNewApp.setVisibility(View.GONE);
                } else {
                    holder.ivNewApp.setVisibility(View.VISIBLE);
                }

                if (app.nativeApp ||
                        app.oidcNativeApp) {
                    holder.imgNativeApp.setVisibility(View.VISIBLE);
                } else {
                    holder.imgNativeApp.setVisibility(View.GONE);
                }

                // App entries never show the share icon; the explicit GONE clears it on a holder
                // that last showed a shared bookmark.
                holder.imgShare.setVisibility(View.GONE);

                holder.tvName.setTextColor(context.getResources().getColor(R.color.tv_name_account_existed));
                holder.tvName.setText(app.name);

                Picasso.with(context).load(VpnProxyUtils.rewriteUrlIfProxied(context, app.logoUrl)).placeholder(R.drawable.website)
                        .resize(180, 180)
                        .centerCrop().into(holder.ivIcon);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (appClickListener != null) {
                            if (NetworkUtils.isNetworkConnected(context)) {
                                appClickListener.onAppClick(v, app, position);
                            } else {
                                ToastUtil2.showToastRes(context, R.string.no_net);
                            }
                        }
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (appClickListener != null) {
                            if (NetworkUtils.isNetworkConnected(context)) {
                                return appClickListener.onAppLongClick(v, app, position);
                            } else {
                                ToastUtil2.showToastRes(context, R.string.no_net);
                            }
                        }
                        return false;
                    }
                });
            }else{

                final BookMarketsList bookMark = bookMarkList.get(dataPosition);
                //最近30天有创建的
                Date dateNow = new Date();
                long day = dateNow.getTime() - bookMark.getFormatSeconds();
                if (day > 30 * 24 * 60 * 60 * 1000L) {
                    holder.ivNewApp.setVisibility(View.GONE);
                } else {
                    holder.ivNewApp.setVisibility(View.VISIBLE);
                }

                holder.imgNativeApp.setVisibility(View.GONE);
                if(!bookMark.isAccountExisted()){
                    holder.tvName.setTextColor(context.getResources().getColor(R.color.tv_name_no_account_existed));
                }else{
                    holder.tvName.setTextColor(context.getResources().getColor(R.color.tv_name_account_existed));
                }

                // Only grid-mode bookmarks show the share icon, driven by isShared; the list
                // holder has no share view.
                if (bookMark.isShared()) {
                    holder.imgShare.setVisibility(View.VISIBLE);
                } else {
                    holder.imgShare.setVisibility(View.GONE);
                }

                holder.tvName.setText(bookMark.getNickName());

                Picasso.with(context).load(VpnProxyUtils.rewriteUrlIfProxied(context,bookMark.getLogoUrl())).placeholder(R.drawable.website)
                        .resize(180, 180)
                        .centerCrop().into(holder.ivIcon);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same order as the list handler: account test first, then listener, then
                        // network.
                        if (bookMark.isAccountExisted()) {
                            if (appClickListener != null) {
                                if (NetworkUtils.isNetworkConnected(context)) {
                                    appClickListener.onAppClick(v, bookMark, position);
                                } else {
                                    ToastUtil2.showToastRes(context, R.string.no_net);
                                }
                            }
                        }else{
                            ToastUtil2.showToast(context,String.format(context.getString(R.string.app_no_account),bookMark.getNickName()));
                        }
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (appClickListener != null) {
                            if (NetworkUtils.isNetworkConnected(context)) {
                                return appClickListener.onAppLongClick(v, bookMark, position);
                            } else {
                                ToastUtil2.showToastRes(context, R.string.no_net);
                            }
                        }
                        return false;
                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {
        if(isAppList){
            // One extra row for the header: three apps with a header give a count of 4, and
            // positions 1 to 3 map to indexes 0 to 2 via getDataPosition.
            return headerView == null ? appList.size() : appList.size()+1;
        }else{
            return headerView == null ? bookMarkList.size() : bookMarkList.size()+1;
        }
    }

    /**
     * 网格模式显示的viewHolder
     */
    class CompanyAppListViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.company_app_item_iv_icon)
        ImageView ivIcon;

        @Bind(R.id.image_new_app)
        ImageView ivNewApp;

        @Bind(R.id.company_app_item_tv_name)
        TextView tvName;

        @Bind(R.id.image_native_app)
        ImageView imgNativeApp;

        @Bind(R.id.img_share)
        ImageView imgShare;
        /**
         * Header holders skip binding, so their view fields stay null; both bind methods return
         * for view type -2 before touching them.
         */
        public CompanyAppListViewHolder(View itemView) {
            super(itemView);
            if(itemView == headerView)
                return;
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * 列表模式显示的viewHolder
     */
    class PersonalAppListViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.personal_app_item_iv_icon)
        ImageView ivIcon;

        @Bind(R.id.personal_app_item_tv_name)
        TextView tvName;

        @Bind(R.id.img_new_app)
        ImageView imgNewApp;

        @Bind(R.id.img_native_app)
        ImageView imgNativeApp;

        @Bind(R.id.personal_app_item_tv_platform)
        TextView tvPlatform;

        /**
         * Same header check as the grid holder; onCreateViewHolder never builds this class for the
         * header, so binding always runs here.
         */
        public PersonalAppListViewHolder(View itemView) {
            super(itemView);
            if(itemView == headerView)
                return;
            ButterKnife.bind(this,itemView);
        }
    }

    /**
     * Maps a holder to its list index by removing the header row: a getLayoutPosition() of 3 becomes 2 with a
     * header and stays 3 without.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return headerView == null ? position : position -1;
    }

    /**
     * When null, positions map one to one onto the active list and no row reports type -2; when
     * set, it occupies position 0 and every data row moves down by one.
     */
    private View headerView;

    protected static final Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Grid-mode callbacks. item is an IDPApp or a BookMarketsList depending on isAppList, and
     * position is the adapter position, counting the header when there is one.
     */
    public interface AppClickListener {
        void onAppClick(View view, Object item, int position);

        /**
         * Its return value becomes the long-click result, with true consuming the event.
         */
        boolean onAppLongClick(View view, Object item, int position);
    }

    /**
     * List-mode counterpart of AppClickListener, with the same item and position values.
     */
    public interface AccountAppClickListener {
        void onAccountAppClick(View view, Object item, int position);

        boolean onAccountAppLongClick(View view, Object item, int position);
    }
}
