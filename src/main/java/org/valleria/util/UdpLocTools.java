/*
 * Requests GPS fixes on start. For each fix, while a bonded address is stored, it builds the text
 * line and sends it as one UDP datagram from a single background thread; stop ends both.
 */
package org.valleria.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * While the map tab lives, reports the phone's position (GPS, WGS-84) with the account and the bonded device's
 * address to the server over UDP: "account,deviceMac,latitude,longitude". The port is the setting "hud.udp.port".
 */
public class UdpLocTools implements LocationListener {

    /**
     * Integer.getInteger reads a Java system property and falls back to 8867 when it is missing or
     * not a number.
     */
    public static final int PORT = Integer.getInteger("hud.udp.port", 8867);

    private final Context ctx;
    private final LocationManager mLocationManager;
    private ExecutorService mSender = Executors.newSingleThreadExecutor();

    public UdpLocTools(Context ctx) {
        this.ctx = ctx;
        this.mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        // stop shuts the executor down for good, so a start after a stop needs a new one or every
        // send would be rejected.
        if (mSender.isShutdown()) {
            mSender = Executors.newSingleThreadExecutor();
        }
        try {
            // At most one GPS fix each 10 s with no minimum distance, delivered on the main
            // thread; without permission nothing is registered and only a log line remains.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            L.e("UdpLocTools: no location permission");
        }
    }

    public void stop() {
        // Updates are removed before the shutdown so no later fix tries to submit to a closed
        // executor.
        mLocationManager.removeUpdates(this);
        mSender.shutdown();
    }

    @Override
    public void onLocationChanged(Location location) {
        String address = PreferenceUtils.getPrefString(ctx, "bondDeviceAddress", "");
        // No bonded device, nothing sent; the account defaults to 0 when none is stored.
        if (address.isEmpty()) {
            return;
        }
        final byte[] data = (PreferenceUtils.getPrefInt(ctx, "account", 0) + "," + address + ","
                + location.getLatitude() + "," + location.getLongitude()).getBytes();
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                // The host lookup and the send run on the executor's thread, off the main thread;
                // each packet gets a new socket closed by try-with-resources, and a failure is
                // only logged.
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.send(new DatagramPacket(data, data.length,
                            InetAddress.getByName(URI.create(HttpUrlAddress.ip).getHost()), PORT));
                } catch (Exception e) {
                    L.eNet("UdpLocTools: " + e);
                }
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
