/*
 * Shows the home screen's category tabs. It fetches the type tree when the application has none,
 * turns the root's visible children into parallel lists of tab names and ids, and feeds them to a
 * ViewPager through TypePagerAdapter, with page 0 always a recommendation page. onResume drives
 * loading, logging in as a tourist first when AppConfig.userId is negative. Failures replace the
 * tabs with a PageStateLayout error screen whose refresh retries loadTypes. Touch events forwarded
 * by MainActivity hide or reveal the scroll view's header on vertical swipes, and a rank list
 * loaded after the tabs supplies the search hint, which changes on page switches.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppSettings;
import com.melsadex.join.homed.TouristLoginHelper;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.entity.RankListResponse;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.dispatch.CommonUtils;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.ToolsBarView_3;
import com.melsadex.join.homed.mobile.widget.UpHideScrollView;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class HomeRecommendFragmentNew extends BaseFragment {

    /**
     * Overlay for loading and error screens that takes the place of the tabs and pager;
     * showErrorState and showContent switch visibility between it and them.
     */
    private PageStateLayout pageState;
    private LinearLayout tabLayout;
    private Context context;
    /**
     * Handed to the RecommendPageFragment created for page 0, so it must be set before the adapter
     * first builds that page.
     */
    private MainActivity.TitleBarListener fragmentListener;

    ViewPager viewPager;
    UnderLinePageIndicator pageIndicator;
    ImageView allTypeButton;

    ToolsBarView_3 toolsBar;
    View wrapContentLayout;
    UpHideScrollView scrollView;

    MainActivity.TouchListener touchListener;

    /**
     * Results of the last ACTION_MOVE check, read only inside handleTouch.
     */
    private boolean scrollDown = false;
    private boolean scrollUp = false;
    private boolean swipeToggle = false; // true=header hidden, false=header
                                         // shown.
    private float lastX = 0, lastY = 0;
    /**
     * Minimum movement in pixels between two move events for it to count as a swipe; the default
     * of 8 is replaced in onCreateView with a scaled system value.
     */
    private int touchSlop = 8;

    public void setFragmentListener(MainActivity.TitleBarListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    /**
     * Root of the category tree whose children become the tabs; read from MobileApplication when
     * the view is created and replaced when loadTypes succeeds.
     */
    private TypeListObject.TypeChildren rootType;
    /**
     * mCate and mCateIds are parallel lists indexed by pager position: mCate.get(i) is the title
     * of page i and mCateIds.get(i) its category id.
     */
    private List<String> mCate;
    List<Integer> mCateIds;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here because it casts getActivity() to MainActivity, which needs the fragment
        // to be attached.
        registerTouchListener();
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View root = mInflater.inflate(R.layout.fragment_home_recommend, container, false);
        // Null on a launch where no tree is stored yet; setupTabs then does nothing, and onResume
        // loads the types instead.
        rootType = MobileApplication.instance.typeRoot;
        mCate = new ArrayList<>();
        mCateIds = new ArrayList<>();
        context = getActivity();

        // Uses 90% of the platform touch slop, truncated: a scaled slop of 16 px gives (int) 14.4
        // = 14.
        touchSlop = (int) (ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 0.9);

        initViews(root);
        setupTabs();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A negative user id means there is no session yet. A tourist login runs first, and the
        // types load only once it completes; a failed login shows the network error path.
        if (AppConfig.userId < 0) {
            TouristLoginHelper.getInstance(getContext()).login(new AppSettings.LoginCallback() {
                @Override
                public void onComplete() {
                    Logger.debug(new Object[]{TAG, "Tourist_V2 complete"});
                    loadTypes();
                }

                @Override
                public void onFailure() {
                    Logger.debug(new Object[]{TAG, "Tourist_V2 onFailure"});
                    pageState.hideLoading();
                    showErrorState(NETWORK_ERROR);
                }
            });
        } else if (MobileApplication.instance.typeRoot == null) {
            // Logged in but with no stored type tree, so it is fetched now; when a tree exists,
            // the tabs were already built in onCreateView and nothing reloads.
            loadTypes();
        }

        // Each resume starts with the header visible, so swipeToggle is reset to match what the
        // scroll view now shows.
        if (scrollView != null) {
            scrollView.showHeader();
            swipeToggle = false;
        }

        // Picks a new hint from the rank list already loaded, if there is one.
        updateSearchHint();
        toolsBar.refresh();
    } // onResume

    private static final String TAG = HomeRecommendFragmentNew.class.getSimpleName();
    private static final int SERVER_ERROR = 0;
    private static final int NETWORK_ERROR = 2;
    /**
     * Both flags start true and are cleared after the first matching toast, so each toast appears
     * at most once per fragment instance; the service-exception and network-disabled toasts share
     * serviceErrorShown, so only the first of those two is shown.
     */
    private boolean networkErrorShown = true;
    private boolean serviceErrorShown = true;

    /**
     * Hides tabs and pager and fills pageState with one of four screens. SERVER_ERROR returns
     * early without a toast. Any other type is resolved by connectivity: a network type of 0 gives
     * the disconnection screen, and otherwise CommonUtils.isNetworkAvailable chooses between the
     * service-exception and network-disabled screens.
     */
    @SuppressLint("NewApi")
    private void showErrorState(int errorType) {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        pageState.hideLoading();
        if (errorType == SERVER_ERROR) {
            pageState.setState(R.drawable.image_server_return_false,
                    getResources().getString(R.string.server_retrun_false), true).show();
            return;
        }
        boolean netStatus = NetworkUtils.getNetworkType(getActivity()) != 0;
        if (!netStatus) {
            pageState.setState(R.drawable.image_network_not_connection,
                    getResources().getString(R.string.network_disconnection), true).show();
            if (networkErrorShown) {
                ToastUtil.show(Gravity.CENTER, getActivity(), getResources().getString(R.string.network_disconnection));
                networkErrorShown = false;
            }
        } else {
            if (CommonUtils.isNetworkAvailable()) {
                pageState.setState(R.drawable.image_service_exception,
                        getResources().getString(R.string.service_exception), true).show();
                if (serviceErrorShown) {
                    ToastUtil.show(Gravity.CENTER, getActivity(), getResources().getString(R.string.service_exception));
                    serviceErrorShown = false;
                }
            } else {
                pageState.setState(R.drawable.image_network_disable, getResources().getString(R.string.network_disable),
                        true).show();
                if (serviceErrorShown) {
                    ToastUtil.show(Gravity.CENTER, getActivity(), getResources().getString(R.string.network_disable));
                    serviceErrorShown = false;
                }
            }
        }
    }

    /**
     * Looks up the views and wires their listeners; it must run before setupTabs, which uses
     * viewPager and pageIndicator.
     */
    private void initViews(View root) {
        pageIndicator = (UnderLinePageIndicator) root.findViewById(R.id.home_indicator);
        allTypeButton = (ImageView) root.findViewById(R.id.all_type);
        allTypeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TypeSortActivity.class);
                // Started from the activity, not the fragment, so the result for request code 1 is
                // delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(intent, 1);
            }
        });
        viewPager = (ViewPager) root.findViewById(R.id.home_pager);
        pageIndicator.setOnPageChangeListener(pageChangeListener);
        tabLayout = (LinearLayout) root.findViewById(R.id.tab_layout);

        pageState = (PageStateLayout) root.findViewById(R.id.page_state);
        pageState.setRefreshListener(new PageStateLayout.RefreshListener() {

            @Override
            public void onRefresh() {
                // Retry shows the tabs and pager again before reloading; loadTypes then turns the
                // loading overlay on.
                showContent();
                loadTypes();
            }
        });

        toolsBar = (ToolsBarView_3) root.findViewById(R.id.tools_bar);
        toolsBar.setToolBarListener(new ToolsBarView_3.ToolBarListener() {

            @Override
            public void onToolBarClick() {
                HomeRecommendFragmentNew.this.promptLogin();
            }
        });

        wrapContentLayout = root.findViewById(R.id.wrap_content_layout);
        scrollView = (UpHideScrollView) root.findViewById(R.id.upHideScrollView);
    }// initViews

    /**
     * Toggles the header on vertical swipes. lastX and lastY are updated on every move, so
     * distances are measured per event and not from the touch start. Example with touchSlop 14 and
     * the header shown: a move from y 500 to 480 with an x change of 3 gives yDiff 20 upward, so
     * hideHeader runs and swipeToggle becomes true. Every branch returns false, so the event is
     * never consumed.
     */
    private boolean handleTouch(MotionEvent event) {

        int action = event.getAction();

        float curX = event.getX();
        float curY = event.getY();
        float xDiff, yDiff;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = curX;
                lastY = curY;
                break;

            case MotionEvent.ACTION_MOVE:
                yDiff = Math.abs(curY - lastY);
                xDiff = Math.abs(curX - lastX);

                boolean down = curY > lastY;
                lastX = curX;
                lastY = curY;

                // An upward swipe counts only while the header is shown and a downward one only
                // while it is hidden, so each direction acts once until the other undoes it.
                scrollUp = xDiff < touchSlop && yDiff > touchSlop && !swipeToggle && !down;
                scrollDown = xDiff < touchSlop && yDiff > touchSlop && swipeToggle && down;

                if (scrollUp) {
                    scrollView.hideHeader();
                } else if (scrollDown) {
                    scrollView.showHeader();
                } else {
                    return false;
                }
                // Flipped only after a hide or show, which keeps swipeToggle equal to the header's
                // actual state.
                swipeToggle = !swipeToggle;
                break;

            default:
                return false;
        }

        return false;
    }

    private void registerTouchListener() {
        touchListener = new MainActivity.TouchListener() {

            @Override
            public boolean onTouch(MotionEvent event) {
                return handleTouch(event);
            }
        };
        ((MainActivity) getActivity()).addTouchListener(touchListener);
    }

    /**
     * Rebuilds the tab lists from rootType and attaches a new adapter, doing nothing when the tree
     * or its children are missing. Page 0 is a fixed recommendation tab with id 0, followed in
     * server order by each child whose label position is none of the four hidden labels. It
     * finishes by loading the rank list for the search hint.
     */
    private void setupTabs() {
        if (rootType != null && rootType.getChildren() != null) {
            mCate.clear();
            mCateIds.clear();
            mCate.add("推荐");
            mCateIds.add(0);
            for (TypeListObject.TypeChildren t : rootType.getChildren()) {
                if (t.getLabelPosition() == AppConfig.firstHiddenLabel
                        || t.getLabelPosition() == AppConfig.secondHiddenLabel
                        || t.getLabelPosition() == AppConfig.thirdHiddenLabel
                        || t.getLabelPosition() == AppConfig.fourthHiddenLabel) {
                    // 这些栏目不显示为标签页
                    continue;
                }
                mCate.add(t.getName());
                mCateIds.add(t.getId());
            }

            if (mCateIds.size() > 0) {
                viewPager.setAdapter(new TypePagerAdapter(getChildFragmentManager()));
                pageIndicator.setOnPageChangeListener(pageChangeListener);
                pageIndicator.setViewPager(viewPager);

                loadRankList();
            }
        }

    }// setupTabs

    /**
     * Fetches the type tree without cache. A ret other than "0" gives the server error screen. A
     * list with at least one entry stores its first entry as the application-wide root, so later
     * onCreateView calls read it, then rebuilds and shows the tabs. A null body, null parse result
     * or empty list falls through to the network error path.
     */
    private void loadTypes() {
        pageState.showLoading();
        ApiClient.getInstance().getTypeList("0", JSONApiHelper.CallbackType.NoCache,
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String content) {
                        // The response can arrive after the fragment has left its activity, when
                        // resources and views can no longer be used, so it is dropped.
                        if (getActivity() == null) return;
                        if (content != null) {
                            TypeListObject list = new GsonBuilder().create().fromJson(content, TypeListObject.class);
                            if (list != null && !list.getRet().equals("0")) {
                                pageState.hideLoading();
                                showErrorState(SERVER_ERROR);
                                return;
                            } else if (list != null && list.getType_list() != null && list.getType_list().size() > 0) {
                                TypeListObject.TypeChildren typeRoot = (TypeListObject.TypeChildren) list.getType_list()
                                        .get(0);
                                MobileApplication.setTypeRoot(typeRoot);

                                rootType = typeRoot;
                                pageState.hideLoading();
                                setupTabs();
                                showContent();
                                return;
                            }
                        }
                        pageState.hideLoading();
                        showErrorState(NETWORK_ERROR);
                    }
                });
    }// loadTypes

    private void showContent() {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        pageState.setVisibility(View.GONE);
    }// showContent

    /**
     * Pages are built from mCate and mCateIds as they currently stand. destroyItem hides a page
     * instead of letting the base class remove it, and showPage shows it again when it is
     * instantiated, so the fragments stay in the manager across swipes.
     */
    class TypePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by position as a string, so getItem returns the same fragment for a position each
         * time instead of building a new one.
         */
        Map<String, Fragment> fragmentCache;
        FragmentManager fragmentManager;

        public TypePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            fragmentCache = new ArrayMap<>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showPage(container, position);
        }

        public Fragment showPage(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentManager.beginTransaction().hide((Fragment) object).commit();
        }

        @Override
        public int getCount() {
            return mCate.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            if (!fragmentCache.containsKey(position + "")) {
                if (position == 0) {
                    f = new RecommendPageFragment();
                    ((RecommendPageFragment) f).setTitleBarListener(fragmentListener);
                } else {

                    // The category whose id matches the type for AppConfig.boPageLabel gets a
                    // fragment created by class name; if that class cannot be loaded or
                    // instantiated, the page falls back to an ordinary ProgramPageFragment for the
                    // same id.
                    if(MobileApplication.getTypeByLabel(AppConfig.boPageLabel) != null &&
                            MobileApplication.getTypeByLabel(AppConfig.boPageLabel).getId() == mCateIds.get(position)) {
                        try {
                            f = (Fragment) Class.forName("com.melsadex.join.mobile.live.BoPageFragment").newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error(TAG, e.getMessage());
                            f = ProgramPageFragment.newInstance(mCateIds.get(position));
                        }
                    } else {
                        f = ProgramPageFragment.newInstance(mCateIds.get(position));
                    }
                }
                fragmentCache.put(position + "", f);
            } else {
                f = fragmentCache.get(position + "");
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mCate.get(position);
        }

    }

    /**
     * Changes the search hint when a page is selected and again when a swipe starts settling.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_SETTLING:
                    updateSearchHint();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateSearchHint();
        }
    };

    List<RankListResponse.RankListItem> rankList;

    /**
     * Fetches the rank list with fixed request arguments. Only a ret of 0 replaces rankList. A
     * missing list becomes an empty one, which updateSearchHint ignores, and null or failed
     * responses keep the previous list.
     */
    private void loadRankList() {
        ApiClient.getInstance().getRankList("1100", "0", "2", "20", "0", "246x138", "1",
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            RankListResponse response = new GsonBuilder().create().fromJson(content,
                                    RankListResponse.class);
                            if (response != null && response.ret == 0) {
                                List<RankListResponse.RankListItem> list = response.list;
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                rankList = list;
                                updateSearchHint();
                            }
                        }
                    }
                });
    }// loadRankList

    /**
     * Picks an entry by the current time modulo the list size: with 20 entries, a time whose last
     * two digits are 34 gives 34 % 20 = 14, so entry 14 is used. Does nothing before a non-empty
     * rank list has arrived.
     */
    private void updateSearchHint() {
        if (toolsBar != null && rankList != null && rankList.size() > 0) {
            long g = System.currentTimeMillis();
            int i = (int) (g % rankList.size());
            String title = rankList.get(i).name;
            toolsBar.setSearchHintText(title);
        }
    }

}// class HomeRecommendFragmentNew
