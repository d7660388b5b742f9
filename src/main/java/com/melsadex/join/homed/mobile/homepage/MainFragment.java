/*
 * Builds the home page's channel tabs at the end of a chain of asynchronous loads, and keeps a
 * rotating search hint in the tool bar. initData starts the chain: a tourist login when no user id
 * is set, then the type list if the application holds no root type, then the style config, and
 * finally loadChannels, which turns the root type's children into pager tabs. Each step shows the
 * loading state first and, on failure, an error state whose retry button restarts a step. The rank
 * list is fetched once tabs exist and feeds the hint.
 */
package com.melsadex.join.homed.mobile.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import cn.melsadex.android.adapter.CommonFragmentStatePagerAdapter;
import cn.melsadex.android.util.Logger;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.flyco.tablayout.IPanelSlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.TouristLogin;
import com.melsadex.join.homed.TouristLoginManager;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.network.ApiClient;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.entity.RankListResponse;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.TypeSortActivity;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.widget.ToolsBarView_3;
import com.melsadex.join.homed.style.StyleConfigManager;
import com.melsadex.join.homed.style.data.StyleConfigResp;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends AbsBaseFragment {
	@BindView(R.id.iPanelSlidingTabLayout)
	IPanelSlidingTabLayout   mTabLayout;
	@BindView(R.id.viewPager)
	ViewPager                mViewPager;
	@BindView(R.id.img_all_type_entry)
	ImageView                mAllTypeEntryIcon;
	@BindView(R.id.ll_wrap_tab_layout)
	View                     mWrapTabLayoutView;
	@BindView(R.id.multiStatusFrameLayout)
	MultiStatusFrameLayout   mStatusFrameLayout;
	@BindView(R.id.toolsBarView)
	ToolsBarView_3 mToolsBarView;

	/**
	 * Handed to the recommend tab's fragment when loadChannels creates it, so it must be set
	 * before loading finishes; later calls do not reach a fragment already made.
	 */
	private MainActivity.TabSwitcher activityListener;

	private List<String> tabTitles;
	private boolean isStyleLoaded = false;
	private boolean isRankLoaded = false;
	private boolean isTypeLoaded = false;

	private TypeListObject.TypeChildren typeChildren;

	private float downX = 0;
	private float downY = 0;
	private int   touchSlop = 8;

	private void onPageChanged(int position) {

	}

	/**
	 * Null until the first rank response with ret 0; a response without a list leaves it empty,
	 * which refreshSearchHint skips.
	 */
	private List<RankListResponse.RankListItem> rankList;

	private void setupViews() {
	}

	/**
	 * The retry button always reruns loadTypeList, whichever error is shown.
	 */
	private void showRetryStatus(int iconRes, String message) {
		mStatusFrameLayout.showError(iconRes, "", message, "点击重试", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTypeList();
			}
		});
	}

	private void loadChannels() {
		// A missing root type or child list shows the empty state instead of tabs.
		typeChildren = MobileApplication.instance.rootType;

		if (typeChildren == null || typeChildren.getChildren() == null) {
			showNoData();
			return;
		}
		// tabTitles, channelIds and fragments are filled in the same order, so index i names,
		// identifies and renders the same tab.
		tabTitles = new ArrayList<>();
		channelIds.clear();
		List<Fragment> fragments = new ArrayList<>();

		// Tab 0 is always the recommend page with channel id 0, ahead of every type from the list.
		tabTitles.add("推荐");
		channelIds.add(0);
		RecommendFragment fragment = new RecommendFragment();
		fragment.setTabSwitcher(activityListener);
		fragments.add(fragment);

		// Skip types shown at excluded label positions or hidden by the style config
		for (TypeListObject.TypeChildren type : typeChildren.getChildren()) {
			if (type.getLabelPosition() == AppConfig.tabHiddenLabelPosition) {
				continue;
			}
			if ((type.getLabelPosition() == AppConfig.customTypeLabelPosition) || type.getLabelPosition() == AppConfig.customColumnLabelPosition) {
				continue;
			}

			// Hidden types are matched by name, so types sharing a name are hidden together.
			if (StyleConfigManager.getInstance().isHiddenType(type.getName())) {
				continue;
			}

			tabTitles.add(type.getName());
			channelIds.add(type.getId());
			fragments.add(ProgramFragment.newInstance(type.getId()));
		}
		CommonFragmentStatePagerAdapter pagerAdapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), tabTitles, fragments);
		mViewPager.setAdapter(pagerAdapter);

		mViewPager.addOnPageChangeListener(pageChangeListener);
		mTabLayout.setViewPager(mViewPager);

		mViewPager.setCurrentItem(0);
		onPageChanged(0);
		// The rank list is only requested once tabs exist, and showContent reveals the tab bar
		// that showLoading hid.
		loadRankList();
		showContent();
	}

	private void loadStyleConfig() {
		// A config the manager already holds skips the request and builds tabs at once.
		if (StyleConfigManager.getInstance().getConfig() != null) {
			loadChannels();
			return;
		}

		showLoading();
		StyleConfigManager.getInstance().loadConfig(new StyleConfigManager.StyleConfigCallback() {
			@Override
			public void onResult(boolean isSuccess, StyleConfigResp styleConfigResp) {
				// Only a null config counts as failure, whatever isSuccess says, and its retry
				// reruns this method, not the type list.
				if (styleConfigResp ==null){
					Logger.error("读取本地文件失败");
					mStatusFrameLayout.showError(R.drawable.image_service_exception,"","数据异常【1004】","点击重试",new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadStyleConfig();
						}
					});
					return;
				}

				loadChannels();
			}
		});
	}

	/**
	 * Chooses the first step of the chain from shared state, so a stored root type skips the type
	 * list request.
	 */
	private void startLoading() {
		showLoading();

		// No user yet: log in as a tourist first
		if(AppConfig.userId < 0) {
			loadTourist();
			return;
		}
		if(MobileApplication.instance.rootType == null)
			loadTypeList();
		else
			loadStyleConfig();
	}

	private void loadTourist() {
		showLoading();
		// Both outcomes post the start action; success continues with the same root-type check as
		// startLoading, while failure offers a retry of the login alone.
		TouristLoginManager.getInstance(getContext()).loginAsTourist(new TouristLogin.TouristLoginCallback() {
			@Override
			public void onComplete() {
				Logger.info("MainFragment", "Tourist_V2 complete");
				UserActionPoster.getInstance(getContext()).postStartAction();
				if(MobileApplication.instance.rootType == null)
					loadTypeList();
				else
					loadStyleConfig();
			}

			@Override
			public void onFailure() {
				Logger.info("MainFragment", "Tourist_V2 onFailure");
				UserActionPoster.getInstance(getContext()).postStartAction();
				mStatusFrameLayout.showError(R.drawable.image_service_exception,"","数据异常【1003】","点击重试",new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadTourist();
					}
				});
			}
		});
	}

    private void loadTypeList(){
	    showLoading();
	    ApiClient.getInstance().getTypeList("0", JSONApiHelper.CallbackType.NoCache, new ApiCallback<TypeListObject>(TypeListObject.class) {
            @Override
            public void onSuccess(TypeListObject result) {
                // A ret of "0" with a non-empty list stores its first entry as the
                // application-wide root type, whose children become the tabs; an empty list shows
                // no data, and any other ret appears as the code in the error text.
                if(result.getRet().equals("0")) {
	                if(result.getType_list() != null && result.getType_list().size() > 0) {
		                TypeListObject.TypeChildren type = result.getType_list().get(0);
		                MobileApplication.setRootType(type);
		                loadStyleConfig();
	                } else {
		                showNoData();
	                }
                } else {
	                Logger.error("获取栏目数据异常");
	                showRetryStatus(R.drawable.image_server_return_false, "数据异常【" + result.getRet() + "】");
                }
            }

            // -10003 and -10005 show the service icon with the server message, and any other code
            // shows the service icon with a fixed message.
            @Override
            public void onFailure(Throwable throwable, int code, String msg) {
                // -10000..-10002 are shown as network unavailable
                if (code == -10000
                        || code == -10001
                        || code == -10002) {
	                showRetryStatus(R.drawable.image_network_disable, msg);
                } else if(code == -10003
		                || code == -10005) {
	                showRetryStatus(R.drawable.image_service_exception, msg);
                } else {
	                showRetryStatus(R.drawable.image_service_exception, "访问数据异常");
                }
            }
        });
    }

	private void showNoData() {
		mStatusFrameLayout.showEmpty(R.drawable.image_no_data, "", getResources().getString(R.string.channel_no_data));
	}

	private void showContent() {
		mWrapTabLayoutView.setVisibility(View.VISIBLE);
		mStatusFrameLayout.showContent();
	}

	/**
	 * The tab bar stays hidden through loading, error and empty states; only showContent shows it
	 * again.
	 */
	private void showLoading() {
		mWrapTabLayoutView.setVisibility(View.GONE);
		mStatusFrameLayout.showLoading();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		startLoading();
	}

	private void loadRankList() {
		ApiClient.getInstance().getRankList("1100", "0", "2", "20", "0", "246x138", "1", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String response) {
				// A parse error is logged and returns early, leaving rankList as it was.
				if (response != null) {
					Gson gson = new GsonBuilder().create();
					RankListResponse result;
					try {
						result = gson.fromJson(response, RankListResponse.class);
					} catch (JsonParseException e) {
						Logger.error("排行数据解析异常");
						return;
					}
					// Only ret 0 replaces rankList, and a missing list becomes empty so later
					// refreshes see size zero rather than null.
					if (result != null && result.ret == 0) {
						List<RankListResponse.RankListItem> items = result.list;
						if (items == null)
							items = new ArrayList<>();
						rankList = items;
						refreshSearchHint();
					}
				}
			}
		});
	}

	// Shows a randomly picked ranked item as the search hint
	private void refreshSearchHint() {
		// A null tool bar, as before views are bound, ends the call.
		if (mToolsBarView == null)
			return;

		if (rankList != null && rankList.size() > 0) {
			// The index is the current time in milliseconds modulo the list size: with 20 items, a
			// time ending in 567 gives 7. The time is positive, so the index stays in range.
			long time = System.currentTimeMillis();
			int cur = (int)(time % rankList.size());
			mToolsBarView.setSearchHintText(rankList.get(cur).name);
		}
	}

	public void setActivityListener(MainActivity.TabSwitcher activityListener) {
		this.activityListener = activityListener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.home_page_fragment_main;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// The activity, not this fragment, starts the screen, so its result with request code 1
		// reaches the activity's onActivityResult.
		mAllTypeEntryIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TypeSortActivity.class);
				getActivity().startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewConfiguration configuration = ViewConfiguration.get(getActivity());
		// Keeps 90 percent of the scaled touch slop, truncated: a slop of 24 pixels gives 21.
		touchSlop = (int)(configuration.getScaledTouchSlop() * 0.9);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshSearchHint();
	}


	/**
	 * Refreshes the hint when a page is selected and again when a swipe starts settling, so the
	 * hint can change twice in one swipe.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			refreshSearchHint();
			onPageChanged(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_SETTLING) {
				refreshSearchHint();
			}
		}
	};

	/**
	 * Channel id per tab index, cleared and refilled by loadChannels.
	 */
	List<Integer> channelIds = new ArrayList<>();

}
