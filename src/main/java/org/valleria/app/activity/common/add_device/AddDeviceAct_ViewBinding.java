/*
 * Generated ButterKnife binding that sets AddDeviceAct.lvDeviceInfo to the required ListView with
 * id lv_deviceInfo. The one-argument constructor searches the window's decor view. unbind clears
 * the field.
 */
package org.valleria.app.activity.common.add_device;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

public class AddDeviceAct_ViewBinding implements Unbinder {
  private AddDeviceAct target;

  public AddDeviceAct_ViewBinding(AddDeviceAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceAct_ViewBinding(AddDeviceAct target, View source) {
    this.target = target;

    target.lvDeviceInfo = Utils.findRequiredViewAsType(source, R.id.lv_deviceInfo, "field 'lvDeviceInfo'", ListView.class);
  }

  @Override
  public void unbind() {
    AddDeviceAct target = this.target;
    // The target is set to null on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvDeviceInfo = null;
  }
}
