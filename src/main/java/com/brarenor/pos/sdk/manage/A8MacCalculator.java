/*
 * Reuses VirtualMacCalculator as is, only passing the keys loader to its constructor.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.pos.virtual.VirtualKeysLoader;

/**
 * A8的工作密钥同步保存在虚拟密码键盘中，MAC与虚拟POS算法相同
 */
public class A8MacCalculator extends VirtualMacCalculator {

    public A8MacCalculator(VirtualKeysLoader keysLoader) {
        super(keysLoader);
    }
}
