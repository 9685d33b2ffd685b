/*
 * Opens the app's SQLite database at schema version 1 and creates its six tables on first use. It
 * builds SQL text from DBValue column/relation/value entries, with each value quoted as a string
 * literal. Insert, delete and update strings go to execSQL, which reports success as a boolean.
 * Query overloads all end up in the list-based execQuery, which builds a select and runs it as a
 * raw query. Results come back as a DBCursor, which also covers a failed query. One readable and
 * one writable database handle are opened lazily and reused for every call.
 */
package pub.benxian.app.chat.message;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.chat.utils.IMLog;

public class IMDBHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade, whose body is
     * empty.
     */
    private static final int version = 1;
    /**
     * These are opened on demand by getReadableDB and getWritableDB and shared by every statement
     * and query.
     */
    private SQLiteDatabase readableDB;
    private SQLiteDatabase writableDB;


    public IMDBHelper(Context context, String name) {
        super(context, name, null, version);
    }

    public IMDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public IMDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs when the database file is first created. "if not exists" lets these
        // statements run again without error.
        db.execSQL("create table if not exists profile (uid text primary key, token text, token_refresh_time text)");
        db.execSQL("create table if not exists conversation (conversation_id text primary key,type int, unread_count int)");
        // SQLite gives columns declared int8 or int1 INTEGER affinity, so the time, timestamp and
        // flag columns all store integers.
        db.execSQL("create table if not exists message (msg_id text primary key, msg_from text, msg_to text, time int8, direction int, conversation_id text, isread int1, isacked int1, isdelivered int1, islistened int1, status int1, msgbody text, msgtype int1, bodytype int1, timestamp int8)");
        db.execSQL("create table if not exists groups (group_id text primary key, name text, subject text)");
        db.execSQL("create table if not exists contact (uid text primary key, name text)");
        db.execSQL("create table if not exists blacklist (uid text primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void close() {
        if (readableDB != null) {
            readableDB.close();
        }
        if (writableDB != null) {
            writableDB.close();
        }
    }

    /**
     * Opens the readable handle on first use and returns the same object afterwards.
     */
    public SQLiteDatabase getReadableDB(){
        if (readableDB == null) {
            readableDB = this.getReadableDatabase();
        }
        return readableDB;
    }

    public SQLiteDatabase getWritableDB(){
        if (writableDB == null) {
            writableDB = this.getWritableDatabase();
        }
        return writableDB;
    }

    /**
     * Holds a column, a relation and a value, with the value always kept as text. Where clauses
     * use all three. Update lists and inserts ignore the relation. Order-by lists put the
     * direction in value. Numbers and booleans are turned into strings by concatenation, so 5L
     * becomes "5" and true becomes "true".
     */
    public static class DBValue {
        public String column;
        public String value;
        public String relation;

        public DBValue(String column, String value) {
            // Two-argument constructors default the relation to "=".
            this(column, "=", value);
        }

        public DBValue(String column, int value) {
            this(column, "=", value);
        }

        public DBValue(String column, boolean value) {
            this(column, "=", value);
        }

        public DBValue(String column, float value) {
            this(column, "=", value);
        }

        public DBValue(String column, double value) {
            this(column, "=", value);
        }

        public DBValue(String column, long value) {
            this(column, "=", value);
        }

        public DBValue(String column, String relation, String value) {
            this.column = column;
            this.relation = relation;
            this.value = value;
        }

        public DBValue(String column, String relation, int value) {
            this.column = column;
            this.relation = relation;
            this.value = value + "";
        }

        public DBValue(String column, String relation, boolean value) {
            this.column = column;
            this.relation = relation;
            this.value = value + "";
        }

        public DBValue(String column, String relation, float value) {
            this.column = column;
            this.relation = relation;
            this.value = value + "";
        }

        public DBValue(String column, String relation, double value) {
            this.column = column;
            this.relation = relation;
            this.value = value + "";
        }

        public DBValue(String column, String relation, long value) {
            this.column = column;
            this.relation = relation;
            this.value = value + "";
        }
    }

    // Wraps a value in quotes as an SQL string literal, doubling embedded single quotes
    static String sqlLiteral(String value) {
        // For example, it's becomes 'it''s'.
        return "'" + (value == null ? null : value.replace("'", "''")) + "'";
    }

    /**
     * Entries are joined with " and ", and the relation is placed between column and value with no
     * spaces. For example, [uid = a, time > 5] becomes " where uid='a' and time>'5'". An empty
     * list leaves a bare " where ".
     */
    void addWheres(StringBuffer query, List<DBValue> wheres) {
        query.append(" where ");
        for (int i = 0; i < wheres.size(); i ++) {
            DBValue dbValue = wheres.get(i);
            if (i != 0)
                query.append(" and ");
            query.append(dbValue.column+dbValue.relation+sqlLiteral(dbValue.value));
        }
    }

    /**
     * Produces a parenthesised comma list, for example [a, b] gives "(a,b)".
     */
    void addColumns(StringBuffer query, List<String> columns) {
        query.append("(");
        for (int i = 0; i < columns.size(); i++) {
            if (i != 0)
                query.append(",");
            query.append(columns.get(i));
        }
        query.append(")");
    }

    /**
     * The relation field is not used here. Every entry becomes column='value', separated by
     * commas.
     */
    void addUpdateColumns(StringBuffer query, List<DBValue> values) {
        query.append(" set ");
        for (int i = 0; i < values.size(); i ++) {
            DBValue dbValue = values.get(i);
            if (i != 0)
                query.append(",");
            query.append(dbValue.column+"="+sqlLiteral(dbValue.value));
        }
    }

    /**
     * The value is written unquoted as the sort direction. For example, DBValue("time","desc")
     * gives " order by time desc".
     */
    void addOrderBys(StringBuffer query, List<DBValue> orderBys) {
        query.append(" order by ");
        for (int i = 0; i < orderBys.size(); i ++) {
            DBValue dbValue = orderBys.get(i);
            if (i != 0)
                query.append(",");
            query.append(dbValue.column+" "+dbValue.value);
        }
    }

    /**
     * Only SQLException is caught. It is logged and turned into false, and other runtime
     * exceptions propagate to the caller.
     */
    public boolean execSQL(String sql) {
        try {
            getWritableDB().execSQL(sql);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            IMLog.d("db helper:", "insert failed:"+e.getMessage());
        }
        return false;
    }

    /**
     * The params are bound to ? placeholders by SQLite. On SQLException it returns false without
     * logging.
     */
    public boolean execSQL(String sql, Object[] params) {
        try {
            getWritableDB().execSQL(sql, params);
            return true;
        } catch (SQLException e) {
        }
        return false;
    }

    /**
     * Builds the column list and the quoted value list in the same loop, so they stay aligned. For
     * example, message with [msg_id=x, status=1] gives "insert into message (msg_id,status)
     * values('x','1')". A duplicate primary key raises a constraint exception, which is a
     * SQLException, so the method returns false.
     */
    public boolean execInsert(String table, List<DBValue> values) {
        StringBuffer query = new StringBuffer("insert into "+table+" (");
        StringBuffer paramsBuffer = new StringBuffer("(");
        for (int i = 0; i < values.size(); i ++) {
            DBValue dbValue = values.get(i);
            if (i != 0) {
                query.append(",");
                paramsBuffer.append(",");
            }
            query.append(dbValue.column);
            paramsBuffer.append(sqlLiteral(dbValue.value));
        }
        paramsBuffer.append(")");
        query.append(") values").append(paramsBuffer.toString());
        return execSQL(query.toString());
    }

    /**
     * wheres must not be null, because addWheres iterates over it directly.
     */
    public boolean execDelete(String table, List<DBValue> wheres) {
        StringBuffer query = new StringBuffer("delete from "+table+" ");
        addWheres(query, wheres);
        return execSQL(query.toString());
    }

    /**
     * Either list may be null and is then left out. A null wheres gives an update with no where
     * clause, which touches every row.
     */
    public boolean execUpdate(String table, List<DBValue> wheres, List<DBValue> values) {
        StringBuffer query = new StringBuffer("update "+table+" ");
        if (values != null ) {
            addUpdateColumns(query, values);
        }
        if (wheres != null ) {
            addWheres(query, wheres);
        }
        return execSQL(query.toString());
    }

    /**
     * Wraps the framework cursor. A null cursor, which comes from a failed query, makes close a
     * no-op and moveToNext return false, so a read loop ends at once. The getters find columns by
     * name and read the current row, so call them only after moveToNext has returned true.
     */
    public static class DBCursor {
        private Cursor cursor;

        DBCursor(Cursor cursor) {
            this.cursor = cursor;
        }
        public void close() {
            if (cursor == null)
                return;
            cursor.close();
        }

        public boolean moveToNext() {
            if (cursor == null)
                return false;
            return cursor.moveToNext();
        }

        public int getInt(String name){
            int index = cursor.getColumnIndex(name);
            return cursor.getInt(index);
        }

        public boolean getBoolean(String name){
            int index = cursor.getColumnIndex(name);
            // Any stored integer above 0 reads as true, so 1 gives true and 0 gives false.
            return cursor.getInt(index) > 0 ? true : false;
        }

        public long getLong(String name){
            int index = cursor.getColumnIndex(name);
            return cursor.getLong(index);
        }

        public float getFloat(String name){
            int index = cursor.getColumnIndex(name);
            return cursor.getFloat(index);
        }

        public double getDouble(String name){
            int index = cursor.getColumnIndex(name);
            return cursor.getDouble(index);
        }

        public String getString(String name){
            int index = cursor.getColumnIndex(name);
            return cursor.getString(index);
        }
    }

    public DBCursor execQuery(String sql) {
        return execQuery(sql, null);
    }

    /**
     * On SQLException it returns a DBCursor wrapping null rather than null, so callers can run the
     * same moveToNext loop and close either way. The caller owns the cursor and must close it.
     */
    public DBCursor execQuery(String sql, String[] params) {
        Cursor cursor = null;
        try {
            cursor = getReadableDB().rawQuery(sql, params);
            return new DBCursor(cursor);
        } catch (SQLException e) {
            e.printStackTrace();
            return new DBCursor(null);
        }
    }

    public DBCursor execQuery(String table, List<DBValue> wheres, List<String> columns) {
        // Count 0 means no limit clause is added, so every matching row is returned.
        return execQuery(table, wheres, columns, 0 ,  0);
    }

    public DBCursor execQuery(String table, List<DBValue> wheres, List<String> columns, int start) {
        return execQuery(table, wheres, columns, 0 ,  start);
    }

    public DBCursor execQuery(String table, List<DBValue> wheres, List<String> columns, int start, int count) {
        return execQuery(table, wheres, columns, null, start, count);
    }

    /**
     * Builds a one-entry order list only when both the column and the direction are non-null. For
     * example, ("time","desc") sorts by time descending.
     */
    public DBCursor execQuery(String table, List<DBValue> wheres, List<String> columns, String orderBy, String orderValue, int start, int count) {
        List<DBValue> list = null;
        if (orderBy != null && orderValue != null) {
            list = new ArrayList<DBValue>();
            list.add(new DBValue(orderBy, orderValue));
        }
        return execQuery(table, wheres, columns, list, start, count);
    }

    public DBCursor execQuery(String table, List<DBValue> wheres, List<String> columns, List<DBValue> orderBys, int start, int count) {
        getReadableDB();
        StringBuffer queryBuffer = new StringBuffer("select ");
        // A null or empty column list selects *.
        if (columns == null || columns.size() == 0) {
            queryBuffer.append("* from "+table);
        } else {
            addColumns(queryBuffer, columns);
            queryBuffer.append(" from "+table);
        }
        queryBuffer.append(" ");
        if ( wheres != null ) {
            addWheres(queryBuffer, wheres);
            queryBuffer.append(" ");
        }
        if ( orderBys != null ) {
            addOrderBys(queryBuffer, orderBys);
            queryBuffer.append(" ");
        }

        // A limit clause is added only when count is positive and greater than start. In SQLite,
        // "limit a,b" means skip a rows and return b. For example, start 0 and count 20 give
        // "limit 0,20", while start 20 and count 10 add no limit.
        if (start < count && count > 0) {
            queryBuffer.append("limit "+start+","+count);
        }
        String query = queryBuffer.toString();
        return execQuery(query);
    }
}
