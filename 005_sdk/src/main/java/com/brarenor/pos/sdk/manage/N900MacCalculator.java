/*
 * Computes the MAC that j8583 asks for by handing the MAC block to the Newland PinInput module,
 * using ECB MAC with the MKSK key scheme and working key 101.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.j8583.MacCalculator;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * Mac计算实现类
 */
public class N900MacCalculator implements MacCalculator {

    private PinInput pinInput;

    public N900MacCalculator(PinInput pinInput) {
        this.pinInput = pinInput;
    }

    @Override
    public byte[] calcMac(byte[] mab) {
        // The device returns a MacResult, and only its MAC bytes go back to the caller.
        MacResult macResult = pinInput.calcMac(MacAlgorithm.MAC_ECB, KeyManageType.MKSK, new WorkingKey(101), mab);
        return macResult.getMac();
    }

}
