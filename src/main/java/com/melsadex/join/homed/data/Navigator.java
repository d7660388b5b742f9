package com.melsadex.join.homed.data;

import android.content.Context;
import android.content.Intent;

import com.melsadex.join.mobile.application.MobileApplication;

/**
 * Opens the app's screens from module code, by class name.
 */
public class Navigator {
    private static final String LOGIN_ACTIVITY = "com.melsadex.join.homed.mobile.account.LoginActivity";
    private static final String PROGRAM_ACTIVITY = "com.melsadex.join.homed.mobile.media.ProgramActivity";

    public static void toLogin(Context context) {
        ActivityRouter.startByClassName(context, LOGIN_ACTIVITY);
    }

    /** Opens the program list of the type with this id, as the type-sort page does (type 2, "label"). */
    public static void openType(int typeId) {
        Context context = MobileApplication.instance;
        Intent intent = new Intent().setClassName(context, PROGRAM_ACTIVITY);
        intent.putExtra("type", 2);
        intent.putExtra("label", typeId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
