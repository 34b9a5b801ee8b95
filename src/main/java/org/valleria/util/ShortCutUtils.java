/*
 * Asks the launcher to pin a home-screen shortcut that opens the given intent. The name serves as
 * both the shortcut's id and its short label.
 */
package org.valleria.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * 桌面快捷方式
 */
public class ShortCutUtils {

    public static void addShortcut(Context ctx, String name, Bitmap icon, Intent intent) {
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(ctx, name)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(intent)
                .build();
        // Passing null as the callback means the app is not told whether the pin was accepted.
        ShortcutManagerCompat.requestPinShortcut(ctx, info, null);
    }
}
