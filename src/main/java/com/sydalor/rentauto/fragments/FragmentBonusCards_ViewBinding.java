/*
 * Binds the bonus-card fragment's progress and data containers, its card list, its add-card button
 * and the label of the chosen card by id. The caller must pass the fragment's inflated view as
 * root, and unbind nulls all five fields again.
 */
package com.sydalor.rentauto.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rentauto.R;

public class FragmentBonusCards_ViewBinding implements Unbinder {
  private FragmentBonusCards target;

  /**
   * Any missing id or view of the wrong type stops binding with an exception naming the field.
   */
  public FragmentBonusCards_ViewBinding(FragmentBonusCards target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.lvCard = Utils.findRequiredViewAsType(source, R.id.lvCard, "field 'lvCard'", ListView.class);
    target.llAddCardNumber = Utils.findRequiredViewAsType(source, R.id.llAddCardNumber, "field 'llAddCardNumber'", LinearLayout.class);
    target.tvChooseCard = Utils.findRequiredViewAsType(source, R.id.tvChooseCard, "field 'tvChooseCard'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentBonusCards target = this.target;
    // Unbinding a second time throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.lvCard = null;
    target.llAddCardNumber = null;
    target.tvChooseCard = null;
  }
}
