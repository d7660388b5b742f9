package cn.melsadex.android.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that shows a short tip.
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        super(context);
    }
}
