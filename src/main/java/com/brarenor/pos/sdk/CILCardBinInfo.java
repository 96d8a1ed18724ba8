/*
 * Holds one incremental card BIN download result: a status, a message, the returned records and
 * the newest record date.
 */
package com.brarenor.pos.sdk;

import com.brarenor.pos.sdk.model.Record;

/**
 * 卡BIN增量下载结果
 */
public class CILCardBinInfo {
    private int status;
    private String message;
    private String recordDate;      //本次结果中最新的更新时间，下次下载时上送
    private Record[] records;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public Record[] getRecords() {
        return records;
    }
}
