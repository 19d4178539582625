/*
 * Eager singleton that, on class initialization, builds one LLSQLiteOpenHelper from
 * LangLandApp.instance and opens its writable database, so any needed onCreate runs then and every
 * caller shares that handle.
 */
package cc.obnovo.database;

import android.database.sqlite.SQLiteDatabase;

import cc.obnovo.app.LangLandApp;

public class DatabaseManager {
    private static DatabaseManager instance = new DatabaseManager();

    private DatabaseManager() {
    }
    
    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * 单例持有唯一的helper及其可写数据库
     */
    private LLSQLiteOpenHelper helper = new LLSQLiteOpenHelper(LangLandApp.instance);
    private SQLiteDatabase db = helper.getWritableDatabase();

    public SQLiteDatabase getDatabase() {
        return db;
    }
}
