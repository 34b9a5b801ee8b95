/*
 * Wires FirmUdpActivity's view fields to views in its layout and attaches click handlers to three
 * of them, then undoes all of this in unbind. The constructor looks up each id under a source view
 * and stops with an exception if a required view is missing or has the wrong type. The three
 * clickable views are kept in fields so that unbind can remove their listeners. Use it by
 * constructing it once and calling unbind once; a second unbind throws.
 */
package org.valleria.app.activity.firmware_update;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

import org.valleria.view.ArcProgressBar;

public class FirmUdpActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which also marks the bindings as cleared.
     */
    private FirmUdpActivity target;

    /**
     * view7f0901dc, view7f090079 and view7f0900ec hold the views that carry listeners, so unbind
     * can detach them.
     */
    private View view7f0901dc;
    private View view7f090079;
    private View view7f0900ec;

    /**
     * Uses the window's decor view as the root, so the activity's content view must already be
     * set.
     */
    public FirmUdpActivity_ViewBinding(FirmUdpActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public FirmUdpActivity_ViewBinding(final FirmUdpActivity target, View source) {
        this.target = target;

        // Throws if the id is absent or the view is not a TextView; the quoted text names the
        // field in that error.
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'tv_title'", TextView.class);
        target.tv_file = Utils.findRequiredViewAsType(source, R.id.tv_file, "field 'tv_file'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ArcProgressBar.class);
        target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
        target.tv_info = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tv_info'", TextView.class);
        View view;
        // Found once and reused as both the iv_left field and the click source for finishItself.
        view = Utils.findRequiredView(source, R.id.title_exit_image, "field 'iv_left' and method 'finishItself'");
        target.iv_left = Utils.castView(view, R.id.title_exit_image, "field 'iv_left'", ImageView.class);
        view7f0901dc = view;
        // The debouncing listener drops rapid repeat taps, so one burst of clicks calls
        // finishItself once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.finishItself();
            }
        });
        target.tv_company = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'tv_company'", TextView.class);
        // Same pattern as the exit image: the update button is bound to a field and its clicks
        // call update.
        view = Utils.findRequiredView(source, R.id.btn_update, "field 'btn_update' and method 'update'");
        target.btn_update = Utils.castView(view, R.id.btn_update, "field 'btn_update'", TextView.class);
        view7f090079 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.update();
            }
        });
        target.titleExitLayout = Utils.findRequiredViewAsType(source, R.id.title_exit_layout, "field 'titleExitLayout'", RelativeLayout.class);
        target.noBoundConnect = Utils.findRequiredViewAsType(source, R.id.no_bound_connect, "field 'noBoundConnect'", TextView.class);
        target.middleLayout = Utils.findRequiredViewAsType(source, R.id.middle_layout, "field 'middleLayout'", LinearLayout.class);
        target.titleNextText = Utils.findRequiredViewAsType(source, R.id.title_next_text, "field 'titleNextText'", TextView.class);
        target.rightImage = Utils.findRequiredViewAsType(source, R.id.right_image, "field 'rightImage'", ImageView.class);
        target.titleNextLayout = Utils.findRequiredViewAsType(source, R.id.title_next_layout, "field 'titleNextLayout'", RelativeLayout.class);
        // Kept as a plain View, so no type check is made.
        target.topHoldview = Utils.findRequiredView(source, R.id.top_holdview, "field 'topHoldview'");
        target.titleContainLayout = Utils.findRequiredViewAsType(source, R.id.title_contain_layout, "field 'titleContainLayout'", LinearLayout.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
        // Tapping the animation image calls dismissAnim.
        view = Utils.findRequiredView(source, R.id.iv_anim, "field 'iv_anim' and method 'dismissAnim'");
        target.iv_anim = Utils.castView(view, R.id.iv_anim, "field 'iv_anim'", ImageView.class);
        view7f0900ec = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dismissAnim();
            }
        });
        target.PRl = Utils.findRequiredViewAsType(source, R.id._p_rl, "field 'PRl'", PercentRelativeLayout.class);
    }

    @Override
    public void unbind() {
        FirmUdpActivity target = this.target;
        // Blocks a second unbind, which would otherwise fail on the already-nulled view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field keeps the activity from holding views after unbinding.
        target.tv_title = null;
        target.tv_file = null;
        target.mProgressBar = null;
        target.tv_status = null;
        target.tv_info = null;
        target.iv_left = null;
        target.tv_company = null;
        target.btn_update = null;
        target.titleExitLayout = null;
        target.noBoundConnect = null;
        target.middleLayout = null;
        target.titleNextText = null;
        target.rightImage = null;
        target.titleNextLayout = null;
        target.topHoldview = null;
        target.titleContainLayout = null;
        target.tvTip = null;
        target.iv_anim = null;
        target.PRl = null;

        // Detaching the listeners removes the views' references to the anonymous classes, which
        // capture target.
        view7f0901dc.setOnClickListener(null);
        view7f0901dc = null;
        view7f090079.setOnClickListener(null);
        view7f090079 = null;
        view7f0900ec.setOnClickListener(null);
        view7f0900ec = null;
    }
}
