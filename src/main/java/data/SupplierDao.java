/*
 * Reads and writes rows of the "supplier" SQLite table and maps each row to a Supplier built from
 * its id and four text columns named in SupplierColumns. open() must run first to set the shared
 * database field, and close() releases the helper. Reads walk a Cursor row by row and close it;
 * lookups by id return a placeholder Supplier with id 0 and the st_supplier_not_found name instead
 * of null. beginTransaction, setTransactionSuccessful and endTransaction pass straight to the
 * database so callers can group several writes, such as repeated insertCompiled calls.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calverel.almkhzons.R;

import java.util.ArrayList;

import schema.SupplierColumns;

import model.Supplier;

import app.ui.SortClauses;

public class SupplierDao {

    private final DatabaseHelper dbHelper;
    private final Context context;
    /**
     * Null until open() runs; every method below uses it.
     */
    private SQLiteDatabase database;

    public SupplierDao(final Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Callers must pair this with endTransaction; the writes are committed only if
     * setTransactionSuccessful is called in between, otherwise endTransaction rolls them back.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The number of deleted rows is discarded, so the caller cannot tell whether the id existed.
     */
    public void deleteById(final String id) {
        database.delete("supplier", "_id = ?", new String[]{id});
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /**
     * No LIMIT is applied, so every supplier is loaded. The order comes from
     * SortClauses.toSortClause(sort).
     */
    public ArrayList<Supplier> findAll(final int sort) {
        // This seven-argument query overload takes no LIMIT.
        final Cursor cursor = database.query("supplier", null, null, null, null, null, SortClauses.toSortClause(sort));
        final ArrayList<Supplier> arrayList = new ArrayList<>();

        // When the Cursor is null the method skips straight to returning an empty list.
        if (cursor != null) {
            // On an empty result this leaves the Cursor past the last row, so the loop is skipped.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                final Supplier item = new Supplier(
                    cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.PHONE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.TELEGRAM)),
                    cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.EMAIL))
                );
                arrayList.add(item);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return arrayList;
    }

    public ArrayList<Supplier> findAllSorted(final int sort, final String limit) {
        // The same mapping as findAll(int), with limit passed as raw LIMIT text such as "20"; null
        // means no limit.
        final Cursor cursor = database.query("supplier", null, null, null, null, null, SortClauses.toSortClause(sort), limit);
        final ArrayList<Supplier> arrayList = new ArrayList<>();

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                final Supplier item = new Supplier(
                        cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.PHONE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.TELEGRAM)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.EMAIL))
                );
                arrayList.add(item);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return arrayList;
    }

    public Supplier findById(final String id) {
        final Cursor cursor = database.query("supplier", null, "_id = ?", new String[]{id}, null, null, null);

        // The same placeholder is built for a null Cursor and for no matching row, so callers only
        // need to check for id 0.
        if (cursor == null)
            return new Supplier(0, context.getString(R.string.st_supplier_not_found), "", "", "");

        // At most one row can match an exact _id, so only the first row is read.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            final Supplier item = new Supplier(
                    cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.PHONE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.TELEGRAM)),
                    cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.EMAIL))
            );
            // Closed before returning, since the Supplier already holds copies of the values.
            cursor.close();

            return item;
        }
        cursor.close();

        return new Supplier(0, context.getString(R.string.st_supplier_not_found), "", "", "");
    }

    /**
     * True if any row has this id.
     */
    public boolean exists(final String id) {
        final Cursor cursor = database.query("supplier", null, "_id = ?", new String[]{id}, null, null, null);

        if (cursor == null)
            return false;

        // Closed on both branches before the result is returned.
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else
            cursor.close();

        return false;
    }

    public long insert(final Supplier supplier) {
        final ContentValues values = new ContentValues();
        // Each value is trimmed before storing, so a null field makes trim throw
        // NullPointerException and nothing is inserted.
        values.put(SupplierColumns.NAME, supplier.getName().trim());
        values.put(SupplierColumns.PHONE, supplier.getPhone().trim());
        values.put(SupplierColumns.EMAIL, supplier.getAddress().trim());
        values.put(SupplierColumns.TELEGRAM, supplier.getEmail().trim());
        // Returns the new row id, or -1 when the insert fails without throwing.
        return database.insert("supplier", null, values);
    }

    /**
     * Добавляет нового поставщика через скомпилированный запрос.
     * @param supplier Поставщик.
     */
    public void insertCompiled(final Supplier supplier) {
        // The SQL is compiled on every call; the four ? marks follow the column list order.
        final SQLiteStatement statement = database.compileStatement("INSERT INTO supplier (" + SupplierColumns.NAME + ", "  + SupplierColumns.PHONE + ", " + SupplierColumns.EMAIL + ", " + SupplierColumns.TELEGRAM + ") VALUES (?, ?, ?, ?)");
        // Positions are 1-based; values are bound as given, without the trimming that insert
        // applies.
        DatabaseUtils.bindObjectToProgram(statement, 1, supplier.getName());
        DatabaseUtils.bindObjectToProgram(statement, 2, supplier.getPhone());
        DatabaseUtils.bindObjectToProgram(statement, 3, supplier.getAddress());
        DatabaseUtils.bindObjectToProgram(statement, 4, supplier.getEmail());
        // Runs the insert; the new row id is not returned to the caller.
        statement.execute();
        // Bindings are cleared before the statement is closed.
        statement.clearBindings();
        statement.close();
    }

    public void open() {
        // getWritableDatabase opens or creates the database through the helper.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Ищет всех поставщиков, соответствующих поисковому запросу.
     * @param input Поисковый запрос.
     * @return Найденные элементы, имя которых содержит поисковый запрос.
     */
    public ArrayList<Supplier> searchByName(final String input, final int sort, final String limit) {
        // The name is matched anywhere with % wildcards: "ab" becomes "%ab%", and an empty input
        // matches every non-null name.
        final Cursor cursor = database.query(
                "supplier",
                null,
                SupplierColumns.NAME + " LIKE ?",
                new String[]{"%"
                        + input
                        + "%"}
                ,
                null,
                null,
                SortClauses.toSortClause(sort),
                limit
        );

        final ArrayList<Supplier> arrayList = new ArrayList<>();

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                final Supplier item = new Supplier(
                        cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.PHONE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.TELEGRAM)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SupplierColumns.EMAIL))
                );
                arrayList.add(item);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return arrayList;
    }

    /**
     * Marks the current transaction for commit when endTransaction is called.
     */
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public int update(final Supplier supplier) {
        final ContentValues values = new ContentValues();
        values.put(SupplierColumns.NAME, supplier.getName().trim());
        values.put(SupplierColumns.PHONE, supplier.getPhone().trim());
        values.put(SupplierColumns.EMAIL, supplier.getAddress().trim());
        values.put(SupplierColumns.TELEGRAM, supplier.getEmail().trim());
        // Fields are trimmed as in insert, and the row is chosen by the Supplier's id; the return
        // value is the number of rows changed, 0 when no row has that id.
        return database.update("supplier", values, "_id = ?", new String[]{String.valueOf(supplier.getId())});
    }
}
