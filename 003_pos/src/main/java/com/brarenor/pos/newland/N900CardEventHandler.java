/*
 * Reads a card after the reader reports it and returns a CardInfo or an error through the transfer
 * listener. handleCardReaderEvent takes the first reported card type and sends it to one of three
 * handlers. The magnetic-stripe handler reads tracks 2 and 3 itself and asks for a PIN. It then
 * blocks on a semaphore until unlock stores the PIN block and releases it. The IC and contactless
 * handlers start an EMV transaction whose events go to an N900TransferListener. For those card
 * types, unlock forwards PIN messages to that listener instead of releasing the semaphore.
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

public class N900CardEventHandler implements IPosCardEventHandler<OpenCardReaderEvent> {

    private static final String TAG = N900CardEventHandler.class.getSimpleName();

    /**
     * Starts with zero permits, so lockThread blocks until unlock releases one on the
     * magnetic-stripe path.
     */
    private Semaphore semaphore;//信号量
    /**
     * Written by unlock from msg.obj and read by mscCardHandler once the semaphore is released.
     */
    private byte[] pinBlock;
    /**
     * Only unlock sets this, with what 19 clearing it and 21 setting it; any other code leaves the
     * earlier value in place.
     */
    private boolean isCanceled;//用户已取消
    /**
     * While true, a swiped card whose track 2 marks it as a chip card is rejected, so the
     * cardholder must insert or tap it instead.
     */
    private boolean swipedMustUpgrade = true;
    private Context context;
    /**
     * Replaced by each IC or contactless transaction; unlock forwards PIN messages to the one
     * created most recently.
     */
    private N900TransferListener n900TransferListener;
    /**
     * Copied from the connection when this object is built, so the connection must already be
     * connected; otherwise every handler sees null.
     */
    private Device device;
    /**
     * 1 is magnetic stripe, 2 is IC and 3 is contactless; each handler sets it first so that
     * unlock can route the PIN result.
     */
    public int cardType;

    public boolean isSwipedMustUpgrade() {
        return swipedMustUpgrade;
    }

    public void setSwipedMustUpgrade(boolean swipedMustUpgrade) {
        this.swipedMustUpgrade = swipedMustUpgrade;
    }

    /**
     * Only an N900Connection is accepted; any other IPosConnection throws ClassCastException.
     */
    public N900CardEventHandler(IPosConnection posConnection, Context context) {
        if (posConnection instanceof N900Connection) {
            N900Connection n900Connection = (N900Connection) posConnection;
            this.context = context;
            device = n900Connection.device;
            semaphore = new Semaphore(0);
        } else {
            throw new ClassCastException("类型不匹配");
        }
    }

    /**
     * A failed event, a null result and an unlisted card type all return without calling the
     * listener. onEventStart fires before the chosen handler runs.
     */
    @Override
    public void handleCardReaderEvent(String amount, OpenCardReaderEvent openCardReaderEvent, IPosTransferListener posTransferListener) {
        if (posTransferListener == null) {
            throw new NullPointerException("IPosTransferListener must not be empty");
        }
        if (openCardReaderEvent == null) {
            throw new NullPointerException("请先刷卡");
        }
        if (openCardReaderEvent.isSuccess()) {
            OpenCardReaderResult openCardReaderResult = openCardReaderEvent.getOpenCardReaderResult();
            if (openCardReaderResult != null) {
                CommonCardType[] cardTypes = openCardReaderResult.getResponseCardTypes();
                if (null == cardTypes || cardTypes.length < 1) {
                    posTransferListener.onError(new Exception("处理卡片事件异常"));
                    return;
                }
                // When several types are reported, only the first one is used.
                CommonCardType commonCardType = cardTypes[0];
                switch (commonCardType) {
                    case MSCARD://磁条卡处理
                        posTransferListener.onEventStart();
                        mscCardHandler(amount, openCardReaderEvent, posTransferListener);
                        break;
                    case RFCARD://NFC卡处理
                        posTransferListener.onEventStart();
                        nfcCardHandler(amount, openCardReaderEvent, posTransferListener);
                        break;
                    case ICCARD://IC卡处理
                        posTransferListener.onEventStart();
                        icCardHandler(amount, openCardReaderEvent, posTransferListener);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void mscCardHandler(String amount, OpenCardReaderEvent openCardReaderEvent, final IPosTransferListener posTransferListener) {
        cardType = 1;
        OpenCardReaderResult openCardReaderResult = openCardReaderEvent.getOpenCardReaderResult();
        // A null result ends here without any listener callback, even though onEventStart has
        // already fired.
        if (null != openCardReaderResult) {
            boolean isCurrent = openCardReaderResult.isMSDDataCorrectly();//磁道数据是否正确
            if (isCurrent && device != null) {
                //readPlainResult(参数)，表示需要读取哪些磁道的明文数据，传入的参数是可变长参数，可同时读取多个磁道，等值于!readPlainResult（new Swiper.SwiperReadModel[] {Swiper.SwiperReadModel.READ_SECOND_TRACK,Swiper.SwiperReadModel.READ_THIRD_TRACK}）;
                Swiper swiper = (Swiper) device.getStandardModule(ModuleType.COMMON_SWIPER);
                // Asks the swiper for plain track 2 and track 3 data in a single call.
                SwipResult swipResult = swiper.readPlainResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK});
                if (null != swipResult && swipResult.getRsltType() == SwipResultType.SUCCESS) {
                    byte[] pan2 = swipResult.getSecondTrackData();//二磁道数据
                    byte[] pan3 = swipResult.getThirdTrackData();//三磁道数据
                    // 磁道数据属于敏感信息，日志中只记录长度
                    String pan2Dump = (pan2 == null ? "null" : pan2.length + " bytes");
                    String pan3Dump = (pan3 == null ? "null" : pan3.length + " bytes");
                    Log.d(TAG, "二磁道:" + pan2Dump + "\r\n");
                    Log.d(TAG, "三磁道:" + pan3Dump + "\r\n");
                    Log.d(TAG, "刷卡成功" + "\r\n");
                    Log.d(TAG, "请输入密码" + "\r\n");
                    //请求输入密码

                    String accNo = swipResult.getAccount().getAcctNo();
                    final CardInfo cardInfo = new CardInfo();
                    cardInfo.setCardNumber(accNo);
                    cardInfo.setCardExpirationDate(swipResult.getValidDate());

                    // Stays empty when track 2 is absent; isICCard then fails the substring and
                    // returns false, so the swipe is allowed.
                    String track2 = "";
                    if (pan2 != null) {
                        track2 = decodeToString(pan2, 0, pan2.length);
                    }
                    if (isICCard(track2) && swipedMustUpgrade) {
                        //商户不允许降级
                        posTransferListener.onError(new Exception("此卡是芯片卡,请插卡或挥卡"));
                        return;
                    }

                    // Blocks the calling thread after the PIN request. unlock must therefore run
                    // on a different thread, or this call never returns.
                    posTransferListener.sendPinRequest(accNo);
                    try {
                        lockThread();
                    } catch (InterruptedException e) {
                        // If the thread is interrupted, it continues with whatever pinBlock
                        // already holds.
                        e.printStackTrace();
                    }
                    cardInfo.setPinBins(pinBlock);
                    cardInfo.setTrack2(pan2);
                    // The PIN block and track 2 are set before this check, but CardInfo is only
                    // delivered when the entry was not cancelled.
                    if (isCanceled) {
                        posTransferListener.onError(new Exception("PIN input is canceled"));
                    } else {
                        posTransferListener.onCardEventFinished(true, cardInfo);
                    }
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
        // The result arrives through N900TransferListener callbacks, not as a return value.
        cardType = 3;
        if (device != null) {
            EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");//emv内部二级模块
            emvModule.initEmvModule(context);//进行emv模块初始化
            n900TransferListener = new N900TransferListener(posTransferListener);//构造Emv交易监听器
            n900TransferListener.cardType = 3;
            EmvTransController emvTransController = emvModule.getEmvTransController(n900TransferListener);//Emv交易控制器
            if (emvTransController != null) {
                // new BigDecimal(amount) throws NumberFormatException for text that is not
                // numeric, e.g. "12.50" is accepted but "12,50" is not.
                emvTransController.startEmv(new BigDecimal(amount), new BigDecimal("0"), true);//启动一次emv交易
                Log.d(TAG, "NFC读卡器模块启动成功");
            }
        }
    }

    @Override
    public void icCardHandler(String amount, OpenCardReaderEvent openCardReaderEvent, IPosTransferListener posTransferListener) {
        // Same flow as nfcCardHandler; only the card type 2 given to the listener differs.
        cardType = 2;
        if (device != null) {
            EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");//emv内部二级模块
            emvModule.initEmvModule(context);//进行emv模块初始化
            n900TransferListener = new N900TransferListener(posTransferListener);//构造Emv交易监听器
            n900TransferListener.cardType = 2;
            EmvTransController emvTransController = emvModule.getEmvTransController(n900TransferListener);//Emv交易控制器
            if (emvTransController != null) {
                emvTransController.startEmv(new BigDecimal(amount), new BigDecimal("0"), true);//启动一次emv交易
                Log.d(TAG, "NFC读卡器模块启动成功");
            }
        }
    }

    @Override
    public void lockThread() throws InterruptedException {
        // Waits for the single permit that unlock releases in the magnetic-stripe case.
        semaphore.acquire();
    }

    @Override
    public void unlock(Message msg) throws Exception {
        switch (cardType) {
            case 1: {
                // The PIN block is taken from msg.obj before the code is checked, so a cancel
                // message also overwrites it.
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
                // The waiting mscCardHandler resumes only after pinBlock and isCanceled have been
                // written.
                if (semaphore != null) {
                    semaphore.release();
                }
                break;
            }
            case 2:
            case 3: {
                if (n900TransferListener != null) {
                    // For IC and contactless cards the message goes to the EMV listener's handler,
                    // and the semaphore is not touched.
                    n900TransferListener.getPinEventHandler().sendMessage(msg);
                }
                break;
            }
            default:
                break;

        }
    }

    @Override
    public int getCardType() {
        return cardType;
    }

    public boolean isICCard(String track2) {
        try {
            // Skips past '=' and four more characters to reach the 3-digit service code. E.g. '='
            // at index 16 gives index 21, so the code is read from characters 21 to 23.
            int index = track2.indexOf("=") + 1 + 4;
            String serviceCode = track2.substring(index, 3 + index);
            // A service code beginning with 2 or 6 marks a chip card, e.g. "201" returns true and
            // "101" returns false.
            if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public String decodeToString(byte[] data, int start, int cnt) {
        StringBuilder ret = new StringBuilder();
        // Each byte is cast straight to a char with no charset, e.g. 0x3D becomes '='.
        for (int i = start; i < start + cnt; ++i) {
            ret.append(Character.toString((char) data[i]));
        }

        return ret.toString();
    }
}
