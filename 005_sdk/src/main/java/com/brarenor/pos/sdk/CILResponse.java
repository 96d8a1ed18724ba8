/*
 * Carries the outcome of a request (an int status, a text message and optional payloads) across
 * Android's Parcel mechanism. The payloads are an Info block of terminal, merchant, network,
 * totals and update strings; a single Trans; an array of Trans; and the Trans given as the
 * request. writeToParcel writes the fields in a fixed order, and the protected Parcel constructor
 * reads them back in the same order, so the two must always change together. Info is a nested
 * Parcelable that the outer object writes with writeParcelable, and its TransSettle list travels
 * as a typed list. Each public constructor fills only some fields, and the others keep their Java
 * defaults until a setter runs.
 */
package com.brarenor.pos.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransSettle;

import java.util.List;

public class CILResponse implements Parcelable {

    /**
     * Stays 0 when the object is built with CILResponse(Trans), because that constructor never
     * assigns it.
     */
    private int status;
    private String message;
    private Info data;
    private Trans trans;
    /**
     * May be null. writeTypedArray records a null array as length -1, and createTypedArray turns
     * that back into null, so null survives a round trip through a Parcel.
     */
    private Trans txn[];
    /**
     * No constructor sets this, so it is filled only by setRequest or by reading a Parcel.
     */
    private Trans request;

    public Trans getRequest() {
        return request;
    }

    public void setRequest(Trans request) {
        this.request = request;
    }

    /**
     * Leaves data, trans, txn and request null, so a reader of such a response must expect null
     * payloads.
     */
    public CILResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Sets only the transaction, so status stays 0 and message stays null.
     */
    public CILResponse(Trans trans) {
        this.trans = trans;
    }

    /**
     * Every value is held as a String, including counts, amounts, ports and timeouts, so nothing
     * here validates or converts them. Callers that need numbers must parse the strings and handle
     * null.
     */
    public static class Info implements Parcelable {
        private String snCode;
        private String device;
        private String application;
        private String print;
        private String supFunc;
        private String decryption;
        private String describe;
        private String merCode;
        private String merName;
        private String engMerName;
        private String termCode;
        private String transApn;
        private String transApnPasswd;
        private String transApnUser;
        private String transAuth;
        private String transIp1;
        private String transIp2;
        private String transOuttime;
        private String transPort1;
        private String transPort2;
        private String transTpdu;
        private String msgEncryptFlag;

        /**
         * These transaction counts and amount sums are kept as they were set. No total is derived
         * or checked against the others here, and any arithmetic must parse the strings first.
         */
        private String transCount;
        private String transAmtSum;
        private String backTransCount;
        private String backTransAmtSum;
        private String sctTransCount;
        private String sctTransAmtSum;
        private String sctBackTransCount;
        private String sctBackTransAmtSum;
        private String tipsTransAmtSum;
        private String tipsTransCount;

        private String checkSum;
        private String versionCode;
        private String apkUrl;
        private String changeLog;
        private String apkName;

        private String datetime;
        private String lastDatetime;

        private String termTraceNum;
        private String termBatchId;

        /**
         * May be null. writeTypedList writes -1 for a null list, and createTypedArrayList returns
         * null for it, so null stays null and is not turned into an empty list.
         */
        private List<TransSettle> transSettleList;

        public String getTermBatchId() {
            return termBatchId;
        }

        public void setTermBatchId(String termBatchId) {
            this.termBatchId = termBatchId;
        }

        public String getMsgEncryptFlag() {
            return msgEncryptFlag;
        }

        public void setMsgEncryptFlag(String msgEncryptFlag) {
            this.msgEncryptFlag = msgEncryptFlag;
        }

        public String getTipsTransAmtSum() {
            return tipsTransAmtSum;
        }

        public void setTipsTransAmtSum(String tipsTransAmtSum) {
            this.tipsTransAmtSum = tipsTransAmtSum;
        }

        public String getTipsTransCount() {
            return tipsTransCount;
        }

        public void setTipsTransCount(String tipsTransCount) {
            this.tipsTransCount = tipsTransCount;
        }

        public String getTermTraceNum() {
            return termTraceNum;
        }

        public void setTermTraceNum(String termTraceNum) {
            this.termTraceNum = termTraceNum;
        }

        public String getApplication() {
            return application;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public String getDecryption() {
            return decryption;
        }

        public void setDecryption(String decryption) {
            this.decryption = decryption;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public String getEngMerName() {
            return engMerName;
        }

        public void setEngMerName(String engMerName) {
            this.engMerName = engMerName;
        }

        public String getMerCode() {
            return merCode;
        }

        public void setMerCode(String merCode) {
            this.merCode = merCode;
        }

        public String getMerName() {
            return merName;
        }

        public void setMerName(String merName) {
            this.merName = merName;
        }

        public String getPrint() {
            return print;
        }

        public void setPrint(String print) {
            this.print = print;
        }

        public String getSnCode() {
            return snCode;
        }

        public void setSnCode(String snCode) {
            this.snCode = snCode;
        }

        public String getSupFunc() {
            return supFunc;
        }

        public void setSupFunc(String supFunc) {
            this.supFunc = supFunc;
        }

        public String getTermCode() {
            return termCode;
        }

        public void setTermCode(String termCode) {
            this.termCode = termCode;
        }

        public String getTransApn() {
            return transApn;
        }

        public void setTransApn(String transApn) {
            this.transApn = transApn;
        }

        public String getTransApnPasswd() {
            return transApnPasswd;
        }

        public void setTransApnPasswd(String transApnPasswd) {
            this.transApnPasswd = transApnPasswd;
        }

        public String getTransApnUser() {
            return transApnUser;
        }

        public void setTransApnUser(String transApnUser) {
            this.transApnUser = transApnUser;
        }

        public String getTransAuth() {
            return transAuth;
        }

        public void setTransAuth(String transAuth) {
            this.transAuth = transAuth;
        }

        public String getTransIp1() {
            return transIp1;
        }

        public void setTransIp1(String transIp1) {
            this.transIp1 = transIp1;
        }

        public String getTransIp2() {
            return transIp2;
        }

        public void setTransIp2(String transIp2) {
            this.transIp2 = transIp2;
        }

        public String getTransOuttime() {
            return transOuttime;
        }

        public void setTransOuttime(String transOuttime) {
            this.transOuttime = transOuttime;
        }

        public String getTransPort1() {
            return transPort1;
        }

        public void setTransPort1(String transPort1) {
            this.transPort1 = transPort1;
        }

        public String getTransPort2() {
            return transPort2;
        }

        public void setTransPort2(String transPort2) {
            this.transPort2 = transPort2;
        }

        public String getTransTpdu() {
            return transTpdu;
        }

        public void setTransTpdu(String transTpdu) {
            this.transTpdu = transTpdu;
        }

        public String getBackTransAmtSum() {
            return backTransAmtSum;
        }

        public void setBackTransAmtSum(String backTransAmtSum) {
            this.backTransAmtSum = backTransAmtSum;
        }

        public String getBackTransCount() {
            return backTransCount;
        }

        public void setBackTransCount(String backTransCount) {
            this.backTransCount = backTransCount;
        }

        public String getSctBackTransAmtSum() {
            return sctBackTransAmtSum;
        }

        public void setSctBackTransAmtSum(String sctBackTransAmtSum) {
            this.sctBackTransAmtSum = sctBackTransAmtSum;
        }

        public String getSctBackTransCount() {
            return sctBackTransCount;
        }

        public void setSctBackTransCount(String sctBackTransCount) {
            this.sctBackTransCount = sctBackTransCount;
        }

        public String getSctTransAmtSum() {
            return sctTransAmtSum;
        }

        public void setSctTransAmtSum(String sctTransAmtSum) {
            this.sctTransAmtSum = sctTransAmtSum;
        }

        public String getSctTransCount() {
            return sctTransCount;
        }

        public void setSctTransCount(String sctTransCount) {
            this.sctTransCount = sctTransCount;
        }

        public String getTransCount() {
            return transCount;
        }

        public void setTransCount(String transCount) {
            this.transCount = transCount;
        }

        public String getTransAmtSum() {
            return transAmtSum;
        }

        public void setTransAmtSum(String transAmtSum) {
            this.transAmtSum = transAmtSum;
        }

        public String getApkName() {
            return apkName;
        }

        public void setApkName(String apkName) {
            this.apkName = apkName;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        public String getChangeLog() {
            return changeLog;
        }

        public void setChangeLog(String changeLog) {
            this.changeLog = changeLog;
        }

        public String getCheckSum() {
            return checkSum;
        }

        public void setCheckSum(String checkSum) {
            this.checkSum = checkSum;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getLastDatetime() {
            return lastDatetime;
        }

        public void setLastDatetime(String lastDatetime) {
            this.lastDatetime = lastDatetime;
        }

        public List<TransSettle> getTransSettleList() {
            return transSettleList;
        }

        public void setTransSettleList(List<TransSettle> transSettleList) {
            this.transSettleList = transSettleList;
        }

        /**
         * Returning 0 declares that the parcel holds no file descriptors, which fits the fact that
         * only strings and a list of TransSettle are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.snCode);
            dest.writeString(this.device);
            dest.writeString(this.application);
            dest.writeString(this.print);
            dest.writeString(this.supFunc);
            dest.writeString(this.decryption);
            dest.writeString(this.describe);
            dest.writeString(this.merCode);
            dest.writeString(this.merName);
            dest.writeString(this.engMerName);
            dest.writeString(this.termCode);
            dest.writeString(this.transApn);
            dest.writeString(this.transApnPasswd);
            dest.writeString(this.transApnUser);
            dest.writeString(this.transAuth);
            dest.writeString(this.transIp1);
            dest.writeString(this.transIp2);
            dest.writeString(this.transOuttime);
            dest.writeString(this.transPort1);
            dest.writeString(this.transPort2);
            dest.writeString(this.transTpdu);
            dest.writeString(this.msgEncryptFlag);
            dest.writeString(this.transCount);
            dest.writeString(this.transAmtSum);
            dest.writeString(this.backTransCount);
            dest.writeString(this.backTransAmtSum);
            dest.writeString(this.sctTransCount);
            dest.writeString(this.sctTransAmtSum);
            dest.writeString(this.sctBackTransCount);
            dest.writeString(this.sctBackTransAmtSum);
            dest.writeString(this.tipsTransAmtSum);
            dest.writeString(this.tipsTransCount);
            dest.writeString(this.checkSum);
            dest.writeString(this.versionCode);
            dest.writeString(this.apkUrl);
            dest.writeString(this.changeLog);
            dest.writeString(this.apkName);
            dest.writeString(this.datetime);
            dest.writeString(this.lastDatetime);
            dest.writeString(this.termTraceNum);
            dest.writeString(this.termBatchId);
            // Written last, after all strings, so the constructor must read it last. It uses no
            // class name, and the reader supplies TransSettle.CREATOR.
            dest.writeTypedList(this.transSettleList);
        }

        /**
         * Public no-argument constructor for building an Info in code. All fields start null and
         * are filled through the setters.
         */
        public Info() {
        }

        /**
         * Used only by CREATOR, and reads the parcel strictly in the order writeToParcel wrote it.
         * Parcel reads are positional, so a missing or extra read shifts every value after it.
         */
        protected Info(Parcel in) {
            this.snCode = in.readString();
            this.device = in.readString();
            this.application = in.readString();
            this.print = in.readString();
            this.supFunc = in.readString();
            this.decryption = in.readString();
            this.describe = in.readString();
            this.merCode = in.readString();
            this.merName = in.readString();
            this.engMerName = in.readString();
            this.termCode = in.readString();
            this.transApn = in.readString();
            this.transApnPasswd = in.readString();
            this.transApnUser = in.readString();
            this.transAuth = in.readString();
            this.transIp1 = in.readString();
            this.transIp2 = in.readString();
            this.transOuttime = in.readString();
            this.transPort1 = in.readString();
            this.transPort2 = in.readString();
            this.transTpdu = in.readString();
            this.msgEncryptFlag = in.readString();
            this.transCount = in.readString();
            this.transAmtSum = in.readString();
            this.backTransCount = in.readString();
            this.backTransAmtSum = in.readString();
            this.sctTransCount = in.readString();
            this.sctTransAmtSum = in.readString();
            this.sctBackTransCount = in.readString();
            this.sctBackTransAmtSum = in.readString();
            this.tipsTransAmtSum = in.readString();
            this.tipsTransCount = in.readString();
            this.checkSum = in.readString();
            this.versionCode = in.readString();
            this.apkUrl = in.readString();
            this.changeLog = in.readString();
            this.apkName = in.readString();
            this.datetime = in.readString();
            this.lastDatetime = in.readString();
            this.termTraceNum = in.readString();
            this.termBatchId = in.readString();
            // Rebuilds the list as an ArrayList of new TransSettle objects through
            // TransSettle.CREATOR. These are separate objects, not the instances that were
            // written.
            this.transSettleList = in.createTypedArrayList(TransSettle.CREATOR);
        }

        /**
         * The Parcelable framework finds this public static field by the name CREATOR to rebuild
         * an Info. That includes the outer readParcelable call for data, so the field's name and
         * modifiers must stay as they are.
         */
        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel source) {
                return new Info(source);
            }

            @Override
            public Info[] newArray(int size) {
                // Gives an array of the requested size with all elements null. The framework then
                // fills it element by element.
                return new Info[size];
            }
        };
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Info getData() {
        return data;
    }

    public void setData(Info data) {
        this.data = data;
    }

    public Trans getTrans() {
        return trans;
    }

    public void setTrans(Trans trans) {
        this.trans = trans;
    }

    /**
     * Returns the stored array itself, so changes made to it by a caller are seen by this
     * response.
     */
    public Trans[] getTxn() {
        return txn;
    }

    /**
     * Stores the given array reference as it is, without copying, so later changes by the caller
     * show through getTxn.
     */
    public void setTxn(Trans[] txn) {
        this.txn = txn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.message);
        dest.writeParcelable(this.data, flags);
        dest.writeParcelable(this.trans, flags);
        dest.writeTypedArray(this.txn, flags);
        dest.writeParcelable(this.request, flags);
    }

    /**
     * Reached only through CREATOR. Each read mirrors one write in writeToParcel, position by
     * position.
     */
    protected CILResponse(Parcel in) {
        this.status = in.readInt();
        this.message = in.readString();
        // Passes Info's class loader so the class name that writeParcelable stored can be resolved
        // to the nested Info type when the object is rebuilt.
        this.data = in.readParcelable(Info.class.getClassLoader());
        this.trans = in.readParcelable(Trans.class.getClassLoader());
        // Uses Trans.CREATOR directly because writeTypedArray stored no class name per element.
        this.txn = in.createTypedArray(Trans.CREATOR);
        // Read last because it was written last. The same class loader as trans works because both
        // fields are of type Trans.
        this.request = in.readParcelable(Trans.class.getClassLoader());
    }

    /**
     * The entry point the Parcelable framework uses to rebuild a CILResponse from a Parcel. It
     * must remain public, static and named CREATOR.
     */
    public static final Creator<CILResponse> CREATOR = new Creator<CILResponse>() {
        @Override
        public CILResponse createFromParcel(Parcel source) {
            return new CILResponse(source);
        }

        @Override
        public CILResponse[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            return new CILResponse[size];
        }
    };
}
