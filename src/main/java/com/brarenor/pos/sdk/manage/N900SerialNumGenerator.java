/*
 * Hands out six-digit trace and batch numbers for j8583 and keeps both counters in
 * SharedPreferences, so they survive app restarts. getSerialNum returns the stored number and
 * saves the next one, wrapping from 999999 to 1 and then setting a flag that makes the next
 * getBatchNum advance the batch. Both counters start at 1 when nothing is stored, and the setters
 * overwrite the stored values directly.
 */
package com.brarenor.pos.sdk.manage;

import android.content.Context;

import com.brarenor.j8583.SerialNumGenerator;
import com.brarenor.pos.sdk.util.SharedPreferencesUtils;

import java.util.Locale;

/**
 * 生成交易流水号。本类示例实现交易流水号记录在SharedPreferences中，确保每次重新打开APP后都能累计交易流水号。KEY_SERIAL_NUM和KEY_BATCH_NUM同样保存在SharedPreferences中，对其的累计操作没有使用加锁机制。
 */
public class N900SerialNumGenerator implements SerialNumGenerator {

    private static final String TAG = N900SerialNumGenerator.class.getName();
    private static final String KEY_SERIAL_NUM = "KEY_SERIAL_NUM";
    private static final String KEY_BATCH_NUM = "KEY_BATCH_NUM";

    private Context context;
    private int serialNum;
    private int batchNum;
    /**
     * Both counters wrap to 1 after this value, so they stay within six digits.
     */
    private static final int MAX_NUM = 999999;
    /**
     * Set only by getSerialNum and read by getBatchNum; it stays true until the next getSerialNum,
     * so each getBatchNum call made in between advances the batch again.
     */
    private boolean needIncBatchNum;

    /**
     * 初始值为1
     */
    public N900SerialNumGenerator(Context context) {
        this.context = context;
        serialNum = (int) SharedPreferencesUtils.get(context, KEY_SERIAL_NUM, 1);
        batchNum = (int) SharedPreferencesUtils.get(context, KEY_BATCH_NUM, 1);
    }

    @Override
    public String getSerialNum() {
        // Rereads the stored value each time instead of trusting the field. Example: stored 42
        // returns "000042" and stores 43; stored 999999 returns "999999", stores 1 and sets the
        // flag.
        serialNum = (int) SharedPreferencesUtils.get(context, KEY_SERIAL_NUM, 1);
        String serialNumStr = String.format(Locale.getDefault(), "%06d", serialNum);
        if (serialNum == MAX_NUM) {
            serialNum = 1;
            needIncBatchNum = true;
        } else {
            serialNum++;
            needIncBatchNum = false;
        }
        SharedPreferencesUtils.put(context, KEY_SERIAL_NUM, serialNum);
        return serialNumStr;
    }

    public void setSerialNum(String serialNumStr) {
        // Accepts zero-padded text such as "000123", which becomes 123, the next value
        // getSerialNum returns; non-numeric text throws NumberFormatException.
        serialNum = Integer.parseInt(serialNumStr);
        SharedPreferencesUtils.put(context, KEY_SERIAL_NUM, serialNum);
    }

    @Override
    public String getBatchNum() {
        batchNum = (int) SharedPreferencesUtils.get(context, KEY_BATCH_NUM, 1);
        // Returns the batch before any increment. Example: batch 5 with the flag set returns
        // "000005" and stores 6.
        String batchNumStr = String.format(Locale.getDefault(), "%06d", batchNum);
        if (needIncBatchNum) {
            if (batchNum == MAX_NUM) {
                batchNum = 1;
            } else {
                batchNum++;
            }
        }
        SharedPreferencesUtils.put(context, KEY_BATCH_NUM, batchNum);
        return batchNumStr;
    }

    public void setBatchNum(String batchNumStr) {
        batchNum = Integer.parseInt(batchNumStr);
        SharedPreferencesUtils.put(context, KEY_BATCH_NUM, batchNum);
    }
}
