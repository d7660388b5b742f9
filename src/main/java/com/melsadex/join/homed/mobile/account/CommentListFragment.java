/*
 * Loads up to 50 comments for the item id passed to newInstance through ApiClient.getCommentList,
 * page 1, and shows each one as a text row in a plain ArrayAdapter list. A row holds the nick
 * name, or the user name when there is no nick, then the formatted time, then the comment on a
 * second line. When no rows result, emptyText shows either a load failure, when no reply could be
 * parsed, or a no-comments message.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

import cn.melsadex.android.net.cache.JSONApiHelper;

/**
 * The comments on one item (a news article from ReadNewsActivity), newest first.
 */
public class CommentListFragment extends BaseToolBarFragment {
    ListView listView;
    TextView emptyText;

    public static CommentListFragment newInstance(String id) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_list_page;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("评论");
        listView = (ListView) mRootView.findViewById(R.id.list);
        emptyText = (TextView) mRootView.findViewById(R.id.empty_text);
        // Only page 1 with 50 per page is requested, so comments past the first 50 are not shown.
        ApiClient.getInstance().getCommentList(getArguments().getString("id"), 1, 50, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                CommentListObject obj = JsonUtils.fromJson(response, CommentListObject.class);
                List<String> rows = new ArrayList<String>();
                if (obj != null && obj.getRet() == 0 && obj.getComment_list() != null) {
                    for (CommentListObject.CommentListItem item : obj.getComment_list()) {
                        String name = item.getNick_name() != null ? item.getNick_name() : item.getUser_name();
                        rows.add(name + "  " + DateFormatter.formatTime(item.getTime()) + "\n" + item.getComment());
                    }
                }
                // The text is set on every reply but is visible only when rows is empty. A reply
                // that parsed but had a non-zero ret counts as no comments, not as a failure.
                emptyText.setText(obj == null ? "加载失败" : "暂无评论");
                emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
            }
        });
    }
}
