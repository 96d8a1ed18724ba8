// 替身：新大陆 N900 SDK 中刷卡结果的账户信息（SwipResult.getAccount() 的返回类型）（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.swiper;

public class Account {
    private final String acctNo;

    public Account(String acctNo) {
        this.acctNo = acctNo;
    }

    public String getAcctNo() {
        return acctNo;
    }
}
