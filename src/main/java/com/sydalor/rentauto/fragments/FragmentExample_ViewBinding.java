/*
 * Binds the single tvText field of FragmentExample from the given root view. A missing or
 * wrong-typed view makes the lookup fail. unbind nulls the field and the target.
 */
package com.sydalor.rentauto.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rentauto.R;

public class FragmentExample_ViewBinding implements Unbinder {
    private FragmentExample target;

    public FragmentExample_ViewBinding(FragmentExample target, View source) {
        this.target = target;

        target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
    }

    @Override
    public void unbind() {
        FragmentExample target = this.target;
        // Calling unbind a second time throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvText = null;
    }
}
