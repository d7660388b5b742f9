/*
 * Builds the channel list screen. On first data load it logs in as a tourist when AppConfig.userId
 * is negative, then either fetches the channel type list or goes straight to the style config.
 * Once a style config is available, it fills a ViewPager with one tab per child of the root
 * channel type. Each network step first shows the loading state in mStatusFrameLayout, then
 * replaces it with content, a no-data view or an error view whose retry button re-runs a step.
 * After the pager is built, a rank list is fetched, and its item names feed the toolbar search
 * hint, which is picked again on page changes and on resume.
 */
package com.melsadex.join.homed.mobile.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import cn.melsadex.android.adapter.CommonFragmentStatePagerAdapter;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.util.Logger;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.flyco.tablayout.IPanelSlidingTabLayout;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.TouristLogin;
import com.melsadex.join.homed.TouristLoginManager;
import com.melsadex.join.homed.api.ApiClient;
import com.melsadex.join.homed.entity.RankListResponse;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.widget.ToolsBarView_3;
import com.melsadex.join.homed.style.StyleConfigManager;
import com.melsadex.join.homed.style.data.StyleConfigResp;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表
 */

public class ThreeTabFragment extends AbsBaseFragment {
    @BindView(R.id.tools_bar)
    ToolsBarView_3 mToolbar;

    @BindView(R.id.iPanelSlidingTabLayout)
    IPanelSlidingTabLayout mTabLayout;

    @BindView(R.id.channel_pager)
    ViewPager mViewPager;

    /**
     * Rebuilt on every setupViewPager call and handed to the adapter with the fragment list in the
     * same order, so title i labels fragment i.
     */
    private List<String> tabTitles;

    @BindView(R.id.multiStatusFrameLayout)
    MultiStatusFrameLayout mStatusFrameLayout;

    /**
     * Set by setupViewPager from the saved channel types; null means the root type was not found
     * and the no-data view is shown.
     */
    TypeListObject.TypeChildren channelType = null;
    /**
     * Stays null until the first successful rank list response; after that it is never null,
     * because an absent list is replaced with an empty one.
     */
    List<RankListResponse.RankListItem> rankItems;

    // 状态栏显示 重试
    private void showStatusWithRetry(int imageResId, String errorBody) {
        // The retry button always re-runs loadTypeList, so this helper only suits errors from the
        // type list request.
        mStatusFrameLayout.showStatus(imageResId, "", errorBody, "点击重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTypeList();
            }
        });
    }

    // 加载初始化数据
    private void loadInitialData() {
        showLoading();
        // A negative user id sends the flow through the tourist login before any data request is
        // made.
        if (AppConfig.userId < 0) {
            // 游客登录
            loginTourist();
        } else {
            // With no session user info, the channel types are fetched first; otherwise the type
            // list is skipped and the flow goes straight to the style config.
            if (MobileApplication.session.userInfo == null) {
                // 读取频道列表
                loadTypeList();
            } else {
                // 读取 style config
                loadStyleConfig();
            }
        }
    }

    // 游客登录
    private void loginTourist() {
        showLoading();
        TouristLoginManager.getInstance(getContext()).login(new TouristLogin.TouristLoginCallback() {
            @Override
            public void onComplete() {
                Logger.d("ThreeTabFragment", "Tourist_V2 complete");

                // 发送用户日志
                UserActionPoster.getInstance(getContext()).post();

                // Same branch as in loadInitialData, taken once the tourist login has completed.
                if (MobileApplication.session.userInfo == null) {
                    // 读取频道列表
                    loadTypeList();
                } else {
                    // 读取 style config
                    loadStyleConfig();
                }
            }

            @Override
            public void onFailure() {
                Logger.d("ThreeTabFragment", "Tourist_V2 onFailure");

                // 发送用户日志
                UserActionPoster.getInstance(getContext()).post();

                // Retry repeats the whole tourist login, shown with the fixed code 1003, rather
                // than the type list request.
                mStatusFrameLayout.showStatus(R.drawable.image_service_exception, "", "数据异常【1003】", "点击重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginTourist();
                    }
                });
            }
        });
    }

    // 读取频道列表
    private void loadTypeList() {
        showLoading();

        ApiClient.getInstance().request("0", JSONApiHelper.CallbackType.NoCache, new ApiCallback<TypeListObject>(TypeListObject.class) {
            @Override
            public void onSuccess(TypeListObject object) {
                // ret is compared as a string and only "0" counts as success; any other value is
                // shown in the message, e.g. ret "5" gives 数据异常【5】.
                if (object.getRet().equals("0")) {
                    if (object.getType_list() != null && object.getType_list().size() > 0) {
                        // Only the first entry of type_list is saved; setupViewPager later looks
                        // up the root type through MobileApplication.findChannelType.
                        MobileApplication.saveChannelType(object.getType_list().get(0));
                        // 读取style
                        loadStyleConfig();
                    } else {
                        showNoData();
                    }
                } else {
                    Logger.e("获取栏目数据异常");
                    showStatusWithRetry(R.drawable.image_server_return_false, "数据异常【" + object.getRet() + "】");
                }
            }

            @Override
            public void onError(Throwable error, int errorCode, String errMsg) {
                // Codes -10000 to -10002 show the network-disabled image, and -10005 or -10003 the
                // service-exception image, both with errMsg; any other code shows the
                // service-exception image with a fixed text instead of errMsg.
                switch (errorCode) {
                    case -10000:
                    case -10001:
                    case -10002:
                        showStatusWithRetry(R.drawable.image_network_disable, errMsg);
                        break;
                    case -10005:
                    case -10003:
                        showStatusWithRetry(R.drawable.image_service_exception, errMsg);
                        break;
                    default:
                        showStatusWithRetry(R.drawable.image_service_exception, "数据异常");
                        break;
                }
            }
        });
    }

    // 读取style
    private void loadStyleConfig() {
        // A config already held by StyleConfigManager is reused without a request, so the pager is
        // built at once.
        StyleConfigResp configResp = StyleConfigManager.getInstance().getConfig();
        if (configResp != null) {
            setupViewPager();
        } else {
            // 读取 style config
            showLoading();
            StyleConfigManager.getInstance().load(new StyleConfigManager.StyleConfigCallback() {
                @Override
                public void onResult(boolean success, StyleConfigResp resp) {
                    // The outcome depends only on whether resp is null, not on the success flag; a
                    // null resp shows error 1004, whose retry calls this method again.
                    if (resp == null) {
                        Logger.e("读取本地文件失败");

                        mStatusFrameLayout.showStatus(R.drawable.image_service_exception, "", "数据异常【1004】", "点击重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadStyleConfig();
                            }
                        });
                    } else {
                        setupViewPager();
                    }
                }
            });
        }
    }

    // 显示内容
    private void showContent() {
        mStatusFrameLayout.showContent();
    }

    // 显示loading
    private void showLoading() {
        mStatusFrameLayout.showLoading();
    }

    // 显示没数据
    private void showNoData() {
        mStatusFrameLayout.showStatus(R.drawable.image_no_data, "", "暂无数据");
    }

    /**
     * Requests the rank list with fixed arguments and stores its items for the search hint.
     * onError is empty, so on failure rankItems keeps its earlier value and the hint does not
     * change.
     */
    private void loadRankList() {
        ApiClient.getInstance().request("1001", "0", "2", "20", "0", "246x138", "1", new ApiCallback<RankListResponse>(RankListResponse.class) {
            @Override
            public void onSuccess(RankListResponse response) {
                List<RankListResponse.RankListItem> list = response.list;
                if (list == null) {
                    list = new ArrayList<>();
                }
                rankItems = list;
                refreshSearchHint();
            }

            @Override
            public void onError(Throwable error, int errorCode, String errMsg) {
            }
        });
    }

    private void refreshSearchHint() {
        if (mToolbar != null && rankItems != null && rankItems.size() > 0) {
            // The current time modulo the list size gives a varying index; e.g. a time ending in
            // 1234 ms with 20 items picks item 14. Since the time is positive, the index stays
            // within 0 to size-1.
            int index = (int)(System.currentTimeMillis() % rankItems.size());
            mToolbar.setSearchHintText(rankItems.get(index).name);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        loadInitialData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.channel_fragment_home_page;
    }

    // 设置ViewPager
    public void setupViewPager() {
        // Reads the root type saved by loadTypeList; if it is missing, the pager is left without
        // an adapter and the no-data view is shown.
        channelType = MobileApplication.findChannelType(AppConfig.rootTypeId);

        if (channelType == null) {
            showNoData();
            return;
        }

        showContent();

        tabTitles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();

        if (channelType != null && channelType.getChildren() != null && channelType.getChildren().size() > 0) {
            // Each child becomes one tab, and its ProgramFragment receives the child id plus
            // AppConfig.rootTypeId as the parent id.
            for (TypeListObject.TypeChildren child : channelType.getChildren()) {
                tabTitles.add(child.getName());
                // 直接传递父分类的id
                fragments.add(ProgramFragment.newInstance(child.getId(), AppConfig.rootTypeId));
            }
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new CommonFragmentStatePagerAdapter(getChildFragmentManager(), tabTitles, fragments));
        mViewPager.addOnPageChangeListener(pageListener);

        mTabLayout.setViewPager(mViewPager);
        // The rank list is requested only once the pager exists, so the search hint is filled
        // after content is shown.
        loadRankList();
    }

    @Override
    protected void initView() {
        super.initView();

        mToolbar.setToolBarListener(new ToolsBarView_3.ToolBarListener() {
            @Override
            public void onToolBarClick() {
                handleToolBarClick();
            }
        });
    }

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            refreshSearchHint();
            onPageChosen(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Refreshing on SETTLING as well as in onPageSelected means one swipe can change the
            // hint twice.
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                refreshSearchHint();
            }
        }
    };

    private void onPageChosen(int position) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new hint is picked each time the fragment resumes; mToolbar is checked because the
        // binding sets it to null on unbind.
        refreshSearchHint();
        if (mToolbar != null) {
            mToolbar.refresh();
        }
    }
}
