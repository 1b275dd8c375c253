/*
 * Stores and reads stock movement rows in the "inventory" table, each holding a date, note,
 * product id and stock-in, stock-out and balance amounts, and maps them to and from Purchase
 * objects. A caller calls open() to get the handle from DatabaseHelper, uses insertItem to add
 * rows, one of the get methods to read them back and deleteItem to drop a product's rows, and then
 * calls close(). The database field is the only state these calls share. No amount is computed
 * here: the balance a Purchase carries is stored and returned unchanged.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.Purchase;

/**
 * open() must be called before any query, because database stays null until then.
 */
public class InventoryDao {
    private final DatabaseHelper dbHelper;
    private final Context context;

    /**
     * Null until open(); after close() it still points at the closed handle.
     */
    private SQLiteDatabase database;

    public InventoryDao(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }

    public void close() {
        database.close();
    }

    /**
     * Deletes every row of this product, which may be more than one row.
     */
    public void deleteItem(int productId){
        // The deleted-row count that delete returns is discarded, so a caller cannot tell whether
        // the product had any rows.
        database.delete("inventory", InventoryTable.PRODUCT_ID + " = ?", new String[]{String.valueOf(productId)});
    }

    /**
     * Returns this product's rows, newest first. limit goes into the SQL LIMIT clause,
     * and null means no limit.
     */
    public ArrayList<Purchase> getItems(int productId, String limit) {
        // Ordering is by _id, not by the date column, so a limit of "5" returns the five rows of
        // this product with the highest _id.
        Cursor cursor = database.query("inventory", null, InventoryTable.PRODUCT_ID + " = ?",
                new String[]{String.valueOf(productId)}, null, null, "_id DESC", limit);
        ArrayList<Purchase> savedItems = new ArrayList<>();
        if (cursor != null) {
            // On an empty result moveToFirst puts the cursor after the last row, so the list comes
            // back empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String date = cursor.getString(cursor.getColumnIndexOrThrow(InventoryTable.DATE));
                String note = cursor.getString(cursor.getColumnIndexOrThrow(InventoryTable.NOTE));
                // Because of the filter, this always equals the productId argument.
                int rowProductId = cursor.getInt(cursor.getColumnIndexOrThrow(InventoryTable.PRODUCT_ID));
                double stockIn = cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.STOCK_IN));
                double stockOut = cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.STOCK_OUT));
                double balance = cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.BALANCE));
                // Filled through setters so the _id is kept; getAllItems uses the six-argument
                // constructor instead and never reads _id.
                Purchase purchase = new Purchase();
                purchase.setId(id);
                purchase.setDate(date);
                purchase.setNote(note);
                purchase.setProductId(rowProductId);
                purchase.setStockIn(stockIn);
                purchase.setStockOut(stockOut);
                purchase.setBalance(balance);
                savedItems.add(purchase);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return savedItems;
    }

    /**
     * The range follows the text order of the stored values, so it matches calendar order only if
     * dates are stored in a form whose text order matches it. A lb greater than ub matches
     * nothing, and limit works as in getItems.
     */
    public ArrayList<Purchase> getItemsBetween(int productId, String lb, String ub, String limit) {
        // BETWEEN includes both bounds. lb and ub are bound as strings and compared against the
        // date column.
        Cursor cursor = database.query("inventory", null, InventoryTable.PRODUCT_ID + " = ? AND "
                        + InventoryTable.DATE + " BETWEEN ? AND ?",
                new String[]{String.valueOf(productId), lb, ub}, null, null, "_id DESC", limit);
        ArrayList<Purchase> items = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String date = cursor.getString(cursor.getColumnIndexOrThrow(InventoryTable.DATE));
                String note = cursor.getString(cursor.getColumnIndexOrThrow(InventoryTable.NOTE));
                int rowProductId = cursor.getInt(cursor.getColumnIndexOrThrow(InventoryTable.PRODUCT_ID));
                double stockIn = cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.STOCK_IN));
                double stockOut = cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.STOCK_OUT));
                double balance = cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.BALANCE));
                Purchase purchase = new Purchase();
                purchase.setId(id);
                purchase.setDate(date);
                purchase.setNote(note);
                purchase.setProductId(rowProductId);
                purchase.setStockIn(stockIn);
                purchase.setStockOut(stockOut);
                purchase.setBalance(balance);
                items.add(purchase);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return items;
    }

    public ArrayList<Purchase> getAllItems() {
        // Rows of every product, with the highest _id first and no limit.
        Cursor cursor = database.query("inventory", null, null, null, null, null, "_id DESC");
        ArrayList<Purchase> items = new ArrayList<>();
        // Starts before the first row; unlike getItems, the cursor is assumed to be non-null.
        while (cursor.moveToNext()) {
            // The arguments must follow the constructor's order: stock in, stock out, balance,
            // product id, date, note.
            items.add(new Purchase(cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.STOCK_IN)),
                    cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.STOCK_OUT)),
                    cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.BALANCE)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(InventoryTable.PRODUCT_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(InventoryTable.DATE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(InventoryTable.NOTE))));
        }
        cursor.close();
        return items;
    }

    /**
     * _id is left to the database. The return value is the new row id, or -1 on failure.
     */
    public long insertItem(Purchase purchase) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(InventoryTable.DATE, purchase.getDate());
        initialValues.put(InventoryTable.PRODUCT_ID, purchase.getProductId());
        initialValues.put(InventoryTable.NOTE, purchase.getNote());
        initialValues.put(InventoryTable.STOCK_IN, purchase.getStockIn());
        initialValues.put(InventoryTable.STOCK_OUT, purchase.getStockOut());
        // The balance is written exactly as the caller supplies it; nothing here checks it against
        // the stock-in and stock-out amounts.
        initialValues.put(InventoryTable.BALANCE, purchase.getBalance());
        return database.insert("inventory", null, initialValues);
    }

    public void open() {
        // Replaces any earlier handle without closing it.
        database = dbHelper.getWritableDatabase();
    }
}
