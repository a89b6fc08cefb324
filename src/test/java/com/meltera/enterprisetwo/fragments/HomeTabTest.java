package com.meltera.enterprisetwo.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.IDPWebAppActivity;
import com.meltera.enterprisetwo.activity.main.BookMarketDetailsActivity;
import com.meltera.enterprisetwo.activity.main.BookMarketWebViewActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.ApiConfig;

/** The home tab of the main screen: the company's apps, bookmarks and notice banner. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeTabTest {

    @Rule
    public TestServer testServer = new TestServer();

    private IDPMainActivity startMainScreen() throws Exception {
        LoggedInUser.login(testServer.server, "zhangsan", "Zs@123456");
        final IDPMainActivity activity = Robolectric.buildActivity(IDPMainActivity.class).setup().get();
        waitForItems(activity, R.id.rcl_app_list_idp_app_fragment);
        return activity;
    }

    private static RecyclerView waitForItems(final IDPMainActivity activity, final int listId) throws Exception {
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = activity.findViewById(listId);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                        && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        return activity.findViewById(listId);
    }

    @Test
    public void appsAndNoticesComeFromTheServerAndAnAppOpensWithTheToken() throws Exception {
        final IDPMainActivity activity = startMainScreen();
        RecyclerView apps = activity.findViewById(R.id.rcl_app_list_idp_app_fragment);
        assertEquals(2, apps.getAdapter().getItemCount());
        // Loaded apps ask for the notices; the banner shows the server's one notice.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.rl_notice).getVisibility() == View.VISIBLE
                        && ((ViewPager) activity.findViewById(R.id.vp_notice)).getAdapter() != null;
            }
        });
        ViewPager banner = activity.findViewById(R.id.vp_notice);
        assertEquals(1, banner.getAdapter().getCount());

        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(IDPWebAppActivity.class.getName(), opened.getComponent().getClassName());
        IDPWebAppActivity web = Robolectric.buildActivity(IDPWebAppActivity.class, opened).setup().get();
        String token = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;
        WebView webView = findWebView(web.getWindow().getDecorView());
        assertEquals("https://mail.xinghe.example?access_token=" + token, shadowOf(webView).getLastLoadedUrl());
    }

    /** Opens the one bookmark of the home tab; its account loads from the server. */
    private static BookMarketDetailsActivity openBookmark(IDPMainActivity activity) throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tab_title_idp_company_fragment);
        tabs.getTabAt(1).select();
        RecyclerView bookmarks = waitForItems(activity, R.id.rcl_list_idp_book_fragment);
        assertEquals(1, bookmarks.getAdapter().getItemCount());

        bookmarks.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookMarketDetailsActivity.class.getName(), opened.getComponent().getClassName());
        final BookMarketDetailsActivity details = Robolectric.buildActivity(BookMarketDetailsActivity.class, opened)
                .setup().get();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "zhangsan".contentEquals(((TextView) details.findViewById(R.id.tv_user_name)).getText());
            }
        });
        return details;
    }

    @Test
    public void aBookmarkOpensWithItsAccountDecrypted() throws Exception {
        BookMarketDetailsActivity details = openBookmark(startMainScreen());
        details.findViewById(R.id.tv_lock_look).performClick();
        assertEquals("Bx@2026", ((TextView) details.findViewById(R.id.tv_psw)).getText().toString());

        // The site opens in the app's browser, which can copy the account's password.
        details.findViewById(R.id.ll_go_web).performClick();
        BookMarketWebViewActivity site = Robolectric.buildActivity(BookMarketWebViewActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("https://expense.xinghe.example",
                shadowOf((WebView) site.findViewById(R.id.web_book_market_content)).getLastLoadedUrl());
        site.findViewById(R.id.book_web_copy_psd).performClick();
        ClipboardManager clipboard = (ClipboardManager) site.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bx@2026", clipboard.getText().toString());
    }

    /** A restarted process keeps only what the binding stored; the application's start takes the server address from it. */
    @Test
    public void afterARestartABookmarksAccountStillLoads() throws Exception {
        IDPMainActivity activity = startMainScreen();
        ApiConfig.serverUrl = "";
        MelteRaApplication.getInstance().onCreate();
        openBookmark(activity);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
