/*
 * Computes message MACs by handing the MAC block to a VirtualKeysLoader together with the fixed
 * key index POSConfig.MAC_KEY_INDEX.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.j8583.MacCalculator;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.pos.virtual.VirtualKeysLoader;

public class VirtualMacCalculator implements MacCalculator {

    private VirtualKeysLoader keysLoader;

    public VirtualMacCalculator(VirtualKeysLoader keysLoader) {
        this.keysLoader = keysLoader;
    }

    @Override
    public byte[] calcMac(byte[] mab) {
        try {
            return keysLoader.calcMac(POSConfig.MAC_KEY_INDEX, mab);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and rethrown unchecked with only its message, because calcMac
            // declares no checked exceptions.
            throw new RuntimeException(e.getMessage());
        }
    }

}
