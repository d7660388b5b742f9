/*
 * Builds the recommendation home page as one RecyclerView driven by a vlayout DelegateAdapter that
 * stacks many sub-adapters. loadData reads the recommend root type and the home page style. When
 * the style shows a banner, it fetches the banner programs, then the promotion ads, and only then
 * calls buildPage. Otherwise it calls buildPage(null) at once. buildPage creates a fresh layout
 * manager and DelegateAdapter and lays out, in order, the banner, the entry icons, the live block
 * and one block per child label. Each block is added empty and filled later by its own
 * asynchronous request. The click listeners share rootType and tabSwitcher and send a tap to a tab
 * switch, a type page, an ad link or playback.
 */
package com.melsadex.join.homed.mobile.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import cn.melsadex.android.util.LogUtil;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendResponse;
import com.melsadex.join.homed.entity.RecommendWithOutContentTypeResp;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.ApiClient;
import com.melsadex.join.homed.helper.NetworkHelper;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.listener.api.ApiException;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.TypeSortActivity;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.helper.AdLinkOpener;
import com.melsadex.join.homed.mobile.helper.ProgramOpener;
import com.melsadex.join.homed.mobile.helper.ProgramPlayLauncher;
import com.melsadex.join.homed.mobile.homepage.adapter.ChannelHeaderAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.EmptyStateAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.MoreButtonAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.PoolProvider;
import com.melsadex.join.homed.mobile.homepage.adapter.PosterAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.PosterGridAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.ProgramCardAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.ProgramDataSink;
import com.melsadex.join.homed.mobile.homepage.adapter.ProgramGridAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.ProgramListAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.ProgramRowAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.SpaceAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.TopBannerAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.entry.FolderEntryAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.entry.GridEntryAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.entry.IconEntryAdapter;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.mobile.homepage.listener.TypeClickListener;
import com.melsadex.join.homed.mobile.homepage.listener.ViewMoreListener;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.network.NetStateUtil;
import com.melsadex.join.homed.style.StyleConfigManager;
import com.melsadex.join.homed.style.data.HomePageModelStyleBean;
import com.melsadex.join.homed.style.data.HomePageStyleBean;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment for the recommendation tab. The base class calls initView, initListener, initData and
 * loadData; the views bound with BindView are used by all of them.
 */
public class RecommendFragment extends AbsBaseFragment {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.ptrHTFrameLayout)
    PtrHTFrameLayout mPtrHTFrameLayout;
    @BindView(R.id.multiStatusFrameLayout)
    MultiStatusFrameLayout mStatusFrameLayout;
    /**
     * Null until setTabSwitcher is called; while it is null, taps that would switch tabs return
     * without doing anything.
     */
    private MainActivity.TabSwitcher tabSwitcher;
    /**
     * Root of the recommend type tree. It is re-read from MobileApplication.homeData on every
     * loadData, so a refresh sees any new value. buildPage, createEntryAdapter and
     * entryClickListener read its children and id.
     */
    private TypeListObject.TypeChildren rootType;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mPtrHTFrameLayout.setSupportHorizontalScroll(true);
    }

    /**
     * Must be called before the user taps a tab-switching entry or header, or those taps are
     * ignored.
     */
    public void setTabSwitcher(MainActivity.TabSwitcher tabSwitcher) {
        this.tabSwitcher = tabSwitcher;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_page_fragment_recommend;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Pull-to-refresh rebuilds the whole page through loadData. loadData only starts
        // asynchronous requests and reports nothing back, so the refresh indicator is closed after
        // a fixed 300 ms delay, not when the data arrives.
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
    protected void initData() {
        super.initData();
        rootType = MobileApplication.homeData.recommendType;
    }

    @Override
    protected void loadData() {
        super.loadData();
        rootType = MobileApplication.homeData.recommendType;
        if (rootType != null) {
            HomePageStyleBean style = StyleConfigManager.getInstance().getHomePageStyle();
            if (style != null && style.isShowBanner()) {
                loadRecommend(style.getBannerTypeId());
            } else {
                buildPage(null);
            }

        } else {
            showEmptyStatus(2);
        }
    }

    /**
     * Fetches the banner programs for one content type; the id goes to the API as a string. On
     * success a null list becomes an empty list, an optional live item may be put in front, and
     * the list is handed to loadAdsThenBuild, so the page is built only after the ad request
     * answers. On error, showErrorStatus shows a screen whose retry button calls this method again
     * with the same id.
     */
    private void loadRecommend(int contentTypeId) {
        hideLoading();
        ApiClient.getInstance().getRecommendWithoutContentType(null, "" + contentTypeId, new ApiCallback<RecommendWithOutContentTypeResp>() {
            @Override
            public void onSuccess(RecommendWithOutContentTypeResp resp) {
                LogUtil.info("onSuccess");
                List<ProgramListObject.ProgramListItem> list = resp.getRecommendInfoList();
                if (list == null) {
                    list = new ArrayList<>();
                }
                // The extra item goes in at index 0 only while NetworkHelper reports a network and
                // AppConfig.annualLiveFlag is 1. Its tag holds the poster image address. Its id is
                // "0", but its name is not "推广", so programClickListener sends it down the
                // playback path, not the ad path.
                if (NetworkHelper.isAvailable() && AppConfig.annualLiveFlag == 1) {
                    ProgramListObject.ProgramListItem p = new ProgramListObject.ProgramListItem();
                    p.setId("0");
                    p.setName("2018 Example年会现场直播");
                    p.setTag("http://203.0.113.10/android/annual/poster.jpg");
                    list.add(0, p);
                }
                loadAdsThenBuild(list);
            }

            @Override
            public void onError(Throwable e, int code, String message) {
                LogUtil.error("onError error:" + message);
                // Any ApiException is mapped to code 0, which shows the server-returned-false
                // screen. Other failures keep their own code; for example, -10001 reaches the
                // network branch of showErrorStatus.
                if (e instanceof ApiException) {
                    showErrorStatus(0, contentTypeId);
                } else {
                    showErrorStatus(code, contentTypeId);
                }
            }
        });
    }

    /**
     * Clears the inherited loaded flag, then shows a status screen picked by code. Codes 2 and 3
     * show the no-data screen with the code in brackets and no retry. Every other code shows an
     * error screen whose retry button calls loadRecommend(typeId).
     */
    private void showErrorStatus(int code, final int typeId) {
        loaded = false;
        switch (code) {
            case 0:
                mStatusFrameLayout.showError(R.drawable.image_server_return_false, "", getResources().getString(R.string.server_retrun_false), "点击重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadRecommend(typeId);
                    }
                });
                break;
            // These three codes share one branch. It picks between two error screens by whether
            // NetStateUtil.getNetType returns 0 for the activity.
            case -10000:
            case -10001:
            case -10002:
                if (NetStateUtil.getNetType(getActivity()) == 0) {
                    //网络未链接
                    mStatusFrameLayout.showError(R.drawable.image_network_not_connection, "", getResources().getString(R.string.network_disconnection), "点击重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadRecommend(typeId);
                        }
                    });
                } else {
                    //网络不可用
                    mStatusFrameLayout.showError(R.drawable.image_network_disable, "", getResources().getString(R.string.network_disable), "点击重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadRecommend(typeId);
                        }
                    });
                }
                break;
            case 2:
            case 3:
                mStatusFrameLayout.showEmpty(R.drawable.image_no_data, "", "暂无数据【" + code + "】");
                break;
            // Any unlisted code shows the service-exception text with the code added in brackets;
            // for example, 500 gives the text followed by 【500】.
            default:
                //系统异常
                mStatusFrameLayout.showError(R.drawable.image_service_exception, "", getResources().getString(R.string.service_exception) + "【" + code + "】", "点击重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadRecommend(typeId);
                    }
                });
                break;
        }
    }

    /**
     * Replaced on every buildPage. It is also passed into the grid layout helpers, so those
     * helpers must be created after the new instance is assigned.
     */
    DelegateAdapter delegateAdapter;

    /**
     * Fills a poster block for one label. It requests reqNumber items and splits them at
     * topNumber. For example, topNumber 2 with 5 items returned puts items 0–1 in topAdapter and
     * items 2–4 in restAdapter. When topNumber is 0, every item goes to restAdapter. When
     * topNumber is greater than or equal to the list size, every item goes to topAdapter and
     * restAdapter is given nothing. An empty response or an error hides only restAdapter.
     */
    private void loadTopRecommend(int moduleId, int reqNumber, final int topNumber,
                                  final PosterAdapter topAdapter, final PosterGridAdapter restAdapter) {
        ApiClient.getInstance().getRecommendByLabel(moduleId + "", reqNumber + "", new ApiCallback<RecommendResponse>(RecommendResponse.class) {
            @Override
            public void onError(Throwable e, int code, String message) {
                if (restAdapter != null) {
                    restAdapter.hide();
                }
            }

            @Override
            public void onSuccess(RecommendResponse response) {
                LogUtil.info("GET DATA SUCCESS");
                List<ProgramListObject.ProgramListItem> totalList = response.getTotalList();
                if (totalList != null && totalList.size() > 0) {
                    LogUtil.info("getTopRecommend totalList:" + totalList.size());
                    if (topNumber > 0) {
                        if (topNumber >= totalList.size()) {
                            topAdapter.setData(totalList);
                        } else {
                            // subList returns views backed by the response list, so both halves
                            // share its storage and are not copies.
                            List<ProgramListObject.ProgramListItem> top = totalList.subList(0, topNumber);
                            topAdapter.setData(top);
                            totalList = totalList.subList(topNumber, totalList.size());
                            restAdapter.setData(totalList);
                        }
                    } else {
                        restAdapter.setData(totalList);
                    }
                    if (topAdapter != null) {
                        topAdapter.notifyDataSetChanged();
                    }
                    restAdapter.notifyDataSetChanged();
                } else {
                    if (restAdapter != null) {
                        restAdapter.hide();
                    }
                }
            }
        });
    }

    /**
     * Fills a list or grid block for one label. It asks for itemCount × pageCount items at once;
     * for example, 6 per page and 3 pages requests 18. The view-more button wired in buildPage
     * calls showMore on the same adapter and starts no new request. An empty response or an error
     * hides both the sink and its more button.
     */
    private void loadRecommendList(int moduleId, int itemCount, final int pageCount,
                                   final ProgramDataSink<ProgramListObject.ProgramListItem> topAdapter, final MoreButtonAdapter moreButtonAdapter) {
        ApiClient.getInstance().getRecommendByLabel(moduleId + "", "" + itemCount * pageCount, new ApiCallback<RecommendResponse>(RecommendResponse.class) {

            @Override
            public void onSuccess(RecommendResponse response) {
                LogUtil.info("GET DATA SUCCESS");
                List<ProgramListObject.ProgramListItem> totalList = response.getTotalList();
                if (totalList != null && totalList.size() > 0) {
                    LogUtil.info("getTopRecommend totalList:" + totalList.size());
                    if (topAdapter != null) {
                        topAdapter.setData(totalList);
                    }
                } else {
                    if (topAdapter != null) {
                        topAdapter.hide();
                    }
                    if (moreButtonAdapter != null) {
                        moreButtonAdapter.hide();
                    }

                }
                // notifyDataSetChanged runs after both setData and hide, so the adapter redraws in
                // either state.
                if (topAdapter != null) {
                    topAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e, int code, String message) {
                if (topAdapter != null) {
                    topAdapter.hide();
                }
                if (moreButtonAdapter != null) {
                    moreButtonAdapter.hide();
                }
            }
        });
    }

    /**
     * Fills the live block. It requests topNumber + reqNumber items from page 1 of the channel.
     * The first topNumber items go to the row adapter and the rest to the card grid. For example,
     * top 1 and req 4 with 5 returned gives 1 row item and 4 cards. When topNumber is greater than
     * the list size, every item goes to the row adapter. When it is exactly equal, the row adapter
     * gets them all and the grid gets an empty sublist. An empty response or an error leaves both
     * adapters with the empty lists they were created with.
     */
    private void loadProgramList(int moduleId, final int topNumber, final int reqNumber,
                                 final ProgramDataSink<ProgramListObject.ProgramListItem> topAdapter,
                                 final ProgramDataSink<ProgramListObject.ProgramListItem> restAdapter) {
        int total = topNumber + reqNumber;
        ApiClient.getInstance().getProgramList(moduleId + "", 1, total, "0", null, new ApiCallback<ProgramListObject>(ProgramListObject.class) {

            @Override
            public void onSuccess(ProgramListObject response) {
                LogUtil.info("GET DATA SUCCESS");
                List<ProgramListObject.ProgramListItem> totalList = response.getList();
                if (totalList == null || totalList.size() == 0) {
                    return;
                }
                LogUtil.info("getTopRecommend totalList:" + totalList.size());
                if (topNumber > 0) {
                    if (topNumber > totalList.size()) {
                        topAdapter.setData(totalList);
                    } else {
                        List<ProgramListObject.ProgramListItem> top = totalList.subList(0, topNumber);
                        topAdapter.setData(top);
                        totalList = totalList.subList(topNumber, totalList.size());
                        restAdapter.setData(totalList);
                    }
                } else {
                    restAdapter.setData(totalList);
                }
                if (topAdapter != null) {
                    topAdapter.notifyDataSetChanged();
                }
                restAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e, int code, String message) {

            }
        });
    }

    /**
     * Requests the ads for one label and hands the whole list to that label's SpaceAdapter. It
     * does so only when the list is non-empty and its first entry has a non-empty ad_url.
     * Otherwise, or on failure, the space adapter stays as it was created and only a warning is
     * logged.
     */
    private void loadAdByLabel(int typeId, final SpaceAdapter adapter) {
        ApiClient.getInstance().getAdList("3042", typeId + "", AdListResp.class, new ServiceHelper.ResponseListener<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp info) {
                if (success && info != null) {
                    if (info.list != null && info.list.size() > 0) {
                        if (!TextUtils.isEmpty(info.list.get(0).ad_url)) {
                            adapter.setAds(info.list);
                        }
                    }
                } else {
                    LogUtil.warn("getRecommendAdByLabel  error");
                }
            }
        });
    }

    // Appends the promotion ads as program items, then builds the page
    private void loadAdsThenBuild(final List<ProgramListObject.ProgramListItem> programs) {
        // buildPage runs in every case, whatever the success flag, so a failed ad request still
        // builds the page with the banner programs. Each ad becomes a program item with id "0",
        // name "推广", purchased flag 1, the ad image as tag, its url as source and its link type.
        // These items are added after the programs. If programs is null, the ads are dropped and
        // buildPage receives null.
        ApiClient.getInstance().getAdList("3041", null, AdListResp.class, new ServiceHelper.ResponseListener<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp info) {
                if (info != null && info.list != null && info.list.size() > 0) {
                    for (int i = 0; i < info.list.size(); i++) {
                        ProgramListObject.ProgramListItem item = new ProgramListObject.ProgramListItem();
                        item.setId("0");
                        item.setName("推广");
                        item.setIs_purchased(1);
                        item.setTag(!TextUtils.isEmpty(info.list.get(i).ad_url) ? info.list.get(i).ad_url : "");
                        item.setSource(!TextUtils.isEmpty(info.list.get(i).url) ? info.list.get(i).url : "");
                        item.setLink_type(info.list.get(i).link_type);
                        if (programs != null) {
                            programs.add(item);
                        }
                    }
                }
                buildPage(programs);
            }
        });
    }

    /**
     * Builds the page from scratch. The order of the adds to moduleList is the order on screen:
     * banner, entries, live block, then one block per label, with an optional trailing
     * EmptyStateAdapter. Content adapters start empty and are filled by the request started right
     * after each one is created.
     */
    private void buildPage(List<ProgramListObject.ProgramListItem> topPrograms) {

        hideLoading();
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // One pool from PoolProvider is set on the RecyclerView and also passed into each
        // PosterGridAdapter, so the outer list and the poster grids draw their views from that
        // same pool.
        RecyclerView.RecycledViewPool viewPool = PoolProvider.getViewPool();
        recyclerView.setRecycledViewPool(viewPool);

        List moduleList = new LinkedList<>();
        HomePageStyleBean style = StyleConfigManager.getInstance().getHomePageStyle();
        // With no style, the empty screen shows code 3 and the method returns before any adapter
        // is attached.
        if (style == null) {
            showEmptyStatus(3);
            return;
        }

        //--------推荐-------
        delegateAdapter = new DelegateAdapter(layoutManager, true);
        // The banner appears only when the style enables it and the list has at least one item.
        // The last argument is true when the style's banner position equals "TOP", ignoring case.
        if (style.isShowBanner() && topPrograms != null && topPrograms.size() > 0) {
            TopBannerAdapter topBanner = new TopBannerAdapter(getContext(), LayoutHelperFactory.createLinear(), topPrograms, "TOP".equalsIgnoreCase(style.getBannerPosition()));
            topBanner.setOnItemClickListener(programClickListener);
            moduleList.add(topBanner);
        }

        //--------Icon Entry-------
        if (style.isShowEntry() && rootType.getChildren() != null) {
            DelegateAdapter.Adapter entryAdapter = createEntryAdapter(style);
            if (entryAdapter != null) {
                moduleList.add(entryAdapter);
            }
        }

        //--------直播-------
        TypeListObject.TypeChildren liveChannel = MobileApplication.getTypeByLabel(AppConfig.liveLabelPosition);
        if (style.isShowLive() && liveChannel != null) {
            ChannelHeaderAdapter channelHeader = new ChannelHeaderAdapter(LayoutHelperFactory.createLinear(), liveChannel, liveChannel.getName(), true, "V1".equalsIgnoreCase(StyleConfigManager.getInstance().getStyleVersion()) ? 1 : 2);
            channelHeader.setOnTypeClickListener(typeClickListener);
            moduleList.add(channelHeader);

            ProgramRowAdapter listAdapter = new ProgramRowAdapter(LayoutHelperFactory.createLinear(), new ArrayList<ProgramListObject.ProgramListItem>());
            listAdapter.setOnItemClickListener(programClickListener);
            moduleList.add(listAdapter);

            ProgramCardAdapter cardAdapter = new ProgramCardAdapter(LayoutHelperFactory.createGrid(delegateAdapter, 2, false), new ArrayList<ProgramListObject.ProgramListItem>());
            cardAdapter.setOnItemClickListener(programClickListener);
            moduleList.add(cardAdapter);

            loadProgramList(liveChannel.getId(), style.getLiveTopNumber(), style.getLiveNumber(), listAdapter, cardAdapter);
        }

        //--------标签-------
        if (rootType.getChildren() != null) {
            int loadedLabels = 0;
            int childCount = rootType.getChildren().size();
            // Each child label may become one block. A child is skipped when it is the live label
            // and the live block is already shown above, when its name is hidden as a module, or
            // when it has no model style.
            for (int position = 0; position < childCount; position++) {

                TypeListObject.TypeChildren nodeData = rootType.getChildren().get(position);

                if (style.isShowLive() && nodeData.getLabelPosition() == AppConfig.liveLabelPosition) {
                    continue;
                }
                if (StyleConfigManager.getInstance().isModuleHidden(nodeData.getName())) {
                    continue;
                }
                HomePageModelStyleBean modelStyle = StyleConfigManager.getInstance().getModelStyle(nodeData.getName(), nodeData.getLabelPosition());
                if (modelStyle == null) {
                    continue;
                }
                if (modelStyle.isShowTitle()) {
                    ChannelHeaderAdapter channelHeader = new ChannelHeaderAdapter(LayoutHelperFactory.createLinear(), nodeData, nodeData.getName(), modelStyle.isShowHeaderMore(), "V1".equalsIgnoreCase(StyleConfigManager.getInstance().getStyleVersion()) ? 1 : 2);
                    channelHeader.setOnTypeClickListener(typeClickListener);
                    moduleList.add(channelHeader);
                }
                MoreButtonAdapter viewMoreAdapter = null;
                // Poster blocks have an optional top PosterAdapter and a PosterGridAdapter. The
                // top one is spaced only when there is no title. The grid is spaced only when
                // there is neither a title nor a top poster, so the block gets one spacing line at
                // its top.
                if (modelStyle.isPosterStyle()) {
                    PosterGridAdapter restPosterAdapter;
                    PosterAdapter topPosterAdapter = null;
                    if (modelStyle.isShowTopPoster()) {
                        topPosterAdapter = new PosterAdapter(LayoutHelperFactory.createSpacedList(!modelStyle.isShowTitle()), new ArrayList<>());
                        topPosterAdapter.setOnItemClickListener(programClickListener);
                        moduleList.add(topPosterAdapter);
                        topPosterAdapter.setLabelId("" + nodeData.getId());
                    }
                    boolean spaceLine = topPosterAdapter == null && !modelStyle.isShowTitle();
                    // Maps the layout type to an item type, ignoring case: "Vertical" gives 1,
                    // "Circle" gives 3 and any other value gives 2.
                    int itemType = "Vertical".equalsIgnoreCase(modelStyle.getLayoutType()) ? 1 : "Circle".equalsIgnoreCase(modelStyle.getLayoutType()) ? 3 : 2;
                    restPosterAdapter = new PosterGridAdapter(getContext(), LayoutHelperFactory.createSpacedLinear(spaceLine), viewPool, itemType);
                    restPosterAdapter.setOnItemClickListener(programClickListener);
                    moduleList.add(restPosterAdapter);
                    restPosterAdapter.setLabelId("" + nodeData.getId());
                    // Here getItemNumber is the request size and getTopNumber is the split point,
                    // so the top items are taken out of itemNumber. The live block works
                    // differently: it requests top plus req.
                    loadTopRecommend(nodeData.getId(), modelStyle.getItemNumber(), modelStyle.getTopNumber(), topPosterAdapter, restPosterAdapter);
                } else {
                    boolean spaceLine = !modelStyle.isShowTitle();
                    int itemCount;
                    ProgramDataSink<ProgramListObject.ProgramListItem> dataSink;
                    // For a "List" layout, one page holds the top items, the normal items and the
                    // text-only items; for example, 1 + 3 + 2 gives 6 per page.
                    if ("List".equalsIgnoreCase(modelStyle.getLayoutType())) {
                        itemCount = modelStyle.getTopNumber() + modelStyle.getItemNumber() + modelStyle.newsOnlyTextNumber;
                        ProgramListAdapter listAdapter = new ProgramListAdapter(LayoutHelperFactory.createList(), new ArrayList<ProgramListObject.ProgramListItem>(), modelStyle.getTopNumber(),
                                modelStyle.newsOnlyTextNumber, itemCount, modelStyle.getPageCount());
                        listAdapter.setOnItemClickListener(programClickListener);
                        moduleList.add(listAdapter);
                        listAdapter.setLabelId("" + nodeData.getId());
                        if (modelStyle.isShowViewMore()) {
                            viewMoreAdapter = new MoreButtonAdapter(LayoutHelperFactory.createLinear(), nodeData, "查看更多", modelStyle.getMoreStyle(), modelStyle.getMoreAlign());
                            viewMoreAdapter.setOnViewMoreListener(new ViewMoreListener() {
                                @Override
                                public void onViewMore() {
                                    listAdapter.showMore();
                                }
                            });
                        }
                        dataSink = listAdapter;
                    } else {
                        // Any layout type other than "Vertical" counts as horizontal and uses 2
                        // columns; "Vertical" uses 3. One page holds top plus item numbers.
                        boolean horizontal = !"Vertical".equalsIgnoreCase(modelStyle.getLayoutType());
                        int spanCount = horizontal ? 2 : 3;
                        itemCount = modelStyle.getTopNumber() + modelStyle.getItemNumber();
                        ProgramGridAdapter gridAdapter = new ProgramGridAdapter(LayoutHelperFactory.createGrid(delegateAdapter, spanCount, spaceLine),
                                modelStyle.getTopNumber(), horizontal, itemCount, modelStyle.getPageCount(), new ArrayList<ProgramListObject.ProgramListItem>());
                        gridAdapter.setOnItemClickListener(programClickListener);
                        gridAdapter.setLabelId("" + nodeData.getId());
                        moduleList.add(gridAdapter);
                        if (modelStyle.isShowViewMore()) {
                            viewMoreAdapter = new MoreButtonAdapter(LayoutHelperFactory.createLinear(), nodeData, "查看更多", modelStyle.getMoreStyle(), modelStyle.getMoreAlign());
                            viewMoreAdapter.setOnViewMoreListener(new ViewMoreListener() {
                                @Override
                                public void onViewMore() {
                                    gridAdapter.showMore();
                                }
                            });
                        }
                        dataSink = gridAdapter;
                    }
                    // The more button is passed in as well, so an empty or failed response hides
                    // it along with the content.
                    loadRecommendList(nodeData.getId(), itemCount, modelStyle.getPageCount(), dataSink, viewMoreAdapter);
                }

                // The more button is added after the content adapter and also gets
                // typeClickListener.
                if (viewMoreAdapter != null) {
                    viewMoreAdapter.setOnTypeClickListener(typeClickListener);
                    moduleList.add(viewMoreAdapter);
                }

                // Each label block ends with a SpaceAdapter, which loadAdByLabel may later fill
                // with that label's ads.
                SpaceAdapter spaceAdapter = new SpaceAdapter(LayoutHelperFactory.createLinear());
                moduleList.add(spaceAdapter);
                loadAdByLabel(nodeData.getId(), spaceAdapter);
                // Counts only the labels that passed every skip check above.
                loadedLabels += 1;
            }
            // The trailing EmptyStateAdapter is added only when more than two label blocks were
            // built; for example, 3 blocks add it and 2 do not.
            if (loadedLabels > 2) {
                EmptyStateAdapter adapter = new EmptyStateAdapter();
                moduleList.add(adapter);
            }
        }
        delegateAdapter.b(moduleList);
        recyclerView.setAdapter(delegateAdapter);
        // The adapter is attached even when no module was added, and then the empty screen with
        // code 3 is shown.
        if (moduleList.size() == 0) {
            showEmptyStatus(3);
        }
    }

    /**
     * Shows the no-data screen with the code in brackets. In this class, 2 means there is no root
     * type and 3 means there is no style or no module.
     */
    private void showEmptyStatus(int code) {
        mStatusFrameLayout.showEmpty(R.drawable.image_no_data, "", "暂无数据【" + code + "】");
    }

    private void showLoading() {
        mStatusFrameLayout.showLoading();
    }

    private void hideLoading() {
        mStatusFrameLayout.hideLoading();
    }

    /**
     * Handles taps on entry items. A null item or an id of 0 or less is ignored, and that includes
     * the Folder placeholder with id -1. The root type's id, carried by the "更多" item, opens
     * TypeSortActivity. Items whose label position matches the first tab or the live label switch
     * to tab 1 or 2. Any other item opens its type page through ProgramOpener.
     */
    ItemClickListener<EntryItem> entryClickListener = new ItemClickListener<EntryItem>() {
        @Override
        public void onItemClick(View itemView, int position, EntryItem item, String from) {
            if (item == null) {
                return;
            }
            if (item.id <= 0) {
                return;
            }

            if (rootType != null && item.id == rootType.getId()) {
                Intent intent = new Intent(getActivity(), TypeSortActivity.class);
                startActivity(intent);
                return;
            }

            if (item.labelPosition == AppConfig.tabOneLabelPosition) {
                if (tabSwitcher == null) {
                    return;
                }
                tabSwitcher.switchTab(1);
            } else if (item.labelPosition == AppConfig.liveLabelPosition) {
                if (tabSwitcher == null) {
                    return;
                }
                tabSwitcher.switchTab(2);
            } else {
                ProgramOpener.openType(RecommendFragment.this.getContext(), item.id, 0);
            }
        }
    };

    /**
     * Builds the entry row from the children not hidden as entries, and returns null when none are
     * left. Icon and the default grid both cap the row at 8 items. With more than 8 entries they
     * show the first 7 and then a "更多" item for the root type, so 10 entries give 7 plus 更多; with
     * 8 or fewer they show all. Only Icon items carry a poster address at AppConfig.posterSize.
     */
    private DelegateAdapter.Adapter createEntryAdapter(HomePageStyleBean style) {

        List<TypeListObject.TypeChildren> entries = new ArrayList<>();
        for (TypeListObject.TypeChildren nodeData : rootType.getChildren()) {
            if (StyleConfigManager.getInstance().isEntryHidden(nodeData.getName())) {
                continue;
            }
            entries.add(nodeData);
        }

        int entryCount = entries.size();
        if (entryCount <= 0) {
            return null;
        }
        LogUtil.info("entryModel:" + style.getEntryModel());
        if ("Icon".equalsIgnoreCase(style.getEntryModel())) {
            List<EntryItem> items = new ArrayList<>();
            if (entryCount > 8) {
                for (int i = 0; i < 7; i++) {
                    TypeListObject.TypeChildren nodeData = entries.get(i);
                    items.add(new EntryItem(nodeData.getId(), nodeData.getName(), nodeData.getLabelPosition(), nodeData.getPosterUrl(AppConfig.posterSize)));
                }
                // This item uses the root type's id, so entryClickListener opens TypeSortActivity
                // for it.
                items.add(new EntryItem(rootType.getId(), "更多", rootType.getLabelPosition()));
            } else {
                for (int i = 0; i < entryCount; i++) {
                    TypeListObject.TypeChildren nodeData = entries.get(i);
                    items.add(new EntryItem(nodeData.getId(), nodeData.getName(), nodeData.getLabelPosition(), nodeData.getPosterUrl(AppConfig.posterSize)));
                }
            }
            if (items.size() > 0) {
                IconEntryAdapter adapter = new IconEntryAdapter(getContext(), LayoutHelperFactory.createLinear(), items);
                adapter.setOnItemClickListener(entryClickListener);
                return adapter;
            }
        } else if ("Folder".equalsIgnoreCase(style.getEntryModel())) {
            List<EntryItem> items = new ArrayList<>();
            for (int i = 0; i < entryCount; i++) {
                TypeListObject.TypeChildren nodeData = entries.get(i);
                // With more than 4 entries, a placeholder with id -1 goes in before the fourth
                // entry. For example, 6 entries give e0, e1, e2, placeholder, e3, e4, e5, which is
                // 7 items in all.
                if (entryCount > 4 && i == 3) {
                    items.add(new EntryItem(-1, "扩展图标", -1));
                }
                items.add(new EntryItem(nodeData.getId(), nodeData.getName(), nodeData.getLabelPosition()));
            }

            FolderEntryAdapter adapter = new FolderEntryAdapter(LayoutHelperFactory.createEntryGrid(), items);
            adapter.setOnItemClickListener(entryClickListener);
            return adapter;
        } else {
            List<EntryItem> items = new ArrayList<>();
            if (entryCount > 8) {
                for (int i = 0; i < 7; i++) {
                    TypeListObject.TypeChildren nodeData = entries.get(i);
                    items.add(new EntryItem(nodeData.getId(), nodeData.getName(), nodeData.getLabelPosition()));
                }
                // Same "更多" item as in the Icon model, built without a poster address.
                items.add(new EntryItem(rootType.getId(), "更多", rootType.getLabelPosition()));
            } else {
                for (int i = 0; i < entryCount; i++) {
                    TypeListObject.TypeChildren nodeData = entries.get(i);
                    items.add(new EntryItem(nodeData.getId(), nodeData.getName(), nodeData.getLabelPosition()));
                }
            }

            GridEntryAdapter adapter = new GridEntryAdapter(LayoutHelperFactory.createEntryGrid(), items);
            adapter.setOnItemClickListener(entryClickListener);
            return adapter;
        }
        return null;
    }

    /**
     * Handles taps on program items from the banner, the live block, the label blocks and the
     * poster blocks.
     */
    ItemClickListener<ProgramListObject.ProgramListItem> programClickListener = new ItemClickListener<ProgramListObject.ProgramListItem>() {
        @Override
        public void onItemClick(View itemView, int position, ProgramListObject.ProgramListItem data, String from) {
            if (data == null) {
                return;
            }
            // promotion items open their ad link instead of playing
            if (TextUtils.equals(data.getId(), "0") && TextUtils.equals(data.getName(), "推广")) {
                int link_type = data.getLink_type();
                String src = data.getSource();
                // A promotion item with an empty source does nothing when tapped.
                if (!TextUtils.isEmpty(src)) {
                    AdLinkOpener.open(getActivity(), link_type, src);
                }
            } else {
                // Every other item starts playback with source type 13 and the item's type, id,
                // series id, creator, status and a music play item. If playback reports that
                // authorization is needed, the inherited reload() is called.
                ProgramPlayLauncher.with(RecommendFragment.this.getContext(), data.getType(), data.getId())
                        .setSourceType(13L).setSeriesId(data.getSeries_id()).setFrom(from).setCreatorId("" + data.creater_id).setStatus(data.status)
                        .setMusicPlayItem(new MusicPlayObject.MusicPlayItem(data))
                        .setPlayStartListener(new ProgramPlayLauncher.PlayStartListener() {
                            @Override
                            public void onPlayStart(int counter, boolean needAuth) {
                                if (needAuth) {
                                    reload();
                                }
                            }
                        })
                        .prepare()
                        .start();
            }
        }
    };


    /**
     * Used by the channel headers and the more buttons. It routes the same way as
     * entryClickListener for the first tab, the live label and other types. It has no id check and
     * no TypeSortActivity case, so a null item is its only early return, apart from a missing
     * tabSwitcher when a tab switch is needed.
     */
    TypeClickListener typeClickListener = new TypeClickListener() {
        @Override
        public void onTypeClick(TypeListObject.TypeChildren item) {
            if (item == null) {
                return;
            }
            if (item.getLabelPosition() == AppConfig.tabOneLabelPosition) {
                if (tabSwitcher == null) {
                    return;
                }
                tabSwitcher.switchTab(1);
            } else if (item.getLabelPosition() == AppConfig.liveLabelPosition) {
                if (tabSwitcher == null) {
                    return;
                }
                tabSwitcher.switchTab(2);
            } else {
                ProgramOpener.openType(RecommendFragment.this.getContext(), item.getId(), 0);
            }
        }
    };
}
