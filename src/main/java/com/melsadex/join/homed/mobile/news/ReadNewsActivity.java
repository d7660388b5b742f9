/*
 * Shows one news item by its id: loadNews fetches it and builds a MergeAdapter that stacks the
 * title, an optional image, the body text, a recommendation list, a like/dislike bar and the
 * comment list, then adds a load-more footer and an ad footer. Comments are fetched ten per page
 * by loadComments on first load, when the load-more footer scrolls into view, and after the user
 * posts; replies on a page are hung under their top-level parent. The article's vote state is
 * newsInfo's praise record (-1 none, 1 up, 0 down), and each comment keeps its own record; server
 * callbacks update the record and the icons together. onResume and onPause report entering and
 * leaving the item to the server.
 */
package com.melsadex.join.homed.mobile.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.http.ResponseCallback;
import com.melsadex.join.homed.data.ImageLoader;
import cn.melsadex.android.widget.BaseListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ActivityRouter;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.LabelListItem;
import com.melsadex.join.homed.entity.NewsInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.ImageBrowsePopupWindow;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * loadNews reads newsId, which initData copies from the intent; if it is still empty or null when
 * loadNews runs, the page goes straight to its empty state. Many fields are package-private
 * because the anonymous callbacks and the inner adapters read and write them directly.
 */
public class ReadNewsActivity extends BaseToolBarActivity {
    public static String TAG = "ReadNewsActivity";
    /**
     * Starts as "" and may become null if the intent has no "news_id" extra; loadNews uses
     * TextUtils.isEmpty, which covers both cases.
     */
    private String newsId = "";
    /**
     * Footer that reports comment paging status. It is recreated on every successful loadNews and
     * is null only before the first one, which is how loadNews tells whether old footers need
     * removing.
     */
    TextView loadMoreText;
    /**
     * Kept only so the ad footer can be removed together with loadMoreText when loadNews rebuilds
     * the list.
     */
    View adFooterView;
    /**
     * Stops the scroll listener from starting a second page request while one is in flight. It is
     * set just before the request and cleared when any response arrives, including a null one.
     */
    boolean commentsLoading;
    /**
     * Null until a successful article response. addTitleView, addContentView, addNewsImage,
     * bindPraiseBar and setPraise all dereference it, so they run only after it is assigned.
     */
    private NewsInfoObject.NewsInfo newsInfo;
    private CommentAdapter commentAdapter;
    /**
     * Replaced on every successful loadNews, so a reload swaps in a fresh set of rows instead of
     * appending to the old one.
     */
    MergeAdapter headerAdapter;
    RecommendAdapter recommendAdapter;
    HFreeListView listView;
    /**
     * Holds the most recently parsed comment page; each response overwrites it, and its total
     * feeds the comment count and the input hint.
     */
    CommentListObject commentData;
    /**
     * Points at the toolbar's right-hand text (mTitleRight), so the comment total appears in the
     * toolbar rather than inside the list.
     */
    TextView commentCountText;
    private View commentBar;
    /**
     * One-based index of the next comment page to request. A refresh resets it to 1, and it moves
     * forward only after a page that contains comments.
     */
    int pageIndex = 1;
    PageStateLayout pageState;
    /**
     * Created while the activity is constructed, so this Handler posts to the main thread. Message
     * 1 redraws both adapters; the reply toggle uses it to rebuild rows after it changes a
     * comment's reply state.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The comment adapter is notified first, then the merge adapter that wraps it, so
                // the ListView re-queries the whole stack including the changed comment rows.
                commentAdapter.notifyDataSetChanged();
                headerAdapter.notifyDataSetChanged();

            }
        }
    };
    TextView refreshText;


    /**
     * Inflates the ad row and starts loadAd on it. The row goes in as a ListView footer rather
     * than into the MergeAdapter, so it sits after every adapter row and after loadMoreText, which
     * loadNews adds first.
     */
    private View addAdView(MergeAdapter adapter, String newsId) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.news_ad_view_recomond, listView, false);
        View linear = itemView.findViewById(R.id.ad_linear);
        RatioImageView imageView = (RatioImageView) itemView.findViewById(R.id.ad_img);
        AdImageSwitcher adSwitcher = (AdImageSwitcher) itemView.findViewById(R.id.ad_switcher);
        ImageView angle = (ImageView) itemView.findViewById(R.id.angle);
        // The request is asynchronous; the row stays as inflated until loadAd's callback shows or
        // hides its parts.
        loadAd(linear, adSwitcher, newsId, angle);
        // The returned view becomes adFooterView so the next loadNews can remove it with
        // removeFooterView.
        listView.addFooterView(itemView);
        return itemView;
    }

    /**
     * Builds a plain title row with its "more" text, top spacer and more-icon hidden. Rows land in
     * the adapter in call order, so where this is called decides where the header appears.
     */
    private View addSectionHeader(String title, MergeAdapter adapter) {
        View header = LayoutInflater.from(this).inflate(R.layout.normal_list_view_section_header, listView, false);
        ((TextView) header.findViewById(R.id.name)).setText(title);
        header.findViewById(R.id.more).setVisibility(View.GONE);
        header.findViewById(R.id.top_space).setVisibility(View.GONE);
        header.findViewById(R.id.icon_more).setVisibility(View.GONE);
        adapter.addView(header);
        return header;
    }

    /**
     * Requests the ad list for the activity's newsId field; loadNews passes that same field in, so
     * it equals the parameter here. The ad area is shown only when the first entry has a non-empty
     * ad_url. A failed call, a null body, an empty list or an empty URL all hide the container and
     * switcher, and the angle view is hidden in every case.
     */
    private void loadAd(final View linear, final AdImageSwitcher adSwitcher, String newsId, final ImageView angle) {
        ApiClient.getInstance().getAdList("3061", ReadNewsActivity.this.newsId, AdListResp.class, new ServiceHelper.DataCallback<AdListResp>() {

            @Override
            public void onResult(boolean ok, AdListResp data) {
                if (!ok) {
                    Logger.warn(TAG, "request failed");
                } else if (data != null) {
                    // Only the first entry is checked: a list whose first item has an empty ad_url
                    // is hidden even if later items have URLs.
                    if (data.list != null && data.list.size() > 0 && !TextUtils.isEmpty(data.list.get(0).ad_url)) {
                        linear.setVisibility(View.VISIBLE);
                        adSwitcher.setVisibility(View.VISIBLE);
                        angle.setVisibility(View.GONE);
                        adSwitcher.setImageUrls(data.list, 2);
                        return;
                    }
                    linear.setVisibility(View.GONE);
                    adSwitcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                    return;
                } else {
                    Logger.warn(TAG, "parse error");
                }
                // Reached only for a failed request or a null body, after the warning has been
                // logged; both hide the ad the same way as an empty list.
                linear.setVisibility(View.GONE);
                adSwitcher.setVisibility(View.GONE);
                angle.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs the article vote. With record 1 (liked) a like tap cancels and a dislike tap shows a
     * toast; with record 0 (disliked) it is the reverse; with -1 it sends a new vote carrying
     * praise. Any other record value does nothing. The local record changes only inside the
     * callback after ret 0, so the next tap is judged by the server-confirmed state.
     */
    private void setPraise(final String id, final int praise) {
        String api;
        RequestParams params;
        JSONApiHelper.StringResponseListener praiseListener;
        String callUrl;
        // Example: record 1 and praise 0 gives the toast "已经点赞" and no request; record 1 and
        // praise 1 sends the cancel request below.
        if (newsInfo.getMy_praise_record() == 1) {
            if (praise != 1) {
                Toast.makeText(this, "已经点赞", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The cancel call uses score/cancel_praise with accesstoken, the item id and flag
                // "0", sent as request params rather than in the URL.
                api = "score/cancel_praise";
                callUrl = AppConfig.apiBaseUrl + api;
                params = new RequestParams();
                params.put("accesstoken", AppConfig.accessToken);
                params.put("id", id);
                params.put("flag", "0");

                praiseListener = new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Logger.log(TAG + "content", content);
                            try {
                                JSONObject json = new JSONObject(content);

                                int ret = json.getInt("ret");
                                // These two return codes are only logged and then the method
                                // returns; the icons, counts and record stay unchanged.
                                if (ret == 9021 || ret == 9022) {
                                    Logger.log("退出登录：    setPraise");
                                    return;
                                }
                                // On ret 0 the cancelled icon goes back to black and its count is
                                // taken from the server's reply, for example praise_num 12 is
                                // shown as "12". The record then becomes -1, so the next tap casts
                                // a fresh vote.
                                if (ret == 0) {
                                    if (praise == 1) {
                                        upIcon.setColorFilter(getResources().getColor(R.color.black));
                                        upCountText.setText(json.getInt("praise_num") + "");
                                    } else if (praise == 0) {
                                        downIcon.setColorFilter(getResources().getColor(R.color.black));
                                        downCountText.setText(json.getInt("degrade_num") + "");
                                    }
                                    newsInfo.setMy_praise_record(-1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

                // Uses the application instance rather than the activity as context, with
                // ForceUpdate as the callback type, as every request in this file that goes
                // through callJSONAPI does except loadRecommend.
                JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, callUrl, params, praiseListener);
                return;
            }
        }
        // Mirror of the liked branch for an existing dislike: a like tap is refused with "已经点踩",
        // and a dislike tap sends the same cancel request.
        if (newsInfo.getMy_praise_record() == 0) {
            if (praise != 0) {
                Toast.makeText(this, "已经点踩", Toast.LENGTH_SHORT).show();
                return;
            } else {
                api = "score/cancel_praise";
                callUrl = AppConfig.apiBaseUrl + api;
                params = new RequestParams();
                params.put("accesstoken", AppConfig.accessToken);
                params.put("id", id);
                params.put("flag", "0");

                praiseListener = new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Logger.log(TAG + "content", content);
                            try {
                                JSONObject json = new JSONObject(content);

                                int ret = json.getInt("ret");
                                if (ret == 9021 || ret == 9022) {
                                    Logger.log("退出登录：    setPraise");
                                    return;
                                }
                                if (ret == 0) {
                                    if (praise == 1) {
                                        upIcon.setColorFilter(getResources().getColor(R.color.black));
                                        upCountText.setText(json.getInt("praise_num") + "");
                                    } else if (praise == 0) {
                                        downIcon.setColorFilter(getResources().getColor(R.color.black));
                                        downCountText.setText(json.getInt("degrade_num") + "");
                                    }
                                    newsInfo.setMy_praise_record(-1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, callUrl, params, praiseListener);
                return;
            }
        }
        // Any record other than -1, 0 or 1 stops here without sending anything.
        if (newsInfo.getMy_praise_record() != -1) {
            return;
        }
        // New vote: score/praise with praise sent as text, "1" for a like and "0" for a dislike.
        api = "score/praise";
        callUrl = AppConfig.apiBaseUrl + api;
        params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("id", id);
        params.put("praise", praise + "");
        praiseListener = new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {

                if (content != null) {
                    Logger.log(TAG + "content", content);
                    try {
                        JSONObject json = new JSONObject(content);
                        int ret = json.getInt("ret");
                        if (ret == 9021 || ret == 9022) {
                            Logger.log("退出登录：    setPraise");
                            return;
                        }
                        if (ret == 0) {
                            if (praise == 1) {
                                upIcon.setColorFilter(getResources().getColor(AppConfig.themeColor));
                                upCountText.setText(json.getInt("praise_num") + "");
                            } else if (praise == 0) {
                                downIcon.setColorFilter(getResources().getColor(AppConfig.themeColor));
                                downCountText.setText(json.getInt("degrade_num") + "");
                            }
                            // Storing praise as the record means a second tap on the same button
                            // takes the cancel path, while a tap on the other button is refused
                            // with a toast.
                            newsInfo.setMy_praise_record(praise);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, callUrl, params, praiseListener);
    }

    /**
     * Fetches one page of comments for newsId. refresh true resets to page 1 and makes setComments
     * replace the list; false appends. Example: after the first page, pageIndex is 2, so the next
     * scroll-triggered call asks for pageidx=2.
     */
    private void loadComments(final boolean refresh) {
        if (refresh) {
            pageIndex = 1;
        }
        // All query values go into the URL here, with ten per page, deleteflag=2 and asc=0, which
        // is why callJSONAPI below receives null params.
        String api = "score/get_history_comment?accesstoken="
                + AppConfig.accessToken + "&" + "id="
                + newsId
                + "&deleteflag=2&pageidx=" + pageIndex + "&pagenum=10&asc=0";
        String callUrl = AppConfig.apiBaseUrl + api;
        // Set before the request goes out so that scroll events arriving before the response
        // cannot start a duplicate page.
        commentsLoading = true;

        JSONApiHelper.StringResponseListener commentsListener = new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                // Cleared before the null check, so a null response still lets the next scroll try
                // again.
                commentsLoading = false;
                if (content == null) {
                    return;
                }
                Logger.log("getComments," + content);

                TextView label;
                String value;
                String labelText;

                List<CommentChild> comments = new ArrayList<CommentChild>();
                List<CommentChild> commentsChilds = new ArrayList<CommentChild>();
                Gson gson = new GsonBuilder().create();
                // Parsed straight into the shared commentData field; the adapter keeps its own
                // list, so only the total and the reply lists are read from this object.
                commentData = gson.fromJson(content, CommentListObject.class);
                if (commentData.getComment_list() != null && commentData.getComment_list().size() > 0) {
                    for (CommentListObject.CommentListItem info : commentData.getComment_list()) {
                        CommentChild commentChild = new CommentChild();
                        commentChild.setCommentInfo(info);
                        // An empty quote marks a top-level comment. Otherwise the quote is split
                        // on '|', and only a single-id quote becomes a reply candidate. Example:
                        // quote "45" is a candidate under comment 45, while "45|67" has two parts
                        // and goes into neither list.
                        if (TextUtils.isEmpty(info.getQuote_comment())) {
                            comments.add(commentChild);
                            commentChild.setParent(null);
                        } else {
                            String[] qitas = info.getQuote_comment().split("\\|");
                            if (qitas.length == 1) {
                                commentsChilds.add(commentChild);
                            }
                        }
                    }
                    // Each reply candidate scans this page's top-level comments and stops at the
                    // first match, so the cost grows with replies times parents, at most ten by
                    // ten per page.
                    for (CommentChild child : commentsChilds) {

                        for (CommentChild parent : comments) {
                            // A reply joins the top-level comment on this page whose id, as
                            // text, equals the first id of the reply's quote. For example, a reply
                            // quoting "123" goes under 123, not under 12. A reply whose parent is
                            // not on this page is dropped.
                            if (child.getCommentInfo().getQuote_comment().split("\\|")[0].equals(parent
                                    .getCommentInfo().getComment_id() + "")) {
                                if (parent.getChildren() == null) {
                                    parent.setChildren(new ArrayList<CommentChild>());
                                }
                                parent.getChildren().add(child);
                                break;
                            }

                        }
                    }

                    // Only top-level comments enter the adapter; their replies are reached through
                    // getChildren when rows are drawn.
                    commentAdapter.setComments(comments, refresh);

                    // Advanced only when the page had comments, so after an empty page the next
                    // scroll asks for the same index again.
                    pageIndex++;

                    // The input hint shows the next comment number, for example a total of 9 gives
                    // "发表第10条评论".
                    value = "发表第" + (commentData.getTotal() + 1) + "条评论";
                    ((TextView) findViewById(R.id.input_comment)).setText(value);

                    // After a page with comments, the total goes to the toolbar as "N跟帖" and the
                    // footer text is left as it was. After an empty page, the footer shows
                    // "没有更多评论了" instead.
                    label = commentCountText;
                    labelText = (commentData.getTotal()) + "跟帖";


                } else {
                    label = loadMoreText;
                    labelText = "没有更多评论了";
                }
                label.setText(labelText);

            }
        };

        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, callUrl, null,
                commentsListener);
    }

    /**
     * Adds the image row only when the item has images and at least one 500x280 poster. The row
     * shows a single image with the poster count, and tapping it opens a browse popup over the
     * whole 500x280 list starting at index 0.
     */
    private void addNewsImage(MergeAdapter adapter) {
        if (newsInfo.news_img_list == null)
            return;
        if (newsInfo.news_img_list.size() == 0) {
            return;
        }
        // only support 500x280 now
        List<?> images = newsInfo.getNewsPosterListBySize("500x280");
        if (images.size() == 0) {
            Logger.warn(TAG, "not found poster size（500*280）");
            return;
        }

        View itemView = LayoutInflater.from(this).inflate(R.layout.news_image, listView, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.news_img);
        ImageLoader.getInstance(this).display(newsInfo.getNewsImgBySize("500x280"), imageView);
        TextView count = (TextView) itemView.findViewById(R.id.news_count);
        // The count is the number of 500x280 posters, not of all images; three such posters give
        // "共3张图".
        count.setText("共" + images.size() + "张图");
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poster list is fetched again at click time, so the popup reflects newsInfo
                // as it is then.
                new ImageBrowsePopupWindow(ReadNewsActivity.this, newsInfo.getNewsPosterListBySize("500x280"), 0, 0)
                        .showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        adapter.addView(itemView);
    }

    /**
     * Sets a placeholder "0跟帖" in the toolbar, binds the views, then starts loading. The views
     * must be found before loadNews runs, since loadNews and its callbacks use pageState, listView
     * and commentBar.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

        super.initView(savedInstanceState);
        setRightText("0跟帖");
        // Must be assigned before the first comment page arrives, because loadComments writes the
        // total through this reference.
        commentCountText = mTitleRight;


        listView = (HFreeListView) findViewById(R.id.listView);
        refreshText = (TextView) findViewById(R.id.reflash);
        commentBar = findViewById(R.id.popview_comment);
        pageState = (PageStateLayout) findViewById(R.id.page_state);
        // Bound before loading so the comment bar already works once the page appears; showEmpty
        // hides it again if the load fails.
        bindCommentBar();
        loadNews();

    }

    /**
     * Appends the title row; the source and release time share one line, separated by a run of
     * spaces.
     */
    void addTitleView(MergeAdapter adapter) {
        View titleView = LayoutInflater.from(this).inflate(R.layout.news_title, listView, false);
        TextView title = (TextView) titleView.findViewById(R.id.news_title);
        TextView time = (TextView) titleView.findViewById(R.id.news_time);
        title.setText(newsInfo.getTitle());
        time.setText(newsInfo.getSource() + "         " + newsInfo.getRelease_time());
        adapter.addView(titleView);
    }

    void addContentView(MergeAdapter adapter) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.news_content, listView, false);
        TextView content = (TextView) contentView.findViewById(R.id.news_content);
        // replace removes every pair of U+3000 characters anywhere in the text, not only at line
        // starts; replaceAll is given "\r\n" as a regex, which matches the literal CRLF pair.
        String[] stList = newsInfo.getContent().toString().replace("\u3000\u3000", "").replaceAll("\r\n", "\n").split("\n");
        StringBuilder builder = new StringBuilder();
        builder.append("<br />");
        for (int i = 0; i < stList.length; i++) {
            // The i == 0 test looks at the array index, not at how many lines were kept, so only a
            // non-empty first line skips the leading "<br /><br />".
            if (TextUtils.isEmpty(stList[i])) continue;
            if (i == 0) {
                builder.append("\u3000\u3000");
                builder.append(stList[i]);
            } else {
                builder.append("<br /><br />");
                builder.append("\u3000\u3000");
                builder.append(stList[i]);
            }

        }
        Logger.log("trim();" + builder.toString());
        // Html.fromHtml also interprets any markup already present in the body, and turns each
        // "<br />" into a line break.
        content.setText(Html.fromHtml(builder.toString()));

        adapter.addView(contentView);
    }

    /**
     * Requests three recommendations related to id, asking for 246x138 posters for every content
     * type. When the reply carries a recommend list, its first sub-list replaces the adapter's
     * items; a null list leaves the adapter empty. recommendAdapter must exist first, and loadNews
     * creates it just before calling this.
     */
    void loadRecommend(String id) {
        String api = "recommend/get_recommend_by_id";
        String callUrl = AppConfig.apiBaseUrl + api;
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("id", id);
        params.put("num", "3");

        params.put("sdsize", "246x138");
        params.put("hdsize", "246x138");
        params.put("vodsize", "246x138");
        // The channel size is the configured channel id and the size joined by '|', unlike the
        // other size params, which carry the size alone.
        params.put("chnlsize", AppConfig.channelId + "|246x138");
        params.put("appsize", "246x138");
        params.put("livesize", "246x138");
        params.put("musicsize", "246x138");

        params.put("option", "1");
        JSONApiHelper.StringResponseListener recommendListener = new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {

                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    RecommendData data = gson.fromJson(content, RecommendData.class);
                    if (data.getRecommendList() == null) {
                        return;
                    }
                    // Only the list at index 0 is shown, even when the reply carries more than
                    // one.
                    List<RecommendData.RecommendInfo> recommendList = data.getListByIndex(0);
                    recommendAdapter.setItems(recommendList);
                }

            }
        };
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate, callUrl, params,
                recommendListener);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_readnews;
    }

    /**
     * Reads the article id from the "news_id" extra; getStringExtra returns null when the extra is
     * absent.
     */
    @Override
    protected void initData() {
        super.initData();
        newsId = getIntent().getStringExtra("news_id");
    }

    /**
     * The toolbar comment count opens ChangeInfoActivity with type 12 and the article id wrapped
     * in a "data" bundle. Both the refresh text and the page-state retry run loadNews again, which
     * rebuilds every row.
     */
    @Override
    protected void initListeners() {
        super.initListeners();

        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReadNewsActivity.this, ChangeInfoActivity.class);
                intent.putExtra("type", 12);
                Bundle bundle = new Bundle();
                bundle.putString("id", newsId);
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        });


        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNews();
            }
        });

        pageState.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadNews();
            }
        });

    }

    /**
     * An intent without EXTRA_FROM_HOME counts as opened from home and gets normal back behaviour.
     * Only an explicit false starts MainActivity with NEW_TASK | CLEAR_TASK, which clears the
     * current task, plays a fade and finishes this activity.
     */
    @Override
    public void onBackPressed() {

        Intent intent = getIntent();
        boolean fromHome = intent.getBooleanExtra("EXTRA_FROM_HOME", true);
        if (!fromHome) {
            // 跳转到首页
            Intent intents = new Intent(this, MainActivity.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intents);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            this.finish();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Reports leaving the item each time the activity pauses, paired with the enter call in
     * onResume; the reply is only logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ApiClient.getInstance().setProgramExit(newsId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                Logger.log(TAG, "setProgramExit:" + content);
            }
        });
    }

    /**
     * Reports entering the item on every resume, including the first one, using whatever newsId
     * holds at that moment; the reply is only logged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ApiClient.getInstance().setProgramEnter(newsId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                Logger.log(TAG, "setProgramEnter:" + content);
            }
        });
    }

    /**
     * Shows loading, then fetches the article. A null body or a ret other than 0 ends in
     * showEmpty. With ret 0 and a non-null info it builds the list, footers and scroll paging and
     * loads the first comment page. With ret 0 and a null info it shows the empty state. Both
     * ret-0 outcomes save a read record.
     */
    void loadNews() {
        pageState.showLoading();
        if (TextUtils.isEmpty(newsId)) {
            showEmpty();
            return;
        }

        ApiClient.getInstance().getNewsInfo(newsId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    // Content is shown as soon as any body arrives; a later failure check switches
                    // the page to the empty state.
                    pageState.showContent();
                    Gson gson = new Gson();
                    NewsInfoObject data = gson.fromJson(content, NewsInfoObject.class);
                    if (data.getRet() == 0) {

                        newsInfo = data.getInfo();
                        if (newsInfo != null) {
                            // Rows are added in this order: title, image (optional), body, the
                            // "相关推荐" header, recommendations, the hfreelistviewhead view, the
                            // praise bar and the comments. Changing the order of these calls
                            // changes the on-screen order.
                            headerAdapter = new MergeAdapter();
                            addTitleView(headerAdapter);
                            addNewsImage(headerAdapter);
                            addContentView(headerAdapter);
                            addSectionHeader("相关推荐", headerAdapter);
                            // recommendAdapter is assigned inside the call so that loadRecommend's
                            // callback, which runs later, fills this same instance.
                            headerAdapter.addAdapter(recommendAdapter = new RecommendAdapter(ReadNewsActivity.this, new ArrayList<RecommendData.RecommendInfo>()));
                            loadRecommend(newsId);

                            // Inflated without a parent, unlike the other rows, so the XML layout
                            // parameters of its root are not applied.
                            View head = LayoutInflater.from(ReadNewsActivity.this)
                                    .inflate(R.layout.hfreelistviewhead, null);
                            headerAdapter.addView(head);

                            View praiseBar = LayoutInflater.from(ReadNewsActivity.this).inflate(R.layout.view_praise,
                                    listView, false);
                            praiseBar.setBackgroundColor(Color.WHITE);
                            // Needs newsInfo to be set already, since it reads the counts and this
                            // user's vote from it.
                            bindPraiseBar(praiseBar);
                            headerAdapter.addView(praiseBar);
                            commentAdapter = new CommentAdapter(ReadNewsActivity.this, new ArrayList<CommentChild>());
                            headerAdapter.addAdapter(commentAdapter);
                            // Setting the adapter on a reload replaces the old rows while any
                            // header and footer views stay attached, which is why the old footers
                            // are removed just below.
                            listView.setAdapter(headerAdapter);

                            // On a reload the previous footers are taken off before new ones are
                            // added; without this each reload would add another loading line and
                            // another ad below the list.
                            if (loadMoreText != null) {
                                listView.removeFooterView(loadMoreText);
                                listView.removeFooterView(adFooterView);
                            }
                            loadMoreText = new TextView(listView.getContext());
                            // A full-width footer 35dp tall, converted to pixels by
                            // AppConfig.dpToPx.
                            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, (int) AppConfig.dpToPx(35.0F));
                            loadMoreText.setLayoutParams(params);
                            loadMoreText.setGravity(Gravity.CENTER);
                            loadMoreText.setText("评论加载中...");
                            listView.addFooterView(loadMoreText);


                            // Added after loadMoreText, so with these two footers the load-more
                            // line is second to last and the ad is last.
                            adFooterView = addAdView(headerAdapter, newsId);

                            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {
                                    if (scrollState == SCROLL_STATE_IDLE) {
                                        // With the two footers at the end, lastVisible + 2 >=
                                        // count holds once the load-more footer is on screen.
                                        // Example: count 30 and last visible position 28 give 30
                                        // >= 30, so the next page loads. The check runs only when
                                        // scrolling stops and no page request is pending.
                                        if (!commentsLoading && listView.getLastVisiblePosition() + 2 >= listView.getCount()) {
                                            loadMoreText.setText("评论加载中...");
                                            loadComments(false);
                                        }
                                    }
                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem,
                                                     int visibleItemCount, int totalItemCount) {
                                }
                            });

                            // The first page is always loaded with refresh so the new adapter
                            // starts from page 1.
                            loadComments(true);

                        } else
                            showEmpty();

                        // Stores a read record keyed by user id and news id with the time in epoch
                        // seconds. RecommendAdapter checks these records to choose the title
                        // colour of recommended items.
                        String userId = "" + AppConfig.userId;
                        dbHelper db = dbHelper.getInstance(ReadNewsActivity.this);
                        db.saveRecord(dbHelper.DataType.DataNews, userId, newsId, System.currentTimeMillis() / 1000 + "");
                        return;
                    }
                }
                showEmpty();
            }
        });
    }

    /**
     * One listener serves all four vote views and maps like views to praise 1 and dislike views to
     * praise 0. The views are clickable only when loginState is 0 or more. Counts come from the
     * display-string getters, and the current vote tints its icon with the theme colour.
     */
    void bindPraiseBar(View view) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.up_icon:
                    case R.id.up_text:
                        setPraise(newsId, 1);
                        break;
                    case R.id.down_icon:
                    case R.id.down_text:
                        setPraise(newsId, 0);
                        break;
                }
            }
        };

        upIcon = (ImageView) view.findViewById(R.id.up_icon);
        upCountText = (TextView) view.findViewById(R.id.up_text);
        downIcon = (ImageView) view.findViewById(R.id.down_icon);
        downCountText = (TextView) view.findViewById(R.id.down_text);

        upIcon.setOnClickListener(listener);
        upCountText.setOnClickListener(listener);
        downIcon.setOnClickListener(listener);
        downCountText.setOnClickListener(listener);

        // Clickability is set explicitly in both branches, so the bar reflects the login state at
        // the time it is bound; it is bound again only on the next loadNews.
        if (AppConfig.loginState < 0) {
            upIcon.setClickable(false);
            upCountText.setClickable(false);
            downIcon.setClickable(false);
            downCountText.setClickable(false);
        } else {
            upIcon.setClickable(true);
            upCountText.setClickable(true);
            downIcon.setClickable(true);
            downCountText.setClickable(true);
        }

        // These setters take the display strings from newsInfo, whereas the vote callbacks later
        // write the raw numbers from the server reply.
        upCountText.setText(newsInfo.getShowPraise_num());
        downCountText.setText(newsInfo.getShowDegrade_num());

        // A record of -1, or any other value, leaves both icons untinted.
        int praise = this.newsInfo.getMy_praise_record();

        if (praise == 1) {
            upIcon.setColorFilter(getResources().getColor(AppConfig.themeColor));
        } else if (praise == 0) {
            downIcon.setColorFilter(getResources().getColor(AppConfig.themeColor));
        }

    }

    /**
     * Opens the comment popup for a new top-level comment on this article (no quoted id or name);
     * posting triggers commentInputListener, which reloads from page 1.
     */
    void bindCommentBar() {
        commentBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentPopupWindow menu = new CommentPopupWindow(ReadNewsActivity.this,
                        newsId, null,
                        null, commentInputListener);
                menu.showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });
    }

    /**
     * Shows the no-data image and message, and hides the list and the comment bar so no empty rows
     * or input remain visible.
     */
    void showEmpty() {
        pageState.setState(R.drawable.image_no_data, "暂无获取到相关内容", true).show();
        listView.setVisibility(View.GONE);
        commentBar.setVisibility(View.GONE);
    }

    /**
     * Shared by the comment bar, comment rows and reply rows: after any post, comments reload from
     * page 1 and replace the current list.
     */
    CommentPopupWindow.CommentCallback commentInputListener = new CommentPopupWindow.CommentCallback() {
        @Override
        public void onCommentPosted() {
            loadComments(true);
        }
    };

    /**
     * Views of the article praise bar, set by bindPraiseBar; the setPraise callbacks write to
     * whichever bar was bound last.
     */
    TextView upCountText;
    ImageView downIcon;
    TextView downCountText;
    ImageView upIcon;

    /**
     * Adapter for the recommendation rows inside the MergeAdapter; it starts empty and is filled
     * once by loadRecommend.
     */
    class RecommendAdapter extends BaseListAdapter<RecommendData.RecommendInfo> {
        public RecommendAdapter(Context context, List<RecommendData.RecommendInfo> list) {
            super(context, 0, list);
        }

        /**
         * Replaces the whole contents with the new list and redraws.
         */
        public void setItems(List<RecommendData.RecommendInfo> data) {
            clear();
            addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final RecommendData.RecommendInfo info = (RecommendData.RecommendInfo) getItem(position);
            RecommendHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news1, parent, false);

                holder = new RecommendHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.source = (TextView) convertView.findViewById(R.id.source);
                holder.detail = (TextView) convertView.findViewById(R.id.comment_count);
                holder.type_image = (ImageView) convertView.findViewById(R.id.subject_flag); // 专题标识
                holder.corner_lookback = convertView.findViewById(R.id.playback_corner);
                holder.tag_vip = convertView.findViewById(R.id.vip_text);

                convertView.setTag(holder);
            } else {
                holder = (RecommendHolder) convertView.getTag();
            }
            if (info.getIs_purchased() == 0) {
                holder.tag_vip.setVisibility(View.VISIBLE);
                holder.corner_lookback.setVisibility(View.GONE);
            } else {
                holder.tag_vip.setVisibility(View.GONE);
                if (info.getType() == 4)
                    holder.corner_lookback.setVisibility(View.VISIBLE);
                else if (info.isAddLookbackCorner())
                    holder.corner_lookback.setVisibility(View.VISIBLE);
                else
                    holder.corner_lookback.setVisibility(View.GONE);
            }
            // The image loads only when the poster URL is not null; otherwise the image view is
            // left as it is.
            if (info.getPoster_list().getPostUrl() != null)
                ImageLoader.getInstance(holder.img.getContext())
                        .display(info.getPoster_list().getPostUrl(), holder.img);

            holder.name.setText(info.getName());
            holder.source.setText(info.getSource() + "    " + ActivityRouter.formatTime(info.getRelease_time()));
            holder.detail.setText(info.getComment_num() + "评论");


            // A database lookup runs for every bound row: items with a saved read record get
            // colour color_8 and others color_1.
            dbHelper db = dbHelper.getInstance(ReadNewsActivity.this);
            String userId = "" + AppConfig.userId;
            if (db.queryRecord(dbHelper.DataType.DataNews, userId, info.getId()) == null) {
                holder.name.setTextColor(getResources().getColor(R.color.color_1));
            } else {
                holder.name.setTextColor(getResources().getColor(R.color.color_8));
            }

            // Type 21 items show the flag view; all other types hide it.
            if (info.getType() == 21) {
                holder.type_image.setVisibility(View.VISIBLE);
            } else {
                holder.type_image.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String labelId = "";
                    // The label id comes from the first label's toplabel when present and stays ""
                    // otherwise.
                    if (info.getLabel_list() != null && info.getLabel_list().size() > 0) {
                        if (((LabelListItem) info.getLabel_list().get(0)).getToplabel() != null) {
                            labelId = ((LabelListItem) info.getLabel_list().get(0)).getToplabel().getId();
                        }
                    }
                    // Launches the item through ProgramLauncher with action param 10, the label
                    // id, series id and tag. If the launch is unavailable and needs login, the
                    // login dialog opens; other reasons do nothing here.
                    ProgramLauncher.builder(ReadNewsActivity.this, info.getType(), info.getId())
                            .setActionParam(10L)
                            .setLabelParam(labelId)
                            .setSeriesId(info.getSeries_id())
                            .setVendorCode(info.getTag())
                            .setListener(new ProgramLauncher.LaunchCallback() {
                                @Override
                                public void onUnavailable(int reason, boolean needLogin) {
                                    if (needLogin) {
                                        showLoginDialog();
                                    }
                                }
                            })
                            .build()
                            .start();
                }
            });
            return convertView;
        }

        class RecommendHolder {
            ImageView img;
            TextView name;
            TextView detail;
            TextView source;
            ImageView type_image;
            View corner_lookback;
            View tag_vip;
        }
    }

    /**
     * Items are top-level comments. Each row shows votes, name, date and avatar, and either a
     * one-reply preview or, once loaded, the full reply list fetched for that comment.
     */
    class CommentAdapter extends BaseListAdapter<CommentChild> {

        public CommentAdapter(Context context, List<CommentChild> list) {
            super(context, 0, list);
        }

        /**
         * Builds the themed reply label. When quote matches the id of an entry in the comment's
         * full reply list, it returns "main回复quoted" with both names in the theme colour;
         * otherwise it returns main alone in the theme colour. Example: main "Ann" and quote "77"
         * matching a reply by "Bob" give "Ann回复Bob".
         */
        private CharSequence buildQuoteText(String main, String quote, CommentChild commentChild) {
            String quoteText = null;
            StringBuilder builder;
            if (!TextUtils.isEmpty(quote)) {
                // Searches childComments, the full list from the replies request, not the page's
                // own children list.
                for (CommentListObject.CommentListItem ccComment : commentChild.childComments) {
                    if (ccComment.getComment_id().equals(quote)) {
                        quoteText = ccComment.getNick_name();
                        builder = new StringBuilder();
                        builder.append("<font color='");
                        builder.append(getResources().getColor(AppConfig.themeColor));
                        builder.append("'>");
                        builder.append(main);
                        builder.append("</font>");
                        builder.append("<font color='#000000'>回复</font>");
                        builder.append("<font color='");
                        builder.append(getResources().getColor(AppConfig.themeColor));
                        builder.append("'>");
                        // The quoted name gets the same guest substitution as row names, so
                        // "guest_x" appears as "游客".
                        if (quoteText.startsWith("guest_"))
                            quoteText = "游客";
                        builder.append(quoteText);
                        builder.append("</font>");
                        return Html.fromHtml(builder.toString());
                    }
                }
            }
            // Fallback for an empty quote or a quote with no matching reply.
            builder = new StringBuilder();
            builder.append("<font color='");
            builder.append(getResources().getColor(AppConfig.themeColor));
            builder.append("'>");
            builder.append(main);
            builder.append("</font>");
            return Html.fromHtml(builder.toString());
        }

        /**
         * Draws replies into the row's child container. With isAll every entry of childComments is
         * added, otherwise only the first page child. The flag passed on is inverted, so the full
         * list gets the quote labels and the preview gets plain names.
         */
        private void bindChildren(CommentHolder holder, CommentChild commentChild, boolean isAll) {

            if (commentChild.getChildren() == null || commentChild.getChildren().size() <= 0) {
                holder.childContainer.setVisibility(View.GONE);
                holder.container.setPadding(0, 0, 0, 0);
                return;
            }
            // Rows with replies get 10dp bottom padding; rows without get none, which is also
            // reset because rows are recycled.
            holder.container.setPadding(0, 0, 0, (int) AppConfig.dpToPx(10.0F));
            // The container is cleared first because holders are reused; without this, replies
            // from an earlier comment would stay in the row.
            holder.childContainer.removeAllViews();
            holder.childContainer.setVisibility(View.VISIBLE);
            if (isAll) {
                for (CommentListObject.CommentListItem item : commentChild.childComments) {
                    addChildItem(holder.childContainer, item, !isAll, commentChild);
                }
            } else {
                // Repeats the null-and-size check made at the top, which has already returned for
                // rows without children.
                if (commentChild.getChildren() != null && commentChild.getChildren().size() > 0) {
                    CommentListObject.CommentListItem item = ((CommentChild) commentChild.getChildren().get(0)).getCommentInfo();
                    addChildItem(holder.childContainer, item, !isAll, commentChild);
                }
            }
        }

        /**
         * Holds one row's views and is also the click listener for that row's four vote views.
         * comment is reassigned on every bind, so callbacks compare it with the comment they
         * started for before touching views.
         */
        class CommentHolder implements View.OnClickListener {
            LinearLayout container;
            RoundImageView avatarImage;
            TextView contentText;
            ImageView replyIcon;
            TextView labelText;
            TextView dateText;
            LinearLayout childContainer;
            LinearLayout contentLayout;
            /**
             * The comment currently bound to this row; it changes when the row is recycled for
             * another position.
             */
            CommentChild comment;
            TextView showRepliesButton;

            TextView upCountText;
            ImageView downIcon;
            TextView downCountText;
            ImageView upIcon;


            /**
             * 取消已经点赞或点踩的操作
             */
            private void praiseComment(final CommentHolder holder) {

                // Captured so the reply updates the comment that was tapped even if the row has
                // been rebound by the time it arrives.
                final CommentChild voted = comment;
                ApiClient.getInstance().praiseComment(comment.getCommentInfo().getComment_id(),
                        newsId, 1, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String content) {
                                if (content != null) {
                                    Logger.log(TAG + "content", content);
                                    try {
                                        JSONObject json = new JSONObject(content);
                                        int ret = json.getInt("ret");
                                        if (ret == 9021 || ret == 9022) {
                                            Logger.log("退出登录：    setPraise");
                                            return;
                                        }
                                        if (ret == 0) {
                                            voted.getCommentInfo().setMy_praise_record(-1);
                                            // Recycling guard: if the row now shows another
                                            // comment, only the record changes and the new row's
                                            // text and icons are left alone.
                                            if (holder.comment == voted) {
                                                holder.upCountText.setText(json.getInt("praise_num") + "");
                                                holder.upIcon.setColorFilter(Color.parseColor("#595959"));
                                                holder.downIcon.setColorFilter(Color.parseColor("#595959"));
                                                holder.downCountText.setText(json.getInt("degrade_num") + "");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }

            /**
             * Tints each icon with the theme colour when active and a fixed grey otherwise; both
             * count texts always use the grey.
             */
            public void setPraiseState(boolean up, boolean down) {
                upIcon.setColorFilter(up ? getResources().getColor(AppConfig.themeColor) : Color.parseColor("#929292"));
                downIcon.setColorFilter(down ? getResources().getColor(AppConfig.themeColor) : Color.parseColor("#929292"));
                upCountText.setTextColor(Color.parseColor("#929292"));
                downCountText.setTextColor(Color.parseColor("#929292"));
            }

            /**
             * Mirrors setPraise for comments: with record -1 a tap sends rateComment (1 for like,
             * 0 for dislike); tapping the active direction cancels through praiseComment; tapping
             * the other one shows a toast.
             */
            @Override
            public void onClick(View v) {
                final CommentChild voted = comment;
                switch (v.getId()) {
                    case R.id.up_icon:
                    case R.id.up_text://点赞
                        // Example: record -1 and a like tap call rateComment with value 1; on ret
                        // 0 the record becomes 1 and, if the row is unchanged, the counts and a
                        // red up icon are shown.
                        if (comment.getCommentInfo().getMy_praise_record() == -1) {
                            ApiClient.getInstance().rateComment(
                                    comment.getCommentInfo().getComment_id(), newsId, 1, 1, new JSONApiHelper.StringResponseListener() {
                                        @Override
                                        public void onResponse(String content) {
                                            if (content != null) {
                                                Logger.log(TAG + "content", content);
                                                try {
                                                    JSONObject json = new JSONObject(content);
                                                    int ret = json.getInt("ret");
                                                    if (ret == 0) {
                                                        voted.getCommentInfo().setMy_praise_record(1);
                                                        if (comment == voted) {
                                                            upCountText.setText(json.getInt("praise_num") + "");
                                                            downCountText.setText(json.getInt("degrade_num") + "");
                                                            upIcon.setColorFilter(Color.parseColor("#BB1211"));
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                        } else if (comment.getCommentInfo().getMy_praise_record() == 1) {
                            // Tapping like again while the like is active cancels the vote instead
                            // of sending a second like.
                            praiseComment(this);
                        } else if (comment.getCommentInfo().getMy_praise_record() == 0) {
                            ToastUtil.showToast(Gravity.CENTER, ReadNewsActivity.this, "已经点踩");
                        }
                        break;
                    case R.id.down_icon:
                    case R.id.down_text://点踩
                        // Same flow for dislike: on ret 0 the record becomes 0 and the down icon
                        // turns red if the row still shows this comment.
                        if (comment.getCommentInfo().getMy_praise_record() == -1) {
                            ApiClient.getInstance().rateComment(comment.getCommentInfo().getComment_id(), newsId, 0, 1, new JSONApiHelper.StringResponseListener() {
                                @Override
                                public void onResponse(String content) {
                                    if (content != null) {
                                        Logger.log(TAG + "content", content);
                                        try {
                                            JSONObject json = new JSONObject(content);
                                            int ret = json.getInt("ret");
                                            if (ret == 0) {
                                                voted.getCommentInfo().setMy_praise_record(0);
                                                if (comment == voted) {
                                                    upCountText.setText(json.getInt("praise_num") + "");
                                                    downCountText.setText(json.getInt("degrade_num") + "");
                                                    downIcon.setColorFilter(Color.parseColor("#BB1211"));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else if (comment.getCommentInfo().getMy_praise_record() == 0) {
                            praiseComment(this);
                        } else if (comment.getCommentInfo().getMy_praise_record() == 1) {
                            ToastUtil.showToast(Gravity.CENTER, ReadNewsActivity.this, "已经点赞");
                        }
                        break;
                }
            }
        }


        /**
         * refresh clears the current items before adding, so refresh true replaces the list and
         * false appends a page to it.
         */
        public void setComments(List<CommentChild> data, boolean refresh) {
            if (refresh)
                clear();
            addAll(data);
            notifyDataSetChanged();
        }


        /**
         * Binds the row and re-attaches every listener on each call, since the holder and its
         * views may be reused for another comment.
         */
        @Override
        public View getView(final int prosition, View convertView, ViewGroup parent) {
            final CommentHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false);
                holder = new CommentHolder();
                holder.container = (LinearLayout) convertView.findViewById(R.id.linear);
                holder.avatarImage = (RoundImageView) convertView.findViewById(R.id.comment_read_img);
                holder.contentText = (TextView) convertView.findViewById(R.id.comment_read_content);
                holder.labelText = (TextView) convertView.findViewById(R.id.comment_read_label);
                holder.dateText = (TextView) convertView.findViewById(R.id.comment_date);
                holder.replyIcon = (ImageView) convertView.findViewById(R.id.reply_icon);
                holder.childContainer = (LinearLayout) convertView.findViewById(R.id.commentView);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.linear_content);
                holder.showRepliesButton = (TextView) convertView.findViewById(R.id.btn_show);
                holder.container.setBackgroundColor(Color.WHITE);

                holder.upIcon = (ImageView) convertView.findViewById(R.id.up_icon);
                holder.downIcon = (ImageView) convertView.findViewById(R.id.down_icon);
                holder.upCountText = (TextView) convertView.findViewById(R.id.up_text);
                holder.downCountText = (TextView) convertView.findViewById(R.id.down_text);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }
            // Assigned to the holder before anything else so that vote callbacks started earlier
            // can tell the row has moved to a different comment.
            final CommentChild comment = (CommentChild) getItem(prosition);
            holder.comment = comment;

            holder.upCountText.setText("" + comment.getCommentInfo().getPraise_num());
            holder.downCountText.setText("" + comment.getCommentInfo().getDegrade_num());
            // A record outside -1, 0 and 1 leaves the icon tints from the row's previous use.
            switch (comment.getCommentInfo().getMy_praise_record()) {
                case -1:
                    holder.setPraiseState(false, false);
                    break;
                case 0:
                    holder.setPraiseState(false, true);
                    break;
                case 1:
                    holder.setPraiseState(true, false);
                    break;
            }

            holder.contentText.setText(comment.getCommentInfo().getComment());

            // An empty nick clears the name. A nick starting with
            // "guest_" is shown as "游客".
            if (!TextUtils.isEmpty(comment.getCommentInfo().getNick_name())
                    ) {
                holder.labelText.setText((comment.getCommentInfo().getNick_name().startsWith("guest_") ? "游客"
                        : comment.getCommentInfo().getNick_name()));
            } else {
                holder.labelText.setText("");
            }
            // The date text is produced by DateFormatter from the raw time value.
            holder.dateText.setText(DateFormatter.format(comment.getCommentInfo().getTime()));

            // Without an icon URL the drawable is cleared, so a recycled row does not keep another
            // user's avatar.
            if (!TextUtils.isEmpty(comment.getCommentInfo().geticon()))
                ImageLoader.getInstance(holder.avatarImage.getContext())
                        .display(comment.getCommentInfo().geticon(),
                                holder.avatarImage);
            else
                holder.avatarImage.setImageDrawable(null);


            // Rows with replies show the toggle. isAnnualLoadingFinished true means the full reply
            // list is loaded and expanded, shown with "点击收起"; otherwise only the first reply is
            // shown, with "查看全部回复".
            if (comment.getChildren() != null && comment.getChildren().size() >= 1) {
                holder.showRepliesButton.setVisibility(View.VISIBLE);
                holder.childContainer.setVisibility(View.VISIBLE);
                // This flag selects full or preview mode in bindChildren and sets the toggle's
                // text.
                if (comment.isAnnualLoadingFinished) {
                    bindChildren(holder, comment, true);
                    holder.showRepliesButton.setText("点击收起");
                } else {
                    bindChildren(holder, comment, false);
                    holder.showRepliesButton.setText("查看全部回复");
                }

            } else {
                holder.childContainer.setVisibility(View.GONE);
                holder.showRepliesButton.setVisibility(View.GONE);
            }

            // Final copy of the holder so the click listener can hide this row's toggle.
            final CommentHolder refH = holder;
            holder.showRepliesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapse clears the flag and posts message 1, which rebinds the row in
                    // preview mode. Expand fetches every reply for this comment instead.
                    if (comment.isAnnualLoadingFinished) {
                        comment.isAnnualLoadingFinished = false;
                        uiHandler.sendEmptyMessage(1);
                    } else {
                        // The reply request is keyed by newsId and this comment's id; its results
                        // become the comment's full reply list.
                        ApiClient.getInstance().getCommentReplies(ReadNewsActivity.this,
                                newsId, comment.getCommentInfo().getComment_id(), new ResponseCallback() {

                                    @Override
                                    public void onSuccess(int arg0,
                                                          String content) {
                                        Logger.log("-----------content:" + content);
                                        if (content != null) {
                                            Gson gson = new GsonBuilder().create();
                                            CommentListObject commentData = gson.fromJson(content, CommentListObject.class);
                                            ArrayList<CommentListObject.CommentListItem> list = (ArrayList<CommentListObject.CommentListItem>)
                                                    commentData.getComment_list();

                                            // A non-empty result sets the flag, stores the list in
                                            // childComments and posts message 1 after 200 ms, so
                                            // the row is rebuilt in full mode.
                                            if (list != null && list.size() > 0) {
                                                comment.isAnnualLoadingFinished = true;
                                                // The server's list is reversed in place, so [c, b,
                                                // a] is shown as a, b, c.
                                                Collections.reverse(list);
                                                comment.childComments = list;
                                                uiHandler.sendEmptyMessageDelayed(1, 200);
                                            } else {
                                                // An empty result with the network up shows "没有更多了!"
                                                // and marks the comment as loaded without posting a
                                                // redraw; with no network it shows the disconnection
                                                // message and the flag stays false.
                                                if (NetworkUtils.isNetworkAvailable(ReadNewsActivity.this)) {
                                                    ToastUtil.showToast(Gravity.CENTER, ReadNewsActivity.this, "没有更多了!");
                                                    comment.isAnnualLoadingFinished = true;
                                                } else
                                                    ToastUtil.showToast(Gravity.CENTER, ReadNewsActivity.this,
                                                            getResources().getString(R.string.network_disconnection));
                                            }
                                        }
                                        super.onSuccess(arg0, content);
                                    }

                                    // On failure the toast names a service error when the network
                                    // is up, or a disconnection when it is not; the flag is not
                                    // changed.
                                    @Override
                                    public void onFailure(Throwable arg0,
                                                          String arg1) {
                                        ToastUtil
                                                .showToast(
                                                        Gravity.CENTER,
                                                        ReadNewsActivity.this,
                                                        NetworkUtils.isNetworkAvailable(ReadNewsActivity.this) ?
                                                                getResources().getString(R.string.service_exception) : getResources().getString(R.string.network_disconnection));
                                        super.onFailure(arg0, arg1);
                                    }

                                });
                        // The toggle is hidden as soon as the request is sent; the next rebind
                        // makes it visible again, since the row still has children.
                        refH.showRepliesButton.setVisibility(View.GONE);
                    }
                }
            });

            // Tapping the comment body opens the popup to reply to this comment, passing its id as
            // text and its nick.
            View.OnClickListener commentClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentPopupWindow menu = new CommentPopupWindow(ReadNewsActivity.this, newsId, comment.getCommentInfo().getComment_id() + "",
                            comment.getCommentInfo().getNick_name(), commentInputListener);
                    menu.showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            };
            holder.contentLayout.setOnClickListener(commentClick);
            // The holder handles taps on all four vote views, dispatching by view id in
            // CommentHolder.onClick.
            holder.downIcon.setOnClickListener(holder);
            holder.downCountText.setOnClickListener(holder);
            holder.upCountText.setOnClickListener(holder);
            holder.upIcon.setOnClickListener(holder);
            return convertView;
        }
    }

    /**
     * Both halves of the test reduce to a null comment, so a null item adds nothing, whatever the
     * flag; anything else goes to addReplyView.
     */
    private void addChildItem(LinearLayout container, CommentListObject.CommentListItem comment, boolean isAll, CommentChild commentChild) {
        if ((isAll && comment == null) || (!isAll && comment == null)) {
            return;
        }
        addReplyView(container, comment, isAll, commentChild);

    }

    /**
     * Inflates one reply row into container. The name gets the guest substitution and, when isAll
     * is false, the quote label from buildQuoteText; then the date and text are set. The reply
     * icon and the tap-to-reply listener are added only when the condition below holds.
     */
    void addReplyView(LinearLayout container, final CommentListObject.CommentListItem comment, boolean isAll, final CommentChild commentChild) {
        View replyView = LayoutInflater.from(this).inflate(R.layout.replycommentview, container, false);
        TextView icon = (TextView) replyView.findViewById(R.id.reply_icon);
        IconFontUtils.applyIconFont(icon);
        TextView label = (TextView) replyView.findViewById(R.id.reply_text1);
        TextView date = (TextView) replyView.findViewById(R.id.reply_text4);
        // With an empty nick the label keeps its layout text and no quote label is built.
        if (!TextUtils.isEmpty(comment.getNick_name())) {
            label.setText(comment.getNick_name().startsWith("guest_") ? "游客"
                    : comment.getNick_name());
            // The quote label uses the already-substituted name as its main part, so a "guest_"
            // author still appears as "游客" before "回复".
            if (!isAll) {
                label.setText(commentAdapter.buildQuoteText(label.getText().toString(), comment.getQuote_comment(), commentChild));
            }
        }
        date.setText(DateFormatter.format(comment.getTime()));
        TextView content = (TextView) replyView.findViewById(R.id.reply_content);
        content.setText(comment.getComment());


        // Replies to this reply, passing its id as text and its nick, and reuses
        // commentInputListener, so posting reloads from page 1.
        View.OnClickListener parentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentPopupWindow menu = new CommentPopupWindow(ReadNewsActivity.this, newsId, comment.getComment_id() + "",
                        comment.getNick_name(), commentInputListener);
                menu.showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        };

        // Example: in preview mode (isAll true) a quote of "45" has one part, so the icon and
        // click are shown. In full mode (isAll false) a quote of "45|67" matches no clause, so the
        // icon is hidden and no click listener is set.
        if ((isAll && comment.getQuote_comment().split("\\|").length == 1)
                || (!isAll && comment.getQuote_comment() == null) || (comment.getQuote_comment().equals(""))) {
            replyView.findViewById(R.id.linear_content).setOnClickListener(parentClick);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        // The row is appended at the end, so replies appear in the order bindChildren supplies
        // them.
        container.addView(replyView);
    }

}
