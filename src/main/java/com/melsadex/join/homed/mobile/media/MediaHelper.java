package com.melsadex.join.homed.mobile.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melsadex.join.homed.download.DownloadManager;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.dispatch.RateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The download chooser that drops down under the player. With one column it lists rate names and
 * queues the program at the rate picked; with more columns it lists the episodes of the series and
 * queues the episode picked at the current rate.
 */
public class MediaHelper extends PopupWindow {
    /** Rate values and their names, index for index (RateHelper's table). */
    public static final List<String> rateValues = RateHelper.RATE_VALUES;
    public static final List<String> rateLabels = RateHelper.RATE_NAMES;

    private final Context context;
    private final List<String> rates;
    private final int columns;
    private final int type;
    private final SeriesInfoListObject seriesInfo;
    private final ArrayAdapter<String> adapter;

    /**
     * @param rates   rate names, when columns is 1
     * @param rate    the current rate, used for episodes
     * @param type    3 for an event (lookback), 98 for a video
     */
    public MediaHelper(Context context, final List<String> rates, final String rate, int columns, int type,
                       final SeriesInfoListObject seriesInfo, final String programId) {
        super(context);
        this.context = context;
        this.rates = rates;
        this.columns = columns;
        this.type = type;
        this.seriesInfo = seriesInfo;
        GridView grid = new GridView(context);
        grid.setNumColumns(columns);
        grid.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        grid.setAdapter(adapter);
        refresh();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (columns == 1) {
                    download(programId, rateValues.get(rateLabels.indexOf(rates.get(position))));
                } else {
                    download(seriesInfo.getVideo_list().get(position).getVideo_id(), rate);
                }
                refresh();
                dismiss();
            }
        });
        setContentView(grid);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Redraws the choices; an episode already in the download queue says so. The players call it
     * when they come back to the front.
     */
    public void refresh() {
        List<String> names = new ArrayList<>();
        if (columns == 1) {
            names.addAll(rates);
        } else {
            for (SeriesInfoListObject.SeriesInfoListItem item : seriesInfo.getVideo_list()) {
                String name = type == 3 ? item.getShowEvent_idx() : item.getSeries_idx();
                boolean queued = DownloadManager.getInstance().getQueue().find(item.getVideo_id()) != null;
                names.add(queued ? name + "(已下载)" : name);
            }
        }
        adapter.clear();
        adapter.addAll(names);
    }

    private void download(String programId, String rate) {
        String message;
        switch (DownloadManager.getInstance().addDownload(programId, rate)) {
            case DownloadManager.RESULT_ADDED:
                message = "成功添加至下载列表";
                break;
            case DownloadManager.RESULT_DUPLICATE:
                message = "请不要重复下载";
                break;
            case DownloadManager.RESULT_NO_WIFI:
                message = "请连接WiFi网络再下载";
                break;
            default:
                return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
