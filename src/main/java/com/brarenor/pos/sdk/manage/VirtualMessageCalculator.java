/*
 * Transforms message bytes through a VirtualKeysLoader using the fixed key index
 * POSConfig.MES_KEY_INDEX, for code such as RequestHelper that frames and parses with a
 * MessageCalculator.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.j8583.MessageCalculator;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.pos.virtual.VirtualKeysLoader;

public class VirtualMessageCalculator implements MessageCalculator {

    private VirtualKeysLoader keysLoader;

    public VirtualMessageCalculator(VirtualKeysLoader keysLoader) {
        this.keysLoader = keysLoader;
    }

    public byte[] calcMessage(byte[] mab) {
        try {
            return keysLoader.calcMessage(POSConfig.MES_KEY_INDEX, mab);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures become an unchecked exception carrying only the message, so callers see
            // neither the original type nor its stack.
            throw new RuntimeException(e.getMessage());
        }
    }

}
