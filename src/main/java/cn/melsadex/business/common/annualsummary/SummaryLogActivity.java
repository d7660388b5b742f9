/*
 * Shows a user's yearly usage summary as a page-curl slideshow with background music. onCreate
 * sets a per-user preference flag, then finds views, binds listeners and loads data. loadData
 * makes two independent requests. One fetches the user's rank name. The other fetches the summary
 * JSON, parses it into the summaryResponse field and, on success, installs a CurlPageAdapter and
 * starts the music. For each page the adapter inflates a layout by index, fillPage fills it from
 * summaryResponse, and the view is drawn into a screen-sized bitmap used as the curl texture.
 * Lifecycle methods pause and resume the curl view and the player, and release the player on
 * destroy.
 */
package cn.melsadex.business.common.annualsummary;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.business.common.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.data.SessionUtils;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;

import java.util.List;

public class SummaryLogActivity extends BaseActivity {

    private static final String TAG = "SummaryLogActivity";
    private TextView titleView;
    private TextView backView, rightTitleView;
    private ViewPager summaryPager;
    private CurlView curlView;
    private CurlPageAdapter pageAdapter;

    private View shareLayout;

    private ImageView musicFlagView;
    private PageStateLayout pageStateLayout;
    private MediaPlayer bgmPlayer;
    private SummaryLogResponse summaryResponse;
    private Button shareButton, againButton;

    private View noDataView;
    /**
     * One image per page, indexed by the same position as pageLayoutIds; both arrays hold twelve
     * entries and must stay the same length, since getPageCount uses pageLayoutIds.length while
     * fillPage indexes this array by that position.
     */
    private Integer[] pageImageIds = {R.drawable.annualsummary_03, R.drawable.annualsummary_04,
            R.drawable.annualsummary_05, R.drawable.annualsummary_06,
            R.drawable.annualsummary_07, R.drawable.annualsummary_08,
            R.drawable.annualsummary_09, R.drawable.annualsummary_10,
            R.drawable.annualsummary_11, R.drawable.annualsummary_12,
            R.drawable.annualsummary_13, R.drawable.annualsummary_14};
    /**
     * Page order of the slideshow; the index picks the branch in fillPage (1 totals, 3 movie, 4
     * serial, 5 variety, 6 music, 7 channel, 8 consume, 9 health); other positions only get their
     * image.
     */
    private Integer[] pageLayoutIds = {R.layout.annual_summary_viewpager_item_only_picture,
            R.layout.annual_summary_viewpager_item_pandect,
            R.layout.annual_summary_viewpager_item_only_picture,
            R.layout.annual_summary_viewpager_item_movie,
            R.layout.annual_summary_viewpager_item_serial,
            R.layout.annual_summary_viewpager_item_variety,
            R.layout.annual_summary_viewpager_item_music,
            R.layout.annual_summary_viewpager_item_channel,
            R.layout.annual_summary_viewpager_item_consume,
            R.layout.annual_summary_viewpager_item_health,
            R.layout.annual_summary_viewpager_item_only_picture,
            R.layout.annual_summary_viewpager_item_share};
    /**
     * Each title table has four entries, indexed by getLevelTitle's titleIndex from 0 (rank
     * percent 0.40 or more) to 3 (below 0.05).
     */
    private static final String[] totalTitles = {"路人", "粉丝", "忠粉", "骨灰粉"};
    private static final String[] movieTitles = {"普通观众", "电影发烧友", "资深影迷", "电影大师"};
    private static final String[] dramaTitles = {"普通剧迷", "剧集粉丝", "资深剧迷", "追剧狂人"};
    private static final String[] varietyTitles = {"普通观众", "综艺粉丝", "综艺热粉", "综艺达人"};
    private static final String[] musicTitles = {"普通听友", "音乐热粉", "我为乐狂", "爱乐大师"};
    private static final String[] channelTitles = {"普通观众", "电视粉丝", "电视宅迷", "电视达人"};
    /**
     * Remembers whether music should be on, so onPause and onResume only touch the player when the
     * user has not paused it with the music icon.
     */
    private boolean musicPlaying = false;
    /**
     * Shown on the consume page until the user-info response supplies a rank name.
     */
    private String rankName = "名誉";

    /**
     * Supplies CurlView with page count and page bitmaps; it reads the activity's summaryResponse,
     * so it is only created once that field holds valid data.
     */
    private class CurlPageAdapter implements CurlView.PageProvider {
        /**
         * Off-screen rendering: inflate without a parent, fill, force an exact measure to the
         * display width and height, lay out, then draw into an RGB_565 bitmap (no alpha channel).
         * A new view and bitmap are made on every call.
         */
        private Bitmap renderPage(int currentIndex) {
            View view = LayoutInflater.from(SummaryLogActivity.this).inflate(pageLayoutIds[currentIndex], null);
            fillPage(view, currentIndex);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // getWidth and getHeight are only non-zero because layout ran just above; skipping
            // measure or layout would make createBitmap fail on a zero size.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        }

        @Override
        public int getPageCount() {
            return pageLayoutIds.length;
        }

        @Override
        public void updatePage(CurlPage renderer, int currentFirstIndex, int currFrontIndex, int currentEndIndex) {
            // Only currentEndIndex is rendered; currentFirstIndex and currFrontIndex are ignored,
            // and the colour is white at alpha 127.
            renderer.setTexture(renderPage(currentEndIndex), 3);
            renderer.setColor(Color.argb(127, 255, 255, 255), 2);
        }
    }

    /**
     * Four bands: 0.40 or more gives index 0, 0.20 up to 0.40 gives 1, 0.05 up to 0.20 gives 2,
     * and anything lower (also NaN, since every comparison is false) gives 3. The type codes match
     * fillPage's genre codes, and unknown types return a fixed fallback. Example: type 1101 with
     * 0.12 selects movieTitles[2].
     */
    private String getLevelTitle(int type, float rankPercent) {
        int titleIndex = 0;
        if (rankPercent >= 0.40) {
            titleIndex = 0;
        } else if (rankPercent >= 0.20 && rankPercent < 0.40) {
            titleIndex = 1;
        } else if (rankPercent >= 0.05 && rankPercent < 0.20) {
            titleIndex = 2;
        } else {
            titleIndex = 3;
        }
        if (type == 1100) {
            return dramaTitles[titleIndex];
        } else if (type == 1101) {
            return movieTitles[titleIndex];
        } else if (type == 1102) {
            return varietyTitles[titleIndex];
        } else if (type == 1103) {
            return musicTitles[titleIndex];
        } else if (type == 1000) {
            return channelTitles[titleIndex];
        } else if (type == 0) {
            return totalTitles[titleIndex];
        }
        return "普通观众";
    }

    /**
     * Returns the period with the largest times. The comparison is strict, so ties keep the
     * earliest entry, and the nested loop yields the same index as one pass. Example: times 3, 7,
     * 7 gives index 1. An empty list makes get(0) throw IndexOutOfBoundsException.
     */
    private String getMostLoginPeriod(List<SummaryLogResponse.Login_period> periodList) {
        int maxIndex = 0;
        for (int i = 0; i < periodList.size(); i++) {
            for (int j = i + 1; j < periodList.size(); j++) {
                if (periodList.get(maxIndex).times < periodList.get(j).times) {
                    maxIndex = j;
                }
            }

        }
        return periodList.get(maxIndex).period;
    }

    /**
     * Each call creates a new player for the bundled track, shows the music icon and sets
     * musicPlaying before starting. Glide then replaces the icon with the animated GIF, using the
     * static open image as placeholder.
     */
    private void startBgm() {
        bgmPlayer = MediaPlayer.create(this, R.raw.summary_bgm);
        musicFlagView.setImageResource(R.drawable.annualsummary_music_open);
        musicFlagView.setVisibility(View.VISIBLE);
        musicPlaying = true;

        bgmPlayer.start();
        Glide.with(SummaryLogActivity.this)
                .load(R.drawable.annualsummary_music_playing)
                .asGif()
                .placeholder(R.drawable.annualsummary_music_open)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(musicFlagView);
        // When the track ends, only the icon switches to the closed image; musicPlaying is left
        // unchanged.
        bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Glide.with(SummaryLogActivity.this)
                        .load(R.drawable.annualsummary_music_close)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(musicFlagView);
            }
        });
    }

    /**
     * Linear search comparing each entry's contenttype string with the code, e.g. "1101"; null
     * when nothing matches, which makes fillPage leave that page's texts unfilled.
     */
    private SummaryLogResponse.Program_info findProgramInfo(String genreCode) {
        for (SummaryLogResponse.Program_info info :
                summaryResponse.summary_info.preference_info.program_infos) {
            if (info.contenttype.equals(genreCode)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Must only run after summaryResponse is set. Every page first gets the shared background and
     * its own image; only the positions listed at pageLayoutIds get data.
     */
    private void fillPage(View view, int position) {
        view.setBackgroundResource(R.drawable.annualsummary_background_content);
        ImageView contentImageView = (ImageView) view.findViewById(R.id.image);
        contentImageView.setImageResource(pageImageIds[position]);
        int genreCode = 0;
        if (position == 1) {
            TextView hourTextView = (TextView) view.findViewById(R.id.tv_hour);
            TextView numTextView = (TextView) view.findViewById(R.id.tv_num);
            TextView programNumTextView = (TextView) view.findViewById(R.id.tv_program_num);
            TextView rankPercentTextView = (TextView) view.findViewById(R.id.tv_rank_percent);
            TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
            TextView favoriteNumTextView = (TextView) view.findViewById(R.id.tv_favorite_num);
            TextView commentNumTextView = (TextView) view.findViewById(R.id.tv_comment_num);
            TextView commentPercentTextView = (TextView) view.findViewById(R.id.tv_comment_percent);
            TextView commentRankTextView = (TextView) view.findViewById(R.id.tv_comment_rank);

            // Integer division by 3600 truncates, e.g. 7199 gives 1.
            hourTextView.setText("" +
                    (summaryResponse.summary_info.login_info.online_info.duration / 3600));

            numTextView.setText("" + summaryResponse.summary_info.login_info.online_info.times);
            programNumTextView.setText("" + summaryResponse.summary_info.watch_info.video_info.num);
            rankPercentTextView.setText("" + summaryResponse.summary_info.watch_info.video_info.rank);
            titleTextView.setText(getLevelTitle(0, summaryResponse.summary_info.watch_info.video_info.rank_percent));
            favoriteNumTextView.setText("" + summaryResponse.summary_info.favorite_info.num);
            commentPercentTextView.setText("11%");
            commentRankTextView.setText("3400");
        } else if (position == 3 || position == 4) {
            TextView numTextView = (TextView) view.findViewById(R.id.tv_num);
            TextView rankPercentTextView = (TextView) view.findViewById(R.id.tv_rank_percent);
            TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
            TextView subtypeTextView = (TextView) view.findViewById(R.id.tv_subtype);
            TextView directorTextView = (TextView) view.findViewById(R.id.tv_director);
            TextView actorTextView = (TextView) view.findViewById(R.id.tv_actor);

            //movie or serial
            genreCode = position == 3 ? 1101 : 1100;
            // Position 3 uses 1101 (movie table) and position 4 uses 1100 (drama table); the same
            // code is looked up as a string and passed as the type to getLevelTitle.
            SummaryLogResponse.Program_info info = findProgramInfo("" + genreCode);
            if (info == null) {
                // Returning here keeps the layout's default texts; the image and background are
                // already set.
                return;
            }

            numTextView.setText("" + info.num);
            rankPercentTextView.setText("" + info.rank);
            titleTextView.setText(getLevelTitle(genreCode, info.rank_percent));
            subtypeTextView.setText(translateSubType(info.subtype));
            directorTextView.setText(firstPart(info.director));
            actorTextView.setText(firstPart(info.actor));
        } else if (position == 5 || position == 6) {
            //variety or music program
            TextView numTextView = (TextView) view.findViewById(R.id.tv_num);
            TextView rankPercentTextView = (TextView) view.findViewById(R.id.tv_rank_percent);
            TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
            TextView subtypeTextView = (TextView) view.findViewById(R.id.tv_subtype);
            // One variable serves both pages: the variety layout has a compere field and the music
            // layout a singer field, and both are filled from actor.
            TextView actorTextView = (TextView) view.findViewById(position == 5 ? R.id.tv_compere : R.id.tv_singer);
            genreCode = position == 5 ? 1102 : 1103;
            SummaryLogResponse.Program_info info = findProgramInfo("" + genreCode);
            if (info == null) {
                return;
            }
            numTextView.setText("" + info.num);
            rankPercentTextView.setText("" + info.rank);
            titleTextView.setText(getLevelTitle(genreCode, info.rank_percent));
            subtypeTextView.setText(translateSubType(info.subtype));
            actorTextView.setText(firstPart(info.actor));
        } else if (position == 7) {
            //channel
            TextView numTextView = (TextView) view.findViewById(R.id.tv_num);
            TextView rankPercentTextView = (TextView) view.findViewById(R.id.tv_rank_percent);
            TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
            TextView channelTextView = (TextView) view.findViewById(R.id.tv_channel);
            // If live_channel is null, the page keeps the layout's default texts.
            SummaryLogResponse.Live_channel liveChannel = summaryResponse.summary_info.preference_info.live_channel;
            if (liveChannel != null) {
                // Same truncating hour conversion as the totals page, e.g. 5400 gives 1.
                numTextView.setText("" + (liveChannel.duration / 3600));
                rankPercentTextView.setText("" + (liveChannel.rank));
                titleTextView.setText(getLevelTitle(1000, liveChannel.rank_percent));
                channelTextView.setText(TextUtils.isEmpty(liveChannel.chnl_name) ? "示例卫视" : liveChannel.chnl_name);
            }
        } else if (position == 8) {
            TextView totalMoneyView = (TextView) view.findViewById(R.id.tv_total_money);
            TextView packageTextView = (TextView) view.findViewById(R.id.tv_package);
            TextView vipNameTextView = (TextView) view.findViewById(R.id.tv_rank_name);
            SummaryLogResponse.Recharge_info info = summaryResponse.summary_info.expense_info.recharge_info;
            if (info != null) {
                // Integer division by 100 drops the remainder, e.g. 12345 shows 123.
                totalMoneyView.setText("" + info.amount / 100);
                // The two requests in loadData are independent, so this may still be the default
                // value if the user-info reply has not arrived when the page renders.
                vipNameTextView.setText(rankName);
                packageTextView.setText("" + info.times);
            }
        } else if (position == 9) {
            TextView mostPeriodTextView = (TextView) view.findViewById(R.id.tv_most_login);
            TextView unhealthTimesTextView = (TextView) view.findViewById(R.id.tv_unhealth_times);
            if (summaryResponse.summary_info.login_info != null) {
                // Both helpers read the same list; getMostLoginPeriod needs at least one entry.
                mostPeriodTextView.setText(getMostLoginPeriod(summaryResponse.summary_info.login_info.login_period_list));
                unhealthTimesTextView.setText("" + countNightLogins(summaryResponse.summary_info.login_info.login_period_list));
            }
        }
    }

    /**
     * Sums times for entries whose period text contains either night range, so it depends on that
     * exact text format. Example: 00:00-06:00 with 2, 22:00-24:00 with 3 and 08:00-10:00 with 5
     * gives 5.
     */
    private int countNightLogins(List<SummaryLogResponse.Login_period> periodList) {
        int count = 0;
        for (SummaryLogResponse.Login_period period :
                periodList) {
            if (period.period.contains("00:00-06:00") || period.period.contains("22:00-24:00")) {
                count += period.times;
            }
        }
        return count;
    }

    /**
     * Returns the first '|'-separated field, or a fixed placeholder for null or empty input.
     * Example: "A|B" gives "A"; "|B" gives "" because the first field is empty; "|" gives ""
     * because split drops trailing empty fields, leaving length 0.
     */
    private String firstPart(String str) {
        if (TextUtils.isEmpty(str)) {
            return "小新芽";
        } else if (!str.contains("|")) {
            return str;
        } else {
            if (str.contains("|")) {
                String[] splits = str.split("\\|");
                if (splits.length > 0) {
                    return splits[0];
                }
            }
        }
        return "";
    }

    /**
     * Must run before bindListeners and loadData, which dereference these fields. The share layout
     * starts hidden and is only shown by the curl listener.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("岁月静好，我\"家\"有你");

        backView = (TextView) findViewById(R.id.title_back);
        IconFontUtils.setIconFont(backView);

        rightTitleView = (TextView) findViewById(R.id.title_right);
        IconFontUtils.setIconFont(rightTitleView);
        rightTitleView.setVisibility(View.VISIBLE);
        musicFlagView = (ImageView) findViewById(R.id.music_flag);
        pageStateLayout = (PageStateLayout) findViewById(R.id.page_state);
        pageStateLayout.findViewById(R.id.loading_view).setBackgroundColor(Color.WHITE);
        summaryPager = (ViewPager) findViewById(R.id.summary_pager);
        curlView = (CurlView) findViewById(R.id.curl);
        curlView.setAllowLastPageCurl(false);
        shareLayout = findViewById(R.id.share_layout);
        shareLayout.setVisibility(View.GONE);

        shareButton = (Button) findViewById(R.id.btn_share);
        againButton = (Button) findViewById(R.id.btn_again);
        noDataView = findViewById(R.id.image_nodata);
    }

    /**
     * Looks up the first '|' field in GenreCodeMap.genreNames. Empty input, a null map or an
     * unknown key returns the fixed fallback. Example: "5|7" looks up "5".
     */
    private String translateSubType(String subtype) {
        Log.i(TAG, "subType:" + subtype);
        if (!TextUtils.isEmpty(subtype)) {
            if (subtype.contains("|")) {
                String[] strings = subtype.split("\\|");
                if (strings.length > 0) {
                    subtype = strings[0];
                } else {
                    subtype = "";
                }
            }
            Log.i(TAG, "sub:" + subtype);
            if (GenreCodeMap.genreNames != null && GenreCodeMap.genreNames.containsKey(subtype)) {
                return GenreCodeMap.genreNames.get(subtype);
            }
        }
        return "其他";
    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both the right title button and the share button only show the toast.
        rightTitleView.setOnClickListener(underConstructionListener);

        // Hides the share panel and jumps the curl view back to the first page.
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLayout.setVisibility(View.GONE);
                curlView.setCurrentIndex(0);
            }
        });
        shareButton.setOnClickListener(underConstructionListener);
        // Does nothing until startBgm has created the player. Pausing clears musicPlaying and
        // shows the closed icon. Resuming sets it, shows the static open icon, and after 300 ms
        // loads the animated GIF.
        musicFlagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bgmPlayer != null) {
                    if (bgmPlayer.isPlaying()) {
                        musicPlaying = false;
                        bgmPlayer.pause();
                        musicFlagView.setImageResource(R.drawable.annualsummary_music_close);
                    } else {
                        musicPlaying = true;
                        bgmPlayer.start();
                        musicFlagView.setImageResource(R.drawable.annualsummary_music_open);
                        musicFlagView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(SummaryLogActivity.this)
                                        .load(R.drawable.annualsummary_music_playing)
                                        .asGif()
                                        .placeholder(R.drawable.annualsummary_music_open)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(musicFlagView);
                            }
                        }, 300);
                    }
                }
            }
        });
        // Retry from an error state repeats both requests and rebuilds the adapter on success.
        pageStateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        curlView.setPageChangeListener(new CurlView.PageChangeListener() {
            // Holds the latest onStartCurl values; only toPage is read, in onTouchUp.
            int fromPage = 0, toPage = 0;

            @Override
            public void onPageChanged(int endIndex) {
                shareLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStartCurl(int fromPage, int toPage) {
                Log.i(TAG, "onStartCurl from:" + fromPage + "--to:" + toPage);
                // The parameters shadow the fields, so this. is needed here.
                this.fromPage = fromPage;
                this.toPage = toPage;
            }

            @Override
            public void onTouchUp(int position, boolean turnNext) {
                Log.i(TAG, "OnTouchUpListener position:" + position + " left:" + turnNext);
                // With twelve pages, the panel appears when a forward turn is released on index 10
                // while the curl targets index 11, or when a forward turn is released on index 11;
                // every other release hides it.
                if ((position == pageAdapter.getPageCount() - 2 && toPage == pageAdapter.getPageCount() - 1 && turnNext) ||
                        (position == pageAdapter.getPageCount() - 1 && turnNext)) {
                    shareLayout.setVisibility(View.VISIBLE);
                } else {
                    shareLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Both requests are asynchronous and their replies may come in either order.
     */
    private void loadData() {
        String getUserInfoUrl = AppConfig.USER_INFO_BASE_URL + "account/user/get_info?accesstoken=" + AppConfig.ACCESS_TOKEN;
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, getUserInfoUrl, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Gson gson = new Gson();
                            UserInfoObject userInfo = gson.fromJson(content, UserInfoObject.class);
                            if (!TextUtils.isEmpty(userInfo.getRank_name())) {
                                // replace removes every occurrence of the suffix word, not only a
                                // trailing one.
                                rankName = userInfo.getRank_name().replace("会员", "");
                            }
                        }
                    }
                });

        // Resets the no-data image so a retry starts without it.
        noDataView.setVisibility(View.GONE);
        pageStateLayout.showLoading();
        String url = AppConfig.SUMMARY_BASE_URL + "account/user/get_summary?accesstoken=" +
                AppConfig.ACCESS_TOKEN + "&period=201600";
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            // Content is shown as soon as any reply arrives; a bad ret or a
                            // missing summary is then shown by setError or by the no-data image.
                            pageStateLayout.showContent();
                            Log.i(TAG, "get_summary_content:" + content);
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            summaryResponse = gson.fromJson(content, SummaryLogResponse.class);
                            // ret 0 means success. A non-zero value shows an error with the code
                            // and message; success without summary_info shows the no-data image.
                            if (summaryResponse.ret == 0) {
                                if (summaryResponse.summary_info != null) {
                                    // Any previous adapter is replaced; pageAdapter is also read
                                    // by the curl listener to get the page count.
                                    curlView.setPageProvider(pageAdapter = new CurlPageAdapter());
                                    curlView.setCurrentIndex(0);
                                    curlView.setBackgroundColor(Color.argb(127, 255, 255, 255));
                                    shareLayout.setVisibility(View.GONE);
                                    startBgm();
                                } else {
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                pageStateLayout.setError(R.drawable.image_server_return_false, "获取数据失败【" + summaryResponse.ret + "_" + summaryResponse.ret_msg + "】", true).show();
                            }
                        } else {
                            pageStateLayout.setError(R.drawable.image_service_exception, "服务器异常", true).show();
                            Log.i(TAG, "content==null");
                        }

                    }
                });
    }

    View.OnClickListener underConstructionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(SummaryLogActivity.this, "建设中...", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annual_summary_log_activity);
        // The preference file is per user (prefix plus user id); isOpen is written true only when
        // it is not already set, and commit writes synchronously.
        SharedPreferences sharedPreference = getSharedPreferences(SessionUtils.PREFS_NAME_PREFIX + AppConfig.USER_ID, MODE_PRIVATE);
        boolean isOpen = sharedPreference.getBoolean("isOpen", false);
        if (!isOpen) {
            SharedPreferences.Editor editor = sharedPreference.edit();
            editor.putBoolean("isOpen", true);
            editor.commit();
        }
        // View lookup, then listeners, then data, because each step uses fields set by the one
        // before.
        initViews();
        bindListeners();
        loadData();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The curl view receives the activity's pause and resume so it can stop and restart its
        // own drawing.
        curlView.onPause();
        // Only pauses when the user has music on, so onResume restarts playback only in that case.
        if (bgmPlayer != null && musicPlaying) {
            bgmPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        curlView.onResume();
        if (bgmPlayer != null && musicPlaying) {
            bgmPlayer.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bgmPlayer != null) {
            // Nulling after release lets the click handler and lifecycle checks skip the freed
            // player.
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

}
