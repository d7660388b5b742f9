/*
 * Fragment that lists the users bound to the account in a swipeable list, where a row's delete
 * action unbinds that user after confirmation. loadBindList fetches the list through
 * ApiClient.getBindList and shows a loading state. It then either fills a new BindUserAdapter or
 * shows an error state, and that state's refresh listener calls loadBindList again. Tapping a row
 * or its delete button opens a confirm dialog. Confirming calls unbindUser, which reloads the
 * whole list on ret 0 and otherwise shows a toast.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.entity.AccountDeviceBindListResp;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.widget.DialogResultListener;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.List;

public class BindUserListFragment extends AbsBaseFragment {
    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.page_state_layout)
    PageStateLayout mStateView;

    /**
     * Only result id 104 from the confirm dialog triggers the unbind; any other result just closes
     * the dialog.
     */
    private void showUnbindDialog(String name, final long userId) {
        MessageDialog dialog = MessageDialog.newInstance(100);
        String tag = "confirmUnbind";
        dialog.show(getFragmentManager(), tag);
        dialog.setCancelable(false);
        // Runs the show transaction now, so the dialog exists before its texts and listener are
        // set.
        getFragmentManager().executePendingTransactions();
        dialog.setTexts("将已绑定用户删除\"" + name + "\"\n" +
                "同时删除与用户相关的内容", "取消", "", "确定");
        dialog.setVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        dialog.setDialogResultListener(new DialogResultListener() {
            @Override
            public void onResult(int resId) {
                if (resId == 104) {
                    ApiClient.getInstance().unbindUser(userId, new ServiceHelper.ResponseCallback<BaseResponse>() {
                        @Override
                        public void onResponse(boolean success, BaseResponse data) {
                            // A null response or any non-zero ret counts as failure. On success
                            // the list is fetched again rather than the row being removed locally.
                            if (data != null && data.ret == 0) {
                                loadBindList();
                                return;
                            }
                            Logger.error("cancelBindCAUser error");
                            showToast("操作失败");
                        }
                    });
                }
            }
        });
    }

    private void loadBindList() {
        // The loading state is shown and the list hidden until one of the branches below replaces
        // them.
        mStateView.showLoading();
        mListView.setVisibility(View.GONE);
        ApiClient.getInstance().getBindList(new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // An empty body, unparsable JSON and a non-zero ret each show an error state. Only
                // the last adds the code, so ret 5 appends 5 to its message.
                if (TextUtils.isEmpty(response)) {
                    mStateView.setState(R.drawable.image_service_exception, "访问服务器异常", true).show();
                    Logger.error("getBindList resp is empty");
                    return;
                }
                AccountDeviceBindListResp accountDeviceBindListResp = JsonUtils.fromJson(response, AccountDeviceBindListResp.class);
                if (accountDeviceBindListResp == null) {
                    mStateView.setState(R.drawable.image_service_exception, "数据访问异常", true).show();
                    return;
                }
                if (accountDeviceBindListResp.ret == 0) {
                    // A new adapter is built on each successful load, so the list always shows the
                    // latest response.
                    BindUserAdapter adapter = new BindUserAdapter(getContext(), accountDeviceBindListResp.userList);
                    mListView.setAdapter(adapter);
                    mStateView.showContent();
                    mListView.setVisibility(View.VISIBLE);
                    return;
                }
                mStateView.setState(R.drawable.image_service_exception, "数据访问异常，错误码" + accountDeviceBindListResp.ret, true).show();
                Logger.error("getBindList ret error:" + accountDeviceBindListResp.ret);
            }
        });
    }


    /**
     * Serves rows from userList instead of the superclass's own array; a null list counts as zero
     * rows.
     */
    class BindUserAdapter extends ArraySwipeAdapter {

        LayoutInflater inflater;
        List<AccountDeviceBindListResp.BindUserData> userList;

        public BindUserAdapter(Context context, List<AccountDeviceBindListResp.BindUserData> userList) {
            // Resource id 0 is passed because getView inflates every row itself.
            super(context, 0);
            this.inflater = LayoutInflater.from(context);
            this.userList = userList;
        }

        public AccountDeviceBindListResp.BindUserData getUser(int position) {
            return userList.get(position);
        }

        @Override
        public int getSwipeLayoutResourceId(int i) {
            // Every row uses the same swipe layout id.
            return R.id.swipe;
        }

        @Override
        public int getCount() {
            return null == userList ? 0 : userList.size();
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder;
            // Rows are recycled: the ViewHolder kept in the view tag saves the findViewById
            // lookups on reuse.
            if (null == convertView) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_bind_user, parent, false);
                holder.nameText = (TextView) view.findViewById(R.id.user_name);
                holder.iconView = (ImageView) view.findViewById(R.id.user_icon);
                holder.deleteButton = (Button) view.findViewById(R.id.btn_delete);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Listeners are set again on every call, so a recycled row acts on the user it
            // currently shows, not on the one it first displayed.
            final AccountDeviceBindListResp.BindUserData user = getUser(position);
            holder.nameText.setText(user.nickName);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog names the user by userName, while the row displays nickName.
                    showUnbindDialog(user.userName, user.userId);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUnbindDialog(user.userName, user.userId);
                }
            });
            return view;
        }

        class ViewHolder {
            ImageView iconView;
            TextView nameText;
            Button deleteButton;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The list is fetched as soon as the fragment's data setup runs.
        loadBindList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bind_user_list;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Refreshing from the error state runs the same load again.
        mStateView.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadBindList();
            }
        });
    }
}
