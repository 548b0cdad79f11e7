/*
 * Connects the four layout views of ActivityAuthorization1Phone to its annotated fields and clears
 * them again on unbind.
 */
package com.sydalor.rentauto.authorization;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rentauto.R;

public class ActivityAuthorization1Phone_ViewBinding implements Unbinder {
  private ActivityAuthorization1Phone target;

  /**
   * Binds against the activity's window decor view, so setContentView must already have run.
   */
  public ActivityAuthorization1Phone_ViewBinding(ActivityAuthorization1Phone target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization1Phone_ViewBinding(ActivityAuthorization1Phone target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it, throwing if the view is absent or of another
    // type; the quoted field name appears in that error.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.etPhoneNumber, "field 'etPhoneNumber'", EditText.class);
    target.llBtnGetCode = Utils.findRequiredViewAsType(source, R.id.llBtnGetCode, "field 'llBtnGetCode'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization1Phone target = this.target;
    // A second unbind finds target already null and throws, so unbinding works only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.etPhoneNumber = null;
    target.llBtnGetCode = null;
  }
}
