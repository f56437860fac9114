/*
 * Phone-side SQLite access through raw SQL strings. queryData runs statements, getData returns a
 * cursor, and isFieldExist reads a table's column names. The insert and update helpers compile sql
 * and bind their values in order through bajarish. Each call asks the helper for the database
 * again and leaves it open.
 */
package com.valmera.forhouse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The phone's own SQLite file. The schema lives in Splash.createTables, so onCreate and onUpgrade
 * add nothing.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void queryData(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getData(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    public boolean isFieldExist(String tableName, String fieldName) {
        // LIMIT 0 returns no rows, yet the cursor still carries the table's column names, so
        // getColumnIndex gives -1 only when the column is absent.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
        try {
            return cursor.getColumnIndex(fieldName) != -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * sql needs at least eight ? placeholders. Binding past the last placeholder throws
     * IllegalArgumentException, and any placeholders left over stay NULL.
     */
    public void insertEightValues(String a, String b, String c, String d, String e, String f, String g, String h, String sql) {
        bajarish(sql, a, b, c, d, e, f, g, h);
    }

    public void updateNineValues(String a, String b, String c, String d, String e, String f, String g, String h, String i, String sql) {
        bajarish(sql, a, b, c, d, e, f, g, h, i);
    }

    public void updateSevenValues(String a, String b, String c, String d, String e, String f, String g, String sql) {
        bajarish(sql, a, b, c, d, e, f, g);
    }

    public void updateTwoValues(String a, String b, String sql) {
        bajarish(sql, a, b);
    }

    // Binds the values to the ?s of sql in order and runs it.
    private void bajarish(String sql, String... values) {
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // Bind indexes start at 1, so values[0] goes to the first ?. Null is bound as SQL NULL
            // because bindString does not accept null.
            if (values[i] == null) statement.bindNull(i + 1);
            else statement.bindString(i + 1, values[i]);
        }
        // execute suits statements that return no rows, such as INSERT and UPDATE.
        statement.execute();
        statement.close();
    }
}
