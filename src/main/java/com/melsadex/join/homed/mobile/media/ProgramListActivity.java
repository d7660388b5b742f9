/*
 * Shows a paged list of programs for one top-level category, with horizontal filter rows for sort
 * order and sub-category placed in a header above the list. The category comes from the
 * MobileApplication cache, or from loadTypeList when the cache misses. setupAdapter then picks the
 * layout, builds the header, and calls buildFilters, which starts the first loadPage. Pages of 18
 * are requested with categoryId and sortType. requestSerial discards replies from requests that
 * were replaced, and pageIndex advances only after a full page. Filter clicks, pull-to-refresh,
 * retry buttons and a deferred refresh triggered by bus events in onResume all restart at page 1
 * through reloadFirstPage.
 */
package com.melsadex.join.homed.mobile.media;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.melsadex.android.bus.BusProvider;
import cn.melsadex.android.net.cache.JSONApiHelper;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import cn.melsadex.android.widget.ColorDividerItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.event.MessageEvent;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.util.ProgramConverter;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.media.adapter.FilterAdapter;
import com.melsadex.join.homed.mobile.media.adapter.ProgramListAdapter;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.mobile.application.MobileApplication;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Most state below is shared between the asynchronous API callbacks and the view listeners, all of
 * which read and write the same paging and filter fields.
 */
public class ProgramListActivity extends BaseToolBarActivity {

    @BindView(R.id.ptrFrameLayout)
    PtrHTFrameLayout mPtrFrameLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.pageStateLayout)
    PageStateLayout mStateLayout;

    @BindView(R.id.tv_floatText)
    TextView mFloatText;
    @BindView(R.id.rl_floatView)
    RelativeLayout mFloatView;

    /**
     * Created in setupAdapter, so it stays null until the category is known; loadPage,
     * onProgramListLoaded and onLoadFailed all dereference it.
     */
    ProgramListAdapter adapter;
    /**
     * Vertical container for the filter rows, installed as the adapter's header view. The header
     * therefore occupies list position 0, which is why the grid decorations subtract 1 from the
     * position before computing the column.
     */
    LinearLayout headerLayout;

    /**
     * Either the cached category or the first entry returned by loadTypeList. setupAdapter,
     * buildFilters and scrollToSelectedFilter all dereference it, so they must only run after it
     * is set.
     */
    private TypeListObject.TypeChildren firstLevel;
    private int firstLevelId;
    private int secondLevelId;

    /**
     * Gates pull-to-refresh. showEmptyOrError sets it to false while a full-page state view is
     * shown, and hideLoading sets it back to true after a successful load.
     */
    private boolean canRefresh = true;
    /**
     * One-based number of the next page to request. It is reset to 1 on every reload and
     * incremented only after a page comes back with 18 or more entries, so a short page leaves it
     * unchanged.
     */
    private int pageIndex = 1;
    /**
     * Generation counter for reloads. loadPage captures the value, and its callbacks drop any
     * reply whose captured value no longer matches. Example: two quick filter clicks move it 0 → 1
     * → 2, so the late reply to request 1 is ignored.
     */
    private int requestSerial = 0;

    /**
     * Starts as "1", the value of the initially selected "最热" sort entry, and is replaced by the
     * value of whichever sort filter is clicked.
     */
    private String sortType = "1";
    /**
     * Parallel to filterGroupTypes: index i in both lists describes the same header row, in the
     * order the rows are added.
     */
    private List<List<FilterItem>> filterGroups = new ArrayList<>();
    private List<Integer> filterGroupTypes = new ArrayList<>();
    private List<FilterItem> selectedFilters = new ArrayList<>();


    /**
     * This is the id actually sent with each program-list request. It is the top-level id by
     * default, or the pre-selected or clicked sub-category id.
     */
    private String categoryId;//父栏目id


    private String filterValue1;
    private String filterValue2;
    private String filterValue3;
    private final boolean showRegion = false;
    private final boolean showPlatform = false;

    private String filterValue5;
    private String filterValue6;

    /**
     * The extra keys must match the ones read in readIntentExtras; a caller that omits them ends
     * up with both ids at 0.
     */
    public static Intent createIntent(Context context,
                                      int firstLevelId, int secondLevelId) {
        Intent intent = new Intent(context, ProgramListActivity.class);
        intent.putExtra("extra_first_level_id", firstLevelId);
        intent.putExtra("extra_second_level_id", secondLevelId);
        return intent;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        mTitleRightIcon.setImageResource(R.drawable.ic_search);
        mTitleRightIcon.setVisibility(View.VISIBLE);

        mPtrFrameLayout.setSupportHorizontalScroll(true);

        // Uses the cached category when available. On a miss the list is built only after the
        // network reply, and setupAdapter is reached on either path.
        firstLevel = MobileApplication.getTypeById(firstLevelId);
        if (firstLevel == null) {
            loadTypeList();
        } else {
            setupAdapter();
        }
    }

    /**
     * Shows a retryable state page whose retry always re-runs loadTypeList, so it is only meant
     * for failures of the category lookup.
     */
    private void showStateMessage(int iconRes, String text) {
        mStateLayout.setStateInfo(iconRes, text, true)
                .show();
        mStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadTypeList();
            }
        });
    }

    private void setupAdapter() {

        setTitleText(firstLevel.getName());

        // The same code, 100, 101 or 102, selects both the decoration/layout manager and the
        // adapter's item layout. Any value other than 101 or 102 falls back to the two-column
        // grid.
        int layoutType = getLevelLayoutType();
        if (layoutType == 101) {
            setupGridDecoration3();
            adapter = new ProgramListAdapter(101, new ArrayList<>());

        } else if (layoutType == 102) {
            setupLinearDecoration();
            adapter = new ProgramListAdapter(102, new ArrayList<>());
        } else {
            setupGridDecoration2();
            adapter = new ProgramListAdapter(100, new ArrayList<>());
        }
        // MATCH_PARENT width with WRAP_CONTENT height lets the header grow with the number of
        // visible filter rows; the 5 dp bottom padding separates it from the first program row.
        headerLayout = new LinearLayout(mContext);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.setPadding(0, 0, 0, (int) AppConfig.dpToPx(5));
        headerLayout.setLayoutParams(layoutParams);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        adapter.setHeaderView(headerLayout);

        // Load-more reuses loadPage with the current pageIndex, which onProgramListLoaded has
        // already advanced past the last full page.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadPage();
            }
        }, mRecyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // getItem can return null for a position outside the data range, so the click is
                // ignored in that case.
                ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) adapter.getItem(position);
                if (item == null) return;
                // Opens the tapped program with action 13 and the top-level id as its label. When
                // the program is unavailable and the callback reports canJump, the login dialog is
                // shown instead.
                ProgramLauncher
                        .builder(mContext, item.getType(), item.getId())
                        .setActionParam(13L)
                        .setLabelParam("" + firstLevelId)
                        .setSeriesId(item.getSeries_id())
                        .setMusicItem(new MusicPlayObject.MusicPlayItem(item))
                        .setListener(new ProgramLauncher.LaunchCallback() {
                            @Override
                            public void onUnavailable(int type, boolean canJump) {
                                if (canJump) {
                                    showLoginDialog();
                                }
                            }
                        })
                        .build()
                        .start();
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Runs last because it fills headerLayout, which the adapter already holds, and it
        // triggers the first page load.
        buildFilters();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.media_activity_program_list;
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        mTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GridLayoutManager extends LinearLayoutManager, so this check passes for all
                // three layouts. The jump only happens once the header at position 0 has scrolled
                // out of view.
                if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int firstPosition = manager.findFirstVisibleItemPosition();
                    if (firstPosition > 0) {
                        scrollToTop();

                    }
                }

            }
        });
        mTitleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SearchActivity_2.class);
                startActivity(intent);
            }
        });
        // A refresh restarts from page 1. A pull is accepted only while canRefresh is true and the
        // content is already scrolled to its top.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                reloadFirstPage();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return canRefresh && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy hides the floating filter summary. A negative dy shows it, unless
                // the header item is the first visible one, in which case the filter rows are on
                // screen anyway.
                if (dy > 0) {
                    Logger.d("onScrolledUp");
                    mFloatView.setVisibility(View.GONE);
                } else if (dy < 0) {
                    Logger.d("onScrolledDown");
                    //是否到达顶部
                    RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
                    if (manager instanceof LinearLayoutManager) {
                        boolean isTop = ((LinearLayoutManager) manager).findFirstVisibleItemPosition() == 0;
                        if (isTop) {
                            mFloatView.setVisibility(View.GONE);
                            return;
                        }
                    }
                    // Without this early return, every backward scroll event would restart the
                    // slide animation while the view is already showing.
                    if (mFloatView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // The X animation runs from 0 to 0 and does not move the view. The Y animation
                    // slides the summary down by 50 dp over 500 ms, starting from 0 each time it
                    // is shown.
                    mFloatView.setVisibility(View.VISIBLE);
                    AnimatorSet animatorSet = new AnimatorSet();//组合动画
                    ObjectAnimator translationX = ObjectAnimator.ofFloat(mFloatView, "translationX", 0, 0);
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(mFloatView, "translationY", 0, AppConfig.dpToPx(50));

                    animatorSet.playTogether(translationX, translationY);//设置动画
                    animatorSet.setDuration(500);
                    animatorSet.start();
                }
            }
        });
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Missing extras default to 0. A secondLevelId of 0 pre-selects no child unless some child
        // really has id 0.
        firstLevelId = getIntent().getIntExtra("extra_first_level_id", 0);
        secondLevelId = getIntent().getIntExtra("extra_second_level_id", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with unregistration in onDestroy, so onReceiveMessage only gets
        // events between those two calls.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Set by bus events and consumed in onResume, so a refresh requested while another screen is
     * in front runs when this one becomes visible again.
     */
    private boolean pendingRefresh = false;

    @Subscribe
    public void onReceiveMessage(MessageEvent event) {
        // Codes 10000 and 10001 are the only ones acted on; they only set a flag and do not reload
        // straight away.
        if (event != null && (event.getCode() == 10000 || event.getCode() == 10001)) {
            Logger.d("buy vip success");
            pendingRefresh = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // firstLevel being non-null implies setupAdapter has run and the adapter exists.
        // autoRefresh goes through the PtrHandler set in bindListeners, which calls
        // reloadFirstPage.
        if (pendingRefresh && firstLevel != null && mPtrFrameLayout != null) {
            Logger.d("refresh data");
            mPtrFrameLayout.autoRefresh();
            pendingRefresh = false;
        }
    }

    /**************
     * 添加RecyclerView分割线. 3列 ItemDecoration
     */
    private void setupGridDecoration3() {

        // 设置一个网格布局的显示方式
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        // This method both installs the three-column layout manager and adds the decoration, so it
        // must be called before the list is shown.
        mRecyclerView.setLayoutManager(layoutManager);
        // 调用ItemDecoration分割线的ColorDividerItemDecoration
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(mContext) {
            @Override
            public ColorDividerItemDecoration.Divider getDivider(RecyclerView parent, int position) {

                // Header, load-more and empty views get zero-width lines so they span the full
                // width with no gaps.
                int type = parent.getAdapter().getItemViewType(position);

                if (isSpecialItemType(type)) {
                    int color = getResources().getColor(R.color.white);
                    return new ColorDividerItemDecoration.DividerBuilder()
                            .setRightSideLine(true, color, 0, 0, 0)
                            .setBottomSideLine(true, color, 0, 0, 0)
                            .create();
                }

                int color = getResources().getColor(R.color.white);
                ColorDividerItemDecoration.Divider leftSpacing, rightSpacing;
                // Position 0 is the header, so position minus 1 is the program index and its
                // remainder mod 3 is the column. Example: positions 1, 2 and 3 get left/right
                // widths of 6/2, 4/4 and 2/6. Each column then totals 8, and the gaps between
                // columns are both 2+4=6. Position 0 gives -1 in Java and falls to default.
                switch ((position -1)% 3) {
                    case 0:

                        leftSpacing = new ColorDividerItemDecoration.DividerBuilder().setLeftSideLine(true, color, 6, 0, 0)
                                .setRightSideLine(true, color, 2, 0, 0)
                                .setBottomSideLine(true, color, 10, 0, 0)
                                .create();
                        return leftSpacing;

                    case 1:

                        rightSpacing = new ColorDividerItemDecoration.DividerBuilder().setLeftSideLine(true, color, 4, 0, 0)
                                .setRightSideLine(true, color, 4, 0, 0)
                                .setBottomSideLine(true, color, 10, 0, 0)
                                .create();
                        return rightSpacing;
                    case 2:
                        rightSpacing = new ColorDividerItemDecoration.DividerBuilder().setLeftSideLine(true, color, 2, 0, 0)
                                .setRightSideLine(true, color, 6, 0, 0)
                                .setBottomSideLine(true, color, 10, 0, 0)
                                .create();
                        return rightSpacing;
                    default:
                        return new ColorDividerItemDecoration.DividerBuilder().create();
                }
            }
        });
    }

    /**************
     * 添加RecyclerView分割线. 2列 ItemDecoration
     */
    private void setupGridDecoration2() {

        // 设置一个网格布局的显示方式
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        // This method installs the two-column layout manager as well as the decoration that
        // matches it.
        mRecyclerView.setLayoutManager(layoutManager);
        // 调用ItemDecoration分割线的ColorDividerItemDecoration
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(mContext) {
            @Override
            public ColorDividerItemDecoration.Divider getDivider(RecyclerView parent, int position) {

                int type = parent.getAdapter().getItemViewType(position);
                int color = getResources().getColor(R.color.white);
                if (isSpecialItemType(type)) {
                    return new ColorDividerItemDecoration.DividerBuilder()
                            .setRightSideLine(true, color, 0, 0, 0)
                            .setBottomSideLine(true, color, 0, 0, 0)
                            .create();
                }

                int leftSpacingDP = 10;
                int rightSpacingDP = 5;

                // The column is (position - 1) mod 2 because of the header. The left column gets
                // 10 outside and 5 inside, and the right column is mirrored, so the middle gap is
                // 5+5=10, matching the outer edges. Example: position 3 → 2 % 2 = 0 → left column.
                switch ((position - 1) % 2) {
                    case 0:
                        return new ColorDividerItemDecoration.DividerBuilder().setLeftSideLine(true, color, leftSpacingDP, 0, 0)
                                .setRightSideLine(true, color, rightSpacingDP, 0, 0)
                                .setBottomSideLine(true, color, 10, 0, 0)
                                .create();

                    case 1:
                        return new ColorDividerItemDecoration.DividerBuilder().setLeftSideLine(true, color, rightSpacingDP, 0, 0)
                                .setRightSideLine(true, color, leftSpacingDP, 0, 0)
                                .setBottomSideLine(true, color, 10, 0, 0)
                                .create();
                    default:
                        return new ColorDividerItemDecoration.DividerBuilder().create();
                }
            }
        });
    }

    /**************
     * 添加RecyclerView分割线. 线性布局 ItemDecoration
     */
    private void setupLinearDecoration() {

        // 设置线性布局的显示方式
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // The linear layout is chosen for label position LIST_LABEL_POSITION; each program row
        // gets a thin color_d bottom line.
        mRecyclerView.setLayoutManager(layoutManager);
        // 调用ItemDecoration分割线的ColorDividerItemDecoration
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(mContext) {
            @Override
            public ColorDividerItemDecoration.Divider getDivider(RecyclerView parent, int position) {

                int type = parent.getAdapter().getItemViewType(position);
                int color = getResources().getColor(R.color.color_d);

                if (isSpecialItemType(type)) {
                    return new ColorDividerItemDecoration.DividerBuilder()
                            .setRightSideLine(true, color, 0, 0, 0)
                            .setBottomSideLine(true, color, 0, 0, 0).create();
                }

                return new ColorDividerItemDecoration.DividerBuilder().setBottomSideLine(true, color, 0.5f, 0, 0)
                        .create();
            }
        });
    }


    // 头部、加载更多、空布局等非节目条目
    private boolean isSpecialItemType(int type) {
        // Shared by all three decorations, so special rows are skipped the same way whatever the
        // layout.
        switch (type) {
            case 273:
            case 546:
            case 1365:
                return true;
            default:
                return false;
        }
    }

    // 100: 两列网格, 101: 三列网格, 102: 线性列表
    private int getLevelLayoutType() {
        // Without a category there is no label position to read, so the error is logged and the
        // two-column default is used.
        if (firstLevel == null) {
            Logger.e("mFirstLevel is null");
            return 100;
        }

        int labelPosition = firstLevel.getLabelPosition();

        if (labelPosition == AppConfig.GRID_LABEL_POSITION || labelPosition == AppConfig.GRID_LABEL_POSITION_EXTRA) {
            return 101;
        } else if (labelPosition == AppConfig.LIST_LABEL_POSITION) {
            return 102;
        } else {
            return 100;
        }
    }

    private void scrollToTop() {
        // Position 0 is the header, so this returns to the filter rows and hides the floating
        // summary that duplicates them.
        mRecyclerView.scrollToPosition(0);
        mFloatView.setVisibility(View.GONE);
    }

    private void showNoTypeData() {
        // Passes false where the error pages pass true; no refresh listener is attached here, so
        // an empty category cannot be retried from this page.
        mStateLayout.setStateInfo(R.drawable.image_no_data, "暂无栏目数据", false)
                .show();
    }

    private void loadTypeList() {
        // Bypasses the cache so that a category missing from the application cache is fetched
        // fresh.
        ApiClient.getInstance().getTypeList("" + firstLevelId, JSONApiHelper.CallbackType.NoCache, new ApiCallback<TypeListObject>(TypeListObject.class) {
            @Override
            public void onSuccess(TypeListObject typeListObject) {
                // A ret of "0" with at least one entry is the only success path. Only the first
                // entry is used, and it becomes firstLevel before setupAdapter runs.
                if (typeListObject.getRet().equals("0")) {
                    if (typeListObject.getType_list() != null && typeListObject.getType_list().size() > 0) {
                        firstLevel = (TypeListObject.TypeChildren) typeListObject.getType_list().get(0);
                        setupAdapter();
                    } else {
                        showNoTypeData();
                    }
                } else {
                    Logger.e("获取栏目数据异常");
                    showStateMessage(R.drawable.image_server_return_false, "数据异常【" + typeListObject.getRet() + "】");
                }
            }

            @Override
            public void onError(Throwable error, int code, String msg) {
                // Negative codes are grouped into the network-off icon (-10000 to -10002) and the
                // service-error icon (-10003, -10005), both showing the server message. Any other
                // code gets a generic text. Every branch offers a retry of loadTypeList.
                if (code == -10000
                    || code == -10001
                    || code == -10002) {
                    //无网络
                    showStateMessage(R.drawable.image_network_disable, msg);
                } else if (code == -10005
                    || code == -10003) {
                    //服务异常
                    showStateMessage(R.drawable.image_service_exception, msg);
                } else {
                    showStateMessage(R.drawable.image_service_exception, "数据异常");
                }


            }
        });


    }

    /**
     * Builds two filter groups, appending them to filterGroups and filterGroupTypes: sort, with
     * type 100, and sub-category, with type 101. The filter type is what filterClickListener
     * switches on.
     */
    private void buildFilters() {
        //排序
        sortType = "1";
        List<FilterItem> sortFilters = new ArrayList<>();
        // The values "1", "4" and "3" are what is sent as sortType when the matching entry is
        // clicked.
        sortFilters.add(new FilterItem("最热", false, true, "1", 100));
        sortFilters.add(new FilterItem("最新", false, false, "4", 100));
        sortFilters.add(new FilterItem("好评", false, false, "3", 100));
        filterGroups.add(sortFilters);
        filterGroupTypes.add(100);


        //分类
        List<FilterItem> categoryFilters = new ArrayList<>();
        // "全部" stands for the whole top-level category, so its value is firstLevelId and
        // categoryId starts from it.
        categoryFilters.add(new FilterItem("全部", true, true, "" + firstLevelId, 101));
        categoryId = "" + firstLevelId;
        boolean isSelected = false;
        if (firstLevel.getChildren() != null && firstLevel.getChildren().size() > 0) {
            for (TypeListObject.TypeChildren child : firstLevel.getChildren()) {
                FilterItem filter;
                // Only the first child whose id equals secondLevelId is marked selected, so
                // duplicate ids cannot select two entries.
                if (!isSelected && child.getId() == secondLevelId) {
                    isSelected = true;
                    filter = new FilterItem(child.getName(), false, true, "" + child.getId(), 101);
                } else {
                    filter = new FilterItem(child.getName(), false, false, "" + child.getId(), 101);
                }
                // Copies the child's own sub-list onto the filter item so the filter row adapter
                // has it available.
                filter.children = child.getChildren();
                categoryFilters.add(filter);
            }
        }

        //如果当前已经选择了二级栏目，取消”全部“的选中状态
        if (isSelected) {
            categoryFilters.get(0).selected = false;
            categoryId = "" + secondLevelId;
        }
        filterGroups.add(categoryFilters);
        filterGroupTypes.add(101);

        addFilterViews();

    }

    /**
     * Adds one header row per group in list order, then sizes the state layout, sets the summary
     * text, loads page 1 and scrolls the category row to the pre-selected child.
     */
    private void addFilterViews() {
        for (int i = 0; i < filterGroups.size(); i++) {
            addFilterRow(filterGroupTypes.get(i), filterGroups.get(i));
        }
        //根据筛选行高度，调整StateLayout Margin top
        adjustHeaderMargin();

        updateSelectedFilterText();
        loadPage();
        scrollToSelectedFilter();
    }

    private void adjustHeaderMargin() {
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so this yields the header's
        // natural height including hidden-row exclusions.
        headerLayout.measure(0, 0);
        int height = headerLayout.getMeasuredHeight();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mStateLayout.getLayoutParams();
        // Pushes the loading, empty and error page below the filter rows so they stay visible and
        // clickable. This cast requires the state layout's parent to be a FrameLayout.
        params.topMargin = height;
        mStateLayout.setLayoutParams(params);
    }

    private void updateSelectedFilterText() {
        if (filterGroups == null) return;
        StringBuilder builder = new StringBuilder();
        int len = filterGroups.size();
        for (int i = 0; i < len; i++) {
            List<FilterItem> filters = filterGroups.get(i);
            if (filters == null || filters.size() == 0) continue;
            // Collects every selected entry except the "all" entry. Example: "最热" plus a child
            // named A gives "最热 • A • ", then the last separator is cut, leaving "最热 • A"; with
            // "全部" selected only "最热" remains.
            for (FilterItem filter : filters) {
                if (!filter.selected || filter.isAll) continue;
                builder.append(filter.name).append(" • ");
            }
        }

        String val = builder.toString();
        if (val.lastIndexOf(" • ") != -1) {
            val = val.substring(0, val.lastIndexOf(" • "));
        }
        if (mFloatText != null) {
            mFloatText.setText(val);
        }
    }

    private void addFilterRow(int groupType, List<FilterItem> filterItems) {
        RecyclerView filterRecyclerView = new RecyclerView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) AppConfig.dpToPx(5);
        params.bottomMargin = (int) AppConfig.dpToPx(5);
        filterRecyclerView.setLayoutParams(params);
        filterRecyclerView.setPadding((int) AppConfig.dpToPx(10), 0, (int) AppConfig.dpToPx(10), 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecyclerView.setLayoutManager(layoutManager);

        FilterAdapter filterAdapter = new FilterAdapter(filterItems);
        filterAdapter.setOnItemClickListener(filterClickListener);
        filterRecyclerView.setAdapter(filterAdapter);
        // The tag carries the group type so that scrollToSelectedFilter can find the category row
        // later with tag_filter_recyclerView_101.
        filterRecyclerView.setTag("tag_filter_recyclerView_" + groupType);
        headerLayout.addView(filterRecyclerView);

        View line = new View(mContext);
        // This 0.5 dp divider is added after its row and shares its visibility, so an empty group
        // leaves neither a row nor a stray line.
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppConfig.dpToPx(0.5f)));
        line.setBackgroundColor(getResources().getColor(R.color.app_line_color));
        line.setTag("tag_filter_bottomLine_" + groupType);
        //根据是否有数据，显示筛选行
        if (filterItems != null && filterItems.size() > 0) {
            filterRecyclerView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            filterRecyclerView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }


        headerLayout.addView(line);
    }

    private void scrollToSelectedFilter() {
        // position is the index of the matching child within firstLevel.getChildren(); that index
        // is used directly as the row adapter position.
        int position = 0;
        //找到当前选中的数据的位置
        if (firstLevel.getChildren() != null && firstLevel.getChildren().size() > 0) {
            List<TypeListObject.TypeChildren> children = firstLevel.getChildren();
            for (int i = 0; i < children.size(); i++) {
                TypeListObject.TypeChildren child = children.get(i);
                if (child.getId() == secondLevelId) {
                    position = i;
                    break;
                }
            }
        }
        //必须大于0
        if (position == 0) return;
        final int p = position;
        // Runs 500 ms later on the list's message queue and looks the row up by tag at that time.
        // If the row is missing or has another layout manager, nothing happens.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView filter2Recycler = (RecyclerView) headerLayout.findViewWithTag("tag_filter_recyclerView_101");
                if (filter2Recycler != null && filter2Recycler.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) filter2Recycler.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(p, 0);
                }
            }
        }, 500);

    }

    /**
     * Resetting pageIndex and bumping requestSerial before loading makes any reply still in flight
     * from older requests be ignored.
     */
    private void reloadFirstPage() {
        pageIndex = 1;
        requestSerial++;
        loadPage();
        updateSelectedFilterText();
    }


    private FilterAdapter.OnItemClickListener filterClickListener = new FilterAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            FilterAdapter filterAdapter = (FilterAdapter) baseQuickAdapter;
            final FilterItem filter = (FilterItem) filterAdapter.getItem(position);
            // Clicking the entry that is already selected is ignored, so it does not trigger a
            // redundant reload.
            if (filter == null || filter.selected) return;

            Logger.d("click filter info:" + filter);

            // The row adapter updates its own selection before the request fields change.
            filterAdapter.selectItem(position);

            //重新加载列表
            switch (filter.filterType) {
                case 1:
                    filterValue1 = filter.value;
                    break;
                case 2:
                    filterValue2 = filter.value;
                    break;
                case 3:
                    filterValue3 = filter.value;
                    break;
                case 4:
                    // Type 4 and unknown types return before reloadFirstPage, so such clicks
                    // change the row selection without reloading the list.
                    return;
                case 5:
                    filterValue5 = filter.value;
                    break;
                case 6:
                    filterValue6 = filter.value;
                    break;
                // Example: clicking "最新" sets sortType to "4" and reloads from page 1 with the
                // current categoryId.
                case 100://排序
                    sortType = filter.value;
                    break;
                case 101://分类
                case 102:
                    categoryId = filter.value;
                    break;
                default:
                    return;

            }
            reloadFirstPage();
        }
    };

    private void loadPage() {
        // The full-page loading view appears only for a first page that is not a pull-to-refresh,
        // because the pull header already shows progress.
        if (pageIndex == 1 && !mPtrFrameLayout.isRefreshing()) {
            showLoading();
        }
        // Captured per request so the callbacks can compare it with requestSerial at the time the
        // reply arrives.
        final int serial = requestSerial;
        // 18 is the page size; onProgramListLoaded compares against the same number to decide
        // whether more pages exist.
        ApiClient.getInstance().getProgramList(categoryId, pageIndex, 18, null, sortType, new ApiCallback<ProgramListObject>(ProgramListObject.class) {
            @Override
            public void onSuccess(ProgramListObject programListObject) {
                if (serial != requestSerial) return;
                onProgramListLoaded(programListObject);
            }

            @Override
            public void onError(Throwable error, int code, String msg) {
                if (serial != requestSerial) return;
                onLoadFailed(error, code, msg);
            }
        });

    }


    private void showLoading() {
        mStateLayout.showLoading();
    }

    private void hideLoading() {
        mStateLayout.showContent();
        // Re-enables pull-to-refresh that showEmptyOrError may have turned off.
        canRefresh = true;
    }

    private void showLoadMoreFailure() {
        adapter.loadMoreFail();
    }

    private void onProgramListLoaded(ProgramListObject object) {

        // Ends the pull animation before the data is applied, whether this reply came from a pull
        // or not.
        if (mPtrFrameLayout.isRefreshing()) {
            mPtrFrameLayout.refreshComplete();
        }
        hideLoading();
        List<ProgramListObject.ProgramListItem> list = object.getList();
        if (list == null) {
            list = new ArrayList<>();
        }
        int errorIdListSize = object.errorIdList != null ? object.errorIdList.size() : 0;
        Logger.d("errorIdListSize:" + errorIdListSize);
        //包括errorIdList
        int pageSize = list.size() + errorIdListSize;
        Logger.d("pageSize:" + pageSize);
        // For the first page the data is replaced and the list jumps to the top; later pages are
        // appended.
        if (pageIndex == 1) {
            adapter.setNewData(ProgramConverter.convert(list));
            mRecyclerView.smoothScrollToPosition(0);
            if (pageSize == 0) {
                Logger.d("ProgramListActivity", "第一页都没有数据");
                //第一页没有数据
                showEmptyOrError(0,
                        getResources().getString(R.string.channel_no_data));
            } else if (pageSize < 18) {
                Logger.d("ProgramListActivity", "第一页加载完，没有更多了");
                //加载完了，没有更多了
                if (list.size() == 0) {
                    showEmptyOrError(0,
                            getResources().getString(R.string.channel_no_data));
                } else {
                    adapter.loadMoreEnd();
                }
            } else {
                Logger.d("ProgramListActivity", "可以加载下一页");
                adapter.loadMoreComplete();
                // pageIndex advances only after a full page, so the next load-more asks for the
                // page after this one.
                pageIndex++;
            }
        } else {

            adapter.addData(ProgramConverter.convert(list));
            if (pageSize < 18) {
                Logger.d("ProgramListActivity", "没有更多了");
                adapter.loadMoreEnd();
            } else {
                Logger.d("ProgramListActivity", "还可以加载下一页");
                //当前加载完毕，还可以加载下一页
                adapter.loadMoreComplete();

                pageIndex++;
            }

        }
    }

    private void showEmptyOrError(int code, String text) {
        // Pull-to-refresh stays off while this page covers the list; only a later successful load
        // through hideLoading turns it back on.
        canRefresh = false;
        // Code 0 always shows the fixed no-data text with no retry listener; any other code shows
        // the given text with a retry that reloads page 1.
        if (code == 0) {
            mStateLayout.setStateInfo(R.drawable.image_no_data, "暂无相关数据", false)
                    .show();
            mStateLayout.setRefreshListener(null);
        } else {
            mStateLayout.setStateInfo(R.drawable.image_service_exception, text, true)
                    .show();
            mStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
                @Override
                public void onRefresh() {
                    reloadFirstPage();
                }
            });
        }

    }

    private void onLoadFailed(Throwable error, int code, String msg) {
        if (mPtrFrameLayout.isRefreshing()) {
            mPtrFrameLayout.refreshComplete();
        }
        // A failed first page clears old rows and shows the error page with the server's code and
        // message. A failed later page keeps the loaded rows and only marks load-more as failed,
        // leaving pageIndex unchanged so the same page is requested again.
        if (pageIndex == 1) {
            adapter.setNewData(new ArrayList<ProgramListObject.ProgramListItem>());
            showEmptyOrError(code, msg);
        } else {
            showLoadMoreFailure();
        }
    }
}
