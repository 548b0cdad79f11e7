/*
 * Copies the five views of the inflated layout into the fragment's fields by id, with each lookup
 * required and checked against its type, and sets them back to null on unbind.
 */
package com.sydalor.rentauto.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rentauto.R;

public class FragmentCardBalance_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private FragmentCardBalance target;

  public FragmentCardBalance_ViewBinding(FragmentCardBalance target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tvBalance, "field 'tvBalance'", TextView.class);
    target.lvCardOperations = Utils.findRequiredViewAsType(source, R.id.lvCardOperations, "field 'lvCardOperations'", ListView.class);
    target.llBtnGetHistory = Utils.findRequiredViewAsType(source, R.id.llBtnGetHistory, "field 'llBtnGetHistory'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FragmentCardBalance target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.tvBalance = null;
    target.lvCardOperations = null;
    target.llBtnGetHistory = null;
  }
}
