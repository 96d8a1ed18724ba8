// 替身：新大陆 N900 SDK 的 OpenCardReaderEvent（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.cardreader;

public class OpenCardReaderEvent {
    private final boolean success;
    private final boolean userCanceled;
    private final OpenCardReaderResult result;

    public OpenCardReaderEvent(boolean success, boolean userCanceled, OpenCardReaderResult result) {
        this.success = success;
        this.userCanceled = userCanceled;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }

    public OpenCardReaderResult getOpenCardReaderResult() {
        return result;
    }
}
