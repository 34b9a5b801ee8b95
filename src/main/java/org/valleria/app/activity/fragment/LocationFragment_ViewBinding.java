/*
 * Binds LocationFragment's tvSearch and tvRelocation fields and attaches debounced click listeners
 * to three views. Clicks go to onSearchClick, relocation and showAllMarkers. The tv_showAll view
 * gets a listener but no field. The three views are kept here so unbind can detach their
 * listeners, and DebouncingOnClickListener drops a click that comes too soon after another.
 */
package org.valleria.app.activity.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

public class LocationFragment_ViewBinding implements Unbinder {
  private LocationFragment target;

  /**
   * View references are held only so unbind can remove the click listeners; tvShowAllView is the
   * one way to reach the tv_showAll view.
   */
  private View tvSearchView;

  private View tvRelocationView;

  private View tvShowAllView;

  public LocationFragment_ViewBinding(final LocationFragment target, View source) {
    this.target = target;

    View view;
    // The view is looked up once and then used twice: castView checks its type for the field, and
    // the same instance receives the listener.
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onSearchClick'");
    target.tvSearch = Utils.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_relocation, "field 'tvRelocation' and method 'relocation'");
    target.tvRelocation = Utils.castView(view, R.id.tv_relocation, "field 'tvRelocation'", TextView.class);
    tvRelocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other two handlers, relocation receives the clicked view.
        target.relocation(p0);
      }
    });
    // Only a method binding: LocationFragment has no field for this view, so unbind has no field
    // to null for it.
    view = Utils.findRequiredView(source, R.id.tv_showAll, "method 'showAllMarkers'");
    tvShowAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAllMarkers();
      }
    });
  }

  @Override
  public void unbind() {
    LocationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSearch = null;
    target.tvRelocation = null;

    // Clearing the listeners removes the views' references to the anonymous listeners, which
    // capture target.
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
    tvRelocationView.setOnClickListener(null);
    tvRelocationView = null;
    tvShowAllView.setOnClickListener(null);
    tvShowAllView = null;
  }
}
