package cn.melsadex.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.melsadex.join.homed.mobile.widget.PageStateLayout;

/**
 * Page state layout that takes a click listener for its action button.
 */
public class MultiStatusFrameLayout extends PageStateLayout {

    public MultiStatusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showStatus(int iconRes, String title, String text) {
        showStatus(iconRes, title, text, null, null);
    }

    /**
     * Shows the icon, the title and text (the title on its own line when there is one) and a
     * button with actionText that calls the listener.
     */
    public void showStatus(int iconRes, String title, String text, String actionText, final View.OnClickListener listener) {
        String message = TextUtils.isEmpty(title) ? text : title + "\n" + text;
        setStateWithAction(iconRes, message, actionText).show();
        setRefreshListener(listener == null ? null : new RefreshListener() {
            @Override
            public void onRefresh() {
                listener.onClick(MultiStatusFrameLayout.this);
            }
        });
    }
}
