/*
 * Shows a list of device types the user can add and opens the matching setup screen when a row is
 * tapped. onCreate binds the views and builds the list and its DeviceInfoAdapter once. onResume
 * then refills the shared list with two placeholder rows and refreshes the adapter. Because that
 * refill runs on every resume, coming back from a setup screen redraws the rows, which lets the
 * adapter show any newly saved bound-device names.
 */
package org.valleria.app.activity.common.add_device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.mydata.BondDeviceActivity;

public class AddDeviceAct extends BaseActivity {

    /**
     * The activity itself, kept so the anonymous listeners below can pass a Context to intents and
     * the adapter.
     */
    private Context ctx;
    @BindView(R.id.lv_deviceInfo)
    ListView lvDeviceInfo;
    private DeviceInfoAdapter mAdapter;
    private List<JsonObject> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_device);
        ctx = this;
        // Must run after setContentView so that lvDeviceInfo can be found in the inflated layout;
        // initView uses that field right away.
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        initTopView();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so the bound-device labels are re-read after
        // returning from AddMZHAct or BondDeviceActivity. It depends on initView having created
        // mData during onCreate, which always runs before the first onResume.
        initData();
    }

    private void initView() {
        // The adapter keeps this same list object, so the clear and add calls in initData reach it
        // through notifyDataSetChanged without a new adapter.
        mData = new ArrayList<>();
        mAdapter = new DeviceInfoAdapter(ctx, mData);
        lvDeviceInfo.setAdapter(mAdapter);

        lvDeviceInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                // Matches the adapter's layout: position 0 shows the first device type and every
                // other position shows the second.
                if (position == 0) {
                    it.setClass(ctx, AddMZHAct.class);
                } else {
                    it.setClass(ctx, BondDeviceActivity.class);
                }
                startActivity(it);
            }
        });
    }

    private void initData() {
        // Clearing first keeps the list at exactly two rows. Without it, each resume would add two
        // more rows.
        mData.clear();

        // The rows carry no content because the adapter picks everything by position. Adding one
        // empty object twice just gives a count of two.
        JsonObject data = new JsonObject();

        mData.add(data);
        mData.add(data);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initTopView() {
        ImageView iv_back = (ImageView) findViewById(R.id.title_exit_image);
        iv_back.setImageResource(R.mipmap.ic_back);
        findViewById(R.id.title_exit_layout).setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.title_text);
        tv_title.setText(getResources().getString(R.string.add_device));
    }
}
