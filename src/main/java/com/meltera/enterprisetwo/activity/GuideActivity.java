/*
 * Shows four intro pages in a ViewPager and, from a button on the last page, routes the user
 * onward. onCreate reads the demo_login_action flag, records whether the certificate files are
 * ready and runs the certificate setup. It then inflates the pages into the pages list, which
 * GuidePagerAdapter serves by position. Tapping the last page's button records the guide as seen
 * and opens device binding, the main screen or login, depending on binding state, the demo flag,
 * login state and device state. onDestroy drops the views and the list and detaches the adapter.
 */
package com.meltera.enterprisetwo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.utils.VersionChangeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import unnamed.CertChecker;
import unnamed.CertFileUtils;
import unnamed.DeviceIdUtils;
import unnamed.DeviceStateChecker;
import unnamed.SplashStore;
import unnamed.AppPrefs;

public class GuideActivity extends Activity {

    ViewPager viewPager;
    LayoutInflater inflater;
    private Intent intent;
    /**
     * 是否为DEMO账户登陆操作
     */
    private boolean demoLoginAction;

    private View guideOne, guideTwo, guideThree, guideFour;
    private List<View> pages = new ArrayList<View>();
    //View适配器
    private GuidePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        // The demo_login_action flag read next defaults to false; when it is true, the continue
        // button skips device binding even on an unbound device.
        this.intent = getIntent();
        //获取是否是demo用户的标识
        this.demoLoginAction = intent.getBooleanExtra("demo_login_action", false);

        // The update flag is set to the opposite of whether the certificate files are ready, so it
        // is rewritten on each onCreate.
        if(!CertFileUtils.isCertReady(this)){
            CertChecker.setNeedUpdate(this, true);
        }else{
            CertChecker.setNeedUpdate(this, false);
        }
        new VersionChangeUtils(this).setupKoalCerts();

        initPages();
        initViewPager();
    }

    private void initPages() {
        inflater = getLayoutInflater();
        guideOne = inflater.inflate(R.layout.layout_guide_one, null);
        guideTwo = inflater.inflate(R.layout.layout_guide_two, null);
        guideThree = inflater.inflate(R.layout.layout_guide_three, null);
        guideFour = inflater.inflate(R.layout.layout_guide_four, null);

        // Only the fourth page gets a click listener here.
        ImageView goOn = (ImageView) guideFour.findViewById(R.id.img_goon);

        // The click first stores the current version code as the guide page seen, then picks the
        // next screen; each branch finishes this activity.
        goOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存一条记录说明已经读过引导页
                SplashStore.setGuidePage(getApplicationContext(), DeviceIdUtils.getVersionCode(getApplicationContext()));
                //如果没有绑定过设备且不是demo登陆操作，则进入二维码页面
                if (!AppPrefs.isBound(MelteRaApplication.getAppContext(), false) && !demoLoginAction) {
                    // Reached only for an unbound device outside a demo login; an unbound device
                    // with the demo flag set goes to the login check below instead.
                    BindDeviceActivity.launch(GuideActivity.this);
                    GuideActivity.this.finish();
                } else {
                    // The main screen needs both a logged-in user and a valid device state;
                    // failing either one leads to the login screen.
                    if (IDPUser.isLogin(MelteRaApplication.getAppContext()) && DeviceStateChecker.isDeviceStateValid(MelteRaApplication.getAppContext())) {
                        startActivity(new Intent(GuideActivity.this, IDPMainActivity.class));
                        GuideActivity.this.finish();
                    } else {
                        AccountActivity.launch(GuideActivity.this, AccountActivity.OpenType.Login, null);
                        GuideActivity.this.finish();
                    }
                }
            }
        });

        pages.add(guideOne);
        pages.add(guideTwo);
        pages.add(guideThree);
        pages.add(guideFour);
    }

    /**
     * initialize view pager and PagerAdapter
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vp_guide_bg);

        pagerAdapter = new GuidePagerAdapter();

        viewPager.setAdapter(pagerAdapter);
    }


    /**
     * Guide layouts PagerAdapter
     */
    class GuidePagerAdapter extends PagerAdapter {

        /**
         * Identity comparison works because instantiateItem returns the page view itself as the
         * key object.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            // Four once initPages has run.
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a single view object that is added when the pager asks for it and
            // removed in destroyItem, so the same view can be added again after removal.
            View v = pages.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Replacing the content view detaches the pager and pages from the window before the
        // references to them are cleared.
        setContentView(new View(this));
        inflater = null;
        guideOne = null;
        guideTwo = null;
        guideThree = null;
        guideFour = null;
        pages.clear();
        pages = null;
        pagerAdapter = null;
        viewPager.setAdapter(null);
        super.onDestroy();
    }
}
