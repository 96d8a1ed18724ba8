/*
 * Adapts the KS8223 virtual keys loader to the MessageCalculator interface, transforming message
 * bytes with the key at the configured message key index.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.j8583.MessageCalculator;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.pos.virtual.VirtualKeysLoader;

public class KS8223MessageCalculator implements MessageCalculator {

    private VirtualKeysLoader virtualKeysLoader;// 虚拟密码键盘对象

    public KS8223MessageCalculator(VirtualKeysLoader virtualKeysLoader) {
        this.virtualKeysLoader = virtualKeysLoader;
    }

    public byte[] calcMessage(byte[] message) {
        try {
            return virtualKeysLoader.calcMessage(POSConfig.MES_KEY_INDEX, message);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }
}
