// Stand-in for the Fennera ad network's SDK class BaconDB (the ad server and its SDK can't be had
// here). A small SQLite database of the home-screen icons made for bacon ads: insertInstallIcon
// records the group name and site URL with the time it was made.
package com.fennera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaconDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "fennera_bacon.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "install_icon";

    public BaconDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " group_name TEXT, site_url TEXT, installed_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public long insertInstallIcon(String groupName, String siteUrl) {
        ContentValues values = new ContentValues();
        values.put("group_name", groupName);
        values.put("site_url", siteUrl);
        values.put("installed_at", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        try {
            return db.insert(TABLE, null, values);
        } finally {
            db.close();
        }
    }
}
