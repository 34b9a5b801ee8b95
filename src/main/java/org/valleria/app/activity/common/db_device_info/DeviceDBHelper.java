/*
 * Stores one row of device settings per address in a local SQLite table and turns rows back into
 * Device objects. Callers must call open() first to set the shared writable handle that insert,
 * query and del all use, and close() releases it. Because address is the primary key and insert
 * uses replace, the same call both adds and updates a device. query never returns null: it falls
 * back to a default Device when there is no match or the read throws.
 */
package org.valleria.app.activity.common.db_device_info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.valleria.util.L;

/**
 * 设备信息数据库操作，支持 add、delete、query
 */
public class DeviceDBHelper extends SQLiteOpenHelper {

    /************************************** 常量变量 ********************************************/
    private static final int DATABASE_VERSION = 1000;
    private static final String DB_NAME = "devices.db";
    private static final String TBL_NAME = "devices_info";
    /**
     * Every column is declared text, including the numeric fields, and address as primary key
     * allows at most one row per device.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TBL_NAME + " (address text primary key, name text,speedInfo text,sensitiveInfo text,id text,deviceId text,longTimeShow text)  ";

    /************************************** 私有变量 ********************************************/
    private SQLiteDatabase db;

    /**
     * 构造函数
     *
     * @param ctx
     */
    public DeviceDBHelper(Context ctx) {
        super(ctx, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * 打开SQLite数据库
     */
    public void open() {
        // Sets the db field that insert, query and del rely on, so it has to run before any of
        // them.
        db = this.getWritableDatabase();
    }

    /**
     * 添加记录
     * @param values
     */
    public void insert(ContentValues values) {
        // replace deletes any row with the same address before inserting, so saving a device twice
        // leaves one up-to-date row.
        db.replace(TBL_NAME, null, values);
    }

    /**
     * 查询记录
     * @param address
     * @return
     */
    public Device query(String address) {
        Device deviceInfo = new Device();
        try {
            Cursor c = db.query(TBL_NAME, null, "address=?", new String[]{address}, null, null, null);
            // At most one row can match a primary-key address, so reading only the first row loses
            // nothing.
            if (c.moveToNext()) {
                deviceInfo.address = (c.getString(c.getColumnIndex("address")) != null) ? c.getString(c.getColumnIndex("address")) : "";
                deviceInfo.name = (c.getString(c.getColumnIndex("name")) != null) ? c.getString(c.getColumnIndex("name")) : "";
                deviceInfo.id = c.getInt(c.getColumnIndex("id"));
                deviceInfo.deviceId = c.getInt(c.getColumnIndex("deviceId"));
                // Null columns fall back to the same defaults Device uses ("50" and "5"), so a
                // partly filled row still reads like a new device.
                deviceInfo.sensitiveInfo = (c.getString(c.getColumnIndex("sensitiveInfo")) != null) ? c.getString(c.getColumnIndex("sensitiveInfo")) : "50";
                deviceInfo.speedInfo = (c.getString(c.getColumnIndex("speedInfo")) != null) ? c.getString(c.getColumnIndex("speedInfo")) : "5";
                deviceInfo.longTimeShow = c.getInt(c.getColumnIndex("longTimeShow"));
            }
            c.close();
        } catch (Exception e) {
            L.e("DeviceDBHelper Error:" + e.getMessage());
        }
        // On no match or an exception, this is a fresh Device with all default values, so callers
        // cannot tell a missing row from a failed query.
        return deviceInfo;
    }

    /**
     * 删除记录
     */
    public void del(String address) {
        db.delete(TBL_NAME, "address=?", new String[]{address});
    }

    /**
     * 数据库关闭
     */
    @Override
    public void close() {
        if (db != null) {
            db.close();
        }
    }


    /************************************** 重载函数 ********************************************/
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. onUpgrade is empty, so raising
        // DATABASE_VERSION does not change the table.
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
