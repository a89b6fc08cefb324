/*
 * Builds an authorization request as a plist XML of mobile id, rank, user name, device name and a
 * random number, encrypts it through the native manager, and posts it with key version 2 to either
 * the auth endpoint or the periodic check endpoint. Replies are decrypted, and their ret,
 * interval, rank and random values go to AuthorManager.doParamCheck. The outcome is stored with
 * setAuthorizationResult. Each request also records its random and rank in AuthorManager's
 * mParamCheck.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.ssl.common.DeviceIDManger;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.logger.Log;
import com.garsadex.ssl.service.utils.xml.XmlReader;

import java.util.HashMap;
import java.util.Map;

public final class AuthorAuth extends Authentication {

	public static final String TAG = "AuthorizationAuth";

	/**
	 * Placeholders in order are mobile id, rank (integer), user name, device name and random
	 * (integer); formatAuthorReqXml passes its arguments in exactly this order.
	 */
	private static final String AUTHOR_REQ_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<plist version=\"1.0\">\n" + "<dict>\n" + "<key>mobileid</key>\n<string>%s</string>\n"
			+ "<key>auth_rank</key>\n<integer>%d</integer>\n" + "<key>user_name</key>\n<string>%s</string>\n"
			+ "<key>dev_name</key>\n<string>%s</string>\n" + "<key>random</key>\n<integer>%d</integer>\n" + "</dict></plist>";

	public static final String AUTH_URL = "/por/emm_auth.csp";

	public static final String AUTHOR_CHECK_URL = "/por/check_emm.csp";

	public static final String KEY_VER = "2";

	/**
	 * Posts to baseUrl plus the auth path plus getUrlSuffix and returns the raw reply without
	 * decrypting it; a network exception yields null.
	 */
	@Override
	protected String doRequestAuth(String baseUrl, Bundle params) {
		StringBuilder str = new StringBuilder();
		str.append(baseUrl).append(AUTH_URL).append(getUrlSuffix());

		String authUrl = str.toString();
		Map<String, String> reqData = new HashMap<String, String>();
		reqData.put("key_ver", KEY_VER);
		String authorReq = formatAuthorReqXml();
		authorReq = AuthNativesManager.getInstance().nEncryptoData(authorReq);
		reqData.put("auth_info", authorReq);
		String authCipher = SystemConfiguration.getInstance().getAuthCipher();
		try {
			return AuthNativesManager.getInstance().nRequetAuthorCheck(authUrl, reqData, "POST", authCipher);
		} catch (Exception e) {
			Log.warn(TAG, "Network exception.", e);
			return null;
		}
	}

	/**
	 * On a network exception returns ret -4 with interval and rank -1, and unlike the parse path
	 * this result is not stored in AuthorManager.
	 */
	public AuthorManager.AuthorResult timerCheck() {
		StringBuilder sb = new StringBuilder();
		sb.append(getBaseUrl()).append(AUTHOR_CHECK_URL).append(getUrlSuffix());
		String checkUrl = sb.toString();
		Map<String, String> reqData = new HashMap<String, String>();
		reqData.put("key_ver", KEY_VER);
		String authorReq = formatAuthorReqXml();
		authorReq = AuthNativesManager.getInstance().nEncryptoData(authorReq);
		reqData.put("auth_info", authorReq);
		String authCipher = SystemConfiguration.getInstance().getAuthCipher();
		String respData = "";
		try {
			respData = AuthNativesManager.getInstance().nRequetAuthorCheck(checkUrl, reqData, "POST", authCipher);
		} catch (Exception e) {
			Log.warn(TAG, "Network exception.", e);
			return new AuthorManager.AuthorResult(-4, -1, -1);
		}
		return parseAuthInfoResult(AuthNativesManager.getInstance().nDecryptoData(respData));
	}

	/**
	 * Here the outer key is Auth and the inner one AuthInfo; an empty AuthInfo is parsed as an
	 * empty string. Only a negative ret changes mResult and mMessage, and any exception is just
	 * logged, leaving both as they were.
	 */
	@Override
	protected void parseSubResult(String xml) {
		try {
			Map<String, Object> doc = XmlReader.parse(xml);
			checkNullThrow(doc);
			Map authMap = (Map) doc.get("Auth");
			checkNullThrow(authMap);
			String authorization = (String) authMap.get("AuthInfo");
			String aInfo = "";
			if (!TextUtils.isEmpty(authorization)) {
				aInfo = AuthNativesManager.getInstance().nDecryptoData(authorization);
			}
			AuthorManager.AuthorResult result = parseAuthInfoResult(aInfo);
			if (result.mRet < 0) {
				mResult = 0;
				mMessage = AuthorManager.getInstance().getAuthorErrorString(result.mRet);
			}
		} catch (Exception e) {
			Log.error(TAG, e.getMessage());
		}
	}

	/**
	 * All four fields must be numeric strings; any missing or bad one gives -3, while interval and
	 * rank keep whatever was parsed before the failure. Example: ret, interval and rank parse but
	 * random is absent, so the result is (-3, interval, rank). Every outcome, failure included, is
	 * stored via setAuthorizationResult.
	 */
	public AuthorManager.AuthorResult parseAuthInfoResult(String xml) {
		int result;
		int interval = -1;
		int rank = -1;
		try {
			Map<String, Object> doc = XmlReader.parse(xml);
			checkNullThrow(doc);
			Map authMap = (Map) doc.get("auth");
			checkNullThrow(authMap);
			int ret = Integer.parseInt((String) (authMap.get("ret")));
			interval = Integer
					.parseInt((String) (authMap.get("interval")));
			rank = Integer.parseInt((String) (authMap.get("rank")));
			int random = Integer
					.parseInt((String) (authMap.get("random")));
			AuthorManager.ParamCheck paramCheck = new AuthorManager.ParamCheck(random, rank);
			result = AuthorManager.getInstance().doParamCheck(paramCheck, ret);
		} catch (Exception e) {
			Log.error(TAG, e.getMessage());
			result = -3;
		}
		AuthorManager.AuthorResult authorResult = new AuthorManager.AuthorResult(result, interval, rank);
		AuthorManager.getInstance().setAuthorizationResult(authorResult);
		return authorResult;
	}

	private String formatAuthorReqXml() {
		String mValidateResult;
		String mobileId = DeviceIDManger.getInstance().getMobileId();
		int authorRank = AuthorManager.getInstance().getAuthorRank();
		String mAuthorUserName = AuthorManager.getInstance().mAuthorUserName;
		String devName = DeviceIDManger.getInstance().getDeviceName();
		int rand = DeviceIDManger.getInstance().getRandCode();
		// A null user name is sent as an empty string.
		mValidateResult = (mAuthorUserName == null ? "" : mAuthorUserName);

		AuthorManager.getInstance().mParamCheck.setCheckInfo(rand, authorRank);
		return String.format(AUTHOR_REQ_XML, mobileId, authorRank, mValidateResult, 
				devName, rand);
	}

	private void checkNullThrow(Object obj) throws ObjectNullException {
		if (obj == null)
			throw new ObjectNullException();
	}

	/**
	 * Thrown only by checkNullThrow; it carries no message, so the catch blocks log a null
	 * message.
	 */
	static class ObjectNullException extends Exception {
		private ObjectNullException() {
		}
	}

	public AuthorAuth() {
		super(10);
	}
}
