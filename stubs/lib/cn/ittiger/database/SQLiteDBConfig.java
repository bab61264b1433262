/*
 * Stand-in for the cn.ittiger.database SQLite ORM, written for this project from its callers:
 * where a database lives. The name defaults to "tiger.db" and the version to 1; without a
 * directory the file is the context's database path for the name, with one it is directory/name.
 */
package cn.ittiger.database;

import android.content.Context;

import java.io.File;

public final class SQLiteDBConfig {

    private final Context mContext;
    private String mDbName = "tiger.db";
    private int mVersion = 1;
    private String mDbDirectoryPath;

    public SQLiteDBConfig(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getDbName() {
        return mDbName;
    }

    public void setDbName(String dbName) {
        mDbName = dbName;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public String getDbDirectoryPath() {
        return mDbDirectoryPath;
    }

    public void setDbDirectoryPath(String dbDirectoryPath) {
        mDbDirectoryPath = dbDirectoryPath;
    }

    /** The database file this configuration names. */
    File getDbFile() {
        return mDbDirectoryPath == null ? mContext.getDatabasePath(mDbName) : new File(mDbDirectoryPath, mDbName);
    }
}
