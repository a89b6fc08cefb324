/*
 * Checks the notice list against the test server's single notice. Opening the notice shows its
 * detail in TrendActivity, and once the server has taken the read mark, a CountHolder with count 8
 * is posted on the default EventBus. Marking all read through the confirmation dialog empties the
 * list, stays empty on a new list screen, and hides the main screen's notice banner.
 * startWithNotices logs in, builds the list and waits until the first row is bound. Events
 * collects every posted count and is registered only around the detail screen, with unregistration
 * in finally so that a failing assertion leaves no subscriber on the shared bus.
 */
package com.meltera.enterprisetwo.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.CountHolder;

/** The notice list, marking all read, and a notice's detail (TrendActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NoticeListActivityTest {

    @Rule
    public TestServer testServer = new TestServer();

    public static class Events {
        /**
         * Counts in posting order; the detail test only checks whether 8 is among them.
         */
        final List<Integer> counts = new ArrayList<>();

        @Subscribe
        public void on(CountHolder holder) {
            counts.add(holder.getCount());
        }
    }

    private NoticeListActivity startWithNotices() throws Exception {
        LoggedInUser.login(testServer.server, "zhangsan", "Zs@123456");
        final NoticeListActivity activity = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = activity.findViewById(R.id.notice_rv_list);
                // The list fills asynchronously after the server replies, so the poll needs both
                // an adapter and a bound holder at position 0 before a click can reach a row.
                return list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        return activity;
    }

    @Test
    public void aNoticeOpensItsDetailWhichIsMarkedRead() throws Exception {
        NoticeListActivity activity = startWithNotices();
        RecyclerView list = activity.findViewById(R.id.notice_rv_list);
        // The server holds exactly one notice, so the list has one row.
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the row starts TrendActivity; its intent is taken from the list's queue and
        // used to build the detail screen with the same extras.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrendActivity.class.getName(), opened.getComponent().getClassName());
        final Events events = new Events();
        // Registered before the detail screen is built, so a count posted during its setup or
        // afterwards is still caught.
        EventBus.getDefault().register(events);
        try {
            TrendActivity detail = Robolectric.buildActivity(TrendActivity.class, opened).setup().get();
            assertEquals("系统维护通知", ((TextView) detail.findViewById(R.id.tv_trend_title)).getText().toString());
            assertTrue(((TextView) detail.findViewById(R.id.tv_trend_content)).getText().toString().contains("系统维护"));
            // The server took the read mark: the home tab is told to reload its notices.
            LoggedInUser.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.counts.contains(8);
                }
            });
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /** The read marks stay with the user: the list comes back empty and the home tab's banner hides. */
    @Test
    public void markAllReadAfterConfirmingEmptiesTheList() throws Exception {
        final NoticeListActivity activity = startWithNotices();
        // tv_right is the mark-all-read action; it shows a confirmation dialog, and clicking that
        // dialog's tv_scan_certificate_dialog view confirms.
        activity.findViewById(R.id.tv_right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_scan_certificate_dialog).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty state shows tv_no_notice and hides the list.
                return activity.findViewById(R.id.tv_no_notice).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.notice_rv_list).getVisibility());
        // Nothing is left unread: tapping 全部已读 again asks nothing.
        activity.findViewById(R.id.tv_right).performClick();
        // The latest dialog is still the earlier, dismissed instance, so the second tap did not
        // show a new one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertTrue(!dialog.isShowing());

        // A fresh list screen also shows the empty state, which means the read marks were kept by
        // the server and not only by the first screen.
        final NoticeListActivity again = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.findViewById(R.id.tv_no_notice).getVisibility() == View.VISIBLE;
            }
        });
        // The home tab's banner, shown until its notices are loaded, hides.
        final IDPMainActivity main = Robolectric.buildActivity(IDPMainActivity.class).setup().get();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll is needed because the banner stays visible until the main screen has
                // loaded its notices.
                return main.findViewById(R.id.rl_notice).getVisibility() == View.GONE;
            }
        });
    }
}
