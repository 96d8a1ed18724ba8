/*
 * Copies a prebuilt SQLite database from the app's assets into the database directory once, opens
 * it read-write, and looks up currency rows by numeric code or by abbreviation. Call
 * createDataBase, then openDataBase, then the queries. The queries read the database field that
 * openDataBase sets, so calling them before openDataBase fails.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarenor.pos.sdk.model.CurrencyCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 预置数据库：首次使用时从assets拷贝到数据库目录，之后直接打开
 */
public class DBHelper {

    protected final Context context;
    private final String dbName;
    protected SQLiteDatabase database;

    public DBHelper(Context context, String dbName) {
        // Keeps the application context instead of the one passed in, so holding it does not keep
        // an Activity alive.
        this.context = context.getApplicationContext();
        this.dbName = dbName;
    }

    public void createDataBase() throws IOException {
        File dbFile = context.getDatabasePath(dbName);
        // An existing file is kept as it is, so a newer asset never replaces a database that was
        // already copied.
        if (dbFile.exists()) {
            return;
        }
        // Creates the database directory, because it may not exist yet on first use.
        dbFile.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(dbName);
        // Copies into a .tmp sibling and renames it at the end, so an interrupted copy never
        // leaves a partial file under the real name, which the exists check would later accept.
        File tmpFile = new File(dbFile.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmpFile);
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        if (!tmpFile.renameTo(dbFile)) {
            throw new IOException("Cannot rename " + tmpFile + " to " + dbFile);
        }
    }

    public void openDataBase() {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * 按数字货币代码查询，如156
     */
    public CurrencyCode queryBycurrsign(String currCode) {
        return queryCurrency("CURR_CODE", currCode);
    }

    /**
     * 按英文缩写查询，如CNY
     */
    public CurrencyCode queryByEngAbbDesc(String engAbbDesc) {
        return queryCurrency("ENG_ABB_DESC", engAbbDesc);
    }

    private CurrencyCode queryCurrency(String column, String value) {
        // Only the value is bound as a parameter and the column name is concatenated into the SQL.
        // This is safe only because the method is private and is called with the two fixed column
        // names from the public methods.
        Cursor cursor = database.rawQuery("SELECT CURR_CODE, ENG_ABB_DESC, CURR_EXPONENT FROM currency_code WHERE "
                + column + " = ?", new String[]{value});
        try {
            // No matching row gives null. With several matching rows, only the first is read.
            if (!cursor.moveToFirst()) {
                return null;
            }
            CurrencyCode currencyCode = new CurrencyCode();
            currencyCode.setCURR_CODE(cursor.getString(0));
            currencyCode.setENG_ABB_DESC(cursor.getString(1));
            currencyCode.setCURR_EXPONENT(cursor.getString(2));
            return currencyCode;
        } finally {
            cursor.close();
        }
    }
}
