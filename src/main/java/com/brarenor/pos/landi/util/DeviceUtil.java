/*
 * Gets a Pinpad's last error code and returns the platform's text description of that code.
 */
package com.brarenor.pos.landi.util;

import com.landicorp.android.eptapi.pinpad.Pinpad;

public class DeviceUtil {

    public static String getPinpadError(Pinpad pinpadManager) {
        int error = pinpadManager.getLastError();
        String errInfo = Pinpad.getErrorDescription(error);
        return errInfo;
    }


}
