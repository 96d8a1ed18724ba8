// 替身：新大陆 N900 SDK 的 KeySoundType（各按键音枚举）（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

public class KeySoundType {

    public enum NumKeySound {
        TURNON_KEYSOUND
    }

    public enum StarKeySound {
        TURNON_KEYSOUND
    }

    public enum PoundKeySound {
        TURNON_KEYSOUND
    }

    public enum CancelKeySound {
        TURNON_KEYSOUND
    }

    public enum BackspaceKeySound {
        TURNON_KEYSOUND
    }

    public enum EnterKeySound {
        TURNON_KEYSOUND
    }
}
