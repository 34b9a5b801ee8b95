/*
 * Assigns FindFragment's four bound view fields from views looked up by id in the inflated layout,
 * and nulls them again on unbind. Utils.findRequiredViewAsType fails when a view is missing or has
 * another type.
 */
package org.valleria.app.activity.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import org.valleria.view.FindDeviceViewGroup;

public class FindFragment_ViewBinding implements Unbinder {
  private FindFragment target;

  public FindFragment_ViewBinding(FindFragment target, View source) {
    this.target = target;

    target.mMeFragmentLayout = Utils.findRequiredViewAsType(source, R.id.me_fragment_layout, "field 'mMeFragmentLayout'", FindDeviceViewGroup.class);
    target.mDeviceDistance = Utils.findRequiredViewAsType(source, R.id.device_distance, "field 'mDeviceDistance'", TextView.class);
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    target.cb_isAll = Utils.findRequiredViewAsType(source, R.id.cb_showAll, "field 'cb_isAll'", CheckBox.class);
  }

  @Override
  public void unbind() {
    FindFragment target = this.target;
    // Unbinding is allowed once: target is nulled right after this check, so a second call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMeFragmentLayout = null;
    target.mDeviceDistance = null;
    target.mDeviceName = null;
    target.cb_isAll = null;
  }
}
