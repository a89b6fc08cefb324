/*
 * Implemented by screens that can show and hide a loading state.
 */
package unnamed;

/**
 * 能显示、隐藏加载状态的界面。
 */
public interface LoadingView {
    void showLoading();

    void hideLoading();
}
