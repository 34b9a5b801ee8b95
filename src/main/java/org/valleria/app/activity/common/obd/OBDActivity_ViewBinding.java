/*
 * Binds OBDActivity's list, content text and button to layout views, and routes the button's
 * clicks to the activity's onClick. unbind clears those fields and removes the click listener, and
 * it may run only once.
 */
package org.valleria.app.activity.common.obd;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

public class OBDActivity_ViewBinding implements Unbinder {
    private OBDActivity target;

    /**
     * The clicked view is held so unbind can detach its listener after the target's fields are
     * nulled.
     */
    private View view7f0901e9;

    public OBDActivity_ViewBinding(OBDActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public OBDActivity_ViewBinding(final OBDActivity target, View source) {
        this.target = target;

        View view;
        target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_center, "field 'button' and method 'onClick'");
        // The view found above is cast to Button, so a layout with another view type under this id
        // fails here.
        target.button = Utils.castView(view, R.id.tv_center, "field 'button'", Button.class);
        view7f0901e9 = view;
        // Debounced: further clicks are ignored until the main thread has handled this one, so a
        // quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        OBDActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lv = null;
        target.tvContent = null;
        target.button = null;

        view7f0901e9.setOnClickListener(null);
        view7f0901e9 = null;
    }
}
