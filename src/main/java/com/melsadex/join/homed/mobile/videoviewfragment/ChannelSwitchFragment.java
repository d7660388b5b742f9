/*
 * Builds the channel picker when the view is created. It resolves the channel type through
 * MobileApplication and requests up to 200 programs of that type. Only type-1 items are kept, in
 * channels and in a names list for the adapter, and the one whose id matches the channelId
 * argument is checked and scrolled to. A tap reads channels by position, dismisses the panel and
 * then calls the listener, which the caller sets after newInstance. The empty view shows the
 * loading text while the request runs, then the no-channel text or the error message.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel list of the full-screen live player: the channels filed under the channel type
 * (the type at AppConfig.labelChannel), the playing one checked. A tap hands the channel's id and
 * name to the listener and closes the list.
 */
public class ChannelSwitchFragment extends SidePanelFragment {

	/**
	 * Implemented by the caller to receive the chosen channel's id and name.
	 */
	public interface OnChannelSelectedListener {
		void onChannelSelected(String programId, String programName);
	}

	private OnChannelSelectedListener onChannelSelectedListener;
	/**
	 * Filled only by the success callback, in the same order as the adapter's names, so one list
	 * position indexes both.
	 */
	private final List<ProgramListObject.ProgramListItem> channels = new ArrayList<>();

	public static ChannelSwitchFragment newInstance(String channelId) {
		ChannelSwitchFragment fragment = new ChannelSwitchFragment();
		Bundle args = new Bundle();
		// Kept in the arguments and read back in the success callback to find the playing channel.
		args.putString("channelId", channelId);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnChannelSelectedListener(OnChannelSelectedListener listener) {
		this.onChannelSelectedListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vvf_channel_switch, container, false);
		final ListView listView = (ListView) view.findViewById(R.id.vvf_channel_list);
		final TextView emptyView = (TextView) view.findViewById(R.id.vvf_channel_empty);
		// The empty view shows while the adapter is absent or empty, so its text tells the current
		// state.
		listView.setEmptyView(emptyView);
		// Single choice lets setItemChecked mark the playing channel.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				ProgramListObject.ProgramListItem channel = channels.get(position);
				// Dismissed before the listener runs, so the panel is already closing when the
				// listener is called.
				dismiss();
				if (onChannelSelectedListener != null)
					onChannelSelectedListener.onChannelSelected(channel.getId(), channel.getName());
			}
		});

		// With no type for the channel label there is nothing to request, and the empty view says
		// there are no channels.
		TypeListObject.TypeChildren channelType = MobileApplication.findTypeByLabel(AppConfig.labelChannel);
		if (channelType == null) {
			emptyView.setText(R.string.vvf_no_channel);
			return view;
		}
		emptyView.setText(R.string.vvf_loading);
		ApiClient.getInstance().getProgramList(channelType.getId() + "", 1, 200, null, null,
				new ApiCallback<ProgramListObject>(ProgramListObject.class) {
					@Override
					public void onSuccess(ProgramListObject result) {
						// The answer can arrive after the panel is closed; the views and arguments
						// are then left alone.
						if (!isAdded())
							return;
						// Set before the checks, so a failed ret, a null list or a list with no
						// channels all end on the no-channel text.
						emptyView.setText(R.string.vvf_no_channel);
						if (result.getRet() != 0 || result.getList() == null)
							return;
						// 只列出频道(type 1)
						List<String> names = new ArrayList<>();
						int checked = -1;
						for (ProgramListObject.ProgramListItem item : result.getList()) {
							if (item.getType() != 1)
								continue;
							// checked takes the index this item is about to get, the size before
							// the add, e.g. 2 for the third channel.
							if (item.getId().equals(getArguments().getString("channelId")))
								checked = channels.size();
							channels.add(item);
							names.add(item.getName());
						}
						// names and channels grow together, so adapter position i is
						// channels.get(i).
						listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.vvf_item_check, names));
						if (checked >= 0) {
							listView.setItemChecked(checked, true);
							// setSelection scrolls the checked channel into view.
							listView.setSelection(checked);
						}
					}

					@Override
					public void onError(Throwable error, int errorCode, String errMsg) {
						// The error message replaces the loading text.
						if (isAdded())
							emptyView.setText(errMsg);
					}
				});
		return view;
	}
}
