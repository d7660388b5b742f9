/*
 * Builds one radio button for each visible top-level type of the application's root type, using
 * the type id as the button id, and checks the first button. Each check loads the ranks for that
 * id into a numbered list. The adapter wraps the activity's own ranks list, so each load clears
 * and refills it, then notifies the adapter. A tap opens the ranked program through
 * ProgramLauncher and shows the login dialog when the launcher reports that a login is needed.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.RankListResponse;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜: the most watched programs of a type, best first. The types are the top-level types that
 * TypeSortActivity shows; choosing one lists its ranks, and a tap opens the program.
 */
public class RankListActivity extends BaseToolBarActivity {
    /**
     * Shared with the adapter and changed in place, never replaced, so the adapter always sees the
     * current rows.
     */
    private final List<RankListResponse.RankListItem> ranks = new ArrayList<RankListResponse.RankListItem>();
    private ArrayAdapter<RankListResponse.RankListItem> adapter;
    private TextView emptyText;

    @Override
    protected int getLayoutResId() {
        return R.layout.scr2_rank_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("排行榜");
        emptyText = (TextView) findViewById(R.id.empty_text);
        adapter = new ArrayAdapter<RankListResponse.RankListItem>(this, android.R.layout.simple_list_item_1, ranks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Numbers rows from 1: position 0 shows "1. " followed by the name.
                view.setText((position + 1) + ". " + getItem(position).name);
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the same list the adapter shows, so the position matches the tapped
                // row.
                RankListResponse.RankListItem item = ranks.get(position);
                ProgramLauncher.builder(RankListActivity.this, item.type, item.id)
                        .setListener(new ProgramLauncher.LaunchCallback() {
                            @Override
                            public void onUnavailable(int type, boolean needLogin) {
                                if (needLogin) {
                                    showLoginDialog();
                                }
                            }
                        })
                        .build().start();
            }
        });
        RadioGroup types = (RadioGroup) findViewById(R.id.types);
        types.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is the type id set on the button, so it is sent straight as the
                // rank label.
                loadRanks("" + checkedId);
            }
        });
        // Without loaded types no buttons are made and nothing is loaded.
        if (MobileApplication.instance.rootType == null || MobileApplication.instance.rootType.getChildren() == null) {
            return;
        }
        for (TypeListObject.TypeChildren type : MobileApplication.instance.rootType.getChildren()) {
            // Types marked ignored or hidden get no button.
            if (type.getLabelPosition() == AppConfig.labelIgnored || type.getLabelPosition() == AppConfig.labelHidden) {
                continue;
            }
            RadioButton button = new RadioButton(this);
            // The type id doubles as the view id so the check listener can recover it.
            button.setId(type.getId());
            button.setText(type.getName());
            types.addView(button);
        }
        // The listener is set before the buttons are added, so this check triggers the first load.
        if (types.getChildCount() > 0) {
            types.check(types.getChildAt(0).getId());
        }
    }

    private void loadRanks(String label) {
        // Only success is handled: ApiCallback's onError does nothing by default, so a failed load
        // leaves the previous rows on screen.
        ApiClient.getInstance().getRankList(label, "0", "2", "20", "0", AppConfig.posterSize, "1",
                new ApiCallback<RankListResponse>(RankListResponse.class) {
                    @Override
                    public void onSuccess(RankListResponse response) {
                        ranks.clear();
                        // A null list clears the rows, and the empty text then shows.
                        if (response.list != null) {
                            ranks.addAll(response.list);
                        }
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(ranks.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
