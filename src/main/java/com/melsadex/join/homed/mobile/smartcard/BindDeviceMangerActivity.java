/*
 * Screen for managing bound devices that switches between smart-card mode (0) and admin mode (1)
 * by showing or hiding option rows in one layout. initData starts loadHomeId, which queries the
 * users for AppConfig.caCardNumber behind a loading dialog, and then shows smart-card mode. The
 * admin entry stays visible only when AppConfig.caBindFlag is 1 and the returned home id equals
 * AppConfig.boundHomeId. Every other result falls back to card-only mode. The admin options open
 * the QR-code or bound-user fragments on the back stack, and onBackPressed closes an open fragment
 * first, then leaves admin mode, then closes the activity.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ChoiceDialog;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.mobile.application.MobileApplication;

public class BindDeviceMangerActivity extends BaseToolBarActivity {

    @BindView(R.id.ll_select_option)
    View mSelectOptionView;
    @BindView(R.id.option_qrCode)
    View mOptionQrCode;
    @BindView(R.id.option_bind_user)
    View mOptionBindUserList;
    @BindView(R.id.option_bind_ca_card)
    View mOptionCaCard;
    @BindView(R.id.option_admin)
    View mOptionAdminEntry;
    /**
     * When true, the admin entry is hidden and the title names the smart card. It is first read
     * from the intent, then overwritten by the home-id lookup.
     */
    private boolean caCardOnly = false;

    /**
     * 0 means smart-card mode and 1 means admin mode; onBackPressed uses it to pick the title and
     * to decide whether back returns to mode 0.
     */
    private int currentMode = 0;

    /**
     * The no-argument launch passes false, so the admin entry shows until the lookup decides
     * otherwise.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BindDeviceMangerActivity.class);
        intent.putExtra("onlyShowCaCardInfo", false);
        context.startActivity(intent);
    }

    public static void start(Context context, boolean onlyShowCaCardInfo) {
        Intent intent = new Intent(context, BindDeviceMangerActivity.class);
        intent.putExtra("onlyShowCaCardInfo", onlyShowCaCardInfo);
        context.startActivity(intent);
    }

    /**
     * In this mode only the smart-card row is shown, plus the admin entry unless caCardOnly is
     * set; the QR-code and user-list rows appear only in admin mode.
     */
    private void showCaCardMode() {
        currentMode = 0;
        if (caCardOnly) {
            setTitleText("绑定智能卡");
            mOptionAdminEntry.setVisibility(View.GONE);
        } else {
            setTitleText("绑定设备管理");
            mOptionAdminEntry.setVisibility(View.VISIBLE);
        }
        mOptionCaCard.setVisibility(View.VISIBLE);
        mOptionQrCode.setVisibility(View.GONE);
        mOptionBindUserList.setVisibility(View.GONE);
    }

    private void showAdminMode() {
        currentMode = 1;
        setTitleText("超级管理员");
        mOptionCaCard.setVisibility(View.GONE);
        mOptionAdminEntry.setVisibility(View.GONE);
        mOptionQrCode.setVisibility(View.VISIBLE);
        mOptionBindUserList.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the option list and adds a new fragment into fl_content on the back stack, so back
     * removes it and onBackPressed brings the list back.
     */
    private void showAuthQrCodeFragment() {
        mSelectOptionView.setVisibility(View.GONE);
        setTitleText("授权二维码");
        GrentAuthQRCodeFragment qrCodeFragment = new GrentAuthQRCodeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!qrCodeFragment.isAdded()) {
            transaction.add(R.id.fl_content, qrCodeFragment);
        } else {
            transaction.show(qrCodeFragment);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Same flow as showAuthQrCodeFragment, but with the bound-user list.
     */
    private void showBindUserListFragment() {
        mSelectOptionView.setVisibility(View.GONE);
        setTitleText("已绑定用户");
        BindUserListFragment fragment = new BindUserListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_content, fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Created lazily by showLoading and reused for later loads; dismissed and released in
     * onDestroy.
     */
    Dialog loadingDialog;


    private void loadHomeId() {
        showLoading();
        // Requests page index 1 with a page size of 20 for the stored card number, with devicetype
        // sent as the fixed value 2.
        String url = AppConfig.baseUrl + "account/user/get_list";
        RequestParams params = new RequestParams();
        params.put("deviceno", AppConfig.caCardNumber);
        params.put("devicetype", "2");
        params.put("pageidx", "1");
        params.put("pagenum", "20");
        JSONApiHelper.callJSONAPI(MobileApplication.context, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String response) {
                // Every failure branch (empty body, unparsable JSON or non-zero ret) falls back to
                // card-only mode, which also hides the loading dialog.
                if (TextUtils.isEmpty(response)) {
                    Logger.error("searchHomeIdByCa resp is null, get home id error");
                    switchToCaCardOnlyMode();
                } else {
                    UserListObject userListObject = JsonUtils.fromJson(response, UserListObject.class);
                    if (userListObject != null && userListObject.ret == 0) {
                        Logger.info("bind caCard Home_id:" + userListObject.getHome_id());
                        // The admin entry is kept only when caBindFlag is 1 and the home ids
                        // match, for example both 1024; any mismatch still switches to card-only
                        // mode.
                        if (AppConfig.caBindFlag == 1) {
                            if (AppConfig.boundHomeId == userListObject.getHome_id()) {
                                Logger.info("the same homed id");
                                caCardOnly = false;
                                showCaCardMode();
                                hideLoading();
                                return;
                            }
                        }
                        switchToCaCardOnlyMode();
                    } else {
                        Logger.error("searchHomeIdByCa ret!=0");
                        switchToCaCardOnlyMode();
                    }
                }
            }
        });
    }

    /**
     * A single dialog per activity is reused, so repeated loads show the same window instead of
     * stacking new ones.
     */
    private void showLoading() {
        if (loadingDialog==null){
            loadingDialog = ChoiceDialog.createLoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading(){
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    /**
     * caCardOnly is set before showCaCardMode so the title and the admin entry reflect it.
     */
    private void switchToCaCardOnlyMode() {
        hideLoading();
        caCardOnly = true;
        showCaCardMode();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        loadHomeId();
        showCaCardMode();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_device_manger;
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // A missing extra defaults to true (card-only), though both start overloads always set it.
        caCardOnly = getIntent().getBooleanExtra("onlyShowCaCardInfo", true);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        mOptionQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAuthQrCodeFragment();
            }
        });

        mOptionBindUserList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBindUserListFragment();
            }
        });

        mOptionCaCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckCACardActivity.start(mContext);
            }
        });

        // Switches this screen to admin mode in place instead of starting a new activity.
        mOptionAdminEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdminMode();
            }
        });
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With a fragment open, back removes it and shows the options again; the title is chosen
        // by currentMode.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            mSelectOptionView.setVisibility(View.VISIBLE);
            setTitleText(0 == currentMode ? "绑定设备管理" : "超级管理员");
            fragmentManager.popBackStack();
            return;
        }
        // In admin mode with no fragment open, back returns to smart-card mode instead of closing
        // the activity.
        if (currentMode == 1) {
            showCaCardMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity if it is destroyed while a
        // load is still showing.
        if (loadingDialog!=null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
