/*
 * Shows a time-based one-time code for the signed-in company, plus a scan-to-login button and an
 * underlined link to an explanation screen. onResume builds an OtpProvider from the company's
 * period, keeps its time step and clock, and starts a TotpTicker. Each tick runs onTick and then
 * refreshCode, which regenerates the code from the stored secret and updates the label and the
 * circular progress view. startCountdown always stops any earlier ticker first, and onStop stops
 * the current one, so ticks only run between resume and stop.
 */
package com.meltera.enterprisetwo.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.otp.AboutOtpActivity;
import com.meltera.enterprisetwo.activity.scan.CaptureActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.net.response.CompanyBaseInfoBean;
import com.meltera.enterprisetwo.net.response.LoginResponse;
import com.meltera.enterprisetwo.otputils.OtpProvider;
import com.meltera.enterprisetwo.otputils.TotpClock;
import com.meltera.enterprisetwo.widget.CircleProgressView;

import unnamed.ErrorReporter;
import unnamed.SnackbarUtils;
import unnamed.TimeStepCounter;
import unnamed.TotpGenerator;
import unnamed.TotpTicker;

public class IDPAuthenticationFragment extends BaseAppFragment {


    @Bind(R.id.otp_double_auth_factor_vs_empty)
    ViewStub llEmpty;
    @Bind(R.id.otp_tv_number)
    TextView tvNumber;
    @Bind(R.id.otp_iv_otp_sao)
    ImageView ivOtpSao;
    @Bind(R.id.otp_code_item_tv_time)
    TextView tvTime;
    @Bind(R.id.otp_code_item_tv_name)
    TextView time_text;
    @Bind(R.id.otp_code_item_tv_code)
    TextView code_text;
    @Bind(R.id.otp_progress)
    CircleProgressView otp_progress;


    public TimeStepCounter otpGenerator;
    public TotpClock totpClock;
    public TotpTicker countdownTimer;
    private OtpProvider otpProvider;
    /**
     * Tick interval given to every new TotpTicker; each tick it delivers ends in a full
     * refreshCode.
     */
    public final long refreshInterval = 100;

    public static IDPAuthenticationFragment newInstance() {
        return new IDPAuthenticationFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authentication_idp, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, view);
        refreshUi();
        ivOtpSao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning is offered only to a logged-in user; otherwise a snackbar asks them to
                // log in first.
                if (IDPUser.isLogin(MelteRaApplication.getAppContext())) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    intent.putExtra("title",getString(R.string.scan_login));
                    intent.putExtra("scan_type", 1);
                    // Started from the activity with request code 273, so the scan result is
                    // delivered to the activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(intent, 273);
                } else {
                    SnackbarUtils.showMessage(getActivity().getWindow().getDecorView(), R.string.login_before_option);
                }

            }
        });

        // setFlags replaces all paint flags with underline alone, which is why anti-aliasing is
        // switched back on in the next step.
        tvTime.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvTime.getPaint().setAntiAlias(true);
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AboutOtpActivity.class);
                intent.putExtra("fragment_idp_auth", 0);
                startActivity(intent);
            }
        });


        return view;
    }

    @Override
    protected void refreshUi() {
        super.refreshUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        CompanyBaseInfoBean baseInfoBean = CompanyBaseInfoBean.getCompanyBaseInfoBean(MelteRaApplication.getAppContext());
        // The provider is rebuilt on every resume, so a changed company period takes effect. The
        // period goes through Float and is truncated, so 30.5 becomes 30.
        otpProvider = new OtpProvider(getActivity(), Float.valueOf(baseInfoBean.getPeriod()).intValue());
        otpGenerator = otpProvider.getTimeStep();
        totpClock = otpProvider.getClock();
        startCountdown();
    }

    public void startCountdown() {
        // Stopping first means that calling this twice, for example on repeated resumes, never
        // leaves two tickers updating the views.
        stopCountdown();
        countdownTimer = new TotpTicker(otpGenerator, totpClock, 0, refreshInterval);
        countdownTimer.setListener(new TotpTicker.TickListener() {
            @Override
            public void onTick(long remainingTime) {
                IDPAuthenticationFragment.this.onTick(remainingTime);
            }

            // Nothing is needed on a step change, because refreshCode regenerates the code on
            // every tick anyway.
            @Override
            public void onStepChanged() {

            }
        });
        countdownTimer.start();
    }

    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
    }


    private void onTick(long remainingTime) {
        // Scales the remaining time by 60, so a remainingTime of 15000 gives a period of 250.0.
        refreshCode((double) remainingTime / 60.0);
    }

    private void refreshCode(double period) {
        CompanyBaseInfoBean baseInfoBean = CompanyBaseInfoBean.getCompanyBaseInfoBean(MelteRaApplication.getAppContext());
        // Integer arithmetic. With period 250: otpTime = (500 - 250) * 300 / 500 = 150 and second
        // = 250 / 500 * 30 = 15, so the label shows 15 and the progress is set to 300 - 150 = 150.
        // With period 500, second is 30 and the progress is 300.
        int otpTime = (500 - (int) period) * 300 / 500;
        int second = (int) ((period / 500.0) * 30.0);

        try {
            // The seconds value is formatted into the otp_time string and rendered as HTML, so
            // that resource may contain markup.
            String otpTimeText = String.format(getString(R.string.otp_time), second);

            code_text.setText(Html.fromHtml(otpTimeText));
            // A new generator is built on each tick from the company's algorithm and period. The
            // code it derives from the stored secret is handed to the progress view together with
            // the progress value.
            TotpGenerator generator = new TotpGenerator(baseInfoBean.getAlgorithm(), baseInfoBean.getPeriod());
            String code = generator.generate(LoginResponse.getNewSecret(MelteRaApplication.getAppContext()));
            otp_progress.setProgress(300 - otpTime, code);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onStop() {
        // Stopped before super.onStop so no tick touches the views after the fragment stops.
        // onResume starts a new ticker.
        stopCountdown();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
