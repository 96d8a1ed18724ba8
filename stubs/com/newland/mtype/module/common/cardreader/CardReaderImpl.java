// 替身：新大陆 N900 SDK 中 CardReader 接口的实现（读卡器），由 Device 交出（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.cardreader;

import android.os.Handler;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public class CardReaderImpl implements CardReader {
    private static volatile CardReaderImpl current;

    // 当前一次等卡（openCardReader 到报告之间），null 表示没有在等卡
    private Object waiting;
    private Card presented;
    private boolean canceled;
    private Card lastCard;

    public CardReaderImpl() {
        current = this;
    }

    /**
     * 替身专用：向正在等卡的读卡器出示一张卡。kind 为刷卡/插卡/挥卡；track2 为二磁道（IC/非接卡为二磁道等效数据，
     * 形如 卡号=YYMM服务代码…），卡号和有效期取自其中；emvTags 为 IC/非接卡的 EMV 数据（16进制TLV，如 4F、9F26、5F34），
     * 磁条卡传 null。读卡器没有在等卡时返回 false
     */
    public static boolean presentCard(CommonCardType kind, String track2, String emvTags) {
        CardReaderImpl reader = current;
        return reader != null && reader.present(new Card(kind, track2, emvTags));
    }

    /**
     * 最近一次读到的卡，供刷卡模块和 EMV 模块读取
     */
    public synchronized Card lastCard() {
        return lastCard;
    }

    @Override
    public void openCardReader(String message, ModuleType[] readers, Object extra, boolean showMessage, boolean closeOnResult,
                               long timeout, TimeUnit unit, final DeviceEventListener<OpenCardReaderEvent> listener) {
        final Object session = new Object();
        final long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
        synchronized (this) {
            waiting = session;
            presented = null;
            canceled = false;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OpenCardReaderEvent event;
                synchronized (CardReaderImpl.this) {
                    try {
                        while (waiting == session && presented == null && !canceled
                                && System.currentTimeMillis() < deadline) {
                            CardReaderImpl.this.wait(deadline - System.currentTimeMillis());
                        }
                    } catch (InterruptedException e) {
                        canceled = true;
                    }
                    if (waiting != session) {
                        return; // 已被新的一次等卡取代
                    }
                    waiting = null;
                    if (presented != null) {
                        lastCard = presented;
                        event = new OpenCardReaderEvent(true, false,
                                new OpenCardReaderResult(new CommonCardType[]{presented.kind}, true));
                    } else {
                        // 取消或超时
                        event = new OpenCardReaderEvent(false, canceled, null);
                    }
                }
                deliver(listener, event);
            }
        }, "card-reader");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized boolean present(Card card) {
        if (waiting == null || presented != null || canceled) {
            return false;
        }
        presented = card;
        notifyAll();
        return true;
    }

    @Override
    public synchronized void cancelCardRead() {
        if (waiting != null) {
            canceled = true;
            notifyAll();
        }
    }

    private static void deliver(final DeviceEventListener<OpenCardReaderEvent> listener, final OpenCardReaderEvent event) {
        final Handler handler = listener.getUIHandler();
        if (handler == null) {
            listener.onEvent(event, null);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(event, handler);
                }
            });
        }
    }

    /**
     * 替身专用：出示给读卡器的卡
     */
    public static final class Card {
        public final CommonCardType kind;
        public final String track2;
        public final String emvTags;

        Card(CommonCardType kind, String track2, String emvTags) {
            this.kind = kind;
            this.track2 = track2;
            this.emvTags = emvTags;
        }

        public String pan() {
            int sep = track2.indexOf('=');
            return sep < 0 ? track2 : track2.substring(0, sep);
        }

        // YYMM
        public String expiry() {
            int sep = track2.indexOf('=');
            return sep < 0 || track2.length() < sep + 5 ? null : track2.substring(sep + 1, sep + 5);
        }
    }
}
