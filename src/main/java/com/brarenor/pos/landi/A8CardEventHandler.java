/*
 * Collects the PIN for a card that has been read. A worker thread asks the listener for a PIN,
 * then blocks on a semaphore until unlock delivers the outcome. unlock is called from another
 * thread with a message; it stores the PIN block and a cancel flag, then releases the semaphore.
 * The worker then reports either an error or the card info with the PIN block attached.
 * handleCardReaderEvent must set the card type first, because unlock only acts for types 1 to 3.
 */
package com.brarenor.pos.landi;

import android.os.Message;

import com.brarenor.pos.IPosCardEventHandler;
import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.bean.CardInfo;

import java.util.concurrent.Semaphore;

public class A8CardEventHandler implements IPosCardEventHandler<CardInfo> {

    /**
     * Starts with zero permits, so the worker's acquire waits for a release from unlock; a release
     * that comes first leaves a permit and the acquire returns at once.
     */
    private Semaphore semaphore;

    private byte[] pinBlock;

    private boolean isCanceled;

    int cardType;

    private boolean swipedMustUpgrade = true;

    public A8CardEventHandler() {
        semaphore = new Semaphore(0);
    }

    @Override
    public void handleCardReaderEvent(String amount, CardInfo cardInfo, IPosTransferListener listener) {
        cardType = cardInfo.getCardType();

        handleCardResult(cardInfo, listener);
    }

    @Override
    public void mscCardHandler(String amount, CardInfo cardInfo, IPosTransferListener listener) {

    }

    @Override
    public void nfcCardHandler(String amount, CardInfo cardInfo, IPosTransferListener listener) {

    }

    @Override
    public void icCardHandler(String amount, CardInfo cardInfo, IPosTransferListener listener) {

    }

    private void handleCardResult(final CardInfo cardInfo, final IPosTransferListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.sendPinRequest(cardInfo.getCardNumber());

                try {
                    lockThread();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Read after the semaphore wait, so the values set by unlock are the ones seen
                // here; a message code other than 19 or 21 keeps the previous cancel flag.
                if (isCanceled) {
                    listener.onError(new Exception("用户取消密码输入"));
                } else {
                    cardInfo.setPinBins(pinBlock);
                    listener.onCardEventFinished(true, cardInfo);
                }
            }
        }).start();
    }

    @Override
    public void lockThread() throws InterruptedException {
        semaphore.acquire();
    }

    @Override
    public void unlock(Message msg) throws Exception {
        switch (cardType) {
            case 1:
            case 2:
            case 3:
                pinBlock = (byte[]) msg.obj;
                // 19: 输入完成, 21: 用户取消
                switch (msg.what) {
                    case 19:
                        isCanceled = false;
                        break;
                    case 21:
                        isCanceled = true;
                        break;
                }
                if (semaphore != null) {
                    semaphore.release();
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

    @Override
    public boolean isSwipedMustUpgrade() {
        return swipedMustUpgrade;
    }

    @Override
    public void setSwipedMustUpgrade(boolean swipedMustUpgrade) {
        this.swipedMustUpgrade = swipedMustUpgrade;
    }
}
