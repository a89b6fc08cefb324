/*
 * Shows a confirmation screen for a Wi-Fi login started from a scanned QR code, and posts the
 * scanned values to the server once the user confirms. onCreate reads the bean passed in the
 * intent, fills the footer and starts a loading animation on the logo. Confirm calls
 * handlePushNotification, which sends the request on an OkHttp thread and then returns to the UI
 * thread to show the outcome. Any parsed response finishes the screen; a network failure leaves it
 * open so confirm can be tapped again.
 */
package com.meltera.enterprisetwo.activity.wifi;

import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseLoadNoRevealActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.domain.ScanWifiLoginBean;
import com.meltera.enterprisetwo.net.response.WifLoginBaseResponse;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;

import unnamed.GsonUtils;
import unnamed.AppPrefs;
import unnamed.DeviceIdUtils;
import unnamed.HeaderInterceptor;
import unnamed.HttpUrlPrefs;
import unnamed.ToastUtil2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ScanWiFiLoginActivity extends BaseLoadNoRevealActivity {

	@Bind(R.id.my_top_bar)
	MyNormalActionBar myTopBar;
	@Bind(R.id.wifi_login_logo)
	ImageView wifiLoginLogo;
	@Bind(R.id.qr_wifi_login_tv_confirm)
	Button qrWifiLoginTvConfirm;
	@Bind(R.id.qr_wifi_login_tv_cancle)
	TextView qrWifiLoginTvConfirm1;
	@Bind(R.id.login_wifi_text)
	TextView loginWifiText;
	@Bind(R.id.tv_bottom_company)
    TextView companyName;
	/**
	 * Set in onCreate from the "scanWifiLoginBean" extra. handlePushNotification reads its type,
	 * code and uuid, so the extra must be present before confirm is tapped.
	 */
	private ScanWifiLoginBean wifiLoginBean;
	/**
	 * Kept so onDestroy can stop the animation that checkUnlockRequired starts.
	 */
	private AnimationDrawable loadingAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_wifi_login);
		ButterKnife.bind(this);

		wifiLoginBean= (ScanWifiLoginBean) getIntent().getSerializableExtra("scanWifiLoginBean");

		ScanData data = AppPrefs.getEnterpriseInfo(MelteRaApplication.getAppContext());
		// Wraps the enterprise name in dashes, e.g. "ABC" becomes "- ABC -".
		companyName.setText("- " + data.enterpriseFullName + " -");
		// setFlags replaces the paint's whole flag set, so underline becomes its only flag.
		qrWifiLoginTvConfirm1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		checkUnlockRequired();

		myTopBar.setCenterStr(getResources().getString(R.string.scan_wifi_login));
		// Finishes only when the clicked id is the left action bar button or its container; any
		// other id is ignored.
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
	 * The cast holds only while wifi_loading is an animation drawable. The drawable is read back
	 * from the view so that start animates the instance actually shown.
	 */
	private void checkUnlockRequired() {
		wifiLoginLogo.setImageResource(R.drawable.wifi_loading);
		loadingAnimation = (AnimationDrawable) wifiLoginLogo.getDrawable();
		loadingAnimation.start();
	}

	@OnClick({R.id.qr_wifi_login_tv_confirm, R.id.qr_wifi_login_tv_cancle})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.qr_wifi_login_tv_confirm:
				handlePushNotification();
				break;
			case R.id.qr_wifi_login_tv_cancle:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadingAnimation!=null){
			loadingAnimation.stop();
		}
	}

	private void handlePushNotification() {
		showLoading();
		// The endpoint is built from the base URL and the scanned type, e.g. type "x" gives
		// <base>/api/enterprise/mobile/wifi/x/qr_confirm.
		String url = HttpUrlPrefs.getHttpUrl(this) + "/api/enterprise/mobile/wifi/"+wifiLoginBean.getType()+"/qr_confirm";
		OkHttpClient httpClient;
		// Certified devices get a client with the header interceptor; other devices use a default
		// client. The bearer token header is added in both cases.
		if (DeviceIdUtils.isCertified(this)) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.addInterceptor(new HeaderInterceptor().create(this));
			httpClient = builder.build();
		} else {
			httpClient = new OkHttpClient();
		}
		final FormBody.Builder builder = new FormBody.Builder();
		builder.add("type",wifiLoginBean.getType());
		builder.add("code",wifiLoginBean.getCode());
		builder.add("wifiApplicationUuid",wifiLoginBean.getWifiApplicationUuid());
		FormBody formBody = builder.build();
		Request request = new Request.Builder()
				.url(url)
				.addHeader("Authorization",
						"bearer "
								+ AccessTokenDto
								.getAccessTokenDto(MelteRaApplication.getAppContext())
								.accessToken)
				.post(formBody).build();
		Call call = httpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call httpCall, final IOException e) {
				ScanWiFiLoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						ToastUtil2.showToastRes(ScanWiFiLoginActivity.this, R.string.scan_wifi_login_fail);
					}
				});

			}

			@Override
			public void onResponse(Call httpCall, final Response httpResponse) throws IOException {
				// The body is read on the callback thread before posting. The HTTP status is not
				// checked; only the parsed body decides the outcome.
				String response = httpResponse.body().string();
				final WifLoginBaseResponse baseResponse = GsonUtils.fromJson(response, WifLoginBaseResponse.class);
				ScanWiFiLoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						// A null parse result is treated like the generic failure and still closes
						// the screen.
						if(baseResponse==null){
							ToastUtil2.showToastRes(ScanWiFiLoginActivity.this, R.string.scan_wifi_login_fail);
							finish();
							return;
						}
						int errorNum = baseResponse.getErrorNum();
						// 0 means success, and 305, 308 and 309 each have their own message; any
						// other number gets the generic failure text. Every branch then finishes.
						switch (errorNum){
							case 0:
								ToastUtil2.showToastRes(ScanWiFiLoginActivity.this, R.string.scan_wifi_login_success);
								break;
							case 305:
								ToastUtil2.showToastRes(ScanWiFiLoginActivity.this, R.string.scan_wifi_login_fail_305);
								break;
                            case 308:
                                ToastUtil2.showToastRes(ScanWiFiLoginActivity.this, R.string.scan_wifi_login_fail_308);
                                break;
                            case 309:
                                ToastUtil2.showToastRes(ScanWiFiLoginActivity.this, R.string.scan_wifi_login_fail_309);
                                break;
							default:
								ToastUtil2.showToastRes(ScanWiFiLoginActivity.this, R.string.scan_wifi_login_fail);
								break;
						}
						finish();
					}
				});
			}
		});

	}
}
