/*
 * Binds an activity's view fields to views in its layout and later detaches them. The constructors
 * find each view by resource id under a root view, check its type and store it straight into a
 * field of the activity, so those fields cannot be private and the views must already exist when
 * binding runs. unbind reverses this once, dropping the activity and nulling every field it
 * filled, and a second call fails.
 */
package com.sydalor.rentauto.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.slider.library.SliderLayout;
import com.sydalor.rentauto.R;

public class ActivityChooseAutoRent_ViewBinding implements Unbinder {
    /**
     * The activity being bound, kept only so unbind can reach its fields; unbind sets it to null,
     * which is how a repeated unbind is detected.
     */
    private ActivityChooseAutoRent target;

    /**
     * Searches from the window's decor view, so ids are found anywhere in the activity's window;
     * the content view must be set first or the lookups below throw.
     */
    public ActivityChooseAutoRent_ViewBinding(ActivityChooseAutoRent activityChooseAutoRent) {
        this(activityChooseAutoRent, activityChooseAutoRent.getWindow().getDecorView());
    }

    /**
     * Every lookup is required: a missing id or a view of another type throws at once, and fields
     * assigned before the failing one keep their views.
     */
    public ActivityChooseAutoRent_ViewBinding(ActivityChooseAutoRent activityChooseAutoRent, View view) {
        this.target = activityChooseAutoRent;
        // The quoted text names the field and is used only in the error message when the id is
        // absent or the view cannot be cast to the given class.
        activityChooseAutoRent.llProgress = Utils.findRequiredViewAsType(view, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
        activityChooseAutoRent.llData = Utils.findRequiredViewAsType(view, R.id.llData, "field 'llData'", LinearLayout.class);
        activityChooseAutoRent.llParameters0 = Utils.findRequiredViewAsType(view, R.id.llParameters0, "field 'llParameters0'", LinearLayout.class);
        activityChooseAutoRent.llParameters1 = Utils.findRequiredViewAsType(view, R.id.llParameters1, "field 'llParameters1'", LinearLayout.class);
        activityChooseAutoRent.llParameters2 = Utils.findRequiredViewAsType(view, R.id.llParameters2, "field 'llParameters2'", LinearLayout.class);
        activityChooseAutoRent.llParameters3 = Utils.findRequiredViewAsType(view, R.id.llParameters3, "field 'llParameters3'", LinearLayout.class);
        activityChooseAutoRent.tvTitle = Utils.findRequiredViewAsType(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        activityChooseAutoRent.tvVolume = Utils.findRequiredViewAsType(view, R.id.tvVolume, "field 'tvVolume'", TextView.class);
        activityChooseAutoRent.tvEngine = Utils.findRequiredViewAsType(view, R.id.tvEngine, "field 'tvEngine'", TextView.class);
        activityChooseAutoRent.tvGear = Utils.findRequiredViewAsType(view, R.id.tvGear, "field 'tvGear'", TextView.class);
        activityChooseAutoRent.tvRun = Utils.findRequiredViewAsType(view, R.id.tvRun, "field 'tvRun'", TextView.class);
        activityChooseAutoRent.tvSeatCount = Utils.findRequiredViewAsType(view, R.id.tvSeatCount, "field 'tvSeatCount'", TextView.class);
        activityChooseAutoRent.tvForceCount = Utils.findRequiredViewAsType(view, R.id.tvForceCount, "field 'tvForceCount'", TextView.class);
        activityChooseAutoRent.tvDoorCount = Utils.findRequiredViewAsType(view, R.id.tvDoorCount, "field 'tvDoorCount'", TextView.class);
        activityChooseAutoRent.tvVolumeCount = Utils.findRequiredViewAsType(view, R.id.tvVolumeCount, "field 'tvVolumeCount'", TextView.class);
        activityChooseAutoRent.tvTarif0 = Utils.findRequiredViewAsType(view, R.id.tvTarif0, "field 'tvTarif0'", TextView.class);
        activityChooseAutoRent.tvTarif1 = Utils.findRequiredViewAsType(view, R.id.tvTarif1, "field 'tvTarif1'", TextView.class);
        activityChooseAutoRent.tvTarif2 = Utils.findRequiredViewAsType(view, R.id.tvTarif2, "field 'tvTarif2'", TextView.class);
        activityChooseAutoRent.tvDeposit = Utils.findRequiredViewAsType(view, R.id.tvDeposit, "field 'tvDeposit'", TextView.class);
        // This id must resolve to a SliderLayout; changing that view's type in the layout makes
        // binding throw here.
        activityChooseAutoRent.ivSlider = Utils.findRequiredViewAsType(view, R.id.ivSlider, "field 'ivSlider'", SliderLayout.class);
        activityChooseAutoRent.llGetDateStart = Utils.findRequiredViewAsType(view, R.id.llGetDateStart, "field 'llGetDateStart'", LinearLayout.class);
        activityChooseAutoRent.llGetDateEnd = Utils.findRequiredViewAsType(view, R.id.llGetDateEnd, "field 'llGetDateEnd'", LinearLayout.class);
        activityChooseAutoRent.tvDateStart = Utils.findRequiredViewAsType(view, R.id.tvDateStart, "field 'tvDateStart'", TextView.class);
        activityChooseAutoRent.tvDateEnd = Utils.findRequiredViewAsType(view, R.id.tvDateEnd, "field 'tvDateEnd'", TextView.class);
        activityChooseAutoRent.allExtras = Utils.findRequiredViewAsType(view, R.id.allExtras, "field 'allExtras'", LinearLayout.class);
        // The only field bound as an EditText; a plain TextView under this id fails the type
        // check.
        activityChooseAutoRent.etCupon = Utils.findRequiredViewAsType(view, R.id.etCupon, "field 'etCupon'", EditText.class);
        activityChooseAutoRent.llBtnNext = Utils.findRequiredViewAsType(view, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
    }

    /**
     * Each field set in the constructor is nulled here, so a field added above needs a matching
     * line below or the activity keeps holding that view.
     */
    @Override
    public void unbind() {
        ActivityChooseAutoRent activityChooseAutoRent = this.target;
        if (activityChooseAutoRent != null) {
            // Clearing target first marks the binding as spent, so any later call finds null and
            // reaches the exception below.
            this.target = null;
            activityChooseAutoRent.llProgress = null;
            activityChooseAutoRent.llData = null;
            activityChooseAutoRent.llParameters0 = null;
            activityChooseAutoRent.llParameters1 = null;
            activityChooseAutoRent.llParameters2 = null;
            activityChooseAutoRent.llParameters3 = null;
            activityChooseAutoRent.tvTitle = null;
            activityChooseAutoRent.tvVolume = null;
            activityChooseAutoRent.tvEngine = null;
            activityChooseAutoRent.tvGear = null;
            activityChooseAutoRent.tvRun = null;
            activityChooseAutoRent.tvSeatCount = null;
            activityChooseAutoRent.tvForceCount = null;
            activityChooseAutoRent.tvDoorCount = null;
            activityChooseAutoRent.tvVolumeCount = null;
            activityChooseAutoRent.tvTarif0 = null;
            activityChooseAutoRent.tvTarif1 = null;
            activityChooseAutoRent.tvTarif2 = null;
            activityChooseAutoRent.tvDeposit = null;
            activityChooseAutoRent.ivSlider = null;
            activityChooseAutoRent.llGetDateStart = null;
            activityChooseAutoRent.llGetDateEnd = null;
            activityChooseAutoRent.tvDateStart = null;
            activityChooseAutoRent.tvDateEnd = null;
            activityChooseAutoRent.allExtras = null;
            activityChooseAutoRent.etCupon = null;
            activityChooseAutoRent.llBtnNext = null;
            return;
        }
        // Reached only when target is already null, so a double release fails loudly instead of
        // being ignored.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
