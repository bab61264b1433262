/*
 * Stand-in for the cn.ittiger.database SQLite ORM, written for this project from its callers:
 * stores plain bean classes in one android.database.sqlite.SQLiteDatabase.
 *
 * A class's table is named after its simple name (the app's own SQL writes "WordBookBean",
 * "SyncTime", "words" ...) and is created on first use. Its columns are the fields of the class and
 * its superclasses whose type is a primitive, a boxed primitive, String or byte[]; static,
 * transient and @NotDBColumn fields are left out. @PrimaryKey marks the key; a class without one
 * uses its integer "id" field as an auto-generated key. An auto-generated key is
 * INTEGER PRIMARY KEY AUTOINCREMENT: it is never written on insert, SQLite assigns it and save puts
 * it back into the bean. Where clauses, order tails and raw SQL from callers pass through as
 * written; values go in as parameters.
 */
package cn.ittiger.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ittiger.database.annotation.NotDBColumn;
import cn.ittiger.database.annotation.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLiteDB {

    private static final Map<Class<?>, Table> sTables = new HashMap<>();

    private final SQLiteDatabase mDb;
    private final Set<String> mCreated = new HashSet<>();

    SQLiteDB(SQLiteDatabase db) {
        mDb = db;
    }

    SQLiteDatabase getDatabase() {
        return mDb;
    }

    /* ---------------- insert ---------------- */

    public <T> void save(T entity) {
        Table t = table(entity.getClass());
        long rowId = mDb.insert(t.quoted, null, values(t, entity, !t.auto));
        if (t.auto && rowId != -1) {
            setKey(t, entity, rowId);
        }
    }

    public <T> void save(Collection<T> entities) {
        mDb.beginTransaction();
        try {
            for (T e : entities) {
                save(e);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    /* ---------------- update ---------------- */

    /** Writes every column of the row whose key equals the bean's key. */
    public <T> void update(T entity) {
        Table t = table(entity.getClass());
        mDb.update(t.quoted, values(t, entity, false), t.keyWhere(), new String[]{keyOf(t, entity)});
    }

    public <T> void update(Collection<T> entities) {
        mDb.beginTransaction();
        try {
            for (T e : entities) {
                update(e);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    /* ---------------- delete ---------------- */

    /** Deletes the row whose key equals the bean's key. */
    public <T> void delete(T entity) {
        Table t = table(entity.getClass());
        mDb.delete(t.quoted, t.keyWhere(), new String[]{keyOf(t, entity)});
    }

    public <T> void delete(Collection<T> entities) {
        mDb.beginTransaction();
        try {
            for (T e : entities) {
                delete(e);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    public void delete(Class<?> cls, String where, String[] args) {
        mDb.delete(table(cls).quoted, where, args);
    }

    /** Empties the table; its AUTOINCREMENT counter in sqlite_sequence stays as it was. */
    public void deleteAll(Class<?> cls) {
        mDb.delete(table(cls).quoted, null, null);
    }

    /* ---------------- query ---------------- */

    public <T> List<T> query(Class<T> cls, String where, String[] args) {
        return read(cls, select(cls, "*", where, null), args);
    }

    /** orderBy is the text after ORDER BY, limit included, e.g. "name limit 10". */
    public <T> List<T> query(Class<T> cls, String where, String[] args, String orderBy) {
        return read(cls, select(cls, "*", where, orderBy), args);
    }

    /** The row whose key equals id, or null. */
    public <T> T query(Class<T> cls, String id) {
        Table t = table(cls);
        return first(read(cls, select(cls, "*", t.keyWhere(), null), new String[]{id}));
    }

    /** The first row matching where, or null. */
    public <T> T queryOne(Class<T> cls, String where, String[] args) {
        return first(read(cls, select(cls, "*", where, null) + " LIMIT 1", args));
    }

    public <T> List<T> queryAll(Class<T> cls) {
        return read(cls, select(cls, "*", null, null), null);
    }

    /** orderBy is the text after ORDER BY, limit included, e.g. "id desc limit 10". */
    public <T> List<T> queryAll(Class<T> cls, String orderBy) {
        return read(cls, select(cls, "*", null, orderBy), null);
    }

    public long queryTotal(Class<?> cls) {
        return queryTotal(select(cls, "COUNT(*)", null, null), null);
    }

    public long queryTotal(Class<?> cls, String where, String[] args) {
        return queryTotal(select(cls, "COUNT(*)", where, null), args);
    }

    /**
     * The first column of the first row of the given SQL as a number; 0 when there is no row, or
     * when the table it counts has not been made yet (tables are made on a class's first use).
     */
    public long queryTotal(String sql, String[] args) {
        Cursor c;
        try {
            c = mDb.rawQuery(sql, args);
        } catch (android.database.sqlite.SQLiteException e) {
            if (String.valueOf(e.getMessage()).contains("no such table")) {
                return 0;
            }
            throw e;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    public boolean queryIfExist(Class<?> cls, String where, String[] args) {
        return queryTotal(cls, where, args) > 0;
    }

    /** True when a row whose name column equals tagName exists. */
    public boolean queryIfTagExist(Class<?> cls, String tagName) {
        return queryIfExist(cls, "name=?", new String[]{tagName});
    }

    /* ---------------- raw SQL ---------------- */

    /** Runs the SQL as written; any error is ignored. */
    public void executeBySqlNoError(String sql) {
        try {
            mDb.execSQL(sql);
        } catch (Exception ignored) {
        }
    }

    /* ---------------- internals ---------------- */

    private String select(Class<?> cls, String what, String where, String orderBy) {
        StringBuilder sql = new StringBuilder("SELECT ").append(what).append(" FROM ").append(table(cls).quoted);
        if (where != null && where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return sql.toString();
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> read(Class<T> cls, String sql, String[] args) {
        Table t = table(cls);
        List<T> list = new ArrayList<>();
        Cursor c = mDb.rawQuery(sql, args);
        try {
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            int[] index = new int[t.columns.size()];
            for (int k = 0; k < index.length; k++) {
                index[k] = c.getColumnIndex(t.columns.get(k).getName());
            }
            while (c.moveToNext()) {
                T entity = ctor.newInstance();
                for (int k = 0; k < index.length; k++) {
                    if (index[k] >= 0) {
                        setField(t.columns.get(k), entity, c, index[k]);
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    /** The class's table, created in this database the first time it is used here. */
    private synchronized Table table(Class<?> cls) {
        Table t;
        synchronized (sTables) {
            t = sTables.get(cls);
            if (t == null) {
                t = new Table(cls);
                sTables.put(cls, t);
            }
        }
        if (mCreated.add(t.name)) {
            mDb.execSQL(t.createSql());
        }
        return t;
    }

    private static ContentValues values(Table t, Object entity, boolean withKey) {
        ContentValues v = new ContentValues();
        try {
            for (Field f : t.columns) {
                if (f == t.key && !withKey) {
                    continue;
                }
                Object o = f.get(entity);
                String col = f.getName();
                if (o == null) {
                    v.putNull(col);
                } else if (o instanceof Boolean) {
                    v.put(col, (Boolean) o ? 1 : 0);
                } else if (o instanceof Character) {
                    v.put(col, o.toString());
                } else if (o instanceof byte[]) {
                    v.put(col, (byte[]) o);
                } else if (o instanceof String) {
                    v.put(col, (String) o);
                } else if (o instanceof Double || o instanceof Float) {
                    v.put(col, ((Number) o).doubleValue());
                } else {
                    v.put(col, ((Number) o).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return v;
    }

    private static void setField(Field f, Object entity, Cursor c, int i) throws IllegalAccessException {
        Class<?> type = f.getType();
        if (c.isNull(i)) {
            if (!type.isPrimitive()) {
                f.set(entity, null);
            }
        } else if (type == String.class) {
            f.set(entity, c.getString(i));
        } else if (type == long.class || type == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (type == int.class || type == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (type == short.class || type == Short.class) {
            f.set(entity, c.getShort(i));
        } else if (type == byte.class || type == Byte.class) {
            f.set(entity, (byte) c.getInt(i));
        } else if (type == boolean.class || type == Boolean.class) {
            f.set(entity, c.getInt(i) != 0);
        } else if (type == double.class || type == Double.class) {
            f.set(entity, c.getDouble(i));
        } else if (type == float.class || type == Float.class) {
            f.set(entity, c.getFloat(i));
        } else if (type == char.class || type == Character.class) {
            String s = c.getString(i);
            if (s.length() > 0) {
                f.set(entity, s.charAt(0));
            }
        } else if (type == byte[].class) {
            f.set(entity, c.getBlob(i));
        }
    }

    private static String keyOf(Table t, Object entity) {
        try {
            return String.valueOf(t.key.get(entity));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setKey(Table t, Object entity, long rowId) {
        try {
            Class<?> type = t.key.getType();
            if (type == int.class || type == Integer.class) {
                t.key.set(entity, (int) rowId);
            } else {
                t.key.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type.isPrimitive() || type == Long.class || type == Integer.class || type == Short.class
                || type == Byte.class || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    private static boolean isInteger(Class<?> type) {
        return type == long.class || type == Long.class || type == int.class || type == Integer.class;
    }

    /** What a bean class maps to: table name, columns and key. */
    private static final class Table {
        final String name;
        final String quoted;
        final List<Field> columns = new ArrayList<>();
        Field key;
        boolean auto;

        Table(Class<?> cls) {
            name = cls.getSimpleName();
            quoted = '"' + name + '"';
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            Map<String, Field> byName = new HashMap<>();
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || f.isAnnotationPresent(NotDBColumn.class) || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    Field hidden = byName.put(f.getName(), f);
                    if (hidden != null) {
                        columns.remove(hidden);
                    }
                    columns.add(f);
                    PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                    if (pk != null) {
                        key = f;
                        auto = pk.isAutoGenerate();
                    }
                }
            }
            if (key == null) {
                Field id = byName.get("id");
                if (id != null && isInteger(id.getType())) {
                    key = id;
                    auto = true;
                }
            }
        }

        String keyWhere() {
            if (key == null) {
                throw new IllegalStateException(name + " has no primary key");
            }
            return '"' + key.getName() + "\"=?";
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quoted).append(" (");
            for (int i = 0; i < columns.size(); i++) {
                Field f = columns.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append('"').append(f.getName()).append("\" ");
                if (f == key && auto) {
                    sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    sql.append(sqlType(f.getType()));
                    if (f == key) {
                        sql.append(" PRIMARY KEY");
                    }
                }
            }
            return sql.append(')').toString();
        }
    }
}
