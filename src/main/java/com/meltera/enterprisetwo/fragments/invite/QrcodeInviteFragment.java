/*
 * Shows an invite QR code image and a caption with the enterprise's full name. refreshUi fills the
 * caption, turns the image into a tap-to-reload control and calls loadQrCode. loadQrCode builds an
 * OkHttp client and enqueues a GET with a bearer token. Callbacks arrive off the main thread, so
 * each UI change is posted with runOnUiThread after checking that the activity is still alive. A
 * 200 shows the returned image bytes, and a 401 refreshes the token and reloads once. Other
 * outcomes show a refresh image that can be tapped to retry.
 */
package com.meltera.enterprisetwo.fragments.invite;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.fragments.BaseAppFragment;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import unnamed.AppPrefs;
import unnamed.ApiConfig;
import unnamed.DeviceIdUtils;
import com.bumptech.glide.Glide;
import unnamed.HeaderInterceptor;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.VpnProxyUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QrcodeInviteFragment extends BaseAppFragment {
    /**
     * Holds only the latest call, because each loadQrCode overwrites it. onDestroy can therefore
     * cancel only the most recent request.
     */
    private Call call;
    /**
     * Index 0 counts 401 responses since the last successful load, across all instances: the first one allows a reload after
     * refresh, the second shows the refresh image.
     */
    private static final int[] retryCount = new int[]{0, 0};
    @Bind(R.id.qrcode_image)
    ImageView qrcodeImage;

    @Bind(R.id.qrcode_text)
    TextView qrcodeText;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_invite, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, view);
        refreshUi();
        return view;
    }

    @Override
    protected void refreshUi() {
        super.refreshUi();
        qrcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is disabled while a load runs, so repeated taps can't start parallel
                // calls. Every outcome that reaches the UI enables it again. The 401-reload path
                // keeps it disabled until that reload finishes.
                qrcodeImage.setEnabled(false);
                qrcodeImage.setFocusable(false);
                loadQrCode();
            }
        });
        String companyName = AppPrefs.getUserInfo(getActivity()).enterpriseFullName;
        // The company name fills the format placeholder. Html.fromHtml then renders any markup in
        // the resource string.
        String text = String.format(getString(R.string.qr_invite_context), companyName);
        qrcodeText.setText(Html.fromHtml(text));
        // The first load starts as soon as the view is set up.
        loadQrCode();
    }

    private void loadQrCode() {
        OkHttpClient httpClient = null;
        String url = ApiConfig.getInviteQrCodeUrl();
        // A new client is built on every load. Only certified devices get the extra header
        // interceptor, and all others use a default client.
        if (DeviceIdUtils.isCertified(MelteRaApplication.getAppContext())) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(getActivity()));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        String accessToken = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;
        // The token is read at call time. A reload after a refresh therefore sends whatever token
        // is stored at that point.
        Request request = new Request.Builder().url(url).header("Authorization", "bearer " + accessToken).build();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call httpCall, IOException e) {
                // A call cancelled by onDestroy also ends up here. The activity check stops that
                // callback from touching a dead UI.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(MelteRaApplication.getAppContext())
                                    .load(R.drawable.refresh_logo)
                                    .resize(200, 200)
                                    .centerCrop()
                                    .into(qrcodeImage);
                            VpnProxyUtils.initVpnForUser();
                            qrcodeImage.setEnabled(true);
                            qrcodeImage.setFocusable(true);
                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                        }
                    });
                }
            }

            @Override
            public void onResponse(final Call httpCall, Response response) throws IOException {
                if (response.code() == 401) {
                    // The 401 body is never read, so it is closed to release the connection.
                    response.body().close();
                    // Trace: the first 401 makes the count 1 and triggers a reload. The second
                    // makes it 2 and shows the refresh image with a network error toast.
                    retryCount[0]++;
                    TokenRefresher.getInstance().refreshAccessToken(getActivity(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCount[0] < 2) {
                                loadQrCode();
                            } else {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Picasso.with(MelteRaApplication.getAppContext())
                                                .load(R.drawable.refresh_logo)
                                                .resize(200, 200)
                                                .centerInside()
                                                .into(qrcodeImage);
                                        qrcodeImage.setEnabled(true);
                                        qrcodeImage.setFocusable(true);
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                                    }
                                });
                            }

                        }
                    });

                } else {
                    if (response.code() == 200) {
                        // bytes() reads and closes the body on the callback thread. The array is
                        // captured before posting to the UI.
                        final byte[] qrCodeImageData = response.body().bytes();
                        // The counter is reset on success, so a later 401 gets its retry again.
                        retryCount[0] = 0;
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Glide decodes the bytes at 350x350. It shows the logo while
                                    // loading and the refresh image if decoding fails.
                                    Glide.with(getActivity())
                                            .load(qrCodeImageData)
                                            .override(350, 350)
                                            .centerCrop()
                                            .placeholder(R.drawable.logo)
                                            .error(R.drawable.refresh_logo)
                                            .into(qrcodeImage);
                                    qrcodeImage.setEnabled(true);
                                    qrcodeImage.setFocusable(true);
                                }
                            });
                        }
                    } else {
                        // For any status other than 200 or 401, the body is closed unread. The
                        // refresh image is shown without a toast, unlike a transport failure.
                        response.body().close();
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Picasso.with(MelteRaApplication.getAppContext())
                                        .load(R.drawable.refresh_logo)
                                        .resize(200, 200)
                                        .centerCrop()
                                        .into(qrcodeImage);
                                qrcodeImage.setEnabled(true);
                                qrcodeImage.setFocusable(true);
                            }
                        });
                    }

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The call is null if no load was ever started.
        if (call != null) {
            call.cancel();
        }
    }
}
