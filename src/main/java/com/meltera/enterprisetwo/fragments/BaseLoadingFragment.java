/*
 * Base fragment that layers loading, waiting and error states over a subclass's view. onCreateView
 * resets cached views and wraps the result of createView: a 40 dp error header sits above the
 * content, and three full-size ViewStubs lie on top of it. Each show method inflates its stub
 * once, hides the other overlays and shows its own. A tap on the error header passes the stored
 * error code to onLoadingAction.
 */
package com.meltera.enterprisetwo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

import unnamed.DensityUtils;

/**
 * 带UI展示的基类Fragment
 *
 */
public abstract class BaseLoadingFragment extends BaseFragment {

    /**
     * Each view field stays null until its stub is inflated; the show and hide methods test for
     * null before touching one.
     */
    private View loadingView = null;
    private TextView errorText = null;
    private FrameLayout rootLayout;
    ViewStub contentLoadingStub; //内容区域加载时的
    private View contentLoadingView = null;
    private Button retryButton = null;
    private View waitingConfirmView = null;
    Button waitingConfirmButton = null;
    ViewStub waitingConfirmStub = null;
    ViewStub extraStub = null;
    LinearLayout headerLayout;
    LinearLayout footerLayout;
    TextView messageText;
    Button actionButton;
    ViewStub loadingFailedStub;
    ViewStub loadingFailedHeadStub;
    Button primaryButton;
    Button secondaryButton;
    private Window window;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view hierarchy gets new stubs in wrapWithLoading, so views cached from the
        // previous one are dropped here. A ViewStub can only be inflated once, and the null checks
        // below decide when to inflate.
        loadingView = null;
        errorText = null;
        contentLoadingView = null;
        retryButton = null;
        waitingConfirmView = null;
        waitingConfirmButton = null;
        waitingConfirmStub = null;
        extraStub = null;
        if (savedInstanceState != null) {
            savedInstanceState.remove("Android:support:fragments");
        }
        window = this.getActivity().getWindow();
        return wrapWithLoading(createView(inflater, container, savedInstanceState));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    protected View wrapWithLoading(View view) {
        rootLayout = new FrameLayout(getActivity());

        loadingFailedHeadStub = new ViewStub(getActivity());
        loadingFailedHeadStub.setLayoutResource(R.layout.dialog_loading_failed_head);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The header stub takes the full width and 40 dp of height; showLoadingFailed inflates
        // dialog_loading_failed_head into it.
        linearLayout.addView(loadingFailedHeadStub, -1, DensityUtils.dpToPx(40.0f));
        linearLayout.addView(view);
        rootLayout.addView(linearLayout, -1, -1);

        contentLoadingStub = new ViewStub(getActivity());
        waitingConfirmStub = new ViewStub(getActivity());
        waitingConfirmStub.setLayoutResource(R.layout.dialog_waiting_confrim_loading);
        contentLoadingStub.setLayoutResource(R.layout.dialog_content_loading);
        loadingFailedStub = new ViewStub(getActivity());
        loadingFailedStub.setLayoutResource(R.layout.dialog_loading_failed);

        // Later children of a FrameLayout draw on top, so the waiting view covers the content
        // loading view, which covers the failed-loading stub.
        rootLayout.addView(loadingFailedStub, -1, -1);
        rootLayout.addView(contentLoadingStub, -1, -1);
        rootLayout.addView(waitingConfirmStub, -1, -1);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        rootLayout.setLayoutParams(layoutParams);
        return rootLayout;
    }

    /**
     * 显示加载内容(加载时显示)
     */
    protected void showContentLoading() {
        // Inflated on first use only; a second inflate on the same stub would fail because the
        // stub has already replaced itself in the layout.
        if (contentLoadingView == null) {
            this.contentLoadingView = contentLoadingStub.inflate();
        }
        // Hides the content-loading, waiting and older loading views but not the error header, so
        // an error shown earlier stays visible.
        hideLoadingViews();
        contentLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示等待确认的影藏区(加载时显示)
     */
    protected void showWaitingConfirm() {
        if (waitingConfirmView == null) {
            this.waitingConfirmView = waitingConfirmStub.inflate();
            TextView tv = ((TextView) waitingConfirmView.findViewById(R.id.tv_other_phone));
            tv.setText(R.string.tv_wait_phone);
            // Kept for subclasses to attach a handler; this class sets no click listener on it.
            waitingConfirmButton = (Button) waitingConfirmView.findViewById(R.id.btn_waiting_confirm);
        }
        hideLoadingViews();
        waitingConfirmView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载视图
     */
    private void hideLoadingViews() {
        if (contentLoadingView != null) {
            contentLoadingView.setVisibility(View.GONE);
        }
        if (waitingConfirmView != null) {
            waitingConfirmView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏全部View
     */
    protected void hideAllStates() {
        // Unlike hideLoadingViews, this also hides the error header.
        if (contentLoadingView != null) {
            contentLoadingView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (errorText != null) {
            errorText.setVisibility(View.GONE);
        }
        if (waitingConfirmView !=null){
            waitingConfirmView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载失败
     *
     * @param errorCode 错误信息代码
     * @param errorText 错误信息
     */
    protected void showLoadingFailed(int errorCode, String errorText) {
        if (this.errorText == null) {
            // The head layout's root must be a TextView, since the inflated view is cast to one.
            this.errorText = (TextView) loadingFailedHeadStub.inflate();
            this.errorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseLoadingFragment.this.onLoadingFailedClick(v);
                }
            });
        }
        if (contentLoadingView != null) {
            contentLoadingView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (waitingConfirmView != null) {
            waitingConfirmView.setVisibility(View.GONE);
        }
        // The code is boxed into the tag and read back on click. For example, showLoadingFailed(0,
        // text) followed by a tap calls onLoadingAction(0), which BaseAppFragment turns into the
        // login screen.
        this.errorText.setTag(errorCode);
        this.errorText.setText(errorText);
        this.errorText.setVisibility(View.VISIBLE);
    }

    /**
     * 加载失败(点击)
     *
     * @param view 失败的受控器
     */
    private void onLoadingFailedClick(View view) {
        onLoadingAction(((Integer) view.getTag()).intValue());
    }

    /**
     * 抽象类创建Fragment的View
     */
    public abstract View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);


    /**
     * 加载种类
     *
     * @param errorCode 错误码
     */
    public void onLoadingAction(int errorCode) {
    }

    /**
     * 获取Fragment名称
     */
    protected abstract String getFragmentName();


}
