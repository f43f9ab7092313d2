package ctrip.business.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One app database file with its named statements. Statements are read from the asset
 * "sqlmap/&lt;database name without .db&gt;.properties" (name = SQL); a value is named in the SQL as
 * #key# and bound as a parameter from the map the caller passes.
 */
public class DB {

    /** Work done inside one transaction. */
    public interface IDoInTx {
        void doInTx(SQLiteDatabase db) throws SqliteException;
    }

    private static final Pattern PARAM = Pattern.compile("#(\\w+)#");
    private final Context context;
    private final String dbName;
    private SQLiteDatabase database;
    private Properties statements;

    public DB(Context context, String dbName) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.dbName = dbName;
        // the databases folder may not exist yet on a fresh install; files copied in need it
        java.io.File parent = this.context.getDatabasePath(dbName).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    public String getDbName() {
        return dbName;
    }

    protected synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(dbName), null);
        }
        return database;
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }

    private synchronized String statement(String name) throws SqliteException {
        if (statements == null) {
            statements = new Properties();
            String asset = "sqlmap/" + dbName.replaceAll("\\.db$", "") + ".properties";
            try (InputStream in = context.getAssets().open(asset)) {
                statements.load(new java.io.InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                // no statement file: every lookup below fails with the name asked for
            }
        }
        String sql = statements.getProperty(name);
        if (sql == null) {
            throw new SqliteException("no statement " + name + " for " + dbName);
        }
        return sql;
    }

    /** The statement with its #key# names turned into ? and the values to bind, in order. */
    private Object[] bind(String sql, Map<String, ?> params, List<String> out) {
        Matcher m = PARAM.matcher(sql);
        StringBuffer sb = new StringBuffer();
        List<Object> args = new ArrayList<>();
        while (m.find()) {
            Object v = params == null ? null : params.get(m.group(1));
            args.add(v);
            m.appendReplacement(sb, "?");
        }
        m.appendTail(sb);
        out.add(sb.toString());
        return args.toArray();
    }

    /** Runs the named update or insert on db, with no transaction of its own. */
    public void excuteBySqlAndMapNoTx(SQLiteDatabase db, String name, Map<String, ?> params) throws SqliteException {
        List<String> sql = new ArrayList<>(1);
        Object[] args = bind(statement(name), params, sql);
        try {
            db.execSQL(sql.get(0), args);
        } catch (Exception e) {
            throw fail(name, e);
        }
    }

    private SqliteException fail(String name, Exception e) {
        DbManage.DBExceptionHandler handler = DbManage.getDbExceptionHandler();
        if (handler != null) {
            handler.onException(e, dbName);
        }
        return new SqliteException(name, e);
    }

    /** Runs work in one transaction: all of it is kept or, if it throws, none. */
    public void doInOneTx(IDoInTx work) throws SqliteException {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            work.doInTx(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs the named query. Each row becomes a T: a map of column to text for Map types, else a
     * new T whose fields named like the columns are set.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> ArrayList<T> selectListByBindsParams(String name, Class<T> clazz, Map<String, ?> params) throws SqliteException {
        List<String> sql = new ArrayList<>(1);
        Object[] args = bind(statement(name), params, sql);
        String[] textArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            textArgs[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = getDatabase().rawQuery(sql.get(0), textArgs)) {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                if (Map.class.isAssignableFrom(clazz)) {
                    Map row = new HashMap();
                    for (int i = 0; i < columns.length; i++) {
                        row.put(columns[i], cursor.getString(i));
                    }
                    list.add((T) row);
                } else {
                    T item = clazz.newInstance();
                    for (int i = 0; i < columns.length; i++) {
                        setField(item, columns[i], cursor, i);
                    }
                    list.add(item);
                }
            }
        } catch (Exception e) {
            throw fail(name, e);
        }
        return list;
    }

    private static void setField(Object item, String column, Cursor cursor, int columnIndex) throws IllegalAccessException {
        Field field = findField(item.getClass(), column);
        if (field == null || cursor.isNull(columnIndex)) {
            return;
        }
        field.setAccessible(true);
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(item, cursor.getInt(columnIndex));
        } else if (type == long.class || type == Long.class) {
            field.set(item, cursor.getLong(columnIndex));
        } else if (type == double.class || type == Double.class) {
            field.set(item, cursor.getDouble(columnIndex));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(item, cursor.getInt(columnIndex) != 0);
        } else if (type == String.class) {
            field.set(item, cursor.getString(columnIndex));
        }
    }

    private static Field findField(Class<?> clazz, String column) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase(column)) {
                    return f;
                }
            }
        }
        return null;
    }
}
