/*
 * Binds the car-park fragment's progress and data containers, its car-type picker, the picker's
 * label and the car list by id. Only the root-view constructor exists, so the caller passes the
 * fragment's inflated view, and the fields stay set until unbind nulls them.
 */
package com.sydalor.rentauto.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rentauto.R;

public class FragmentAutopark_ViewBinding implements Unbinder {
  private FragmentAutopark target;

  /**
   * Each lookup is required: a missing id or a view of another type throws with the quoted field
   * name.
   */
  public FragmentAutopark_ViewBinding(FragmentAutopark target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llGetAutoType = Utils.findRequiredViewAsType(source, R.id.llGetAutoType, "field 'llGetAutoType'", LinearLayout.class);
    target.tvAutoType = Utils.findRequiredViewAsType(source, R.id.tvAutoType, "field 'tvAutoType'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    FragmentAutopark target = this.target;
    // A second unbind throws since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.llGetAutoType = null;
    target.tvAutoType = null;
    target.listView = null;
  }
}
