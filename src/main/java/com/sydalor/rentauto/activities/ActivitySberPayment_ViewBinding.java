/*
 * Binds the five view fields of ActivitySberPayment to their layout views and clears them on
 * unbind. Each lookup goes through findRequiredViewAsType, which throws if a view is missing or
 * has another type.
 */
package com.sydalor.rentauto.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rentauto.R;

public class ActivitySberPayment_ViewBinding implements Unbinder {
  private ActivitySberPayment target;

  /**
   * Uses the window's decor view as the root, so the content view must already be set.
   */
  public ActivitySberPayment_ViewBinding(ActivitySberPayment target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivitySberPayment_ViewBinding(ActivitySberPayment target, View source) {
    this.target = target;

    target.llAll = Utils.findRequiredViewAsType(source, R.id.llAll, "field 'llAll'", LinearLayout.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.llBtnCancelPayment = Utils.findRequiredViewAsType(source, R.id.llBtnCancelPayment, "field 'llBtnCancelPayment'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivitySberPayment target = this.target;
    // Nulling target first makes any second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAll = null;
    target.llProgress = null;
    target.llData = null;
    target.webView = null;
    target.llBtnCancelPayment = null;
  }
}
