/*
 * Connects ChangePhoneActivity to its layout by finding seven views by id and storing them in the
 * activity's package-level fields. It gives the back image, send-code text and submit button click
 * listeners that all call the activity's single onClick. Those three views are also kept here so
 * unbind can detach their listeners and clear every field. Binding must run after the content view
 * is set, because each lookup requires its view to be present.
 */
package org.valleria.app.activity.mydata;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

public class ChangePhoneActivity_ViewBinding implements Unbinder {
    private ChangePhoneActivity target;

    private View view7f0901dc;
    private View view7f09019e;
    private View view7f090110;

    public ChangePhoneActivity_ViewBinding(ChangePhoneActivity target) {
        // With no root view given, the window's decor view is searched, so the content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public ChangePhoneActivity_ViewBinding(final ChangePhoneActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description if the id is not in the layout. It
        // returns the plain View, which is then cast and also kept for listener removal.
        view = Utils.findRequiredView(source, R.id.title_exit_image, "field 'mTitleExitImage' and method 'onClick'");
        target.mTitleExitImage = Utils.castView(view, R.id.title_exit_image, "field 'mTitleExitImage'", ImageView.class);
        view7f0901dc = view;
        // DebouncingOnClickListener ignores extra clicks that arrive in a burst, so a double tap
        // does not send two requests before the button is disabled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views with no click handling are found and cast in one call and are not kept here.
        target.mTitleExitLayout = Utils.findRequiredViewAsType(source, R.id.title_exit_layout, "field 'mTitleExitLayout'", RelativeLayout.class);
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
        target.mPhonetx = Utils.findRequiredViewAsType(source, R.id.phonetx, "field 'mPhonetx'", EditText.class);
        view = Utils.findRequiredView(source, R.id.sendCode, "field 'mSendCode' and method 'onClick'");
        target.mSendCode = Utils.castView(view, R.id.sendCode, "field 'mSendCode'", TextView.class);
        view7f09019e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mConfirmcodetx = Utils.findRequiredViewAsType(source, R.id.confirmcodetx, "field 'mConfirmcodetx'", EditText.class);
        view = Utils.findRequiredView(source, R.id.load, "field 'mLoad' and method 'onClick'");
        target.mLoad = Utils.castView(view, R.id.load, "field 'mLoad'", Button.class);
        view7f090110 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ChangePhoneActivity target = this.target;
        // A second unbind is rejected. Clearing target first marks the binding as used even though
        // the rest of the cleanup follows.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleExitImage = null;
        target.mTitleExitLayout = null;
        target.mTitleText = null;
        target.mPhonetx = null;
        target.mSendCode = null;
        target.mConfirmcodetx = null;
        target.mLoad = null;

        // Listeners are removed from the stored views because the listeners hold the activity.
        view7f0901dc.setOnClickListener(null);
        view7f0901dc = null;
        view7f09019e.setOnClickListener(null);
        view7f09019e = null;
        view7f090110.setOnClickListener(null);
        view7f090110 = null;
    }
}
