// 替身：新大陆 N900 SDK 的 K21Pininput 接口（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface K21Pininput extends PinInput {
    TusnData getTusnData(String encryptedRandomFactor);

    byte[] loadRandomKeyboard(KeyboardRandom keyboardRandom);

    void startStandardPinInput(Object title, WorkingKey workingKey, KeyManageType keyManageType,
                               AccountInputType accountInputType, String account, int maxLength, Object pinLengths,
                               byte[] padding, PinConfirmType pinConfirmType, long timeout, TimeUnit unit,
                               KeySoundParams keySoundParams, Object extra, DeviceEventListener<K21PininutEvent> listener);
}
