/*
 * Keeps the app's local SQLite data behind one shared helper. Callers get it through getInstance
 * and then call the save, find, query and delete methods for each table, and each of these fetches
 * the database itself. Every public method with its own body is synchronized on the helper, and
 * the alias methods only forward to them. Rows come back as new AccountRecord, UpdateRecord,
 * ImageItem or String values, read through the text and number cursor helpers.
 */
package com.melsadex.join.homed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melsadex.join.homed.photo.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: accounts that signed in here (table_account), update marks (table_update),
 * items the user has seen such as read news (table_data) and the pictures picked in the album
 * (table_image). All values go in as parameters.
 */
public class dbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "homed.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops every table
     * with all stored accounts, marks, seen items and images.
     */
    public static final int DB_VERSION = 1;
    /**
     * These names are spliced into SQL text in onCreate, onUpgrade and clearTable, so they must
     * stay valid SQL identifiers.
     */
    public static final String TABLE_ACCOUNT = "table_account";
    public static final String TABLE_UPDATE = "table_update";
    public static final String TABLE_DATA = "table_data";
    public static final String TABLE_IMAGE = "table_image";

    /** Kinds of update marks; each is kept per key (a user id, or "null" when not per user). */
    public enum UpdateType {
        /**
         * Stored by name(), so renaming a constant leaves its old rows unreachable, while
         * reordering the constants changes nothing stored.
         */
        UpdateVersion, UpdateFavorite, UpdateDownload
    }

    /** Kinds of seen items. */
    public enum DataType {
        /**
         * Also stored by name(), in table_data's type column.
         */
        DataNews
    }

    private static dbHelper instance;
    private final Context context;

    /** One helper per application context. */
    public static synchronized dbHelper getInstance(Context context) {
        // Comparing against the application context, not the caller's own, lets every activity of
        // the app share one helper, and the helper never holds an activity.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new dbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private dbHelper(Context context) {
        // No cursor factory is given; DB_VERSION decides whether onCreate or onUpgrade runs when
        // the database is first opened.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // userid is UNIQUE, so there is one row per user, which saveAccount relies on when it
        // updates by userid. The AUTOINCREMENT _id gives the listing order.
        db.execSQL("CREATE TABLE " + TABLE_ACCOUNT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, "
                + "userid TEXT UNIQUE, password TEXT, date TEXT, homeid TEXT, iconurl TEXT, logintype INTEGER, "
                + "loginstatus INTEGER, pwdlength INTEGER, autologin INTEGER, token TEXT)");
        // One row per (type, key), so a later saveRecord for the same pair replaces it.
        db.execSQL("CREATE TABLE " + TABLE_UPDATE + " (type TEXT, key TEXT, id TEXT, time TEXT, state INTEGER, "
                + "PRIMARY KEY (type, key))");
        // One row per type, user and item, so seeing an item again only changes its time.
        db.execSQL("CREATE TABLE " + TABLE_DATA + " (type TEXT, userid TEXT, itemid TEXT, time TEXT, "
                + "PRIMARY KEY (type, userid, itemid))");
        // No unique column here: inserting the same picture twice stores two rows.
        db.execSQL("CREATE TABLE " + TABLE_IMAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, imageid TEXT, "
                + "path TEXT, thumbnail TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops instead of migrating, so any version change loses all local data; onCreate then
        // rebuilds the empty schema.
        for (String table : new String[]{TABLE_ACCOUNT, TABLE_UPDATE, TABLE_DATA, TABLE_IMAGE}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    // ---- accounts ----

    /** Adds the account, or updates the one with its user id (keeping its place in the list). */
    public synchronized void saveAccount(AccountRecord record) {
        ContentValues values = new ContentValues();
        values.put("account", record.getAccount());
        values.put("userid", record.getUserId());
        values.put("password", record.getPassword());
        values.put("date", record.getDate());
        values.put("homeid", record.getHomeId());
        values.put("iconurl", record.getIconUrl());
        values.put("logintype", record.getLoginType());
        values.put("loginstatus", record.getLoginStatus());
        values.put("pwdlength", record.getPasswordLength());
        values.put("autologin", record.getAutoLogin());
        values.put("token", record.getToken());
        SQLiteDatabase db = getWritableDatabase();
        // Updating first lets an existing user keep its _id and so its place in getAccounts. A new
        // row, placed at the end, is inserted only when no row matched.
        if (db.update(TABLE_ACCOUNT, values, "userid = ?", new String[]{record.getUserId()}) == 0) {
            db.insert(TABLE_ACCOUNT, null, values);
        }
    }

    public void updateAccount(AccountRecord record) {
        saveAccount(record);
    }

    /** userId: as a number or as text. */
    public synchronized void deleteAccount(Object userId) {
        // String.valueOf makes 42 and "42" match the same text column; a null id becomes the text
        // "null".
        getWritableDatabase().delete(TABLE_ACCOUNT, "userid = ?", new String[]{String.valueOf(userId)});
    }

    /** The account with this user id (a number or text), or null. */
    public synchronized AccountRecord findAccount(Object userId) {
        List<AccountRecord> list = queryAccounts("userid = ?", new String[]{String.valueOf(userId)});
        // userid is unique, so at most one row comes back.
        return list.isEmpty() ? null : list.get(0);
    }

    public AccountRecord getAccount(String userId) {
        return findAccount(userId);
    }

    public AccountRecord queryAccount(String userId) {
        return findAccount(userId);
    }

    /** All accounts, the one added last at the end. */
    public synchronized List<AccountRecord> getAccounts() {
        return queryAccounts(null, null);
    }

    private List<AccountRecord> queryAccounts(String selection, String[] args) {
        List<AccountRecord> list = new ArrayList<>();
        // Ordered by _id, which is insertion order, and saveAccount keeps that order on update.
        Cursor c = getReadableDatabase().query(TABLE_ACCOUNT, null, selection, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                // The stored text id is passed as is. autologin and token are set afterwards
                // because the constructor has no slot for them.
                AccountRecord record = new AccountRecord(text(c, "account"), text(c, "userid"), text(c, "password"),
                        text(c, "date"), text(c, "homeid"), text(c, "iconurl"), number(c, "logintype"),
                        number(c, "loginstatus"), number(c, "pwdlength"));
                record.setAutoLogin(number(c, "autologin"));
                record.setToken(text(c, "token"));
                list.add(record);
            }
        } finally {
            // Closed in finally so that a column-lookup exception does not leave the cursor open.
            c.close();
        }
        return list;
    }

    // ---- update marks ----

    public synchronized void saveRecord(UpdateType type, String key, String id, String time, int state) {
        ContentValues values = new ContentValues();
        values.put("type", type.name());
        values.put("key", key);
        values.put("id", id);
        values.put("time", time);
        values.put("state", state);
        // CONFLICT_REPLACE deletes any old (type, key) row and inserts this one, so the mark
        // always holds the latest call's values.
        getWritableDatabase().insertWithOnConflict(TABLE_UPDATE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The mark of this kind for this key, or null. */
    public synchronized UpdateRecord getRecord(UpdateType type, String key) {
        // type.name() must match what saveRecord wrote.
        Cursor c = getReadableDatabase().query(TABLE_UPDATE, null, "type = ? AND key = ?",
                new String[]{type.name(), key}, null, null, null);
        try {
            // Only the first row is read; the primary key allows at most one.
            return c.moveToFirst() ? new UpdateRecord(text(c, "id"), text(c, "time"), number(c, "state")) : null;
        } finally {
            c.close();
        }
    }

    public UpdateRecord getUpdateRecord(UpdateType type, String key) {
        return getRecord(type, key);
    }

    public UpdateRecord getUpdate(UpdateType type, String key) {
        return getRecord(type, key);
    }

    // ---- seen items ----

    public synchronized void saveRecord(DataType type, String userId, Object itemId, String time) {
        ContentValues values = new ContentValues();
        values.put("type", type.name());
        values.put("userid", userId);
        // The item id is stored as text, so a numeric and a text id match, as in queryRecord.
        values.put("itemid", String.valueOf(itemId));
        values.put("time", time);
        // A repeat save for the same item overwrites its time.
        getWritableDatabase().insertWithOnConflict(TABLE_DATA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** When the user saw the item (seconds, as text), or null if never. */
    public synchronized String queryRecord(DataType type, String userId, Object itemId) {
        Cursor c = getReadableDatabase().query(TABLE_DATA, new String[]{"time"}, "type = ? AND userid = ? AND itemid = ?",
                new String[]{type.name(), userId, String.valueOf(itemId)}, null, null, null);
        try {
            // Column 0 is time, the only column requested.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public String queryData(DataType type, String userId, Object itemId) {
        return queryRecord(type, userId, itemId);
    }

    public String query(DataType type, String userId, Object itemId) {
        return queryRecord(type, userId, itemId);
    }

    // ---- picked images ----

    public synchronized void insertImage(ImageItem item) {
        ContentValues values = new ContentValues();
        values.put("imageid", item.imageId);
        values.put("path", item.imagePath);
        values.put("thumbnail", item.thumbnailPath);
        getWritableDatabase().insert(TABLE_IMAGE, null, values);
    }

    /** Removes the picked image with this image id or this path. */
    public synchronized void deleteImage(String idOrPath) {
        // The one value is matched against both columns, so any row whose id or path equals it is
        // removed, duplicates included.
        getWritableDatabase().delete(TABLE_IMAGE, "imageid = ? OR path = ?", new String[]{idOrPath, idOrPath});
    }

    public synchronized ImageItem findImage(String imageId) {
        List<ImageItem> list = queryImages("imageid = ?", new String[]{imageId});
        // When duplicates exist this is the earliest-inserted match, since queryImages orders by
        // _id.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The picked images in the order they were picked. */
    public synchronized List<ImageItem> getImages() {
        return queryImages(null, null);
    }

    public List<ImageItem> getImageList() {
        return getImages();
    }

    public synchronized int getImageCount() {
        // Builds the full list just to count it, so the cost grows with the table.
        return getImages().size();
    }

    private List<ImageItem> queryImages(String selection, String[] args) {
        List<ImageItem> list = new ArrayList<>();
        // Ordering by _id gives pick order.
        Cursor c = getReadableDatabase().query(TABLE_IMAGE, null, selection, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                list.add(new ImageItem(text(c, "imageid"), text(c, "path"), text(c, "thumbnail")));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Empties one of the tables (the code passes "table_image"). */
    public synchronized void clearTable(String table) {
        // Table names cannot be bound as ? parameters, so only a name equal to one of the four
        // constants reaches delete; any other text, or null, changes nothing.
        for (String known : new String[]{TABLE_ACCOUNT, TABLE_UPDATE, TABLE_DATA, TABLE_IMAGE}) {
            if (known.equals(table)) getWritableDatabase().delete(known, null, null);
        }
    }

    private static String text(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent, so a
        // schema mismatch fails instead of reading the wrong column.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int number(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
