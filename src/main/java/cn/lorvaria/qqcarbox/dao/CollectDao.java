/*
 * Stores, lists, looks up and deletes saved entries in the collect table, using the same
 * CollectDBHelper singleton as AddDataDao. Each operation takes a database from getDataBase and
 * releases it with closeDataBase, so read and write marks stay paired when the operation succeeds.
 * Failures are caught inside each method: reads then return the rows gathered so far, and writes
 * leave the table unchanged.
 */
package cn.lorvaria.qqcarbox.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.qqcarbox.data.CollectData;
import cn.lorvaria.qqcarbox.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectDao {

    private final Context context;
    /**
     * Shared by all instances; once CollectDBHelper is initialised by either DAO, both use the
     * same helper.
     */
    private static CollectDBHelper openHelper;
    private static CollectDao collectDao;

    @SuppressWarnings("static-access")
    public CollectDao(Context context) {

        this.context = context;
        // init must run before getInstance, which returns null until init has created the helper.
        if (this.openHelper == null) {
            openHelper.init(context);
            this.openHelper = openHelper.getInstance();
        }
    }

    /**
     * Unsynchronized lazy singleton that keeps the context from the first call.
     */
    public static CollectDao getInstance(Context xContext) {
        if (collectDao == null)
            collectDao = new CollectDao(xContext);
        return collectDao;
    }


    @SuppressLint("NewApi")
    public List<CollectData> getCollectList() {
        List<CollectData> mList = new ArrayList<CollectData>();
        try {
            // Reads every row of collect; without an ORDER BY the row order is whatever SQLite
            // returns.
            SQLiteDatabase db = openHelper.getDataBase(openHelper.ReadDB);
            db.beginTransaction();
            Cursor mCursor = db
                    .rawQuery(
                            "select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect ",
                            new String[]{});
            while (mCursor.moveToNext()) {
                CollectData collectData = new CollectData();
                collectData.setAid(mCursor.getInt(mCursor.getColumnIndex("aid")));
                collectData.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
                collectData.setShortTitle(mCursor.getString(mCursor.getColumnIndex("shorttitle")));
                collectData.setDesc(mCursor.getString(mCursor.getColumnIndex("desc")));
                collectData.setPubdate(mCursor.getString(mCursor.getColumnIndex("pubdate")));
                collectData.setLitpic(mCursor.getString(mCursor.getColumnIndex("litpic")));
                collectData.setArcurl(mCursor.getString(mCursor.getColumnIndex("arcurl")));
                mList.add(collectData);
            }

            mCursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            openHelper.closeDataBase(openHelper.ReadDB, db);
        } catch (Exception e) {
            // Swallowed, so a failure returns a partial or empty list. On this path closeDataBase
            // is skipped and the read count stays raised.
            e.toString();
        }

        return mList;
    }

    @SuppressLint("NewApi")
    public synchronized void saveCollectData(CollectData collectData) {
        try {
            SQLiteDatabase db = openHelper.getDataBase(openHelper.WritDB);
            db.beginTransaction();
            try {
                // Plain insert: saving an aid already present breaks the primary key, and the
                // SQLException is swallowed, so that duplicate save does nothing.
                db.execSQL(
                        "insert into collect(aid, title, shorttitle, desc, pubdate, litpic, arcurl) values(?,?,?,?,?,?,?) ",
                        new Object[]{collectData.getAid(), collectData.getTitle(), collectData.getShortTitle(),
                                collectData.getDesc(),  collectData.getPubdate(),  collectData.getLitpic(),
                                collectData.getArcurl()});
                db.setTransactionSuccessful();
            } finally {
                // Both steps sit in finally, so the write flag is cleared even when the insert
                // throws.
                db.endTransaction();
                openHelper.closeDataBase(openHelper.WritDB, db);
            }
        } catch (SQLException e) {
            e.toString();
        }
    }



    public void delete(int id) {

        try {
            SQLiteDatabase db = openHelper.getDataBase(openHelper.WritDB);
            db.beginTransaction();
            try {
                // The id is appended as an int; an aid with no row deletes nothing. The write flag
                // is cleared only when no exception escapes.
                db.execSQL("delete from collect where aid = "+id);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            openHelper.closeDataBase(openHelper.WritDB, db);
        } catch (SQLException e) {
            LogUtil.error(e);
        }

    }

    /**
     * aid is the primary key, so the result holds at most one entry. An empty list means either no
     * such row or a caught failure.
     */
    public List<CollectData> queryCollectData(int id) {
        List<CollectData> mList = new ArrayList<CollectData>();
        try {
            SQLiteDatabase db = openHelper.getDataBase(openHelper.ReadDB);
            db.beginTransaction();
            Cursor mCursor = db
                    .rawQuery(
                            "select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect where aid="+id,
                            new String[]{});
            while (mCursor.moveToNext()) {
                CollectData collectData = new CollectData();
                collectData.setAid(mCursor.getInt(mCursor.getColumnIndex("aid")));
                collectData.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
                collectData.setShortTitle(mCursor.getString(mCursor.getColumnIndex("shorttitle")));
                collectData.setDesc(mCursor.getString(mCursor.getColumnIndex("desc")));
                collectData.setPubdate(mCursor.getString(mCursor.getColumnIndex("pubdate")));
                collectData.setLitpic(mCursor.getString(mCursor.getColumnIndex("litpic")));
                collectData.setArcurl(mCursor.getString(mCursor.getColumnIndex("arcurl")));
                mList.add(collectData);
            }

            mCursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            openHelper.closeDataBase(openHelper.ReadDB, db);
        } catch (Exception e) {
            e.toString();
        }

        return mList;
    }

}
