/*
 * Binds DFUActivity's views and wires three click handlers. The permission text calls
 * getPermission, while both the update button and the animated image call onClickUpdate with the
 * clicked view, so that handler can tell which one was tapped. Each clicked view is also kept in
 * its own field so unbind can remove its listener after nulling the target's fields.
 */
package org.valleria.app.activity.firmware_update;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import org.valleria.view.ArcProgressBar;

public class DFUActivity_ViewBinding implements Unbinder {
    private DFUActivity target;

    /**
     * These hold the three views that received listeners, so unbind can detach those listeners.
     */
    private View view7f09020e;
    private View view7f090079;
    private View view7f0900ec;

    public DFUActivity_ViewBinding(DFUActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DFUActivity_ViewBinding(final DFUActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView followed by castView separates lookup from the type check, so one view
        // serves both the field and the click handler.
        view = Utils.findRequiredView(source, R.id.tv_permission, "field 'tvPermission' and method 'getPermission'");
        target.tvPermission = Utils.castView(view, R.id.tv_permission, "field 'tvPermission'", TextView.class);
        view7f09020e = view;
        // Debounced: further clicks are ignored until the main thread has handled this one, so a
        // double tap does not call getPermission twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getPermission(p0);
            }
        });
        target.tvFile = Utils.findRequiredViewAsType(source, R.id.tv_file, "field 'tvFile'", TextView.class);
        target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
        // The update button and the image below share onClickUpdate, and the handler receives p0,
        // the view that was clicked.
        view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onClickUpdate'");
        target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", TextView.class);
        view7f090079 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickUpdate(p0);
            }
        });
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ArcProgressBar.class);
        view = Utils.findRequiredView(source, R.id.iv_anim, "field 'ivAnim' and method 'onClickUpdate'");
        target.ivAnim = Utils.castView(view, R.id.iv_anim, "field 'ivAnim'", ImageView.class);
        view7f0900ec = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickUpdate(p0);
            }
        });
    }

    @Override
    public void unbind() {
        DFUActivity target = this.target;
        // Unbinding twice throws, because the target is cleared here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPermission = null;
        target.tvFile = null;
        target.tvInfo = null;
        target.btnUpdate = null;
        target.tvStatus = null;
        target.progressBar = null;
        target.ivAnim = null;

        // Listeners are removed from the kept views so clicks no longer reach the unbound
        // activity.
        view7f09020e.setOnClickListener(null);
        view7f09020e = null;
        view7f090079.setOnClickListener(null);
        view7f090079 = null;
        view7f0900ec.setOnClickListener(null);
        view7f0900ec = null;
    }
}
