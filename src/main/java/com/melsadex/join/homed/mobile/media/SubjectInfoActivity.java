/*
 * Shows a topic page for the id passed in the intent: it loads the topic's details, sets the
 * title, favourite icon and poster, tints the header and list from the topic's background colour,
 * and then loads the topic's related items into a grid adapter. initData reads the id and fills
 * the highlighted content types. initViews binds the views and calls loadSubject, whose success
 * callback sets up the colours and then calls loadRelatedList. subjectInfo, themeColor,
 * adapterMode and favoriteState are set by the callbacks and read later by the click handlers and
 * by the adapter's cells. Tapping the no-data view retries the load, and pressing back goes to the
 * main screen when the page was not opened from the home page.
 */
package com.melsadex.join.homed.mobile.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.BucketListAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ActivityRouter;
import com.melsadex.join.homed.data.GradientUtil;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.entity.SubjectInfo;
import com.melsadex.join.homed.entity.SubjectListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.LoadingDialog;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectInfoActivity extends BaseToolBarActivity {
	public final String						logTag					= SubjectInfoActivity.class.getSimpleName();
	private View							shadeView;
	private View							shadeView1;
	private View							titleBar;
	private View							listContainer;
	private ImageView posterImage;

    private TextView noDataView;

	private ImageView rightIcon;
	private ImageView shareIcon;

	private LoadingDialog toastHelper;
	private HFreeListView		relatedListView;
	private SubjectInfo							subjectInfo;
	/**
	 * Six hex digits with no '#'. Each use adds its own prefix, either an alpha byte such as "#FF"
	 * or a bare "#", so the value must stay exactly six digits.
	 */
	private String themeColor = "2e2e2e";
	private String defaultThemeColor = "2e2e2e";

	private String subjectId									= "";
	/**
	 * Filled in initData with "1101" and "1100". A topic whose contenttype is in this list
	 * switches adapterMode to 3 before the related list is built.
	 */
	public List<String> highlightContentTypes = new ArrayList<String>();
	/**
	 * Zero means the topic is not a favourite and any other value means it is. It is copied from
	 * the server reply and flipped locally only after a toggle succeeds.
	 */
	private int favoriteState = 0;

	// 2 shows landscape posters, any other mode portrait ones
	private int adapterMode = 2;
	PortalShareDialog shareDialog;

	/**
	 * Styles the text before the first '.' with text_style_1 and the rest, dot included, with
	 * text_style_2. For "8.5", "8" gets the first style and ".5" the second. Text with no dot is
	 * left as it is.
	 */
	private void applyTwoToneText(TextView textView) {
		String content = textView.getText().toString();
		int index = content.indexOf('.');
		if (index == -1)
			return;

		SpannableString spannableString = new SpannableString(content);
		spannableString.setSpan(new TextAppearanceSpan(this, R.style.text_style_1), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new TextAppearanceSpan(this, R.style.text_style_2), index, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString, TextView.BufferType.SPANNABLE);
	}

	private String formatEventDate(String data) {
		SimpleDateFormat sdf30 = new SimpleDateFormat("yyyy-MM-dd");

		SimpleDateFormat sdf3;
		// Values longer than eight characters are parsed as dashed year-month-day, and shorter
		// ones as the compact eight-digit form.
		if (data.length() > 8) {
			sdf3 = new SimpleDateFormat("yyyy-MM-dd");
		} else {
			sdf3 = new SimpleDateFormat("yyyyMMdd");
		}

		SimpleDateFormat sdf4 = new SimpleDateFormat("MM-dd");
		// This is the fallback: if parsing throws, the method returns today's month and day.
		String result = sdf4.format(new Date());
		try {
			Date currentDate = new Date();
			Date showDate = sdf3.parse(data);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(showDate);
			// Only the year is compared. A date in the current year is shortened to month-day, and
			// any other year returns the input string unchanged.
			boolean isSameDate = (calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR));
			result = isSameDate ? sdf4.format(showDate) : data;
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.error(logTag, "formatEvent_idx exception" + ex.getMessage());
		}
		return result;
	}

	/**
	 * 载入专题
	 */
	private void loadSubject() {
		// An empty or non-numeric id never reaches the server and shows the no-data view instead,
		// which can be tapped to retry.
		if (TextUtils.isEmpty(subjectId)
				|| !TextUtils.isDigitsOnly(subjectId)) {
			showNoData();
			return;
		}

		ApiClient.getInstance().getSubjectInfo(subjectId, SubjectInfo.class, new ServiceHelper.ResponseHandler<SubjectInfo>() {
			@Override
			public void onResponse(boolean error, SubjectInfo subject) {
				// The reply is stored before it is checked, so shareSubject can later use it. A
				// null reply or a non-zero ret shows the no-data view.
				subjectInfo = subject;
				if(subjectInfo == null){
					showNoData();
				}else{
					if (subjectInfo.getRet() != 0) {
						showNoData();
					} else {
						// On a successful retry this hides the no-data view that an earlier
						// failure left visible.
						if(noDataView.getVisibility() != View.GONE){
							noDataView.setVisibility(View.GONE);
						}
						setTitleText(subjectInfo.name);
						favoriteState = subjectInfo.is_favorite;
						refreshFavoriteIcon();
						// The favourite icon stays invisible from initViews until a topic has
						// loaded, so it cannot be toggled without a valid id.
						rightIcon.setVisibility(View.VISIBLE);

						// This has to run before loadRelatedList below, because the adapter is
						// built with whatever adapterMode holds at that point.
						if (highlightContentTypes.contains(subjectInfo.contenttype)) {
							adapterMode = 3;
						}

						if(subjectInfo.poster_list!=null) {
							String bgPosterUrl;
							// Prefers the 500*280 poster and falls back to the default poster URL
							// when that size has no URL.
							if (!TextUtils.isEmpty(subjectInfo.poster_list.getPostUrlBySize("500*280"))) {
								bgPosterUrl = subjectInfo.poster_list.getPostUrlBySize("500*280");
							} else {
								bgPosterUrl = subjectInfo.poster_list.getPostUrl();
							}
							Logger.log("bgPosterUrl is" + bgPosterUrl);
							ImageLoader.load(SubjectInfoActivity.this, bgPosterUrl, posterImage);
						}else{
							Logger.log("bgPosterUrl is null");
						}

						// Any background that is empty or not exactly six characters long falls
						// back to the default grey.
						if (TextUtils.isEmpty(subjectInfo.background) || subjectInfo.background.length() != 6) {
							themeColor = defaultThemeColor;
						} else {
							themeColor = subjectInfo.background;
						}

						try {
							// The same colour is used at three alpha levels, 0xFF (opaque), 0x2F
							// (about 18%) and 0x00 (transparent), for a bottom-to-top fade. For a
							// background of "1a2b3c" the colours are "#FF1a2b3c", "#2F1a2b3c" and
							// "#001a2b3c".
							int[] colors = new int[] { Color.parseColor("#FF" + themeColor), Color.parseColor("#2F" + themeColor), Color.parseColor("#00" + themeColor) };
							GradientDrawable gd = GradientUtil.createGradient(GradientDrawable.Orientation.BOTTOM_TOP, colors);
							shadeView.setBackground(gd);
							listContainer.setBackgroundColor(Color.parseColor("#" + themeColor));
						} catch (Exception e) {
							// This is reached when the six characters are not valid hex, because
							// parseColor throws. The default grey is used instead, with sweep
							// gradients on both shade views.
							themeColor = defaultThemeColor;
							int[] colors = new int[] { Color.parseColor("#FF" + themeColor), Color.parseColor("#6F" + themeColor), Color.parseColor("#00" + themeColor) };

							int[] colors1 = new int[] { Color.parseColor("#5F" + themeColor), Color.parseColor("#2F" + themeColor), Color.parseColor("#00" + themeColor) };
							GradientDrawable gd = GradientUtil.createGradient(GradientDrawable.Orientation.BOTTOM_TOP, colors);
							gd.setGradientType(GradientDrawable.SWEEP_GRADIENT);
							gd.setLevel(6);
							shadeView.setBackground(gd);
							GradientDrawable gd1 = GradientUtil.createGradient(GradientDrawable.Orientation.BOTTOM_TOP, colors1);
							gd1.setGradientType(GradientDrawable.SWEEP_GRADIENT);
							gd1.setLevel(6);
							shadeView1.setBackground(gd1);
							listContainer.setBackgroundColor(Color.parseColor("#" + themeColor));
						}
						loadRelatedList();
					}
				}
			}
		});
	}

	private void showNoData() {
		noDataView.setVisibility(View.VISIBLE);
	}

	private void refreshFavoriteIcon() {
		if (favoriteState != 0) {
			rightIcon.setImageResource(R.drawable.ic_channel_like_selected);
			rightIcon.setColorFilter(ContextCompat.getColor(activityContext, AppConfig.accentColor));
		} else {
			rightIcon.setImageResource(R.drawable.ic_channel_like_normal);
			rightIcon.setColorFilter(Color.parseColor("#FFFFFF"));
		}
	}

	/**
	 * 载入关联列表
	 */
	private void loadRelatedList() {
		if (TextUtils.isEmpty(subjectId)
				|| !TextUtils.isDigitsOnly(subjectId)) {
			return;
		}

		// Only called after a successful topic load. The adapter is created inside the reply, so
		// it uses the adapterMode that loadSubject has already settled.
		ApiClient.getInstance().getSubjectList(subjectId, 1, 100, SubjectListObject.class, new ServiceHelper.ResponseHandler<SubjectListObject>() {
			@Override
			public void onResponse(boolean error, SubjectListObject subject) {
				if(subject == null){return ;}
				List<SubjectListObject.SubjectItem> subjectItemList = subject.list;
				List<SubjectListObject.SubjectItem> updateList = new ArrayList<SubjectListObject.SubjectItem>();
				if (subjectItemList != null && subjectItemList.size() >= 0) {
					for (SubjectListObject.SubjectItem item : subjectItemList) {
						// Items of type 3 are collected and then removed from the list, so they
						// never reach the grid.
						if(item.type==3){
							updateList.add(item);
						}
					}
					subjectItemList.removeAll(updateList);
					SubjectAdapter adapter = new SubjectAdapter(SubjectInfoActivity.this, adapterMode);
					adapter.setData(subjectItemList);
					relatedListView.setAdapter(adapter);
				}
			}
		});
	}

	/**
	 * Shared by the favourite icon, the share icon and the no-data view. Tapping the no-data view
	 * reloads the topic from the start.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_right_icon:
					toggleFavorite();
					break;
				case R.id.title_share_icon:
					shareSubject();
					break;
				case R.id.nodata:
					loadSubject();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 收藏
	 */
	private void toggleFavorite() {
		// When offline, a toast is shown and no request is sent.
		if (!NetworkUtils.isConnected(this)) {
			toastHelper.showMessage("网络未连接，收藏失败");
			return;
		}
		// The icon stays disabled until the reply arrives, so repeated taps cannot send
		// overlapping requests.
		rightIcon.setEnabled(false);
		final String ID = subjectId;
		// Sends whether the topic is currently a favourite. The local state is only flipped once
		// the reply carries ret 0.
		ApiClient.getInstance().updateSubjectFavorite(favoriteState != 0, ID, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String subject) {
				rightIcon.setEnabled(true);
				// A null reply, a non-zero ret and unparsable JSON each show an error toast and
				// leave favoriteState unchanged.
				if (subject != null) {
					try {
						int ret = new JSONObject(subject).getInt("ret");
						if (ret == 0) {
							if (favoriteState == 0)
								favoriteState = 1;
							else
								favoriteState = 0;
							refreshFavoriteIcon();
							rightIcon.setEnabled(true);
						}else{
							toastHelper.showMessage("后台返回出错，收藏失败");
						}
					} catch (JSONException e) {
						toastHelper.showMessage("后台返回出错，收藏失败");
					}
				} else {
					toastHelper.showMessage("服务器访问出错，收藏失败");
				}
			}
		});
	}

	private void shareSubject() {
		// Does nothing until a topic reply has been stored.
		if(subjectInfo!=null) {
			shareDialog = PortalShareDialog.newInstance(subjectInfo.desc, subjectInfo.poster_list.getPostUrl(), subjectId, subjectInfo.name, subjectInfo.poster_list.getPostUrlBySize("640x338"), 21);
			shareDialog.show(getSupportFragmentManager(), "PortalShareDialog");
		}
	}

	/**
	 * Builds the caption under a grid cell. Items of type 21 get no caption. Some items show their
	 * score divided by ten, so a score of 85 becomes "8.5". Some show their duration, formatted in
	 * minutes below 3600 and in hours from 3600 up. The rest show episode text.
	 */
	public String getSubtitle(SubjectListObject.SubjectItem item) {
		String result;
		if(item.type==21){
			return "";
		}
		// Matches a single-episode item of type 2 whose content type equals the content type of
		// the program type under primaryTypeLabel. Such an item shows its score.
		if (item.series_total == 1 && item.type == 2 && MobileApplication.instance.findProgramType(AppConfig.primaryTypeLabel) != null && item.content_type == MobileApplication.instance.findProgramType(AppConfig.primaryTypeLabel).getProgram_property().getContent_type()) {
			result = item.score / 10F + "";
			return result;
		} else if (item.series_total > 1 && !TextUtils.isEmpty(item.current_idx)) {

		} else if (MobileApplication.instance.findProgramType(AppConfig.primaryTypeLabel) != null && MobileApplication.instance.findProgramType(AppConfig.secondaryTypeLabel) != null) {
			// Shows the score only when the item's content type matches the content types of both
			// configured program types. Otherwise it falls through to the duration below.
			if (item.content_type == MobileApplication.instance.findProgramType(AppConfig.primaryTypeLabel).getProgram_property().getContent_type()
					&& item.content_type == MobileApplication.instance.findProgramType(AppConfig.secondaryTypeLabel).getProgram_property().getContent_type()) {
				result = item.score / 10F + "";
				return result;
			}

			if (item.duration < 3600) {
				result = DateFormatter.formatMinuteDuration(item.duration);
				return result;
			} else {
				result = DateFormatter.formatHourDuration(item.duration);
				return result;
			}
		}

		Logger.debug(logTag, "currentElement.getShowEvent_idx():" + item.getShowEvent_idx() );
		// Compares the current index with the episode total as text, which picks between the
		// total-series and updated-to-latest strings. In both cases an event index of eight or
		// more characters is shown instead as a date followed by "期".
		if (item.current_idx.equals(item.series_total + "")) {
			if (item.getShowEvent_idx() != null && item.getShowEvent_idx().length() >= 8) {
				result = formatEventDate(item.getShowEvent_idx()) +"期";
			} else {
				result = String.format(getResources().getString(R.string.total_series), item.getShowCurrent_idx());
			}
		} else {
			if (item.getShowEvent_idx() != null && item.getShowEvent_idx().length() >= 8) {
				result = formatEventDate(item.getShowEvent_idx()) +"期";
			} else {
				result = String.format(getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx());
			}
		}
		return result;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		shadeView = findViewById(R.id.shade);
		shadeView1 = findViewById(R.id.shade1);
		titleBar = (View)findViewById(R.id.newtitle1);
		// The title bar starts black. Only the shade views and list container take the topic
		// colour once it loads.
		titleBar.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.black));
		listContainer = findViewById(R.id.listView);
		setTitleText("专题");
		rightIcon = (ImageView)findViewById(R.id.title_right_icon);
		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.INVISIBLE);
		rightIcon.setOnClickListener(clickListener);
        shareIcon = (ImageView)findViewById(R.id.title_share_icon);
		shareIcon.setVisibility(View.GONE);
		shareIcon.setOnClickListener(clickListener);
		noDataView = (TextView)findViewById(R.id.nodata);
		noDataView.setOnClickListener(clickListener);
		posterImage = (ImageView) findViewById(R.id.big_poster);
		relatedListView = (HFreeListView)findViewById(R.id.HFreeListView);
		toastHelper = new LoadingDialog(this);
		// Uses subjectId, which initData fills from the intent's "id" extra. If it is still empty
		// at this point, the no-data view is shown.
		loadSubject();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_subectinfo;
	}

	@Override
	protected void initData() {
		super.initData();
		subjectId = getIntent().getStringExtra("id");
		highlightContentTypes.add("1101");
		highlightContentTypes.add("1100");
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

    @Override
    public void onBackPressed() {
        // The extra defaults to true, so a normal back press happens unless the caller passes
        // false. In that case MainActivity starts in a cleared task, so back lands on the home
        // screen and does not leave the app.
        boolean fromHomepage = getIntent().getBooleanExtra("EXTRA_FROM_HOME", true);
        if(!fromHomepage) {
            Intent i = new Intent(SubjectInfoActivity.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            this.finish();
        }else
            super.onBackPressed();
	}

	/**
	 * Builds the related-item cells and handles taps on them through its own onClick. Each cell
	 * carries its item as the view tag.
	 */
	class SubjectAdapter extends BucketListAdapter< SubjectListObject.SubjectItem> implements View.OnClickListener {

		public SubjectAdapter(Activity context, Integer mode) {
			super(context, mode);
		}

		@Override
		protected View getItemView(View convertView, final int position, final SubjectListObject.SubjectItem element, final ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend_vertical, parent, false);
			}
      // Cells, and the poster backgrounds below, use the colour chosen in loadSubject. The grid
      // therefore blends with the page even while posters are loading.
      convertView.setBackgroundColor(Color.parseColor("#" + themeColor));
      convertView.setPadding((int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(5));
			RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
			TextView provider = (TextView) convertView.findViewById(R.id.program_source);
			TextView vipText = (TextView) convertView.findViewById(R.id.vip_text);
            View cornerImage = convertView.findViewById(R.id.playback_corner);
            // With a bucket size of 2, the cell uses the landscape 246x138 poster at ratio 0.56,
            // since 138/246 is about 0.56. Otherwise it uses the configured vertical poster size
            // at 1.33.
            if(bucketSize == 2) {
                imageView.setRatio((float) 0.56);
                if(element.poster_list.getPostUrlBySize("246x138")!=null) {
                    ImageLoader.load(SubjectInfoActivity.this, element.poster_list.getPostUrlBySize("246x138"), imageView);
                }
            }else {
                imageView.setRatio((float) 1.33);
                if(element.poster_list.getPostUrlBySize(AppConfig.verticalPosterSize)!=null) {
                    ImageLoader.load(SubjectInfoActivity.this, element.poster_list.getPostUrlBySize(AppConfig.verticalPosterSize), imageView);
                }
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(Color.parseColor("#"+themeColor));
			TextView subTitle = (TextView) convertView.findViewById(R.id.textview_poster);
			TextView title = (TextView) convertView.findViewById(R.id.name);
            title.setTextColor(ContextCompat.getColor(activityContext, R.color.white));
            TextView altTitle = (TextView) convertView.findViewById(R.id.title);
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			icon.setVisibility(View.VISIBLE);  //始终显示
            icon.setColorFilter(ContextCompat.getColor(activityContext, AppConfig.accentColor));
			provider.setVisibility(View.GONE);
			provider.setTextColor(Color.parseColor("#999999"));
			title.setText(element.name);
			subTitle.setText(getSubtitle(element));
			// Only the two-tone styling depends on this condition. The visibility and play-count
			// lines after it run for every item.
			if(element.type==2
					&& (element.series_total <= 1 || TextUtils.isEmpty(element.current_idx)))applyTwoToneText(subTitle);
				subTitle.setVisibility(View.VISIBLE);
				altTitle.setVisibility(View.VISIBLE);
				altTitle.setText(ActivityRouter.formatCount(element.times)+"次");

  			// Unpurchased items show the VIP label. Purchased items show the playback corner only
  			// for the "playback" provider or for type 4.
  			if (element.is_purchased == 0) {
  				vipText.setVisibility(View.VISIBLE);
                cornerImage.setVisibility(View.GONE);
  			} else {
  				vipText.setVisibility(View.GONE);
                if((element.provider_id != null && element.provider_id.equals("playback")) || element.type == 4){
                    cornerImage.setVisibility(View.VISIBLE);
                } else {
                    cornerImage.setVisibility(View.GONE);
                }
  			}

			convertView.setTag(element);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			SubjectListObject.SubjectItem item = (SubjectListObject.SubjectItem) v.getTag();
			if (item == null) {
				return;
			}

			TypeListObject.TypeChildren typeChildren = null;
			// Only a positive content type is looked up. When no type children are found, the
			// label passed to the launcher stays empty.
			if (item.content_type != 0 && item.content_type > 0) {
				typeChildren = MobileApplication.getTypeChildren(item.content_type);
			}

			String label = "";

			if (typeChildren != null) {
				label = typeChildren.getId() + "";
			}

            // A topic id that is empty or not numeric is passed as 0, so Long.parseLong never sees
            // text that is not a number.
            long subjectIdValue = 0;
            if(!TextUtils.isEmpty(subjectId)
                    && TextUtils.isDigitsOnly(subjectId)) {
                subjectIdValue = Long.parseLong(subjectId);
            }

            ProgramLauncher.builder(SubjectInfoActivity.this, item.type, item.id)
                    .setActionParam(subjectIdValue)
                    .setLabelParam(label)
                    .setSeriesId(item.series_id)
                    .setVendorCode(item.tag)
                    .setListener(new ProgramLauncher.LaunchCallback() {
                        @Override
                        public void onUnavailable(int errorCode, boolean needLogin) {
                            // Only a launch failure that needs a login gets a response here, and
                            // that response is the login dialog. Other failures are ignored.
                            if (needLogin) {
                                showLoginDialog();
                            }
                        }
                    })
                    .build()
                    .start();
		}
	}
}
