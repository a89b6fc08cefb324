package com.meltera.enterprisetwo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeTabTest {

    @Rule
    public TestServer testServer = new TestServer();

    @Test
    public void homeTabShowsTheCompanysAppsAndNoticeBanner() throws Exception {
        LoggedInUser.login(testServer.server, "zhangsan", "Zs@123456");
        ActivityController<IDPMainActivity> controller = Robolectric.buildActivity(IDPMainActivity.class).setup();
        final IDPMainActivity activity = controller.get();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView apps = activity.findViewById(R.id.rcl_app_list_idp_app_fragment);
                return apps != null && apps.getAdapter() != null && apps.getAdapter().getItemCount() > 0
                        && activity.findViewById(R.id.rl_notice).getVisibility() == View.VISIBLE;
            }
        });
        RecyclerView apps = activity.findViewById(R.id.rcl_app_list_idp_app_fragment);
        assertEquals(2, apps.getAdapter().getItemCount());
    }
}
