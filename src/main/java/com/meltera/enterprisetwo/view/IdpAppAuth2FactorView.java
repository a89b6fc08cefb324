/*
 * Compound view for a second-factor approval prompt. It inflates its layout into itself and looks
 * up its child views. It shows the account name as HTML formatted from a string resource. Taps on
 * its agree and refuse buttons go to the one listener set through setOnClickListener.
 */
package com.meltera.enterprisetwo.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

import unnamed.Logger2;

public class IdpAppAuth2FactorView extends LinearLayout implements View.OnClickListener {
    private LinearLayout rootLayout;
    private TextView accountNameView;
    private Button agreeButton;
    private TextView refuseButton;

    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    private ImageView computerImage;
    private TextView accountHintView;
    private LinearLayout authLayout;
    private LinearLayout failedLayout;
    private LinearLayout successLayout;

    public IdpAppAuth2FactorView(Context context) {
        // Delegates with null attributes, so the layout's defaults apply.
        this(context, null);
    }

    public IdpAppAuth2FactorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated children belong to this LinearLayout. findViewById
        // on this view and on rootView therefore find the same views.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_idp_app_auth2_factor_view, this, true);
        initViews(context, rootView);
    }


    private void initViews(Context context, View rootView) {
        rootLayout = (LinearLayout) findViewById(R.id.ll_auth_2_factor_view);
        accountNameView = (TextView) findViewById(R.id.tv_auth2_factor_account_name);
        accountHintView = (TextView) findViewById(R.id.tv_auth2_factor_account_hint);
        computerImage = (ImageView) rootView.findViewById(R.id.img_auth2_factor_computer);
        authLayout = (LinearLayout) findViewById(R.id.ll_auth_2_factor);
        failedLayout = (LinearLayout) findViewById(R.id.auth_2_factor_ll_failed);
        successLayout = (LinearLayout) findViewById(R.id.auth_2_factor_ll_success);
        agreeButton = (Button) rootView.findViewById(R.id.btn_agree_auth2_factor);
        refuseButton = (TextView) rootView.findViewById(R.id.btn_refuse_auth2_factor);
        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        // The image height is measured during construction, before any layout pass.
        Logger2.log("Auth2FactorView", "-height-->" + getImgHeight());
    }

    private CharSequence toSpanned(String data) {
        // The string is parsed as HTML so markup in the formatted resource shows as styled text.
        Spanned data2 = Html.fromHtml(data);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(data2);
        return spannableString;
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAccountName(String name, String hintName) {
        // An empty or null name leaves the current text in place. hintName is inserted as the
        // second format argument without a check.
        if (!TextUtils.isEmpty(name)) {
            String nameFormat = String.format(getResources().getString(R.string.otp_account), name, hintName);
            accountNameView.setText(toSpanned(nameFormat));
        }
    }

    @Override
    public void onClick(View view) {
        // The tapped button is passed on, so the listener can tell agree from refuse by its id. A
        // null listener ignores the tap.
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * 获取该图片的高度
     */
    public int getImgHeight() {
        // UNSPECIFIED specs let the image take its natural size whatever the parent's limits are,
        // which is why this works before layout.
        int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        computerImage.measure(width, height);
        int measuredHeight = computerImage.getMeasuredHeight();
        return measuredHeight;
    }
}
