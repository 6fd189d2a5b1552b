/*
 * Reads and writes the adverdata table and also reads single rows of the collect table, all
 * through the shared CollectDBHelper. Every method takes a database from getDataBase with ReadDB
 * or WritDB and hands it back with closeDataBase, which updates the helper's read count or write
 * flag. Exceptions are caught inside each method, so reads return whatever list was built and
 * writes simply do nothing on failure.
 */
package cn.lorvaria.qqcarbox.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.qqcarbox.data.CollectData;
import cn.lorvaria.qqcarbox.data.GGData;
import cn.lorvaria.qqcarbox.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDataDao {

    private final Context context;
    /**
     * Static, so every AddDataDao shares the helper; it is filled by the first constructor call.
     */
    private static CollectDBHelper openHelper;
    private static AddDataDao collectDao;

    @SuppressWarnings("static-access")
    public AddDataDao(Context context) {

        this.context = context;
        // init must come before getInstance; getInstance returns null until init has run. init
        // does nothing if another class already created the helper.
        if (this.openHelper == null) {
            openHelper.init(context);
            this.openHelper = openHelper.getInstance();
        }
    }

    /**
     * Lazy singleton without synchronization; only the context from the first call is kept.
     */
    public static AddDataDao getInstance(Context xContext) {
        if (collectDao == null)
            collectDao = new AddDataDao(xContext);
        return collectDao;
    }


    @SuppressLint("NewApi")
    public List<GGData> getCollectList(String url) {
        List<GGData> mList = new ArrayList<GGData>();
        try {
            // Acquiring with ReadDB raises the helper's read count. closeDataBase lowers it only
            // on the success path, so an exception before that call leaves the count raised.
            SQLiteDatabase db = openHelper.getDataBase(openHelper.ReadDB);
            db.beginTransaction();
            Cursor mCursor = db
                    .rawQuery(
                            "select aid, url, litpic, name, token,status from adverdata where litpic=?",
                            new String[]{url});
            while (mCursor.moveToNext()) {
                GGData collectData = new GGData();
                collectData.setAid(mCursor.getInt(mCursor.getColumnIndex("aid")));
                collectData.setUrl(mCursor.getString(mCursor.getColumnIndex("url")));
                collectData.setLitpic(mCursor.getString(mCursor.getColumnIndex("litpic")));
                collectData.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                collectData.setToken(mCursor.getString(mCursor.getColumnIndex("token")));
                collectData.setStatus(mCursor.getInt(mCursor.getColumnIndex("status")));
                mList.add(collectData);
            }

            mCursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            openHelper.closeDataBase(openHelper.ReadDB, db);
        } catch (Exception e) {
            // The exception is discarded, and the caller receives the rows collected before the
            // failure, possibly none.
            e.toString();
        }

        return mList;
    }

    @SuppressLint("NewApi")
    public synchronized void saveAdverData(GGData gg, int status) {
        try {
            SQLiteDatabase db = openHelper.getDataBase(openHelper.WritDB);
            db.beginTransaction();
            db.execSQL(
                    "replace into adverdata(aid, url, litpic, name, token,status) values(?,?,?,?,?,?) ",
                    new Object[]{gg.getAid(), gg.getUrl(), gg.getLitpic(),
                            gg.getName(), gg.getToken(), status});
            db.setTransactionSuccessful();
            db.endTransaction();
            openHelper.closeDataBase(openHelper.WritDB, db);
        } catch (SQLException e) {
            // Only SQLException is caught; if it is thrown, endTransaction and closeDataBase are
            // skipped and the write flag stays set.
            e.toString();
        }
    }

    public void delete(int id) {

        try {
            SQLiteDatabase db = openHelper.getDataBase(openHelper.WritDB);
            db.beginTransaction();
            try {
                // The int id is concatenated into the SQL; deleting an aid that has no row changes
                // nothing and does not throw.
                db.execSQL("delete from adverdata where aid = " + id);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // This runs only if the try and finally above complete without an exception.
            openHelper.closeDataBase(openHelper.WritDB, db);
        } catch (SQLException e) {
            LogUtil.error(e);
        }

    }

    /**
     * Reads the collect table, not adverdata. Because aid is its primary key, the list holds zero
     * or one item.
     */
    public List<CollectData> queryCollectData(int id) {
        List<CollectData> mList = new ArrayList<CollectData>();
        try {
            SQLiteDatabase db = openHelper.getDataBase(openHelper.ReadDB);
            db.beginTransaction();
            Cursor mCursor = db
                    .rawQuery(
                            "select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect where aid="
                                    + id, new String[]{});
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
