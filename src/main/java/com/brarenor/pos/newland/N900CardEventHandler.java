/*
 * Turns a finished card reader event into card data for the caller's transfer listener, choosing a
 * path by the first reported card type. A magnetic swipe is read in plain form and checked for a
 * chip-card service code. The calling thread then blocks on a semaphore while the listener
 * collects a PIN, and unlock, called from another thread with the PIN result message, stores the
 * PIN block and releases the semaphore. Contact and contactless chip cards instead start an EMV
 * transaction whose callbacks go to an N900TransferListener wrapping the caller's listener, and
 * unlock forwards PIN messages to that wrapper. The cardType field, set by each handler, decides
 * which route unlock takes.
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
 * 刷卡事件处理
 */
public class N900CardEventHandler implements IPosCardEventHandler<OpenCardReaderEvent> {
    
    private static final String TAG = N900CardEventHandler.class.getSimpleName();

    private Device device;
    /**
     * When true, a swiped card whose track 2 service code marks it as a chip card is rejected, so
     * the chip has to be read instead.
     */
    private boolean swipedMustUpgrade = true;
    /**
     * Kept for the current chip transaction so that unlock can forward PIN messages to it.
     */
    private N900TransferListener n900TransferListener;
    private Context context;
    /**
     * Replaced by a fresh zero-permit semaphore at the start of each swipe, so each swipe waits
     * for exactly one release.
     */
    private Semaphore semaphore;

    private boolean isCanceled; // whether the magnetic card PIN input was canceled
    private byte[] pinBlock;
    /**
     * Holds 1 for magnetic stripe, 2 for contact chip and 3 for contactless chip, matching the
     * cases in unlock; it is 0 until a handler runs.
     */
    public int cardType;

    public boolean isSwipedMustUpgrade() {
        return swipedMustUpgrade;
    }

    public void setSwipedMustUpgrade(boolean swipedMustUpgrade) {
        this.swipedMustUpgrade = swipedMustUpgrade;
    }

    public N900CardEventHandler(IPosConnection connection, Context context) {
        if (connection instanceof N900Connection) {
            N900Connection n900Connection = (N900Connection) connection;
            this.context = context;
            this.device = n900Connection.device;
        } else {
            throw new ClassCastException("Type mismatch");
        }
    }

    /**
     * Unlike the dispatcher in N900, this one signals onEventStart before each handler and also
     * reports a null result; a failed open that the user cancelled produces no callback.
     */
    public void handleCardReaderEvent(String amount, OpenCardReaderEvent n900CardReaderEvent, IPosTransferListener n900Listener) {
        if (null == n900Listener)
            throw new NullPointerException("IPosTransferListener must not be empty");
        if (null == n900CardReaderEvent)
            throw new NullPointerException("Please swipe first");
        if (n900CardReaderEvent.isSuccess()) {
            OpenCardReaderResult readerResult = n900CardReaderEvent.getOpenCardReaderResult();
            if (null != readerResult) {
                CommonCardType[] types = readerResult.getResponseCardTypes();
                if (null != types && types.length >= 1) {
                    switch (types[0]) {
                        case MSCARD: // 磁条卡
                            n900Listener.onEventStart();
                            mscCardHandler(amount, n900CardReaderEvent, n900Listener);
                            break;
                        case RFCARD: // 非接触式cpu卡
                            n900Listener.onEventStart();
                            nfcCardHandler(amount, n900CardReaderEvent, n900Listener);
                            break;
                        case ICCARD: // 接触式cpu卡
                            n900Listener.onEventStart();
                            icCardHandler(amount, n900CardReaderEvent, n900Listener);
                            break;
                        default:
                            break;
                    }
                } else {
                    n900Listener.onError(new Exception("Handling card event exceptions"));
                }
            } else {
                n900Listener.onError(new Exception("Handling card event exceptions"));
            }
        } else if (!n900CardReaderEvent.isUserCanceled()) {
            n900Listener.onError(new Exception("Handling card event exceptions"));
        }
    }

    /**
     * Runs synchronously and blocks the calling thread in lockThread until unlock releases it, so
     * it must not run on the thread that will deliver the PIN result.
     */
    public void mscCardHandler(String amount, OpenCardReaderEvent openCardReaderEvent, IPosTransferListener n900Listener) {
        cardType = 1;
        // Created before the PIN request is sent, so the semaphore already exists when the
        // listener answers.
        semaphore = new Semaphore(0);
        OpenCardReaderResult cardReaderResult = openCardReaderEvent.getOpenCardReaderResult();
        if (null != cardReaderResult) {
            boolean isCurrent = cardReaderResult.isMSDDataCorrectly();
            if (isCurrent && null != device) {
                Swiper swiper = (Swiper) device.getStandardModule(ModuleType.COMMON_SWIPER);
                SwipResult rst = swiper.readPlainResult(SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK);
                if (null != rst && rst.getRsltType() == SwipResultType.SUCCESS) {
                    // 磁卡刷卡成功
                    byte[] second_track = rst.getSecondTrackData();
                    byte[] third_track = rst.getThirdTrackData();
                    Log.d(TAG,"二磁道:" + (second_track == null ? "null" : second_track.length + " bytes") + "\r\n");
                    Log.d(TAG,"三磁道:" + (third_track == null ? "null" : third_track.length + " bytes") + "\r\n");
                    Log.d(TAG,"刷卡成功\r\n");
                    Log.d(TAG,"请输入密码\r\n");
                    String accNo = rst.getAccount().getAcctNo();
                    CardInfo info = new CardInfo();
                    info.setCardNumber(accNo);
                    info.setCardExpirationDate(rst.getValidDate());
                    info.setCardType(cardType);
                    // Stays empty when track 2 is absent; isICCard then fails its substring and
                    // returns false, so the card is not treated as a chip card.
                    String track2 = "";
                    if (second_track != null) {
                        track2 = decodeToString(second_track, 0, second_track.length);
                    }
                    boolean isIcCard = isICCard(track2);
                    if (isIcCard && swipedMustUpgrade) {
                        n900Listener.onError(new Exception("This card is a chip card, please insert or swipe"));
                        return;
                    }
                    // The listener is expected to collect the PIN and later call unlock; this
                    // thread waits below until then.
                    n900Listener.sendPinRequest(accNo);
                    try {
                        lockThread();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    info.setPinBins(pinBlock);
                    info.setTrack2(second_track);
                    if (isCanceled) {
                        n900Listener.onError(new Exception("PIN input is canceled"));
                        return;
                    }
                    n900Listener.onCardEventFinished(true, info);
                } else {
                    n900Listener.onError(new Exception("Swipe failed"));
                }
            } else {
                n900Listener.onError(new Exception("Swipe failed"));
            }
        }
    }

    /**
     * Starts an EMV transaction and returns; results arrive later through the N900TransferListener
     * callbacks, not from this method.
     */
    public void nfcCardHandler(String amount, OpenCardReaderEvent openCardReaderEvent, IPosTransferListener n900Listener) {
        cardType = 3;
        if (null != device) {
            EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
            emvModule.initEmvModule(context);
            n900TransferListener = new N900TransferListener(n900Listener);
            n900TransferListener.cardType = 3;
            EmvTransController emvController = emvModule.getEmvTransController(n900TransferListener);
            if (null != emvController) {
                // The amount string is parsed as a BigDecimal, so a non-numeric amount throws
                // NumberFormatException, and the second amount is always zero. A null controller
                // means nothing starts and no callback is made.
                emvController.startEmv(new BigDecimal(amount), new BigDecimal("0"), true);
                Log.d(TAG,"NFC读卡器模块启动成功");
            }
        }

    }

    /**
     * Follows the same flow as the contactless path and differs only in the card type value 2.
     */
    public void icCardHandler(String amount, OpenCardReaderEvent openCardReaderEvent, IPosTransferListener n900Listener) {
        cardType = 2;
        if (null != device) {
            EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
            emvModule.initEmvModule(context);
            n900TransferListener = new N900TransferListener(n900Listener);
            n900TransferListener.cardType = 2;
            EmvTransController emvController = emvModule.getEmvTransController(n900TransferListener);
            if (null != emvController) {
                emvController.startEmv(new BigDecimal(amount), new BigDecimal("0"), true);
                Log.d(TAG,"NFC读卡器模块启动成功");
            }
        }
    }

    public void lockThread() throws InterruptedException {
        semaphore.acquire();
    }

    /**
     * Must be called from a thread other than the one blocked in mscCardHandler.
     */
    public void unlock(Message msg) throws Exception {
        switch (cardType) {
            case 1: // 磁条卡
                this.pinBlock = (byte[]) msg.obj;
                // Code 19 clears the cancel flag and 21 sets it; any other code leaves the flag as
                // the previous swipe set it, while the PIN block is taken from msg.obj either way.
                switch (msg.what) {
                    case 19:
                        isCanceled = false;
                        break;
                    case 21: // 取消输入
                        isCanceled = true;
                        break;
                    default:
                        break;
                }
                if (semaphore != null)
                    semaphore.release();
                break;

            case 2: // 接触式cpu卡
            case 3: // 非接触式cpu卡
                // Chip transactions run their own PIN flow, so the message goes to the wrapper's
                // PIN handler instead of releasing the semaphore.
                if (n900TransferListener != null) {
                    n900TransferListener.getPinEventHandler().sendMessage(msg);
                }
                break;

            default:
                break;
        }
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * Reads the service code that follows the four-digit expiry after the '=' separator. With '='
     * at index 16, begin is 16 + 5 = 21 and the code is characters 21 to 23; a first digit of 2 or
     * 6 marks a chip card. A string too short for the substring, including an empty one, throws
     * inside the try, and the method then returns false.
     */
    public boolean isICCard(String cardNum) {
        boolean isIcCard = false;
        try {
            // 服务代码在 '=' 后的有效期之后
            int begin = cardNum.indexOf("=") + 5;
            String temp = cardNum.substring(begin, begin + 3);
            if (temp.startsWith("2") || temp.startsWith("6")) {
                isIcCard = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isIcCard;
    }

    /**
     * Turns each byte into one char by a plain cast, so ASCII track characters such as digits and
     * '=' map unchanged, while bytes above 0x7F become sign-extended chars.
     */
    public String decodeToString(byte[] data, int start, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < start + length; i++) {
            sb.append(Character.toString((char) data[i]));
        }
        return sb.toString();
    }
}
