// 替身：新大陆 N900 SDK 的 EmvLevel2ControllerExtListener 接口（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.emv.level2;

import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;

public interface EmvLevel2ControllerExtListener {
    void onEmvFinished(boolean isSuccess, EmvTransInfo info) throws Exception;

    void onError(EmvTransController controller, Exception e);

    void onFallback(EmvTransInfo info) throws Exception;

    void onRequestOnline(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestAmountEntry(EmvTransController controller, EmvTransInfo info);

    void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) throws Exception;

    boolean isAccountTypeSelectInterceptor();

    boolean isCardHolderCertConfirmInterceptor();

    boolean isEcSwitchInterceptor();

    boolean isTransferSequenceGenerateInterceptor();

    boolean isLCDMsgInterceptor();

    int accTypeSelect();

    boolean cardHolderCertConfirm(EmvCardholderCertType certType, String certNo);

    int ecSwitch();

    int incTsc();

    int lcdMsg(String title, String msg, boolean yesNoShowed, int waitingTime);
}
