/*
 * Lazily created singleton SQLiteOpenHelper over three tables. bi_event queues serialized BI
 * events with their tag and insert time, so they can be read back in insert order, expired per tag
 * and deleted once handled. social_user caches friends per current player and social type.
 * pay_through_cargo holds purchase cargo, looked up by SKU or purchase token and updated in place
 * by row id. Each multi-row write runs in one transaction.
 */
package com.caltanix.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltanix.sdk.bi.events.EventTag;
import com.caltanix.sdk.db.bean.BiBean;
import com.caltanix.sdk.db.bean.PayThroughCargo;
import com.caltanix.sdk.db.bean.SocialUserBean;
import com.caltanix.sdk.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's SQLite database: BI events kept offline, social friends' player ids and the cargo of
 * unfinished purchases.
 */
public class CGDBInstance extends SQLiteOpenHelper {

    private static final String DB_NAME = "cg_sdk.db";
    private static final int DB_VERSION = 1;
    private static CGDBInstance instance;

    private CGDBInstance(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized CGDBInstance getInstance() {
        if (instance == null) {
            // On the first call ContextUtils must already have a current activity; only its
            // application context is kept, so the helper outlives that activity.
            instance = new CGDBInstance(ContextUtils.getCurrentActivity().getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bi_event (id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT NOT NULL,"
                + " fpid TEXT, bi_json TEXT NOT NULL, ts INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE social_user (current_fpid TEXT NOT NULL, sid TEXT NOT NULL,"
                + " social_type TEXT NOT NULL, fpid TEXT, user_name TEXT, pic_url TEXT)");
        db.execSQL("CREATE TABLE pay_through_cargo (id INTEGER PRIMARY KEY AUTOINCREMENT, sku_id TEXT,"
                + " purchase_token TEXT NOT NULL DEFAULT '', through_cargo TEXT, server_id TEXT)");
    }

    /**
     * DB_VERSION is 1, so no older schema exists yet; raising the version would reach this method,
     * which leaves the tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // BI events

    public void addBiBean(EventTag tag, String fpid, String biJson) {
        ContentValues values = new ContentValues();
        values.put("tag", tag.name());
        values.put("fpid", fpid);
        values.put("bi_json", biJson);
        // ts is wall-clock milliseconds, the same clock removeTimeOutBeans compares against.
        values.put("ts", System.currentTimeMillis());
        getWritableDatabase().insert("bi_event", null, values);
    }

    /**
     * Deletes the events of the tag kept longer than maxAgeMs; true when any was deleted.
     */
    public boolean removeTimeOutBeans(long maxAgeMs, EventTag tag) {
        // Rows stamped before now minus maxAgeMs are expired. For example, with now at 1,000,000
        // and maxAgeMs at 600,000 the cutoff is 400,000, so a row stamped 399,999 is deleted and
        // one at 400,000 stays.
        long oldest = System.currentTimeMillis() - maxAgeMs;
        int deleted = getWritableDatabase().delete("bi_event", "tag = ? AND ts < ?",
                new String[]{tag.name(), String.valueOf(oldest)});
        return deleted > 0;
    }

    public List<BiBean> getAllBiBeansByTag(EventTag tag) {
        List<BiBean> beans = new ArrayList<>();
        // Ordering by the autoincrement id returns events in insert order; a tag with no rows
        // yields an empty list.
        try (Cursor cursor = getReadableDatabase().query("bi_event", null, "tag = ?",
                new String[]{tag.name()}, null, null, "id")) {
            while (cursor.moveToNext()) {
                beans.add(new BiBean(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("fpid")),
                        cursor.getString(cursor.getColumnIndexOrThrow("bi_json"))));
            }
        }
        return beans;
    }

    public void deleteBiBeanByAllObject(List<BiBean> beans) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the whole list: if a delete throws, endTransaction runs without
        // setTransactionSuccessful and every delete in the batch rolls back.
        db.beginTransaction();
        try {
            for (BiBean bean : beans) {
                db.delete("bi_event", "id = ?", new String[]{String.valueOf(bean.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // social friends

    public SocialUserBean getSocialUserBySid(String currentFpid, String sid, String socialType) {
        // The table has no unique constraint, so when several rows match all three keys, the first
        // row the query returns is used; the three key fields are copied from the arguments, which
        // the where clause makes equal to the row's.
        try (Cursor cursor = getReadableDatabase().query("social_user", null,
                "current_fpid = ? AND sid = ? AND social_type = ?",
                new String[]{currentFpid, sid, socialType}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SocialUserBean bean = new SocialUserBean();
            bean.setCurrentFpid(currentFpid);
            bean.setSid(sid);
            bean.setSocialType(socialType);
            bean.setFpid(cursor.getString(cursor.getColumnIndexOrThrow("fpid")));
            bean.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
            bean.setPicUrl(cursor.getString(cursor.getColumnIndexOrThrow("pic_url")));
            return bean;
        }
    }

    /**
     * Removes all cached friends of one player and social type; addSocialUsers only appends, so
     * this is what clears an older list.
     */
    public void deleteSocialUser(String currentFpid, String socialType) {
        getWritableDatabase().delete("social_user", "current_fpid = ? AND social_type = ?",
                new String[]{currentFpid, socialType});
    }

    public void addSocialUsers(List<SocialUserBean> users) {
        SQLiteDatabase db = getWritableDatabase();
        // The inserts share one transaction, so the rows appear together. insert reports errors by
        // returning -1 rather than throwing, so a refused row, such as one with a null sid in a
        // NOT NULL column, is skipped while the rest still commit.
        db.beginTransaction();
        try {
            for (SocialUserBean user : users) {
                ContentValues values = new ContentValues();
                values.put("current_fpid", user.getCurrentFpid());
                values.put("sid", user.getSid());
                values.put("social_type", user.getSocialType());
                values.put("fpid", user.getFpid());
                values.put("user_name", user.getUserName());
                values.put("pic_url", user.getPicUrl());
                db.insert("social_user", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // purchase cargo

    private List<PayThroughCargo> queryThroughCargo(String selection, String arg) {
        List<PayThroughCargo> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("pay_through_cargo", null, selection,
                new String[]{arg}, null, null, "id")) {
            while (cursor.moveToNext()) {
                PayThroughCargo cargo = new PayThroughCargo();
                cargo.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                cargo.setSku_id(cursor.getString(cursor.getColumnIndexOrThrow("sku_id")));
                cargo.setPurchase_token(cursor.getString(cursor.getColumnIndexOrThrow("purchase_token")));
                cargo.setThrough_cargo(cursor.getString(cursor.getColumnIndexOrThrow("through_cargo")));
                cargo.setServer_id(cursor.getString(cursor.getColumnIndexOrThrow("server_id")));
                list.add(cargo);
            }
        }
        return list;
    }

    public List<PayThroughCargo> getThroughCargoBySKU(String sku) {
        return queryThroughCargo("sku_id = ?", sku);
    }

    public List<PayThroughCargo> getThroughCargoByPurchaseToken(String purchaseToken) {
        return queryThroughCargo("purchase_token = ?", purchaseToken);
    }

    /**
     * Updates the row of a cargo read from the table, and inserts a new cargo. A missing purchase
     * token is stored as "".
     */
    public void addPayThroughCargo(PayThroughCargo cargo) {
        ContentValues values = new ContentValues();
        values.put("sku_id", cargo.getSku_id());
        values.put("purchase_token", cargo.getPurchase_token() == null ? "" : cargo.getPurchase_token());
        values.put("through_cargo", cargo.getThrough_cargo());
        values.put("server_id", cargo.getServer_id());
        SQLiteDatabase db = getWritableDatabase();
        // A cargo built in memory keeps its default id of -1 and is inserted, after which it
        // carries the new row id, so a second call updates that row instead of inserting again. A
        // failed insert returns -1, so that cargo is inserted again on the next call.
        if (cargo.getId() >= 0) {
            db.update("pay_through_cargo", values, "id = ?", new String[]{String.valueOf(cargo.getId())});
        } else {
            cargo.setId(db.insert("pay_through_cargo", null, values));
        }
    }

    /**
     * Removes every row holding this token, so several cargos saved for the same purchase go
     * together.
     */
    public void deletePayThroughCargoByToken(String purchaseToken) {
        getWritableDatabase().delete("pay_through_cargo", "purchase_token = ?", new String[]{purchaseToken});
    }

    /**
     * Matches on the row id, so a cargo that was never stored (id -1) deletes nothing.
     */
    public void deletePayThroughCargoByObject(PayThroughCargo cargo) {
        getWritableDatabase().delete("pay_through_cargo", "id = ?", new String[]{String.valueOf(cargo.getId())});
    }
}
