/*
 * Turns a Newland open-card event into card data for a transfer listener, choosing the path from
 * the first reported card type. A magnetic-stripe read is done synchronously: tracks are read,
 * chip cards are refused when swipedMustUpgrade is set, a PIN is requested, and the calling thread
 * waits on a semaphore until unlock supplies the PIN block or a cancel. IC and contactless reads
 * start an EMV transaction whose events go to an N900TransferListener. The cardType field, set by
 * each path, tells unlock whether to release the waiting thread or forward the message to the EMV
 * listener.
 */
package com.brarenor.pos.newland;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.brarenor.pos.IPosCardEventHandler;
import com.brarenor.pos.IPosConnection;
import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.bean.CardInfo;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.CommonCardType;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardReaderResult;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

import java.math.BigDecimal;
import java.util.concurrent.Semaphore;

/**
 * 处理刷卡逻辑,在这里确定是IC,NFC,还是磁条卡
 */
public class N900CardEventHandler implements IPosCardEventHandler<OpenCardReaderEvent> {

    private static final String TAG = N900CardEventHandler.class.getSimpleName();
    private Context context;
    private Device device;
    private boolean swipedMustUpgrade = true;// 刷的磁条卡为芯片卡时要求插卡或挥卡
    /**
     * Set to 1 by the stripe path, 2 by the IC path and 3 by the contactless path; it stays 0
     * until a card is handled, and then unlock ignores messages.
     */
    public int cardType;
    private byte[] pinBlock;
    /**
     * Created with zero permits, so lockThread blocks until unlock releases one; a release that
     * comes first leaves a permit and the next acquire returns at once.
     */
    private Semaphore semaphore;
    private N900TransferListener n900TransferListener;
    /**
     * Written by unlock and read after the semaphore is acquired; a message whose what is neither
     * 19 nor 21 leaves the previous value in place.
     */
    private boolean isCanceled;

    public boolean isSwipedMustUpgrade() {
        return swipedMustUpgrade;
    }

    public void setSwipedMustUpgrade(boolean swipedMustUpgrade) {
        this.swipedMustUpgrade = swipedMustUpgrade;
    }

    public N900CardEventHandler(IPosConnection connection, Context context) {
        if (!(connection instanceof N900Connection)) {
            throw new ClassCastException("类型不匹配");
        }
        N900Connection n900Connection = (N900Connection) connection;
        this.context = context;
        // The device reference is copied now, so the connection must already be connected; with a
        // null device the card paths do nothing.
        device = n900Connection.device;
        semaphore = new Semaphore(0);
    }

    /**
     * 处理卡片读取事件
     *
     * @param amount
     * @param event
     * @throws NullPointerException
     */
    @Override
    public void handleCardReaderEvent(String amount, OpenCardReaderEvent event,
                                      IPosTransferListener posTransferListener) {
        if (posTransferListener == null) {
            throw new NullPointerException("IPosTransferListener must not be empty");
        }
        if (event == null) {
            throw new NullPointerException("请先刷卡");
        }
        if (event.isSuccess()) {
            OpenCardReaderResult openCardReaderResult = event.getOpenCardReaderResult();
            if (openCardReaderResult != null) {
                CommonCardType[] cardTypes = openCardReaderResult.getResponseCardTypes();
                // Only the first reported type is used; onEventStart is sent before the
                // type-specific handler runs.
                if (null != cardTypes && cardTypes.length >= 1) {
                    switch (cardTypes[0]) {
                        case MSCARD:  // 刷磁条卡
                            posTransferListener.onEventStart();
                            mscCardHandler(amount, event, posTransferListener);
                            break;
                        case RFCARD: // NFC
                            posTransferListener.onEventStart();
                            nfcCardHandler(amount, event, posTransferListener);
                            break;
                        case ICCARD: // 插IC卡模式
                            posTransferListener.onEventStart();
                            icCardHandler(amount, event, posTransferListener);
                            break;
                        default:
                            break;
                    }
                } else {
                    posTransferListener.onError(new Exception("处理卡片事件异常"));
                }

            }
        } else if (!event.isUserCanceled()) {
            posTransferListener.onError(new Exception("处理卡片事件异常"));
        }
    }

    @Override
    public void mscCardHandler(String amount, OpenCardReaderEvent openCardReaderEvent,
                               IPosTransferListener posTransferListener) {
        cardType = 1;
        OpenCardReaderResult openCardReaderResult = openCardReaderEvent.getOpenCardReaderResult();
        if (null != openCardReaderResult) {
            boolean msdDataRight = openCardReaderResult.isMSDDataCorrectly();
            // Reading goes ahead only when the reader marks the stripe data as correct and a
            // device is present; otherwise the swipe is reported as failed.
            if (msdDataRight && device != null) {
                Swiper swiper = (Swiper) device.getStandardModule(ModuleType.COMMON_SWIPER);
                SwipResult swipResult = swiper.readPlainResult(
                        new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK,
                                SwiperReadModel.READ_THIRD_TRACK});
                if (null != swipResult && swipResult.getRsltType() == SwipResultType.SUCCESS) {
                    byte[] forthTrackData = swipResult.getSecondTrackData();//二磁道
                    byte[] thirdTrackData = swipResult.getThirdTrackData();
                    // 只记录磁道数据长度
                    Log.d(TAG, "二磁道:" + (forthTrackData == null ? "null" : forthTrackData.length + " bytes") + "\r\n");
                    Log.d(TAG, "三磁道:" + (thirdTrackData == null ? "null" : thirdTrackData.length + " bytes") + "\r\n");
                    Log.d(TAG, "刷卡成功\r\n");
                    Log.d(TAG, "请输入密码\r\n");

                    String panNo = swipResult.getAccount().getAcctNo();
                    CardInfo cardInfo = new CardInfo();
                    cardInfo.setCardNumber(panNo);
                    cardInfo.setCardExpirationDate(swipResult.getValidDate());

                    // Track 2 is turned into a string one byte per character for the chip check;
                    // an absent track leaves the empty string, which isICCard treats as not a chip
                    // card.
                    String trackStr = "";
                    if (forthTrackData != null) {
                        trackStr = decodeToString(forthTrackData, 0, forthTrackData.length);
                    }
                    if (isICCard(trackStr) && swipedMustUpgrade) {// 检查是否为芯片卡
                        posTransferListener.onError(new Exception("此卡是芯片卡,请插卡或挥卡"));
                        return;
                    }
                    // 进行PIN输入
                    posTransferListener.sendPinRequest(panNo);
                    try {
                        lockThread();  // 锁住，等待输入密码
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The PIN block and track are attached before the cancel check, but on cancel
                    // the card info is not delivered.
                    cardInfo.setPinBins(pinBlock);
                    cardInfo.setTrack2(forthTrackData);
                    if (isCanceled) { // 输入密码时，点的取消
                        posTransferListener.onError(new Exception("PIN input is canceled"));
                        return;
                    }
                    posTransferListener.onCardEventFinished(true, cardInfo);
                } else {
                    posTransferListener.onError(new Exception("刷卡失败"));
                }
            } else {
                posTransferListener.onError(new Exception("刷卡失败"));
            }
        }
    }

    @Override
    public void nfcCardHandler(String amount, OpenCardReaderEvent openCardReaderEvent, IPosTransferListener posTransferListener) {
        cardType = 3;
        if (device != null) {
            // Same EMV start as icCardHandler but flagged 3. The amount string must parse as a
            // BigDecimal, e.g. "12.50", or the constructor throws. The new listener replaces any
            // earlier one, so unlock forwards to the latest transaction only.
            EmvModule emvModule = ((EmvModule) device.getExModule("EMV_INNERLEVEL2"));
            emvModule.initEmvModule(context);
            n900TransferListener = new N900TransferListener(posTransferListener);
            n900TransferListener.cardType = 3;
            EmvTransController emvTransController = emvModule.getEmvTransController(n900TransferListener);
            if (emvTransController != null) {
                BigDecimal total = new BigDecimal(amount);
                emvTransController.startEmv(total, new BigDecimal("0"), true);
                Log.d(TAG, "NFC读卡器模块启动成功");
            }
        }
    }

    @Override
    public void icCardHandler(String amount, OpenCardReaderEvent openCardReaderEvent, IPosTransferListener posTransferListener) {
        cardType = 2;
        if (device != null) {
            EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
            emvModule.initEmvModule(context);
            n900TransferListener = new N900TransferListener(posTransferListener);
            n900TransferListener.cardType = 2;
            EmvTransController emvTransController = emvModule.getEmvTransController(n900TransferListener);
            if (emvTransController != null) {
                BigDecimal total = new BigDecimal(amount);
                emvTransController.startEmv(total, new BigDecimal("0"), true);
                Log.d(TAG, "NFC读卡器模块启动成功");
            }
        }
    }

    @Override
    public void lockThread() throws InterruptedException {
        semaphore.acquire();
    }

    /**
     * 磁条卡时保存PIN结果并释放等待的线程，IC/NFC卡时转发给EMV监听
     *
     * @param msg
     * @throws Exception
     */
    @Override
    public void unlock(Message msg) throws Exception {
        switch (cardType) {
            case 1:
                // The PIN block is taken from msg.obj whatever the what code, then the waiting
                // stripe thread is released.
                pinBlock = (byte[]) msg.obj;
                switch (msg.what) {
                    case 19:
                        isCanceled = false;
                        break;
                    case 21:
                        isCanceled = true;
                        break;
                    default:
                        break;
                }
                if (semaphore != null) {
                    semaphore.release();
                }
                break;
            case 2:
            case 3:
                // IC and contactless PIN messages go to the handler of the current
                // N900TransferListener instead of the semaphore.
                if (n900TransferListener != null) {
                    n900TransferListener.getPinEventHandler().sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getCardType() {
        return cardType;
    }

    /**
     * Worked case: for "1234567890123456=25122011" the '=' sits at 16, so the three characters
     * from 21 are read, giving "201", which starts with '2' and returns true. With no '=' the read
     * starts at 4; a string too short for the slice throws and false is returned.
     */
    public boolean isICCard(String trackStr) {
        try {
            int index = trackStr.indexOf("=") + 5;
            String icFlag = trackStr.substring(index, index + 3);
            if (icFlag.startsWith("2") || icFlag.startsWith("6")) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public String decodeToString(byte[] data, int start, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < count + start; i++) {
            sb.append(Character.toString((char) data[i]));
        }
        return sb.toString();
    }


}
