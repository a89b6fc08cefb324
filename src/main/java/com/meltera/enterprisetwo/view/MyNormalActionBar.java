package com.meltera.enterprisetwo.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

/**
 * 页面顶部标题栏：左侧返回按钮（R.id.ll_actionbar_left 内的 R.id.btn_actionbar_left），
 * 居中标题，右侧文字按钮（R.id.tv_right，设置文字后显示）。子视图在代码中创建。
 */
public class MyNormalActionBar extends RelativeLayout {
    private LinearLayout leftLayout;
    private ImageView leftButton;
    private TextView centerText;
    private TextView rightText;

    public MyNormalActionBar(Context context) {
        this(context, null);
    }

    public MyNormalActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyNormalActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initViews(Context context) {
        leftLayout = new LinearLayout(context);
        leftLayout.setId(R.id.ll_actionbar_left);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(dp(12), 0, dp(12), 0);
        leftButton = new ImageView(context);
        leftButton.setId(R.id.btn_actionbar_left);
        leftButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftLayout.addView(leftButton, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftLayout, leftParams);

        centerText = new TextView(context);
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerText.setTextColor(Color.WHITE);
        centerText.setSingleLine(true);
        centerText.setEllipsize(TextUtils.TruncateAt.END);
        centerText.setGravity(Gravity.CENTER);
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(CENTER_IN_PARENT);
        centerParams.leftMargin = dp(56);
        centerParams.rightMargin = dp(56);
        addView(centerText, centerParams);

        rightText = new TextView(context);
        rightText.setId(R.id.tv_right);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setTextColor(Color.WHITE);
        rightText.setGravity(Gravity.CENTER_VERTICAL);
        rightText.setPadding(dp(12), 0, dp(12), 0);
        rightText.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightText, rightParams);
    }

    /**
     * 点击事件交给左侧返回区域、返回按钮和右侧文字，监听里按 id 区分。
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
        leftButton.setOnClickListener(listener);
        rightText.setOnClickListener(listener);
    }

    public void setCenterStr(String title) {
        centerText.setText(title);
    }

    public void setLeftRes(int resId) {
        leftButton.setImageResource(resId);
        leftLayout.setVisibility(VISIBLE);
    }

    /**
     * 显示或隐藏左侧返回按钮。
     */
    public void setLeftResView(boolean visible) {
        leftLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTVRightStr(String text) {
        rightText.setText(text);
        rightText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTVRightStrColor(int color) {
        rightText.setTextColor(color);
    }
}
