/*
 * Connects the views of the inflated navigation layout to NavigationFragment's fields and sends
 * taps on the two navigation buttons to its onClick. The constructor looks up each id in source,
 * and the required-view helpers throw if an id is absent or has the wrong type, so the layout and
 * the field list must match. unbind reverses this by nulling every field and detaching both
 * listeners, and it may run only once.
 */
package org.valleria.app.activity.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

public class NavigationFragment_ViewBinding implements Unbinder {
    private NavigationFragment target;

    /**
     * These two views are kept only so that unbind can remove their click listeners.
     */
    private View layoutNaviView;
    private View moniLayoutNaviView;

    public NavigationFragment_ViewBinding(final NavigationFragment target, View source) {
        this.target = target;

        View view;
        target.mBondText = Utils.findRequiredViewAsType(source, R.id.bond_text, "field 'mBondText'", TextView.class);
        target.mHeadIcon = Utils.findRequiredViewAsType(source, R.id.head_icon, "field 'mHeadIcon'", ImageView.class);
        target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
        target.mDeviceAddress = Utils.findRequiredViewAsType(source, R.id.device_address, "field 'mDeviceAddress'", TextView.class);
        target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'mLayout'", RelativeLayout.class);
        // The clickable views are fetched untyped first, so the same View can be kept for unbind
        // and given a listener, and then cast for the field.
        view = Utils.findRequiredView(source, R.id.layout_navi, "field 'mLayoutNavi' and method 'onClick'");
        target.mLayoutNavi = Utils.castView(view, R.id.layout_navi, "field 'mLayoutNavi'", LinearLayout.class);
        layoutNaviView = view;
        // DebouncingOnClickListener ignores repeat taps that arrive before it re-enables itself,
        // so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mNaviTv = Utils.findRequiredViewAsType(source, R.id.navi_tv, "field 'mNaviTv'", TextView.class);
        target.mGridview = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'mGridview'", GridView.class);
        view = Utils.findRequiredView(source, R.id.moni_layout_navi, "field 'mMoniLayoutNavi' and method 'onClick'");
        target.mMoniLayoutNavi = Utils.castView(view, R.id.moni_layout_navi, "field 'mMoniLayoutNavi'", LinearLayout.class);
        moniLayoutNaviView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.tv_daohang_msg_length = Utils.findRequiredViewAsType(source, R.id.tv_daohang_msg_length, "field 'tv_daohang_msg_length'", TextView.class);
        target.tv_daohang_msg_time = Utils.findRequiredViewAsType(source, R.id.tv_daohang_msg_time, "field 'tv_daohang_msg_time'", TextView.class);
        target.tv_daohang_msg_date = Utils.findRequiredViewAsType(source, R.id.tv_daohang_msg_date, "field 'tv_daohang_msg_date'", TextView.class);
    }

    @Override
    public void unbind() {
        NavigationFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBondText = null;
        target.mHeadIcon = null;
        target.mDeviceName = null;
        target.mDeviceAddress = null;
        target.mLayout = null;
        target.mLayoutNavi = null;
        target.mNaviTv = null;
        target.mGridview = null;
        target.mMoniLayoutNavi = null;
        target.tv_daohang_msg_length = null;
        target.tv_daohang_msg_time = null;
        target.tv_daohang_msg_date = null;

        // The anonymous listeners capture target, so detaching them lets the fragment be collected
        // once its view is gone.
        layoutNaviView.setOnClickListener(null);
        layoutNaviView = null;
        moniLayoutNaviView.setOnClickListener(null);
        moniLayoutNaviView = null;
    }
}
