package com.melsadex.join.homed.mobile.vodplayer;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melsadex.android.util.DisplayHelper;
import cn.melsadex.android.widget.SectionAdapter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ActivityRouter;
import com.melsadex.join.homed.download.DataRequest;
import com.melsadex.join.homed.download.DownloadManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.videoviewfragment.EpisodePopupWindow;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodeListAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodePagerAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.FullSeriesAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.PosterAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.RecommendAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.SeriesAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.VarietyAdapter;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdapterItemClickListener;
import com.melsadex.join.homed.mobile.widget.ExpandGridView;
import com.melsadex.join.homed.mobile.widget.RecyclerItemClickListener;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class VodPlayerActivity extends BaseActivity {
	AdListResp adList;
	SectionAdapter sectionAdapter;

	ImageView favoriteButton, coverImage, downloadButton, favoriteIcon, commentIcon;
	TextView titleText, favoriteCountText, commentCountText, broadcastCountText, abstractText;

	EpisodePagerAdapter episodeAdapter;
	ViewPager episodePager;
	UnderLinePageIndicator episodeIndicator;

	EpisodeListAdapter seriesAdapter;
	RecommendAdapter pagerAdapter;
	SeriesAdapter recommendAdapter;

	VideoSurface videoSurface;
	private List<RecommendData.RecommendInfo> recommendList;
	private String programId;
	VodMediaController mediaController;
	ListView listView;

	View contentView;
	View contentView2;
	View adContainer;
	AdImageSwitcher adImageSwitcher;

	DataRequest collectionManager;
	List<VodItem> adItems;
	List<VodItem> normalItems;

	SeriesInfoListObject seriesInfo;
	VideoDetail videoDetail;
	EventDetail eventDetail;

	private boolean adPlaying2 = false;
	private List<PopupWindow> popupWindows;

	View.OnClickListener favoriteClickListener;
	View.OnClickListener downloadClickListener;
	public boolean adVisible;
	View.OnClickListener commentClickListener;

	/**
	 * Sections are appended in display order: header, episodes, related list, intro,
	 * recommendations, broadcast. The adapter is attached last so the list sees every section. The
	 * episode block is skipped when there is no series or it has at most one video.
	 */
	private void setupContent() {
		sectionAdapter = new SectionAdapter();
		addDetailHeader();
		if(seriesInfo==null||seriesInfo.getVideo_list() == null||seriesInfo.getVideo_list().size() <= 1){
			Logger.log(new Object[]{"VodPlayerActivity","not need add episode view"});
		}else {
			// Content type 1103 gets a horizontal track strip instead of numbered episodes.
			if (seriesInfo.content_type == 1103) {
				if (seriesInfo.getVideo_list().size() > 1) {
					addVarietySection();
				}
			} else {
				// short episode indexes are shown as a numbered list, long (date-like) ones as a horizontal strip
				if (seriesInfo.getVideo_list().get(0).getSeries_idx().length() < 8
						&& seriesInfo.getVideo_list().get(seriesInfo.getVideo_list().size() - 1).getSeries_idx().length() < 8) {
					addEpisodeSection();
				} else {
					addFullSeriesSection();
				}
			}
			
		}
		
		// The related list is only loaded for content types 1100 to 1103 that carry a non-empty
		// starId.
		if(seriesInfo != null && seriesInfo.content_type>=1100&&seriesInfo.content_type<=1103&&!TextUtils.isEmpty(seriesInfo.starId)){
			showRelatedList(seriesInfo.starId);
		}
		// The intro is dropped only for non-paid content of type 1103.
		if (isPaidType() || seriesInfo == null || seriesInfo.content_type != 1103){
			addIntroSection();
		}
		addRecommendSection();
		addBroadcastSection();
		listView.setAdapter(sectionAdapter);
	}

	/**
	 * Builds the button and count header. The click listeners and mediaController must already be
	 * set; a listener that is still null leaves that view without a click action.
	 */
	private void addDetailHeader() {
		View view = LayoutInflater.from(this).inflate(R.layout.block_details_buttons, listView, false);
		favoriteButton = (ImageView) view.findViewById(R.id.add_favorite);
		coverImage = (ImageView) view.findViewById(R.id.add_share);
		downloadButton = (ImageView) view.findViewById(R.id.add_download);
		favoriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
		});
		coverImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
		downloadButton.setOnClickListener(downloadClickListener);
		coverImage.setVisibility(View.VISIBLE);
		mediaController.getShareIcon().setVisibility(View.VISIBLE);
		
		favoriteIcon = (ImageView) view.findViewById(R.id.icon_favorite);
		favoriteCountText = (TextView) view.findViewById(R.id.count_favorite);
		commentIcon = (ImageView) view.findViewById(R.id.icon_message);
		commentCountText = (TextView) view.findViewById(R.id.count_msg);
		broadcastCountText = (TextView) view.findViewById(R.id.count_broadcst);
		abstractText = (TextView) view.findViewById(R.id.tv_abstract);
		titleText = (TextView) view.findViewById(R.id.add_name);
		// Zero counts are shown first, then refreshHeaderCounts and the detail object overwrite
		// them.
		commentCountText.setText("0评论");
		favoriteCountText.setText("0赞");
		commentIcon.setOnClickListener(commentClickListener);
		commentCountText.setOnClickListener(commentClickListener);
		favoriteCountText.setOnClickListener(favoriteClickListener);
		favoriteIcon.setOnClickListener(favoriteClickListener);
		refreshHeaderCounts();
		// Paid content reads from eventDetail and everything else from videoDetail. If the
		// relevant object is null, the title and abstract stay unset.
		if (isPaidType() && eventDetail != null) {
			// An event index of 8 or more characters is appended to the title after two spaces.
			if (eventDetail.getEvent_idx().length() >= 8) {
				mediaController.setVideoName(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
				titleText.setText(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
			} else {
				mediaController.setVideoName(eventDetail.getEvent_name());
				titleText.setText(eventDetail.getEvent_name());
			}
			broadcastCountText.setText(ActivityRouter.formatTimes(eventDetail.getTimes()));
			abstractText.setText(TextUtils.isEmpty(eventDetail.getAbstract_Introduction())?"摘要：暂无":eventDetail.getAbstract_Introduction());
			favoriteCountText.setText(eventDetail.getPraise_num()+"赞");
			// A praise record of 1 means the user has already liked it, so the icon and count take
			// the praise colour.
			if (eventDetail.getMy_praise_record() == 1) {
				favoriteIcon.setColorFilter(getResources().getColor(AppConfig.praiseColor));
				favoriteCountText.setTextColor(getResources().getColor(AppConfig.praiseColor));
			}
		} else if (videoDetail != null) {
			mediaController.setVideoName(videoDetail.getVideo_name());
			titleText.setText(videoDetail.getVideo_name());
			broadcastCountText.setText(ActivityRouter.formatTimes(videoDetail.getTimes()));
			abstractText.setText(TextUtils.isEmpty(videoDetail.getAbstract_Introduction())?"摘要：暂无":videoDetail.getAbstract_Introduction());
			favoriteCountText.setText(videoDetail.getPraise_num()+"赞");
			if (videoDetail.getMy_praise_record() == 1) {
				favoriteIcon.setColorFilter(getResources().getColor(AppConfig.praiseColor));
				favoriteCountText.setTextColor(getResources().getColor(AppConfig.praiseColor));
			}
		}
		sectionAdapter.addView(view);
	}

	private void buildCollectionData() {
		adItems = new ArrayList<>();
		normalItems = new ArrayList<>();
		if (collectionManager != null && collectionManager.getCollectionItems() != null) {
			// With two or fewer collection items both lists stay empty. Only itemType 1 (ads) and
			// 0 (normal) are kept, and any other type is skipped without being re-added.
			if (collectionManager.getCollectionItems().size() <= 2) {
				return;
			}
			for (VodItem item : collectionManager.getCollectionItems()) {
				if (item.itemType == 1) {
					adItems.add(item);
				} else if (item.itemType == 0) {
					normalItems.add(item);
				} else {
					continue;
				}
				collectionManager.addCollectionItem(item);
			}
		}
	}

	/**
	 * Ad and normal items are removed first. Only then are the remaining items of type -1 queued
	 * for download.
	 */
	private void saveRelatedItems() {
		if (adItems != null && adItems.size() > 0) {
			for (VodItem item : adItems)
				collectionManager.removeCollectionItem(item);
		}
		if (normalItems != null && normalItems.size() > 0) {
			for (VodItem item : normalItems)
				collectionManager.removeCollectionItem(item);
		}
		if (collectionManager != null && collectionManager.getCollectionItems() != null) {
			if (collectionManager.getCollectionItems().size() <= 0) {
				return;
			}
			for (VodItem item : collectionManager.getCollectionItems()) {
				if (item.itemType == -1) {
					DownloadManager.getInstance().enqueue(item);
				}
			}
		}
	}

	/**
	 * isPaidType decides which detail object is shared, and the matching one must be non-null.
	 * Paid content is shared as type 4 and other content as type 2. The second poster URL is
	 * requested at 640x338.
	 */
	private void showShareDialog() {
		String desc;
		String posterUrl;
		String id;
		String name;
		String sizedPosterUrl;
		int shareType;
		if (isPaidType()) {
			desc = eventDetail.getDesc();
			posterUrl = eventDetail.getPoster_list().getPostUrl();
			id = programId;
			name = eventDetail.getEvent_name();
			sizedPosterUrl = eventDetail.getPoster_list().getPostUrlBySize("640x338");
			shareType = 4;
		} else {
			desc = videoDetail.getDesc();
			posterUrl = videoDetail.getPoster_list().getPostUrl();
			id = programId;
			name = videoDetail.getVideo_name();
			sizedPosterUrl = videoDetail.getPoster_list().getPostUrlBySize("640x338");
			shareType = 2;
		}
		PortalShareDialog.newInstance(desc, posterUrl, id, name, sizedPosterUrl, shareType)
				.show(getSupportFragmentManager(), "PortalShareDialog");
		// This is set after the dialog is shown so that other code can tell a dialog is covering
		// the player.
		adVisible = true;
	}
	
	private void addEpisodeSection() {
		createSectionHeader("剧集", "", 0, false, null);
		// Up to 15 episodes are shown as one flat list. Above that they go into a paged ViewPager
		// with an underline indicator.
		if (seriesInfo.getSeries_num() <= 15) {
			seriesAdapter = new EpisodeListAdapter(this, programId, seriesInfo.getVideo_list());
			sectionAdapter.addAdapter(seriesAdapter);
			seriesAdapter.setOnItemClickListener(new AdapterItemClickListener() {
				
				@Override
				public void onItemClick(BaseAdapter adapter, View view, int position) {
					playEventItem((SeriesInfoListObject.SeriesInfoListItem) adapter.getItem(position));
				}
			});
			return;
		}
		
		View view = LayoutInflater.from(this).inflate(R.layout.home_viewpager_with_tab_indicator, listView, false);
		episodePager = (ViewPager) view.findViewById(R.id.viewpager);
		episodeIndicator = (UnderLinePageIndicator) view.findViewById(R.id.indicator);
		
		// The caller only gets here when the first and last series_idx are under 8 characters.
		// That keeps the value to at most 7 characters, but it must still be numeric, or parseInt
		// throws NumberFormatException.
		int lastIndex = Integer.parseInt(seriesInfo.getVideo_list().get(seriesInfo.getVideo_list().size() - 1).getSeries_idx());
		episodeAdapter = new EpisodePagerAdapter(this, seriesInfo.getVideo_list(), lastIndex, programId);
		episodeAdapter.setOnItemClickListener(new AdapterItemClickListener() {
			
			@Override
			public void onItemClick(BaseAdapter adapter, View view, int position) {
				playEventItem((SeriesInfoListObject.SeriesInfoListItem) adapter.getItem(position));
			}
		});
		
		episodePager.setAdapter(episodeAdapter);
		
		episodeIndicator.setViewPager(episodePager);
		
		// Converts the 1-based episode index to 0-based, leaving 0 as 0, before dividing by 15.
		// For example, 1 → 0 gives page 0, 15 → 14 gives page 0, and 16 → 15 gives page 1. The
		// index must be numeric, or parseInt throws.
		int pageSelected = 0;
		if (isPaidType()) {
			pageSelected = Integer.parseInt(eventDetail.getEvent_idx()) == 0 ? Integer.parseInt(eventDetail.getEvent_idx())
					: Integer.parseInt(eventDetail.getEvent_idx()) - 1;
		} else {
			pageSelected = Integer.parseInt(videoDetail.getVideo_idx()) == 0 ? Integer.parseInt(videoDetail.getVideo_idx())
					: Integer.parseInt(videoDetail.getVideo_idx()) - 1;
		}
		// each page holds 15 episodes
		pageSelected /= 15;
		episodePager.setCurrentItem(pageSelected);
		sectionAdapter.addView(view);
	}
	
	private void addVarietySection() {
		createSectionHeader("曲目列表", "", R.drawable.ic_common_down, true, null);
		
		View view = LayoutInflater.from(this).inflate(R.layout.home_listview_variety, listView, false);
		view.findViewById(R.id.more).setVisibility(View.GONE);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listview);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		
		VarietyAdapter adapter = new VarietyAdapter(programId, seriesInfo.getVideo_list());
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setPadding((int) AppConfig.dpToPx(10), 0, (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10));
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				int position = parent.f(view);
				// The first item has no left offset, and each later item gets a 5dp gap. The strip
				// also has 10dp side padding.
				if (position != 0) {
					outRect.left = (int) AppConfig.dpToPx(5);
				}
			}
		});
		adapter.setOnItemClickListener(new RecyclerItemClickListener() {
			
			@Override
			public void onItemClick(RecyclerView.Adapter parent, View view, int position) {
				playEventItem(((VarietyAdapter) parent).getItem(position));
			}
		});
		
		// If more than one entry matches programId, the last one wins. If none matches, the strip
		// stays at position 0.
		int pageSelected = 0;
		for (int i = 0; i < seriesInfo.getVideo_list().size(); i++) {
			if (seriesInfo.getVideo_list().get(i).getVideo_id().equals(programId)) {
				pageSelected = i;
			}
		}
		recyclerView.b(pageSelected);
		sectionAdapter.addView(view);
	}
	
	/**
	 * The header opens a popup with every episode, anchored below the video surface.
	 */
	private void addFullSeriesSection() {
		createSectionHeader("剧集", "全部剧集", R.drawable.ic_titlebar_enter, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EpisodePopupWindow popup = new EpisodePopupWindow(VodPlayerActivity.this, seriesInfo.getVideo_list(), programId, new EpisodePopupWindow.OnEpisodeSelectedListener() {
					
					@Override
					public void onEpisodeSelected(int position) {
						playEventItem(seriesInfo.getVideo_list().get(position));
					}
				});
				popup.showAsDropDown(videoSurface);
				// Each popup is tracked in popupWindows while open and removed when dismissed, so
				// popupWindows must already be created.
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						popupWindows.remove(popup);
					}
				});
				popupWindows.add(popup);
			}
		});
		
		View view = LayoutInflater.from(this).inflate(R.layout.home_listview_variety, listView, false);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listview);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		
		FullSeriesAdapter adapter = new FullSeriesAdapter(programId, seriesInfo.getVideo_list());
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		adapter.setOnItemClickListener(new RecyclerItemClickListener() {
			
			@Override
			public void onItemClick(RecyclerView.Adapter parent, View view, int position) {
				playEventItem(((FullSeriesAdapter) parent).getItem(position));
			}
		});
		
		int pageSelected = 0;
		for (int i = 0; i < seriesInfo.getVideo_list().size(); i++) {
			if (seriesInfo.getVideo_list().get(i).getVideo_id().equals(programId)) {
				pageSelected = i;
			}
		}
		recyclerView.b(pageSelected);
		view.findViewById(R.id.more).setVisibility(View.GONE);
		sectionAdapter.addView(view);
	}

	/**
	 * The header is added before the early returns. With no programId or no detail object, the
	 * section shows a header without a body.
	 */
	private void addIntroSection() {
		View view = createSectionHeader("剧情和剧照", "", R.drawable.ic_common_down, true, null);
		final ImageView moreIcon = (ImageView) view.findViewById(R.id.more);
		if(TextUtils.isEmpty(programId))return;
		if(isPaidType()){
			if(eventDetail==null){
				return;
			}
		}else {
			if(videoDetail==null){
				return;
			}
		}
		
		View infoView = LayoutInflater.from(this).inflate(R.layout.block_details_info, listView, false);
		final TextView contentText = (TextView) infoView.findViewById(R.id.video_content);
		TextView arrowIcon = (TextView) infoView.findViewById(R.id.drop_icon);
		arrowIcon.setVisibility(View.GONE);
		// getDesc must not return null here. Trimming and removing the full-width double spaces
		// strips the leading paragraph indent.
		String desc = isPaidType() ? eventDetail.getDesc().trim() : videoDetail.getDesc().trim();
		desc = desc.replace("　　", "");
		
		// tag "1" = collapsed, "2" = expanded
		contentText.setTag("1");
		contentText.setText( TextUtils.isEmpty(desc)?"剧情： 暂无":"剧情： "+desc);
		contentText.setMaxLines(1);
		// Tapping the header, not the text, toggles between one line and the full description, and
		// flips the arrow icon to match.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (contentText.getTag() != null && "1".equals(contentText.getTag().toString())) {
					contentText.setMaxLines(Integer.MAX_VALUE);
					moreIcon.setImageResource(R.drawable.ic_common_up);
					contentText.setTag("2");
				} else {
					contentText.setMaxLines(1);
					moreIcon.setImageResource(R.drawable.ic_common_down);
					contentText.setTag("1");
				}
			}
		});
		ViewPager pager = (ViewPager) infoView.findViewById(R.id.pager);
		PosterAdapter adapter = new PosterAdapter(buildThumbnailUrls(8));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pager.getLayoutParams();
		// The poster pager height is 40% of the shorter screen side times 0.63. For example, 1080
		// × 1920 gives 1080 × 0.4 × 0.63 = 272 px.
		params.height = (int) (Math.min(DisplayHelper.getInstance(this).getScreenWidth(), DisplayHelper.getInstance(this).getScreenHeight()) * 0.4 * 0.63);
		pager.setLayoutParams(params);
		adapter.setOnPosterClickListener(new PosterAdapter.OnPosterClickListener() {
			
			@Override
			public void onPosterClick(View v, List<String> items) {
				Intent intent = new Intent(VodPlayerActivity.this, MyHomeActivity.class);
				intent.putExtra("type", 107);
				Bundle args = new Bundle();
				// The cast requires buildThumbnailUrls to return an ArrayList, or it throws
				// ClassCastException. The inline pager shows 8 thumbnails, while the full viewer
				// receives up to 60.
				args.putStringArrayList("urls", (ArrayList<String>) buildThumbnailUrls(60));
				intent.putExtra("datas", args);
				startActivity(intent);
			}
		});
		pager.setAdapter(adapter);
		sectionAdapter.addView(infoView);
	}
	
	/**
	 * Content other than 1103 gets a list with a "换一批" refresh. Type 1103 gets a 2-column grid
	 * whose "更多" link opens the hot column. Both adapters start empty and are filled by
	 * loadRecommend.
	 */
	private void addRecommendSection() {
		if (seriesInfo == null || seriesInfo.content_type != 1103) {
				createSectionHeader("推荐", "换一批", R.drawable.ic_titlebar_enter, true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (recommendList == null) return;
					// A refresh only happens with more than 3 recommendations, so a small set is
					// not reshuffled.
					if (recommendList.size() <= 3) return;
					recommendAdapter.updateData(pickRecommendations());
				}
			});
			recommendAdapter = new SeriesAdapter(this, new ArrayList<RecommendData.RecommendInfo>());
			recommendAdapter.setOnItemClickListener(new AdapterItemClickListener() {

				@Override
				public void onItemClick(BaseAdapter adapter, View view, int position) {
					RecommendData.RecommendInfo item = (RecommendData.RecommendInfo) adapter.getItem(position);
					playRecommend(item);
				}
			});
			sectionAdapter.addAdapter(recommendAdapter);
			loadRecommend(programId, recommendAdapter, false);
		} else {
			createSectionHeader("热推", "更多", 0, false, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "更多" link does nothing when the hot column info is unavailable.
					if (MobileApplication.getColumnInfo(AppConfig.hotColumnKey) != null) {
						Intent intent = new Intent(VodPlayerActivity.this, ProgramActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("label", MobileApplication.getColumnInfo(AppConfig.hotColumnKey).getId());
						startActivity(intent);
					}
				}
			});
			ExpandGridView gridView = new ExpandGridView(this);
			gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			gridView.setHorizontalSpacing((int) AppConfig.dpToPx(10));
			gridView.setVerticalSpacing((int) AppConfig.dpToPx(5));
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			pagerAdapter = new RecommendAdapter(this, new ArrayList<RecommendData.RecommendInfo>());
			gridView.setAdapter(pagerAdapter);
			gridView.setNumColumns(2);
			gridView.setPadding((int)AppConfig.dpToPx(10), 0, (int)AppConfig.dpToPx(10), (int) AppConfig.dpToPx(5));
			pagerAdapter.setOnItemClickListener(new AdapterItemClickListener() {
				
				@Override
				public void onItemClick(BaseAdapter adapter, View view, int position) {
					RecommendData.RecommendInfo item = (RecommendData.RecommendInfo) adapter.getItem(position);
					playRecommend(item);
				}
			});
			sectionAdapter.addView(gridView);
			loadRecommend(programId, pagerAdapter, true);
		}
	}
}
