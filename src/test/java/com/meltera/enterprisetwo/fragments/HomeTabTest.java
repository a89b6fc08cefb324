/*
 * Robolectric tests drive the main screen's home tab against a local test server. Each test logs
 * in through LoggedInUser, builds IDPMainActivity and waits until the app list shows a laid-out
 * first row. It then clicks rows and follows each started intent into the next activity, checking
 * the loaded URL, the launch extras, the shown account and the clipboard. Lists and started
 * intents are polled through LoggedInUser.waitFor because they appear only after server responses
 * are handled, not as soon as a click returns. findWebView walks a view tree for the web app's
 * WebView.
 */
package com.meltera.enterprisetwo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.ApiConfig;
import unnamed.AppLauncher;

/** The home tab of the main screen: the company's apps, bookmarks and notice banner. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeTabTest {

    /**
     * Server the tests log in against and load apps, notices and bookmarks from; JUnit builds a
     * new test instance, and so a new rule, for every test method.
     */
    @Rule
    public TestServer testServer = new TestServer();

    /**
     * Logs in before the activity is built so the screen starts with a stored session; it returns
     * only after the app list's first row exists, so callers can click position 0 at once.
     */
    private IDPMainActivity startMainScreen() throws Exception {
        LoggedInUser.login(testServer.server, "zhangsan", "Zs@123456");
        final IDPMainActivity activity = Robolectric.buildActivity(IDPMainActivity.class).setup().get();
        waitForItems(activity, R.id.rcl_app_list_idp_app_fragment);
        return activity;
    }

    /**
     * Polls until the list has an adapter with at least one item and a view holder at position 0;
     * an item count alone is not enough, since findViewHolderForAdapterPosition returns null until
     * the row is laid out.
     */
    private static RecyclerView waitForItems(final IDPMainActivity activity, final int listId) throws Exception {
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = activity.findViewById(listId);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                        && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // The list is looked up again after the wait instead of being captured from the Callable.
        return activity.findViewById(listId);
    }

    @Test
    public void appsAndNoticesComeFromTheServerAndAnAppOpensWithTheToken() throws Exception {
        final IDPMainActivity activity = startMainScreen();
        RecyclerView apps = activity.findViewById(R.id.rcl_app_list_idp_app_fragment);
        // The server returns four apps; later tests click position 0 (a web app), 2 (a native
        // single-sign-on app) and 3 (an OIDC app).
        assertEquals(4, apps.getAdapter().getItemCount());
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

        // Unlike positions 2 and 3, the web app's intent is read once, right after the click, with
        // no polling.
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(IDPWebAppActivity.class.getName(), opened.getComponent().getClassName());
        IDPWebAppActivity web = Robolectric.buildActivity(IDPWebAppActivity.class, opened).setup().get();
        // Token stored by the login, read here so the expected URL can be built from it.
        String token = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;
        // The WebView is found by walking the decor view rather than by an id.
        WebView webView = findWebView(web.getWindow().getDecorView());
        // Expected URL is the app's address with the token appended as the access_token query
        // parameter.
        assertEquals("https://mail.xinghe.example?access_token=" + token, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void appLogosLoadFromTheServer() throws Exception {
        IDPMainActivity activity = startMainScreen();
        // The row's ImageView is captured once; each poll then checks the drawable on that same
        // view.
        final ImageView icon = ((RecyclerView) activity.findViewById(R.id.rcl_app_list_idp_app_fragment))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.company_app_item_iv_icon);
        // The placeholder is a drawn shape; the loaded logo is a bitmap.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Picasso hands decoded images to the main thread in batches 200 ms apart on the host's clock
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                return icon.getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    /** The single-sign-on native app and the OIDC app start with the user's account in them. */
    @Test
    public void ssoAndOidcAppsOpenWithTheUsersAccounts() throws Exception {
        // A launchable activity for the native app is registered with the shadow package manager,
        // with a MAIN/LAUNCHER filter, so the single-sign-on launch has an installed activity to
        // resolve to.
        ComponentName crm = new ComponentName("com.xinghe.crm", "com.xinghe.crm.MainActivity");
        ShadowPackageManager packages = shadowOf(MelteRaApplication.getAppContext().getPackageManager());
        packages.addActivityIfNotPresent(crm);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(crm, launcher);
        // The package is registered before the main screen starts, so it is already present when
        // the app list loads.
        IDPMainActivity activity = startMainScreen();
        RecyclerView apps = activity.findViewById(R.id.rcl_app_list_idp_app_fragment);

        apps.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Polled, so an intent started some time after the click is still caught.
        Intent sso = nextStarted(activity);
        assertEquals(crm, sso.getComponent());
        assertEquals("app-crm", sso.getStringExtra(AppLauncher.EXTRA_APPLICATION_UUID));
        assertTrue(sso.getStringExtra(AppLauncher.EXTRA_NATIVE_TOKEN).length() > 0);

        apps.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent oidc = nextStarted(activity);
        assertEquals(new ComponentName("com.xinghe.hr", "com.xinghe.hr.LoginActivity"), oidc.getComponent());
        assertTrue(oidc.getStringExtra(AppLauncher.EXTRA_RP_TOKEN).length() > 0);
        // Takes the middle dot-separated segment of the ID token, the JWT payload, and decodes it
        // as URL-safe Base64; for a token "a.b.c" the split gives "b".
        String claims = new String(Base64.decode(oidc.getStringExtra(AppLauncher.EXTRA_ID_TOKEN).split("\\.")[1],
                Base64.URL_SAFE));
        assertTrue(claims, claims.contains("\"preferred_username\":\"zs.hr\""));
    }

    /**
     * A one-element array lets the anonymous Callable hand the intent back, since captured locals
     * must be effectively final; each poll takes the next started intent off the shadow's queue.
     */
    private static Intent nextStarted(final IDPMainActivity activity) throws Exception {
        final Intent[] started = new Intent[1];
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Opens the one bookmark of the home tab; its account loads from the server. */
    private static BookMarketDetailsActivity openBookmark(IDPMainActivity activity) throws Exception {
        // Tab 1 of the company fragment's tab layout holds the bookmarks.
        TabLayout tabs = activity.findViewById(R.id.tab_title_idp_company_fragment);
        tabs.getTabAt(1).select();
        RecyclerView bookmarks = waitForItems(activity, R.id.rcl_list_idp_book_fragment);
        // The server supplies exactly one bookmark.
        assertEquals(1, bookmarks.getAdapter().getItemCount());

        bookmarks.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookMarketDetailsActivity.class.getName(), opened.getComponent().getClassName());
        final BookMarketDetailsActivity details = Robolectric.buildActivity(BookMarketDetailsActivity.class, opened)
                .setup().get();
        // The shown user name is the sign that the bookmark's account has arrived from the server.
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
        // Pressing the lock view reveals the decrypted password in tv_psw.
        details.findViewById(R.id.tv_lock_look).performClick();
        assertEquals("Bx@2026", ((TextView) details.findViewById(R.id.tv_psw)).getText().toString());

        // The site opens in the app's browser, which can copy the account's password.
        details.findViewById(R.id.ll_go_web).performClick();
        BookMarketWebViewActivity site = Robolectric.buildActivity(BookMarketWebViewActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("https://expense.xinghe.example",
                shadowOf((WebView) site.findViewById(R.id.web_book_market_content)).getLastLoadedUrl());
        // The copy button puts the account's password on the system clipboard, which is then read
        // back.
        site.findViewById(R.id.book_web_copy_psd).performClick();
        ClipboardManager clipboard = (ClipboardManager) site.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bx@2026", clipboard.getText().toString());
    }

    /** A restarted process keeps only what the binding stored; the application's start takes the server address from it. */
    @Test
    public void afterARestartABookmarksAccountStillLoads() throws Exception {
        IDPMainActivity activity = startMainScreen();
        // Blanking the static server address empties in-memory state the way a new process would;
        // calling onCreate again must restore the address, or the bookmark's account cannot load.
        ApiConfig.serverUrl = "";
        MelteRaApplication.getInstance().onCreate();
        // openBookmark's assertions and its wait for the user name are the whole check here.
        openBookmark(activity);
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null if the tree has
     * none.
     */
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
