package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.melsadex.join.homed.action.ActionTracker;
import com.melsadex.join.homed.download.DownloadManager;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.dispatch.RateHelper;
import com.melsadex.join.homed.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The download panel of the full-screen players. With more than one rate the rates are listed and
 * the one checked (at first the playing one) is the rate downloaded. A series of more than one
 * episode lists its episodes and a tap queues that episode; otherwise the download button queues
 * the program playing, which the players keep in ActionTracker (type 3, an event: its event id;
 * 98, a video: its media id). Each queuing tells its result as the players do.
 */
public class DownloadFragment extends SidePanelFragment {

	private int type;
	private SeriesInfoListObject seriesInfo;
	private List<String> rates;
	private String rate;

	public static DownloadFragment newInstance(int type, SeriesInfoListObject seriesInfo, ArrayList<String> rates, String rate) {
		DownloadFragment fragment = new DownloadFragment();
		fragment.type = type;
		fragment.seriesInfo = seriesInfo;
		fragment.rates = rates;
		fragment.rate = rate;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vvf_download, container, false);

		ListView rateList = (ListView) view.findViewById(R.id.vvf_download_rates);
		if (rates != null && rates.size() > 1) {
			List<String> names = new ArrayList<>();
			for (String r : rates) {
				names.add(RateHelper.getRateName(r));
			}
			rateList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			rateList.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.vvf_item_check, names));
			if (rates.contains(rate))
				rateList.setItemChecked(rates.indexOf(rate), true);
			rateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					rate = rates.get(position);
				}
			});
		} else {
			rateList.setVisibility(View.GONE);
		}

		GridView episodeGrid = (GridView) view.findViewById(R.id.vvf_download_episodes);
		View startButton = view.findViewById(R.id.vvf_download_start);
		if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getSeries_num() > 1) {
			final List<SeriesInfoListObject.SeriesInfoListItem> episodes = seriesInfo.getVideo_list();
			episodeGrid.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.vvf_item_check, TVShowFragment.episodeNames(episodes)));
			episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					addDownload(episodes.get(position).getVideo_id());
				}
			});
			startButton.setVisibility(View.GONE);
		} else {
			episodeGrid.setVisibility(View.GONE);
			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == 3)
						addDownload(!ActionTracker.eventId.isEmpty() ? ActionTracker.eventId : ActionTracker.programId);
					else
						addDownload(!ActionTracker.mediaId.isEmpty() ? ActionTracker.mediaId : ActionTracker.channelId);
				}
			});
		}
		return view;
	}

	/** Queues the program at the chosen rate: 0 says nothing, 1 is refused for the network, 2 is queued already, 100 queued. */
	private void addDownload(String programId) {
		Toast toast;
		switch (DownloadManager.getInstance().addDownload(programId, rate)) {
			case 1:
				int network = NetworkUtils.getNetworkType(getContext());
				if (network == NetworkUtils.NETWORK_WIFI)
					return;
				toast = Toast.makeText(getContext(), Html.fromHtml(network == NetworkUtils.NETWORK_NONE
						? "当前网络未连接,<Br>等待连接WiFi网络再下载" : "当前正使用数据流量,<Br>请连接WiFi网络再下载"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				break;
			case 2:
				toast = Toast.makeText(getContext(), "请不要重复下载", Toast.LENGTH_SHORT);
				break;
			case 100:
				toast = Toast.makeText(getContext(), "成功添加至下载列表", Toast.LENGTH_SHORT);
				break;
			default:
				return;
		}
		toast.show();
	}
}
