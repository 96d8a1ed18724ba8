/*
 * Turns a card reader event into a card-specific flow on the device taken from an N900Connection.
 * For magnetic stripe cards, the track data and account number go into a CardInfo and the caller
 * is asked for a PIN. The calling thread then blocks on a semaphore until unlock() delivers the
 * PIN block or a cancel. IC and contactless cards instead start the device's EMV flow through a
 * new N900TransferListener, and unlock() forwards PIN messages to that listener's handler. The
 * cardType field set by each handler decides which of these routes unlock() takes.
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
 * This class handles card reader events of the pos.
 * magnetic, IC and contactless cards, pin input.
 */
public class N900CardEventHandler implements IPosCardEventHandler<OpenCardReaderEvent> {

    private static final String TAG = N900CardEventHandler.class.getSimpleName();
    private Device device;
    private Context context;
    /**
     * Set by unlock() before it releases the semaphore, and read by mscCardHandler after
     * lockThread returns.
     */
    private boolean isCanceled;

    /**
     * Starts with zero permits, so lockThread blocks until unlock releases one; each release wakes
     * one waiting swipe.
     */
    private Semaphore semaphore;
    // 1: 磁条卡, 2: IC卡, 3: 非接卡
    public int cardType;
    /**
     * Holds the last PIN block received for a magnetic stripe card; it is not cleared between
     * swipes.
     */
    private byte[] pinBlock;
    private N900TransferListener n900TransferListener;

    /**
     * Accepts only an N900Connection, because the device object is read from its field; any other
     * implementation throws ClassCastException.
     */
    public N900CardEventHandler(IPosConnection connection,Context context) {
        if (connection  instanceof N900Connection) {
            N900Connection n900Connection = (N900Connection)connection;
            this.context=context;
            device = n900Connection.device;
            semaphore = new Semaphore(0);
        } else {
            throw new ClassCastException("类型不匹配");
        }
    }
    /**
     * 当读卡器刷卡事件
     * @param amount
     * @param event
     * @param listener
     */
    @Override
    public void handleCardReaderEvent(String amount, OpenCardReaderEvent event, IPosTransferListener listener){

        if(listener == null) {
            throw new NullPointerException("IPosTransferListener must not be empty");
        }

        if(event == null) {
            throw new NullPointerException("请先刷卡");
        }

        // 判断是否刷卡成功
        if (event.isSuccess()) {
            OpenCardReaderResult result = event.getOpenCardReaderResult();
            if (result != null) {
                CommonCardType[] types = result.getResponseCardTypes();
                if(null != types && types.length >=1) {
                    // Only the first reported card type is handled, and onEventStart fires before
                    // the handler runs. An unrecognised type returns with no listener call at all.
                    switch (types[0]) {
                        case MSCARD:
                            listener.onEventStart();
                            mscCardHandler(amount,event,listener);
                            break;
                        case RFCARD:
                            listener.onEventStart();
                            nfcCardHandler(amount,event,listener);
                            break;
                        case ICCARD:
                            listener.onEventStart();
                            icCardHandler(amount,event,listener);
                            break;
                        default:
                            break;
                    }
                } else{
                    listener.onError(new Exception("处理卡片事件异常"));
                }
            } else {
                listener.onError(new Exception("处理卡片事件异常"));
            }
        } else {
            listener.onError(new Exception("刷卡失败"));
        }
    }

    /**
     * 磁条卡
     * @param amount
     * @param openCardReaderEvent
     * @param listener
     */
    @Override
    public void mscCardHandler(String amount, OpenCardReaderEvent openCardReaderEvent, IPosTransferListener listener) {
        // Set first so that unlock() treats the next PIN message as a stripe PIN and releases the
        // waiting thread.
        cardType = 1;
        OpenCardReaderResult openCardReaderResult = openCardReaderEvent.getOpenCardReaderResult();
        if (null != openCardReaderResult) {
               boolean isCurrent = openCardReaderResult.isMSDDataCorrectly();
               // A result flagged as incorrect, or a missing device, is reported as a swipe
               // failure. A null reader result produces no callback.
               if (isCurrent && device != null) {
                    Swiper swiper = (Swiper) device.getStandardModule(ModuleType.COMMON_SWIPER);
                    SwipResult swipResult = swiper.readPlainResult(new SwiperReadModel[]{
                            SwiperReadModel.READ_SECOND_TRACK,
                            SwiperReadModel.READ_THIRD_TRACK
                    });
                    if (null != swipResult && swipResult.getRsltType() == SwipResultType.SUCCESS) {
                        byte[] tr_2 = swipResult.getSecondTrackData();
                        byte[] tr_3 = swipResult.getThirdTrackData();
                        Log.d(TAG,"二磁道:"+(tr_2 == null ? "null" : tr_2.length + " bytes") + "\r\n");
                        Log.d(TAG,"三磁道:"+(tr_3 == null ? "null" : tr_3.length + " bytes") + "\r\n");
                        Log.d(TAG,"刷卡成功\r\n");
                        Log.d(TAG,"请输入密码\r\n");
                        String accNo = swipResult.getAccount().getAcctNo();
                        CardInfo cardInfo = new CardInfo();
                        cardInfo.setCardNumber(accNo);
                        cardInfo.setCardExpirationDate(swipResult.getValidDate());
                        String track2Result = "";
                        if(tr_2 != null) {
                            track2Result = decodeToString(tr_2, 0, tr_2.length);
                        }

                        // A stripe whose service code marks a chip card is refused. Without track
                        // 2 the check returns false and the swipe continues.
                        if(isICCard(track2Result)) {
                            listener.onError(new Exception("此卡是芯片卡,请插卡或挥卡"));
                            return;
                        } else {
                            // send pin request
                            listener.sendPinRequest(accNo);
                            // This blocks the calling thread, so the PIN has to arrive through
                            // unlock() from another thread.
                            try{
                                //lock thread, waiting for the pin block
                                lockThread();
                            }catch (InterruptedException e){
                                e.printStackTrace();
                            }
                            cardInfo.setPinBins(pinBlock);
                            cardInfo.setTrack2(tr_2);
                            // On cancel only the error is reported, and onCardEventFinished is not
                            // called.
                            if (isCanceled) {
                               listener.onError(new Exception("PIN input is canceled"));
                               return;
                            }
                            listener.onCardEventFinished(true, cardInfo);
                        }
                    } else {
                        listener.onError(new Exception("刷卡失败"));
                    }
            } else {
                listener.onError(new Exception("刷卡失败"));
          }
       }
    }

    /**
     * 非接卡
     */
    @Override
    public void nfcCardHandler(String amount, OpenCardReaderEvent openCardReaderEvent, IPosTransferListener listener) {
        cardType = 3;
        if (device != null) {
            // Each call initialises the EMV module again and replaces n900TransferListener.
            // unlock() therefore forwards PIN messages to the wrapper of the most recent chip or
            // contactless transaction.
            EmvModule emvModule = (EmvModule)device.getExModule("EMV_INNERLEVEL2");
            emvModule.initEmvModule(context);
            n900TransferListener = new N900TransferListener(listener);
            n900TransferListener.cardType = 3;
            EmvTransController controller = emvModule.getEmvTransController(n900TransferListener);
            if (null != controller) {
                BigDecimal zero = new BigDecimal("0");
                // The amount string is parsed with BigDecimal, so "12.50" becomes 12.50, and a
                // non-numeric value throws NumberFormatException here. If no controller is
                // returned, nothing is reported to the listener.
                controller.startEmv(new BigDecimal(amount), zero, true);
                Log.d(TAG, "NFC读卡器模块启动成功");
            }
        }
    }

    /**
     * IC卡
     */
    @Override
    public void icCardHandler(String amount, OpenCardReaderEvent openCardReaderEvent, IPosTransferListener listener) {
        // Follows the same flow as the contactless handler, with card type 2 set on this handler
        // and on the wrapper.
        cardType = 2;
        if (device != null) {
            EmvModule emvModule = (EmvModule)device.getExModule("EMV_INNERLEVEL2");
            emvModule.initEmvModule(context);
            n900TransferListener = new N900TransferListener(listener);
            n900TransferListener.cardType = 2;
            EmvTransController controller = emvModule.getEmvTransController(n900TransferListener);
            if (null != controller) {
                BigDecimal zero = new BigDecimal("0");
                controller.startEmv(new BigDecimal(amount), zero, true);
                Log.d(TAG, "NFC读卡器模块启动成功");
            }
        }
    }
    @Override
    public void lockThread() throws InterruptedException {
        semaphore.acquire();
    }

    /**
     * unlock thread and get pin block
     * @param msg
     */
    @Override
    public void unlock(Message msg) throws Exception {
        // Routing follows the card type set by the last handler run. Any other value, such as the
        // initial 0, ignores the message.
        switch (cardType) {
            case 1:
                // The PIN block and cancel flag are stored before the release, and the semaphore
                // release makes these writes visible to the thread that acquires the permit. A
                // message code other than the two listed leaves isCanceled at its previous value.
                pinBlock = (byte[]) msg.obj;
                //0x13 提交密码, 0x15 取消
                switch (msg.what){
                    case 0x13:
                        isCanceled = false;
                        break;
                    case 0x15:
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
                // The message is passed on unchanged; if no chip or contactless transaction has
                // started, it is dropped.
                if(n900TransferListener != null) {
                    n900TransferListener.getPinEventHandler().sendMessage(msg);
                }
                break;
        }
    }

    /**
     *  获取本次刷卡类型
     * @return
     */
    @Override
    public int getCardType(){
        return cardType;
    }


    /**
     * 根据二磁道判断是否属于芯片卡
     * @param track2
     * @return
     */
    public boolean isICCard(String track2) {
        try {
            // Track 2 holds the account, then '=', a four-digit expiry and a three-digit service
            // code. For example, "1234=2512201" has '=' at index 4, so firstIndex is 9 and the
            // service code is "201"; it starts with 2, so the method returns true. A track too
            // short for this throws inside the try and yields false.
            int firstIndex = track2.indexOf("=") + 5; // discard expiry date
            String serviceCode = track2.substring(firstIndex, firstIndex + 3);
            if (serviceCode.startsWith("2")
                    || serviceCode.startsWith("6")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 把字节数组转换成字符串
     * @param buf
     * @param offset
     * @param len
     * @return
     */
    public String decodeToString(byte[] buf, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes one char by a direct cast with no charset, which suits ASCII track
        // digits. offset and len must lie within buf, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = offset; i < offset + len; ++i) {
            char ch = (char) buf[i];
            sb.append(Character.toString(ch));
        }
        return sb.toString();
    }
}
