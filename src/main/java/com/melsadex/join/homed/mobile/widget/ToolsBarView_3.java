/*
 * Builds the home toolbar: a search box, a history button and a "more" button that opens a dimmed
 * drop-down menu. A tap on the search box or on either search icon opens the search screen and
 * passes along the box's hint. The history icon opens the home screen with type 101. The menu is
 * rebuilt each time it opens: its items are created and bound through an adapter whose rows handle
 * their own clicks, and the popup is sized from the measured list. A row that needs login calls
 * back through ToolBarListener instead of acting when the user is not logged in.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.widget.BaseListAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.js.WebViewActivity;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.control.CastController;
import com.melsadex.join.homed.mobile.remote.RemoteControlActivity;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;

import java.util.ArrayList;
import java.util.List;

public class ToolsBarView_3 extends LinearLayout implements View.OnClickListener {
	/**
	 * Field initialisers run after the super constructor, so this holds the context the view was
	 * built with.
	 */
	Context context = getContext();
	View rootView;

	LinearLayout searchLayout;
	ImageView searchIcon;
	ImageView titleView;
	EditText searchInput;
	ImageView historyIcon;
	ImageView moreIcon;
	ImageView searchOutsideIcon;
	TextView dotView;

	private ListViewAdaptWidth menuListView;

	private PopupWindow menuPopup;

	List<MenuItem> menuItems;

	private ToolBarListener toolBarListener;

	public ToolsBarView_3(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.toolbar_home_2, this, true);
		// The same colour lookup is repeated in refresh(), so the two must read the same config
		// field.
		setBackgroundColor(getResources().getColor(AppConfig.toolbarColor));

		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.VISIBLE);
		searchIcon = (ImageView) findViewById(R.id.icon_search);

		titleView = (ImageView) findViewById(R.id.actionbar_smallTitle);
		searchInput = (EditText) findViewById(R.id.text_input);
		historyIcon = (ImageView) findViewById(R.id.icon_history);
		moreIcon = (ImageView) findViewById(R.id.icon_more);
		searchOutsideIcon = ((ImageView) findViewById(R.id.icon_search_outside));
		searchOutsideIcon.setVisibility(View.GONE);
		dotView = (TextView) findViewById(R.id.dot);
		// The badge starts hidden, and only hideDot() in this class touches it.
		hideDot();

		searchIcon.setOnClickListener(this);
		setupSearchTouch();
		historyIcon.setOnClickListener(this);
		searchOutsideIcon.setOnClickListener(this);
		moreIcon.setOnClickListener(this);
	}

	class MenuDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			setWindowAlpha(1f);
		}
	}

	/**
	 * Each call inflates a new content view and replaces menuPopup, so the adapter's row clicks
	 * always dismiss the popup that is showing now.
	 */
	private void showMenu(View anchorView) {

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = layoutInflater.inflate(
				R.layout.popupwindow_toolbar_home, null);

		menuListView = (ListViewAdaptWidth) contentView
				.findViewById(R.id.lv_home_menu);

		buildMenuItems();

		// The height is 41dp per row, so three items give 123dp. The 120dp width is only a
		// placeholder and is replaced by the measured list width below.
		menuPopup = new PopupWindow(contentView,
				(int) AppConfig.dpToPx(120),
				(int) AppConfig.dpToPx(41) * menuItems.size(), true);
		MenuAdapter menuAdapter = new MenuAdapter(getContext(), menuItems);
		menuListView.setAdapter(menuAdapter);

		// Zero is the UNSPECIFIED measure spec, so the list reports the width its widest row
		// wants.
		menuListView.measure(0,0);

		menuPopup.setWidth(menuListView.getMeasuredWidth());
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
		// A background drawable is set so that, together with outside-touchable, a tap outside the
		// popup dismisses it.
		menuPopup.setBackgroundDrawable(new ColorDrawable(0));

		// dim the window while the menu is shown
		setWindowAlpha(0.7f);
		// Dismissing the menu, whether by a row click or a tap outside, brings the window alpha
		// back to 1 through this listener.
		menuPopup.setOnDismissListener(new MenuDismissListener());

		contentView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int menuWidth = menuPopup.getContentView().getMeasuredWidth();

		// The integer division happens before the multiplication. With a popup width of 270, 270/9
		// = 30 and 30 × 5.5 = 165; if the content is also 270 wide, the offset is -105.
		int offsetX = (int) (menuPopup.getWidth() / 9 * 5.5 - menuWidth);

		menuPopup.showAsDropDown(anchorView, offsetX, 4);

	}

	/**
	 * True only when logged in (loginStatus 1) with account type 0 to 3 or 10; every other
	 * combination returns false.
	 */
	public static boolean isSpecialMode() {
		if (AppConfig.loginStatus == 1) {
			if (AppConfig.accountType == 0
					|| AppConfig.accountType == 1
					|| AppConfig.accountType == 2
					|| AppConfig.accountType == 3)
				return true;
			if (AppConfig.accountType == 10)
				return true;
		}
		return false;
	}

	private void setupSearchTouch() {
		searchInput.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is consumed, so the EditText itself never gets focus; only the
				// finger lifting starts the search screen.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(getContext(),
							SearchActivity_2.class);
					intent.putExtra("hint", searchInput.getHint());
					getContext().startActivity(intent);
					return true;
				}
				return true;
			}
		});
	}

	/**
	 * Action codes 1 to 3 match the cases in the row click handler. The first two items need login
	 * and the scan item does not.
	 */
	private void buildMenuItems() {
		menuItems = new ArrayList<ToolsBarView_3.MenuItem>();
		menuItems.add(new MenuItem("遥控器  ",
				R.drawable.ic_common_remotecontrol_v4, 1, false, true));
		menuItems.add(new MenuItem("拉屏", R.drawable.ic_common_pullscreen_v4, 2,
				false, true));
		menuItems.add(new MenuItem("扫一扫", R.drawable.ic_common_scan, 3, false,
				false));
	}

	private class MenuItem {
		public MenuItem(String title, int icon, int action, boolean dot,
				boolean isLoginReq) {
			this.title = title;
			this.iconRes = icon;
			this.action = action;
			this.showDot = dot;
			this.requiresLogin = isLoginReq;
		}

		String title;
		int iconRes;
		int action;
		boolean showDot;
		boolean requiresLogin;

	}

	/**
	 * Inflates the rows and binds each row's title, icon and badge; each row also carries a click
	 * listener that runs its action.
	 */
	private class MenuAdapter extends BaseListAdapter<MenuItem> {

		public MenuAdapter(Context context, List<MenuItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, so every field below is set again on each bind to avoid
			// showing another item's state.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_home_menu, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			ImageView iconView = (ImageView) convertView
					.findViewById(R.id.icon);
			TextView dotView = (TextView) convertView.findViewById(R.id.dot);
			final MenuItem item = getItem(position);
			textView.setText(item.title);
			iconView.setImageResource(item.iconRes);

			if (item.showDot) {
				dotView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space, so rows with and without a
				// badge line up.
				dotView.setVisibility(View.INVISIBLE);
			}
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuPopup.dismiss();
					// When login is needed, a user who is not logged in only triggers
					// notifyListener(), and the host decides what happens next.
					if (item.requiresLogin && AppConfig.loginStatus < 1) {
						notifyListener();
						return;
					}
					Intent intent;
					switch (item.action) {
					case 1: // 遥控器
						intent = new Intent(getAdapterContext(), RemoteControlActivity.class);
						getAdapterContext().startActivity(intent);
						break;

					case 2: // 拉屏
						// Sends action 10101 through the cast controller; no screen is opened.
						CastController.getInstance(getAdapterContext()).sendAction(10101L);
						break;

					case 3: // 扫一扫
						intent = new Intent(getAdapterContext(), QRZbarActivity.class);
						getAdapterContext().startActivity(intent);
						break;

					case 4: // DLNA

						try {

							Intent dlnaIntent = new Intent();
							dlnaIntent
									.setAction("cn.melsadex.dlna_android_phone.DLNAMainActivity");
							dlnaIntent.setPackage(getAdapterContext()
									.getApplicationContext().getPackageName());
							getAdapterContext().startActivity(dlnaIntent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getAdapterContext(), "建设中...",
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 5: // 电视相册
						// The flag is stored and committed before the page opens.
						PrefsManager.getInstance(getAdapterContext(), AppConfig.prefsName).put("hasClickNew", true);
						PrefsManager.getInstance(getAdapterContext(), AppConfig.prefsName).commit();
						WebViewActivity.start(getAdapterContext(),
						 "http://apps.tvhome.example/weixin/familyPhotos/upload.html",
						 "电视相册", false);

						break;

					case 6: // 设置
						Toast.makeText(getAdapterContext(), "建设中...",
								Toast.LENGTH_SHORT).show();
						break;

					}
				}
			});
			return convertView;
		}
	};

	public void hideDot() {
		dotView.setVisibility(View.GONE);
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The alpha applies to
	 * the whole window, not just this view.
	 */
	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow()
				.getAttributes();
		lp.alpha = alpha;
		((Activity) getContext()).getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Both search buttons start the same screen with the current hint. Ids not listed here are
		// ignored.
		switch (v.getId()) {
		case R.id.icon_more:
			showMenu(v);
			break;
		case R.id.icon_history:
			intent = new Intent(getContext(), MyHomeActivity.class);
			intent.putExtra("type", 101);
			getContext().startActivity(intent);
			break;
		case R.id.icon_search:
			intent = new Intent(getContext(), SearchActivity_2.class);
			intent.putExtra("hint", searchInput.getHint());
			getContext().startActivity(intent);
			break;

		case R.id.icon_search_outside:
			intent = new Intent(getContext(), SearchActivity_2.class);
			intent.putExtra("hint", searchInput.getHint());
			getContext().startActivity(intent);
			break;
		default:
			break;
		}
	}


	//设置默认的搜索内容
	public void setSearchHintText(CharSequence text) {
		// Guards against a call made before the view has been inflated.
		if (searchInput != null)
			searchInput.setHint(text);
	}

	/** Applies the theme colour again (it may have been changed in the settings). */
	public void refresh() {
		setBackgroundColor(getResources().getColor(AppConfig.toolbarColor));
	}

	public void setToolBarListener(ToolBarListener listener) {
		this.toolBarListener = listener;
	}

	/**
	 * Nothing happens if no listener has been set.
	 */
	private void notifyListener() {
		if (toolBarListener != null) {
			toolBarListener.onToolBarClick();
		}
	}

	public interface ToolBarListener {
		public void onToolBarClick();
	}

}
