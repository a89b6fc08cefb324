/*
 * Asks for a verification code and checks it with the server. The get-code button calls
 * requestCode, which posts the stored phone and enterprise id. On a successful send, countdownTask
 * loops on the button's handler and keeps the button disabled for 60 seconds. The submit button
 * first checks for a six-character code and a usable phone, then submitCode checks stored bind and
 * push state before posting the code. Only a zero errorNumber reaches HintCallback.onConfirm. The
 * codeButton and codeInput fields are set in createDialog and shared by the click handlers, the
 * network callbacks and the countdown.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.GetVerifyCodeBean;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.net.MyVolleyError;
import com.meltera.enterprisetwo.net.response.BaseResponse;

/**
 * 发送并校验短信验证码的对话框
 */

public class TelCodeDialog extends BaseDialog {
    private Context context;
    private String content;
    private String leftText;
    private String rightText;
    private String title;
    private DialogManager.HintCallback listener;
    /**
     * Seconds left on the resend countdown. It is set to 60 on a successful send and decremented
     * once per tick by countdownTask, which re-enables the button when it reaches 0.
     */
    private int countdownSeconds;
    /**
     * Assigned in createDialog. The requestCode response handler and countdownTask both change its
     * clickability, color and text.
     */
    private TextView codeButton;
    private EditText codeInput;

    public TelCodeDialog(Context context, String title, String content, String leftText, String rightText, DialogManager.HintCallback listener) {
        this.context = context;
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        this.title = title;
        this.listener = listener;
        // Last, because createDialog reads these fields.
        initDialog();
    }

    @Override
    public AlertDialog createDialog() {
        android.view.LayoutInflater inflater = android.view.LayoutInflater
                .from(context);
        View layout = inflater.inflate(R.layout.layout_dialog_tel_code, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        //设置dialog铺满全屏
        LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Outside taps are ignored, but back press is not blocked and calls no callback.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_tel_code_title);
        tvTitle.setText(title);
        //内容
        TextView tvContent = (TextView) layout.findViewById(R.id.tv_tel_code_content);
        tvContent.setText(content);
        // 验证码输入框
        codeInput = (EditText) layout.findViewById(R.id.ed_tel_code_verify);

        codeButton = (TextView) layout.findViewById(R.id.tv_tel_code_get_code);
        // Each tap starts requestCode. The button is disabled only after the server reports a
        // successful send.
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });

        // 取消
        TextView cancel = (TextView) layout.findViewById(R.id.but_tel_code_cancel);
        // Reports onCancel and then dismisses. Any countdown already posted keeps ticking on the
        // button.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dialog.dismiss();
            }
        });

        TextView submit = (TextView) layout.findViewById(R.id.but_tel_code_ok);
        // Read once when the dialog is built. The check below uses this value, while submitCode
        // reads the phone again from IDPUser at request time.
        String phone = IDPUser.getIDPUser(context).phone;
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                // The trimmed length must be exactly 6. For example, " 123456 " passes, while
                // "12345" shows the please_write_code toast and sends nothing.
                if (!TextUtils.isEmpty(code) && code.length() == 6) {
                    // Rejects a null phone, an empty one, or any text containing "null", such as
                    // "nullx". Each case shows the phone_number_error toast.
                    if (phone == null || phone.equals("null") || phone.contains("null") || phone.equals("")) {
                        ToastUtil2.showToast(context, context.getResources().getString(R.string.phone_number_error));
                        return;
                    }
                    submitCode(code);
                } else {
                    ToastUtil2.showLongToast(context, context.getResources().getString(R.string.please_write_code));
                }

            }
        });
        return dialog;
    }

    private void submitCode(String code) {
        // Runs before the checks below. The enterprise name is set from the stored URL, DemoLogin
        // is set to false and configureUrls runs with false, even when a later check stops the
        // submit.
        ApiConfig.setEnterpriseName(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()));
        AppPreferences.putBoolean(MelteRaApplication.getAppContext(), "DemoLogin", false);
        ApiConfig.configureUrls(MelteRaApplication.getAppContext(), false);
        // An empty account or an empty token stops here with the no_bind_company toast.
        if (TextUtils.isEmpty(AppPrefs.getAccount(MelteRaApplication.getAppContext())) || TextUtils.isEmpty(AppPrefs.getToken(MelteRaApplication.getAppContext()))) {
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_bind_company);
            return;
        }
        // An empty stored URL stops with the plean_scan_bind_company toast.
        if (TextUtils.isEmpty(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()))) {
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.plean_scan_bind_company);
            return;
        }
        // With no push registration id, push is resumed and this submit stops. The user must tap
        // submit again once an id exists.
        if (TextUtils.isEmpty(DeviceInfoUtils.getPushRegistrationId())) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }
        RequestQueue queue = VolleyProvider.getQueue(MelteRaApplication.getAppContext());
        String orgId = AppPrefs.getUserInfo(MelteRaApplication.getAppContext()).enterpriseId;
        String url = ApiConfig.getCaptchaCheckUrl();
        // Posts with the bearer header and with params built from the phone, the code and orgId,
        // and parses the reply as a BaseResponse.
        JsonPostRequest request = new JsonPostRequest<>(url, BaseResponse.class, ApiConfig.getBearerHeader(), ApiConfig.captchaLoginParams(IDPUser.getIDPUser(context).phone, code, orgId), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                BaseResponse baseResponse = (BaseResponse) response;
                // Only 0 confirms. 431 and 439 have their own toasts, and any other number gets
                // the generic failure toast. The dialog stays open in every case, including
                // success.
                switch (baseResponse.errorNumber) {
                    case 0:
                        listener.onConfirm();
                        break;
                    case 431:
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.user_no_exist);
                        break;
                    case 439:
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.verify_error);
                        break;
                    default:
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.verify_code_failde);
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);
            }
        });
        // 30 000 ms timeout, 0 retries and a 0 backoff multiplier, so each submit is a single
        // attempt of up to 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0));
        // The tag marks requests from this dialog in the queue by the value getTag returns, for
        // example so RequestQueue.cancelAll can match them.
        request.setTag(getTag());
        queue.add(request);
    }

    private void requestCode() {
        // The push id check runs first, before any URL or request setup. A missing id resumes push
        // and stops.
        if (TextUtils.isEmpty(DeviceInfoUtils.getPushRegistrationId())) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }

        ApiConfig.setEnterpriseName(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()));
        RequestQueue queue = VolleyProvider.getQueue(MelteRaApplication.getAppContext());
        String orgId = AppPrefs.getUserInfo(MelteRaApplication.getAppContext()).enterpriseId;
        String url = ApiConfig.getSendCaptchaUrl();
        // Unlike submitCode, this request sends no bearer header. The body comes from adminParams
        // with the phone and orgId.
        JsonPostRequest request = new JsonPostRequest<>(url, GetVerifyCodeBean.class, ApiConfig.adminParams(IDPUser.getIDPUser(context).phone, orgId), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                GetVerifyCodeBean verify = (GetVerifyCodeBean) response;
                // 0 starts the countdown. Every other number zeroes countdownSeconds, which ends
                // any running countdown at its next tick, and shows a toast.
                switch (verify.errorNumber) {
                    case 0:
                        codeButton.setClickable(false);
                        // Trace: the first tick shows (60), the next shows (59) a second later,
                        // and so on down to (1). The tick after that sees 0 and restores the
                        // button, about 60 seconds after the first.
                        countdownSeconds = 60;
                        codeButton.setTextColor(context.getResources().getColor(R.color.tv_verify));
                        // post queues the first tick on the button's UI thread. Later ticks come
                        // from the postDelayed call inside countdownTask.
                        codeButton.post(countdownTask);
                        break;
                    case 400:
                        countdownSeconds = 0;
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.parameter_error);
                        break;
                    case 431:
                        countdownSeconds = 0;
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.account_is_not_register);
                        break;
                    default:
                        countdownSeconds = 0;
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                        break;

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);
            }
        });

        // Same single-attempt 30-second policy as submitCode, but this request carries no tag.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0));
        queue.add(request);
    }

    /**
     * Self-rescheduling tick. While countdownSeconds is positive, it shows the value in the label,
     * decrements it and reposts itself 1000 ms later. At 0 it restores the color, the plain label
     * and clickability, which ends the loop.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds > 0) {
                // Reapplied on every tick, so the button stays disabled for the whole countdown.
                codeButton.setClickable(false);
                codeButton.setTextColor(context.getResources().getColor(R.color.tv_verify_less));
                codeButton.setText(context.getString(R.string.send_again) + "(" + countdownSeconds + ")");
                countdownSeconds--;
                codeButton.postDelayed(countdownTask, 1000L);
            } else {
                codeButton.setTextColor(context.getResources().getColor(R.color.tv_verify));
                codeButton.setText(context.getString(R.string.send_again));
                codeButton.setClickable(true);
            }
        }
    };

    /**
     * Protected, so a subclass can change the tag set on submit requests.
     */
    protected String getTag() {
        return "TelCodeDialog";
    }

    private void handleError(VolleyError error) {
        // An error with a null or empty message shows nothing. A message mentioning JSONException
        // gets result_error, and anything else goes to MyVolleyError.toast.
        if (!TextUtils.isEmpty(error.getMessage())) {
            if (error.getMessage().contains("JSONException")) {
                ToastUtil2.showToastRes(context, R.string.result_error);
            } else {
                MyVolleyError.toast(error);
            }
        }
    }
}
