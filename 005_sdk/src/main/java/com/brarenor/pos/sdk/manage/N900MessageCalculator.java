/*
 * Encrypts whole message bodies for j8583 on the Newland PinInput module, using standard ECB
 * encryption under working key 150.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.j8583.MessageCalculator;
import com.newland.mtype.module.common.pin.EncryptAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * 报文加解密计算实现类
 */
public class N900MessageCalculator implements MessageCalculator {

    private PinInput pinInput;

    public N900MessageCalculator(PinInput pinInput) {
        this.pinInput = pinInput;
    }

    public byte[] calcMessage(byte[] mbValue) {
        EncryptAlgorithm encryptAlgorithm = new EncryptAlgorithm(EncryptAlgorithm.KeyMode.ECB,
                EncryptAlgorithm.ManufacturerAlgorithm.STANDARD);
        // The algorithm object is built anew on each call, the fixed eight-byte array is the same
        // every time, and the device's encrypted bytes are returned as is.
        return pinInput.encrypt(encryptAlgorithm, new WorkingKey(150), mbValue,
                new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01});
    }

}
