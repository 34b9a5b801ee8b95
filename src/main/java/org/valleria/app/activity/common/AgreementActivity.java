/*
 * Shows one of two fixed texts under a title bar with a back arrow. The "title" extra fills the
 * title, and the "isUserAgreement" extra picks the user agreement text, or the privacy policy when
 * false. When that extra is absent it defaults to the user agreement.
 */
package org.valleria.app.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.embednet.wdluo.bleplatformsdkdemo.R;

/**
 * 用户协议 / 隐私政策, by the extras isUserAgreement and title
 */
public class AgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // The exit area is made visible, and its arrow image carries the click that finishes the
        // screen.
        findViewById(R.id.title_exit_layout).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.title_exit_image)).setImageResource(R.mipmap.ic_back);
        findViewById(R.id.title_exit_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.agreement_text)).setText(getIntent().getBooleanExtra("isUserAgreement", true)
                ? R.string.user_agreement_text : R.string.privacy_policy_text);
    }
}
