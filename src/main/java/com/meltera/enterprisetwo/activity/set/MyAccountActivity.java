/*
 * Shows the account screen: a top bar whose back button closes the screen, and a modify-password
 * entry that opens SetNewPasswordActivity. ButterKnife wires the views and the click handler in
 * onCreate, and that must happen before initTopBar uses myTopBar.
 */
package com.meltera.enterprisetwo.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.forgetpassword.SetNewPasswordActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class MyAccountActivity extends AppCompatActivity {

    @Bind(R.id.my_top_bar)
    MyNormalActionBar myTopBar;
    @Bind(R.id.tv_modify_password)
    TextView tvModifyPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        ButterKnife.bind(this);
        initTopBar();
    }

    private void initTopBar() {
        myTopBar.setCenterStr(getString(R.string.tv_my_account));
        myTopBar.setLeftRes(R.drawable.ba_back);
        myTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Only the left-button ids close the screen; any other id does nothing.
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        MyAccountActivity.this.finish();
                        break;
                }
            }
        });
    }

    @OnClick({R.id.tv_modify_password})
    public void oncClick(View v) {
        // The Intent marks this screen as the caller under both from and fromActivity. It also
        // carries the stored access token and IDP username, which are read from application-wide
        // storage at the moment of the click.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_modify_password:
                intent.setClass(MyAccountActivity.this, SetNewPasswordActivity.class);
                intent.putExtra("from", "MyAccountActivity");
                intent.putExtra("fromActivity", "MyAccountActivity");
                intent.putExtra("accessToken", AccessTokenDto.getAccessTokenDto(MelteRaApplication.getContext()).accessToken);
                intent.putExtra("username", IDPUser.getIDPUser(MelteRaApplication.getContext()).username);
                startActivity(intent);
                break;
        }

    }

}
