// 替身：新大陆 N900 SDK 中 Swiper 接口的实现（刷卡模块），由 Device 交出（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.cardreader.CardReaderImpl;
import com.newland.mtype.module.common.cardreader.CommonCardType;

import java.nio.charset.Charset;

public class SwiperImpl implements Swiper {
    private final CardReaderImpl cardReader;

    public SwiperImpl(CardReaderImpl cardReader) {
        this.cardReader = cardReader;
    }

    @Override
    public SwipResult readPlainResult(SwiperReadModel... models) {
        // 读卡器最近刷过的磁条卡
        CardReaderImpl.Card card = cardReader.lastCard();
        if (card == null || card.kind != CommonCardType.MSCARD) {
            return null;
        }
        return new SwipResult(SwipResultType.SUCCESS, card.track2.getBytes(Charset.forName("US-ASCII")), null,
                new Account(card.pan()), card.expiry());
    }
}
