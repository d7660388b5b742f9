/*
 * Shows the detailed profile card of one star as labelled rows, or a no-data view if the request
 * fails. newInstance stores the star id in the fragment arguments, createContentView binds every
 * row, and loadData reads the id back, requests the star's info and fills each row from the
 * reply's card. Each label is drawn in grey through an HTML font tag, followed by the field value.
 */
package cn.melsadex.business.common.encyclopedia;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.business.common.R;
import cn.melsadex.business.common.base.BaseHomePageFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.entity.BaiKeInfoResponse;

import java.text.SimpleDateFormat;

public class StarInfoFragment extends BaseHomePageFragment {
    private String starId;

    private TextView chineseNameText;
    private TextView foreignNameText;
    private TextView aliasText;
    private TextView occupationText;
    private TextView nationalityText;
    private TextView familyNameText;
    private TextView constellationText;
    private TextView bloodTypeText;
    private TextView heightText;
    private TextView weightText;
    private TextView birthPlaceText;
    private TextView birthdayText;
    private TextView schoolText;
    private TextView agencyText;
    private TextView representativeText;
    private TextView achievementsText;

    private View contentLayout;
    private View noDataLayout;

    /**
     * The argument key is the same string the activity uses for its intent extra, and loadData
     * reads it back under that key.
     */
    public static StarInfoFragment newInstance(String starId) {
        StarInfoFragment fragment = new StarInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_STAR_ID", starId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater) {
        // The row TextViews and the two state layouts bound here must exist before loadData's
        // reply arrives, because the callback writes to them.
        View contentView = layoutInflater.inflate(R.layout.encyclopedia_fragment_star_info, null, false);

        chineseNameText = (TextView) contentView.findViewById(R.id.tv_chinese_name);
        foreignNameText = (TextView) contentView.findViewById(R.id.tv_foreign_name);
        aliasText = (TextView) contentView.findViewById(R.id.tv_alias);
        occupationText = (TextView) contentView.findViewById(R.id.tv_occupation);
        nationalityText = (TextView) contentView.findViewById(R.id.tv_nationality);
        familyNameText = (TextView) contentView.findViewById(R.id.tv_family_name);
        constellationText = (TextView) contentView.findViewById(R.id.tv_constellation);
        bloodTypeText = (TextView) contentView.findViewById(R.id.tv_blood_type);
        heightText = (TextView) contentView.findViewById(R.id.tv_height);
        weightText = (TextView) contentView.findViewById(R.id.tv_weight);
        birthPlaceText = (TextView) contentView.findViewById(R.id.tv_place_of_birth);
        birthdayText = (TextView) contentView.findViewById(R.id.tv_birthday);
        schoolText = (TextView) contentView.findViewById(R.id.tv_graduation_school);
        agencyText = (TextView) contentView.findViewById(R.id.tv_brokerage_agency);
        representativeText = (TextView) contentView.findViewById(R.id.tv_representative);
        achievementsText = (TextView) contentView.findViewById(R.id.tv_major_achievements);

        // On a failed load the content layout is hidden and the no-data layout is shown; the
        // success path never changes their visibility.
        noDataLayout = contentView.findViewById(R.id.ll_no_data);
        contentLayout = contentView.findViewById(R.id.ll_content);
        return contentView;
    }

    /**
     * Re-reads the id from the arguments on each load, rather than keeping the value from
     * newInstance.
     */
    @Override
    public void loadData() {
        starId = getArguments().getString("EXTRA_STAR_ID");

        ApiClient.getInstance().getStarInfo(starId, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String json) {
                // Both a null reply and a reply with a nonzero ret or missing card show a toast
                // and switch to the no-data layout.
                if (json == null) {
                    ToastUtil.show(getContext(), "获取信息失败");
                    contentLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    BaiKeInfoResponse response = gson.fromJson(json, BaiKeInfoResponse.class);

                    if (response.ret != 0 || response.card == null) {
                        ToastUtil.show(getContext(), "获取信息失败");
                        contentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Each row is formatted as "<grey label>value" and parsed with
                        // Html.fromHtml, so the label and the value get different colors in one
                        // TextView.
                        chineseNameText.setText(Html.fromHtml(String.format("<font color='#666666'>中文名：</font>%s", response.card.nameC)));
                        foreignNameText.setText(Html.fromHtml(String.format("<font color='#666666'>英文名：</font>%s", response.card.nameE)));
                        aliasText.setText(Html.fromHtml(String.format("<font color='#666666'>别名：</font>%s", response.card.nameOther)));
                        occupationText.setText(Html.fromHtml(String.format("<font color='#666666'>职业：</font>%s", response.card.getCareerString())));
                        nationalityText.setText(Html.fromHtml(String.format("<font color='#666666'>国籍：</font>%s", response.card.nation)));
                        familyNameText.setText(Html.fromHtml(String.format("<font color='#666666'>名族：</font>%s", response.card.ethnic)));
                        constellationText.setText(Html.fromHtml(String.format("<font color='#666666'>星座：</font>%s", response.card.constellation)));
                        bloodTypeText.setText(Html.fromHtml(String.format("<font color='#666666'>血型：</font>%s", response.card.bloodtype)));
                        heightText.setText(Html.fromHtml(String.format("<font color='#666666'>身高：</font>%s", response.card.height)));
                        weightText.setText(Html.fromHtml(String.format("<font color='#666666'>体重：</font>%s", response.card.weight)));
                        birthPlaceText.setText(Html.fromHtml(String.format("<font color='#666666'>出生地：</font>%s", response.card.bornPlace)));
                        // The birthday row stays blank-valued when bornDay is empty. Otherwise
                        // bornDay is parsed with the yyyyMMdd pattern and divided by 1000 before
                        // formatting, the same conversion the activity header uses.
                        String birthday = "";
                        if (!TextUtils.isEmpty(response.card.bornDay)) {
                            birthday = DateFormatter.formatDate(DateFormatter.parseTime(response.card.bornDay, new SimpleDateFormat("yyyyMMdd")) / 1000L);
                        }
                        birthdayText.setText(Html.fromHtml(String.format("<font color='#666666'>出生日期：</font>%s", birthday)));
                        schoolText.setText(Html.fromHtml(String.format("<font color='#666666'>毕业院校：</font>%s", response.card.school)));
                        agencyText.setText(Html.fromHtml(String.format("<font color='#666666'>经纪公司：</font>%s", response.card.company)));
                        // The representative-works and achievements rows get the card's joined
                        // strings as plain text, with no label prefix.
                        representativeText.setText(response.card.getMasterPieceString());
                        achievementsText.setText(response.card.getMasterString());
                    }
                }
            }
        });
    }
}
