/*
 * For one family member and one channel type, fetches up to 100 channels from program/get_list and
 * shows them in a multiple-choice list, ticked where getIs_hide is 0. Each tap posts
 * set_channel_limit for that channel at once, using the tick the list has just flipped. A failed
 * save puts the tick back and shows a toast. The channels list is shared by the adapter, the load
 * reply and setLimit, which finds a row's channel id by position.
 */
package com.melsadex.join.homed.mobile.parent;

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
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;

import java.util.ArrayList;
import java.util.List;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * One tab of 频道显示管理 (AddChannelActivity): the channels of one channel type, each ticked while
 * the family member userid may see it. A tap hides the channel from that member or shows it again.
 */
public class MangerChannelListFragment extends BaseFragment {
    private ListView listView;
    private TextView emptyText;
    /**
     * Passed to the adapter as its backing list and refilled in place on each load, so the adapter
     * sees new rows once notifyDataSetChanged runs.
     */
    private final List<ProgramListObject.ProgramListItem> channels = new ArrayList<ProgramListObject.ProgramListItem>();
    private ArrayAdapter<ProgramListObject.ProgramListItem> adapter;

    /**
     * userid names the family member whose view is managed; typeid is sent as the label filter of
     * the channel query.
     */
    public static MangerChannelListFragment newInstance(String userId, int typeId) {
        MangerChannelListFragment fragment = new MangerChannelListFragment();
        Bundle args = new Bundle();
        args.putString("userid", userId);
        args.putInt("typeid", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loopc_manger_channel_list, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        // The row layout is a checkable TextView, and getView replaces its text with the channel
        // name because ArrayAdapter would otherwise show the item's toString().
        adapter = new ArrayAdapter<ProgramListObject.ProgramListItem>(getActivity(), android.R.layout.simple_list_item_multiple_choice, channels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                return row;
            }
        };
        // Without a choice mode the ListView keeps no ticks, and setItemChecked would have no
        // effect.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already flipped the tick: ticked now means shown.
                setLimit(position, !listView.isItemChecked(position));
            }
        });
        // Runs on every onCreateView, so the list is fetched again whenever the view is rebuilt.
        loadChannels();
        return view;
    }

    private void loadChannels() {
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("userid", getArguments().getString("userid"));
        // The int type id is sent as a string, for example 3 becomes "3".
        params.put("label", getArguments().getInt("typeid") + "");
        params.put("pageidx", "1");
        params.put("pagenum", "100");
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
                AppConfig.serverUrl + "homed/program/get_list", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Once the fragment has left its activity the reply is ignored, so no view
                        // is touched.
                        if (getActivity() == null) return;
                        ProgramListObject list = response == null ? null : new Gson().fromJson(response, ProgramListObject.class);
                        channels.clear();
                        if (list != null && list.getList() != null) {
                            channels.addAll(list.getList());
                        }
                        // The list has to learn the new row count before ticks are set by
                        // position, so notifyDataSetChanged comes first.
                        adapter.notifyDataSetChanged();
                        for (int i = 0; i < channels.size(); i++) {
                            // Example: getIs_hide values [0, 1] tick row 0 and leave row 1
                            // unticked.
                            listView.setItemChecked(i, channels.get(i).getIs_hide() == 0);
                        }
                        emptyText.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * limited true means the channel is hidden from the member. For example, tapping a ticked row
     * unticks it and sends limit "1".
     */
    private void setLimit(final int position, final boolean limited) {
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("userid", getArguments().getString("userid"));
        params.put("chnlid", channels.get(position).getId());
        params.put("limit", limited ? "1" : "0");
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
                AppConfig.accountServerUrl + "account/user/set_channel_limit", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        BaseResponse resp = response == null ? null : new Gson().fromJson(response, BaseResponse.class);
                        // After a successful save (ret 0) nothing changes on screen, because the
                        // tick already shows the new state.
                        if (resp == null || resp.ret != 0) {
                            // Not saved: the tick goes back to what the server still has.
                            listView.setItemChecked(position, limited);
                            showToast("设置失败！");
                        }
                    }
                });
    }
}
