/*
 * Form screen that registers a device for the logged-in account. Tapping confirm calls
 * upBondDeviceInfo. That method checks the two text fields and the stored account number, and on
 * any failure it shows a toast and returns before any network work. Otherwise it shows a progress
 * dialog and posts a form to HttpUrlAddress.ADD_DEVICE through OkHttpUtils. parseNetworkResponse
 * turns the body into a BondDeviceModel with Gson, and both onError and onResponse hide the
 * dialog. When resultCode is 0, the name and SIM text are saved to preferences under the keys
 * DeviceInfoAdapter reads for row 0. A dialog then closes the screen.
 */
package org.valleria.app.activity.common.add_device;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Response;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.modle.BondDeviceModel;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.L;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.T;

public class AddMZHAct extends BaseActivity {

    private Context ctx;

    @BindView(R.id.et_sim)
    EditText etSim;
    @BindView(R.id.et_carCode)
    EditText etCarCode;
    @BindView(R.id.et_userName)
    EditText etUserName;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    private boolean isNewUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_mzh);
        ctx = this;
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        initTopView();
        initView();
        initData();
    }

    private void initData() {
    }

    private void initView() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upBondDeviceInfo();
            }
        });
    }

    private void upBondDeviceInfo() {

        // Both values are read once into finals so the callback saves exactly what was sent, even
        // if the fields are edited while the request is in flight.
        final String sim = etSim.getText().toString();
        final String carNum = etCarCode.getText().toString();

        // The car code is checked before the SIM, so when both are empty only the car-code message
        // appears. Only a zero-length string is rejected; text made only of spaces passes.
        if (carNum.isEmpty()) {
            T.showShort(ctx, "车牌号不能为空!");
            return;
        }

        if (sim.isEmpty()) {
            T.showShort(ctx, "ime号不能为空!");
            return;
        }

        // A missing key returns the default 0, which is treated as not logged in. A stored account
        // of 0 is blocked the same way.
        int account = PreferenceUtils.getPrefInt(ctx, "account", 0);
        if (account == 0) {
            T.showLong(ctx, "请先登录再进行添加操作！");
            return;
        }

        // The dialog is shown only after every check passes, so each early return above leaves no
        // dialog to hide.
        showProgressDialog(true, "正在添加设备...");

        PostFormBuilder formBuilder = OkHttpUtils.post();
        formBuilder.url(HttpUrlAddress.ADD_DEVICE);
        // Concatenating with an empty string sends the int as decimal text, for example 1234
        // becomes "1234".
        formBuilder.addParams("userName", "" + account);
        // The text from the SIM field is sent as the deviceMac parameter.
        formBuilder.addParams("deviceMac", sim);
        formBuilder.addParams("deviceName", "" + carNum);
        formBuilder.build().execute(new com.zhy.http.okhttp.callback.Callback<BondDeviceModel>() {
                    @Override
                    public BondDeviceModel parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is read into a string once, logged raw, then parsed, so the log
                        // shows exactly what Gson received.
                        String resultStr = response.body().string();
                        L.e("AddMZH", resultStr);
                        BondDeviceModel mRegisterModel = new Gson().fromJson(resultStr, BondDeviceModel.class);
                        return mRegisterModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.e("AddMZH", e.getMessage());
                        showProgressDialog(false, null);
                        T.showShort(ctx, "添加失败！");
                    }

                    @Override
                    public void onResponse(BondDeviceModel response, int id) {
                        // The server message is shown first whatever the result code. On a
                        // non-zero code it is shown again in the else branch.
                        T.showShort(ctx, response.getMsg());
                        showProgressDialog(false, null);
                        L.e("AddMZH", response.getMsg() == null ? "" : response.getMsg());
                        // A resultCode of 0 counts as success. The saved huhangDeviceName is what
                        // DeviceInfoAdapter shows as the current binding for row 0.
                        if (response.getResultCode() == 0) {
                            PreferenceUtils.setPrefString(ctx, "huhangDeviceName", carNum);
                            PreferenceUtils.setPrefString(ctx, "huhangDeviceMac", sim);
                            T.showShort(ctx, "添加成功！");
                            // The dialog's button finishes this screen, which resumes AddDeviceAct
                            // and reloads its rows with the new name.
                            showSuccessDialog();
                        } else {
                            T.showShort(ctx, response.getMsg());
                        }
                    }
                });
    }

    private void showSuccessDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setTitle("添加成功！");
        dialog.setMessage("可在定位页面查看设备位置");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.create().show();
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
        tv_title.setText("梦之航");
    }
}
