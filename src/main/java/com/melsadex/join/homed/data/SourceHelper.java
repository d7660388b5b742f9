package com.melsadex.join.homed.data;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Shows where a program comes from (its source or provider) in a list row's source label.
 */
public class SourceHelper {
    private static final SourceHelper instance = new SourceHelper();

    public static SourceHelper getInstance() {
        return instance;
    }

    /** A row without a source hides the label, so a recycled row shows no stale source. */
    public void showSource(TextView view, String source) {
        if (TextUtils.isEmpty(source)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(source);
        view.setVisibility(View.VISIBLE);
    }
}
