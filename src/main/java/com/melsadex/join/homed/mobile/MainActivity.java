/*
 * Hosts the main screen: five tab views above one fragment container, where each tab index pairs a
 * tab view, an icon in tabIcons, a title from portal_categories and a fragment in fragments.
 * onCreate saves the session values, builds the tabs and fragments, shows tab 0 or tab 3, and
 * registers on the event bus. switchTab hides one fragment, shows another and recolors the tabs,
 * and currentTab tracks the selection. onResume restarts the screen when the saved session changed
 * or a purchase event arrived; otherwise it trims the cache, warns when offline and decides
 * whether tab 3 shows a dot. A second back press within three seconds closes the screen and clears
 * session data.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.melsadex.android.bus.BusProvider;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import com.melsadex.join.homed.data.ImageLoader;

import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.CacheUtils;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.database.UpdateRecord;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.dbHelper.UpdateType;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.event.CardUnbindEvent;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.control.PushDispatcher;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.media.HomeChannelListFragment;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.widget.ImageIconWithTextView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.squareup.otto.Subscribe;
import com.tencent.tauth.Tencent;
import com.vector.update_app.custom.c;
import com.vector.update_app.custom.d;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity {
	
	private static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Indexed like tabViews and tabTitles; initViews reads tabIcons[i] for every title, so
	 * portal_categories may hold at most five entries.
	 */
	public static final int[] tabIcons = {R.drawable.ic_homepage_tab_homed_normal, R.drawable.ic_homepage_tab_channel_normal, 
		R.drawable.ic_homepage_nav_find_normal, R.drawable.ic_homepage_tab_mine_normal, R.drawable.ic_homepage_nav_bo_normal};

	/**
	 * Loaded in initViews; its length is the upper bound checked by showTab and switchTab for
	 * every tab index.
	 */
	String[] tabTitles;
	/**
	 * Five tab views in layout order; index 3 is the tab whose dot is turned on and off by the
	 * update, favorite and guide checks.
	 */
	List<ImageIconWithTextView> tabViews; 
	/**
	 * One fragment per tab index, filled by initFragments.
	 */
	List<BaseFragment> fragments;
	
	/**
	 * Shown or hidden by titleBarCallback on a fragment's request.
	 */
	View titleBar;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, "onCreate");
		setContentView(R.layout.activity_main_new);		
		
		// Read before initViews, because initFragments uses it to open tab 3 instead of tab 0.
		toMineTab = getIntent().getBooleanExtra("EXTRA_TO_MINE_PAGE", false);
		Logger.log("toMineTab:"+toMineTab);
		
		// Session snapshot that onResume compares against the live AppConfig values; any
		// difference restarts the screen.
		savedSettingsId = AppConfig.settingsId;
		savedUserId = AppConfig.userId;
		savedAccessToken = AppConfig.accessToken;
		savedSessionKey = AppConfig.sessionKey;
		
		initViews();
		checkAppUpdate();	
		// every session that logs in comes here: its push connection opens, so its phone is one of the home's devices
		if (isLoggedIn()) PushDispatcher.getInstance(this).connect();
		
		// Lets onReceiveMessage receive CardUnbindEvent; onDestroy unregisters.
		BusProvider.getInstance().register(this);
	}

	/**
	 * Passes the theme color and a callback to d.a; the callback's two methods both show the dot
	 * on tab 3 and save an UpdateVersion record, with 1 from the three-argument method and 0 from
	 * the no-argument one.
	 */
	private void checkAppUpdate()  
	{
		d.a(getResources().getColor(AppConfig.themeColorRes));
		d.a(this, false, new c() 
		{
			@Override
			public void a(String versionName, String description, boolean force) 
			{				
				// Skips the dot when tabViews is null or still empty at the time the callback
				// runs.
				if(tabViews != null && tabViews.size() != 0)
					tabViews.get(3).setDotVisible(View.VISIBLE);
				dbHelper.getInstance(MainActivity.this).saveRecord(UpdateType.UpdateVersion, "null","null", "" + DateFormatter.getCurrentTime(), 1);
			}
			
			@Override
			public void a() 
			{
				if(tabViews != null && tabViews.size() != 0)
					tabViews.get(3).setDotVisible(View.VISIBLE);
				
				dbHelper.getInstance(MainActivity.this).saveRecord(UpdateType.UpdateVersion, "null","null", "" + DateFormatter.getCurrentTime(), 0);
			}
		} );
	}
	
	/**
	 * Shows the fragment at pos and marks its tab selected without hiding any other fragment; it
	 * is only used at start, when every added fragment is hidden.
	 */
	private void showTab(int pos)
	{
		if (pos<0 || pos>=tabTitles.length) return;
		getSupportFragmentManager().beginTransaction().show(fragments.get(pos)).commitAllowingStateLoss();
		// A failure while coloring is printed and ignored, so the tab is still marked selected and
		// currentTab still updated.
		try {
			tabViews.get(pos).setTextColor(getResources().getColor(AppConfig.themeColorRes));
		} catch (Exception e) {
			e.printStackTrace();
		}
		tabViews.get(pos).setSelected(true);
		currentTab = pos;
	}
	
	private void fetchUserInfo()
	{
		long userId = PrefsManager.getInstance(this).getLong("userid");
		// A stored id of zero or less skips the request.
		if(userId <= 0) return;
		
		ApiClient.getInstance().getUserInfo(userId + "", new StringResponseListener() {

			@Override
			public void onResponse(String content) {

				Logger.log(TAG, "---getUserInfo:"+content);

				if (content != null) {
					try {
						JSONObject json = new JSONObject(content);
						if (json.getInt("ret") == 0) {

							// Set whenever ret is 0, bound or not, so onResume fetches this only
							// once until onDestroy clears the flag.
							PrefsManager.getInstance(MainActivity.this).putBoolean("has_toast_bingding", true);
							// An empty telephone or "0" counts as unbound and shows a toast; any
							// other value is stored under phone.
							if (!TextUtils.isEmpty(json.getString("telephone")) && !json.getString("telephone").equals("0")){
								PrefsManager.getInstance(MainActivity.this).putString("phone", json.getString("telephone"));
							}else {
								Toast.makeText(MainActivity.this, "你还没有绑定手机号，请绑定", Toast.LENGTH_SHORT).show();
							}
							
							// Commits both the flag and the phone value together.
							PrefsManager.getInstance(MainActivity.this).apply();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}
	private void initViews() {
		
		Logger.log(TAG, "initUI");
		titleBar = findViewById(R.id.titlebar);
		
		tabTitles = getResources().getStringArray(R.array.portal_categories);
		
		tabViews = new ArrayList<ImageIconWithTextView>();
		tabViews.add( (ImageIconWithTextView) findViewById(R.id.titlebar_textview1));
		tabViews.add( (ImageIconWithTextView) findViewById(R.id.titlebar_textview2));
		tabViews.add( (ImageIconWithTextView) findViewById(R.id.titlebar_textview3));
		tabViews.add( (ImageIconWithTextView) findViewById(R.id.titlebar_textview4));
		tabViews.add( (ImageIconWithTextView) findViewById(R.id.titlebar_textview5));
		
		// Binds click handling, title, icon and unselected state for each title index.
		for (int i = 0 ; i < tabTitles.length; i++) {
			tabViews.get(i).setOnClickListener(tabClickListener);
			tabViews.get(i).setText(tabTitles[i]);
			tabViews.get(i).setImageResource(tabIcons[i]);
			tabViews.get(i).setSelected(false);
		}
		
		// Runs after tabViews is filled, since showTab inside initFragments colors a tab view.
		initFragments();
	}

	private void initFragments() {
		
		Logger.log(TAG, "initFragment");
		
		fragments = new ArrayList<BaseFragment>();

		HomeWisdomFragment homeWisdomFragment = new HomeWisdomFragment();
		homeWisdomFragment.setHistoryListener(titleBarCallback);
		
		HomeRecommendFragmentNew homeRecommendFragment = new HomeRecommendFragmentNew();
		homeRecommendFragment.setFragmentListener(titleBarCallback);
		fragments.add(homeRecommendFragment);
		
		fragments.add(new HomeChannelListFragment());			
		fragments.add(new ThreeTabFragment());
		fragments.add(new MineFragment());
		fragments.add(new LiveMatchesFragment()); // 直播比赛fragment
		
		FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
		// Fragments the manager already holds, such as ones restored with the activity's saved
		// state, are removed so they don't sit in the container beside the new instances.
		List<Fragment> fs = getSupportFragmentManager().getFragments();
		if ((fs != null) && (fs.size()>0))
		{
			for (Fragment f : fs)
			{
				if (f != null)
				{
					Logger.log(TAG, "remove fragment:"+f.getClass().getSimpleName());
					fragTransaction.remove(f);
				}
			}
		}
		
		// Only indexes 0 to 3 are added here, each hidden; index 4 is added by switchTab the first
		// time its tab is chosen.
		fragTransaction.add(R.id.fragment_holder, fragments.get(0)).hide(fragments.get(0));		
		fragTransaction.add(R.id.fragment_holder, fragments.get(1)).hide(fragments.get(1));
		fragTransaction.add(R.id.fragment_holder, fragments.get(2)).hide(fragments.get(2));
		fragTransaction.add(R.id.fragment_holder, fragments.get(3)).hide(fragments.get(3));
		// commitAllowingStateLoss avoids the exception a plain commit throws once the activity
		// state has been saved.
		fragTransaction.commitAllowingStateLoss();
		
		if (toMineTab) {
			showTab(3);
			
		}else showTab(0);
	}
	
	private int currentTab = 0;
	private boolean toMineTab = false;
	private boolean vipPurchased = false;
	
	/**
	 * Maps each tab view id to its index; tapping the fourth tab also clears its dot before
	 * switching.
	 */
	OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_textview1:
				switchTab(currentTab, 0);
				break;
			case R.id.titlebar_textview2:
				switchTab(currentTab, 1);
				break;
			case R.id.titlebar_textview3:
				switchTab(currentTab, 2);
				break;
			case R.id.titlebar_textview4:
				tabViews.get(3).setDotVisible(View.GONE);
				switchTab(currentTab, 3);
				break;
			case R.id.titlebar_textview5:
				switchTab(currentTab, 4);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Given to the recommend fragment so it can toggle the title bar or request another tab.
	 */
	TitleBarListener titleBarCallback = new TitleBarListener() {
		
		@Override
		public void onShowTitleBar() {
			
			if (titleBar.getVisibility() != View.VISIBLE) {
				titleBar.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onTabRequested(int pos) {
			switchTab(currentTab, pos);
		}
		
		@Override
		public void onHideTitleBar() {

			if (titleBar.getVisibility() != View.GONE) {
				titleBar.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * A request for the current tab or an index outside tabTitles is ignored. Example: the first
	 * switch from 0 to 4 finds index 4 not added, so it is added and 0 hidden; later switches only
	 * show and hide.
	 */
	public void switchTab(int oldPos, int newPos) {
		
		if (oldPos==newPos || newPos<0 || newPos>=tabTitles.length) return;
		Logger.log(TAG, "textViews.size:"+tabViews.size());
		
		BaseFragment currentFrag = fragments.get(oldPos);
		BaseFragment newFrag = fragments.get(newPos);
		
		FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
		if (!newFrag.isAdded())
		{
			fragTransaction.add(R.id.fragment_holder, newFrag).hide(currentFrag).commitAllowingStateLoss();
		}else
		{
			fragTransaction.show(newFrag).hide(currentFrag).commitAllowingStateLoss();
			// Fragments of type HomeFragment_2 get their visibility hint set when shown and
			// cleared when hidden.
			if (newFrag instanceof HomeFragment_2)
			{
				newFrag.setUserVisibleHint(true);	
			}
			
			if (currentFrag instanceof HomeFragment_2)
			{
				currentFrag.setUserVisibleHint(false);
			}
		}

		// show and hide don't run fragment lifecycle callbacks, so onResume is called directly to
		// refresh the fragment being shown.
		fragments.get(newPos).onResume(); // 显示切换的页面
	
		ImageIconWithTextView textViewOld = tabViews.get(oldPos);
		ImageIconWithTextView textViewNew = tabViews.get(newPos);
		
		// The old tab goes to the gray text color and the new one to the theme color, along with
		// the selected states below.
		textViewOld.setTextColor(getResources().getColor(R.color.gray_textcolor));
		textViewNew.setTextColor(getResources().getColor(AppConfig.themeColorRes));
		
		textViewNew.setTextColor(getResources().getColor(AppConfig.themeColorRes));
		
		textViewOld.setSelected(false);
		textViewNew.setSelected(true);
		
		currentTab = newPos;
	}
	
	/**
	 * Posts the device id and access token to account/logout with no caching; the reply is only
	 * logged, then a QQ session ends if LoginActivity recorded a QQ login and Tencent reports the
	 * session valid.
	 */
	public void logout(long deviceId, String token)
	{
		String url = AppConfig.serverUrl + "account/logout";
		RequestParams requestParams = new RequestParams();
		requestParams.put("deviceid", deviceId + "");
		requestParams.put("accesstoken", token);
		JSONApiHelper.callJSONAPI(MobileApplication.instance, CallbackType.NoCache, url, requestParams, new StringResponseListener() {
			
			@Override
			public void onResponse(String content) {
				if (content!=null)
				{
					Logger.log(TAG, "content:"+content);
				}
				Logger.log(TAG, "check for Tourist login");
				
				Tencent mTencent = Tencent.createInstance(AppConfig.qqAppId, getApplicationContext());
		        if(LoginActivity.qqLoginSucceeded && mTencent.isSessionValid()){
		        	mTencent.logout(getApplicationContext());
		        }

			}
		});
	}
	
	/**
	 * Each registered listener sees every touch before normal dispatch; their return values are
	 * ignored.
	 */
	private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>(10);
	
	public void addTouchListener(TouchListener listener) {
		touchListeners.add(listener);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		for (TouchListener listener : touchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with result code 1 is handled; a returned position equal to
		// AppConfig.targetPosition switches to tab 2.
		if ((requestCode == 0x01) && (resultCode == 0x01))
		{
			int destPos = data.getIntExtra("position", 0);
			if (destPos == AppConfig.targetPosition)
			{
				switchTab(currentTab, 2);
			}

		}
	}
	
	private int savedSettingsId;
	private long savedUserId;
	private String savedAccessToken;
	private String savedSessionKey;
	
	/**
	 * Time of the last back press that showed the exit toast, in elapsedRealtime milliseconds.
	 */
	long lastBackPressTime;
	Toast exitToast;
	@Override
	public void onBackPressed() {
		// If the current fragment is a HomeWisdomFragment and its goBack returns true, the press
		// is consumed there.
		if(fragments != null && fragments.size() > currentTab) {
			BaseFragment fragment = fragments.get(currentTab);
			if( fragment instanceof HomeWisdomFragment) {
				HomeWisdomFragment wisdomFragment = (HomeWisdomFragment)fragment;
				if(wisdomFragment.goBack()) return;
			}
		}
		
		// Example: a press at 10,000 ms shows the toast and stores that time; a second press at
		// 12,500 ms exits, while one at 13,500 ms shows the toast again.
		if (SystemClock.elapsedRealtime() - lastBackPressTime > 3000) {
			// The toast is made once and reused for later presses.
			if (exitToast == null) {
				exitToast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
			}
			exitToast.show();
			lastBackPressTime = SystemClock.elapsedRealtime();
			
		} else {
			super.onBackPressed();
			// Device id and token are read before PrefsManager and AppConfig are cleared, so
			// logout receives the values held before clearing.
			long deviceId = AppConfig.deviceId;
			String token = AppConfig.accessToken;
			PrefsManager.getInstance(this).clear();
			AppConfig.clearSession(this, false);
			if (isLoggedIn()) {
			    logout(deviceId, token);
			}
		    // Flushes queued user actions and drops the cached user info as the app exits.
		    UserActionPoster.getInstance(this).flush();
		    MobileApplication.instance.userInfo = null;
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// restart when the login state changed or a VIP purchase was made
		if (savedSettingsId != AppConfig.settingsId ||
				savedUserId != AppConfig.userId ||
				!TextUtils.equals(savedAccessToken, AppConfig.accessToken) ||
				!TextUtils.equals(savedSessionKey, AppConfig.sessionKey) ||
				vipPurchased) {
			startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			
		} else
		{
			try {
				// When the cache directory size exceeds 50*1024*1024 (52,428,800), the image cache
				// is cleared; any error is printed and ignored.
				if (CacheUtils.getSize(getCacheDir()) > 50*1024*1024)
				{
					ImageLoader.clearCache(this);
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			// The offline check runs on the first resume only.
			if (firstResume)
			{
				// A network state of 0 shows the message dialog.
				if (NetworkUtils.getNetworkState(this) == 0)
				{
					showMessageDialog();
				}
			
				firstResume = false;
			}
			// The dot is cleared on every resume; the favorite and guide checks below may turn it
			// on again.
			tabViews.get(3).setDotVisible(View.GONE);
			
			// User types below 1 stop here and skip the favorite, guide and binding checks.
			if (AppConfig.userType < 1) return;
			
			// The stored favorite record for this user is compared against the newest favorite in
			// the reply.
			final UpdateRecord record = dbHelper.getInstance(MainActivity.this).getRecord(UpdateType.UpdateFavorite,AppConfig.userId+"");

			ApiClient.getInstance().getFavorites(1, 1, "2|4|5",  new StringResponseListener() {
				
				@Override
				public void onResponse(String content) {
								
					// A null reply or an empty favorite list leaves the dot off.
					if (content==null) return;
					FavoriteListObject itemList = new GsonBuilder().create().fromJson(content, FavoriteListObject.class);
							
					if ((itemList.getFavoriteList()==null) || (itemList.getFavoriteList().size()<=0))
						return;
					// When a stored record exists and its id matches the first favorite, that id
					// is saved again with flag 0 and no dot; with no record or a different first
					// id, the dot shows and the new id is saved with flag 1.
					if ((record != null) && ((record == null) || (record.getId().equals(itemList.getFavoriteList().get(0).getId())))) {
						dbHelper.getInstance(MainActivity.this).saveRecord(UpdateType.UpdateFavorite,AppConfig.userId + "",
								record.getId(), DateFormatter.getCurrentTime() + "", 0);
						return;
					}

					tabViews.get(3).setDotVisible(View.VISIBLE);
					dbHelper.getInstance(MainActivity.this).saveRecord(UpdateType.UpdateFavorite,AppConfig.userId + "",
							itemList.getFavoriteList().get(0).getId(), DateFormatter.getCurrentTime() + "", 1);
				}
			});
			// For user type 1, the dot shows until hasShowGuide is set in the AppConfig.prefsName
			// preferences.
			if (AppConfig.userType == 1)
			{
				PrefsManager pm = PrefsManager.getInstance(getApplicationContext(), AppConfig.prefsName);
				boolean hasShowGuide = pm.getBoolean("hasShowGuide");
				if (!hasShowGuide)
				{
					tabViews.get(3).setDotVisible(View.VISIBLE);
				}
			}
			
			if (AppConfig.checkPhoneBinding)
			{
				// The user info request runs only while has_toast_bingding is unset.
				if (!PrefsManager.getInstance(this).getBoolean("has_toast_bingding")) {
					
					fetchUserInfo();
				}
			}
		}
	}
	
	/**
	 * Cleared after the first onResume that passes the session check.
	 */
	boolean firstResume = true;
	
	@Override
	protected void onDestroy() {
		Logger.log(TAG, "homed mobile has exit");
		// Resets the binding flag so the next launch asks for user info again.
		PrefsManager.getInstance(MainActivity.this).putBoolean("has_toast_bingding", false);
		PrefsManager.getInstance(MainActivity.this).apply();
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * A CardUnbindEvent with code 10000 sets vipPurchased, so the next onResume restarts the
	 * screen.
	 */
	@Subscribe
	public void onReceiveMessage(CardUnbindEvent event) {
		if (event != null) {
			if (event.getCode() == 10000) {
				Logger.log("buy vip success");
				vipPurchased = true;
			}
		}
	}
	
	/**
	 * Registered through addTouchListener; receives each MotionEvent before the activity
	 * dispatches it.
	 */
	public interface TouchListener {
		public boolean onTouch(MotionEvent ev);
	}
	
	/**
	 * Lets a fragment show or hide the title bar and ask for a tab switch by index.
	 */
	public interface TitleBarListener {
		public void onShowTitleBar();
		public void onHideTitleBar();
		
		public void onTabRequested(int pos);
	}
}
