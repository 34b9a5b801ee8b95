/*
 * Shows a navigation screen with a panel for the bonded device, a summary of the last trip read
 * from preferences, a four-cell grid of saved destinations and two buttons that open the route
 * search screen. onCreateView caches the hosting activity as context before the grid and the text
 * views read preferences through it. Tapping a grid cell turns its stored coordinates into an end
 * point and launches the search activity, and long-pressing a cell opens a map screen for that
 * slot. A local broadcast receiver, active between onResume and onPause, refreshes the device
 * panel through the main-thread handler when bonding messages arrive.
 */
package org.valleria.app.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.navi.model.NaviLatLng;
import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.valleria.app.activity.BaiduNavi.MapActivity;
import org.valleria.app.activity.common.MgApplication;
import org.valleria.app.activity.gaodenavi.SearchMapActivity;
import org.valleria.app.activity.mydata.BondDeviceActivity;
import org.valleria.app.adapter.BDNaviGridAdapter;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.ToastUtil;

public class NavigationFragment extends Fragment {

    @BindView(R.id.device_address)
    TextView mDeviceAddress;
    @BindView(R.id.bond_text)
    TextView mBondText;
    @BindView(R.id.head_icon)
    ImageView mHeadIcon;
    @BindView(R.id.device_name)
    TextView mDeviceName;
    @BindView(R.id.layout)
    RelativeLayout mLayout;
    @BindView(R.id.layout_navi)
    LinearLayout mLayoutNavi;
    @BindView(R.id.navi_tv)
    TextView mNaviTv;
    @BindView(R.id.gridview)
    GridView mGridview;
    @BindView(R.id.moni_layout_navi)
    LinearLayout mMoniLayoutNavi;
    @BindView(R.id.tv_daohang_msg_length)
    TextView tv_daohang_msg_length;
    @BindView(R.id.tv_daohang_msg_time)
    TextView tv_daohang_msg_time;
    @BindView(R.id.tv_daohang_msg_date)
    TextView tv_daohang_msg_date;

    private String device_address;
    private String device_name;
    private boolean isBond;
    private Activity context;
    public boolean isBDNaviEnd;

    public Handler mMainHandler;

    private boolean ishaveOpenBDNavi;

    /**
     * Index i of images, of name and of the coordinate keys read in startBDNavi all describe the
     * same grid cell, so the three must stay in the same order.
     */
    private int[] images = new int[]{R.mipmap.home, R.mipmap.company, R.mipmap.place1, R.mipmap.place2};
    /**
     * These are only defaults, because initGridView overwrites every entry from preferences before
     * the adapter is built.
     */
    private String[] name = new String[]{"回家", "去公司", "自定义1", "自定义2"};

    private BDNaviGridAdapter mBDNaviGridAdapter;

    private Uri uri = Uri.parse("bdnavi://launch?");

    private boolean isOnPause;
    private NaviLatLng endLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation, container,
                false);
        // Binding must come before initView, because setBondDeviceView and initTextViewMSG write
        // into the bound views.
        ButterKnife.bind(this, view);

        MgApplication.getInstance().addFragment(this, "NavigationFragment");

        // Work posted here runs on the main thread, and the receiver and onDestroyView rely on
        // that to touch views.
        mMainHandler = new Handler(Looper.getMainLooper());

        // initView assigns context, which initGridView then uses for preferences and the adapter,
        // so these two calls cannot swap.
        initView();
        initGridView();

        //初始化TextView上的显示
        initTextViewMSG();
        return view;
    }

    /**
     * mLength is split into thousands and a remainder padded to three digits, so a stored 12345
     * reads 12.345 and a stored 5 reads 0.005. With nothing stored, the defaults of 0 give 0.000.
     */
    private void initTextViewMSG() {
        //赋值
        tv_daohang_msg_length.setText("本次导航共行驶：" + PreferenceUtils.getPrefInt(context, "mLength", 0) / 1000 + "." + String.format(Locale.US, "%03d", PreferenceUtils.getPrefInt(context, "mLength", 0) % 1000) + "千米");
        // mTime is cut into whole hours and leftover whole minutes, so 3725 shows 1 hour and 2
        // minutes and the last 5 are dropped.
        tv_daohang_msg_time.setText("耗时：" + PreferenceUtils.getPrefInt(context, "mTime", 0) / 3600 + "小时"
                + PreferenceUtils.getPrefInt(context, "mTime", 0) % 3600 / 60 + "分钟");
        tv_daohang_msg_date.setText(getDate());

    }

    /**
     * Formats the current moment, not a stored trip time, so the date line shows when the text was
     * last refreshed.
     */
    private String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return dateFormat.format(new Date());
    }

    private void initGridView() {
        name[0] = PreferenceUtils.getPrefString(context, "home_name", "回家");
        name[1] = PreferenceUtils.getPrefString(context, "company_name", "去公司");
        name[2] = PreferenceUtils.getPrefString(context, "place1_name", "自定义1");
        name[3] = PreferenceUtils.getPrefString(context, "place2_name", "自定义2");
        // The adapter is handed this name array, which changeGridViewIteName later edits in place
        // before asking the adapter to redraw.
        mBDNaviGridAdapter = new BDNaviGridAdapter(context, name, images);
        mGridview.setAdapter(mBDNaviGridAdapter);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                startBDNavi(position);

            }
        });

        mGridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //到地图界面长按设定地址
                Intent intent = new Intent(context, MapActivity.class);
                // The map screen receives the cell index and the cell's current label.
                intent.putExtra("index", position);
                intent.putExtra("map_name", name[position]);
                startActivity(intent);
                // Returning true consumes the long press, so the plain item click does not also
                // start navigation.
                return true;
            }
        });
    }

    /**
     * id must lie between 0 and 3, the array length, or the assignment throws
     * ArrayIndexOutOfBoundsException.
     */
    public void changeGridViewIteName(String itemName, int id) {
        name[id] = itemName;
        mBDNaviGridAdapter.notifyDataSetChanged();
    }


    //开始导航

    private void startBDNavi(int position) {
        String latitude = null;
        String longitude = null;

        // A position outside 0 to 3 leaves both values null, which falls through to the toast
        // branch.
        switch (position) {
            case 0:         //获取回家数据
                latitude = PreferenceUtils.getPrefString(context, "home_latitude", "");
                longitude = PreferenceUtils.getPrefString(context, "home_longitude", "");
                break;
            case 1:         //获取去公司的数据；
                latitude = PreferenceUtils.getPrefString(context, "company_latitude", "");
                longitude = PreferenceUtils.getPrefString(context, "company_longitude", "");
                break;
            case 2:
                latitude = PreferenceUtils.getPrefString(context, "place1_latitude", "");
                longitude = PreferenceUtils.getPrefString(context, "place1_longitude", "");
                break;
            case 3:
                latitude = PreferenceUtils.getPrefString(context, "place2_latitude", "");
                longitude = PreferenceUtils.getPrefString(context, "place2_longitude", "");
                break;
        }
        // Empty strings are the defaults for a slot that was never saved, so both coordinates must
        // be stored. Otherwise a toast tells the user to long-press the cell to set a location.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            String dataString = "bdnavi://plan?dest=" + latitude + "," + longitude + "&strategy=10";
            // Stored strings must parse as decimal numbers, or Double.valueOf throws
            // NumberFormatException. connect sends the endLocation field, so the field is assigned
            // before the call.
            endLocation = new NaviLatLng(Double.valueOf(latitude).doubleValue(), Double.valueOf(longitude).doubleValue());
            // Index 0 is the same value the navigation button passes, while the
            // simulated-navigation button passes 1.
            connect(endLocation, 0);
        } else {
            ToastUtil.showToast(context, "长按设置位置");
        }
    }

    private void initView() {
        // getActivity is available while the view is being created, and context keeps that
        // activity for all later preference, toast and broadcast calls.
        context = getActivity();
        setBondDeviceView();

        initTextViewMSG(); //初始化几个Text_View
    }

    @Override
    public void onResume() {
        super.onResume();

        //每次Resume的时候都初始化一下信息
        initTextViewMSG();
        // The receiver is registered on every resume and removed in onPause, so it hears
        // broadcasts only while the screen is in the foreground.
        LocalBroadcastManager mLbm = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = initIntentFilter();
        mLbm.registerReceiver(mReceiver, filter);
    }

    private void setBondDeviceView() {
        device_address = PreferenceUtils.getPrefString(context, "bondDeviceAddress", "");
        device_name = PreferenceUtils.getPrefString(context, "bondDeviceName", "");
        // A device counts as bonded only when both its address and name are stored. This runs
        // again on broadcasts and when the fragment is shown, so the panel follows bonding changes
        // made elsewhere.
        if (!TextUtils.isEmpty(device_address) && !TextUtils.isEmpty(device_name)) {
            try {
                mLayout.setVisibility(View.VISIBLE);
                mDeviceAddress.setText(device_address);
                mDeviceName.setText(device_name);
                isBond = true;
            } catch (Exception ex) {

            }
        } else {
            mLayout.setVisibility(View.GONE);
            isBond = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The runnable runs on the main thread after the view has been torn down.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                changeOnOffStatus(true);
                ishaveOpenBDNavi = true;
            }
        });
    }

    public void changeOnOffStatus(boolean isOpen) {
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
        LocalBroadcastManager mLbm = LocalBroadcastManager.getInstance(context);
        // This must pair with the registration in onResume, because each resume registers the
        // receiver again.
        mLbm.unregisterReceiver(mReceiver);
    }

    /**
     * Every handled action is forwarded to the main handler before any view is touched.
     * BUTTON_FALSE and ISBOND both reread the bonded device, while BUTTON_TRUE only passes true to
     * changeOnOffStatus.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == "org.valleria.app.service.BUTTON_FALSE") {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeOnOffStatus(false);
                        setBondDeviceView();
                    }
                });
            } else if (action == "org.valleria.app.service.BUTTON_TRUE") {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeOnOffStatus(true);
                    }
                });
            }
            if (action == BondDeviceActivity.ISBOND) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBondDeviceView();
                    }
                });
            }
        }
    };

    /**
     * The filter lists exactly the three actions that onReceive handles.
     */
    private IntentFilter initIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.valleria.app.service.BUTTON_FALSE");
        intentFilter.addAction("org.valleria.app.service.BUTTON_TRUE");
        intentFilter.addAction(BondDeviceActivity.ISBOND);
        return intentFilter;
    }

    /**
     * Both buttons reset isBDNaviEnd and clear endLocation, so the search screen gets a null end
     * and no preset destination. They differ only in the index passed, 0 for navigation and 1 for
     * simulated navigation.
     */
    @OnClick({R.id.layout_navi, R.id.moni_layout_navi})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_navi:    //导航
                isBDNaviEnd = false;
                changeOnOffStatus(false);
                endLocation = null;
                connect(endLocation, 0);
                break;
            case R.id.moni_layout_navi:    //模拟导航
                isBDNaviEnd = false;
                changeOnOffStatus(false);
                endLocation = null;
                connect(endLocation, 1);
                break;
        }
    }

    private void connect(final NaviLatLng end, int index) {
        Intent intent = new Intent(context, SearchMapActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("end", endLocation);
        // The started activity reads the extras "index" and "end".
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment does not recreate its view, so the device panel is reread
        // from preferences each time it becomes visible.
        if (!hidden) {
            setBondDeviceView();
        }
    }
}
