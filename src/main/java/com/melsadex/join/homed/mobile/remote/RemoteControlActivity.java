/*
 * Drives a phone-side TV remote screen that swaps between three control fragments, a
 * search-results fragment, a typed-search popup and push-to-talk voice search. initViews wires the
 * views, builds the popup and recognizer, then shows the control fragment at fragmentIndex. Text
 * from the popup's Enter key or from speech recognition flows into showSearchResult, which hides
 * the search bar and replaces the fragment. Back then restores the current control fragment.
 * Touches are read as a small state machine held in touchState, and the volume keys are forwarded
 * to CastController instead of changing the phone's volume.
 */
package com.melsadex.join.homed.mobile.remote;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.data.FeedbackHelper;
import com.melsadex.join.homed.data.SpeechTextUtils;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.control.CastController;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.widget.LoadingDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlActivity extends BaseActivity {

    public final String TAG = RemoteControlActivity.class.getSimpleName();
    private ImageView searchIcon;
    private TextView searchText;
    private EditText searchEdit;
    private View remoteControlView;
    private View voiceInfoView;
    private View searchView;
    private ImageView voiceIcon;
    private TextView voiceText;

    /**
     * Index of the active control fragment, kept in 0..2 by switchListener and also passed to the
     * search-results fragment.
     */
    private int fragmentIndex = 0;
    /**
     * When true the press-to-talk label searchText is shown and searchEdit is hidden; when false
     * the reverse, as applied by updateInputVisibility.
     */
    private boolean isKeyMode = false;
    /**
     * Push-to-talk state: ONDOWN is idle, ONTOUCH is recording and ONMOVE is a recording cancelled
     * by dragging upward.
     */
    private int touchState = 1;
    private static final int ONDOWN = 1;
    private static final int ONTOUCH = 2;
    private static final int ONMOVE = 3;
    // 语音识别对象
    private SpeechRecognizer speechRecognizer;
    LoadingDialog loadingDialog;
    private enum VoiceType {
        search,
        switchchannel,
        key
    }

    VoiceType voiceType = VoiceType.search;
    FrameLayout fragmentHolder;
    /**
     * Holds recognizer fragments keyed by their "sn" field; the LinkedHashMap keeps insertion
     * order so concatenation follows arrival order.
     */
    private HashMap<String, String> resultMap = new LinkedHashMap<>();
    @SuppressLint("ResourceAsColor")
    private void showSearchResult(final String input) {
        // Empty input, whether typed or recognized, leaves the current fragment on screen.
        if (TextUtils.isEmpty(input))
            return;
        if (searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
        // A GONE search bar is the signal onBackPressed uses to tell a results page from a control
        // page.
        searchView.setVisibility(View.GONE);
        fragmentHolder.setBackgroundColor(getResources().getColor(R.color.white));
        // commitAllowingStateLoss lets the replace go through even when it is triggered from a
        // recognizer callback after state may have been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, RemoteSearchResultFragment.newInstance(input, fragmentIndex)).commitAllowingStateLoss();
        searchView.setVisibility(View.GONE);
    }

    public void switchFragment(int position) {
        // The keyboard is hidden first because returning from a typed search can leave it open
        // over the control pad.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0); //强制隐藏键盘
        searchView.setVisibility(View.VISIBLE);
        fragmentHolder.setBackgroundColor(Color.parseColor("#1E2126"));
        BaseFragment remoteControlFragment = null;
        switch (position) {
            case 0:
                remoteControlFragment = new KeyControlFragment();
                ((KeyControlFragment) remoteControlFragment).setSwitchListener(switchListener);
                break;
            case 1:
                remoteControlFragment = new DigitControlFragment();
                ((DigitControlFragment) remoteControlFragment).setSwitchListener(switchListener);
                break;
            case 2:
                remoteControlFragment = new GestureControlFragment();
                ((GestureControlFragment) remoteControlFragment).setSwitchListener(switchListener);
                break;
            // Positions outside 0..2 leave the current fragment as it is, but the keyboard has
            // already been hidden and the background already changed.
            default:
                return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, remoteControlFragment).commitAllowingStateLoss();
    }

    SwitchListener switchListener = new SwitchListener() {
        @Override
        public void onSwitch() {
            // Cycles 0 to 1 to 2, then back to 0; any value out of range also resets to 0, so the
            // index can never leave 0..2.
            if (fragmentIndex < 2 && fragmentIndex >= 0) {
                fragmentIndex++;
            } else  {
                fragmentIndex = 0;
            }
            switchFragment(fragmentIndex);
        }
    };

    public interface SwitchListener {
        void onSwitch();
    }

    public void showAutoTip(String text) {
        MessageDialog dialog = MessageDialog.newInstance(106, text);
        dialog.show(getSupportFragmentManager(), "autotipDialog");
    }

    private void handleResult(RecognizerResult results) {
        // The parsed text decides whether to continue, but the raw JSON is parsed again below to
        // read its sequence number.
        String text = SpeechTextUtils.parseIatResult(results.getResultString());
        if (TextUtils.isEmpty(text)) {
            Logger.debug("text is null");
            return;
        }
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn"); //把结果按照序号存入map中
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A later result with the same sn replaces the earlier text for that slot rather than
        // adding to it.
        resultMap.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        // Every fragment received so far is joined in order. For example, fragments with sn 1 and
        // 2 give the text of 1 followed by the text of 2, and each new fragment re-runs the search
        // with the longer text.
        for (String key : resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));
        }
        Logger.debug("voice:\u3000" + resultBuffer.toString());
        if (TextUtils.isEmpty(resultBuffer.toString())) {
            Logger.debug("对不起，未识别到您的语音，请重试！");
            return;
        }
        showSearchResult(resultBuffer.toString());
    }

    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // The volume is shown in the overlay that showVoiceUi made visible.
            voiceText.setText("当前音量： " + volume);
            Logger.debug(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onResult(final com.iflytek.cloud.RecognizerResult result, boolean isLast) {
            Logger.debug(TAG, "islast: " + isLast);
            Logger.debug(TAG, result.getResultString());
            handleResult(result);

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            Logger.debug(TAG, error.getPlainDescription(true));
            // The error dialog appears only when recording is allowed; without the permission the
            // request flow started in onTouchEvent shows its own tip.
            if (AndPermission.hasPermission(RemoteControlActivity.this, "android.permission.RECORD_AUDIO")) {
                Logger.info(TAG, "有录音的权限");
                showAutoTip(error.getPlainDescription(true));

            } else {
                Logger.info(TAG, "没有录音的权限");
            }
        }


    };

    private void initViews() {
        // The remaining members depend on these lookups; remoteControlView in particular must be
        // set before initSearchPopup adds a touch listener to it.
        searchIcon = (ImageView) findViewById(R.id.seach_icon);
        searchText = (TextView) findViewById(R.id.search_text);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        remoteControlView = findViewById(R.id.remotecontrolView);
        voiceInfoView = findViewById(R.id.voiceinfo);
        searchView = findViewById(R.id.search_view);
        voiceIcon = (ImageView) findViewById(R.id.voice_icon);
        voiceText = (TextView) findViewById(R.id.voice_text);
        updateInputVisibility();
        initSearchPopup();
        // 初始化识别对象
        speechRecognizer = SpeechRecognizer.createRecognizer(this, null);
        configureRecognizer();
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon toggles between typing and push-to-talk and swaps the icon to
                // match.
                isKeyMode = !isKeyMode;
                if (isKeyMode) {
                    searchIcon.setImageResource(R.drawable.ic_remote_control_key);
                } else {
                    searchIcon.setImageResource(R.drawable.ic_remote_control_speek);
                }
                updateInputVisibility();
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchPopup();
            }
        });
        // fragmentHolder has to be assigned before switchFragment, which sets its background
        // color.
        fragmentHolder = (FrameLayout) findViewById(R.id.fragment_holder);
        switchFragment(fragmentIndex);
    }

    private void updateInputVisibility() {
        if (isKeyMode) {
            searchEdit.setVisibility(View.GONE);
            searchText.setVisibility(View.VISIBLE);
        } else {
            searchEdit.setVisibility(View.VISIBLE);
            searchText.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the voice overlay to the microphone look, since a previous drag-to-cancel leaves it
     * red with the cancel icon.
     */
    private void showVoiceUi() {
        voiceInfoView.setVisibility(View.VISIBLE);
        voiceIcon.setImageResource(R.drawable.ic_remote_control_huatong);
        voiceText.setText("0");
        voiceIcon.setColorFilter(getResources().getColor(R.color.color_c));
        voiceText.setTextColor(Color.WHITE);

    }

    PopupWindow searchPopup;

    private void showSearchPopup() {
        // The popup is anchored to the bottom of the screen and centered horizontally.
        searchPopup.showAtLocation(remoteControlView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void configureRecognizer() {
        //清空参数
        speechRecognizer.setParameter(SpeechConstant.PARAMS, null);
        //设置听写引擎
        speechRecognizer.setParameter(SpeechConstant.DOMAIN, "iat");
        //设置语言
        speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        //设置语言区域
        speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin ");
        //返回结果不带标点
        speechRecognizer.setParameter(SpeechConstant.ASR_PTT, "0");
    }

    int errorCode = 0;

    private void requestRecordPermission() {
        // Request code 101 is matched in permissionListener.onSucceed.
        AndPermission.with(this)
                .requestCode(101)
                .permission(android.Manifest.permission.RECORD_AUDIO)
                .callback(permissionListener)
                .start();
    }

    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Success is still checked against the actual permission state, and the settings tip
            // is shown if recording is not allowed.
            if (requestCode == 101) {
                if (!AndPermission.hasPermission(RemoteControlActivity.this,
                        "android.permission.RECORD_AUDIO")) {
                    showAutoTip("没有录音权限，请在设置中开启");
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            showAutoTip("没有录音权限，请在设置中开启");
        }
    };

    @Override
    public void onBackPressed() {
        // A hidden search bar means the results page is showing, so Back returns to the active
        // control fragment instead of leaving the activity.
        if (searchView.getVisibility() == View.GONE) {
            if (searchPopup != null && searchPopup.isShowing()) {
                searchPopup.dismiss();
            }
            switchFragment(fragmentIndex);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The speech utility is set up before setContentView and initViews because initViews
        // creates the recognizer.
        SpeechUtility.createUtility(RemoteControlActivity.this, "appid=YOUR_APP_ID");
        setContentView(R.layout.activity_remotecontrol);
        initViews();
        // The loading dialog is created last, after the views are ready.
        loadingDialog = new LoadingDialog(this);
    }

    public void initSearchPopup() {
        final View contentView = LayoutInflater.from(this).inflate(R.layout.remotecontrol_search, null);
        TextView iconTextView = (TextView) contentView.findViewById(R.id.icon);
        IconFontUtils.apply(iconTextView);
        TextView textTextView = (TextView) contentView.findViewById(R.id.text);
        final EditText editText = (EditText) contentView.findViewById(R.id.edit);
        // The popup's edit field is focusable, and the popup itself is made focusable below so
        // that this field can take typed input.
        editText.setFocusable(true);
        iconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon toggles the mode but always sets the key image, then closes the popup.
                isKeyMode = !isKeyMode;
                searchIcon.setImageResource(R.drawable.ic_remote_control_key);
                updateInputVisibility();
                searchPopup.dismiss();
            }
        });
        searchPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchPopup.setFocusable(true);
        searchPopup.setAnimationStyle(R.style.AnimBottom);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
        ColorDrawable realColor = new ColorDrawable(0);
        searchPopup.setBackgroundDrawable(realColor);
        // Resize mode lets the window shrink when the soft keyboard opens, keeping the popup above
        // it.
        searchPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one Enter press searches once rather than on both
                // down and up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (TextUtils.isEmpty(editText.getText().toString()))
                                return false;
                            showSearchResult(editText.getText().toString());
                            // The popup field is cleared after searching so the next popup starts
                            // empty.
                            editText.setText("");
                            break;
                    }
                }
                // The listener always returns false, so the key event still reaches the EditText's
                // normal handling.
                return false;
            }
        });
        remoteControlView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the control area while the popup is open copies any typed text into
                // searchEdit, moves the cursor to its end and closes the popup.
                if (searchPopup.isShowing()) {
                    String str = editText.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        searchEdit.setText(str);
                        searchEdit.setSelection(str.length());
                    }
                    searchPopup.dismiss();
                    // Returning false lets the same touch go on to the views underneath.
                    return false;
                }
                return false;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (speechRecognizer != null) {
            // The recognizer is cancelled before it is destroyed so that any ongoing session is
            // stopped first.
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        // 意思其实就是控件的x,y坐标
        searchText.getLocationInWindow(location);
        int searchY = location[1];
        int searchX = location[0];
        // A press starts recording only in push-to-talk mode and only from the idle or cancelled
        // state. It must land below and to the right of searchText's top-left corner; for example,
        // with searchText at (40, 1800), a press at (200, 1850) starts recording and a press at
        // (200, 1700) does not.
        if(event.getAction() == MotionEvent.ACTION_DOWN && isKeyMode && (touchState == ONDOWN || touchState == ONMOVE)) {
            if (event.getY() > searchY && event.getX() > searchX) {
                searchText.setText("松开搜索");
                touchState = ONTOUCH;
                voiceText.setText(null);
                // Results from the previous recording are dropped so the new search does not
                // append to them.
                resultMap.clear();
                // 录音
                errorCode = speechRecognizer.startListening(recognizerListener);
                if (errorCode != 0) {
                    System.out.println("听写失败,错误码：" + errorCode);
                } else {
                    System.out.println("请开始说话");
                }
                requestRecordPermission();

                showVoiceUi();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP &&(touchState == ONTOUCH || touchState == ONMOVE)) {
            searchText.setText("按住说话");
            touchState = ONDOWN;
            speechRecognizer.stopListening();
            voiceInfoView.setVisibility(View.GONE);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE &&touchState == ONTOUCH && event.getY() < searchY) {
            speechRecognizer.cancel();
            voiceIcon.setImageResource(R.drawable.ic_remote_control_voice_cancel);
            voiceIcon.setColorFilter(Color.parseColor("#B55151"));
            voiceText.setText("松开手指，取消发送");
            voiceText.setTextColor(Color.parseColor("#B55151"));

            searchText.setText("按住说话");
            touchState = ONMOVE;
        }
        // The touch is always passed on to the default handling, whatever state change happened
        // above.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are consumed here and returning true stops the system volume change.
        // Each press triggers FeedbackHelper and sends a key value through CastController.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int key = 0;
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                key = 596;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                key = 595;
            }
            if (key != 0) {
                FeedbackHelper helper = new FeedbackHelper(this);
                helper.perform();
                CastController.getInstance(this).sendKeyValue(10103L, key);
            }
            return true;
        } else {
            // All other keys keep their default behaviour.
            return super.onKeyDown(keyCode, event);
        }
    }

}
