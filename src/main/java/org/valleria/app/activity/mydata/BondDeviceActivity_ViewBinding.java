/*
 * Connects a BondDeviceActivity to its layout. The constructor looks up each required view by id
 * and stores it in the activity's fields. It also routes clicks on the exit image, the exit layout
 * and the scadevice button to the activity's single onClick. unbind reverses this, clearing those
 * fields and the three listeners. The one-argument constructor searches the window's decor view,
 * so the content view must already be set, or the required lookups fail.
 */
package org.valleria.app.activity.mydata;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

public class BondDeviceActivity_ViewBinding implements Unbinder {
    private BondDeviceActivity target;

    /**
     * The three clickable views are kept here so unbind can detach their listeners.
     */
    private View view7f09015a;
    private View view7f090161;
    private View view7f09016f;

    public BondDeviceActivity_ViewBinding(BondDeviceActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BondDeviceActivity_ViewBinding(final BondDeviceActivity target, View source) {
        this.target = target;

        View view;
        target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", ListView.class);
        view = Utils.findRequiredView(source, R.id.title_exit_image, "field 'mTitleExitImage' and method 'onClick'");
        target.mTitleExitImage = Utils.castView(view, R.id.title_exit_image, "field 'mTitleExitImage'", ImageView.class);
        view7f09015a = view;
        // The debouncing listener drops a click that follows another too closely, so a double tap
        // reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.title_exit_layout, "field 'mTitleExitLayout' and method 'onClick'");
        target.mTitleExitLayout = Utils.castView(view, R.id.title_exit_layout, "field 'mTitleExitLayout'", RelativeLayout.class);
        view7f090161 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.scadevice, "field 'mScadevice' and method 'onClick'");
        target.mScadevice = Utils.castView(view, R.id.scadevice, "field 'mScadevice'", Button.class);
        view7f09016f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BondDeviceActivity target = this.target;
        // target marks whether the bindings are live: the first unbind nulls it, and a second call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListview = null;
        target.mTitleExitImage = null;
        target.mTitleExitLayout = null;
        target.mTitleText = null;
        target.mScadevice = null;

        // Each anonymous listener captures target, so removing them drops the views' references
        // back to the activity.
        view7f09015a.setOnClickListener(null);
        view7f09015a = null;
        view7f090161.setOnClickListener(null);
        view7f090161 = null;
        view7f09016f.setOnClickListener(null);
        view7f09016f = null;
    }
}
