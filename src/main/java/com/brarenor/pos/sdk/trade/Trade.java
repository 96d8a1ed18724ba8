/*
 * Lazily created process-wide holder of one object of each of five trade handler classes, so every
 * caller shares the same handlers and the request state each one stores.
 */
package com.brarenor.pos.sdk.trade;

public class Trade {
    private volatile static Trade instance;
    public SwipeCardTrade swipeCardTrade = new SwipeCardTrade();
    public IcCardTrade icCardTrade = new IcCardTrade();
    public NfcCardTrade nfcCardTrade = new NfcCardTrade();
    public ScanCodeTrade scanCodeTrade = new ScanCodeTrade();
    public WithoutCardTrade withoutCardTrade = new WithoutCardTrade();

    private Trade() {

    }


    /**
     * Double-checked locking on the volatile field creates the instance only once, even when first
     * calls overlap.
     */
    public static Trade getInstance() {
        if (instance == null) {
            synchronized (Trade.class) {
                if (instance == null) {
                    instance = new Trade();
                }
            }
        }
        return instance;
    }

}
