/*
 * Shows one label's home page as a single scrolling list: an auto-advancing banner carousel, a
 * grid of the label's child categories, one program section per child with optional ad rows, and a
 * footer. On resume, a missing type root is fetched first; loadData then looks up this label, and
 * loadPrograms fetches up to five banner programs. loadAdItems appends promotional ad entries, and
 * buildViewPager rebuilds the whole MergeAdapter from that list. Pull-to-refresh repeats
 * loadPrograms, and the error page's retry repeats loadData. The field typeChildren is shared by
 * every builder and click handler and must be set before any list is built; each section fills
 * itself later from its own request.
 */
package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.data.ActivityRouter;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.PosterList;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.mobile.dispatch.CommonUtils;
import com.melsadex.join.homed.mobile.dispatch.LinkHandler;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.widget.LoopPagerAdapter;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.adapter.AdaptiveSection;
import com.melsadex.join.homed.mobile.widget.adapter.BaseSection;
import com.melsadex.join.homed.mobile.widget.adapter.ListSection;
import com.melsadex.join.homed.mobile.widget.adapter.MixedSection;
import com.melsadex.join.homed.mobile.widget.adapter.ProgramSection;
import com.melsadex.join.homed.mobile.widget.adapter.RecommendListener;
import com.melsadex.join.homed.mobile.widget.adapter.SixItemSection;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Page fragment for one label id, which is passed in through newInstance and read back in
 * loadData.
 */
public class ProgramPageFragment extends BaseHomePageFragment {

	/**
	 * Carousel pager; it is null until a non-empty banner list has been built, and
	 * autoScrollHandler checks for that.
	 */
	private ViewPager viewPager;
	private PtrHTFrameLayout refreshLayout;
	private HFreeListView listView;
	private PageStateLayout pageState;
	/**
	 * Recreated on every buildViewPager call, so a refresh replaces the header, grid, sections and
	 * footer together.
	 */
	MergeAdapter adapter;
	/**
	 * Type node for labelId; every section builder and click handler reads its children and id.
	 */
	private TypeChildren typeChildren;
	private int		labelId;
	/**
	 * Milliseconds between automatic carousel advances, and also the wait after a manual swipe
	 * before auto-advance resumes.
	 */
	private final int scrollDelay = 10000;
	
	/**
	 * Attached through the indicator so that each page change, manual or automatic, restarts the
	 * ten-second countdown.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int arg0) {
			// Clearing message 0 before reposting keeps a single pending advance, so a swipe at
			// second 9 still waits a full 10000 ms.
			if(autoScrollHandler == null) return;
			autoScrollHandler.removeMessages(0);
			autoScrollHandler.sendEmptyMessageDelayed(0, scrollDelay);
		}
	};
	
	/**
	 * Self-rescheduling timer: each message 0 moves the carousel one page forward and queues the
	 * next one scrollDelay later; onPause and onHiddenChanged remove it to stop.
	 */
	private Handler autoScrollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                if (viewPager != null) {
                    // Moves forward without wrapping: the pager count is effectively unbounded, so
                    // position modulo the item count picks the item.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
                autoScrollHandler.sendEmptyMessageDelayed(0, scrollDelay);
            }
        }
    };
    
    
	/**
	 * Inflates one ad row for a child id, appends it to the adapter right after that child's
	 * section, and fills it when the ad response arrives; it returns null and adds nothing once
	 * the fragment is detached.
	 */
	private View createAdView(MergeAdapter adapter, HFreeListView listView, int id) {
		if (getActivity() == null) return null;
		View ad_rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_recommend, listView, false);
		View adLinear = ad_rootView.findViewById(R.id.ad_linear);
		RatioImageView imageView = (RatioImageView) ad_rootView.findViewById(R.id.ad_img);
		AdImageSwitcher image = (AdImageSwitcher) ad_rootView.findViewById(R.id.ad_switcher);
		ImageView angle = (ImageView) ad_rootView.findViewById(R.id.angle);
		// The row is added before the ad loads, and loadAd hides its parts if no usable ad comes
		// back.
		loadAd(adLinear, image, id, angle);
		adapter.addView(ad_rootView);
		adapter.notifyDataSetChanged();
		return ad_rootView;
	}

	/**
	 * The id is boxed into an Integer under "label"; loadData casts it back, so the key and type
	 * must stay matched.
	 */
	public static ProgramPageFragment newInstance(int labelId) {
		ProgramPageFragment programPageFragment = new ProgramPageFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("label", labelId);
		programPageFragment.setArguments(arguments);
		return programPageFragment;
	}

	/**
	 * Wires the error page's retry and the pull-to-refresh header; it must run before any load,
	 * because loadData and showError use pageState and refreshLayout.
	 */
	private void bindViews(View rootView) {
		pageState = (PageStateLayout) rootView.findViewById(R.id.page_state);
		pageState.setRefreshListener(new PageStateLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Retry from the error page runs loadData again, which re-reads the type before
				// showing loading, revealing the list and fetching the banner programs.
				loadData();
			}
		});
		// Listed after the subclass tag only to take the carousel via setViewPager in
		// buildViewPager.
		refreshLayout = ((PtrHTFrameLayout) rootView.findViewById(R.id.pull_to_fresh_view));
		listView = (HFreeListView) rootView.findViewById(R.id.listView);
		
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout in) {
				// refreshComplete runs when the response arrives, so the pull header stays open
				// until then.
				in.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Only the banner request is repeated; its response path rebuilds the
						// whole list, including every section.
						loadPrograms();
					}
				}, 300);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout in, View frame, View header) {
				// Refresh is allowed only when the list is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(in, frame, header);
			}
		});
	}

	/**
	 * The ad row is shown only when the request succeeds, parses, has at least one entry and the
	 * first entry has a non-empty ad_url; every other outcome reaches one of the hide paths.
	 */
	private void loadAd(final View adLinear, final AdImageSwitcher image, int id, final ImageView angle) {
		ApiClient.getInstance().getAd("3042", id + "", AdListResp.class, new ServiceHelper.ResponseListener<AdListResp>() {
			@Override
			public void onResponse(boolean isOK, AdListResp result) {
				if (!isOK) {
					Logger.log("ProgramPageFragment", "request failed");
				} else if (result == null) {
					Logger.log("ProgramPageFragment", "parse error");
				} else {
					// Only the first entry's ad_url decides visibility, but the whole list is
					// handed to the switcher.
					if (result.list != null && result.list.size() > 0 && !TextUtils.isEmpty(result.list.get(0).ad_url)) {
						adLinear.setVisibility(View.VISIBLE);
						image.setVisibility(View.VISIBLE);
						angle.setVisibility(View.VISIBLE);
						image.setImageUrls(result.list, 1);
					} else {
						adLinear.setVisibility(View.GONE);
						image.setVisibility(View.GONE);
						angle.setVisibility(View.GONE);
					}
					return;
				}
				// Reached only on request or parse failure, since the success branch returns
				// above.
				adLinear.setVisibility(View.GONE);
				image.setVisibility(View.GONE);
				angle.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Requests page 1 of child id's program list with maxItems as the page size; the section keeps
	 * its current items unless the reply has at least one program.
	 */
	private void loadSection(final BaseSection section, final int maxItems, int id) {
        ApiClient.getInstance().getProgramList("" + id, 1, maxItems, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if(content != null) {
                    Gson gson = new GsonBuilder().create();
                    ProgramListObject listObject = gson.fromJson(content, ProgramListObject.class);
                    // An empty or missing list leaves the section as it was created, so that child
                    // shows no programs.
                    if(listObject.getList() != null && listObject.getList().size() > 0) {
                        section.setItems(listObject.getList());
                    }
                }
            }
        });
    }

	/**
	 * Rebuilds the adapter in a fixed order: carousel header (only when programList is non-empty),
	 * child grid, sections chosen by the label position, footer; then it installs the adapter on
	 * the list.
	 */
	private void buildViewPager(List<ProgramListItem> programList) {
		// Without the type node there are no children to lay out, so the old adapter stays in
		// place.
		if(typeChildren == null) return;
		adapter = new MergeAdapter();
		if(programList != null && programList.size() > 0) {
			View headView = LayoutInflater.from(MobileApplication.instance)
					.inflate(R.layout.home_viewpager_with_circle_indicator, listView, false);
			// Replaces the previous pager field, so autoScrollHandler drives the newest carousel.
			viewPager = (ViewPager) headView.findViewById(R.id.pager);
			List<ProgramListItem> tempprogramList = new ArrayList<>();
			// Items with no poster list, or whose banner poster URL contains "album", are left out
			// of the carousel, except ads.
			for (int i = 0; i < programList.size(); i++) {
				PosterList test = programList.get(i).getPoster_list();
				// Entries with id "0" are ad items built in this class; they carry their image URL
				// in the tag, not in a poster list.
				if (test == null && "0".equals(programList.get(i).getId())) {
					tempprogramList.add(programList.get(i));
				} else if (test == null || programList.get(i).getPoster_list().
						getPostUrlBySize(AppConfig.POSTER_SIZE_BANNER).contains("album")) {
				} else {
					tempprogramList.add(programList.get(i));
					Logger.log("ProgramPageFragment", "PostUrl==" + programList.get(i).getPoster_list().
                            getPostUrlBySize(AppConfig.POSTER_SIZE_BANNER));
				}
			}
			// If filtering removes every entry, the unfiltered list is shown instead of an empty
			// carousel.
			if (tempprogramList.size() != 0) {
				programList = tempprogramList;
			}
			viewPager.setAdapter(new ProgramPagerAdapter(programList));
			// Starts near the middle of the huge page range at a multiple of the item count; with
			// 3 items, 10000 % 3 = 1 gives page 9999, which maps to item 0 and leaves room to
			// swipe backwards.
			viewPager.setCurrentItem(10000 - 10000 % programList.size());
			CirclePageIndicator indicator = (CirclePageIndicator) headView.findViewById(R.id.indicator);
			indicator.setViewPager(viewPager);
			indicator.setOnPageChangeListener(pageChangeListener);
			adapter.addView(headView);
			adapter.notifyDataSetChanged();
			// Lets the pull-to-refresh layout take horizontal drags on the carousel.
			refreshLayout.setViewPager(viewPager);
		}
		buildChildrenGrid();

		// The label position picks a layout; positions with no matching branch use
		// buildDefaultSections.
		if(typeChildren.getLabelPosition() == AppConfig.LABEL_PROGRAM_GRID || typeChildren.getLabelPosition() == AppConfig.LABEL_PROGRAM_GRID_EXTRA) {
			buildProgramSections();
		}else
			if (typeChildren.getLabelPosition() == AppConfig.LABEL_STAGGERED
					|| typeChildren.getLabelPosition() == AppConfig.LABEL_STAGGERED_EXTRA) {
				buildStaggeredSections();
			}else if(typeChildren.getLabelPosition() == AppConfig.LABEL_ADAPTIVE
			) {
			buildAdaptiveSections();
		}else if(typeChildren.getLabelPosition() == AppConfig.LABEL_COMPACT
			) {
			buildCompactSections();

		}else if(typeChildren.getLabelPosition() == AppConfig.LABEL_LIST
				||typeChildren.getLabelPosition() == AppConfig.LABEL_LIST_EXTRA) {
			buildListSections();
		}else{
			buildDefaultSections();
		}
		// The footer goes last, after every section and ad row.
		adapter.addView(createFooterView(listView));

		listView.setAdapter(adapter);
	}

	/**
	 * One-shot toast flags for this fragment instance; checkNetwork shares showDisconnectTip, so
	 * each message is toasted at most once.
	 */
	private boolean showDisconnectTip = true, showDisableTip = true;
	/**
	 * Code 0 shows the server-error page, code 1 only hides the list, and any other code picks an
	 * error page from the network state; every code clears loaded and hides the loading overlay
	 * first.
	 */
	private void showError(int errorCode) {
		loaded = false;
		initData();
		refreshLayout.setVisibility(View.GONE);
		switch (errorCode) {
		case 0://服务器返回错误
				pageState.setErrorState(R.drawable.image_server_return_false,
						getResources().getString(R.string.server_retrun_false), true).show();
			break;
		case 1:
			break;
		default:// 网络请求异常
			// A network type of 0 is treated as no connection at all.
			if (NetworkUtils.getNetworkType(getActivity()) == 0) {
					pageState.setErrorState(R.drawable.image_network_not_connection,
							getResources().getString(R.string.network_disconnection), true).show();
					if(showDisconnectTip) {
						showToast(getResources().getString(R.string.network_disconnection));
						showDisconnectTip = false;
					}
			} else if(!CommonUtils.isNetworkAvailable()) {
					// Connected, but CommonUtils reports no usable network.
					pageState.setErrorState(R.drawable.image_network_disable,
									getResources().getString(R.string.network_disable), true).show();
					if(showDisableTip) {
						showToast(getResources().getString(R.string.network_disable));
						showDisableTip = false;
					}
			}else{// 网络可用，但无法连接至服务器
				Logger.log("ProgramPageFragment", "connect baidu.com success,but unable connect homed server");
				pageState.setErrorState(R.drawable.image_service_exception,
						getResources().getString(R.string.service_exception), true).show();
			}
			break;
		}
	}

	/**
	 * Adds label ad slot entries to programList as id-"0" items named 推广 (tag = image URL, source
	 * = link), then builds the page; it builds even when the request fails, so the banners still
	 * show.
	 */
	private void loadAdItems(final List<ProgramListItem> programList){
		ApiClient.getInstance().getAd("3044", labelId + "", AdListResp.class, new ServiceHelper.ResponseListener<AdListResp>() {
			@Override
			public void onResponse(boolean isOK, AdListResp result) {
				// isOK is not checked; only a non-empty parsed list adds entries.
				if (result != null && result.list != null && result.list.size() > 0) {
					for (int i = 0; i < result.list.size(); i++) {
						ProgramListItem adItem = new ProgramListItem();
						adItem.setId("0");
						adItem.setName("推广");
						// Null or empty URLs are stored as "", which the pager and click handler
						// both treat as absent.
						adItem.setTag(!TextUtils.isEmpty(result.list.get(i).ad_url)
								? result.list.get(i).ad_url : "");
						adItem.setSource(!TextUtils.isEmpty(result.list.get(i).url)
								 ? result.list.get(i).url : "");
						adItem.setLink_type(result.list.get(i).link_type);
						System.out.println("big imageurl:" + result.list.get(i).ad_url);
						if (programList != null) {
							programList.add(adItem);
						}
					}
				}
				// Hides the loading overlay before the list is rebuilt.
				initListener();
				buildViewPager(programList);
			}
		});
	}

	/**
	 * Adds the child categories as a four-per-row grid; more than 8 children become the first 7
	 * plus a 更多 cell, so 10 children give 8 cells in two rows, while exactly 8 are all shown.
	 */
	private void buildChildrenGrid() {
		if(typeChildren != null && typeChildren.getChildren() != null) {
			List<TypeChildren> list = typeChildren.getChildren();
			List<TypeChildren> temp = new ArrayList<>();
			if(list == null) return;
			if(list.size() > 8) {
				for(int i=0; i<7; i++) {
					temp.add(list.get(i));
				}
				// The 更多 cell carries the parent's id, which ChildrenAdapter detects to open the
				// whole label instead of one child.
				TypeChildren more = new TypeChildren();
				more.setName("更多");
				more.setId(typeChildren.getId());
				temp.add(more);
				list = temp;
			}
			// Must run after buildViewPager creates the adapter, so the grid sits under the
			// carousel.
			adapter.addAdapter(new ChildrenAdapter(getActivity(), list));
		}
	}

	/**
	 * Adds one AdaptiveSection and one ad row per child; the last two children get 4 items, child
	 * 1 gets a compact layout with 6 shown from a request of 7, and the rest get 6.
	 */
	private void buildAdaptiveSections() {
		if(typeChildren != null && typeChildren.getChildren() != null) {
			int count = typeChildren.getChildren().size();
			for(int i=0; i<count; i++) {
				final TypeChildren tc = typeChildren.getChildren().get(i);
				// The last-two test comes first, so with 3 children child 1 gets 4 items and not
				// the compact layout.
				if(i == count-1||i == count-2) {
					final AdaptiveSection section = new AdaptiveSection(context, listView, tc, null);
					section.setCompact(false);
					section.setMaxItems(4);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 4, tc.getId());
				}else if(i==1) {
					final AdaptiveSection section = new AdaptiveSection(context, listView, tc, null);
					section.setCompact(true);
					section.setMaxItems(6);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 7, tc.getId());
				} else {
					final AdaptiveSection section = new AdaptiveSection(context, listView, tc, null);
					section.setCompact(false);
					section.setMaxItems(6);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 6, tc.getId());
				}
				// Each section is followed by its own ad row, keyed by the same child id.
				createAdView(adapter, listView, tc.getId());
			}
		}
	}

	/**
	 * Children 0, 3 and 4 get full sections of 6; children 1 and 2 get compact sections showing 4
	 * from a request of 5; children from 5 on get compact sections of 4.
	 */
	private void buildCompactSections() {
		if(typeChildren != null && typeChildren.getChildren() != null) {
			int count = typeChildren.getChildren().size();
			for(int i=0; i<count; i++) {
				final TypeChildren tc = typeChildren.getChildren().get(i);
				// Each branch sets the display limit and the request size separately; they differ
				// only for children 1 and 2.
				if(i == 0 || i==3 || i==4) {
					final AdaptiveSection section = new AdaptiveSection(context, listView, tc, null);
					section.setCompact(false);
					section.setMaxItems(6);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 6, tc.getId());
				}else if(i==1||i==2) {
					final AdaptiveSection section = new AdaptiveSection(context, listView, tc, null);
					section.setCompact(true);
					section.setMaxItems(4);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 5, tc.getId());
				} else {
					final AdaptiveSection section = new AdaptiveSection(context, listView, tc, null);
					section.setCompact(true);
					section.setMaxItems(4);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 4, tc.getId());
				}
				// Each section is followed by its own ad row, keyed by the same child id.
				createAdView(adapter, listView, tc.getId());
			}
		}
	}

	/**
	 * Children 0, 3 and 4 get full sections of 6; children 1 and 2 get compact sections showing 6
	 * from a request of 7; later children get full sections of 4.
	 */
	private void buildStaggeredSections() {
		if(typeChildren != null && typeChildren.getChildren() != null) {
			int count = typeChildren.getChildren().size();
			for(int i=0; i<count; i++) {
				final TypeChildren tc = typeChildren.getChildren().get(i);
				if(i == 0 || i==3 || i==4) {
					final AdaptiveSection section = new AdaptiveSection(context, listView, tc, null);
					section.setCompact(false);
					section.setMaxItems(6);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 6, tc.getId());
				}else if(i==1||i==2) {
					final AdaptiveSection section = new AdaptiveSection(context, listView, tc, null);
					section.setCompact(true);
					section.setMaxItems(6);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 7, tc.getId());
				} else {
					final AdaptiveSection section = new AdaptiveSection(context, listView, tc, null);
					section.setCompact(false);
					section.setMaxItems(4);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 4, tc.getId());
				}
				createAdView(adapter, listView, tc.getId());
			}
		}
	}

	/**
	 * Same child-index scheme with ProgramSection: children 0, 3 and 4 take 9 items, children 1
	 * and 2 are compact with 6 shown from a request of 7, and later children take 6.
	 */
	private void buildProgramSections() {
		if(typeChildren != null && typeChildren.getChildren() != null) {
			int count = typeChildren.getChildren().size();
			for(int i=0; i<count; i++) {
				final TypeChildren tc = typeChildren.getChildren().get(i);
				if(i == 0 || i==3 || i==4) {
					final ProgramSection section = new ProgramSection(context, listView, tc, null);
					section.setCompact(false);
					section.setMaxItems(9);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 9, tc.getId());
				}else if(i==1||i==2) {
					final ProgramSection section = new ProgramSection(context, listView, tc, null);
					section.setMaxItems(6);
					section.setCompact(true);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 7, tc.getId());
				} else {
					final ProgramSection section = new ProgramSection(context, listView, tc, null);
					section.setCompact(false);
					section.setMaxItems(6);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 6, tc.getId());
				}
				createAdView(adapter, listView, tc.getId());
			}
		}
	}

	/**
	 * Uses a different section type per position and adds no ad rows: child 0 gets a six-item
	 * section, children 1 and 2 get mixed sections of 5, and later children get list sections of
	 * 3.
	 */
	private void buildListSections() {
		if(typeChildren != null && typeChildren.getChildren() != null) {
			int count = typeChildren.getChildren().size();
			for(int i=0; i<count; i++) {
				final TypeChildren tc = typeChildren.getChildren().get(i);
				BaseSection section;
				ArrayList<ProgramListItem> items = new ArrayList<>();
				int maxItemCount = 0;
				if (i == 0) {
					// Each section gets its own empty list, which loadSection replaces once its
					// request returns data.
					section = new SixItemSection(context ,listView, tc, items);
					((SixItemSection) section).setListener(recommendListener);
					((SixItemSection) section).attachTo(adapter);
					maxItemCount = 6;
				}else if (i == 1 || i == 2){
					section = new MixedSection(context ,listView, tc, items);
					((MixedSection) section).setListener(recommendListener);
					((MixedSection) section).attachTo(adapter);
					maxItemCount = 5;
				} else {
					section = new ListSection(context ,listView, tc, items);
					((ListSection) section).setListener(recommendListener);
					((ListSection) section).attachTo(adapter);
					maxItemCount = 3;
				}
				// The request size here is also the only item limit, because no setMaxItems call
				// is made for these sections.
				loadSection(section, maxItemCount, tc.getId());
			}
		}
	}

	/**
	 * Fallback layout with the same index scheme as buildStaggeredSections: 6, compact 6 from 7,
	 * then 4 from child 5 on.
	 */
	private void buildDefaultSections() {
		if(typeChildren != null && typeChildren.getChildren() != null) {
			int count = typeChildren.getChildren().size();
			for(int i=0; i<count; i++) {
				final TypeChildren tc = typeChildren.getChildren().get(i);
				if(i == 0 || i==3 || i==4) {
					final AdaptiveSection section = new AdaptiveSection(context, listView, tc, null);
					section.setCompact(false);
					section.setMaxItems(6);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 6, tc.getId());
				}else if(i==1||i==2) {
					final AdaptiveSection section = new AdaptiveSection(context, listView, tc, null);
					section.setCompact(true);
					section.setMaxItems(6);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 7, tc.getId());
				} else {
					final AdaptiveSection section = new AdaptiveSection(context, listView, tc, null);
					section.setCompact(false);
					section.setMaxItems(4);
					section.setListener(recommendListener);
					section.attachTo(adapter);
					loadSection(section, 4, tc.getId());
				}
				createAdView(adapter, listView, tc.getId());
			}
		}
	}

	/**
	 * Fetches the type tree with a forced refresh, stores its first root in MobileApplication, and
	 * then runs loadData, which looks this label up in that root.
	 */
	private void loadTypes() {
		// Shows the loading overlay while the type tree is fetched.
		initView();
		ApiClient.getInstance().getTypeList("0", JSONApiHelper.CallbackType.ForceUpdate,
                new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(final String content) {
				// Responses that arrive after the fragment has detached are dropped.
				if (getActivity() == null) return;
				if(content != null) {
					Gson gson = new GsonBuilder().create();
					TypeListObject typeList = gson.fromJson(content, TypeListObject.class);
					// A ret other than "0" is handled as a server error, the same as an empty type
					// list.
					if (typeList == null || !typeList.getRet().equals("0")) {
						showError(0);
						return;
					}
					if(typeList != null && typeList.getType_list() != null && typeList.getType_list().size() > 0) {
						TypeChildren tc = typeList.getType_list().get(0);
                        // The stored root is also what onResume checks, so later resumes skip this
                        // request.
                        MobileApplication.setTypeRoot(tc);
                        typeChildren = tc;
						initListener();
						loadData();
						showContent();
					} else {
						showError(0);
					}
				} else {
					showError(2);
				}
			}
		});
	}

	/**
	 * Requests up to 5 programs for this label for the carousel; code 0 from the server continues
	 * through loadAdItems to buildViewPager, code 2 means no response.
	 */
	private void loadPrograms() {
		int id = labelId;
		ApiClient.getInstance().getProgramList("" + id, 1, 5, null, null, new JSONApiHelper.StringResponseListener() {
			
			@Override
			public void onResponse(String content) {
				if (getActivity() == null) return;
				// Closes the pull header before the response is handled, on success and on error.
				refreshLayout.refreshComplete();
				if(content != null) {
					checkNetwork();
					Gson gson = new GsonBuilder().create();
					ProgramListObject listObject = gson.fromJson(content, ProgramListObject.class);
					// A ret other than 0 is treated as a server error page.
					if(listObject.getRet() == 0) {		
						List<ProgramListItem> programList = listObject.getList();
						if (programList == null) programList = new ArrayList<>();
						// The formatted current day decides whether one fixed id-"0" entry goes in
						// front; as an ad-style item it is drawn from its tag.
						String ad_time = DateFormatter.formatDate(System.currentTimeMillis() / 1000);
						if (!TextUtils.isEmpty(ad_time) && ad_time.equals("2016-01-29")) {
							ProgramListItem adItem = new ProgramListItem();
							adItem.setId("0");
							adItem.setName("2016 Northwind年会现场直播");
							adItem.setTag(AppConfig.resolveHost("http://203.0.113.10/android/annual%20meeting/poster_test.jpg"));
							programList.add(0, adItem);
						}
						// The list is passed on to be appended to, so ad entries come after the
						// programs.
						loadAdItems(programList);
					} else {
						showError(0);
					}
				} else {
					showError(2);
				}
				}
			});
	}

	/**
	 * Shows the refreshable list that showError hides.
	 */
	private void showContent() {
		refreshLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Toasts a lost connection once, even when cached content arrived.
	 */
	private void checkNetwork() {
		if(NetworkUtils.getNetworkType(getActivity()) == 0
				&& showDisconnectTip) {
			showToast(getResources().getString(R.string.network_disconnection));
			showDisconnectTip = false;
		} 
	}

	/**
	 * Handles every section header and program tap, and the carousel's taps through
	 * ProgramPagerAdapter.
	 */
	private RecommendListener recommendListener = new RecommendListener() {
		
		@Override
		public void onTypeClick(TypeChildren tc) {
			// The 歌单 name routes to the song-list screen by class name, before any label position
			// check.
			if (tc.getName().equals("歌单")) {
				ActivityRouter.startByClassName(getActivity(), "com.melsadex.mobile.music.ui.SongListActivity");
			} else if(tc.getLabelPosition() == AppConfig.LABEL_UNCLICKABLE) {
			} else {
				// Without the parent type node there is no label to pass, so the tap does nothing.
				if(typeChildren != null) {
					Intent intent = new Intent(getActivity(), ProgramActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("label", typeChildren.getId());
					intent.putExtra("child_label", tc.getId());
					startActivity(intent);
				}
			}
		}
		
		@Override
		public void onProgramClick(TypeChildren tc, ProgramListItem item) {
			// Ad items are recognised by id "0" plus the name 推广 set in loadAdItems, and open
			// their source link with the stored link type; an empty source does nothing.
			if (item.getId().equals("0") && item.getName().equals("推广")) {
				int type = item.getLink_type();
				if (TextUtils.isEmpty(item.getSource())) return;
				LinkHandler.open(getActivity(), type, item.getSource());
			} else {
				// Other programs start through ProgramLauncher with this child's id as the label;
				// when the program is unavailable, only VOD content asks the user to log in.
				ProgramLauncher.builder(getContext(), item.getType(), item.getId())
						.setActionParam(13L)
						.setLabelParam(tc.getId() + "")
						.setSeriesId(item.getSeries_id())
						.setMusicItem(new MusicPlayObject.MusicPlayItem(item))
						.setVendorCode(item.getTag())
						.setListener(new ProgramLauncher.LaunchCallback() {
							@Override
							public void onUnavailable(int code, boolean isVOD) {
								if (isVOD) {
									promptLogin();
								}
							}
						})
						.build()
						.start();
			}
		}
	};

	/**
	 * Grid of child categories, four per row; each row is one bucket view made of wrapped item
	 * cells.
	 */
	class ChildrenAdapter extends BucketListAdapter<TypeChildren> {
		
		public ChildrenAdapter(Activity context, List<TypeChildren> list) {
			super(context);
			// getView's margin scheme assumes four cells per row.
			setBucketSize(4);
			setItems(list);
		}

		@Override
		protected View getItemView(View convertView, int position, final TypeChildren child, ViewGroup parent) {
			// Recycled cells are re-bound on every call, including a new click listener for the
			// current child.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.grid_item_typechild, parent, false);
			}
			// Spacing comes from the wrapper margins set in getView, so the cell's own padding is
			// cleared.
			convertView.setPadding(0, 0, 0, 0);
			((TextView) convertView.findViewById(R.id.columnName)).setText(child.getName());
			// 歌单 opens the song list; the 更多 cell, whose id equals the parent's, opens the whole
			// label as type 2; any other child opens type 3 with its own child_label.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(typeChildren != null) {
						if (child.getName().equals("歌单")) {
							ActivityRouter.startByClassName(getActivity(), "com.melsadex.mobile.music.ui.SongListActivity");
						} else {
							if(child.getId() == typeChildren.getId()) {
								Intent intent = new Intent(getActivity(), ProgramActivity.class);
								intent.putExtra("type", 2);
								intent.putExtra("label", typeChildren.getId());
								startActivity(intent);
							}else{
								Intent intent = new Intent(getActivity(), ProgramActivity.class);
								intent.putExtra("type", 3);
								intent.putExtra("label", typeChildren.getId());
								intent.putExtra("child_label", child.getId());
								startActivity(intent);
							}
						}
					}
				}
			});
			return convertView;
		}

		@Override
		public View getView(int bucketIndex, View view, ViewGroup parent) {
			// Reuses a row only if it has this adapter's tag and exactly bucketSize cells;
			// otherwise it builds a new row and marks update so new wrappers are created and
			// added.
			ViewGroup layout = (ViewGroup) view;
			boolean update = false;
			// The tag check keeps layouts from other adapters in the MergeAdapter from being
			// reused as rows.
			if (layout == null || layout.getChildCount() != bucketSize || !"bucket-layout".equals(layout.getTag())) {
				if (bucketSize != 1) {
					layout = new LinearLayout(this.context);
					layout.setTag("bucket-layout");
				} else {
					layout = null;
				}
				update = true;
			}
			// With a bucket size of 1 there is no row container, and the item view is returned
			// directly.
			if (bucketSize == 1) {
				View child = getItemView(layout, bucketIndex, items.get(bucketIndex), layout);
				return child;
			} else {
				// Each row slot is wrapped in an equal-weight FrameLayout, so empty trailing slots
				// still keep their width.
				for (int i = 0; i < bucketSize; i++) {
					FrameLayout itemWrapper;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
					if (update) {
						itemWrapper = new FrameLayout(this.context);
						// With 4 per row, k is the column: columns 0 to 2 get left and top 10dp
						// margins, and column 3 also gets a right margin, so the row has equal
						// 10dp gutters.
						int k = i%4;
						if(k == 0||k == 1||k == 2) {
							params.setMargins((int)AppConfig.dp2px(10), (int)AppConfig.dp2px(10),
									0, 0);
						}else{
							params.setMargins((int)AppConfig.dp2px(10), (int)AppConfig.dp2px(10),
									(int)AppConfig.dp2px(10), 0);
						}
						// The cell holding the last item also gets a bottom margin; for 6 items
						// that is row 1, column 1 (index 4 + 1 = 5).
						if(bucketSize * bucketIndex + i == items.size() - 1){
							if(k == 0||k == 1||k == 2) {
								params.setMargins((int)AppConfig.dp2px(10), (int)AppConfig.dp2px(10),
										0, (int)AppConfig.dp2px(10));
							}else{
								params.setMargins((int)AppConfig.dp2px(10), (int)AppConfig.dp2px(10),
										(int)AppConfig.dp2px(10), (int)AppConfig.dp2px(10));
							}
						}
						itemWrapper.setLayoutParams(params);
					} else {
						// On reuse the existing wrappers keep their margins from when they were
						// first built.
						itemWrapper = (FrameLayout) layout.getChildAt(i);
					}
					// The global item index is row times 4 plus column, so row 1 column 2 is item
					// 6.
					int index = bucketSize * bucketIndex + i;
					if (index < items.size()) {
						View oldChild = itemWrapper.getChildAt(0);
						View child = getItemView(oldChild, index, items.get(index), itemWrapper);
						if (oldChild != null)
							itemWrapper.removeAllViews();
						itemWrapper.addView(child);
					} else {
						// There are no more children.
						itemWrapper.removeAllViews();
					}
					if (update)
						layout.addView(itemWrapper);
				}
			}
			return layout;
		}
	}

	/**
	 * Banner adapter over a virtually endless page range; each position maps to item position %
	 * size, so the carousel can scroll in either direction.
	 */
	class ProgramPagerAdapter extends LoopPagerAdapter implements View.OnClickListener {
		private List<ProgramListItem> items = new ArrayList<>();

		/**
		 * The caller's list is held by reference, not copied.
		 */
		public ProgramPagerAdapter(List<ProgramListItem> items) {
			this.items.clear();
			this.items = items;
		}

		@Override
		public int getRealCount() {
			// Number of distinct banners; a null list counts as zero.
			return (items == null ? 0 : items.size());
		}
		
		@Override
		public void onClick(View v) {
			ProgramListItem programItem = (ProgramListItem) v.getTag();
			Logger.log("ProgramPageFragment", "type====" + programItem.getType());
			recommendListener.onProgramClick(typeChildren, programItem);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are created on demand, so removing the view is enough.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// 设置成最大，使用户看不到边
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh; no page views are recycled.
			View itemView = LayoutInflater.from(container.getContext())
					.inflate(R.layout.list_item_viewpager, container, false);
			ImageView img = (ImageView) itemView.findViewById(R.id.img);
			TextView name = (TextView) itemView.findViewById(R.id.name);
			ImageView mSubject = (ImageView) itemView.findViewById(R.id.subject_flag);
			View mLookbackCorner = itemView.findViewById(R.id.playback_corner);
			View mVipText = itemView.findViewById(R.id.vip_text);
			if (items != null && items.size() > 0) {
				// Modulo maps the huge pager position onto the real list, so with 4 items page
				// 10001 shows item 1.
				ProgramListItem item = items.get(position % items.size());
				// Ad entries use their tag as the image URL and skip poster, VIP and lookback
				// handling, as do entries with no poster list.
				if (item.getId().equals("0")) {
					if (item.getTag() != null && !TextUtils.isEmpty(item.getTag().toString())) {
						ImageLoader.getInstance().display(getActivity(), item.getTag().toString(), img);
					}
				} else if (item.getPoster_list() != null) {
					String postUrl;
					// Live programs (type 1) use real-time posters and the others static ones;
					// both choose the banner size first, then 500x280, then the default poster.
					if (item.getType() == 1) {
						if (item.getPoster_list().containsRealTimePostUrlBySize(AppConfig.POSTER_SIZE_BANNER)) {
							postUrl = item.getPoster_list().getRealtimePostUrlBySize(AppConfig.POSTER_SIZE_BANNER);
						} else if (!(item.getPoster_list().containsRealTimePostUrlBySize(AppConfig.POSTER_SIZE_BANNER))
								&& (item.getPoster_list().containsRealTimePostUrlBySize("500x280"))) {
							postUrl = item.getPoster_list().getRealtimePostUrlBySize("500x280");
						} else {
							postUrl = item.getPoster_list().getRealtimePostUrl();
						}
						ImageLoader.getInstance().displayRealtime(getContext(), postUrl, img);
					} else {
						// Static poster choice uses the same order: banner size, then 500x280,
						// then the default.
						if (item.getPoster_list().containsPostUrlBySize(AppConfig.POSTER_SIZE_BANNER)) {
							postUrl = item.getPoster_list().getPostUrlBySize(AppConfig.POSTER_SIZE_BANNER);
						} else if (!(item.getPoster_list().containsPostUrlBySize(AppConfig.POSTER_SIZE_BANNER))
								&& (item.getPoster_list().containsPostUrlBySize("500x280"))) {
							postUrl = item.getPoster_list().getPostUrlBySize("500x280");
						} else {
							postUrl = item.getPoster_list().getPostUrl();
						}

						ImageLoader.getInstance().display(getContext(), postUrl, img);
					}
					// An is_purchased of 0 shows the VIP text; otherwise the lookback corner
					// appears for type 4 or when the item asks for it.
					if (item.getIs_purchased() == 0) {
						mVipText.setVisibility(View.VISIBLE);
					} else {
						mVipText.setVisibility(View.GONE);
						if (item.getType() == 4 || item.isAddLookbackCorner()) {
							mLookbackCorner.setVisibility(View.VISIBLE);
						} else {
							mLookbackCorner.setVisibility(View.GONE);
						}
					}
				}
				// Type 21 items are flagged with the subject marker.
				if (item.getType() == 21) {
					mSubject.setVisibility(View.VISIBLE);
				} else {
					mSubject.setVisibility(View.GONE);
				}

				name.setText(item.getName());
				itemView.setTag(item);
				itemView.setOnClickListener(this);
			} else {
				name.setText("正在加载");
			}
			// The view is attached here and removed in destroyItem; isViewFromObject matches the
			// two by identity.
			container.addView(itemView, 0);
			return itemView;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		// Inflated without a parent; bindViews must run before any load, because every request
		// path uses the bound views.
		View rootView = inflater.inflate(R.layout.fragment_recommend_page, null);
		bindViews(rootView);
		return rootView;
	}

	@Override
	public void loadData() {
		// Reads the Integer stored by newInstance; a missing argument would fail the cast.
		labelId = (Integer) getArguments().getSerializable("label");
		// Depends on the type root loaded by loadTypes; a null result shows the network-style
		// error page.
		typeChildren = MobileApplication.getTypeByLabel(labelId);
		if(typeChildren != null) {
			initView();
			showContent();
			loadPrograms();
		} else {
			showError(2);
		}
	}

	@Override
	protected void initView() {
		// Shows the loading overlay; initListener and initData both hide it.
		pageState.showLoading();
	}
	
	@Override
	protected void initListener() {
		// Called after data arrives, before the list is rebuilt.
		pageState.hideLoading();
	}
	
	@Override
	protected void initData() {
		// Called by showError so the error page is not hidden under the loading overlay.
		pageState.hideLoading();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Stops the carousel while hidden, and restarts a full scrollDelay countdown once it is
		// shown again.
		if(hidden){
			if(autoScrollHandler != null) {
				autoScrollHandler.removeMessages(0);
			}
		} else {
			if(autoScrollHandler != null) {
				autoScrollHandler.removeMessages(0);
				autoScrollHandler.sendEmptyMessageDelayed(0, scrollDelay);
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(autoScrollHandler != null) {
			autoScrollHandler.removeMessages(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log("ProgramPageFragment", "onResume");
		// The type tree is fetched only when no root is cached yet; loadTypes then continues into
		// loadData.
		if(MobileApplication.instance.typeRoot == null) {
			loadTypes();
		}
		// Restarts auto-advance, which onPause stopped.
		if(autoScrollHandler != null) {
			autoScrollHandler.sendEmptyMessageDelayed(0, scrollDelay);
		}
	}
}
