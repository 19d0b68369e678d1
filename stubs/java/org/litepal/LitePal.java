// Stand-in for the ORM library LitePal 3.x (org.litepal.LitePal) on the app's SQLite: assets/litepal.xml names the
// database and the model classes; each model is a table of the same name whose columns are the model's fields of
// simple types (numbers, boolean, char, String, Date) and whose key is the field "id". Queries take the where-clause
// and its ? values, an order and a limit.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LitePal {
    private static Context context;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        synchronized (LitePal.class) {
            if (helper != null) {
                helper.close();
            }
            helper = null;
        }
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    /** Opens the database of assets/litepal.xml, creating the tables of its models that are missing. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        if (helper == null) {
            String name = "litepal";
            int version = 1;
            final List<String> models = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // Only dbname, version and mapping are read; LitePal's cases and storage settings
                // are ignored, so table and column names are always lower case and the file sits
                // in the app's default database folder.
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("dbname".equals(parser.getName())) {
                        name = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                    } else if ("mapping".equals(parser.getName())) {
                        models.add(parser.getAttributeValue(null, "class"));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read assets/litepal.xml", e);
            }
            helper = new SQLiteOpenHelper(context, name.endsWith(".db") ? name : name + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                // LitePal compares the models with the tables when the version rises and adds or
                // drops columns; here an upgrade changes nothing, and existing tables keep their
                // old columns.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    for (String model : models) {
                        try {
                            db.execSQL(createTableSql(Class.forName(model)));
                        } catch (ClassNotFoundException e) {
                            Log.w("LitePal", "no model class " + model);
                        }
                    }
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static String createTableSql(Class<?> cls) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(cls))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(cls)) {
            Class<?> t = f.getType();
            String type = t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL"
                    : t == String.class || t == char.class || t == Character.class ? "TEXT" : "INTEGER";
            sql.append(", ").append(columnName(f)).append(' ').append(type);
        }
        return sql.append(')').toString();
    }

    public static String tableName(Class<?> cls) {
        return cls.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String columnName(Field f) {
        return f.getName().toLowerCase(Locale.ROOT);
    }

    private static boolean isSimple(Class<?> t) {
        return t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Character.class
                || t == String.class || t == Date.class;
    }

    /** The model's stored fields, the key "id" left out. */
    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Fields of other types, such as LitePal's associations and generic collections,
                // are not stored here, and @Column annotations are not read, so no unique,
                // not-null or default constraint is made and a field marked ignore is still
                // stored.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || !isSimple(f.getType())
                        || f.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals("id") && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** The model's stored fields as column values. */
    public static ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                Object v = f.get(model);
                String col = columnName(f);
                if (v == null) {
                    values.putNull(col);
                } else if (v instanceof Date) {
                    values.put(col, ((Date) v).getTime());
                } else if (v instanceof Boolean) {
                    values.put(col, (Boolean) v ? 1 : 0);
                } else if (v instanceof Character || v instanceof String) {
                    values.put(col, v.toString());
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(col, ((Number) v).doubleValue());
                } else {
                    values.put(col, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Writes the key given by the database into the model's "id" field. */
    public static void setId(Object model, long id) {
        Field f = idField(model.getClass());
        if (f == null) {
            return;
        }
        try {
            if (f.getType() == int.class || f.getType() == Integer.class) {
                f.set(model, (int) id);
            } else {
                f.set(model, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> List<T> read(Class<T> cls, Cursor cursor) throws Exception {
        List<T> list = new ArrayList<>();
        Constructor<T> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        List<Field> fields = columns(cls);
        while (cursor.moveToNext()) {
            T model = constructor.newInstance();
            for (Field f : fields) {
                int i = cursor.getColumnIndex(columnName(f));
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(model, cursor.getString(i));
                } else if (t == char.class || t == Character.class) {
                    f.set(model, cursor.getString(i).charAt(0));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, cursor.getLong(i) != 0);
                } else if (t == Date.class) {
                    f.set(model, new Date(cursor.getLong(i)));
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, cursor.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(model, cursor.getShort(i));
                } else if (t == byte.class || t == Byte.class) {
                    f.set(model, (byte) cursor.getInt(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(model, cursor.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(model, cursor.getDouble(i));
                }
            }
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            setId(model, id);
            if (model instanceof LitePalSupport) {
                ((LitePalSupport) model).assignBaseObjId(id);
            }
            list.add(model);
        }
        return list;
    }
}
