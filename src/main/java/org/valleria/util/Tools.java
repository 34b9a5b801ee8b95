/*
 * Gathers app-wide helpers for the signed-in user, the bonded device and uploads to the server.
 * The user is kept as JSON in the default preferences. The bonded device's entry goes both into
 * the static viewsBean and into the database through DeviceDBHelper. Every upload goes through one
 * private post, which clears a named pending flag once the server answers with result code 0. The
 * rest are permission requests and small string, date and file helpers.
 */
package org.valleria.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.valleria.app.activity.common.db_device_info.Device;
import org.valleria.app.activity.common.db_device_info.DeviceDBHelper;
import org.valleria.app.activity.modle.BondDeviceModel;
import org.valleria.app.activity.modle.User;

public class Tools {

    /** the bonded device's entry, as last kept or read */
    public static BondDeviceModel.ViewsBean viewsBean = new BondDeviceModel.ViewsBean();

    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Both location permissions are requested as a pair, though only fine location is checked
     * before asking.
     */
    private static final String[] PERMISSIONS_BLUETOOTH = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /* ---------------- user ---------------- */

    public static User loadUserMessage(Context context) {
        // Gson returns null for the empty default string, which is how an unsaved user is
        // detected. A saved string that is not valid JSON throws instead.
        User user = new Gson().fromJson(PreferenceUtils.getPrefString(context, "user", ""), User.class);
        if (user == null) {
            user = new User();
            // Without a saved user, the result is a blank User that carries only the account kept
            // under its own key, or 0 if none is kept.
            user.setAccount(PreferenceUtils.getPrefInt(context, "account", 0));
        }
        return user;
    }

    public static void setUserMessage(Context context, User user) {
        // Overwrites the whole saved user under the same key that loadUserMessage reads.
        PreferenceUtils.setPrefString(context, "user", new Gson().toJson(user));
    }

    /* ---------------- bonded device ---------------- */

    public static boolean isBondDevice(Context context) {
        // Depends only on the bondDeviceAddress preference, which setBondDeviceInfo does not
        // write.
        return !PreferenceUtils.getPrefString(context, "bondDeviceAddress", "").isEmpty();
    }

    public static void setBondDeviceInfo(Context context, BondDeviceModel.ViewsBean bean) {
        // The static copy is replaced before the database work, so it already holds the new entry
        // even if the insert throws.
        viewsBean = bean;
        ContentValues values = new ContentValues();
        values.put("address", bean.getDeviceMac());
        values.put("name", bean.getDeviceName());
        values.put("speedInfo", bean.getSpeedInfo());
        values.put("sensitiveInfo", bean.getSensitiveInfo());
        values.put("longTimeShow", bean.getLongTimeShow());
        // Each call creates its own helper, opens it for the one insert and closes it afterwards.
        DeviceDBHelper db = new DeviceDBHelper(context);
        db.open();
        db.insert(values);
        db.close();
    }

    public static BondDeviceModel.ViewsBean getBondDeviceInfo(Context context, String address) {
        DeviceDBHelper db = new DeviceDBHelper(context);
        db.open();
        Device device = db.query(address);
        db.close();
        BondDeviceModel.ViewsBean bean = new BondDeviceModel.ViewsBean();
        // The MAC comes from the argument; the remaining fields are copied from the stored Device.
        bean.setDeviceMac(address);
        bean.setDeviceName(device.name);
        bean.setSpeedInfo(device.speedInfo);
        bean.setSensitiveInfo(device.sensitiveInfo);
        bean.setLongTimeShow(device.longTimeShow);
        // Reading also refreshes the shared static copy, so viewsBean afterwards reflects this
        // address.
        viewsBean = bean;
        return bean;
    }

    /* ---------------- server uploads ---------------- */

    public static void upBondDeviceInfo(final Context context) {
        // The account is sent as its decimal string under userName, so account 1024 is posted as
        // "1024". The bondDeviceupload flag is cleared only when the reply's result code is 0.
        post(context, HttpUrlAddress.ADD_DEVICE, new String[]{
                "userName", "" + PreferenceUtils.getPrefInt(context, "account", 0),
                "deviceMac", PreferenceUtils.getPrefString(context, "bondDeviceAddress", ""),
                "deviceName", PreferenceUtils.getPrefString(context, "bondDeviceName", "")}, "bondDeviceupload");
    }

    public static void uploadTireInfo(Context context, String tireInfo) {
        // A null argument means "resend the kept info". It is sent only if a non-empty value is
        // stored and its pending flag is still true.
        if (tireInfo == null) {
            tireInfo = PreferenceUtils.getPrefString(context, "tireInfo", "");
            if (tireInfo.isEmpty() || !PreferenceUtils.getPrefBoolean(context, "tireInfoupload", false)) {
                return;
            }
        }
        // The info is saved and the flag set before posting. For example, uploadTireInfo(ctx, "x")
        // stores x with the flag true; if the post fails, the flag stays true, and a later call
        // with null resends x.
        PreferenceUtils.setPrefString(context, "tireInfo", tireInfo);
        PreferenceUtils.setPrefBoolean(context, "tireInfoupload", true);
        post(context, HttpUrlAddress.UPLOAD_TIRE_INFO, new String[]{
                "deviceMac", PreferenceUtils.getPrefString(context, "bondDeviceAddress", ""),
                "tireInfo", tireInfo}, "tireInfoupload");
    }

    public static void saveTireNameToServer(Context context) {
        // Sends the four tire names kept in preferences, each empty when unset. Because no pending
        // flag is passed, a failed post is only logged.
        post(context, HttpUrlAddress.SAVE_TIRE_NAME, new String[]{
                "deviceMac", PreferenceUtils.getPrefString(context, "bondDeviceAddress", ""),
                "frontLeft", PreferenceUtils.getPrefString(context, "NAME_frontleft", ""),
                "frontRight", PreferenceUtils.getPrefString(context, "NAME_frontright", ""),
                "backLeft", PreferenceUtils.getPrefString(context, "NAME_backleft", ""),
                "backRight", PreferenceUtils.getPrefString(context, "NAME_backright", "")}, null);
    }

    /** posts the key/value pairs; on the server's success clears the pending flag, if any */
    private static void post(final Context context, String url, String[] params, final String pendingFlag) {
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        // params alternates key and value. Six entries give pairs at 0, 2 and 4; an odd length
        // makes params[i + 1] run past the end and throw.
        for (int i = 0; i < params.length; i += 2) {
            builder.addParams(params[i], params[i + 1]);
        }
        builder.build().execute(new Callback<BondDeviceModel>() {
            @Override
            public BondDeviceModel parseNetworkResponse(Response response, int id) throws Exception {
                // Every reply is parsed as BondDeviceModel, whichever endpoint was called;
                // afterwards only its result code is read.
                return new Gson().fromJson(response.body().string(), BondDeviceModel.class);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error is only logged and leaves any pending flag as it was.
                L.eNet(e.toString());
            }

            @Override
            public void onResponse(BondDeviceModel response, int id) {
                // A non-zero result code leaves the flag set as well.
                if (response.getResultCode() == 0 && pendingFlag != null) {
                    PreferenceUtils.setPrefBoolean(context, pendingFlag, false);
                }
            }
        });
    }

    /* ---------------- start ---------------- */

    /** initialises the image loader that the screens display photos with */
    public static void load(Context context) {
        // Initialising only once keeps repeat calls harmless, and the application context keeps
        // the loader's singleton from holding an activity.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /** whether the kept 梦之航 plate number is a plate number */
    public static boolean testPlateNumber(Context context) {
        // Matches one character from the CJK range, one capital letter, then five or six capitals
        // or digits, so the whole string is seven or eight characters. An unset name fails the
        // match.
        return PreferenceUtils.getPrefString(context, "huhangDeviceName", "")
                .matches("^[\u4e00-\u9fa5][A-Z][A-Z0-9]{5,6}$");
    }

    public static String getUniquePsuedoID() {
        // The same build fields always hash to the same name-based UUID. It stays stable for one
        // device, and devices of the same model share it.
        String id = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(id.getBytes()).toString();
    }

    /* ---------------- permissions ---------------- */

    public static void checkBluetoothPermission(Activity activity) {
        // When fine location is missing, both location permissions are requested with request code
        // 1. The answer comes later through the activity's permission-result callback.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_BLUETOOTH, 1);
        }
    }

    public static boolean verifyStoragePermissions(Activity activity) {
        // Returns false while the request is pending; the grant arrives later in the activity's
        // callback. That callback uses request code 1, the same code as the location request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
            return false;
        }
        return true;
    }

    /* ---------------- plain helpers ---------------- */

    public static boolean isNetworkAvailable(Context context) {
        // Any connected network counts, Wi-Fi or otherwise.
        return NetUtil.getNetWorkState(context) != NetUtil.NETWORK_NONE;
    }

    public static boolean isMobileNO(String mobile) {
        // Eleven digits: a 1, then a digit from 3 to 9, then nine more. Null gives false.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isNumeric(String str) {
        // Java's \d matches only ASCII 0 to 9, so signs, decimal points, an empty string and null
        // all give false.
        return str != null && str.matches("\\d+");
    }

    public static String bytesToHexString(byte[] bytes) {
        // Null and empty input both give null, not an empty string.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits: 0x0A gives 0a and -1 gives ff, so the
            // result is twice as long as the array.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** removes the index-th occurrence (from 1) of str in src */
    public static String remove(String src, String str, int index) {
        // Each search starts one past the last hit, so overlapping matches count. Removing the 2nd
        // "aa" from "aaa" finds positions 0 then 1 and gives "a".
        int pos = -1;
        for (int i = 0; i < index; i++) {
            pos = src.indexOf(str, pos + 1);
            if (pos < 0) {
                // Fewer than index occurrences returns src unchanged.
                return src;
            }
        }
        // index must be at least 1: with 0 the loop never runs, pos stays -1, and substring(0, -1)
        // throws.
        return src.substring(0, pos) + src.substring(pos + str.length());
    }

    public static String getDateFromLongTime(String time) {
        // time is epoch milliseconds as a decimal string, formatted in the device's default time
        // zone. A non-numeric string throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time)));
    }

    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles gives null for a plain file or on an I/O error, so a plain file falls straight
        // through to its own delete.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDirWihtFile(f);
            }
        }
        // Runs after the children are removed, because only an empty directory can be deleted. A
        // failed delete goes unreported.
        dir.delete();
    }
}
