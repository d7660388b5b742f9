package com.melsadex.join.homed.mobile.liveplayer.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.AdapterItemClickListener;
import com.melsadex.join.homed.util.DateFormatter;

import java.util.List;

/**
 * A channel's EPG under the live player, one row per event: start time, name and what a tap does,
 * read from the status as LivePlayerActivity's tap handler reads it
 * (status "1" coming: "预约", or "已预约" once ordered; "0" on now: "直播"; "-1" past: "回看").
 * The selected event, the one playing, is drawn in the theme colour and labelled "回看中" in
 * lookback mode or "直播中" otherwise. A tap on a row reports its position.
 */
public class EventListAdapter extends BaseAdapter {

    private List<EventListObject.EventListItem> events;
    private String selectedEventId;
    private boolean lookback;
    private AdapterItemClickListener listener;

    public EventListAdapter(List<EventListObject.EventListItem> events, String selectedEventId, boolean lookback) {
        this.events = events;
        this.selectedEventId = selectedEventId;
        this.lookback = lookback;
    }

    public void setOnItemClickListener(AdapterItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<EventListObject.EventListItem> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    public void setSelectedEvent(String eventId, boolean lookback) {
        this.selectedEventId = eventId;
        this.lookback = lookback;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public EventListObject.EventListItem getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The label at the end of an event's row.
     */
    String getLabel(EventListObject.EventListItem event) {
        if (event.getEvent_id().equals(selectedEventId)) {
            return lookback ? "回看中" : "直播中";
        }
        if ("1".equals(event.getStatus())) {
            return event.getIs_order() >= 0 ? "已预约" : "预约";
        }
        return "0".equals(event.getStatus()) ? "直播" : "回看";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vad_event_row, parent, false);
        }
        EventListObject.EventListItem event = getItem(position);
        int color = event.getEvent_id().equals(selectedEventId)
                ? parent.getResources().getColor(AppConfig.themeColor) : Color.DKGRAY;
        TextView time = (TextView) convertView.findViewById(R.id.vad_date);
        TextView name = (TextView) convertView.findViewById(R.id.vad_name);
        TextView label = (TextView) convertView.findViewById(R.id.vad_label);
        time.setText(DateFormatter.toDisplayTime(event.getStart_time()));
        name.setText(event.getEvent_name());
        label.setText(getLabel(event));
        time.setTextColor(color);
        name.setTextColor(color);
        label.setTextColor(color);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(EventListAdapter.this, v, position);
                }
            }
        });
        return convertView;
    }
}
