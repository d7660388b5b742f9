package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;

/**
 * Shows the state of a page: loading, content, or a state (empty or error) with an icon, a text
 * and, when the page can be loaded again, a button that calls the RefreshListener.
 * Children from the layout file are the content. In the content state the loading and state views
 * are hidden; a layout without content children (one laid over the page) then is gone, so it
 * takes no touches.
 */
public class PageStateLayout extends FrameLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    public interface OnRefreshListener extends RefreshListener {
    }

    private View loadingView;
    private View stateView;
    private ImageView stateIcon;
    private TextView stateText;
    private TextView actionButton;

    private RefreshListener refreshListener;

    public PageStateLayout(Context context) {
        this(context, null);
    }

    public PageStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ui1_page_state, this, true);
        loadingView = findViewById(R.id.loading_view);
        stateView = findViewById(R.id.ui1_state_view);
        stateIcon = (ImageView) findViewById(R.id.ui1_state_icon);
        stateText = (TextView) findViewById(R.id.ui1_state_text);
        actionButton = (TextView) findViewById(R.id.ui1_state_action);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Content children are added after the state views; the state views stay on top.
        bringChildToFront(loadingView);
        bringChildToFront(stateView);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        stateView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
        hideIfEmpty();
    }

    public void hideState() {
        stateView.setVisibility(GONE);
        hideIfEmpty();
    }

    public void showContent() {
        loadingView.setVisibility(GONE);
        stateView.setVisibility(GONE);
        hideIfEmpty();
    }

    /**
     * Prepares the state view; show() puts it on screen. With refreshable the button reads
     * "点击重试" and calls the RefreshListener.
     */
    public PageStateLayout setState(int iconRes, String text, boolean refreshable) {
        return setStateWithAction(iconRes, text, refreshable ? "点击重试" : null);
    }

    public PageStateLayout setErrorState(int iconRes, String text, boolean refreshable) {
        return setState(iconRes, text, refreshable);
    }

    public PageStateLayout setStateInfo(int iconRes, String text, boolean refreshable) {
        return setState(iconRes, text, refreshable);
    }

    public PageStateLayout setError(int iconRes, String text, boolean refreshable) {
        return setState(iconRes, text, refreshable);
    }

    /**
     * Prepares the state view with a button of the given text (none when it is null).
     */
    public PageStateLayout setStateWithAction(int iconRes, String text, String actionText) {
        stateIcon.setImageResource(iconRes);
        stateText.setText(text);
        actionButton.setText(actionText);
        actionButton.setVisibility(actionText == null ? GONE : VISIBLE);
        return this;
    }

    public void show() {
        setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        stateView.setVisibility(VISIBLE);
    }

    private void hideIfEmpty() {
        if (loadingView.getVisibility() == VISIBLE || stateView.getVisibility() == VISIBLE) {
            return;
        }
        // Only the loading and state views: nothing of the page is inside this layout.
        setVisibility(getChildCount() > 2 ? VISIBLE : GONE);
    }
}
