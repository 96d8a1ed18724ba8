// 替身：新大陆 N900 SDK 的 KeySoundParams（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

public class KeySoundParams {
    private final KeySoundType.NumKeySound numKeySound;
    private final KeySoundType.StarKeySound starKeySound;
    private final KeySoundType.PoundKeySound poundKeySound;
    private final KeySoundType.CancelKeySound cancelKeySound;
    private final KeySoundType.BackspaceKeySound backspaceKeySound;
    private final KeySoundType.EnterKeySound enterKeySound;

    public KeySoundParams(KeySoundType.NumKeySound numKeySound, KeySoundType.StarKeySound starKeySound,
                          KeySoundType.PoundKeySound poundKeySound, KeySoundType.CancelKeySound cancelKeySound,
                          KeySoundType.BackspaceKeySound backspaceKeySound, KeySoundType.EnterKeySound enterKeySound) {
        this.numKeySound = numKeySound;
        this.starKeySound = starKeySound;
        this.poundKeySound = poundKeySound;
        this.cancelKeySound = cancelKeySound;
        this.backspaceKeySound = backspaceKeySound;
        this.enterKeySound = enterKeySound;
    }
}
