/*
 * Binds TirePressureActivity's four wheel layouts, four name texts, send and get buttons, status
 * text and four tire texts to layout views by id. unbind nulls every one of them. No click
 * listeners are attached here, so unbind has only fields to clear and no listener to remove.
 */
package org.valleria.app.activity.common.tire_pressure;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

public class TirePressureActivity_ViewBinding implements Unbinder {
    private TirePressureActivity target;

    /**
     * Binds against the window's decor view, so setContentView must have run before this
     * constructor.
     */
    public TirePressureActivity_ViewBinding(TirePressureActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TirePressureActivity_ViewBinding(TirePressureActivity target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view is of another type, and the error
        // message names the field. The first failure stops the remaining bindings, leaving later
        // fields unset.
        target.rl1 = Utils.findRequiredViewAsType(source, R.id._rl1, "field 'rl1'", RelativeLayout.class);
        target.rl2 = Utils.findRequiredViewAsType(source, R.id._rl2, "field 'rl2'", RelativeLayout.class);
        target.rl3 = Utils.findRequiredViewAsType(source, R.id._rl3, "field 'rl3'", RelativeLayout.class);
        target.rl4 = Utils.findRequiredViewAsType(source, R.id._rl4, "field 'rl4'", RelativeLayout.class);
        target.tvName1 = Utils.findRequiredViewAsType(source, R.id._tv1, "field 'tvName1'", TextView.class);
        target.tvName2 = Utils.findRequiredViewAsType(source, R.id._tv2, "field 'tvName2'", TextView.class);
        target.tvName3 = Utils.findRequiredViewAsType(source, R.id._tv3, "field 'tvName3'", TextView.class);
        target.tvName4 = Utils.findRequiredViewAsType(source, R.id._tv4, "field 'tvName4'", TextView.class);
        target.btnSend = Utils.findRequiredViewAsType(source, R.id.btn_send2Device, "field 'btnSend'", Button.class);
        target.btnGet = Utils.findRequiredViewAsType(source, R.id.btn_getTireInfo, "field 'btnGet'", Button.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
        // The tire texts use ids that match their field names, unlike the underscored ids of the
        // wheel layouts and names above.
        target.tv_tire1 = Utils.findRequiredViewAsType(source, R.id.tv_tire1, "field 'tv_tire1'", TextView.class);
        target.tv_tire2 = Utils.findRequiredViewAsType(source, R.id.tv_tire2, "field 'tv_tire2'", TextView.class);
        target.tv_tire3 = Utils.findRequiredViewAsType(source, R.id.tv_tire3, "field 'tv_tire3'", TextView.class);
        target.tv_tire4 = Utils.findRequiredViewAsType(source, R.id.tv_tire4, "field 'tv_tire4'", TextView.class);
    }

    @Override
    public void unbind() {
        TirePressureActivity target = this.target;
        // Because the target reference is cleared, a second unbind throws instead of nulling the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field means the activity no longer holds these views once unbound.
        target.rl1 = null;
        target.rl2 = null;
        target.rl3 = null;
        target.rl4 = null;
        target.tvName1 = null;
        target.tvName2 = null;
        target.tvName3 = null;
        target.tvName4 = null;
        target.btnSend = null;
        target.btnGet = null;
        target.tvStatus = null;
        target.tv_tire1 = null;
        target.tv_tire2 = null;
        target.tv_tire3 = null;
        target.tv_tire4 = null;
    }
}
