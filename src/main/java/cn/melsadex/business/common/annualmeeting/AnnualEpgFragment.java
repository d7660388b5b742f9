/*
 * Shows a channel's programme events as a numbered list. newInstance stores the channel id in the
 * arguments, onCreateView reads it back, and initViews builds the list and starts one request for
 * up to 200 events between the timestamps DateFormatter.getDayTimestamp gives for offsets 0 and 1.
 * The response is parsed, events with status "-1" or a start after the end timestamp are removed,
 * and the rest replace the adapter's list.
 */
package cn.melsadex.business.common.annualmeeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.MergeAdapter;
import cn.melsadex.business.common.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.widget.HFreeListView;

import java.util.ArrayList;
import java.util.List;

public class AnnualEpgFragment extends Fragment {

    public final String TAG = AnnualEpgFragment.class.getSimpleName();
    private String channelId = "";
    private TextView backButton;
    private HFreeListView epgList;
    private EventAdapter adapter;

    /**
     * Stores the id under "channelid", the same key onCreateView reads.
     */
    public static AnnualEpgFragment newInstance(String channelId) {
        AnnualEpgFragment fragment = new AnnualEpgFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channelid", channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With an empty channel id nothing is requested and the list stays empty. The timestamps are
     * sent as decimal strings, with page 1 and a page size of 200.
     */
    private void loadEvents() {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        final Long startTime = DateFormatter.getDayTimestamp(0);
        final Long endTime = DateFormatter.getDayTimestamp(1);

        ApiClient.getInstance().getEventList(channelId, 1, 200, "" + startTime, "" + endTime, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String data) {
                if (data != null) {
                    Gson gson = new GsonBuilder().create();
                    EventListObject events = gson.fromJson(data, EventListObject.class);
                    List<EventListObject.EventListItem> eventList = events.getEvent_list();
                    // Matching events are collected first and removed afterwards, because removing
                    // them while the for-each loop runs would throw
                    // ConcurrentModificationException.
                    List<EventListObject.EventListItem> removeList = new ArrayList<>();
                    for (EventListObject.EventListItem event : eventList) {
                        if (event.getStatus().equals("-1") || event.getStart_time() > endTime) {
                            removeList.add(event);
                        }
                    }
                    eventList.removeAll(removeList);
                    // If every event is filtered out, the adapter keeps whatever list it showed
                    // before.
                    if (eventList != null && eventList.size() > 0) {
                        adapter.setEvents(eventList);
                    }

                }
            }
        });
    }

    private void initViews(View root) {
        backButton = (TextView) root.findViewById(R.id.epg_back);
        IconFontUtils.setIconFont(backButton);
        epgList = (HFreeListView) root.findViewById(R.id.annual_epglist);

        MergeAdapter adapters = new MergeAdapter();
        adapter = new EventAdapter(new ArrayList<EventListObject.EventListItem>());
        adapters.addAdapter(adapter);
        epgList.setAdapter(adapters);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        loadEvents();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        channelId = getArguments().getString("channelid");
        View root = inflater.inflate(R.layout.annual_meeting_fragment_epg, container, false);
        initViews(root);
        return root;
    }


    /**
     * Every call inflates a new row and ignores convertView. Row numbers start at 1, so position 0
     * is labelled with number 1 followed by the event name.
     */
    private class EventAdapter extends BaseAdapter {

        private List<EventListObject.EventListItem> events;

        public EventAdapter(List<EventListObject.EventListItem> events) {
            this.events = events;
        }

        /**
         * Keeps the given list reference as it is and refreshes the view.
         */
        public void setEvents(List<EventListObject.EventListItem> events) {
            this.events = events;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (events != null && events.size() > 0) {

                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.annual_meeting_epglist_item2017_2, parent, false);
                TextView name = (TextView) item.findViewById(R.id.epg_name);
                TextView from = (TextView) item.findViewById(R.id.epg_from);
                item.findViewById(R.id.epg_line);
                name.setText("节目" + (position + 1) + ": " + events.get(position).getEvent_name());
                from.setText("来自： Sample Media");
                return item;
            } else {
                return null;
            }
        }
    }
}
