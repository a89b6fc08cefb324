/*
 * Approves a web login from a scanned QR code. When the view is created, hideLoadingViews prepares
 * the login manager, telephony service and user id that doLogin later reads, so it must run first.
 * doLogin picks one of two paths. QR content with at least three '&'-separated parts is sent to a
 * platform URL built from its third part, carrying either a signed JWT or a one-time password, and
 * any other content goes to the fixed one-time-login endpoint. Both paths share the same 401
 * handling, which refreshes the access token and retries once before reporting failure to the
 * listener.
 */
package com.meltera.enterprisetwo.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.net.response.LoginResponse;
import com.meltera.enterprisetwo.otputils.OtpProvider;
import com.meltera.enterprisetwo.utils.JzytJin;

import java.util.HashMap;
import java.util.Map;

import unnamed.ErrorReporter;
import unnamed.JsonPostRequest;
import unnamed.ApiConfig;
import unnamed.VolleyProvider;
import unnamed.DeviceInfoUtils;
import unnamed.CryptoUtil;
import unnamed.Logger2;
import unnamed.JwtBuilder;
import unnamed.TokenRefresher;
import unnamed.AppPrefs;

public class QRWebLoginFragment extends BaseLoadingFragment implements View.OnClickListener{

	private TextView loginWebText;
	Button confirmButton;
	private TextView bottomCompanyText;
	private String qrContent;
	UserLoginAndLockManager loginLockManager;
	protected TelephonyManager telephonyManager;

	/**
	 * Static one-element counter, so it is shared by every instance. Confirm clicks and loading
	 * action 3 reset it to 0, each 401 adds one, and a retry happens only while it is below 2.
	 * Example: the first 401 makes it 1 and doLogin runs again; a second 401 makes it 2 and
	 * onLoginFailed is called. One click therefore yields at most one retry.
	 */
	private static final int retryCount[] = new int[] { 0 };

	private TextView confirmTextView;
	private final String logTag = QRWebLoginFragment.class.getSimpleName();

	private LoginListener listener;

	public interface LoginListener{
		public void onLoginSucceeded();
		public void onLoginRejected();
	}

	public static QRWebLoginFragment newInstance(String qrContent, LoginListener listener){
		QRWebLoginFragment fragment = new QRWebLoginFragment();
		fragment.qrContent = qrContent;
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_qr_web_login, container, false);

		loginWebText = (TextView)view.findViewById(R.id.login_web);
		confirmButton = (Button)view.findViewById(R.id.qr_web_login_tv_confirm);
		bottomCompanyText = (TextView)view.findViewById(R.id.tv_bottom_company);
		confirmTextView = (TextView)view.findViewById(R.id.qr_web_login_tv_confirm_1);
		confirmTextView.setOnClickListener(this);

		bottomCompanyText.setText("- "+ AppPrefs.getEnterprise(MelteRaApplication.getAppContext()).enterpriseFullName +" -");

		confirmButton.setOnClickListener(this);

		// Called here so loginLockManager, telephonyManager and userId exist before any confirm
		// click reaches doLogin.
		hideLoadingViews();
		confirmTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		return view;
	}

	@Override
	protected String getFragmentName(){
		return QRWebLoginFragment.class.getName();
	}

	@Override
	public void onClick(View view) {
		switch( view.getId()){
			// The button confirms; the underlined text view below cancels by finishing the
			// activity.
			case R.id.qr_web_login_tv_confirm:{
				retryCount[0] = 0;
				doLogin();
				break;
			}

			case R.id.qr_web_login_tv_confirm_1:{
				Logger2.debug("TAG", "quxiao");
				getActivity().finish();
				break;
			}
		}
	}

	/**
	 * Rebuilt on every platform-path attempt; it holds the device, push, timestamp and SIM values
	 * that go into the JWT.
	 */
	protected Map<String, Object> params;
	protected String userId = "";

	private void doLogin(){
		showContentLoading();
		RequestQueue rq = VolleyProvider.getQueue(getActivity().getApplicationContext());
		if(qrContent.contains("&") && qrContent.split("&").length > 2){
			String url = qrContent.split("&")[2]+ApiConfig.oneTimeLoginPlatformPath;

			OtpProvider provider = new OtpProvider(getActivity());
			AccountAndPTwelve twelve = loginLockManager.getAccountAndPTwelve(userId);

			String simSerialNumber = telephonyManager.getSubscriberId();
			String newSecret = "";
			String jwt = "";
			params = new HashMap<String, Object>();
			params.put("deviceId", DeviceInfoUtils.getDeviceId());
			Logger2.debug(logTag, "pushId->" + DeviceInfoUtils.getPushRegistrationId());
			params.put("pushId", DeviceInfoUtils.getPushRegistrationId());
			params.put("timestamp", System.currentTimeMillis());
			params.put("simId", simSerialNumber);

			String key = "";

			// ID_TOKEN content signs params into a JWT with the certificate data, using the stored
			// certificate password decrypted with a native key. An empty stored password stops
			// here with a toast and no request.
			if(qrContent.contains("ID_TOKEN")){
				if(twelve.getP12Pwd().equals("")){
					Toast.makeText(MelteRaApplication.getAppContext(), "请先下载证书", Toast.LENGTH_SHORT).show();
					hideAllStates();
					return;
				}
				key = CryptoUtil.decrypt(twelve.getP12Pwd(), new JzytJin().keyFromJNI());
				JwtBuilder jwtBuilder = new JwtBuilder(twelve.getP12Data(), params);
				try {
					jwt = jwtBuilder.build(key, params, false);
				} catch (Exception e) {
					ErrorReporter.report(e);
				}
				// retry with the alternative mode when the first attempt reports a missing class
				if(jwt.contains("NoClassDefFoundError")) {
					try {
						jwt = jwtBuilder.build(key, params, true);
					} catch (Exception e) {
						ErrorReporter.report(e);
					}
				}
			}else{
				// Other content sends a one-time password generated from the stored new secret
				// instead; a failure is reported and leaves newSecret empty.
				try {
					newSecret = provider.generateOtp(LoginResponse.getNewSecret(MelteRaApplication.getAppContext()));
				} catch (Exception e) {
					ErrorReporter.report(e);
				}
			}
			String username = IDPUser.getIDPUser(MelteRaApplication.getAppContext()).username;

			// Stops without sending when neither credential was produced, or when the JWT text
			// contains 'Exception', which the code treats as a failed build.
			if(TextUtils.isEmpty(jwt) && TextUtils.isEmpty(newSecret)){
				hideAllStates();
				Toast.makeText(MelteRaApplication.getAppContext(), "参数有误", Toast.LENGTH_SHORT).show();
				return;
			}else if(jwt.contains("Exception")){
				hideAllStates();
				Toast.makeText(MelteRaApplication.getAppContext(), "参数异常", Toast.LENGTH_SHORT).show();
				return;
			}
			sendLoginRequest(rq, url, jwt, newSecret, username);

		} else{
			JsonPostRequest request = new JsonPostRequest<BaseResponse>(
					ApiConfig.oneTimeLoginUrl,
					BaseResponse.class,
					ApiConfig.getBearerHeader(),
					ApiConfig.oneTimeLoginParams(qrContent),
					new Response.Listener<BaseResponse>() {
						@Override
						public void onResponse(BaseResponse response) {
							onLoginSuccess();
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Only an HTTP 401 triggers a token refresh; missing replies and other
							// statuses fail at once.
							if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
								retryCount[0]++;
								TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
									@Override
									public void onRefreshed() {
										// The refresh completes asynchronously, so a detached
										// fragment skips the retry.
										if (getActivity() == null) {
											return;
										}
										if (retryCount[0] < 2) {
											// doLogin is re-entered rather than the request being
											// re-sent, so the retry rebuilds params and
											// credentials and fetches the bearer header again.
											doLogin();
										} else {
											onLoginFailed();
										}
									}
								});
							} else {
								onLoginFailed();
							}
						}
					} , rq);
			request.setTag(getFragmentName());
			rq.add(request);
		}

	}

	private void onLoginSuccess(){
		if (getActivity() == null) {
			return;
		}
		hideAllStates();

		if(listener != null){
			listener.onLoginSucceeded();
		}
	}

	private void onLoginFailed(){
		if (getActivity() == null) {
			return;
		}
		// Error type 3 marks this failure so that the retry action from the loading view lands in
		// onLoadingAction's case 3.
		showLoadingFailed(3, getString(R.string.confirm_failed));

		if(listener != null){
			listener.onLoginRejected();
		}
	}

	@Override
	public void onLoadingAction(int errorType) {
		switch(errorType){
			case 3: {
				// Resets the shared counter so a manual retry gets its own token-refresh retry.
				retryCount[0] = 0;
				doLogin();
				break;
			}
		}
	}

	/**
	 * Creates the login manager and telephony service once and resolves userId on every call;
	 * doLogin depends on all three.
	 */
	protected void hideLoadingViews() {
		if (loginLockManager == null){
			loginLockManager = new UserLoginAndLockManager(MelteRaApplication.getAppContext());
		}
		if (telephonyManager == null){
			telephonyManager = (TelephonyManager) MelteRaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		}
		// this special user id is replaced by the id stored in the local login manager
		if ("683777773951403015".equals(IDPUser.getIDPUser(getActivity()).userId)){
			userId = loginLockManager.getLocalUserId();
		}else{
			userId = IDPUser.getIDPUser(getActivity()).userId;
		}
	}


	/**
	 * Has the same success and 401-retry handling as the fixed-endpoint request, but posts to the
	 * platform URL with the QR content, JWT, one-time password and username, one of the two
	 * credentials being empty.
	 */
	void sendLoginRequest(RequestQueue rq, String url, String jwt, String newSecret, String username) {
		JsonPostRequest request = new JsonPostRequest<BaseResponse>(
				url,
				BaseResponse.class,
				ApiConfig.getBearerHeader(),
				ApiConfig.socialLoginParams(qrContent, jwt, newSecret, username),
				new Response.Listener<BaseResponse>() {
					@Override
					public void onResponse(BaseResponse response) {
						onLoginSuccess();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
							retryCount[0]++;
							TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
								@Override
								public void onRefreshed() {
									if (getActivity() == null) {
										return;
									}
									if (retryCount[0] < 2) {
										doLogin();
									} else {
										onLoginFailed();
									}
								}
							});
						} else {
							onLoginFailed();
						}
					}
				} , rq);
		request.setTag(getFragmentName());
		rq.add(request);
	}
}
