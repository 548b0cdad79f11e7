/*
 * Fills each view field of FragmentCreditCard that carries @BindView by looking up its id in the
 * given root view. Utils.findRequiredViewAsType fails if a view is missing or has the wrong type.
 * unbind releases the target and nulls those fields, and it may run only once per binding.
 */
package com.sydalor.rentauto.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rentauto.R;

public class FragmentCreditCard_ViewBinding implements Unbinder {
    private FragmentCreditCard target;

    /**
     * The lookup strings name the field, so an error about a missing or wrong-typed view says
     * which field was affected.
     */
    public FragmentCreditCard_ViewBinding(FragmentCreditCard target, View source) {
        this.target = target;

        target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
        target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
        target.llAllEt = Utils.findRequiredViewAsType(source, R.id.llAllEt, "field 'llAllEt'", LinearLayout.class);
        target.etCreditCardNumber = Utils.findRequiredViewAsType(source, R.id.etCreditCardNumber, "field 'etCreditCardNumber'", EditText.class);
        target.etCreditCardDateEnd = Utils.findRequiredViewAsType(source, R.id.etCreditCardDateEnd, "field 'etCreditCardDateEnd'", EditText.class);
        target.etCreditCardCvc = Utils.findRequiredViewAsType(source, R.id.etCreditCardCvc, "field 'etCreditCardCvc'", EditText.class);
        target.llBtnSave = Utils.findRequiredViewAsType(source, R.id.llBtnSave, "field 'llBtnSave'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        FragmentCreditCard target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llProgress = null;
        target.llData = null;
        target.llAllEt = null;
        target.etCreditCardNumber = null;
        target.etCreditCardDateEnd = null;
        target.etCreditCardCvc = null;
        target.llBtnSave = null;
    }
}
