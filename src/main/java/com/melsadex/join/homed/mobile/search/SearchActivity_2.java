/*
 * Searches the program server for the typed keyword and lists the programs found, by name; a tap
 * hands the program's type and id to ProgramLauncher. initViews sets up the input, its hint and
 * the adapter. initListeners connects the search button, the keyboard's search action and list
 * taps. Each search refills the shared results list.
 */
package com.melsadex.join.homed.mobile.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.AbsBaseActivity;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;

import java.util.ArrayList;
import java.util.List;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * Searches the programs by a keyword and lists what the server finds; a tap opens the program.
 * The extra "hint" (a program of the ranks that the search bars show) is the input's hint, and
 * searching with an empty input searches the hint.
 */
public class SearchActivity_2 extends AbsBaseActivity {
    private EditText input;
    private TextView emptyText;
    /**
     * The adapter shares this list and a tap reads it back by position, so it is cleared and
     * refilled in place rather than replaced.
     */
    private final List<ProgramListObject.ProgramListItem> results = new ArrayList<ProgramListObject.ProgramListItem>();
    private ArrayAdapter<ProgramListObject.ProgramListItem> adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.scr2_search;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        input = (EditText) findViewById(R.id.search_input);
        // With no "hint" extra the input has no hint, and an empty search then does nothing.
        input.setHint(getIntent().getCharSequenceExtra("hint"));
        emptyText = (TextView) findViewById(R.id.empty_text);
        // The override shows the program name, since ArrayAdapter would otherwise show each item's
        // toString().
        adapter = new ArrayAdapter<ProgramListObject.ProgramListItem>(this, android.R.layout.simple_list_item_1, results) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getName());
                return view;
            }
        };
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search and is consumed; any other
                // action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        ((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProgramListObject.ProgramListItem item = results.get(position);
                // The position indexes results directly, which works because the adapter shows
                // that same list.
                ProgramLauncher.builder(SearchActivity_2.this, item.getType(), item.getId()).build().start();
            }
        });
    }

    private void search() {
        String keyword = input.getText().toString().trim();
        // An input of only spaces trims to empty and so also falls back to the hint: "  " with
        // hint "X" searches "X".
        if (TextUtils.isEmpty(keyword) && input.getHint() != null) {
            keyword = input.getHint().toString();
        }
        // With neither text nor hint nothing is sent, and the previous results stay on screen.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("keyword", keyword);
        params.put("pageidx", "1");
        // Only page 1 with up to 50 programs is requested, with the poster size taken from
        // AppConfig.
        params.put("pagenum", "50");
        params.put("postersize", AppConfig.posterSize);
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, AppConfig.serverUrl + "search/search_by_keyword", params,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        ProgramListObject list = response == null ? null : new Gson().fromJson(response, ProgramListObject.class);
                        // The old results are cleared before the answer is checked, so a failed or
                        // empty search empties the list and shows the empty text.
                        results.clear();
                        if (list != null && list.getList() != null) {
                            results.addAll(list.getList());
                        }
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
