// 替身：新大陆 N900 SDK 的 EmvTransController（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.cardreader.CardReaderImpl;
import com.newland.mtype.module.common.cardreader.CommonCardType;
import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class EmvTransController {
    private final EmvModuleImpl module;
    private final EmvLevel2ControllerExtListener listener;
    // 应用对内核各步请求的应答：transferConfirm 为 Boolean，sendPinInputResult 为 byte[]，doEmvFinish 为 Finish
    private final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

    EmvTransController(EmvModuleImpl module, EmvLevel2ControllerExtListener listener) {
        this.module = module;
        this.listener = listener;
    }

    public void startEmv(final BigDecimal amount, final BigDecimal otherAmount, boolean forceOnline) {
        final CardReaderImpl.Card card = module.card();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                process(card, amount, otherAmount);
            }
        }, "emv-kernel");
        thread.setDaemon(true);
        thread.start();
    }

    public void doEmvFinish(boolean success) {
        answers.offer(new Finish(success));
    }

    public void sendPinInputResult(byte[] pinBlock) {
        answers.offer(pinBlock == null ? new byte[0] : pinBlock);
    }

    public void transferConfirm(boolean confirmed) {
        answers.offer(confirmed);
    }

    private void process(CardReaderImpl.Card card, BigDecimal amount, BigDecimal otherAmount) {
        EmvTransInfo info = transInfo(card, amount, otherAmount);
        boolean success;
        try {
            success = run(card, info);
        } catch (Exception e) {
            listener.onError(this, e);
            success = finished(next());
        }
        try {
            listener.onEmvFinished(success, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 内核顺序：应用选择、(接触卡)交易确认和联机PIN、联机请求，应用以 doEmvFinish 给出联机结果
    private boolean run(CardReaderImpl.Card card, EmvTransInfo info) throws Exception {
        byte[] aid = info.tag(0x4F) != null ? info.tag(0x4F) : info.tag(0x84);
        if (card == null || aid == null || !module.supports(ISOUtils.hexString(aid))) {
            throw new Exception("No matching application");
        }
        if (card.kind == CommonCardType.ICCARD) {
            listener.onRequestTransferConfirm(this, info);
            Object answer = next();
            if (!Boolean.TRUE.equals(answer)) {
                return finished(answer);
            }
            listener.onRequestPinEntry(this, info);
            answer = next();
            if (!(answer instanceof byte[])) {
                return finished(answer);
            }
        }
        listener.onRequestOnline(this, info);
        // Nothing here sends GENERATE AC to the card, so the cryptogram (9F26) and its information
        // data (9F27) exist only if the card's tag string already held them; an EMV kernel gets
        // both from the card's GENERATE AC response before it asks to go online.
        return finished(next());
    }

    private Object next() {
        try {
            return answers.poll(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    private static boolean finished(Object answer) {
        return answer instanceof Finish && ((Finish) answer).success;
    }

    // 卡上的数据加上内核自己的终端数据（金额、日期、交易类型、不可预知数、TVR）
    private static EmvTransInfo transInfo(CardReaderImpl.Card card, BigDecimal amount, BigDecimal otherAmount) {
        Map<Integer, byte[]> tags = new LinkedHashMap<Integer, byte[]>();
        if (card == null) {
            return new EmvTransInfo(null, null, null, tags);
        }
        if (card.emvTags != null) {
            tags.putAll(TLVPackage.parse(ISOUtils.hex2byte(card.emvTags)));
        }
        tags.put(0x9F02, amount(amount));
        tags.put(0x9F03, amount(otherAmount));
        tags.put(0x9A, ISOUtils.hex2byte(new SimpleDateFormat("yyMMdd", Locale.US).format(new Date())));
        tags.put(0x9C, new byte[1]);
        byte[] unpredictable = new byte[4];
        new SecureRandom().nextBytes(unpredictable);
        tags.put(0x9F37, unpredictable);
        // The TVR is five zero bytes and nothing here sets any of its bits, whereas an EMV kernel
        // sets them during data authentication, processing restrictions and terminal risk
        // management.
        tags.put(0x95, new byte[5]);
        String track2 = card.track2.replace('=', 'D');
        if (track2.length() % 2 != 0) {
            track2 += "F";
        }
        return new EmvTransInfo(card.pan(), card.expiry(), ISOUtils.hex2byte(track2), tags);
    }

    // 以元为单位的金额转为12位分的BCD
    private static byte[] amount(BigDecimal yuan) {
        String cents = (yuan == null ? BigDecimal.ZERO : yuan).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
        return ISOUtils.hex2byte(("000000000000" + cents).substring(cents.length()));
    }

    private static final class Finish {
        final boolean success;

        Finish(boolean success) {
            this.success = success;
        }
    }
}
