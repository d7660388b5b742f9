/*
 * Shows the live-matches category page as one pull-to-refresh list: a looping banner, a grid of
 * sub-category shortcuts, and one program section per sub-category, each followed by an ad row.
 * initData wires the listeners and calls initContent, which takes the cached live label and, if
 * there is one, calls fetchPrograms. fetchPrograms takes up to five programs and passes them to
 * loadBannerAds, which appends ad entries marked with id "0" and then calls showBanner to rebuild
 * the whole list adapter. The banner's auto-scroll timer is a Handler message that is restarted on
 * resume, on show and on page selection, and removed on pause and hide. Failed or rejected
 * requests go through showStatus, which hides the list and puts an error image and text in the
 * page-state layout.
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
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ActivityRouter;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.dispatch.CommonUtils;
import com.melsadex.join.homed.mobile.dispatch.LinkHandler;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.widget.LoopPagerAdapter;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.adapter.AdaptiveSection;
import com.melsadex.join.homed.mobile.widget.adapter.BaseSection;
import com.melsadex.join.homed.mobile.widget.adapter.RecommendListener;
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
 * 直播赛事页面的碎片
 */

public class LiveMatchesFragment extends AbsBaseFragment {
    /**
     * Page-state overlay for the loading spinner and error pages; its refresh listener is the
     * retry path after showStatus.
     */
    private PageStateLayout stateLayout;
    /**
     * Pull-to-refresh container around the list; showStatus hides it on errors and
     * showRefreshLayout brings it back before each reload.
     */
    private PtrHTFrameLayout refreshLayout;
    private HFreeListView listView;
    /**
     * Copied from labelType in initContent; fetchPrograms and loadBannerAds use it as the channel
     * id in their requests.
     */
    private int typeId;//分类id
    /**
     * Built again from scratch on every showBanner call, so a refresh drops the old banner, grid
     * and sections instead of adding to them.
     */
    private MergeAdapter listAdapter;
    /**
     * Stays null until a non-empty banner list is shown; scrollHandler checks for null before it
     * scrolls.
     */
    private ViewPager bannerPager;//轮播区域

    /**
     * Category whose children feed the grid and the sections; while it is null, showBanner returns
     * early and clicks in the grid do nothing.
     */
    private TypeListObject.TypeChildren labelType;
    /**
     * Used twice: as the starting page offset of the looping banner and as the auto-scroll delay
     * in milliseconds (10 seconds).
     */
    private final int loopBase = 10000;

    /**
     * Message code for auto-scroll; startAutoScroll and stopAutoScroll add and remove only
     * messages with this code.
     */
    private final int scrollWhat = 100;

    //网络提示是否尚未弹出
    private boolean disconnectTipPending = true;
    /**
     * One-shot flag for the "network disable" toast, like disconnectTipPending; both stay false
     * for the life of this fragment once their toast has been shown.
     */
    private boolean disableTipPending = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_matchs;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The views are looked up before initContent runs, because initContent, fetchPrograms and
        // showStatus all touch stateLayout and refreshLayout.
        super.initData(savedInstanceState);
        stateLayout = mRootView.findViewById(R.id.page_state);
        stateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // A retry rebuilds from the cached label only if none was found before; otherwise
                // it only refetches the banner programs, which in turn rebuild the whole list.
                stateLayout.showLoading();
                showRefreshLayout();
                if (labelType == null) {
                    initContent();
                } else {
                    fetchPrograms();
                }
            }
        });
        refreshLayout = mRootView.findViewById(R.id.pull_to_fresh_view);
        listView = mRootView.findViewById(R.id.listView);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The pull header is finished when the fetchPrograms response arrives.
                fetchPrograms();
            }
        });
        // Starts the first load once all listeners are in place.
        initContent();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            stopAutoScroll();
        } else {
            startAutoScroll();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        //暂停自动滚动
        stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(new Object[]{"ProgramPageFragment", "onResume"});
        // Reloads the category list only when the app-wide cache lost it; fetchTypeList then
        // repeats initContent.
        if (MobileApplication.cache.typeList == null) {
            fetchTypeList();
        }

        //开始自动滚动
        startAutoScroll();
    }


    /**
     * 生成广告条目View
     */
    private View createRecommendView(MergeAdapter recommandSectionedAdapter, HFreeListView lv_recommend, int channelId) {
        if (getActivity() == null) return null;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_recommend, lv_recommend, false);
        RatioImageView adImg = view.findViewById(R.id.ad_img);
        View adLinear = view.findViewById(R.id.ad_linear);
        AdImageSwitcher switcher = view.findViewById(R.id.ad_switcher);
        ImageView angle = view.findViewById(R.id.angle);
        // 加载广告
        loadAdBanner(adLinear, switcher, channelId, angle);

        recommandSectionedAdapter.addView(view);
        recommandSectionedAdapter.notifyDataSetChanged();
        return view;
    }


    /**
     * Click handler shared by every AdaptiveSection and by the banner pages; the banner passes
     * labelType as the section.
     */
    private RecommendListener childClickListener = new RecommendListener() {
        @Override
        public void onTypeClick(TypeListObject.TypeChildren subLabel) {

            // A child named "歌单" opens the song-list screen by class name and skips the program
            // screen.
            if (subLabel.getName().equals("歌单")) {
                ActivityRouter.startActivityByName(LiveMatchesFragment.this.getActivity(), "com.melsadex.mobile.music.ui.SongListActivity");
                return;
            }
            // Children that sit at the live label position do nothing when clicked.
            if (subLabel.getLabelPosition() == AppConfig.LABEL_POSITION_LIVE) {
                return;
            }
            // Other children open ProgramActivity in mode 3 with the parent label and this child's
            // id; nothing opens while labelType is null.
            if (labelType != null) {
                Intent intent = new Intent(getActivity(), ProgramActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("label", labelType.getId());
                intent.putExtra("child_label", subLabel.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onProgramClick(TypeListObject.TypeChildren typeChildren, ProgramListObject.ProgramListItem programListItem) {
            //广告条目的id为0
            if (programListItem.getId().equals("0") && programListItem.getName().equals("推广")) {
                // Only entries built by loadBannerAds match both checks; their link target is in
                // source and is opened with the stored link type, and an empty source makes the
                // click do nothing.
                int linkType = programListItem.getLink_type();
                if (!TextUtils.isEmpty(programListItem.getSource())) {
                    LinkHandler.open(LiveMatchesFragment.this.getActivity(), linkType, programListItem.getSource());
                }
            } else {
                // Normal programs start through ProgramLauncher with action parameter 13 and the
                // id of their section as label; if the launch is refused because the user must
                // identify, a login prompt is shown.
                ProgramLauncher.builder(LiveMatchesFragment.this.getContext(), programListItem.getType(), programListItem.getId())
                        .setActionParam(13L)
                        .setLabelParam(typeChildren.getId() + "")
                        .setSeriesId(programListItem.getSeries_id())
                        .setMusicItem(new MusicPlayObject.MusicPlayItem(programListItem))
                        .setVendorCode(programListItem.getTag())
                        .setListener(new ProgramLauncher.LaunchCallback() {
                            @Override
                            public void onUnavailable(int reason, boolean needIdentify) {
                                if (needIdentify) {
                                    LiveMatchesFragment.this.promptLogin();
                                }
                            }
                        })
                        .build().start();
            }
        }
    };


    /**
     * Fetches page 1 with at most maxItem programs for one sub-category and puts them in its
     * section. A null response or an empty list leaves the section as it was.
     */
    private void loadPrograms(final BaseSection section, int maxItem, final int label) {
        ApiClient.getInstance().getProgramList(label + "", 1, maxItem, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    Gson gson = new GsonBuilder().create();
                    ProgramListObject programListObject = gson.fromJson(
                            s, ProgramListObject.class);
                    if (programListObject.getList() != null && programListObject.getList().size() > 0) {
                        section.setItems(programListObject.getList());
                    }
                }
            }
        });
    }

    // 展示推荐条目列表
    private void showBanner(List<ProgramListObject.ProgramListItem> banners) {
        // Builds the list in a fixed order: banner row (if any), sub-category grid, then the
        // sections with their ad rows, and only then attaches the adapter to the list.
        if (labelType == null) return;
        listAdapter = new MergeAdapter();

        // With no entries the banner row is left out and the list starts with the grid.
        if (banners != null && banners.size() > 0) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.home_viewpager_with_circle_indicator,
                    listView, false);
            bannerPager = view.findViewById(R.id.pager);

            List<ProgramListObject.ProgramListItem> bannerTemp = new ArrayList<>();
            for (int i = 0; i < banners.size(); i++) {
                // Posters whose URL contains "album" are left out of the banner; ads stay in. If
                // that removes every entry, the unfiltered list is used so the banner is never
                // empty.
                if (banners.get(i).getPoster_list() == null && "0".equals(banners.get(i).getId())) {
                    bannerTemp.add(banners.get(i));
                } else if (banners.get(i).getPoster_list() != null && !banners.get(i).getPoster_list().getPostUrlBySize(AppConfig.POSTER_SIZE).contains("album")) {
                    bannerTemp.add(banners.get(i));
                    Logger.log(new Object[]{"ProgramPageFragment", "PostUrl==" + banners.get(i).getPoster_list().getPostUrlBySize(AppConfig.POSTER_SIZE)});
                }
            }
            if (bannerTemp.size() == 0) {
                bannerTemp = banners;
            }
            // The pager loops over the filtered list, not the raw one.
            BannerPagerAdapter adapter = new BannerPagerAdapter(bannerTemp);
            bannerPager.setAdapter(adapter);

            CirclePageIndicator indicator = view.findViewById(R.id.indicator);
            indicator.setViewPager(bannerPager);
            indicator.setOnPageChangeListener(pageListener);

            // The one-banner and many-banner checks use the unfiltered count, while the starting
            // page is rounded down to a multiple of the filtered count. Example: 3 filtered items
            // give 10000 - 10000 % 3 = 9999, and 9999 % 3 = 0, so the first item is shown.
            // Starting far from zero also leaves room to swipe backwards.
            if (banners.size() == 1) {
                indicator.setVisibility(View.GONE);
            } else if (banners.size() > 1) {
                bannerPager.setCurrentItem(loopBase - loopBase % bannerTemp.size());    //起始位置
            }

            listAdapter.addView(view);
            listAdapter.notifyDataSetChanged();
            // Gives the banner pager to the refresh layout each time a new pager is built.
            refreshLayout.setViewPager(bannerPager);
        }


        setupTypeGrid();
        addChildSections();
        listView.setAdapter(listAdapter);
    }

    protected void showToast(String msg) {
        // Short toast on the fragment's context; used for the one-shot network tips.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    private void loadBannerAds(final List<ProgramListObject.ProgramListItem> data) {
        // Requests the ads for slot "3044" on the current channel. Each ad becomes a program item
        // with id "0" and name "推广", its image URL in tag and its link in source (empty strings if
        // missing), and is appended after the programs. The success flag is not checked, so
        // loading is hidden and the banner is built whatever the ad request returns.
        ApiClient.getInstance().requestAd("3044", typeId + "", AdListResp.class, new ServiceHelper.ResponseHandler<AdListResp>() {
            @Override
            public void onResponse(boolean b, AdListResp adListResp) {
                if (adListResp != null) {
                    if (adListResp.list != null && adListResp.list.size() > 0) {
                        for (int i = 0; i < adListResp.list.size(); i++) {
                            ProgramListObject.ProgramListItem programListItem = new ProgramListObject.ProgramListItem();
                            programListItem.setId("0");
                            programListItem.setName("推广");
                            programListItem.setTag(!TextUtils.isEmpty(adListResp.list.get(i).ad_url) ? adListResp.list.get(i).ad_url : "");
                            programListItem.setSource(!TextUtils.isEmpty(adListResp.list.get(i).url) ? adListResp.list.get(i).url : "");
                            programListItem.setLink_type(adListResp.list.get(i).link_type);
                            System.out.println("big imageurl:" + adListResp.list.get(i).ad_url);
                            // fetchPrograms always passes a list, replacing a null one with an
                            // empty list.
                            if (data != null) {
                                data.add(programListItem);
                            }
                        }
                    }
                }
                stateLayout.hideLoading();
                showBanner(data);
            }
        });
    }

    private void initContent() {
        // The label comes from the application's cache for the live position; without it there is
        // nothing to load, and status 2 sends the user to the network-based error page.
        labelType = MobileApplication.getLabelType(AppConfig.LABEL_POSITION_LIVE);
        if (labelType != null) {
            typeId = labelType.getId();
            stateLayout.showLoading();
            showRefreshLayout();
            fetchPrograms();
        } else {
            showStatus(2);
        }
    }

    /**
     * Fills the shortcut grid (rows of 4). With more than 8 children, only the first 7 are kept
     * and a "更多" cell carrying the parent's id is added, which gives two full rows. Example: 10
     * children give 7 + 1 = 8 cells, while exactly 8 children are shown as they are. The grid
     * click handler recognises the "更多" cell by its matching id.
     */
    private void setupTypeGrid() {
        if (labelType != null && labelType.getChildren() != null) {
            List<TypeListObject.TypeChildren> typeData = labelType.getChildren();
            List<TypeListObject.TypeChildren> data = new ArrayList<>();
            if (typeData == null) return;
            if (typeData.size() > 8) {
                for (int i = 0; i < 7; i++) {
                    data.add(typeData.get(i));
                }
                TypeListObject.TypeChildren typeChild = new TypeListObject.TypeChildren();
                typeChild.setName("更多");
                typeChild.setId(labelType.getId());
                data.add(typeChild);
                typeData = data;
            }
            listAdapter.addAdapter(new TypeGridAdapter(getActivity(), typeData));
        }
    }

    /**
     * Each child gets a section of up to 6 items, attached to the adapter before its data arrives,
     * followed by its ad row. So every child starts two requests: one for programs and one for the
     * ad.
     */
    private void addChildSections() {
        if (labelType != null && labelType.getChildren() != null) {
            int itemCount = labelType.getChildren().size();
            for (int i = 0; i < itemCount; i++) {
                TypeListObject.TypeChildren child = labelType.getChildren().get(i);
                int maxItem = 6;
                AdaptiveSection childSection = new AdaptiveSection(mContext, listView, child, null);
                childSection.setCompact(false);
                childSection.setMaxItems(maxItem);
                childSection.setListener(childClickListener);
                childSection.attachTo(listAdapter);
                loadPrograms(childSection, maxItem, child.getId());

                createRecommendView(listAdapter, listView, child.getId());
            }
        }
    }

    private void fetchTypeList() {
        stateLayout.showLoading();
        // Requests the category list from the server, forcing an update of the cache. A null
        // response shows status 2; an unparsable answer, a ret other than "0" or an empty list
        // shows status 0. On success the first entry is saved to the application cache and
        // initContent starts loading again.
        ApiClient.getInstance().getTypeList("0", JSONApiHelper.CallbackType.ForceUpdate, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    Gson gson = new GsonBuilder().create();
                    TypeListObject typeListObject = gson.fromJson(s, TypeListObject.class);
                    // An empty answer or a non-"0" ret is treated as a server-side failure.
                    if (typeListObject == null || !typeListObject.getRet().equals("0")) {
                        showStatus(0);
                    } else {
                        if (typeListObject.getType_list() != null && typeListObject.getType_list().size() > 0) {
                            TypeListObject.TypeChildren labelType = typeListObject.getType_list().get(0);
                            MobileApplication.saveLabelType(labelType);
                            LiveMatchesFragment.this.labelType = labelType;
                            stateLayout.hideLoading();
                            initContent();
                            showRefreshLayout();
                        } else {
                            showStatus(0);
                        }
                    }
                } else {
                    showStatus(2);
                }
            }
        });
    }

    /**
     * 请求轮播图节目列表
     */
    private void fetchPrograms() {
        // The channel id is captured when the request is sent, so a later change to typeId does
        // not affect this response. It asks for page 1 with 5 items.
        final int channelId = typeId;
        ApiClient.getInstance().getProgramList(channelId + "", 1, 5, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String s) {
                // Runs before any other check, so the pull header is closed on success and on
                // failure alike.
                refreshLayout.refreshComplete();
                if (s != null) {
                    // The data came back, but a one-shot disconnected toast is still shown if the
                    // device reports no network type.
                    checkNetworkTip();
                    Gson gson = new GsonBuilder().create();
                    ProgramListObject programListObject = gson.fromJson(s, ProgramListObject.class);
                    // Only ret 0 continues to the ad request and the banner; any other value shows
                    // the server error page.
                    if (programListObject.getRet() == 0) {
                        List<ProgramListObject.ProgramListItem> data = programListObject.getList();
                        if (data == null) {
                            data = new ArrayList<>();
                        }
                        loadBannerAds(data);
                    } else {
                        showStatus(0);
                    }
                } else {
                    showStatus(2);
                }
            }
        });
    }

    /**
     * Only page selection is handled: it restarts the timer, so a manual swipe waits the full
     * delay before the next automatic move.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            startAutoScroll();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void startAutoScroll() {
        // Removing pending messages before posting stops repeated calls from stacking several
        // timers.
        if (scrollHandler != null) {
            scrollHandler.removeMessages(scrollWhat);
            scrollHandler.sendEmptyMessageDelayed(scrollWhat, loopBase);
        }
    }

    private void stopAutoScroll() {
        if (scrollHandler != null) {
            scrollHandler.removeMessages(scrollWhat);
        }
    }


    /**
     * Runs on the thread that creates the fragment. It returns without scrolling when the pager
     * has no adapter or only one real item, otherwise it moves the pager one position forward with
     * animation.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == scrollWhat && bannerPager != null) {
                BannerPagerAdapter adapter = (BannerPagerAdapter) bannerPager.getAdapter();
                if (adapter == null) {
                    return;
                }
                if (adapter.getRealCount() == 1) {
                    return;
                }
                int current = bannerPager.getCurrentItem() + 1;
                bannerPager.setCurrentItem(current, true);
                sendEmptyMessageDelayed(0, loopBase);
            }
        }
    };

    private void showStatus(int status) {
        // Status 0 is a server-side rejection, status 1 only hides the list and loading, and any
        // other value looks at the network state to choose a page.
        mDataLoaded = false;
        stateLayout.hideLoading();
        refreshLayout.setVisibility(View.GONE);
        switch (status) {
            case 0://服务器返回false
                stateLayout.setErrorState(R.drawable.image_server_return_false, getResources().getString(R.string.server_retrun_false), true).show();
                break;
            case 1:
                break;
            default://请求失败
                // A network type of 0 means no connection: the disconnected page is shown, and its
                // toast only the first time.
                if (NetworkUtils.getNetworkType(getActivity()) == 0) {
                    stateLayout.setErrorState(R.drawable.image_network_not_connection, getResources().getString(R.string.network_disconnection), true).show();
                    if (disconnectTipPending) {
                        showToast(getResources().getString(R.string.network_disconnection));
                        disconnectTipPending = false;
                    }
                } else {
                    // The device is connected but CommonUtils reports no usable network: the
                    // "disable" page is shown, with its toast only once; otherwise a generic
                    // service error page is shown.
                    if (!CommonUtils.isNetworkAvailable()) {
                        stateLayout.setErrorState(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true).show();
                        if (disableTipPending) {
                            showToast(getResources().getString(R.string.network_disable));
                            disableTipPending = false;
                        }
                    } else {
                        stateLayout.setErrorState(R.drawable.image_service_exception, getResources().getString(R.string.service_exception), true).show();
                    }
                }
                break;
        }
    }

    private void showRefreshLayout() {
        // Undoes the GONE set by showStatus before a reload.
        refreshLayout.setVisibility(View.VISIBLE);
    }


    private void checkNetworkTip() {
        // Uses the same one-shot flag as showStatus, so the disconnected toast appears at most
        // once from either path.
        if (NetworkUtils.getNetworkType(getActivity()) == 0) {
            if (disconnectTipPending) {
                showToast(getResources().getString(R.string.network_disconnection));
                disconnectTipPending = false;
            }
        }
    }

    private void loadAdBanner(final View view, final AdImageSwitcher switcher, final int channelId, final ImageView angle) {
        // Requests the ads for slot "3042" on one sub-category and shows the ad row only when the
        // first entry has a non-empty image URL. A failed request, a null result or an empty list
        // hide the container, the switcher and the corner mark together.
        ApiClient.getInstance().requestAd("3042", channelId + "", AdListResp.class, new ServiceHelper.ResponseHandler<AdListResp>() {
            @Override
            public void onResponse(boolean flag, AdListResp result) {
                if (!flag) {
                    Logger.log(new Object[]{"ProgramPageFragment", "request failed"});
                    view.setVisibility(View.GONE);
                    switcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                    return;
                }
                if (result != null) {
                    if (result.list != null && result.list.size() > 0 && !TextUtils.isEmpty(result.list.get(0).ad_url)) {
                        view.setVisibility(View.VISIBLE);
                        switcher.setVisibility(View.VISIBLE);
                        angle.setVisibility(View.VISIBLE);
                        switcher.setImageUrls(result.list, 1);
                    } else {
                        view.setVisibility(View.GONE);
                        switcher.setVisibility(View.GONE);
                        angle.setVisibility(View.GONE);
                    }
                } else {
                    Logger.log(new Object[]{"ProgramPageFragment", "parse error"});
                    view.setVisibility(View.GONE);
                    switcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Looping banner adapter: it reports a very large page count and maps each page position back
     * to an item by taking it modulo the real count.
     */
    class BannerPagerAdapter extends LoopPagerAdapter implements View.OnClickListener {
        private List<ProgramListObject.ProgramListItem> items;


        public BannerPagerAdapter(List<ProgramListObject.ProgramListItem> items) {
            this.items = items;
        }

        @Override
        public int getRealCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            if (items == null || items.size() == 0) {
                return 0;
            }
            if (items.size() == 1) {
                return 1;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).
                    inflate(R.layout.list_item_viewpager, container, false);
            ImageView image = view.findViewById(R.id.img);
            TextView name = view.findViewById(R.id.name);
            ImageView subjectFlag = view.findViewById(R.id.subject_flag);
            View playbackCorner = view.findViewById(R.id.playback_corner);
            View vip_text = view.findViewById(R.id.vip_text);
            if (items != null && items.size() > 0) {
                // Example: page 10001 with 3 items gives 10001 % 3 = 2, the third item.
                ProgramListObject.ProgramListItem programListItem = items.get(position % items.size());

                // An id of "0" marks an ad entry, whose image URL was stored in the tag field. Ads,
                // and entries with no poster list, skip the poster, VIP and playback-corner logic,
                // so those views keep their layout defaults.
                if (programListItem.getId().equals("0")) {
                    if (programListItem.getTag() != null && !TextUtils.isEmpty(programListItem.getTag())) {
                        ImageLoader.loadImage(LiveMatchesFragment.this.getActivity(), programListItem.getTag(), image);
                    }
                } else if (programListItem.getPoster_list() != null) {
                    // Type 1 items take the real-time poster: first the configured size, then
                    // 500x280, then the default real-time URL; they load through the live-image
                    // loader.
                    if (programListItem.getType() == 1) {
                        String url = null;
                        if (programListItem.getPoster_list().containsRealTimePostUrlBySize(AppConfig.POSTER_SIZE)) {
                            url = programListItem.getPoster_list().getRealtimePostUrlBySize(AppConfig.POSTER_SIZE);
                        } else if (!programListItem.getPoster_list().containsRealTimePostUrlBySize(AppConfig.POSTER_SIZE) && programListItem.getPoster_list().containsRealTimePostUrlBySize("500x280")) {
                            url = programListItem.getPoster_list().getRealtimePostUrlBySize("500x280");
                        } else {
                            url = programListItem.getPoster_list().getRealtimePostUrl();
                        }
                        // 这里加载直播节目预览图
                        ImageLoader.loadLiveImage(getContext(), url, image);
                    } else {
                        // Other items take the normal poster with the same order of sizes.
                        String url = null;
                        if (programListItem.getPoster_list().containsPostUrlBySize(AppConfig.POSTER_SIZE)) {
                            url = programListItem.getPoster_list().getPostUrlBySize(AppConfig.POSTER_SIZE);
                        } else if (!programListItem.getPoster_list().containsPostUrlBySize(AppConfig.POSTER_SIZE) && programListItem.getPoster_list().containsPostUrlBySize("500x280")) {
                            url = programListItem.getPoster_list().getPostUrlBySize("500x280");
                        } else {
                            url = programListItem.getPoster_list().getPostUrl();
                        }
                        ImageLoader.loadImage(getContext(), url, image);
                    }
                    // A purchase flag of 0 shows the VIP label. Otherwise the label is hidden, and
                    // the playback corner is shown for type 4 or when the lookback flag is set.
                    if (programListItem.getIs_purchased() == 0) {
                        vip_text.setVisibility(View.VISIBLE);
                    } else {
                        vip_text.setVisibility(View.GONE);
                        if (programListItem.getType() == 4 || programListItem.isAddLookbackCorner()) {
                            playbackCorner.setVisibility(View.VISIBLE);
                        } else {
                            playbackCorner.setVisibility(View.GONE);
                        }
                    }
                }


                // Runs for ads too, so an ad entry only gets the subject flag if its type is 21.
                if (programListItem.getType() == 21) {
                    subjectFlag.setVisibility(View.VISIBLE);
                } else {
                    subjectFlag.setVisibility(View.GONE);
                }
                name.setText(programListItem.getName());
                // The item is kept as the view tag so that onClick can read it without the
                // position.
                view.setTag(programListItem);
                view.setOnClickListener(this);
            } else {
                // Placeholder text for pages built while the adapter has no items.
                name.setText("正在加载");
            }

            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onClick(View v) {
            // Ads and programs both go through childClickListener, which tells them apart by id
            // and name.
            ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) v.getTag();
            childClickListener.onProgramClick(labelType, item);
        }
    }

    /**
     * Grid adapter that packs the category children into rows of 4 cells.
     */
    class TypeGridAdapter extends BucketListAdapter<TypeListObject.TypeChildren> {
        public TypeGridAdapter(Activity activity, List<TypeListObject.TypeChildren> data) {
            super(activity);
            setBucketSize(4);
            setData(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup bucketView;
            boolean create;
            if (convertView == null || ((ViewGroup) convertView).getChildCount() != bucketSize || !"bucket-layout".equals(((ViewGroup) convertView).getTag())) {
                if (bucketSize != 1) {
                    bucketView = new LinearLayout(context);
                    ((LinearLayout) bucketView).setTag("bucket-layout");
                } else {
                    bucketView = null;
                }
                create = true;
            } else {
                bucketView = (ViewGroup) convertView;
                create = false;
            }
            if (bucketSize == 1) {
                TypeListObject.TypeChildren model = items.get(position);
                return getItemView(bucketView, position, model, (ViewGroup) bucketView);
            }
            for (int i = 0; i < bucketSize; i++) {
                FrameLayout itemContainer;
                // Every cell has width 0 and weight 1, so the cells of a row share its width
                // equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                if (create) {
                    itemContainer = new FrameLayout(context);
                    // Every cell gets 10dp left and top margins, and only the fourth column also
                    // gets a right margin.
                    int numberInThatRow = i % 4;
                    if (numberInThatRow == 0 || numberInThatRow == 1 || numberInThatRow == 2) {
                        params.setMargins((int) AppConfig.dp2px(10), (int) AppConfig.dp2px(10), 0, 0);
                    } else {
                        params.setMargins((int) AppConfig.dp2px(10), (int) AppConfig.dp2px(10), (int) AppConfig.dp2px(10), 0);
                    }

                    // The last item also gets a 10dp bottom margin. Example: with 6 items, row 1
                    // column 1 is index 4 + 1 = 5, the last index.
                    if ((bucketSize * position) + i == items.size() - 1) {
                        if (numberInThatRow == 0 || numberInThatRow == 1 || numberInThatRow == 2) {
                            params.setMargins((int) AppConfig.dp2px(10), (int) AppConfig.dp2px(10), 0, (int) AppConfig.dp2px(10));
                        } else {
                            params.setMargins((int) AppConfig.dp2px(10), (int) AppConfig.dp2px(10), (int) AppConfig.dp2px(10), (int) AppConfig.dp2px(10));
                        }
                    }

                    itemContainer.setLayoutParams(params);
                } else {
                    itemContainer = (FrameLayout) bucketView.getChildAt(i);
                }
                // Flat index = row × 4 + column; cells past the end of the list are emptied, so a
                // short last row keeps its blank cells and the same spacing.
                int i_in_a_ALL = bucketSize * position + i;
                if (i_in_a_ALL < items.size()) {
                    View convertView_ = itemContainer.getChildAt(0);
                    TypeListObject.TypeChildren model = items.get(i_in_a_ALL);
                    View existingView = getItemView((View) convertView_, i_in_a_ALL, model, (ViewGroup) itemContainer);
                    // getItemView returns the recycled child itself, which still has this
                    // container as its parent, so it must be removed before addView, or Android
                    // would throw.
                    if (convertView_ != null) {
                        itemContainer.removeAllViews();
                    }
                    itemContainer.addView(existingView);
                } else {
                    itemContainer.removeAllViews();
                }
                if (create) {
                    bucketView.addView(itemContainer);
                }
            }
            return bucketView;
        }

        @Override
        protected View getItemView(View convertView, final int position, final TypeListObject.TypeChildren typeChild, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.grid_item_typechild, parent, false);
            }
            convertView.setPadding(0, 0, 0, 0);
            TextView typeNameView = (TextView) convertView.findViewById(R.id.columnName);

            String item = typeChild.getName();
            typeNameView.setText(item != null && item.length() > 4 ? item.substring(0, 4) : typeChild.getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (labelType != null) {
                        if (typeChild.getName().equals("歌单")) {
                            ActivityRouter.startActivityByName(LiveMatchesFragment.this.getActivity(), "com.melsadex.mobile.music.ui.SongListActivity");
                        } else {
                            Intent intent;
                            if (typeChild.getId() == labelType.getId()) {
                                intent = new Intent(LiveMatchesFragment.this.getActivity(), ProgramActivity.class);
                                intent.putExtra("type", 2);
                                intent.putExtra("label", labelType.getId());

                            } else {
                                intent = new Intent(LiveMatchesFragment.this.getActivity(), ProgramActivity.class);
                                intent.putExtra("type", 3);
                                intent.putExtra("label", labelType.getId());
                                intent.putExtra("child_label", typeChild.getId());
                            }
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
