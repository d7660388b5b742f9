// Stand-in for org.askerov.dynamicgrid.DynamicGridView, a GridView whose cells can be dragged to
// new places in edit mode. The app never enters edit mode, so this is the plain grid with the
// edit-mode setting that the app makes.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    private boolean wobbleInEditMode = true;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Whether cells shake while edit mode is on.
     */
    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        this.wobbleInEditMode = wobbleInEditMode;
    }
}
