/*
 * Computes the message MAC on the N900 PIN input module using ECB MAC under master/session key
 * management, with the working key at the configured MAC index, and returns only the MAC bytes.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.j8583.MacCalculator;
import com.brarenor.pos.util.POSConfig;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;

public class N900MacCalculator implements MacCalculator {

    private PinInput pinInput;

    public N900MacCalculator(PinInput pinInput) {
        this.pinInput = pinInput;
    }

    @Override
    public byte[] calcMac(byte[] mab) {
        MacResult macResult = pinInput.calcMac(
                MacAlgorithm.MAC_ECB,
                KeyManageType.MKSK,
                new WorkingKey(POSConfig.MAC_KEY_INDEX),
                mab);
        return macResult.getMac();
    }
}
