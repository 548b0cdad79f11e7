/*
 * Binds the start activity's eight LinearLayout fields to views found by id under a root view, and
 * clears them again on unbind. The one-argument constructor uses the window's decor view as that
 * root, so setContentView must already have run. findRequiredViewAsType takes a field description
 * that it uses in its error when a view is missing or of the wrong type.
 */
package com.sydalor.rentauto.authorization;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rentauto.R;

public class ActivityAuthorization0Start_ViewBinding implements Unbinder {
  private ActivityAuthorization0Start target;

  public ActivityAuthorization0Start_ViewBinding(ActivityAuthorization0Start target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization0Start_ViewBinding(ActivityAuthorization0Start target,
      View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llFirm = Utils.findRequiredViewAsType(source, R.id.llFirm, "field 'llFirm'", LinearLayout.class);
    target.llVersion = Utils.findRequiredViewAsType(source, R.id.llVersion, "field 'llVersion'", LinearLayout.class);
    target.llPolitica = Utils.findRequiredViewAsType(source, R.id.llPolitica, "field 'llPolitica'", LinearLayout.class);
    target.llOffer = Utils.findRequiredViewAsType(source, R.id.llOffer, "field 'llOffer'", LinearLayout.class);
    target.llCallNext = Utils.findRequiredViewAsType(source, R.id.llCallNext, "field 'llCallNext'", LinearLayout.class);
    target.llBtnStart = Utils.findRequiredViewAsType(source, R.id.llBtnStart, "field 'llBtnStart'", LinearLayout.class);
  }

  /**
   * Works once per binding: the target reference is cleared first, so a second call throws
   * IllegalStateException instead of touching the activity again.
   */
  @Override
  public void unbind() {
    ActivityAuthorization0Start target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.llFirm = null;
    target.llVersion = null;
    target.llPolitica = null;
    target.llOffer = null;
    target.llCallNext = null;
    target.llBtnStart = null;
  }
}
