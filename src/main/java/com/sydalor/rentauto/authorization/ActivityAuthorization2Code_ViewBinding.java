/*
 * Fills the four view fields of an ActivityAuthorization2Code with views found in its layout, and
 * clears them again on unbind. The one-argument constructor searches the activity's decor view.
 * unbind may run once, because it drops the stored target and refuses a second call.
 */
package com.sydalor.rentauto.authorization;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rentauto.R;

public class ActivityAuthorization2Code_ViewBinding implements Unbinder {
  private ActivityAuthorization2Code target;

  public ActivityAuthorization2Code_ViewBinding(ActivityAuthorization2Code target) {
    // The decor view is the window's root, so every view in the activity's layout can be found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization2Code_ViewBinding(ActivityAuthorization2Code target, View source) {
    this.target = target;

    // Each lookup fails if the view is missing or has another type; the quoted text names the
    // field in that failure.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.llBtnAcceptCode = Utils.findRequiredViewAsType(source, R.id.llBtnAcceptCode, "field 'llBtnAcceptCode'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization2Code target = this.target;
    // Clearing target first means a repeated call fails here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.etCode = null;
    target.llBtnAcceptCode = null;
  }
}
