// 替身：新大陆 N900 SDK 的 SwipResult（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.swiper;

public class SwipResult {
    private final SwipResultType rsltType;
    private final byte[] secondTrackData;
    private final byte[] thirdTrackData;
    private final Account account;
    private final String validDate;

    public SwipResult(SwipResultType rsltType, byte[] secondTrackData, byte[] thirdTrackData, Account account,
                      String validDate) {
        this.rsltType = rsltType;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.account = account;
        this.validDate = validDate;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }

    public Account getAccount() {
        return account;
    }

    public String getValidDate() {
        return validDate;
    }
}
