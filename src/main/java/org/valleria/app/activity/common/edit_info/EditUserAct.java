/*
 * Shows the user-info edit screen by inflating its layout, with no logic beyond the base
 * activity's setup.
 */
package org.valleria.app.activity.common.edit_info;

import android.os.Bundle;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import org.valleria.app.activity.common.BaseActivity;

/**
 * 编辑用户信息界面
 */
public class EditUserAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_user);
    }
}
