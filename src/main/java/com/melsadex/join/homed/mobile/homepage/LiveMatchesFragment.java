/*
 * Builds a home-page tab for a live-match channel. It shows a banner, sub-type entries and one
 * program section per sub-type in a single RecyclerView, using vlayout delegate adapters. Loading
 * runs as a chain of callbacks: loadPageData starts at the first missing prerequisite (tourist
 * login, root type list or style config), and each stage continues into the next. loadChannel then
 * fetches banner programs, appends ads and calls renderPage. renderPage reads page and module
 * styles from StyleConfigManager to choose which delegates to stack, and each section fills itself
 * with its own asynchronous program request. Pull-to-refresh restarts from loadChannel once
 * dataLoaded is set.
 */
package com.melsadex.join.homed.mobile.homepage;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import cn.melsadex.android.log.Logger;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.TouristLogin;
import com.melsadex.join.homed.TouristLoginManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.ActivityNavigator;
import com.melsadex.join.homed.helper.ApiClient;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.listener.api.ApiException;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.navigation.ChannelNavigator;
import com.melsadex.join.homed.mobile.navigation.AdLauncher;
import com.melsadex.join.homed.mobile.navigation.ProgramPlayLauncher;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.homepage.adapter.BannerDelegate;
import com.melsadex.join.homed.mobile.homepage.adapter.type.FolderTypeDelegate;
import com.melsadex.join.homed.mobile.homepage.adapter.type.IconTypeDelegate;
import com.melsadex.join.homed.mobile.homepage.adapter.type.TextTypeDelegate;
import com.melsadex.join.homed.mobile.homepage.adapter.MoreButtonDelegate;
import com.melsadex.join.homed.mobile.homepage.adapter.ListProgramDelegate;
import com.melsadex.join.homed.mobile.homepage.adapter.ChildTypeDelegate;
import com.melsadex.join.homed.mobile.homepage.adapter.ProgramSection;
import com.melsadex.join.homed.mobile.homepage.adapter.RecycledPoolFactory;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.mobile.homepage.listener.ChildTypeClickListener;
import com.melsadex.join.homed.mobile.homepage.listener.MoreClickListener;
import com.melsadex.join.homed.mobile.homepage.adapter.ProgramCarouselDelegate;
import com.melsadex.join.homed.mobile.homepage.adapter.ProgramGridDelegate;
import com.melsadex.join.homed.mobile.homepage.adapter.FooterDelegate;
import com.melsadex.join.homed.mobile.homepage.adapter.ProgramRowDelegate;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.ToolsBarView;
import com.melsadex.join.homed.network.NetworkUtils;
import com.melsadex.join.homed.style.StyleConfigManager;
import com.melsadex.join.homed.style.data.HomePageModelStyleBean;
import com.melsadex.join.homed.style.data.HomePageStyleBean;
import com.melsadex.join.homed.style.data.StyleConfigResp;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LiveMatchesFragment extends AbsBaseFragment {

    /**
     * The live-match channel found by loadChannel. It is null until then, and both the click
     * listeners and renderPage read it, so they depend on loadChannel having succeeded first.
     */
    private TypeListObject.TypeChildren typeChildren;
    /**
     * Copy of typeChildren's id, set in loadChannel and used as the type key by loadPrograms and
     * loadAdsAndRender.
     */
    private int typeId;
    /**
     * Replaced on every renderPage call. It is created before the section loop because grid
     * layouts receive it through LayoutHelpers.gridLayout.
     */
    DelegateAdapter delegateAdapter;
    /**
     * Gates pull-to-refresh in checkCanDoRefresh. loadChannel sets it true when it finds a
     * channel, and showErrorMessage and showNoChannel clear it.
     */
    boolean dataLoaded = false;

    @BindView(R.id.ptrHTFrameLayout)
    PtrHTFrameLayout mPtrHTFrameLayout;
    @BindView(R.id.multiStatusFrameLayout)
    MultiStatusFrameLayout mStatusFrameLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tools_bar)
    ToolsBarView mToolsBarView;

    /**
     * Handles taps on the sub-type entries built by buildTypeAdapter.
     */
    ItemClickListener<TypeItem> typeClickListener = new ItemClickListener<TypeItem>() {
        @Override
        public void onItemClick(View view, int position, TypeItem data, String from) {
            if (data == null) return;
            // Ids of zero or below are ignored, which covers the -1 placeholder that the Folder
            // style inserts.
            if (data.id <= 0)
                return;
            // The entry named 歌单 opens an activity by class name instead of a channel page.
            if (data.name.equals("歌单")) {
                ActivityNavigator.startByName(getActivity(),"com.melsadex.mobile.music.ui.SongListActivity");

                return;
            }
            // An entry whose id equals the page's own channel, such as the "更多" item of the Text
            // style, opens the channel with 0 as the second id. Any other entry opens the channel
            // with that sub-type's id.
            if (data.id == typeChildren.getId())
                ChannelNavigator.open(getContext(), typeChildren.getId(), 0);
            else
                ChannelNavigator.open(getContext(), typeChildren.getId(), data.id);

        }
    };


    /**
     * Handles taps on program items from the banner and from every program section.
     */
    ItemClickListener<ProgramListObject.ProgramListItem> programClickListener = new ItemClickListener<ProgramListObject.ProgramListItem>() {
        @Override
        public void onItemClick(View view, int position, ProgramListObject.ProgramListItem data, String from) {
            if(data == null) return;

            // Ad entries are recognised by the id "0" together with the name "推广", which is what
            // loadAdsAndRender gives them. Their link type and source url go to AdLauncher, and an
            // ad with an empty source does nothing.
            if(TextUtils.equals(data.getId(),"0") && TextUtils.equals(data.getName(),"推广")){ //广告
                int link_type = data.getLink_type();
                if(!TextUtils.isEmpty(data.getSource()))
                    AdLauncher.launch(getActivity(),link_type,data.getSource());
                return;
            }

            // Regular programs go through ProgramPlayLauncher with from-type 13. The series,
            // creator and status come from the item, and a music item is built from it.
            ProgramPlayLauncher.with(getContext(), data.getType(), data.getId())
                    .setFromType((long)13)
                    .setSeriesId(data.getSeries_id())
                    .setFrom(from)
                    .setCreatorId("" + data.creater_id)
                    .setStatus(data.status)
                    .setMusicItem(new MusicPlayObject.MusicPlayItem(data))
                    .setPlayStartListener(new ProgramPlayLauncher.PlayStartListener() {
                        @Override
                        public void onPlayResult(int id, boolean success) {
                            // Play state is refreshed only when the launcher reports that the
                            // start succeeded.
                            if(success) {
                                refreshPlayState();
                            }
                        }
                    })
                    .prepare()
                    .start();
        }
    };

    /**
     * Handles taps on section titles and more buttons with the same rule as typeClickListener: the
     * page's own channel id passes 0, and any other child passes its own id.
     */
    ChildTypeClickListener childTypeClickListener = new ChildTypeClickListener() {
        @Override
        public void onChildTypeClick(TypeListObject.TypeChildren data) {
            if(data == null) return;
            if(data.getId() == typeChildren.getId())
                ChannelNavigator.open(getContext(),typeChildren.getId(),0);
            else
                ChannelNavigator.open(getContext(),typeChildren.getId(),data.getId());
        }
    };

    /**
     * 联网时error返回的view
     */
    private void showErrorState(int errno,final int position) {
        requesting = false;
        // Picks the status view from the failure code. Every retry button reruns loadPrograms with
        // the same position, which is the banner count chosen in loadChannel.
        switch (errno){

            // Codes -10000 to -10002 are grouped together. They are then split on
            // NetworkUtils.getNetworkType returning 0, to show either the not-connected or the
            // network-disabled image and text.
            case -10000:
            case -10001:
            case -10002:
                if(NetworkUtils.getNetworkType(getActivity()) == 0)
                    mStatusFrameLayout.showError(R.drawable.image_network_not_connection, "",
                            getResources().getString(R.string.network_disconnection),
                            "点击重试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadPrograms(position);
                                }
                            });
                else
                    mStatusFrameLayout.showError(R.drawable.image_network_disable, "",
                            getResources().getString(R.string.network_disable),
                            "点击重试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadPrograms(position);
                                }
                            });
                break;
            // Codes 2 and 3 show an empty view without a retry, with the code in brackets.
            // renderPage uses 3 through showNoDataState as well.
            case 2:
            case 3:
                mStatusFrameLayout.showEmpty(R.drawable.image_no_data, "", "暂无数据【" + errno + "】");
                break;
            // loadPrograms maps every ApiException to 0, so this branch covers those failures.
            case 0:
                mStatusFrameLayout.showError(R.drawable.image_server_return_false, "",
                        getResources().getString(R.string.server_retrun_false),
                        "点击重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPrograms(position);
                            }
                        });
                break;
            // Any other code shows a service-exception error with the code appended in brackets.
            default:
                mStatusFrameLayout.showError(R.drawable.image_service_exception, "",
                        getResources().getString(R.string.service_exception) + "【" + errno + "】",
                        "点击重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPrograms(position);
                            }
                        });
                break;
        }
    }

    /**
     * 加载节目组
     * @param carousel  轮播
     * @param gridSection 节目组
     */
    private void loadProgramSection(int typeId, final int pageIndex, final int pageSize, final ProgramCarouselDelegate carousel, final ProgramRowDelegate gridSection) {
        // renderPage calls this with the module's item count as pageIndex and its top count as
        // pageSize. One request asks for both, and the result is split. Example: pageIndex 4 and
        // pageSize 2 request 6 items; if 6 come back, the carousel gets items 0 and 1 and the row
        // gets items 2 to 5.
        ApiClient.getInstance().getProgramList("" + typeId, 1, pageIndex + pageSize, null, null
                , new ApiCallback<ProgramListObject>(ProgramListObject.class) {
                    @Override
                    public void onSuccess(ProgramListObject response) {
                        Logger.debug("GET DATA SUCCESS");
                        List<ProgramListObject.ProgramListItem> list = response.getList();
                        // An empty or missing list hides the row, and the carousel keeps its
                        // initial empty list.
                        if (list == null || list.size() == 0) {
                            if (gridSection != null)
                                gridSection.hide();
                            return;
                        }
                        Logger.debug("getProgramList totalList:" + list.size());
                        if (pageSize > 0) {
                            // When the list fits within pageSize, every item goes to the carousel
                            // and the row gets no data. Example: 2 returned with pageSize 2 both
                            // go to the carousel.
                            if (pageSize >= list.size()) {
                                if (carousel != null)
                                    carousel.setData(list);
                            } else {
                                if (carousel != null)
                                    carousel.setData(list.subList(0, pageSize));
                                if (gridSection != null)
                                    gridSection.setData(list.subList(pageSize, list.size()));
                            }
                        } else {
                            // With pageSize 0 no carousel split is made, and the row takes the
                            // whole list.
                            if (gridSection != null)
                                gridSection.setData(list);
                        }
                        // Both delegates are notified after their data is set, whichever branch
                        // ran.
                        if (carousel != null)
                            carousel.notifyDataSetChanged();
                        if (gridSection != null)
                            gridSection.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable t, int errno, String strMsg) {
                        // On failure only the row is hidden.
                        if (gridSection != null)
                            gridSection.hide();
                    }
                });
    }

    /**
     * Fills a List or Grid section. The request asks for pageSize times pageCount items so the
     * section holds every page it can expand to; for example, pageSize 6 and pageCount 2 ask for
     * 12.
     */
    private void loadProgramList(int typeId, int pageSize, int pageCount, final ProgramSection<ProgramListObject.ProgramListItem> section, final MoreButtonDelegate moreButton) {
        ApiClient.getInstance().getProgramList("" + typeId, 1, pageSize * pageCount, null, null
                , new ApiCallback<ProgramListObject>(ProgramListObject.class) {
                    @Override
                    public void onSuccess(ProgramListObject response) {
                        Logger.debug("GET DATA SUCCESS");
                        List<ProgramListObject.ProgramListItem> list = response.getList();
                        // With no items, both the section and its more button are hidden, so no
                        // empty block or dangling button remains.
                        if(list == null || list.size() == 0) {
                            if(section != null)
                                section.hide();
                            if(moreButton != null)
                                moreButton.hide();
                            return;
                        }
                        Logger.debug("getProgramList totalList:" + list.size());
                        // The whole list is given to the section, which was built with its page
                        // size and page count.
                        if(section != null) section.setData(list);
                        if(section != null) section.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable t, int errno, String strMsg) {
                        // A failure hides the section and its more button, the same way as an
                        // empty result.
                        if(section != null) section.hide();
                        if(moreButton != null) moreButton.hide();
                    }
                });
    }

    /**
     * Chooses the sub-type adapter from the page style's type style. "Icon" and "Folder" are
     * matched ignoring case, and anything else, including null, falls through to the Text style.
     * Every branch returns a new adapter.
     */
    private DelegateAdapter.Adapter buildTypeAdapter(HomePageStyleBean style, List<TypeListObject.TypeChildren> types) {
        int total = types.size();
        if("Icon".equalsIgnoreCase(style.getTypeStyle())) {
            List<TypeItem> data = new ArrayList<>();
            for(int i = 0; i < total; i++) {
                TypeListObject.TypeChildren child = types.get(i);
                // Every icon entry gets the same ic_type_movie drawable.
                data.add(new TypeItem(child.getId(), child.getName(), child.getLabelPosition(), R.drawable.ic_type_movie));
            }
            IconTypeDelegate adapter = new IconTypeDelegate(getContext(), LayoutHelpers.defaultLayout(), data);
            adapter.setOnItemClickListener(typeClickListener);
            return adapter;
        } else if("Folder".equalsIgnoreCase(style.getTypeStyle())) {
            List<TypeItem> data = new ArrayList<>();
            for(int i = 0; i < total; i++) {
                TypeListObject.TypeChildren child = types.get(i);
                // With more than four children, a placeholder with id -1 named "扩展图标" is inserted
                // before the fourth child. Example: 6 children give 7 items with the placeholder
                // at index 3, while 4 or fewer children get no placeholder. typeClickListener
                // drops taps on it.
                if(!((total > 4) && (i == 3)))
                    data.add(new TypeItem(child.getId(), child.getName(), child.getLabelPosition()));
                else {
                    data.add(new TypeItem(-1, "扩展图标", -1));
                    data.add(new TypeItem(child.getId(), child.getName(), child.getLabelPosition()));
                }
            }
            FolderTypeDelegate adapter = new FolderTypeDelegate(LayoutHelpers.typeLayout(), data);
            adapter.setOnItemClickListener(typeClickListener);
            return adapter;
        } else {
            List<TypeItem> data = new ArrayList<>();
            // More than eight children are cut to the first seven plus a "更多" item that carries
            // the page's own channel id, so at most eight entries show. Example: 10 children give
            // 7 entries plus "更多", and tapping it opens the channel with 0 as the second id.
            if(total > 8) {
                for(int i = 0; i < (8 - 1); i++) {
                    TypeListObject.TypeChildren child = types.get(i);
                    data.add(new TypeItem(child.getId(), child.getName(), child.getLabelPosition()));
                }
                data.add(new TypeItem(typeChildren.getId(), "更多", typeChildren.getLabelPosition()));
            } else {
                for(int i = 0; i < total; i++) {
                    TypeListObject.TypeChildren child = types.get(i);
                    data.add(new TypeItem(child.getId(), child.getName(), child.getLabelPosition()));
                }
            }
            TextTypeDelegate adapter = new TextTypeDelegate(LayoutHelpers.typeLayout(), data);
            adapter.setOnItemClickListener(typeClickListener);
            return adapter;
        }
    }

    /**
     * Error view for the type-list stage. It also clears dataLoaded, which disables
     * pull-to-refresh, and its retry restarts from loadTypeList.
     */
    private void showErrorMessage(int imageId, String message) {
        dataLoaded = false;
        mStatusFrameLayout.showError(imageId, "", message, "点击重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTypeList();
            }
        });
    }

    /**
     * Requests ads with the fixed id "3044" and the channel's typeId, turns each ad into a
     * placeholder program item appended to the given list, and then renders the page. The cached
     * flag is not used.
     */
    private void loadAdsAndRender(final List<ProgramListObject.ProgramListItem> list) {
        ApiClient.getInstance().getAdList("3044","" + typeId, AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {
            @Override
            public void onResponse(boolean cached, AdListResp result) {
                // A null or empty ad result still falls through to renderPage, so the page renders
                // without ads.
                if (result != null && result.list != null && result.list.size() > 0) {
                    for (int i = 0; i < result.list.size(); i++) {
                        // Each ad becomes a program item with id "0" and name "推广", the pair that
                        // programClickListener checks. The tag holds the ad url and the source
                        // holds the link url, both empty strings when missing, and the item is
                        // marked purchased.
                        ProgramListObject.ProgramListItem item = new ProgramListObject.ProgramListItem();
                        item.setId("0");  //id
                        item.setName("推广");  //名称
                        item.setIs_purchased(1);
                        item.setTag(!TextUtils.isEmpty(result.list.get(i).ad_url)?result.list.get(i).ad_url:"");
                        item.setSource(!TextUtils.isEmpty(result.list.get(i).url)?result.list.get(i).url:"");
                        item.setLink_type(result.list.get(i).link_type);
                        // Ads are appended in place after the fetched programs, so they follow
                        // those programs in the banner built from this list.
                        if(list != null)
                           list.add(item);
                    }
                }
                renderPage(list);
            }

        });

    }

    private void showNoDataState(int code) {
        mStatusFrameLayout.showEmpty(R.drawable.image_no_data, "", "暂无数据【" + code + "】");
    }

    /**
     * Rebuilds the whole list from scratch, with a new layout manager and a new DelegateAdapter
     * each time. The shared pool from RecycledPoolFactory is also handed to every
     * ProgramRowDelegate. Delegates go into to_load in display order: banner, sub-type entries,
     * then title, content and more button for each child, and finally a footer.
     */
    private void renderPage(List<ProgramListObject.ProgramListItem> list) {
        // The content view is shown and any pull-to-refresh is ended first, so both happen even
        // when the style lookup below fails.
        finishRefresh();
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool viewPool = RecycledPoolFactory.getPool();
        recyclerView.setRecycledViewPool(viewPool);
        List<DelegateAdapter.Adapter> to_load = new LinkedList<>();
        HomePageStyleBean style = StyleConfigManager.getInstance().getPageStyle(typeChildren.getName(), typeChildren.getLabelPosition());
        // Without a page style nothing is built and the no-data view with code 3 appears. The
        // previous adapter stays on the RecyclerView.
        if (style == null) {
            showNoDataState(3);
            return;
        }
        delegateAdapter = new DelegateAdapter(layoutManager,true);

        // The banner appears only when the style enables it and the list has items. The list is
        // null when loadChannel skipped the banner request.
        if (style.isShowBanner() && (list != null) && (list.size() > 0)) {
            BannerDelegate sec = new BannerDelegate(getContext(), LayoutHelpers.defaultLayout(), list, "TOP".equalsIgnoreCase(style.getBannerPosition()));
            sec.setOnItemClickListener(programClickListener);
            to_load.add(sec);
        }
        // Children whose names StyleConfigManager marks hidden are dropped first, so the style
        // lookups and counts below use positions in the filtered list.
        if (typeChildren.getChildren() != null) {
            List<TypeListObject.TypeChildren> children = new ArrayList<>();
            for (TypeListObject.TypeChildren ch: typeChildren.getChildren())
                if (!StyleConfigManager.getInstance().isHidden(ch.getName()))
                    children.add(ch);
            int total = children.size();

            if (style.isShowType() && total > 0) {
                DelegateAdapter.Adapter adapter = buildTypeAdapter(style, children);
                if (adapter != null) {
                    to_load.add(adapter);
                }
            }
            int entry_count = 0;
            for (int i = 0; i < total; i++) {
                TypeListObject.TypeChildren child = children.get(i);
                // The module style is looked up by page name, label position, child name and the
                // child's index i in the filtered list. A child with no module style gets no
                // delegates and is not counted.
                HomePageModelStyleBean progStyle = StyleConfigManager.getInstance().getModelStyle(typeChildren.getName(), typeChildren.getLabelPosition()
                        , child.getName(), i);
                if (progStyle != null) {
                    if (progStyle.isShowTitle()) {
                        ChildTypeDelegate delegate = new ChildTypeDelegate(LayoutHelpers.defaultLayout()
                                , child, child.getName(), progStyle.getTitleStyle()
                                ,"V1".equalsIgnoreCase(StyleConfigManager.getInstance().getVersion())? 1 : 2);
                        delegate.setOnChildTypeClickListener(childTypeClickListener);
                        to_load.add(delegate);
                    }
                    MoreButtonDelegate more = null;
                    // Horizontal modules get an optional carousel plus a ProgramRowDelegate, and
                    // loadProgramSection fills both from one request.
                    if(progStyle.isHorizontal()) {
                        ProgramCarouselDelegate carouselDelegate = null;
                        if(progStyle.isShowCarousel()) {
                            carouselDelegate = new ProgramCarouselDelegate(LayoutHelpers.carouselLayout(!progStyle.isShowTitle()), new ArrayList<ProgramListObject.ProgramListItem>());
                            carouselDelegate.setOnItemClickListener(programClickListener);
                            carouselDelegate.setTypeId("" + child.getId());
                            to_load.add(carouselDelegate);
                        }
                        // The row shows its indicator only when there is neither a carousel nor a
                        // title above it.
                        boolean indicator = (carouselDelegate == null) && !progStyle.isShowTitle();
                        // Column count is 1 for "Vertical", 3 for "Circle" and 2 for any other
                        // layout type.
                        int col = 2;
                        if("Vertical".equalsIgnoreCase(progStyle.getLayoutType())) col = 1;
                        else if("Circle".equalsIgnoreCase(progStyle.getLayoutType())) col = 3;
                        ProgramRowDelegate gridSection = new ProgramRowDelegate(getContext(), LayoutHelpers.rowLayout(indicator), viewPool, col);
                        gridSection.setOnItemClickListener(programClickListener);
                        gridSection.setTypeId("" + child.getId());
                        to_load.add(gridSection);
                        loadProgramSection(child.getId(), progStyle.getItemCount(), progStyle.getTopCount(), carouselDelegate, gridSection);
                    } else {
                        ProgramSection<ProgramListObject.ProgramListItem> handler = null;
                        int pageSize = 0;
                        int realPageSize = 0;
                        // "List" modules use ListProgramDelegate, and their page size counts top,
                        // regular and text-only items. Example: item count 3, text-only 2 and top
                        // count 1 give 6, and with page count 2 loadProgramList asks for 12.
                        if("List".equalsIgnoreCase(progStyle.getLayoutType())) {
                            pageSize = progStyle.getItemCount() + progStyle.newsOnlyTextNumber + progStyle.getTopCount();
                            realPageSize = progStyle.getPageCount();
                            ListProgramDelegate gridSection = new ListProgramDelegate(LayoutHelpers.listLayout(),
                                    new ArrayList<ProgramListObject.ProgramListItem>(),
                                    progStyle.getTopCount(),progStyle.newsOnlyTextNumber, pageSize,progStyle.getPageCount());
                            gridSection.setOnItemClickListener(programClickListener);
                            gridSection.setTypeId("" + child.getId());
                            handler = gridSection;
                            to_load.add(gridSection);
                            // When enabled, the more button expands this section in place rather
                            // than opening a page. It is added below the section after the branch
                            // ends.
                            if(progStyle.isShowMore()) {
                                more = new MoreButtonDelegate(LayoutHelpers.defaultLayout(), child, "查看更多"
                                        , progStyle.getMoreStyle(), progStyle.getMorePosition());
                                more.setOnMoreClickListener(new MoreClickListener() {
                                    @Override
                                    public void onMoreClick() {
                                        gridSection.expand();
                                    }
                                });
                            }
                        } else {
                            // Grid modules animate unless the layout type is "Vertical". A
                            // vertical grid uses 3 columns and any other grid uses 2, and the page
                            // size is the top count plus the item count.
                            boolean do_animate = !"Vertical".equalsIgnoreCase(progStyle.getLayoutType());
                            int col = 2;
                            if(!do_animate) col = 3;
                            pageSize = progStyle.getTopCount() + progStyle.getItemCount();
                            realPageSize = progStyle.getPageCount();
                            ProgramGridDelegate gridSection = new ProgramGridDelegate(
                                    LayoutHelpers.gridLayout(delegateAdapter, col, !progStyle.isShowTitle()),
                                    progStyle.getTopCount(), do_animate, pageSize, progStyle.getPageCount(),
                                    new ArrayList<ProgramListObject.ProgramListItem>());
                            gridSection.setOnItemClickListener(programClickListener);
                            gridSection.setTypeId("" + child.getId());
                            handler = gridSection;
                            to_load.add(gridSection);
                            // Same more-button wiring as the List branch, expanding the grid in
                            // place.
                            if(progStyle.isShowMore()) {
                                more = new MoreButtonDelegate(LayoutHelpers.defaultLayout(), child, "查看更多"
                                        , progStyle.getMoreStyle(), progStyle.getMorePosition());
                                more.setOnMoreClickListener(new MoreClickListener() {
                                    @Override
                                    public void onMoreClick() {
                                        gridSection.expand();
                                    }
                                });
                            }
                        }
                        // The request callback hides both handler and more when the result is
                        // empty or the request fails.
                        loadProgramList(child.getId(), pageSize, realPageSize, handler, more);
                    }
                    // The more button also receives childTypeClickListener.
                    if(more != null) {
                        more.setOnChildTypeClickListener(childTypeClickListener);
                        to_load.add(more);
                    }
                    // Only children that had a module style are counted.
                    entry_count++;
                }
            }
            // The footer is added only when more than two modules were built.
            if(entry_count > 2) {
                FooterDelegate footer = new FooterDelegate();
                to_load.add(footer);
            }
        }
        // The collected delegates are passed to the adapter through b before the adapter is
        // attached.
        delegateAdapter.b(to_load);
        recyclerView.setAdapter(delegateAdapter);
        // An empty to_load, such as no banner and no visible children, shows the no-data view with
        // code 3.
        if(to_load.size() == 0)
            showNoDataState(3);
    }

    /**
     * Starts the load chain at the first missing prerequisite. A negative AppConfig.userId means
     * no login yet, and a null root type means the type list is still needed; otherwise the chain
     * goes straight to the style config.
     */
    private void loadPageData() {
        showLoading();
        if(AppConfig.userId < 0) {
            loginAsTourist();
        } else if(MobileApplication.appData.rootType == null){
            loadTypeList();
        } else {
            loadStyleConfig();
        }
    }

    /**
     * Logs in as a tourist, posting pending user actions on both outcomes. Success continues the
     * chain on the same root-type check loadPageData uses. Failure shows error 1003 with a retry
     * that logs in again.
     */
    private void loginAsTourist() {
        showLoading();
        TouristLoginManager.getInstance(getContext()).login(new TouristLogin.Callback() {
            @Override
            public void onComplete() {
                Logger.debugWithTag("LiveMatchesFragment", "Tourist_V2 complete");
                UserActionPoster.getInstance(getContext()).postPendingActions();
                if(MobileApplication.appData.rootType == null){
                    loadTypeList();
                } else {
                    loadStyleConfig();
                }
            }

            @Override
            public void onFailure() {
                Logger.debugWithTag("LiveMatchesFragment", "Tourist_V2 onFailure");
                UserActionPoster.getInstance(getContext()).postPendingActions();
                mStatusFrameLayout.showError(R.drawable.image_service_exception, "",
                        "数据异常【1003】", "点击重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loginAsTourist();
                            }
                        });
            }
        });
    }

    /**
     * Fetches the top-level type list with the "0" id and no cache. If ret is "0" and the list is
     * non-empty, the first entry is stored as the root type and the chain moves on to the style
     * config. An empty list shows the no-channel view, and any other ret is shown in an error.
     */
    private void loadTypeList() {
        showLoading();
        ApiClient.getInstance().getTypeList("0", JSONApiHelper.CallbackType.NoCache,
                new ApiCallback<TypeListObject>(TypeListObject.class) {
                    @Override
                    public void onSuccess(TypeListObject response) {
                        if (response.getRet().equals("0")) {
                            List<TypeListObject.TypeChildren> typeChild = response.getType_list();
                            if (typeChild != null && typeChild.size() > 0) {
                                MobileApplication.setRootType(typeChild.get(0));
                                loadStyleConfig();
                            } else {
                                showNoChannel();
                            }
                        } else {
                            Logger.error("获取栏目数据异常");
                            showErrorMessage(R.drawable.image_server_return_false,
                                    "数据异常【" + response.getRet() + "】");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errno, String strMsg) {
                        // Failure codes -10000 to -10002 use the network image with the server
                        // message. Codes -10003 and -10005 use the service image with the message,
                        // and any other code shows a fixed text.
                        if(errno == -10000
                                || errno == -10001
                                || errno == -10002) {
                            showErrorMessage(R.drawable.image_network_disable, strMsg);
                        } else if(errno == -10003
                                || errno == -10005) {
                            showErrorMessage(R.drawable.image_service_exception, strMsg);
                        } else {
                            showErrorMessage(R.drawable.image_service_exception, "访问数据异常");
                        }
                    }
                });
    }

    /**
     * Reuses the style config if StyleConfigManager already holds one; otherwise it loads the
     * config and then continues to loadChannel. A null callback result shows error 1004 with a
     * retry.
     */
    private void loadStyleConfig() {
        if(StyleConfigManager.getInstance().getConfig() != null) {
            loadChannel();
        } else {
            showLoading();
            StyleConfigManager.getInstance().loadConfig(new StyleConfigManager.ConfigCallback()  {
                @Override
                public void onConfigLoaded(boolean fromCache, StyleConfigResp response) {
                    if(response == null) {
                        Logger.error("读取本地文件失败");
                        mStatusFrameLayout.showError(R.drawable.image_service_exception, "",
                                "数据异常【1004】", "点击重试", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadStyleConfig();
                                    }
                                });
                    } else {
                        loadChannel();
                    }
                }
            });
        }
    }

    /**
     * Finds the live-match channel by AppConfig.liveMatchLabel. This is also the pull-to-refresh
     * entry point, so a refresh skips the login, type and style stages and relies on them having
     * completed.
     */
    private void loadChannel() {
        typeChildren = MobileApplication.findTypeByLabel(AppConfig.liveMatchLabel);
        // A missing channel, or one without children, shows the no-channel view, which disables
        // pull-to-refresh.
        if(typeChildren == null || typeChildren.getChildren() == null)
            showNoChannel();
        else {
            // dataLoaded is set before any request finishes, so pull-to-refresh stays enabled even
            // if those requests later fail.
            dataLoaded = true;
            typeId = typeChildren.getId();
            // The header style is looked up by the fixed name "APP赛事直播". If it enables the banner,
            // its banner count becomes the position passed to loadPrograms; otherwise the page
            // renders at once without banner programs.
            HomePageStyleBean header = StyleConfigManager.getInstance().getPageStyleByName("APP赛事直播");
            if (header != null && header.isShowBanner()) {
                loadPrograms(header.getBannerCount());
            } else {
                renderPage(null);
            }
        }
    }

    /**
     * 根据typeid查询直播列表和广告
     */
    private void loadPrograms(final int position) {
        // position fills the same argument slot where the section loaders put their item totals.
        // It is also kept for the retry buttons in showErrorState.
        showLoading();
        ApiClient.getInstance().getProgramList("" + typeId, 1, position, null, null
                , new ApiCallback<ProgramListObject>(ProgramListObject.class) {
                    @Override
                    public void onSuccess(ProgramListObject response) {
                        List<ProgramListObject.ProgramListItem> list = response.getList();
                        // A null list is replaced with an empty one, so loadAdsAndRender can
                        // append ads and renderPage gets a non-null list.
                        List<ProgramListObject.ProgramListItem> list1 = list != null ? list : new ArrayList<ProgramListObject.ProgramListItem>();

                        loadAdsAndRender(list1);
                    }

                    @Override
                    public void onFailure(Throwable t, int errno, String strMsg) {
                        Logger.warn("error:" + strMsg);
                        // The refresh header is ended here because renderPage, which normally ends
                        // it, is not reached on failure.
                        mPtrHTFrameLayout.refreshComplete();

                        // Every ApiException is shown with code 0, the server-returned-false view.
                        // Other failures keep their own code.
                        if(t instanceof ApiException)
                           showErrorState(0 ,position);
                        else
                            showErrorState(errno, position);
                    }
                });
    }

    /**
     * Empty view for a missing channel. It also clears dataLoaded, so pull-to-refresh is disabled.
     */
    private void showNoChannel() {
        dataLoaded = false;
        mStatusFrameLayout.showEmpty(R.drawable.image_no_data, "",
                getResources().getString(R.string.channel_no_data));
    }

    private void finishRefresh() {
        mStatusFrameLayout.showContent();
        mPtrHTFrameLayout.refreshComplete();
    }

    /**
     * The full loading overlay is skipped while a pull-to-refresh is running, so the current
     * content stays visible during a refresh.
     */
    private void showLoading() {
        if (!mPtrHTFrameLayout.isRefreshing())
            mStatusFrameLayout.showLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_matchs;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Starts the load chain.
        loadPageData();

    }

    @Override
    protected void initListener() {
        super.initListener();
        mPtrHTFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh reloads only from loadChannel onward.
                loadChannel();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only after a channel has loaded and when the default
                // handler also allows it.
                return dataLoaded && super.checkCanDoRefresh(frame, content, header);
            }
        });
    }

}
