/*
 * Stand-in for KJFrame's KJDB, written for this project: the legacy object store over Android
 * SQLite that MainActivity.copyWordsBook reads and empties. Database "KJLibrary.db" in the
 * app's database folder; one table per class, named after the full class name with '.'
 * replaced by '_' (e.g. com_dranoro_rrdict_mode_WordNoteBean), one column per field of the
 * same name; the row key is the field "id" (or "_id").
 */
package org.kymjs.kjframe;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.kymjs.kjframe.ui.KJActivityStack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class KJDB {

    public static final String DB_NAME = "KJLibrary.db";

    private final SQLiteDatabase db;

    private KJDB(Context context) {
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    /** Opens the store with the context of the newest live KJActivity. */
    public static KJDB create() {
        Context context = KJActivityStack.create().topActivity();
        if (context == null) {
            throw new IllegalStateException("KJDB.create() needs a running KJActivity");
        }
        return new KJDB(context.getApplicationContext());
    }

    public static String tableName(Class<?> clazz) {
        return clazz.getName().replace('.', '_');
    }

    /** Every row of the class's table; empty when the table does not exist. */
    public <T> List<T> findAll(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        String table = tableName(clazz);
        if (!tableExists(table)) {
            return list;
        }
        try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\"", null)) {
            while (cursor.moveToNext()) {
                list.add(fromRow(clazz, cursor));
            }
        }
        return list;
    }

    /** Deletes the row whose key equals the object's id (or _id) field. */
    public void delete(Object entity) {
        Field idField = idField(entity.getClass());
        if (idField == null) {
            throw new IllegalArgumentException(entity.getClass().getName() + " has no id field");
        }
        try {
            Object id = idField.get(entity);
            db.delete("\"" + tableName(entity.getClass()) + "\"", idField.getName() + "=?",
                    new String[]{String.valueOf(id)});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean tableExists(String table) {
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table})) {
            return c.moveToFirst();
        }
    }

    private static Field idField(Class<?> clazz) {
        Field f = findField(clazz, "id");
        return f != null ? f : findField(clazz, "_id");
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getName().equals(name) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static <T> T fromRow(Class<T> clazz, Cursor cursor) {
        try {
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            T obj = ctor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field f = findField(clazz, cursor.getColumnName(i));
                if (f == null || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(obj, cursor.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(obj, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(obj, cursor.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(obj, cursor.getShort(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(obj, cursor.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(obj, cursor.getDouble(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    String v = cursor.getString(i);
                    f.set(obj, "true".equalsIgnoreCase(v) || (!"false".equalsIgnoreCase(v) && cursor.getInt(i) != 0));
                } else if (t == byte[].class) {
                    f.set(obj, cursor.getBlob(i));
                }
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("KJDB cannot build " + clazz.getName(), e);
        }
    }
}
