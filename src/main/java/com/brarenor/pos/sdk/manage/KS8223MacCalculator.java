/*
 * Adapts the KS8223 terminal's virtual keys loader to the MacCalculator interface, computing each
 * MAC with the key stored at the configured MAC key index.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.j8583.MacCalculator;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.pos.virtual.VirtualKeysLoader;

public class KS8223MacCalculator implements MacCalculator {

    private VirtualKeysLoader virtualKeysLoader;// 虚拟密码键盘;

    public KS8223MacCalculator(VirtualKeysLoader virtualKeysLoader) {
        this.virtualKeysLoader = virtualKeysLoader;
    }


    @Override
    public byte[] calcMac(byte[] mab) {
        try {
            return virtualKeysLoader.calcMac(POSConfig.MAC_KEY_INDEX, mab);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }
}
