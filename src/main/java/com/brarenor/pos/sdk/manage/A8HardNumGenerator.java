/*
 * Supplies A8 device identity to the ISO layer: the hardware number is the Android build serial,
 * the device type is cut from that serial, and the authentication code is returned as given to the
 * constructor.
 */
package com.brarenor.pos.sdk.manage;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brarenor.j8583.HardNumGenerator;
import com.landicorp.android.eptapi.pinpad.Pinpad;

/**
 * A8硬件序列号：A8不提供银联加密序列号，与KS8223一样不上送47域
 */
public class A8HardNumGenerator implements HardNumGenerator {
    private Context context;
    private Pinpad pinpad;
    private String authenticationCode;
    private String encrypedRandomFactor;

    public A8HardNumGenerator(Context context, Pinpad pinpad, String authenticationCode) {
        this.context = context;
        this.pinpad = pinpad;
        this.authenticationCode = authenticationCode;
    }

    @Override
    public void setEncrypedRandomFactor(String encrypedRandomFactor) {
        this.encrypedRandomFactor = encrypedRandomFactor;
    }

    @Override
    public String getHardWareNum() {
        return Build.SERIAL;
    }

    @Override
    public String getHardWareEncryptedNum() {
        return null;
    }

    @Override
    public String getDeviceType() {
        String sn = getHardWareNum();
        // Requires at least eight characters and returns those at indexes 6 and 7: serial
        // "ABCDEFGHIJ" gives "GH"; shorter or empty serials give null.
        if (!TextUtils.isEmpty(sn) && sn.length() >= 8) {
            return sn.substring(6, 8);
        }
        return null;
    }

    @Override
    public String getAuthenticationCode() {
        return authenticationCode;
    }

    @Override
    public boolean isInuse() {
        // Always reports in use; close has nothing to release.
        return true;
    }

    @Override
    public void close() {
    }
}
