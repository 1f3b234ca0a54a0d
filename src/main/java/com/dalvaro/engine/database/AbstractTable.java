/*
 * Maps one SQLite table to objects of type T through a column list that subclasses fill with
 * addColumn after the constructor adds the auto-increment id column. That list drives everything:
 * onCreate turns it into CREATE TABLE text, getSelectAllQuery turns it into the select list, and
 * the unique-identifier columns form the lookup in exists. Each read or write borrows the shared
 * connection with DatabaseManager.openDatabase and returns it with closeDB, so every open must be
 * matched by one close. Row ids flow back into objects through setRowId, after an insert or after
 * exists finds a matching row.
 */
package com.dalvaro.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.dalvaro.engine.EngineContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class AbstractTable<T extends DatabaseObject> {

    protected static final String ID = "id";

    protected enum OrderModifier {
        DESC, ASC
    }

    protected final DatabaseManager mDatabaseManager;
    /**
     * Column order is the order used by CREATE TABLE and SELECT, and each column's index equals
     * its position here, which getColumnNames relies on.
     */
    protected final List<TableColumn> mColumns = new ArrayList<TableColumn>();
    private final String mTableName;
    protected final Context context;

    protected AbstractTable(Context pContext, DatabaseManager pDatabase, String pTableName) {
        context = pContext;
        mDatabaseManager = pDatabase;
        mTableName = pTableName;
        // Added first, so id always has index 0 and leads every CREATE TABLE and SELECT list; it
        // is not a unique identifier, so exists never matches on it.
        addColumn(new TableColumn(ID, "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL", false));
    }

    public final void onCreate(SQLiteDatabase pDB) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(mTableName);
        sb.append(" (");
        int i=0;
        // Commas go between columns and the last column closes the parenthesis; with id and a TEXT
        // column name the result is CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT NOT
        // NULL,name TEXT).
        for (TableColumn tc : mColumns) {
            sb.append(tc.getColumName());
            sb.append(" ");
            sb.append(tc.getType());
            if(i<mColumns.size()-1) {
                sb.append(",");
            } else {
                sb.append(")");
            }
            i++;
        }
        pDB.execSQL(sb.toString());
    }

    public final void truncate() {
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        db.execSQL("DELETE FROM " + mTableName);
        mDatabaseManager.closeDB(db);
    }

    public final void resetAutoIncrement() {
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        // SQLite keeps the last AUTOINCREMENT value per table in SQLITE_SEQUENCE; removing the
        // entry lets an emptied table restart its ids at 1.
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + mTableName + "'");
        mDatabaseManager.closeDB(db);
    }

    public final void onDrop(SQLiteDatabase pDB) {
        pDB.execSQL("DROP TABLE IF EXISTS " + mTableName);
    }

    protected void addColumn(TableColumn pColumn) {
        // The index is taken before adding, so columns are numbered 0, 1, 2 in insertion order.
        pColumn.setIndex(mColumns.size());
        mColumns.add(pColumn);
    }

    protected final List<String> getColumnNames() {
        List<String> cols = new ArrayList<String>();
        for (TableColumn c : mColumns) {
            // Inserting at the stored index rebuilds declaration order, which only works while
            // indices match list positions, as addColumn keeps them.
            cols.add(c.getIndex(), c.getColumName());
        }
        return cols;
    }

    protected final int getIndexForColumn(String pColumnName) {
        for (TableColumn c : mColumns) {
            // Exact, case-sensitive name match; -1 below means the column is not registered.
            if (c.getColumName().contentEquals(pColumnName)) {
                return c.getIndex();
            }
        }

        return -1;
    }

    /**
     * Used for inserts, updates and the unique lookup, so it must supply a value under the name of
     * every unique-identifier column.
     */
    protected abstract ContentValues getContentValues(T pObject);

    /**
     * Returns a grid of strings: a header row of row# plus the cursor's column names, then one row
     * per record prefixed by its 0-based position, so 2 records of 3 columns give 3 lists of 4
     * strings. An empty table gives an empty list, without even the header.
     */
    public final List<List<String>> getAllValues() {
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        Cursor cursor = db.rawQuery(getSelectAllQuery(), null);
        final List<List<String>> result = new ArrayList<List<String>>();
        if (cursor.moveToFirst()) {
            List<String> row = new ArrayList<String>();
            row.add("row#");
            row.addAll(Arrays.asList(cursor.getColumnNames()));
            result.add(row);
            // Loops by count and advances at the end of each pass, because moveToFirst already
            // placed the cursor on record 0.
            for (int r = 0; r < cursor.getCount(); r++) {
                row = new ArrayList<String>();
                row.add(String.valueOf(r));
                for (int c = 0; c < cursor.getColumnCount(); c++) {
                    row.add(cursor.getString(c));
                }
                result.add(row);
                cursor.moveToNext();
            }
        }
        cursor.close();
        mDatabaseManager.closeDB(db);
        return result;
    }

    protected final String getSelectAllQuery() {
        return getSelectAllQuery(null);
    }

    protected final String getSelectAllQuery(
            final Pair<String, OrderModifier> pOrderBy) {
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        int i = 0;
        // getColumnNames rebuilds the list on every call, including each test inside the loop; the
        // last name gets no trailing comma, giving for example SELECT id,name FROM t.
        for (String s : getColumnNames()) {
            if (i < getColumnNames().size() - 1) {
                sb.append(s).append(",");
            } else {
                sb.append(s);
            }
            i++;
        }
        sb.append(" FROM ").append(mTableName);
        if (pOrderBy != null) {
            // Appends the column and then the enum name, for example ORDER BY name DESC.
            sb.append(" ORDER BY ").append(pOrderBy.first).append(" ")
                    .append(pOrderBy.second.name());
        }
        return sb.toString();
    }

    protected final String getSelectAllQuery(final String pColumnName,
            final String pOperator, final String pValue) {
        return getSelectAllQuery(pColumnName, pOperator, pValue, null);
    }

    protected final String getSelectAllQuery(final String pColumnName,
            final String pOperator, final String pValue,
            final Pair<String, OrderModifier> pOrderBy) {
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        int i = 0;
        for (String s : getColumnNames()) {
            if (i < getColumnNames().size() - 1) {
                sb.append(s).append(",");
            } else {
                sb.append(s);
            }
            i++;
        }
        sb.append(" FROM ").append(mTableName);
        // Column, operator and value are joined with no spacing or quoting, so name, = and 'x'
        // give WHERE name='x'; text values must arrive already quoted.
        sb.append(" WHERE ").append(pColumnName).append(pOperator)
                .append(pValue);
        if (pOrderBy != null) {
            sb.append(" ORDER BY ").append(pOrderBy.first).append(" ").append(pOrderBy.second.name());
        }
        return sb.toString();
    }

    /**
     * Checks if a similar object exists in database
     *
     * @param pObject
     * @return boolean true if similar object exists, boolean false
     */
    public final boolean exists(T pObject) {
        // An object that already has a row id counts as existing without any query.
        boolean exists = pObject.isNew() ? false : true;
        if (!exists) {
            SQLiteDatabase db = mDatabaseManager.openDatabase();
            List<String> args = new ArrayList<String>();
            // max(id) yields a single row even when nothing matches; a result of 0 is read as no
            // match, while a match copies that id into the object so it stops being new.
            String query = "SELECT max(id) from " + mTableName + " WHERE "
                    + buildUniqueWhereClause(pObject, args);
            Cursor cursor = db.rawQuery(query, args.toArray(new String[args.size()]));
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) != 0) {
                    pObject.setRowId(cursor.getInt(0));
                    exists = true;
                }
            }
            cursor.close();
            mDatabaseManager.closeDB(db);
        }
        return exists;
    }

    public final void merge(T pObject){
        // Decides by row id alone, so a new object duplicating a stored row is inserted again
        // unless exists has already adopted that row's id.
        if(pObject.isNew()){
            insert(pObject);
        } else {
            update(pObject);
        }
    }

    /**
     * Builds where clause from the object that uniquely identifies it among all
     * database objects in table. Without a unique column nothing identifies it, and no row matches.
     *
     * @param pObject
     * @param pArgs receives the values for the clause's parameters
     * @return String where clause
     */
    private String buildUniqueWhereClause(T pObject, List<String> pArgs) {
        ContentValues values = getContentValues(pObject);
        StringBuilder sb = new StringBuilder();
        for (TableColumn c : mColumns) {
            if (c.isUniqueIdentifier()) {
                sb.append(" ");
                sb.append(c.getColumName());
                sb.append("=? AND");
                // Arguments are added in the same order as the placeholders; String.valueOf turns
                // a missing value into the text null.
                pArgs.add(String.valueOf(values.get(c.getColumName())));
            }
        }
        String query = sb.toString();
        // Unique columns code and lang build " code=? AND lang=? AND", and cutting the trailing "
        // AND" leaves " code=? AND lang=?".
        return TextUtils.isEmpty(query) ? "0" : query.substring(0, query.length()
                - " AND".length());
    }

    /**
     * Updates the row that has the object's row id
     *
     * @param pObject
     */
    protected final void update(T pObject) {
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        // Matches on the row id only, so a new object with id -1 updates nothing and updatedRows
        // is 0.
        final int updatedRows = db.update(mTableName,
                getContentValues(pObject), "id=" + pObject.getRowId(), null);
        // getRowCount opens and closes its own turn on the manager while db is still held, so the
        // counter stays above zero and db is not closed here.
        EngineContext.log("DB LOG updated rows:" + mTableName + ":" + updatedRows + " rowCount:" + getRowCount());
        mDatabaseManager.closeDB(db);
    }

    /**
     * Insert entities
     *
     * @param pObjects
     */
    public final void insert(List<T> pObjects) {
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        for (T obj : pObjects) {
              // Reopens the connection if it was closed during an earlier pass.
              db = checkIsOpened(db);

            // SQLiteDatabase.insert returns -1 on failure, which equals NEW_ID, so a failed row
            // leaves the object new; the long id is narrowed to int.
            obj.setRowId((int) db.insert(mTableName, null,
                    getContentValues(obj)));
        }
        EngineContext.log("DB LOG insert: rows:" + mTableName + ":" + pObjects.size() + " rowCount:" + getRowCount());

        mDatabaseManager.closeDB(db);
    }

    public SQLiteDatabase checkIsOpened(SQLiteDatabase pDatabase) {
        if (!pDatabase.isOpen()) {
            pDatabase = mDatabaseManager.openDatabase();
        }
        return pDatabase;
    }

    public final void update(List<T> pObjects) {
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        for (T obj : pObjects) {
            db = checkIsOpened(db);
            int updatedRows = db.update(mTableName, getContentValues(obj), "id=" + obj.getRowId(), null);
            EngineContext.log("DB LOG updated rows:" + mTableName + ":" + updatedRows + " rowCount:" + getRowCount());
        }
        mDatabaseManager.closeDB(db);
    }

    public final void insert(T pObject) {
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        ContentValues contentValues = getContentValues(pObject);
        // The same -1 on failure applies, leaving the object new.
        long id = db.insert(mTableName, null, contentValues);
        pObject.setRowId((int) id);
        EngineContext.log("DB LOG inserted rows:" + mTableName + " rowCount:" + getRowCount());
        mDatabaseManager.closeDB(db);

    }

    public final void delete(Collection<T> pObjects) {
        // The guard is needed because with no ids the trailing-comma trim would call
        // subSequence(0, -1) and throw.
        if (!pObjects.isEmpty()) {
            SQLiteDatabase db = mDatabaseManager.openDatabase();
            StringBuilder sb = new StringBuilder();
            for (T obj : pObjects) {
                sb.append(obj.getRowId()).append(",");
            }
            // Ids 3, 5 and 9 produce id IN (3,5,9).
            final int deletedRows = db.delete(mTableName, "id IN ("
                    + sb.subSequence(0, sb.length() - 1).toString() + ")", null);
            EngineContext.log("DB LOG deleted rows:" + mTableName + ":" + deletedRows + " rowCount: " + getRowCount());
            mDatabaseManager.closeDB(db);
        }
    }

    public final void delete(T pObject) {
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        // deletedRows is 0 when no stored row has this id.
        final int deletedRows = db.delete(mTableName, "id = " + pObject.getRowId(), null);
        EngineContext.log("DB LOG deleted rows:" + mTableName + ":" + deletedRows);
        mDatabaseManager.closeDB(db);
    }

    public final int getRowCount() {
        String query = "SELECT count(1) FROM " + mTableName;
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        Cursor cursor = db.rawQuery(query, null);
        // -1 remains only if the count query returns no row.
        int cnt = -1;
        if (cursor.moveToFirst()) {
            cnt = cursor.getInt(0);
        }
        cursor.close();
        mDatabaseManager.closeDB(db);
        return cnt;
    }

    public final String getTableName() {
        return mTableName;
    }

    /**
     * pStatement must return the count in its first column; if it returns no row the result is 0.
     */
    protected final int getCount(final String pStatement) {
        final SQLiteDatabase db = mDatabaseManager.openDatabase();
        final Cursor cursor = db.rawQuery(pStatement, null);

        int cnt = 0;
        if (cursor.moveToFirst()) {
            cnt = cursor.getInt(0);
        }
        cursor.close();
        mDatabaseManager.closeDB(db);
        return cnt;
    }

    /**
     * Returns ids separated by commas, without parentheses: ids 4 and 7 give 4,7, and an empty
     * collection gives an empty string.
     */
    public static String getInClause(Collection<? extends DatabaseObject> pObject) {
        StringBuilder inClause = new StringBuilder();
        int cnt = 0;
        for (DatabaseObject el : pObject) {
            inClause.append(el.getRowId());
            if (cnt + 1 < pObject.size()) {
                inClause.append(",");
            }
            cnt++;
        }
        return inClause.toString();
    }
}
