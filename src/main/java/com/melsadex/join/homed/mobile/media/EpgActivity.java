/*
 * Takes the channel id and name from the starting intent and asks ApiClient for up to 100 events
 * from local midnight today to 24 hours later. The events are listed as "HH:mm  name" rows in a
 * plain ListView. A missing or unparsable reply, or a non-zero ret, shows a load-failure text. A
 * successful reply with no events shows a different empty text above the still-empty list.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.melsadex.android.net.cache.JSONApiHelper;

/**
 * A channel's programme guide for today: each event's start time and name, the one on air now
 * marked. Started with the extras "channel_id" and "channel_name".
 */
public class EpgActivity extends BaseActivity {
    private TextView emptyText;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_activity_epg);
        ((TextView) findViewById(R.id.epg_title)).setText(getIntent().getStringExtra("channel_name"));
        findViewById(R.id.epg_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyText = (TextView) findViewById(R.id.epg_empty);
        listView = (ListView) findViewById(R.id.epg_list);
        loadEvents(getIntent().getStringExtra("channel_id"));
    }

    private void loadEvents(String channelId) {
        // Hour, minute and second are zeroed to get today's local midnight. The milliseconds are
        // dropped by the division by 1000 below.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        // The request takes epoch seconds as strings, so the end of the window is start plus 86400
        // seconds, 24 hours later.
        long start = day.getTimeInMillis() / 1000;
        // Only page 1 with a page size of 100 is requested, so no event after the hundredth is
        // fetched.
        ApiClient.getInstance().getEventList(channelId, 1, 100, "" + start, "" + (start + 86400), null, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        EventListObject events = null;
                        try {
                            // Malformed JSON makes Gson throw a RuntimeException. It is caught so
                            // that showEvents gets null and shows the failure text instead of
                            // crashing the callback.
                            events = response == null ? null : new Gson().fromJson(response, EventListObject.class);
                        } catch (RuntimeException e) {
                            events = null;
                        }
                        showEvents(events);
                    }
                });
    }

    private void showEvents(EventListObject events) {
        if (events == null || events.getRet() != 0) {
            emptyText.setText("节目单加载失败");
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        List<String> rows = new ArrayList<>();
        // One formatter serves every row and formats in the device's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        if (events.getEvent_list() != null) {
            for (EventListObject.EventListItem item : events.getEvent_list()) {
                // Start times are in seconds and Date takes milliseconds, so 3600 becomes 3600000.
                // An event whose status is the string "0" gets the on-air suffix.
                rows.add(format.format(new Date(item.getStart_time() * 1000)) + "  " + item.getEvent_name()
                        + ("0".equals(item.getStatus()) ? "  (直播中)" : ""));
            }
        }
        // The adapter is still set below with the empty rows, so the list shows nothing under the
        // empty text.
        if (rows.isEmpty()) {
            emptyText.setText("暂无节目单");
            emptyText.setVisibility(View.VISIBLE);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
