/*
 * Screen where the user types or scans a smart-card number and sends it to the server to bind it.
 * The bind button reads the text field and calls bindCaCard. That method disables the button while
 * the request runs. On ret 0 it posts an event, shows a success dialog and stores the number in
 * AppConfig.caCardNumber. Any other outcome shows a tip dialog and enables the button again. The
 * scan icon opens QRZbarActivity with request code 200, onActivityResult copies a returned number
 * into the field, and touch dispatch hides the soft keyboard when a press lands outside the
 * focused EditText.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import cn.melsadex.android.event.EventDispatcher;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.event.CardUnbindEvent;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.homed.widget.DialogResultListener;
import com.melsadex.join.protocol.a7.ServiceHelper;

public class BindCaCardActivity extends BaseToolBarActivity {
    public final String TAG = BindCaCardActivity.class.getSimpleName();
    /**
     * These views are filled in by BindCaCardActivity_ViewBinding, so they are null before binding
     * runs and after unbind.
     */
    @BindView(R.id.image_scan)
    ImageView mScanIcon;
    @BindView(R.id.et_card)
    EditText mCaNumberEditText;
    @BindView(R.id.btn_bind)
    Button bind;

    /**
     * Opens this screen from any Context without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BindCaCardActivity.class);
        context.startActivity(intent);
    }

    /**
     * caNumber is sent exactly as typed. The button stays disabled until the callback runs, which
     * blocks repeated taps while a request is pending.
     */
    private void bindCaCard(final String caNumber) {
        bind.setText("绑定中");
        bind.setEnabled(false);
        ApiClient.getInstance().request(3, "", AppConfig.bindCaCardApi, "", "", caNumber, BaseResponse.class, new ServiceHelper.ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(boolean success, BaseResponse baseResponse) {
                if (baseResponse != null) {
                    // On success only the label is reset: the return skips the re-enable below,
                    // and the activity closes once the success dialog reports result 103.
                    if (baseResponse.ret == 0) {
                        bind.setText("绑定");
                        postBindEvent();
                        showBindSuccessDialog();
                        // The number is stored globally only after ret 0; BindDeviceMangerActivity
                        // reads AppConfig.caCardNumber for its user-list lookup.
                        AppConfig.caCardNumber = caNumber;
                        return;
                    } else {
                        // A ret of 9236 gets its own fixed tip text; every other non-zero code
                        // appends the server's message to a generic failure text.
                        if (baseResponse.ret == 9236)
                            showTipDialog("TV端绑定设备个数达到上限", false);
                        else
                            showTipDialog("绑定失败，请稍后重试 " + baseResponse.message, false);
                    }
                } else
                    showTipDialog("绑定失败，请稍后重试 ", false);
                // Reached on every failure path (null response or non-zero ret), so the button is
                // usable again for a retry.
                bind.setText("绑定");
                bind.setEnabled(true);
            }
        });
    }

    /**
     * Posts a CardUnbindEvent with event type 10001 through the shared EventDispatcher; it is
     * called only after a successful bind.
     */
    private void postBindEvent() {
        CardUnbindEvent unbindEvent = new CardUnbindEvent();
        unbindEvent.setEventType(10001);
        EventDispatcher.getInstance().post(unbindEvent);
    }

    private void showBindSuccessDialog() {
        MessageDialog dialog = MessageDialog.newInstance(100);
        String tag = "绑定成功！";
        dialog.show(getSupportFragmentManager(), tag);
        dialog.setCancelable(false);
        // Runs the show transaction immediately, so the dialog fragment is attached before its
        // texts, visibilities and listener are set below.
        getSupportFragmentManager().executePendingTransactions();
        dialog.setTexts("绑定智能卡成功", "", "确定", "");
        dialog.setVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
        dialog.setDialogResultListener(new DialogResultListener() {
            @Override
            public void onResult(int resId) {
                // Only result id 103 closes this activity; any other result leaves the screen
                // open.
                if (resId == 103) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("绑定智能卡");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_ca_card;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the press is checked against the focused EditText, and the soft keyboard
        // is hidden before the event goes on to normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, event)) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Down events always go through the normal activity dispatch, so only other actions
            // reach the window dispatch below.
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        // Other actions that the window did not consume fall back to the activity's own
        // onTouchEvent.
        return onTouchEvent(event);
    }

    /**
     * 判断触点是否在文本输入区域之外
     *
     * @param v     EditText
     * @param event event
     * @return 触点不在输入框内时返回true，需要隐藏软键盘
     */
    public boolean shouldHideKeyboard(View v, MotionEvent event) {
        // Only a focused EditText is tested. Any other focused view, or no focus at all, returns
        // false and the keyboard is left alone.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            // Bounds are the view's window position plus its size. For example, left 40, top 300,
            // width 600 and height 120 give right 640 and bottom 420, so a touch at (100, 350)
            // falls inside.
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                return false;
            } else {
                // Turning focusable off makes the field give up focus; turning
                // focusableInTouchMode back on lets a later tap focus it again.
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mScanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BindCaCardActivity.this, QRZbarActivity.class);
                // Passes extra_bind_ca as true to the scanner; request code 200 is matched in
                // onActivityResult.
                intent.putExtra("extra_bind_ca", true);
                startActivityForResult(intent, 200);
            }
        });

        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String caNumber = mCaNumberEditText.getText().toString();
                bindCaCard(caNumber);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 from the request-200 scan is handled; every other result goes
        // straight to super.
        if (requestCode == 200 && resultCode == 100) {
            String caNumber = data.getStringExtra("extra_ca_number");
            // An empty or missing number leaves the field's current text unchanged.
            if (!TextUtils.isEmpty(caNumber)) {
                mCaNumberEditText.setText(caNumber);
                // The cursor is moved to the end only for numbers shorter than 26 characters;
                // longer ones keep the default selection.
                if (caNumber.length() < 26) {
                    mCaNumberEditText.setSelection(caNumber.length());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a plain tip dialog, created with id 105, under the tag tipDialog; callers in this
     * class pass cancelable as false.
     */
    public void showTipDialog(String tip, boolean cancelable) {
        MessageDialog dialog = MessageDialog.newInstance(105, tip);
        dialog.setCancelable(cancelable);
        dialog.show(getSupportFragmentManager(), "tipDialog");
    }
}
