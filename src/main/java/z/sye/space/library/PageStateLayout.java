/*
 * Frame layout that lays loading, empty and error views over a content view and shows the one
 * matching the current page state. The content is either the first child inflated from XML or a
 * view passed to load, and in both cases the three state views are added after it. The
 * PageStateListener callbacks switch the state. The empty view takes its image and text from
 * static settings in Builder that every instance shares.
 */
package z.sye.space.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import z.sye.space.library.utils.PageState;

/**
 * 按页面状态显示加载中、空页面、出错或内容
 */
public class PageStateLayout extends FrameLayout implements PageStateListener {

    private View mContentView;
    private ProgressBar mLoadingView;
    private LinearLayout mEmptyView;
    private ImageView mEmptyImage;
    private TextView mEmptyPrompt;
    private TextView mErrorView;
    /**
     * Starts as SUCCEED, so the content is visible until a callback changes the state.
     */
    private PageState mState = PageState.SUCCEED;

    public PageStateLayout(Context context) {
        this(context, null);
    }

    public PageStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoadingView = new ProgressBar(context);
        mEmptyView = new LinearLayout(context);
        mEmptyView.setOrientation(LinearLayout.VERTICAL);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyImage = new ImageView(context);
        mEmptyPrompt = new TextView(context);
        mEmptyView.addView(mEmptyImage);
        mEmptyView.addView(mEmptyPrompt);
        mErrorView = new TextView(context);
        mErrorView.setText("加载失败");
        mErrorView.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mContentView = getChildAt(0);
        }
        // State views are added after the inflated child, so FrameLayout draws them on top of it;
        // only the first child is treated as content.
        addStateViews();
    }

    private void addStateViews() {
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Reapplies the stored state so newly added views match it, for example after load
        // replaces the content.
        show(mState);
    }

    /**
     * 以 view 为内容
     */
    public void load(View view) {
        // This also removes the state views, which is why they are added back after the new
        // content.
        removeAllViews();
        mContentView = view;
        addView(view);
        addStateViews();
    }

    /**
     * 以 view 为内容，并放入 parent
     */
    public void load(ViewGroup parent, View view) {
        load(view);
        // This layout must not already have a parent, since ViewGroup.addView rejects a child that
        // is attached elsewhere.
        parent.addView(this);
    }

    private void show(PageState state) {
        mState = state;
        // LOADING and REQEUSTING both show the same progress spinner; the content view is visible
        // only for SUCCEED.
        mLoadingView.setVisibility(state == PageState.LOADING || state == PageState.REQEUSTING ? VISIBLE : GONE);
        mEmptyView.setVisibility(state == PageState.EMPTY ? VISIBLE : GONE);
        mErrorView.setVisibility(state == PageState.ERROR ? VISIBLE : GONE);
        if (mContentView != null) {
            mContentView.setVisibility(state == PageState.SUCCEED ? VISIBLE : GONE);
        }
    }

    @Override
    public void onRequesting() {
        show(PageState.REQEUSTING);
    }

    @Override
    public void onLoading() {
        show(PageState.LOADING);
    }

    @Override
    public void onSucceed() {
        show(PageState.SUCCEED);
    }

    @Override
    public void onError() {
        show(PageState.ERROR);
    }

    @Override
    public void onEmpty() {
        // Builder values are read on each onEmpty call, so changing them affects the next empty
        // page of every instance.
        mEmptyImage.setImageResource(Builder.sEmptyImage);
        mEmptyPrompt.setText(Builder.sEmptyPrompt);
        show(PageState.EMPTY);
    }

    /**
     * 各状态页面的设置
     */
    public static class Builder {
        private static int sEmptyImage;
        private static String sEmptyPrompt = "";

        public static void setEmptyImage(int resId) {
            sEmptyImage = resId;
        }

        public static void setEmptyPromt(String prompt) {
            sEmptyPrompt = prompt;
        }
    }
}
