/*
 * Shows one star's encyclopedia page: a header with name, poster, a career and birth summary, fan
 * count, follow and praise buttons, a horizontal strip of related stars, and a tabbed pager of an
 * info page plus related-content pages. onCreate reads the star id from the intent, builds the
 * views (which also starts the info request), then attaches click listeners, so the id and the
 * views must exist in that order. The info reply fills the header, sets the isFollowed and
 * isPraised flags and starts the related-star request. The follow and praise buttons change those
 * flags only after a successful reply, then redraw through updateFollowView and updatePraiseView.
 */
package cn.melsadex.business.common.encyclopedia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.business.common.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.entity.BaiKeInfoResponse;
import com.melsadex.join.homed.entity.BaiKeStarListResponse;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.PraiseOperationResponse;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.widget.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class StarDetailActivity extends BaseActivity {
    private TextView rankIcon;
    private TextView contentText;
    private TextView expandIcon;
    private TextView praiseText;
    private View followLayout;
    private TextView followIcon;
    private TextView nameText;
    private TextView infoText;
    private TextView fansCountText;

    private PageStateLayout pageStateLayout;
    private View coordinatorLayout;
    private ImageView starImage;

    private RecyclerView recyclerView;

    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;

    private TextView praiseNumText;

    /**
     * Id of the star on this page, replaced from the intent extra in parseIntent; used by every
     * request and by both pager fragments.
     */
    private String starId = "";

    /**
     * Follow and praise state, first set from the info reply and afterwards flipped only when a
     * follow or praise request succeeds; the update*View methods read them to pick icon,
     * background and colors.
     */
    private boolean isFollowed = false;
    private boolean isPraised = false;

    // Content type ids for the tabs; the first tab shows the star info instead
    List<String> relationTypeIds;

    /**
     * Packs the star id under the same extra key that parseIntent reads back, so the two must keep
     * matching.
     */
    public static Intent newIntent(Context context, String id) {
        Intent intent = new Intent(context, StarDetailActivity.class);
        intent.putExtra("EXTRA_STAR_ID", id);
        return intent;
    }

    public static void start(Context context, String id) {
        context.startActivity(newIntent(context, id));
    }

    /**
     * Fetches the star's info and fills the header. A null reply or a reply with a nonzero ret or
     * no card hides the main content and shows a retryable error state with a toast. A good reply
     * also starts loadRelatedStars with the reply's subLemmaId.
     */
    private void loadStarInfo() {
        pageStateLayout.showLoading();
        ApiClient.getInstance().getStarInfo(starId, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String json) {
                // This branch returns early, so the follow and praise views are not redrawn on a
                // null reply; the nonzero-ret branch below still falls through to them.
                if (json == null) {
                    coordinatorLayout.setVisibility(View.GONE);
                    pageStateLayout.setErrorState(R.drawable.image_service_exception, "获取信息失败", true).show();
                    ToastUtil.show(StarDetailActivity.this, "获取信息失败");
                    return;
                } else {
                    pageStateLayout.showContent();

                    Gson gson = new GsonBuilder().serializeNulls().create();
                    BaiKeInfoResponse response = gson.fromJson(json, BaiKeInfoResponse.class);

                    if (response.ret != 0 || response.card == null) {
                        coordinatorLayout.setVisibility(View.GONE);
                        pageStateLayout.setErrorState(R.drawable.image_server_return_false, "获取信息失败", true).show();
                        ToastUtil.show(StarDetailActivity.this, "获取信息失败");
                    } else {

                        loadRelatedStars(response.subLemmaId);
                        // Any nonzero is_follow or my_praise_record counts as set.
                        if (response.is_follow == 0) {
                            isFollowed = false;
                        } else {
                            isFollowed = true;
                        }
                        // When not yet praised the count is hidden behind a plain label; when
                        // praised the server's praise_num is shown in orange.
                        if (response.my_praise_record == 0) {
                            isPraised = false;
                            praiseNumText.setText("点赞");
                        } else {
                            isPraised = true;
                            praiseNumText.setText("" + response.praise_num);
                            praiseNumText.setTextColor(getResources().getColor(R.color.orange));
                        }
                        nameText.setText(response.name);
                        contentText.setText(response.abstractX);
                        fansCountText.setText(String.format("%s粉丝", response.getFollowNum()));
                        // Falls back to a bundled placeholder when there is no poster list or the
                        // poster URL is empty.
                        if (response.posterList == null || TextUtils.isEmpty(response.getPosterUrl())) {
                            ImageLoader.loadResource(R.drawable.common_user, starImage);
                        } else {
                            ImageLoader.loadImage(StarDetailActivity.this, response.getPosterUrl(), starImage);
                        }

                        // Builds a slash-joined summary from career, birthplace, birthday and
                        // constellation, skipping empty parts. Example: career empty, bornPlace
                        // "北京", constellation "天秤座" gives "/北京/天秤座", which the leading-slash check
                        // below trims to "北京/天秤座".
                        String info = "";
                        if (!TextUtils.isEmpty(response.card.getCareerString())) {
                            info = response.card.getCareerString();
                        }
                        if (!TextUtils.isEmpty(response.card.bornPlace)) {
                            info += "/" + response.card.bornPlace;
                        }
                        if (!TextUtils.isEmpty(response.card.bornDay)) {
                            // bornDay is parsed with the yyyyMMdd pattern, and the parsed value is
                            // divided by 1000 before being handed to formatDate.
                            info += "/" + DateFormatter.formatDate(DateFormatter.parseTime(response.card.bornDay, new SimpleDateFormat("yyyyMMdd")) / 1000L);
                        }
                        if (!TextUtils.isEmpty(response.card.constellation)) {
                            info += "/" + response.card.constellation;
                        }
                        // Only a leading slash can occur here, and only when the career part was
                        // empty; it is removed once.
                        if (info.indexOf("/") == 0) {
                            info = info.substring(1, info.length());
                        }
                        infoText.setText(info);
                    }
                }

                // Runs for both good and error replies that parsed, so the buttons always reflect
                // the current flags.
                updateFollowView();
                updatePraiseView();
            }
        });
    }

    /**
     * The not-followed state shows the add icon string resource; the followed state uses a literal
     * icon-font glyph and a different background.
     */
    private void updateFollowView() {
        if (!isFollowed) {
            followIcon.setText(getString(R.string.com_icon_add));
            followLayout.setBackground(getResources().getDrawable(R.drawable.shape_star_follow));
        } else {
            followIcon.setText("慐");
            followLayout.setBackground(getResources().getDrawable(R.drawable.shape_star_follow_before));
        }

    }

    /**
     * Praised state uses a filled background with white icon and an orange count; otherwise both
     * use the neutral color.
     */
    private void updatePraiseView() {
        if (!isPraised) {
            praiseText.setBackground(getResources().getDrawable(R.drawable.shape_star_praise));
            praiseText.setTextColor(getResources().getColor(R.color.color_6));
            praiseNumText.setTextColor(getResources().getColor(R.color.color_6));
        } else {
            praiseText.setBackground(getResources().getDrawable(R.drawable.shape_star_praise_before));
            praiseText.setTextColor(getResources().getColor(R.color.white));
            praiseNumText.setTextColor(getResources().getColor(R.color.orange));
        }
    }

    protected int getLayoutId() {
        return R.layout.encyclopedia_activity_star_detail;
    }

    /**
     * Binds the header views and applies the icon font to the glyph-based TextViews. The expand
     * icon's tag starts at "0", the collapsed state the expand listener expects. loadStarInfo is
     * called before the pager is built, and its reply later uses recyclerView.
     */
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title_text)).setText("明星百科");
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rankIcon = (TextView) findViewById(R.id.tv_rank_icon);
        IconFontUtils.applyIconFont(rankIcon);
        contentText = (TextView) findViewById(R.id.tv_content);
        expandIcon = (TextView) findViewById(R.id.tv_icon_expand);
        IconFontUtils.applyIconFont(expandIcon);
        expandIcon.setTag("0");

        praiseText = (TextView) findViewById(R.id.tv_praise);
        IconFontUtils.applyIconFont(praiseText);
        praiseNumText = (TextView) findViewById(R.id.tv_praise_num);

        followLayout = findViewById(R.id.ll_star_follow);
        followIcon = (TextView) findViewById(R.id.tv_follow_icon);
        IconFontUtils.applyIconFont(followIcon);
        nameText = (TextView) findViewById(R.id.tv_star_name);
        infoText = (TextView) findViewById(R.id.tv_star_info);
        fansCountText = (TextView) findViewById(R.id.tv_star_fans_count);

        pageStateLayout = (PageStateLayout) findViewById(R.id.page_state_layout);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        starImage = (ImageView) findViewById(R.id.img_star);

        // Needs pageStateLayout and coordinatorLayout bound above, because it calls showLoading at
        // once and uses both in its error paths.
        loadStarInfo();


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Related stars scroll sideways in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        tabIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Tab titles and relationTypeIds are matched by position: tab n uses
        // relationTypeIds.get(n). Both lists must keep the same length and order. Entry 0 is never
        // read, because the first tab is the info page.
        List<String> titles = new ArrayList<>();
        titles.add("详情");
        titles.add("电影");
        titles.add("电视剧");
        titles.add("综艺");
        titles.add("音乐");
        titles.add("往期资讯");

        relationTypeIds = new ArrayList<>();
        relationTypeIds.add("0");
        relationTypeIds.add("1101");
        relationTypeIds.add("1100");
        relationTypeIds.add("1102");
        relationTypeIds.add("1103");
        relationTypeIds.add("1104");

        FragmentManager fm = getSupportFragmentManager();
        viewPager.setAdapter(new DetailPagerAdapter(fm, titles));
        // The indicator reads the adapter's page titles, so the adapter must be set first.
        tabIndicator.setViewPager(viewPager);
    }

    /**
     * The parameter shadows the starId field: the request uses the id passed in (the subLemmaId
     * from the info reply). A null reply, a nonzero ret or a null list leaves the strip without an
     * adapter.
     */
    public void loadRelatedStars(String starId) {
        ApiClient.getInstance().getRelatedStarList(starId, 1, 100, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String json) {
                if (json == null) return;

                Gson gson = new GsonBuilder().create();
                BaiKeStarListResponse response = gson.fromJson(json, BaiKeStarListResponse.class);

                if (response.ret != 0 || response.list == null) return;

                StarListAdapter starListAdapter = new StarListAdapter(StarDetailActivity.this, response.list);
                starListAdapter.setListener(new StarListAdapter.StarClickListener() {
                    @Override
                    public void onStarClick(String id) {
                        // Compares against the field, the id of the star already shown, so tapping
                        // the current star opens nothing. Any other id starts a new
                        // StarDetailActivity on top of this one.
                        if (StarDetailActivity.this.starId.equals(id)) return;

                        start(StarDetailActivity.this, id);
                    }
                });
                recyclerView.setAdapter(starListAdapter);
            }
        });
    }

    /**
     * Runs before initViews, because loadStarInfo, started there, sends this id.
     */
    protected void parseIntent() {
        starId = getIntent().getStringExtra("EXTRA_STAR_ID");
    }

    /**
     * Needs the views bound in initViews. The expand icon's tag records its state: "0" shows the
     * abstract at two lines, "1" shows it in full. Each tap swaps the state, the icon text and the
     * line limit.
     */
    protected void bindListeners() {
        expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("0".equals(expandIcon.getTag().toString())) {
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    expandIcon.setText(getString(R.string.icon_collapse_more_content));
                    expandIcon.setTag("1");
                } else {
                    contentText.setMaxLines(2);
                    expandIcon.setText(getString(R.string.icon_expand_more_content));
                    expandIcon.setTag("0");
                }
            }
        });

        findViewById(R.id.ll_rank_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StarRankActivity.start(StarDetailActivity.this);
            }
        });

        // Without a login a login dialog is shown and no request is sent. The current isFollowed
        // value is passed to followStar, and the flag is flipped only when ret is 0, so the view
        // changes only after the server accepts.
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoggedIn()) {
                    showLoginDialog();
                    return;
                }

                ApiClient.getInstance().followStar(isFollowed, starId, 1, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String json) {
                        if (json == null) {
                            ToastUtil.show(StarDetailActivity.this, "操作失败");
                        } else {
                            Gson gson = new GsonBuilder().create();
                            BaseResponse response = gson.fromJson(json, BaseResponse.class);
                            if (response.ret == 0) {
                                isFollowed = !isFollowed;
                                updateFollowView();
                                ToastUtil.show(StarDetailActivity.this, "操作成功");
                            } else {
                                ToastUtil.show(StarDetailActivity.this, "操作失败");
                            }
                        }
                    }
                });
            }
        });

        // Praise is one-way: the tap is ignored once isPraised is true, and a success sets it to
        // true.
        praiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoggedIn()) {
                    showLoginDialog();
                    return;
                }
                if (isPraised) return;

                int direction = 0;

                ApiClient.getInstance().scorePraise(starId, 1, direction, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String json) {
                        System.err.print("scorePraise:" + json);

                        if (json == null) {
                            ToastUtil.show(StarDetailActivity.this, "操作失败");
                        } else {
                            Gson gson = new GsonBuilder().create();
                            PraiseOperationResponse response = gson.fromJson(json, PraiseOperationResponse.class);
                            if (response.ret == 0) {
                                isPraised = !isPraised;
                                updatePraiseView();
                                ToastUtil.show(StarDetailActivity.this, "操作成功");
                                praiseNumText.setText(response.praiseNum);
                            } else if ("have praised".equals(response.message)) {
                                isPraised = true;
                                updatePraiseView();
                                praiseNumText.setText("已点赞");
                            } else {
                                ToastUtil.show(StarDetailActivity.this, "操作失败");
                            }
                        }
                    }
                });
            }
        });

        // The error state's refresh action reruns the full info request.
        pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadStarInfo();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // parseIntent, initViews and bindListeners run in this order because each step depends on
        // the one before it.
        parseIntent();
        initViews(savedInstanceState);
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends a visit report for this star every time the page resumes, including after
        // returning from a related star. The reply is not used.
        ApiClient.getInstance().reportStarVisit(starId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String json) {
                // The response is ignored
            }
        });
    }

    /**
     * Supplies one fragment per title: the info page at position 0 and a related-content list for
     * every other position. It reads the outer starId and relationTypeIds when each page is
     * created.
     */
    class DetailPagerAdapter extends FragmentStatePagerAdapter {
        List<String> titles = new ArrayList<>();
        FragmentManager fragmentManager;

        public DetailPagerAdapter(FragmentManager fm, List<String> titles) {
            super(fm);

            fragmentManager = fm;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // A null title list yields no pages.
            if (titles == null) return 0;

            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return StarInfoFragment.newInstance(starId);
            } else {
                return RelationContentListFragment.newInstance(starId, relationTypeIds.get(position));
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
