// 替身：新大陆 N900 SDK 的 K21PininutEvent（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

public class K21PininutEvent {
    private final boolean processing;
    private final PinInputEvent.NotifyStep notifyStep;
    private final boolean userCanceled;
    private final boolean success;
    private final int inputLen;
    private final byte[] encrypPin;
    private final Exception exception;

    public K21PininutEvent(boolean processing, PinInputEvent.NotifyStep notifyStep, boolean userCanceled, boolean success,
                           int inputLen, byte[] encrypPin, Exception exception) {
        this.processing = processing;
        this.notifyStep = notifyStep;
        this.userCanceled = userCanceled;
        this.success = success;
        this.inputLen = inputLen;
        this.encrypPin = encrypPin;
        this.exception = exception;
    }

    public boolean isProcessing() {
        return processing;
    }

    public PinInputEvent.NotifyStep getNotifyStep() {
        return notifyStep;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getInputLen() {
        return inputLen;
    }

    public byte[] getEncrypPin() {
        return encrypPin;
    }

    public Exception getException() {
        return exception;
    }
}
