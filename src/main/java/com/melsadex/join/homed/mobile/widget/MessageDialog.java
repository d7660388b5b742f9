package com.melsadex.join.homed.mobile.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.widget.DialogResultListener;

/**
 * Message dialog with a text and up to three buttons. The type picks the preset texts:
 * 100 a question whose texts the caller sets, 104 the login prompt, 105 and 109 a tip with one
 * button, 106 a tip that closes itself, 108 the no-network prompt. A button closes the dialog
 * and hands its result code (102 left, 103 middle, 104 right) to the DialogResultListener.
 */
public class MessageDialog extends DialogFragment implements View.OnClickListener {

    public static final int RESULT_LEFT = 102;
    public static final int RESULT_MIDDLE = 103;
    public static final int RESULT_RIGHT = 104;

    public static final int TYPE_QUESTION = 100;
    public static final int TYPE_LOGIN = 104;
    public static final int TYPE_TIP = 105;
    public static final int TYPE_AUTO_TIP = 106;
    public static final int TYPE_NO_NETWORK = 108;

    private static final long AUTO_TIP_TIME = 2000;

    private int type;
    private DialogResultListener resultListener;

    // Texts and visibilities of the content and the left, middle and right buttons. They are kept
    // here, so they may be set before or after the views exist.
    private String[] texts = new String[4];
    private int[] visibilities = {View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE};
    private boolean textsSet;
    private boolean visibilitiesSet;
    private TextView[] views;

    private final Handler handler = new Handler();

    public static MessageDialog newInstance(int type) {
        return newInstance(type, null);
    }

    public static MessageDialog newInstance(int type, String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        type = getArguments().getInt("type");
        String message = getArguments().getString("message");
        switch (type) {
            case TYPE_LOGIN:
                preset(message != null ? message : "该功能需要登录，请先登录", "取消", "登录", View.VISIBLE);
                break;
            case TYPE_NO_NETWORK:
                preset(message != null ? message : "网络未连接，请检查网络设置", "取消", "设置", View.VISIBLE);
                break;
            case TYPE_AUTO_TIP:
                preset(message, "", "", View.GONE);
                visibilities[3] = View.GONE;
                break;
            case TYPE_QUESTION:
                preset(message, "取消", "确定", View.VISIBLE);
                break;
            default:
                // 105, 109 and other tips: the text and one button.
                preset(message, "", "确定", View.GONE);
                break;
        }
    }

    private void preset(String message, String left, String right, int leftVisibility) {
        if (!textsSet) {
            texts[0] = message;
            texts[1] = left;
            texts[3] = right;
        }
        if (!visibilitiesSet) {
            visibilities[1] = leftVisibility;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui1_message_dialog, container, false);
        views = new TextView[]{
                (TextView) root.findViewById(R.id.ui1_message_text),
                (TextView) root.findViewById(R.id.ui1_message_left),
                (TextView) root.findViewById(R.id.ui1_message_middle),
                (TextView) root.findViewById(R.id.ui1_message_right)};
        views[1].setTag(RESULT_LEFT);
        views[2].setTag(RESULT_MIDDLE);
        views[3].setTag(RESULT_RIGHT);
        for (int i = 1; i < views.length; i++) {
            views[i].setOnClickListener(this);
        }
        applyTexts();
        if (type == TYPE_AUTO_TIP) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        dismissAllowingStateLoss();
                    }
                }
            }, AUTO_TIP_TIME);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void applyTexts() {
        if (views == null) return;
        for (int i = 0; i < views.length; i++) {
            views[i].setText(texts[i]);
            views[i].setVisibility(visibilities[i]);
        }
    }

    /**
     * Sets the content text and the texts of the left, middle and right buttons.
     */
    public void setTexts(String content, String left, String middle, String right) {
        texts = new String[]{content, left, middle, right};
        textsSet = true;
        applyTexts();
    }

    public void setContent(String content, String left, String middle, String right) {
        setTexts(content, left, middle, right);
    }

    /**
     * Sets the visibility of the content text and of the left, middle and right buttons.
     */
    public void setButtonVisibility(int content, int left, int middle, int right) {
        visibilities = new int[]{content, left, middle, right};
        visibilitiesSet = true;
        applyTexts();
    }

    public void setVisibilities(int content, int left, int middle, int right) {
        setButtonVisibility(content, left, middle, right);
    }

    public void setOnResultListener(DialogResultListener listener) {
        this.resultListener = listener;
    }

    public void setDialogResultListener(DialogResultListener listener) {
        setOnResultListener(listener);
    }

    @Override
    public void onClick(View v) {
        int result = (Integer) v.getTag();
        dismissAllowingStateLoss();
        if (resultListener != null) {
            resultListener.onResult(result);
        } else if (result == RESULT_RIGHT && type == TYPE_LOGIN) {
            // Named by class name: the login screen is not on this class's compile path.
            Intent intent = new Intent();
            intent.setClassName(v.getContext(), "com.melsadex.join.homed.mobile.account.LoginActivity");
            startActivity(intent);
        } else if (result == RESULT_RIGHT && type == TYPE_NO_NETWORK) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
}
