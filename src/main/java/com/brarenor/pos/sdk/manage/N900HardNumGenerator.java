/*
 * Supplies hardware identity for N900 terminals by asking the PIN input module for TUSN data
 * derived from an encrypted random factor. The factor has to be set before any lookup, or each
 * getter throws IllegalArgumentException. The serial number, device type and in-use flag come from
 * TUSN data fetched once and then cached. getHardWareEncryptedNum always fetches again and
 * replaces the cache. Setting a new factor does not clear the cache, so the cached getters keep
 * returning data from the earlier factor.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.j8583.HardNumGenerator;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.TusnData;

public class N900HardNumGenerator implements HardNumGenerator {

    private K21Pininput pinInput;
    private String encrypedRandomFactor;
    /**
     * Cache filled by the first lookup and replaced only by getHardWareEncryptedNum.
     */
    TusnData info = null;
    private String authenticationCode;

    public N900HardNumGenerator(K21Pininput pinInput, String authenticationCode) {
        this.authenticationCode = authenticationCode;
        this.pinInput = pinInput;
    }

    @Override
    public void setEncrypedRandomFactor(String factor) {
        this.encrypedRandomFactor = factor;
    }

    @Override
    public String getHardWareNum() {
        if (info == null) {
            if (encrypedRandomFactor == null) {
                throw new IllegalArgumentException("please set encrypedRandomFactor before use this function");
            }
            info = pinInput.getTusnData(encrypedRandomFactor);
        }
        return info.getSn();
    }

    @Override
    public String getHardWareEncryptedNum() {
        if (encrypedRandomFactor == null) {
            throw new IllegalArgumentException("please set encrypedRandomFactor before use this function");
        }
        // Always fetches fresh data, and the result also becomes the cache the other getters read.
        info = pinInput.getTusnData(encrypedRandomFactor);
        return info.getEncryptedData();
    }

    @Override
    public String getDeviceType() {
        if (info == null) {
            if (encrypedRandomFactor == null) {
                throw new IllegalArgumentException("please set encrypedRandomFactor before use this function");
            }
            info = pinInput.getTusnData(encrypedRandomFactor);
        }
        return info.getDeviceType();
    }

    @Override
    public boolean isInuse() {
        if (info == null) {
            if (encrypedRandomFactor == null) {
                throw new IllegalArgumentException("please set encrypedRandomFactor before use this function");
            }
            info = pinInput.getTusnData(encrypedRandomFactor);
        }
        return info.isInuse();
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    @Override
    public void close() {
    }

    @Override
    public String getAuthenticationCode() {
        return authenticationCode;
    }
}
