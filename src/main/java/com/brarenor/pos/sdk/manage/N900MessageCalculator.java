/*
 * Encrypts message bytes on the N900 PIN input module with the standard ECB algorithm and the
 * working key at the configured message key index, passing a fixed eight-byte array as the final
 * argument.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.j8583.MessageCalculator;
import com.brarenor.pos.util.POSConfig;
import com.newland.mtype.module.common.pin.EncryptAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;

public class N900MessageCalculator implements MessageCalculator {

    private PinInput pinInput;

    public N900MessageCalculator(PinInput pinInput) {
        this.pinInput = pinInput;
    }

    public byte[] calcMessage(byte[] message) {
        // A new algorithm descriptor is built on every call, with the same mode and algorithm each
        // time.
        EncryptAlgorithm encryptAlgorithm = new EncryptAlgorithm(
                EncryptAlgorithm.KeyMode.ECB,
                EncryptAlgorithm.ManufacturerAlgorithm.STANDARD
        );
        return pinInput.encrypt(encryptAlgorithm,
                new WorkingKey(POSConfig.MES_KEY_INDEX),
                message,
                new byte[]{0, 0, 0, 0, 0, 0, 0, 0x01});
    }
}
