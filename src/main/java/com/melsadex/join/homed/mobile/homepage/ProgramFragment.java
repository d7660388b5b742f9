/*
 * Shows one home-page channel as a single RecyclerView whose sections are VirtualLayout delegate
 * adapters. loadData starts a chain: loadTypes fetches the type list for typeId and keeps its
 * first entry in selectedType. loadContent then chooses a page style and, if a carousel is
 * configured, fetches carousel programs and appends ads before showPrograms builds the section
 * list. showPrograms adds a title, a program section, a more button and an ad banner for each
 * visible child type, and each section is filled by its own asynchronous request. selectedType
 * must be set before showPrograms, resolvePageStyle or any click listener runs.
 */
package com.melsadex.join.homed.mobile.homepage;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import cn.melsadex.widget.MultiStatusFrameLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.ActivityHelper;
import com.melsadex.join.homed.helper.ApiClient;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.listener.api.ApiException;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.launcher.AdLinkLauncher;
import com.melsadex.join.homed.mobile.launcher.ProgramPlayLauncher;
import com.melsadex.join.homed.mobile.launcher.TypeLauncher;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.homepage.adapter.AdBannerAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.BackToTopAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.CarouselAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.HeaderProgramAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.MoreAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.NewsListAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.ProgramGridAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.ProgramLineAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.ProgramListAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.SharedViewPool;
import com.melsadex.join.homed.mobile.homepage.adapter.TitleAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.type.FolderTypeAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.type.IconTypeAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.type.NavigationTypeAdapter;
import com.melsadex.join.homed.mobile.homepage.listener.OnItemClickListener;
import com.melsadex.join.homed.mobile.homepage.listener.OnMoreListener;
import com.melsadex.join.homed.mobile.homepage.listener.OnTypeClickListener;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.style.StyleConfigManager;
import com.melsadex.join.homed.style.data.HomePageModelStyleBean;
import com.melsadex.join.homed.style.data.HomePageStyleBean;
import com.melsadex.join.protocol.a7.ServiceHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProgramFragment extends AbsBaseFragment {
	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
	@BindView(R.id.multiStatusFrameLayout)
	MultiStatusFrameLayout mStatusFrameLayout;
	@BindView(R.id.ptrHTFrameLayout)
	PtrHTFrameLayout mPtrHTFrameLayout;

	/**
	 * First entry of the type list returned by loadTypes. It is null until that request succeeds,
	 * and the listeners, showPrograms and resolvePageStyle read it without a null check.
	 */
	private TypeListObject.TypeChildren selectedType;
	/**
	 * Channel id read in initArguments. It stays 0 when the fragment has no arguments, and it is
	 * sent as a string to the type, program and ad requests.
	 */
	private int typeId;
	/**
	 * -1 means no label position was supplied, and then selectedType's own label position decides
	 * the page style.
	 */
	private int labelPosition = -1;

	/**
	 * Replaced on every showPrograms call, so a refresh discards all previous sections. The
	 * program grid layout helper also receives it.
	 */
	DelegateAdapter delegateAdapter;

	/**
	 * Handles taps in the type strip built by createTypeAdapter. An id of 0 or less is ignored,
	 * which covers the Folder-style placeholder created with id -1.
	 */
	OnItemClickListener<TypeItem> typeItemListener = new OnItemClickListener<TypeItem>() {
		@Override
		public void onItemClick(View view, int position, TypeItem item, String tag) {
			if (item != null) {
				if (item.id <= 0) {
					return;
				}

                if (item.name.equals("歌单")) {
                    ActivityHelper.startActivityByName(getActivity(), "com.melsadex.mobile.music.ui.SongListActivity");
                    return;
                }

				// The navigation-style "更多" entry carries selectedType's own id, so it opens the
				// parent type with child 0. Any other item opens the parent type with that child's
				// id.
				if (item.id == selectedType.getId())
					TypeLauncher.openType(getContext(), selectedType.getId(), 0);
				else
					TypeLauncher.openType(getContext(), selectedType.getId(), item.id);
			}
		}
	};

	/**
	 * Shared by every program section and the carousel. Ad rows built in loadAdsAndShow are
	 * recognised by id "0" together with name "推广". They open their source link with their link
	 * type, and do nothing when the source is empty.
	 */
	OnItemClickListener<ProgramListObject.ProgramListItem> programItemListener
			= new OnItemClickListener<ProgramListObject.ProgramListItem>() {
		@Override
		public void onItemClick(View view, int position, ProgramListObject.ProgramListItem item, String tag) {
			if (item == null)
				return;

			//点击广告
			if (TextUtils.equals(item.getId(), "0") && TextUtils.equals(item.getName(), "推广")) {

                int advType = item.getLink_type();
                if (!TextUtils.isEmpty(item.getSource()))
                    AdLinkLauncher.open(getActivity(), advType, item.getSource());
				return;
			}

			// A normal program launches playback with a fixed from value of 13 and the section tag
			// passed in by the adapter. The play listener reloads the page only when playback
			// starts full screen.
			ProgramPlayLauncher.create(getContext(), item.getType(), item.getId())
					.setFrom(13L)
					.setSeriesId(item.getSeries_id())
					.setTag(tag)
					.setCreatorId(item.creater_id + "")
					.setStatus(item.status)
					.setMusicItem(new MusicPlayObject.MusicPlayItem(item))
					.setPlayListener(new ProgramPlayLauncher.PlayStartListener() {
						@Override
						public void onPlayStart(int pos, boolean isFullScreen) {
                            if (isFullScreen)
                                refreshData();
						}
					})
					.build().start();
		}
	};


	/**
	 * Used by title and more-button adapters. It applies the same parent-or-child rule as
	 * typeItemListener but has no guard for ids of 0 or less.
	 */
	OnTypeClickListener typeClickListener = new OnTypeClickListener() {
		@Override
		public void onTypeClick(TypeListObject.TypeChildren item) {
			if (item == null)
				return;

			if (item.getId() == selectedType.getId())
				TypeLauncher.openType(getContext(), selectedType.getId(), 0);
			else
				TypeLauncher.openType(getContext(), selectedType.getId(), item.getId());
		}
	};

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		mPtrHTFrameLayout.setSupportHorizontalScroll(true);
	}

	/**
	 * Picks one of three type-strip styles from getTypeStyle, compared case-insensitively. Any
	 * other value, including null, falls through to the navigation style, and every branch returns
	 * an adapter.
	 */
	private DelegateAdapter.Adapter createTypeAdapter(HomePageStyleBean pageStyleBean, List<TypeListObject.TypeChildren> children) {
		int count = children.size();
		if ("Icon".equalsIgnoreCase(pageStyleBean.getTypeStyle())) { //图标

			List<TypeItem> list = new ArrayList<>();
			for (int index = 0; index < count; index++) {
				TypeListObject.TypeChildren item = children.get(index);
				// In Icon style every entry gets the same drawable whatever its type.
				list.add(new TypeItem(item.getId(), item.getName(), item.getLabelPosition(), R.drawable.ic_type_movie));
			}
			IconTypeAdapter typeListAdapter = new IconTypeAdapter(getContext(), LayoutHelperFactory.createDefault(), list);
			typeListAdapter.setOnItemClickListener(typeItemListener);
			return typeListAdapter;
		} else if ("Folder".equalsIgnoreCase(pageStyleBean.getTypeStyle())) { //抽屉
			List<TypeItem> list = new ArrayList<>();
			int showNum = 3;
			for (int j = 0; j < count; j++) {
				TypeListObject.TypeChildren item = children.get(j);
                // When there are more than four children, a placeholder with id -1 is inserted
                // before the fourth child. For example, 6 children give c0, c1, c2, placeholder,
                // c3, c4, c5. With exactly 4 children no placeholder is added, and every child is
                // always kept.
                if (count > showNum + 1 && j == showNum) {
                    TypeItem more = new TypeItem(-1, "扩展图标", -1);
                    list.add(more);
                }
				list.add(new TypeItem(item.getId(), item.getName(), item.getLabelPosition()));

			}
			FolderTypeAdapter typeAdapter = new FolderTypeAdapter(LayoutHelperFactory.createTypeGrid(), list);
			typeAdapter.setOnItemClickListener(typeItemListener);
			return typeAdapter;
		} else { //导航
			List<TypeItem> list = new ArrayList<>();
			int showNum = 8;
			// At most eight entries are shown. With 10 children the first 7 are shown, followed by
			// a "更多" entry that uses selectedType's id and label position. With exactly 8 children
			// all 8 are shown and no extra entry is added.
			if (count > showNum) {
				for (int j = 0; j < showNum - 1; j++) {
					TypeListObject.TypeChildren item = children.get(j);
					list.add(new TypeItem(item.getId(), item.getName(), item.getLabelPosition()));
				}
				TypeItem more = new TypeItem(selectedType.getId(), "更多", selectedType.getLabelPosition());
				list.add(more);
			} else {
				for (int j = 0; j < count; j++) {

					TypeListObject.TypeChildren item = children.get(j);
					list.add(new TypeItem(item.getId(), item.getName(), item.getLabelPosition()));
				}
			}

			NavigationTypeAdapter typeAdapter = new NavigationTypeAdapter(LayoutHelperFactory.createTypeGrid(), list);
			typeAdapter.setOnItemClickListener(typeItemListener);
			return typeAdapter;
		}
	}


	@Override
	protected void initListener() {
		super.initListener();
		// Pull-to-refresh reruns the whole chain from loadTypes. The refresh indicator is closed
		// after a fixed 300 ms, whether or not the requests have finished.
		mPtrHTFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData();
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPtrHTFrameLayout.refreshComplete();
					}
				}, 300);
			}
		});
	}


	@Override
	protected int getLayoutId() {
		return R.layout.home_page_fragment_recommend;
	}

	@Override
	protected void initArguments() {
		super.initArguments();

		// Without arguments, typeId stays 0 and labelPosition keeps its -1 default.
		Bundle bundle = getArguments();
		if (bundle != null) {
			typeId = bundle.getInt("typeId");
			labelPosition = bundle.getInt("labelPosition", -1);
		}
	}

	// 加载栏目
	private void loadTypes() {
		// A ret of "0" with a non-empty list stores the first entry and continues to loadContent.
		// An empty list shows the no-channel state. Any other ret, or a request error, shows a
		// status with the code whose retry restarts loadTypes.
		hideStatus();
		ApiClient.getInstance().getTypeList("" + typeId, new ApiCallback<TypeListObject>() {
			@Override
			public void onSuccess(TypeListObject data) {
				if (data.getRet().equals("0")) {
					if (data.getType_list() != null && data.getType_list().size() > 0) {
						selectedType = data.getType_list().get(0);
						loadContent();
					} else {
						showNoChannelData();
					}
				} else {
					cn.melsadex.android.log.Logger.warn("获取栏目数据异常");
					showStatus(R.drawable.image_server_return_false, "数据异常【" + data.getRet() + "】");
				}
			}

			@Override
			public void onError(Throwable e, int code, String msg) {
				showStatus(R.drawable.image_service_exception, "数据异常【" + code + "】");
			}
		});
	}

	/**
	 * An explicit labelPosition wins unless it is -1. A resulting position above 0 selects that
	 * position's page style, and otherwise the default style is used. For example, -1 with
	 * selectedType position 2 gives getPageStyle(name, 2). resolvePageStyle repeats this choice,
	 * so the two must stay in step.
	 */
	private void loadContent() {
		if (selectedType != null) {
			int t = 0;
			if (labelPosition != -1) {
				t = labelPosition;
			} else
				t = selectedType.getLabelPosition();
			cn.melsadex.android.log.Logger.debug("labelPosition:" + t);
			HomePageStyleBean pageStyleBean = null;
			if (t > 0) {
				pageStyleBean = StyleConfigManager.getInstance().getPageStyle(selectedType.getName(), t);
			} else {
				pageStyleBean = StyleConfigManager.getInstance().getDefaultPageStyle(selectedType.getName());
			}

			if (pageStyleBean != null && pageStyleBean.isShowCarousel()) {
				// The carousel count is passed as the item total of the carousel request. Without
				// a carousel, showPrograms runs at once with no list.
				loadProgramList(pageStyleBean.getCarouselCount());

			} else {

				showPrograms(null);
			}

		} else {
			// Code 2 marks the case where no type was selected.
			showNoData(2);
		}

	}

	/**
	 * Retry from this status restarts the chain at loadTypes.
	 */
	private void showStatus(int imgResId, String subTitle) {
		mStatusFrameLayout.showStatus(imgResId, "", subTitle, "点击重试", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTypes();
			}
		});
	}

	/**
	 * Requests programs for the parent typeId. offset fills the same argument slot that the other
	 * requests in this class fill with item totals. A null list becomes an empty list so that ads
	 * can still be appended to it.
	 */
	private void loadProgramList(final int offset) {

		hideStatus();
		ApiClient.getInstance().getProgramList("" + typeId, 1, offset, null, null, new ApiCallback<ProgramListObject>(ProgramListObject.class) {
			@Override
			public void onSuccess(ProgramListObject data) {
				List<ProgramListObject.ProgramListItem> rows = data.getList();
				if (rows == null) {
					rows = new ArrayList<>();
				}
				loadAdsAndShow(rows);
			}

			@Override
			public void onError(Throwable e, int code, String msg) {
				cn.melsadex.android.log.Logger.info("error:" + msg);
				//错误码
				if (e instanceof ApiException) {
					showErrorStatus(0, offset);
				} else {
					showErrorStatus(code, offset);
				}
			}
		});
	}

	/**
	 * Runs whether or not the ad request succeeded. Each ad becomes a synthetic row with id "0",
	 * name "推广", purchased flag 1, tag from ad_url and source from url. For example, 5 programs
	 * and 2 ads give a 7-item carousel with the ads last.
	 */
	private void loadAdsAndShow(final List<ProgramListObject.ProgramListItem> rows) {

		ApiClient.getInstance().getAdList("3044", "" + typeId, AdListResp.class, new ServiceHelper.ResponseListener<AdListResp>() {
			@Override
			public void onResponse(boolean isSuccess, AdListResp p) {

				if (p != null) {
					if (p.list != null && p.list.size() > 0) {

						for (int k = 0; k < p.list.size(); k++) {
							ProgramListObject.ProgramListItem item = new ProgramListObject.ProgramListItem();
							item.setId("0");
							item.setName("推广");
							item.setIs_purchased(1);
							item.setTag(!TextUtils.isEmpty(p.list.get(k).ad_url) ? p.list.get(k).ad_url : "");
							item.setSource(!TextUtils.isEmpty(p.list.get(k).url) ? p.list.get(k).url : "");
							item.setLink_type(p.list.get(k).link_type);
							if (rows != null)
								rows.add(item);
						}
					}
				}
				showPrograms(rows);
			}
		});
	}


	private void showPrograms(final List<ProgramListObject.ProgramListItem> programList) {
		// The loading state is replaced at the end by hideStatus, or by an empty state on the
		// early return.
		showLoading();

		VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);

		// The same shared pool is also handed to every ProgramLineAdapter.
		RecyclerView.RecycledViewPool viewPool = SharedViewPool.get();
		recyclerView.setRecycledViewPool(viewPool);

		List<DelegateAdapter.Adapter> adapters = new LinkedList<>();
		// A null page style means nothing can be laid out, so code 3 is shown before any adapter
		// is built.
		HomePageStyleBean pageStyleBean = resolvePageStyle();
		if (pageStyleBean == null) {
			showNoData(3);
			return;
		}

		// Created before the section loop because the grid layout helpers need it.
		delegateAdapter = new DelegateAdapter(layoutManager, true);

		// The carousel is added only if the style enables it and there are rows. A carousel
		// position of "TOP" is passed as a flag.
		if (pageStyleBean.isShowCarousel() && programList != null && programList.size() > 0) { //轮播
			CarouselAdapter carouseAdapter = new CarouselAdapter(getContext(),
					LayoutHelperFactory.createDefault(), programList, "TOP".equalsIgnoreCase(pageStyleBean.getCarouselPosition()));
			carouseAdapter.setOnItemClickListener(programItemListener);
			adapters.add(carouseAdapter);
		}

		if (selectedType.getChildren() != null) { //节目分类
			List<TypeListObject.TypeChildren> childs = new ArrayList<>();
			List<TypeListObject.TypeChildren> typeChildrens = selectedType.getChildren();

			// Children are filtered by name. The loop index of the filtered list is the position
			// passed to getModelStyle, so hiding one child shifts the positions of the ones after
			// it.
			for (TypeListObject.TypeChildren item : typeChildrens) {
				if (!StyleConfigManager.getInstance().isHidden(item.getName())) {
					childs.add(item);
				}
			}

			int count = childs.size();
			if (pageStyleBean.isShowType() && count > 0) {
				DelegateAdapter.Adapter tAdapter = createTypeAdapter(pageStyleBean, childs);
				if (tAdapter != null) {
					adapters.add(tAdapter);
				}
			}

			// Counts children that actually got a section. More than two such sections add a
			// back-to-top item.
			int sum = 0;
			for (int i = 0; i < count; i++) {

				TypeListObject.TypeChildren item = childs.get(i);
				HomePageModelStyleBean modelStyleBean =
						StyleConfigManager.getInstance().getModelStyle(selectedType.getName(),
								selectedType.getLabelPosition(), item.getName(), i);

				// A child without a model style adds nothing at all, not even its ad banner.
				if (modelStyleBean == null) {
					continue;
				}
				sum++;
				if (modelStyleBean.isShowTitle()) { //显示标题
					TitleAdapter titleAdapter
							= new TitleAdapter(LayoutHelperFactory.createDefault(), childs.get(i),
							childs.get(i).getName(), modelStyleBean.getTitleStyle(), "V1".equalsIgnoreCase(StyleConfigManager.getInstance().getStyleVersion()) ? 1 : 2);
					titleAdapter.setOnTypeClickListener(typeClickListener);
					adapters.add(titleAdapter);
				}
				MoreAdapter moreAdpater = null;
				// 图标和节目列表互斥
				if (!modelStyleBean.isIconList()) { // 节目列表
					ProgramListAdapter model = null;
					int offset = 0;
					if ("List".equalsIgnoreCase(modelStyleBean.getShowType())) { //列表类型
						// With normalCount 3, newsOnlyTextNumber 2 and featuredCount 1, offset is
						// 5 and limit is 6. loadProgramPage then requests limit times pageCount
						// rows, which is 18 when pageCount is 3.
						offset = modelStyleBean.getNormalCount() + modelStyleBean.newsOnlyTextNumber;
						int limit = modelStyleBean.getFeaturedCount() + offset;
						//资讯列表
						final NewsListAdapter newsAdapter = new NewsListAdapter(LayoutHelperFactory.createList(), new ArrayList<>(),
								modelStyleBean.getFeaturedCount(), modelStyleBean.newsOnlyTextNumber, limit, modelStyleBean.getPageCount());
						model = newsAdapter;

						newsAdapter.setOnItemClickListener(programItemListener);
						newsAdapter.setTag("" + childs.get(i).getId());
						adapters.add(model);
						if (modelStyleBean.isShowMore()) {
							moreAdpater = new MoreAdapter(LayoutHelperFactory.createDefault(),
									childs.get(i),
									"查看更多", modelStyleBean.getMoreStyle(), modelStyleBean.getMorePosition());
							// The more button reveals further rows in the news adapter.
							// loadProgramPage hides both the list and this button if no rows
							// arrive.
							moreAdpater.setOnMoreListener(new OnMoreListener() {
								@Override
								public void onMore() {
									newsAdapter.showMore();
								}
							});
						}
						loadProgramPage(childs.get(i).getId(), limit, modelStyleBean.getPageCount(), model, moreAdpater);
					} else {

						// Every show type other than "Vertical", including null, is laid out
						// horizontally with 2 spans, and "Vertical" uses 3 spans. limit is
						// featuredCount plus normalCount.
						boolean isHorizontal = !"Vertical".equalsIgnoreCase(modelStyleBean.getShowType());
						int spanCount = isHorizontal ? 2 : 3;
						offset = modelStyleBean.getNormalCount();
						int limit = modelStyleBean.getFeaturedCount() + offset;


						final ProgramGridAdapter gridAdapter = new ProgramGridAdapter(
								LayoutHelperFactory.createProgramGrid(delegateAdapter, spanCount, !modelStyleBean.isShowTitle()),
								modelStyleBean.getFeaturedCount(),
								isHorizontal,
								limit,
								modelStyleBean.getPageCount(), new ArrayList<>());
						model = gridAdapter;
						gridAdapter.setOnItemClickListener(programItemListener);
						gridAdapter.setTag("" + childs.get(i).getId());
						adapters.add(model);
						if (modelStyleBean.isShowMore()) {
							moreAdpater = new MoreAdapter(LayoutHelperFactory.createDefault(),
									childs.get(i),
									"查看更多", modelStyleBean.getMoreStyle(), modelStyleBean.getMorePosition());

							moreAdpater.setOnMoreListener(new OnMoreListener() {
								@Override
								public void onMore() {
									gridAdapter.showMore();
								}
							});
						}
						loadProgramPage(childs.get(i).getId(), limit, modelStyleBean.getPageCount(), model, moreAdpater);
					}
				} else { // 图标列表
					HeaderProgramAdapter headerAdapter = null;
					// A header is added only when the style asks for one. The line is laid out as
					// one line only when there is neither a header nor a title.
					boolean showHeader = modelStyleBean.isShowHeader();
					if (showHeader) {
						headerAdapter = new HeaderProgramAdapter(LayoutHelperFactory.createHeader(!modelStyleBean.isShowTitle()), new ArrayList<>());
						headerAdapter.setOnItemClickListener(programItemListener);
						headerAdapter.setTag("" + childs.get(i).getId());
						adapters.add(headerAdapter);
					}

					boolean isOneLine = headerAdapter == null && !modelStyleBean.isShowTitle();

					// The span count is 1 for "Vertical", 3 for "Circle" and 2 otherwise.
					int spanCount = 2;
					if ("Vertical".equalsIgnoreCase(modelStyleBean.getShowType())) {
						spanCount = 1;
					} else if ("Circle".equalsIgnoreCase(modelStyleBean.getShowType())) {
						spanCount = 3;
					}
					ProgramLineAdapter lineAdapter = new ProgramLineAdapter(getContext(),
							LayoutHelperFactory.createLine(isOneLine), viewPool, spanCount);


					lineAdapter.setOnItemClickListener(programItemListener);
					lineAdapter.setTag("" + childs.get(i).getId());
					adapters.add(lineAdapter);

					// normalCount and featuredCount arrive in loadPrograms as offset and pageSize,
					// so the request asks for their sum. For example, normal 4 and featured 2
					// request 6 rows, the header gets the first 2 and the line gets the remaining
					// 4.
					loadPrograms(childs.get(i).getId(), modelStyleBean.getNormalCount(), modelStyleBean.getFeaturedCount(), headerAdapter, lineAdapter);
				}


				// The more button is placed after the program section and before the ad banner.
				if (moreAdpater != null) {
					moreAdpater.setOnTypeClickListener(typeClickListener);
					adapters.add(moreAdpater);
				}

				// 加载广告
				AdBannerAdapter adBanner =
						new AdBannerAdapter(LayoutHelperFactory.createDefault());
				adapters.add(adBanner);
				// The banner starts empty and is filled only if loadRecommendAd finds a usable ad.
				loadRecommendAd(childs.get(i).getId(), adBanner);
			}

			if (sum > 2) { //显示返回顶部
				BackToTopAdapter backToTopAdapter = new BackToTopAdapter();
				adapters.add(backToTopAdapter);
			}

		}
		hideStatus();
		// The adapter is attached even when the list is empty, and the empty state then covers it.
		delegateAdapter.setAdapters(adapters);
		recyclerView.setAdapter(delegateAdapter);

		if (adapters.size() == 0) {
			showNoData(3);
		}
	}


	/**
	 * If pageSize is above 0 and at least the row count, all rows go to the header. If there are
	 * more rows than that, the header gets the first pageSize rows and the line gets the rest. If
	 * pageSize is 0, the line gets every row.
	 */
	private void loadPrograms(int typeId, int offset, int pageSize,
	                          final HeaderProgramAdapter carouseAdapter,
	                          final ProgramLineAdapter adapter) {

		ApiClient.getInstance().getProgramList("" + typeId, 1, offset + pageSize,
				null, null, new ApiCallback<ProgramListObject>(ProgramListObject.class) {
					@Override
					public void onError(Throwable e, int code, String msg) {
						// On an error or an empty result only the line adapter is hidden, and the
						// header keeps whatever it had.
						if (adapter != null) {
							adapter.hide();
						}
					}

					@Override
					public void onSuccess(ProgramListObject data) {
						cn.melsadex.android.log.Logger.debug("GET DATA SUCCESS");
						List<ProgramListObject.ProgramListItem> rows = data.getList();
						if (rows == null || rows.size() == 0) {
							if (adapter != null) {
								adapter.hide();
							}
							return;
						}

						cn.melsadex.android.log.Logger.debug("getProgramList totalList:" + rows.size());

						if (pageSize > 0) {
							if (pageSize >= rows.size()) {
								if (carouseAdapter != null) {
									carouseAdapter.setData(rows);
								}
							} else {
								if (carouseAdapter != null) {
									carouseAdapter.setData(rows.subList(0, pageSize));
								}
								if (adapter != null) {
									adapter.setData(rows.subList(pageSize, rows.size()));
								}
							}

						} else if (adapter != null) {
							adapter.setData(rows);
						}

						if (carouseAdapter != null) {
							carouseAdapter.notifyDataSetChanged();
						}

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Requests pageSize times pageCount rows and hands all of them to the adapter, which was built
	 * with the same limit and page count. If the result is empty or the request fails, both the
	 * list and its more button are hidden.
	 */
	private void loadProgramPage(int typeId, int pageSize, int pageCount,
	                             final ProgramListAdapter<ProgramListObject.ProgramListItem> carouseAdapter,
	                             final MoreAdapter moreAdapter) {
		ApiClient.getInstance().getProgramList("" + typeId, 1, pageSize * pageCount,
				null, null, new ApiCallback<ProgramListObject>(ProgramListObject.class) {
					@Override
					public void onSuccess(ProgramListObject data) {
						cn.melsadex.android.log.Logger.debug("GET DATA SUCCESS");
						List<ProgramListObject.ProgramListItem> rows = data.getList();
						if (rows == null || rows.size() == 0) {
							if (carouseAdapter != null) {
								carouseAdapter.hide();
							}

							if (moreAdapter != null) {
								moreAdapter.hide();
							}
							return;
						}

						cn.melsadex.android.log.Logger.debug("getProgramList totalList:" + rows.size());
						if (carouseAdapter != null)
							carouseAdapter.setData(rows);

						if (carouseAdapter != null) {
							carouseAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onError(Throwable e, int code, String msg) {
						if (carouseAdapter != null) {
							carouseAdapter.hide();
						}

						if (moreAdapter != null) {
							moreAdapter.hide();
						}
					}
				});
	}

	private void loadRecommendAd(int typeId, final AdBannerAdapter adAdapter) {

		// Ads are applied only when the request succeeded, the list is non-empty and the first ad
		// has an ad_url. In every other case the banner is left untouched and a failure is logged.
		ApiClient.getInstance().getAdList("3042", "" + typeId, AdListResp.class, new ServiceHelper.ResponseListener<AdListResp>() {
			@Override
			public void onResponse(boolean isSuccess, AdListResp p) {
				if (isSuccess && p != null) {

					if (p.list != null && p.list.size() > 0
							&& !TextUtils.isEmpty(p.list.get(0).ad_url)) {
						adAdapter.setAds(p.list);
					}
				} else {
					cn.melsadex.android.log.Logger.error("getRecommendAdByLabel  error");
				}

			}
		});
	}


	/**
	 * Clears the inherited isLoaded flag. Every retry button here reruns loadProgramList with the
	 * same offset rather than loadTypes, so the selectedType from the earlier success is reused.
	 */
	private void showErrorStatus(int code, final int offset) {
		isLoaded = false;
		switch (code) {
			case 0:
				mStatusFrameLayout.showStatus(R.drawable.image_server_return_false,
						"", getResources().getString(R.string.server_retrun_false), "点击重试", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadProgramList(offset);
							}
						});
				break;
			case -10000: // 网络未连接
			case -10001:
			case -10002:
				// Network codes from -10000 to -10002 split by network type. Type 0 shows the
				// not-connected message, and any other type shows the network-disabled message.
				if (com.melsadex.join.homed.net.NetworkUtils.getNetworkType(getActivity()) == 0) {
					mStatusFrameLayout.showStatus(R.drawable.image_network_not_connection,
							"",
							getResources().getString(R.string.network_disconnection),
							"点击重试",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadProgramList(offset);
								}
							});
				} else {
					mStatusFrameLayout.showStatus(R.drawable.image_network_disable,
							"",
							getResources().getString(R.string.network_disable),
							"点击重试", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadProgramList(offset);
								}
							});
				}
				break;
			// Codes 2 and 3 show an empty state with no retry. Any code not handled above shows a
			// service-exception status with the code.
			case 2:
			case 3:
				mStatusFrameLayout.showEmpty(R.drawable.image_no_data,
						"",
						"暂无数据【" + code + "】");
				break;
			default:

				mStatusFrameLayout.showStatus(R.drawable.image_service_exception,
						"",
						getResources().getString(R.string.service_exception) + "【" + code + "】",
						"点击重试",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadProgramList(offset);
							}
						});
				break;
		}
	}

	/**
	 * Code 2 means no selected type. Code 3 means there was no page style or no section adapters.
	 */
	private void showNoData(int code) {
		mStatusFrameLayout.showEmpty(R.drawable.image_no_data, "", "暂无数据【" + code + "】");
	}

	/**
	 * Repeats loadContent's choice of style: an explicit labelPosition first, then selectedType's
	 * own position, and the default style when the position is 0 or less.
	 */
	private HomePageStyleBean resolvePageStyle() {
		int t = labelPosition != -1 ? labelPosition : selectedType.getLabelPosition();
		if (t > 0) {
			return StyleConfigManager.getInstance().getPageStyle(selectedType.getName(), t);
		}
		return StyleConfigManager.getInstance().getDefaultPageStyle(selectedType.getName());
	}

	private void showLoading() {
		mStatusFrameLayout.showLoading();
	}

	private void hideStatus() {
		mStatusFrameLayout.hideStatus();
	}

	private void showNoChannelData() {
		mStatusFrameLayout.showEmpty(R.drawable.image_no_data,
				"",
				getResources().getString(R.string.channel_no_data));
	}


	/**
	 * Without a label position, initArguments keeps -1, so selectedType's own position decides the
	 * style.
	 */
	public static ProgramFragment newInstance(int typeId) {

		Bundle args = new Bundle();
		args.putInt("typeId", typeId);
		ProgramFragment fragment = new ProgramFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static ProgramFragment newInstance(int typeId, int labelPosition) {

		Bundle args = new Bundle();
		args.putInt("typeId", typeId);
		args.putInt("labelPosition", labelPosition);
		ProgramFragment fragment = new ProgramFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void loadData() {
		super.loadData();
		mPtrHTFrameLayout.setVisibility(View.VISIBLE);
		loadTypes();
	}
}
