/*
 * On Android 9 (P) and later, init switches the activity window to short-edges cutout mode; older
 * versions, which lack that field, are left unchanged.
 */
package org.cocos2dx.lua.tools;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Lets the full-screen game draw into a display cutout.
 */
public class DeviceAdapter {

    public static void init(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }
}
