/*
 * Shows one tab of a channel pager as a pull-to-refresh list that loads more pages as the user
 * scrolls, filled from the user's favorites when label is 0 and from the program list of that
 * label otherwise. onCreateView reads the arguments, sets up the list, footer, scroll listener and
 * refresh handler for one of the two modes, and starts a two-minute repaint timer. Every page
 * request goes through loadPrograms or loadFavorites, which share pageIndex, noMoreData,
 * refreshing and loadState with those listeners. A response is applied only if it belongs to the
 * current page; the page counter then advances and either the footer or a full-page state view is
 * updated. Retry paths and refreshData reset paging to page 1 before loading again.
 */
package com.melsadex.join.homed.mobile.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.dispatch.CommonUtils;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs in one of two modes, fixed by the label argument in onCreateView: favorites when label is
 * 0, programs otherwise. Only the adapter matching the mode is created, so the other adapter field
 * stays null.
 */
public class ChannelViewPagerFragment extends BaseChannelFragment {

	private HFreeListView listView;
	private PtrFrameLayout refreshLayout;
	private PageStateLayout pageStateLayout;
	private ProgramListAdapter programAdapter;
	private FavoriteListAdapter favoriteAdapter;
	private MergeAdapter adapter;

	private TextView footerText;
	private View loadingProgress;
	private View footerView;

	private Handler refreshHandler;
	private HomeChannelListFragment.NetworkStateCallback callback;

	/**
	 * Set only by a pull-to-refresh just before page 1 is requested; the response handler clears
	 * the adapter when it is set and resets it once the response has been handled.
	 */
	boolean refreshing = false;
	/**
	 * Once true, the scroll listener stops asking for further pages. It is set by a short page, an
	 * empty page or any failure, and cleared by pull-to-refresh, the retry paths and refreshData.
	 */
	boolean noMoreData = false;
	/**
	 * One-based index of the next page to request. It advances only after a page has been applied,
	 * and response handlers compare it with the index they were sent for, so replies that arrive
	 * late are dropped.
	 */
	private int pageIndex = 1;
	/**
	 * Footer state: 1 while loading (showLoading), 2 when a page is complete, 3 after an error and
	 * 4 when there is no more data. The scroll listener loads the next page only in state 2.
	 */
	private int loadState = 0;
	/**
	 * Read from the arguments in onCreateView. The value 0 selects favorites mode; any other value
	 * is sent as the label parameter of the program list request.
	 */
	private int label = 0;
	/**
	 * When true, the program request adds sortby=2; favorites requests do not use it.
	 */
	private boolean allChannel = false;


	/**
	 * Same as the two-argument factory with allChannel set to false.
	 */
	public static ChannelViewPagerFragment newInstance(int label) {
		ChannelViewPagerFragment fragment = new ChannelViewPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("label", label);
		bundle.putBoolean("allChannel", false);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static ChannelViewPagerFragment newInstance(int label, boolean allChannel) {
		ChannelViewPagerFragment fragment = new ChannelViewPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("label", label);
		bundle.putBoolean("allChannel", allChannel);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Shared by both modes. It must run before either init method sets the adapter, because the
	 * footer is added here and ListView on older Android versions only accepts footers added
	 * before setAdapter.
	 */
	private void initViews(View view) {
		listView = (HFreeListView) view.findViewById(R.id.HFreeListView);
		listView.setSelector(R.color.transparent);

		footerView = createFooterView(listView);
		footerText = (TextView) footerView.findViewById(R.id.text);
		loadingProgress = footerView.findViewById(R.id.loading_progress);
		listView.addFooterView(footerView, null, true);
		listView.setFooterDividersEnabled(false);
        refreshLayout = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);
		pageStateLayout = (PageStateLayout) view.findViewById(R.id.page_state);
	}

	/**
	 * Requests one page of 20 items for the current label. The parameter is captured by the
	 * callback and compared with the field when the reply arrives, so a refresh that resets the
	 * field to 1 causes an older reply (for example page 3) to be ignored.
	 */
	private void loadPrograms(final int pageIndex) {

		showLoading();

		String url = AppConfig.serverUrl + "homed/program/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);

		// Poster size requested for each content type; the channel size combines a configured size
		// with the same default.
		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("chnlsize", AppConfig.channelPosterSize + "|246x138");
		params.put("appsize", "246x138");
		params.put("livesize", "246x138");
		params.put("musicsize", "246x138");

		params.put("pageidx", pageIndex + "");
		params.put("pagenum", "20");
		params.put("label", label + "");
		if (allChannel) {
			params.put("sortby", "2");

		}

		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String response) {
						// Skips the reply if the fragment has been detached or the page has
						// changed since the request; refreshComplete below is then not reached for
						// that reply.
						if (!isAdded() || pageIndex != ChannelViewPagerFragment.this.pageIndex)
							return;
						if (response != null) {

							ProgramListObject data = new GsonBuilder().create().fromJson(response, ProgramListObject.class);
							if (data.getRet() == 0) {
								checkNetwork();
								// An empty or missing list shows the full-page no-data view on
								// page 1 (state 2) and the no-more footer on later pages.
								if (data.getList() == null || (data.getList() != null && data.getList().size() == 0)) {
									if (ChannelViewPagerFragment.this.pageIndex == 1)
										showPageState(2);
									else
										showNoMore();
									noMoreData = true;
								} else {
									List<ProgramListObject.ProgramListItem> itemList = data.getList();
									int errorSize = 0;
									if (data.errorIdList != null) {
										errorSize = data.errorIdList.size();
									}
									Logger.log("errorIdListSize:"+errorSize);
									// The page counts as full if the delivered items plus the ids
									// reported in errorIdList reach the page size. For example, 15
									// items with 3 error ids give 18, which is below 20, so this
									// is the last page; 18 items with 2 error ids give 20, so
									// paging continues.
									if (itemList.size() + errorSize < 20) {
										noMoreData = true;
									}
									Logger.logArgs(new Object[]{"ChannelViewPagerFragment", "pageSize:" + itemList.size()});

									// Items with a non-zero hide flag are removed after the
									// page-size check, so hidden items still count toward a full
									// page.
									List<ProgramListObject.ProgramListItem> removeFlagList = new ArrayList<>();
									for (ProgramListObject.ProgramListItem programListItem : itemList) {
										if (programListItem.getIs_hide() != 0) {
											removeFlagList.add(programListItem);
										}
									}
									itemList.removeAll(removeFlagList);

									Logger.logArgs(new Object[]{"ChannelViewPagerFragment", "mProgramList.size():" + itemList.size()});
									if (refreshing) {
										programAdapter.clearItems();
									}
									// Page 1 replaces the adapter contents; later pages are
									// appended and the list is notified explicitly.
									if (ChannelViewPagerFragment.this.pageIndex == 1) {
										programAdapter.clearItems();
										programAdapter.setItems(itemList);
									} else {
										programAdapter.addItems(itemList);
										programAdapter.notifyDataSetChanged();
									}
									// Moves to the next page only after a successful non-empty
									// page, so a failed page can be requested again with the same
									// index.
									ChannelViewPagerFragment.this.pageIndex++;
									if (noMoreData) {
										showNoMore();
									} else {
										showLoadComplete();
									}
								}
							} else {
								// A non-zero ret shows the server-failure view (state 0) on page 1
								// and the error footer on later pages; both stop further paging.
								if (ChannelViewPagerFragment.this.pageIndex == 1) {
									showPageState(0);
								} else {
									showLoadError();
								}
								noMoreData =true;
							}

						} else {
							// A null response shows the network-dependent view (state 1) on page
							// 1.
							if (ChannelViewPagerFragment.this.pageIndex == 1) {
								showPageState(1);
							} else {
								showLoadError();
							}
							noMoreData = true;

						}
						// Runs for every handled reply, whether or not the request came from a
						// pull, so the pull header never stays open.
						refreshLayout.refreshComplete();
						refreshing = false;
					}
				});

	}

	/**
	 * Sets up program mode: the pull-to-refresh handler, a MergeAdapter holding only the program
	 * adapter, and a scroll listener that loads further pages.
	 */
	private void initProgramViews(View view) {
		initViews(view);
		refreshLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The request starts 1800 ms after the pull begins. refreshLayout.refreshComplete()
				// runs when the response arrives.
				frame.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Paging state is reset inside the delayed task, so the index passed to
						// loadPrograms is always 1.
						ChannelViewPagerFragment.this.pageIndex = 1;
						ChannelViewPagerFragment.this.refreshing = true;
						ChannelViewPagerFragment.this.noMoreData = false;
						loadPrograms(pageIndex);
					}
				}, 1800);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		programAdapter = new ProgramListAdapter(getActivity());
		adapter = new MergeAdapter();
		adapter.addAdapter(programAdapter);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private boolean isAtBottom = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The row count includes the footer, so the list counts as at the bottom once the
				// last visible position reaches the row before the end. For example, 10 visible
				// rows starting at 11 in a list of 21 rows give 21, which is at least 20.
				int lastIndex = firstVisibleItem + visibleItemCount;
				isAtBottom = lastIndex >= totalItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A new page is requested only when scrolling stops at the bottom, paging is not
				// finished and the footer is in the complete state (2). This keeps the request
				// from repeating while one is still loading or after an error.
				if (scrollState == SCROLL_STATE_IDLE && isAtBottom && !noMoreData) {
					if (loadState == 2)
						loadPrograms(pageIndex);
				}
			}
		});

	}

	/**
	 * Favorites counterpart of loadPrograms with the same page size and stale-reply check. The
	 * request asks for a descending list of type 1 favorites.
	 */
	private void loadFavorites(final int pageIndex) {

		showLoading();

		String url = AppConfig.serverUrl + "favorite/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);

		params.put("postersize", "246x138");
		params.put("pageidx", pageIndex + "");
		params.put("pagenum", "20");
		params.put("type", "1");
		params.put("isdesc", "1");
		params.put("pfflag", "1");

		JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String response) {
						if (!isAdded() || pageIndex != ChannelViewPagerFragment.this.pageIndex)
							return;
						if (response != null) {

							FavoriteListObject data = new GsonBuilder().create().fromJson(response, FavoriteListObject.class);
							// Unlike program mode, a non-zero ret after page 1 shows the no-more
							// footer instead of the error footer; on page 1 it shows the
							// server-failure view.
							if (data.getRet() != 0) {
								if (ChannelViewPagerFragment.this.pageIndex == 1)
									showPageState(0);
								else
									showNoMore();
								noMoreData = true;
							} else {
								if (data.getFavoriteList() == null || (data.getFavoriteList() != null && data.getFavoriteList().size() == 0)) {
									if (ChannelViewPagerFragment.this.pageIndex == 1)
										showPageState(2);
									else
										showNoMore();
									noMoreData = true;
								} else {
									checkNetwork();
									List<FavoriteListObject.FavoriteListItem> itemList = data.getFavoriteList();
									// No error-id adjustment here: any page with fewer than 20
									// favorites ends paging.
									if (itemList.size() < 20) {
										noMoreData = true;
									}
									Logger.logArgs(new Object[]{"ChannelViewPagerFragment", "mProgramList.size():" + itemList.size()});
									if (refreshing) {
										favoriteAdapter.clearItems();
									}
									if (ChannelViewPagerFragment.this.pageIndex == 1) {
										favoriteAdapter.clearItems();
										favoriteAdapter.setItems(itemList);
									} else {
										favoriteAdapter.addItems(itemList);
										favoriteAdapter.notifyDataSetChanged();
									}
									ChannelViewPagerFragment.this.pageIndex++;
									if (noMoreData) {
										showNoMore();
									} else {
										showLoadComplete();
									}
								}

							}

						} else {
							if (ChannelViewPagerFragment.this.pageIndex == 1) {
								showPageState(1);
							} else {
								showLoadError();
							}
							noMoreData = true;
						}
						refreshLayout.refreshComplete();
						refreshing = false;
					}
				});

	}

	/**
	 * Sets up favorites mode in the same way as initProgramViews, using the favorite adapter and
	 * loadFavorites.
	 */
	private void initFavoriteViews(View view) {

		initViews(view);
		refreshLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				frame.postDelayed(new Runnable() {

					@Override
					public void run() {
						ChannelViewPagerFragment.this.pageIndex = 1;
						ChannelViewPagerFragment.this.refreshing = true;
						ChannelViewPagerFragment.this.noMoreData = false;
						loadFavorites(pageIndex);
					}
				}, 1800);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		favoriteAdapter = new FavoriteListAdapter(getActivity());
		adapter = new MergeAdapter();
		adapter.addAdapter(favoriteAdapter);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private boolean isAtBottom = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				int lastIndex = firstVisibleItem + visibleItemCount;
				isAtBottom = lastIndex >= totalItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && isAtBottom && !noMoreData) {
					if (loadState == 2)
						loadFavorites(pageIndex);
				}
			}
		});
	}

	/**
	 * Replaces the list with a full-page state view. Code 0 means the server returned a failure, 2
	 * means there is no data, and any other code is resolved from the current network: not
	 * connected, connected but unavailable, or a service error. Only the no-data view is shown
	 * without a retry action. Clears the inherited dataLoaded flag.
	 */
	private void showPageState(int resultStatus) {
		dataLoaded = false;
		refreshLayout.setVisibility(View.GONE);
		if (resultStatus == 0) {
			pageStateLayout.setState(R.drawable.image_server_return_false, getResources().getString(R.string.server_retrun_false), true).show();
		} else if (resultStatus == 2) {
			pageStateLayout.setState(R.drawable.image_no_data, getResources().getString(R.string.channel_no_data), false).show();

		} else {
			// Network type 0 is treated as disconnected; the callback, when set, is told so that
			// the enclosing screen can react.
			if (NetworkUtils.getNetworkType(getActivity()) == 0) {
				pageStateLayout.setState(R.drawable.image_network_not_connection, getResources().getString(R.string.network_disconnection), true).show();
				if (callback != null)
					callback.onNetworkDisconnected();
			} else if (CommonUtils.isNetworkAvailable() == false) {
				pageStateLayout.setState(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true).show();
				if (callback != null)
					callback.showNetworkTip(getResources().getString(R.string.network_disable));
			} else {
				pageStateLayout.setState(R.drawable.image_service_exception, getResources().getString(R.string.service_exception), true).show();
			}
		}

		// The retry action and a tap anywhere on the state view do the same thing: reset paging,
		// show the list again and load page 1 for the current mode.
		pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
			@Override
			public void onRefresh() {
					noMoreData = false;
					pageIndex = 1;
					loadState = 2;
					refreshLayout.setVisibility(View.VISIBLE);
					pageStateLayout.setVisibility(View.GONE);
					if (label == 0)
						loadFavorites(pageIndex);
					else
						loadPrograms(pageIndex);
			}
		});

		pageStateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					noMoreData = false;
					pageIndex = 1;
					loadState = 2;
					refreshLayout.setVisibility(View.VISIBLE);
					pageStateLayout.setVisibility(View.GONE);
					if (label == 0)
						loadFavorites(pageIndex);
					else
						loadPrograms(pageIndex);
			}
		});
	}

	/**
	 * Message 1 makes the adapter for the current mode rebind its rows, which refreshes progress
	 * bars and reloads poster images, then schedules itself again 120000 ms (two minutes) later.
	 * The loop is started in onCreateView, stopped in onPause and started again in onResume.
	 */
	private void initHandler() {
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					if (label == 0) {
						if (favoriteAdapter != null)
							favoriteAdapter.notifyDataSetChanged();
					}
					else{
						if (programAdapter != null)
							programAdapter.notifyDataSetChanged();
					}
					sendEmptyMessageDelayed(1, 120000);
				}
			}
		};
	}

	/**
	 * Binds program items to the shared channel row layout; clicking a row launches playback with
	 * the label and the item's tag.
	 */
	class ProgramListAdapter extends cn.melsadex.android.widget.BucketListAdapter<ProgramListObject.ProgramListItem> {

		public ProgramListAdapter(Activity activity) {
			super(activity, Integer.valueOf(1));
		}

		class ProgramViewHolder {

			ImageView posterImage;
			TextView channelName;
			ImageView playIcon;
			TextView programName;
			ProgressBar progress;
			TextView vipText;
			TextView playTimesText;
			String posterUrl = "";
		}

		/**
		 * Percentage of the first schedule entry already elapsed, with the current time taken from
		 * DateFormatter. For example, start 1000, end 4600 and now 2800 give 100 * 1800 / 3600 =
		 * 50. It returns 0 when there is no schedule or when the entry has zero length.
		 */
		private int calculateProgress(ProgramListObject.ProgramListItem data) {
			if (data.getPf_info() != null) {
				if (data.getPf_info().size() == 0)
					return 0;

				long total_time = data.getPf_info().get(0).getEnd_time() - data.getPf_info().get(0).getStart_time();
				if (total_time == 0)
					return 0;
				int progress = (int) (100 * (DateFormatter.getCurrentTime() - data.getPf_info().get(0).getStart_time()) / total_time);
				return progress;
			}
			return 0;
		}

		@Override
		protected View getItemView(View view, int position, final ProgramListObject.ProgramListItem data, ViewGroup parent) {
			ProgramViewHolder holder;
			// ViewHolder pattern: views are looked up once per inflated row and reused through the
			// tag.
			if (view == null) {
				view = LayoutInflater.from(ChannelViewPagerFragment.this.getActivity()).inflate(R.layout.list_item_channel, parent, false);
				holder = new ProgramViewHolder();
				holder.vipText = (TextView) view.findViewById(R.id.vip_text);
				holder.posterImage = (ImageView) view.findViewById(R.id.img);
				holder.channelName = (TextView) view.findViewById(R.id.channel_name);
				holder.playIcon = (ImageView) view.findViewById(R.id.channel_play_icon);
				holder.programName = (TextView) view.findViewById(R.id.channel_play);
				holder.progress = (ProgressBar) view.findViewById(R.id.progress);
				holder.playTimesText = (TextView) view.findViewById(R.id.tv_play_times);
				view.setTag(holder);
			} else
				holder = (ProgramViewHolder) view.getTag();

			holder.playIcon.setColorFilter(ContextCompat.getColor(ChannelViewPagerFragment.this.getContext(), AppConfig.themeColorRes));
			// The VIP label shows only when the item is marked as not purchased (0).
			if (data.getIs_purchased() == 0)
				holder.vipText.setVisibility(View.VISIBLE);
			else
				holder.vipText.setVisibility(View.GONE);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProgramLauncher.builder(ChannelViewPagerFragment.this.getContext(), 1, data.getId()).setActionParam(5L).setLabelParam(label + "").setVendorCode(data.getTag()).setListener(new ProgramLauncher.LaunchCallback() {
						@Override
						public void onUnavailable(int resultStatus, boolean isLogin) {
							// Asks the user to log in only when the launcher reports that logging
							// in would make the item available.
							if (isLogin)
								ChannelViewPagerFragment.this.promptLogin();
						}
					}).build().start();
				}
			});

			// The current time is appended to the poster URL so that the URL differs between
			// binds; the holder keeps the URL without this suffix.
			ImageLoader.displayImage(ChannelViewPagerFragment.this.getContext(), data.getPoster_list().getRealtimePostUrl() + "&time=" + DateFormatter.getCurrentTime(), holder.posterImage);
			holder.posterUrl = data.getPoster_list().getRealtimePostUrl();
			holder.channelName.setText(data.getName());
			// Placeholder text, overwritten below when the item has a schedule entry.
			holder.programName.setText("无节目信息");
			holder.progress.setProgress(calculateProgress(data));
			holder.playTimesText.setText(data.getShowTimes());
			if (data.getPf_info() != null && data.getPf_info().size() > 0) {
				holder.programName.setText(data.getPf_info().get(0).getName());
			}
			return view;
		}

	}

	/**
	 * Favorites counterpart of ProgramListAdapter, using the same row layout; its launch call
	 * omits the label and tag and uses a different action parameter.
	 */
	class FavoriteListAdapter extends cn.melsadex.android.widget.BucketListAdapter<FavoriteListObject.FavoriteListItem> {

		public FavoriteListAdapter(Activity activity) {
			super(activity, Integer.valueOf(1));
		}

		class FavoriteViewHolder {
			ImageView posterImage;
			TextView channelName;
			ImageView playIcon;
			TextView programName;
			ProgressBar progress;
			TextView vipText;
			TextView playTimesText;
			String posterUrl = "";
		}

		private int calculateProgress(FavoriteListObject.FavoriteListItem data) {
			if (data.getPf_info() != null) {
				if (data.getPf_info().size() == 0)
					return 0;

				long total_time = data.getPf_info().get(0).getEnd_time() - data.getPf_info().get(0).getStart_time();
				if (total_time == 0)
					return 0;
				int progress = (int) (100 * (DateFormatter.getCurrentTime() - data.getPf_info().get(0).getStart_time()) / total_time);
				return progress;
			}
			return 0;
		}

		/**
		 * An empty value shows a fetching placeholder. Numbers above 10000 are shown in units of
		 * ten thousand with two decimals, so "25000" becomes "2.50万". Any other value, including
		 * text that does not parse, is returned unchanged.
		 */
		private String formatPlayTimes(String times) {
			if (TextUtils.isEmpty(times))
				return "正在获取中";
			else{
				try {
					long timesInt = Long.parseLong(times);
					if (timesInt > 10000)
						return String.format(Locale.getDefault(), "%.2f", 1.0 * timesInt / 10000) + "万";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return times;
		}

		@Override
		protected View getItemView(View view, int position, final FavoriteListObject.FavoriteListItem data, ViewGroup parent) {
			FavoriteViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(ChannelViewPagerFragment.this.getActivity()).inflate(R.layout.list_item_channel, parent, false);
				holder = new FavoriteViewHolder();
				holder.vipText = (TextView) view.findViewById(R.id.vip_text);
				holder.posterImage = (ImageView) view.findViewById(R.id.img);
				holder.channelName = (TextView) view.findViewById(R.id.channel_name);
				holder.playIcon = (ImageView) view.findViewById(R.id.channel_play_icon);
				holder.programName = (TextView) view.findViewById(R.id.channel_play);
				holder.progress = (ProgressBar) view.findViewById(R.id.progress);
				holder.playTimesText = (TextView) view.findViewById(R.id.tv_play_times);
				view.setTag(holder);
			} else
				holder = (FavoriteViewHolder) view.getTag();
			holder.playIcon.setColorFilter(ContextCompat.getColor(ChannelViewPagerFragment.this.getContext(), AppConfig.themeColorRes));
			if (data.getIs_purchased() == 0)
				holder.vipText.setVisibility(View.VISIBLE);
			else
				holder.vipText.setVisibility(View.GONE);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProgramLauncher.builder(ChannelViewPagerFragment.this.getContext(), 1, data.getId()).setActionParam(6L).setListener(new ProgramLauncher.LaunchCallback() {
						@Override
						public void onUnavailable(int resultStatus, boolean isLogin) {
							if (isLogin)
								ChannelViewPagerFragment.this.promptLogin();
						}
					}).build().start();
				}
			});

			ImageLoader.displayImage(ChannelViewPagerFragment.this.getContext(), data.getPosterList().getRealtimePostUrl() + "&time=" + DateFormatter.getCurrentTime(), holder.posterImage);
			holder.posterUrl = data.getPosterList().getRealtimePostUrl();
			holder.channelName.setText(data.getName());
			holder.progress.setProgress(calculateProgress(data));
			holder.playTimesText.setText(formatPlayTimes(data.getTimes()));
			if (data.getPf_info() != null && data.getPf_info().size() > 0) {
				holder.programName.setText(data.getPf_info().get(0).getName());
			} else {
				holder.programName.setText("无节目信息");
			}
			return view;
		}

	}

	/**
	 * Sets state 1, which stops the scroll listener from starting another request until a response
	 * changes the state.
	 */
	private void showLoading() {
		loadState = 1;
		footerView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		if (footerText != null && this.isAdded())
			footerText.setText(getResources().getString(R.string.loading_data));
	}

	/**
	 * 显示下一页加载完毕，恢复布局为初始
	 */
	private void showLoadComplete() {
		loadState = 2;
		if (footerText != null)
			footerText.setText(getResources().getString(R.string.load_data_complete));
		// Hides the whole footer, while the error and no-more states keep it visible with their
		// text.
		footerView.setVisibility(View.GONE);
	}

	/**
	 * 显示下一页加载错误
	 */
	private void showLoadError() {
		loadState = 3;
		loadingProgress.setVisibility(View.GONE);
		if (footerText != null)
			footerText.setText(getResources().getString(R.string.load_data_error));
	}

	/**
	 * 显示加载全部数据完成
	 */
	private void showNoMore() {
		loadState = 4;
		loadingProgress.setVisibility(View.GONE);
		if (footerText != null)
			footerText.setText(getResources().getString(R.string.load_data_nomore));
	}

	/**
	 * Called on a successful reply; it still shows a disconnection tip if the network type now
	 * reads as 0.
	 */
	private void checkNetwork() {
		if (com.melsadex.join.homed.util.NetworkUtils.getNetworkType(getActivity()) == 0) {
			if (callback != null) {
				callback.showNetworkTip(getResources().getString(R.string.network_disconnection));
			}
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.frag_channel_page, null, false);
	}

	public void setCallback(HomeChannelListFragment.NetworkStateCallback callback) {
		this.callback = callback;
	}

	/**
	 * Ignores the argument: login is required exactly when the fragment is in favorites mode.
	 */
	@Override
	protected void setNeedLogin(boolean isUser) {
		super.setNeedLogin(label == 0);
	}

	/**
	 * Resets paging and reloads page 1. In favorites mode without a login it shows a prompt whose
	 * action opens LoginActivity instead of requesting data.
	 */
	@Override
	public void refreshData() {
		noMoreData = false;
		pageIndex = 1;
		loadState = 2;
		if (label != 0) {
			pageIndex = 1;
			loadPrograms(pageIndex);
		} else {
			if (isLoggedIn()) {
				loadFavorites(pageIndex);
			} else {
				refreshLayout.setVisibility(View.GONE);
				pageStateLayout.setStateWithAction(R.drawable.image_no_data, "暂无喜爱频道", "立即登录").show();
				pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
					@Override
					public void onRefresh() {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				});
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		// Arguments must be read before the mode-specific setup, since label chooses between
		// initFavoriteViews and initProgramViews.
		label = getArguments().getInt("label");
		allChannel = getArguments().getBoolean("allChannel");
		if (label == 0) {
			initFavoriteViews(contentView);
		} else {
			initProgramViews(contentView);
		}
		initHandler();
		// Starts the periodic repaint loop handled in initHandler.
		refreshHandler.sendEmptyMessageDelayed(1, 120000);
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshHandler != null)
			refreshHandler.removeCallbacks(null);
		refreshHandler = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (refreshHandler != null)
			refreshHandler.removeMessages(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refreshHandler != null)
			refreshHandler.sendEmptyMessageDelayed(1, 120000);
	}

}
