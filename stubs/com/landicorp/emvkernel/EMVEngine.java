// 替身：联迪 A8 EMV 内核的 EMVEngine（含 EMVEventHandler 接口）（设备不可得，按本项目调用写成）
package com.landicorp.emvkernel;

import android.os.Bundle;

import com.landicorp.emvkernel.data.CAPublicKey;
import com.landicorp.emvkernel.data.CVMMethod;
import com.landicorp.emvkernel.data.CandidateAID;
import com.landicorp.emvkernel.data.CardRecord;
import com.landicorp.emvkernel.data.FinalData;
import com.landicorp.emvkernel.data.MagCardData;
import com.landicorp.emvkernel.data.OfflinePinVerifyResult;
import com.landicorp.emvkernel.data.TransData;
import com.landicorp.emvkernel.util.ByteUtil;
import com.landicorp.emvkernel.util.TLVData;
import com.landicorp.emvkernel.util.TLVDataList;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class EMVEngine {
    // 替身的结束码
    private static final int END_APPROVED = 0;
    private static final int END_DECLINED = 1;
    private static final int END_TIMEOUT = 2;
    private static final int END_NO_APP = 3;

    // 持卡人验证方式：联机PIN
    private static final int CVM_ONLINE_PIN = 1;

    private static final Object CARD_LOCK = new Object();
    private static Card presentedCard;

    // 应用通过 manageAID/setCAPubKey/setTLVList 交给内核的参数（终端参数只保存，替身的流程不依赖它）
    private final Map<String, Boolean> aids = new LinkedHashMap<String, Boolean>();
    private final Map<String, CAPublicKey> caKeys = new HashMap<String, CAPublicKey>();
    private final Map<Integer, String> tlvLists = new HashMap<Integer, String>();

    private volatile Process process;

    /**
     * 替身专用：向读卡器出示一张卡，内核等卡时读取。
     * kind：1 磁条卡，2 接触IC卡，3 非接卡，其它值表示把卡拿走；
     * track2：二磁道（IC/非接卡为二磁道等效数据），"卡号=YYMM服务码…"，卡号与有效期从中取；
     * emvTags：IC/非接卡上的EMV数据（十六进制TLV，须含4F应用标识，可含5F24、5F34、8F、82、9F26、9F27、9F10、9F36等），磁条卡为null
     */
    public static void presentCard(int kind, String track2, String emvTags) {
        synchronized (CARD_LOCK) {
            presentedCard = kind >= 1 && kind <= 3 ? new Card(kind, track2, emvTags) : null;
            CARD_LOCK.notifyAll();
        }
    }

    public void startProcess(Bundle option, EMVEventHandler handler) {
        stopProcess();
        Process p = new Process(option, handler);
        process = p;
        new Thread(p, "emv-kernel").start();
    }

    public void stopProcess() {
        Process p = process;
        process = null;
        if (p != null) {
            p.stopped = true;
            synchronized (CARD_LOCK) {
                CARD_LOCK.notifyAll();
            }
        }
    }

    public void responseEvent(String response) {
        Process p = process;
        if (p != null) {
            p.responses.offer(new String[]{response});
        }
    }

    // action 1 添加，其它值删除
    public synchronized void manageAID(int action, String aid, boolean partialSelect) {
        if (action == 1) {
            aids.put(aid.toUpperCase(), partialSelect);
        } else {
            aids.remove(aid.toUpperCase());
        }
    }

    public synchronized void setTLVList(int type, String tlvList) {
        tlvLists.put(type, tlvList);
    }

    public synchronized int setCAPubKey(CAPublicKey key) {
        if (key == null || key.getRid() == null || key.getMod() == null) {
            return -1;
        }
        caKeys.put(ByteUtil.bytes2HexString(key.getRid()) + String.format("%02X", key.getIndex()), key);
        return 0;
    }

    public void getBalance() {
    }

    private synchronized List<CandidateAID> candidates(Card card) {
        List<CandidateAID> list = new ArrayList<CandidateAID>();
        TLVDataList tags = tlvs(card.emvTags);
        for (int i = 0; i < tags.size(); i++) {
            if (!"4F".equals(tags.getTLV(i).getTag())) {
                continue;
            }
            String cardAid = tags.getTLV(i).getValue();
            for (Map.Entry<String, Boolean> aid : aids.entrySet()) {
                if (cardAid.equals(aid.getKey()) || (aid.getValue() && cardAid.startsWith(aid.getKey()))) {
                    list.add(new CandidateAID(tags.getTLV(i).getBytesValue()));
                    break;
                }
            }
        }
        return list;
    }

    private synchronized boolean hasCAKey(byte[] aid, TLVData index) {
        return index != null && caKeys.containsKey(ByteUtil.bytes2HexString(aid).substring(0, 10) + index.getValue());
    }

    private static class Card {
        final int kind;
        final String track2;
        final String pan;
        final String expiry;
        final String emvTags;

        Card(int kind, String track2, String emvTags) {
            this.kind = kind;
            this.track2 = track2;
            int sep = track2.indexOf('=');
            this.pan = track2.substring(0, sep);
            this.expiry = track2.substring(sep + 1, sep + 5);
            this.emvTags = emvTags;
        }
    }

    // 一次交易流程，在内核线程上按顺序回调应用
    private class Process implements Runnable {
        final Bundle option;
        final EMVEventHandler handler;
        final LinkedBlockingQueue<String[]> responses = new LinkedBlockingQueue<String[]>();
        volatile boolean stopped;

        Process(Bundle option, EMVEventHandler handler) {
            this.option = option;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                play();
            } catch (InterruptedException e) {
                // 流程已停止
            }
        }

        private void play() throws InterruptedException {
            handler.onInitEMV();
            boolean mag = option.getBoolean("supportMagCard", false);
            boolean ic = option.getBoolean("supportICCard", false);
            boolean rf = option.getBoolean("supportRFCard", false);
            handler.onWaitCard((mag ? 1 : 0) | (ic ? 2 : 0) | (rf ? 4 : 0));
            Card card = waitCard(mag, ic, rf, option.getInt("timeout", 60) * 1000L);
            if (card == null) {
                end(END_TIMEOUT, null);
                return;
            }
            if (card.kind == 1) {
                handler.onCardChecked(3, new MagCardData(card.pan, card.expiry, card.track2));
                end(END_APPROVED, null);
                return;
            }
            handler.onCardChecked(card.kind == 2 ? 0 : 1, null);
            check();
            List<CandidateAID> candidates = candidates(card);
            if (candidates.isEmpty()) {
                end(END_NO_APP, null);
                return;
            }
            // 应用选择：接触卡由应用选，非接卡取第一个
            byte[] aid = candidates.get(0).getAID();
            if (card.kind == 2) {
                handler.onAppSelect(candidates);
                TLVData selected = tlvs(waitResponse()).getTLV("4F");
                if (selected != null) {
                    aid = selected.getBytesValue();
                }
            }
            handler.onFinalSelect(new FinalData(kernelId(card, aid), aid));
            waitResponse();

            TLVDataList cardTags = tlvs(card.emvTags);
            TLVData expiry = cardTags.getTLV("5F24");
            byte[] pan = bcd(card.pan);
            handler.onReadRecord(new CardRecord(aid, cardTags.getTLV("8F") == null ? 0 : cardTags.getTLV("8F").getByteValue(),
                    expiry != null ? expiry.getBytesValue() : bcd(card.expiry), pan));
            waitResponse();
            // 脱机数据认证：应用给了该卡的CA公钥才算执行
            boolean oda = hasCAKey(aid, cardTags.getTLV("8F"));

            handler.onCardHolderVerify(new CVMMethod(CVM_ONLINE_PIN, 3, 0));
            waitResponse();

            TLVDataList data = new TLVDataList();
            for (int i = 0; i < cardTags.size(); i++) {
                data.addTLV(cardTags.getTLV(i));
            }
            if (!cardTags.contains("5A")) {
                data.addTLV(TLVData.fromData("5A", pan));
            }
            if (!cardTags.contains("57")) {
                data.addTLV(TLVData.fromData("57", bcd(card.track2.replace('=', 'D'))));
            }
            data.addTLV(TLVData.fromData("95", new byte[]{(byte) (oda ? 0x00 : 0x80), 0, 0, 0, 0}));
            data.addTLV(TLVData.fromData("9A", ByteUtil.hexString2Bytes(new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()))));
            data.addTLV(TLVData.fromData("9C", new byte[]{0x00}));
            byte[] unpredictable = new byte[4];
            new SecureRandom().nextBytes(unpredictable);
            data.addTLV(TLVData.fromData("9F37", unpredictable));
            data.addTLV(TLVData.fromData("9F03", new byte[6]));
            data.addTLV(TLVData.fromData("9B", new byte[]{(byte) (oda ? 0xE8 : 0x68), 0x00}));
            TLVData panSn = cardTags.getTLV("5F34");
            handler.onOnlineProcess(new TransData(pan, panSn == null ? null : panSn.getBytesValue(), ByteUtil.hexString2Bytes(data.toString())));

            // 联机结果：8A 授权响应码，91 发卡行认证数据等
            TLVDataList online = tlvs(waitResponse());
            for (int i = 0; i < online.size(); i++) {
                data.addTLV(online.getTLV(i));
            }
            TLVData arc = online.getTLV("8A");
            end(arc != null && "3030".equals(arc.getValue()) ? END_APPROVED : END_DECLINED,
                    new TransData(pan, panSn == null ? null : panSn.getBytesValue(), ByteUtil.hexString2Bytes(data.toString())));
        }

        private Card waitCard(boolean mag, boolean ic, boolean rf, long timeoutMs) throws InterruptedException {
            long deadline = System.currentTimeMillis() + timeoutMs;
            synchronized (CARD_LOCK) {
                while (true) {
                    check();
                    Card card = presentedCard;
                    if (card != null && ((card.kind == 1 && mag) || (card.kind == 2 && ic) || (card.kind == 3 && rf))) {
                        presentedCard = null;
                        return card;
                    }
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        return null;
                    }
                    CARD_LOCK.wait(Math.min(left, 100));
                }
            }
        }

        private String waitResponse() throws InterruptedException {
            while (true) {
                check();
                String[] response = responses.poll(100, TimeUnit.MILLISECONDS);
                check();
                if (response != null) {
                    return response[0];
                }
            }
        }

        private void check() throws InterruptedException {
            if (stopped) {
                throw new InterruptedException();
            }
        }

        private void end(int code, TransData transData) throws InterruptedException {
            check();
            handler.onEndProcess(code, transData);
            if (process == this) {
                process = null;
            }
        }
    }

    // 非接内核：按RID选
    private static byte kernelId(Card card, byte[] aid) {
        if (card.kind == 2) {
            return 0;
        }
        String rid = ByteUtil.bytes2HexString(aid).substring(0, 10);
        if ("A000000004".equals(rid)) {
            return 2;
        } else if ("A000000003".equals(rid)) {
            return 3;
        }
        return 7;
    }

    private static TLVDataList tlvs(String hex) {
        return hex == null ? new TLVDataList() : TLVDataList.fromBinary(hex);
    }

    // 数字串压缩成BCD，奇数位补F
    private static byte[] bcd(String digits) {
        return ByteUtil.hexString2Bytes(digits.length() % 2 == 0 ? digits : digits + "F");
    }

    public interface EMVEventHandler {
        void onInitEMV();

        void onWaitCard(int waitCardType);

        void onCardChecked(int type, MagCardData magCard);

        void onAppSelect(List<CandidateAID> candidateAIDs);

        void onFinalSelect(FinalData finalData);

        void onReadRecord(CardRecord cardRecord);

        void onCardHolderVerify(CVMMethod cvmMethod);

        void onOnlineProcess(TransData transData);

        void onEndProcess(int resultCode, TransData transData);

        void onVerifyOfflinePin(int flag, byte[] random, CAPublicKey publicKey, OfflinePinVerifyResult result);

        void onObtainData(int command, byte[] data);

        void onSendOut(int command, byte[] data);
    }
}
