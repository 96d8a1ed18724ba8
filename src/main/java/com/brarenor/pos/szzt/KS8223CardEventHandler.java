/*
 * Collects a PIN for a card that has been read, on a worker thread, and reports the outcome to a
 * transfer listener. handleCardReaderEvent records the card type, creates a semaphore with no
 * permits and starts a worker that requests the PIN and then blocks in lockThread. unlock is given
 * the PIN pad's message, stores the PIN block and the cancel flag, and releases the worker, which
 * then reports either an error or success.
 */
package com.brarenor.pos.szzt;

import android.os.Message;

import com.brarenor.pos.IPosCardEventHandler;
import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.bean.CardInfo;

import java.util.concurrent.Semaphore;

public class KS8223CardEventHandler implements IPosCardEventHandler<CardInfo> {
    /**
     * Starts as true; it is only stored and returned, and this class never acts on it.
     */
    private boolean swipedMustUpgrade = true;
    private byte[] pinBlock;
    private boolean isCanceled;
    private Semaphore semaphore;
    int cardType;
    private CardHandlerThread handlerThread;


    @Override
    public void handleCardReaderEvent(String amount, CardInfo cardInfo, IPosTransferListener listener) {
        cardType = cardInfo.getCardType();
        // A fresh semaphore with no permits is made for each event, so the worker blocks until the
        // next unlock.
        semaphore = new Semaphore(0);
        handleCardResult(cardInfo,listener);
    }
    private void handleCardResult(CardInfo cardInfo,IPosTransferListener listener) {
        // An earlier worker still blocked in acquire throws InterruptedException when interrupted
        // and reports onError to its own listener.
        if(handlerThread!=null&&handlerThread.isAlive()){
            handlerThread.interrupt();
        }

        handlerThread = new CardHandlerThread(listener, cardInfo);
        handlerThread.start();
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

    @Override
    public void lockThread() throws InterruptedException {
        semaphore.acquire();
    }

    @Override
    public void unlock(Message msg) throws Exception {
        // For any card type other than 1, 2 or 3, nothing is stored or released, so a waiting
        // worker stays blocked.
        switch (cardType) {
            case 1:
            case 2:
            case 3:
                pinBlock = (byte[]) msg.obj;
                // 19: PIN entry completed, 21: PIN entry canceled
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
                // The semaphore is null before the first handleCardReaderEvent.
                if (semaphore != null) {
                    semaphore.release();
                }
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


    private class CardHandlerThread extends Thread implements Runnable {

        private final IPosTransferListener listener;
        private final CardInfo cardInfo;

        public CardHandlerThread(IPosTransferListener listener, CardInfo cardInfo) {
            this.listener = listener;
            this.cardInfo = cardInfo;
        }

        @Override
        public void run() {
            super.run();
            while (!Thread.currentThread().isInterrupted()) {
                listener.sendPinRequest(cardInfo.getCardNumber());
                try {
                    lockThread();
                    if (isCanceled) {
                        listener.onError(new Exception("User to cancel PIN input"));
                    } else {
                        // unlock writes pinBlock and isCanceled before its release, and the
                        // acquire in lockThread makes those writes visible on this thread.
                        cardInfo.setPinBins(pinBlock);
                        listener.onCardEventFinished(true, cardInfo);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
                // The self-interrupt ends the loop after one pass, so each event produces one PIN
                // request and one report.
                Thread.currentThread().interrupt();
            }
        }
    }
}
