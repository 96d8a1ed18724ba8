// 替身：新大陆 N900 SDK 的 OpenCardReaderResult（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.cardreader;

public class OpenCardReaderResult {
    private final CommonCardType[] responseCardTypes;
    private final boolean msdDataCorrectly;

    public OpenCardReaderResult(CommonCardType[] responseCardTypes, boolean msdDataCorrectly) {
        this.responseCardTypes = responseCardTypes;
        this.msdDataCorrectly = msdDataCorrectly;
    }

    public CommonCardType[] getResponseCardTypes() {
        return responseCardTypes;
    }

    public boolean isMSDDataCorrectly() {
        return msdDataCorrectly;
    }
}
