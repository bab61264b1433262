/*
 * Stand-in for the cn.ittiger.database SQLite ORM, written for this project from its callers:
 * hands out one SQLiteDB per database file (every screen asks for it in its init), opening the
 * file again only when its connection was closed.
 */
package cn.ittiger.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SQLiteDBFactory {

    private static final Map<String, SQLiteDB> sDbs = new HashMap<>();

    public static synchronized SQLiteDB createSQLiteDB(SQLiteDBConfig config) {
        File file = config.getDbFile();
        String key = file.getAbsolutePath();
        SQLiteDB db = sDbs.get(key);
        if (db == null || !db.getDatabase().isOpen()) {
            file.getParentFile().mkdirs();
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
            if (database.getVersion() < config.getVersion()) {
                database.setVersion(config.getVersion());
            }
            db = new SQLiteDB(database);
            sDbs.put(key, db);
        }
        return db;
    }
}
