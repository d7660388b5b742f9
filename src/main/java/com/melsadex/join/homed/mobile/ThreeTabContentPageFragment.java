/*
 * Builds one home tab page for a column label. The page is a looping, auto-scrolling banner of
 * programs and ads, a four-column grid of sub-columns, and one compact program row per sub-column,
 * all merged into one list inside a pull-to-refresh frame. loadData reads the label, looks up its
 * sub-column tree and calls loadPrograms, which fetches programs; loadAdPrograms then appends ad
 * entries, and setupBannerAndList rebuilds the MergeAdapter in the order banner header, grid,
 * rows. Each row section fills itself later through its own request. Failures go to
 * showErrorState, and a Handler message with what 0 drives the banner auto-scroll, which lifecycle
 * callbacks stop and restart.
 */
package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.mobile.dispatch.LinkHandler;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.mobile.dispatch.CommonUtils;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.widget.LoopPagerAdapter;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.adapter.AdaptiveSection;
import com.melsadex.join.homed.mobile.widget.adapter.BaseSection;
import com.melsadex.join.homed.mobile.widget.adapter.RecommendListener;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class ThreeTabContentPageFragment extends BaseHomePageFragment {
    private PageStateLayout pageStateLayout;

    private PtrHTFrameLayout pullToRefreshLayout;
    private HFreeListView programListView;
    /**
     * Replaced by a new MergeAdapter on every setupBannerAndList call, so grid and rows are always
     * added to the adapter built in that same pass.
     */
    MergeAdapter sectionAdapter;

    /**
     * Column id read from the fragment arguments in loadData; used for the main program request,
     * the ad request and the labels passed to ProgramActivity.
     */
    private int label;

    /**
     * Sub-column tree for label, looked up in loadData. When null, no banner, grid or rows are
     * built.
     */
    private TypeListObject.TypeChildren typeChildren;
    private ViewPager bannerPager;
    private final int autoScrollDelay = 10000;// 自动翻页延时，单位：毫秒
    /**
     * Handed to the banner's CirclePageIndicator; only page selection matters here.
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Any page change, manual or automatic, drops the pending scroll message and starts a
            // full autoScrollDelay again, so a user swipe gets the whole ten seconds before the
            // next automatic move.
            if (autoScrollHandler != null) {
                autoScrollHandler.removeMessages(0);
                autoScrollHandler.sendEmptyMessageDelayed(0, autoScrollDelay);
            }
        }
    };
    /**
     * Message what 0 advances the banner one page with animation and then posts itself again. The
     * loop runs until removeMessages(0) is called from onPageSelected, onHiddenChanged or onPause.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (bannerPager != null) {
                        int index = bannerPager.getCurrentItem();
                        // The banner adapter reports Integer.MAX_VALUE pages, so index + 1 always
                        // exists and the banner wraps without a visible jump.
                        bannerPager.setCurrentItem(index + 1, true);
                    }
                    this.sendEmptyMessageDelayed(0, autoScrollDelay);
                    break;
            }
        }
    };


    /**
     * The label is stored as a Serializable Integer, and loadData casts it back to Integer.
     */
    public static ThreeTabContentPageFragment newInstance(int label) {
        ThreeTabContentPageFragment fragment = new ThreeTabContentPageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("label", label);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View view) {

        pageStateLayout = (PageStateLayout) view.findViewById(R.id.page_state);
        // The retry action on the error page reruns the whole loadData path, which re-reads the
        // label and the sub-column tree.
        pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                ThreeTabContentPageFragment.this.loadData();
            }
        });
        pullToRefreshLayout = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);
        programListView = (HFreeListView) view.findViewById(R.id.listView);

        // Pull-to-refresh reloads only the programs and ads through loadPrograms; it does not
        // re-read the label or the tree as loadData does.
        pullToRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The request is started after a short delay. The refresh header is closed when its
                // response arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPrograms();
                    }
                }, 300);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Uses the library's default test, which lets a pull start only when the list
                // content can move down at the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

    }

    /**
     * Fills one row section asynchronously. setupChildRows calls it with size 5, and the section
     * was already attached to the adapter, so items appear once the response arrives.
     */
    private void loadChildPrograms(BaseSection section, int size, int typeId) {
        ApiClient.getInstance().getProgramList("" + typeId, 1, size, null, null,
                new StringResponseListener() {
                    @Override
                    public void onResponse(String info) {
                        // A null response or an empty or missing list leaves the section as it
                        // was; only a non-empty list replaces its items.
                        if (info != null) {
                            ProgramListObject programListObject = new GsonBuilder().create()
                                    .fromJson(info, ProgramListObject.class);
                            if (programListObject.getList() == null
                                    || programListObject.getList().size() <= 0)
                                return;
                            section.setItems(programListObject.getList());
                        }
                    }
                });

    }

    /**
     * Rebuilds the whole list adapter from the banner candidates. The header is added only when
     * there is at least one item, and grid and rows are always added after it, before the adapter
     * is set on the list.
     */
    private void setupBannerAndList(List<ProgramListObject.ProgramListItem> programListItems) {
        if (typeChildren == null)
            return;

        sectionAdapter = new MergeAdapter();
        if (programListItems != null && programListItems.size() > 0) {
            View headerView = LayoutInflater.from(MobileApplication.appContext).inflate(R.layout.home_viewpager_with_circle_indicator, programListView, false);
            bannerPager = (ViewPager) headerView.findViewById(R.id.pager);

            List<ProgramListObject.ProgramListItem> programListBanner = new ArrayList<>();
            //出去相册数据

            for (int i = 0; i < programListItems.size(); i++) {
                if (programListItems.get(i).getPoster_list() == null) {
                    if ("0".equals(programListItems.get(i).getId()))
                        programListBanner.add(programListItems.get(i));
                    continue;
                }

                // Items whose poster URL at the configured size contains "album" are left out of
                // the banner. Items without a poster list are skipped too, except promotion entries.
                if (!programListItems.get(i).getPoster_list().getPostUrlBySize(AppConfig.posterSize).contains("album")) {
                    programListBanner.add(programListItems.get(i));
                    Logger.log("NewsProgramPageFragment", "PostUrl==" + programListItems.get(i).getPoster_list().getPostUrlBySize(AppConfig.posterSize));
                }
            }
            // If filtering leaves nothing, the unfiltered list is used, so the banner still shows
            // every item rather than being empty.
            if (programListBanner.size() != 0) {
                programListItems = programListBanner;
            }

            bannerPager.setAdapter(new BannerAdapter(programListItems));
            // Starts near the middle of the virtual page range at a multiple of the real count, so
            // the first real item shows and the user can swipe back many times. With 3 items,
            // 10000 % 3 = 1 and the start is 9999, which maps to item 9999 % 3 = 0.
            int address = 10000;
            bannerPager.setCurrentItem(address - address % programListItems.size());
            CirclePageIndicator indicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);
            indicator.setViewPager(bannerPager);
            indicator.setOnPageChangeListener(pageChangeListener);

            sectionAdapter.addView(headerView);
            sectionAdapter.notifyDataSetChanged();

            pullToRefreshLayout.setViewPager(bannerPager);
        }


        setupGridItems();
        setupChildRows();
        programListView.setAdapter(sectionAdapter);
    }

    /**
     * Shared click handler for the row sections and for banner taps.
     */
    private RecommendListener itemClickListener = new RecommendListener() {

        @Override
        public void onTypeClick(TypeListObject.TypeChildren typeChildren) {
            if (typeChildren.getLabelPosition() == AppConfig.skipLabelPosition)
                return;
            // Opens the program list with the parent label and the clicked sub-column as
            // child_label, but only once the page data and the program-label type entry are both
            // available.
            if (ThreeTabContentPageFragment.this.typeChildren != null
                    && MobileApplication.getType(AppConfig.programLabel) != null) {
                Intent intent = new Intent(getActivity(),
                        ProgramActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("label", label);
                intent.putExtra("child_label", typeChildren.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onProgramClick(TypeListObject.TypeChildren typeChildren, ProgramListObject.ProgramListItem item) {
            // Promotion entries are recognised by the id "0" and name "推广" that loadAdPrograms
            // gives them. Their source holds the link target, and an empty source makes the tap do
            // nothing.
            if (item.getId().equals("0") && item.getName().equals("推广")) {
                int link_type = item.getLink_type();
                if (TextUtils.isEmpty(item.getSource()))
                    return;
                LinkHandler.open(getActivity(), link_type, item.getSource());
                return;
            }
            // The launch carries the clicked item's type, id, series id, vendor code (the item
            // tag) and a music item built from it, with the action parameter 13 and the sub-column
            // id as a string label.
            ProgramLauncher.builder(getContext(), item.getType(), item.getId())
                    .setActionParam(13L)
                    .setLabelParam(typeChildren.getId() + "")
                    .setSeriesId(item.getSeries_id())
                    .setMusicItem(new MusicPlayObject.MusicPlayItem(item))
                    .setVendorCode(item.getTag())
                    .setListener(new ProgramLauncher.LaunchCallback() {
                        @Override
                        public void onUnavailable(int errcode, boolean server) {
                            // Only an unavailable result flagged as coming from the server reloads
                            // the page; other unavailable results are ignored here.
                            if (server) ThreeTabContentPageFragment.this.loadData();
                        }
                    }).build().start();
        }

    };

    /**
     * Starts true and is only ever set to false, so the disconnection toast shows at most once per
     * fragment instance, whether raised here or by showNetworkToast.
     */
    private boolean disconnectToastShown = true;

    /**
     * Same one-time rule for the network-disabled toast.
     */
    private boolean disableToastShown = true;

    /**
     * Code 0 means the server answered with a non-zero ret, and shows the server error page. Code
     * 1 hides the list without showing any error page. Any other code, such as the 2 used for a
     * null response or a missing tree, chooses the page by checking network type, then
     * reachability, then falls back to a service-exception page.
     */
    private void showErrorState(int errcode) {
        // Clears the base class's loaded flag and hides the loading indicator before the error
        // page replaces the list.
        loaded = false;
        initData();
        pullToRefreshLayout.setVisibility(View.GONE);
        switch (errcode) {
            case 0:
                pageStateLayout.setErrorState(R.drawable.image_server_return_false, getResources().getString(R.string.server_retrun_false), true).show();
                break;

            case 1:
                break;
            default:
                if (NetworkUtils.getNetworkType(getActivity()) == 0) {
                    pageStateLayout.setErrorState(R.drawable.image_network_not_connection, getResources().getString(R.string.network_disconnection), true).show();

                    if (disconnectToastShown) {
                        showToast(getResources().getString(R.string.network_disconnection));
                        disconnectToastShown = false;
                    }

                } else if (!CommonUtils.isNetworkAvailable()) {
                    pageStateLayout.setErrorState(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true).show();

                    if (disableToastShown) {
                        showToast(getResources().getString(R.string.network_disable));
                        disableToastShown = false;
                    }

                } else {
                    Logger.log("NewsProgramPageFragment", "connect baidu.com success,but unable connect homed server");
                    pageStateLayout.setErrorState(R.drawable.image_service_exception, getResources().getString(R.string.service_exception), true).show();
                }

                break;
        }
    }


    /**
     * Banner pages over a virtual range of Integer.MAX_VALUE positions. Each position maps to a
     * real item by modulo, so the pager loops without end.
     */
    class BannerAdapter extends LoopPagerAdapter implements OnClickListener {
        private List<ProgramListObject.ProgramListItem> items = new ArrayList<>();

        public BannerAdapter(List<ProgramListObject.ProgramListItem> programItems) {
            this.items.clear();
            items = programItems;
        }

        /**
         * The real item count used by the looping base adapter; a null list counts as zero.
         */
        @Override
        public int getRealCount() {
            if (items == null)
                return 0;
            return items.size();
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
            View view = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.list_item_viewpager, container, false);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            TextView name = (TextView) view.findViewById(R.id.name);
            ImageView flag = (ImageView) view.findViewById(R.id.subject_flag);
            View playback_corner = view.findViewById(R.id.playback_corner);
            View vipIcon = view.findViewById(R.id.vip_text);

            if (items != null && items.size() > 0) {
                // Maps the virtual position to a real item. With 3 items, position 10001 shows
                // item 10001 % 3 = 2.
                ProgramListObject.ProgramListItem item = items.get(position % items.size());

                // Promotion entries carry their image URL in the tag and have no poster list, so
                // they skip the poster, VIP and playback badges.
                if (item.getId().equals("0")) {
                    if (item.getTag() != null && !TextUtils.isEmpty(item.getTag().toString())) {
                        ImageLoader.getInstance().loadImage(getActivity(), item.getTag().toString(), img);
                    }
                } else if (item.getPoster_list() != null) {

                    // Type 1 items use realtime poster URLs and the realtime loader; other types
                    // use the plain poster URLs. Both try the configured size first, then 500x280,
                    // then the default URL.
                    if (item.getType() == 1) {
                        String url;
                        if (item.getPoster_list().containsRealTimePostUrlBySize(AppConfig.posterSize)) {
                            url = item.getPoster_list().getRealtimePostUrlBySize(AppConfig.posterSize);
                        } else if (!item.getPoster_list().containsRealTimePostUrlBySize(AppConfig.posterSize) && item.getPoster_list().containsRealTimePostUrlBySize("500x280")) {
                            url = item.getPoster_list().getRealtimePostUrlBySize("500x280");
                        } else {
                            url = item.getPoster_list().getRealtimePostUrl();
                        }
                        ImageLoader.getInstance().loadRealtimeImage(getContext(), url, img);
                    } else {
                        String url;
                        if (item.getPoster_list().containsPostUrlBySize(AppConfig.posterSize)) {
                            url = item.getPoster_list().getPostUrlBySize(AppConfig.posterSize);
                        } else if (!item.getPoster_list().containsPostUrlBySize(AppConfig.posterSize) && item.getPoster_list().containsPostUrlBySize("500x280")) {
                            url = item.getPoster_list().getPostUrlBySize("500x280");
                        } else {
                            url = item.getPoster_list().getPostUrl();
                        }
                        ImageLoader.getInstance().loadImage(getContext(), url, img);
                    }
                    // An unpurchased item shows the VIP label and never the playback corner. A
                    // purchased item shows the corner for type 4 or when the item asks for a
                    // lookback corner.
                    if (item.getIs_purchased() == 0) {
                        vipIcon.setVisibility(View.VISIBLE);
                    } else {
                        vipIcon.setVisibility(View.GONE);
                        if (item.getType() == 4 || item.isAddLookbackCorner()) {
                            playback_corner.setVisibility(View.VISIBLE);
                        } else {
                            playback_corner.setVisibility(View.GONE);
                        }
                    }
                }
                if (item.getType() == 21) {
                    flag.setVisibility(View.VISIBLE);
                } else {
                    flag.setVisibility(View.GONE);
                }
                name.setText(item.getName());
                // The item is kept on the page view so onClick can recover it without tracking
                // positions.
                view.setTag(item);
                view.setOnClickListener(this);
            } else {
                // Shown only when the adapter has no items, for example before data is set.
                name.setText("正在加载");
            }

            // The page view is returned as the key object, which isViewFromObject compares
            // against.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onClick(View v) {
            ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) v.getTag();
            Logger.log("NewsProgramPageFragment", "type====" + item.getType());
            itemClickListener.onProgramClick(ThreeTabContentPageFragment.this.typeChildren, item);
        }
    }

    /**
     * Lays the sub-columns out four per list row. BucketListAdapter supplies bucketSize, items and
     * context, and getView packs items into equal-width cells.
     */
    class ChildGridAdapter extends BucketListAdapter<TypeChildren> {

        public ChildGridAdapter(Activity context, List<TypeChildren> typeChildrenList) {
            super(context);
            setBucketSize(4);
            setItems(typeChildrenList);
        }

        @Override
        protected View getItemView(View convertView, int position,
                                      final TypeChildren typeChild, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.grid_item_typechild, parent, false);
            }

            convertView.setPadding(0, 0, 0, 0);
            TextView columnName = (TextView) convertView.findViewById(R.id.columnName);

            typeChild.getName();
            columnName.setText(typeChild.getName());
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The synthetic "更多" entry from setupGridItems carries the parent's id, so
                    // matching ids open the parent column as label with no child_label. Any other
                    // cell opens the parent label with that sub-column as child_label.
                    if (typeChildren != null && MobileApplication.getType(AppConfig.programLabel) != null) {
                        Intent intent = null;
                        if (typeChild.getId() == typeChildren.getId()){
                            intent = new Intent(getActivity(),ProgramActivity.class);
                            intent.putExtra("type", 4);
                            intent.putExtra("label", typeChildren.getId());
                        } else {
                            intent = new Intent(getActivity(),ProgramActivity.class);
                            intent.putExtra("type", 4);
                            intent.putExtra("label", label);
                            intent.putExtra("child_label", typeChild.getId());
                        }
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewGroup thisView = (ViewGroup) convertView;
            // A recycled row is reused only if it was built here, which is known from its tag, and
            // has exactly bucketSize cells; otherwise a new LinearLayout row is built.
            boolean reuse = thisView != null && thisView.getChildCount() == bucketSize && "bucket-layout".equals(thisView.getTag());
            if (!reuse) {
                if (bucketSize != 1) {// 第一次构造
                    thisView = new LinearLayout(context);
                    thisView.setTag("bucket-layout");
                } else {
                    thisView = null;
                }
            }

            // With a bucket size of one there is no row wrapper and each item is its own view.
            if (bucketSize == 1)
                return getItemView(thisView, position, items.get(position), thisView);


            LayoutParams cellParams;
            for (int i = 0; i < bucketSize; i++) {
                FrameLayout cell;
                // Weight 1 with zero width gives each cell an equal share of the row width.
                cellParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

                if (!reuse) {
                    cell = new FrameLayout(context);
                    int flag = i % 4;
                    // With four per row, columns 0 to 2 get left and top margins only, and the
                    // last column also gets a right margin so the row has equal outer edges.
                    if (flag == 0 || flag == 1 || flag == 2) {
                        cellParams.setMargins((int) AppConfig.dpToPx(10),
                                (int) AppConfig.dpToPx(10), 0, 0);
                    } else {
                        cellParams.setMargins((int) AppConfig.dpToPx(10),
                                (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0);
                    }
                    // The cell holding the final item also gets a bottom margin. With 8 items, row
                    // 1 and cell 3 gives 3 + 1 × 4 = 7, the last index.
                    if (i + position * bucketSize == items.size() - 1) {
                        if (flag == 0 || flag == 1 || flag == 2)
                            cellParams.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), 0, (int) AppConfig.dpToPx(10));
                        else
                            cellParams.setMargins((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10));
                    }
                    cell.setLayoutParams(cellParams);
                } else
                    cell = (FrameLayout) thisView.getChildAt(i);

                // Row position times bucket size plus the cell index gives the item index; for row
                // 2 and cell 1 that is 9.
                int itemPosition = (bucketSize * position) + i;


                // Cells past the end of the list are emptied, so a short last row leaves its
                // remaining cells blank but still takes their width.
                if (itemPosition < items.size()) {
                    View childView = cell.getChildAt(0);
                    View itemView = getItemView(childView, itemPosition, items.get(itemPosition), cell);

                    // The old child is passed to getItemView for reuse, then removed and the
                    // returned view added, so each cell holds exactly one child.
                    if (childView != null)
                        cell.removeAllViews();
                    cell.addView(itemView);
                } else {
                    cell.removeAllViews();
                }
                if (!reuse)
                    thisView.addView(cell);
            }

            return thisView;
        }
    }

    /**
     * Adds one compact section per sub-column, showing at most 6 items, to the current
     * sectionAdapter. Each section then starts its own request for 5 programs, so rows appear
     * empty until their response arrives.
     */
    private void setupChildRows() {

        if (typeChildren != null) {
            if (typeChildren.getChildren() != null) {
                int count = typeChildren.getChildren().size();
                for (int i = 0; i < count; i++) {
                    final TypeListObject.TypeChildren typeChild = typeChildren
                            .getChildren().get(i);
                    List<ProgramListObject.ProgramListItem> items = new ArrayList<ProgramListObject.ProgramListItem>();

                    AdaptiveSection section = new AdaptiveSection(
                            context, programListView, typeChild, null);

                    section.setCompact(true);
                    int cc = 6;
                    section.setMaxItems(cc);
                    section.setListener(itemClickListener);
                    section.attachTo(sectionAdapter);

                    loadChildPrograms(section, 5, typeChild.getId());
                }
            }
        }
    }

    /**
     * Builds the sub-column grid. More than 8 children are cut to the first 7 plus a "更多" entry
     * that carries the parent id, which keeps the grid at two rows of four. With 10 children, 7
     * are shown and the eighth cell is "更多".
     */
    private void setupGridItems() {
        // 网格列表
        if (typeChildren == null || typeChildren.getChildren() == null)
            return;
        List<TypeChildren> typeChildrenItems = typeChildren.getChildren();
        List<TypeChildren> childrenItems = new ArrayList<>();
        if (typeChildrenItems == null)
            return;
        if (typeChildrenItems.size() > 8) {
            for (int i = 0; i < 7; i++) {
                childrenItems.add(typeChildrenItems.get(i));
            }
            TypeChildren moreType = new TypeChildren();
            moreType.setName("更多");
            moreType.setId(typeChildren.getId());
            childrenItems.add(moreType);
            typeChildrenItems = childrenItems;
        }

        ChildGridAdapter childGridAdapter = new ChildGridAdapter(
                getActivity(), typeChildrenItems);

        // Added after the banner header and before the row sections, which fixes the grid's place
        // in the list.
        sectionAdapter.addAdapter(childGridAdapter);

    }

    /**
     * Fetches programs for the page's label, using the label id as a string and passing 1 and 5 as
     * the next two arguments. The chain then goes on to the ad request and only afterwards
     * rebuilds the list.
     */
    private void loadPrograms() {
        int labelId;
        labelId = this.label;

        ApiClient.getInstance().getProgramList("" + labelId,
                1,
                5, null,
                null,
                new StringResponseListener() {
                    @Override
                    public void onResponse(String info) {
                        // A response that arrives after the fragment has left its activity is
                        // dropped before any view is touched.
                        if (getActivity() == null) return;
                        // Closes the pull-to-refresh header whatever the outcome, matching the
                        // delayed start in onRefreshBegin.
                        pullToRefreshLayout.refreshComplete();
                        if (info != null) {
                            showNetworkToast();
                            ProgramListObject programListObject = new GsonBuilder().create().fromJson(info, ProgramListObject.class);

                            if (programListObject.getRet() == 0) {
                                List<ProgramListItem> programListItems = programListObject.getList();
                                // A successful response without a list still builds the page, with
                                // grid and rows and a banner made only of ads, if any.
                                if (programListItems == null) {
                                    programListItems = new ArrayList<>();
                                }
                                loadAdPrograms(programListItems);
                            } else {
                                showErrorState(0);
                            }

                        } else {
                            showErrorState(2);
                        }
                    }
                });
    }

    /**
     * Turns each ad into a promotion entry appended after the programs: id "0", name "推广", the ad
     * image URL as tag, the link URL as source, and the ad's link type. The list is built whether
     * or not the ad call succeeds, since a missing or empty result only means no ads are added.
     */
    private void loadAdPrograms(final List<ProgramListItem> programListItems) {

        ApiClient.getInstance().getAdList("3044", "" + label, AdListResp.class, new ServiceHelper.ResponseCallback<AdListResp>() {
            @Override
            public void onResult(boolean isSuccess, AdListResp result) {

                if (result != null && result.list != null && result.list.size() > 0) {

                    for (int i = 0; i < result.list.size(); i++) {
                        ProgramListItem item = new ProgramListItem();
                        item.setId("0");
                        item.setName("推广");
                        item.setTag(!TextUtils.isEmpty(result.list.get(i).ad_url) ? result.list.get(i).ad_url : "");
                        item.setSource(!TextUtils.isEmpty(result.list.get(i).url) ? result.list.get(i).url : "");
                        item.setLink_type(result.list.get(i).link_type);
                        System.out.println("big imageurl:" + result.list.get(i).ad_url);
                        if (programListItems != null) {
                            programListItems.add(item);
                        }
                    }
                }
                // Hides the loading indicator just before the list is rebuilt.
                initListener();
                setupBannerAndList(programListItems);
            }
        });
    }

    /**
     * Reverses the GONE set by showErrorState when a new load starts.
     */
    private void showPullToRefresh() {
        pullToRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shares disconnectToastShown with showErrorState, so the disconnection toast appears at most
     * once across both paths.
     */
    private void showNetworkToast(){
        if (NetworkUtils.getNetworkType(getActivity()) == 0 && disconnectToastShown) {
            showToast(getResources().getString(R.string.network_disconnection));
            disconnectToastShown = false;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // The layout is inflated with no parent, and views are bound once here, before any
        // loadData call.
        View view = inflater.inflate(R.layout.fragment_recommend_page, null);
        initViews(view);
        return view;
    }

    @Override
    public void loadData() {
        // Re-read on every call, so a retry from the error page uses the same arguments again.
        label = (Integer) getArguments().getSerializable("label");
        typeChildren = MobileApplication.getTypeChildren(label);
        if (typeChildren != null) {
            // Shows the loading indicator, makes the pull-to-refresh frame visible again and
            // starts the program request, in that order.
            initView();
            showPullToRefresh();
            loadPrograms();
        }else{
            // Code 2 goes to the default branch of showErrorState, which picks the error page from
            // the network state.
            showErrorState(2);
        }
    }

    @Override
    protected void initView() {
        pageStateLayout.showLoading();
    }

    @Override
    protected void initListener() {
        pageStateLayout.hideLoading();
    }

    @Override
    protected void initData() {
        pageStateLayout.hideLoading();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding stops the banner; showing clears any pending message first and then starts a
        // fresh delay.
        if (hidden) {
            if (autoScrollHandler != null) {
                autoScrollHandler.removeMessages(0);
            }
        } else {
            if (autoScrollHandler != null) {
                autoScrollHandler.removeMessages(0);
                autoScrollHandler.sendEmptyMessageDelayed(0, autoScrollDelay);
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-scroll while the fragment is paused, so the banner does not move in the
        // background.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("NewsProgramPageFragment", "onResume");
        if (autoScrollHandler != null) {
            // Starts the auto-scroll cycle again after a pause; each later message reschedules
            // itself.
            autoScrollHandler.sendEmptyMessageDelayed(0, autoScrollDelay);
        }
    }

}
