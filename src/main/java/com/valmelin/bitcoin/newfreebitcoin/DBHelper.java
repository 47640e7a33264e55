/*
 * Opens the app's SQLite file at schema version 1 and creates the three empty tables the first
 * time the file is opened. The rows themselves come from DBManager, which seeds them once.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables DBManager reads and writes. ID is the key of each, so a second row with the
 * same ID is rejected.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // The file name and the version 1 fix which database is opened. A higher version on an
        // existing file would run onUpgrade instead of onCreate.
        super(context, "newfreebitcoin.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ATIVO stores a boolean as an integer. ICON stores a drawable resource id, such as
        // R.drawable.icon_coinbase for the Coinbase row.
        db.execSQL("CREATE TABLE ABAS (ID TEXT PRIMARY KEY, URL TEXT, ATIVO INTEGER, TITULO TEXT, ICON INTEGER)");
        db.execSQL("CREATE TABLE OPCOES (ID TEXT PRIMARY KEY, ATIVO INTEGER, TITULO TEXT)");
        // MENSAGEM is keyed by an integer, so messages are stored and looked up by numbers like 7.
        db.execSQL("CREATE TABLE MENSAGEM (ID INTEGER PRIMARY KEY, ATIVO INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
