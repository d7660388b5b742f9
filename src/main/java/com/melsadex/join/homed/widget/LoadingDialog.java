package com.melsadex.join.homed.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages at the bottom of the screen. A new message replaces the one still shown.
 */
public class LoadingDialog {

    private final Context context;
    private Toast toast;

    public LoadingDialog(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showMessage(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
