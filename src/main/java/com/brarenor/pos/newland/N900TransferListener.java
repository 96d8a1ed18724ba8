/*
 * Runs one chip-card transaction through the EMV level-2 controller's callbacks and turns the
 * result into a CardInfo for the app's IPosTransferListener. When the flow needs a PIN, the
 * callback thread asks the app for one, then blocks on a zero-permit semaphore. The app posts the
 * PIN block or a cancel to the handler from getPinEventHandler. That handler runs on its own
 * HandlerThread, stores the result and releases the semaphore. At the end, onEmvFinished or
 * onFallback builds the CardInfo (field 55 TLV, track 2, PIN block, cardType), notifies the
 * listener and quits the handler thread, so an instance serves one transaction.
 */
package com.brarenor.pos.newland;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.bean.CardInfo;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.level2.EmvCardholderCertType;
import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

public class N900TransferListener implements EmvLevel2ControllerExtListener {
    private static String TAG = N900TransferListener.class.getSimpleName();

    /**
     * Created with zero permits, so each acquire waits for exactly one release from a PIN message.
     */
    private Semaphore semaphore;
    /**
     * Holds the last PIN block from the handler. It is empty until a PIN arrives and is reset to
     * empty on cancel.
     */
    private byte[] pinBlock = new byte[0];
    /**
     * Set by the handler. When true, onEmvFinished reports an error instead of card data.
     */
    private boolean isCanceled;
    /**
     * Tags passed to setExternalInfoPackage to build the field 55 TLV data, both for the online
     * request and for the final CardInfo.
     */
    private List<Integer> L_55TAGS;

    private HandlerThread handlerThread;
    private Handler pinEventHandler;

    /**
     * Weak, so this object does not keep the app's listener alive. The finish paths check get()
     * before each call.
     */
    private WeakReference<IPosTransferListener> reference;
    /**
     * Must be set by the caller before the flow reaches onRequestOnline, where it picks the
     * branch. It is also copied into CardInfo and defaults to 0.
     */
    public int cardType;

    public N900TransferListener(IPosTransferListener posTransferListener) {
        init();
        initHandler();
        reference = new WeakReference<>(posTransferListener);
    }

    private void init(){
        semaphore = new Semaphore(0);
        L_55TAGS = new ArrayList<>();
        // Each value is an EMV tag, named by the comment beside it where one is given.
        L_55TAGS.add(0x9f26); // 应用密文
        L_55TAGS.add(0x9f27); // 密文信息数据
        L_55TAGS.add(0x9f10); // 发卡行应用数据
        L_55TAGS.add(0x9f37); // 不可预知数
        L_55TAGS.add(0x9f36); // 应用交易计数器
        L_55TAGS.add(0x95); //终端验证结果
        L_55TAGS.add(0x9a); //交易日期
        L_55TAGS.add(0x9c); //交易类型
        L_55TAGS.add(0x9f02); //授权金额
        L_55TAGS.add(0x5f2a); //交易货币代码
        L_55TAGS.add(0x82); //应用交互特征
        L_55TAGS.add(0x9f1a); //终端国家代码
        L_55TAGS.add(0x9f03); //其他金额
        L_55TAGS.add(0x9f33); //终端性能
        L_55TAGS.add(0x9f74); //电子现金发卡行授权码
        L_55TAGS.add(0x9f34); // 持卡人验证方式
        L_55TAGS.add(0x9f35); // 终端类型
        L_55TAGS.add(0x9f1e); // 接口设备序列号
        L_55TAGS.add(0x84); // 应用标识符AID
        L_55TAGS.add(0x9f09); // 终端应用版本号
        L_55TAGS.add(0x9f41); // 交易序列计数器
        L_55TAGS.add(0x91); // 发卡行认证数据
        L_55TAGS.add(0x71); // 发卡行脚本1
        L_55TAGS.add(0x72); // 发卡行脚本2
        L_55TAGS.add(0xdf31); // 发卡方脚本结果
        L_55TAGS.add(0x9f63); // 卡产品识别信息
        L_55TAGS.add(0x8a);
        L_55TAGS.add(0xdf32);
        L_55TAGS.add(0xdf33);
        L_55TAGS.add(0xdf34);
        L_55TAGS.add(0xdf75); // 交易结果
    }

    private void initHandler() {
        // Separate from the EMV callback thread, so PIN messages are still handled while that
        // thread waits in semaphore.acquire().
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        pinEventHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Other codes are ignored. Returning false lets the Handler's own handleMessage
                // run, and it does nothing by default.
                switch (msg.what) {
                    case 19: { // PIN entered
                        // The block is stored before release, so the waiting thread sees it once
                        // acquire returns.
                        pinBlock = ((byte[]) msg.obj);
                        isCanceled = false;
                        semaphore.release();
                        break;
                    }
                    case 21: { // PIN input canceled
                        pinBlock = new byte[0];
                        isCanceled = true;
                        semaphore.release();
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The app posts what=19 with the PIN block in obj, or what=21 to cancel. Each message frees
     * one waiting PIN step.
     */
    public Handler getPinEventHandler(){
        return pinEventHandler;
    }

    private void Logs(String msg)
    {
        Log.d(TAG, msg);
    }

    /**
     * Keeps the last four digits when the number is longer than four characters. For example, a
     * 16-digit number becomes 12 asterisks plus its last 4 digits. "1234" becomes "****" and an
     * empty string stays empty.
     */
    private static String maskCardNo(String cardNo) {
        if (cardNo == null) {
            return null;
        }
        int visible = cardNo.length() > 4 ? 4 : 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cardNo.length() - visible; i++) {
            sb.append('*');
        }
        sb.append(cardNo.substring(cardNo.length() - visible));
        return sb.toString();
    }

    @Override
    public void onEmvFinished(boolean isSuccess, EmvTransInfo context)
            throws Exception {
        Logs("emv交易结束onEmvFinished:" + context.externalToString()
        );
        Logs(">>>>交易完成，交易结果(DF75):" + context.getExecuteRslt());
        Logs(">>>>交易完成，卡号:" + maskCardNo(context.getCardNo()));
        Logs(">>>>交易完成，Serial number:" + context.getCardSequenceNumber());
        Logs("----8583 IC卡55域数据---表16　基本信息子域列表----");
        Logs(">>>>应用密文(9f26):" + Arrays.toString(context.getAppCryptogram()));
        Logs(">>>>密文信息数据(9F27):" + context.getCryptogramInformationData());
        Logs(">>>>发卡行应用数据(9F10):" + Arrays.toString(context.getIssuerApplicationData()));
        Logs(">>>>不可预知数(9F37):" + Arrays.toString(context.getUnpredictableNumber()));
        Logs(">>>>应用交易计数器(9F36):" + Arrays.toString(context.getAppTransactionCounter()));
        Logs(">>>>终端验证结果(95):" + Arrays.toString(context.getTerminalVerificationResults()));
        Logs(">>>>交易日期(9A):" + context.getTransactionDate());
        Logs(">>>>交易类型(9C):" + context.getTransactionType());
        Logs(">>>>授权金额(9F02):" + context.getAmountAuthorisedNumeric());
        Logs(">>>>交易货币代码(5F2A):" + context.getTransactionCurrencyCode());
        Logs(">>>>应用交互特征(82):" + Arrays.toString(context.getApplicationInterchangeProfile()));
        Logs(">>>>终端国家代码(9F1A):" + context.getTerminalCountryCode());
        Logs(">>>>其它金额(9F03):" + context.getAmountOtherNumeric());
        Logs(">>>>终端性能(9F33):" + Arrays.toString(context.getTerminal_capabilities()));
        Logs(">>>>电子现金发卡行授权码(9F74):" + Arrays.toString(context.getEcIssuerAuthorizationCode()));
        Logs("----8583 IC卡55域数据---可选信息子域列表----");
        Logs(">>>>持卡人验证方法结果(9F34):" + Arrays.toString(context.getCvmRslt()));
        Logs(">>>>终端类型(9F35):" + context.getTerminalType());
        Logs(">>>>接口设备序列号(9F1E):" + context.getInterface_device_serial_number());
        Logs(">>>>专用文件名称(84):" + Arrays.toString(context.getDedicatedFileName()));
        Logs(">>>>软件版本号(9F09):" + Arrays.toString(context.getAppVersionNumberTerminal()));
        Logs(">>>>交易序列计数器(9F41):" + Arrays.toString(context.getTransactionSequenceCounter()));
        Logs(">>>>发卡行认证数据(91):" + Arrays.toString(context.getIssuerAuthenticationData()));
        Logs(">>>>发卡行脚本1(71):" + Arrays.toString(context.getIssuerScriptTemplate1()));
        Logs(">>>>发卡行脚本2(72):" + Arrays.toString(context.getIssuerScriptTemplate2()));
        Logs(">>>>发卡方脚本结果(DF31):" + Arrays.toString(context.getScriptExecuteRslt()));
        Logs(">>>>卡产品标识信息(9F63):" + Arrays.toString(context.getCardProductIdatification()));
        Logs(">>>>IC卡序列号:" + context.getCardSequenceNumber());

        // The listener call below builds its own CardInfo, so this result is not used.
        getCardInfo(context, isSuccess);

        // A PIN cancel during the flow is reported as an error regardless of isSuccess.
        if (reference.get() != null) {
            if (isCanceled) {
                reference.get().onError(new Exception("PIN input is canceled"));
            } else {
                reference.get().onCardEventFinished(isSuccess, getCardInfo(context, isSuccess));
            }
        }
        // After quit, the looper handles no more PIN messages, so this listener cannot serve
        // another transaction.
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    private CardInfo getCardInfo(EmvTransInfo emvTransInfo, boolean isSuccess) {
        if (emvTransInfo == null) {
            return null;
        }
        CardInfo cardInfo = new CardInfo();
        TLVPackage tlvPackage = null;
        // Field 55 is packed only on success. A failed or fallback result carries a null field 55.
        if (isSuccess) {
            tlvPackage = emvTransInfo.setExternalInfoPackage(L_55TAGS);
            Logs(">>>>55域打包集合:" + ISOUtils.hexString(tlvPackage.pack()));
        }
        cardInfo.setField55(tlvPackage == null ? null : ISOUtils.hexString(tlvPackage.pack()));

        // Track 2 is left unset when the card supplied none.
        if (null != emvTransInfo.getTrack_2_eqv_data()) {
            cardInfo.setTrack2(emvTransInfo.getTrack_2_eqv_data());
        }
        cardInfo.setSequenceSerialNum(emvTransInfo.getCardSequenceNumber());
        cardInfo.setCardExpirationDate(emvTransInfo.getCardExpirationDate());
        // Whatever the last PIN event left: the entered block, or an empty array if no PIN was
        // entered or it was cancelled.
        cardInfo.setPinBins(pinBlock);
        final String accNo = emvTransInfo.getCardNo(); //卡号
        cardInfo.setCardNumber(accNo);
        cardInfo.setCardType(cardType);
        return cardInfo;
    }



    @Override
    public void onError(EmvTransController emvTransController, Exception e) {
        Logs("emv交易失败");
        Log.e(TAG, String.valueOf(e.getMessage()));
        // Ends the EMV flow as failed. The app listener is not told here.
        emvTransController.doEmvFinish(false);
    }

    @Override
    public void onFallback(EmvTransInfo emvTransInfo) throws Exception {
        Logs("ic卡交易环境不满足:交易降级...");
        if (reference.get() != null) {
            // Fallback is reported as a failed finish with card data but no field 55.
            reference.get().onCardEventFinished(false, getCardInfo(emvTransInfo, false));
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    @Override
    public void onRequestOnline(EmvTransController emvTransController, EmvTransInfo context) throws Exception {
        // Packed here only for the log line below. The CardInfo packs field 55 again in
        // onEmvFinished.
        TLVPackage tlvPackage = context.setExternalInfoPackage(L_55TAGS); // 生成需要打包的标签域

        Logs(">>>>请求联机交易onRequestOnline，交易结果(DF75):" + context.getExecuteRslt());
        Logs(">>>>55域打包集合:" + ISOUtils.hexString(tlvPackage.pack()));
        Logs("开启联机交易:" + context.externalToString());
        Logs(">>>>请求在线交易处理");
        Logs("终端验证结果(95):"
                + (context.getTerminalVerificationResults() == null ? "无返回"
                : Dump.getHexDump(context.getTerminalVerificationResults())));
        Logs("应用密文(9f26):"
                + (context.getAppCryptogram() == null ? "无返回" : Dump.getHexDump(context
                .getAppCryptogram())));
        Logs("持卡人验证方法结果(9f34):"
                + (context.getCvmRslt() == null ? "无返回" : Dump.getHexDump(context.getCvmRslt())));
        Logs(">>>>卡号:" + maskCardNo(context.getCardNo()));
        Logs(">>>>卡序列号:" + context.getCardSequenceNumber());

        switch (cardType) {
            // For cardType 0 and 1, this method neither finishes the flow nor asks for a PIN.
            case 0:
                break;
            case 1:
                break;
            case 2:
                // cardType 2 finishes the online step at once, with no PIN request.
                emvTransController.doEmvFinish(true);
                break;
            case 3:
                // cardType 3 asks the app for a PIN and blocks until the handler releases the
                // semaphore.
                final String accNo = context.getCardNo(); //卡号
                if (reference != null) {
                    reference.get().sendPinRequest(accNo);
                }
                try {
                    semaphore.acquire();
                    if (null != context.getTrack_2_eqv_data()) {
                        // The track 2 bytes are read as hex and split on the separator 'D'. The
                        // first four digits after the separator become the expiry date. If there
                        // is no 'D', resultS[1] throws, and the catch below ends the flow as
                        // failed.
                        String[] resultS = ISOUtils.hexString(context.getTrack_2_eqv_data())
                                .split("D");
                        String yymm = resultS[1].substring(0, 4);
                        context.setCardExpirationDate(yymm);
                    }
                    // Reached after cancel as well. isCanceled is then checked in onEmvFinished.
                    emvTransController.doEmvFinish(true);

                } catch (Exception e) {
                    e.printStackTrace();
                    // An interrupt while waiting, or a track 2 parse error, ends the flow as
                    // failed.
                    emvTransController.doEmvFinish(false);
                }
                break;
        }
    }

    @Override
    public void onRequestSelectApplication(EmvTransController emvTransController,
                                           EmvTransInfo emvTransInfo) throws Exception {
        // Only logs; the controller is not called.
        Logs("错误的事件返回，不可能要求应用选择！");
    }

    @Override
    public void onRequestTransferConfirm(EmvTransController emvTransController,
                                         EmvTransInfo emvTransInfo) throws Exception {
        Logs("交易确认完成");
        // Confirms every transaction without asking the user.
        emvTransController.transferConfirm(true);
    }

    @Override
    public void onRequestAmountEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo) {

    }

    @Override
    public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo context)
            throws Exception {
        // The log asks for six digits, but this method does not check the PIN length.
        Logs("请输入6位的密码...");
        final String accNo = context.getCardNo(); //卡号
        if (reference != null) {
            reference.get().sendPinRequest(accNo);
        }
        try {
            semaphore.acquire();
            // On cancel, pinBlock was reset to an empty array, so an empty block is sent and
            // onEmvFinished later reports the cancel.
            emvTransController.sendPinInputResult(pinBlock);
        } catch (Exception e) {
            e.printStackTrace();
            emvTransController.doEmvFinish(false);
        }
    }

    /**
     * Each of these five interceptor flags returns true, and each matching method below returns a
     * fixed answer.
     */
    @Override
    public boolean isAccountTypeSelectInterceptor() {
        return true;
    }

    @Override
    public boolean isCardHolderCertConfirmInterceptor() {
        return true;
    }

    @Override
    public boolean isEcSwitchInterceptor() {
        return true;
    }

    @Override
    public boolean isTransferSequenceGenerateInterceptor() {
        return true;
    }

    @Override
    public boolean isLCDMsgInterceptor() {
        return true;
    }

    @Override
    public int accTypeSelect() {
        // Always 1, for any input.
        return 1;
    }

    @Override
    public boolean cardHolderCertConfirm(EmvCardholderCertType emvCardholderCertType,
                                         String certNo) {
        // Accepts every cardholder certificate type and number.
        return true;
    }

    @Override
    public int ecSwitch() {
        // Fixed at 0.
        return 0;
    }

    @Override
    public int incTsc() {
        // Fixed at 0, for any input.
        return 0;
    }

    @Override
    public int lcdMsg(String title, String msg, boolean yesnoShowed, int waittingTime) {
        // Returns 1 at once, without showing anything or waiting.
        return 1;
    }


}
