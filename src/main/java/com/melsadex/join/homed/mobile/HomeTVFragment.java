/*
 * Shows the items shared with the signed-in user, with a pull-to-refresh header, a title-bar
 * action that opens MyHomeActivity, and a login tip when nobody is signed in. initData finds the
 * views and installs an empty ShareListAdapter, and initListeners wires the clicks and the
 * refresh. onResume loads the list through loadShareList, which switches between the list, the
 * loading GIF and the no-data layout. Each row's delete button sends a delete request, then
 * collapses the row and removes it locally.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import com.melsadex.join.homed.data.ImageLoader;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.SourceHelper;
import com.melsadex.join.homed.entity.ShareListObject;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.widget.GifView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 回家看
 */
public class HomeTVFragment extends BaseToolBarFragment {
	PtrClassicFrameLayout refreshLayout;
	ListView listView;
	ShareListAdapter adapter;
	LinearLayout noDataLayout;
	/**
	 * Loading GIF, shown from onResume until loadShareList receives a response.
	 */
	GifView loadingView;
	LinearLayout loginTipLayout;
	TextView loginTextView;
	public final String TAG = HomeTVFragment.class.getSimpleName();
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		setTitleText("回家看");
		setRightText("给家人");

		refreshLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.pull_to_fresh_view);
		loadingView = (GifView) mRootView.findViewById(R.id.loadingview);

		listView = (ListView) mRootView.findViewById(R.id.listview);
		noDataLayout = (LinearLayout) mRootView.findViewById(R.id.nodata);
		adapter = new ShareListAdapter(getActivity(), new ArrayList<ShareListObject.ShareListItem>());

		listView.setAdapter(adapter);

		listView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		
	    loginTipLayout = (LinearLayout) mRootView.findViewById(R.id.tip_login);
	    loginTextView = (TextView) mRootView.findViewById(R.id.textview_login);
	}

	/**
	 * Fetches the share list with fixed arguments. refreshComplete runs first in every response,
	 * so the pull header always closes. A non-empty list replaces the adapter contents and shows
	 * the list; an empty or missing list hides the list and the pull layout and shows the no-data
	 * layout.
	 */
	private void loadShareList() {
		ApiClient.getInstance().getShareList(1, 500, "0", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				refreshLayout.refreshComplete();
				// A null response hides the loading indicator and shows the no-data layout.
				if (content != null) {
					ShareListObject list = new Gson().fromJson(content, ShareListObject.class);

					if (list.getList() != null && list.getList().size() > 0) {
						adapter.replaceAll(list.getList());
						refreshLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.GONE);
					} else {
						System.out.println("获取分享数据失败");
						loadingView.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} else {
					loadingView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				return;
			}

		});

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home_tv;
	}

	@Override
	protected void initListeners() {
		super.initListeners();


		mTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyHomeActivity.class);

				intent.putExtra("type",113);

				startActivity(intent);
			}
		});


		refreshLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The reload runs 300 ms later. refreshComplete is called when the response
				// arrives, so the header stays open until then.
				frame.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadShareList();
					}
				}, 300);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the library's default check finds the list content
				// at its top, so that a pull-down cannot scroll it further.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

		});
		loginTextView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!isLoggedIn()){
			loginTipLayout.setVisibility(View.VISIBLE);
		}else{
			loginTipLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadShareList();
		}
	}

	/**
	 * Array-backed swipe adapter whose rows use the R.id.swipe layout; mItemManger tracks swipe
	 * state per position and is told about every bound view in getView.
	 */
	public class ShareListAdapter extends com.daimajia.swipe.adapters.ArraySwipeAdapter<ShareListObject.ShareListItem> {
		private final com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl mItemManger = new com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl(this);
        public ShareListAdapter(Context mContext, List<ShareListObject.ShareListItem> objects) {
            super(mContext, 0, objects);
        }

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		/**
		 * Clears first, then adds, so the list holds only the latest response.
		 */
		public void replaceAll(List<ShareListObject.ShareListItem> shareList) {
			this.clear();
            this.addAll(shareList);
            this.notifyDataSetChanged();
		}


		/**
		 * Holds a row's views and, as the delete button's listener, the item and position the row
		 * was last bound to; getView resets both on every bind, so a recycled row deletes the item
		 * it currently shows.
		 */
		class ShareViewHolder implements View.OnClickListener  {
			RoundImageView avatarView;
			TextView shareNameView;
			TextView shareTimeView;
			TextView reasonView;
			ImageView posterView;
			TextView nameView;
			TextView scoreView;
			TextView descView;
			ImageView playIconView;
			TextView playTimesView;
			TextView  sourceView;
			Button deleteButton;
			SwipeLayout swipeLayout;
			ShareListObject.ShareListItem item;
			int position;



			@Override
			public void onClick(View view) {
				switch (view.getId()){
					case R.id.listview_sure_delete:
						// The request is sent and its response only logged; the row is removed
						// locally without waiting for it or checking it.
						ApiClient.getInstance().deleteShare(item.getId(), item.getShare_id(), new JSONApiHelper.StringResponseListener() {
							@Override
							public void onResponse(String content) {
								Logger.debug(new Object[]{TAG, "content=" + content});
							}
						});
						final com.melsadex.join.animation.CollapseAnimation collapseAnimation = new com.melsadex.join.animation.CollapseAnimation(swipeLayout,-1,0);
						collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								collapseAnimation.reset();
								// Removal waits until the 50 ms collapse finishes and updates the
								// list through the array adapter.
								adapter.remove(item);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						collapseAnimation.setDuration(50);
						// Swipe state at this position is closed before the row collapses.
						mItemManger.closeItem(position);
						swipeLayout.startAnimation(collapseAnimation);

						break;
				}
			}
		}

		/**
		 * Inflates and styles a row only when there is no view to recycle. Fixed styling is
		 * applied once at that point: name and icon colour, hidden score and divider, and the icon
		 * font. Item data and the delete listener are set on every call.
		 */
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {

			ShareViewHolder viewHolder;
			View view = convertView;
			boolean newView = false;
			if (convertView == null) {
				viewHolder = new ShareViewHolder();
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				view = inflater.inflate(R.layout.list_item_share1, parent, false);
				viewHolder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
				viewHolder.shareNameView = (TextView) view.findViewById(R.id.share_name);
				viewHolder.avatarView = (RoundImageView) view.findViewById(R.id.sharer_icon);
				viewHolder.shareTimeView = (TextView) view.findViewById(R.id.share_time);
				viewHolder.reasonView = (TextView) view.findViewById(R.id.share_reason);
				viewHolder.posterView = (ImageView) view.findViewById(R.id.poster);
				viewHolder.nameView = (TextView) view.findViewById(R.id.name);
				viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_9));
				viewHolder.scoreView = (TextView) view.findViewById(R.id.score);
				viewHolder.scoreView.setVisibility(View.GONE);
				viewHolder.descView = (TextView) view.findViewById(R.id.desc);
				viewHolder.playIconView = (ImageView) view.findViewById(R.id.play_icon);
				viewHolder.playIconView.setColorFilter(getResources().getColor(R.color.color_9));
				viewHolder.playTimesView = (TextView) view.findViewById(R.id.play_times);
				viewHolder.deleteButton = (Button) view.findViewById(R.id.listview_sure_delete);
				viewHolder.sourceView = (TextView) view.findViewById(R.id.program_source);
				view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
				IconFontUtils.setIconFont(viewHolder.sourceView);
				view.setTag(viewHolder);
				newView = true;
			} else {
				viewHolder = (ShareViewHolder) view.getTag();
			}

			// Swiping is turned off for each row on every bind.
			viewHolder.swipeLayout.setSwipeEnabled(false);
			ShareListObject.ShareListItem item = (ShareListObject.ShareListItem) getItem(position);

			viewHolder.item = item;
			viewHolder.position = position;

			viewHolder.shareNameView.setText(item.getSharer_name());
			viewHolder.shareTimeView.setText(DateFormatter.formatTime(item.getShare_time()));
			viewHolder.reasonView.setText(item.getReason());

			// The poster is loaded only for a non-empty URL. Otherwise the image is cleared, and a
			// row with no description has its text cleared the same way.
			if(item.getPoster_list()!=null && !TextUtils.isEmpty(item.getPoster_list().getPostUrl())) {
				ImageLoader.getInstance(viewHolder.posterView.getContext()).displayImage(item.getPoster_list().getPostUrl(), viewHolder.posterView);
			} else {
				viewHolder.posterView.setImageDrawable(null);
			}

			 viewHolder.deleteButton.setOnClickListener(viewHolder);
			viewHolder.nameView.setText(item.getName());

			// Play count with a fixed suffix appended; for example, 25 becomes "25次".
			viewHolder.playTimesView.setText(item.getShowTimes() + "次");

			if (!TextUtils.isEmpty(item.getDesc())) {
				viewHolder.descView.setText(item.getDesc());
			} else {
				viewHolder.descView.setText("");
			}
			SourceHelper.getInstance().showSource(viewHolder.sourceView, item.getProvider_id());

			// A newly inflated view is registered with the swipe manager, and a recycled one is
			// rebound to its new position.
			if (newView)
				mItemManger.initialize(view, position);
			else
				mItemManger.updateConvertView(view, position);
			return view;
		}

	}

}
