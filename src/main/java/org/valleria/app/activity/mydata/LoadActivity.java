/*
 * Logs a user in with a phone number and password. A tap on load checks that both fields are
 * filled, posts them as a form to the login address and parses the reply with Gson into a
 * RegisterModel. On a zero result code it stores the returned User, saves its account in
 * preferences, broadcasts the user locally and closes. Every exit goes through the overridden
 * finish, which hands the change flag and the user back to the caller.
 */
package org.valleria.app.activity.mydata;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.modle.RegisterModel;
import org.valleria.app.activity.modle.User;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.ToastUtil;
import org.valleria.util.Tools;

/**
 * 登录界面
 */
public class LoadActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhonetx;
    private EditText mPasswordtx;
    private User mUser;
    /**
     * True only after a successful login; the caller reads it as the change extra.
     */
    private boolean change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        findViewById(R.id.title_exit_layout).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.title_exit_image)).setImageResource(R.mipmap.ic_back);
        findViewById(R.id.title_exit_image).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText("登录");
        mPhonetx = findViewById(R.id.phonetx);
        mPasswordtx = findViewById(R.id.passwordtx);
        findViewById(R.id.load).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The only other registered view is the exit image, so any other click closes the screen.
        if (v.getId() == R.id.load) {
            load();
        } else {
            finish();
        }
    }

    private void load() {
        String phone = mPhonetx.getText().toString();
        String password = mPasswordtx.getText().toString();
        // Only emptiness is checked; the values are sent as typed.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            ToastUtil.showToast(this, "手机号、密码不能为空！");
            return;
        }
        // The loading indicator stays up until onError or onResponse stops it.
        startLoading(this);
        PostFormBuilder post = OkHttpUtils.post();
        post.url(HttpUrlAddress.LOGIN_ADDRESS);
        post.addParams("simId", phone);
        post.addParams("password", password);
        post.build().execute(new Callback<RegisterModel>() {
            @Override
            public RegisterModel parseNetworkResponse(Response response, int id) throws Exception {
                return new Gson().fromJson(response.body().string(), RegisterModel.class);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                stopLoading();
                ToastUtil.showToast(LoadActivity.this, e.toString());
            }

            @Override
            public void onResponse(RegisterModel registerModel, int id) {
                stopLoading();
                // Any nonzero result code counts as failure, and the server's msg is shown.
                if (registerModel.getResultCode() != 0) {
                    ToastUtil.showToast(LoadActivity.this, registerModel.getMsg());
                    return;
                }
                mUser = registerModel.getViews();
                // gust is set before the user is stored and broadcast, so every copy carries 1.
                mUser.setGust(1);
                Tools.setUserMessage(LoadActivity.this, mUser);
                PreferenceUtils.setPrefInt(LoadActivity.this, "account", mUser.getAccount());
                change = true;
                // Receivers registered for this action in this app get the new user through
                // LocalBroadcastManager.
                Intent intent = new Intent("org.valleria.bledemo.activity.updateuser.action");
                intent.putExtra("user", mUser);
                LocalBroadcastManager.getInstance(LoadActivity.this).sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("change", change);
        intent.putExtra("user", mUser);
        setResult(0, intent);
        super.finish();
    }
}
