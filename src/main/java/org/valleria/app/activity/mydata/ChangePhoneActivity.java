/*
 * Lets the signed-in user change the account's phone number in two steps: request a verification
 * code for the new number, then submit the number and code. Sending a code starts a Timer whose
 * background ticks are passed through mHandler, so the send button's countdown text is updated on
 * the main thread. The shared seconds counter and mTimer are reset by the handler when the
 * countdown runs out or the request fails. A successful change is saved locally, broadcast to
 * local listeners with the new User, and closes the screen.
 */
package org.valleria.app.activity.mydata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Response;

import java.util.Timer;
import java.util.TimerTask;

import org.valleria.app.activity.modle.ConfirmCode;
import org.valleria.app.activity.modle.RegisterModel;
import org.valleria.app.activity.modle.User;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.ToastUtil;
import org.valleria.util.Tools;

public class ChangePhoneActivity extends AppCompatActivity {
    /**
     * Created anew on each code request. It is cancelled by the handler when the countdown ends or
     * the request fails, and again in onDestroy.
     */
    private Timer mTimer;
    /**
     * Countdown value shown on the send button. The handler prints it and then decrements it, so
     * ticks show 60 down to 0. At the next tick it is -1, which stops the timer and resets it to
     * 60, roughly 62 seconds after sending.
     */
    private int seconds = 60;
    private String mPhone;
    private String mEditCode;
    private User mUser;
    private ProgressDialog mProgressDialog;
    private boolean change;
    /**
     * Holds the activity so the anonymous HTTP callbacks, where this means the callback, can show
     * toasts and reach LocalBroadcastManager.
     */
    private Activity context = ChangePhoneActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        ButterKnife.bind(this);
        // Must run after ButterKnife.bind, because initData writes to the bound title views.
        initData();
    }

    private void initData() {
        // The stored user's simId is sent later as the command parameter that identifies the
        // account being changed.
        mUser = Tools.loadUserMessage(this);
        mTitleExitImage.setImageResource(R.mipmap.ic_back);
        mTitleExitLayout.setVisibility(View.VISIBLE);
        mTitleText.setText("修改手机号");
    }

    @OnClick({R.id.title_exit_image, R.id.sendCode, R.id.load})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_exit_image:
                setFinish();
                break;
            case R.id.sendCode:
                setSendCode();
                break;
            case R.id.load:
                load();
                break;
            default:
                break;
        }
    }

    /**
     * Built on the main thread, so handleMessage runs there. The Timer thread and the request
     * error path can therefore change the send button safely. Message -1 means stop now; any other
     * message is one countdown tick.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // A -1 comes from the send-code onError and ends the countdown at once, letting the
            // user retry.
            if (msg.what == -1) {
                mTimer.cancel();
                seconds = 60;
                mSendCode.setClickable(true);
                mSendCode.setText("发送验证码");
            } else {
                if (seconds < 0) {
                    mTimer.cancel();
                    seconds = 60;
                    mSendCode.setClickable(true);
                    mSendCode.setText("发送验证码");
                } else {
                    // Post-decrement shows the current value and then lowers it. For example,
                    // seconds 60 shows "剩余(60s)" and leaves 59.
                    mSendCode.setText("剩余(" + seconds-- + "s)");
                }
            }
        }
    };


    private void setSendCode() {
        if (!Tools.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, "网络不可用！");
            return;
        }
        mPhone = mPhonetx.getText().toString();
        // Only a number that passes this format check gets a code. The network check above runs
        // first, so with no network the number is never read.
        if (!Tools.isMobileNO(mPhone)) {
            ToastUtil.showToast(this, "手机号有误！");
            return;
        }
        // The button stays unclickable until the handler resets it, which blocks repeat sends
        // during the countdown.
        mSendCode.setClickable(false);
        PostFormBuilder post = OkHttpUtils.post();
        post.url(HttpUrlAddress.SENDCODE_ADDRESS);
        post.addParams("simId", mPhone);
        post.addParams("type", "1");
        post.build().execute(new com.zhy.http.okhttp.callback.Callback<ConfirmCode>() {
            @Override
            public ConfirmCode parseNetworkResponse(Response response, int id) throws Exception {
                String resultCode = response.body().string();
                Gson gson = new Gson();
                ConfirmCode confirmCode = gson.fromJson(resultCode, ConfirmCode.class);
                return confirmCode;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast(context, e.toString());
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(ConfirmCode confirmCode, int id) {
            }
        });
        // The timer starts as soon as the request is queued, without waiting for the reply. The
        // first tick comes after 1000 ms and then one every 1000 ms.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 1000, 1000);

    }

    private void load() {
        mPhone = mPhonetx.getText().toString();
        mEditCode = mConfirmcodetx.getText().toString();
        // Only emptiness is checked here. The format check used for sending a code is not
        // repeated.
        if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mEditCode)) {
            ToastUtil.showToast(this, "手机号、验证码不能为空！");
            return;
        }
        // Every branch of the callback below dismisses this dialog, so it never stays on screen
        // after the request ends.
        showORnotProgress(true);
        PostFormBuilder post = OkHttpUtils.post();
        post.url(HttpUrlAddress.EDITUSER_ADDRESS);
        // The new number goes in simId and the current stored number goes in command. The server
        // is expected to match the code against the new number.
        post.addParams("simId", mPhone);
        post.addParams("type", "simId");
        post.addParams("command", mUser.getSimId());
        post.addParams("code", mEditCode);
        post.build().execute(new com.zhy.http.okhttp.callback.Callback<RegisterModel>() {
            @Override
            public RegisterModel parseNetworkResponse(Response response, int id) throws Exception {
                String resultCode = response.body().string();
                System.out.print(resultCode);
                Gson gson = new Gson();
                RegisterModel registerModel = gson.fromJson(resultCode, RegisterModel.class);
                return registerModel;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showORnotProgress(false);
                ToastUtil.showToast(context, e.toString());
            }

            @Override
            public void onResponse(RegisterModel registerModel, int id) {
                // A result code of 0 is treated as success. Any other value shows the server's
                // message and keeps the screen open for another try.
                if (registerModel.getResultCode() == 0) {
                    mUser = registerModel.getViews();
                    mUser.setGust(1);
                    change = true;
                    showORnotProgress(false);
                    // The user is saved before the broadcast so that any receiver reloading stored
                    // data sees the new number.
                    Tools.setUserMessage(context, mUser);
                    ToastUtil.showToast(context, registerModel.getMsg());
                    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
                    // Receivers of this action get the updated User under the extra key "user".
                    // The same action and key are used when the profile is edited.
                    Intent intent = new Intent("org.valleria.bledemo.activity.updateuser.action");
                    intent.putExtra("user", mUser);
                    broadcastManager.sendBroadcast(intent);
                    setFinish();
                } else {
                    showORnotProgress(false);
                    ToastUtil.showToast(context, registerModel.getMsg());
                }
            }
        });
    }

    private void setFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null until a code has been requested. Cancelling it stops ticks from being
        // posted after the activity is gone.
        if (mTimer != null)
            mTimer.cancel();
    }


    /**
     * One dialog is created lazily and reused. Passing true shows it and blocks back-cancel;
     * passing false dismisses it if it exists.
     */
    private void showORnotProgress(boolean flag) {
        if (flag) {
            if (mProgressDialog == null)
                mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading……");
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
        } else {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
    }

    /**
     * These fields are filled by ChangePhoneActivity_ViewBinding when ButterKnife.bind runs, and
     * are null again after unbind.
     */
    @BindView(R.id.title_exit_image)
    ImageView mTitleExitImage;
    @BindView(R.id.title_exit_layout)
    RelativeLayout mTitleExitLayout;
    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.phonetx)
    EditText mPhonetx;
    @BindView(R.id.sendCode)
    TextView mSendCode;
    @BindView(R.id.confirmcodetx)
    EditText mConfirmcodetx;
    @BindView(R.id.load)
    Button mLoad;
}
