/*
 * Lists the household users linked to a device and lets one be picked. newInstance stores the
 * device number, id and type as arguments, initViews reads them back, and initData finds the list
 * and state views and calls loadUsers. loadUsers builds its URL from deviceNo and deviceType, so
 * those fields must already be read. Tapping a user does one of two things. Inside QRZbarActivity
 * with a non-empty device id, it starts a login there with that id and the user's id. Otherwise it
 * opens LoginActivity with the user name and finishes the host activity.
 */
package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import com.melsadex.join.homed.data.ImageLoader;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class UserListFragment extends BaseToolBarFragment {
    private ListView listView;
    private UserListAdapter adapter;
    /**
     * The adapter receives this same list reference, so clearing it in loadUsers also empties what
     * the adapter holds.
     */
    private List<UserListObject.UserListItem> users;
    private String deviceNo;
    private String deviceId;
    private String deviceType;
    PageStateLayout pageState;

    public static UserListFragment newInstance(String deviceno, String deviceid, String devicetype) {
        UserListFragment sf = new UserListFragment();
        Bundle args = new Bundle();
        args.putString("deviceno", deviceno);
        args.putString("deviceid", deviceid);
        args.putString("devicetype", devicetype);
        sf.setArguments(args);
        return sf;
    }

    /**
     * Used only when the request yields a null response; it hides the list behind the no-data
     * message.
     */
    private void showEmptyState() {
        pageState.setState(R.drawable.image_no_data, "暂无获取到家庭用户列表", true)
                .show();
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        setTitleText("用户列表");
        listView = (ListView) mRootView.findViewById(R.id.codeuser_list);
        pageState = (PageStateLayout) mRootView.findViewById(R.id.page_state);
        loadUsers();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_code_user_list;
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserListObject.UserListItem user = users.get(position);
                // Both conditions are needed for the in-place login; a missing device id or any
                // other host activity falls back to the login screen.
                if (getActivity() instanceof QRZbarActivity && !TextUtils.isEmpty(deviceId)) {
                    QRZbarActivity activity = (QRZbarActivity) getActivity();
                    // The loading state covers the list while the host activity handles the login.
                    pageState.showLoading();
                    activity.startLogin(deviceId, user.getUser_id());
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task is
                    // reused and activities above it are removed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle extra = new Bundle();
                    extra.putString("username", user.getUser_name());
                    intent.putExtras(extra);
                    startActivity(intent);
                    getActivity().finish();
                }

            }
        });

        pageState.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reruns the full request, which shows the loading state again.
                loadUsers();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        deviceNo = getArguments().getString("deviceno");
        deviceId = getArguments().getString("deviceid");
        deviceType = getArguments().getString("devicetype");
    }

    /**
     * Shows loading, then requests page 1 with 20 entries per page, uncached, so only the first 20
     * users are ever listed. A non-null response shows the list: a non-empty user list replaces
     * users; otherwise an existing list is cleared in place, or a new empty one is made. The
     * adapter is created on the first response and updated on later ones.
     */
    public void loadUsers() {
        pageState.showLoading();
        // Device number and type are concatenated into the query as they are.
        String url = AppConfig.serverUrl + "account/user/get_list?deviceno=" + deviceNo + "&devicetype=" + deviceType + "&pageidx=1&pagenum=20";
        JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache,
                url, null, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            pageState.showContent();
                            listView.setVisibility(View.VISIBLE);

                            UserListObject userListObject = new Gson().fromJson(response, UserListObject.class);
                            if (userListObject.getUser_list() != null && userListObject.getUser_list().size() > 0) {
                                users = userListObject.getUser_list();
                            } else if (users != null) {
                                // Clearing in place keeps the adapter's reference valid, and
                                // updateUsers then redraws it empty.
                                users.clear();
                            } else {
                                users = new ArrayList<>();
                            }

                            if (adapter == null) {
                                adapter = new UserListAdapter(users);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.updateUsers(users);
                            }
                        } else {
                            showEmptyState();
                        }
                    }
                });

    }

    /**
     * Caches a row's views so recycled rows skip the findViewById lookups.
     */
    class UserViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView idView;
    }

    class UserListAdapter extends BaseAdapter {
        private List<UserListObject.UserListItem> users;

        public UserListAdapter(List<UserListObject.UserListItem> users) {
            this.users = users;
        }

        public void updateUsers(List<UserListObject.UserListItem> users) {
            this.users = users;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change if the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            UserViewHolder holder;
            // A new row is inflated only when there is no view to recycle; its holder is stored as
            // the tag for reuse.
            if (convertView == null) {
                holder = new UserViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_code_user_item, parent, false);
                holder.iconView = (ImageView) view.findViewById(R.id.codeuser_icon);
                holder.nameView = (TextView) view.findViewById(R.id.codeuser_username);
                holder.idView = (TextView) view.findViewById(R.id.codeuser_userid);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (UserViewHolder) view.getTag();
            }
            UserListObject.UserListItem user = users.get(position);

            // Loads the 140-size icon from the user's icon URL into the row's image view.
            ImageLoader.getInstance(getActivity()).displayImage(user.getIcon_url().getIcon_140(), holder.iconView);
            holder.nameView.setText(user.getUser_name());
            holder.idView.setText(user.getUser_id());

            return view;
        }
    }
}
