/*
 * Keeps the rates and the current rate in the arguments bundle, so they survive the panel being
 * made again. onCreateView turns each rate into its display name through RateHelper and checks the
 * current one. A tap hands back the raw rate string at that position, not its name.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.dispatch.RateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The rate chooser of the full-screen players: lists the offered rates by their names with the
 * current one checked, and hands the rate picked to the listener as it closes.
 */
public class SwitchRateFragment extends SidePanelFragment {

	public interface OnRateSelectedListener {
		void onRateSelected(String rate);
	}

	private OnRateSelectedListener onRateSelectedListener;

	public static SwitchRateFragment newInstance(List<String> rates, String currentRate) {
		SwitchRateFragment fragment = new SwitchRateFragment();
		Bundle args = new Bundle();
		// Copied because Bundle stores only an ArrayList of strings, and the caller's list may be
		// any List.
		args.putStringArrayList("rates", new ArrayList<>(rates));
		args.putString("rate", currentRate);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnRateSelectedListener(OnRateSelectedListener listener) {
		this.onRateSelectedListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vvf_switch_rate, container, false);
		final List<String> rates = getArguments().getStringArrayList("rates");
		List<String> names = new ArrayList<>();
		for (String rate : rates) {
			names.add(RateHelper.getRateName(rate));
		}
		ListView listView = (ListView) view.findViewById(R.id.vvf_rate_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.vvf_item_check, names));
		// A current rate absent from the list leaves nothing checked; with rates [a, b, c] and
		// current b, row 1 is checked.
		if (rates.contains(getArguments().getString("rate")))
			listView.setItemChecked(rates.indexOf(getArguments().getString("rate")), true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				dismiss();
				if (onRateSelectedListener != null)
					onRateSelectedListener.onRateSelected(rates.get(position));
			}
		});
		return view;
	}
}
