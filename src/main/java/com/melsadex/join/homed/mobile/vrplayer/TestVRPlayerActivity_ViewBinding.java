/*
 * Connects TestVRPlayerActivity's mViewView field to the layout view with id evo_vr_video_view,
 * and clears that field once on unbind.
 */
package com.melsadex.join.homed.mobile.vrplayer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrivel.vrlib.player.EvoVrVideoView;
import com.melsadex.join.homed.mobile.R;

public class TestVRPlayerActivity_ViewBinding<T extends TestVRPlayerActivity> implements Unbinder {
  protected T target;

  public TestVRPlayerActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the source view has no such id or the view found is not an EvoVrVideoView.
    target.mViewView = Utils.findRequiredViewAsType(source, R.id.evo_vr_video_view, "field 'mViewView'", EvoVrVideoView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call lands here, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewView = null;

    this.target = null;
  }
}
