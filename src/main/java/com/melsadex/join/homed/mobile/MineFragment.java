/*
 * Builds the "mine" page: a list whose header holds the user's avatar, name, rank, points and five
 * shortcut tiles, followed by a menu of service rows and spacer rows. onCreateView loads the
 * preference stores and builds menuItems, then setupHeader creates the HeaderListAdapter and
 * setupListView attaches the row adapter, so these steps must run in that order. onResume
 * refreshes the header from AppConfig and preferences and sets red dots from update records and
 * cached values. It also starts two network calls: the history count, whose result reaches
 * updateHistoryDot through messageHandler, and the points balance. Clicks on tiles and rows open
 * MyHomeActivity with a numeric "type" or other screens, and some entries check login first.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import com.melsadex.join.homed.data.ImageLoader;
import cn.melsadex.android.widget.HeaderListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.database.UpdateRecord;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.control.CastController;
import com.melsadex.join.homed.mobile.parent.MemberListActivity;
import com.melsadex.join.homed.mobile.remote.RemoteControlActivity;
import com.melsadex.join.homed.mobile.smartcard.BindCaCardActivity;
import com.melsadex.join.homed.mobile.smartcard.BindDeviceMangerActivity;
import com.melsadex.join.homed.mobile.widget.ImageIconTextView;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.homed.widget.HFreeListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment{
	String tag = "MineFragment";
	HFreeListView listView;
	ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
	HeaderListAdapter menuAdapter;
	
	TextView nicknameView, rankNameView, integralView;
	RoundImageView avatarView;
	ImageView messageIcon, codeIcon;
	private static int[] menuIcons = {R.drawable.ic_home_myfavorite, R.drawable.ic_home_mydownload, R.drawable.ic_home_myshare,
			R.drawable.ic_home_myorder, R.drawable.ic_home_myhistory};
	ImageIconTextView favoriteItem, downloadItem, historyItem, orderItem, shareItem;
	
	/* 个人 */
	SharedPreferences userPrefs, orderPrefs;
	
	/** 观看记录相关变量 **/
	int historyCount = 0; SharedPreferences historyPrefs; SharedPreferences.Editor historyPrefsEditor;
	/**
	 * Receives message 1, posted by loadHistoryCount's callback, and runs updateHistoryDot on this
	 * handler's looper, which the no-argument Handler takes from the thread that builds the
	 * fragment; other codes are ignored.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 1:
					updateHistoryDot();
					break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Compares the fetched historyCount with the count last stored for the current user and shows
	 * the history dot only when the count has grown. For example, stored 3 and fetched 5 stores 5
	 * and shows the dot; stored 5 and fetched 3 stores 3 and leaves the dot as it is; equal counts
	 * change nothing.
	 */
	public void updateHistoryDot()
	{
		String key = null;
		if(AppConfig.loginState > 0)
		{
			key = AppConfig.userId+""; // 每个用户都有自己的观看记录数量缓存
		}
		else if(AppConfig.loginState == 0)
		{
			// Every logged-out session shares this one key; when loginState is below 0 the key
			// stays null.
			key = "unlogin_history_list_size";
		}

		int count = historyPrefs.getInt(key, 0);
		// When nothing has been fetched yet, the history is empty or there is no key, the dot is
		// hidden and nothing is stored.
		if(historyCount == 0 || key == null)
		{
			historyItem.setDotVisible(View.GONE);
		}
		else
		{
			if(count < historyCount)
			{
				historyPrefs.edit().putInt(key, historyCount).commit();
				historyItem.setDotVisible(View.VISIBLE);
			}
			else if(count > historyCount)
			{
				// 更新记录数量
				historyPrefs.edit().putInt(key, historyCount).commit();
			}
		}
	}
	
	/**
	 * Fetches the history list, stores its size in historyCount, then asks messageHandler to
	 * refresh the dot; onResume calls this every time the page returns.
	 */
	public void loadHistoryCount()
	{
		ApiClient.getInstance().getHistoryList(
				1, 1000,
				new JSONApiHelper.StringResponseListener() {
					
					@Override
					public void onResponse(String result) {
						// A null response, a parse failure or a null object leaves historyCount
						// and the dot untouched.
						if(result == null) return;
						Gson gson = new GsonBuilder().create();
						HistoryListObject history;
						try {
							history = gson.fromJson(result, HistoryListObject.class);
						} catch (JsonParseException e) {
							return;
						}
						if(history == null) return;
						if(history.getHistoryList() != null)
						{
							historyCount = history.getHistoryList().size();
						}
						else
						{
							// When the list is absent and the total is not zero, historyCount
							// keeps its previous value, but the dot is still re-evaluated.
							if(history.getTotal() == 0)
								historyCount = 0;
						}
						
						messageHandler.sendEmptyMessage(1);
					}
				});
	}
	
	/** =======菜单编号======= **/
	private final int ID_BUSINESS_HALL = 1;
	/**
	 * These ids become the row view ids in MenuAdapter.getView and are the cases menuClickListener
	 * switches on, so each must stay unique and differ from the spacer id -1.
	 */
	private final int ID_BIND_CARD = 2;
	private final int ID_REMOTE_CONTROL = 3;
	private final int ID_PULL_SCREEN = 4;
	private final int ID_PARENT_CONTROL = 5;
	private final int ID_MEMBERS = 6;
	private final int ID_SETTINGS = 7;
	
	/**
	 * Handles the header tiles, the avatar and the top icons. Cases that set an Intent fall
	 * through to the single startActivity at the end, while history and order start their own
	 * activity and return.
	 */
	View.OnClickListener headerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent in = null;
			switch(v.getId())
			{
			// Stores the current count as seen before opening the history list (type 101), so the
			// next updateHistoryDot finds no growth and keeps the dot hidden.
			case R.id.view_history:
				String key = "";
				if(AppConfig.loginState > 0)
				{
					key = AppConfig.userId +"";
				}
				else if(AppConfig.loginState == 0)
				{
					key = "unlogin_history_list_size";
				}
				historyPrefs.edit().putInt(key, historyCount).commit();
				in = new Intent(getActivity(), MyHomeActivity.class);
				in.putExtra("type", 101);
				startActivity(in);
				if(historyItem.getDotVisible() == View.VISIBLE)
				{
					historyItem.setDotVisible(View.GONE);
				}
				return;
			case R.id.view_favorite:
				in = new Intent(getActivity(), MyHomeActivity.class);
				in.putExtra("type", 102);
				break;
			case R.id.view_download:
				// A loginState below 0 prompts for login and leaves the intent null, so no screen
				// opens.
				if(AppConfig.loginState < 0)
				{
					MineFragment.this.promptLogin();
				}
				else
				{
					in = new Intent(getActivity(), MyHomeActivity.class);
					in.putExtra("type", 103);
				}
				break;
			case R.id.view_order:
				in = new Intent(getActivity(), MyHomeActivity.class);
				in.putExtra("type", 104);
				startActivity(in);
				if(orderItem.getDotVisible() == View.VISIBLE)
				{
					// Clearing the "orders" string is what stops onResume from showing the order
					// dot again; onResume itself never hides it.
					orderPrefs.edit().putString("orders", "").commit();
					orderItem.setDotVisible(View.GONE);
				}
				return;
			case R.id.view_share:
				in = new Intent(getActivity(), MyHomeActivity.class);
				in.putExtra("type", 111);
				break;
			case R.id.mycenter_icon:
				// Zero and negative login states both go to the login screen; only a positive
				// state opens the user center.
				if(AppConfig.loginState <= 0)
				{
					in = new Intent(getActivity(), LoginActivity.class);
				}
				else
				{
					in = new Intent(getActivity(), MyCenterActivity.class);
				}
				break;
			// The message icon has no action, so the intent stays null.
			case R.id.icon_message:
				break;
			case R.id.icon_code:
				in = new Intent( getActivity(), QRZbarActivity.class);
				break;
			}
			if(in != null) MineFragment.this.startActivity(in);
		}
	};
	
	/**
	 * Renders each MenuItem. Spacer rows get the spacing layout with no click handler; other rows
	 * get an icon, a tint, a title and a description that only the bind-card row fills. Each call
	 * inflates a new row.
	 */
	private class MenuAdapter extends ArrayAdapter<MenuItem>{

		public MenuAdapter(Context context, List<MenuItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int i, View view, ViewGroup vg) {
			MenuItem item = getItem(i);
			if(item.isSpacer)
			{
				view = LayoutInflater.from(vg.getContext()).inflate(R.layout.list_item_space_22, vg, false);
				view.setOnClickListener(null);
				return view;
			}
			view = LayoutInflater.from(vg.getContext()).inflate(R.layout.option_item_with_enter_icon, vg, false);
			ImageView icon = (ImageView)view.findViewById(R.id.item_icon);
			TextView title = (TextView)view.findViewById(R.id.item_tv_title);
			TextView desc = (TextView)view.findViewById(R.id.item_tv_desc);
			icon.setImageResource(item.iconRes);
			// colorHex must be a string Color.parseColor accepts, such as "#e89529", or the call
			// throws.
			icon.setColorFilter(Color.parseColor(item.colorHex));
			title.setText(item.title);
			
			// The description reflects getBindStatus at draw time, so the notifyDataSetChanged in
			// onResume refreshes it after the user binds a card or logs in.
			if(item.id == ID_BIND_CARD)
			{
				if(getBindStatus() == 0)
				{
					desc.setText("未绑定");
				}
				else if(getBindStatus() == 1)
				{
					desc.setText("");
				}
				else if(getBindStatus() == 2)
				{
					desc.setText("已绑卡");
				}
			}else{
				desc.setText("");
			}
			// The row id carries the menu id that menuClickListener reads.
			view.setId(item.id);
			view.setOnClickListener(menuClickListener);
			return view;
		}
	}
	
	/**
	 * Scans the list in order and returns the first item with the given id, or null when the list
	 * is null, empty or has no match.
	 */
	private MenuItem findMenuItem(ArrayList<MenuItem> menuItems, int id)
	{
		MenuItem found = null;
		if(menuItems != null && menuItems.size() > 0)
		{
			Iterator<MenuItem> it = menuItems.iterator();
			while(it.hasNext())
			{
				MenuItem mit = it.next();
				if(id == mit.id)
				{
					found = mit;
					break;
				}
			}
		}
		
		return found;
	}
	
	// 0：未绑定，2：已绑卡
	private int getBindStatus()
	{
		 // Returns 2 only when the user is logged in and the card number is non-empty; otherwise
		 // returns 0.
		 if(isLoggedIn() && !TextUtils.isEmpty(AppConfig.caCardNumber))
		{
			return 2;
		}
		 return 0;
	}
	
	/**
	 * Appends rows in display order; spacer items (id -1, icon -1) separate the groups. Parent
	 * control is added only if the user is logged in and parentControlFlag is 1 when this runs,
	 * which is once per onCreateView.
	 */
	private void buildMenuItems()
	{
		menuItems.add(new MenuItem(-1, "空格", -1, "#e89529", false, true));
		menuItems.add(new MenuItem(ID_BUSINESS_HALL, "掌上营业厅", R.drawable.icon_home_business_hall, "#e89529", false));
		menuItems.add(new MenuItem(-1, "空格", -1, "#e89529", false, true));
		getBindStatus();
		menuItems.add(new MenuItem(ID_BIND_CARD, "绑定机顶盒智能卡", R.drawable.ic_home_bind_card, "#f58a18", false));
		menuItems.add(new MenuItem(ID_REMOTE_CONTROL, "遥控器", R.drawable.ic_home_remote_cotrol, "#2da2ff", false));
		menuItems.add(new MenuItem(ID_PULL_SCREEN, "拉屏", R.drawable.ic_home_pull, "#66d020", false));
		menuItems.add(new MenuItem(-1, "空格", -1, "#e89529", false, true));
		if(isLoggedIn())
		{
			if(AppConfig.parentControlFlag == 1)
				menuItems.add(new MenuItem(ID_PARENT_CONTROL, "家长控制", R.drawable.ic_home_parentcontrol, "#e89529", false));
		}
		
		menuItems.add(new MenuItem(ID_MEMBERS, "家庭成员", R.drawable.ic_home_members_v4, "#29b190", false));
		menuItems.add(new MenuItem(ID_SETTINGS, "系统设置", R.drawable.ic_home_setting, "#1f9ad1", false));
	}
	
	/**
	 * Needs the menuAdapter created by setupHeader and returns without attaching anything if it is
	 * missing. It puts menuItems under the header and fades the top bar in as the header scrolls
	 * away.
	 */
	@SuppressLint("InflateParams")
	public void setupListView(View view)
	{
		if(menuAdapter == null) return;
		menuAdapter.setContentAdapter(new MenuAdapter(getContext(), menuItems));
		listView.setAdapter(menuAdapter);
		menuAdapter.notifyDataSetChanged();
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem != 0){
					//更改透明度
					topShadowLayout.getBackground().setAlpha(255);
					return;
				}
				View itemView = view.getChildAt(0);
				if(itemView==null){
					return;
				}
				// Alpha grows with the header's scroll offset: with headerHeight 400 and the first
				// child's top at -100, alpha is 100*255/400 = 63.75, set as 63. Once the header
				// leaves the first position, the bar is fully opaque.
				float alpha = -itemView.getTop() *255.0F/headerHeight;
				topShadowLayout.getBackground().setAlpha((int)alpha);
			}
		});
	}
	
	/**
	 * Top bar whose background alpha, from 0 to 255, is set by the scroll listener.
	 */
	LinearLayout topShadowLayout;
	/**
	 * Header height in pixels; it stays -1 until the global layout listener first runs.
	 */
	int headerHeight = -1;
	
	/**
	 * Creates the HeaderListAdapter, inflates the header and wires its tiles; the message and code
	 * icons are looked up in the fragment layout rather than in the header. Must run after
	 * listView is assigned and before setupListView.
	 */
	public void setupHeader(View view)
	{
		menuAdapter = new HeaderListAdapter();

		topShadowLayout = (LinearLayout)view.findViewById(R.id.top_shadow_layout);
		topShadowLayout.setBackgroundColor(getResources().getColor(AppConfig.themeColorRes));
		topShadowLayout.getBackground().setAlpha(0);
		// Inflating with listView as the parent, without attaching, gives the header list layout
		// params before addHeader adds it.
		final View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home2_top_head, listView, false);

		messageIcon = (ImageView)view.findViewById(R.id.icon_message);
		codeIcon = (ImageView)view.findViewById(R.id.icon_code);
		
		avatarView = (RoundImageView)header.findViewById(R.id.mycenter_icon);
		nicknameView = (TextView)header.findViewById(R.id.nickname);
		rankNameView = (TextView)header.findViewById(R.id.rank_name);
		integralView = (TextView)header.findViewById(R.id.my_integral);
		
		favoriteItem = (ImageIconTextView)header.findViewById(R.id.view_favorite);
		favoriteItem.setText("我的收藏");
		favoriteItem.setImageResource(menuIcons[0]);
		favoriteItem.setTextColor(Color.parseColor("#FFFFFF"));
		favoriteItem.setDescTextSize((int)AppConfig.dpToPx(4));
		
		downloadItem = (ImageIconTextView)header.findViewById(R.id.view_download);
		downloadItem.setText("我的下载");
		downloadItem.setImageResource(menuIcons[1]);
		downloadItem.setTextColor(Color.parseColor("#FFFFFF"));
		downloadItem.setDescTextSize((int)AppConfig.dpToPx(4));
		
		historyItem = (ImageIconTextView)header.findViewById(R.id.view_history);
		historyItem.setText("观看记录");
		historyItem.setImageResource(menuIcons[4]);
		historyItem.setTextColor(Color.parseColor("#FFFFFF"));
		historyItem.setDescTextSize((int)AppConfig.dpToPx(4));

		orderItem = (ImageIconTextView)header.findViewById(R.id.view_order);
		orderItem.setText("我的预约");
		orderItem.setImageResource(menuIcons[3]);
		orderItem.setTextColor(Color.parseColor("#FFFFFF"));
		orderItem.setDescTextSize((int)AppConfig.dpToPx(4));


		shareItem = (ImageIconTextView)header.findViewById(R.id.view_share);
		shareItem.setText("节目分享");
		shareItem.setImageResource(menuIcons[2]);
		shareItem.setTextColor(Color.parseColor("#FFFFFF"));
		shareItem.setDescTextSize((int)AppConfig.dpToPx(4));
		
		menuAdapter.addHeader(header);
		listView.setAdapter(menuAdapter);
		menuAdapter.notifyDataSetChanged();
		
		//获取头布局控件高度
		header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// The listener is never removed, so headerHeight follows the header's height on every
			// layout pass.
			public void onGlobalLayout() {
				headerHeight = header.getHeight();
			}
		});
		
		favoriteItem.setOnClickListener(headerClickListener);
		downloadItem.setOnClickListener(headerClickListener);
		orderItem.setOnClickListener(headerClickListener);
		shareItem.setOnClickListener(headerClickListener);
		historyItem.setOnClickListener(headerClickListener);
		avatarView.setOnClickListener(headerClickListener);
		codeIcon.setOnClickListener(headerClickListener);
		messageIcon.setOnClickListener(headerClickListener);
	}
	
	
	/**
	 * One menu row: id, title, icon resource and tint. onResume toggles showDot for the settings
	 * row, and isSpacer selects the spacing layout; the five-argument constructor leaves isSpacer
	 * false.
	 */
	private class MenuItem{
		int id;
		String title;
		int iconRes;
		String colorHex;
		boolean showDot = false;
		boolean enabled = false;
		boolean isSpacer = false;
		
		public MenuItem(int id, String title, int iconRes, String colorHex, boolean enabled)
		{
			this.id = id;
			this.title = title;
			this.iconRes = iconRes;
			this.colorHex = colorHex;
			this.showDot = false;
			this.enabled = enabled;
		}
		
		public MenuItem(int id, String title, int iconRes, String colorHex, boolean enabled, boolean spacer)
		{
			this.id = id;
			this.title = title;
			this.iconRes = iconRes;
			this.colorHex = colorHex;
			this.showDot = false;
			this.enabled = enabled;
			this.isSpacer = spacer; 
		}
	}
	
	/**
	 * Loads the user, order and history preferences before any view setup, then builds the items,
	 * the header and the list in the order setupListView requires.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_2, container, false);
		userPrefs = PrefsManager.getInstance(getActivity()).getPreferences();
		orderPrefs = getActivity().getSharedPreferences("order_info", Context.MODE_PRIVATE);
		historyPrefs = getActivity().getSharedPreferences(AppConfig.historyPrefsName, Context.MODE_PRIVATE);
		historyPrefsEditor = historyPrefs.edit();

		listView = (HFreeListView)view.findViewById(R.id.myHFreeListView);
		buildMenuItems();
		setupHeader(view);
		setupListView(view);
		return view;
	}
	
	/**
	 * Handles menu rows by the id set in getView. Bind card, remote control and pull screen
	 * require login and prompt for it otherwise; the other rows open without a check.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch(v.getId())
			{
			case ID_BUSINESS_HALL:
				ToastUtil.show(getContext(), "待开发...");
				return;
			case ID_BIND_CARD:
				if(!isLoggedIn())
				{
					promptLogin();
					return;
				}
				
				// Status 0 opens the card binding screen; status 2 opens the device manager with
				// the flag true.
				if(getBindStatus() == 0)
				{
					BindCaCardActivity.start(getContext());
				}
				else if(getBindStatus() == 1)
				{
					BindDeviceMangerActivity.start(getContext());
				}
				else if(getBindStatus() == 2)
				{
					BindDeviceMangerActivity.start(getContext(), true);
				}
				return;
			case ID_REMOTE_CONTROL:
				if(!isLoggedIn())
				{
					promptLogin();
					return;
				}
				intent = new Intent(MineFragment.this.getContext(), RemoteControlActivity.class);
				MineFragment.this.getContext().startActivity(intent);
				return;
			case ID_PULL_SCREEN:
				if(!isLoggedIn())
				{
					promptLogin();
					return;
				}
				// Pull screen sends an action code through CastController instead of opening a
				// screen.
				CastController.getInstance(MineFragment.this.getContext()).sendAction(10101L);
				return;
			case ID_PARENT_CONTROL:
				intent = new Intent(MineFragment.this.getActivity(), MemberListActivity.class);
				MineFragment.this.startActivity(intent);
				return;
			case ID_MEMBERS:
				intent = new Intent(MineFragment.this.getActivity(), MyHomeActivity.class);
				intent.putExtra("type", 105);
				MineFragment.this.startActivity(intent);
				return;
			case ID_SETTINGS:
				intent = new Intent(MineFragment.this.getActivity(), MyHomeActivity.class);
				intent.putExtra("type", 110);
				MineFragment.this.startActivity(intent);
				return;
			}
		}
	};

	/**
	 * Refreshes the header and dots each time the page returns, since login state, profile and
	 * records may have changed elsewhere.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!isLoggedIn())
		{
			avatarView.setImageResource(R.drawable.user_default_img);
			nicknameView.setText("未登录");
		}
		else
		{
			if(!TextUtils.isEmpty(AppConfig.userIconUrl))
			{
				ImageLoader.getInstance(getActivity()).displayImage(AppConfig.userIconUrl, avatarView);
			}
			
			// A "showname" value of 1 shows the username; any other value, including the default
			// 2, shows the nickname.
			if(userPrefs.getInt("showname", 2) == 1)
			{
				nicknameView.setText(userPrefs.getString("username", ""));
			}
			else
			{
				nicknameView.setText(userPrefs.getString("nickname", ""));
			}
			rankNameView.setText(AppConfig.rankName);
		}

		loadHistoryCount();

		// A record with state 1 sets showDot on the settings row. The version and download records
		// are looked up with the key "null" and the favorite record with the user id.
		UpdateRecord record = dbHelper.getInstance(getActivity()).getUpdateRecord(dbHelper.UpdateType.UpdateVersion,"null");
		if(record != null && record.getState()==1){
			MenuItem item = findMenuItem(this.menuItems, ID_SETTINGS);
			if(item != null)
			{
				item.showDot = true;
			}
		}
		else
		{
			MenuItem item = findMenuItem(this.menuItems, ID_SETTINGS);
			if(item != null)
			{
				item.showDot = false;
			}
		}

		UpdateRecord record_favorite = dbHelper.getInstance(getActivity()).getUpdateRecord(dbHelper.UpdateType.UpdateFavorite,AppConfig.userId+"");
		if(record_favorite != null && record_favorite.getState()==1){
			favoriteItem.setDotVisible(View.VISIBLE);
		}
		else
		{
			favoriteItem.setDotVisible(View.GONE);
		}

		UpdateRecord record_download = dbHelper.getInstance(getActivity()).getUpdateRecord(dbHelper.UpdateType.UpdateDownload,"null");
		if(record_download != null && record_download.getState()==1){
			downloadItem.setDotVisible(View.VISIBLE);
		}else{
			downloadItem.setDotVisible(View.GONE);
		}


		// Shows the order dot when any order text is cached; it is not hidden here.
		if(!TextUtils.isEmpty(orderPrefs.getString("orders", ""))){
			orderItem.setDotVisible(View.VISIBLE);
		}
		
		MenuItem item = findMenuItem(this.menuItems, ID_BIND_CARD);
		if(item != null)
		{
			getBindStatus();
			item.title = "绑定机顶盒智能卡";
		}

		// Redraws the rows so the bind-card description and the showDot flags take effect.
		if(menuAdapter != null)
			menuAdapter.notifyDataSetChanged();

		ApiClient.getInstance().queryBalance("10000", new JSONApiHelper.StringResponseListener() {
			
			@Override
			public void onResponse(String result) {
				// The getActivity check skips the update if the fragment was detached before the
				// reply, since getResources needs an attached fragment.
				if(result != null && getActivity() != null){
					try {
						JSONObject jobj = new JSONObject(result);
						// A missing "balance" key throws JSONException, which is logged and leaves
						// the points text unchanged; an empty balance is skipped as well.
						String integral = jobj.getString("balance");
						if(!TextUtils.isEmpty(integral)){
							integralView.setText(String.format(getResources().getString(R.string.f_my_integral),integral));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}
}
