/*
 * Connects a SetActivity to its layout. The constructor looks up each view by id and assigns
 * thirteen of them to the activity's fields. It gives fifteen views a debouncing click listener
 * that forwards to the activity's single onClick. Six of those clickable rows (ll_obd, ll_tire,
 * ll_qr, battery_layout, permission_layout, houtai_layout) have no activity field and reach the
 * activity only through that listener. Every clickable view is also kept in one of this class's
 * View fields, so unbind can remove its listener after clearing the activity's fields.
 */
package org.valleria.app.activity.mydata;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

public class SetActivity_ViewBinding implements Unbinder {
    private SetActivity target;

    /**
     * Each field holds one clickable view so unbind can detach its listener, and they are filled
     * in declaration order. The names belong to this class only: here view7f09015a holds
     * title_exit_layout, while the field with that name in BondDeviceActivity_ViewBinding holds
     * title_exit_image.
     */
    private View view7f090153;
    private View view7f09015a;
    private View view7f090161;
    private View view7f090176;
    private View view7f09017d;
    private View view7f090184;
    private View view7f09018b;
    private View view7f090192;
    private View view7f0901a0;
    private View view7f0901ae;
    private View view7f0901b5;
    private View view7f0901bc;
    private View view7f0901c3;
    private View view7f0901ca;
    private View view7f0901d1;

    /**
     * Binds against the decor view, so setContentView must already have run or the required
     * lookups fail.
     */
    public SetActivity_ViewBinding(SetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * target is final so the anonymous listeners can call it later. Every listener forwards the
     * clicked view, so the activity's onClick must tell all fifteen sources apart itself.
     */
    public SetActivity_ViewBinding(final SetActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing and castView throws when the type
        // differs, and each message names the field or method from the description string.
        view = Utils.findRequiredView(source, R.id.anti_layout, "field 'mAntiLayout' and method 'onClick'");
        target.mAntiLayout = Utils.castView(view, R.id.anti_layout, "field 'mAntiLayout'", LinearLayout.class);
        view7f090153 = view;
        // The debouncing listener drops a click that follows another too closely, so a double tap
        // reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // title_exit_layout and, further down, title_exit_image are both clickable, so a tap on
        // either the layout or its image reaches onClick.
        view = Utils.findRequiredView(source, R.id.title_exit_layout, "field 'mTitleExitLayout' and method 'onClick'");
        target.mTitleExitLayout = Utils.castView(view, R.id.title_exit_layout, "field 'mTitleExitLayout'", RelativeLayout.class);
        view7f09015a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The next layout is clickable, while the next text and title text below are bound as
        // fields only.
        view = Utils.findRequiredView(source, R.id.title_next_layout, "field 'mTitleNextLayout' and method 'onClick'");
        target.mTitleNextLayout = Utils.castView(view, R.id.title_next_layout, "field 'mTitleNextLayout'", RelativeLayout.class);
        view7f090161 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // These text views get fields but no listeners, so unbind only nulls them.
        target.mTitleNextText = Utils.findRequiredViewAsType(source, R.id.title_next_text, "field 'mTitleNextText'", TextView.class);
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.exit, "field 'mExit' and method 'onClick'");
        target.mExit = Utils.castView(view, R.id.exit, "field 'mExit'", Button.class);
        view7f090176 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.changephone_layout, "field 'mChangephoneLayout' and method 'onClick'");
        target.mChangephoneLayout = Utils.castView(view, R.id.changephone_layout, "field 'mChangephoneLayout'", LinearLayout.class);
        view7f09017d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.changepwd_layout, "field 'mChangepwdLayout' and method 'onClick'");
        target.mChangepwdLayout = Utils.castView(view, R.id.changepwd_layout, "field 'mChangepwdLayout'", LinearLayout.class);
        view7f090184 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.speed_layout, "field 'mSpeedLayout' and method 'onClick'");
        target.mSpeedLayout = Utils.castView(view, R.id.speed_layout, "field 'mSpeedLayout'", LinearLayout.class);
        view7f09018b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.sensitive_layout, "field 'mSensitiveLayout' and method 'onClick'");
        target.mSensitiveLayout = Utils.castView(view, R.id.sensitive_layout, "field 'mSensitiveLayout'", LinearLayout.class);
        view7f090192 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // mTimeSwitch gets no listener here, so its check changes reach the activity only through
        // a listener it sets itself.
        target.mTimeSwitch = Utils.findRequiredViewAsType(source, R.id.time_switch, "field 'mTimeSwitch'", AppCompatCheckBox.class);
        view = Utils.findRequiredView(source, R.id.title_exit_image, "field 'mTitleExitImage' and method 'onClick'");
        target.mTitleExitImage = Utils.castView(view, R.id.title_exit_image, "field 'mTitleExitImage'", ImageView.class);
        view7f0901a0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // tvBatterStatus, bound from tv_battery_isopen, only displays here; the battery_layout row
        // further down carries the click.
        target.tvBatterStatus = Utils.findRequiredViewAsType(source, R.id.tv_battery_isopen, "field 'tvBatterStatus'", TextView.class);
        // From here on the rows are clickable but have no activity field; only the View field in
        // this class keeps each one for unbind.
        view = Utils.findRequiredView(source, R.id.ll_obd, "method 'onClick'");
        view7f0901ae = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_tire, "method 'onClick'");
        view7f0901b5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_qr, "method 'onClick'");
        view7f0901bc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.battery_layout, "method 'onClick'");
        view7f0901c3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.permission_layout, "method 'onClick'");
        view7f0901ca = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.houtai_layout, "method 'onClick'");
        view7f0901d1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SetActivity target = this.target;
        // The first call nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All thirteen activity fields are cleared, so the activity no longer reaches the layout
        // through them.
        target.mAntiLayout = null;
        target.mTitleExitLayout = null;
        target.mTitleNextLayout = null;
        target.mTitleNextText = null;
        target.mTitleText = null;
        target.mExit = null;
        target.mChangephoneLayout = null;
        target.mChangepwdLayout = null;
        target.mSpeedLayout = null;
        target.mSensitiveLayout = null;
        target.mTimeSwitch = null;
        target.mTitleExitImage = null;
        target.tvBatterStatus = null;

        // Each listener captured target, so removing all fifteen drops the views' references back
        // to the activity.
        view7f090153.setOnClickListener(null);
        view7f090153 = null;
        view7f09015a.setOnClickListener(null);
        view7f09015a = null;
        view7f090161.setOnClickListener(null);
        view7f090161 = null;
        view7f090176.setOnClickListener(null);
        view7f090176 = null;
        view7f09017d.setOnClickListener(null);
        view7f09017d = null;
        view7f090184.setOnClickListener(null);
        view7f090184 = null;
        view7f09018b.setOnClickListener(null);
        view7f09018b = null;
        view7f090192.setOnClickListener(null);
        view7f090192 = null;
        view7f0901a0.setOnClickListener(null);
        view7f0901a0 = null;
        view7f0901ae.setOnClickListener(null);
        view7f0901ae = null;
        view7f0901b5.setOnClickListener(null);
        view7f0901b5 = null;
        view7f0901bc.setOnClickListener(null);
        view7f0901bc = null;
        view7f0901c3.setOnClickListener(null);
        view7f0901c3 = null;
        view7f0901ca.setOnClickListener(null);
        view7f0901ca = null;
        view7f0901d1.setOnClickListener(null);
        view7f0901d1 = null;
    }
}
