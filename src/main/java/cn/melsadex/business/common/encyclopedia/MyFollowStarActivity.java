/*
 * Shows the stars the current user follows, reloading the list in every onResume. Logged-out users
 * get a login prompt. Otherwise the favorite list is fetched, parsed with Gson and shown as rows,
 * an empty-state view, or an error page with retry. Tapping a row opens StarDetailActivity, while
 * the row's cancel action asks for confirmation, calls updateFavorite and reloads the list on
 * success. In the empty state, the 明星百科 part of the hint text is a link to a type page looked up
 * through BaseApplication.
 */
package cn.melsadex.business.common.encyclopedia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.business.common.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.Navigator;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.entity.BaiKeFavoriteStarListResponse;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.widget.DialogResultListener;

public class MyFollowStarActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextView toFollowText;
    FollowStarAdapter starAdapter;
    private PageStateLayout pageState;
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from an overridable method, so a subclass may supply another layout as
        // long as it has the view ids initViews looks up.
        setContentView(getLayoutResId());
        initViews(savedInstanceState);
    }

    protected int getLayoutResId() {
        return R.layout.encyclopedia_activity_my_follow_star;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list on first display and each time
        // the screen returns to the foreground.
        loadFollowedStars();
    }

    protected void initViews(Bundle savedInstanceState) {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("我关注的明星");
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pageState = (PageStateLayout) findViewById(R.id.page_state);
        noDataView = findViewById(R.id.fl_no_data);
        toFollowText = (TextView) findViewById(R.id.tv_to_follow);
        SpannableString spannableString = new SpannableString("现在去明星百科关注喜爱的明星吧");
        // Characters 3 to 6 (明星百科) become the clickable link; the end index 7 is exclusive.
        spannableString.setSpan(new FollowStarSpan(this), 3, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        toFollowText.setText(spannableString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the transparent
        // highlight hides the tap selection box.
        toFollowText.setMovementMethod(LinkMovementMethod.getInstance());
        toFollowText.setHighlightColor(Color.TRANSPARENT);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);
        starAdapter = new FollowStarAdapter();
        starAdapter.setListener(new FollowStarAdapter.FollowStarListener() {
            @Override
            public void onFollow(String starId) {
                StarDetailActivity.start(MyFollowStarActivity.this, starId);
            }

            @Override
            public void onCancelFollow(String starId) {
                showCancelDialog(starId);
            }
        });
        recyclerView.setAdapter(starAdapter);
    }

    // 0: 无数据，2: 未登录，其他: 请求失败
    private void showState(int state) {
        // Each branch hides the other view, so only the empty view or the page-state overlay is
        // visible. The refresh listener is replaced on each call, so its button either opens login
        // or retries the load.
        if (state == 0) {
            pageState.hideState();
            noDataView.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            noDataView.setVisibility(View.GONE);
            pageState.setStateWithAction(R.drawable.image_no_follow_star, "马上登录获取关注的明星", "立即登录").show();
            pageState.setRefreshListener(new PageStateLayout.RefreshListener() {
                @Override
                public void onRefresh() {
                    Navigator.toLogin(MyFollowStarActivity.this);
                }
            });
        } else {
            noDataView.setVisibility(View.GONE);
            pageState.setErrorState(R.drawable.image_server_return_false, getString(R.string.server_retrun_false), true).show();
            pageState.setRefreshListener(new PageStateLayout.RefreshListener() {
                @Override
                public void onRefresh() {
                    loadFollowedStars();
                }
            });
        }
    }

    private void loadFollowedStars() {
        // Logged-out users get the login prompt without any request being made.
        if (!isLoggedIn()) {
            showState(2);
            return;
        }
        // The empty view is hidden first so a stale one does not sit beside the loading indicator.
        noDataView.setVisibility(View.GONE);
        pageState.showLoading();
        ApiClient.getInstance().getFavoriteList(1, 100, "13", 1, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // A null response is treated as a failed request and shows the retry page.
                if (response == null){
                    showState(1);
                }else {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    BaiKeFavoriteStarListResponse resp = gson.fromJson(response, BaiKeFavoriteStarListResponse.class);
                    // ret 0 means success; any other value shows the error page.
                    if (resp.ret == 0) {
                        if (resp.getFavoriteList() != null && resp.getFavoriteList().size() > 0) {
                            pageState.hideState();
                            starAdapter.setItems(resp.getFavoriteList());
                        } else {
                            // Clearing keeps old rows from staying on screen, e.g. after the last
                            // followed star is cancelled and the reload comes back empty.
                            starAdapter.clearItems();
                            showState(0);
                        }
                    }else {
                        showState(1);
                    }
                }
            }
        });
    }

    private void cancelFollow(String starId) {
        // Success reloads the list so the cancelled star disappears; a null response or nonzero
        // ret only shows a failure toast and leaves the list unchanged.
        ApiClient.getInstance().updateFavorite(true, starId, 1, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response == null){
                    ToastUtil.show(MyFollowStarActivity.this, "取消失败");
                }else {
                    Gson gson = new GsonBuilder().create();
                    BaseResponse resp = gson.fromJson(response, BaseResponse.class);
                    if (resp.ret == 0) {
                        ToastUtil.show(MyFollowStarActivity.this, "取消成功");
                        loadFollowedStars();
                    }else {
                        ToastUtil.show(MyFollowStarActivity.this, "取消失败");
                    }
                }
            }
        });
    }

    class FollowStarSpan extends ClickableSpan {
        private Context context;

        public FollowStarSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            // If the application has no type entry for this id, the tap does nothing.
            TypeListObject.TypeChildren children = BaseApplication.getTypeChildren(1112L);
            if (children != null) {
                Navigator.openType(children.getId());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Runs after the default link styling so the configured link color and the missing
            // underline override it.
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(AppConfig.linkColor));
            ds.setUnderlineText(false);
        }
    }

    public void showCancelDialog(final String starId) {
        MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TYPE_QUESTION, "确定取消关注？");
        dialog.setCancelable(false);
        dialog.setOnResultListener(new DialogResultListener() {
            @Override
            public void onResult(int result) {
                // Only RESULT_RIGHT leads to cancelFollow; any other result leaves the follow in
                // place.
                if (result == MessageDialog.RESULT_RIGHT) {
                    cancelFollow(starId);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "cancelFollowDialog");
    }
}
