/*
 * Shows a tabbed pager of channel categories for the application's channel type node, looked up
 * when the view is created. Each child of that node becomes one tab, in the same order, and the
 * tab's page is a ThreeTabContentPageFragment built from the child's id; an underline indicator is
 * bound to the pager. Once tabs exist, a rank list is fetched, and one of its names, picked from
 * the current time, becomes the toolbar's search hint; it is picked again on page changes and on
 * resume. If no type node is found, a state layout with a refresh action replaces the indicator
 * and pager. A Handler timer is armed by loadChannelTabs and onResume and cleared in onPause.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.RankListResponse;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.dispatch.CommonUtils;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.ToolsBarView_3;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ThreeTabFragment extends BaseFragment {
    public static String TAG = "ThreeTabFragment";
    ViewPager pager;
    /**
     * Tab titles, kept index-aligned with channelIds: entry i of each list comes from the same
     * child type.
     */
    List<String> channelNames = null;
    List<Integer> channelIds = null;
    TabPagerAdapter pagerAdapter = null;
    UnderLinePageIndicator indicator;
    /**
     * The channel type node, or null while lookup has failed; null makes loadChannelTabs show the
     * error state and makes onResume retry the lookup.
     */
    TypeListObject.TypeChildren typeChildren = null;
    View indicatorLine;
    ToolsBarView_3 toolsBar;
    private Handler handler;
    private PageStateLayout pageState;
    /**
     * Both SCROLL_STATE_SETTLING and onPageSelected can fire during one swipe, so a single swipe
     * may re-pick the hint more than once.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                updateSearchHint();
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

    private boolean pendingLoad = true;
    private boolean visibleFlag = true;
    /**
     * Null until the first successful rank response; after that it is never null, at worst an
     * empty list.
     */
    List<RankListResponse.RankListItem> rankList;

    /**
     * Hides indicator and pager and picks one of three messages: network type 0 gives the
     * disconnected message; otherwise a CommonUtils.isNetworkAvailable() result of true gives the
     * no-data message, logged as a server failure; otherwise the network-disabled message. Every
     * branch shows a refresh control.
     */
    private void showErrorState() {
        indicator.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        if (NetworkUtils.getNetworkType(getActivity()) == 0) {
            pageState.setState(R.drawable.image_network_not_connection,
                    getResources().getString(R.string.network_disconnection), true).show();
        } else if (CommonUtils.isNetworkAvailable()) {
            Logger.log(TAG, "cannot connect Server");
            pageState.setState(R.drawable.image_no_data, "未找到相关数据", true)
                    .show();
        } else {
            pageState.setState(R.drawable.image_network_disable,
                    getResources().getString(R.string.network_disable), true)
                    .show();
        }
    }

    private void showContent() {
        indicator.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        pageState.setVisibility(View.GONE);
    }

    /**
     * Asks for the rank list with fixed query arguments; the callback leaves rankList untouched on
     * a null response, a parse failure or a nonzero ret.
     */
    private void loadRankList() {
        ApiClient.getInstance().getRankList("1104", "0", "2",
                "20", "0", "246x138", "1", new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            RankListResponse rankListResponse;
                            try {
                                rankListResponse = new GsonBuilder().create().fromJson(response, RankListResponse.class);
                            } catch (JsonParseException e) {
                                return;
                            }

                            if (rankListResponse != null && rankListResponse.ret == 0) {
                                List<RankListResponse.RankListItem> items = rankListResponse.list;
                                // A missing list becomes an empty one, so updateSearchHint sees
                                // size 0 and keeps the current hint.
                                items = items == null ? new ArrayList<RankListResponse.RankListItem>() : items;
                                rankList = items;
                                updateSearchHint();
                            }
                        }
                    }
                });
    }

    /**
     * The index is the current time in milliseconds modulo the list size: with 5 items and a time
     * ending in 123, 123 % 5 = 3 picks the fourth name. Time is positive, so the index is always
     * in range and the int cast cannot overflow.
     */
    private void updateSearchHint() {
        if (toolsBar != null && rankList != null && rankList.size() > 0) {
            int index = (int)(System.currentTimeMillis() % rankList.size());
            toolsBar.setSearchHintText(rankList.get(index).name);
        }
    }

    /**
     * Called from onCreateView, from the refresh action and from onResume after a failed lookup.
     * With a node that has no children, neither content nor error is shown, and the rank list is
     * not fetched.
     */
    public void loadChannelTabs() {
        if(typeChildren == null) {
            showErrorState();
            return;
        }
        channelNames = new ArrayList<>();
        channelIds = new ArrayList<>();
        if(typeChildren!=null && typeChildren.getChildren()!=null && typeChildren.getChildren().size()>0) {
            for(TypeListObject.TypeChildren typeChildren2 : typeChildren.getChildren()){
                channelNames.add(typeChildren2.getName());
                channelIds.add(typeChildren2.getId());
            }
        }
        if(channelIds.size() > 0){
            showContent();
            // Each call builds a new adapter over the freshly built lists and replaces the
            // previous one on the pager.
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), channelNames, channelIds);
            pager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            indicator.setOnPageChangeListener(pageChangeListener);
            indicator.setViewPager(pager);
            // The rank list is fetched only when at least one tab exists.
            loadRankList();
        }

        // Re-posts message 0 to itself every two minutes
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    int pos = pager.getCurrentItem();
                    // Clearing pending 0 messages before posting the next one leaves exactly one
                    // queued after each firing.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
                }
                super.handleMessage(msg);
            }
        };
        if (handler != null) {
            handler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before loadChannelTabs runs at the end, because it uses the
        // indicator, the pager and the state layout, and the hint update needs toolsBar.
        View layout = inflater.inflate(R.layout.frag_channellist_2, container, false);
        indicator = (UnderLinePageIndicator) layout.findViewById(R.id.channel__indicator);
        pager = (ViewPager) layout.findViewById(R.id.channel_pager);
        typeChildren = MobileApplication.findTypeByLabel(AppConfig.labelChannel);
        pageState = (PageStateLayout) layout.findViewById(R.id.page_state);
        pageState.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh repeats the lookup and hides the state layout first; if the node is
                // still null, loadChannelTabs brings the error state back.
                typeChildren = MobileApplication.findTypeByLabel(AppConfig.labelChannel);
                showContent();
                loadChannelTabs();
            }
        });
        indicatorLine = layout.findViewById(R.id.channel_indicator_line);
        indicatorLine.setBackgroundColor(getActivity().getResources().getColor(AppConfig.themeColor));
        toolsBar = (ToolsBarView_3) layout.findViewById(R.id.tools_bar);
        toolsBar.setToolBarListener(new ToolsBarView_3.ToolBarListener() {
            @Override
            public void onToolBarClick() {
                // Toolbar taps go to promptLogin.
                ThreeTabFragment.this.promptLogin();
            }
        });

        loadChannelTabs();

        return layout;
    }

    /**
     * The adapter keeps the list references passed in. The count comes from titles, so getItem
     * relies on channelIds being at least as long.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        List<String> titles = new ArrayList<>();
        List<Integer> channelIds = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm, List<String> titles, List<Integer> channelIds) {
            super(fm);
            this.titles = titles;
            this.channelIds = channelIds;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ThreeTabContentPageFragment.newInstance(channelIds.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing pending messages stops the two-minute timer while the fragment is paused.
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the type lookup when creation found nothing, so tabs can appear once the
        // application has loaded its types.
        if (typeChildren == null) {
            typeChildren = MobileApplication.findTypeByLabel(AppConfig.labelChannel);
            loadChannelTabs();
        }
        // The handler is still null if loadChannelTabs has never run, and the timer is then not
        // armed.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
        }
        // Each resume shows a newly picked hint from the rank list loaded earlier.
        updateSearchHint();
        toolsBar.refresh();
    }
}
