package org.valleria.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system's settings that keep the app running in the background and grant its permissions.
 */
public class UWhiteListSetting {

    /** the battery optimisation list, where the app can be let run in the background */
    public static void enterWhiteListSetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    /** the app's own page in the system settings, with its permissions */
    public static void toPermissionSetting(Context context) throws NoSuchFieldException, IllegalAccessException {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
    }
}
