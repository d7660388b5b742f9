/*
 * Builds the home recommend page as one merged list: a looping poster carousel at the top, then
 * one section per child category, each followed by an ad slot, then a footer. On resume with no
 * cached type list it fetches that list and keeps its first entry, and loadData then requests the
 * top recommendations. Their callback may prepend a live-event poster, loadAdsThenPage appends
 * promoted ad posters, and buildPage turns the result into the list. Two main-thread handlers run
 * timers: one advances the carousel, the other re-fetches the hot section. Pause stops both timers
 * and resume restarts them, while request failures go to showErrorState, which picks an error
 * screen from the network state.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.data.SessionUtils;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RecommendResponse;
import com.melsadex.join.homed.entity.RecommendTopData;
import com.melsadex.join.homed.entity.TypeListObject;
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
import com.melsadex.join.homed.mobile.widget.adapter.ProgramSection;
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
 * View references are bound once in createView, while the adapter, pager and hot section are
 * replaced on every buildPage; the handlers and tip flags last for the fragment's lifetime.
 */
public class RecommendPageFragment extends BaseHomePageFragment {
    private ViewPager pager;
    private HFreeListView listView;
    private MergeAdapter adapter;
    /**
     * Root type whose children become the page sections; while it is null the error-view retry
     * goes back to loadTypeList instead of loading recommendations.
     */
    private TypeListObject.TypeChildren typeChildren;
    private MainActivity.TitleBarListener titleBarListener;
    private PageStateLayout pageStateLayout;
    private PtrHTFrameLayout pullRefreshLayout;

    /**
     * Milliseconds between automatic carousel advances, also used to restart the wait after every
     * page change.
     */
    private final int autoScrollDelay = 10 * 1000;
    /**
     * Milliseconds between re-fetches of the hot section.
     */
    private final int refreshDelay = 30 * 1000;
    /**
     * Message 0 reloads the hot section and queues itself again, so once started it repeats every
     * refreshDelay until onPause or buildPage removes the pending message.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Looks the hot category up again on each tick instead of reusing the one the
                // section was built from, and uses row type 5 as buildPage does.
                TypeListObject.TypeChildren children = MobileApplication.findTypeByLabelPosition(AppConfig.hotLabelPosition);
                if (adaptiveSection != null && children != null) {
                    loadSectionData(adaptiveSection, children, 5);
                }
                // Rescheduled even when no section exists yet, so the loop keeps ticking until it
                // is removed.
                refreshHandler.sendEmptyMessageDelayed(0, refreshDelay);
            }
        }
    };

    /**
     * Only page selection matters here; the other two callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Any page change, whether a swipe or an automatic advance, removes the pending
            // advance and queues a fresh one, so the next move is always a full autoScrollDelay
            // away.
            if (scrollHandler != null) {
                scrollHandler.removeMessages(0);
                scrollHandler.sendEmptyMessageDelayed(0, autoScrollDelay);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Inflates an ad slot, starts its asynchronous load and appends it at the current end of the
     * merged adapter, so calling it right after a section places the ad below that section. index
     * is the category id, sent as the position parameter of the ad request. Returns null without
     * adding anything when the fragment is detached.
     */
    private View addAdView(final MergeAdapter adapter, HFreeListView listView, int index) {
        if (getActivity() == null) return null;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_recommend, listView,
                false);
        View adlinearly = view.findViewById(R.id.ad_linear);
        RatioImageView img = (RatioImageView) view.findViewById(R.id.ad_img);
        AdImageSwitcher adImageSwitcher = (AdImageSwitcher) view.findViewById(R.id.ad_switcher);
        ImageView img_angle = (ImageView) view.findViewById(R.id.angle);
        loadAd(adlinearly, adImageSwitcher, index, img_angle);

        adapter.addView(view);

        adapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Reason 0 means the server answered with unusable data, and 2 means no reply, which is then
     * split by network state. Reason 1 only hides the spinner and the list without showing a state
     * view. The inherited loaded flag is cleared first.
     */
    private void showErrorState(int reason) {
        loaded = false;

        initData();
        pullRefreshLayout.setVisibility(View.GONE);
        switch (reason) {
            case 0:
                pageStateLayout.setStateInfo(R.drawable.image_server_return_false,
                        getResources().getString(R.string.server_retrun_false), true).show();
                break;
            case 1:
                break;
            case 2:
                // NetworkUtils state 0 is treated as no connection at all; the toast appears only
                // while showDisconnectionTip is still true, and nothing here sets it back.
                if (NetworkUtils.getNetworkState(getActivity()) == 0) {
                    pageStateLayout.setStateInfo(R.drawable.image_network_not_connection,
                            getResources().getString(R.string.network_disconnection), true).show();
                    if (showDisconnectionTip) {
                        showToast(getResources().getString(R.string.network_disconnection));
                        showDisconnectionTip = false;
                    }
                } else if (!CommonUtils.isNetworkAvailable()) {
                    // The device is connected, but CommonUtils reports the network as unusable;
                    // this toast is likewise limited to once through showDisabledTip.
                    pageStateLayout.setStateInfo(R.drawable.image_network_disable,
                            getResources().getString(R.string.network_disable), true).show();
                    if (showDisabledTip) {
                        showToast(getResources().getString(R.string.network_disable));
                        showDisabledTip = false;
                    }
                } else {
                    Logger.log(new Object[]{"RecommendPageFragment", "connect baidu.com success,but unable connect homed server"});//可以连接百度，但是无法连接Homed server
                    pageStateLayout.setStateInfo(R.drawable.image_service_exception, getResources().getString(R.string.service_exception),
                            true).show();
                }
                break;
        }

    }

    /**
     * Must run before any load method, because the load paths use pageStateLayout and
     * pullRefreshLayout without null checks.
     */
    private void bindViews(View view) {
        pageStateLayout = (PageStateLayout) view.findViewById(R.id.page_state);
        // Retrying from the error view fetches the type list if none is known, otherwise it runs
        // the same load as loadData, without re-reading tabViews.
        pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                if (typeChildren == null) {
                    loadTypeList();
                    return;
                }
                initView();
                showList();
                loadTopRecommend();
            }
        });

        pullRefreshLayout = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);
        listView = (HFreeListView) view.findViewById(R.id.listView);

        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Waits 300 ms before starting the reload. The new data arrives later through
                // loadTopRecommend's own callback, which also closes the pull header.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTopRecommend();
                    }
                }, 300);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // A pull is allowed only when PtrDefaultHandler reports that the list is scrolled
                // to its top.
                boolean canPtr = PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
                return canPtr;
            }
        });

    }

    int pageState = 1;

    /**
     * Requests ads for one list position and shows the slot only when the first entry has a
     * non-empty ad_url. Every other outcome, whether no connection, an unparsed body or an empty
     * list, falls through and hides all three views.
     */
    private void loadAd(final View adlinearly, final AdImageSwitcher adImageSwitcher, int index,
                        final ImageView img_angle) {
        ApiClient.getInstance().getAdList("3042", index + "", AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {

            @Override
            public void onResponse(boolean connected, AdListResp data) {

                if (!connected) {
                    Logger.log(new Object[]{"RecommendPageFragment", "request failed"});
                } else if (data == null) {
                    Logger.log(new Object[]{"RecommendPageFragment", "parse error"});
                } else if (data != null && data.list != null && data.list.size() > 0 && !TextUtils
                        .isEmpty(data.list.get(0).ad_url)) {
                    adlinearly.setVisibility(View.VISIBLE);
                    adImageSwitcher.setVisibility(View.VISIBLE);
                    img_angle.setVisibility(View.VISIBLE);
                    adImageSwitcher.setImageUrls(data.list, 1);
                    // Returning here keeps the hide statements below from undoing the display.
                    return;
                }
                adlinearly.setVisibility(View.GONE);
                adImageSwitcher.setVisibility(View.GONE);
                img_angle.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches recommendations for one category, with rowType sent as the second request parameter;
     * buildPage passes 10, 5 or 7 depending on the kind of section. Only the first list in the
     * response is used. A missing or empty list, or any error, leaves the section's current items
     * unchanged.
     */
    private void loadSectionData(final BaseSection section, final TypeListObject.TypeChildren
            children, final int rowType) {
        ApiClient.getInstance().getRecommendData("" + children.getId(), "" + rowType, new com.melsadex
                .join.homed.listener
                .api.ApiCallback<RecommendResponse>(RecommendResponse.class) {
            @Override
            public void onSuccess(RecommendResponse response) {
                if (null != response.getRecommendList() && response.getRecommendList().size() > 0) {
                    List<ProgramListObject.ProgramListItem> items = response.getListByIndex(0);
                    if (null != items && items.size() > 0) {
                        section.setItems(items);
                    }
                }
            }

            @Override
            public void onError(Throwable error, int statusCode, String message) {
            }
        });
    }

    /**
     * Each message moves the carousel forward one page with animation and queues the next one.
     * getCount is Integer.MAX_VALUE and positions wrap by modulo, so incrementing keeps cycling
     * through the posters; when no pager exists the tick only reschedules.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                if (pager != null) {
                    int i = pager.getCurrentItem() + 1;
                    pager.setCurrentItem(i, true);
                }
                sendEmptyMessageDelayed(0, autoScrollDelay);
            }
        }
    };


    /**
     * Click handling shared by every section that buildPage creates.
     */
    private RecommendListener recommendListener = new RecommendListener() {
        @Override
        public void onTypeClick(TypeListObject.TypeChildren children) {

            // The hot and today categories ask the main activity to switch to tab 1 or tab 2
            // instead of opening a page; if no titleBarListener has been set, the click does
            // nothing.
            if (children.getLabelPosition() == AppConfig.hotLabelPosition) {
                if (null != titleBarListener) {
                    titleBarListener.onTabRequested(1);
                }
            } else if (children.getLabelPosition() == AppConfig.todayLabelPosition) {
                if (null != titleBarListener) {
                    titleBarListener.onTabRequested(2);
                }
            } else {
                // Every other category opens ProgramActivity with type 2 and the category id as
                // the label.
                Intent intent = new Intent(getActivity(), ProgramActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("label", children.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onProgramClick(TypeListObject.TypeChildren children, final ProgramListObject.ProgramListItem
                item) {
            if (item == null) {
                return;
            }
            // Launches the item with action 13 and the section's category id as the label. If the
            // launcher reports a permission refusal, the user is asked to log in; other
            // unavailable codes are ignored.
            ProgramLauncher.builder(getContext(), item.getType(), item.getId())
                    .setActionParam(13L).setLabelParam("" + children.getId())
                    .setSeriesId(item.getSeries_id())
                    .setMusicItem(new MusicPlayObject.MusicPlayItem(item))
                    .setVendorCode(item.getTag())
                    .setListener(new ProgramLauncher.LaunchCallback() {
                        @Override
                        public void onUnavailable(int code, boolean permissionDenied) {
                            if (permissionDenied)
                                promptLogin();
                        }
                    })
                    .build()
                    .start();
        }
    };

    /**
     * Both tip flags start true and this class only ever clears them, so each network toast
     * appears at most once per fragment instance.
     */
    private boolean showDisconnectionTip = true;//网络连接不可用提示指是设备根本未连接网络
    private boolean showDisabledTip = true;//网络可用提示是指虽然设备已经连接网络,但是网络不可用

    /**
     * Endless carousel: getCount reports Integer.MAX_VALUE and each position maps back to a real
     * poster with position % size. With 3 posters, positions 9999, 10000 and 10001 show posters 0,
     * 1 and 2.
     */
    class PosterPagerAdapter extends LoopPagerAdapter implements View.OnClickListener {


        private List<RecommendData.RecommendInfo> items = new ArrayList<>();

        /**
         * Uses the given list directly; the clear only empties the placeholder list made by the
         * field initializer.
         */
        public PosterPagerAdapter(List<RecommendData.RecommendInfo> infos) {
            items.clear();
            items = infos;
        }

        @Override
        public int getRealCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout
                    .list_item_viewpager, container,
                    false);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            TextView name = (TextView) view.findViewById(R.id.name);
            ImageView subjectFlag = (ImageView) view.findViewById(R.id.subject_flag);
            View playbackCorner = view.findViewById(R.id.playback_corner);
            View vipText = view.findViewById(R.id.vip_text);
            // With no posters the page shows a loading label and gets no tag and no click
            // listener.
            if (items != null && items.size() > 0) {
                RecommendData.RecommendInfo item = items.get(position % (items != null ? items
                        .size() :
                        1));
                // Id "0" marks entries built locally, namely the live-event poster and the
                // promoted ads. Their tag holds the image URL, so they skip the poster list and
                // the purchase badges.
                if (item.getId().equals("0")) {
                    if (item.getTag() != null && !TextUtils.isEmpty(item.getTag().toString())) {
                        ImageLoader.loadImage(getActivity(), item.getTag().toString(), img);
                    }
                } else {
                    // The poster URL is chosen in this order: the configured size if present, then
                    // 500x280 if present, then the default URL. Type 1 uses the realtime URLs and
                    // loader, and every other type uses the normal ones.
                    if (item.getType() == 1) {//动态海报
                        ImageLoader.loadRealtimeImage(getContext(), item.getPoster_list()
                                .containsRealTimePostUrlBySize(AppConfig.posterSize) ?
                                item.getPoster_list().getRealtimePostUrlBySize(AppConfig.posterSize) : item
                                .getPoster_list().containsRealTimePostUrlBySize(AppConfig.posterSize) ? item
                                .getPoster_list().getRealtimePostUrl() : item.getPoster_list()
                                .containsRealTimePostUrlBySize("500x280") ? item.getPoster_list
                                ().getRealtimePostUrlBySize("500x280") : item.getPoster_list()
                                .getRealtimePostUrl(), img);
                    } else {
                        ImageLoader.loadImage(getContext(), (item.getPoster_list()
                                .containsPostUrlBySize(AppConfig.posterSize) ?
                                item.getPoster_list().getPostUrlBySize(AppConfig.posterSize) : item
                                .getPoster_list().containsPostUrlBySize(AppConfig.posterSize) ? item
                                .getPoster_list().getPostUrl() : item.getPoster_list()
                                .containsPostUrlBySize("500x280") ? item.getPoster_list()
                                .getPostUrlBySize("500x280") : item.getPoster_list().getPostUrl()), img);
                    }
                    // An unpurchased item shows the VIP label; a purchased one hides it.
                    if (item.getIs_purchased() == 0) {//未购买
                        vipText.setVisibility(View.VISIBLE);
                    } else {//已购买
                        vipText.setVisibility(View.GONE);
                        if (item.getType() == 4 || item.isAddLookbackCorner()) {
                            playbackCorner.setVisibility(View.VISIBLE);
                        } else {
                            playbackCorner.setVisibility(View.GONE);
                        }
                    }

                }

                if (item.getType() == 21) {//专题显示标记
                    subjectFlag.setVisibility(View.VISIBLE);
                } else {
                    subjectFlag.setVisibility(View.GONE);
                }

                // This check runs for every poster after the branch above, so it is what finally
                // sets the playback corner, including for entries with id "0".
                if (item.getType() == 4 || item.isAddLookbackCorner()) {
                    playbackCorner.setVisibility(View.VISIBLE);
                } else {
                    playbackCorner.setVisibility(View.GONE);
                }
                name.setText(item.getName());
                view.setTag(item);
                view.setOnClickListener(this);
            } else {
                name.setText("正在加载");
            }

            container.addView(view, 0);
            // isViewFromObject compares identity, so the inflated view itself is the page key
            // handed back to the pager.
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Dispatches on the entry. Promoted ads open their link by link_type and source, and do
         * nothing when source is empty. The live-event entry starts its live page. Any other entry
         * goes through ProgramLauncher, with the first top label's id as the label, or an empty
         * string when there is none.
         */
        @Override
        public void onClick(View v) {

            RecommendData.RecommendInfo recommendInfo = (RecommendData.RecommendInfo) v.getTag();

            if (recommendInfo.getId().equals("0") && recommendInfo.getName().equals("推广")) {
                int type = recommendInfo.getLink_type();
                if (!TextUtils.isEmpty(recommendInfo.getSource())) {
                    LinkHandler.open(getActivity(), type, recommendInfo.getSource());
                }
                return;
            } else if (recommendInfo.getId().equals("0") && TextUtils.equals(recommendInfo.getName
                    (), "2018 Contoso年会现场直播")) {
                // the live activity lives in an optional module, so it is reached by reflection
                try {
                    Class cls = Class.forName(
                            "cn.melsadex.business.common.annualmeeting.AnnualMeetingLiveActivity");
                    java.lang.reflect.Method method = cls.getMethod("startActivity", Context
                            .class, String.class);
                    // Passing null as the receiver means startActivity must be static; otherwise
                    // invoke throws and the catch below handles it.
                    method.invoke(null, getContext(), "4200851353");
                } catch (Exception e) {
                    // Missing class, missing method and failures inside the call all end here, so
                    // the click only logs.
                    e.printStackTrace();
                    Logger.log(new Object[]{"error", e.toString()});
                }
                return;
            }
            String label_id = "";
            if (recommendInfo.getLabel_list() != null && recommendInfo.getLabel_list().size() > 0
                    && recommendInfo.getLabel_list().get(0).getToplabel() != null) {
                label_id = recommendInfo.getLabel_list().get(0).getToplabel().getId();
            }
            ProgramLauncher.builder(getContext(), recommendInfo.getType(), recommendInfo.getId())
                    .setActionParam(13L)
                    .setLabelParam(label_id)
                    .setSeriesId(recommendInfo.getSeries_id())
                    .setMusicItem(new MusicPlayObject.MusicPlayItem(recommendInfo))
                    .setAnchorId(recommendInfo.creater_id).setRoomStatus(recommendInfo.status).setVendorCode(recommendInfo.getTag())
                    .setListener(new ProgramLauncher.LaunchCallback() {
                        @Override
                        public void onUnavailable(int code, boolean permissionDenied) {
                            if (permissionDenied)
                                promptLogin();
                        }
                    })
                    .build()
                    .start();
        }
    }


    /**
     * Rebuilds the whole list from scratch: a fresh MergeAdapter, the carousel header when infos
     * is non-empty, one section plus its ad slot per displayable child, and then the footer. Does
     * nothing while typeChildren is unknown. Sections are attached empty and filled later by their
     * own loadSectionData replies.
     */
    private void buildPage(List<RecommendData.RecommendInfo> infos) {
        if (typeChildren == null) return;
        adapter = new MergeAdapter();
        if (null != infos && infos.size() > 0) {
            View vw = LayoutInflater.from(MobileApplication.instance).inflate(R.layout
                    .home_viewpager_with_circle_indicator, listView, false);
            pager = (ViewPager) vw.findViewById(R.id.pager);
            pager.setAdapter(new PosterPagerAdapter(infos));
            // With 3 posters, 10000 % 3 = 1, so the pager starts at 9999, which maps to poster 0
            // and leaves thousands of pages to swipe back through.
            pager.setCurrentItem(10000 - (10000 % ((null != infos ? infos.size() : 1))));//从第一张开始，并留出向前滑动的余地
            CirclePageIndicator indicator = (CirclePageIndicator) vw.findViewById(R.id.indicator);
            indicator.setViewPager(pager);
            indicator.setOnPageChangeListener(pageChangeListener);
            adapter.addView(vw);
            adapter.notifyDataSetChanged();
            pullRefreshLayout.setViewPager(pager);
        }

        int recSize = typeChildren.getChildren() != null ? typeChildren.getChildren().size() : 0;
        for (int i = 0; i < recSize; i++) {
            TypeListObject.TypeChildren children = typeChildren.getChildren().get(i);
            if (children.getLabelPosition() == AppConfig.adLabelPosition || children.getLabelPosition()
                    == AppConfig.hotRecommendLabelPosition || children.getLabelPosition() == AppConfig.brandLabelPosition) { //这些位置不显示分区
            } else {
                BaseSection section = null;
                // Program-list and lookback categories get a ProgramSection of up to 9 items,
                // loaded with row type 10.
                if (children.getLabelPosition() == AppConfig.programListLabelPosition || children.getLabelPosition() ==
                        AppConfig.lookbackLabelPosition) {
                    section = new ProgramSection(getActivity(), listView, children, null);
                    section.setMaxItems(9);
                    ((ProgramSection) section).setListener(recommendListener);
                    section.attachTo(adapter);
                    loadSectionData(section, children, 10);
                } else if (children.getLabelPosition() == AppConfig.hotLabelPosition) {
                    // The hot category gets up to 4 items with row type 5 and is kept in
                    // adaptiveSection for refreshHandler. Its timer is cleared and requeued here
                    // so that a rebuild leaves one pending refresh from this path.
                    section = new AdaptiveSection(getActivity(), listView, children, null);
                    section.setMaxItems(4);
                    ((AdaptiveSection) section).setListener(recommendListener);
                    section.attachTo(adapter);
                    loadSectionData(section, children, 5);
                    adaptiveSection = (AdaptiveSection) section;
                    refreshHandler.removeMessages(0);
                    refreshHandler.sendEmptyMessageDelayed(0, refreshDelay);
                } else {
                    // All other categories get an adaptive section of up to 6 items, loaded with
                    // row type 7.
                    section = new AdaptiveSection(getActivity(), listView, children, null);
                    section.setMaxItems(6);
                    ((AdaptiveSection) section).setListener(recommendListener);
                    section.attachTo(adapter);
                    loadSectionData(section, children, 7);

                }
                // Adds the ad slot after every displayed section, keyed by that category's id.
                addAdView(adapter, listView, children.getId());
            }

        }
        adapter.addView(createFooterView(listView));

        // Replaces any previous adapter, which discards the old pager header and sections.
        listView.setAdapter(adapter);

    }

    /**
     * Appends carousel ads after the recommended posters and then builds the page. Each ad becomes
     * a local entry with id "0" and the same name that onClick checks, with its image URL in tag
     * and its target in source. The page is built whatever the reply, so with no connection or an
     * empty ad list only the recommendations appear.
     */
    private void loadAdsThenPage(final List<RecommendData.RecommendInfo> result) {
        ApiClient.getInstance().getAdList("3041", null, AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {

            @Override
            public void onResponse(boolean connected, AdListResp data) {
                if (data != null && data.list != null && data.list.size() > 0) {
                    for (int i = 0; i < data.list.size(); i++) {
                        RecommendData.RecommendInfo info = new RecommendData.RecommendInfo();
                        info.setId("0");
                        info.setName("推广");
                        info.setTag(!TextUtils.isEmpty(data.list.get(i).ad_url) ? data.list.get
                                (i).ad_url : "");
                        info.setSource(!TextUtils.isEmpty(data.list.get(i).url) ? data.list.get
                                (i).url : "");
                        info.setLink_type(data.list.get(i).link_type);
                        System.out.println("big imageurl:" + data.list.get(i).ad_url);
                        if (result != null) {
                            result.add(info);
                        }
                    }
                }

                // Hides the spinner before the list is rebuilt.
                initListener();
                buildPage(result);
            }
        });
    }

    /**
     * Shows the spinner and force-refreshes the category list. A ret other than "0" or an empty
     * list shows the server error state, and a null body shows the network error state. On success
     * the first top-level type is cached in MobileApplication and becomes typeChildren, and
     * loading continues through loadData.
     */
    private void loadTypeList() {
        initView();

        ApiClient.getInstance().getTypeList("0", JSONApiHelper.CallbackType.ForceUpdate, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String strRes) {
                // Drops the reply if the fragment has been detached, before any view or resource
                // is touched.
                if (getActivity() == null) return;
                if (strRes != null) {
                    Gson gson = new GsonBuilder().create();
                    TypeListObject typeListObject = gson.fromJson(strRes,
                            TypeListObject.class);

                    if (typeListObject != null && !typeListObject.getRet().equals("0")) {
                        initListener();
                        showErrorState(0);
                        return;
                    }
                    if (typeListObject != null && typeListObject.getType_list() != null && typeListObject
                            .getType_list().size() > 0) {

                        TypeListObject.TypeChildren typeChildren_1 = typeListObject.getType_list()
                                .get(0);
                        MobileApplication.setTabViews(typeChildren_1);
                        typeChildren = typeChildren_1;
                        initListener();
                        loadData();// 分类列表获取成功开始加载推荐页数据
                        showList();
                    } else {
                        initListener();
                        showErrorState(0);
                    }

                } else {
                    initListener();
                    showErrorState(2);
                }
            }
        });
    }


    /**
     * Fetches the top recommendations, with "5" as the second request parameter. It is used by the
     * first load, the error-view retry and pull-to-refresh. Any reply that arrives while the
     * fragment is attached closes the pull header, whether it succeeded or not.
     */
    private void loadTopRecommend() {
        ApiClient.getInstance().getTopRecommend(null, "5", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String strRes) {
                if (getActivity() == null) return;
                pullRefreshLayout.refreshComplete();
                if (strRes != null) {
                    checkNetworkTip();
                    Gson gson = new GsonBuilder().create();
                    RecommendTopData topData = gson.fromJson(strRes, RecommendTopData.class);
                    // A body that cannot be parsed or carries a non-zero ret counts as bad server
                    // data, not a network failure.
                    if (topData == null || topData.getRet() != 0) { //服务返回异常数据
                        showErrorState(0);
                        return;
                    }
                    List<RecommendData.RecommendInfo> infos = topData.getRecommendInfoList();

                    // A null list becomes an empty one so the live-event entry and the ads can
                    // still be added; if it stays empty, buildPage leaves out the carousel.
                    if (null == infos) {
                        infos = new ArrayList<>();
                    }
                    // The live-event entry goes first only for logged-in users when the switch
                    // equals 1; its id "0" sends both its image and its click down the local-entry
                    // paths.
                    if (SessionUtils.isLoggedIn() && AppConfig.annualMeetingSwitch == 1) {
                        RecommendData.RecommendInfo info = new RecommendData.RecommendInfo();
                        info.setId("0");
                        info.setName("2018 Contoso年会现场直播");
                        info.setTag(AppConfig.resolveHost("http://203.0.113.10/android/annual/poster.jpg"));
                        infos.add(0, info);
                    }
                    loadAdsThenPage(infos);
                } else {
                    showErrorState(2);
                    return;
                }
            }
        });
    }

    private void showList() {
        pullRefreshLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Runs after a successful reply and toasts only when NetworkUtils still reports state 0. It
     * shares showDisconnectionTip with showErrorState, so the disconnection toast appears at most
     * once across both.
     */
    private void checkNetworkTip() {
        if (NetworkUtils.getNetworkState(getActivity()) == 0 && showDisconnectionTip) {
            showToast(getResources().getString(R.string.network_disconnection));
            showDisconnectionTip = false;
        }

    }

    /**
     * Inflates without a parent and binds the views; every later method relies on bindViews having
     * run here.
     */
    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_recommend_page, null);
        bindViews(view);
        return view;
    }

    public void setTitleBarListener(MainActivity.TitleBarListener listener) {
        this.titleBarListener = listener;
    }

    /**
     * Uses the type list cached in MobileApplication, and with none cached shows the network error
     * state instead of fetching; fetching is left to loadTypeList.
     */
    @Override
    public void loadData() {
        typeChildren = MobileApplication.instance.tabViews;
        if (typeChildren != null) {
            initView();
            showList();
            loadTopRecommend();
        } else {
            showErrorState(2);
        }

    }


    @Override
    protected void initView() {
        // Spinner on; initListener and initData below are the matching spinner-off calls used once
        // replies arrive.
        pageStateLayout.showLoading();
    }

    /**
     * Only hides the spinner; the load callbacks call it after a reply, before showing data or an
     * error.
     */
    @Override
    protected void initListener() {
        pageStateLayout.hideLoading();
    }

    @Override
    protected void initData() {
        pageStateLayout.hideLoading();
    }

    /**
     * Stops the carousel while hidden and waits a full delay after being shown again; the
     * hot-section refresh timer keeps running either way.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (scrollHandler != null) {
                scrollHandler.removeMessages(0);
            }
        } else {
            if (scrollHandler != null) {
                scrollHandler.removeMessages(0);
                scrollHandler.sendEmptyMessageDelayed(0, autoScrollDelay);
            }
        }
        super.onHiddenChanged(hidden);

    }

    /**
     * Stops both timers so that no reload or page advance runs while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
        }
        if (scrollHandler != null) {
            scrollHandler.removeMessages(0);
        }
    }

    /**
     * Fetches the type list only when none is cached, then queues both timers again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.log(new Object[]{"RecommendPageFragment", "onResume"});
        if (MobileApplication.instance.tabViews == null) {
            loadTypeList();
        }
        if (scrollHandler != null) {
            scrollHandler.sendEmptyMessageDelayed(0, autoScrollDelay);
        }
        if (refreshHandler != null) {
            refreshHandler.sendEmptyMessageDelayed(0, refreshDelay);
        }

    }

    /**
     * Hot-category section from the latest buildPage, or null until one has been built;
     * refreshHandler reloads only this section.
     */
    AdaptiveSection adaptiveSection;
}
