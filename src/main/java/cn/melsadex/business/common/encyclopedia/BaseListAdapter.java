/*
 * Generic RecyclerView adapter that holds a list of items, inflates the layout from getLayoutId
 * for every row and sends each bind through bindItem to the subclass's onBindItem. Each row gets
 * an ItemHolder that caches child views by id, so later binds of a recycled row skip the view-tree
 * search. setItems and clearItems change the list, and both refresh the whole list afterwards.
 */
package cn.melsadex.business.common.encyclopedia;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表适配器基类
 *
 * @param <T> 列表中的数据的类型
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {

    /**
     * This can become null through setItems(null). getItemCount and clearItems treat null as an
     * empty list.
     */
    protected List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    public BaseListAdapter<T>.ItemHolder createHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new ItemHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns the ItemHolder built by
        // createHolder.
        bindItem((ItemHolder) holder, position);
    }

    /**
     * 设置显示文字
     *
     * @param view    显示文字的{@link View}
     * @param content 文字内容
     */
    public void setText2(View view, String content) {
        // A null view, or one that is not a TextView, is skipped silently.
        if (view instanceof TextView) {
            ((TextView) view).setText(content);
        }

    }

    /**
     * 可以重写此方法对{@link ItemHolder}进行绑定事件,建议使用{@link ItemHolder#findView(int)}方法查找子控件,建议调用
     * {@link #onBindItem(ItemHolder, int)}方法对控件进行填充
     *
     * @param holder   {@link ItemHolder}
     * @param position 数据在{@link #items}集合中的索引
     */
    public void bindItem(ItemHolder holder, int position) {
        onBindItem(holder, position);
    }

    public void setItems(List<T> items) {
        // The caller's list itself is kept, so a later clearItems empties that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected abstract void onBindItem(ItemHolder holder, int position);

    public abstract int getLayoutId();

    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 列表的ViewHolder,可以根据id缓存控件
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        /**
         * Each holder has its own cache. An id that finds nothing is stored as null, and
         * findViewById runs again on every call for it.
         */
        private Map<Integer, View> views = new HashMap<>();

        public ItemHolder(View itemView) {
            super(itemView);
        }

        /**
         * 查找控件,找到的控件会被缓存
         */
        public View findView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
