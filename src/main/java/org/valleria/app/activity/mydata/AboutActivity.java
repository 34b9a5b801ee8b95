/*
 * Shows the about screen. It fills in the title, a back button that finishes the activity, and the
 * app version name. It checks for updates through UpdateManager once the storage permission check
 * passes. It opens AgreementActivity for either the privacy text or the user agreement.
 */
package org.valleria.app.activity.mydata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import org.valleria.app.activity.common.AgreementActivity;
import org.valleria.util.T;
import org.valleria.util.Tools;
import org.valleria.util.UpdateManager;
import org.valleria.util.Utils;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ic_back;
    private RelativeLayout mLayout;
    private TextView rl_update_version;
    private UpdateManager manager;
    private TextView title_text;
    private TextView update_version;
    private TextView mVerssionName;
    /**
     * Initialized at field construction, so it refers to this activity when the UpdateManager is
     * created in onCreate.
     */
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mLayout = (RelativeLayout) findViewById(R.id.title_exit_layout);
        ic_back = (ImageView) findViewById(R.id.title_exit_image);
        ic_back.setImageResource(R.mipmap.ic_back);
        mLayout.setVisibility(View.VISIBLE);
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("关于我们");

        mVerssionName = findViewById(R.id.verssion_versionName);
        //设置版本号
        PackageInfo info = Utils.getVersionInfo(this);
        String versionName = info.versionName;
        mVerssionName.setText("护航在线"+":V" + versionName);

        //点击版本更新
        manager = new UpdateManager(mContext);
        rl_update_version = findViewById(R.id.verssion_checkVerssion);

        rl_update_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission check returns true the update check runs at once. Otherwise an
                // update check can still start from onRequestPermissionsResult.
                if(Tools.verifyStoragePermissions(AboutActivity.this) ){
                    manager.checkUpdate();
                }
            }
        });

        findViewById(R.id.tv_private).setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 1 is handled. A grant runs the update check; a denial closes the
        // screen and shows a toast asking for storage write permission.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                manager.checkUpdate();
            } else {
                finish();
                T.showShort(this, "请开启SD卡写入权限");
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent(this, AgreementActivity.class);
        // Any clicked view other than tv_private is treated as the user agreement, so
        // isUserAgreement and the title are both chosen by that single id comparison.
        it.putExtra("isUserAgreement", v.getId() != R.id.tv_private);
        it.putExtra("title", v.getId() != R.id.tv_private ? "用户协议" : "隐私政策");
        startActivity(it);
    }
}
