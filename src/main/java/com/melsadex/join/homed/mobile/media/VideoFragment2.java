/*
 * Lists the programs of one category from a type tree, page by page, below a header of
 * horizontally scrolling filter rows for sort order, category and sub-category. initViews reads
 * the arguments written by the newInstance factories and builds the category tabs with
 * loadTypeTree. initData continues only if that found a tree node, and then calls initViews2,
 * which builds the header, the footer and one adapter chosen by label position before the first
 * loadData. Each response passes through handleProgramResult, which updates the shared programs
 * list, the page counters and the page state, then posts a handler message that pushes programs
 * into the active adapter. Filter taps, scrolling to the end, the footer, pull-to-refresh, the
 * state layout's refresh and a resume after a bus event with code 10000 or 10001 all lead back to
 * loadData.
 */
package com.melsadex.join.homed.mobile.media;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsadex.android.bus.BusProvider;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageFetcher;
import com.melsadex.join.homed.data.ImageLoader;
import cn.melsadex.android.widget.BucketListAdapter;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.event.CardUnbindEvent;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.dispatch.CommonUtils;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;
import com.melsadex.join.homed.mobile.widget.ExpandWrapListView;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.adapter.ProgramTextFormatter;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.mobile.application.MobileApplication;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment2 extends BaseToolBarFragment {

    String logTag = "VideoFragment2";
    boolean pendingRefresh = true;
    private String searchKeyword = "";
    /**
     * The tree node for typeId. loadTypeTree is its only assignment, and it stays null when
     * MobileApplication has no such id. In that case initData returns before building any views,
     * and initViews2 also checks it and shows an error state instead of the list.
     */
    TypeListObject.TypeChildren typeChildren;
    int typeId;
    /**
     * Category id sent as the first argument of getProgramList. loadTypeTree narrows it from the
     * arguments, either to typeId for the all tab or to a sub-category id, and category and
     * sub-category taps overwrite it. launchProgram also passes it on as the label parameter.
     */
    int subTypeId;
    int subSubTypeId;
    /**
     * Read from the arguments only in mode 4, so in every other mode it keeps 0. While it equals
     * AppConfig.defaultLabelPosition the recommend adapter is used; otherwise typeChildren's own
     * label position picks the adapter, both in initViews2 and in the handler.
     */
    int labelPosition;
    /**
     * Sort code sent with each request. initData sets it to 1 before the first load, matching the
     * value of the sort tab that starts selected. Sort taps replace it with the tapped tab's
     * value.
     */
    int sortBy;
    FrameLayout contentFrame;
    ExpandWrapListView listView;
    PtrHTFrameLayout refreshLayout;
    View loadingView;
    PageStateLayout pageState;
    ImageFetcher imageLoader;
    /**
     * firstSelectedView and firstGroupScroll hold the selected category tab and the row containing
     * it. addFilterRow sets them so that the delayed runnable in buildFilterRows can centre that
     * tab once.
     */
    View firstSelectedView;
    View firstGroupScroll;
    /**
     * Sub-category row created by addFixedFilterRow. It exists even with no tabs, so a later
     * category tap can fill it through fillFilterScroll. hideFilterRow and showFilterRow toggle it
     * together with dividerView.
     */
    View filterScroll;
    View dividerView;
    LinearLayout headerLayout;
    LinearLayout footerView;
    TextView footerText;
    /**
     * Overlay that shows the filter summary text. It appears when the list reports a downward move
     * away from its first row, and tapping it returns the list to the first row.
     */
    RelativeLayout floatView;
    TextView floatText;
    /**
     * All loaded items across pages. handleProgramResult appends to it or replaces it, and the
     * handler then hands this same list to the active adapter, so after each message 1 the adapter
     * shows its contents.
     */
    ArrayList<ProgramListObject.ProgramListItem> programs = new ArrayList();
    /**
     * Next page to request. It becomes 2 after a refresh, grows by one for each appended page and
     * is reset by failed first-page loads. Retry paths pass it back to loadData.
     */
    int page = 1;
    /**
     * Page number of the most recent request, set in loadData before sending. A response for a
     * different page is dropped, and the value 1 marks first-page handling in handleProgramResult
     * and in the handler.
     */
    int pageMode = 1;

    /**
     * Kind of the last failure shown, or NONE after content arrives. showError uses it to skip
     * repeated toasts. While it is not NONE, a tap on the sort or category already chosen still
     * reloads.
     */
    ErrorType errorType = ErrorType.NONE;

    /**
     * Set by taps on level 1, 2, 3, 5 and 6 filter items through resolveValue, so a 0 on those
     * levels is stored as null.
     */
    private Integer level1Id = null;
    private Integer level2Id = null;
    private Integer level3Id = null;
    private Integer level4Id = null;
    private Integer level5Id = null;
    private Integer level6Id = null;

    /**
     * Stored in FilterItem.level to route taps. The negative tags mark the three fixed groups.
     * Levels 1 to 6 make the tap handler fetch the item list from filterGroups at the row id minus
     * one.
     */
    private final int TAG_SORT = -100;
    private final int TAG_CATEGORY = -200;
    private final int TAG_SUBCATEGORY = -300;
    private final int TAG_LEVEL_1 = 1;
    private final int TAG_LEVEL_2 = 2;
    private final int TAG_LEVEL_3 = 3;
    private final int TAG_LEVEL_4 = 4;
    private final int TAG_LEVEL_5 = 5;
    private final int TAG_LEVEL_6 = 6;
    ArrayList<FilterItem> categoryTabs = new ArrayList<>();
    ArrayList<FilterItem> subCategoryTabs = new ArrayList<>();
    /**
     * Each tab carries groupId 1, its index, the sort code sent as sortBy, and TAG_SORT. groupId
     * and index give the tab's view id groupId*10+index, so the second tab here gets id 11, and
     * its row gets id 1.
     */
    ArrayList<FilterItem> sortTabs = new ArrayList<FilterItem>() {{
        add(new FilterItem("最热", 1, 0, 1, true, TAG_SORT));
        add(new FilterItem("最新", 1, 1, 4, false, TAG_SORT));
        add(new FilterItem("好评", 1, 2, 3, false, TAG_SORT));
    }};
    /**
     * setupFilters fills it in the order sort, category, sub-category. buildFilterRows treats
     * index 2 as the fixed sub-category row, and updateFilterSummary walks every group.
     */
    List<ArrayList<FilterItem>> filterGroups = new ArrayList();
    /**
     * initViews2 creates only one of these three adapters; the other two stay null.
     */
    ListItemAdapter listAdapter;
    RecommendAdapter recommendAdapter;
    GridAdapter gridAdapter;//Grid
    private int mode = 1; // 取自参数 "type"
    /**
     * Requested page size. A first page shorter than this ends paging in the footer text.
     */
    private int pageSize = 18;
    /**
     * Gates the scroll-triggered load-more and, through checkCanDoRefresh, pull-to-refresh.
     * Message 1 sets it to true; empty or failed first pages set it to false.
     */
    private boolean loadMoreEnabled = true;
    /**
     * Set when the scroll listener starts a load-more and cleared at the top of
     * handleProgramResult. A second end-of-list scroll therefore cannot send another request while
     * one is pending.
     */
    private boolean loadingMore = false;
    /**
     * Set by a bus event with code 10000 or 10001 and consumed by onResume, which refreshes once
     * and then clears it.
     */
    private boolean vipPurchased = false;

    /**
     * Applies results to the adapter on the looper of the thread that constructs the fragment.
     * handleProgramResult posts message 0 to empty the list and message 1 to show programs, so
     * each adapter change runs on a later pass of the message loop.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message message) {
            switch (message.what) {
                case 0:
                    // Message 0 clears the adapter after an empty or failed first page. The adapter
                    // chosen here must match the one created in initViews2: label position 8 uses
                    // listAdapter, 2 and 3 use gridAdapter, and everything else, including 7, 1001
                    // and 11, falls through to recommendAdapter.
                    if (pageMode == 1) {
                        loadMoreEnabled = false;
                        if(labelPosition != AppConfig.defaultLabelPosition){
                            switch (typeChildren.getLabelPosition()) {
                                case 8:
                                    listAdapter.clear();
                                    listAdapter.notifyDataSetChanged();
                                    return;
                                case 2:
                                case 3:
                                    gridAdapter.clearData();
                                    gridAdapter.notifyDataSetChanged();
                                    return;
                                case 7:
                                case 1001:
                                case 11:
                            }
                        }
                        recommendAdapter.clearData();
                        recommendAdapter.notifyDataSetChanged();
                    }
                    return;
                case 1:
                    // Each message 1 shows the whole programs list, so any queued duplicate would
                    // add nothing and is dropped. Load-more is re-armed here because there is
                    // content again.
                    removeMessages(1);
                    loadMoreEnabled = true;
                    if(labelPosition != AppConfig.defaultLabelPosition){
                        switch (typeChildren.getLabelPosition()) {
                            case 8:
                                listAdapter.replaceItems(programs);
                                listAdapter.notifyDataSetChanged();
                                return;
                            case 2:
                            case 3:
                                gridAdapter.setItems(programs);
                                gridAdapter.notifyDataSetChanged();
                                return;
                            case 7:
                            case 1001:
                            case 11:
                        }
                    }
                    recommendAdapter.setItems(programs);
                    recommendAdapter.notifyDataSetChanged();
                    return;
            }
        }
    };

    /**
     * Mode 1: only the root category id. Values are stored as Serializable and read back with
     * Integer casts in initViews.
     */
    public static VideoFragment2 newInstance(int typeid) {
        VideoFragment2 videoFragment2 = new VideoFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", 1);
        bundle.putSerializable("childtypeid", typeid);
        videoFragment2.setArguments(bundle);
        return videoFragment2;
    }

    /**
     * Mode 2: the root and a chosen sub-category. initViews reads subchildtypeid because mode is
     * above 1.
     */
    public static VideoFragment2 newInstance(int typeid, int subTypeid) {
        VideoFragment2 videoFragment2 = new VideoFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", 2);
        bundle.putSerializable("childtypeid", typeid);
        bundle.putSerializable("subchildtypeid", subTypeid);
        videoFragment2.setArguments(bundle);
        return videoFragment2;
    }

    /**
     * Mode 4: also passes a label position. initViews reads it only in this mode, and initViews2
     * compares it with the default to pick the adapter.
     */
    public static VideoFragment2 newInstance(int typeid, int subTypeid, int labelPosition) {
        VideoFragment2 videoFragment2 = new VideoFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", 4);
        bundle.putSerializable("childtypeid", typeid);
        bundle.putSerializable("subchildtypeid", subTypeid);
        bundle.putSerializable("labelPosition", labelPosition);
        videoFragment2.setArguments(bundle);
        return videoFragment2;
    }

    /**
     * Centres view in the scroll row: the target is the view's centre minus half the row width.
     * With a row 400 wide and a tab at x 500 that is 100 wide, the centre is 550 and scrollTo gets
     * 350. HorizontalScrollView clamps the value to its scroll range, so tabs near either end
     * simply scroll to the edge.
     */
    private void scrollToView(HorizontalScrollView horizontalScrollView, View view) {
        int screen_width = horizontalScrollView.getWidth();
        int x = (int) view.getX() + view.getWidth() / 2;
        horizontalScrollView.scrollTo(x - screen_width / 2, 0);
    }

    /**
     * Handles every program-list response. pageMode == 1 means the first page was requested. The
     * field page is the next page to fetch. An error on a first-page request takes over the whole
     * screen and drops the list, so a retry starts again at page 1.
     */
    private void handleProgramResult(ProgramListObject data, boolean loadmore) {
        // Cleared first so that every outcome, errors included, lets the scroll listener request
        // again. The footer is shown again here because loadData hides it for page 1.
        loadingMore = false;
        footerView.setVisibility(View.VISIBLE);
        pageState.hideLoading();
        if (data != null) {
            ArrayList<ProgramListObject.ProgramListItem> items = (ArrayList) data.getList();
            // The response has no list at all. On a first page the adapter is emptied and a
            // no-data state without a refresh button covers the list. On a later page the footer
            // just reports the end and stops reacting to taps.
            if (items == null || items.size() == 0) {
                footerText.setText("没有更多了!");
                loadingView.setVisibility(View.GONE);
                if (pageMode == 1) {
                    handler.sendEmptyMessage(0);
                    footerText.setOnClickListener(retryClickListener);
                    loadMoreEnabled = false;
                    pageState.setState(R.drawable.image_no_data, "暂无相关数据", false).show();

                } else {
                    footerText.setOnClickListener(null);
                }
                return;
            }
            // 排除 type 为 3 的条目
            List<ProgramListObject.ProgramListItem> collect = new ArrayList<>();
            for (ProgramListObject.ProgramListItem item : items) {
                if (item.getType() == 3) {
                    collect.add(item);
                }
            }
            // Items of type 3 are removed before anything is counted. A page that held only such
            // items falls into the branches below, which treat it like a failed load. For example,
            // five items all of type 3 leave an empty list, and on a first page with network this
            // shows the no-data state with a refresh button.
            items.removeAll(collect);
            if (items.size() > 0) {
                errorType = ErrorType.NONE;
                pageState.showContent();
                // A refresh always sets page to 2, whatever it was. A load-more appends and
                // advances. The first load also passes loadmore true, but programs is empty and
                // page is 1 at that point, so appending and page++ give the same list and page 2
                // as a refresh.
                if (loadmore) {
                    programs.addAll(items);
                    page++;
                } else {
                    programs.clear();
                    programs.addAll(items);
                    Logger.log("------------refresh");
                    page = 2;
                }
                handler.sendEmptyMessage(1);
                // A short first page means there is nothing more, so the footer shows its end text
                // but stays tappable to fetch page again.
                if (items.size() < pageSize && pageMode == 1) {
                    footerText.setText("没有更多了!");
                    loadingView.setVisibility(View.GONE);
                    footerText.setOnClickListener(retryClickListener);

                    return;
                }
                return;
            } else if (!CommonUtils.isNetworkAvailable()) {
                showError(ErrorType.NETWORK_ERROR, getResources().getString(R.string.network_disconnection));
                if (pageMode == 1) {
                    page = 1;
                    programs.clear();
                    handler.sendEmptyMessage(0);
                    loadMoreEnabled = false;
                    pageState.setState(R.drawable.image_network_not_connection, getString(R.string.network_disconnection), true).show();
                    return;
                }
            } else {
                // Items were all filtered out while the network works. On a first page the no-data
                // state with a refresh button is shown; in either case the footer ends without a
                // tap action.
                if (pageMode == 1) {
                    handler.sendEmptyMessage(0);
                    loadMoreEnabled = false;
                    pageState.setState(R.drawable.image_no_data, getString(R.string.channel_no_data), true).show();
                }
                footerText.setText("没有更多了!");
                loadingView.setVisibility(View.GONE);
                footerText.setOnClickListener(null);
                return;
            }
        } else if (!CommonUtils.isNetworkAvailable()) {
            showError(ErrorType.NETWORK_ERROR, getResources().getString(R.string.network_disconnection));
            if (pageMode == 1) {
                page = 1;
                programs.clear();
                handler.sendEmptyMessage(0);
                loadMoreEnabled = false;
                pageState.setState(R.drawable.image_network_not_connection, getString(R.string.network_disconnection), true).show();
                return;
            }
        } else {
            showError(ErrorType.SERVER_ERROR, getResources().getString(R.string.service_exception));
            if (pageMode == 1) {
                page = 1;
                programs.clear();
                handler.sendEmptyMessage(0);
                loadMoreEnabled = false;
                pageState.setState(R.drawable.image_service_exception, getString(R.string.service_exception), true).show();
                return;
            }
        }
        // Reached only by later-page failures. The list keeps what it had, and the footer offers a
        // tap to request the same page again.
        footerText.setText("点击刷新更多");
        loadingView.setVisibility(View.GONE);
        footerText.setOnClickListener(retryClickListener);
    }

    OnClickListener retryClickListener = new OnClickListener() {
        public void onClick(View view) {
            // Acts only when the clicked view's id is refresh_again or the footer text.
            switch (view.getId()) {
                case R.id.refresh_again:
                case R.id.text:
                    loadData(page, null, null, true);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Builds categoryTabs for typeId from the type tree. When a child is selected it also builds
     * subCategoryTabs from that child's children, narrowing subTypeId along the way. It appends to
     * the lists and needs mode, subTypeId and subSubTypeId to be read from the arguments first.
     */
    private void loadTypeTree(Integer typeId) {
        typeChildren = MobileApplication.getTypeById(typeId);
        if (typeChildren == null) {
            return;
        }

        // The all tab is selected in mode 1, or in other modes when no sub-category id was passed.
        // It is created with enabled false, which keeps it out of the filter summary.
        boolean selectAll = mode == 1
                ? true : false;
        if (mode != 1 && subTypeId == 0) {
            selectAll = true;//默认选中全部节目
        }
        categoryTabs.add(new FilterItem("全部节目", 2, 0, typeId, selectAll, TAG_CATEGORY, false));
        // With all selected, the request covers the root: for typeId 5 and subTypeId 0 in mode 2,
        // subTypeId becomes 5.
        subTypeId = selectAll ? typeId : subTypeId;
        if (typeChildren.getChildren() == null) {
            return;
        }
        // i counts only non-null children and starts after the all tab. Each tab's index therefore
        // equals its position in categoryTabs, which selectFilter relies on when it looks up views
        // by groupId*10+index.
        int i = 1;
        TypeListObject.TypeChildren temp = null;
        for (TypeListObject.TypeChildren children : typeChildren.getChildren()) {
            if (children == null) {
                continue;
            }
            // A child is selected only in modes above 1, and only when its id equals subTypeId. If
            // several children match, temp ends up as the last one.
            boolean selected = mode > 1
                    && children.getId() == subTypeId
                    ? true : false;
            if (selected)
                temp = children;

            FilterItem item = new FilterItem(children.getName(), 2, i, children.getId(), selected, TAG_CATEGORY);
            item.setChildren(children.getChildren());
            categoryTabs.add(item);
            i++;
        }
        // In mode 3 the sub-sub id from the arguments picks the tab and becomes subTypeId.
        // Otherwise the first grandchild is selected and its id becomes subTypeId: for a selected
        // child with children 31 and 32, tab 31 is selected and requests use 31.
        if (temp != null && temp.getChildren() != null) {
            for (int j = 0; j < temp.getChildren().size(); j++) {
                TypeListObject.TypeChildren child = temp.getChildren().get(j);
                boolean selected;
                if (mode == 3) {
                    selected = subSubTypeId == child.getId() ? true : false;
                    subTypeId = subSubTypeId;
                } else {
                    selected = j == 0 ? true : false;// 默认选中第一个子栏目
                    subTypeId = j == 0 ? child.getId() : subTypeId;
                }

                subCategoryTabs.add(new FilterItem(child.getName(), 3, j, child.getId(), selected, TAG_SUBCATEGORY));
            }
        }
    }

    /**
     * Marks item as the selected entry of items and moves the highlight in the row view. Each
     * position i is looked up as view id groupId*10+i inside the given row, so the list order must
     * match the index stored in each item. Positions whose view is missing keep their flag. The
     * summary is rebuilt afterwards.
     */
    private void selectFilter(ArrayList<FilterItem> items, View filterScroll, FilterItem item) {
        String nameString = item.label;
        int filterType = item.groupId;
        int index = item.index;
        for (int i = 0; i < items.size(); i++) {
            TextView tv = (TextView) filterScroll.findViewById(filterType * 10 + i);
            if (tv != null) {
                if (i == index) {
                    items.get(i).selected = true;
                    tv.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));
                    HorizontalScrollView currentNameFilter = (HorizontalScrollView) filterScroll;
                    scrollToView(currentNameFilter, tv);
                } else {
                    items.get(i).selected = false;
                    tv.setBackground(null);
                }
            }
        }
        updateFilterSummary();
    }

    /**
     * Every filter tab shares this listener. Its tag is the FilterItem set in createFilterView,
     * and its row is found in the header by groupId, which matches the id the row was given when
     * it was built.
     */
    OnClickListener filterClickListener = new OnClickListener() {
        public void onClick(View view) {
            ArrayList items;
            FilterItem item = (FilterItem) view.getTag();

            if (item == null) {
                return;
            }
            View currentNameFilter = headerLayout.findViewById(item.groupId);
            if (currentNameFilter == null) {
                return;
            }
            Logger.log(logTag, String.format("name:%s,param:%s,type:%s", item.label, item.value, item.level));
            // Tapping the tab that is already selected does nothing, so the request is not
            // repeated.
            if (item.selected) {
                Logger.log(logTag, "------------name:" + item.label + "  " + item.selected);
                return;
            }
            int param = item.value;
            switch (item.level) {
                case TAG_SORT:
                    // A new sort code reloads. The same code reloads only after an error, which
                    // lets a tap serve as a retry.
                    if ((sortBy != param) || errorType != ErrorType.NONE) {
                        sortBy = param;
                        items = sortTabs;
                    } else {
                        return;
                    }
                    break;
                case TAG_CATEGORY:
                    // The same category without an error is ignored. Otherwise the sub-category
                    // list is refilled in place rather than replaced, so filterGroups still holds
                    // the same object, and the first entry becomes the requested id. For example,
                    // a category with children 31 and 32 sets subTypeId to 31. Without children
                    // the row is emptied and hidden, and the category's own value is used.
                    if ((subTypeId == param || item.selected) && (errorType == ErrorType.NONE)) {
                        return;
                    }
                    if (item.getChildren() != null && item.getChildren().size() > 0 && filterScroll != null) {
                        subCategoryTabs.clear();
                        for (int i = 0; i < item.getChildren().size(); i++) {
                            TypeListObject.TypeChildren child = item.getChildren().get(i);
                            subCategoryTabs.add(new FilterItem(child.getName(), 3, i, child.getId(), i == 0, TAG_SUBCATEGORY));
                            param = i == 0 ? child.getId() : param;
                        }
                        fillFilterScroll(subCategoryTabs, (HorizontalScrollView) filterScroll);// 可见性更新
                    } else {
                        subCategoryTabs.clear();
                        hideFilterRow();
                    }
                    subTypeId = param;
                    items = categoryTabs;
                    break;
                case TAG_SUBCATEGORY:
                    subTypeId = param;
                    items = subCategoryTabs;
                    break;
                // Row ids for level groups are one more than their index in filterGroups, so a row
                // with id 1 maps to filterGroups.get(0).
                case TAG_LEVEL_1:
                    level1Id = item.resolveValue();
                    items = filterGroups.get(currentNameFilter.getId() - 1);
                    break;
                case TAG_LEVEL_2:
                    level2Id = item.resolveValue();
                    items = filterGroups.get(currentNameFilter.getId() - 1);
                    break;
                case TAG_LEVEL_3:
                    level3Id = item.resolveValue();
                    items = filterGroups.get(currentNameFilter.getId() - 1);
                    break;
                // Level 4 taps return here, leaving both the selection and the data unchanged.
                case TAG_LEVEL_4:
                    return;
                case TAG_LEVEL_5:
                    level5Id = item.resolveValue();
                    items = filterGroups.get(currentNameFilter.getId() - 1);
                    break;
                case TAG_LEVEL_6:
                    level6Id = item.resolveValue();
                    items = filterGroups.get(currentNameFilter.getId() - 1);
                    break;
                default:
                    return;
            }
            // Only accepted taps get here. The new choice is highlighted and page 1 is requested
            // with loadmore false, so programs is replaced rather than appended.
            selectFilter(items, currentNameFilter, item);

            loadData(1, null, null, false);
        }
    };

    /**
     * Builds one tab as a wrap-content TextView with 8dp side margins and 10dp by 3dp padding. Its
     * id, groupId*10+index, is how selectFilter finds it later: category group 2, index 3 gives
     * 23. The tag carries the item for the tap handler. Only a selected tab gets the highlight
     * background.
     */
    private View createFilterView(FilterItem item, boolean selected, boolean isFirst, boolean isLast) {
        TextView textview;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = (int) AppConfig.dpToPx(8);
        params.rightMargin = (int) AppConfig.dpToPx(8);
        TextView filterButton = new TextView(getActivity());
        textview = new TextView(getActivity());

        textview.setLayoutParams(params);
        textview.setPadding((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(3), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(3));
        textview.setText(item.label);
        textview.setTag(item);
        textview.setId(item.groupId * 10 + item.index);
        textview.setTextSize(16);
        textview.setOnClickListener(filterClickListener);
        if (selected) {
            textview.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));

        }
        return textview;
    }

    /**
     * Refills the existing sub-category row after a category tap. The row id is set to 3 again
     * because sub-category items carry groupId 3 and the tap handler finds their row by that id.
     * An empty list hides the row instead.
     */
    private void fillFilterScroll(ArrayList<FilterItem> filterItems, HorizontalScrollView filterGroup) {
        if (filterItems == null || filterItems.size() == 0) {
            hideFilterRow();
            return;
        }
        LinearLayout filterList = (LinearLayout) filterGroup.findViewById(R.id.horozontal_layout);
        filterList.removeAllViews();
        filterGroup.setId(3);
        for (int i = 0; i < filterItems.size(); i++) {
            FilterItem item = filterItems.get(i);
            View textview;
            if (i == 0) {
                textview = createFilterView(item, item.selected, true, false);
            } else if (i == filterItems.size() - 1) {
                textview = createFilterView(item, item.selected, false, true);
            } else {
                textview = createFilterView(item, item.selected, false, false);
            }
            filterList.addView(textview);
        }
        showFilterRow();
    }

    /**
     * Adds a new row for one group; a null or empty group adds nothing. The row id is the first
     * item's groupId so that taps can find it, and the selected category tab is recorded for the
     * delayed scroll. Each row is also passed to refreshLayout.setHorizontalScrollView.
     */
    private void addFilterRow(ArrayList<FilterItem> filterItems, LinearLayout filterGroupView) {
        if (filterItems == null) {
            return;
        }
        if (filterItems.size() == 0) {
            return;
        }

        LinearLayout.LayoutParams filterLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        filterLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        View filterGroup = LayoutInflater.from(getActivity()).inflate(R.layout.layout_horizontal_view, filterGroupView, false);
        LinearLayout filterList = (LinearLayout) filterGroup.findViewById(R.id.horozontal_layout);
        HorizontalScrollView currentNameFilter = (HorizontalScrollView) filterGroup;
        currentNameFilter.setId(filterItems.get(0).groupId);
        int i = 0;
        while (i < filterItems.size()) {
            boolean selected = filterItems.get(i).selected;
            View textview;
            FilterItem item = filterItems.get(i);
            if (i == 0) {
                textview = createFilterView(item, selected, true, false);
            } else if (i == filterItems.size() - 1) {
                textview = createFilterView(item, selected, false, true);

            } else {
                textview = createFilterView(item, selected, false, false);
            }
            filterList.addView(textview);
            if (item.level == TAG_CATEGORY && selected) {
                firstSelectedView = textview;
            }
            i++;
        }
        filterGroupView.addView(currentNameFilter, filterLayoutParams);
        if (filterItems.get(0).level == TAG_CATEGORY) {
            firstGroupScroll = currentNameFilter;
        }
        if (refreshLayout != null) {
            refreshLayout.setHorizontalScrollView(currentNameFilter);
        }
    }

    /**
     * Unlike addFilterRow, this adds the row before checking the items, stores it as filterScroll
     * and gives it id 3. A category tap can then fill and show it later, even when it starts empty
     * and hidden.
     */
    private void addFixedFilterRow(ArrayList<FilterItem> filterItems, LinearLayout filterGroupView) {
        LinearLayout.LayoutParams filterLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        filterLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        View filterGroup = LayoutInflater.from(getActivity()).inflate(R.layout.layout_horizontal_view, filterGroupView, false);
        LinearLayout filterList = (LinearLayout) filterGroup.findViewById(R.id.horozontal_layout);
        filterGroupView.addView(filterGroup, filterLayoutParams);
        filterScroll = filterGroup;
        filterGroup.setId(3);
        if (filterItems == null || filterItems.size() == 0) {
            hideFilterRow();
            return;
        }
        int i = 0;
        while (i < filterItems.size()) {
            boolean selected = filterItems.get(i).selected;
            View textview;
            FilterItem item = filterItems.get(i);
            if (i == 0) {
                textview = createFilterView(item, selected, true, false);
            } else if (i == filterItems.size() - 1) {
                textview = createFilterView(item, selected, false, true);

            } else {
                textview = createFilterView(item, selected, false, false);
            }
            filterList.addView(textview);
            i++;
        }
    }

    /**
     * A 1dp full-width line placed under each filter row.
     */
    private View createDivider() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppConfig.dpToPx(1));
        View divider = new View(getActivity());
        divider.setLayoutParams(params);
        divider.setBackgroundColor(getResources().getColor(R.color.bg_readnews));
        return divider;
    }

    /**
     * Hides the sub-category row and its divider, then relayouts the header so the state view's
     * top margin follows the new header height. It does nothing before addFixedFilterRow has run.
     */
    private void hideFilterRow() {
        if (filterScroll != null) {
            filterScroll.setVisibility(View.GONE);
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
            relayoutHeader();
        }
    }

    private void showFilterRow() {
        if (filterScroll != null) {
            filterScroll.setVisibility(View.VISIBLE);
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
            relayoutHeader();
        }
    }

    /**
     * Joins the labels of every selected, enabled item across filterGroups with "▪" and then cuts
     * off the last separator. With sort and sub-category tabs A and B selected, "A▪B▪" becomes
     * "A▪B". The all category tab is never included because it is created disabled.
     */
    private void updateFilterSummary() {
        if (filterGroups == null) {
            return;
        }
        String result = "";
        for (int i = 0; i < filterGroups.size(); i++) {
            for (int j = 0; j < filterGroups.get(i).size(); j++) {
                if (filterGroups.get(i).get(j).selected && filterGroups.get(i).get(j).enabled) {
                    result += (filterGroups.get(i).get(j).label + "▪");
                }
            }
        }
        result = (String) result.subSequence(0, result.lastIndexOf("▪"));
        if (floatText != null) {
            floatText.setText(result);
        }
    }

    /**
     * The order here fixes each group's index, which buildFilterRows uses to put the sub-category
     * group in the fixed row.
     */
    private void setupFilters() {
        filterGroups.add(sortTabs);
        filterGroups.add(categoryTabs);
        filterGroups.add(subCategoryTabs);
        buildFilterRows();
    }

    /**
     * Groups at indexes 0 and 1 get rows from addFilterRow, and index 2 gets the fixed row whose
     * divider is kept as dividerView. scrollToView reads the tab's position and widths, which stay
     * zero until layout, so centring the selected category is deferred by half a second rather
     * than run here.
     */
    private void buildFilterRows() {
        for (int i = 0; i < filterGroups.size(); i++) {
            ArrayList<FilterItem> items = filterGroups.get(i);
            if (i == 2) {
                addFixedFilterRow(items, headerLayout);
                headerLayout.addView(dividerView = createDivider());
            } else {
                addFilterRow(items, headerLayout);
                headerLayout.addView(createDivider());
            }
        }
        headerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (firstGroupScroll != null && firstSelectedView != null) {
                    scrollToView((HorizontalScrollView) firstGroupScroll, firstSelectedView);//滚动到选中的栏目
                }
            }
        }, 500);
        relayoutHeader();
        updateFilterSummary();
    }

    /**
     * measure(0, 0) passes unspecified specs in both dimensions, so the header reports its natural
     * height. That height becomes pageState's top margin, which keeps the loading, empty and error
     * states below the filters. The cast requires pageState to use FrameLayout.LayoutParams.
     */
    private void relayoutHeader() {
        headerLayout.measure(0, 0);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) pageState.getLayoutParams();
        frameLayoutParams.topMargin = headerLayout.getMeasuredHeight();
        pageState.setLayoutParams(frameLayoutParams);
        pageState.requestLayout();
    }


    /**
     * Sends one program-list request for subTypeId and sortBy, and does nothing if the fragment is
     * not added. Page 1 hides the footer and shows full-screen loading. pageMode records the page
     * before sending, and a response for any other page is ignored. For example, if a load-more
     * for page 3 is in flight when a filter tap requests page 1, the late page-3 reply is dropped.
     */
    public void loadData(int page, String flag, String param, final boolean loadmore) {
        if (!isAdded()) {
            return;
        }
        if (page == 1) {
            footerView.setVisibility(View.GONE);
            pageState.showLoading();
        }
        footerText.setText(getResources().getString(R.string.loading_data));
        loadingView.setVisibility(View.VISIBLE);
        pageMode = page;
        Logger.log(logTag, "---------childtypeid  sortby:" + subTypeId + " " + sortBy);
        ApiClient.getInstance().getProgramList(subTypeId + "", page, pageSize, "0", sortBy + "", new JSONApiHelper.StringResponseListener() {
            public void onResponse(String response) {
                // Called before the staleness check so that the pull indicator stops even for
                // dropped responses.
                refreshLayout.refreshComplete();
                if (!isAdded() || page != pageMode) {
                    return;
                }
                // An empty body and a body Gson cannot parse both reach handleProgramResult as
                // null, which then reports a network or server error.
                if (!TextUtils.isEmpty(response)) {
                    ProgramListObject data = null;
                    try {
                        data = new GsonBuilder().create().fromJson(response, ProgramListObject.class);
                    } catch (JsonParseException e) {
                        Logger.log(logTag, "program list parse failed");
                    }
                    handleProgramResult(data, loadmore);
                } else {
                    handleProgramResult(null, loadmore);
                }
            }
        });
    }


    /**
     * Stops before building any views when loadTypeTree found no node. The search icon opens the
     * search screen. sortBy is set before initViews2 because initViews2 sends the first request.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (typeChildren == null) {
            return;
        }
        setTitleText(typeChildren.getName());
        mTitleRightIcon.setImageResource(R.drawable.ic_search);
        mTitleRightIcon.setVisibility(View.VISIBLE);
        mTitleRightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchIntent = new Intent(getActivity(), SearchActivity_2.class);
                startActivity(searchIntent);
            }
        });
        sortBy = 1;
        initViews2();
    }


    /**
     * The tapped view's tag holds the item: a ListItemHolder for the list adapter or a
     * ProgramViewHolder for both grid adapters, chosen by isList. The launch carries the current
     * subTypeId as the label parameter. If the launcher reports the program unavailable but
     * purchased, page 1 is reloaded.
     */
    public void launchProgram(View view, RecommendAdapter adapter, boolean isList) {
        ProgramListObject.ProgramListItem item = null;
        if (isList) {
            ListItemAdapter.ListItemHolder holder = (ListItemAdapter.ListItemHolder) view.getTag();
            item = holder.item;
        } else {
            ProgramViewHolder holder = (ProgramViewHolder) view.getTag();
            item = holder.item;
        }

        ProgramLauncher.builder(getContext(), item.getType(), item.getId())
                .setActionParam(13L)
                .setLabelParam("" + subTypeId)
                .setSeriesId(item.getSeries_id())
                .setMusicItem(new MusicPlayObject.MusicPlayItem(item))
                .setVendorCode(item.getTag())
                .setListener(new ProgramLauncher.LaunchCallback() {
                    @Override
                    public void onUnavailable(int type, boolean is_purchased) {
                        if (is_purchased) {
                            loadData(1, null, null, false);
                        }
                    }
                })
                .build()
                .start();

    }

    /**
     * Shows a toast only when the kind of error changes. Repeated failures of one kind therefore
     * give a single toast until a successful load resets errorType to NONE.
     */
    public void showError(ErrorType errorType, String tip) {
        if (this.errorType == errorType) {
            return;
        }
        this.errorType = errorType;
        ToastUtil.showWithGravity(17, getActivity(),
                tip, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video2_with_ptr;
    }

    /**
     * Reads the arguments before loadTypeTree, which depends on mode, subTypeId and subSubTypeId.
     * For newInstance(5, 12) this gives mode 2, typeId 5, subTypeId 12 and labelPosition 0. The
     * Integer casts expect each key read for the mode to be present.
     */
    @Override
    protected void initViews() {
        super.initViews();
        imageLoader = ImageLoader.createFetcher(getActivity(), 5);
        imageLoader.setFadeInDuration(250);
        searchKeyword = getArguments().getString("keyword");
        typeId = (Integer) getArguments().getSerializable("childtypeid");
        mode = (Integer) getArguments().getSerializable("type");
        if (mode > 1) {
            subTypeId = (Integer) getArguments().getSerializable("subchildtypeid");
        }
        if (mode == 3) {
            subSubTypeId = (Integer) getArguments().getSerializable("subSubTypeChildId");
        }
        if (mode == 4) {
            labelPosition = (Integer) getArguments().getSerializable("labelPosition");// 栏目属性赋值
        }
        loadTypeTree(typeId);
    }

    /**
     * pageState and refreshLayout are looked up first because setupFilters uses them through
     * relayoutHeader and addFilterRow. The state layout's refresh button requests the current
     * value of page with loadmore true.
     */
    public void initViews2() {
        refreshLayout = (PtrHTFrameLayout) mRootView.findViewById(R.id.pull_to_fresh_view);
        pageState = (PageStateLayout) mRootView.findViewById(R.id.page_state_layout);
        pageState.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData(page, null, null, true);
            }
        });
        // Without a tree node, the pull-to-refresh view is hidden and only the error state
        // remains.
        if (typeChildren == null) {
            Logger.log(logTag, "typechildren == null， typeId:" + typeId);
            refreshLayout.setVisibility(View.GONE);
            pageState.setState(R.drawable.image_no_data, "请检查栏目树!", false).show();
            ToastUtil.show(getActivity(), "请检查栏木树");
            return;
        }

        contentFrame = (FrameLayout) mRootView.findViewById(R.id.frame);
        listView = (ExpandWrapListView) mRootView.findViewById(R.id.listview);
        floatView = (RelativeLayout) mRootView.findViewById(R.id.floatView);
        floatText = (TextView) floatView.findViewById(R.id.floatText);
        floatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
        headerLayout = new LinearLayout(getActivity());
        AbsListView.LayoutParams straightper = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(straightper);
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        setupFilters();

        // State 0 is SCROLL_STATE_IDLE. When scrolling stops with the last row visible, counting
        // the header and footer, the next page is requested, unless loading is disabled or a load
        // is already running.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

                if (loadMoreEnabled && !loadingMore) {
                    if (i == 0) {
                        if (absListView.getLastVisiblePosition() == listView.getCount() - 1) {
                            loadingMore = true;
                            loadData(page, null, null, true);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int second, int i2) {
                // Back at the first row, the summary overlay is hidden.
                if (first == 0) {
                    floatView.setVisibility(View.GONE);
                }
            }
        });
        listView.setOnMoveDirectionChangedListener(new ExpandWrapListView.OnMoveDirectionChangedListener() {
            @Override
            public void onMoveUp() {
                floatView.setVisibility(View.GONE);
            }

            // A downward move away from the first row shows the overlay and slides it 50dp down
            // over 500ms. An upward move or reaching the top hides it again.
            @Override
            public void onMoveDown() {
                if (floatView.getVisibility() != View.VISIBLE) {
                    if (listView.getFirstVisiblePosition() == 0) {
                        return;
                    }
                    floatView.setVisibility(View.VISIBLE);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(ObjectAnimator.ofFloat(floatView, "translationX", 0, 0),
                            ObjectAnimator.ofFloat(floatView, "translationY", 0, (int) AppConfig.dpToPx(50)));
                    set.setDuration(500).start();
                }
            }
        });
        // Header and footer are added before setAdapter below; on Android versions before 4.4,
        // calling addHeaderView after setAdapter throws.
        listView.addHeaderView(headerLayout);
        footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer_layout, null, false);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerText = (TextView) footerView.findViewById(R.id.text);
        loadingView = footerView.findViewById(R.id.loading_progress);
        listView.addFooterView(footerView);
        // Each branch creates one adapter and sends page 1 with loadmore true. Because programs
        // starts empty, that first load acts like a refresh.
        if (labelPosition == AppConfig.defaultLabelPosition) {
            if (typeChildren == null) {
                return;
            }
            recommendAdapter = new RecommendAdapter(getActivity(), new ArrayList());
            listView.setAdapter(recommendAdapter);
            loadData(1, null, null, true);

        } else {
            switch (typeChildren.getLabelPosition()) {
                case 1001:
                case 7:
                case 11:
                    if (typeChildren == null) {
                        return;
                    }
                    recommendAdapter = new RecommendAdapter(getActivity(), new ArrayList());
                    listView.setAdapter(recommendAdapter);
                    loadData(1, null, null, true);
                    break;
                case 8:
                    if (typeChildren == null) {
                        return;
                    }
                    listAdapter = new ListItemAdapter(getActivity(), 0, new ArrayList());
                    listView.setAdapter(listAdapter);
                    loadData(1, null, null, true);
                    break;
                case 2:
                case 3:
                    if (typeChildren == null) {
                        return;
                    }
                    gridAdapter = new GridAdapter(getActivity(), new ArrayList());
                    listView.setAdapter(gridAdapter);
                    PtrFrameLayout.LayoutParams frameLayoutParams = (PtrFrameLayout.LayoutParams) listView.getLayoutParams();
                    listView.setLayoutParams(frameLayoutParams);
                    loadData(1, null, null, true);
                    break;
                default:
                    if (typeChildren == null) {
                        return;
                    }
                    recommendAdapter = new RecommendAdapter(getActivity(), new ArrayList());
                    listView.setAdapter(recommendAdapter);
                    loadData(1, null, null, true);
                    break;

            }
        }
        // Pull-to-refresh reloads page 1 after 300ms and replaces the list.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                frame.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadData(1, null, null, false);
                    }
                }, 300);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // When loadMoreEnabled is false, as after an empty or failed first page, pulling
                // is refused and the state layout's own refresh is the only way to reload.
                // Otherwise the default check allows pulling only when the content is at its top.
                return !loadMoreEnabled ? loadMoreEnabled : PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * Called through the bus registered in onCreate. Codes 10000 and 10001 mark a reload as due;
     * other codes are ignored.
     */
    @Subscribe
    public void onReceiveMessage(CardUnbindEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getCode()) {
            case 10000:
            case 10001:
                Logger.log("buy vip success");
                vipPurchased = true;
                break;
            default:
                break;
        }
    }

    /**
     * Registration is paired with unregistering in onDestroy, so events arrive for the whole span
     * between the two calls, including while the fragment is paused.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    /**
     * A pending flag starts a pull-to-refresh, which reloads page 1 through onRefreshBegin, and
     * the flag is cleared so it fires once. Before initViews2 has run, refreshLayout is null and
     * the flag waits.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (vipPurchased && refreshLayout != null) {
            Logger.log("refresh data");
            refreshLayout.autoRefresh();

            vipPurchased = false;
        }
    }

    /**
     * One filter tab. groupId is both its row id and the prefix of its view id, and index is its
     * position within its group list. value is the id or sort code it applies, and level is the
     * TAG constant the tap handler switches on. children is set only for category tabs and feeds
     * the sub-category row.
     */
    private class FilterItem {
        private String label;
        private int groupId;
        private int index;
        private int value;
        private boolean selected = false;
        /**
         * False only for the all category tab, which keeps that tab out of the summary.
         */
        private boolean enabled = true;
        private int level;
        private List<TypeListObject.TypeChildren> children;

        public FilterItem(String label, int groupId, int index, int value, boolean selected, int level) {
            this.label = label;
            this.groupId = groupId;
            this.index = index;
            this.value = value;
            this.selected = selected;
            this.level = level;
        }

        public FilterItem(String label, int groupId, int index, int value, boolean selected, int level, boolean enabled) {
            this.label = label;
            this.groupId = groupId;
            this.index = index;
            this.value = value;
            this.selected = selected;
            this.level = level;
            this.enabled = enabled;
        }

        /**
         * Fixed groups with negative levels return value unchanged. Level groups map 0 to null, so
         * level 2 with value 0 yields null and value 7 yields 7.
         */
        public Integer resolveValue() {
            if (level < 0) {
                return value;
            } else {
                return value == 0 ? null : value;
            }
        }

        public void setChildren(List<TypeListObject.TypeChildren> children) {
            this.children = children;
        }

        public List<TypeListObject.TypeChildren> getChildren() {
            return children;
        }
    }

    /**
     * NONE means no failure since the last content arrived. handleProgramResult records
     * SERVER_ERROR or NETWORK_ERROR when it shows the matching toast.
     */
    private enum ErrorType {
        SERVER_ERROR,
        NETWORK_ERROR,
        NONE
    }


    /**
     * One-item-per-row adapter used for label position 8. getView inflates its own rows, so the
     * layout resource given to ArrayAdapter is never used for views.
     */
    class ListItemAdapter extends ArrayAdapter<ProgramListObject.ProgramListItem> implements OnClickListener {

        public ListItemAdapter(Context context, int resource, List<ProgramListObject.ProgramListItem> items) {
            super(context, 0, items);
        }

        /**
         * Replaces the contents with items. ArrayAdapter keeps its own list, created in
         * initViews2, and addAll copies into it, so the adapter does not hold programs itself.
         */
        public void setItems(ArrayList<ProgramListObject.ProgramListItem> items) {
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        public void replaceItems(ArrayList<ProgramListObject.ProgramListItem> items) {
            setItems(items);
            notifyDataSetChanged();
        }


        /**
         * Rows are recycled through the ListItemHolder kept in the view tag. Each bind hides name,
         * score, source and comment count. It fills desc with the name with all whitespace removed
         * ("Big Show" becomes "BigShow") or with a placeholder. It shows the subject flag for type
         * 21 and stores the item for launchProgram.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ListItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program2, parent, false);
                holder = new ListItemHolder();
                holder.poster = (RatioImageView) convertView.findViewById(R.id.poster);
                holder.posterText = (TextView) convertView.findViewById(R.id.podter_textview);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                holder.playTimes = (TextView) convertView.findViewById(R.id.play_times);
                holder.playIcon = (TextView) convertView.findViewById(R.id.play_icon);
                holder.programSource = (TextView) convertView.findViewById(R.id.program_source);
                holder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
                holder.subjectFlag = (ImageView) convertView.findViewById(R.id.subject_flag);
                convertView.setTag(holder);
            } else {
                holder = (ListItemHolder) convertView.getTag();
            }
            ProgramListObject.ProgramListItem item = getItem(pos);

            imageLoader.loadImage(item.getPoster_list().getPostUrl("246x138"), holder.poster);
            holder.score.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
            holder.playTimes.setVisibility(View.GONE);
            holder.programSource.setVisibility(View.GONE);
            holder.playIcon.setTextColor(getResources().getColor(R.color.gray));
            holder.commentCount.setVisibility(View.GONE);
            holder.item = item;
            if (!TextUtils.isEmpty(item.getName())) {
                holder.desc.setText(item.getName().replaceAll("\\s", ""));
            } else {
                holder.desc.setText("暂无简介");
            }
            if (item.getType() == 21) {
                holder.subjectFlag.setVisibility(View.VISIBLE);
            } else {
                holder.subjectFlag.setVisibility(View.GONE);
            }

            IconFontUtils.setIconFont(holder.playIcon);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playTimes.setText(getString(R.string.vod_play_tiem, item.getShowTimes()));
            holder.playTimes.setVisibility(View.VISIBLE);

            convertView.setOnClickListener(this);
            return convertView;
        }

        /**
         * The clicked view is the row itself, whose tag is a ListItemHolder, hence isList is true.
         */
        @Override
        public void onClick(View view) {
            launchProgram(view, null, true);
        }

        public class ListItemHolder {
            RatioImageView poster;
            TextView posterText;
            TextView name;
            TextView score;
            TextView desc;
            TextView playIcon;
            TextView playTimes;
            TextView programSource;
            TextView commentCount;
            ImageView subjectFlag;

            ProgramListObject.ProgramListItem item;
        }
    }

    /**
     * Adapter for the default label position and for every label position other than 8, 2 and 3.
     * It is built on BucketListAdapter with 2 passed to it, and its cells use grid_item_recommend.
     */
    class RecommendAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> implements OnClickListener {

        int sourceIndex = 0;

        public RecommendAdapter(Activity context, ArrayList<ProgramListObject.ProgramListItem> items) {
            super(context, 2);
            setData(items);
        }

        /**
         * Recycles cells through ProgramViewHolder. An item with is_purchased 0 shows vipText; any
         * other item shows the playback corner when it is flagged or of type 4. Type 1 items use
         * the realtime poster and clear the image when there is none. Even positions get 10dp left
         * and 5dp right padding, odd positions the reverse. For type 21 the subject flag replaces
         * the status text.
         */
        @Override
        protected View getItemView(View baseHolder, int position, ProgramListObject.ProgramListItem item, ViewGroup parent) {
            ProgramViewHolder holder;
            if (baseHolder == null) {
                holder = new ProgramViewHolder();
                baseHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
                holder.poster = (RatioImageView) baseHolder.findViewById(R.id.img);
                holder.source = (TextView) baseHolder.findViewById(R.id.program_source);
                holder.vipText = (TextView) baseHolder.findViewById(R.id.vip_text);
                holder.posterText = (TextView) baseHolder.findViewById(R.id.textview_poster);
                holder.name = (TextView) baseHolder.findViewById(R.id.name);
                holder.title = (TextView) baseHolder.findViewById(R.id.title);
                holder.icon = (ImageView) baseHolder.findViewById(R.id.icon);
                holder.progress = (ProgressBar) baseHolder.findViewById(R.id.progress);
                holder.progress.setVisibility(View.GONE);
                holder.icon.setColorFilter(getResources().getColor(AppConfig.themeColorRes));
                holder.subjectFlag = (ImageView) baseHolder.findViewById(R.id.subject_flag);
                holder.playbackCorner = (ImageView) baseHolder.findViewById(R.id.playback_corner);
                baseHolder.setTag(holder);
            } else {
                holder = (ProgramViewHolder) baseHolder.getTag();
            }

            if (item.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
                holder.playbackCorner.setVisibility(View.GONE);
            } else {
                holder.vipText.setVisibility(View.GONE);
                if (item.isAddLookbackCorner() || item.getType() == 4) {
                    holder.playbackCorner.setVisibility(View.VISIBLE);
                } else {
                    holder.playbackCorner.setVisibility(View.GONE);
                }
            }
            if (item.getType() == 1) {
                if (item.getPoster_list() == null || TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrl())) {
                    holder.poster.setImageDrawable(null);
                } else {
                    imageLoader.loadImage(item.getPoster_list().getRealtimePostUrl(), holder.poster);
                }
            } else {
                if (item.getPoster_list().getPostUrl() != null) {
                    imageLoader.loadImage(item.getPoster_list().getPostUrl(), holder.poster);
                } else {
                    holder.poster.setImageDrawable(null);
                }
            }
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setText(getString(R.string.vod_play_tiem, item.getShowTimes()));
            holder.title.setVisibility(View.VISIBLE);
            if (position % 2 == 0) {
                baseHolder.setPadding((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(4));
            } else {
                baseHolder.setPadding((int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(4));
            }
            holder.name.setText(item.getName());
            if (!TextUtils.isEmpty(ProgramTextFormatter.formatStatus(item))) {
                holder.posterText.setText(ProgramTextFormatter.formatStatus(item));
                holder.posterText.setVisibility(View.VISIBLE);
            } else {
                holder.posterText.setVisibility(View.GONE);
            }
            if (item.getType() == 21) {
                holder.subjectFlag.setVisibility(View.VISIBLE);
                holder.posterText.setVisibility(View.GONE);
            } else {
                holder.subjectFlag.setVisibility(View.GONE);
            }
            holder.item = item;
            baseHolder.setOnClickListener(this);
            return baseHolder;
        }


        /**
         * Called by handler message 1 with programs, followed by a redraw.
         */
        public void setItems(ArrayList<ProgramListObject.ProgramListItem> items) {
            setData(items);
            notifyDataSetChanged();
        }


        /**
         * The clicked cell's tag is a ProgramViewHolder, so isList is false.
         */
        @Override
        public void onClick(View view) {
            launchProgram(view, recommendAdapter, false);
        }

    }


    /**
     * Used for label positions 2 and 3, built on BucketListAdapter with 3 passed to it. It
     * receives its data through setItems.
     */
    public class GridAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> implements OnClickListener {


        public GridAdapter(Activity context, ArrayList<ProgramListObject.ProgramListItem> items) {
            super(context, 3);

        }

        /**
         * Padding depends on position % 3: the first cell gets 6dp left, the middle one 3dp on
         * both sides and the third 6dp right, so position 4 is a middle cell. Posters come from
         * ImageLoader.from at AppConfig.posterSize rather than from the shared imageLoader.
         * Purchase and type-21 handling match RecommendAdapter. On every bind, source ends hidden
         * and icon ends shown, whatever state the holder was created with.
         */
        @Override
        protected View getItemView(View baseHolder, int position, ProgramListObject.ProgramListItem item, ViewGroup parent) {
            ProgramViewHolder holder;
            if (baseHolder == null) {
                holder = new ProgramViewHolder();
                baseHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_wraplistview, parent, false);
                holder.poster = (RatioImageView) baseHolder.findViewById(R.id.img);
                holder.source = (TextView) baseHolder.findViewById(R.id.program_source);
                holder.vipText = (TextView) baseHolder.findViewById(R.id.vip_text);
                holder.posterText = (TextView) baseHolder.findViewById(R.id.textview_poster);
                holder.name = (TextView) baseHolder.findViewById(R.id.name);
                holder.title = (TextView) baseHolder.findViewById(R.id.title);
                holder.icon = (ImageView) baseHolder.findViewById(R.id.icon);
                holder.icon.setVisibility(View.GONE);
                holder.icon.setColorFilter(getResources().getColor(AppConfig.themeColorRes));
                holder.source.setVisibility(View.VISIBLE);
                holder.subjectFlag = (ImageView) baseHolder.findViewById(R.id.subject_flag);
                holder.playbackCorner = (ImageView) baseHolder.findViewById(R.id.playback_corner);
                baseHolder.setTag(holder);
            } else {
                holder = (ProgramViewHolder) baseHolder.getTag();
            }

            if (position % 3 == 0) {
                baseHolder.setPadding((int) AppConfig.dpToPx(6), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(0), (int) AppConfig.dpToPx(4));
            } else if (position % 3 == 1) {
                baseHolder.setPadding((int) AppConfig.dpToPx(3), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(3), (int) AppConfig.dpToPx(4));
            } else if (position % 3 == 2) {
                baseHolder.setPadding((int) AppConfig.dpToPx(0), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(6), (int) AppConfig.dpToPx(4));
            }

            if (item.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
                holder.playbackCorner.setVisibility(View.GONE);
            } else {
                holder.vipText.setVisibility(View.GONE);
                if (item.isAddLookbackCorner() || item.getType() == 4) {
                    holder.playbackCorner.setVisibility(View.VISIBLE);
                } else {
                    holder.playbackCorner.setVisibility(View.GONE);
                }
            }

            if (item.getPoster_list().getPostUrlBySize(AppConfig.posterSize) != null) {
                ImageLoader.from(holder.poster.getContext()).loadImage(item.getPoster_list().getPostUrlBySize(AppConfig.posterSize), holder.poster);
            } else {
                holder.poster.setImageDrawable(null);
            }

            holder.name.setText(item.getName());
            if (!TextUtils.isEmpty(ProgramTextFormatter.formatStatus(item))) {
                holder.posterText.setText(ProgramTextFormatter.formatStatus(item));
                holder.posterText.setVisibility(View.VISIBLE);
            } else {
                holder.posterText.setVisibility(View.GONE);
            }

            if (item.getType() == 21) {
                holder.posterText.setVisibility(View.GONE);
                holder.subjectFlag.setVisibility(View.VISIBLE);
            } else {
                holder.subjectFlag.setVisibility(View.GONE);
            }
            holder.source.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setText(getString(R.string.vod_play_tiem, item.getShowTimes()));
            holder.title.setVisibility(View.VISIBLE);
            holder.item = item;
            baseHolder.setOnClickListener(this);
            return baseHolder;
        }

        public void setItems(ArrayList<ProgramListObject.ProgramListItem> items) {
            setData(items);
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View view) {
            launchProgram(view, null, false);
        }
    }


    /**
     * Shared by both grid adapters; launchProgram reads the item from it when isList is false.
     * Only RecommendAdapter sets progress.
     */
    private class ProgramViewHolder {
        RatioImageView poster;
        TextView source;
        TextView vipText;
        TextView posterText;
        TextView name;
        TextView title;
        ImageView icon;
        ProgressBar progress;

        ProgramListObject.ProgramListItem item;
        ImageView subjectFlag;
        ImageView playbackCorner;
    }

}
