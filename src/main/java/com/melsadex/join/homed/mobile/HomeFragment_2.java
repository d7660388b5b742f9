/*
 * Builds a scrolling personal home screen inside one HFreeListView, fed by a MergeAdapter whose
 * rows are appended in order: a top header with avatar, name, rank, integral and five shortcut
 * entries, then section headers and grids of MenuItem cells. onCreateView must call initItems,
 * initHeader and setupList in that order, because initHeader creates the merge adapter that
 * setupList returns early without. onResume refreshes login details and red dots from preferences
 * and update records, then starts a history-count request whose callback reaches updateHistoryDot
 * through messageHandler, plus a balance query. Grid cells share sectionClickListener, which
 * switches on a view id copied from the item id, while header views share entryClickListener,
 * which switches on layout resource ids.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import com.melsadex.join.homed.data.ImageLoader;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ActivityRouter;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.data.SessionUtils;
import com.melsadex.join.homed.database.UpdateRecord;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.js.WebViewActivity;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.parent.MemberListActivity;
import com.melsadex.join.homed.mobile.pay.PayHistoryListActivity;
import com.melsadex.join.homed.mobile.widget.FrameLayoutWithHole;
import com.melsadex.join.homed.mobile.widget.ImageIconTextView;
import com.melsadex.join.homed.mobile.widget.MyHomeExpandGridView;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.mobile.widget.ToolsBarView_3;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.homed.widget.HFreeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment_2 extends BaseFragment {

    String logTag = "HomeFragment_2";

    HFreeListView listView;

    MergeAdapter mergeAdapter;

    SharedPreferences userPrefs;
    SharedPreferences orderPrefs;

    ImageIconTextView favoriteEntry;
    ImageIconTextView downloadEntry;
    ArrayList<String> menuTitles = new ArrayList<>();

    /**
     * Backing lists for the grids; MenuAdapter keeps a reference to the same list, so flipping
     * showDot on an item here shows up after the next notifyDataSetChanged without rebuilding the
     * grid.
     */
    ArrayList<MenuItem> orderItems = new ArrayList<>();
    ArrayList<MenuItem> settingItems = new ArrayList<>();
    ArrayList<MenuItem> reservedItems = new ArrayList<>();
    ArrayList<MenuItem> serviceItems = new ArrayList<>();
    ArrayList<MenuItem> medicalItems = new ArrayList<>();
    ArrayList<MenuItem> recordItems = new ArrayList<>();
    ArrayList<MenuItem> socialItems = new ArrayList<>();
    ArrayList<MenuItem> spareItems = new ArrayList<>();
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Size of the viewing history last reported by the server; written in the fetchHistoryCount
     * callback and read by updateHistoryDot and by the history entry click.
     */
    int historyCount = 0;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; message 1 moves the history dot update onto that thread whatever thread
     * the network response comes back on.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateHistoryDot();
            }
        }
    };
    ImageIconTextView historyEntry;
    ImageIconTextView orderEntry;
    ImageIconTextView shareEntry;
    RoundImageView avatarView;
    TextView nicknameView;
    TextView rankView;
    TextView integralView;
    LinearLayout topShadowLayout;
    /**
     * Grows by each section header's height on every global layout pass of that header, since
     * those listeners are never removed.
     */
    int scrollOffset = 0;
    /**
     * Stays -1 until the top header has been laid out; used as the divisor that turns scroll
     * distance into the top bar's alpha.
     */
    int headerHeight = -1;
    ImageView messageIcon;
    ImageView codeIcon;
    /**
     * Index 0 is used for favorites, 1 for downloads, 2 for sharing, 3 for reservations and 4 for
     * history in initHeader.
     */
    private static int[] shortcutIcons = new int[]{
            R.drawable.ic_home_myfavorite,
            R.drawable.ic_home_mydownload,
            R.drawable.ic_home_myshare,
            R.drawable.ic_home_myorder,
            R.drawable.ic_home_myhistory
    };

    /**
     * Linear search returning the first item whose id matches, or null when the list has none;
     * findId must not be null because equals is called on it.
     */
    private MenuItem findItemById(ArrayList<MenuItem> items, String findId) {
        for (MenuItem item : items) {
            if (findId.equals(item.id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Wraps one MenuAdapter grid in the grid_view layout and appends it as a single row of the
     * merge adapter, so the order of calls decides where the grid appears in the list.
     */
    private void addGridSection(ArrayList<HomeFragment_2.MenuItem> items) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout convertView = (LinearLayout) inflater.inflate(R.layout.grid_view, null);
        MyHomeExpandGridView gridView = (MyHomeExpandGridView) convertView.findViewById(R.id.myGridView);
        MenuAdapter grid_adapter = new MenuAdapter(getActivity(), 0, items);
        gridView.setAdapter(grid_adapter);
        mergeAdapter.addView(convertView);
    }

    View favoriteItemView;

    /**
     * Lays a FrameLayoutWithHole across the activity's whole content area (both layout sizes are
     * -1, match parent), built around the cell captured for item 102; when no such cell was bound,
     * favoriteItemView stays null and nothing is shown.
     */
    private void showGuide() {
        if (favoriteItemView != null) {
            FrameLayoutWithHole view = new FrameLayoutWithHole(getActivity(), favoriteItemView);
            final ViewGroup contentView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.addView(view, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    /**
     * Looks the activity up by class name at runtime and opens it with action type 2; any failure,
     * such as the class not being present or the start failing, is caught and only printed.
     */
    private void openBoManage() {
        try {
            Class cls = Class.forName("com.melsadex.join.mobile.live.BoDispatchActivity");
            Intent intent = new Intent(getContext(), cls);
            intent.putExtra("EXTRA_ACTION_TYPE", 2);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one section title row with 10dp vertical padding and no divider line; hasBorger
     * false hides the top gap, and hasRTriangle decides whether the "more" arrow shows. The row is
     * appended to the merge adapter and returned so callers can still change it.
     */
    public View addSectionHeader(String title, HFreeListView listView, boolean hasBorger, boolean hasRTriangle, View.OnClickListener clickListener) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View header = inflater.inflate(R.layout.home_list_view_section_header, listView, false);
        LinearLayout labelLayout = (LinearLayout) header.findViewById(R.id.labelView);
        labelLayout.setPadding(labelLayout.getPaddingLeft(), (int) AppConfig.dpToPx(10), labelLayout.getPaddingRight(), (int) AppConfig.dpToPx(10));
        header.findViewById(R.id.line).setVisibility(View.GONE);
        if (!hasBorger) {
            header.findViewById(R.id.top_space).setVisibility(View.GONE);
        }

        if (!hasRTriangle) {
            header.findViewById(R.id.more).setVisibility(View.GONE);
        } else {
            header.findViewById(R.id.more).setVisibility(View.VISIBLE);
        }
        ((TextView) header.findViewById(R.id.name)).setText(title);
        // Fires on every layout of this header, not once, so scrollOffset adds the height again
        // each time.
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollOffset += header.getHeight();
            }
        });
        if (clickListener != null) {
            header.setOnClickListener(clickListener);
        }
        mergeAdapter.addView(header);
        mergeAdapter.notifyDataSetChanged();
        return header;
    }

    @SuppressLint("InflateParams")
    public void setupList(View headerView) {
        if (mergeAdapter == null)
            return;
        menuTitles.add("资费账单");
        menuTitles.add("我家账单");
        menuTitles.add("健康管理");
        menuTitles.add("我的车库");
        menuTitles.add("我的设置");
        menuTitles.add("智能家居");
        menuTitles.add("视频会议");
        menuTitles.add("我关注的明星");
        menuTitles.add("明星排行榜");
        menuTitles.add("Bo管理");
        /*资费账单*/
        addSectionHeader("资费账单", listView, false, false, null);
        addGridSection(orderItems);
        /*我的设置*/
        addSectionHeader("我的设置", listView, true, false, null);
        addGridSection(settingItems);

        // A header-only section with an arrow; tapping it opens the target activity by class name.
        addSectionHeader("我关注的明星", listView, true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.startByClassName(getContext(), "cn.melsadex.business.common.encyclopedia.MyFollowStarActivity");
            }
        });

        addSectionHeader("Bo管理", listView, true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the login prompt instead of the activity.
                if (isLoggedIn()) {
                    openBoManage();
                } else {
                    promptLogin();
                }
            }
        });

        // Attaching the adapter again after the sections were appended makes the list show every
        // row added since initHeader.
        listView.setAdapter(mergeAdapter);
        mergeAdapter.notifyDataSetChanged();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once any row below the top header is first on screen, the bar is fully opaque.
                if (firstVisibleItem != 0) {
                    topShadowLayout.getBackground().setAlpha(255);
                } else {
                    View c = view.getChildAt(firstVisibleItem);
                    if (c == null) {
                        return;
                    }
                    // Alpha follows how far the top header has scrolled off: with headerHeight 400
                    // and the header's top at -100, off is 100 * 255 / 400 = 63.75 and the cast
                    // gives 63; at top 0 it is 0 (transparent), at -400 it is 255.
                    float off = (float) (-c.getTop()) * 255.0f / headerHeight;
                    topShadowLayout.getBackground().setAlpha((int) off);
                }
            }
        });
    }

    /**
     * Creates the merge adapter, so it must run before setupList. The top bar is painted in the
     * theme color at alpha 0 so it starts transparent and is faded in by the scroll listener set
     * in setupList.
     */
    public void initHeader(View v) {
        mergeAdapter = new MergeAdapter();

        topShadowLayout = (LinearLayout) v.findViewById(R.id.top_shadow_layout);
        topShadowLayout.setBackgroundColor(getResources().getColor(AppConfig.themeColor));
        topShadowLayout.getBackground().setAlpha(0);

        final View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home2_top_head, null, false);

        // The message and code icons are looked up in the fragment's root view rather than the
        // header, so they stay fixed while the header scrolls away.
        messageIcon = (ImageView) v.findViewById(R.id.icon_message);
        codeIcon = (ImageView) v.findViewById(R.id.icon_code);
        avatarView = (RoundImageView) header.findViewById(R.id.mycenter_icon);
        nicknameView = (TextView) header.findViewById(R.id.nickname);
        rankView = (TextView) header.findViewById(R.id.rank_name);
        integralView = (TextView) header.findViewById(R.id.my_integral);

        // Each shortcut gets a label, an icon from shortcutIcons, white text and a 4dp description
        // size converted to pixels.
        favoriteEntry = (ImageIconTextView) header.findViewById(R.id.view_favorite);
        favoriteEntry.setText("我的收藏");
        favoriteEntry.setImageResource(shortcutIcons[0]);
        favoriteEntry.setTextColor(Color.parseColor("#FFFFFF"));
        favoriteEntry.setDescTextSize((int) AppConfig.dpToPx(4));

        downloadEntry = (ImageIconTextView) header.findViewById(R.id.view_download);
        downloadEntry.setText("我的下载");
        downloadEntry.setImageResource(shortcutIcons[1]);
        downloadEntry.setTextColor(Color.parseColor("#FFFFFF"));
        downloadEntry.setDescTextSize((int) AppConfig.dpToPx(4));

        historyEntry = (ImageIconTextView) header.findViewById(R.id.view_history);
        historyEntry.setText("观看记录");
        historyEntry.setImageResource(shortcutIcons[4]);
        historyEntry.setTextColor(Color.parseColor("#FFFFFF"));
        historyEntry.setDescTextSize((int) AppConfig.dpToPx(4));

        orderEntry = (ImageIconTextView) header.findViewById(R.id.view_order);
        orderEntry.setText("我的预约");
        orderEntry.setImageResource(shortcutIcons[3]);
        orderEntry.setTextColor(Color.parseColor("#FFFFFF"));
        orderEntry.setDescTextSize((int) AppConfig.dpToPx(4));

        shareEntry = (ImageIconTextView) header.findViewById(R.id.view_share);
        shareEntry.setText("节目分享");
        shareEntry.setImageResource(shortcutIcons[2]);
        shareEntry.setTextColor(Color.parseColor("#FFFFFF"));
        shareEntry.setDescTextSize((int) AppConfig.dpToPx(4));
        // The top header becomes the first row of the merge adapter; every later addView lands
        // after it.
        mergeAdapter.addView(header);
        listView.setAdapter(mergeAdapter);
        mergeAdapter.notifyDataSetChanged();

        // Height is re-read on each layout pass and feeds the alpha calculation in the scroll
        // listener.
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = header.getHeight();
            }
        });

        // All eight views share one listener that tells them apart by their layout resource id.
        favoriteEntry.setOnClickListener(entryClickListener);
        downloadEntry.setOnClickListener(entryClickListener);
        orderEntry.setOnClickListener(entryClickListener);
        shareEntry.setOnClickListener(entryClickListener);
        historyEntry.setOnClickListener(entryClickListener);
        avatarView.setOnClickListener(entryClickListener);
        codeIcon.setOnClickListener(entryClickListener);
        messageIcon.setOnClickListener(entryClickListener);
    }


    /**
     * Child views of one grid cell, cached as the cell's tag so a recycled cell skips the
     * findViewById calls.
     */
    private class ItemViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView dotView;
        ImageView developingView;
    }

    /**
     * One grid cell. id must parse as an int, because MenuAdapter turns it into the cell's view id
     * with Integer.valueOf and a non-numeric id would throw NumberFormatException. showDot is
     * switched by onResume and by clicks; developing shows a badge on the cell.
     */
    public class MenuItem {
        String id;
        String title;
        int iconRes;
        String iconName;
        String tintColor;
        boolean showDot = false;
        boolean developing = false;

        public MenuItem(String _id, String _title, int _iconRes, String _tintColor, boolean _developing) {
            id = _id;
            title = _title;
            iconRes = _iconRes;
            tintColor = _tintColor;
            showDot = false;
            developing = _developing;
        }

        /**
         * Keeps the icon name but sets iconRes to ic_home_setting_round; getView draws only
         * iconRes, so items made this way show that drawable.
         */
        public MenuItem(String _id, String _title, String _iconName, String _tintColor, boolean _developing) {
            id = _id;
            title = _title;
            iconRes = R.drawable.ic_home_setting_round;
            iconName = _iconName;
            tintColor = _tintColor;
            showDot = false;
            developing = _developing;
        }
    }

    private class MenuAdapter extends ArrayAdapter<MenuItem> {
        public MenuAdapter(Context context, int textViewResourceId, List<MenuItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem item = getItem(position);
            ItemViewHolder holder = null;
            // Tint and icon are applied only in this branch, when the cell is first inflated.
            if (convertView == null) {
                holder = new ItemViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.home_textview_with_image_icon, parent, false);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.iconView.setColorFilter(Color.parseColor(item.tintColor));
                holder.titleView = (TextView) convertView.findViewById(R.id.text);
                holder.dotView = (TextView) convertView.findViewById(R.id.dot);
                holder.iconView.setImageResource(item.iconRes);
                holder.developingView = (ImageView) convertView.findViewById(R.id.developing);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Copies the item id into the view id so sectionClickListener can switch on it; for
            // example item "8" gives id 8, which hits the system-settings case.
            convertView.setId(Integer.valueOf(item.id));
            if (!item.developing) {
                holder.developingView.setVisibility(View.GONE);
            } else {
                holder.developingView.setVisibility(View.VISIBLE);
            }
            holder.titleView.setText(item.title);
            if (item.showDot) {
                holder.dotView.setVisibility(View.VISIBLE);
            } else {
                holder.dotView.setVisibility(View.GONE);
            }

            // the album item is the target of the first-run guide
            if (item.id.equals("102")) {
                // Keeps the last bound cell for item 102 so showGuide can place its overlay around
                // it.
                favoriteItemView = convertView;
            }
            // Every cell in every grid shares one click listener.
            convertView.setOnClickListener(sectionClickListener);

            return convertView;
        }
    }

    public void initItems() {
        // A view made again on the same fragment starts from empty lists, not from the last ones.
        orderItems.clear();
        serviceItems.clear();
        medicalItems.clear();
        recordItems.clear();
        settingItems.clear();
        socialItems.clear();
        orderItems.add(new MenuItem("1", "我的订单", R.drawable.ic_home_myorders, "#e89529", false));
        orderItems.add(new MenuItem("2", "消费记录", R.drawable.ic_home_consumptionrecord, "#1f9ad1", false));
        orderItems.add(new MenuItem("3", "我的套餐", R.drawable.ic_home_mypacker, "#e2584b", false));
        orderItems.add(new MenuItem("4", "会员资费", R.drawable.ic_home_membershiprates, "#e89529", false));

        serviceItems.add(new MenuItem("11", "快递代购", getResources().getString(R.string.icon_mypurchase), "#e8962a", true));
        serviceItems.add(new MenuItem("12", "我家账单", getResources().getString(R.string.icon_homefees), "#28b392", true));
        serviceItems.add(new MenuItem("13", "社保查询", getResources().getString(R.string.icon_socialsecurity), "#4ba33d", true));
        serviceItems.add(new MenuItem("14", "公积金查询", getResources().getString(R.string.icon_accumulationfund), "#e2584b", true));
        serviceItems.add(new MenuItem("15", "医保查询", getResources().getString(R.string.icon_medicalinsurance), "#1e9ace", true));
        serviceItems.add(new MenuItem("16", "出入境办理", getResources().getString(R.string.icon_homeandabroad), "#e2584b", true));

        medicalItems.add(new MenuItem("17", "体检报告", getResources().getString(R.string.icon_medicalexaminationreport), "#e8962a", true));
        medicalItems.add(new MenuItem("18", "挂号记录", getResources().getString(R.string.icon_registerrecord), "#28b392", true));
        medicalItems.add(new MenuItem("19", "电子病历", getResources().getString(R.string.icon_telemedicalrecord), "#1e9ace", true));
        medicalItems.add(new MenuItem("20", "预约回复", getResources().getString(R.string.icon_reservationreply), "#e2584b", true));

        recordItems.add(new MenuItem("21", "违章记录", getResources().getString(R.string.icon_peccancyrecord), "#1e9ace", true));
        recordItems.add(new MenuItem("22", "年审记录", getResources().getString(R.string.icon_annualverificationrecord), "#e2584b", true));
        recordItems.add(new MenuItem("23", "保养记录", getResources().getString(R.string.icon_maintainrecord), "#e8962a", true));


        // The parental-control item is added only when the config switch equals 1, so the settings
        // grid can hold four to six items.
        if(AppConfig.parentControlSwitch == 1){
            settingItems.add(new MenuItem("5", "家长控制", R.drawable.ic_home_parentcontrol, "#e89529", false));
        }
        settingItems.add(new MenuItem("6", "家庭成员", R.drawable.ic_home_members_v4, "#29b190", false));
        settingItems.add(new MenuItem("7", "家庭网关", R.drawable.ic_home_gateway, "#1f9ad1", true));
        settingItems.add(new MenuItem("8", "系统设置", R.drawable.ic_home_setting_v4, "#1f9ad1", false));
        settingItems.add(new MenuItem("9", "电视设置", R.drawable.ic_home_tvsetting, "#e2584b", true));
        // Item 102 exists only in special mode; without it, favoriteItemView is never set and the
        // guide does nothing.
        if (ToolsBarView_3.isSpecialMode()) {
            settingItems.add(new MenuItem("102", "家庭相册", R.drawable.ic_home_album, "#e89529", false));
        }

        socialItems.add(new MenuItem("24", "我的Bo", getResources().getString(R.string.icon_bo), "#ff6c0a", false));
        socialItems.add(new MenuItem("25", "我关注的人", getResources().getString(R.string.icon_my_cares), "#f16241", false));
        socialItems.add(new MenuItem("26", "我的粉丝", getResources().getString(R.string.icon_my_fans), "#f55858", false));
    }

    /**
     * Routes grid taps by the numeric view id that getView copied from MenuItem.id. The order,
     * consumption, package and membership cases prompt for login when the user is logged out; the
     * family cases open MyHomeActivity with a type code.
     */
    View.OnClickListener sectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Intent intent;
            switch (id) {
                case 1:// 我的订单
                    if (!isLoggedIn()) {
                        promptLogin();
                    } else {
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", "http://apps.portal.example/bill/phone/index.html");
                        intent.putExtra("name", "我的订单");
                        intent.putExtra("show_title", false);
                        startActivity(intent);
                    }
                    break;
                case 2:// 消费记录
                    if (!isLoggedIn()) {
                        promptLogin();
                    } else {
                        intent = new Intent(getActivity(), PayHistoryListActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 3:// 我的套餐
                    if (!isLoggedIn()) {
                        promptLogin();
                    } else {
                        intent = new Intent(getActivity(), ChangeInfoActivity.class);
                        // ChangeInfoActivity gets type 19 plus a nested bundle under "data" that
                        // carries package_type 2.
                        intent.putExtra("type", 19);

                        Bundle bundle = new Bundle();
                        bundle.putInt("package_type", 2);
                        intent.putExtra("data",bundle);
                        startActivity(intent);
                    }
                    break;
                case 4:// 会员资费
                    if (!isLoggedIn()) {
                        promptLogin();
                    } else {
                        intent = new Intent(getActivity(), ChangeInfoActivity.class);
                        intent.putExtra("type", 23);
                        startActivity(intent);
                    }
                    break;
                case 5:// 家长控制
                    intent = new Intent(getActivity(), MemberListActivity.class);
                    startActivity(intent);
                    break;
                case 6:// 家庭成员
                    intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 105);
                    startActivity(intent);
                    break;
                case 8:// 系统设置
                    intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 110);
                    startActivity(intent);
                    break;
                case 101:
                    if (!isLoggedIn()) {
                        promptLogin();
                    } else {
                        ActivityRouter.startByClassName(getActivity(), "cn.melsadex.business.common.annualsummary.SummaryLogActivity");
                        // The dot is cleared on the model item as well as on the view, otherwise
                        // the next notifyDataSetChanged would redraw it from the unchanged showDot
                        // flag.
                        MenuItem item = findItemById(settingItems, "101");
                        if (item != null) {
                            item.showDot = false;
                        }
                        if (v.findViewById(R.id.dot) != null) {
                            v.findViewById(R.id.dot).setVisibility(View.GONE);
                        }
                    }
                    break;
                case 102:// 电视相册
                    WebViewActivity.start(getContext(), "http://apps.portal.example/weixin/familyPhotos/photos.html", "电视相册", false);
                    break;
                // These ids fall through to break, so tapping them has no effect.
                case 7:// 家庭网关
                case 9:// 电视设置
                case 10:
                case 11:// 快递代购
                case 12:// 我家帐单
                case 13:// 社保查询
                case 14:// 公积金查询
                case 15:// 医保查询
                case 16:// 出入境办理
                case 17:// 体检报告
                case 18:// 挂号记录
                case 19:// 电子病历
                case 20:// 预约回复
                case 21:// 违章记录
                case 22:// 年审记录
                case 23:// 保养记录
                case 25:// 我关注的人
                case 26:// 我的粉丝
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                    break;
                case 24:// 我的Bo
                    if (isLoggedIn()) {
                        openBoManage();
                    } else {
                        promptLogin();
                    }
                    break;
            }
        }
    };

    /**
     * Builds an intent for the tapped header view and starts it at the end when one was built. The
     * history and reservation cases start their own activity and return early, because they also
     * clear their dots afterwards; the message icon does nothing.
     */
    View.OnClickListener entryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.mycenter_icon://个人中心
                    // Any status of 0 or less sends the avatar tap to the login screen; otherwise
                    // it opens the personal center.
                    if (AppConfig.loginStatus <= 0)
                        intent = new Intent(getActivity(), LoginActivity.class);
                    else
                        intent = new Intent(getActivity(), MyCenterActivity.class);
                    break;
                case R.id.view_favorite://我的收藏
                    intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 102);
                    break;
                case R.id.view_download://我的下载
                    // Here only a negative status prompts login, so status 0 goes on to the
                    // downloads screen, unlike the avatar case.
                    if (AppConfig.loginStatus < 0)
                        promptLogin();
                    else {
                        intent = new Intent(getActivity(), MyHomeActivity.class);
                        intent.putExtra("type", 103);
                    }
                    break;
                case R.id.view_history://观看历史
                    // The key is the user id for a logged-in user and a fixed shared key for
                    // status 0; for a negative status it stays as initialized.
                    String history_list_size_key = "";
                    if (AppConfig.loginStatus > 0)
                        history_list_size_key = AppConfig.userId + "";
                    else if (AppConfig.loginStatus == 0)
                        history_list_size_key = "unlogin_history_list_size";
                    // Saving the current count as the seen count means updateHistoryDot will not
                    // light the dot again until the server reports more entries.
                    prefs.edit().putInt(history_list_size_key, historyCount).commit();
                    intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 101);
                    startActivity(intent);

                    if (historyEntry.getDotVisible() == View.VISIBLE) {
                        historyEntry.setDotVisible(View.GONE);
                    }
                    return;
                case R.id.view_order:// 我的预约
                    intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 104);
                    startActivity(intent);
                    if (orderEntry.getDotVisible() == View.VISIBLE) {
                        // Clearing the stored orders string keeps onResume from turning the
                        // reservation dot back on.
                        orderPrefs.edit().putString("orders", "").commit();
                        orderEntry.setDotVisible(View.GONE);
                    }
                    return;
                case R.id.view_share:// 节目分享
                    intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("type", 111);
                    break;
                case R.id.icon_code:
                    intent = new Intent(getActivity(), QRZbarActivity.class);
                    break;
                case R.id.icon_message:
                    //不作处理
                    return;
            }
            if (intent != null)
                startActivity(intent);
        }
    };

    /**
     * Compares the stored seen count with the latest historyCount under the same key choice as the
     * history click. Stored 5 and latest 7 stores 7 and shows the dot; stored 9 and latest 7
     * stores 7 and leaves the dot as it is; equal counts change nothing. A latest count of 0, or a
     * negative login status (key left null), hides the dot.
     */
    public void updateHistoryDot() {
        String history_list_size_key = null;
        if (AppConfig.loginStatus > 0)
            history_list_size_key = AppConfig.userId + "";
        else if (AppConfig.loginStatus == 0)
            history_list_size_key = "unlogin_history_list_size";
        int _historyCount = 0;
        _historyCount = prefs.getInt(history_list_size_key, 0);
        if (historyCount != 0 && history_list_size_key != null) {
            if (_historyCount < historyCount) {
                prefs.edit().putInt(history_list_size_key, historyCount).commit();
                historyEntry.setDotVisible(View.VISIBLE);
            } else if (_historyCount > historyCount) {
                prefs.edit().putInt(history_list_size_key, historyCount).commit();
            }
        } else {
            historyEntry.setDotVisible(View.GONE);
        }
    }

    public void fetchHistoryCount() {
        // Asks for page 1 with a page size of 10000 so the whole history arrives in one response
        // and its list size can be used as the total count.
        String url = AppConfig.serverAddress + "history/get_list?accesstoken=" + AppConfig.accessToken + "&pageidx=" + 1 + "&pagenum=" + 10000;
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String jsonStr) {
                // A null response, a JSON parse failure or a null parsed object all return
                // quietly, leaving historyCount and the dot as they were.
                if (jsonStr == null)
                    return;
                Gson gson = new GsonBuilder().create();
                HistoryListObject list;
                try {
                    list = gson.fromJson(jsonStr, HistoryListObject.class);
                } catch (JsonParseException e) {
                    return;
                }
                if (list == null)
                    return;
                // When the list is missing and the total is non-zero, historyCount keeps its
                // previous value, yet the update message is still sent.
                if (list.getHistoryList() != null) {
                    historyCount = list.getHistoryList().size();
                } else if (list.getTotal() == 0) {
                    historyCount = 0;
                }
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Holds the hosting activity from the latest onCreateView in a static field shared by all
     * instances.
     */
    public static Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_home_2, container, false);
        userPrefs = PrefsManager.getDefault(getActivity()).getPreferences();
        // Mode 0 is private; the "orders" string in this file decides whether the reservation dot
        // shows.
        orderPrefs = getActivity().getSharedPreferences("order_info", 0);
        prefs = getActivity().getSharedPreferences(AppConfig.prefsName, 0);
        prefsEditor = prefs.edit();
        listView = (HFreeListView) v.findViewById(R.id.myHFreeListView);
        initItems();
        initHeader(v);
        setupList(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoggedIn()) {
            avatarView.setImageResource(R.drawable.user_default_img);
            nicknameView.setText("未登录");
        } else {
            if (!(TextUtils.isEmpty(AppConfig.userIconUrl))) {
                ImageLoader.getInstance(getActivity()).displayImage(AppConfig.userIconUrl, avatarView);
            }
            // A showname of 1 shows the account name; any other value, including the default 2,
            // shows the nickname.
            if (userPrefs.getInt("showname", 2) == 1) {
                nicknameView.setText(userPrefs.getString("username", ""));
            } else {
                nicknameView.setText(userPrefs.getString("nickname", ""));
            }
            rankView.setText(AppConfig.rankName);
        }
        fetchHistoryCount();
        // An update record with status 1 turns on a dot: here the system settings item (id 8),
        // then favorites under a per-user key and downloads under the "null" key.
        UpdateRecord update = dbHelper.getInstance(getActivity()).getUpdate(dbHelper.UpdateType.UpdateVersion, "null");
        if (update != null && update.getStatus() == 1) {
            MenuItem item = findItemById(settingItems, "8");
            if (item != null) {
                item.showDot = true;
            }
        } else {
            MenuItem item = findItemById(settingItems, "8");
            if (item != null) {
                item.showDot = false;
            }
        }
        update = dbHelper.getInstance(getActivity()).getUpdate(dbHelper.UpdateType.UpdateFavorite, AppConfig.userId + "");
        if (update != null && update.getStatus() == 1) {
            favoriteEntry.setDotVisible(View.VISIBLE);
        } else {
            favoriteEntry.setDotVisible(View.GONE);
        }
        update = dbHelper.getInstance(getActivity()).getUpdate(dbHelper.UpdateType.UpdateDownload, "null");
        if (update != null && update.getStatus() == 1) {
            downloadEntry.setDotVisible(View.VISIBLE);
        } else {
            downloadEntry.setDotVisible(View.GONE);
        }
        // The reservation dot is only switched on here; it is switched off by the reservation
        // click.
        if (!(TextUtils.isEmpty(orderPrefs.getString("orders", "")))) {
            orderEntry.setDotVisible(View.VISIBLE);
        }

        // Item 101's dot follows whether the summary has been viewed; when settingItems has no
        // item 101, findItemById returns null and nothing changes.
        if (!SessionUtils.isSummaryViewed(getActivity())) {
            MenuItem item = findItemById(settingItems, "101");
            if (item != null) {
                item.showDot = true;
            }
        } else {
            MenuItem item = findItemById(settingItems, "101");
            if (item != null) {
                item.showDot = false;
            }
        }

        // Redraws the grids so the showDot changes above appear.
        if (mergeAdapter != null) {
            mergeAdapter.notifyDataSetChanged();
        }
        ApiClient.getInstance().queryBalance("10000", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // getActivity() is checked because the response can arrive after the fragment is
                // detached, when getResources would throw. A missing "balance" key throws
                // JSONException, which is caught and leaves the integral text unchanged.
                if (response != null && getActivity() != null) {
                    JSONObject responseObject;
                    String balance = "";
                    try {
                        responseObject = new JSONObject(response);
                        balance = responseObject.getString("balance");
                        if (!TextUtils.isEmpty(balance)) {
                            integralView.setText(String.format(getResources().getString(R.string.f_my_integral), balance));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the fragment becoming visible, once its view is made, can trigger the guide.
        if (!isVisibleToUser || listView == null)
            return;
        // The guide shows only while the stored hasShowGuide flag is false; the 500ms delay gives
        // the grids time to bind, so favoriteItemView can be set before showGuide reads it.
        if (!PrefsManager.getByName(getActivity(), AppConfig.guidePrefsName).getBoolean("hasShowGuide")) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            }, 500);
        }
    }

}
