package cn.melsadex.android.widget;

import java.util.List;

/**
 * Receives a list that was loaded.
 */
public interface ListCallback<T> {

    void onResult(List<T> list);
}
