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

import java.util.List;

public class EMVEngine {
    private EMVEventHandler handler;

    public void startProcess(Bundle option, EMVEventHandler handler) {
        this.handler = handler;
    }

    public void stopProcess() {
        handler = null;
    }

    public void responseEvent(String response) {
    }

    public void manageAID(int action, String aid, boolean partialSelect) {
    }

    public void setTLVList(int type, String tlvList) {
    }

    public int setCAPubKey(CAPublicKey key) {
        return 0;
    }

    public void getBalance() {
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
