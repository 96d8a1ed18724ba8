/*
 * Implements HardNumGenerator on top of a KS8223Connection, reading the device serial number and,
 * where the device supports it, an encrypted serial produced from a random factor stored earlier.
 * setEncrypedRandomFactor must be called before getHardWareEncryptedNum, or the factor passed to
 * the device is still null.
 */
package com.brarenor.pos.sdk.manage;

import android.text.TextUtils;

import com.brarenor.j8583.HardNumGenerator;
import com.brarenor.pos.szzt.KS8223Connection;
import com.brarenor.pos.util.StringUtil;

public class KS8223HardNumGenerator implements HardNumGenerator {
    private KS8223Connection mConnection;
    private String authenticationCode;
    private String encrypedRandomFactor;

    public KS8223HardNumGenerator(KS8223Connection mConnection, String authenticationCode) {
        this.mConnection = mConnection;
        this.authenticationCode = authenticationCode;
    }

    @Override
    public void setEncrypedRandomFactor(String encrypedRandomFactor) {
        this.encrypedRandomFactor = encrypedRandomFactor;
    }

    @Override
    public String getHardWareNum() {
        return mConnection.mSystemManager.getDeviceInfo().getSn();
    }

    @Override
    public String getHardWareEncryptedNum() {
        // Returns null when the device lacks support, so callers must handle a missing encrypted
        // serial.
        if (mConnection.mSystemManager.isSupportUinonPaySN()) {
            byte[] encrypedSNByte = mConnection.mSystemManager.getUnionPayEncryptedSN(encrypedRandomFactor);
            return StringUtil.toString(encrypedSNByte);
        } else {
            return null;
        }
    }

    @Override
    public String getDeviceType() {
        // Queries the device serial twice; the type is null when the serial is null, empty or
        // shorter than eight characters.
        if (getHardWareNum() != null) {
            return getTypeFromSn(getHardWareNum());
        } else {
            return null;
        }
    }

    @Override
    public String getAuthenticationCode() {
        return authenticationCode;
    }

    @Override
    public boolean isInuse() {
        String hardWareEncNum = getHardWareEncryptedNum();
        if (hardWareEncNum != null) {
            return true;
        }
        return true;
    }

    @Override
    public void close() {
        mConnection.mSystemManager.getHwSecurityManager().close();
    }

    /**
     * Takes the two characters at indexes 6 and 7: a serial "ABCDEFGHIJ" yields "GH".
     */
    private String getTypeFromSn(String sn) {
        String type = null;
        if (!TextUtils.isEmpty(sn)) {
            if (sn.length() >= 8)
                type = sn.substring(6, 8);
        }
        return type;
    }
}
