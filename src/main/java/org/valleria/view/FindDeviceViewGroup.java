package org.valleria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.valleria.app.activity.common.scan.scanner.ExtendedBluetoothDevice;

/**
 * The radar: each device found is a dot around the centre, nearer for a stronger signal; a tapped dot shows the
 * device's name and distance in the device_name and device_distance texts.
 */
public class FindDeviceViewGroup extends RelativeLayout {

    private static final double MAX_DISTANCE = 20;
    private final Map<String, ImageView> dots = new HashMap<>();

    public FindDeviceViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** places a new device or moves a known one (by address) to the distance its RSSI gives */
    public void addDevice(final ExtendedBluetoothDevice device) {
        String address = device.device.getAddress();
        ImageView dot = dots.get(address);
        if (dot == null) {
            dot = new ImageView(getContext());
            dot.setImageResource(R.mipmap.find_device);
            dots.put(address, dot);
            addView(dot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        final double distance = getDistance(device.rssi);
        double angle = (address.hashCode() & 0xffff) / (double) 0xffff * 2 * Math.PI;
        double radius = Math.min(distance, MAX_DISTANCE) / MAX_DISTANCE * Math.min(getWidth(), getHeight()) / 2;
        dot.setTranslationX((float) (getWidth() / 2 + radius * Math.cos(angle)));
        dot.setTranslationY((float) (getHeight() / 2 + radius * Math.sin(angle)));
        dot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.device_name)).setText(device.name);
                ((TextView) findViewById(R.id.device_distance))
                        .setText(String.format(Locale.CHINA, "%.1f米", distance));
            }
        });
    }

    public void clearLists() {
        for (ImageView dot : dots.values()) {
            removeView(dot);
        }
        dots.clear();
    }

    /** metres from RSSI: 1 m gives -59 dBm, path-loss exponent 2 */
    public static double getDistance(int rssi) {
        return Math.pow(10, (-59 - rssi) / 20.0);
    }
}
