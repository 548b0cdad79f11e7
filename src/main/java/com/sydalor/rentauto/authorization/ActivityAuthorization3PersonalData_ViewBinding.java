/*
 * Fills the personal-data activity's view fields by looking up each id under a root view, and
 * unbind clears the same fields. The one-argument constructor takes the window's decor view as
 * root, so the activity must have set its content view before binding. Every lookup is required: a
 * missing id or a view of another type stops construction with an exception naming the field, so
 * layout ids and fields must change together.
 */
package com.sydalor.rentauto.authorization;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rentauto.R;

public class ActivityAuthorization3PersonalData_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null afterwards marks the binding as used up.
   */
  private ActivityAuthorization3PersonalData target;

  public ActivityAuthorization3PersonalData_ViewBinding(ActivityAuthorization3PersonalData target) {
    // The decor view spans the whole window, so ids anywhere in the activity's layout are found.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization3PersonalData_ViewBinding(ActivityAuthorization3PersonalData target, View source) {
    this.target = target;

    // The quoted text only names the field in the error raised when the lookup fails.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etLastname = Utils.findRequiredViewAsType(source, R.id.etLastname, "field 'etLastname'", EditText.class);
    target.etPatronymic = Utils.findRequiredViewAsType(source, R.id.etPatronymic, "field 'etPatronymic'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etBirthday = Utils.findRequiredViewAsType(source, R.id.etBirthday, "field 'etBirthday'", EditText.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.rbMan = Utils.findRequiredViewAsType(source, R.id.rbMan, "field 'rbMan'", RadioButton.class);
    target.rbWomen = Utils.findRequiredViewAsType(source, R.id.rbWomen, "field 'rbWomen'", RadioButton.class);
    target.llAllEt = Utils.findRequiredViewAsType(source, R.id.llAllEt, "field 'llAllEt'", LinearLayout.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization3PersonalData target = this.target;
    // A second unbind throws because the first already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding stops referring to the activity. Then every field
    // the constructor set is nulled, so the views can go with the screen.
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.tvMessage = null;
    target.etName = null;
    target.etLastname = null;
    target.etPatronymic = null;
    target.etEmail = null;
    target.etBirthday = null;
    target.radioGroup = null;
    target.rbMan = null;
    target.rbWomen = null;
    target.llAllEt = null;
    target.llBtnNext = null;
  }
}
