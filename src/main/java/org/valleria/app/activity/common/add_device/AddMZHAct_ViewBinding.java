/*
 * Binds AddMZHAct's three input fields and its confirm text view to layout views, and clears them
 * again on unbind. The one-argument constructor binds against the window's decor view, so the
 * content view must already be set.
 */
package org.valleria.app.activity.common.add_device;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

public class AddMZHAct_ViewBinding implements Unbinder {
  private AddMZHAct target;

  public AddMZHAct_ViewBinding(AddMZHAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddMZHAct_ViewBinding(AddMZHAct target, View source) {
    this.target = target;

    // Throws if a required view is absent or of the wrong type, naming the field in the message.
    target.etSim = Utils.findRequiredViewAsType(source, R.id.et_sim, "field 'etSim'", EditText.class);
    target.etCarCode = Utils.findRequiredViewAsType(source, R.id.et_carCode, "field 'etCarCode'", EditText.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_userName, "field 'etUserName'", EditText.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
  }

  @Override
  public void unbind() {
    AddMZHAct target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSim = null;
    target.etCarCode = null;
    target.etUserName = null;
    target.tvConfirm = null;
  }
}
