package com.brarenor.pos;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 刷卡支付，卡类型
 */
public class CardType {

    // 磁条卡
    public static final int MSC_CARD = 1;
    // IC卡
    public static final int IC_CARD = 2;
    /**
     * Contactless (NFC) card read.
     */
    public static final int NFC_CARD = 3;
    // 二维码/声波
    public static final int SCANCODE = 4;
    // 其他
    public static final int OTHERS = 5;


    /**
     * Source-retention marker annotation with no members; it is dropped at compile time and checks
     * no values by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
}
