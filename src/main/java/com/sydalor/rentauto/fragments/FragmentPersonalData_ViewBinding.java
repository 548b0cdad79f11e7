/*
 * Connects FragmentPersonalData's view fields to the inflated layout and clears them again later.
 * The constructor, reached through ButterKnife.bind, looks up each view id in the source view and
 * assigns it to the matching field. It keeps the target, so unbind can null the same fields.
 */
package com.sydalor.rentauto.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rentauto.R;

public class FragmentPersonalData_ViewBinding implements Unbinder {
    private FragmentPersonalData target;

    /**
     * Each lookup is required: Utils.findRequiredViewAsType throws when the id is absent or the
     * view has another type, and names the quoted field in the message. Fields are assigned in
     * order, so a failure leaves the earlier ones set.
     */
    public FragmentPersonalData_ViewBinding(FragmentPersonalData target, View source) {
        this.target = target;

        target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
        target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
        target.tvChoosePhone = Utils.findRequiredViewAsType(source, R.id.tvChoosePhone, "field 'tvChoosePhone'", TextView.class);
        target.llAllEt = Utils.findRequiredViewAsType(source, R.id.llAllEt, "field 'llAllEt'", LinearLayout.class);
        target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
        target.etLastname = Utils.findRequiredViewAsType(source, R.id.etLastname, "field 'etLastname'", EditText.class);
        target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
        target.etPatronymic = Utils.findRequiredViewAsType(source, R.id.etPatronymic, "field 'etPatronymic'", EditText.class);
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
        target.etBirthday = Utils.findRequiredViewAsType(source, R.id.etBirthday, "field 'etBirthday'", EditText.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
        target.rbMan = Utils.findRequiredViewAsType(source, R.id.rbMan, "field 'rbMan'", RadioButton.class);
        target.rbWomen = Utils.findRequiredViewAsType(source, R.id.rbWomen, "field 'rbWomen'", RadioButton.class);
    }

    @Override
    public void unbind() {
        FragmentPersonalData target = this.target;
        // unbind works once; a second call finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the fragment's references to the old view tree.
        target.llProgress = null;
        target.llData = null;
        target.tvChoosePhone = null;
        target.llAllEt = null;
        target.llBtnNext = null;
        target.etLastname = null;
        target.etName = null;
        target.etPatronymic = null;
        target.etEmail = null;
        target.etBirthday = null;
        target.radioGroup = null;
        target.rbMan = null;
        target.rbWomen = null;
    }
}
