/*
 * Maps plain objects onto SQLite through reflection. createDb opens the database kept in a static
 * field and creates the StepData table. insert, update and getQueryByWhere then use the object's
 * class name as the table and its non-static fields as TEXT columns. createDb must run first,
 * because the other methods use the stored database directly.
 */
package com.ixmerex.yijiashuo.stepcount.step.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixmerex.yijiashuo.stepcount.step.pojo.StepData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库工具类。每个实体类一张表，表名为类名，实体的每个（String）字段为一列。
 */
public class DbUtils {
    /**
     * Shared by every caller for the life of the process, and null until createDb runs.
     */
    private static SQLiteDatabase database;

    /**
     * 创建（或打开）数据库并建表
     */
    public static void createDb(Context context, String dbName) {
        database = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // Only the StepData table is created here.
        createTable(StepData.class);
    }

    /**
     * @return 数据库，未创建时为 null
     */
    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * 插入一条记录
     */
    public static void insert(Object obj) {
        database.insert(obj.getClass().getSimpleName(), null, getValues(obj));
    }

    /**
     * 用 obj 的字段更新 field 列等于 value 的记录
     */
    public static void update(Object obj, String field, String[] value) {
        // Every column is rewritten, null fields included, on each row whose field column equals
        // the first element of value.
        database.update(obj.getClass().getSimpleName(), getValues(obj), field + "=?", value);
    }

    /**
     * 查询 field 列等于 value 的记录
     */
    public static <T> List<T> getQueryByWhere(Class<T> cla, String field, String[] value) {
        List<T> list = new ArrayList<>();
        Cursor cursor = database.query(cla.getSimpleName(), null, field + "=?", value, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // The class needs a no-argument constructor. Each column is read as a string into
                // the field with the same name.
                T item = cla.getDeclaredConstructor().newInstance();
                for (Field f : getColumns(cla)) {
                    f.set(item, cursor.getString(cursor.getColumnIndex(f.getName())));
                }
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void createTable(Class<?> cla) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + cla.getSimpleName()
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : getColumns(cla)) {
            // For StepData this gives _id plus today, step and previousStep, each as TEXT. IF NOT
            // EXISTS leaves an existing table as it is, so a field added later gets no column in
            // an existing database.
            sql.append(", ").append(f.getName()).append(" TEXT");
        }
        database.execSQL(sql.append(")").toString());
    }

    private static ContentValues getValues(Object obj) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : getColumns(obj.getClass())) {
                // The cast requires every column field to be a String. A null field is stored as
                // NULL.
                values.put(f.getName(), (String) f.get(obj));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return values;
    }

    private static List<Field> getColumns(Class<?> cla) {
        List<Field> fields = new ArrayList<>();
        for (Field f : cla.getDeclaredFields()) {
            // Static fields are not columns. setAccessible lets the private fields be read and
            // written.
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }
}
