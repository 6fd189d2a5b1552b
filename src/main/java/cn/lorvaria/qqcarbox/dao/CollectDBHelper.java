/*
 * Provides one process-wide SQLiteOpenHelper for a database holding the adverdata and collect
 * tables, and tracks database use through two methods. getDataBase marks a write by setting a
 * flag, or marks a read by raising a counter after waiting until the write flag clears.
 * closeDataBase undoes the matching mark without closing the database. Acquire and release are
 * guarded by different lock objects, so a release is never blocked by a reader that is waiting
 * inside getDataBase.
 */
package cn.lorvaria.qqcarbox.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CollectDBHelper extends SQLiteOpenHelper {

    private static final String DBNAME = "rhythmmasterassist.db";
    private static final int VERSION = 1;
    /**
     * Set by init; getInstance returns null until init has been called.
     */
    private static CollectDBHelper helper;


    /**
     * Volatile because a waiting reader polls it while closeDataBase clears it under a different
     * lock.
     */
    private volatile boolean isLockByExec = false;
    /**
     * Raised on each read acquire and lowered on each read release; write acquisition does not
     * look at it.
     */
    private int isLockByQuery = 0;
    /**
     * Zero-length arrays used purely as monitor objects for synchronized blocks.
     */
    public byte[] getConnKey = new byte[0];
    public byte[] closeConnKey = new byte[0];
    public final static int WritDB = 2;
    /**
     * getDataBase matches no case for any other dbType and returns null.
     */
    public final static int ReadDB = 1;

    private CollectDBHelper(Context context) {

        super(context, DBNAME, null, VERSION);
    }

    /**
     * Only the first context is used; later calls keep the existing helper.
     */
    public static void init(Context ctx) {
        if (helper == null) {
            helper = new CollectDBHelper(ctx);
        }
    }

    public static CollectDBHelper getInstance() {
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper runs onCreate only when the database file is first created; IF NOT
        // EXISTS keeps a repeated run harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS adverdata (aid integer primary key , url varchar(200), litpic varchar(200), name varchar(100), token varchar(100),status integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS collect (aid integer primary key , title varchar(100), shorttitle varchar(100), desc varchar(100), pubdate varchar(100), litpic varchar(100), arcurl varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

	/* Database open(Write|Read), close(Write|Read) method */

    /**
     * @param dbType
     * @return SQLiteDatabase
     * @Description:open SQLiteDatabase operation
     */
    public SQLiteDatabase getDataBase(int dbType) {
        SQLiteDatabase db = null;
        synchronized (getConnKey) {
            switch (dbType) {
                case ReadDB:
                    /*
                     * make sure no operation of "writable" database open,
					 * otherwise wait
					 */
                    while (isLockByExec) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {

                        }
                    }
                    isLockByQuery++;
                    db = super.getReadableDatabase();
                    break;
                case WritDB:
					/* make sure only one at the very moment */
                    isLockByExec = true;
                    db = super.getWritableDatabase();
                    break;
            }
            getConnKey.notifyAll();
        }
        return db;
    }

    /**
     * @param dbType
     * @param db
     * @Description:close SQLiteDatabase operation
     */
    public void closeDataBase(int dbType, SQLiteDatabase db) {
        synchronized (closeConnKey) {
            switch (dbType) {
                case ReadDB:// for read
                    // Only the counter or flag changes here; the db argument is not used or
                    // closed.
                    isLockByQuery--;
                    break;
                case WritDB:// for write
                    isLockByExec = false;
                    break;
            }
            closeConnKey.notifyAll();
        }
        // the database itself stays open; only the lock state is released
    }

    public synchronized void close() {
        super.close();
    }

    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
