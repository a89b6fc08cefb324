/*
 * Compound title bar. The constructor inflates the layout into this RelativeLayout and keeps its
 * four child views, and every setter then acts on those children. Setting the left icon also shows
 * the left area, and the right text hides itself whenever it is set to empty.
 */
package com.meltera.enterprisetwo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

/**
 * 页面顶部标题栏（布局 R.layout.view_normal_action_bar）：左侧返回区域 R.id.ll_actionbar_left
 * 及其中的按钮 R.id.btn_actionbar_left，居中标题 R.id.tv_actionbar_center，右侧文字 R.id.tv_right（设置文字后显示）。
 */
public class MyNormalActionBar extends RelativeLayout {
    private View leftLayout;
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
        // attachToRoot true puts the layout's children under this view, so the findViewById calls
        // below find them; an id absent from the layout leaves its field null, and the setters
        // that use it then throw.
        LayoutInflater.from(context).inflate(R.layout.view_normal_action_bar, this, true);
        leftLayout = findViewById(R.id.ll_actionbar_left);
        leftButton = (ImageView) findViewById(R.id.btn_actionbar_left);
        centerText = (TextView) findViewById(R.id.tv_actionbar_center);
        rightText = (TextView) findViewById(R.id.tv_right);
    }

    /**
     * 点击事件交给左侧返回区域、返回按钮和右侧文字，监听里按 id 区分。
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // super.setOnClickListener is not called, so clicks on the title or on empty parts of the
        // bar reach no listener.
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
        // GONE, not INVISIBLE, so the hidden area also gives up its space in the layout.
        leftLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTVRightStr(String text) {
        rightText.setText(text);
        // TextUtils.isEmpty is true for null as well, so setTVRightStr(null) hides the text.
        rightText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTVRightStrColor(int color) {
        rightText.setTextColor(color);
    }
}
