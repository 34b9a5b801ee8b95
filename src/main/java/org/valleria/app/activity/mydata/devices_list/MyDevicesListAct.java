/*
 * Shows the stored account's bound devices and lets the user unbind one. onCreate binds the views
 * and sets up the title bar. It then creates an empty list shared with MyDeviceAdapter, reads the
 * account id from preferences and posts it to the device-list endpoint. A reply with result code 0
 * appends its beans to the shared list. A row's unbind button calls OnDelete, which asks for
 * confirmation and then posts the account and MAC to the unbind endpoint. On success the row is
 * dropped, and if it was the bonded device saved in preferences, the stored bond data is cleared
 * and the BLE link is closed.
 */
package org.valleria.app.activity.mydata.devices_list;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Call;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.service.BDNaviConnectBLEService;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.L;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.T;

/**
 * @Description 设备管理页面
 */
public class MyDevicesListAct extends BaseActivity implements OnDeleteDevice {

    @BindView(R.id.lv_devices_list)
    ListView lvDevices; //设备列表

    @BindView(R.id.tv_noData)
    TextView tvNoData; //空数据

    private MyDeviceAdapter mAdapter; //适配器
    private List<MyDeviceModel.ViewsBean> mData; //数据
    /**
     * Account id from preferences. A value of 0 means none is stored, and then neither request is
     * sent.
     */
    private int account;
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.act_my_devices);
        // Must come after setContentView so that lvDevices and tvNoData are found in the inflated
        // layout.
        ButterKnife.bind(this);
        initTopView();
        initView();
        // Runs after initView, which sets account and creates mData and mAdapter for the callbacks
        // to use.
        initData();
    }

    private void initView() {
        // initData stops this indicator on each of its paths: zero account, error, or response.
        startLoading(ctx);
        mData = new ArrayList<MyDeviceModel.ViewsBean>();
        account = PreferenceUtils.getPrefInt(ctx, "account", 0);
        mAdapter = new MyDeviceAdapter(this, mData);
        lvDevices.setAdapter(mAdapter);
    }

    //从服务器获取设备列表
    private void initData() {
        // With no account no request is sent, so the list stays empty.
        if (account == 0) {
            stopLoading();
            return;
        }
        L.e("device_list", "account:" + account);
        PostFormBuilder postRequest = OkHttpUtils.post();
        postRequest.url(HttpUrlAddress.USER_DEVICE_LIST);
        // The numeric account is sent under the field name userName.
        postRequest.addParams("userName", account + "");//参数
        postRequest.build().execute(new com.zhy.http.okhttp.callback.Callback<MyDeviceModel>() {
            @Override
            public MyDeviceModel parseNetworkResponse(Response response, int id) throws Exception {
                String string = response.body().string();
                L.e("device_list", string);
                MyDeviceModel mRegisterModel = new Gson().fromJson(string, MyDeviceModel.class);
                return mRegisterModel;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                stopLoading();
                tvNoData.setVisibility(View.VISIBLE);
                L.e("device_list", "errorMessage:" + e.getMessage());
            }

            @Override
            public void onResponse(final MyDeviceModel response, int id) {
                // Hidden first. With result code 0 it shows again only if the reply lists no
                // devices; for example, an empty views list has size 0 and gives VISIBLE. Any
                // other code leaves it hidden and the list unchanged.
                tvNoData.setVisibility(View.GONE);
                stopLoading();
                if (response.getResultCode() == 0) {
                    tvNoData.setVisibility(response.getViews().size() > 0 ? View.GONE : View.VISIBLE);
                    // Appends to the list the adapter holds, then notifies the adapter so the rows
                    // redraw.
                    mData.addAll(response.getViews());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initTopView() {
        // The back image finishes this activity, and the title text comes from string resources.
        ImageView iv_back = (ImageView) findViewById(R.id.title_exit_image);
        iv_back.setImageResource(R.mipmap.ic_back);
        findViewById(R.id.title_exit_layout).setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.title_text);
        tv_title.setText(getString(R.string.title_device_list));
    }

    @Override
    public void OnDelete(final int pos) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("是否解除与设备的绑定？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startLoading(ctx, "解除绑定中...");
                // The MAC is read at confirmation time, from the position captured when the dialog
                // was opened.
                removeDevice(mData.get(pos).getDeviceMac(), pos);
            }
        });
        AlertDialog rDialog = builder.create();
        rDialog.show();
    }

    //解除绑定
    private void removeDevice(final String mac, final int pos) {
        if (account == 0) return;
        L.e("device_list", "account:" + account);
        L.e("device_list", "mac:" + mac);
        PostFormBuilder postRequest = OkHttpUtils.post();
        postRequest.url(HttpUrlAddress.UNBIND_DEVICE);
        postRequest.addParams("account", account + "");//参数
        // The unbind request names the binding by account plus device MAC.
        postRequest.addParams("deviceMac", mac);//参数
        postRequest.build().execute(new com.zhy.http.okhttp.callback.Callback<String>() {
            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                L.e("device_list", response.toString());
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                stopLoading();
                // On failure the list is unchanged, and the empty text follows whether items
                // remain.
                tvNoData.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                L.e("device_list", "errorMessage:" + e.getMessage());
            }

            @Override
            public void onResponse(final String response, int id) {
                tvNoData.setVisibility(View.GONE);
                L.e("device_list", "---：" + response);
                stopLoading();
                // Only the integer resultCode of the parsed JSON object is checked, and 0 means
                // success.
                JsonObject object = (JsonObject) new JsonParser().parse(response);

                if (object.get("resultCode").getAsInt() == 0) {
                    T.showShort(ctx, "解除成功！");
                    mData.remove(pos);
                    mAdapter.notifyDataSetChanged();
                    String bMac = PreferenceUtils.getPrefString(ctx, "bondDeviceAddress", "");
                    BDNaviConnectBLEService s = BDNaviConnectBLEService.getIntance();
                    // Local bond state is reset only when the unbound MAC equals the bonded
                    // address in preferences. The address and name are cleared, both version
                    // strings are set to placeholder text, the BLE link is closed and the
                    // service's static address is emptied.
                    if (bMac.equals(mac)) {
                        PreferenceUtils.setPrefString(ctx, "bondDeviceAddress", "");
                        PreferenceUtils.setPrefString(ctx, "bondDeviceName", "");
                        PreferenceUtils.setPrefString(ctx, "hardwareVersion", "未获取到版本号");
                        PreferenceUtils.setPrefString(ctx, "softwareVersion", "未获取到版本号");
                        s.bleDisconnect();
                        BDNaviConnectBLEService.deviceAddress = "";
                    }
                } else {
                    T.showShort(ctx, "解除失败！");
                }
            }
        });
    }
}
