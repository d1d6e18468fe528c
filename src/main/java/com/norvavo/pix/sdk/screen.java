/*
 * Reports whether the display has a cutout and how far it reaches down from the top, using
 * whichever API the running Android version offers. Both public methods go through cutout. cutout
 * is null before Android 9, or on Android 9 while the window isn't attached, and both methods then
 * report no notch.
 */
package com.norvavo.pix.sdk;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 刘海屏: the display cutout, which Android reports from 9 (API 28) on.
 */
public class screen {

    public static boolean hasNotchScreen(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        // A cutout with no bounding rects also counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * The cutout's inset from the top edge, in pixels; 0 without a cutout.
     */
    public static int getNotchHeight(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private static DisplayCutout cutout(Activity activity) {
        // From Android 10 on, the display itself reports the cutout, whether or not the window is
        // attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.getWindowManager().getDefaultDisplay().getCutout();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Before Android 10 the cutout is known only once the window is attached.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets == null ? null : insets.getDisplayCutout();
        }
        return null;
    }
}
