/*
 * Screen that shows a star ranking. The first three entries go into a list header with their
 * avatars and names, and the rest fill a ListView with rank numbers starting at 4. onCreate sets
 * the layout, then initViews finds the title and list and calls loadStars. loadStars builds the
 * entries, adds the header and only then sets the adapter. A tap on a row's praise icon sends a
 * praise request, which shows a toast on failure, or opens the login dialog when isLoggedIn
 * reports false.
 */
package cn.melsadex.business.common.encyclopedia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.business.common.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.data.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 明星排行榜
 */
public class StarRankActivity extends BaseActivity {
    private TextView titleView;
    private ListView listView;

    /**
     * This must run after setContentView because it looks up views in that layout, and loadStars
     * needs listView already assigned.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("明星排行榜");
        listView = (ListView) findViewById(R.id.listView);
        loadStars();
    }

    /**
     * Launches the screen from any context without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, StarRankActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sends a praise request for the given id. A null response and a parsed ret other than 0 both
     * show the same failure toast. Success shows nothing.
     */
    private void praise(String id) {
        ApiClient.getInstance().praise(id, 1, 1, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response == null) {
                    ToastUtil.show(StarRankActivity.this, "点赞失败");
                    return;
                }
                Gson gson = new GsonBuilder().create();
                BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                if (baseResponse.ret != 0) {
                    ToastUtil.show(StarRankActivity.this, "点赞失败");
                }
            }
        });
    }

    /**
     * The top-three header is inflated against listView without attaching it, so its layout params
     * come from the list. Then one slot is filled per entry.
     */
    private void addRankHeader(List<StarItem> tops) {
        View rankHeader = LayoutInflater.from(this).inflate(R.layout.encyclopedia_layout_rank_header, listView, false);
        TextView praise1 = rankHeader.findViewById(R.id.tv_praise_1);
        TextView praise2 = rankHeader.findViewById(R.id.tv_praise_2);
        TextView praise3 = rankHeader.findViewById(R.id.tv_praise_3);
        IconFontUtils.setIconFont(praise1);
        IconFontUtils.setIconFont(praise2);
        IconFontUtils.setIconFont(praise3);
        TextView followIcon1 = rankHeader.findViewById(R.id.tv_follow_icon_1);
        TextView followIcon2 = rankHeader.findViewById(R.id.tv_follow_icon_2);
        TextView followIcon3 = rankHeader.findViewById(R.id.tv_follow_icon_3);
        IconFontUtils.setIconFont(followIcon1);
        IconFontUtils.setIconFont(followIcon2);
        IconFontUtils.setIconFont(followIcon3);

        View rankOne = rankHeader.findViewById(R.id.ll_rank_one);
        View rankTwo = rankHeader.findViewById(R.id.ll_rank_two);
        View rankThree = rankHeader.findViewById(R.id.ll_rank_three);

        ImageView starImg1 = rankHeader.findViewById(R.id.img_star_1);
        ImageView starImg2 = rankHeader.findViewById(R.id.img_star_2);
        ImageView starImg3 = rankHeader.findViewById(R.id.img_star_3);
        TextView starName1 = rankHeader.findViewById(R.id.tv_star_name_1);
        TextView starName2 = rankHeader.findViewById(R.id.tv_star_name_2);
        TextView starName3 = rankHeader.findViewById(R.id.tv_star_name_3);
        // Only sizes 1, 2 and 3 are handled. With one or two entries the unused slots become
        // INVISIBLE and keep their space. With an empty list or more than three entries no branch
        // runs, so the layout's default visibility stays and no images or names are set.
        int size = tops.size();
        if (size == 1) {
            rankOne.setVisibility(View.VISIBLE);
            rankTwo.setVisibility(View.INVISIBLE);
            rankThree.setVisibility(View.INVISIBLE);
            ImageLoader.display(tops.get(0).posterUrl, starImg1);
            starName1.setText(tops.get(0).name);
        } else if (size == 2) {
            rankOne.setVisibility(View.VISIBLE);
            rankTwo.setVisibility(View.VISIBLE);
            rankThree.setVisibility(View.INVISIBLE);
            ImageLoader.display(tops.get(0).posterUrl, starImg1);
            ImageLoader.display(tops.get(1).posterUrl, starImg2);
            starName1.setText(tops.get(0).name);
            starName2.setText(tops.get(1).name);
        } else if (size == 3) {
            rankOne.setVisibility(View.VISIBLE);
            rankTwo.setVisibility(View.VISIBLE);
            rankThree.setVisibility(View.VISIBLE);
            ImageLoader.display(tops.get(0).posterUrl, starImg1);
            ImageLoader.display(tops.get(1).posterUrl, starImg2);
            ImageLoader.display(tops.get(2).posterUrl, starImg3);
            starName1.setText(tops.get(0).name);
            starName2.setText(tops.get(1).name);
            starName3.setText(tops.get(2).name);
        }

        // The header is added before setAdapter because ListView on platform versions before API
        // 19 throws if a header is added after an adapter is set.
        listView.addHeaderView(rankHeader);
    }

    private void setBackClickListener() {
        // The back area in the title bar acts like the system back button.
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds a fixed in-memory list of nine entries and makes no request.
     */
    private void loadStars() {
        List<StarItem> stars = new ArrayList<>();
        stars.add(new StarItem("杨幂", "https://gss3.bdstatic.com/7Po3dSag_xI4khGkpoWK1HF6hhy/baike/awhcrop%3D200%2C200/sign=348ba9df50afa40f2a8c938ed90b7372/7dd98d1001e93901664493d371ec54e737d1969c.jpg"));
        stars.add(new StarItem("李宇春", "https://gss0.bdstatic.com/94o3dSag_xI4khGkpoWK1HF6hhy/baike/awhcrop%3D200%2C200/sign=4350076e4336acaf4faacbaf0eb6fd2d/42a98226cffc1e17023dc8664290f603728de9e3.jpg"));
        stars.add(new StarItem("唐嫣", "https://gss3.bdstatic.com/-Po3dSag_xI4khGkpoWK1HF6hhy/baike/awhcrop%3D200%2C200/sign=2537556e9a52982213796490a5a50bf6/738b4710b912c8fca0da9f64f6039245d6882169.jpg"));
        stars.add(new StarItem("黄婷婷", "https://gss2.bdstatic.com/9fo3dSag_xI4khGkpoWK1HF6hhy/baike/awhcrop%3D200%2C200/sign=40fd59f971f40ad103ae9ab0254361e2/18d8bc3eb13533fac80dfdefa2d3fd1f40345bb3.jpg"));
        stars.add(new StarItem("迪丽热巴", "https://gss0.bdstatic.com/-4o3dSag_xI4khGkpoWK1HF6hhy/baike/awhcrop%3D200%2C200/sign=6d0c6507ab44ad3438f5dad4a2cd7cc9/024f78f0f736afc3851ef88fb919ebc4b64512ce.jpg"));
        stars.add(new StarItem("赵丽颖", "https://gss0.bdstatic.com/94o3dSag_xI4khGkpoWK1HF6hhy/baike/awhcrop%3D200%2C200/sign=5b3ce3c4dd0735fa87ba13eaec3e7f8e/902397dda144ad34a9a6c658d9a20cf430ad85d0.jpg"));
        stars.add(new StarItem("郑爽", "https://gss1.bdstatic.com/9vo3dSag_xI4khGkpoWK1HF6hhy/baike/awhcrop%3D200%2C200/sign=9aa6a7bffc36afc318466236c1769bf9/55e736d12f2eb93802b9908dde628535e4dd6ffd.jpg"));
        stars.add(new StarItem("王婉中", "https://gss1.bdstatic.com/-vo3dSag_xI4khGkpoWK1HF6hhy/baike/awhcrop%3D200%2C200/sign=a81eb6f488cb39dbd78a3a05a2797919/5243fbf2b2119313c5a42dae6c380cd790238dcd.jpg"));
        stars.add(new StarItem("张佳宁", "https://gss3.bdstatic.com/7Po3dSag_xI4khGkpoWK1HF6hhy/baike/awhcrop%3D200%2C200/sign=1471bc7360600c33e633839b68232132/a5c27d1ed21b0ef464c7e739d6c451da81cb3ead.jpg"));
        // subList needs at least three entries and returns views backed by stars. With nine
        // entries the header gets indices 0 to 2 and the adapter gets the six at indices 3 to 8.
        addRankHeader(stars.subList(0, 3));
        RankAdapter adapter = new RankAdapter(stars.subList(3, stars.size()));
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes first so that initViews can find its views.
        setContentView(R.layout.encyclopedia_activity_star_rank);
        initViews();
        setBackClickListener();
    }

    /**
     * Plain ListView adapter over the entries that follow the top three, indexed from 0.
     */
    class RankAdapter extends BaseAdapter {
        List<StarItem> stars = new ArrayList<>();

        public RankAdapter(List<StarItem> stars) {
            this.stars = stars;
        }

        public StarItem getStar(int position) {
            return stars.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            if (stars == null)
                return 0;
            return stars.size();
        }

        @Override
        public Object getItem(int position) {
            return getStar(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            StarItem item = getStar(position);
            // Each call inflates a new row and finds its children again, so nothing from
            // convertView carries over.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.encyclopedia_list_item_rank_star, parent, false);
            ImageView img = convertView.findViewById(R.id.img_star);
            TextView nameView = convertView.findViewById(R.id.tv_star_name);
            TextView rankNum = convertView.findViewById(R.id.tv_rank_num);
            TextView followIcon = convertView.findViewById(R.id.tv_follow_icon);
            TextView praiseIcon = convertView.findViewById(R.id.tv_praise);
            IconFontUtils.setIconFont(praiseIcon);
            IconFontUtils.setIconFont(followIcon);
            // 前三名在列表头部显示，列表从第四名开始
            rankNum.setText(position + 4 + "");
            nameView.setText(item.name);
            ImageLoader.display(item.posterUrl, img);
            // Praising needs a logged-in user. Without one, the base activity's login dialog is
            // shown and no request is sent.
            praiseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLoggedIn()) {
                        praise("1");
                    } else {
                        showLoginDialog();
                    }
                }
            });
            return convertView;
        }
    }
}
