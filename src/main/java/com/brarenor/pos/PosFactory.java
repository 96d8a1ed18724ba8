/*
 * Keeps one process-wide Pos, chosen from the device model string, with creation synchronized
 * across threads.
 */
package com.brarenor.pos;

import android.content.Context;
import android.os.Build;

public class PosFactory {
    private static Pos pos;
    /**
     * Set to true once any call sees an unrecognised model and never reset, not even by destroy.
     */
    private static boolean onlyQR = false;
    private PosFactory() {
    }

    public synchronized static Pos create(Context context) {
        Context applicationContext = context.getApplicationContext();
        // N900 and KS8223 reuse an existing Pos bound to the application context; "APOS A8"
        // replaces it on every call with the context passed in.
        switch (Build.MODEL) {
            // N900
            case "N900":
                if(pos == null) {
                    pos = new Pos(applicationContext, PosType.N900);
                }
                break;
            // LIANDI
            case "APOS A8":
                pos = new Pos(context, PosType.LIANDI);
                break;
            // SZZT
            case "KS8223":
                if (pos == null) {
                    pos = new Pos(applicationContext, PosType.KS8223);
                }
                break;
            // 手机和模拟器
            default:
                if(pos == null) {
                    // Uses the caller's context, not the application context.
                    pos = new Pos(context, PosType.VIRTUAL);
                }
                onlyQR = true;
                break;
        }
        return pos;
    }

    public static boolean isOnlyQR() {
        return onlyQR;
    }


    public static void destroy() {
        pos = null;
    }
}
