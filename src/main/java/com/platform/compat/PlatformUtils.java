/*
 * Device checks based on the key character map; hasNavBar reports true when no hardware back key
 * is found.
 */
package com.platform.compat;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * Device traits.
 */
public class PlatformUtils {

    /**
     * A device without a hardware back key shows a navigation bar.
     */
    public static boolean hasNavBar() {
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
