/*
 * Builds the home channel screen. After an optional tourist login and, when there is no session
 * user info, a type list fetch, it builds the pager directly with no style config step. The pager
 * starts with a fixed 喜爱 tab followed by one tab per child of the home channel type, and opens on
 * the first child when one exists. Callbacks from the login and the type list request return early
 * once mStatusFrameLayout has been unbound. A rank list fetched after the pager is built supplies
 * the toolbar search hint.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import cn.melsadex.android.adapter.CommonFragmentStatePagerAdapter;
import cn.melsadex.android.net.cache.JSONApiHelper;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.flyco.tablayout.IPanelSlidingTabLayout;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.TouristLogin;
import com.melsadex.join.homed.TouristLoginManager;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.RankListResponse;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.widget.ToolsBarView_3;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class HomeChannelListFragment extends AbsBaseFragment {
    @BindView(R.id.tools_bar)
    ToolsBarView_3 mToolbar;

    @BindView(R.id.iPanelSlidingTabLayout)
    IPanelSlidingTabLayout mTabLayout;

    @BindView(R.id.channel_pager)
    ViewPager mViewPager;

    private List<String> tabTitles;

    @BindView(R.id.multiStatusFrameLayout)
    MultiStatusFrameLayout mStatusFrameLayout;

    TypeListObject.TypeChildren channelType = null;
    /**
     * Stays null until the first successful rank list response; after that it is never null,
     * because an absent list becomes empty.
     */
    List<RankListResponse.RankListItem> rankItems;

    // 状态栏显示 重试
    private void showStatusWithRetry(int imageResId, String errorBody) {
        // Retry always re-runs loadTypeList, so this helper only suits type list errors.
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
            loginTourist();
        } else {
            // With session user info present, the type list is skipped and the pager is built from
            // the channel types already saved.
            if (MobileApplication.session.userInfo == null) {
                // 读取频道列表
                loadTypeList();
            } else {
                setupViewPager();
            }
        }
    }

    /**游客登录*/
    private void loginTourist() {
        showLoading();
        TouristLoginManager.getInstance(getContext()).login(new TouristLogin.TouristLoginCallback() {
            @Override
            public void onComplete() {
                // The binding nulls this field on unbind, so a login that finishes after the views
                // are gone stops here instead of touching them.
                if (mStatusFrameLayout == null) {
                    return;
                }
                Logger.d("HomeChannelListFragment", "Tourist_V2 complete");

                // 发送用户日志
                UserActionPoster.getInstance(getContext()).post();

                if (MobileApplication.session.userInfo == null) {
                    // 读取频道列表
                    loadTypeList();
                } else {
                    setupViewPager();
                }
            }

            @Override
            public void onFailure() {
                if (mStatusFrameLayout == null) {
                    return;
                }
                Logger.d("HomeChannelListFragment", "Tourist_V2 onFailure");

                // 发送用户日志
                UserActionPoster.getInstance(getContext()).post();

                // Retry repeats the whole tourist login, shown with the fixed code 1003.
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

        ApiClient.getInstance().getTypeList("0", JSONApiHelper.CallbackType.NoCache, new ApiCallback<TypeListObject>(TypeListObject.class) {
            @Override
            public void onSuccess(TypeListObject object) {
                // Same unbind guard as the login callbacks, for a response that arrives late.
                if (mStatusFrameLayout == null) {
                    return;
                }
                // Only the string "0" counts as success; any other ret is shown in the message,
                // e.g. "5" gives 数据异常【5】.
                if (object.getRet().equals("0")) {
                    if (object.getType_list() != null && object.getType_list().size() > 0) {
                        // Only the first type_list entry is saved, and setupViewPager then looks
                        // up AppConfig.homeTypeId among the saved types.
                        MobileApplication.saveChannelType(object.getType_list().get(0));
                        setupViewPager();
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
                if (mStatusFrameLayout == null) {
                    return;
                }
                // Codes -10000 to -10002 use the network-disabled image and -10005 or -10003 the
                // service-exception image, both with errMsg; other codes use a fixed text.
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
     * Requests the rank list with fixed arguments; onError is empty, so a failure leaves rankItems
     * and the hint unchanged.
     */
    private void loadRankList() {
        ApiClient.getInstance().getRankList("1001", "0", "2", "20", "0", "246x138", "1", new ApiCallback<RankListResponse>(RankListResponse.class) {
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
            // Time modulo list size picks a varying item, e.g. a time ending in 1234 ms with 20
            // items gives index 14.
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
        // If the home type is missing from the saved channel types, no adapter is set and the
        // no-data view is shown.
        channelType = MobileApplication.findChannelType(AppConfig.homeTypeId);

        if (channelType == null) {
            showNoData();
            return;
        }

        showContent();

        tabTitles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();

        // 首个标签固定为“喜爱”，id 为 0
        tabTitles.add("喜爱");
        fragments.add(ChannelViewPagerFragment.newInstance(0));

        // Children are appended after the fixed tab, so child i sits at pager index i+1.
        if (channelType != null && channelType.getChildren() != null && channelType.getChildren().size() > 0) {
            for (TypeListObject.TypeChildren child : channelType.getChildren()) {
                tabTitles.add(child.getName());
                fragments.add(ChannelViewPagerFragment.newInstance(child.getId()));
            }
        }

        mViewPager.setAdapter(new CommonFragmentStatePagerAdapter(getChildFragmentManager(), tabTitles, fragments));
        mViewPager.addOnPageChangeListener(pageListener);

        mTabLayout.setViewPager(mViewPager);

        // 有分类时默认选中第一个分类
        if (tabTitles.size() > 1) {
            // Tab 1 is the first child; onPageChosen is also called directly, with 0 when there
            // are no children, because ViewPager does not report its initial page through
            // onPageSelected.
            mTabLayout.setCurrentTab(1);
            onPageChosen(1);
        } else {
            onPageChosen(0);
        }
        loadRankList();
    }

    @Override
    protected void initViews() {
        super.initViews();

        mToolbar.setToolBarListener(new ToolsBarView_3.ToolBarListener() {
            @Override
            public void onToolBarClick() {
                promptLogin();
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
            // Refreshing here as well as in onPageSelected means one swipe can change the hint
            // twice.
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                refreshSearchHint();
            }
        }
    };

    private void onPageChosen(int position) {
    }

    /**
     * Declares two callbacks: one for a lost network connection and one that receives a tip string
     * to show.
     */
    public interface NetworkStateCallback {
        void onNetworkDisconnected();

        void showNetworkTip(String tip);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new hint is picked on each resume; mToolbar is checked because unbind sets it to null.
        refreshSearchHint();
        if (mToolbar != null) {
            mToolbar.refresh();
        }
    }
}
