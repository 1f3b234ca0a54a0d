/*
 * Robolectric tests of the database layer through a caller's Customer object and CustomerTable.
 * Each test instance gets a DatabaseManager for "shop.db" at version 1 and a "customers" table
 * whose email column is unique; every test registers the table with addTable before using it. The
 * tests cover single and batch insert, update and delete, row and custom counts, a filtered query
 * sorted by visits, reset, and synchronizeWithDatabase, which either inserts a row or updates the
 * row holding the same unique value.
 */
package com.dalvaro.engine.database;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * E5: a caller's table and object on Robolectric's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    static class Customer extends DatabaseObject {
        /**
         * Final, since the email is the unique column that decides which row
         * synchronizeWithDatabase matches.
         */
        final String mEmail;
        String mName;
        int mVisits;

        Customer(CustomerTable pTable, String pEmail, String pName, int pVisits) {
            // The object is tied to the table's manager and to the table itself.
            super(pTable.mDatabaseManager, pTable);
            mEmail = pEmail;
            mName = pName;
            mVisits = pVisits;
        }

        @Override
        public void synchronizeRelationsWithDatabase() {
        }

        @Override
        public boolean validate() {
            // An object counts as valid only when it has an email.
            return mEmail != null;
        }
    }

    static class CustomerTable extends AbstractTable<Customer> {
        CustomerTable(Context pContext, DatabaseManager pManager, String pName, boolean pUniqueEmail) {
            super(pContext, pManager, pName);
            // The third argument marks email as unique; the synchronize test shows rows sharing an
            // email merged when it is true and kept apart when it is false.
            addColumn(new TableColumn("email", TableColumn.TYPES.TEXT, pUniqueEmail));
            addColumn(new TableColumn("name", TableColumn.TYPES.TEXT));
            addColumn(new TableColumn("visits", TableColumn.TYPES.INTEGER));
        }

        @Override
        protected ContentValues getContentValues(Customer pObject) {
            ContentValues values = new ContentValues();
            values.put("email", pObject.mEmail);
            values.put("name", pObject.mName);
            values.put("visits", pObject.mVisits);
            return values;
        }

        /** Names of the customers with at least the given visits, most visits first. */
        List<String> names(int pMinVisits) {
            SQLiteDatabase db = mDatabaseManager.openDatabase();
            // Builds a select on visits >= ? ordered by visits descending; the placeholder is
            // bound to pMinVisits through the selection arguments.
            Cursor cursor = db.rawQuery(getSelectAllQuery("visits", ">=", "?", android.util.Pair.create("visits", OrderModifier.DESC)),
                    new String[]{String.valueOf(pMinVisits)});
            List<String> names = new ArrayList<>();
            while (cursor.moveToNext()) {
                // getIndexForColumn gives the cursor index of the name column.
                names.add(cursor.getString(getIndexForColumn("name")));
            }
            cursor.close();
            // The cursor is closed before the database is handed back to the manager.
            mDatabaseManager.closeDB(db);
            return names;
        }
    }

    /**
     * Fields are created for each test, since JUnit makes a new instance per test method.
     */
    private final DatabaseManager mManager = new DatabaseManager(RuntimeEnvironment.getApplication(), "shop.db", 1);
    private final CustomerTable mTable = new CustomerTable(RuntimeEnvironment.getApplication(), mManager, "customers", true);

    @Test
    public void insertQueryUpdateDeleteAndCount() {
        mManager.addTable(mTable);
        assertEquals(0, mTable.getRowCount());
        Customer ann = new Customer(mTable, "ann@shop.test", "Ann", 12);
        mTable.insert(ann);
        assertFalse(ann.isNew());
        Customer bob = new Customer(mTable, "bob@shop.test", "Bob", 3);
        Customer cid = new Customer(mTable, "cid@shop.test", "Cid", 30);
        mTable.insert(Arrays.asList(bob, cid));
        assertEquals(3, mTable.getRowCount());
        // Visits are Ann 12, Bob 3 and Cid 30, so a minimum of 10 keeps Cid and Ann, highest
        // first.
        assertEquals(Arrays.asList("Cid", "Ann"), mTable.names(10));
        assertEquals(2, mTable.getCount("SELECT count(1) FROM customers WHERE visits >= 10"));

        bob.mVisits = 15;
        ann.mVisits = 1;
        mTable.update(Arrays.asList(bob, ann));
        // After the update Bob has 15 and Ann 1, so the same query gives Cid and Bob.
        assertEquals(Arrays.asList("Cid", "Bob"), mTable.names(10));
        mTable.delete(cid);
        mTable.delete(Arrays.asList(ann));
        assertEquals(Arrays.asList("Bob"), mTable.names(0));
        // Bob's row reads back as strings: two leading values, then email, name and visits.
        assertEquals(Arrays.asList("0", "2", "bob@shop.test", "Bob", "15"), mTable.getAllValues().get(1));

        mManager.reset();
        assertEquals(0, mTable.getRowCount());
        Customer eve = new Customer(mTable, "eve@shop.test", "Eve", 1);
        mTable.insert(eve);
        // After reset the table is empty and row ids start again at 1.
        assertEquals(1, eve.getRowId());
    }

    @Test
    public void synchronizeInsertsOrUpdatesByTheUniqueColumns() {
        mManager.addTable(mTable);
        Customer ann = new Customer(mTable, "ann@shop.test", "Ann", 1);
        // exists is false before the first synchronize, so that call inserts a row.
        assertFalse(mTable.exists(ann));
        ann.synchronizeWithDatabase();
        // a new object with the same email is found and updates that row
        Customer again = new Customer(mTable, "ann@shop.test", "Ann B.", 2);
        assertTrue(mTable.exists(again));
        again.synchronizeWithDatabase();
        // The second object with the same email gets the existing row id, and its name replaces
        // the old one.
        assertEquals(ann.getRowId(), again.getRowId());
        assertEquals(Arrays.asList("Ann B."), mTable.names(0));

        // Emails containing double quotes still match, so the second call updates the first row;
        // sorted by visits, Q2 (4) comes before Ann B. (2).
        new Customer(mTable, "\"q\"@shop.test", "Q", 4).synchronizeWithDatabase();
        new Customer(mTable, "\"q\"@shop.test", "Q2", 4).synchronizeWithDatabase();
        assertEquals(Arrays.asList("Q2", "Ann B."), mTable.names(0));

        // without a unique column nothing is the same object, and each one is a new row
        CustomerTable guests = new CustomerTable(RuntimeEnvironment.getApplication(), new DatabaseManager(RuntimeEnvironment.getApplication(), "guests.db", 1), "guests", false);
        guests.mDatabaseManager.addTable(guests);
        new Customer(guests, "ann@shop.test", "Ann", 1).synchronizeWithDatabase();
        new Customer(guests, "ann@shop.test", "Ann", 1).synchronizeWithDatabase();
        assertEquals(2, guests.getRowCount());
    }
}
