/*
 * Loads the user's bookmark list from the server and shows it in a grid or a list, or shows an
 * empty-state layout when there are no bookmarks or the load fails. The first load comes from
 * onActivityCreated through onRefresh, and pulling either swipe layout takes the same path.
 * loadBookmarks queues an authenticated Volley GET. A 401 refreshes the access token and retries
 * under retryCount's limit, and a success stores the list and binds it. The layout mode comes from
 * a stored column setting and is reapplied when a CountHolder with count 3 arrives on the
 * EventBus. onDestroy undoes the bus registration and cancels tagged requests.
 */
package com.meltera.enterprisetwo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.main.BookMarketDetailsActivity;
import com.meltera.enterprisetwo.activity.main.SearchActivityNewActivity;
import com.meltera.enterprisetwo.adapter.AppListGridAdapter;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.net.response.BookMarketsList;
import com.meltera.enterprisetwo.net.response.BookMarketsRespponse;

import java.util.ArrayList;

import unnamed.AppFragmentListener;
import unnamed.ApiConfig;
import unnamed.CountHolder;
import unnamed.DialogManager;
import unnamed.JsonGetRequest;
import unnamed.Logger2;
import unnamed.NetworkUtils;
import unnamed.RequestRetryHelper;
import unnamed.GarsadexVpnHelper;
import unnamed.SettingsStore;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.VolleyProvider;
import unnamed.VpnScanStore;
import unnamed.VpnConfigStore;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IDPBookmarkFragment extends BaseAppFragment
    implements SwipeRefreshLayout.OnRefreshListener, AppListGridAdapter.AppClickListener,
    AppListGridAdapter.AccountAppClickListener, AppFragmentListener {
  @Bind(R.id.srl_refresh_idp_book_fragment) SwipeRefreshLayout srlRefreshBook;
  @Bind(R.id.srl_no_idp_book_fragment) SwipeRefreshLayout srlNoBook;
  @Bind(R.id.rcl_list_idp_book_fragment) RecyclerView rclBooks;
  @Bind(R.id.ll_no_idp_book_fragment) LinearLayout llNoBooks;

  /**
   * Static, so every instance shares it. 4 selects a four-span grid and 1 a linear list. Any other
   * value leaves the current layout manager in place.
   */
  public static int columnCount = 4;
  private AppListGridAdapter gridAdapter;
  private ArrayList<BookMarketsList> bookmarks = new ArrayList<>();
  private GarsadexVpnHelper vpnHelper;
  private RequestQueue requestQueue;
  private SearchActivityNewActivity searchActivity;
  // number of reloads triggered by a 401 response
  static final int[] retryCount = { 0 };

  @Override protected View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_idp_book_mark, container, false);
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    setHasOptionsMenu(true);
    ButterKnife.bind(this, view);
    // Guarded because the view can be created again for the same fragment, and EventBus refuses to
    // register a subscriber twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    refreshUi();
    refreshLayoutManager();
    // Despite its name, this attaches this fragment as the refresh listener of both swipe layouts
    // and colors only srlRefreshBook's spinner.
    hideLoadingViews();
    return view;
  }

  private void hideLoadingViews() {
    srlNoBook.setOnRefreshListener(this);
    srlRefreshBook.setOnRefreshListener(this);
    srlRefreshBook.setColorSchemeResources(android.R.color.holo_blue_bright,
        android.R.color.holo_green_light, android.R.color.holo_orange_light,
        android.R.color.holo_red_light);
  }

  private void loadBookmarks() {
    // Posted to the view's message queue so the spinner starts on the UI thread after any pending
    // layout.
    srlRefreshBook.post(new Runnable() {
      @Override public void run() {
        srlRefreshBook.setRefreshing(true);
      }
    });
    requestQueue =
        VolleyProvider.getQueue(MelteRaApplication.getAppContext().getApplicationContext());
    JsonGetRequest<BookMarketsRespponse> request = new JsonGetRequest<BookMarketsRespponse>(
        ApiConfig.getBookmarkListUrl(), BookMarketsRespponse.class, ApiConfig.getBearerHeader(),
        new Response.Listener<BookMarketsRespponse>() {
          @Override public void onResponse(BookMarketsRespponse respponse) {
            Logger2.log("IDPBookmarkFragment","IDPBookmarkFragment>>>>>get BookMarketsRespponse Success");
            // Reset on success so a later 401 gets its own retry.
            retryCount[0] = 0;
            bookmarks = respponse.getBookmarkList();
            EventBus.getDefault().post(new CountHolder(8));
            showBookmarks();
          }
        }, new Response.ErrorListener() {
      @Override public void onErrorResponse(final VolleyError volleyError) {
        // Only a real 401 with a network response counts. Timeouts and other errors with no
        // response go straight to the error path.
        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
          ++retryCount[0];
          TokenRefresher.getInstance()
              .refreshAccessToken(MelteRaApplication.getAppContext(),
                  new TokenRefresher.TokenRefreshCallback() {
                    @Override public void onRefreshed() {
                      // First 401: the count becomes 1, the token is refreshed, and 1 < 2 reloads.
                      // A second 401: the count becomes 2, 2 < 2 fails, and handleLoadError resets
                      // the count to 0. So there is at most one retry per load.
                      if (retryCount[0] < 2) {
                        loadBookmarks();
                      } else {
                        handleLoadError(volleyError);
                      }
                    }
                  });
        } else {
          handleLoadError(volleyError);
        }
      }
    }, requestQueue);
    RequestRetryHelper.setDefaultRetryPolicy(request);
    // The fragment-name tag lets onDestroy cancel every request this fragment queued.
    request.setTag(getFragmentName());
    requestQueue.add(request);
  }

  private void showBookmarks() {
    // The response can arrive after the fragment has left its activity; binding is then skipped.
    if (getActivity() == null) {
      return;
    }
    bindBookmarks();
  }

  private void bindBookmarks() {
    // An empty list shows the empty-state layout, and showContent also stops both spinners.
    if (bookmarks.isEmpty()) {
      showContent(false);
    } else {
      refreshLayoutManager();
      // The adapter is created once and reused, and each load replaces its list.
      if (gridAdapter == null) {
        gridAdapter = new AppListGridAdapter(getActivity(), this, this, false);
      }
      gridAdapter.setBookMarkList(bookmarks);
      if (searchActivity == null) {
        searchActivity = new SearchActivityNewActivity();
      }
      searchActivity.setBookMarkets(bookmarks);
      rclBooks.setAdapter(gridAdapter);
      showContent(true);
      onRefreshComplete();
    }
  }

  private void handleLoadError(VolleyError error) {
    // Reset first so the next load, even one started from the empty layout, gets a fresh retry.
    retryCount[0] = 0;
    if (getActivity() == null) {
      return;
    }
    EventBus.getDefault().post(new CountHolder(8));
    showContent(false);
    // An empty message shows no toast. A message containing JSONException shows the generic
    // result_error text, and any other message is shown as it is.
    if (!TextUtils.isEmpty(error.getMessage())) {
      if (error.getMessage().contains("JSONException")) {
        Toast.makeText(MelteRaApplication.getAppContext(), R.string.result_error, Toast.LENGTH_SHORT).show();
      } else{
        ToastUtil2.showToast(MelteRaApplication.getAppContext(), error.getMessage());
      }
    }
    // Only when VPN is enabled and the vendor is "GARSADEX". The helper is created once and reused,
    // and the dialog appears only while it is disconnected.
    if (VpnScanStore.getScanResult(getActivity()).isEnabledVPN() && ("GARSADEX".equals(
        VpnConfigStore.getUserInfo(MelteRaApplication.getAppContext()).getVpnVendor()))) {
      if (vpnHelper == null) {
        vpnHelper = new GarsadexVpnHelper(getActivity(), getActivity().getApplication(), 0);
      }
      vpnHelper.setListener(this);
      if (!vpnHelper.isConnected()) {
        DialogManager.getInstance().showVpnDisconnectedDialog(getActivity(), vpnHelper);
      }
    }
  }

  /**
   * After the manager changes, the existing adapter is attached again and notified so its items
   * are laid out under the new mode. Before the first successful load there is no adapter, and
   * only the manager is set.
   */
  private void refreshLayoutManager() {
    columnCount = SettingsStore.getListColumn(MelteRaApplication.getAppContext());
    if (columnCount == 4) {
      GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
      rclBooks.setLayoutManager(gridLayoutManager);
    } else if (columnCount == 1) {
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
      rclBooks.setLayoutManager(linearLayoutManager);
    }
    if (gridAdapter != null) {
      Logger2.log("IDPBookmarkFragment","mGridAdapter000000");
      gridAdapter.onAttachedToRecyclerView(rclBooks);
      rclBooks.setAdapter(gridAdapter);
      gridAdapter.notifyDataSetChanged();
    }
  }

  @Override protected void refreshUi() {
    super.refreshUi();
    // Only reads the column setting; refreshLayoutManager is what applies it to the list.
    columnCount = SettingsStore.getListColumn(MelteRaApplication.getAppContext());
    Logger2.log("IDPBookmarkFragment","APP_ROW->"+columnCount);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The first load runs here, after the view and its bound fields exist.
    onRefresh();
  }

  /**
   * Both branches stop both spinners. Only the empty branch re-enables srlNoBook, so the user can
   * pull the empty layout to try again.
   */
  private void showContent(boolean shouldShow) {
    if (shouldShow) {
      rclBooks.setVisibility(View.VISIBLE);
      srlRefreshBook.setVisibility(View.VISIBLE);
      llNoBooks.setVisibility(View.GONE);
      srlNoBook.setVisibility(View.GONE);
      srlNoBook.setRefreshing(false);
      srlRefreshBook.setRefreshing(false);
    } else {
      rclBooks.setVisibility(View.GONE);
      srlRefreshBook.setVisibility(View.GONE);
      llNoBooks.setVisibility(View.VISIBLE);
      srlNoBook.setVisibility(View.VISIBLE);
      srlNoBook.setRefreshing(false);
      srlRefreshBook.setRefreshing(false);
      srlNoBook.setEnabled(true);
    }
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onRefresh() {
    // When offline, no request is made and loadBookmarks' spinner is never started.
    if (NetworkUtils.isNetworkAvailable(getActivity())) {
      loadBookmarks();
    } else {
      ToastUtil2.showToastRes(getActivity(), R.string.no_net);
    }
  }

  /**
   * Only BookMarketsList items open the details screen; any other object is ignored.
   * onAccountAppClick behaves identically.
   */
  @Override public void onAppClick(View view,Object bookMarksObj, int position) {
    if(bookMarksObj instanceof BookMarketsList) {
      BookMarketsList selectedMarket = (BookMarketsList) bookMarksObj;
      Intent intent = new Intent(getActivity(), BookMarketDetailsActivity.class);
      intent.putExtra("BookMarketsList", selectedMarket);
      startActivity(intent);
    }
  }

  @Override public boolean onAppLongClick(View view,Object bookmarkObj,int position) {
    return false;
  }

  @Override public boolean onAccountAppLongClick(View view,Object accountAppObj,int position) {
    return false;
  }

  public void onRefreshComplete() {

  }

  /**
   * Only count 3 reapplies the layout manager, using the latest stored column setting; other
   * counts, including the 8 this fragment posts, are ignored here.
   */
  @Subscribe public void onEvent(CountHolder holder) {
    if (holder.getCount() == 3) {
      refreshLayoutManager();
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override public void onAccountAppClick(View view, Object bookMarksObj, int position) {
    if(bookMarksObj instanceof BookMarketsList) {
      BookMarketsList selectedMarket = (BookMarketsList) bookMarksObj;
      Intent intent = new Intent(getActivity(), BookMarketDetailsActivity.class);
      intent.putExtra("BookMarketsList", selectedMarket);
      startActivity(intent);
    }
  }

  @Override public void onVpnStateChanged(int state) {

  }

  /**
   * Unregisters from the bus and cancels this fragment's tagged requests, so Volley delivers no
   * further responses to these listeners.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    if (requestQueue != null) {
      requestQueue.cancelAll(getFragmentName());
    }
  }
}
