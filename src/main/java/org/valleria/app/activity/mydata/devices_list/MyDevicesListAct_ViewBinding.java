/*
 * ButterKnife view binding for MyDevicesListAct. The constructors find the list and empty-text
 * views in a source view and assign them to the activity's fields, and the one-argument form uses
 * the window's decor view as that source. unbind clears both fields.
 */
package org.valleria.app.activity.mydata.devices_list;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

public class MyDevicesListAct_ViewBinding implements Unbinder {
  private MyDevicesListAct target;

  public MyDevicesListAct_ViewBinding(MyDevicesListAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyDevicesListAct_ViewBinding(MyDevicesListAct target, View source) {
    this.target = target;

    target.lvDevices = Utils.findRequiredViewAsType(source, R.id.lv_devices_list, "field 'lvDevices'", ListView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_noData, "field 'tvNoData'", TextView.class);
  }

  @Override
  public void unbind() {
    MyDevicesListAct target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvDevices = null;
    target.tvNoData = null;
  }
}
