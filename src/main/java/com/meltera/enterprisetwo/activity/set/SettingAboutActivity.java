/*
 * An About screen that lists five rows and sends each tap to its destination. After ButterKnife
 * binds the views, the top bar's left button closes the screen. Four rows each open another
 * activity through an explicit intent. The fifth row builds and shows a GradeDialog. That dialog
 * is kept in a field so it can be dismissed when the activity is destroyed.
 */
package com.meltera.enterprisetwo.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.dialog.implement.GradeDialog;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class SettingAboutActivity extends BaseActivity {


    /**
     * 顶部导航栏
     */
    @Bind(R.id.my_top_bar)
    MyNormalActionBar myTopBar;
    @Bind(R.id.tv_setting_connect)
    TextView tvSettingConnect;
    @Bind(R.id.tv_setting_product_info)
    TextView tvSettingProductInfo;
    @Bind(R.id.tv_setting_version)
    TextView tvSettingVersion;
    @Bind(R.id.tv_setting_advices)
    TextView tvSettingAdvices;
    @Bind(R.id.tv_setting_star)
    TextView tvSettingStar;


    /**
     * The most recent rating dialog. It is null until the star row is tapped, and onDestroy reads
     * it to close the dialog.
     */
    private GradeDialog gradeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        // Binding must follow setContentView so that the annotated views exist, because myTopBar
        // is used on the next lines.
        ButterKnife.bind(this);

        //顶部导航栏监听
        myTopBar.setCenterStr(getString(R.string.about));
        myTopBar.setLeftRes(R.drawable.ba_back);
        // Clicks on the bar report the id of the inner view. Both the left button and its
        // container close the screen, and any other id is ignored.
        myTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * A single handler serves all five rows. The Intent only carries the target class, and the
     * star row never starts it.
     */
    @OnClick({R.id.tv_setting_connect, R.id.tv_setting_product_info, R.id.tv_setting_version, R.id.tv_setting_advices, R.id.tv_setting_star})
    public void oncClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_setting_connect:
                intent.setClass(SettingAboutActivity.this, ContactActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_setting_product_info:
                intent.setClass(SettingAboutActivity.this, AboutIDPActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_setting_version:
                intent.setClass(SettingAboutActivity.this, VersionInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_setting_advices:
                intent.setClass(SettingAboutActivity.this, AdviceActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_setting_star:
                //打开好评
                gradeDialog = new GradeDialog(this);
                gradeDialog.show();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the star row was never tapped. Dismissing here
        // keeps the dialog from staying attached to the window of a destroyed activity.
        if (gradeDialog != null) {
            gradeDialog.dismiss();
            gradeDialog = null;
        }
    }
}
