/*
 * Login screen that accepts an account and password, QQ, WeChat or Weibo sign-in, and a QR scan
 * entry, then runs a chain of asynchronous server calls before opening the main page. Password
 * login runs login, then handleLoginResult, then checkGlobalRight. Third-party login goes through
 * thirdPartyLogin. Both then run loadUserInfo, loadProgramTypes and enterMainPage, each started
 * from the previous step's callback. Saved accounts in dbHelper fill the inputs and the history
 * popup, and each successful password login replaces that user's record. Static fields expose the
 * running instance and hold WeChat and QQ authorization flags.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.HttpPoster;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.http.ResponseCallback;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppSettings;
import com.melsadex.join.homed.SessionManager;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.data.ActivityRouter;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.DeviceHelper;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.database.AccountRecord;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.dispatch.CommonUtils;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.ThemeHelper;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.homed.thirdparty.QqApiRegistrar;
import com.melsadex.join.homed.share.ShareManager;
import com.melsadex.join.homed.thirdparty.WechatApiRegistrar;
import com.melsadex.join.homed.util.CryptoUtils;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.widget.DialogResultListener;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base-class hooks readIntentExtras, initViews and initListeners fill and wire the fields
 * below. initListeners dereferences views that initViews looks up, so initViews must run first.
 */
public class LoginActivity extends BaseToolBarActivity {
    public static String TAG = "LoginActivity";
    /**
     * Set in onCreate and cleared in enterMainPage. onDestroy clears it only while it still points
     * at this object, so a newer instance is not wiped by an older one being destroyed.
     */
    public static LoginActivity instance = null;
    /**
     * Checked in onResume. When true it is reset to false and the WeChat profile fetch starts, so
     * each time it is set only one fetch follows.
     */
    public static boolean weixinLoginSucceeded = false;
    /**
     * Set to true by QqLoginListener once the QQ token JSON has been parsed and stored.
     */
    public static boolean qqLoginSucceeded = false;
    private ImageView showPasswordIcon;
    private ImageView clearAccountIcon;
    private ImageView accountHistoryIcon;
    /**
     * The tag holds the remember-password state: "2" is checked and "1" is unchecked, as toggled
     * in clickListener. checkGlobalRight reads it to decide whether the password and its length go
     * into the saved account record.
     */
    private ImageView rememberPasswordIcon;
    private TextView findPasswordText;
    private TextView loginInfoText;
    private EditText accountInput;
    private EditText passwordInput;
    private LinearLayout qqLoginArea;
    private LinearLayout sinaLoginArea;
    private LinearLayout weixinLoginArea;
    private LinearLayout codeLoginArea;
    private Button loginButton;
    private View loginView;
    /**
     * Account and password from the start Intent; they override the values prefilled from the
     * newest saved record. getStringExtra returns null for a missing extra, and every later check
     * uses TextUtils.isEmpty, which accepts null.
     */
    private String presetAccount = "";
    private String presetPassword = "";
    private Tencent tencent;
    /**
     * Day number from 1 (Monday) to 7 (Sunday), recomputed on each onResume and compared with the
     * work-time days in checkGlobalRight.
     */
    private int dayOfWeek;
    private AuthInfo authInfo;
    private Oauth2AccessToken weiboAccessToken;
    private SsoHandler ssoHandler;
    /**
     * Start-Intent flags. Either one starts a guest login in initViews and makes onBackPressed
     * consider relaunching the main page.
     */
    private boolean forceLogout;
    private boolean autoLoginFailed;
    /**
     * Outcome of that guest login, written from its callbacks and read by onBackPressed.
     */
    private boolean guestLoginSucceeded;
    /**
     * Kept in a field because onActivityResult must hand this same listener to the Tencent result
     * handlers.
     */
    private QqLoginListener qqLoginListener;

    /**
     * When true, onCreate opens RegisterActivity with type 2 and the preset credentials.
     */
    public boolean autoValidate = false;
    /**
     * Passed to reportLocation when the smart-login call returns no response object.
     */
    public String userId;
    /**
     * Gate for reportLocation: it reports only while this is true and then sets it back to false,
     * so one report follows each time it is raised.
     */
    public boolean reportLocationPending = false;
    /**
     * One watcher is shared by both inputs, so afterTextChanged checks which field has focus to
     * decide which one changed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(accountInput.hasFocus()){
                if (!TextUtils.isEmpty(accountInput.getText().toString())) {
                    clearAccountIcon.setVisibility(View.VISIBLE);
                    loginInfoText.setText(" ");
                } else {
                    clearAccountIcon.setVisibility(View.GONE);
                    // When the account is emptied, the password is emptied too. The watcher is
                    // detached from the password field before it is cleared. The password's focus
                    // listener is replaced by passwordFocusListener, which re-attaches the watcher
                    // the next time the field gains focus. From then on, password focus changes no
                    // longer show or hide its clear icon.
                    passwordInput.removeTextChangedListener(textWatcher);
                    passwordInput.setOnFocusChangeListener(passwordFocusListener);
                    passwordInput.setText("");
                    clearPasswordIcon.setVisibility(View.GONE);
                }
            }else if(passwordInput.hasFocus()){
                if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                    loginInfoText.setText(" ");
                } else {
                    clearPasswordIcon.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Installed by textWatcher after the account is emptied. Each time the password field gains
     * focus, it adds the watcher again.
     */
    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                passwordInput.addTextChangedListener(textWatcher);
            }
        }
    };

    /**
     * Clear button inside the password field. It is looked up in initViews and shown only while
     * that field has focus and text.
     */
    ImageView clearPasswordIcon;
    /**
     * Set true in onResume and false in onPause.
     */
    boolean inForeground = false;
    /**
     * One listener for every tappable view on the form, dispatched on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.loginView:
                    CryptoUtils.hideSoftInput(LoginActivity.this);
                    break;
                case R.id.account_history:
                    // The arrow turns up here; the popup's overridden dismiss turns it back to the
                    // expand icon.
                    accountHistoryIcon.setImageResource(R.drawable.ic_login_up);
                    showAccountHistory(view);
                    break;
                case R.id.find_password:
                    Intent intent = new Intent(LoginActivity.this, ChangeInfoActivity.class);
                    // ChangeInfoActivity is opened with type 21 here; openBindPhone opens the same
                    // activity with type 22.
                    intent.putExtra("type", 21);
                    startActivity(intent);
                    break;
                case R.id.icon_show:
                    // Tag "1" means the password is shown. With no tag, or tag "0", the else
                    // branch runs, so the first tap after initViews reveals the password.
                    if (showPasswordIcon.getTag() != null && "1".equals(showPasswordIcon.getTag())) {
                        showPasswordIcon.setTag("0");
                        showPasswordIcon.setImageResource(R.drawable.ic_login_pwd_invisible);
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        showPasswordIcon.setTag("1");
                        showPasswordIcon.setImageResource(R.drawable.ic_login_pwd_visible);
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    // Moves the cursor back to the end of the text after the input type has
                    // changed.
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                    break;
                case R.id.clear_pass:
                    passwordInput.setText("");
                    clearPasswordIcon.setVisibility(View.GONE);
                    break;
                case R.id.login:
                    // The empty-account check comes before the empty-password check, so only one
                    // message shows and focus moves to the first empty field. Only when both
                    // fields have text does the request start.
                    String accountStr = accountInput.getText().toString();
                    String passwordStr = passwordInput.getText().toString();
                    if (TextUtils.isEmpty(accountStr)) {
                        loginInfoText.setText("用户名不能为空");
                        accountInput.requestFocus();
                    } else if (TextUtils.isEmpty(passwordStr)) {
                        loginInfoText.setText("密码不能为空");
                        passwordInput.requestFocus();
                    } else {
                        login(accountStr, passwordStr);
                    }
                    break;
                case R.id.clear_account:
                    accountInput.setText("");
                    passwordInput.setText("");
                    clearAccountIcon.setVisibility(View.GONE);
                    clearPasswordIcon.setVisibility(View.GONE);
                    break;
                case R.id.login_weixin_area:
                    loginWeixin();
                    break;
                case R.id.login_qq_area:
                    loginQq();
                    break;
                case R.id.login_sina_area:
                    loginWeibo();
                    break;
                case R.id.remember_pwd_icon:
                case R.id.remember_pwd_text:
                    // Toggles the tag between "1" and "2" and swaps the checkbox image. The theme
                    // tint is reapplied in both states, so the icon keeps the theme color either
                    // way.
                    if (rememberPasswordIcon.getTag().equals("1")) {
                        rememberPasswordIcon.setImageResource(R.drawable.btn_checkbox_01_chected);
                        rememberPasswordIcon.setColorFilter(ContextCompat.getColor(mContext, AppConfig.themeColor));
                        rememberPasswordIcon.setTag("2");
                    } else {
                        rememberPasswordIcon.setImageResource(R.drawable.btn_checkbox_01_unchect);
                        rememberPasswordIcon.setColorFilter(ContextCompat.getColor(mContext, AppConfig.themeColor));
                        rememberPasswordIcon.setTag("1");
                    }
                    break;
                case R.id.login_code_area:
                    intent = new Intent(LoginActivity.this, QRZbarActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Current history popup. The row listeners dismiss it before they act.
     */
    PopupWindow historyPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Extras are read once here. Defaults apply when they are absent: false for the flags,
        // null for the two strings.
        autoValidate = getIntent().getBooleanExtra("auto_validate", false);
        presetAccount = getIntent().getStringExtra("username");
        presetPassword = getIntent().getStringExtra("pwd");
        forceLogout = getIntent().getBooleanExtra("force_logout", false);
        autoLoginFailed = getIntent().getBooleanExtra("autoLoginFailed", false);
        Logger.debug(new Object[]{TAG, "force_logout:" + forceLogout});
        Logger.debug(new Object[]{TAG, "autoLoginFailed:" + autoLoginFailed});
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The toolbar's right text opens registration with type 1 and request code 1. The result
        // reaches onActivityResult, which acts on resultCode alone.
        mTitleRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
            }

        });
        // The clear icon appears only while the account field has focus and is not empty, so it
        // disappears whenever focus leaves the field.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus&&!TextUtils.isEmpty(accountInput.getText().toString())){
                    clearAccountIcon.setVisibility(View.VISIBLE);
                }else {
                    clearAccountIcon.setVisibility(View.GONE);
                }
            }
        });
        // Same rule for the password field. textWatcher may later replace this listener with
        // passwordFocusListener.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus&&!TextUtils.isEmpty(passwordInput.getText().toString())){
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                }else {
                    clearPasswordIcon.setVisibility(View.GONE);
                }
            }
        });
        clearPasswordIcon.setOnClickListener(clickListener);
        showPasswordIcon.setOnClickListener(clickListener);
        clearAccountIcon.setOnClickListener(clickListener);
        loginView.setOnClickListener(clickListener);
        accountHistoryIcon.setOnClickListener(clickListener);
        rememberPasswordIcon.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        sinaLoginArea.setOnClickListener(clickListener);
        qqLoginArea.setOnClickListener(clickListener);
        codeLoginArea.setOnClickListener(clickListener);
        weixinLoginArea.setOnClickListener(clickListener);
        // Both fields share one watcher; afterTextChanged tells them apart by which one has focus.
        accountInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        findPasswordText.setOnClickListener(clickListener);
        findViewById(R.id.remember_pwd_text).setOnClickListener(clickListener);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // After a forced logout or a failed auto-login, a guest session is started in the
        // background. Its outcome decides in onBackPressed whether backing out reopens the main
        // page.
        if (forceLogout || autoLoginFailed) {
            SessionManager.getInstance(this).loginAsGuest(new AppSettings.SessionListener() {
                @Override
                public void onSuccess() {
                    Logger.info(TAG, "complete 游客登录成功");
                    // Clears the application's pending loginTask once the guest session has
                    // succeeded.
                    MobileApplication.app.loginTask = null;
                    guestLoginSucceeded = true;
                }

                @Override
                public void onFailure() {
                    Logger.info(TAG, "onFailure 游客登录失败");
                    guestLoginSucceeded = false;
                }
            });
        }
        // While an auto-login state is set, the current user's stored record is saved back with
        // autoLogin 0.
        if(AppConfig.autoLoginState != 0){
            AccountRecord accountRecord = dbHelper.getInstance(this).findAccount(""+AppConfig.currentUserId);
            if(null != accountRecord){
                accountRecord.setAutoLogin(0);
                dbHelper.getInstance(this).saveAccount(accountRecord);
            }
        }
        setTitleText("登录");
        setRightText("注册");
        clearPasswordIcon = (ImageView) findViewById(R.id.clear_pass);
        clearPasswordIcon.setVisibility(View.GONE);
        showPasswordIcon = (ImageView) findViewById(R.id.icon_show);
        clearAccountIcon = (ImageView) findViewById(R.id.clear_account);
        loginView = findViewById(R.id.loginView);
        accountHistoryIcon = (ImageView) findViewById(R.id.account_history);
        rememberPasswordIcon = (ImageView) findViewById(R.id.remember_pwd_icon);
        rememberPasswordIcon.setColorFilter(ContextCompat.getColor(this, AppConfig.themeColor));
        accountInput = (EditText) findViewById(R.id.input_account);
        passwordInput = (EditText) findViewById(R.id.input_password);
        findPasswordText = (TextView) findViewById(R.id.find_password);
        // The last element is treated as the newest record here and in onNewIntent.
        // showAccountHistory reverses the list so the newest comes first.
        List<AccountRecord> accountRecords = dbHelper.getInstance(this).getAccounts(); //查询数据
        if (accountRecords != null && accountRecords.size() > 0) {
            accountHistoryIcon.setVisibility(View.VISIBLE);
        } else {
            accountHistoryIcon.setVisibility(View.GONE);
        }
        if (accountRecords != null && accountRecords.size() > 0) {
            AccountRecord mostRecord = accountRecords.get(accountRecords.size() - 1);
            // History prefill happens only when the Intent brought no account. After a forced
            // logout, that newest record is deleted instead of having its password filled.
            // Otherwise any stored password is entered; it is empty when remember was off at save
            // time.
            if (null != mostRecord && TextUtils.isEmpty(presetAccount)) {
                presetAccount = mostRecord.getAccount();
                if (forceLogout) {
                    if (!TextUtils.isEmpty(mostRecord.getUserId())) {
                        dbHelper.getInstance(this).deleteAccount(mostRecord.getUserId());
                    }
                } else {
                    if (!TextUtils.isEmpty(mostRecord.getPassword())) {
                        passwordInput.setText(mostRecord.getPassword());
                    }
                }
            }
        }
        // Intent values are applied last, so they win over the history prefill.
        if (!TextUtils.isEmpty(presetAccount)) {
            accountInput.setText(presetAccount);
        }
        if (!TextUtils.isEmpty(presetPassword)) {
            passwordInput.setText(presetPassword);
        }
        // The tag was set to "0" on the line above, so the password always starts masked.
        showPasswordIcon.setTag("0");
        if (TextUtils.equals(showPasswordIcon.getTag().toString(), "1")) {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        codeLoginArea = (LinearLayout) findViewById(R.id.login_code_area);
        qqLoginArea = (LinearLayout) findViewById(R.id.login_qq_area);
        weixinLoginArea = (LinearLayout) findViewById(R.id.login_weixin_area);
        sinaLoginArea = (LinearLayout) findViewById(R.id.login_sina_area);
        loginButton = (Button) findViewById(R.id.login);
        loginInfoText = (TextView) findViewById(R.id.login_info);
        // The WeChat entry is hidden when the com.tencent.mm package is not installed.
        if (!ActivityRouter.isAppInstalled(this, "com.tencent.mm")) {
            weixinLoginArea.setVisibility(View.GONE);
        }
        // Created once per screen; loginQq and onActivityResult rely on this instance.
        tencent = Tencent.createInstance(AppConfig.tencentAppId, this.getApplicationContext());
    }

    /**
     * Shows up to three saved accounts, newest first, in a popup under the arrow. With five
     * records a to e (e newest), reversing gives e, d, c, b, a and subList(0,3) keeps e, d, c.
     * Returns without showing anything when the database holds none.
     */
    void showAccountHistory(View view) {
        if (dbHelper.getInstance(this).getAccounts() != null) {
            if (dbHelper.getInstance(this).getAccounts().size() == 0) return;
            View contentView = LayoutInflater.from(this).inflate(R.layout.page_vod, null, false);
            // dismiss is overridden so that every way of closing the popup, including outside taps
            // and the row actions, restores the expand arrow.
            historyPopup = new PopupWindow(contentView, AppConfig.popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT) {
                @Override
                public void dismiss() {
                    accountHistoryIcon.setImageResource(R.drawable.ic_login_expand);
                    super.dismiss();
                }
            };
            // Being focusable and outside-touchable, with a background drawable, lets a tap
            // outside or the back key close the popup. Older platform versions need a background
            // for outside touches to dismiss a PopupWindow.
            historyPopup.setFocusable(true);
            historyPopup.setOutsideTouchable(true);
            historyPopup.setBackgroundDrawable(new BitmapDrawable());
            ListView listView = (ListView) contentView.findViewById(R.id.list);
            List<AccountRecord> accountRecords = dbHelper.getInstance(this).getAccounts();
            // Reverses, in place, the list returned by getAccounts, before slicing it.
            Collections.reverse(accountRecords);
            List<AccountRecord> list;
            if (accountRecords.size() >= 3) {
                list = accountRecords.subList(0, 3);
            } else {
                list = accountRecords;
            }
            listView.setAdapter(new AccountHistoryAdapter(list));
            historyPopup.showAsDropDown(view, 0, 0);
        }
    }

    /**
     * Rows for the sliced history list. Each row shows the saved icon and account. Tapping a row
     * fills the inputs; its delete icon removes the record after a confirm dialog.
     */
    class AccountHistoryAdapter extends BaseAdapter {
        private List<AccountRecord> items;

        public AccountHistoryAdapter(List<AccountRecord> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows are not tied to database ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AccountRecord record = items.get(position);
            // A new row view is inflated on every call; convertView is not reused.
            convertView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.list_item_accounthistory, parent, false);
            RoundImageView icon = (RoundImageView) convertView.findViewById(R.id.account_icon);
            TextView usernameView = (TextView) convertView.findViewById(R.id.account_username);
            ImageView deleteIcon = (ImageView) convertView.findViewById(R.id.icon_delete);
            if(!TextUtils.isEmpty(record.getIconUrl())){
                ImageLoader.load(LoginActivity.this, record.getIconUrl(), icon);
            }
            usernameView.setText(record.getAccount());
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the popup first so that only the dialog is shown over the form.
                    if (null != historyPopup && historyPopup.isShowing()) {
                        historyPopup.dismiss();
                    }
                    final MessageDialog dialog = MessageDialog.newInstance(100);
                    dialog.show(getSupportFragmentManager(), "clearonehistory");
                    // show only schedules the fragment transaction. Running it now attaches the
                    // dialog before setContent and the other setters are called on it.
                    getSupportFragmentManager().executePendingTransactions();
                    dialog.setContent("你确定删除homed账号" + record.getAccount() + "？", "取消"
                            , "", "删除");
                    // 0 and 8 are the values of View.VISIBLE and View.GONE, so the third button,
                    // whose label is empty, is hidden.
                    dialog.setButtonVisibility(0, 0, 8, 0);
                    dialog.setOnResultListener(new DialogResultListener() {
                        @Override
                        public void onResult(int result) {
                            // Only result 104 deletes. Afterwards the history arrow is hidden if
                            // no records remain; the popup was already dismissed, so it needs no
                            // refresh.
                            if (result == 104) {
                                dbHelper.getInstance(LoginActivity.this).deleteAccount(record.getUserId());
                                List<AccountRecord> accounts = dbHelper.getInstance(LoginActivity.this).getAccounts();
                                if (null != accounts && accounts.size() > 0) {
                                    accountHistoryIcon.setVisibility(View.VISIBLE);
                                } else {
                                    accountHistoryIcon.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != historyPopup && historyPopup.isShowing()) {
                        historyPopup.dismiss();
                    }
                    // Fills both fields from the record. The password comes out empty when the
                    // record was saved without remember.
                    accountInput.setText(record.getAccount());
                    passwordInput.setText(record.getPassword());
                }
            });
            return convertView;
        }
    }

    /**
     * Routes a Logininfo from either login path. ret 0 goes on to checkGlobalRight with the typed
     * credentials. Three listed codes and a catch-all each reset the button and show a message
     * under the form. A null object shows a server-error dialog and clears that message line.
     */
    public void handleLoginResult(Logininfo data, String user, String pass) {
        if (null != data) {
            if (data.getRet() == 0) {
                checkGlobalRight(data, user, pass);
            } else if (data.getRet() == 9041) {
                resetLoginButton();
                loginInfoText.setText("密码错误");
                passwordInput.requestFocus();
            } else if (data.getRet() == 9021) {
                resetLoginButton();
                loginInfoText.setText("请输入密码");
                passwordInput.requestFocus();
            } else if (data.getRet() == 9221) {
                resetLoginButton();
                loginInfoText.setText("您的账号已在其他终端登录，请先退出!");
            } else {
                resetLoginButton();
                loginInfoText.setText("用户名或密码错误，请重新输入");
            }
        } else {
            resetLoginButton();
            showTipDialog("服务器异常，请稍后重试！");
            loginInfoText.setText("");
        }
    }

    /**
     * Fetches the user's login-time rules and decides whether login may go on. An empty or missing
     * work-time list means no restriction. Otherwise some item for day 0, or for today's
     * dayOfWeek, must have a period containing the current minute of the day. Either allowed path
     * stores preferences and the account record and then calls loadUserInfo. A refusal shows a
     * dialog and resets the button.
     */
    private void checkGlobalRight(final Logininfo logininfo, final String user, final String pass) {
        String url = AppConfig.accountApiUrl + "account/user/get_global_right?accesstoken=" + logininfo.getAccess_token() + "&userid=" + logininfo.getUser_id();
        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight: 14:30 gives 14*60+30 = 870, the unit compared with each period's
        // start and end times.
        final int currTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        // The helper is configured right before the call. The root URL already carries the token
        // and user id, so no parameters are passed to callServiceAsync.
        ServiceHelper helper = ServiceHelper.getHelper();
        helper.setSerializerType(ServiceHelper.SerializerType.JSON);
        helper.setRootUrl(url);

        ServiceHelper.Callback<GlobalRightObject> callback = new ServiceHelper.Callback<GlobalRightObject>() {
            @Override
            public void onResult(boolean success, GlobalRightObject obj) {
                if (!success) {
                    resetLoginButton();
                    showTipDialog("无法连接服务器, 请检查网络！");
                } else {
                    if (obj != null) {
                        if (obj.getWorktimeList() == null || obj.getWorktimeList().size() == 0) {
                            // This path writes login 1 and identity 1. thirdPartyLogin clears the
                            // preferences and writes login 2 instead.
                            PrefsManager.getInstance(LoginActivity.this).putInt("login", 1);
                            PrefsManager.getInstance(LoginActivity.this).putInt("identity", 1);
                            PrefsManager.getInstance(LoginActivity.this).saveLoginInfo(logininfo);
                            AppConfig.userIconUrl = logininfo.getIcon_url().getIcon_140();
                            AccountRecord accountRecord = null;
                            // With remember checked, the record keeps the password and its length,
                            // and the APP_LOGIN autologin flag becomes true. Otherwise the
                            // password is blank, the length is 0 and the flag is false.
                            if (rememberPasswordIcon.getTag().equals("2")) {
                                accountRecord = new AccountRecord(user, logininfo.getUser_id(), pass, "0000-00-00", "" + logininfo.getHome_id(), logininfo.getIcon_url().getIcon_140(), 3, 1, pass.length());
                                SharedPreferences.Editor editor = getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("autologin", true);
                                editor.commit();
                            }else {
                                SharedPreferences.Editor editor = getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("autologin", false);
                                editor.commit();
                                accountRecord = new AccountRecord(user, logininfo.getUser_id(), "", "0000-00-00", "" + logininfo.getHome_id(), logininfo.getIcon_url().getIcon_140(), 3, 1, 0);
                            }
                            // Any record with this user id is deleted before saving, so each user
                            // keeps a single record.
                            if (dbHelper.getInstance(getApplicationContext()).findAccount(logininfo.getUser_id()) != null) {
                                dbHelper.getInstance(getApplicationContext()).deleteAccount(logininfo.getUser_id());
                            }
                            dbHelper.getInstance(LoginActivity.this).saveAccount(accountRecord);
                            loadUserInfo(logininfo.getAccess_token());
                        } else {
                            boolean check = false;
                            for (GlobalRightObject.WorktimeItem item : obj.getWorktimeList()) {
                                // Day 0 applies to every day. Take an item with day 3 and a period
                                // from 480 to 1080, on a Wednesday (dayOfWeek 3) at 14:30 (870).
                                // Since 480 <= 870 <= 1080, flag becomes true. Both bounds are
                                // inclusive.
                                if (item.getDay() == 0 || item.getDay() == dayOfWeek) {
                                    boolean flag = false;
                                    for (GlobalRightObject.WorkperiodItem wpitem : item.getWorkperiodList()) {
                                        if (wpitem.getStart_time() <= currTime && wpitem.getEnd_time() >= currTime) {
                                            flag = true;
                                            break;
                                        }
                                    }
                                    // Unlike the unrestricted path, this one leaves the APP_LOGIN
                                    // autologin flag and AppConfig.userIconUrl unchanged, and
                                    // takes the record's icon from geticon().
                                    if (flag) {
                                        check = true;

                                        PrefsManager.getInstance(LoginActivity.this).putInt("login", 1);
                                        PrefsManager.getInstance(LoginActivity.this).putInt("identity", 1);
                                        PrefsManager.getInstance(LoginActivity.this).saveLoginInfo(logininfo);
                                        AccountRecord record = null;
                                        if (rememberPasswordIcon.getTag().equals("2")) {
                                            record = new AccountRecord(user, logininfo.getUser_id(), pass, "0000-00-00", "" + logininfo.getHome_id(), logininfo.geticon(), 3, 1, pass.length());
                                        } else {
                                            record = new AccountRecord(user, logininfo.getUser_id(), "", "0000-00-00", "" + logininfo.getHome_id(), logininfo.geticon(), 3, 1, 0);
                                        }
                                        if (dbHelper.getInstance(getApplicationContext()).findAccount(logininfo.getUser_id()) != null) {
                                            dbHelper.getInstance(getApplicationContext()).deleteAccount(logininfo.getUser_id());
                                        }
                                        dbHelper.getInstance(LoginActivity.this).saveAccount(record);
                                        loadUserInfo(logininfo.getAccess_token());
                                        // Leaves the work-time loop at the first allowed item, so
                                        // the record is saved and loadUserInfo starts only once.
                                        break;
                                    }
                                }
                            }
                            // Reached when no item matched both today and the current minute,
                            // including a list that held only other days.
                            if (!check) {
                                showTipDialog("该帐号现在没有登录权限");
                                resetLoginButton();
                            }
                        }
                    } else {
                        resetLoginButton();
                        showTipDialog("服务器异常，请稍后重试！");
                    }
                }
            }
        };
        // The request runs asynchronously; the callback above handles the reply.
        helper.callServiceAsync(this, null, GlobalRightObject.class, callback);
    }

    /**
     * Only sends the WeChat auth request. The profile fetch starts later, in onResume, once
     * weixinLoginSucceeded is true.
     */
    private void loginWeixin() {
        Logger.info(TAG, "click weixin login");
        WechatApiRegistrar.getInstance(getApplicationContext()).sendAuthRequest();
    }

    /**
     * Reads the WeChat token, open id and union id from the com_wx_sdk_android preferences and
     * requests the WeChat user profile. It then logs in with lgtype "2". Without a token it shows
     * a failure and stops. A null reply or a JSON error still logs in, just with empty sex,
     * nickname and icon.
     */
    private void fetchWeixinUserInfo() {
        SharedPreferences sp = mContext.getSharedPreferences("com_wx_sdk_android", Context.MODE_APPEND);
        final String token = sp.getString("wx_access_token", "");
        final String openId = sp.getString("wx_open_id", "");
        final String unionId = sp.getString("wx_union_id", "");
        if (TextUtils.isEmpty(token)) {
            showTipDialog("登录失败！");
            return;
        }
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openId;
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        Logger.info(TAG, "sns/userinfo,content:" + content);
                        if (content != null) {
                            try {
                                JSONObject json = new JSONObject(content);
                                if (json != null) {
                                    String nick_name = json.getString("nickname");
                                    final String icon_url = json.getString("headimgurl");
                                    int sex = json.getInt("sex");
                                    // sex arrives as an int and is passed on as its decimal
                                    // string.
                                    thirdPartyLogin("2", unionId, openId, token, "" + sex, nick_name, icon_url);
                                } else {
                                    thirdPartyLogin("2", unionId, openId, token, "", "", "");
                                }
                            } catch (JSONException e) {
                                thirdPartyLogin("2", unionId, openId, token, "", "", "");
                            }
                        } else {
                            thirdPartyLogin("2", unionId, openId, token, "", "", "");
                        }
                    }
                });
    }

    /**
     * Starts Weibo SSO authorization with the listed scopes. ssoHandler is kept in a field because
     * onActivityResult passes the returned data to authorizeCallBack, which in turn calls
     * WeiboLoginListener.
     */
    private void loginWeibo() {
        authInfo = new AuthInfo(this, AppConfig.weiboAppKey, "https://api.weibo.com/oauth2/default.html"
                , "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this, authInfo);
        ssoHandler.authorize(new WeiboLoginListener());
    }

    /**
     * With no valid QQ session, starts the Tencent login; its result reaches QqLoginListener
     * through onActivityResult, and an exception here shows a failure dialog. With a valid session
     * the tap only logs out, so a second tap is needed to start a new login.
     */
    public void loginQq() {
        if (!tencent.isSessionValid()) {
            try {
                qqLoginListener = new QqLoginListener();
                tencent.login(this, "all", qqLoginListener);
            } catch (Exception e2) {
                Logger.info(TAG, "Excepition,loginQQ:" + e2.toString());
                showTipDialog("登录失败！");
            }
            return;
        }
        Logger.info(TAG, "mTencent.isSessionValid");
        tencent.logout(this);
    }

    /**
     * Handles the Weibo SSO result. A valid token is saved through ShareManager, the user profile
     * is fetched, and thirdPartyLogin runs with lgtype "3", the uid, the token and no union id. An
     * invalid token shows a toast that includes the returned code when there is one.
     */
    class WeiboLoginListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            weiboAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (weiboAccessToken.isSessionValid()) {
                ShareManager.writeAccessToken(LoginActivity.this, weiboAccessToken);
                String url = "https://api.weibo.com/2/users/show.json?access_token="
                        + weiboAccessToken.getToken() + "&uid=" + weiboAccessToken.getUid();
                JSONApiHelper.callJSONAPI(LoginActivity.this, JSONApiHelper.CallbackType.NoCache, url, null,
                        new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String content) {
                                Logger.info(TAG, "users/show.json,content:" + content);
                                if (content != null) {
                                    try {
                                        JSONObject json = new JSONObject(content);
                                        if (json != null) {
                                            String nick_name = json
                                                    .getString("screen_name");
                                            final String icon_url = json
                                                    .getString("profile_image_url");
                                            String gender = json
                                                    .getString("gender");
                                            // Gender "f" becomes "2"; every other value becomes
                                            // "1".
                                            if (gender.equals("f")) {
                                                gender = "2";
                                            } else {
                                                gender = "1";
                                            }
                                            thirdPartyLogin("3", null, weiboAccessToken.getUid(), weiboAccessToken.getToken(),
                                                    gender, nick_name, icon_url);
                                        } else {
                                            thirdPartyLogin("3", null, weiboAccessToken.getUid(), weiboAccessToken.getToken(),
                                                    "", "", "");
                                        }
                                    } catch (JSONException e) {
                                        thirdPartyLogin("3", null, weiboAccessToken.getUid(), weiboAccessToken.getToken(),
                                                "", "", "");
                                    }
                                } else {
                                    thirdPartyLogin("3", null, weiboAccessToken.getUid(), weiboAccessToken.getToken(), "", "", "");
                                }
                            }
                        });
            } else {
                String code = values.getString("code");
                String message = "weibo login failed";
                if (!TextUtils.isEmpty(code)) {
                    message = message + ",Obtained the code: " + code;
                }
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "weibo login cancel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this, "weibo login exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Third step of the icon sync, after uploadIcon and cropIcon. Registers the cropped image URL
     * with the account service using the global access token, then binds the returned icon id to
     * the user. A non-zero ret shows a failure dialog; parse errors are only printed.
     */
    void addIconUrl(URL url) {
        String urlStr = AppConfig.accountApiUrl + "account/icon/add?accesstoken=" + AppConfig.accessToken + "&url=" + url;
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, urlStr, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Logger.info(TAG, "uploadImage: " + content);
                            try {
                                JSONObject root = new JSONObject(content);

                                int ret = root.getInt("ret");
                                if (ret == 0) {
                                    long iconid = root.getLong("iconid");
                                    bindIconId("iconid", iconid);
                                } else {
                                    showTipDialog("上传头像失败！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Sets the given user-info field to the id through modifyUserInfo. On ret 0 it refreshes the
     * stored icon URL with loadUserIcon; a null reply or a non-zero ret shows a failure dialog.
     */
    public void bindIconId(String field, long iconId) {
        ApiClient.getInstance().modifyUserInfo(field, "" + iconId, null, BaseResponse.class,
                new ServiceHelper.Callback<BaseResponse>() {
                    @Override
                    public void onResult(boolean callResult, BaseResponse obj) {
                        if (obj == null) {
                            showTipDialog("修改失败！");
                        } else {
                            if (obj.ret == 0) {
                                loadUserIcon();
                            } else {
                                showTipDialog("修改失败！");
                            }
                        }
                    }
                });
    }

    /**
     * Blocking network work, run on the thread that thirdPartyLogin starts. Downloads the
     * third-party avatar from picUrl and streams it as a multipart file named file1 to the current
     * user's icon path. Then reads the url from the JSON reply and posts cropIcon to the UI
     * thread. Any exception is printed and ends the sync. The finally block closes the streams and
     * disconnects both connections either way.
     */
    private void uploadIcon(String picUrl, int width, int height) {
        String urlStr = AppConfig.serverUrl + "httpdocsup/ius/icon/" + AppConfig.currentUserId + "_140x140.jpg";
        String newName = "newimage.jpg";
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "AaB03x";
        HttpURLConnection con = null;
        HttpURLConnection urlConnection = null;
        DataOutputStream ds = null;
        DataInputStream is = null;
        InputStream inStream = null;
        try {
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();

            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");

            con.setRequestProperty("Charset", "UTF-8");

            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            ds = new DataOutputStream(con.getOutputStream());

            // Body layout: a "--AaB03x" line, the part headers, a blank line, the raw image bytes,
            // then "--AaB03x--" to close. Each line ends with CRLF.
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"file1\";filename=\""
                    + newName + "\"" + end);
            ds.writeBytes("Content-Type:image/jpg");
            ds.writeBytes(end + end);
            URL sourceUrl = new URL(picUrl);
            urlConnection = (HttpURLConnection) sourceUrl.openConnection();
            is = new DataInputStream(urlConnection.getInputStream());
            // Copies the source image in chunks of up to 1024 bytes until read returns -1 at the
            // end of the stream.
            int bytesRead = 0;
            byte[] bufferOut = new byte[1024];
            while ((bytesRead = is.read(bufferOut)) != -1) {
                ds.write(bufferOut, 0, bytesRead);
            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            is.close();
            ds.flush();
            // Opening the input stream sends the request and waits for the reply. Each byte read
            // is appended as one char before the text is parsed as JSON.
            inStream = con.getInputStream();
            StringBuffer sb = new StringBuffer();
            int ss;
            while ((ss = inStream.read()) != -1) {
                sb.append((char) ss);
            }
            System.out.println("上传成功" + sb.toString().trim());

            // 登录成功时设置用户icon
            final String iconUrl = new JSONObject(sb.toString().trim()).getString("url");
            Message msg = new Message();
            msg.what = 0;
            Bundle b = new Bundle();
            b.putString("url", iconUrl);
            b.putInt("width", width);
            b.putInt("height", height);
            msg.setData(b);

            // The crop is posted to the UI thread with a fixed 300 by 300 area from the top-left
            // corner.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cropIcon(iconUrl, 300, 300);
                }
            });
            ds.close();
        } catch (Exception e) {
            System.out.println("上传失败" + e);
        } finally {
            // Each resource is closed separately, so one failing close does not stop the others or
            // the disconnects.
            closeQuietly(inStream);
            closeQuietly(is);
            closeQuietly(ds);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Closes a possibly null stream and ignores any IOException from close.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    Boolean iconSynced;

    /**
     * Shared last step for QQ ("1"), WeChat ("2") and Weibo ("3"): sends the open id, token and
     * profile to the server. On ret 0 it saves the login, starts the avatar upload on a new thread
     * and continues with loadUserInfo, so the icon sync runs alongside the rest of the login
     * chain. A null or non-zero result shows a failure dialog and resets the button.
     */
    public void thirdPartyLogin(String lgtype, String unionid, String oid, String otoken, String sex, String nickname, final String iconUrl) {
        showLoggingIn();
        ApiClient.getInstance().thirdPartyLogin(mContext, unionid, oid, otoken, lgtype, sex, nickname,
                Logininfo.class, new ServiceHelper.Callback<Logininfo>() {
                    @Override
                    public void onResult(boolean callResult, Logininfo obj) {
                        if (obj == null) {
                            showTipDialog("登录失败！");
                            resetLoginButton();
                        } else {
                            if (obj.ret == 0) {
                                // The preferences are cleared before saving, so nothing from an
                                // earlier login is left alongside the new login info.
                                PrefsManager.getInstance(LoginActivity.this).clear();
                                PrefsManager.getInstance(LoginActivity.this).putInt("login", 2);
                                PrefsManager.getInstance(LoginActivity.this).saveLoginInfo(obj);
                                iconSynced = false;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadIcon(iconUrl, 140, 140);
                                    }
                                }).start();
                                loadUserInfo(obj.getAccess_token());
                            } else {
                                showTipDialog("登录失败！");
                                resetLoginButton();
                            }
                        }
                    }
                });
    }

    /**
     * Loads the user profile with the new token, applies its theme, saves the profile and keeps
     * the telephone for reportLocation. Whatever the outcome it moves on to loadProgramTypes, so a
     * failed profile fetch only shows a dialog and does not stop the login.
     */
    void loadUserInfo(final String access_token) {
        String url = AppConfig.accountApiUrl + "account/user/get_info?accesstoken=" + access_token;
        ServiceHelper helper = ServiceHelper.getHelper();
        helper.setSerializerType(ServiceHelper.SerializerType.JSON);
        helper.setRootUrl(url);

        ServiceHelper.Callback<UserInfoObject> call = new ServiceHelper.Callback<UserInfoObject>() {
            @Override
            public void onResult(boolean success, UserInfoObject obj) {
                if (!success) {
                    showTipDialog("获取手机主题颜色失败!");
                }
                if (obj != null && obj.getRet() == 0) {
                    // Shifts color_id down by one: 3 gives index 2, and 0 or less gives 0. The
                    // same value goes into both themeIndex and themeColorId.
                    AppConfig.themeIndex = AppConfig.themeColorId = obj.getColor_id() > 0 ? (obj.getColor_id() - 1) : 0;
                    ThemeHelper.applyTheme(AppConfig.themeColorId);

                    Logger.debug(new Object[]{TAG, "saveUserData"});
                    AppConfig.caCardNumber = obj.getCacard();
                    PrefsManager.getInstance(LoginActivity.this).saveUserInfo(obj);

                    // Only the first home's name is kept.
                    if (obj.getHome_list() != null && obj.getHome_list().size() > 0) {
                        AppConfig.homeName = obj.getHome_list().get(0).getHome_name();
                    }
                    LoginActivity.this.telephone = obj.getTelephone();
                    AppConfig.caCardNumber = obj.getCacard();
                } else {
                    showTipDialog("获取手机主题颜色失败!");
                }
                loadProgramTypes(access_token);
            }
        };

        helper.callServiceAsync(this, null, UserInfoObject.class, call);
    }

    /**
     * Fetches the program type list and stores its first entry in MobileApplication. The stored
     * entry is cleared first, so a failed or empty reply leaves null rather than data from an
     * earlier session. enterMainPage follows in every case.
     */
    private void loadProgramTypes(String accessToken) {
        MobileApplication.setTypeChildren(null);
        String url = AppConfig.serverUrl + "homed/programtype/get_list";
        RequestParams pairs = new RequestParams();
        pairs.put("label", "0");
        pairs.put("accesstoken", accessToken);
        pairs.put("vcontrol", "0");

        ServiceHelper helper = ServiceHelper.getHelper();
        helper.setSerializerType(ServiceHelper.SerializerType.JSON);
        helper.setRootUrl(url);

        ServiceHelper.Callback<TypeListObject> callback = new ServiceHelper.Callback<TypeListObject>() {
            @Override
            public void onResult(boolean success, TypeListObject obj) {
                if (!success) {
                    showTipDialog("获取栏目分组失败");
                }
                if (obj != null) {
                    if (obj.getType_list() != null && obj.getType_list().size() > 0) {
                        MobileApplication.setTypeChildren(obj.getType_list().get(0));
                    }
                }
                enterMainPage();
            }
        };
        helper.callServiceAsync(this, pairs, TypeListObject.class, callback);
    }

    /**
     * Receives the Tencent login result. Stores the open id, token and expiry on the Tencent
     * instance and through QqApiRegistrar, then requests the QQ profile and logs in with lgtype
     * "1". Cancel is ignored and errors are only logged.
     */
    private class QqLoginListener implements IUiListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            Logger.info(TAG, "BaseUiListener onComplete");
            String openid = "";
            String token = "";
            long expires_in = 0;
            // If a key is missing, the JSONException leaves the values not yet read empty or 0.
            // The profile request below still runs with them.
            try {
                openid = ((JSONObject) response).getString("openid");
                expires_in = ((JSONObject) response).getLong("expires_in");
                token = ((JSONObject) response).getString("access_token");
                LoginActivity.this.tencent.setOpenId(openid);
                LoginActivity.this.tencent.setAccessToken(token, expires_in + "");
                QqApiRegistrar.saveToken(getApplicationContext(), token, expires_in, "", openid, "");
                // 登录成功
                qqLoginSucceeded = true;
            } catch (JSONException e) {
                Logger.info(TAG, "JSONException,BaseUiListener:" + e.toString());
            }
            // Final copies let the anonymous profile listener below use the parsed values.
            final String finalOpenId = openid;
            final String finalToken = token;
            QQToken qqToken = tencent.getQQToken();
            new UserInfo(getApplicationContext(), qqToken).getUserInfo(new IUiListener() {
                @Override
                public void onComplete(final Object response) {
                    Logger.info(TAG, "getUserInfo:" + response);
                    try {
                        String nickname = ((JSONObject) response).getString("nickname");
                        String figureurl_2 = ((JSONObject) response).getString("figureurl_qq_2");
                        String gender = ((JSONObject) response).getString("gender");
                        // Gender "女" becomes "2" and any other value "1", the same codes the Weibo
                        // path produces.
                        if (gender.equals("女")) {
                            gender = "2";
                        } else {
                            gender = "1";
                        }
                        thirdPartyLogin("1", null, finalOpenId, finalToken,
                                gender, nickname, figureurl_2);
                    } catch (JSONException e) {
                        Logger.info(TAG, "JSONException,getUserInfo:" + e.toString());
                    }
                }

                @Override
                public void onCancel() {
                    Logger.warn(TAG, "onCancel");
                }

                @Override
                public void onError(UiError e) {
                    Logger.warn(TAG, "onError:" + e);
                }

            });
        }

        @Override
        public void onError(UiError e) {
            Logger.info(TAG, "login error:" + e.b);
        }
    }

    /**
     * Last step of the icon sync: refetches the user info and stores its 140-size icon URL under
     * "icon_url", committing at once.
     */
    public void loadUserIcon() {
        ApiClient.getInstance().getUserInfo(null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Logger.debug(new Object[]{TAG, "getUserInfo: " + content});
                            Gson gson = new Gson();
                            UserInfoObject obj = gson.fromJson(content,
                                    UserInfoObject.class);
                            PrefsManager.getInstance(LoginActivity.this).putString("icon_url", obj.getIcon_url().getIcon_140());
                            PrefsManager.getInstance(LoginActivity.this).commit();
                        }
                    }
                });
    }

    /**
     * One entry point for several flows. QQ results with request code 11101 go to the Tencent
     * handlers, and every result is offered to the Weibo SSO handler when one exists. resultCode 2
     * or 3 from a started screen then fills the fields or triggers login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
            Tencent.handleResultData(data, qqLoginListener);
        }
        try {
            if (ssoHandler != null) {
                // An exception from the Weibo callback shows a failure dialog but does not stop
                // the resultCode handling below.
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e1) {
            showTipDialog("登录失败！");
            Logger.info(TAG, "onActivityResult,exception:" + e1.toString());
        }
        switch (resultCode) {
            // Fills the form from the returning activity's account and password extras.
            case 2:
                accountInput.setText(data.getStringExtra("account"));
                passwordInput.setText(data.getStringExtra("password"));
                break;
            case 3:
                // Runs the same path as a tap on login, including the empty-field checks.
                loginButton.performClick();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void cropIcon(String url, int width, int height) {
        String leUrl = AppConfig.serverUrl + "image/cut";
        JSONObject anObject = new JSONObject();
        HttpPoster poster = new HttpPoster();
        StringEntity entity = null;
        try {
            anObject.put("accesstoken", AppConfig.accessToken);
            anObject.put("pictureurl", url);
            anObject.put("x", 0);
            anObject.put("y", 0);
            anObject.put("width", width);
            anObject.put("height", height);
            entity = new StringEntity(anObject.toString(), "UTF-8");
            System.out.println("cut: " + url);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        poster.post(this, leUrl, entity, "text/html",
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String content) {
                        System.out.println("cut success");
                        try {
                            Logger.debug(new Object[]{TAG, content});
                            JSONObject jsonResult = new JSONObject(content);
                            int ret = jsonResult.getInt("ret");
                            if (ret == 0) {
                                String urlStr = jsonResult.getString("url");
                                try {
                                    addIconUrl(new URL(urlStr));
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showTipDialog("头像同步失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(content);
                    }

                });

    }

    /**
     * Disabling the button blocks new taps until resetLoginButton runs, on a failure or in
     * enterMainPage.
     */
    private void showLoggingIn() {
        loginButton.setText("正在登录中...");
        loginButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        loginButton.setBackgroundColor(ContextCompat.getColor(mContext, AppConfig.themeColor));
        loginButton.setEnabled(false);
    }

    /**
     * Restores theme-colored text on white and enables the button again.
     */
    private void resetLoginButton() {
        loginButton.setText("登录");
        loginButton.setTextColor(ContextCompat.getColor(mContext, AppConfig.themeColor));
        loginButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        loginButton.setEnabled(true);
    }

    @Override
    public void onBackPressed() {//按下返回按钮时让软件盘隐藏
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive()) {
            im.hideSoftInputFromWindow(loginButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // After a forced logout or a failed auto-login, backing out opens MainActivity as a fresh
        // task, but only if the guest login finished; otherwise the screen just closes.
        if (forceLogout || autoLoginFailed) {
            if (guestLoginSucceeded) {
                MobileApplication.app.loginTask = null;
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * Entry point for password login. Without a network it only shows a toast. Otherwise it locks
     * the button and stores the encrypted password in preferences. It then uses either the
     * smart-login API or the plain account/login request; both pass the returned Logininfo to
     * handleLoginResult, the smart path only when ret is 0.
     */
    public void login(final String user, final String pass) {
        if(!CommonUtils.isNetworkAvailable()){
            ToastUtil.show(17,this,getResources().getString(R.string.network_disconnection));
            return;
        }
        // Non-empty arguments replace the field contents; empty ones leave the fields as they are.
        if(!TextUtils.isEmpty(user)) {
            accountInput.setText(user);
        }
        if(!TextUtils.isEmpty(pass)) {
            passwordInput.setText(pass);
        }
        showLoggingIn();
        if (AppConfig.useSmartLogin) {
            String encryptedPassword = CryptoUtils.encryptPassword(pass);
            PrefsManager.getInstance(this).putString("password", encryptedPassword);
            PrefsManager.getInstance(this).commit();
            // Account type is 2 by default and 3 when the input is exactly 11 digits starting with
            // 1. A 1 followed by ten digits gives 3, while twelve digits, or a letter anywhere,
            // gives 2.
            int accountType = 2;
            //匹配手机号
            String regExp = "^1[0-9]{10}$";
            boolean ret = Pattern.matches(regExp, user);
            if(ret){
                accountType = 3;
            }

            ApiClient.getInstance().smartLogin(this, "yuj", accountType, user, pass, "", Logininfo.class, new ServiceHelper.Callback<Logininfo>() {
                @Override
                public void onResult(boolean success, Logininfo obj) {
                    // A null result still reports the attempt, using the userId field and the
                    // default device id.
                    if(null == obj){
                        ToastUtil.show(17,LoginActivity.this,"登录失败，请重试");
                        resetLoginButton();
                        reportLocation(LoginActivity.this.userId, AppConfig.defaultDeviceId);
                    }else {
                        // The report runs before ret is checked, so every non-null reply triggers
                        // it. At this point telephone holds whatever an earlier loadUserInfo set,
                        // or "0".
                        reportLocation(obj.getUser_id(), obj.getDevice_id()+"");
                        if(obj.getRet() == 0){
                            // Keeps the button locked while handleLoginResult continues through
                            // checkGlobalRight.
                            showLoggingIn();
                            handleLoginResult(obj,user,pass);
                            // Shows the previous login IP and time when both are present; the time
                            // string is parsed as a long before formatting.
                            if(!TextUtils.isEmpty(obj.last_logged_ip)&&!TextUtils.isEmpty(obj.last_logged_time)) {
                                Toast toast = Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.last_login_info), obj.last_logged_ip, DateFormatter.formatTime(Long.parseLong(obj.last_logged_time))), Toast.LENGTH_LONG);
                                toast.show();
                            }
                            if(obj.is_update_pwd > 0){
                                Toast toast = Toast.makeText(getApplicationContext(), "为保障账号安全，请定期更新密码", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }else {
                            // Each listed code maps to its own toast or follow-up screen. 9220
                            // sends the credentials to RegisterActivity with type 2, the screen
                            // autoValidate also opens. 9102 shows a dialog and opens the
                            // bind-phone screen.
                            if(obj.getRet() == 9220){
                                ToastUtil.show(17,LoginActivity.this,"该账户已更换设备登录，请先通过验证");
                                resetLoginButton();
                                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                                intent.putExtra("type",2);
                                intent.putExtra("username",user);
                                intent.putExtra("pwd",pass);
                                startActivity(intent);
                            }else if(obj.getRet() == 9201){
                                ToastUtil.show(17,LoginActivity.this,"用户名或密码错误，请重新输入");
                                resetLoginButton();
                            }else if(obj.getRet() == 9102){
                                MessageDialog.newInstance(109, "您未绑定手机号，请先绑定才可登录").show(getSupportFragmentManager(), "bindphone");
                                resetLoginButton();
                                openBindPhone(user, pass);
                            }else if(obj.getRet() == 9041){
                                resetLoginButton();
                                ToastUtil.show(17,LoginActivity.this,"用户名或密码错误，请重新输入");
                            }else if(obj.getRet() == 9205){
                                ToastUtil.show(17,LoginActivity.this,"登录失败，请稍后重试");
                                resetLoginButton();
                            }else if(obj.getRet() == 9243){
                                ToastUtil.show(17,LoginActivity.this,"登录密码已被锁定，30分钟后自动解锁");
                                resetLoginButton();
                            }else {
                                ToastUtil.show(17,LoginActivity.this,"登录失败，请重试");
                                resetLoginButton();
                            }
                        }
                    }
                }
            });
        }else {
            // Plain login: the encrypted password goes into the request and is also saved to
            // preferences. A transport failure shows a dialog. Any completed call, even one
            // returning null, goes to handleLoginResult, which has its own null branch.
            String url = AppConfig.accountApiUrl + "account/login";
            RequestParams reqParams = new RequestParams();
            reqParams.put("deviceno", DeviceHelper.getDeviceNo(this));
            reqParams.put("devicetype", "3");
            reqParams.put("accounttype", "2");
            reqParams.put("account", user);
            reqParams.put("accesstoken", "null");
            reqParams.put("isforce", "1");
            reqParams.put("pwd", CryptoUtils.encryptPassword(pass));
            PrefsManager.getInstance(this).putString("password", CryptoUtils.encryptPassword(pass));
            PrefsManager.getInstance(this).commit();

            ServiceHelper sh = ServiceHelper.getHelper();
            sh.setSerializerType(ServiceHelper.SerializerType.JSON);
            sh.setRootUrl(url);

            ServiceHelper.Callback<Logininfo> call = new ServiceHelper.Callback<Logininfo>() {

                @Override
                public void onResult(boolean success, Logininfo obj) {
                    if (!success) {
                        resetLoginButton();
                        showTipDialog("无法连接服务器, 请检查网络！");
                        loginInfoText.setText("");
                    } else {
                        handleLoginResult(obj, user, pass);
                    }
                }
            };
            sh.callServiceAsync(this, reqParams, Logininfo.class, call);
        }

    }
    /**
     * Opens ChangeInfoActivity with type 22 and the credentials in a Bundle under "data", using
     * request code 3. Its result comes back through onActivityResult like the others.
     */
    private void openBindPhone(String username,String password){
        Intent intent = new Intent(this,ChangeInfoActivity.class);
        intent.putExtra("type", 22);
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("password", password);
        intent.putExtra("data", bundle);
        startActivityForResult(intent, 3);
    }
    /**
     * Registers this object as the static instance after super.onCreate. autoValidate comes from
     * readIntentExtras, so that must already have run inside super.onCreate for the verification
     * screen to open here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Logger.debug(new Object[]{TAG, "init loginInstance"});
        if (autoValidate) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("username", presetAccount);
            intent.putExtra("pwd", presetPassword);
            startActivity(intent);
        }
    }

    /**
     * Handles a new start of the existing instance. It clears both fields and refreshes the
     * history arrow. It then fills the account from the Intent, or else from the newest saved
     * record along with its stored password. Unlike initViews it reads no password extra and
     * deletes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        accountInput.setText("");
        passwordInput.setText("");
        presetAccount = intent.getStringExtra("username");
        Logger.debug(new Object[]{TAG, "onNewIntent username:" + presetAccount});
        List<AccountRecord> accountRecords = dbHelper.getInstance(this).getAccounts(); //查询数据
        if (accountRecords != null && accountRecords.size() > 0) {
            accountHistoryIcon.setVisibility(View.VISIBLE);
        } else {
            accountHistoryIcon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(presetAccount)) {
            accountInput.setText(presetAccount);
        } else if (accountRecords != null && accountRecords.size() > 0) {
            AccountRecord mostRecord = accountRecords.get(accountRecords.size() - 1);
            if (null != mostRecord && TextUtils.isEmpty(presetAccount)) {
                presetAccount = mostRecord.getAccount();
                accountInput.setText(presetAccount);
                if (!TextUtils.isEmpty(mostRecord.getPassword())) {
                    passwordInput.setText(mostRecord.getPassword());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * End of every successful login chain. Clears the static instance, marks the app as logged in
     * and shows a success toast. Then starts MainActivity as a new task that replaces the back
     * stack, asks it for the mine page, and finishes.
     */
    public void enterMainPage() {
        instance = null;
        Logger.debug(new Object[]{TAG, "loginInstnce set null"});
        resetLoginButton();
        AppConfig.setLoggedIn(this, true);
        ToastUtil.showFor(17,this, getResources().getString(R.string.login_success), 1200);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXTRA_TO_MINE_PAGE", true);
        startActivity(intent);
        finish();
    }

    /**
     * dayOfWeek is computed before anything else here, so checkGlobalRight always compares against
     * the day of the latest resume.
     */
    @Override
    protected void onResume() {
        // Calendar counts Sunday as 1 through Saturday as 7. Minus one gives 0 to 6, and 0 is then
        // mapped to 7. So Sunday 1 becomes 7, Monday 2 becomes 1 and Saturday 7 becomes 6.
        dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek == 0) dayOfWeek = 7;
        if (weixinLoginSucceeded) {
            //微信登录成功后，获取token,openid
            Logger.info(TAG, "weixin login succeed");
            // The flag is reset before the fetch, so a later resume does not start a second one.
            weixinLoginSucceeded = false;
            fetchWeixinUserInfo();
        }
        super.onResume();
        inForeground = true;

    }

    /**
     * Posts a login action with the user, device, last known coordinates and telephone, only while
     * reportLocationPending is true. GPS is preferred over the network provider. With no enabled
     * provider, no fix or a SecurityException, the coordinates stay "0".
     */
    private void reportLocation(String userId, String deviceId) {
        if (reportLocationPending) {
            String longitude = "0";
            String latitude  = "0";
            try {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getProviders(true);
                String locationProvider;
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } else {
                    Logger.info(TAG ,"没有可用的位置提供器");
                    locationProvider = null;
                }

                if (locationProvider != null) {
                    // Uses the cached last fix only; no new location request is made, so the
                    // result may be null or old.
                    Location location = locationManager.getLastKnownLocation(locationProvider);
                    if (location != null) {
                        latitude = ""+location.getLatitude();
                        try {
                            longitude = "" + location.getLongitude();
                        } catch (SecurityException e) {

                        }
                    }
                }
            } catch (SecurityException e) {

            }
            UserActionPoster.getInstance(this).postLoginAction(userId, deviceId, longitude, latitude, "", telephone);
            reportLocationPending = false;
        }
    }
    /**
     * Phone number taken from loadUserInfo and sent with the login action; it is "0" until a
     * profile has been loaded.
     */
    String telephone = "0";
}
