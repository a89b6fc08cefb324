/*
 * Shows a two-tab screen that swaps an app-list and a bookmark fragment into one container, under
 * a vertically paged notice strip. Creation binds the views, subscribes to the event bus, builds
 * the tabs once, re-binds any stored account and fetches bookmarks; notices load only on an event
 * with count 8 or loading action 1. Both Volley fetches send a bearer header and, after a 401,
 * refresh the token and retry once, counted in the static retryCounts array. A non-empty notice
 * response builds guide points and starts a handler that pages every three seconds, paused in
 * onPause and resumed in onResume.
 */
package com.meltera.enterprisetwo.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.main.SearchActivityNewActivity;
import com.meltera.enterprisetwo.adapter.NoticePagerAdapter;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.IDPnotice;
import com.meltera.enterprisetwo.net.response.BookMarketsList;
import com.meltera.enterprisetwo.net.response.BookMarketsRespponse;
import com.meltera.enterprisetwo.net.response.NoticListResponse;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import unnamed.CountHolder;
import unnamed.JsonGetRequest;
import unnamed.ApiConfig;
import unnamed.VolleyProvider;
import unnamed.Logger2;
import unnamed.NetworkUtils;
import unnamed.TokenRefresher;
import unnamed.SettingsStore;
import unnamed.ToastUtil2;
import unnamed.DensityUtils;
import unnamed.RequestRetryHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IDPCompanyFragmentTwo extends BaseAppFragment implements View.OnClickListener {

    // 401 重试次数: [0] 公告, [1] 书签
    static final int[] retryCounts = new int[]{0, 0};
    @Bind(R.id.tab_title_idp_company_fragment)
    TabLayout tabTitle;
    @Bind(R.id.ll_fragment)
    LinearLayout llFragment;
    @Bind(R.id.rl_notice)
    RelativeLayout rlNotice;
    @Bind(R.id.frame_notice_and_hint)
    LinearLayout llNotice;
    @Bind(R.id.vp_notice)
    VerticalViewPager vpNotice;
    @Bind(R.id.ll_guide_points)
    LinearLayout llGuidePoints;
    @Bind(R.id.img_close_notice)
    ImageView imgCloseNotice;
    /**
     * Column mode held in a public static field, so it is shared by every instance;
     * refreshDisplayMode flips it between 4 and 1.
     */
    public static int displayMode = 4;
    private TabLayout.Tab appTab;
    private TabLayout.Tab bookmarkTab;
    private FragmentManager childFragmentManager;
    private FragmentTransaction fragmentTransaction;
    private IDPAppFragment appFragment;
    private IDPBookmarkFragment bookmarkFragment;
    //公告
    private ArrayList<IDPnotice> noticeList = new ArrayList<>();
    /**
     * Index of the guide point currently enabled; buildGuidePoints resets it to 0 to match the
     * first point, and the page listener moves it.
     */
    private int currentNoticePosition;
    /**
     * Stays null until the first non-empty notice response, so onResume, onPause and onDestroy
     * skip it before then.
     */
    private NoticeAutoScrollHandler autoScrollHandler;
    /**
     * Number of guide points, the smaller of the notice count and 5, and the modulus the
     * auto-scroll uses to wrap.
     */
    private int noticeCount;
    /**
     * Created in createContentView before refreshUi, which calls bindAccount on it.
     */
    private UserLoginAndLockManager loginLockManager = null;
    private boolean initialized = false;
    private SearchActivityNewActivity searchActivity;
    /**
     * Last tab passed to showFragment; refreshDisplayMode uses it to choose between posting count
     * 2 and count 3.
     */
    private int currentTab = 0;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.log("IDPCompanyFragmentTwo", "++++createAppView");
        View appView = inflater.inflate(R.layout.fragment_company_app_two, null,false);
        // Binding must come first because refreshUi and the click listener below touch the
        // injected views.
        ButterKnife.bind(this, appView);
        /*注册事件*/
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loginLockManager = new UserLoginAndLockManager(getActivity());
        refreshUi();
        //注册Fragment
        childFragmentManager = getChildFragmentManager();
        fragmentTransaction = childFragmentManager.beginTransaction();
        imgCloseNotice.setOnClickListener(this);
        // Starts on the app list; only bookmarks are fetched here, notices wait for an event or
        // loading action.
        showFragment(0);
        loadBookmarks();
        return appView;
    }

    @Override
    public void onResume() {
        Logger2.log("IDPCompanyFragmentTwo","++++onResume");
        super.onResume();
        // Clearing pending messages first keeps a single scroll chain alive; the 3000 ms send
        // restarts the paging that onPause stopped.
        if (autoScrollHandler != null){
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendMessageDelayed(Message.obtain(autoScrollHandler),3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN, so it may touch views; count 8
     * reloads notices, 9 toggles the column mode, and any other count is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CountHolder holder) {
        switch (holder.getCount()) {
            case 8://公告
                loadNotices();
                break;
            case 9:
                refreshDisplayMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void refreshUi() {
        Logger2.log("IDPCompanyFragmentTwo","++++initView");
        // setupTabs returns early once tabs exist, so repeated refreshUi calls add no duplicate
        // tabs.
        setupTabs();
        /*绑定*/
        AccountAndPTwelve accountAndP = AccountAndPTwelve.getAccountAndP(getActivity());
        // Binds only when the stored account has a uuid, P12 data and a P12 password that are all
        // non-empty; otherwise nothing is bound or stored again.
        if (accountAndP!= null && !TextUtils.isEmpty(accountAndP.getAccountUuid())
                && !TextUtils.isEmpty(accountAndP.getP12Data()) && !TextUtils.isEmpty(accountAndP.getP12Pwd())){
            loginLockManager.bindAccount(IDPUser.getIDPUser(getActivity()).userId,
                    accountAndP);
            //再重新绑定后再次保存
            AccountAndPTwelve.storeAccountAndP(getActivity());
        }
    }

    private void setupTabs() {
        // Makes the method idempotent: tabs, dividers and the listener are set up only on the
        // first call.
        if (tabTitle.getTabCount() > 0) {
            return;
        }
        appTab = tabTitle.newTab().setText(R.string.no_password_app);
        tabTitle.addTab(appTab);
        bookmarkTab = tabTitle.newTab().setText(R.string.book_account);
        tabTitle.addTab(bookmarkTab);
        tabTitle.setTabMode(TabLayout.MODE_FIXED);
        // The TabLayout's first child is the strip holding the tab views, so dividers set on it
        // appear between the two tabs; setDividerPadding takes pixels, not dp.
        LinearLayout linearLayout = (LinearLayout) tabTitle.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.layout_divider_vertical));
        linearLayout.setDividerPadding(25);
        tabTitle.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the app tab and 1 the bookmark tab, matching the order they were
                // added above.
                int id = tab.getPosition();
                Logger2.log("IDPCompanyFragmentTwo","id-->"+id);
                showFragment(id);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void showFragment(int tabID) {
        // Each call opens a fresh transaction and replaces whatever sits in ll_fragment; fragments
        // are created once on first use and reused, and any id other than 1 falls back to the app
        // list. Example: tab 1 then tab 0 shows the same IDPAppFragment instance again.
        currentTab = tabID;
        fragmentTransaction = childFragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        switch (tabID) {
            case 0:
                if (appFragment == null) {
                    appFragment = new IDPAppFragment();
                }
                fragmentTransaction.replace(R.id.ll_fragment, appFragment);
                break;
            case 1:
                if (bookmarkFragment == null) {
                    bookmarkFragment = new IDPBookmarkFragment();
                }
                fragmentTransaction.replace(R.id.ll_fragment, bookmarkFragment);
                break;

            default:
                if (appFragment == null) {
                    appFragment = new IDPAppFragment();
                }
                fragmentTransaction.replace(R.id.ll_fragment, appFragment);
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved
        // instead of throwing, at the cost that the change may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Closing only hides the two notice containers; unlike showNotice(false) it posts no
            // event and leaves the auto-scroll handler running.
            case R.id.img_close_notice:
                rlNotice.setVisibility(View.GONE);
                llNotice.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadNotices() {
        RequestQueue queue = VolleyProvider.getQueue(MelteRaApplication.getAppContext().getApplicationContext());
        // The raw listener receives an Object that is cast to NoticListResponse, the class passed
        // here for parsing.
        JsonGetRequest getNoticListRequest = new JsonGetRequest<>(ApiConfig.getAnnouncementListUrl(),
                NoticListResponse.class, ApiConfig.getBearerHeader(),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        noticeList = (ArrayList<IDPnotice>) ((NoticListResponse) response).announcements;
                        // A success resets the notice 401 counter so a later token expiry again
                        // gets its retry.
                        retryCounts[0] = 0;
                        NoticListResponse noticListResponse = (NoticListResponse) response;
                        Logger2.log("IDPCompanyFragmentTwo","IDPCompanyFragmentTwo>>>>>获取公告成功"+noticListResponse.errorNumber);
                        // An empty list hides the strip; otherwise at most the first five notices
                        // are paged, through a subList view of noticeList. Example: 7 notices give
                        // an adapter over items 0 to 4 and five guide points.
                        if (noticeList.size() <= 0) {
                            showNotice(false);
                        } else {
                            showNotice(true);
                            // 最多显示5条公告
                            if (noticeList.size() > 5) {
                                List<IDPnotice> mNoticeList = noticeList.subList(0, 5);
                                vpNotice.setAdapter(new NoticePagerAdapter(mNoticeList, getActivity()));
                            } else {
                                vpNotice.setAdapter(new NoticePagerAdapter(noticeList, getActivity()));
                            }
                            //构建导航点
                            buildGuidePoints();
                            vpNotice.setOnPageChangeListener(new NoticePageChangeListener());
                            // The handler is created once and reused; clearing its queue before
                            // the delayed send keeps a second reload from starting a parallel
                            // scroll chain.
                            if (autoScrollHandler == null) {
                                autoScrollHandler = new NoticeAutoScrollHandler();
                            }
                            autoScrollHandler.removeCallbacksAndMessages(null);
                            autoScrollHandler.sendMessageDelayed(Message.obtain(autoScrollHandler), 3000);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a 401 the counter goes up before the token refresh and the callback retries
                // only while it is below 2. Trace: first 401 makes it 1, refresh, reload; a second
                // 401 makes it 2, refresh, then it resets to 0 and the strip is hidden, so one
                // retry at most.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    retryCounts[0] = retryCounts[0] + 1;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext()
                            , new TokenRefresher.TokenRefreshCallback() {
                                @Override
                                public void onRefreshed() {
                                    if (retryCounts[0] < 2) {
                                        loadNotices();
                                    } else {
                                        retryCounts[0] = 0;
                                        showNotice(false);
                                    }
                                }
                            });
                } else {
                    // Any other failure, including one with no network response, hides the strip
                    // without a retry.
                    showNotice(false);
                }
            }
        }, queue);
        RequestRetryHelper.setDefaultRetryPolicy(getNoticListRequest);
        // Tagged with the fragment name so the queue can cancel it by that tag.
        getNoticListRequest.setTag(getFragmentName());
        queue.add(getNoticListRequest);
    }

    private void showNotice(boolean show) {
        //公告
        if (getActivity() == null) {
            return;
        }
        if (show) {
            rlNotice.setVisibility(View.VISIBLE);
            llNotice.setVisibility(View.VISIBLE);
            // Count 6 tells other bus subscribers the strip is shown, and count 7 below that it is
            // hidden.
            EventBus.getDefault().post(new CountHolder(6));
        } else {
            rlNotice.setVisibility(View.GONE);
            llNotice.setVisibility(View.GONE);
            EventBus.getDefault().post(new CountHolder(7));
        }
    }

    private void buildGuidePoints() {
        // Skips only when the activity is finishing; a null activity falls through to the try
        // block.
        if (null != getActivity()) {
            if (getActivity().isFinishing()){
                return;
            }
        }
        try {
            // Resetting to 0 matches the first point being enabled below, so the page listener
            // starts from a valid index.
            currentNoticePosition = 0;
            llGuidePoints.removeAllViews();
            // Caps the points at five like the adapter. Example: 3 notices give three 8 dp points,
            // the second and third each with an 8 dp left margin, and only the first enabled.
            if (noticeList.size() > 5) {
                noticeCount = 5;
            } else {
                noticeCount = noticeList.size();
            }
            for (int i = 0; i < noticeCount; i++) {
                ImageView point = new ImageView(getActivity());
                point.setBackgroundResource(R.drawable.guide_point_normal);
                int dp8 = DensityUtils.dpToPx(8.0F);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp8, dp8);
                if (i != 0) {
                    params.leftMargin = dp8;
                }
                point.setLayoutParams(params);
                if (i == 0) {
                    point.setEnabled(true);
                } else {
                    point.setEnabled(false);
                }
                llGuidePoints.addView(point);
            }
        } catch (Exception e) {
            // Any exception while building points is logged and swallowed, so the notice response
            // handler still goes on to set the listener and start scrolling.
            Logger2.log("IDPCompanyFragmentTwo","e->"+e.getMessage());
        }
    }

    /**
     * Reads the stored column count and swaps 4 for 1 or 1 for 4, keeping the value
     * SettingsStore.setListColumn returns; any other stored value is kept as read. It then posts
     * count 2 when the app tab is current and 3 otherwise.
     */
    private void refreshDisplayMode() {
        /*展示模式在4列与1列之间切换*/
        displayMode = SettingsStore.getListColumn(MelteRaApplication.getAppContext());
        /*刷新显示模式*/
        if (displayMode == 4) {
            displayMode = SettingsStore.setListColumn(MelteRaApplication.getAppContext().getApplicationContext(), 1);
        } else if (displayMode == 1) {
            displayMode = SettingsStore.setListColumn(MelteRaApplication.getAppContext().getApplicationContext(), 4);
        }
        if (currentTab == 0) {
            EventBus.getDefault().post(new CountHolder(2));
        } else {
            EventBus.getDefault().post(new CountHolder(3));
        }
    }

    @Override
    public void onLoadingAction(int id) {
        // Id 1 reloads notices only when a network is available, else shows a no-network toast;
        // other ids go to the base class.
        switch (id) {
            case 1:
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadNotices();
                } else {
                    ToastUtil2.showToastRes(getActivity(), R.string.no_net);
                }
                break;
            default:
                super.onLoadingAction(id);
                break;
        }
    }

    @Override
    protected void onUsernameChanged() {
        Logger2.log("IDPCompanyFragmentTwo","++++onLoginStateChanged");
        super.onUsernameChanged();
        // Re-running refreshUi binds the new user's stored account again, and the tab guard keeps
        // the tabs from being rebuilt.
        refreshUi();

    }
    /**
     * Replaced wholesale by each successful bookmark response and left as it was on failure.
     */
    private ArrayList<BookMarketsList> bookmarkList = new ArrayList<>();
    private void loadBookmarks() {
        RequestQueue queue = VolleyProvider.getQueue(MelteRaApplication.getAppContext().getApplicationContext());
        JsonGetRequest getBookmarkListRequest = new JsonGetRequest<>(ApiConfig.getBookmarkListUrl(),
                BookMarketsRespponse.class, ApiConfig.getBearerHeader(),
                new Response.Listener<BookMarketsRespponse>() {
                    @Override
                    public void onResponse(BookMarketsRespponse markets) {
                        // Success resets the bookmark 401 counter and hands the list to a
                        // SearchActivityNewActivity instance this fragment creates on first use
                        // and keeps.
                        bookmarkList = markets.getBookmarkList();
                        retryCounts[1] = 0;
                        if (null == searchActivity) {
                            searchActivity = new SearchActivityNewActivity();
                        }
                        searchActivity.setBookMarkets(bookmarkList);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same single-retry rule as notices, using slot 1; after the second 401 the
                // counter just resets. Errors other than 401 are ignored, keeping the previous
                // bookmarkList.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    retryCounts[1] = retryCounts[1] + 1;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext()
                            , new TokenRefresher.TokenRefreshCallback() {
                                @Override
                                public void onRefreshed() {
                                    if (retryCounts[1] < 2) {
                                        loadBookmarks();
                                    } else {
                                        retryCounts[1] = 0;
                                    }
                                }
                            });
                }
            }
        }, queue);
        RequestRetryHelper.setDefaultRetryPolicy(getBookmarkListRequest);
        getBookmarkListRequest.setTag(getFragmentName());
        queue.add(getBookmarkListRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scroll chain and unregisters from the bus, matching the registration done in
        // createContentView.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
        /*注销事件*/
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Keeps the guide points in step with the pager: on each scroll callback it disables the
     * previously enabled point and enables the one at the reported position.
     */
    class NoticePageChangeListener implements ViewPager.OnPageChangeListener {

        private NoticePageChangeListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (llGuidePoints.getChildCount() > 0) {
                // Relies on currentNoticePosition being a valid child index, kept valid by the
                // reset to 0 in buildGuidePoints.
                llGuidePoints.getChildAt(currentNoticePosition).setEnabled(false);
                llGuidePoints.getChildAt(position).setEnabled(true);
                currentNoticePosition = position;
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Each message schedules the next one 3000 ms later and then advances the pager one page,
     * wrapping by noticeCount. Example: 5 notices and current item 4 give (4 + 1) % 5 = 0, back to
     * the first. With no guide points nothing is scheduled and the chain stops; any points imply
     * noticeCount is at least 1, so the modulus is never zero.
     */
    class NoticeAutoScrollHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (llGuidePoints.getChildCount() > 0) {
                autoScrollHandler.sendMessageDelayed(Message.obtain(), 3000);
                int position = (vpNotice.getCurrentItem() + 1) % noticeCount;
                vpNotice.setCurrentItem(position);
                super.handleMessage(msg);
            }

        }
    }

}
