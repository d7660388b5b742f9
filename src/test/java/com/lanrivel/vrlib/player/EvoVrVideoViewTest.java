/*
 * Checks that EvoVrVideoView takes at init the modes given by setVRMode, and that the projection
 * mode can be switched through its IVrAttrCallBack. After onDestroy, the same callback is expected
 * to report projection -1 and to refuse a display-mode change.
 */
package com.lanrivel.vrlib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvoVrVideoViewTest {

    @Test
    public void modesAreTakenAtInitAndSwitchedUntilDestroyed() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EvoVrVideoView view = new EvoVrVideoView(activity);
        view.setVRMode(EvoVRStatus.EVO_DISPLAY_MODE_GLASS, EvoVRStatus.EVO_INTERACTIVE_MODE_TOUCH,
                EvoVRStatus.EVO_PROJECTION_MODE_SPHERE, true);
        // init runs after setVRMode; the assertions below expect exactly the modes that were set.
        view.init();
        IVrAttrCallBack attrs = view.getIVrAttrCallBack();

        assertEquals(EvoVRStatus.EVO_DISPLAY_MODE_GLASS, attrs.getDisplayMode());
        assertEquals(EvoVRStatus.EVO_INTERACTIVE_MODE_TOUCH, attrs.getInteractiveMode());
        assertTrue(attrs.getAntiDistortion());
        // A true return means the switch to full-plane projection was taken, which
        // getProjectionMode then reports.
        assertTrue(attrs.setProjectionMode(activity, EvoVRStatus.EVO_PROJECTION_MODE_PLANE_FULL));
        assertEquals(EvoVRStatus.EVO_PROJECTION_MODE_PLANE_FULL, attrs.getProjectionMode());
        assertFalse(view.isPause());

        view.onDestroy();

        // The callback was taken before onDestroy and is still used after it; it now reports -1
        // and turns down the change by returning false.
        assertEquals(-1, attrs.getProjectionMode());
        assertFalse(attrs.setDisplayMode(activity, EvoVRStatus.EVO_DISPLAY_MODE_NORMAL));
    }
}
