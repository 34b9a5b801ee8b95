/*
 * Shows the image at the "IMAGE_URL" extra full screen, using the base class's shared image loader
 * and display options. A tap on the image closes the screen.
 */
package org.valleria.app.activity.common;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.embednet.wdluo.bleplatformsdkdemo.R;

/**
 * 查看大图：the photo at the extra IMAGE_URL, full screen; a tap closes it
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the layout is drawn without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image);
        ImageView image = findViewById(R.id.image);
        mImageLoader.displayImage(getIntent().getStringExtra("IMAGE_URL"), image, options);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
