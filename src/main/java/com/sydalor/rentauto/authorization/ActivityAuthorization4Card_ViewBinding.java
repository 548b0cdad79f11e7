/*
 * Binds the card activity's progress and data containers, its add-card button and its card list by
 * id under a root view, and unbind nulls them again. The one-argument form uses the window's decor
 * view, so the content view must already be set. A missing id or a wrong view type stops
 * construction.
 */
package com.sydalor.rentauto.authorization;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rentauto.R;

public class ActivityAuthorization4Card_ViewBinding implements Unbinder {
  private ActivityAuthorization4Card target;

  public ActivityAuthorization4Card_ViewBinding(ActivityAuthorization4Card target) {
    // The decor view covers the whole window, so every id in the activity's layout is reachable.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization4Card_ViewBinding(ActivityAuthorization4Card target, View source) {
    this.target = target;

    // Required lookup: it fails with the quoted field name when the id is absent or the view isn't
    // a LinearLayout.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llAddCardNumber = Utils.findRequiredViewAsType(source, R.id.llAddCardNumber, "field 'llAddCardNumber'", LinearLayout.class);
    target.lvCard = Utils.findRequiredViewAsType(source, R.id.lvCard, "field 'lvCard'", ListView.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization4Card target = this.target;
    // Unbinding twice throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.llAddCardNumber = null;
    target.lvCard = null;
  }
}
