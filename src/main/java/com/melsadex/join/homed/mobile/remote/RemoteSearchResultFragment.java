/*
 * Runs one keyword search against the program server and lists the programs found, by name; a tap
 * sends the chosen program to the set-top box through CastController. The keyword, and the index
 * of the pad to return to, come in the arguments set by newInstance. onCreateView reads both,
 * builds the list and starts the search. A series is resolved to its first video before sending;
 * any other item is sent at once as a channel, a lookback event or a video.
 */
package com.melsadex.join.homed.mobile.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.control.CastController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * What RemoteControlActivity shows for a typed or spoken search: the programs the server finds
 * for the text. A tap plays the program on the set-top box; 返回遥控 (or back) goes back to the
 * control pad the user came from.
 */
public class RemoteSearchResultFragment extends BaseFragment {
    private TextView emptyText;
    /**
     * The adapter is built on this list, so the search fills it in place and then notifies the
     * adapter; replacing the list object would leave the adapter showing the old one.
     */
    private final List<ProgramListObject.ProgramListItem> results = new ArrayList<ProgramListObject.ProgramListItem>();
    private ArrayAdapter<ProgramListObject.ProgramListItem> adapter;

    /**
     * The back view passes fragmentIndex to RemoteControlActivity.switchFragment, so it must name
     * the pad the user was on.
     */
    public static RemoteSearchResultFragment newInstance(String keyword, int fragmentIndex) {
        RemoteSearchResultFragment fragment = new RemoteSearchResultFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putInt("index", fragmentIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loopc_remote_search_result, container, false);
        ((TextView) view.findViewById(R.id.keyword)).setText(getArguments().getString("keyword"));
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RemoteControlActivity) getActivity()).switchFragment(getArguments().getInt("index"));
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.list);
        // ArrayAdapter would show each item's toString(); the override puts the program name in
        // the row instead.
        adapter = new ArrayAdapter<ProgramListObject.ProgramListItem>(getActivity(), android.R.layout.simple_list_item_1, results) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match results because the adapter is built on that same list.
                playOnTv(results.get(position));
            }
        });
        search(getArguments().getString("keyword"));
        return view;
    }

    private void search(String keyword) {
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("keyword", keyword);
        params.put("pageidx", "1");
        params.put("pagenum", "50");
        params.put("postersize", AppConfig.posterSize);
        // Requests page 1 with up to 50 programs and posters at AppConfig.posterSize; later pages
        // are never fetched here.
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, AppConfig.serverUrl + "search/search_by_keyword", params,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // An answer that arrives after the fragment has lost its activity is
                        // dropped, so no views are updated for a closed screen.
                        if (getActivity() == null) return;
                        // The ret code is not checked: any answer with a list is shown, and a null
                        // or list-less answer leaves the results empty and shows the empty text.
                        ProgramListObject list = response == null ? null : new Gson().fromJson(response, ProgramListObject.class);
                        results.clear();
                        if (list != null && list.getList() != null) {
                            results.addAll(list.getList());
                        }
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /** A series goes to the box as its first episode: the box plays videos. */
    private void playOnTv(final ProgramListObject.ProgramListItem item) {
        // An item whose id differs from its series_id is played as it is; only an item that is its
        // own series needs the lookup below.
        if (!item.getId().equals(item.getSeries_id())) {
            playOnTv(item, item.getId());
            return;
        }
        // Asks for the series with the arguments 1 and 1 and plays the first entry of its video
        // list; a missing or empty list shows a toast and sends nothing.
        ApiClient.getInstance().getSeriesInfo(item.getId(), 1, 1, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                SeriesInfoListObject series = response == null ? null : new Gson().fromJson(response, SeriesInfoListObject.class);
                if (series == null || series.getVideo_list() == null || series.getVideo_list().isEmpty()) showToast("无法在电视上播放");
                else playOnTv(item, series.getVideo_list().get(0).getVideo_id());
            }
        });
    }

    /**
     * Sends the program to the set-top box as a play status from the start, as the players do:
     * 1 a channel, 4 a lookback event, 2 a video (videoId) for the rest.
     */
    private void playOnTv(ProgramListObject.ProgramListItem item, String videoId) {
        try {
            JSONObject program = new JSONObject();
            int status;
            // For example, an item of type 1 with id "1001" sends status 1 with
            // [{"channelid":1001}]. Type 4 sends its event id, and every other type sends videoId,
            // which is the item's own id unless it came from a series.
            if (item.getType() == 1) {
                status = 1;
                program.put("channelid", Long.parseLong(item.getId()));
            } else if (item.getType() == 4) {
                status = 4;
                program.put("eventid", Long.parseLong(item.getId()));
                program.put("offtime", 0);
            } else {
                status = 2;
                program.put("videoid", Long.parseLong(videoId));
                program.put("offtime", 0);
            }
            JSONArray array = new JSONArray();
            array.put(program);
            CastController.getInstance(getActivity()).sendPlayStatus(10102L, status, array);
        } catch (JSONException | NumberFormatException e) {
            showToast("无法在电视上播放");
        }
    }
}
