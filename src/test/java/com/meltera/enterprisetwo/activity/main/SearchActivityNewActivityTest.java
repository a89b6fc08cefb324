/*
 * Drives search end to end: a logged-in user opens the main screen, waits until the app list has
 * rows, taps the search menu item and builds the search screen from the intent that tap started.
 * Two queries each expect two results. Clicking the second row of the first query opens bookmark
 * details carrying that bookmark, and the second row of the second opens the web app screen
 * carrying that app. Each click needs a measure and layout pass first, since nothing lays the list
 * out otherwise.
 */
package com.meltera.enterprisetwo.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.IDPWebAppActivity;
import com.meltera.enterprisetwo.domain.IDPApp;
import com.meltera.enterprisetwo.net.response.BookMarketsList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.TestServer;

/** Searching the apps and bookmarks the home tab loaded, from the main screen's search item. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchActivityNewActivityTest {

    @Rule
    public TestServer testServer = new TestServer();

    @Test
    public void findsAppsAndBookmarksByNameAndOpensThem() throws Exception {
        LoggedInUser.login(testServer.server, "zhangsan", "Zs@123456");
        final IDPMainActivity main = Robolectric.buildActivity(IDPMainActivity.class).setup().get();
        // The search item is tapped only once the app list has rows; the null checks cover a
        // fragment whose list or adapter is not attached yet.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView apps = main.findViewById(R.id.rcl_app_list_idp_app_fragment);
                return apps != null && apps.getAdapter() != null && apps.getAdapter().getItemCount() > 0;
            }
        });
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        final SearchActivityNewActivity search = Robolectric.buildActivity(SearchActivityNewActivity.class, searchIntent)
                .setup().get();
        final EditText query = search.findViewById(R.id.et_search);
        final RecyclerView results = search.findViewById(R.id.search_rv_result);

        // The bookmarks arrive on their own request; type until they are there.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Setting the text on every poll re-runs the filter over whatever has loaded so
                // far; only a count of exactly two ends the wait.
                query.setText("报销");
                return results.getAdapter() != null && results.getAdapter().getItemCount() == 2;
            }
        });
        // Robolectric does not lay the RecyclerView out by itself, so without this pass
        // findViewHolderForAdapterPosition finds no bound holder and returns null; a 1000 by 2000
        // box leaves room for both rows.
        results.measure(0, 0);
        results.layout(0, 0, 1000, 2000);
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(BookMarketDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("bm-expense", ((BookMarketsList) details.getSerializableExtra("BookMarketsList")).getUuid());

        query.setText("邮箱");
        // No wait here: everything has already loaded, and the count is expected to change as soon
        // as the text does.
        assertEquals(2, results.getAdapter().getItemCount());
        results.measure(0, 0);
        results.layout(0, 0, 1000, 2000);
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(IDPWebAppActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("app-mail", ((IDPApp) web.getSerializableExtra("app")).applicationUuid);
    }
}
