package com.melsadex.join.homed.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Small dialogs: a single choice out of a list, and the loading dialog shown during a request.
 */
public class ChoiceDialog {

    public interface ChoiceListener {
        void onChoice(int index);
    }

    /**
     * Shows the items with the checked one marked; a tap closes the dialog and tells the listener
     * the index of the item.
     */
    public static Dialog show(Context context, String title, List<String> items, int checked, final ChoiceListener listener) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items.toArray(new String[items.size()]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onChoice(which);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * A spinner that the user can't tap away; the caller shows and dismisses it.
     */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
