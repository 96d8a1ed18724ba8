/*
 * Reads and writes card BIN records in the card_bin table of the inherited SQLite database. Both
 * lookups run through queryRecord, which maps the first result row onto a Record. updateRecords
 * upserts downloaded records one row at a time.
 */
package com.brarenor.pos.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarenor.pos.sdk.model.Record;

/**
 * 卡BIN预置数据库
 */
public class CardBinDBHelper extends DBHelper {

    /**
     * This column order fixes the cursor indexes read in queryRecord; add or move a column in both
     * places.
     */
    private static final String COLUMNS = "bin, binLen, cardBrand, cardLen, cardName, creditFlag, insCode, insName, "
            + "issrArea, priorityLevel, recUpdateTm";

    public CardBinDBHelper(Context context, String dbName) {
        super(context, dbName);
    }

    /**
     * 按卡号匹配最长的卡BIN
     */
    public Record queryByBin(String cardNum) {
        // The card number must start with the stored bin and match its card length; the longest
        // bin wins, then the higher priority. Example: for a 19-digit card starting 622202, bins
        // "622202" and "62" with cardLen 19 both match, and "622202" is returned.
        return queryRecord("SELECT " + COLUMNS + " FROM card_bin WHERE ? LIKE bin || '%' AND cardLen = ? "
                + "ORDER BY binLen DESC, priorityLevel DESC LIMIT 1", cardNum, Integer.toString(cardNum.length()));
    }

    /**
     * 按银联机构代码查询
     */
    public Record queryBankByCode(String insCode) {
        // With several rows for one institution code, whichever row SQLite returns first is used,
        // since no order is given.
        return queryRecord("SELECT " + COLUMNS + " FROM card_bin WHERE insCode = ? LIMIT 1", insCode);
    }

    public int updateRecords(Record[] records) {
        int count = 0;
        for (Record record : records) {
            ContentValues values = new ContentValues();
            values.put("bin", record.getBin());
            values.put("binLen", record.getBinLen());
            values.put("cardBrand", record.getCardBrand());
            values.put("cardLen", record.getCardLen());
            values.put("cardName", record.getCardName());
            values.put("creditFlag", record.getCreditFlag());
            values.put("insCode", record.getInsCode());
            values.put("insName", record.getInsName());
            values.put("issrArea", record.getIssrArea());
            values.put("priorityLevel", record.getPriorityLevel());
            values.put("recUpdateTm", record.getRecUpdateTm());
            // CONFLICT_REPLACE deletes any row that clashes on a unique constraint and inserts the
            // new one; the count includes only inserts that did not return -1.
            if (database.insertWithOnConflict("card_bin", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                count++;
            }
        }
        return count;
    }

    private Record queryRecord(String sql, String... args) {
        Cursor cursor = database.rawQuery(sql, args);
        try {
            // No match gives null; the finally block closes the cursor on every path.
            if (!cursor.moveToFirst()) {
                return null;
            }
            Record record = new Record();
            record.setBin(cursor.getString(0));
            record.setBinLen(cursor.getInt(1));
            record.setCardBrand(cursor.getString(2));
            record.setCardLen(cursor.getInt(3));
            record.setCardName(cursor.getString(4));
            record.setCreditFlag(cursor.getString(5));
            record.setInsCode(cursor.getString(6));
            record.setInsName(cursor.getString(7));
            record.setIssrArea(cursor.getString(8));
            record.setPriorityLevel(cursor.getInt(9));
            record.setRecUpdateTm(cursor.getLong(10));
            return record;
        } finally {
            cursor.close();
        }
    }
}
